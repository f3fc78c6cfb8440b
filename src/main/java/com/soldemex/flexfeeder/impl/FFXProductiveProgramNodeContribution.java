/*
 * Backs a feeder production program node: its settings (job, pick pose, approach height,
 * request-all flag, feeder index, selector mode and a template flag) live in the data model, and
 * most setters wrap their writes in recorded undo changes. The feeder that almost every query goes
 * to is picked by the stored feeder index through the installation node, via currentFeeder. Once
 * that feeder is complete, insertTemplateTreeIfNeeded builds a full pick-and-place program tree
 * under this node in one undo step, and hands the feeder index to each feeder sub-node it creates.
 * generateScript writes thread-suffixed variables, then a production script file, then the
 * children.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.AssignmentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.ElseNode;
import com.ur.urcap.api.domain.program.nodes.builtin.FolderNode;
import com.ur.urcap.api.domain.program.nodes.builtin.IfNode;
import com.ur.urcap.api.domain.program.nodes.builtin.LoopNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.PopupNode;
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
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.FixedPositionWaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.WaypointMotionParameters;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode.WaypointNodeConfig;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback2;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementErrorEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovement;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.robotposition.PositionParameters;
import com.ur.urcap.api.domain.value.simple.Time;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Implementing FFXFeederSelectorCustomAPI lets another node set this node's feeder index and
 * selector mode through the same interface this class uses on the sub-nodes it creates.
 */
public class FFXProductiveProgramNodeContribution implements ProgramNodeContribution, FFXFeederSelectorCustomAPI {
	private static final String SELECTED_JOB_NAME_KEY = "selected_job_name";
	private static final String LAST_SELECTED_JOB_NAME_KEY = "last_selected_job_name";
	private static final String PICK_POSE_KEY = "pick_pose";
	private static final String PART_POSE_ABOVE_HEIGHT_KEY = "part_pose_above_height";
	private static final String REQUEST_ALL_KEY = "request_all";
	/**
	 * The stored key string is what matters, not the constant's name; changing the string would
	 * make programs saved earlier read the flag as false and build the template again.
	 */
	private static final String TEMPLATE_TREE_CREATED_KEY = "template_key_created";
	/**
	 * Stored as an int and read with a default of 4; for index 4 getSelectedFeederIndexReadable
	 * returns an empty string, so the title carries no number.
	 */
	private static final String SELECTED_FEEDER_KEY = "selected_feeder_index";
	/**
	 * Read with a default of true, so a node that never stored this key has an enabled selector.
	 */
	private static final String FEEDER_SELECTOR_ENABLED_KEY = "feeder_selector_enabled";
	
	private final ProgramAPI programAPI;
	private final ProgramModel programModel;
	private final ProgramAPIProvider apiProvider;
	private final ProgramNodeFactory programNodeFactory;
	private final UndoRedoManager undoRedoManager;
	private final FFXProductiveProgramNodeView view;
	private final DataModel dataModel;
	private KeyboardInputFactory keyboardInputFactory;
	private final InputValidationFactory inputValidationFactory;
	
	private final ProgramNodeFactory pnf;
	private final RobotMovement robotMovement;
	
	/**
	 * Filled by updateTriggerWaypointList with the string form of each waypoint that has a defined
	 * fixed position.
	 */
	private final ArrayList<String> triggerWaypointList;
	
	/**
	 * Taken once at construction; addActionNode and addOperationNode fetch the root again when
	 * they run.
	 */
	private TreeNode root;
	
	/**
	 * Package-visible cache of the stored pick pose; moveRobotToPickPose, deleteRobotPickPose and
	 * hasPickPose reload it from the data model before they use it.
	 */
	Pose pickPose;

	public FFXProductiveProgramNodeContribution(ProgramAPIProvider apiProvider,
			FFXProductiveProgramNodeView view, DataModel model, CreationContext context) {
		// The keypad factory is taken from the same user-interaction object as the validation
		// factory and the robot movement below.
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
		this.apiProvider = apiProvider;
		this.programAPI = apiProvider.getProgramAPI();
		this.programModel = this.programAPI.getProgramModel();
		this.programNodeFactory = this.programModel.getProgramNodeFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.view = view;
		this.dataModel = model;
		this.pnf = this.programAPI.getProgramModel().getProgramNodeFactory();
		this.root = this.programAPI.getProgramModel().getRootTreeNode(this);
		// Cached copy of the stored pick pose. selectPickPose and deleteRobotPickPose update the
		// cache and the data model together, and its readers load it again from the data model,
		// which an undo restores.
		this.pickPose = this.dataModel.get(PICK_POSE_KEY, (Pose) null);
		this.robotMovement = apiProvider.getUserInterfaceAPI().getUserInteraction().getRobotMovement();
		this.triggerWaypointList = new ArrayList<String>();
	}
	
	/**
	 * Gives a generic feeder node its role by setting its node id through FFXNodeCustomAPI.
	 * Returns false and logs a warning if the node does not expose that interface; the callers in
	 * this class ignore the result.
	 */
	private Boolean convertNodeTo(URCapProgramNode node, String nodeId) {
    	if (node.canGetAs(FFXNodeCustomAPI.class)) {
    		FFXNodeCustomAPI customNode = node.getAs(FFXNodeCustomAPI.class);
    		customNode.setNodeId(nodeId);
    		return true;
    	}
    	
    	System.err.println("Warning: Unable to convert to programNode! [" + nodeId + "]");
    	return false;
    }
	
	/**
	 * Hands this node's feeder index to a sub-node and switches the sub-node's selector mode off.
	 * Returns false with a warning if the node does not expose FFXFeederSelectorCustomAPI.
	 */
	private Boolean setFeederIndexForNode(URCapProgramNode node, Integer feederIndex) {
		if (node.canGetAs(FFXFeederSelectorCustomAPI.class)) {
    		FFXFeederSelectorCustomAPI selectorNode = node.getAs(FFXFeederSelectorCustomAPI.class);
    		selectorNode.setSelectedFeederIndex(feederIndex);
    		selectorNode.setFeederSelectorMode(false);
    		return true;
    	}
    	
    	System.err.println("Warning: Unable to convert to programNode! [selectorNode]");
    	return false;
	}
	
