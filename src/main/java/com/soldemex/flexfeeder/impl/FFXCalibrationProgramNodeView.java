/*
 * Builds and refreshes the Swing editor for a calibration program node: a header row with a
 * description and a feeder dropdown, three yellow warning panels, and a tabbed pane holding a
 * camera-job setting and a set of insertable actions. buildUI must run before anything else,
 * because it creates every panel and the dropdown that updateView and the listeners later change.
 * updateView reads the contribution, decides which warning panels and whether the tabs are
 * visible, refills the dropdown and text field, and colors rows yellow when required data is
 * missing. The action buttons and their info cards are loaded from a JSON resource. The title of
 * the selected button is kept in currentSelectedAction and handed to the contribution when Add
 * action is pressed.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps references to every panel it builds so that updateView can switch visibility later; apart
 * from the selected action title, it holds no feeder data and reads the rest from the
 * contribution.
 */
public class FFXCalibrationProgramNodeView implements SwingProgramNodeView<FFXCalibrationProgramNodeContribution> {

	private JPanel basePanel;

	/**
	 * Shows one info card per action; cards are registered under the info titles read from the
	 * JSON file.
	 */
	private CardLayout actionCl;
	private JPanel cardPanelForActions;
	/**
	 * Groups the action toggle buttons so that only one of them is selected at a time.
	 */
	private ButtonGroup actionButtonGroup;
	/**
	 * Action command (button title) of the selected action toggle; passed to addActionNode when
	 * Add action is pressed.
	 */
	private String currentSelectedAction;

	/**
	 * Hidden by the toggle methods whenever one of the warning panels is shown.
	 */
	private JTabbedPane tabbedPane;
    private JPanel configurationPanel;
    private JPanel actionsPanel;

    private JTextField cameraJobTextField;
    private JPanel cameraJobPanel;
	/**
	 * Each warning panel is shown by updateView for its own condition: no feeder configured,
	 * feeder incomplete, or feeder inactive.
	 */
	private JPanel noFeederPanel;
	private JPanel warningPanel;
	private JPanel inactiveFeederPanel;

	private JPanel feederSelectorPanel;
	/**
	 * Created in feederSelector during buildUI; its model is replaced on every
	 * propagateFeederDropdown.
	 */
	public JComboBox<String> feederSelectorComboBox;
	/**
	 * Header row whose background turns yellow when the current feeder is incomplete.
	 */
	private JPanel descPanel;

	/**
	 * The listeners call get() when they fire, so they act on the contribution current at event
	 * time.
	 */
	private ContributionProvider<FFXCalibrationProgramNodeContribution> contributionProvider;

