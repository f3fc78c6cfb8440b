// Stand-in for the teach-pendant host: its window. Tabs for the installation, the program tree
// with the selected node's screen, and the toolbar; Play/Stop sets whether a program counts as
// running, and "Write script" writes the whole robot program to a file and to stdout.
package standin.host;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback2;
import com.ur.urcap.api.domain.value.robotposition.PositionParameters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Builds a Swing frame around a Host and mirrors its ProgramTree into a JTree, which a 500 ms
 * timer rebuilds whenever the tree's changed flag is set. Switching tabs calls closeView for the
 * tab left and openView for the tab entered, reaching the installation through reflection.
 * Selecting a node asks the host for that node's panel, and falls back to a label screen for
 * built-in nodes.
 */
public class HostWindow {

	private final Host host;
	private final JTree tree = new JTree();
	private final JPanel nodeScreen = new JPanel(new BorderLayout());
	private final JLabel status = new JLabel("Program stopped");
	private final List<Host.NodeType> insertable = new ArrayList<Host.NodeType>();
	private boolean reloading;

	public static void main(String[] args) throws Exception {
		File jar = new File(args.length > 0 ? args[0] : "target/flexfeeder-1.0.0.jar");
		File workDir = new File(args.length > 1 ? args[1] : "target/host");
		final Host host = new Host(jar, workDir);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { new HostWindow(host).show(); }
		});
	}

	HostWindow(Host host) {
		this.host = host;
	}

	void show() {
		final JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Installation", new JScrollPane(host.installationPanel));
		tabs.addTab("Program", programTab());
		JPanel toolbarTab = new JPanel(new FlowLayout(FlowLayout.LEFT));
		host.toolbarPanel.setPreferredSize(new Dimension(700, host.toolbarHeight));
		toolbarTab.add(host.toolbarPanel);
		tabs.addTab("Toolbar", host.toolbarService.getIcon(), toolbarTab);
		tabs.addChangeListener(new ChangeListener() {
			int shown = -1;

			public void stateChanged(ChangeEvent e) {
				tabShown(shown, false);
				shown = tabs.getSelectedIndex();
				tabShown(shown, true);
			}
		});
		JFrame frame = new JFrame("Host stand-in");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(tabs);
		frame.setSize(1200, 850);
		frame.setVisible(true);
		tabs.setSelectedIndex(1);
		tabs.setSelectedIndex(0);
	}

	private void tabShown(int tab, boolean shown) {
		try {
			if (tab == 0) {
				host.installation.getClass().getMethod(shown ? "openView" : "closeView").invoke(host.installation);
			} else if (tab == 1 && host.selected != null && host.selected.node instanceof ProgramTree.URCapNode) {
				ProgramNodeContribution node = ((ProgramTree.URCapNode) host.selected.node).contribution;
				if (shown) {
					node.openView();
				} else {
					node.closeView();
				}
			} else if (tab == 2 && shown) {
				host.toolbar.openView();
			} else if (tab == 2) {
				host.toolbar.closeView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JPanel programTab() {
		final JComboBox<String> types = new JComboBox<String>();
		for (Host.NodeType type : host.nodeTypes.values()) {
			if (type.userInsertable) {
				insertable.add(type);
				types.addItem(Host.title(type.service));
			}
		}
		JPanel controls = new JPanel(new GridLayout(0, 1));
		controls.add(types);
		controls.add(button("Insert under selected node", new ActionListener() {
			public void actionPerformed(ActionEvent e) { insert(insertable.get(types.getSelectedIndex())); }
		}));
		JPanel run = new JPanel(new GridLayout(1, 3));
		run.add(button("Play", new ActionListener() {
			public void actionPerformed(ActionEvent e) { running(true); }
		}));
		run.add(button("Stop", new ActionListener() {
			public void actionPerformed(ActionEvent e) { running(false); }
		}));
		run.add(button("Write script", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					status.setText("Script written to " + host.writeScript());
				} catch (Exception ex) {
					status.setText("Script not written: " + ex);
				}
			}
		}));
		controls.add(run);
		controls.add(status);

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (!reloading && tree.getLastSelectedPathComponent() != null) {
					select((ProgramTree.Node) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject());
				}
			}
		});
		reload();
		new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (host.tree.changed) {
					reload();
				}
				tree.repaint();
			}
		}).start();

		JPanel left = new JPanel(new BorderLayout());
		left.add(new JScrollPane(tree), BorderLayout.CENTER);
		left.add(controls, BorderLayout.SOUTH);
		JPanel tab = new JPanel(new BorderLayout());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, new JScrollPane(nodeScreen));
		split.setDividerLocation(380);
		tab.add(split);
		return tab;
	}

	private static JButton button(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	private void running(boolean running) {
		// Play and Stop only set this flag and the status text, and no program is executed, unlike
		// a real teach pendant, where Play runs the program on the robot.
		host.programRunning = running;
		status.setText(running ? "Program running" : "Program stopped");
	}

	private void insert(Host.NodeType type) {
		ProgramTree.Node parent = host.selected == null ? host.tree.root : host.selected;
		if (!parent.allowsChildren()) {
			status.setText(parent + " takes no children");
			return;
		}
		try {
			select(host.insert(type.service.getId(), parent));
		} catch (Exception e) {
			status.setText("Not inserted: " + e.getMessage());
		}
	}

	private void select(final ProgramTree.Node node) {
		JPanel panel = host.select(node);
		nodeScreen.removeAll();
		if (panel != null) {
			nodeScreen.add(panel, BorderLayout.NORTH);
		} else {
			nodeScreen.add(builtinScreen(node), BorderLayout.NORTH);
		}
		nodeScreen.revalidate();
		nodeScreen.repaint();
		reload();
	}

	/** A built-in node shows its label; a fixed waypoint can be taught from the robot's position. */
	private JPanel builtinScreen(final ProgramTree.Node node) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel(node.toString()));
		if (node.node instanceof ProgramTree.Waypoint
				&& ((ProgramTree.Waypoint) node.node).config instanceof ProgramTree.Waypoint.Fixed) {
			final ProgramTree.Waypoint.Fixed fixed = (ProgramTree.Waypoint.Fixed) ((ProgramTree.Waypoint) node.node).config;
			panel.add(button("Set waypoint", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					host.interaction.getUserDefinedRobotPosition(new RobotPositionCallback2() {
						public void onOk(PositionParameters position) { fixed.pose = position.getPose(); }
					});
				}
			}));
		}
		return panel;
	}

	private void reload() {
		reloading = true;
		host.tree.changed = false;
		DefaultMutableTreeNode root = mirror(host.tree.root);
		tree.setModel(new DefaultTreeModel(root));
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
		if (host.selected != null) {
			TreePath path = find(root, host.selected);
			if (path != null) {
				tree.setSelectionPath(path);
			}
		}
		reloading = false;
	}

	private static DefaultMutableTreeNode mirror(ProgramTree.Node node) {
		DefaultMutableTreeNode mirror = new DefaultMutableTreeNode(node);
		for (ProgramTree.Node child : node.children) {
			mirror.add(mirror(child));
		}
		return mirror;
	}

	private static TreePath find(DefaultMutableTreeNode mirror, ProgramTree.Node node) {
		if (mirror.getUserObject() == node) {
			return new TreePath(mirror.getPath());
		}
		for (int i = 0; i < mirror.getChildCount(); i++) {
			TreePath path = find((DefaultMutableTreeNode) mirror.getChildAt(i), node);
			if (path != null) {
				return path;
			}
		}
		return null;
	}
}
