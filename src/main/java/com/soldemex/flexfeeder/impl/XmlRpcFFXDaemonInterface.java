package com.soldemex.flexfeeder.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcFFXDaemonInterface  {

	private final XmlRpcClient client;

	public XmlRpcFFXDaemonInterface(String host, int port) {
		// Extensions are enabled on the config so the client can use data types beyond the
		// standard XML-RPC set.
		final XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setEnabledForExtensions(true);
		try {
			config.setServerURL(new URL("http://" + host + ":" + port + "/RPC2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		config.setConnectionTimeout(1000);

		client = new XmlRpcClient();
		client.setConfig(config);

	}
	
	public boolean isOnline(String ip, Integer port) throws XmlRpcException, UnknownResponseException  {
		
		System.err.println(ip + " / " + port);
		
		try {
			final ArrayList<String> args = new ArrayList<String>();
			args.add(ip);
			// The port is sent as a string, so both arguments are strings; setAddress and connect
			// do the same.
			args.add(port.toString());
			final Object result = client.execute("ffx_is_online", args);
			return processBoolean(result);
		} catch (XmlRpcException e) {
			return false;
		}
	}
	
	// Ping the thread
	public String ping() throws XmlRpcException, UnknownResponseException {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			final Object result = client.execute("ffx_ping", args);
			return processString(result);
		} catch (XmlRpcException e) {
			return "";
		}
	}

// Generic send command
	public Boolean sendCommand(String command) throws XmlRpcException, UnknownResponseException {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			// The command string is used directly as the remote method name, with no arguments;
			// the toolbar passes names such as "ffx_run_reset".
			final Object result = client.execute(command, args);
			return processBoolean(result);
		} catch (XmlRpcException e) {
			return false;
		}
	}
	
	// XmlRpc --- title
	
	public String getTitle() throws XmlRpcException, UnknownResponseException {
		final ArrayList<String> args = new ArrayList<String>();
		// This is the only call without a catch, so a transport failure reaches the caller as an
		// XmlRpcException.
		final Object result = client.execute("get_title", args);
		return processString(result);
	}
	
	public String setTitle(String title) throws XmlRpcException, UnknownResponseException {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			args.add(title);
			final Object result = client.execute("set_title", args);
			return processString(result);
		} catch (XmlRpcException e) {
			return "";
		}
	}
	
	public String getMessage(String name) throws XmlRpcException, UnknownResponseException {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			args.add(name);
			final Object result = client.execute("get_message", args);
			return processString(result);
		} catch (XmlRpcException e) {
			return "";
		}
	}
	
	public Integer getInt() throws XmlRpcException, UnknownResponseException {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			final Object result = client.execute("ffx_get_int", args);
			return processInteger(result);
		} catch (XmlRpcException e) {
			return 0;
		}
	}
	
	public boolean setInt(Integer value) throws XmlRpcException, UnknownResponseException  {
		try {
			// Unlike most calls, this one sends a typed Integer argument rather than a string.
			final ArrayList<Integer> args = new ArrayList<Integer>();
			args.add(value);
			final Object result = client.execute("ffx_set_int", args);
			return processBoolean(result);
		} catch (XmlRpcException e) {
			return false;
		}
	}
	
	public float getFloat() throws XmlRpcException, UnknownResponseException {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			final Object result = client.execute("ffx_get_float", args);
			return processFloat(result);
		} catch (XmlRpcException e) {
			return 0.0f;
		}
	}
	
	public boolean setFloat(float value) throws XmlRpcException, UnknownResponseException  {
		try {
			final ArrayList<Float> args = new ArrayList<Float>();
			args.add(value);
			final Object result = client.execute("ffx_set_float", args);
			return processBoolean(result);
		} catch (XmlRpcException e) {
			return false;
		}
	}
	
	// Get jobs.
	public String getJobs() throws XmlRpcException, UnknownResponseException {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			final Object result = client.execute("ffx_get_jobs", args);
			return processString(result);
		} catch (XmlRpcException e) {
			return "";
		}
	}

	// Send new IP address and port to the daemon.
	public boolean setAddress(String ip, Integer port) throws XmlRpcException, UnknownResponseException  {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			args.add(ip);
			args.add(port.toString());
			final Object result = client.execute("ffx_set_address", args);
			return processBoolean(result);
		} catch (XmlRpcException e) {
			return false;
		}
	}

	// Trigger connection to the server for Flexfeeder control
	public boolean connect(String ip, Integer port) throws XmlRpcException, UnknownResponseException  {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			args.add(ip);
			args.add(port.toString());
			final Object result = client.execute("ffx_connect", args);
			return processBoolean(result);
		} catch (XmlRpcException e) {
			return false;
		}
	}
	
	public String getLastError() throws XmlRpcException, UnknownResponseException {
		try {
			final ArrayList<String> args = new ArrayList<String>();
			final Object result = client.execute("ffx_get_last_error", args);
			return processString(result);
		} catch (XmlRpcException e) {
			return "";
		}
	}
	
	/**
	 * Only a Boolean reply passes; any other type, including a string "true", throws.
	 */
	private boolean processBoolean(final Object response) throws UnknownResponseException {
		if (response instanceof Boolean) {
			return (Boolean) response;
		}
		throw new UnknownResponseException();
	}

	private String processString(final Object response) throws UnknownResponseException {
		if (response instanceof String) {
			return (String) response;
		}
		throw new UnknownResponseException();
	}
	
	private Integer processInteger(final Object response) throws UnknownResponseException {
		if (response instanceof Integer) {
			return (Integer) response;
		}
		throw new UnknownResponseException();
	}
	
	/**
	 * Only a Float instance passes, so a reply decoded as a Double raises
	 * UnknownResponseException.
	 */
	private Float processFloat(final Object response) throws UnknownResponseException {
		if (response instanceof Float) {
			return (Float) response;
		}
		throw new UnknownResponseException();
	}
}
