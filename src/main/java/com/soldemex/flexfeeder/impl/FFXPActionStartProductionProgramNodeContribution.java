/*
 * Program node that writes the script which starts production on one selected feeder. Trigger
 * settings and the selected feeder index live in this node's DataModel, and most setters wrap
 * their writes in the undo-redo manager's recordChanges. Feeder details such as completeness,
 * active state, thread ID and two-layer mode come from the installation contribution through
 * currentFeeder. generateScript first assigns per-thread trigger variables whose names end in the
 * feeder's thread ID, then appends a script resource with that ID and the feeder index
 * substituted.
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

public class FFXPActionStartProductionProgramNodeContribution
		implements
			ProgramNodeContribution,FFXFeederSelectorCustomAPI {
	private static final String TRIGGER_POSE_KEY = "trigger_pose";
	private static final String TRIGGER_MODE_KEY = "trigger_mode";
	private static final String SELECTED_TRIGGER_MODE_KEY = "selected_trigger_mode";
	private static final String TRIGGER_COMPARE_MODE_KEY = "trigger_compare_mode";
	private static final String TRIGGER_DISTANCE_KEY = "trigger_distance";
	private static final String SELECTED_FEEDER_KEY = "selected_feeder_index";
	private static final String FEEDER_SELECTOR_ENABLED_KEY = "feeder_selector_enabled";

	private final ProgramAPIProvider apiProvider;
	private final ProgramAPI programAPI;
	private final FFXPActionStartProductionProgramNodeView view;
	private final DataModel model;
	private final RobotMovement robotMovement;
	private final UndoRedoManager undoRedoManager;
	private KeyboardInputFactory keyboardInputFactory;
	/**
	 * Cached trigger pose, loaded in the constructor and replaced in selectTriggerPose;
	 * hasTriggerPose, getTriggerPose, moveRobotToTriggerPose and generateScript read this field
	 * rather than the model.
	 */
	Pose triggerPose;

	public FFXPActionStartProductionProgramNodeContribution(
			ProgramAPIProvider apiProvider,
			FFXPActionStartProductionProgramNodeView view, DataModel model,
			CreationContext context) {
		this.apiProvider = apiProvider;
		this.programAPI = apiProvider.getProgramAPI();
		this.view = view;
		this.model = model;
		this.triggerPose = model.get(TRIGGER_POSE_KEY, (Pose) null);
		this.robotMovement = apiProvider.getUserInterfaceAPI()
				.getUserInteraction().getRobotMovement();
		this.undoRedoManager = apiProvider.getProgramAPI()
				.getUndoRedoManager();
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI()
				.getUserInteraction().getKeyboardInputFactory();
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
		return "FFX" + this.getSelectedFeederIndexReadable() + " start production";
	}

	@Override
	public boolean isDefined() {
		// A node pointing at an incomplete or inactive feeder is never defined, whatever the
		// trigger settings are.
		if (!this.currentFeeder().isComplete()
				|| !this.currentFeeder().isActive()) {
			return false;
		}

		Integer mode = this.getTriggerMode();
		// Mode 2 needs only a stored pose; mode 1 also needs a distance of at least 0; mode 0 (the
		// default) and any other value need nothing more.
		if (mode == 2) {
			return (hasTriggerPose());
		} else if (mode == 1) {
			if ((hasTriggerPose()) && (getTriggerDistance() >= 0.0)) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		String threadID = this.currentFeeder().getThreadID();
		String feederIndex = String.valueOf(this.getSelectedFeederIndex());
		int trigger_mode = this.getTriggerMode();
		int trigger_select = 0;
		int trigger_compare = 0;
		// In mode 0 the pose variable gets the feeder's out-of-view feature name, for example
		// "FFXOutOfView0" for index 0, which matches the name FFXFeederData builds for that
		// feature.
		String trigger_pose = "FFXOutOfView" + feederIndex;
		double trigger_distance_m = 0.0;

		if (trigger_mode == 1) {
			trigger_pose = this.getTriggerPose().toString();
			// The stored distance is divided by 1000, so the default 20.0 becomes 0.02 in the
			// script.
			trigger_distance_m = this.getTriggerDistance().doubleValue() / 1000;
		} else if (trigger_mode == 2) {
			trigger_pose = this.getTriggerPose().toString();
			trigger_distance_m = this.getTriggerDistance().doubleValue() / 1000;

			// Trigger select and compare stay 0 unless mode 2 is chosen, so the dropdown choices
			// have no effect in modes 0 and 1.
			trigger_select = this.getSelectedTriggerModeIndex();
			trigger_compare = this.getSelectedCompareModeIndex();
		}

		writer.assign("ffx_p_trigger_mode_" + threadID,
				String.valueOf(trigger_mode));
		writer.assign("ffx_p_trigger_select_" + threadID,
				String.valueOf(trigger_select));
		writer.assign("ffx_p_trigger_compare_" + threadID,
				String.valueOf(trigger_compare));
		// Locale.US fixes a dot as the decimal separator whatever the pendant locale is; 0.02 is
		// written as "0.02000".
		writer.assign("ffx_p_dist_delta_" + threadID,
				String.format(Locale.US, "%.5f", trigger_distance_m));

		writer.assign("ffx_p_trigger_pose_" + threadID, trigger_pose);

		// The layer selection variable is written only for feeders with two-layer mode on.
		if (this.getInstallationNode().getFeederData(this.getSelectedFeederIndex())
				.isTwoLayerEnabled()) {
			writer.assign("ffx_part_layer_selection_" + threadID, "0");
		}

		// The thread ID is substituted into the script resource first, then every "<index>"
		// placeholder is replaced by the feeder index.
		String start_production_script_raw = Util
				.readScriptFileAndReplaceThreadID(
						getClass()
								.getResource(
										"/com/soldemex/flexfeeder/impl/script/ffx_prod_start_production.script"),
						threadID);

		String start_production_script = start_production_script_raw.replace(
				"<index>", feederIndex);
		writer.appendRaw(start_production_script);
	}

	// Callback methods
	public void selectTriggerPose() {

		UserInterfaceAPI uiapi = apiProvider.getUserInterfaceAPI();
		uiapi.getUserInteraction().getUserDefinedRobotPosition(
				new RobotPositionCallback2() {

					@Override
					public void onOk(PositionParameters positionParameters) {
						// Updates the cached field, the model and both view indicators together
						// once the user confirms a position.
						Pose pose = positionParameters.getPose();
						triggerPose = pose;
						model.set(TRIGGER_POSE_KEY, pose);
						view.setTriggerPoseStatus(true);
						view.setMoveToTriggerPoseButtonStatus(true);
					}

				});
	}

	public void moveRobotToTriggerPose() {
		// Does nothing when no pose was selected; both movement callbacks ignore their events.
		if (triggerPose != null) {
			robotMovement.requestUserToMoveRobot(triggerPose,
					new RobotMovementCallback() {

						@Override
						public void onComplete(MovementCompleteEvent event) {
						}

						@Override
						public void onError(MovementErrorEvent event) {
						}

					});
		}
	}

	public Boolean hasTriggerPose() {
		if (triggerPose != null) {
			return true;
		} else {
			return false;
		}
	}

	public Pose getTriggerPose() {
		return this.triggerPose;
	}

	public KeyboardNumberInput<Double> getInputForTriggerDistanceField() {
		KeyboardNumberInput<Double> keyboardInput = keyboardInputFactory
				.createDoubleKeypadInput();
		// The keypad opens showing the current distance, 20.0 when none was stored.
		keyboardInput.setInitialValue(this.getTriggerDistance());
		return keyboardInput;
	}

	public KeyboardInputCallback<Double> getCallbackForTriggerDistanceField() {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// Stores the value through the undo-recorded setter, then mirrors it in the view.
				setTriggerDistance(value);
				view.setTriggerDistance(value);
			}
		};
	}

	public void setTriggerMode(final Integer mode) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(TRIGGER_MODE_KEY, mode.intValue());
			}
		});
	}

	public Integer getTriggerMode() {
		return model.get(TRIGGER_MODE_KEY, 0);
	}

	public void setSelectedTriggerMode(final String triggerModeString) {
		// The change is recorded only when the string differs, so re-selecting the same entry adds
		// no undo step.
		if (this.getSelectedTriggerMode().equals(triggerModeString) == false) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(SELECTED_TRIGGER_MODE_KEY, triggerModeString);
				}
			});
		}
	}

	public String getSelectedTriggerMode() {
		return model.get(SELECTED_TRIGGER_MODE_KEY, "");
	}

	public Integer getSelectedTriggerModeIndex() {
		// Maps the stored dropdown text to the script code: "XY" gives 2, "Y" gives 1, and any
		// other text, including the empty default, gives 0.
		if (this.getSelectedTriggerMode().equals("XY")) {
			return 2;
		} else if (this.getSelectedTriggerMode().equals("Y")) {
			return 1;
		} else {
			return 0;
		}
	}

	public void setSelectedCompareMode(final String compareModeString) {
		if (this.getSelectedCompareMode().equals(compareModeString) == false) {
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(TRIGGER_COMPARE_MODE_KEY, compareModeString);
				}
			});
		}
	}

	public String getSelectedCompareMode() {
		return model.get(TRIGGER_COMPARE_MODE_KEY, "");
	}

	public Integer getSelectedCompareModeIndex() {
		String compareMode = this.getSelectedCompareMode();

		// Two different compare texts share code 1; unmatched or empty text gives 0.
		if (compareMode.equals("Greater than trigger pose")
				|| compareMode.equals("X smaller AND Y greater than trigger pose")) {
			return 1;
		} else if (compareMode.equals("X greater AND Y smaller than trigger pose")) {
			return 2;
		} else if (compareMode.equals("X AND Y greater than trigger pose")) {
			return 3;
		} else {
			return 0;
		}
	}

	public void setTriggerDistance(final Double distance) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(TRIGGER_DISTANCE_KEY, distance.doubleValue());
			}
		});
	}

	public Double getTriggerDistance() {
		return model.get(TRIGGER_DISTANCE_KEY, 20.0);
	}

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
		// 4 is the default when no feeder was chosen, and currentFeeder then looks up feeder data
		// at index 4.
		return model.get(SELECTED_FEEDER_KEY, 4);
	}

	public String getSelectedFeederIndexReadable() {
		// Index 4 gives an empty suffix, so the title reads "FFX start production"; index 0 gives
		// "FFX1 start production".
		if (this.getSelectedFeederIndex() == 4) {
			return "";
		} else {
			return String.valueOf(this.getSelectedFeederIndex() + 1);
		}
	}

	public FFXFeederData currentFeeder() {
		return this.getInstallationNode().getFeederData(
				this.getSelectedFeederIndex());
	}

	public String[] getFeederList() {
		return this.getInstallationNode().getFeederList();
	}
	
	@Override
	public void setFeederSelectorMode(final Boolean enabled) {
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(FEEDER_SELECTOR_ENABLED_KEY, enabled.booleanValue());
			}
		});
		
		// The combo box is enabled directly on the view right after the change is recorded.
		this.view.feederSelectorComboBox.setEnabled(enabled);
	}
	
	public Boolean getFeederSelectorMode() {
		// Returns false only when the stored flag is false and the installation is not in expert
		// mode; expert mode or an unset flag (default true) gives true.
		if (model.get(FEEDER_SELECTOR_ENABLED_KEY, true) == false && this.getInstallationNode().isExpertMode() != true) {
			return false;
		} else {
			return true;
		}
	}

}
