// Stand-in for the teach-pendant host program. It starts Apache Felix, installs and starts the
// plug-in bundle, takes its services from the registry, installs and starts its daemon, and does
// the host's part for the installation node, the program nodes and the toolbar. A small robot
// stand-in keeps one pose, and the dashboard server on 127.0.0.1:29999 answers whether a program
// runs. It is a plain stand-in: no robot moves and no program runs.
package standin.host;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.configuration.debugging.ProgramDebuggingSupport;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.contribution.toolbar.ToolbarAPIProvider;
import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.domain.ApplicationAPI;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.feature.FeatureContributionModel;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Time;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableFactory;
import com.ur.urcap.api.domain.variable.VariableModel;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JPanel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Host {

	public final File workDir;
	public final Felix framework;
	public final Bundle bundle;

	public final DaemonService daemonService;
	public final Daemon daemon = new Daemon();

	public final Values.MapDataModel installationModel = new Values.MapDataModel();
	public final InstallationNodeContribution installation;
	public final JPanel installationPanel = new JPanel();

	/** The program-node services by id, each with its one view and its built panel. */
	public final Map<String, SwingProgramNodeService> programServices = new LinkedHashMap<String, SwingProgramNodeService>();
	public final Map<SwingProgramNodeService, NodeType> nodeTypes = new HashMap<SwingProgramNodeService, NodeType>();
	public final ProgramTree tree = new ProgramTree(this);
	public ProgramTree.Node selected;

	public final SwingToolbarService toolbarService;
	public final SwingToolbarContribution toolbar;
	public final JPanel toolbarPanel = new JPanel();
	public int toolbarHeight;

	public final Map<String, Values.FeatureValue> features = new LinkedHashMap<String, Values.FeatureValue>();
	public final Map<String, Values.Var> globals = new LinkedHashMap<String, Values.Var>();

	/** The robot stand-in: where it stands now. */
	public double[] robotPose = {-0.12, -0.43, 0.2, 0, 3.14, 0};
	public double[] robotJoints = {0, -1.57, 1.57, -1.57, -1.57, 0};
	public volatile boolean programRunning;

	public final Interaction interaction = new Interaction(this);

	public class NodeType {
		public final SwingProgramNodeService service;
		public final SwingProgramNodeView view;
		public final JPanel panel = new JPanel();
		public boolean childrenAllowed;
		public boolean userInsertable = true;
		/** The node whose screen is shown; the view's ContributionProvider hands it out. */
		public ProgramNodeContribution current;

		NodeType(SwingProgramNodeService service) {
			this.service = service;
			service.configureContribution(new ContributionConfiguration() {
				public void setChildrenAllowed(boolean allowed) { childrenAllowed = allowed; }
				public void setUserInsertable(boolean insertable) { userInsertable = insertable; }
				public ProgramDebuggingSupport getProgramDebuggingSupport() {
					return new ProgramDebuggingSupport() {
						public void setAllowBreakpointOnChildNodesInSubtree(boolean allow) { }
						public void setAllowStartFromChildNodesInSubtree(boolean allow) { }
					};
				}
			});
			view = service.createView(viewAPI);
			view.buildUI(panel, new ContributionProvider() {
				public Object get() { return current; }
			});
		}
	}

	public Host(File bundleJar, File workDir) throws Exception {
		this.workDir = workDir;
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, apiPackages());
		config.put(Constants.FRAMEWORK_STORAGE, new File(workDir, "felix-cache").getPath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = new Felix(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		bundle = context.installBundle(bundleJar.toURI().toString());
		bundle.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() { daemon.stop(); }
		});
		startDashboardServer();

		daemonService = service(context, DaemonService.class).get(0);
		daemonService.init(daemon);

		SwingInstallationNodeService installationService = service(context, SwingInstallationNodeService.class).get(0);
		installationService.configureContribution(new com.ur.urcap.api.contribution.installation.ContributionConfiguration() { });
		SwingInstallationNodeView installationView = installationService.createView(viewAPI);
		installation = (InstallationNodeContribution) installationService.createInstallationNode(installationAPIProvider,
				installationView, installationModel, new com.ur.urcap.api.contribution.installation.CreationContext() { });
		installationView.buildUI(installationPanel, installation);

		for (SwingProgramNodeService service : service(context, SwingProgramNodeService.class)) {
			programServices.put(service.getId(), service);
			nodeTypes.put(service, new NodeType(service));
		}

		toolbarService = service(context, SwingToolbarService.class).get(0);
		toolbarService.configureContribution(new ToolbarConfiguration() {
			public void setToolbarHeight(int height) { toolbarHeight = height; }
		});
		toolbar = toolbarService.createToolbar(new ToolbarContext() {
			public ToolbarAPIProvider getAPIProvider() {
				return new ToolbarAPIProvider() {
					public ApplicationAPI getApplicationAPI() {
						return new ApplicationAPI() {
							public <T> T getInstallationNode(Class<T> type) { return installationNode(type); }
						};
					}
				};
			}
		});
		toolbar.buildUI(toolbarPanel);
	}

	private static <S> List<S> service(BundleContext context, Class<S> type) throws Exception {
		List<S> services = new ArrayList<S>();
		for (ServiceReference<S> reference : new TreeSet<ServiceReference<S>>(context.getServiceReferences(type, null))) {
			services.add(context.getService(reference));
		}
		return services;
	}

	/** The API packages of this stand-in, exported by the framework so the bundle can import them. */
	private static String apiPackages() throws Exception {
		File source = new File(DaemonService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		TreeSet<String> packages = new TreeSet<String>();
		if (source.isDirectory()) {
			for (File file : Files.walk(source.toPath()).map(p -> p.toFile()).toArray(File[]::new)) {
				String name = source.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
				addPackage(packages, name);
			}
		} else {
			try (JarFile jar = new JarFile(source)) {
				for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements();) {
					addPackage(packages, e.nextElement().getName());
				}
			}
		}
		return String.join(",", packages);
	}

	private static void addPackage(TreeSet<String> packages, String path) {
		if (path.startsWith("com/ur/urcap/api/") && path.endsWith(".class")) {
			packages.add(path.substring(0, path.lastIndexOf('/')).replace('/', '.'));
		}
	}

	public <T> T installationNode(Class<T> type) {
		return type.isInstance(installation) ? type.cast(installation) : null;
	}

	/** Makes a plug-in node through its registered service, with a new data model and the service's one view. */
	public ProgramTree.URCapNode createNode(Class<?> serviceClass) {
		for (NodeType type : nodeTypes.values()) {
			if (type.service.getClass() == serviceClass) {
				return createNode(type);
			}
		}
		throw new IllegalArgumentException("no program node service " + serviceClass);
	}

	public ProgramTree.URCapNode createNode(NodeType type) {
		ProgramNodeContribution contribution = (ProgramNodeContribution) type.service.createNode(programAPIProvider, type.view,
				new Values.MapDataModel(), new CreationContext() { });
		return new ProgramTree.URCapNode(type.service, contribution, type.childrenAllowed);
	}

	/** The user inserts a plug-in node under a node of the tree. */
	public ProgramTree.Node insert(String serviceId, ProgramTree.Node parent) throws Exception {
		ProgramTree.URCapNode node = createNode(nodeTypes.get(programServices.get(serviceId)));
		return (ProgramTree.Node) parent.addChild(node);
	}

	/** Selecting a node closes the screen of the one selected before and opens this one's. */
	public JPanel select(ProgramTree.Node node) {
		if (selected != null && selected.node instanceof ProgramTree.URCapNode) {
			((ProgramTree.URCapNode) selected.node).contribution.closeView();
		}
		selected = node;
		if (!(node.node instanceof ProgramTree.URCapNode)) {
			return null;
		}
		ProgramTree.URCapNode urcap = (ProgramTree.URCapNode) node.node;
		NodeType type = nodeTypes.get(urcap.service);
		type.current = urcap.contribution;
		urcap.contribution.openView();
		return type.panel;
	}

	/** The whole robot program: the installation's part, the features as poses, then the tree. */
	public String script() {
		ProgramTree.Node undefined = undefined(tree.root);
		if (undefined != null) {
			throw new IllegalStateException("the program has an undefined node: " + undefined);
		}
		ProgramTree.Script script = new ProgramTree.Script();
		script.line("def ffx_program():");
		installation.generateScript(script.writer(null));
		for (Values.FeatureValue feature : features.values()) {
			script.line(feature.name + " = " + feature.pose);
		}
		script.writeChildren(tree.root);
		script.line("end");
		return script.toString();
	}

	/** The first plug-in node below this one that is not defined; the host writes no program with one. */
	private static ProgramTree.Node undefined(ProgramTree.Node node) {
		if (node.node instanceof ProgramTree.URCapNode && !((ProgramTree.URCapNode) node.node).contribution.isDefined()) {
			return node;
		}
		for (ProgramTree.Node child : node.children) {
			ProgramTree.Node found = undefined(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public File writeScript() throws Exception {
		String text = script();
		File file = new File(workDir, "ffx_program.script");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		System.out.print(text);
		return file;
	}

	public void stop() throws Exception {
		daemon.stop();
		framework.stop();
		framework.waitForStop(5000);
	}

	/** Answers the dashboard's greeting and "running", as the plug-in's Util.isRobotRunning asks. */
	private void startDashboardServer() {
		final ServerSocket server;
		try {
			server = new ServerSocket(29999, 5, InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
			System.err.println("Host: dashboard server not started: " + e.getMessage());
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				while (true) {
					try (Socket socket = server.accept()) {
						PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						out.println("Connected: Universal Robots Dashboard Server");
						for (String line; (line = in.readLine()) != null;) {
							// Only the "running" command is understood; a real dashboard server
							// takes many commands, and every other line here gets "Unknown
							// command". The answer reflects only the programRunning flag, which
							// Play and Stop set, because no program actually runs.
							out.println("running".equals(line.trim()) ? "Program running: " + programRunning : "Unknown command: " + line);
						}
					} catch (Exception e) {
						System.err.println("Host: dashboard: " + e.getMessage());
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Installs the bundle's daemon files into the host's folder and runs the executable once. */
	public class Daemon implements DaemonContribution {
		private Process process;

		public File folder() {
			return new File(workDir, "daemon-install");
		}

		public void installResource(URL resource) {
			Enumeration<URL> entries = bundle.findEntries(resource.getPath(), "*", true);
			while (entries != null && entries.hasMoreElements()) {
				URL entry = entries.nextElement();
				if (entry.getPath().endsWith("/")) {
					continue;
				}
				try (InputStream in = entry.openStream()) {
					File target = new File(folder(), entry.getPath());
					target.getParentFile().mkdirs();
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception e) {
					throw new IllegalStateException("cannot install " + entry, e);
				}
			}
		}

		public synchronized void start() {
			if (getState() == State.RUNNING) {
				return;
			}
			File executable = new File(folder(), daemonService.getExecutable().getPath());
			try {
				// The daemon is started with a Python interpreter, taken from the host.python
				// property or else python3, whatever the executable is. A failed start is only
				// printed, so the state stays STOPPED.
				process = new ProcessBuilder(System.getProperty("host.python", "python3"), executable.getPath()).inheritIO().start();
			} catch (Exception e) {
				System.err.println("Host: daemon not started: " + e.getMessage());
			}
		}

		public synchronized State getState() {
			return process != null && process.isAlive() ? State.RUNNING : State.STOPPED;
		}

		synchronized void stop() {
			if (process != null) {
				process.destroy();
			}
		}
	}

	// The providers the host hands to the plug-in.

	final ViewAPIProvider viewAPI = new ViewAPIProvider() { };

	final UserInterfaceAPI userInterfaceAPI = new UserInterfaceAPI() {
		public com.ur.urcap.api.domain.userinteraction.UserInteraction getUserInteraction() { return interaction; }
	};

	final FeatureContributionModel featureModel = new FeatureContributionModel() {
		public Feature addFeature(String key, String name, Pose pose) {
			Values.FeatureValue feature = new Values.FeatureValue(name, pose);
			features.put(key, feature);
			return feature;
		}
		public void updateFeature(String key, Pose pose) { features.get(key).pose = pose; }
		public void removeFeature(String key) { features.remove(key); }
	};

	final InstallationAPIProvider installationAPIProvider = new InstallationAPIProvider() {
		public UserInterfaceAPI getUserInterfaceAPI() { return userInterfaceAPI; }
		public InstallationAPI getInstallationAPI() {
			return new InstallationAPI() {
				public FeatureContributionModel getFeatureContributionModel() { return featureModel; }
			};
		}
	};

	/** The globals, then one variable per installation feature, named after it. */
	public final VariableModel variableModel = new VariableModel() {
		public Collection<Variable> getAll() {
			List<Variable> all = new ArrayList<Variable>(globals.values());
			for (Values.FeatureValue feature : features.values()) {
				all.add(new Values.Var(feature.name));
			}
			return all;
		}
		public VariableFactory getVariableFactory() {
			return new VariableFactory() {
				public GlobalVariable createGlobalVariable(String name) {
					if (!globals.containsKey(name)) {
						globals.put(name, new Values.Var(name));
					}
					return globals.get(name);
				}
			};
		}
	};

	final ProgramAPI programAPI = new ProgramAPI() {
		public UndoRedoManager getUndoRedoManager() {
			return new UndoRedoManager() {
				// The changes run at once and nothing is kept for undo, unlike PolyScope, where
				// recordChanges runs them and records them as one step the user can undo.
				public void recordChanges(UndoableChanges changes) { changes.executeChanges(); }
			};
		}
		public VariableModel getVariableModel() { return variableModel; }
		public <T> T getInstallationNode(Class<T> type) { return installationNode(type); }
		public ProgramModel getProgramModel() { return tree; }
		public ValueFactoryProvider getValueFactoryProvider() {
			return new ValueFactoryProvider() {
				public ExpressionBuilder createExpressionBuilder() { return new Values.ExprBuilder(); }
				public SimpleValueFactory getSimpleValueFactory() {
					return new SimpleValueFactory() {
						// The unit argument is ignored and the number is kept as given, unlike the
						// API, where the unit says how the value is to be read.
						public Time createTime(double value, Time.Unit unit) { return new Values.TimeValue(value); }
					};
				}
			};
		}
	};

	final ProgramAPIProvider programAPIProvider = new ProgramAPIProvider() {
		public ProgramAPI getProgramAPI() { return programAPI; }
		public UserInterfaceAPI getUserInterfaceAPI() { return userInterfaceAPI; }
	};

	/** The title a user sees for a node type in the insert list. */
	public static String title(SwingProgramNodeService service) {
		return service.getTitle(Locale.getDefault());
	}
}
