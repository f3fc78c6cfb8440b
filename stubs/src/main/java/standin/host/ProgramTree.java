// Stand-in for the teach-pendant host: the program tree, its built-in nodes, and the script they
// write. Built-in nodes write plain URScript; plug-in nodes write through their generateScript.
package standin.host;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.*;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.assignmentnode.AssignmentNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.assignmentnode.AssignmentNodeConfigFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.loopnode.LoopNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.loopnode.LoopNodeConfigFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveJMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveJConfigBuilder;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveLConfigBuilder;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveNodeConfigBuilders;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode.TimeWaitNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode.WaitNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode.WaitNodeConfigFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.*;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.simple.Time;
import com.ur.urcap.api.domain.variable.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a robot program as a tree of Node entries under a root folder, and serves plug-in code as
 * both its program model and its node factory. Each structural change sets the changed flag.
 * Script walks the tree to produce URScript text. Built-in nodes write their own lines. A plug-in
 * node writes through its contribution's generateScript, using a writer whose writeChildren emits
 * that node's children in place. An If directly followed by an Else leaves its closing end to the
 * Else, so the pair forms one if/else/end block.
 */
public class ProgramTree implements ProgramModel, ProgramNodeFactory {

	private final Host host;
	public final Node root = new Node(new Folder("Robot Program"), null);
	/** Set on every change of the tree's structure, so a view of it knows to reload. */
	public volatile boolean changed;
	private int waypointCount;

	ProgramTree(Host host) {
		this.host = host;
	}

	/** A place in the tree: the program node that stands there, and the nodes below it. */
	public class Node implements TreeNode {
		public final ProgramNode node;
		public final Node parent;
		public final List<Node> children = new ArrayList<Node>();

		Node(ProgramNode node, Node parent) {
			this.node = node;
			this.parent = parent;
		}

		public boolean allowsChildren() {
			return node instanceof URCapNode ? ((URCapNode) node).childrenAllowed
					: node instanceof Folder || node instanceof Loop || node instanceof If || node instanceof Else || node instanceof Move;
		}

		public TreeNode addChild(ProgramNode child) throws TreeStructureException {
			if (!allowsChildren()) {
				throw new TreeStructureException(this + " takes no children");
			}
			Node added = new Node(child, this);
			children.add(added);
			changed = true;
			return added;
		}

		/**
		 * The body is empty here, so the children stay open to change. In PolyScope, locking the
		 * child sequence stops the end user from adding, removing or reordering this node's
		 * children.
		 */
		public void setChildSequenceLocked(boolean locked) {
		}

		public void traverse(ProgramNodeVisitor visitor) {
			visit(visitor, 0);
		}

		/**
		 * Only waypoint nodes reach the visitor here. In PolyScope, the visitor is also called for
		 * the other node types whose visit methods it overrides.
		 */
		private void visit(ProgramNodeVisitor visitor, int depth) {
			for (int i = 0; i < children.size(); i++) {
				Node child = children.get(i);
				if (child.node instanceof Waypoint) {
					visitor.visit((Waypoint) child.node, i, depth);
				}
				child.visit(visitor, depth + 1);
			}
		}

		@Override
		public String toString() {
			if (node instanceof URCapNode) {
				ProgramNodeContribution c = ((URCapNode) node).contribution;
				return c.getTitle() + (c.isDefined() ? "" : "  (undefined)");
			}
			return node.toString();
		}
	}

	/** A plug-in node: its contribution, made through its registered service. */
	public static class URCapNode implements URCapProgramNode {
		public final SwingProgramNodeService<?, ?> service;
		public final ProgramNodeContribution contribution;
		final boolean childrenAllowed;

		URCapNode(SwingProgramNodeService<?, ?> service, ProgramNodeContribution contribution, boolean childrenAllowed) {
			this.service = service;
			this.contribution = contribution;
			this.childrenAllowed = childrenAllowed;
		}

		public boolean canGetAs(Class<?> type) {
			return type.isInstance(contribution);
		}

		public <T> T getAs(Class<T> type) {
			return type.cast(contribution);
		}
	}

