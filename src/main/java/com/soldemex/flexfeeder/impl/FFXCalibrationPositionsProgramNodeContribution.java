/*
 * Backs a program node that records four corner poses and an approach height for one feeder and
 * writes them as script variables. The node keeps its poses, height, selected feeder index and
 * selector flag in its DataModel. It reads feeder data from the installation node, which
 * isDefined, getTitle and generateScript all depend on. The view triggers selectPose,
 * moveRobotToPose and the keypad for the height, and these methods write the model and call back
 * into the view to refresh it.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback2;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementErrorEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovement;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.robotposition.PositionParameters;

import java.util.Locale;

/**
 * This class is the core of the Program Node Contribution. Besides the lifecycle
 * methods of the ProgramNodeContribution interface it contains the UI logic and
 * provides implementations for the other API interface methods available for
 * configuration.
 */
public class FFXCalibrationPositionsProgramNodeContribution implements ProgramNodeContribution, FFXFeederSelectorCustomAPI {

	/**
	 * DataModel keys for the four corner poses, the approach height in millimetres, the chosen
	 * feeder index and the selector enabled flag.
	 */
	private static final String CORNER_POINT1_KEY = "corner_point1";
	private static final String CORNER_POINT2_KEY = "corner_point2";
	private static final String CORNER_POINT3_KEY = "corner_point3";
	private static final String CORNER_POINT4_KEY = "corner_point4";
	private static final String APPROACH_HEIGHT_KEY = "approach_height";
	private static final String SELECTED_FEEDER_KEY = "selected_feeder_index";
	private static final String FEEDER_SELECTOR_ENABLED_KEY = "feeder_selector_enabled";

	private final ProgramAPI programAPI;
	private final FFXCalibrationPositionsProgramNodeView view;
	private final DataModel model;
	private final ProgramAPIProvider apiProvider;
	private final RobotMovement robotMovement;
	private KeyboardInputFactory keyboardInputFactory;
	private final UndoRedoManager undoRedoManager;

	public FFXCalibrationPositionsProgramNodeContribution(ProgramAPIProvider apiProvider, FFXCalibrationPositionsProgramNodeView view, DataModel model,
			CreationContext context) {
		this.programAPI = apiProvider.getProgramAPI();
		this.view = view;
		this.model = model;
		this.apiProvider = apiProvider;
		this.robotMovement = apiProvider.getUserInterfaceAPI().getUserInteraction().getRobotMovement();
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		this.undoRedoManager = apiProvider.getProgramAPI().getUndoRedoManager();
	}

	@Override
	public void openView() {
		view.updateView();
	}

	@Override
	public void closeView() {

	}

	@Override
	public String getTitle() {
		// Inserts the readable feeder number, so index 0 gives "FFX1 calibration positions" and
		// the default index 4 gives "FFX calibration positions".
		StringBuilder title = new StringBuilder();
		title.append("FFX");
		title.append(getSelectedFeederIndexReadable());
		title.append(" calibration positions");
		return title.toString();
	}

