// Stand-in for the teach-pendant host: its user interaction. Keyboards are plain input dialogs,
// the robot position screen is a dialog with the robot's pose and joints, and "move here" puts the
// robot stand-in at the pose at once.
package standin.host;

import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback2;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovement;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.value.Pose;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Interaction implements UserInteraction, KeyboardInputFactory, RobotMovement {

	private final Host host;
	/** The last request for a robot position; a test answers it in place of the dialog. */
	public RobotPositionCallback2 positionRequest;

	Interaction(Host host) {
		this.host = host;
	}

	public KeyboardInputFactory getKeyboardInputFactory() {
		return this;
	}

	public InputValidationFactory getInputValidationFactory() {
		return new InputValidationFactory() { };
	}

	public RobotMovement getRobotMovement() {
		return this;
	}

	public void getUserDefinedRobotPosition(final RobotPositionCallback2 callback) {
		positionRequest = callback;
		// With no display, no screen opens and the callback is never called; the request waits in
		// positionRequest for a test to answer, whereas PolyScope always shows its position
		// screen.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JTextField pose = new JTextField(new Values.PoseValue(host.robotPose).toString(), 40);
				JTextField joints = new JTextField(new Values.Joints(host.robotJoints).toString(), 40);
				JPanel panel = new JPanel(new GridLayout(4, 1));
				panel.add(new JLabel("Robot pose p[x, y, z, rx, ry, rz] (m, rad)"));
				panel.add(pose);
				panel.add(new JLabel("Joints (rad)"));
				panel.add(joints);
				while (JOptionPane.showConfirmDialog(null, panel, "Robot position", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					try {
						host.robotPose = Values.parse(pose.getText());
						host.robotJoints = Values.parse(joints.getText());
					} catch (NumberFormatException e) {
						continue;
					}
					callback.onOk(new Values.Position(new Values.PoseValue(host.robotPose), new Values.Joints(host.robotJoints)));
					return;
				}
			}
		});
	}

	public void requestUserToMoveRobot(Pose pose, RobotMovementCallback callback) {
		host.robotPose = ((Values.PoseValue) pose).v.clone();
		callback.onComplete(new MovementCompleteEvent() { });
	}

	/** Parses a keyboard's text; a NumberFormatException or IllegalArgumentException refuses it. */
	interface Parser<T> {
		T parse(String text);
	}

	static class Keyboard<T> {
		final String title;
		final Parser<T> parser;
		T initial;

		Keyboard(String title, Parser<T> parser) {
			this.title = title;
			this.parser = parser;
		}

		public void setInitialValue(T value) {
			initial = value;
		}

		public void show(final JTextField field, final KeyboardInputCallback<T> callback) {
			// With no display, no keyboard opens and the callback is never called.
			if (GraphicsEnvironment.isHeadless()) {
				return;
			}
			String text = initial == null ? "" : initial.toString();
			while ((text = JOptionPane.showInputDialog(field, title, text)) != null) {
				try {
					callback.onOk(parser.parse(text.trim()));
					return;
				} catch (IllegalArgumentException refused) {
					// The dialog opens again with the refused text.
				}
			}
		}
	}

	static class TextKeyboard extends Keyboard<String> implements KeyboardTextInput {
		TextKeyboard(String title, Parser<String> parser) {
			super(title, parser);
		}
	}

	static class NumberKeyboard<T extends Number> extends Keyboard<T> implements KeyboardNumberInput<T> {
		NumberKeyboard(String title, Parser<T> parser) {
			super(title, parser);
		}
	}

	public KeyboardTextInput createIPAddressKeyboardInput() {
		return new TextKeyboard("IP address", new Parser<String>() {
			public String parse(String text) {
				if (!text.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")) {
					throw new IllegalArgumentException(text);
				}
				return text;
			}
		});
	}

	public KeyboardTextInput createStringKeyboardInput() {
		return new TextKeyboard("Text", new Parser<String>() {
			public String parse(String text) { return text; }
		});
	}

	public KeyboardNumberInput<Integer> createIntegerKeypadInput() {
		return new NumberKeyboard<Integer>("Integer", new Parser<Integer>() {
			public Integer parse(String text) { return Integer.valueOf(text); }
		});
	}

	public KeyboardNumberInput<Double> createDoubleKeypadInput() {
		return new NumberKeyboard<Double>("Decimal", new Parser<Double>() {
			public Double parse(String text) { return Double.valueOf(text); }
		});
	}
}
