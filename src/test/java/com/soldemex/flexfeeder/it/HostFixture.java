package com.soldemex.flexfeeder.it;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback2;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;

import standin.host.Host;
import standin.host.ProgramTree;
import standin.host.Values;

/**
 * One host stand-in for all tests, with the built bundle loaded. The plug-in's classes live in
 * the bundle's class loader, so tests reach them by name, through reflection.
 */
public abstract class HostFixture {

	static Host host;

	static synchronized Host host() throws Exception {
		if (host == null) {
			File workDir = new File("target/it-host");
			host = new Host(new File(System.getProperty("bundle.jar")), workDir);
		}
		return host;
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					try {
						return method.invoke(target, args);
					} catch (InvocationTargetException e) {
						throw (Exception) e.getCause();
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object field(Object target, String name) throws Exception {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** All components under root of the type whose text (button or label) is the given one. */
	static <T extends Component> List<T> all(Container root, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			String childText = child instanceof AbstractButton ? ((AbstractButton) child).getText()
					: child instanceof JLabel ? ((JLabel) child).getText() : null;
			String command = child instanceof AbstractButton ? ((AbstractButton) child).getActionCommand() : null;
			if (type.isInstance(child) && (text == null || text.equals(childText) || text.equals(command))) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type, text));
			}
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, String text) {
		List<T> found = all(root, type, text);
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\"");
		}
		return found.get(0);
	}

	static Object installation() throws Exception {
		return host().installation;
	}

	static Object feederData(int slot) throws Exception {
		return call(installation(), "getFeederData", slot);
	}

	/** The user enters the feeder's address on the settings card and applies it. */
	@SuppressWarnings("unchecked")
	static void enterAddress(int slot, String ip, int port) throws Exception {
		Object installation = installation();
		call(installation, "setFeederIndex", slot);
		((KeyboardInputCallback<String>) call(installation, "getCallbackForIPAddressField")).onOk(ip);
		((KeyboardInputCallback<Integer>) call(installation, "getCallbackForPortField")).onOk(port);
		call(installation, "apply", slot);
	}

	/** The user confirms this pose on the host's position screen that the plug-in last asked for. */
	static void confirmPosition(double... pose) {
		RobotPositionCallback2 request = host.interaction.positionRequest;
		host.interaction.positionRequest = null;
		request.onOk(new Values.Position(new Values.PoseValue(pose), new Values.Joints(0, -1.5, 1.5, -1.5, -1.5, 0)));
	}

	/** Teaches one of the installation's positions through the host's position screen. */
	static void teach(String method, int slot, double... pose) throws Exception {
		call(installation(), method, slot);
		confirmPosition(pose);
	}

	/** A slot with the feeder's address, connected, both positions taught, and active. */
	static void configure(final int slot, Feeder feeder) throws Exception {
		enterAddress(slot, "127.0.0.1", feeder.port);
		waitFor("slot " + slot + " connected", new Check() {
			public boolean holds() throws Exception { return (Boolean) call(feederData(slot), "isConnected"); }
		});
		teach("createASFeature", slot, 0.3, -0.2, 0.25, 0, 3.14, 0);
		teach("createOOVFeature", slot, 0.1, -0.4, 0.35, 0, 3.14, 0);
		call(feederData(slot), "setActive", true);
	}

	/** Clears a slot the way the dashboard's trash button does, and deactivates it. */
	static void clear(int slot) throws Exception {
		call(feederData(slot), "deleteAll");
		call(feederData(slot), "setActive", false);
		call(feederData(slot), "setConnected", false);
	}

	static String threadID(int slot) throws Exception {
		return (String) call(feederData(slot), "getThreadID");
	}

	/** A plug-in node the user inserts at the top of the program and opens. */
	static ProgramTree.Node open(String serviceId) throws Exception {
		ProgramTree.Node node = host().insert(serviceId, host.tree.root);
		host.select(node);
		return node;
	}

	/** The plug-in nodes of a service below a node, in the order the script writes them. */
	static List<ProgramTree.Node> below(ProgramTree.Node node, String serviceId) {
		List<ProgramTree.Node> found = new ArrayList<ProgramTree.Node>();
		for (ProgramTree.Node child : node.children) {
			if (child.node instanceof ProgramTree.URCapNode && ((ProgramTree.URCapNode) child.node).service == host.programServices.get(serviceId)) {
				found.add(child);
			}
			found.addAll(below(child, serviceId));
		}
		return found;
	}

	static Object contribution(ProgramTree.Node node) {
		return ((ProgramTree.URCapNode) node.node).contribution;
	}

	/** What a plug-in node writes, its children included. */
	static String script(ProgramTree.Node node) {
		ProgramTree.Script script = new ProgramTree.Script();
		script.write(node, false);
		return script.toString();
	}

	/** The daemon methods that the lines call on flexfeeder_<id>, in their order. */
	static List<String> daemonCalls(String script, String id) {
		List<String> calls = new ArrayList<String>();
		Matcher m = Pattern.compile("flexfeeder_" + id + "\\.(\\w+)\\(").matcher(script);
		while (m.find()) {
			calls.add(m.group(1));
		}
		return calls;
	}

	/** The value that the script's line "name = value" assigns. */
	static String assigned(String script, String name) {
		Matcher m = Pattern.compile("^" + Pattern.quote(name) + " = (.*)$", Pattern.MULTILINE).matcher(script);
		if (!m.find()) {
			throw new AssertionError("no assignment to " + name);
		}
		return m.group(1);
	}

	/** A pose of the script as the robot sends it to the daemon. */
	static Map<String, Double> pose(String text) {
		double[] v = Values.parse(text);
		Map<String, Double> pose = new HashMap<String, Double>();
		String[] keys = {"x", "y", "z", "rx", "ry", "rz"};
		for (int i = 0; i < 6; i++) {
			pose.put(keys[i], v[i]);
		}
		return pose;
	}

	/** A call to the daemon, as the robot's rpc_factory proxy on that slot's port makes it. */
	static Object rpc(int slot, String method, Object... args) throws Exception {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL("http://127.0.0.1:" + (32320 + slot) + "/RPC2"));
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		return client.execute(method, Arrays.asList(args));
	}

	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	interface Check {
		boolean holds() throws Exception;
	}

	/** The feeder stand-in, on a free local port, with the example data file. */
	static class Feeder implements AutoCloseable {
		final Process process;
		final int port;
		final List<String> log = new ArrayList<String>();

		Feeder() throws Exception {
			process = new ProcessBuilder("python3", "stubs/feeder/feeder_standin.py", "0", "stubs/feeder/feeder.json")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String first = out.readLine();
			port = Integer.parseInt(first.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1"));
			Thread reader = new Thread() {
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;) {
							synchronized (log) {
								log.add(line);
							}
						}
					} catch (Exception e) {
						// the feeder was stopped
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		boolean received(String command) {
			synchronized (log) {
				for (String line : log) {
					if (line.startsWith(command)) {
						return true;
					}
				}
			}
			return false;
		}

		public void close() throws Exception {
			process.destroy();
			process.waitFor();
		}
	}
}
