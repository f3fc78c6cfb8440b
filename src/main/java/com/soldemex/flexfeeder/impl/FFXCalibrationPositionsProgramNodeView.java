/*
 * Builds and refreshes the Swing screen of a program node that records four calibration corner
 * poses, an approach height in millimetres and a selected feeder. buildUI must run first: it
 * stores the contribution provider and creates every component, wiring the Set and Move here
 * buttons to selectPose and moveRobotToPose with a pose number from 1 to 4, and the height field
 * to a numeric keyboard whose callback comes from the contribution. updateView then pulls state
 * back from the contribution and repaints status icons, row backgrounds, the height text and the
 * feeder dropdown. Pale yellow marks anything still missing and white marks what is done.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FFXCalibrationPositionsProgramNodeView implements SwingProgramNodeView<FFXCalibrationPositionsProgramNodeContribution> {
	private ContributionProvider<FFXCalibrationPositionsProgramNodeContribution> contributionProvider;
	
	// Status images
	private final ImageIcon warningImage = getWarningImage();
	/**
	 * Both icons load once, when the view is constructed; a failed read stops construction with a
	 * RuntimeException instead of leaving a pose row without an icon.
	 */
	private final ImageIcon checkmarkImage = getCheckmarkImage();
	
	// Pose 1 components
	private JPanel position1Panel;
	/**
	 * Each row's status label, Set button and Move button are kept in fields so
	 * updatePoseStatusByIndex and updatePositionsBackground can reach rows 1 to 4 after buildUI
	 * has created them.
	 */
	private JLabel position1StatusLabel;
	private JButton position1PoseButton;
	private JButton position1MoveButton;
	
	// Pose 2 components
	private JPanel position2Panel;
	private JLabel position2StatusLabel;
	private JButton position2PoseButton;
	private JButton position2MoveButton;
	
	// Pose 3 components
	private JPanel position3Panel;
	private JLabel position3StatusLabel;
	private JButton position3PoseButton;
	private JButton position3MoveButton;
	
	// Pose 4 components
	private JPanel position4Panel;
	private JLabel position4StatusLabel;
	private JButton position4PoseButton;
	private JButton position4MoveButton;
	
	// Input text field for approach height
	private JTextField approachHeightTextField;
	
	/**
	 * Reads the red icon from the classpath and wraps an IOException in an unchecked exception,
	 * because this runs from a field initializer whose implicit constructor declares no checked
	 * exceptions.
	 */
	private ImageIcon getWarningImage() {
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-red.png"));
			return new ImageIcon(image);
		} catch (IOException e) {
			throw new RuntimeException("Unexpected exception while loading icon.", e);
		}
	}
	
	private ImageIcon getCheckmarkImage() {
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-green.png"));
			return new ImageIcon(image);
		} catch (IOException e) {
			throw new RuntimeException("Unexpected exception while loading icon.", e);
		}
	}
	
	
	
	
	
	// Components for feeder selector
	public JComboBox<String> feederSelectorComboBox;
	/**
	 * descPanel holds the description text and the feeder selector; updateFeederSelectBackground
	 * colours it to show whether the current feeder is complete.
	 */
	private JPanel feederSelectorPanel;
	private JPanel descPanel;
	

	// Add listener to the combo box
	private void addSelectFeederEventListener() {
		// Every item event pushes the combo's selected index into the contribution and then
		// refreshes the whole view. updateView reaches propagateFeederDropdown, which strips this
		// listener before refilling the box, so the refresh's own selection change does not come
		// back here.
		feederSelectorComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				System.err.println("Selected feeder index: " + String.valueOf(feederSelectorComboBox.getSelectedIndex()));
				contributionProvider.get().setSelectedFeederIndex(feederSelectorComboBox.getSelectedIndex());
				updateView();
			}
		});
	}
	
	// Update background color of the feeder selector and description
	private void updateFeederSelectBackground() {
		System.err.println("updateFeederSelectBackground: " + String.valueOf(contributionProvider.get().getSelectedFeederIndex()));
		// Yellow (255,255,112) flags an incomplete current feeder, the same colour the pose rows
		// use for a missing pose.
		if (contributionProvider.get().currentFeeder().isComplete()) {
			System.err.println("updateFeederSelectBackground: complete");
			descPanel.setBackground(Color.WHITE);
		} else {
			System.err.println("updateFeederSelectBackground: not complete");
			descPanel.setBackground(new Color(255,255,112));
		}	
	}

	// Fill the feeder dropdown
	private void propagateFeederDropdown() {
		// Clear all listeners
		for (ItemListener il : feederSelectorComboBox.getItemListeners())
			feederSelectorComboBox.removeItemListener(il);
		
		// Get feeder list
		String feederList[] = contributionProvider.get().getFeederList();

		// With no feeders the box is only emptied, and its enabled state is left as it was.
		if (feederList.length > 0) { // If feeders exist
			// The box stays disabled while its model is replaced and its selection set, and is
			// re-enabled afterwards.
			feederSelectorComboBox.setEnabled(false); // Disable combo box
			feederSelectorComboBox.removeAllItems(); 
			// A new model is built from the array on each refresh, so the list matches
			// getFeederList at that moment.
			feederSelectorComboBox.setModel(new DefaultComboBoxModel<String>(feederList)); // Set list of feeder names
			// The stored index must lie between -1 and feederList.length - 1, or JComboBox throws
			// IllegalArgumentException; with three feeders, for example, 0, 1 or 2 select one and
			// -1 leaves nothing selected.
			feederSelectorComboBox.setSelectedIndex(contributionProvider.get().getSelectedFeederIndex()); // Set selected feeder
			feederSelectorComboBox.setEnabled(true); // Enable combo box
		} else { // Remove all feeders
			feederSelectorComboBox.removeAllItems();
		}

		// Add listener
		addSelectFeederEventListener();
		// The listener goes back on only after the refill, so only later user choices reach
		// setSelectedFeederIndex; the description background is then matched to the current
		// feeder.
		updateFeederSelectBackground();
	}
	
	/**
	 * Creates a fixed 340x55 column with the combo above its caption and assigns
	 * feederSelectorComboBox, which propagateFeederDropdown later fills, so this must run before
	 * any refresh touches the combo.
	 */
	private JPanel feederSelector() {
		// Create panel
		feederSelectorPanel = new JPanel();
		feederSelectorPanel.setLayout(new BoxLayout(feederSelectorPanel,BoxLayout.Y_AXIS)); // Y layout
		feederSelectorPanel.setAlignmentY(Component.TOP_ALIGNMENT); // Top alignment
		feederSelectorPanel.setOpaque(false); // Transparent
		feederSelectorPanel.setPreferredSize(new Dimension(340,55)); // Set panel size
		feederSelectorPanel.setMinimumSize(new Dimension(340,55));
		feederSelectorPanel.setMaximumSize(new Dimension(340,55));

		// Create combo box
		feederSelectorComboBox = new JComboBox<String>();
		feederSelectorComboBox.setPreferredSize(new Dimension(200,32)); // Set panel size
		feederSelectorComboBox.setMinimumSize(new Dimension(200,32));
		feederSelectorComboBox.setMaximumSize(new Dimension(200,32));
		feederSelectorComboBox.setAlignmentX(Component.RIGHT_ALIGNMENT); // Right alignment
		feederSelectorPanel.add(feederSelectorComboBox); // Add combo box to panel.

		// Create label
		JLabel feederSelectorLabel = new JLabel("Select Feeder", JLabel.RIGHT);
		feederSelectorLabel.setAlignmentX(Component.RIGHT_ALIGNMENT); // Right alignment
		feederSelectorLabel.setMaximumSize(new Dimension(160,32)); // Set panle size
		feederSelectorLabel.setFont(new Font("DejaVu Sans", Font.PLAIN, 11)); // Font name, modifier, and size
		feederSelectorPanel.add(feederSelectorLabel); // Add label to panel

		return feederSelectorPanel;
	}
	
	@Override
	public void buildUI(JPanel panel,
			ContributionProvider<FFXCalibrationPositionsProgramNodeContribution> provider) {
		// The provider is kept rather than one contribution, and every listener below calls get()
		// when it fires, so each action reaches the contribution current at that moment.
		contributionProvider = provider;
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS)); // Y layout
		
		JPanel positionsPanel = new JPanel();
		positionsPanel.setLayout(new BoxLayout(positionsPanel,BoxLayout.X_AXIS)); // X layout
		positionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT); // Left alignment
		// This row is 685 wide, split into a 360 wide column of pose rows and a 320 wide image
		// column, both held at a height of 260.
		positionsPanel.setPreferredSize(new Dimension(685,260)); // Set panle size
		positionsPanel.setMinimumSize(new Dimension(685,260));
		positionsPanel.setMaximumSize(new Dimension(685,260));
		
		JPanel positionsLeftPanel = new JPanel();
		positionsLeftPanel.setLayout(new BoxLayout(positionsLeftPanel,BoxLayout.Y_AXIS)); // Y layout
		positionsLeftPanel.setPreferredSize(new Dimension(360,260)); // Set panle size
		positionsLeftPanel.setMinimumSize(new Dimension(360,260));
		positionsLeftPanel.setMaximumSize(new Dimension(360,260));

		JPanel positionsRightPanel = new JPanel();
		positionsRightPanel.setLayout(new BoxLayout(positionsRightPanel,BoxLayout.Y_AXIS)); // Y layout
		positionsRightPanel.setPreferredSize(new Dimension(320,260)); // Set panle size
		positionsRightPanel.setMinimumSize(new Dimension(320,260));
		positionsRightPanel.setMaximumSize(new Dimension(320,260));

		positionsPanel.add(positionsLeftPanel);
		positionsPanel.add(positionsRightPanel);
		
		// Create description panel - X layout
		descPanel = new JPanel();
		descPanel.setLayout(new BoxLayout(descPanel,BoxLayout.X_AXIS));
		descPanel.setAlignmentX(Component.LEFT_ALIGNMENT); // Left alignment
		JLabel lbl = new JLabel("<html>Set the calibration corner positions and the approach height parameter used for the calibration.</html>"); // Create label
		lbl.setAlignmentY(Component.TOP_ALIGNMENT);
		lbl.setPreferredSize(new Dimension(340,55));
		lbl.setMinimumSize(new Dimension(340,55));
		lbl.setMaximumSize(new Dimension(340,55));
		descPanel.add(lbl);
		descPanel.add(feederSelector());
		panel.add(descPanel); // Add panel
		panel.add(Box.createRigidArea(new Dimension(0, 20))); // Add empty space
		
		// Calibration positions Y layout
		position1Panel = new JPanel();
		position1StatusLabel = new JLabel();
		position1PoseButton = new JButton();
		position1MoveButton = new JButton();
		// Set records pose 1 through the contribution; Move here drives the robot to it and starts
		// disabled until a stored pose enables it through setPoseStatus.
		position1PoseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contributionProvider.get().selectPose(1);
			}
		});
		position1MoveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contributionProvider.get().moveRobotToPose(1);
			}
		});
		positionsLeftPanel.add(Box.createRigidArea(new Dimension(0, 10))); // Add empty space
		// calibrationPoseBox fills the panel passed in and returns that same panel, so
		// position1Panel is the row whose background updatePositionsBackground later changes.
		positionsLeftPanel.add(calibrationPoseBox(position1Panel,"Pos 1",position1StatusLabel,position1PoseButton,position1MoveButton));
		positionsLeftPanel.add(Box.createRigidArea(new Dimension(0, 20))); // Add empty space
		
		position2Panel = new JPanel();
		position2StatusLabel = new JLabel();
		position2PoseButton = new JButton();
		position2MoveButton = new JButton();
		position2PoseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contributionProvider.get().selectPose(2);
			}
		});
		position2MoveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contributionProvider.get().moveRobotToPose(2);
			}
		});
		positionsLeftPanel.add(calibrationPoseBox(position2Panel,"Pos 2",position2StatusLabel,position2PoseButton,position2MoveButton));
		positionsLeftPanel.add(Box.createRigidArea(new Dimension(0, 20))); // Add empty space
		
		position3Panel = new JPanel();
		position3StatusLabel = new JLabel();
		position3PoseButton = new JButton();
		position3MoveButton = new JButton();
		position3PoseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contributionProvider.get().selectPose(3);
			}
		});
		position3MoveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contributionProvider.get().moveRobotToPose(3);
			}
		});
		positionsLeftPanel.add(calibrationPoseBox(position3Panel,"Pos 3",position3StatusLabel,position3PoseButton,position3MoveButton));
		positionsLeftPanel.add(Box.createRigidArea(new Dimension(0, 20))); // Add empty space
		
		position4Panel = new JPanel();
		position4StatusLabel = new JLabel();
		position4PoseButton = new JButton();
		position4MoveButton = new JButton();
		position4PoseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contributionProvider.get().selectPose(4);
			}
		});
		position4MoveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				contributionProvider.get().moveRobotToPose(4);
			}
		});
		positionsLeftPanel.add(calibrationPoseBox(position4Panel,"Pos 4",position4StatusLabel,position4PoseButton,position4MoveButton));
		
		// Insert image
		JLabel img = new JLabel(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/calibration_positions.png")),JLabel.CENTER); // Load image
		img.setPreferredSize(new Dimension(320,240)); // Set panle size
		img.setMinimumSize(new Dimension(320,240));
		img.setMaximumSize(new Dimension(320,240));
		positionsRightPanel.add(img);
		
		panel.add(positionsPanel);
		
		// Horizontal separator
		panel.add(new JSeparator(JSeparator.HORIZONTAL));
		
		// Approch height parameter sequence
		JPanel approachHeightPanel = new JPanel();
		approachHeightPanel.setLayout(new BoxLayout(approachHeightPanel,BoxLayout.X_AXIS)); // X layout
		approachHeightPanel.setAlignmentX(Component.LEFT_ALIGNMENT); // Left alignment
		JLabel approachHeightLabel = new JLabel("Approach height"); // Create label
		approachHeightLabel.setAlignmentX(Component.LEFT_ALIGNMENT); // Left alignment
		approachHeightLabel.setMaximumSize(new Dimension(160,40)); // Set panle size
		approachHeightPanel.add(approachHeightLabel);
		approachHeightPanel.add(Box.createRigidArea(new Dimension(20, 0))); // Add empty space
		// Create text field
		approachHeightTextField = new JTextField();
		approachHeightTextField.setMaximumSize(new Dimension(160,32));
		approachHeightTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
		approachHeightPanel.add(approachHeightTextField);
		// Add listener to text field
		approachHeightTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The contribution provides both the keyboard and the callback that receives the
				// entered value; the text shown in the field is also set by setApproachHeight on
				// every refresh.
				KeyboardNumberInput<Double> keyboardInput = contributionProvider.get().getInputForApproachHeightField();
				keyboardInput.show(approachHeightTextField,
						contributionProvider.get().getCallbackForApproachHeightField());
			}
		});
		approachHeightPanel.add(Box.createRigidArea(new Dimension(10, 0))); // Add empty space
		JLabel approachHeightDesc = new JLabel("mm"); // Create label
		approachHeightDesc.setAlignmentX(Component.LEFT_ALIGNMENT); // Left alignment
		approachHeightDesc.setMaximumSize(new Dimension(140,40)); // Set panle size
		approachHeightPanel.add(approachHeightDesc);
		panel.add(approachHeightPanel);
		
		// Add vertical space
		panel.add(Box.createVerticalStrut(20));
		
		// Create help text
		JLabel helpText = new JLabel();
		helpText.setText("<html><strong>Approach height</strong><br>The robot approaches the four different poses on the working area trough " +
				"elevated and generated poses. This elevation is defined by the parameter &quot;approach height&quot;.</html>");
		helpText.setVerticalAlignment(SwingConstants.TOP);
		panel.add(helpText);
		
		// Vertical glue takes up spare height so the logo panel sits at the bottom.
		panel.add(Box.createVerticalGlue());
		
		panel.add(Util.logoPanelBig());
	}
	
	/**
	 * Lays out one 360 wide, 40 high row from the components passed in: caption 46 wide, a 10 gap,
	 * the status icon, a 20 gap, Set at 70, a 10 gap and Move here at 136. The row ends in the
	 * not-set state, so its move button is disabled until updateView reports a stored pose.
	 */
	private JPanel calibrationPoseBox(JPanel posePanel,String labelString, JLabel statusLabel, JButton poseButton, JButton moveButton) {
		// X layout
		posePanel.setLayout(new BoxLayout(posePanel,BoxLayout.X_AXIS));
		posePanel.setAlignmentX(Component.LEFT_ALIGNMENT); // Left alignment
		posePanel.setPreferredSize(new Dimension(360,40)); // Set panle size
		posePanel.setMinimumSize(new Dimension(360,40));
		posePanel.setMaximumSize(new Dimension(360,40));
		
		// Add label
		JLabel lbl = new JLabel(labelString);
		lbl.setAlignmentX(Component.LEFT_ALIGNMENT); // Left alignment
		lbl.setMaximumSize(new Dimension(46,40)); // Set panle size
		posePanel.add(lbl);
		
		// Add spacing
		posePanel.add(Box.createHorizontalStrut(10));
		
		// Add status label
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		posePanel.add(statusLabel);
		
		// Add spacing
		posePanel.add(Box.createHorizontalStrut(20));
		
		// Add button
		poseButton.setText("Set");
		poseButton.setMaximumSize(new Dimension(70,32));
		posePanel.add(poseButton);
		
		// Add spacing
		posePanel.add(Box.createHorizontalStrut(10));
		
		// Add move button
		moveButton.setText("Move here");
		moveButton.setMaximumSize(new Dimension(136,32));
		posePanel.add(moveButton);

		setPoseStatus(statusLabel,moveButton,false);
		
		return posePanel;
	}
	
	/**
	 * Pose numbers 1 to 4 pick a row and any other number is ignored; a null index fails when the
	 * switch unboxes it.
	 */
	public void updatePoseStatusByIndex(Integer index, Boolean status) {
		switch(index) {
		case 1:
			setPoseStatus(position1StatusLabel,position1MoveButton,status);
			break;
		case 2:
			setPoseStatus(position2StatusLabel,position2MoveButton,status);
			break;
		case 3:
			setPoseStatus(position3StatusLabel,position3MoveButton,status);
			break;
		case 4:
			setPoseStatus(position4StatusLabel,position4MoveButton,status);
			break;
		}
	}
	
	// Set warning/ok image based on poseStatus
	public void setPoseStatus(JLabel statusLabel, JButton moveButton, Boolean status) {
		// status is unboxed here, so a null value throws NullPointerException.
		if (status) {
			statusLabel.setIcon(checkmarkImage); // OK image
			statusLabel.setBackground(Color.WHITE);
		} else {
			statusLabel.setIcon(warningImage); // Warning image
			statusLabel.setBackground(new Color(255,255,112));
		}
		// Move here is enabled exactly when the pose is stored, so the button can only request a
		// recorded pose.
		moveButton.setEnabled(status);
	}
	
	public void setApproachHeight(Double height) {
		// Shows the Double's own string form, so 50 appears as 50.0; a null height throws
		// NullPointerException.
		approachHeightTextField.setText(height.toString());
	}
	
	public void updateView() {
		// Loops over pose numbers 1 to 4, matching the cases in updatePoseStatusByIndex.
		for (int i=1; i<5; i++)
			updatePoseStatusByIndex(i, contributionProvider.get().hasPose(i));
		setApproachHeight(contributionProvider.get().getApproachHeight());
		updatePositionsBackground();
		propagateFeederDropdown();
		// Reads the feeder selector mode from the contribution and hands the same value to its
		// setter, so whatever that setter applies runs again on each refresh.
		contributionProvider.get().setFeederSelectorMode(contributionProvider.get().getFeederSelectorMode());	
	}
	
	/**
	 * Same yellow-or-white rule as the status icons, applied to each whole pose row panel, with
	 * hasPose asked again for each row.
	 */
	public void updatePositionsBackground() {
		if (!contributionProvider.get().hasPose(1))
			position1Panel.setBackground(new Color(255,255,112));
		else
			position1Panel.setBackground(Color.WHITE);
		if (!contributionProvider.get().hasPose(2))
			position2Panel.setBackground(new Color(255,255,112));
		else
			position2Panel.setBackground(Color.WHITE);
		if (!contributionProvider.get().hasPose(3))
			position3Panel.setBackground(new Color(255,255,112));
		else
			position3Panel.setBackground(Color.WHITE);
		if (!contributionProvider.get().hasPose(4))
			position4Panel.setBackground(new Color(255,255,112));
		else
			position4Panel.setBackground(Color.WHITE);
	}
}