	/**
	 * Checks run in order: first the stored flag, then feeder completeness. The flag is set only
	 * as the last step of a build that did not throw, so a build that fails leaves the flag false
	 * and a later call runs the build again.
	 */
	public void insertTemplateTreeIfNeeded() {
		// Template tree already inserted
		if (getTemplateTreeCreated()) {
			return;
		}
		
	    // Template tree insertion allowed only if feeder module is already fully configured
	    if (!currentFeeder().isComplete()) {
	        return;
	    }
		
		implementTemplateTree();
	}
	
	/**
	 * Builds the production template under this node. Everything runs inside one recordChanges
	 * block, so one undo removes the whole tree together with the template flag.
	 */
	private void implementTemplateTree() {
	    final TreeNode rootNode = programModel.getRootTreeNode(this);
	    
	    getInstallationNode().getFeederData(getSelectedFeederIndex()).getThreadID();
	    
		// Any exception in the block is printed and swallowed, and the method returns normally.
		undoRedoManager.recordChanges(new UndoableChanges() {
		    @Override
		    public void executeChanges() {
		    	try {
		    		// Unlock the child sequence while populating the tree
			        rootNode.setChildSequenceLocked(false);
			    
			        // Create production tree template nodes
			        URCapProgramNode ffxStartProductionNode = programNodeFactory.createURCapProgramNode(FFXPActionStartProductionProgramNodeService.class);
			        URCapProgramNode ffxRequestPartNodeInitial = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
	            	URCapProgramNode ffxRequestPartNode1 = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
			        URCapProgramNode ffxRequestPartNode2 = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
			        URCapProgramNode ffxRequestCompletedNode = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
			        URCapProgramNode ffxGetPartPoseNode = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
			        URCapProgramNode ffxShakerClearedNode = programNodeFactory.createURCapProgramNode(FFXProgramNodeService.class);
			        
	            	// Create folder nodes for structuring strategy
			        FolderNode initVarsFolderNode = programNodeFactory.createFolderNode().setName("Init runtime variables");
	            	initVarsFolderNode.setSubtreeHidden(true);
			        FolderNode prepareFolderNode = programNodeFactory.createFolderNode().setName("Prepare next part");
	            	prepareFolderNode.setSubtreeHidden(true);
			        FolderNode pickFolderNode = programNodeFactory.createFolderNode().setName("Pick up part");
			        FolderNode checkNextRequestFolderNode = programNodeFactory.createFolderNode().setName("Send next request?");
	            	checkNextRequestFolderNode.setSubtreeHidden(true);
			        FolderNode moveOutOfViewFolderNode = programNodeFactory.createFolderNode().setName("Move out of view");
	            	moveOutOfViewFolderNode.setSubtreeHidden(true);
			        FolderNode placeFolderNode = programNodeFactory.createFolderNode().setName("Place part");
	            	FolderNode nextPartFolderNode = programNodeFactory.createFolderNode().setName("Next part");
	            	nextPartFolderNode.setSubtreeHidden(true);
			        FolderNode closeGripperFolderNode = programNodeFactory.createFolderNode().setName("Grab tool action");     
	            	
	            	// The out-of-view feature is assigned to both pose variables during init, so
	            	// part_pose and part_pose_above already hold a usable pose before the first
	            	// "Get part pose" runs.
	            	Feature outOfView = currentFeeder().getOOVFeature();
	            	
	            	// Prepare nodes for later use
	            	VariableFactory variable_factory = programAPI.getVariableModel().getVariableFactory();
	            	// These global names are written into the generated expressions, and at the
	            	// end their display names are handed to the request-completed and
	            	// get-part-pose nodes.
	            	GlobalVariable requestDoneVariable = variable_factory.createGlobalVariable("request_done");
	            	GlobalVariable requestResultVariable = variable_factory.createGlobalVariable("request_result");
	            	GlobalVariable partPoseVariable = variable_factory.createGlobalVariable("part_pose");
	            	GlobalVariable partPoseAboveVariable = variable_factory.createGlobalVariable("part_pose_above");
	            	GlobalVariable partIndexVariable = variable_factory.createGlobalVariable("part_index");
	            	
	            	AssignmentNode requestDoneAssignNode = createVariableAssignBool(requestDoneVariable, false);
	            	AssignmentNode requestResultAssignNode = createVariableAssignBool(requestResultVariable, false);
	            	AssignmentNode partPoseAssignNode = createVariableAssignFeature(partPoseVariable, outOfView);
	            	AssignmentNode partPoseAboveAssignNode = createVariableAssignFeature(partPoseAboveVariable, outOfView);
	            	
	            	AssignmentNode partIndexNode = programNodeFactory.createAssignmentNode();
	    			ExpressionBuilder partIndexExpressionBuilder = programAPI.getValueFactoryProvider().createExpressionBuilder();
	    			// part_index starts at "0". Since this node is placed inside the
	    			// request_result branch, the index is reset on every successful request before
	    			// the part loop begins.
	    			AssignmentNodeConfig partIndexNodeConfig = partIndexNode.getConfigFactory().createExpressionConfig(partIndexVariable, partIndexExpressionBuilder.append("0").build());
	    			partIndexNode.setConfig(partIndexNodeConfig);
	    			
	            	LoopNode loopNode = programNodeFactory.createLoopNode();
	                // An always-loop repeats its body with no exit condition, so the part of the
	                // tree that comes after the init steps runs continuously.
	                LoopNodeConfig loopNodeConfig = loopNode.getConfigFactory().createAlwaysConfig();
	                loopNode.setConfig(loopNodeConfig);
	                
	            	CommentNode closeGriperComment = programNodeFactory.createCommentNode().setComment("Please add tool actions to grab the part.");
	            	CommentNode checkNextRequestComment = programNodeFactory.createCommentNode().setComment("Check if the next request needs to be sent.");
	            	
	            	CommentNode placeComment = programNodeFactory.createCommentNode().setComment("Please add here the move sequence for placing the part.");
	            	
	            	PopupNode refillPopupNode = programNodeFactory.createPopupNode();
	            	refillPopupNode.setType(PopupNode.Type.WARNING);
	            	refillPopupNode.setMessage("No parts found! Refill?");
	            	
	            	// Appended as the last child of the outer loop, giving a 0.1 s pause on each
	            	// pass.
	            	WaitNode waitNode = createWaitNode(0.1);
	            	
	            	// Movements
	                Variable outOfViewVariable = findGlobalVariable("FFXOutOfView" + Integer.toString(getSelectedFeederIndex()));
	            	Variable aboveShakerVariable = findGlobalVariable("FFXAboveShaker" + Integer.toString(getSelectedFeederIndex()));
	            	
	            	// Joint moves are used for the shaker and out-of-view positions; the approach,
	            	// pick and retreat around the part use the linear moves below.
	            	MoveNode aboveShakerMoveNode = createJointMoveNode();
	            	MoveNode aboveShakerMoveNode2 = createJointMoveNode();
	            	MoveNode outOfViewMoveNode1 = createJointMoveNode();
	            	MoveNode outOfViewMoveNode2 = createJointMoveNode();
	            	
	            	MoveNode partPoseAboveBeforePickMoveNode = createLinearMoveNode();
	            	MoveNode partPoseAboveAfterPickMoveNode = createLinearMoveNode();
	            	MoveNode partPoseMoveNode = createLinearMoveNode();
	            	
	            	WaypointNode aboveShakerWaypoint = createVariableWaypointNode(aboveShakerVariable);
	            	WaypointNode aboveShakerWaypoint2 = createVariableWaypointNode(aboveShakerVariable);
	            	WaypointNode outOfViewWaypoint1 = createVariableWaypointNode(outOfViewVariable);
	            	WaypointNode outOfViewWaypoint2 = createVariableWaypointNode(outOfViewVariable);
	            	
	            	WaypointNode partPoseAboveBeforePickWaypoint = createVariableWaypointNode(partPoseAboveVariable);
	            	WaypointNode partPoseAboveAfterPickWaypoint = createVariableWaypointNode(partPoseAboveVariable);
	            	WaypointNode partPoseWaypoint = createVariableWaypointNode(partPoseVariable);
	            	
	            	WaypointNode placeWaypoint = programNodeFactory.createWaypointNode("PlacePart");
	    			WaypointNodeConfig placeWaypointConfig = placeWaypoint.getConfigFactory().createFixedPositionConfig();    			
	    			placeWaypoint.setConfig(placeWaypointConfig);
	    			
	    			WaypointNode placeAboveBeforeWaypoint = programNodeFactory.createWaypointNode("PlacePartAbove1");
	    			WaypointNodeConfig placeAboveBeforeWaypointConfig = placeAboveBeforeWaypoint.getConfigFactory().createFixedPositionConfig();    			
	    			placeAboveBeforeWaypoint.setConfig(placeAboveBeforeWaypointConfig);
	    			
	    			WaypointNode placeAboveAfterWaypoint = programNodeFactory.createWaypointNode("PlacePartAbove2");
	    			WaypointNodeConfig placeAboveAfterWaypointConfig = placeAboveAfterWaypoint.getConfigFactory().createFixedPositionConfig();    			
	    			placeAboveAfterWaypoint.setConfig(placeAboveAfterWaypointConfig);
	    			
	    			
	    			// Recreate strategy by implementing tree nodes
	    			// Start production
	            	rootNode.addChild(ffxStartProductionNode);
	            	setFeederIndexForNode(ffxStartProductionNode, getSelectedFeederIndex());
	            	
	            	// Set initial variables
	            	TreeNode initVarsFolderTreeNode = rootNode.addChild(initVarsFolderNode);
	            	initVarsFolderTreeNode.addChild(requestDoneAssignNode);
	            	initVarsFolderTreeNode.addChild(requestResultAssignNode);
	            	initVarsFolderTreeNode.addChild(partPoseAssignNode);
	            	initVarsFolderTreeNode.addChild(partPoseAboveAssignNode);
	            	
	            	// Request initial part
	            	rootNode.addChild(ffxRequestPartNodeInitial);
	            	convertNodeTo(ffxRequestPartNodeInitial, "Request part");
	            	setFeederIndexForNode(ffxRequestPartNodeInitial, getSelectedFeederIndex());
	            	
	            	// Outer loop body in order: request completed, if request_done / else, then
	            	// the wait.
	            	TreeNode loopTreeNode = rootNode.addChild(loopNode);
	            	loopTreeNode.addChild(ffxRequestCompletedNode);
	    	    	convertNodeTo(ffxRequestCompletedNode, "Request completed");
	            	setFeederIndexForNode(ffxRequestCompletedNode, getSelectedFeederIndex());
	            	
	            	IfNode requestDoneIfNode = programNodeFactory.createIfNode();

	            	ExpressionBuilder requestDonebuilder = programAPI.getValueFactoryProvider().createExpressionBuilder();
	            	requestDoneIfNode.setExpression(requestDonebuilder.appendVariable(requestDoneVariable).append("== True").build());
	            	
	            	ElseNode requestDoneElseNode = programNodeFactory.createElseNode();
	            	// The else is added straight after its if under the same parent, so it takes
	            	// the branch where request_done is not True.
	            	TreeNode requestDoneIfTreeNode = loopTreeNode.addChild(requestDoneIfNode);
	            	TreeNode requestDoneElseTreeNode = loopTreeNode.addChild(requestDoneElseNode);
	            	
	            	IfNode requestResultIfNode = programNodeFactory.createIfNode();

	            	ExpressionBuilder requestResultbuilder = programAPI.getValueFactoryProvider().createExpressionBuilder();
	            	requestResultIfNode.setExpression(requestResultbuilder.appendVariable(requestResultVariable).append("== True").build());
	            	
	            	ElseNode requestResultElseNode = programNodeFactory.createElseNode();
	            	// Nested check: within the request_done branch, request_result selects between
	            	// handling the parts and the refill path.
	            	TreeNode requestResultIfTreeNode = requestDoneIfTreeNode.addChild(requestResultIfNode);
	            	TreeNode requestResultElseTreeNode = requestDoneIfTreeNode.addChild(requestResultElseNode);
	            	
	            	requestResultIfTreeNode.addChild(partIndexNode);
	            	
	            	ExpressionBuilder partLoopExpressionBuilder = programAPI.getValueFactoryProvider().createExpressionBuilder();
	            	// Create loop expression isPartIndexValid(feederIndex, partIndex)
	            	partLoopExpressionBuilder.append("isPartIndexValid(").append(getSelectedFeederIndex() + ", ").appendVariable(partIndexVariable).append(")");
	            	
	            	LoopNode partLoopNode = programNodeFactory.createLoopNode();
	            	LoopNodeConfig partLoopNodeConfig = partLoopNode.getConfigFactory().createExpressionConfig(partLoopExpressionBuilder.build(), false);
	            	partLoopNode.setConfig(partLoopNodeConfig);
	            	
	            	TreeNode partLoopTreeNode = requestResultIfTreeNode.addChild(partLoopNode);
	            	
	            	// Each pass of the part loop: get the part pose, move above the shaker, pick,
	            	// check whether to request again, move out of view, place, then increment
	            	// part_index.
	            	TreeNode prepareFolderTreeNode = partLoopTreeNode.addChild(prepareFolderNode);
	            	prepareFolderTreeNode.addChild(ffxGetPartPoseNode);
	            	convertNodeTo(ffxGetPartPoseNode, "Get part pose");
	            	setFeederIndexForNode(ffxGetPartPoseNode, getSelectedFeederIndex());
	            	// The move above the shaker uses the FFXAboveShaker variable looked up for
	            	// this feeder.
	            	TreeNode aboveShakerMoveTreeNode = prepareFolderTreeNode.addChild(aboveShakerMoveNode);
	            	aboveShakerMoveTreeNode.addChild(aboveShakerWaypoint);
	            	
	            	TreeNode pickFolderTreeNode = partLoopTreeNode.addChild(pickFolderNode);
	            	// Approach, pick and retreat order: linear to part_pose_above, linear down to
	            	// part_pose, tool actions, then linear back to part_pose_above.
	            	TreeNode partPoseAboveBeforePickMoveTreeNode = pickFolderTreeNode.addChild(partPoseAboveBeforePickMoveNode);
	            	partPoseAboveBeforePickMoveTreeNode.addChild(partPoseAboveBeforePickWaypoint);
	            	TreeNode partPoseMoveTreeNode = pickFolderTreeNode.addChild(partPoseMoveNode);
	            	partPoseMoveTreeNode.addChild(partPoseWaypoint);
	            	
	            	pickFolderTreeNode.addChild(closeGriperComment);
		            // Left empty for the user's gripper actions, with the comment node just above
		            // it as guidance.
		            pickFolderTreeNode.addChild(closeGripperFolderNode);
	            	
	    			TreeNode partPoseAboveAfterPickMoveTreeNode = pickFolderTreeNode.addChild(partPoseAboveAfterPickMoveNode);
	            	partPoseAboveAfterPickMoveTreeNode.addChild(partPoseAboveAfterPickWaypoint);
	            	
	            	TreeNode checkNextRequestFolderTreeNode = partLoopTreeNode.addChild(checkNextRequestFolderNode);
	    			checkNextRequestFolderTreeNode.addChild(checkNextRequestComment);
	            	
	    			IfNode checkNextRequestIfNode = programNodeFactory.createIfNode();

	            	ExpressionBuilder checkNextRequestbuilder = programAPI.getValueFactoryProvider().createExpressionBuilder();
	            	// The expression has the form "isLastPartIndex(2, part_index)" for feeder 2.
	            	// When it is true, "Shaker cleared" and a new "Request part" run before this
	            	// part is placed, since this folder comes before the place steps.
	            	checkNextRequestIfNode.setExpression(checkNextRequestbuilder.append("isLastPartIndex(").append(getSelectedFeederIndex() + ", ").appendVariable(partIndexVariable).append(")").build());
	            	
	            	TreeNode checkNextRequestIfTreeNode = checkNextRequestFolderTreeNode.addChild(checkNextRequestIfNode);
	            	checkNextRequestIfTreeNode.addChild(ffxShakerClearedNode);
	            	convertNodeTo(ffxShakerClearedNode, "Shaker cleared");
	            	setFeederIndexForNode(ffxShakerClearedNode, getSelectedFeederIndex());
	            	checkNextRequestIfTreeNode.addChild(ffxRequestPartNode1);
	            	convertNodeTo(ffxRequestPartNode1, "Request part");
	            	setFeederIndexForNode(ffxRequestPartNode1, getSelectedFeederIndex());
	            	
	            	TreeNode moveOutOfViewFolderTreeNode = partLoopTreeNode.addChild(moveOutOfViewFolderNode);
	            	TreeNode aboveShakerMoveTreeNode2 = moveOutOfViewFolderTreeNode.addChild(aboveShakerMoveNode2);
	            	aboveShakerMoveTreeNode2.addChild(aboveShakerWaypoint2);
	            	
	            	partLoopTreeNode.addChild(placeComment);
		            partLoopTreeNode.addChild(placeFolderNode);
		            
		            TreeNode nextPartFolderTreeNode = partLoopTreeNode.addChild(nextPartFolderNode);
		            AssignmentNode partIndexIncNode = programNodeFactory.createAssignmentNode();
	    			ExpressionBuilder partIndexIncExpressionBuilder = programAPI.getValueFactoryProvider().createExpressionBuilder();
	    			// Builds part_index + 1, so the next isPartIndexValid check sees the next
	    			// index.
	    			AssignmentNodeConfig partIndexIncNodeConfig = partIndexIncNode.getConfigFactory().createExpressionConfig(partIndexVariable, partIndexIncExpressionBuilder.appendVariable(partIndexVariable).append(" + 1").build());
	    			partIndexIncNode.setConfig(partIndexIncNodeConfig);
	    			nextPartFolderTreeNode.addChild(partIndexIncNode);
	            	
	            	// Request failed branch: move out of view, show the refill warning, then send
	            	// a new part request.
	            	TreeNode outOfViewMoveTreeNode1 = requestResultElseTreeNode.addChild(outOfViewMoveNode1);
	            	outOfViewMoveTreeNode1.addChild(outOfViewWaypoint1);
	            	requestResultElseTreeNode.addChild(refillPopupNode);
	            	requestResultElseTreeNode.addChild(ffxRequestPartNode2);
	    	    	convertNodeTo(ffxRequestPartNode2, "Request part");
	            	setFeederIndexForNode(ffxRequestPartNode2, getSelectedFeederIndex());
	            	
	            	// Request not done yet branch: only move out of view, after which the loop
	            	// waits and checks again.
	            	TreeNode outOfViewMoveTreeNode2 = requestDoneElseTreeNode.addChild(outOfViewMoveNode2);
	            	outOfViewMoveTreeNode2.addChild(outOfViewWaypoint2);

	            	loopTreeNode.addChild(waitNode);
	            	
	            	// The node preselects these display names, so the result of request completed
	            	// lands in the globals created above.
	            	if (ffxRequestCompletedNode.canGetAs(FFXPActionRequestCompletedCustomAPI.class)) {
	            		FFXPActionRequestCompletedCustomAPI rcCustomAPI = ffxRequestCompletedNode.getAs(FFXPActionRequestCompletedCustomAPI.class);
	            		rcCustomAPI.setRequestDoneVariable(requestDoneVariable.getDisplayName());
	            		rcCustomAPI.setRequestResultVariable(requestResultVariable.getDisplayName());
	            	} else {
	            		System.err.println("Warning: Unable to preselect variables in request completed node!");
	            	}
	            	
	            	// Preselects the index, pose and approach-pose variables, so the get-part-pose
	            	// node feeds the waypoints that read part_pose and part_pose_above.
	            	if (ffxGetPartPoseNode.canGetAs(FFXPActionGetPartPoseCustomAPI.class)) {
	            		FFXPActionGetPartPoseCustomAPI gppCustomAPI = ffxGetPartPoseNode.getAs(FFXPActionGetPartPoseCustomAPI.class);
	            		gppCustomAPI.setPartIndexVariable(partIndexVariable.getDisplayName());
	            		gppCustomAPI.setPartPoseVariable(partPoseVariable.getDisplayName());
	            		gppCustomAPI.setPartPoseAboveVariable(partPoseAboveVariable.getDisplayName());
	            	} else {
	            		System.err.println("Warning: Unable to preselect variables in get part pose node!");
	            	}
	            	
	            	// Written inside the recorded change, so undoing the template also clears the
	            	// flag and allows it to be built again.
	            	setTemplateTreeCreated(true);
	            	
		    	} catch (Exception e) {
		    		e.printStackTrace();
		        }
		    }
		});	
	}
	