	/**
	 * Attaches the listener that stores the picked index in the contribution and then redraws
	 * through updateView. propagateFeederDropdown removes this listener before changing the model
	 * and calls this method to add it back.
	 */
	private void addSelectFeederEventListener() {
		this.feederSelectorComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				System.err.println("Selected feeder index: " + String.valueOf(feederSelectorComboBox.getSelectedIndex()));
				contributionProvider.get().setSelectedFeederIndex(feederSelectorComboBox.getSelectedIndex());
				// Completeness and the configured flag are read after the index is stored, so they
				// describe the newly picked feeder.
				updateView(contributionProvider.get(), contributionProvider.get().currentFeeder().isComplete(), contributionProvider.get().getInstallationNode().hasFeederConfigured());

			}
		});
	}

	/**
	 * White means the current feeder is complete; otherwise it gets the warning yellow
	 * (255,255,112), the same color used by the warning panels and the empty camera job row.
	 */
	private void updateFeederSelectBackground() {
		System.err.println("updateFeederSelectBackground: " + String.valueOf(contributionProvider.get().getSelectedFeederIndex()));
		if(contributionProvider.get().currentFeeder().isComplete()) {
			System.err.println("updateFeederSelectBackground: complete");
			this.descPanel.setBackground(Color.WHITE);
		}
		else {
			System.err.println("updateFeederSelectBackground: not complete");
			this.descPanel.setBackground(new Color(255, 255, 112));
		}
	}

	/**
	 * Refills the dropdown from the contribution's feeder list without letting the refill reach
	 * the selection listener.
	 */
	private void propagateFeederDropdown() {
		// Removing the listeners first matters: setModel and setSelectedIndex fire item events,
		// and the listener calls updateView, which calls this method again, so a listener left
		// attached would recurse.
		for (ItemListener il: this.feederSelectorComboBox.getItemListeners()) {
			this.feederSelectorComboBox.removeItemListener(il);
		}

		String[] feederList = contributionProvider.get().getFeederList();
		if(feederList.length > 0) {
			this.feederSelectorComboBox.setEnabled(false);
			this.feederSelectorComboBox.removeAllItems();
			this.feederSelectorComboBox.setModel(new DefaultComboBoxModel<String>(feederList));
			// The stored index must fall inside the new list or be -1, because JComboBox rejects
			// any other index with an IllegalArgumentException; for example, with three feeders
			// the valid values are -1 to 2.
			this.feederSelectorComboBox.setSelectedIndex(contributionProvider.get().getSelectedFeederIndex());
			this.feederSelectorComboBox.setEnabled(true);
		}
		else {
			this.feederSelectorComboBox.removeAllItems();
		}
		// Re-attached in both branches so that later user picks reach the contribution again.
		addSelectFeederEventListener();
		updateFeederSelectBackground();
	}

	/**
	 * Builds a fixed 340x55 column with the dropdown above its label; equal preferred, minimum and
	 * maximum sizes stop BoxLayout from stretching it.
	 */
	private JPanel feederSelector() {
		this.feederSelectorPanel = new JPanel();
		this.feederSelectorPanel.setLayout(new BoxLayout(this.feederSelectorPanel, BoxLayout.Y_AXIS));
		this.feederSelectorPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		this.feederSelectorPanel.setOpaque(false);
		this.feederSelectorPanel.setPreferredSize(new Dimension(340, 55));
		this.feederSelectorPanel.setMinimumSize(new Dimension(340, 55));
		this.feederSelectorPanel.setMaximumSize(new Dimension(340, 55));

		this.feederSelectorComboBox = new JComboBox<String>();
		this.feederSelectorComboBox.setPreferredSize(new Dimension(200, 32));
		this.feederSelectorComboBox.setMinimumSize(new Dimension(200, 32));
		this.feederSelectorComboBox.setMaximumSize(new Dimension(200, 32));
		this.feederSelectorComboBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
		this.feederSelectorPanel.add(this.feederSelectorComboBox);

		JLabel feederSelectorLabel = new JLabel("Select Feeder", SwingConstants.RIGHT);
		feederSelectorLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		feederSelectorLabel.setMaximumSize(new Dimension(160, 32));
		feederSelectorLabel.setFont(new Font("DejaVu Sans", Font.PLAIN, 11));
		this.feederSelectorPanel.add(feederSelectorLabel);

		return this.feederSelectorPanel;
	}


	@Override
	public void buildUI(JPanel panel, ContributionProvider<FFXCalibrationProgramNodeContribution> provider) {
		// The panel is stacked top to bottom in this order: description row with dropdown, a 20 px
		// gap, the three hidden warning panels, and the tabs last.
		this.contributionProvider = provider;
		this.basePanel = panel;
		this.basePanel.setLayout(new  BoxLayout(this.basePanel, BoxLayout.Y_AXIS));
    	this.basePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

    	// Must exist before buildActionPanel runs, since every action toggle is added to this
    	// group.
    	this.actionButtonGroup = new ButtonGroup();

    	// Set up the tabs
    	this.tabbedPane = new JTabbedPane();

        this.configurationPanel = new JPanel();
        this.actionsPanel = new JPanel();

        this.tabbedPane.addTab("Configuration", configurationPanel);
        this.tabbedPane.addTab("Actions", actionsPanel);

        // These fill the tab panels added above; buildActionPanel also sets currentSelectedAction
        // from the first action.
        buildConfigurationPanel(this.configurationPanel);
    	buildActionPanel(this.actionsPanel);

		JLabel lbl;
    	this.descPanel = new JPanel();
		this.descPanel.setLayout(new BoxLayout(this.descPanel, BoxLayout.X_AXIS));
		lbl = new JLabel("<html>FFX calibration allows the robot to peform a hand-eye calibration.</html>");
		lbl.setAlignmentY(Component.TOP_ALIGNMENT);
		lbl.setPreferredSize(new Dimension(340, 55));
		lbl.setMinimumSize(new Dimension(340, 55));
		lbl.setMaximumSize(new Dimension(340, 55));
		this.descPanel.add(lbl);
		// feederSelector creates feederSelectorComboBox, so nothing may touch the dropdown before
		// this call.
		this.descPanel.add(feederSelector());
		this.basePanel.add(this.descPanel);

    	this.basePanel.add(Box.createRigidArea(new Dimension(0,20)));

		this.noFeederPanel = new JPanel();
		this.noFeederPanel.setLayout(new BoxLayout(this.noFeederPanel, BoxLayout.X_AXIS));
		// Fixed at 685x128 so that the warning keeps its size inside the vertical BoxLayout.
		this.noFeederPanel.setPreferredSize(new Dimension(685, 128));
		this.noFeederPanel.setMinimumSize(new Dimension(685, 128));
		this.noFeederPanel.setMaximumSize(new Dimension(685, 128));
		this.noFeederPanel.setOpaque(true);
		this.noFeederPanel.setBackground(new Color(255,255,112));
		this.noFeederPanel.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel createNoFeederWarningLabel = new JLabel("<html><p><h2>No flexfeeder configured!</h2>Please go to <strong>Installation / URCaps / FFX Installation</strong> and create a flexfeeder configuration.</p></html>", getWarningImageBig(), SwingConstants.LEFT);
		createNoFeederWarningLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		createNoFeederWarningLabel.setAlignmentY(Component.TOP_ALIGNMENT);

		this.noFeederPanel.add(createNoFeederWarningLabel);

		// Starts hidden; updateView decides when it shows.
		this.noFeederPanel.setVisible(false);

		this.basePanel.add(this.noFeederPanel);


    	this.warningPanel = new JPanel();
		this.warningPanel.setLayout(new BoxLayout(this.warningPanel, BoxLayout.X_AXIS));
		this.warningPanel.setPreferredSize(new Dimension(685, 128));
		this.warningPanel.setMinimumSize(new Dimension(685, 128));
		this.warningPanel.setMaximumSize(new Dimension(685, 128));
		this.warningPanel.setOpaque(true);
		this.warningPanel.setBackground(new Color(255,255,112));
		this.warningPanel.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel createFeederWarningLabel = new JLabel("<html><p><h2>Flexfeeder not configured!</h2>The configuration of the selected Flexfeeder is not completed. Please go to <strong>Installation / URCaps / FFX Installation</strong> and complete the configuration.</p></html>", getWarningImageBig(), SwingConstants.LEFT);
		createFeederWarningLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		createFeederWarningLabel.setAlignmentY(Component.TOP_ALIGNMENT);
		this.warningPanel.add(createFeederWarningLabel);
		// Inside this X_AXIS box a vertical strut adds height only, not horizontal spacing.
		this.warningPanel.add(Box.createVerticalStrut(10));
		this.warningPanel.setVisible(false);
		this.basePanel.add(this.warningPanel);

		this.inactiveFeederPanel = new JPanel();
		this.inactiveFeederPanel.setLayout(new BoxLayout(this.inactiveFeederPanel, BoxLayout.X_AXIS));
		this.inactiveFeederPanel.setPreferredSize(new Dimension(685, 128));
		this.inactiveFeederPanel.setMinimumSize(new Dimension(685, 128));
		this.inactiveFeederPanel.setMaximumSize(new Dimension(685, 128));
		this.inactiveFeederPanel.setOpaque(true);
		this.inactiveFeederPanel.setBackground(new Color(255,255,112));
		this.inactiveFeederPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		JLabel noActiveFeederLabel = new JLabel("<html><p><h2>Flexfeeder not activated!</h2>The selected Flexfeeder is currently deactivated. Please go to <strong>Installation / URCaps / FFX Installation</strong> and activate the Flexfeeder.</p></html>", getWarningImageBig(), SwingConstants.LEFT);
		noActiveFeederLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		noActiveFeederLabel.setAlignmentY(Component.TOP_ALIGNMENT);
		this.inactiveFeederPanel.add(noActiveFeederLabel);
		this.inactiveFeederPanel.add(Box.createVerticalStrut(10));
		this.inactiveFeederPanel.setVisible(false);
		this.basePanel.add(this.inactiveFeederPanel);


		// Added last so the tabs sit below whichever warning panels are visible.
		this.basePanel.add(this.tabbedPane);

	}


    /**
     * Builds the Configuration tab: the camera job row, a 680x240 illustration, an explanatory
     * footer and the large logo.
     */
    private void buildConfigurationPanel(JPanel configurationPanel) {
        configurationPanel.setLayout(new BoxLayout(configurationPanel, BoxLayout.Y_AXIS));
        configurationPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        this.cameraJobPanel = new JPanel();
        this.cameraJobPanel.setLayout(new BoxLayout(this.cameraJobPanel, BoxLayout.X_AXIS));
        this.cameraJobPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.cameraJobPanel.setPreferredSize(new Dimension(685,40));
	  	this.cameraJobPanel.setMinimumSize(new Dimension(685,40));
	  	this.cameraJobPanel.setMaximumSize(new Dimension(685,40));

        JLabel lbl = new JLabel("Camera Job:");
        lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
        lbl.setMaximumSize(new Dimension(140,40));
	    cameraJobTextField = new JTextField();
	    cameraJobTextField.setMaximumSize(new Dimension(288,32));
	    cameraJobTextField.setAlignmentX(Component.LEFT_ALIGNMENT);

	    // The field is edited through the keyboard input supplied by the contribution. Both the
	    // input and its callback are fetched at press time, so they use the current contribution.
	    cameraJobTextField.addMouseListener(new MouseAdapter() {
	    	  @Override
	    	  public void mousePressed(MouseEvent e) {
	    		  KeyboardTextInput keyboardInput = contributionProvider.get().getInputForCameraJobField();
	    		  keyboardInput.show(cameraJobTextField, contributionProvider.get().getCallbackForCameraJobField());
	    	  }
		});

		JLabel cameraJobDesc = new JLabel("(Default: ffCalib)");
	    cameraJobDesc.setAlignmentX(Component.LEFT_ALIGNMENT);
	    cameraJobDesc.setMaximumSize(new Dimension(200,40));
	    cameraJobDesc.setForeground(new Color(136,136,136));

	    cameraJobPanel.add(lbl);
	    cameraJobPanel.add(Box.createHorizontalStrut(20));
	    cameraJobPanel.add(cameraJobTextField);
	    cameraJobPanel.add(Box.createRigidArea(new Dimension(20,0)));
	    cameraJobPanel.add(cameraJobDesc);

        JLabel imgLabel = new JLabel();
	  	imgLabel.setPreferredSize(new Dimension(680,240));
	  	imgLabel.setMinimumSize(new Dimension(680,240));
	  	imgLabel.setMaximumSize(new Dimension(680,240));

		// loadImage returns null when the image cannot be read.
		BufferedImage calibrationImage = loadImage("/com/soldemex/flexfeeder/impl/img/calibration.png");

	  	imgLabel.setIcon(new ImageIcon(calibrationImage));

        JLabel footerText = new JLabel();
	  	footerText.setText("<html><strong>Camera job: </strong>Enter the name of the calibration job file that is configured and stored on the vision system.</html>");
	  	footerText.setVerticalAlignment(SwingConstants.TOP);

        configurationPanel.add(Box.createVerticalStrut(10));
   	    configurationPanel.add(this.cameraJobPanel);
   	 	configurationPanel.add(Box.createVerticalStrut(10));
   	    configurationPanel.add(imgLabel);
   	    // The glue pushes the footer and logo down when the tab is taller than its contents.
   	    configurationPanel.add(Box.createVerticalGlue());
   	    configurationPanel.add(footerText);
   	 	configurationPanel.add(Box.createVerticalStrut(30));
        configurationPanel.add(Util.logoPanelBig());
    }

    /**
     * Yellow marks an empty camera job; getCameraJob must not return null, because equals is
     * called on its result.
     */
    public void updateCameraJobBackground() {
		if(!contributionProvider.get().getCameraJob().equals("")) {
			this.cameraJobPanel.setBackground(Color.WHITE);
		}
		else {
			this.cameraJobPanel.setBackground(new Color(255,255,112));
		}
	}


	/**
	 * Builds the Actions tab: toggle buttons on the left above a bottom-anchored Add action
	 * button, and on the right one card per action with the logo beneath.
	 */
	private void buildActionPanel(JPanel actionsPanel) {
    	actionsPanel.setLayout(new  BoxLayout(actionsPanel, BoxLayout.X_AXIS));
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();

        leftPanel.setPreferredSize(new Dimension(342, 540));
        rightPanel.setPreferredSize(new Dimension(322, 540));

        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));

        leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        //Panel for buttons
        JPanel buttonsPanel = new JPanel();
        // Buttons flow left to right with a 20 px horizontal gap and a 16 px vertical gap,
        // wrapping to a new row when the width is used up.
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 16));

        buttonsPanel.setPreferredSize(new Dimension(342, 320));
        leftPanel.add(buttonsPanel);

        // The following element should always be in the bottom left part of the panel
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(addActionButton("Add action"));// "Add action" button
        leftPanel.add(Box.createRigidArea(new Dimension(0, 48)));

        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        actionCl = new CardLayout();
        cardPanelForActions = new JPanel(actionCl);

        // Load definitions for actions
        buildButtonsAndInfoScreens(this.actionButtonGroup, buttonsPanel, cardPanelForActions, actionCl, "calibrationActions.json");

        // Needs at least one action in the JSON file, since with no selected button getSelection
        // returns null. The first entry is preselected while building, so this reads its title.
        currentSelectedAction = this.actionButtonGroup.getSelection().getActionCommand();
        // Shows the first card, which belongs to the preselected first button because cards are
        // added in file order.
        actionCl.first(cardPanelForActions);

        // Add info screen panel to the right side of the view
        rightPanel.add(cardPanelForActions);
        rightPanel.add(Box.createVerticalGlue());
        rightPanel.add(logoPanel());

        actionsPanel.add(leftPanel);
        actionsPanel.add(new JSeparator(SwingConstants.VERTICAL));
        actionsPanel.add(Box.createHorizontalStrut(18));
        actionsPanel.add(rightPanel);
    }

    //Add the "Add action button" to the UI
    private JPanel addActionButton(String buttonText) {
        // Inserts a node for whatever title currentSelectedAction holds at click time; the 342 px
        // wrapper centers the 302 px button.
        JButton addActionBtn = new JButton(buttonText);
        addActionBtn.setPreferredSize(new Dimension(302, 44));
        addActionBtn.setMinimumSize(new Dimension(302, 44));
        addActionBtn.setMaximumSize(new Dimension(302, 44));
        addActionBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	contributionProvider.get().addActionNode(currentSelectedAction);
            }
        });

        JPanel addActionBtnWrapperPanel = new JPanel();
        addActionBtnWrapperPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        addActionBtnWrapperPanel.setPreferredSize(new Dimension(342, 44));
        addActionBtnWrapperPanel.setMinimumSize(new Dimension(342, 44));
        addActionBtnWrapperPanel.setMaximumSize(new Dimension(342, 44));
        addActionBtnWrapperPanel.add(addActionBtn);

        return addActionBtnWrapperPanel;
    }

    //Build the action buttons in the left side of the UI
 	private void buildButtonsAndInfoScreens(ButtonGroup buttonGroup, JPanel buttonsPanel, JPanel cardPanel, CardLayout cardLayout, String dataFile) {
    	// Reads a JSON array in which each entry has a "button" object (icon, title) and an "info"
    	// object (title, header, image, footer). A button switches cards by its own title, but the
    	// card is registered under the info title, so the two titles must be equal for the card to
    	// change. JSON and I/O errors are printed and keep the buttons already added.
    	try {
    		// The file is looked up in this package's resource folder; a missing file yields a
    		// null URL.
    		URL fileURL = this.getClass().getResource("/com/soldemex/flexfeeder/impl/"+dataFile);
			JSONTokener jsonToken = new JSONTokener(fileURL.openStream());
			JSONArray actions = new JSONArray(jsonToken);
			jsonToken.close();

			for (int i= 0; i < actions.length(); i++) {
				JSONObject action = actions.getJSONObject(i);
				//Create button
				JSONObject button = action.getJSONObject("button");
				JSONObject info = action.getJSONObject("info");
                // Only index 0 is preselected, which makes the first action the default.
                Boolean select = false;
                if (i==0)
                	select = true;
				buttonsPanel.add(button(buttonGroup, button, select, cardPanel, cardLayout));
				//Create info screens
				JPanel cardTempPanel = new JPanel();

				cardTempPanel.setLayout(new BoxLayout(cardTempPanel, BoxLayout.X_AXIS));
				cardTempPanel.add(infoScreen(info));
                cardPanel.add(cardTempPanel, (String) info.get("title"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    //Build the logo panel and add it to the info screen panel
    private JPanel logoPanel() {
    	// Small logo for the right column, fixed at 322x42 to match the right panel's width.
    	JLabel logo = new JLabel(new ImageIcon(this.getClass().getResource("/com/soldemex/flexfeeder/impl/img/flexfeeder_Logo_160px.png")), SwingConstants.RIGHT);
    	JPanel logoPanel = new JPanel();

    	logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
    	logoPanel.setPreferredSize(new Dimension(322, 42));
    	logoPanel.setMinimumSize(new Dimension(322, 42));
    	logoPanel.setMaximumSize(new Dimension(322, 42));

    	logo.setPreferredSize(new Dimension(322, 42));
    	logo.setMinimumSize(new Dimension(322, 42));
    	logo.setMaximumSize(new Dimension(322, 42));

    	logoPanel.add(logo);
    	return logoPanel;
    }

    private void setCurrentSelection(String action) {
		this.currentSelectedAction = action;
	}

	//Build the button and add it to a button group
    private Box button(ButtonGroup buttonGroup, JSONObject button, Boolean select, JPanel cardPanel, CardLayout cl) {

    	// The selected icon path is the normal path with ".png" replaced by "_active.png"; for
    	// example, "/img/pick.png" becomes "/img/pick_active.png". Both files must exist, because
    	// ImageIcon cannot be built from a null URL.
    	Box buttonBox = Box.createVerticalBox();
    	buttonBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    	URL icon = this.getClass().getResource((String)button.get("icon"));
    	URL iconActive = this.getClass().getResource(((String)button.get("icon")).replace(".png", "_active.png"));


		JToggleButton btn = new JToggleButton(new ImageIcon(icon));
		btn.setSelectedIcon(new ImageIcon(iconActive));
		btn.setBackground(Color.WHITE);
		btn.setPreferredSize(new Dimension(88, 88));
		btn.setMinimumSize(new Dimension(88, 88));
		btn.setMaximumSize(new Dimension(88, 88));
		// The action command is the button title; the listener uses it both as the card name and
		// as the current selection.
		btn.setActionCommand((String)button.get("title"));

		// UIManager.put changes the default border of every toggle button whose UI is installed
		// afterwards. updateComponentTreeUI reinstalls this button's UI so that it picks up the
		// blue border too.
		UIManager.put("ToggleButton.border", BorderFactory.createLineBorder(new Color(0x56a0d3), 2));
        SwingUtilities.updateComponentTreeUI(btn);

		btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	cl.show(cardPanel, e.getActionCommand());
            	setCurrentSelection(e.getActionCommand());
            }
        });

		buttonGroup.add(btn);

		// Preselection sets currentSelectedAction directly, because setSelected on the group fires
		// no action event and the listener above would not run.
		if(select) {
			setCurrentSelection((String) button.get("title"));
			buttonGroup.setSelected(btn.getModel(), true);
		}

		// Wrapping the title in html lets long titles break across lines within the 88x36 caption.
		JLabel label = new JLabel("<html>"+button.get("title")+"</html>");
		label.setPreferredSize(new Dimension(88, 36));
		label.setMinimumSize(new Dimension(88, 36));
		label.setMaximumSize(new Dimension(88, 36));
		label.setFont(new Font("DejaVu Sans", Font.PLAIN, 12));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.TOP);

		buttonBox.add(btn);
		buttonBox.add(Box.createRigidArea(new Dimension(0,10)));
		buttonBox.add(label);

		return buttonBox;
    }

    //Build the info screen
  	private Box infoScreen(JSONObject info) {

  		// Builds a card with a title, a header, an optional image and a footer, separated by 8 px
  		// gaps. An empty "image" string leaves out both the image and its gap; any other value is
  		// a resource path that must exist.
  		Box infoBox = Box.createVerticalBox();
  		infoBox.setOpaque(true);
  		infoBox.setAlignmentX(Component.LEFT_ALIGNMENT);

  		JLabel title = new JLabel((String)info.get("title"));
  		title.setFont(new Font("DejaVu Sans", Font.PLAIN, 18));

  		JLabel header = new JLabel("<html>"+info.get("header")+"</html>");
  		header.setFont(new Font("DejaVu Sans", Font.PLAIN, 13));


  		JLabel img = new JLabel("");
  		if(!"".equals(info.get("image"))) {
  			img = new JLabel(new ImageIcon(this.getClass().getResource((String)info.get("image"))), SwingConstants.CENTER);
  			img.setPreferredSize(new Dimension(322, 200));
  			img.setMinimumSize(new Dimension(322, 200));
  			img.setMaximumSize(new Dimension(322, 200));
  		}

  		JLabel footer = new JLabel("<html>"+info.get("footer")+"</html>");
  		footer.setFont(new Font("DejaVu Sans", Font.PLAIN, 13));

  		infoBox.add(Box.createRigidArea(new Dimension(0,12)));
  		infoBox.add(title);
  		infoBox.add(Box.createRigidArea(new Dimension(0,8)));
  		infoBox.add(header);
  		infoBox.add(Box.createRigidArea(new Dimension(0,8)));

  		if(!"".equals(info.get("image"))) {
  			infoBox.add(img);
  			infoBox.add(Box.createRigidArea(new Dimension(0,8)));
  		}

  		infoBox.add(footer);

  		// The glue keeps the content at the top of the card.
  		infoBox.add(Box.createVerticalGlue());
  		return infoBox;
    }

	private void toggleFeederWarning(Boolean complete) {
      	// The Boolean is unboxed for the comparison, so a null argument throws a
      	// NullPointerException; the same holds for the other two toggles.
      	if(complete == true) {
      	    this.tabbedPane.setVisible(true);
      	    this.warningPanel.setVisible(false);
      	}
      	else {
      		this.tabbedPane.setVisible(false);
      	    this.warningPanel.setVisible(true);
      	}
	}

	//Toggle no feeder warning
	private void toggleNoFeeder(Boolean hasFeeder) {
		// A configured feeder shows the tabs and hides the no-feeder panel; otherwise the reverse.
		if(hasFeeder == true) {
      		this.tabbedPane.setVisible(true);
      	    this.noFeederPanel.setVisible(false);
       	}
      	else {
      	    this.tabbedPane.setVisible(false);
      	    this.noFeederPanel.setVisible(true);
       	}
	}

	private void toggleNoActiveFeeder(Boolean activeFeeder) {
        // An active feeder shows the tabs and hides the inactive panel; otherwise the reverse.
        if(activeFeeder == true) {
        	this.tabbedPane.setVisible(true);
        	this.inactiveFeederPanel.setVisible(false);
        }
        else {
        	this.tabbedPane.setVisible(false);
        	this.inactiveFeederPanel.setVisible(true);
        }
	}

	/**
	 * Each toggle sets tabbedPane visibility, so the last toggle applied decides whether the tabs
	 * show. Activity is checked only for a complete feeder, and completeness only when a feeder
	 * exists; a skipped check hides its warning panel.
	 */
	public void updateView(FFXCalibrationProgramNodeContribution contribution, Boolean isComplete, Boolean hasFeeder) {
		// Worked case: a feeder exists and is complete but inactive. toggleNoFeeder(true) shows
		// the tabs, toggleFeederWarning(true) keeps them shown, and toggleNoActiveFeeder(false)
		// hides them and shows the inactive panel. Both Boolean arguments are unboxed by the if
		// tests, so neither may be null.
		toggleNoFeeder(hasFeeder);

		if (hasFeeder) {
			toggleFeederWarning(isComplete);
		} else {
			this.warningPanel.setVisible(false);
		}

		if(isComplete) {
			// Activity is read from the provider's contribution, not from the contribution
			// parameter.
			toggleNoActiveFeeder(contributionProvider.get().currentFeeder().isActive());
		} else {
			this.inactiveFeederPanel.setVisible(false);
		}

    	// Configuration
    	setCameraJob(contribution.getCameraJob());
		updateCameraJobBackground();

		// Refilling the dropdown here is why propagateFeederDropdown must remove its own listener
		// first.
		propagateFeederDropdown();
		updateFeederSelectBackground();

    	// Runs on every refresh; the contribution decides whether a template is inserted.
    	contribution.insertTemplateTreeIfNeeded();

		// A complete feeder switches selector mode off. The following call then passes the
		// getter's value back to the setter, so it runs on every refresh.
		if(isComplete) {
			contributionProvider.get().setFeederSelectorMode(false);
		}
		contributionProvider.get().setFeederSelectorMode(contributionProvider.get().getFeederSelectorMode());
    }

	public void setCameraJob(String cameraJob) {
    	this.cameraJobTextField.setText(cameraJob);
    }


    /**
     * Reads the icon afresh on every call, three times during buildUI. A read failure becomes an
     * unchecked RuntimeException, so buildUI cannot finish without the icon.
     */
    private ImageIcon getWarningImageBig() {
      	try {
      		BufferedImage image = ImageIO.read(this.getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-red_padding.png"));
      		return new ImageIcon(image);
      	} catch (IOException e) {
	        throw new RuntimeException("Unexpected exception while loading icon.", e);
      	}
    }

    //Helping function to load images
    private BufferedImage loadImage(String filename) { //This private method loads images
		// Stays null and is returned as null when ImageIO fails to read the stream; the failing
		// file name is printed to stderr.
		BufferedImage image = null;
		BufferedInputStream imgInputStream = new BufferedInputStream(this.getClass().getClassLoader().getResourceAsStream(filename));
		try {
			image = ImageIO.read(imgInputStream);
		} catch (IOException e) {
			System.err.println("Unable to load image: " + filename);
		} finally {
			try {
				// The stream is closed only when an image was decoded.
				if (image != null) {
					imgInputStream.close();
				}
			} catch (IOException e) {
				System.err.println("Failed to close image input stream " + e.getMessage());
			}
		}
		return image;
	}
}
