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

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import standin.host.Host;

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
			if (type.isInstance(child) && (text == null || text.equals(childText))) {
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
