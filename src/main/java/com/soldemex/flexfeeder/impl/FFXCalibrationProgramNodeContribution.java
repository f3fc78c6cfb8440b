/*
 * Program-node contribution for a calibration node. It keeps the camera job, the selected feeder
 * index, a selector flag and a template-created flag in the node's DataModel, and it reads the
 * feeder data from the installation node for that index. Once the feeder data is complete,
 * insertTemplateTreeIfNeeded builds one undoable child program. That program loops until
 * ffx_calibration_finished() is true, placing a part at each requested pose, storing the reached
 * pose, moving out of camera view and picking the part up again. generateScript checks the feeder
 * connection and activation first, then writes the children's script between a start and an end
 * script resource read with the feeder's thread id substituted.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.AssignmentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.nodes.builtin.LoopNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaitNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.assignmentnode.AssignmentNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.assignmentnode.AssignmentNodeConfigFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.loopnode.LoopNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveJMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveJConfigBuilder;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveLConfigBuilder;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveNodeConfigBuilders;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode.TimeWaitNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.BlendParameters;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.WaypointMotionParameters;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.WaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.value.simple.Time;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableException;
import com.ur.urcap.api.domain.variable.VariableFactory;

import java.util.Collection;

import org.apache.xmlrpc.XmlRpcException;

public class FFXCalibrationProgramNodeContribution implements ProgramNodeContribution {

	// Constants
	private static final String CAMERA_JOB_KEY = "camera_job";
	/**
	 * Key of the flag that blocks a second template build; it is only set true after the whole
	 * template tree was added without a caught exception.
	 */
	private static final String TEMPLATE_TREE_CREATED_KEY = "template_key_created";
	/**
	 * Key of the stored feeder index; reads fall back to 4 when it was never written.
	 */
	private static final String SELECTED_FEEDER_KEY = "selected_feeder_index";
	/**
	 * Key of the stored selector flag; reads fall back to true.
	 */
	private static final String FEEDER_SELECTOR_ENABLED_KEY = "feeder_selector_enabled";
	
	/**
	 * API handles derived once in the constructor; the program model supplies the node factory and
	 * this node's root tree node.
	 */
	private final ProgramAPI programAPI;
	private final ProgramModel programModel;
	private final ProgramNodeFactory programNodeFactory;
	/**
	 * Most setters and both tree-building methods wrap their writes in recordChanges on this
	 * manager, so each call undoes as one step.
	 */
	private final UndoRedoManager undoRedoManager;

	private final FFXCalibrationProgramNodeView view;
	private final DataModel model;

	/**
	 * Source of the on-screen keyboard used to edit the camera job.
	 */
	private KeyboardInputFactory keyboardInputFactory;

	public FFXCalibrationProgramNodeContribution(ProgramAPIProvider apiProvider,
			FFXCalibrationProgramNodeView view, DataModel model,
			CreationContext context) {
		this.view = view;
		this.model = model;
		this.programAPI = apiProvider.getProgramAPI();
		this.programModel = programAPI.getProgramModel();
		this.undoRedoManager = programAPI.getUndoRedoManager();
		this.programNodeFactory = programModel.getProgramNodeFactory();
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
	}

	/**
	 * Hands a node created from FFXProgramNodeService its id string through FFXNodeCustomAPI;
	 * returns false and prints a warning when the node does not expose that API.
	 */
	private Boolean convertNodeTo(URCapProgramNode node, String nodeId) {
		if (node.canGetAs(FFXNodeCustomAPI.class)) {
			FFXNodeCustomAPI customNode = node.getAs(FFXNodeCustomAPI.class);
			customNode.setNodeId(nodeId);
			return true;
		} else {
			System.err.println("Warning: Unable to convert to programNode! ["+nodeId+"]"); 
			return false;
		}
	}
	
	/**
	 * Binds a child node to the given feeder index and turns its own selector mode off; returns
	 * false with a warning when the node lacks FFXFeederSelectorCustomAPI.
	 */
	private Boolean setFeederIndexForNode(URCapProgramNode node, Integer feederIndex) {
		if (node.canGetAs(FFXFeederSelectorCustomAPI.class)) {
			FFXFeederSelectorCustomAPI selectorNode = node.getAs(FFXFeederSelectorCustomAPI.class);
			selectorNode.setSelectedFeederIndex(feederIndex);
			selectorNode.setFeederSelectorMode(false);
			return true;
		} else {
			System.err.println("Warning: Unable to convert to programNode! [selectorNode]"); 
			return false;
		}
	}
	
	/**
	 * Does nothing once the flag is set, so calls after a successful build leave the tree alone.
	 * It also waits until the current feeder reports complete data, because the tree reads that
	 * feeder's OOV feature and its pose variables.
	 */
	public void insertTemplateTreeIfNeeded() {
		if(getTemplateTreeCreated() || !currentFeeder().isComplete()) {
			// template already created or feeder not complete yet
			return;
		}
		
		implementTemplateTree();
	}
	
	/**
	 * Builds the whole template under this node's root inside a single recordChanges call, so one
	 * undo removes the tree and the created flag together.
	 */
	private void implementTemplateTree() {
		final TreeNode rootNode = programModel.getRootTreeNode(this);
		
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				try {
					// Unlocks the child sequence so the children below can be added to the root.
					rootNode.setChildSequenceLocked(false);
					// The positions node and three action nodes from FFXProgramNodeService; the
					// action nodes differ only by the id each receives after it joins the tree.
					URCapProgramNode ffx_positionsNode = programNodeFactory.createURCapProgramNode(FFXCalibrationPositionsProgramNodeService.class);
					URCapProgramNode ffx_requestNextPositionNode = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
					URCapProgramNode ffx_storeActualPoseNode = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
					URCapProgramNode ffx_sendPartPlacedNode = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
					
					// Both pose variables are first assigned the feeder's OOV feature, so each
					// holds a pose before the loop runs.
					Feature outOfView = currentFeeder().getOOVFeature();
					VariableFactory variable_factory = programAPI.getVariableModel().getVariableFactory();
					// Creating a variable can throw VariableException; that ends the build through
					// the catch below without setting the flag.
					GlobalVariable partPoseVariable = variable_factory.createGlobalVariable("part_pose");
					GlobalVariable partPoseAboveVariable = variable_factory.createGlobalVariable("part_pose_above");
					AssignmentNode partPoseAssignNode = createVariableAssignFeature(partPoseVariable, outOfView);
					AssignmentNode partPoseAboveAssignNode = createVariableAssignFeature(partPoseAboveVariable, outOfView);
					
					// Folders only group steps; setSubtreeHidden collapses the init and move-out
					// folders in the program tree.
					FolderNode initVarsFolderNode = programNodeFactory.createFolderNode().setName("Init runtime variables");
					initVarsFolderNode.setSubtreeHidden(true);
					FolderNode placePartFolderNode = programNodeFactory.createFolderNode();	
					placePartFolderNode.setName("Place part on next calibration pose");
					FolderNode moveOutOfViewFolderNode = programNodeFactory.createFolderNode();
					moveOutOfViewFolderNode.setName("Move out of camera view");
					moveOutOfViewFolderNode.setSubtreeHidden(true);
					FolderNode pickPartFolderNode = programNodeFactory.createFolderNode();	
					pickPartFolderNode.setName("Pick up part from feeder");
					FolderNode openGripperFolderNode = programNodeFactory.createFolderNode().setName("Release tool action");
					FolderNode closeGripperFolderNode = programNodeFactory.createFolderNode().setName("Grab tool action");
					
					// Loop condition is the script expression "not ffx_calibration_finished()", so
					// the body repeats until that call returns true; build() can throw
					// InvalidExpressionException.
					ExpressionBuilder loopExpressionBuilder = programAPI.getValueFactoryProvider().createExpressionBuilder();
					loopExpressionBuilder.append("not ").append("ffx_calibration_finished()");
					LoopNode loopNode = programNodeFactory.createLoopNode();
					LoopNodeConfig loopNodeConfig = loopNode.getConfigFactory().createExpressionConfig(loopExpressionBuilder.build(), false);
					loopNode.setConfig(loopNodeConfig);
					
					// These comments and the empty release and grab folders mark where the user
					// must add gripper actions.
					CommentNode openGriperComment = programNodeFactory.createCommentNode().setComment("Please add tool actions to release the part.");
					CommentNode closeGriperComment = programNodeFactory.createCommentNode().setComment("Please add tool actions to grab the part.");
					
					// MoveJ nodes reach the approach poses, while MoveL nodes go straight down to
					// and up from the part pose.
					MoveNode placePartMoveNode = createJointMoveNode();
					MoveNode placePartDownMoveNode = createLinearMoveNode();
					MoveNode placePartUpMoveNode = createLinearMoveNode();
					
					MoveNode moveOutOfViewMoveNode = createJointMoveNode();
					
					MoveNode pickUpPartAboveMoveNode = createJointMoveNode();
					MoveNode pickUpPartMoveNode = createLinearMoveNode();
					
					// Finds the feeder's pose variables by display name, built from a prefix plus
					// the raw index; index 0 gives "FFXOutOfView0" and "FFXAboveShaker0", and a
					// missing name yields null.
					Variable outOfViewVariable = findGlobalVariable("FFXOutOfView" + String.valueOf(getSelectedFeederIndex()));
					Variable aboveShakerVariable = findGlobalVariable("FFXAboveShaker" + String.valueOf(getSelectedFeederIndex()));
					
					// A separate waypoint node is created for each place it appears in the tree,
					// while several of them read the same variable.
					WaypointNode outOfViewWaypoint = createVariableWaypointNode(outOfViewVariable);
					
					WaypointNode aboveShakerWaypoint = createVariableWaypointNode(aboveShakerVariable);
					WaypointNode aboveShakerWaypoint2 = createVariableWaypointNode(aboveShakerVariable);
					WaypointNode aboveShakerWaypoint3 = createVariableWaypointNode(aboveShakerVariable);
					
					WaypointNode placePartWaypoint = createVariableWaypointNode(partPoseVariable);
					WaypointNode placePartWaypoint2 = createVariableWaypointNode(partPoseVariable);
					
					WaypointNode placePartAboveWaypoint = createVariableWaypointNode(partPoseAboveVariable);
					WaypointNode placePartAboveWaypoint2 = createVariableWaypointNode(partPoseAboveVariable);
					WaypointNode placePartAboveWaypoint3 = createVariableWaypointNode(partPoseAboveVariable);
					WaypointNode placePartAboveWaypoint4 = createVariableWaypointNode(partPoseAboveVariable);
					
					// Added first, so it comes before the init folder and the loop in the child
					// order.
					rootNode.addChild(ffx_positionsNode);
					setFeederIndexForNode(ffx_positionsNode, getSelectedFeederIndex());
					 
					TreeNode initVarsFolderTreeNode = rootNode.addChild(initVarsFolderNode);
					initVarsFolderTreeNode.addChild(partPoseAssignNode);
					initVarsFolderTreeNode.addChild(partPoseAboveAssignNode);
					
					TreeNode loopTreeNode = rootNode.addChild(loopNode);
					loopTreeNode.addChild(ffx_requestNextPositionNode);
					// Id and feeder index are applied right after each action node joins the tree.
					convertNodeTo(ffx_requestNextPositionNode, "Request next position");
					setFeederIndexForNode(ffx_requestNextPositionNode, getSelectedFeederIndex());
					
					// Place step: MoveJ via above-shaker to part_pose_above, MoveL down to
					// part_pose, wait 1 s, store the reached pose, release folder, then MoveL back
					// up to part_pose_above.
					TreeNode placePartFolderTreeNode = loopTreeNode.addChild(placePartFolderNode);
					TreeNode placePartMoveTreeNode = placePartFolderTreeNode.addChild(placePartMoveNode);
					System.err.println("aboveShakerWaypoint: "+aboveShakerWaypoint.toString()); 
					System.err.println("placePartMoveTreeNode: "+placePartMoveTreeNode.toString());

					placePartMoveTreeNode.addChild(aboveShakerWaypoint);
					placePartMoveTreeNode.addChild(placePartAboveWaypoint);
					TreeNode placePartDownMoveTreeNode = placePartFolderTreeNode.addChild(placePartDownMoveNode);
					placePartDownMoveTreeNode.addChild(placePartWaypoint);
					WaitNode waitBeforePlaceNode = createWaitNode(1.);
					placePartFolderTreeNode.addChild(waitBeforePlaceNode);
					placePartFolderTreeNode.addChild(ffx_storeActualPoseNode);
					convertNodeTo(ffx_storeActualPoseNode, "Store actual pose");
					setFeederIndexForNode(ffx_storeActualPoseNode, getSelectedFeederIndex());
					placePartFolderTreeNode.addChild(openGriperComment);
					placePartFolderTreeNode.addChild(openGripperFolderNode);
					TreeNode placePartUpMoveTreeNode = placePartFolderTreeNode.addChild(placePartUpMoveNode);
					placePartUpMoveTreeNode.addChild(placePartAboveWaypoint2);
					
					// Moves via the above-shaker pose to the out-of-view pose before the
					// send-part-placed node runs.
					TreeNode moveOutOfViewFolderTreeNode = loopTreeNode.addChild(moveOutOfViewFolderNode);
					TreeNode moveOutOfViewMoveTreeNode = moveOutOfViewFolderTreeNode.addChild(moveOutOfViewMoveNode);
					moveOutOfViewMoveTreeNode.addChild(aboveShakerWaypoint2);
					moveOutOfViewMoveTreeNode.addChild(outOfViewWaypoint);
					
					loopTreeNode.addChild(ffx_sendPartPlacedNode);
					convertNodeTo(ffx_sendPartPlacedNode, "Send part placed");
					setFeederIndexForNode(ffx_sendPartPlacedNode, getSelectedFeederIndex());
					
					// Pick step: MoveJ via above-shaker to part_pose_above, then one MoveL holding
					// part_pose, a 1 s wait, the grab folder and the return to part_pose_above.
					TreeNode pickPartFolderTreeNode = loopTreeNode.addChild(pickPartFolderNode);
					TreeNode pickUpPartAboveMoveTreeNode = pickPartFolderTreeNode.addChild(pickUpPartAboveMoveNode);
					pickUpPartAboveMoveTreeNode.addChild(aboveShakerWaypoint3);
					pickUpPartAboveMoveTreeNode.addChild(placePartAboveWaypoint3);
					TreeNode pickUpPartMoveTreeNode = pickPartFolderTreeNode.addChild(pickUpPartMoveNode);
					pickUpPartMoveTreeNode.addChild(placePartWaypoint2);
					WaitNode waitBeforeGrabNode = createWaitNode(1.);
					pickUpPartMoveTreeNode.addChild(waitBeforeGrabNode);
					pickUpPartMoveTreeNode.addChild(closeGriperComment);
					pickUpPartMoveTreeNode.addChild(closeGripperFolderNode);
					pickUpPartMoveTreeNode.addChild(placePartAboveWaypoint4);
					
					// Passes both variables by display name; if the node lacks this API, the tree
					// is still built and only the warning is printed.
					if (ffx_requestNextPositionNode.canGetAs(FFXCActionRequestNextPositionCustomAPI.class)) { // apply preselect for part pose variables
						FFXCActionRequestNextPositionCustomAPI rnpCustomAPI = ffx_requestNextPositionNode.getAs(FFXCActionRequestNextPositionCustomAPI.class);
						rnpCustomAPI.setPartPoseVariable(partPoseVariable.getDisplayName());
						rnpCustomAPI.setPartPoseAboveVariable(partPoseAboveVariable.getDisplayName());
					} else {
						System.err.println("Warning: Unable to preselect variables in request next position node!"); 
					}

					// Reached only when no exception was thrown; after any caught exception the
					// flag stays false, so a later insertTemplateTreeIfNeeded call tries again.
					setTemplateTreeCreated(true);
				} catch (VariableException e) {
					e.printStackTrace();
				} catch (InvalidExpressionException e) {
					System.err.println("Expression error: "+e.getMessage());
					e.printStackTrace();
				} catch (TreeStructureException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Linear scan over every variable in the variable model; returns the first whose display name
	 * equals the argument exactly, or null when none does.
	 */
	private Variable findGlobalVariable(String variableName) {
		Collection<Variable> global_variables = this.programAPI.getVariableModel().getAll();
		for(Variable element : global_variables) {
			if (element.getDisplayName().equals(variableName)) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * Builds a time-based wait in seconds, passing AUTO_CORRECT as the error handler for the time
	 * value.
	 */
	private WaitNode createWaitNode(double wait_time_seconds) {
		WaitNode waitNode = programNodeFactory.createWaitNode();
		Time waitTime = programAPI.getValueFactoryProvider().getSimpleValueFactory().createTime(wait_time_seconds, Time.Unit.S);
		TimeWaitNodeConfig waitConfig = waitNode.getConfigFactory().createTimeConfig(waitTime, ErrorHandler.AUTO_CORRECT);
		waitNode.setConfig(waitConfig);
		return waitNode;
	}
	
	/**
	 * Waypoint that reads its position from the pose variable at run time, with no blending and
	 * the shared motion parameters of its move.
	 */
	private WaypointNode createVariableWaypointNode(Variable pose_variable) {
		WaypointNode waypoint = programNodeFactory.createWaypointNode();
		BlendParameters waypointDefaultBlends = waypoint.getConfigFactory().createNoBlendParameters();
		WaypointMotionParameters motionParams = waypoint.getConfigFactory().createSharedMotionParameters();
		WaypointNodeConfig waypointConfig = waypoint.getConfigFactory().createVariablePositionConfig(pose_variable,waypointDefaultBlends, motionParams);
		waypoint.setConfig(waypointConfig);
		return waypoint;
	}
	
	/**
	 * Creates a move without template children and configures it as MoveJ with the builder's
	 * default settings.
	 */
	private MoveNode createJointMoveNode() {
		MoveNode moveNode = programNodeFactory.createMoveNodeNoTemplate();
		MoveNodeConfigBuilders builders = moveNode.getConfigBuilders();
        MoveJConfigBuilder builder = builders.createMoveJConfigBuilder();
        MoveJMoveNodeConfig moveJMoveNodeConfig = builder.build();
        moveNode.setConfig(moveJMoveNodeConfig);
        return moveNode;
	}
	
	/**
	 * Same as createJointMoveNode, but configured as MoveL.
	 */
	private MoveNode createLinearMoveNode() {
		MoveNode moveNode = programNodeFactory.createMoveNodeNoTemplate();
		MoveNodeConfigBuilders builders = moveNode.getConfigBuilders();
		MoveLConfigBuilder builder = builders.createMoveLConfigBuilder();
        MoveLMoveNodeConfig moveLMoveNodeConfig = builder.build();
        moveNode.setConfig(moveLMoveNodeConfig);
        return moveNode;
	}
	
	/**
	 * Assignment node that sets the variable to an expression holding only the given feature. Any
	 * exception is printed, and the node is returned unconfigured, or null if creating it failed.
	 */
	private AssignmentNode createVariableAssignFeature(GlobalVariable variable, Feature feature) {
		AssignmentNode assignNode = null;
		try {
			ExpressionBuilder expression_builder = programAPI.getValueFactoryProvider().createExpressionBuilder();
			assignNode = programNodeFactory.createAssignmentNode();
			
			AssignmentNodeConfigFactory assignNodeConfigFactory = assignNode.getConfigFactory();
			final AssignmentNodeConfig assignNodeConfig = assignNodeConfigFactory.createExpressionConfig(variable, expression_builder.appendFeature(feature).build());
			assignNode.setConfig(assignNodeConfig);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return assignNode;
	}
	
	@Override
	public void openView() {
		// The view receives two flags from the installation: whether any feeder is configured and
		// whether the selected feeder's data is complete.
		boolean hasFeeder = getInstallationNode().hasFeederConfigured();
		boolean isComplete = currentFeeder().isComplete();
		
		view.updateView(this, isComplete, hasFeeder);
	}

	@Override
	public void closeView() {
	}

	@Override
	public String getTitle() {
		// Index 0 gives "FFX1 calibration"; the default index 4 gives "FFX calibration".
		return "FFX" + getSelectedFeederIndexReadable() + " calibration";
	}

	@Override
	public boolean isDefined() {
		// True only when the feeder is complete and active, a camera job is set and the feeder's
		// features exist; every other case falls through to false.
		if (currentFeeder().isComplete() && currentFeeder().isActive()) {
			if (!getCameraJob().equals("") && currentFeeder().featuresCreated()) {
				return true;
			}
		}
		else {
			return false;
		}
		
		return false;
	}

	/**
	 * Installation contribution that supplies the feeder data, feeder list, connection check and
	 * expert mode used here.
	 */
	public FFXInstallationNodeContribution getInstallationNode() {
		return programAPI.getInstallationNode(FFXInstallationNodeContribution.class);
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		try {
			// The online check runs first, then the activation check. A failure of either, or an
			// XmlRpcException or UnknownResponseException while checking, writes a blocking popup
			// and halt, then returns without writing the children.
			if (!getInstallationNode().isFlexfeederOnline(getSelectedFeederIndex())) {
				writer.appendLine("popup(\"flexfeeder connection failed! Please check flexfeeder connection settings.\",  title=\"flexfeeder - Connection Error\", blocking=True)");
				writer.appendLine("halt");
				return;
			} else if (!currentFeeder().isActive()) {
				writer.appendLine("popup(\"flexfeeder not activated! Please check flexfeeder status in installation screen.\",  title=\"flexfeeder - Not activated\", blocking=True)");
				writer.appendLine("halt");
				return;
			}
		} catch (XmlRpcException e) {
			e.printStackTrace();
			writer.appendLine("popup(\"flexfeeder connection failed! Please check flexfeeder connection settings.\",  title=\"flexfeeder - Connection Error\", blocking=True)");
			writer.appendLine("halt");
			return;
		} catch (UnknownResponseException e) {
			e.printStackTrace();
			writer.appendLine("popup(\"flexfeeder connection failed! Please check flexfeeder connection settings.\",  title=\"flexfeeder - Connection Error\", blocking=True)");
			writer.appendLine("halt");
			return;
		}
		
		// The feeder's thread id is appended to the camera job variable name and substituted into
		// both script resources. The job is written as a quoted literal, so id "1" and job "cal"
		// give ffx_c_cam_job_1 = "cal".
		String threadID = currentFeeder().getThreadID();
		writer.assign("ffx_c_cam_job_"+threadID, "\"" + getCameraJob() + "\"");
		
		// The start script is written before the children and the end script after them, so the
		// template loop runs between the two.
		String calibration_start_script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_calibration_start.script"),threadID);
		writer.appendRaw(calibration_start_script);
		
		// Write the Script Sub Programs
		writer.writeChildren();
		
		String calibration_end_script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_calibration_end.script"),threadID);
		writer.appendRaw(calibration_end_script);
	}

	/**
	 * Keyboard for the camera job field, prefilled with the stored value, which is empty when
	 * unset.
	 */
	public KeyboardTextInput getInputForCameraJobField() {
		KeyboardTextInput keyboardInput = keyboardInputFactory.createStringKeyboardInput();
	    keyboardInput.setInitialValue(getCameraJob());
	    return keyboardInput;
	}
	
	/**
	 * On OK the value is first stored as an undoable change, then copied into the view's field,
	 * and then the field background is refreshed.
	 */
	public KeyboardInputCallback<String> getCallbackForCameraJobField() {
		return new KeyboardInputCallback<String>() {

			@Override
			public void onOk(String value) {
				setCameraJob(value);
				view.setCameraJob(value);
				view.updateCameraJobBackground();
			}
		};
	}
	
    /**
     * Stores the camera job as one undoable step; generateScript later places it verbatim inside a
     * string literal.
     */
    public void setCameraJob(final String cameraJob) {
    	undoRedoManager.recordChanges(new UndoableChanges() {
    		@Override
            public void executeChanges() {
    			model.set(CAMERA_JOB_KEY, cameraJob);
            }
        });
    }
    
    public String getCameraJob() {
        return model.get(CAMERA_JOB_KEY, "");
    }
    
    /**
     * Appends one action node with the given id at the end of this node's children, bound to the
     * selected feeder with its selector off, as one undoable change. A TreeStructureException is
     * only printed.
     */
    public void addActionNode(final String action) {
    	final TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
    	undoRedoManager.recordChanges(new UndoableChanges() {
			
			@Override
			public void executeChanges() {
				ProgramNodeFactory nf = programAPI.getProgramModel().getProgramNodeFactory();
		    	try{
			    	URCapProgramNode actionNode = nf.createURCapProgramNode(FFXProgramNodeService.class);
			    	root.addChild(actionNode);
			    	if (actionNode.canGetAs(FFXNodeCustomAPI.class)) {
			    		FFXNodeCustomAPI customNode = actionNode.getAs(FFXNodeCustomAPI.class);
			    		customNode.setNodeId(action);
			    	} else {
			    		System.err.println("Warning: Unable to convert to programNode! ["+action+"]"); 
			    	}
			    	setFeederIndexForNode(actionNode, getSelectedFeederIndex());
		    	} catch (TreeStructureException e) {
					e.printStackTrace();
		    	}
			}
		});
    }
    
    public Boolean getTemplateTreeCreated() {
        // Defaults to false when the key was never written.
        return model.get(TEMPLATE_TREE_CREATED_KEY, false);
    }
    
    /**
     * Writes without its own recordChanges; when called inside implementTemplateTree, the write
     * joins that recorded change.
     */
    public void setTemplateTreeCreated(final Boolean value) {
    	model.set(TEMPLATE_TREE_CREATED_KEY, value.booleanValue());
    }
    
    /**
     * Undoable; the index decides which feeder currentFeeder, the title and the template's
     * variable names refer to.
     */
    public void setSelectedFeederIndex(final Integer feederIndex) {
    	undoRedoManager.recordChanges(new UndoableChanges() {
    		@Override
            public void executeChanges() {
    			model.set(SELECTED_FEEDER_KEY, feederIndex.intValue());
            }
        });
    }
    
    public int getSelectedFeederIndex() {
        return model.get(SELECTED_FEEDER_KEY, 4); // index 4 is the default feeder
    }
    
    /**
     * Stored 0 gives "1", 2 gives "3", and 4 gives "".
     */
    public String getSelectedFeederIndexReadable() {
    	if (getSelectedFeederIndex() == 4) { // display nothing for default feeder
    		return "";
    	} else { // otherwise +1 so it's readable as "1" instead of "0"
    		return String.valueOf(getSelectedFeederIndex()+1);
    	}
    }
    
    /**
     * Looked up from the installation on every call, so nothing is cached here.
     */
    public FFXFeederData currentFeeder() {
    	return getInstallationNode().getFeederData(getSelectedFeederIndex());
    }
    
    /**
     * Passes the installation's feeder list through unchanged.
     */
    public String[] getFeederList() {
    	return getInstallationNode().getFeederList();
    }
    
    /**
     * Stores the flag undoably, then enables or disables the view's combo box at once to match.
     */
    public void setFeederSelectorMode(final Boolean enabled) {
    	undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(FEEDER_SELECTOR_ENABLED_KEY, enabled.booleanValue());
			}
    	});
    	view.feederSelectorComboBox.setEnabled(enabled);
    }
    
    public Boolean getFeederSelectorMode() {
    	// False only when the stored flag is false and the installation is not in expert mode;
    	// expert mode or an unset flag (default true) gives true.
    	if (!model.get(FEEDER_SELECTOR_ENABLED_KEY, true) && !getInstallationNode().isExpertMode()) {
    		return false;
    	} else {
    		return true;
    	}
    }
}