	public Node find(ProgramNodeContribution contribution, Node from) {
		if (from.node instanceof URCapNode && ((URCapNode) from.node).contribution == contribution) {
			return from;
		}
		for (Node child : from.children) {
			Node found = find(contribution, child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ProgramModel

	public ProgramNodeFactory getProgramNodeFactory() {
		return this;
	}

	public TreeNode getRootTreeNode(ProgramNodeContribution contribution) {
		return find(contribution, root);
	}

	// ProgramNodeFactory

	public URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService<?, ?>> serviceClass) {
		return host.createNode(serviceClass);
	}

	public FolderNode createFolderNode() { return new Folder("Folder"); }
	public CommentNode createCommentNode() { return new Comment(); }
	public PopupNode createPopupNode() { return new Popup(); }
	public AssignmentNode createAssignmentNode() { return new Assignment(); }
	public LoopNode createLoopNode() { return new Loop(); }
	public IfNode createIfNode() { return new If(); }
	public ElseNode createElseNode() { return new Else(); }
	public WaitNode createWaitNode() { return new Wait(); }
	public WaypointNode createWaypointNode() { return new Waypoint("Waypoint_" + (++waypointCount)); }
	public WaypointNode createWaypointNode(String name) { return new Waypoint(name); }
	public MoveNode createMoveNodeNoTemplate() { return new Move(); }

	// The built-in nodes. Each one writes its own lines; the nodes that hold others write them too.

	interface Builtin {
		void write(Script script, Node self, boolean elseFollows);
	}

	static class Folder implements FolderNode, Builtin {
		String name;

		Folder(String name) { this.name = name; }
		public FolderNode setName(String name) { this.name = name; return this; }
		public void setSubtreeHidden(boolean hidden) { }
		public void write(Script script, Node self, boolean elseFollows) { script.writeChildren(self); }
		@Override public String toString() { return "Folder: " + name; }
	}

	static class Comment implements CommentNode, Builtin {
		String text = "";

		public CommentNode setComment(String comment) { this.text = comment; return this; }
		public void write(Script script, Node self, boolean elseFollows) { script.line("# " + text); }
		@Override public String toString() { return "Comment: " + text; }
	}

	static class Popup implements PopupNode, Builtin {
		String message = "";
		Type type = Type.WARNING;

		public void setType(Type type) { this.type = type; }
		public void setMessage(String message) { this.message = message; }
		public void write(Script script, Node self, boolean elseFollows) {
			script.line("popup(\"" + message + "\", title=\"" + type + "\", warning=True, blocking=True)");
		}
		@Override public String toString() { return "Popup: " + message; }
	}

	static class Assignment implements AssignmentNode, Builtin, AssignmentNodeConfigFactory {
		String text = "";

		public AssignmentNodeConfigFactory getConfigFactory() { return this; }
		public AssignmentNodeConfig createExpressionConfig(final Variable variable, final Expression expression) {
			return new AssignmentNodeConfig() {
				@Override public String toString() { return variable.getDisplayName() + " = " + expression; }
			};
		}
		public void setConfig(AssignmentNodeConfig config) { text = config.toString(); }
		public void write(Script script, Node self, boolean elseFollows) { script.line(text); }
		@Override public String toString() { return "Assignment: " + text; }
	}

	static class Loop implements LoopNode, Builtin, LoopNodeConfigFactory {
		String condition = "True";

		public LoopNodeConfigFactory getConfigFactory() { return this; }
		public LoopNodeConfig createAlwaysConfig() { return createExpressionConfig(new Values.Expr("True"), false); }
		public LoopNodeConfig createExpressionConfig(final Expression expression, boolean continuousEvaluation) {
			return new LoopNodeConfig() {
				@Override public String toString() { return expression.toString(); }
			};
		}
		public void setConfig(LoopNodeConfig config) { condition = config.toString(); }
		public void write(Script script, Node self, boolean elseFollows) {
			script.line("while (" + condition + "):");
			script.writeChildren(self);
			script.line("end");
		}
		@Override public String toString() { return "Loop: " + condition; }
	}

	static class If implements IfNode, Builtin {
		String condition = "True";

		public void setExpression(Expression expression) { condition = expression.toString(); }
		public void write(Script script, Node self, boolean elseFollows) {
			script.line("if " + condition + ":");
			script.writeChildren(self);
			if (!elseFollows) {
				script.line("end");
			}
		}
		@Override public String toString() { return "If " + condition; }
	}

	static class Else implements ElseNode, Builtin {
		public void write(Script script, Node self, boolean elseFollows) {
			script.line("else:");
			script.writeChildren(self);
			script.line("end");
		}
		@Override public String toString() { return "Else"; }
	}

	static class Wait implements WaitNode, Builtin, WaitNodeConfigFactory {
		double seconds;

		public WaitNodeConfigFactory getConfigFactory() { return this; }
		public TimeWaitNodeConfig createTimeConfig(final Time time, ErrorHandler errorHandler) {
			return new TimeWaitNodeConfig() {
				@Override public String toString() { return Double.toString(((Values.TimeValue) time).seconds); }
			};
		}
		public void setConfig(WaitNodeConfig config) { seconds = Double.parseDouble(config.toString()); }
		public void write(Script script, Node self, boolean elseFollows) { script.line("sleep(" + seconds + ")"); }
		@Override public String toString() { return "Wait " + seconds + " s"; }
	}

	static class Move implements MoveNode, Builtin, MoveNodeConfigBuilders {
		String command = "movej";

		public MoveNodeConfigBuilders getConfigBuilders() { return this; }
		public MoveJConfigBuilder createMoveJConfigBuilder() {
			return new MoveJConfigBuilder() {
				public MoveJMoveNodeConfig build() { return new MoveJMoveNodeConfig() { @Override public String toString() { return "movej"; } }; }
			};
		}
		public MoveLConfigBuilder createMoveLConfigBuilder() {
			return new MoveLConfigBuilder() {
				public MoveLMoveNodeConfig build() { return new MoveLMoveNodeConfig() { @Override public String toString() { return "movel"; } }; }
			};
		}
		public void setConfig(MoveNodeConfig config) { command = config.toString(); }
		public void write(Script script, Node self, boolean elseFollows) { script.writeChildren(self); }
		@Override public String toString() { return command.equals("movej") ? "MoveJ" : "MoveL"; }
	}

	/** A fixed waypoint holds a taught pose once defined; a variable one moves to a variable. */
	public static class Waypoint implements WaypointNode, Builtin, WaypointNodeConfigFactory {
		final String name;
		WaypointNodeConfig config = new Fixed();

		Waypoint(String name) { this.name = name; }

		public class Fixed implements FixedPositionWaypointNodeConfig {
			public Pose pose;

			public ConfigType getConfigType() { return ConfigType.FIXED_POSITION; }
			public PositionDefinition getPositionDefinition() { return pose == null ? PositionDefinition.UNDEFINED : PositionDefinition.DEFINED; }
			@Override public String toString() { return pose == null ? null : pose.toString(); }
		}

		public WaypointNodeConfigFactory getConfigFactory() { return this; }
		public WaypointNodeConfig createFixedPositionConfig() { return new Fixed(); }
		public BlendParameters createNoBlendParameters() { return new BlendParameters() { }; }
		public WaypointMotionParameters createSharedMotionParameters() { return new WaypointMotionParameters() { }; }
		public WaypointNodeConfig createVariablePositionConfig(final Variable variable, BlendParameters blend, WaypointMotionParameters motion) {
			return new WaypointNodeConfig() {
				public ConfigType getConfigType() { return ConfigType.VARIABLE_POSITION; }
				@Override public String toString() { return variable.getDisplayName(); }
			};
		}
		public void setConfig(WaypointNodeConfig config) { this.config = config; }
		public WaypointNodeConfig getConfig() { return config; }

		public void write(Script script, Node self, boolean elseFollows) {
			String command = self.parent.node instanceof Move ? ((Move) self.parent.node).command : "movej";
			String target = config.toString();
			script.line(target == null ? "# " + name + " has no position yet" : command + "(" + target + ")");
		}
		@Override public String toString() { return name; }
	}

	/** The robot program's text, written node by node. */
	public static class Script {
		final StringBuilder text = new StringBuilder();

		void line(String line) {
			text.append(line).append("\n");
		}

		public void writeChildren(Node parent) {
			for (int i = 0; i < parent.children.size(); i++) {
				boolean elseFollows = i + 1 < parent.children.size() && parent.children.get(i + 1).node instanceof Else;
				write(parent.children.get(i), elseFollows);
			}
		}

		public void write(final Node node, boolean elseFollows) {
			if (node.node instanceof URCapNode) {
				((URCapNode) node.node).contribution.generateScript(writer(node));
			} else {
				((Builtin) node.node).write(this, node, elseFollows);
			}
		}

		/** The writer a plug-in node gets: writeChildren writes that node's children in place. */
		public ScriptWriter writer(final Node node) {
			return new ScriptWriter() {
				public void appendLine(String line) { line(line); }
				public void appendRaw(String script) { text.append(script); }
				public void assign(String variable, String expression) { line(variable + " = " + expression); }
				public void writeChildren() {
					if (node != null) {
						Script.this.writeChildren(node);
					}
				}
			};
		}

		@Override
		public String toString() {
			return text.toString();
		}
	}
}