	/**
	 * Linear scan by display name; returns the first match, or null if none matches.
	 */
	private Variable findGlobalVariable(String variableName) {
	      Collection<Variable> global_variables = this.programAPI.getVariableModel().getAll();
	      for (Variable element : global_variables) {
	         if(element.getDisplayName().equals(variableName)) {
	        	 return element;
	         }
	      }
	      return null;
	   }
	
	/**
	 * Builds "variable = feature" for the given feature. Returns null when any step throws, after
	 * printing the exception.
	 */
	private AssignmentNode createVariableAssignFeature(GlobalVariable variable, Feature feature) {
	      AssignmentNode assignNode = null;
	      try {
	         ExpressionBuilder expression_builder = this.programAPI.getValueFactoryProvider().createExpressionBuilder();
	         assignNode = this.programNodeFactory.createAssignmentNode();
	         AssignmentNodeConfigFactory assignNodeConfigFactory = assignNode.getConfigFactory();
	         AssignmentNodeConfig assignNodeConfig = assignNodeConfigFactory.createExpressionConfig(variable, expression_builder.appendFeature(feature).build());
	         assignNode.setConfig(assignNodeConfig);
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	      return assignNode;
	   }
	
	/**
	 * Writes the literal True or False as the expression. Returns null if building throws.
	 */
	private AssignmentNode createVariableAssignBool(GlobalVariable variable, Boolean initialValue) {
	      AssignmentNode assignNode = null;
	      try {
	         ExpressionBuilder expression_builder = this.programAPI.getValueFactoryProvider().createExpressionBuilder();
	         if (initialValue) {
	            expression_builder.append("True");
	         } else {
	            expression_builder.append("False");
	         }

	         assignNode = this.programNodeFactory.createAssignmentNode();
	         AssignmentNodeConfig assignNodeConfig = assignNode.getConfigFactory().createExpressionConfig(variable, expression_builder.build());
	         assignNode.setConfig(assignNodeConfig);

	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	      return assignNode;
	   }

	// Create a new Wait node and return it
	private WaitNode createWaitNode(double wait_time_seconds) {
	      WaitNode waitNode = this.programNodeFactory.createWaitNode();
	      Time waitTime = this.programAPI.getValueFactoryProvider().getSimpleValueFactory().createTime(wait_time_seconds, Time.Unit.S);
	      // AUTO_CORRECT is the error handler given to createTimeConfig for the time value.
	      TimeWaitNodeConfig waitConfig = waitNode.getConfigFactory().createTimeConfig(waitTime, ErrorHandler.AUTO_CORRECT);
	      waitNode.setConfig(waitConfig);
	      return waitNode;
	   }

	/**
	 * Creates a waypoint that moves to whatever pose the variable holds at run time. It uses no
	 * blending and shares its motion parameters with its move node, so the speed and acceleration
	 * come from the move node.
	 */
	private WaypointNode createVariableWaypointNode(Variable pose_variable) {
	      WaypointNode waypoint = this.programNodeFactory.createWaypointNode();
	      BlendParameters waypointDefaultBlends = waypoint.getConfigFactory().createNoBlendParameters();
	      WaypointMotionParameters motionParams = waypoint.getConfigFactory().createSharedMotionParameters();
	      WaypointNodeConfig waypointConfig = waypoint.getConfigFactory().createVariablePositionConfig(pose_variable, waypointDefaultBlends, motionParams);
	      waypoint.setConfig(waypointConfig);
	      return waypoint;
	   }
	
	private MoveNode createJointMoveNode() {
	      // The move node is created without the template variant, and its default MoveJ settings
	      // come from an unmodified builder. The template code adds exactly one variable waypoint
	      // under each move node.
	      MoveNode moveNode = this.programNodeFactory.createMoveNodeNoTemplate();
	      MoveNodeConfigBuilders builders = moveNode.getConfigBuilders();
	      MoveJConfigBuilder builder = builders.createMoveJConfigBuilder();
	      MoveJMoveNodeConfig moveJMoveNodeConfig = builder.build();
	      moveNode.setConfig(moveJMoveNodeConfig);
	      return moveNode;
	}
	
	private MoveNode createLinearMoveNode() {
	      // Same as the joint version, but with a MoveL configuration built with builder defaults.
	      MoveNode moveNode = this.programNodeFactory.createMoveNodeNoTemplate();
	      MoveNodeConfigBuilders builders = moveNode.getConfigBuilders();
	      MoveLConfigBuilder builder = builders.createMoveLConfigBuilder();
	      MoveLMoveNodeConfig moveLMoveNodeConfig = builder.build();
	      moveNode.setConfig(moveLMoveNodeConfig);
	      return moveNode;
	}
	
	/**
	 * Returns the job names reported by the feeder daemon. The result is an empty array while the
	 * robot is running, and also when the daemon call throws either caught exception.
	 */
	public String[] getJobs() {
		
		String [] returnVal = new String[0];
		
		// Don't query the daemon while the robot is running, return an empty list instead
		System.err.println("GetJobs - isRobotRunning()");
		if (Util.isRobotRunning()){
			System.err.println("yes");
			return returnVal;
		} else {
			System.err.println("no");
		}

		
		try {
			String result = currentFeeder().getXmlRpcDaemonInterface().getJobs();
			
			System.err.println(result);
			
			// split drops trailing empty strings, and the loop below removes empty entries in the
			// middle. For example "jobA;;jobB" gives ["jobA", "", "jobB"], which becomes ["jobA",
			// "jobB"], and " jobC" is trimmed to "jobC".
			String[] jobsCacheDirty = result.split(";");
			List<String> jc = new ArrayList<String>();
			
			// Drop empty entries
			for(int i = 0; i < jobsCacheDirty.length; i++){
				if(!jobsCacheDirty[i].equals("")){
					jc.add(jobsCacheDirty[i].trim());
				}
			}
			String [] jobsCache = new String[jc.size()];
			jobsCache = jc.toArray(jobsCache);
			return jobsCache;

		} catch (XmlRpcException e) {
			e.printStackTrace();
		} catch(UnknownResponseException e) {
			e.printStackTrace();
		}
		
		return returnVal;
	}
	
	/**
	 * Walks the whole subtree under this node. Only the WaypointNode visit is overridden, so other
	 * node types are skipped; a waypoint is listed only if it has a fixed-position config whose
	 * position is DEFINED.
	 */
	public void updateTriggerWaypointList() {
		TreeNode rootTreeNode = this.programAPI.getProgramModel().getRootTreeNode(this);
	    rootTreeNode.traverse(new ProgramNodeVisitor() {
	        @Override
	        public void visit(final WaypointNode programNode, int index, int depth) {
	        	WaypointNodeConfig waypointNodeConfig = programNode.getConfig();
	        	switch(waypointNodeConfig.getConfigType()) {
	        		case FIXED_POSITION:
	        			FixedPositionWaypointNodeConfig cfg = (FixedPositionWaypointNodeConfig) waypointNodeConfig;
	        			if (cfg.getPositionDefinition() == FixedPositionWaypointNodeConfig.PositionDefinition.DEFINED) {
	        				triggerWaypointList.add(programNode.toString());
	        			}
	        			break;
	        		default:
	        			break;
	        	}
	        }
	    });
	}
	
	
	/**
	 * Passes whether any feeder is configured and whether the selected one is complete, so the
	 * view can choose what to show.
	 */
	public void openView() {
		
		boolean hasFeeder = getInstallation().hasFeederConfigured();
		boolean isComplete = currentFeeder().isComplete();
		view.updateView(this, isComplete, hasFeeder);
	}

	public void closeView() {
	}
	
	public String getTitle() {
		// Index 0 gives "FFX1 production"; the default index 4 gives "FFX production".
		return "FFX" + this.getSelectedFeederIndexReadable() + " production";
	}
	
	/**
	 * The node is defined only when the selected feeder is complete and active, a non-empty job is
	 * selected and matches the last selected job, the approach height is non-negative, a pick pose
	 * is stored and the feeder reports its features created.
	 */
	public boolean isDefined() {
		// Node requires a complete and active feeder
		if (!currentFeeder().isComplete()) {
			return false;
		} else if (!currentFeeder().isActive()) {
			return false;
		}
		
		if (!getSelectedJobName().equals("") && getSelectedJobName().equals(getLastSelectedJobName()) && getPartPoseAboveHeight() >= 0 && hasPickPose() && currentFeeder().featuresCreated()) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void setSelectedFeederIndex(final Integer feederIndex) {
		// Recorded as an undoable change; the combo box state is handled separately by
		// setFeederSelectorMode.
		undoRedoManager.recordChanges(new UndoableChanges() {
	        @Override
	        public void executeChanges() {
	        	dataModel.set(SELECTED_FEEDER_KEY, feederIndex.intValue());
	        }
	    });
	}
	
	public int getSelectedFeederIndex() {
		// Defaults to 4 when no index was ever stored.
		return dataModel.get(SELECTED_FEEDER_KEY, 4);
	}
	
	public String getSelectedFeederIndexReadable() {
		// Index 4 yields no number; any other index n shows as n+1, so index 1 shows "2".
		if (getSelectedFeederIndex() == 4) {
			return "";
		}
		
		return String.valueOf(getSelectedFeederIndex() + 1);
	}

	/**
	 * Emits the program for this node. An offline or inactive feeder adds a blocking popup and
	 * halt at the start of the script, and generation then continues. If the online check throws,
	 * the connection popup and halt are written and the method returns before any assignment or
	 * child.
	 */
	@Override
	public void generateScript(ScriptWriter writer) {
		try {
			if (!getInstallationNode().isFlexfeederOnline(getSelectedFeederIndex())) {
				writer.appendLine("popup(\"flexfeeder connection failed! Please check flexfeeder connection settings.\",  title=\"flexfeeder - Connection Error\", blocking=True)");
				writer.appendLine("halt");
			}
			
			if (!currentFeeder().isActive()) {
				writer.appendLine("popup(\"flexfeeder not activated! Please check flexfeeder status in installation screen.\",  title=\"flexfeeder - Not activated\", blocking=True)");
				writer.appendLine("halt");
			}
		} catch (XmlRpcException e) {
			e.printStackTrace();
			writer.appendLine("popup(\"flexfeeder connection failed! Please check flexfeeder connection settings.\",  title=\"flexfeeder - Connection Error\", blocking=True)");
			writer.appendLine("halt");
			return; 
		} catch(UnknownResponseException e) {
			e.printStackTrace();
			writer.appendLine("popup(\"flexfeeder connection failed! Please check flexfeeder connection settings.\",  title=\"flexfeeder - Connection Error\", blocking=True)");
			writer.appendLine("halt");
			return;
		}
		
		// Every variable written below is suffixed with the selected feeder's thread ID, so nodes
		// for different feeders assign different variables.
		final String threadID = getInstallationNode().getFeederData(getSelectedFeederIndex()).getThreadID();
		writer.assign("ffx_p_job_name_" + threadID, "\"" + getSelectedJobName() + "\"");
		
		// Save pick pose in base space
		writer.assign("ffx_p_pick_base_" + threadID, dataModel.get(PICK_POSE_KEY, (Pose) null).toString());
		
		// Written as the literal True or False from the stored flag.
		if (isRequestAllEnabled()) {
			writer.assign("ffx_request_all_" + threadID, "True");
		} else {
			writer.assign("ffx_request_all_" + threadID, "False");
		}
		
		// The stored height is divided by 1000 and its sign dropped: the default 20.0 becomes
		// 0.02, and -5.0 would become 0.005.
		Double above_height = Math.abs(getPartPoseAboveHeight()/1000);
	    writer.assign("ffx_p_above_height_m_" + threadID, String.valueOf(above_height));
		
	    // The script file's text has the thread ID substituted by Util before being appended. The
	    // assignments above are written before it, so they exist before that code runs.
	    String production_script = Util.readScriptFileAndReplaceThreadID(this.getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_production.script"), threadID);
	    writer.appendRaw(production_script);
	    
		// Child nodes are emitted after the production script.
		writer.writeChildren();
	}
	
	/**
	 * Stores an int under the key "value"; getValue reads it back with a default of 0.
	 */
	public void setValue(final Integer value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
            	dataModel.set("value", value.intValue());
            }
        });
    }
	
	public Integer getValue() {
		return dataModel.get("value", 0);
    }

	public ProgramAPI getProgramAPI() {
		return programAPI;
	}

	public UndoRedoManager getUndoRedoManager() {
		return undoRedoManager;
	}
	
	/**
	 * Appends one generic feeder node at the end of this node's children, gives it the action as
	 * node id and this node's feeder index, all in one undo step. A tree-structure exception is
	 * printed and nothing is added.
	 */
	public void addActionNode(final String action) {
		// Fetched outside the change block and captured by the anonymous class below.
		TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				ProgramNodeFactory nf = programAPI.getProgramModel().getProgramNodeFactory();
				try {
					URCapProgramNode actionNode = nf.createURCapProgramNode(FFXProgramNodeService.class);
					root.addChild(actionNode);
					
					if (actionNode.canGetAs(FFXNodeCustomAPI.class)) {
	            		FFXNodeCustomAPI customNode = actionNode.getAs(FFXNodeCustomAPI.class);
	            		customNode.setNodeId(action);
	            	} else {
	            		System.err.println("Warning: Unable to convert to programNode! [" + action + "]");
	            	}
					
					setFeederIndexForNode(actionNode, getSelectedFeederIndex());
				} catch (TreeStructureException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Same steps as addActionNode, with the operation string as the new node's id.
	 */
	public void addOperationNode(final String operation) {
		TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				ProgramNodeFactory nf = programAPI.getProgramModel().getProgramNodeFactory();
				try {
					URCapProgramNode operationNode = nf.createURCapProgramNode(FFXProgramNodeService.class);
					root.addChild(operationNode);
					
					if (operationNode.canGetAs(FFXNodeCustomAPI.class)) {
	            		FFXNodeCustomAPI customNode = operationNode.getAs(FFXNodeCustomAPI.class);
	            		customNode.setNodeId(operation);
	            	} else {
	            		System.err.println("Warning: Unable to convert to programNode! [" + operation + "]");
	            	}
					
					setFeederIndexForNode(operationNode, getSelectedFeederIndex());
				} catch (TreeStructureException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Returns the same installation contribution as getInstallationNode.
	 */
	public FFXInstallationNodeContribution getInstallation() {
		return programAPI.getInstallationNode(FFXInstallationNodeContribution.class);
	}
	
	/**
	 * Records a change only when the job really differs, so selecting the current job again
	 * creates no undo step.
	 */
	public void setSelectedJob(final String jobString) {	
		if (!getSelectedJobName().equals(jobString)) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					dataModel.set(SELECTED_JOB_NAME_KEY, jobString);
				}
			});
		}
	}
	
	public String getSelectedJobName() {
		return dataModel.get(SELECTED_JOB_NAME_KEY, "");
	}
	
	/**
	 * Kept apart from the selected job; isDefined requires the two to be equal.
	 */
	public void setLastSelectedJob(final String jobString) {	
		if (!getLastSelectedJobName().equals(jobString)) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					dataModel.set(LAST_SELECTED_JOB_NAME_KEY, jobString);
				}
			});
		}
	}
	
	public String getLastSelectedJobName() {
		return dataModel.get(LAST_SELECTED_JOB_NAME_KEY, "");
	}
	
	/**
	 * Opens the robot position screen. Only onOk is handled; it stores the pose in both the cache
	 * and the data model and enables the pose status and the move and delete buttons.
	 */
	public void selectPickPose() {
		UserInterfaceAPI uiapi = apiProvider.getUserInterfaceAPI();
        uiapi.getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback2() {
            @Override
            public void onOk(PositionParameters positionParameters) {
            		Pose pose = positionParameters.getPose();
            		pickPose = pose;
            		dataModel.set(PICK_POSE_KEY, pose);
            		view.setPickPoseStatus(true);
            		view.setMoveToPickPoseButtonStatus(true);
            		view.setDeletePickPoseButtonStatus(true);
            }
        });
	}
	
	/**
	 * Reloads the pose from the data model first. Without a stored pose nothing happens; with one,
	 * the user is asked to move the robot there and the outcome is ignored.
	 */
	public void moveRobotToPickPose() {
		pickPose = dataModel.get(PICK_POSE_KEY, (Pose) null);
		if (pickPose != null) {
			robotMovement.requestUserToMoveRobot(pickPose, new RobotMovementCallback() {
	            @Override
	            public void onComplete(MovementCompleteEvent event) {
	            	// No user feedback needed
	            }

	            @Override
	            public void onError(MovementErrorEvent event) {
	            	// No user feedback needed
	            }
	        });
		}
	}
	
	/**
	 * Does nothing if no pose is stored. Otherwise removes the entry, clears the cache and
	 * disables the pose controls in one undo step.
	 */
	public void deleteRobotPickPose() {
		pickPose = dataModel.get(PICK_POSE_KEY, (Pose) null);
		if (pickPose != null) {
	        undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					dataModel.remove(PICK_POSE_KEY);
					pickPose = null;
					view.setPickPoseStatus(false);
					view.setMoveToPickPoseButtonStatus(false);
					view.setDeletePickPoseButtonStatus(false);
				}
			});
		}
	}
	
	/**
	 * Refreshes the cached pose from the data model as a side effect of the check.
	 */
	public Boolean hasPickPose() {
		pickPose = dataModel.get(PICK_POSE_KEY, (Pose) null);
		if (pickPose != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public KeyboardNumberInput<Double> getInputForPartPoseAboveField() {
		
		// The keypad opens pre-filled with the stored height, which is 20.0 if none was set.
		KeyboardNumberInput<Double> keyboardInput = keyboardInputFactory.createDoubleKeypadInput();
		keyboardInput.setInitialValue(getPartPoseAboveHeight());
		
		return keyboardInput;
	}
	
	/**
	 * On OK, stores the value as an undoable change and then shows it in the view.
	 */
	public KeyboardInputCallback<Double> getCallbackForPartPoseAboveField() {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				setPartPoseAboveHeight(value);
				view.setPartPoseAboveHeight(value);
			}
		};
	}
	
	public Double getPartPoseAboveHeight() {
		// Defaults to 20.0. generateScript divides it by 1000 and emits the absolute value.
		return dataModel.get(PART_POSE_ABOVE_HEIGHT_KEY, 20.0);
	}
	
	public void setPartPoseAboveHeight(final Double value) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				dataModel.set(PART_POSE_ABOVE_HEIGHT_KEY, value.doubleValue());
			}
		});
	}
	
	/**
	 * Returns early when nothing changes, so no empty undo step is recorded.
	 */
	public void setRequestAllEnabled(final boolean enable) {
		if (isRequestAllEnabled() == enable) {
			return;
		}
		
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				dataModel.set(REQUEST_ALL_KEY, enable);
			}
		});
	}
	
	public boolean isRequestAllEnabled() {
		return dataModel.get(REQUEST_ALL_KEY, false);
	}
	
	public FFXInstallationNodeContribution getInstallationNode() {
		return programAPI.getInstallationNode(FFXInstallationNodeContribution.class);
	}
	
	public Boolean getTemplateTreeCreated() {
		return dataModel.get(TEMPLATE_TREE_CREATED_KEY, false);
	}
	
	/**
	 * Not wrapped in recordChanges itself; its one caller here runs it inside the template's
	 * recorded change.
	 */
	public void setTemplateTreeCreated(final Boolean value) {
		dataModel.set(TEMPLATE_TREE_CREATED_KEY, value.booleanValue());
    }
	
	/**
	 * Looked up on every call, so it follows any change of the stored feeder index.
	 */
	public FFXFeederData currentFeeder() {
		return getInstallationNode().getFeederData(getSelectedFeederIndex());
	}
	
	public String[] getFeederList() {
		return getInstallationNode().getFeederList();
	}

	@Override
	public void setFeederSelectorMode(final Boolean enabled) {
		// Only the data model write is recorded; the combo box below is enabled or disabled
		// directly, outside the undo step.
		this.undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				dataModel.set(FEEDER_SELECTOR_ENABLED_KEY, enabled.booleanValue());
			}
		});
		
		this.view.feederSelectorComboBox.setEnabled(enabled);
	}
	
	public Boolean getFeederSelectorMode() {
		// True when the stored flag is true (the default) or the installation is in expert mode,
		// so expert mode reports the selector as enabled even after it was switched off.
		if (dataModel.get(FEEDER_SELECTOR_ENABLED_KEY, true) || getInstallationNode().isExpertMode()) {
			return true;
		}
		
		return false;
	}
}