	@Override
	public boolean isDefined() {
		// Each check calls currentFeeder again, which looks the feeder up through the installation
		// node every time.
		if (!currentFeeder().isComplete()) {
			return false;
		}
		// Only a complete and active feeder with all four corner poses is defined
		if (currentFeeder().isComplete() && currentFeeder().isActive()) {
			if (getTriggerPose(1) == null || getTriggerPose(2) == null || getTriggerPose(3) == null || getTriggerPose(4) == null) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void generateScript(final ScriptWriter writer) {
		// The feeder's thread ID is appended to every variable name, so nodes for different
		// feeders write separate variables.
		String threadID = currentFeeder().getThreadID();
		// toString is called on each pose, so all four must be stored, which isDefined checks
		// before this runs.
		writer.assign("ffx_calibration_p1_" + threadID, getTriggerPose(1).toString());
		writer.assign("ffx_calibration_p2_" + threadID, getTriggerPose(2).toString());
		writer.assign("ffx_calibration_p3_" + threadID, getTriggerPose(3).toString());
		writer.assign("ffx_calibration_p4_" + threadID, getTriggerPose(4).toString());
		
		// Converts the stored millimetres to metres and drops the sign, so 20.0 becomes 0.02 and
		// -15.0 becomes 0.015.
		Double above_height_m = Math.abs(getApproachHeight())/1000.0;
		System.err.println(threadID + " above_height_m: " + String.format(Locale.US, "%.5f", above_height_m));
		// Locale.US keeps a dot as the decimal separator in the script value, giving "0.02000" for
		// the default height.
		writer.assign("ffx_c_above_height_m_" + threadID, String.format(Locale.US, "%.5f", above_height_m));
	}

	/**
	 * Stores the chosen pose under the key for its corner and marks that corner as set in the
	 * view; indices outside 1 to 4 store nothing.
	 */
	private void handlePositionParameters(Integer index, PositionParameters positionParameters) {
		Pose pose = positionParameters.getPose();
		switch (index) {
		case 1:
			model.set(CORNER_POINT1_KEY, pose);
			view.updatePoseStatusByIndex(1, true);
			break;
		case 2:
			model.set(CORNER_POINT2_KEY, pose);
			view.updatePoseStatusByIndex(2, true);
			break;
		case 3:
			model.set(CORNER_POINT3_KEY, pose);
			view.updatePoseStatusByIndex(3, true);
			break;
		case 4:
			model.set(CORNER_POINT4_KEY, pose);
			view.updatePoseStatusByIndex(4, true);
			break;
		}
	}

	/**
	 * Opens the position screen, and only when the user confirms does it store the pose and
	 * refresh the position backgrounds.
	 */
	public void selectPose(final Integer index) {
		UserInterfaceAPI uiapi = apiProvider.getUserInterfaceAPI();

		uiapi.getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback2() {
			public void onOk(PositionParameters newPosition) {
				handlePositionParameters(index, newPosition);
				view.updatePositionsBackground();
			}
		});
	}

	public Boolean hasPose(final Integer index) {
		if (getTriggerPose(index) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the corner has not been taught yet or the index is not between 1 and 4.
	 */
	public Pose getTriggerPose(final Integer index) {
		Pose returnPose = null;
		switch (index) {
		case 1:
			returnPose = model.get(CORNER_POINT1_KEY, (Pose) null);
			break;
		case 2:
			returnPose = model.get(CORNER_POINT2_KEY, (Pose) null);
			break;
		case 3:
			returnPose = model.get(CORNER_POINT3_KEY, (Pose) null);
			break;
		case 4:
			returnPose = model.get(CORNER_POINT4_KEY, (Pose) null);
			break;
		}
		return returnPose;
	}


	/**
	 * Does nothing when no pose is stored for the index; otherwise it asks the user to move the
	 * robot there, and its callbacks ignore both completion and errors.
	 */
	public void moveRobotToPose(final Integer index) {
		Pose pose = null;
		if (hasPose(index)) {
			pose = getTriggerPose(index);
		}

		if (pose != null) {
			robotMovement.requestUserToMoveRobot(pose, new RobotMovementCallback() {
				public void onComplete(MovementCompleteEvent event) {
					return;
				}

				public void onError(MovementErrorEvent event) {
					return;
				}
			});
		}
	}

	public KeyboardNumberInput<Double> getInputForApproachHeightField() {
		// The keypad opens with the current height, 20.0 when none is stored yet.
		KeyboardNumberInput<Double> keyboardInput = keyboardInputFactory.createDoubleKeypadInput();
		keyboardInput.setInitialValue(getApproachHeight());
		return keyboardInput;
	}

	public KeyboardInputCallback<Double> getCallbackForApproachHeightField() {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// Saves the entered value to the model and shows it in the view.
				setApproachHeight(value);
				view.setApproachHeight(value);
			}
		};
	}

	public void setApproachHeight(final Double height) {
		// The write goes through recordChanges so it can be undone as one step.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(APPROACH_HEIGHT_KEY, height.doubleValue());
			}
		});
	}

	public Double getApproachHeight() {
		// Falls back to 20.0 millimetres when no height is stored.
		return model.get(APPROACH_HEIGHT_KEY, 20.0);
	}
	
	/**
	 * Fetches the installation node's contribution, which holds the feeder data and expert mode
	 * flag.
	 */
	private FFXInstallationNodeContribution getInstallationNode() {
		return programAPI
				.getInstallationNode(FFXInstallationNodeContribution.class);
	}

	@Override
	public void setSelectedFeederIndex(final Integer feederIndex) {
		undoRedoManager.recordChanges(new UndoableChanges() {

			@Override
			public void executeChanges() {
				model.set(SELECTED_FEEDER_KEY, feederIndex.intValue());
			}

		});
	}

	public int getSelectedFeederIndex() {
		// Defaults to 4 when no feeder has been chosen.
		return model.get(SELECTED_FEEDER_KEY, 4);
	}

	public String getSelectedFeederIndexReadable() {
		// Index 4 shows no number; any other index is shown counting from one, so 2 shows as "3".
		if (getSelectedFeederIndex() == 4) {
			return "";
		}
		return String.valueOf(getSelectedFeederIndex() + 1);
	}

	public FFXFeederData currentFeeder() {
		// Feeder data is looked up on every call, so it reflects the installation node's current
		// settings.
		return getInstallationNode().getFeederData(getSelectedFeederIndex());
	}

	public String[] getFeederList() {
		return getInstallationNode().getFeederList();
	}

	@Override
	public void setFeederSelectorMode(final Boolean enabled) {
		undoRedoManager.recordChanges(new UndoableChanges() {

			@Override
			public void executeChanges() {
				model.set(FEEDER_SELECTOR_ENABLED_KEY, enabled.booleanValue());
			}

		});
		// The combo box is enabled or disabled straight away, outside the recorded change.
		this.view.feederSelectorComboBox.setEnabled(enabled);
	}
	

	public Boolean getFeederSelectorMode() {
		// Returns false only when the stored flag is off and the installation node is not in
		// expert mode; the flag defaults to true.
		if (!model.get(FEEDER_SELECTOR_ENABLED_KEY, true) && !getInstallationNode().isExpertMode()) {
			return false;
		}
		return true;
	}

}
