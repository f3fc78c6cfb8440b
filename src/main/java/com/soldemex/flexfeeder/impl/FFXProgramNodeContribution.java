/*
 * Implements many FFX program node kinds in one contribution, chosen by the "NODE_ID" string
 * stored in the node's data model. getTitle, isDefined and generateScript each branch on that id.
 * The feeder they work on comes from a selected index looked up in the FFX installation
 * contribution, whose thread id is attached to every URScript variable name written. Most kinds
 * append a script resource adjusted for that thread id. Other kinds copy results into program
 * variables whose names the user picked and stored here. Every data model write goes through the
 * undo/redo manager.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;

public class FFXProgramNodeContribution implements ProgramNodeContribution, FFXNodeCustomAPI, FFXFeederSelectorCustomAPI, FFXCActionRequestNextPositionCustomAPI, FFXPActionGetPartPoseCustomAPI, FFXPActionRequestCompletedCustomAPI {

	/**
	 * Gives access to the program's variable model and to the FFX installation contribution.
	 */
	private final ProgramAPI programAPI;
	private final FFXProgramNodeView view;
	private final DataModel model;
	/**
	 * Each setter below wraps its model write in recordChanges, so the user can undo and redo that
	 * write.
	 */
	private final UndoRedoManager undoRedoManager;

	// Register keys for saving property values in the data model
	private static final String LAYER_SELECTION_KEY = "layer_selection";
	private static final String PART_POSE_VARIABLE_KEY = "part_pose_variable";
	private static final String PART_POSE_ABOVE_VARIABLE_KEY = "part_pose_above_variable";
	private static final String PART_INDEX_VARIABLE_KEY = "part_index_variable";
	private static final String PART_LAYER_INDEX_VARIABLE_KEY = "part_layer_index_variable";
	private static final String REQUEST_DONE_VARIABLE_KEY = "request_done_variable";
	private static final String REQUEST_RESULT_VARIABLE_KEY = "request_result_variable";
	/**
	 * Reads of this key default to 4, which getSelectedFeederIndexReadable turns into an empty
	 * feeder number.
	 */
	private static final String SELECTED_FEEDER_KEY = "selected_feeder_index";
	private static final String FEEDER_SELECTOR_ENABLED_KEY = "feeder_selector_enabled";

	public FFXProgramNodeContribution(ProgramAPIProvider apiProvider, FFXProgramNodeView view, DataModel model, CreationContext context) {
		this.programAPI = apiProvider.getProgramAPI();
		this.view = view;
		this.model = model;
		// Fetches the undo/redo manager once, so setters never look it up again.
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
	}

	@Override
	public void setNodeId(String nodeId) {
		// Unlike the variable setters, this records a change even when the id is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set("NODE_ID", nodeId);
			}
		});
	}

	@Override
	public String getNodeId() {
		// "start" matches none of the known ids: such a node gets the generic title, is never
		// defined, and writes only its children's script.
		return model.get("NODE_ID", "start");
	}

	@Override
	public void openView() {
		// Gives the view this contribution so its controls can call the setters below.
		view.openView(this);
	}

	@Override
	public void closeView() {
	}

	@Override
	public String getTitle() {
		String nodeID = getNodeId();
		if(nodeID.equals("Request next position")) {
			// Worked example: with stored feeder index 1 the title is "FFX2 request next
			// position", and with the default index 4 it is "FFX request next position".
			return "FFX" + getSelectedFeederIndexReadable() + " request next position";
		}
		if(nodeID.equals("Send part placed")) {
			return "FFX" + getSelectedFeederIndexReadable() + " send part placed";
		}
		if(nodeID.equals("Store actual pose")) {
			return "FFX" + getSelectedFeederIndexReadable() + " store actual pose";
		}
		if(nodeID.equals("Get part pose")) {
			return "FFX" + getSelectedFeederIndexReadable() + " get part pose";
		}
		if(nodeID.equals("Get part layer")) {
			return "FFX" + getSelectedFeederIndexReadable() + " get part layer";
		}
		if(nodeID.equals("Request completed")) {
			return "FFX" + getSelectedFeederIndexReadable() + " request completed";
		}
		if(nodeID.equals("Request part")) {
			return "FFX" + getSelectedFeederIndexReadable() + " request part";
		}
		if(nodeID.equals("Shaker cleared")) {
			return "FFX" + getSelectedFeederIndexReadable() + " shaker cleared";
		}
		if(nodeID.equals("Dispense")) {
			return "FFX" + getSelectedFeederIndexReadable() + " dispense";
		}
		if(nodeID.equals("Purge")) {
			return "FFX" + getSelectedFeederIndexReadable() + " purge";
		}
		if(nodeID.equals("Reject")) {
			return "FFX" + getSelectedFeederIndexReadable() + " reject";
		}
		if(nodeID.equals("Reset")) {
			return "FFX" + getSelectedFeederIndexReadable() + " reset";
		}
		if(nodeID.equals("Stop cycle")) {
			return "FFX" + getSelectedFeederIndexReadable() + " stop cycle";
		}
		// Any unknown id, including the default "start", gets this generic title.
		return "FFX" + getSelectedFeederIndexReadable() +" program node";
	}

	@Override
	public boolean isDefined() {
		String nodeID = getNodeId();
		// A node is defined only while its selected feeder is both complete and active, whatever its
		// kind.
		if(currentFeeder().isComplete() && currentFeeder().isActive()){
			if(nodeID.equals("Request next position")) {
				// Both names must be chosen because the generated script assigns the pick pose and
				// the above pose to them.
				if(getPartPoseVariable().equals("") || getPartPoseAboveVariable().equals("")) {
					return false;
				}
				return true;
			}

			if(nodeID.equals("Send part placed")) {
				return true;
			}
			if(nodeID.equals("Store actual pose")) {
				return true;
			}
			if(nodeID.equals("Get part pose")) {
				// This kind reads the index variable and writes both pose variables, so all three
				// names are required.
				if(getPartIndexVariable().equals("") || getPartPoseVariable().equals("") || getPartPoseAboveVariable().equals("")) {
					return false;
				}
				return true;
			}
			if(nodeID.equals("Get part layer")) {
				// The index variable is read and the layer variable is written.
				if(getPartIndexVariable().equals("") || getPartLayerIndexVariable().equals("")) {
					return false;
				}
				return true;
			}

			if(nodeID.equals("Request completed")) {
				// Both the done flag and the result are copied into user variables, so both names
				// must be set.
				if(getRequestDoneVariable().equals("") || getRequestResultVariable().equals("")) {
					return false;
				}
				return true;
			}
			if(nodeID.equals("Request part")) {
				return true;
			}
			if(nodeID.equals("Shaker cleared")) {
				return true;
			}
			if(nodeID.equals("Dispense")) {
				return true;
			}
			if(nodeID.equals("Purge")) {
				return true;
			}
			if(nodeID.equals("Reject")) {
				return true;
			}
			if(nodeID.equals("Reset")) {
				return true;
			}
			if(nodeID.equals("Stop cycle")) {
				return true;
			}
		}
		// Reached for an unknown id, or when the selected feeder is incomplete or inactive.
		return false;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		String nodeID = getNodeId();
		// The thread id of the selected feeder is read once and serves every branch except Reset,
		// which looks up its own ids.
		String threadID = currentFeeder().getThreadID();
		if(nodeID.equals("Request next position")) {
			generateScriptForRequestNextPosition(writer, threadID);
		} else if(nodeID.equals("Send part placed")) {
			generateScriptForSendPartPlaced(writer, threadID);
		} else if(nodeID.equals("Store actual pose")) {
			generateScriptForStoreActualPose(writer, threadID);
		} else if(nodeID.equals("Get part pose")) {
			generateScriptForGetPartPose(writer, threadID);
		} else if(nodeID.equals("Get part layer")) {
			generateScriptForGetPartLayer(writer,  threadID);
		} else if(nodeID.equals("Request completed")) {
			generateScriptForRequestCompleted(writer, threadID);
		} else if(nodeID.equals("Request part")) {
			generateScriptForRequestPart(writer, threadID);
		} else if(nodeID.equals("Shaker cleared")) {
			generateScriptForShakerCleared(writer, threadID);
		} else if(nodeID.equals("Dispense")) {
			generateScriptForDispense(writer, threadID);
		} else if(nodeID.equals("Purge")) {
			generateScriptForPurge(writer, threadID);
		} else if(nodeID.equals("Reject")) {
			generateScriptForReject(writer, threadID);
		} else if(nodeID.equals("Reset")) {
			// Reset ignores the selected feeder and writes the reset script once for each of
			// feeders 0 to 3 that the installation script sets up (active and connectable), each
			// with that feeder's own thread id.
			int maxNumberOfFeeder = 4;
			// Worked example: if only feeders 0 and 2 are active and connectable, two copies of
			// the reset script are written, one for each feeder's thread id.
			for(int feederIndex = 0; feederIndex < maxNumberOfFeeder; feederIndex++) {
				threadID = this.getInstallationNode().getFeederData(feederIndex).getThreadID();
				if(this.getInstallationNode().getFeederData(feederIndex).isActive() && this.getInstallationNode().getFeederData(feederIndex).isConnectable()) {
					generateScriptForReset(writer, threadID);
				}
			}
		} else if(nodeID.equals("Stop cycle")) {
			generateScriptForStopCycle(writer, threadID);
		}
		// Child script is always written after this node's own script, including for unknown ids.
		writer.writeChildren();
	}

	private void generateScriptForRequestNextPosition(ScriptWriter writer, String threadID) {
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_calib_request_next_position.script"), threadID); //read next_position script
		// The resource fragment is appended as-is, before the assignments that read the per-thread
		// calibration pose.
		writer.appendRaw(script);
		writer.assign(getPartPoseVariable(), "ffx_c_calib_pose_" + threadID);
		// The above pose is the calibration pose shifted along z by the feeder's above-height, for
		// example thread id "2" gives pose_add(ffx_c_calib_pose_2, p[0, 0, ffx_c_above_height_m_2,
		// 0, 0, 0]).
		writer.assign(getPartPoseAboveVariable(), "pose_add(ffx_c_calib_pose_" + threadID + ", p[0, 0, ffx_c_above_height_m_" + threadID + ", 0, 0, 0])");
	}

	private void generateScriptForSendPartPlaced(ScriptWriter writer, String threadID) {
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_calib_send_part_placed.script"), threadID); //read part_placed script
		writer.appendRaw(script);
	}

	private void generateScriptForStoreActualPose(ScriptWriter writer, String threadID) {
		// Captures the current TCP pose in a per-thread variable. varmsg then reports that
		// variable's name and value.
		writer.assign("ffx_actual_pose_" + threadID, "get_actual_tcp_pose()");
		writer.appendLine("varmsg(\"ffx_actual_pose_" + threadID + "\", ffx_actual_pose_" + threadID + ")");
	}

	private void generateScriptForGetPartPose(ScriptWriter writer, String threadID) {
		// Order matters: the user's index goes into the per-thread index variable before the
		// fragment, and the result poses are assigned only after it.
		writer.assign("ffx_p_part_index_" + threadID, getPartIndexVariable());
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_get_part_pose.script"), threadID);
		writer.appendRaw(script);
		writer.assign(getPartPoseVariable(), "ffx_p_pick_part_" + threadID);
		// Same z offset as the calibration case, but using the production above-height and the
		// picked part pose.
		writer.assign(getPartPoseAboveVariable(), "pose_add(ffx_p_pick_part_" + threadID + ", p[0, 0, ffx_p_above_height_m_" + threadID + ", 0, 0, 0])");
	}

	private void generateScriptForGetPartLayer(ScriptWriter writer, String threadID) {
		// As in the pose case, the per-thread index is set before the fragment and the layer
		// result is copied after it.
		writer.assign("ffx_p_part_index_" + threadID, getPartIndexVariable());
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_get_part_layer.script"), threadID);
		writer.appendRaw(script);
		writer.assign(getPartLayerIndexVariable(), "ffx_part_layer_" + threadID);
	}

	private void generateScriptForRequestCompleted(ScriptWriter writer, String threadID) {
		String request_done_varname = getRequestDoneVariable();
		String request_result_varname = getRequestResultVariable();
		// The user variables receive the per-thread completion flag and result. Each varmsg then
		// reports them under the user's variable name.
		writer.assign(request_done_varname, "ffx_request_completed_" + threadID);
		writer.assign(request_result_varname, "ffx_set_request_result_"+ threadID);
		writer.appendLine("varmsg(\"" + request_done_varname + "\", ffx_request_completed_" + threadID + ")");
		writer.appendLine("varmsg(\"" + request_result_varname + "\", ffx_set_request_result_" + threadID + ")");
	}

	public void generateScriptForRequestPart(ScriptWriter writer, String threadID) {
		// if TwoLayer enabled, set variable for requesting layer
		if (this.getInstallationNode().getFeederData(this.getSelectedFeederIndex()).isTwoLayerEnabled()) {
			// The stored layer index is written as a decimal literal, for example 1 gives
			// "ffx_part_layer_selection_<id> = 1", and this only happens for feeders with two
			// layers enabled.
			writer.assign("ffx_part_layer_selection_" + threadID, String.valueOf(getLayerSelectionIndex()));
		}
		// append script for requesting part
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_request_part.script"), threadID);
		writer.appendRaw(script);
	}

	public void generateScriptForShakerCleared(ScriptWriter writer, String threadID) {
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_shaker_vertical_cleared.script"), threadID);
		writer.appendRaw(script);
	}

	public void generateScriptForDispense(ScriptWriter writer, String threadID) {
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_op_dispense.script"), threadID);
		writer.appendRaw(script);
	}

	public void generateScriptForPurge(ScriptWriter writer, String threadID) {
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_op_purge.script"), threadID);
		writer.appendRaw(script);
	}

	public void generateScriptForReject(ScriptWriter writer, String threadID) {
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_op_reject.script"), threadID);
		writer.appendRaw(script);
	}

	public void generateScriptForReset(ScriptWriter writer, String threadID) {
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_op_reset.script"), threadID);
		writer.appendRaw(script);
	}

	public void generateScriptForStopCycle(ScriptWriter writer, String threadID) {
		String script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_prod_op_stop_cycle.script"), threadID);
		writer.appendRaw(script);
	}

	public void setLayerSelectionIndex(final Integer index) {
		if(this.getLayerSelectionIndex() != index) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					// The index is stored as an Integer under the layer key.
					model.set(LAYER_SELECTION_KEY, index);
				}
			});
		}
	}

	public Integer getLayerSelectionIndex() {
		// A node with no stored layer reads as layer 0.
		return model.get(LAYER_SELECTION_KEY, 0);
	}

	public Object[] getAllVariables() {
		// Returns every variable known to the program's variable model as a plain Object array.
		return programAPI.getVariableModel().getAll().toArray();
	}

	@Override
	public void setPartPoseVariable(final String variableString) {
		// Skips recording when the name is unchanged, so repeated selections create no empty undo
		// steps.
		if(!getPartPoseVariable().equals(variableString)) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(PART_POSE_VARIABLE_KEY, variableString);
				}
			});
		}
	}

	@Override
	public void setPartPoseAboveVariable(final String variableString) {
		if(!getPartPoseAboveVariable().equals(variableString)) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(PART_POSE_ABOVE_VARIABLE_KEY, variableString);
				}
			});
		}
	}

	public String getPartPoseVariable() {
		// The empty default means no variable chosen, which isDefined treats as not defined.
		return model.get(PART_POSE_VARIABLE_KEY, "");
	}

	public String getPartPoseAboveVariable() {
		return model.get(PART_POSE_ABOVE_VARIABLE_KEY, "");
	}

	@Override
	public void setPartIndexVariable(final String variableString) {
		if(!getPartIndexVariable().equals(variableString)) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(PART_INDEX_VARIABLE_KEY, variableString);
				}
			});
		}
	}

	public String getPartIndexVariable() {
		return model.get(PART_INDEX_VARIABLE_KEY, "");
	}

	public void setPartLayerIndexVariable(final String variableString) {
		if(!getPartLayerIndexVariable().equals(variableString)) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(PART_LAYER_INDEX_VARIABLE_KEY, variableString);
				}
			});
		}
	}

	public String getPartLayerIndexVariable() {
		return model.get(PART_LAYER_INDEX_VARIABLE_KEY, "");
	}

	@Override
	public void setRequestDoneVariable(final String variableString) {
		if(!getRequestDoneVariable().equals(variableString)) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(REQUEST_DONE_VARIABLE_KEY, variableString);
				}
			});
		}
	}

	@Override
	public void setRequestResultVariable(final String variableString) {
		if(!getRequestResultVariable().equals(variableString)) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(REQUEST_RESULT_VARIABLE_KEY, variableString);
				}
			});
		}
	}

	public String getRequestDoneVariable() {
		return model.get(REQUEST_DONE_VARIABLE_KEY, "");
	}

	public String getRequestResultVariable() {
		return model.get(REQUEST_RESULT_VARIABLE_KEY, "");
	}

	private FFXInstallationNodeContribution getInstallationNode() {
		// Looked up fresh on each call rather than cached, so feeder data always reflects the
		// current installation.
		return programAPI.getInstallationNode(FFXInstallationNodeContribution.class);
	}

	@Override
	public void setFeederSelectorMode(final Boolean enabled) {
		// Records a change on every call, even if the flag is unchanged.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(FEEDER_SELECTOR_ENABLED_KEY, enabled);
			}
		});
	}

	public Boolean getFeederSelectorMode() {
		// Selection is on if the stored flag is true (the default) or the installation is in
		// expert mode, so it is off only when the flag was set false and expert mode is off.
		if(model.get(FEEDER_SELECTOR_ENABLED_KEY, true) || getInstallationNode().isExpertMode()) {
			return true;
		}
		return false;
	}

	@Override
	public void setSelectedFeederIndex(final Integer feederIndex) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(SELECTED_FEEDER_KEY, feederIndex);
			}
		});
	}

	public int getSelectedFeederIndex() {
		// Stored indices are zero-based, and 4 is the default when nothing was selected.
		return model.get(SELECTED_FEEDER_KEY, 4);
	}

	public String getSelectedFeederIndexReadable() {
		if(getSelectedFeederIndex() == 4) {
			return "";
		} else {
			// Converts to a one-based label, for example stored index 0 gives "1".
			return String.valueOf(getSelectedFeederIndex()+1);
		}
	}

	public FFXFeederData currentFeeder() {
		// Each call repeats the installation lookup, so isDefined's two calls read the same feeder
		// twice.
		return getInstallationNode().getFeederData(getSelectedFeederIndex());
	}

	public String[] getFeederList() {
		return getInstallationNode().getFeederList();
	}
}
