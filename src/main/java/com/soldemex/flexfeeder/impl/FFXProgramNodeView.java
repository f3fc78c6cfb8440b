/*
 * Builds and refreshes the Swing panel for a feeder program node whose content depends on a node
 * id held by the node contribution. The host calls buildUI once to hand over the base panel, then
 * openView each time a node is shown. openView rebuilds the panel only when the node id differs
 * from the one last built, then refreshes combo boxes from the contribution's variables and feeder
 * list. The "start" id shows three tabs of toggle buttons loaded from JSON resources, and pressing
 * "Save as selected" writes the chosen button title back as the node id and reopens the view.
 * Component fields are shared by all node panels and hold the components of whichever panel
 * assigned them last, so each refresh method works on those. Combo box listeners are detached
 * during each refresh and added back afterwards, so programmatic changes do not write into the
 * contribution.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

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
import java.io.IOException;
import java.net.URL;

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
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the host's Swing view contract for FFXProgramNodeContribution. provider.get() is
 * called on demand rather than cached, so every read and write goes to the contribution the
 * provider returns at that moment.
 */
public class FFXProgramNodeView implements SwingProgramNodeView<FFXProgramNodeContribution> {

	// basic Panel
	private ContributionProvider<FFXProgramNodeContribution> provider;
	/**
	 * Panel handed over by buildUI. createView empties it and then adds at most one node panel; an
	 * unknown node id leaves it empty.
	 */
	private JPanel basePanel;
	/**
	 * Node id of the panel currently built into basePanel. buildUI sets it to "" so that any
	 * non-empty id triggers a build on the first openView. openView compares against it to skip
	 * rebuilding when the same id is shown again.
	 */
	public String currentUI;
	
	// Start dialog
	private CardLayout calibrationActionCl;
	/**
	 * Three parallel sets of card layout, card panel, button group and current selection, one per
	 * tab of the start panel: calibration (tab 0), actions (tab 1) and operations (tab 2). The
	 * selected tab index is what picks the set in setCurrentSelection and in the save button
	 * handler.
	 */
	private CardLayout actionCl;
	private CardLayout operationCl;
	private JPanel cardPanelForCalibrationActions;
	private JPanel cardPanelForActions;
	private JPanel cardPanelForOperations;
	private ButtonGroup calibrationActionButtonGroup;
	private ButtonGroup actionButtonGroup;
	private ButtonGroup operationButtonGroup;
	/**
	 * Title of the toggle button last chosen in each tab. Each starts as the first loaded button's
	 * title, and the one for the visible tab becomes the node id when the save button is pressed.
	 */
	private String currentSelectedCalibrationAction;
	private String currentSelectedAction;
	private String currentSelectedOperation;
	/**
	 * Read on every toggle or save click to decide which selection field is involved, so it must
	 * exist before any button can be clicked. buildStartUI creates it before the tabs are filled.
	 */
	private JTabbedPane tabbedPane;
	private JPanel calibrationActionsPanel;
	private JPanel actionsPanel;
	private JPanel operationsPanel;
	
	// Request next position
	JComboBox<String> layerSelectionComboBox;
	/**
	 * Shown or hidden according to the current feeder's two-layer capability, both when the
	 * Request part panel is built and on each refresh.
	 */
	JPanel layerSelectionPanel;
	JComboBox<String> partPoseVariablesComboBox;
	JComboBox<String> partPoseAboveVariablesComboBox;
	/**
	 * Row panels around the variable combo boxes. Their background is the highlight target,
	 * switched to the highlight color while the placeholder entry at index 0 is selected.
	 */
	private JPanel partPosePanel;
	private JPanel partPoseAbovePanel;
	
	// Get part pose
	JComboBox<String> partIndexVariablesComboBox;
	private JPanel partIndexPanel;
	
	// Get part layer
	JComboBox<String> partLayerIndexVariablesComboBox;
	private JPanel partLayerPanel;

	// Request completed
	private JComboBox<String> requestDoneVariablesComboBox;
	/**
	 * Combo boxes for the Request completed panel. Like the other variable combos, entry 0 is an
	 * empty placeholder and entries 1..n are the contribution's variables in order.
	 */
	private JComboBox<String> requestResultVariablesComboBox;
	private JPanel requestDonePanel;
	private JPanel requestResultPanel;
	
	// Select Feeder
	
	private JPanel feederSelectorPanel;
	/**
	 * Title row of whichever node panel was built last. updateFeederSelectBackground colors it, so
	 * every node builder assigns it before the feeder dropdown is populated.
	 */
	private JPanel titlePanel;
	/**
	 * Replaced each time feederSelector() runs, so it points at the dropdown of the latest node
	 * panel. It is null until the first such panel is built, which both propagateFeederDropdown
	 * and updateView check for.
	 */
	public JComboBox<String> feederSelectorComboBox;

	
	
	// Initialization -------------------------------------------------------------------------------------------------
	@Override
	public void buildUI(JPanel panel, ContributionProvider<FFXProgramNodeContribution> provider) {

		// Stores the host-supplied panel and provider only. No node panel is built yet; that waits
		// for the first openView.
		this.basePanel = panel;
		this.provider = provider;
		this.basePanel.setLayout(new BoxLayout(this.basePanel, BoxLayout.Y_AXIS));
		this.currentUI = "";
		
	}

	// decide which UI shall be generated -----------------------------------------------------------------------------
	public void openView(FFXProgramNodeContribution nc) {
		
		// assign node id
		String nodeId = nc.getNodeId();
		
		// has view to be created?
		if(!this.currentUI.equals(nodeId)) {
			// Rebuild only when the id changed: showing the same id again keeps the existing
			// components and just refreshes their contents. updateView then runs on every call,
			// after any rebuild, because the combos it fills exist only once the matching builder
			// has run. Example: opening two "Dispense" nodes in a row builds once; switching to
			// "Purge" then clears and builds anew.
			createView(nodeId);
			this.basePanel.repaint();
		}
		
		// update view
		updateView(nodeId);
	}
	
	
	// Build new UIs --------------------------------------------------------------------------------------------------
	private void createView(String nodeId){
		
		// clear base panel
		clearBasePanel();
		
		// set current Node to remember
		this.currentUI = nodeId;
		
		// set panels based on contribution id
		if(nodeId.equals("Request next position")) {
			// Exact, case-sensitive string match picks the builder. An id that matches none leaves
			// basePanel empty, since it was cleared and currentUI was already set above. For a
			// start-panel choice to reach one of these panels, its JSON button title must equal
			// one of these ids exactly.
			this.basePanel.add(buildUIForRequestNextPosition());
		}
        else if (nodeId.equals("Send part placed")){
        	this.basePanel.add(buildUIForSendPartPlaced());
        }
        else if (nodeId.equals("Store actual pose")){
        	this.basePanel.add(buildUIForStoreActualPose());
        }
		else if (nodeId.equals("Get part pose")) {
			this.basePanel.add(buildUIForGetPartPose());
		}
		else if (nodeId.equals("Get part layer")) {
			this.basePanel.add(buildUIForGetPartLayer());
		}
		else if (nodeId.equals("Request completed")) {
			this.basePanel.add(buildUIForRequestCompleted());
		}
		else if (nodeId.equals("Request part")) {
			this.basePanel.add(buildUIForRequestPart());
		}
		else if (nodeId.equals("Shaker cleared")) {
			this.basePanel.add(buildUIForShakerCleared());
		}
		else if (nodeId.equals("Dispense")) {
			this.basePanel.add(buildUIForDispense());
		}
		else if (nodeId.equals("Purge")) {
			this.basePanel.add(buildUIForPurge());
		}
		else if (nodeId.equals("Reject")) {
			this.basePanel.add(buildUIForReject());
		}
		else if (nodeId.equals("Reset")) {
			this.basePanel.add(buildUIForReset());
		}
		else if (nodeId.equals("Stop cycle")) {
			this.basePanel.add(buildUIForStopCycle());
		}
		else if (nodeId.equals("start")){
			// buildStartUI also sets currentUI to "start", the same value assigned above, so a
			// later openView with "start" does not rebuild the tabs.
			this.basePanel.add(buildStartUI());
		}		
	}
	
	
	// Update View components -----------------------------------------------------------------------------------------
	private void updateView(String nodeId){
	
		// update UI componets in each node
		if (nodeId.equals("Request next position")) {
        	// Each branch refills only the combos its node panel created, and the branches key on
        	// the same ids as createView so the update methods touch only components the matching
        	// builder made. Every update call fetches getAllVariables() afresh. Ids without combos
        	// fall through to the feeder dropdown refresh, after which the dropdown's enabled
        	// state is set from getFeederSelectorMode(), overriding the enable done inside
        	// propagateFeederDropdown.
        	updatePartPoseVariables(provider.get().getAllVariables());
        	updatePartPoseAboveVariables(provider.get().getAllVariables());
		}
        else if (nodeId.equals("Get part pose")){
        	// Get part pose shares the part pose and part pose above combos with Request next
        	// position. Both builders assign the same fields, so the same update methods serve
        	// either panel.
        	updatePartIndexVariables(provider.get().getAllVariables());
        	updatePartPoseVariables(provider.get().getAllVariables());
        	updatePartPoseAboveVariables(provider.get().getAllVariables());
        }
        else if (nodeId.equals("Get part layer")){
        	// The part index combo is shared with Get part pose, through the same field and update
        	// method.
        	updatePartIndexVariables(provider.get().getAllVariables());
        	updatePartLayerIndexVariables(provider.get().getAllVariables());
        }
        else if (nodeId.equals("Request completed")){
        	updateRequestDoneVariables(provider.get().getAllVariables());
        	updateRequestResultVariables(provider.get().getAllVariables());
        }
        else if (nodeId.equals("Request part")){
        	// Layer options are refilled first, then the row is shown only when the current feeder
        	// reports two-layer support. This runs again on every feeder change because the feeder
        	// listener calls updateView.
        	updateLayerSelection();
        	layerSelectionPanel.setVisible(provider.get().currentFeeder().isTwoLayerEnabled());
        }
        else if (nodeId.equals("Shaker cleared")){
        	// nothing to update
        }
        else if (nodeId.equals("Dispense")){
        	// nothing to update
        }
        else if (nodeId.equals("Purge")){
        	// nothing to update
        }
        else if (nodeId.equals("Reject")){
        	// nothing to update
        }
        else if (nodeId.equals("Reset")){
        	// nothing to update
        }
        else if (nodeId.equals("Stop cycle")){
        	// nothing to update
        }
        
        // update feeder dropdown
    	propagateFeederDropdown();
        
        // enable or disable dropdown depending on feeder selector mode
        if(this.feederSelectorComboBox != null) this.feederSelectorComboBox.setEnabled(this.provider.get().getFeederSelectorMode());
        
	}
	
	
	// Clear main panel -----------------------------------------------------------------------------------------------
	private void clearBasePanel(){
		// Drops all children, including the old feeder selector. Fields that pointed into the old
		// panel keep their references until a builder reassigns them.
		this.basePanel.removeAll();
		this.basePanel.repaint();
	}

	
// Start UI -------------------------------------------------------------------------------------------------------
	private JPanel buildStartUI(){
		
		// Builds the start panel: a description label and a tab pane whose three tabs are each
		// filled from a JSON resource. The button groups and tab pane are created before the tabs
		// are filled, because the fill methods register buttons into these groups and read each
		// group's selection immediately.
		this.currentUI = "start";
		
		JPanel baseJPanel = new JPanel();
		baseJPanel.setLayout(new BoxLayout(baseJPanel, BoxLayout.Y_AXIS));
		JPanel descPanel = new JPanel();
		descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
		// The html wrapper lets the label wrap the sentence across lines when its width is
		// constrained.
		JLabel lbl = new JLabel("<html>This is a general purpose node and can become every action offered here.</html>");
			lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
			descPanel.add(lbl);
		baseJPanel.add(descPanel);
		baseJPanel.add(Box.createRigidArea(new Dimension(0,10)));

		// Create button groups
		this.calibrationActionButtonGroup = new ButtonGroup();
		this.actionButtonGroup = new ButtonGroup();
		this.operationButtonGroup = new ButtonGroup();
		
		// Start Tabbed Pane
	
		this.tabbedPane = new JTabbedPane();
	    this.calibrationActionsPanel = new JPanel();
	    this.actionsPanel = new JPanel();
	    this.operationsPanel = new JPanel();
	    // Tab insertion order defines indices 0, 1 and 2 read by setCurrentSelection and the save
	    // button. Reordering these addTab calls without changing those checks would store choices
	    // in the wrong selection field.
	    this.tabbedPane.addTab("Calibration", this.calibrationActionsPanel);
	    this.tabbedPane.addTab("Actions", this.actionsPanel);
	    this.tabbedPane.addTab("Operations", this.operationsPanel);

	    
        // ///////////////// Calibration Tab ////////////////////////////////////
	    buildCalibrationActionPanel(this.calibrationActionsPanel);

        // ///////////////// Action Tab ////////////////////////////////////
	    buildActionPanel(this.actionsPanel);

        // ///////////////// Operation Tab ////////////////////////////////////
	    buildOperationPanel(this.operationsPanel);
	   
	    // add tabbedPane
	    baseJPanel.add(this.tabbedPane);
	    
		return baseJPanel;
	}
	
	/**
	 * Splits the tab into a left column of toggle buttons above the save button and a right column
	 * showing the chosen button's info card above the logo. It needs calibrationActionButtonGroup
	 * to exist, and calibrationActions.json to yield at least one entry, since the first button is
	 * selected during loading and its action command is read right after.
	 */
	private void buildCalibrationActionPanel(JPanel actionsPanel){
		
		actionsPanel.setLayout(new BoxLayout(actionsPanel, BoxLayout.X_AXIS));

		// create left and right panels
		JPanel leftPanel = new JPanel();
		JPanel rightPanel = new JPanel();
		
		// Preferred widths of 342 and 322, with a vertical separator and an 18-pixel strut between
		// them, set the horizontal split; the left width also matches the save button wrapper.
		leftPanel.setPreferredSize(new Dimension(342,540));
		rightPanel.setPreferredSize(new Dimension(322,540));

		// add buttons left side
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	
		// actions list with buttons
		JPanel buttonsPanel = new JPanel();
		// Left-aligned FlowLayout with 20-pixel horizontal and 16-pixel vertical gaps wraps the
		// 88-pixel buttons into rows within the 342 x 320 area.
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 16));
		buttonsPanel.setPreferredSize(new Dimension(342,320));
		leftPanel.add(buttonsPanel);
		// Glue between the button area and the save button pushes the save button toward the
		// bottom, with a 48-pixel rigid area below it.
		leftPanel.add(Box.createVerticalGlue());
		
		// add Button "Save as selected"
		leftPanel.add(addActionButton("Save as selected"));
		leftPanel.add(Box.createRigidArea(new Dimension(0,48)));
		
		// add Card layout button on right side
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		this.calibrationActionCl = new CardLayout();
		this.cardPanelForCalibrationActions = new JPanel(this.calibrationActionCl);
		// Fills the button area and the card panel in one pass, so buttons and info cards follow
		// the same JSON entry order.
		buildButtonsAndInfoScreens(this.calibrationActionButtonGroup, buttonsPanel, this.cardPanelForCalibrationActions, this.calibrationActionCl, "calibrationActions.json");
		// Seeds the stored selection with the first button's action command, matching the card
		// shown by first() below, so pressing save without clicking any button uses the first
		// entry.
		this.currentSelectedCalibrationAction = this.calibrationActionButtonGroup.getSelection().getActionCommand();
		// first() shows the first card added, which is the first entry's info card.
		this.calibrationActionCl.first(this.cardPanelForCalibrationActions);
		rightPanel.add(this.cardPanelForCalibrationActions);
		rightPanel.add(Box.createVerticalGlue());
		// logoPanel() builds a fresh logo for each tab, since a Swing component can only sit in
		// one container at a time.
		rightPanel.add(logoPanel());

		// add panels
		actionsPanel.add(leftPanel);
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(Box.createHorizontalStrut(18));
		actionsPanel.add(rightPanel);
	}

	/**
	 * Same layout and loading as the calibration tab, but with actionButtonGroup, actionCl and
	 * actions.json; the stored choice goes to currentSelectedAction.
	 */
	private void buildActionPanel(JPanel actionsPanel){
		
		actionsPanel.setLayout(new BoxLayout(actionsPanel, BoxLayout.X_AXIS));

		// create left and right panels
		JPanel leftPanel = new JPanel();
		JPanel rightPanel = new JPanel();
		
		leftPanel.setPreferredSize(new Dimension(342,540));
		rightPanel.setPreferredSize(new Dimension(322,540));

		// add buttons left side
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	
		// actions list with buttons
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 16));
		buttonsPanel.setPreferredSize(new Dimension(342,320));
		leftPanel.add(buttonsPanel);
		leftPanel.add(Box.createVerticalGlue());
		
		// add Button "Save as selected"
		leftPanel.add(addActionButton("Save as selected"));
		leftPanel.add(Box.createRigidArea(new Dimension(0,48)));
		
		// add Card layout button on right side
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		this.actionCl = new CardLayout();
		this.cardPanelForActions = new JPanel(actionCl);
		buildButtonsAndInfoScreens(this.actionButtonGroup, buttonsPanel, this.cardPanelForActions, this.actionCl, "actions.json");
		// Same seeding as the calibration tab: the first loaded button's title becomes the stored
		// action choice, which needs actions.json to load at least one entry.
		this.currentSelectedAction = this.actionButtonGroup.getSelection().getActionCommand();
		this.actionCl.first(this.cardPanelForActions);
		rightPanel.add(this.cardPanelForActions);
		rightPanel.add(Box.createVerticalGlue());
		rightPanel.add(logoPanel());

		// add panels
		actionsPanel.add(leftPanel);
		actionsPanel.add(new JSeparator(JSeparator.VERTICAL));
		actionsPanel.add(Box.createHorizontalStrut(18));
		actionsPanel.add(rightPanel);
	}
	
	/**
	 * Third copy of the tab layout, for operations.json, recording into currentSelectedOperation.
	 * The three tab builders differ only in the fields and file they use.
	 */
	private void buildOperationPanel(JPanel operationPanel){

		operationPanel.setLayout(new BoxLayout(operationPanel, BoxLayout.X_AXIS));

		// create left and right panels
		JPanel leftPanel = new JPanel();
		JPanel rightPanel = new JPanel();
		
		leftPanel.setPreferredSize(new Dimension(342,540));
		rightPanel.setPreferredSize(new Dimension(322,540));

		// add buttons left side
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	
		// actions list with buttons
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 16));
		buttonsPanel.setPreferredSize(new Dimension(342,320));
		leftPanel.add(buttonsPanel);
		leftPanel.add(Box.createVerticalGlue());
		
		// add Button "Save as selected"
		leftPanel.add(addActionButton("Save as selected"));
		leftPanel.add(Box.createRigidArea(new Dimension(0,48)));
		
		// add Card layout button on right side
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		this.operationCl = new CardLayout();
		this.cardPanelForOperations = new JPanel(operationCl);
		buildButtonsAndInfoScreens(this.operationButtonGroup, buttonsPanel, this.cardPanelForOperations, this.operationCl, "operations.json");
		// Needs operations.json to load at least one entry, so the group has a selection to read
		// here.
		this.currentSelectedOperation = this.operationButtonGroup.getSelection().getActionCommand();
		this.operationCl.first(this.cardPanelForOperations);
		rightPanel.add(this.cardPanelForOperations);
		rightPanel.add(Box.createVerticalGlue());
		rightPanel.add(logoPanel());

		// add panels
		operationPanel.add(leftPanel);
		operationPanel.add(new JSeparator(JSeparator.VERTICAL));
		operationPanel.add(Box.createHorizontalStrut(18));
		operationPanel.add(rightPanel);
	}
	
	
	
	// Add "Save as selected" button to main panel --------------------------------------------------------------------
	private JPanel addActionButton(String buttonText){
	
		// Builds a save button; each tab gets its own instance, but all read the same fields when
		// clicked. The click takes the selection stored for the currently shown tab, writes it as
		// the contribution's node id and calls openView, which finds an id differing from "start"
		// and replaces the whole start panel with that node's panel.
		JButton addActionBtn = new JButton(buttonText);
		// Preferred, minimum and maximum are all 302 x 44 so the box layouts neither stretch nor
		// shrink the button.
		addActionBtn.setPreferredSize(new Dimension(302,44));
		addActionBtn.setMinimumSize(new Dimension(302,44));
		addActionBtn.setMaximumSize(new Dimension(302,44));
		addActionBtn.addActionListener(new ActionListener(){
		      public void actionPerformed(ActionEvent e) {
		    	  // The tab index, not the button that was clicked, picks the stored selection; a
		    	  // click can only come from the visible tab, so both agree.
		    	  if(tabbedPane.getSelectedIndex() == 0){
					// setNodeId runs before openView so that openView reads the new id and, seeing
					// it differ from currentUI, rebuilds.
					provider.get().setNodeId(currentSelectedCalibrationAction);
			        openView(provider.get()); 
		    	  }
		    	  else if(tabbedPane.getSelectedIndex() == 1){
						provider.get().setNodeId(currentSelectedAction);
				        openView(provider.get()); 
		    	  }
		    	  else if(tabbedPane.getSelectedIndex() == 2){
						provider.get().setNodeId(currentSelectedOperation);
				        openView(provider.get()); 
		    	  }
		    	  else{
		    		  // Any index outside 0..2 only logs and leaves the node id unchanged.
		    		  System.err.println("Unknown Tab-Index: " + tabbedPane.getSelectedIndex());
		    	  }
		      }
		    });

		JPanel addActionBtnWrapperPanel = new JPanel();
		// Centered FlowLayout with no gaps inside a fixed 342 x 44 wrapper centers the 302-pixel
		// button in the 342-pixel left column.
		addActionBtnWrapperPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		addActionBtnWrapperPanel.setPreferredSize(new Dimension(342,44));
		addActionBtnWrapperPanel.setMinimumSize(new Dimension(342,44));
		addActionBtnWrapperPanel.setMaximumSize(new Dimension(342,44));
		addActionBtnWrapperPanel.add(addActionBtn);
		return addActionBtnWrapperPanel;
	}
	

	// Add buttons and info panels to panel ---------------------------------------------------------------------------
	private void buildButtonsAndInfoScreens(ButtonGroup buttonGroup, JPanel addButtonsTo, JPanel cardPanel, CardLayout cl, String dataFile){
		
        // get project data from JSON
        try{
            // Reads a JSON array from a resource in this package. Each element must hold a
            // "button" object with "icon" and "title", and an "info" object with "title",
            // "header", "image" and "footer". Each element yields one toggle button in
            // addButtonsTo and one card in cardPanel, in array order.
            URL fileURL = this.getClass().getResource("/com/soldemex/flexfeeder/impl/"+dataFile);
            // The JSONArray constructor consumes the whole stream before close() runs.
            JSONTokener tokener = new JSONTokener(fileURL.openStream());
            // The top-level JSON value must be an array; anything else raises JSONException,
            // handled below.
            JSONArray actions = new JSONArray(tokener);            
            tokener.close();
            
            for (int i=0; i < actions.length(); i++){

	            JSONObject action = actions.getJSONObject(i);
	            // getJSONObject throws when the key is missing or is not an object, ending the
	            // loop at this entry.
	            JSONObject button = action.getJSONObject("button");
	            JSONObject info = action.getJSONObject("info");

	            // Only the first entry starts selected, so with a non-empty array the group begins
	            // with exactly one selection, which the tab builders read right after this call.
	            Boolean select = false;
	            if(i==0) select = true;
	            
	            // add buttons to panel
	            addButtonsTo.add(button(buttonGroup, button, select, cardPanel, cl));

	            // add card layout
	            JPanel cardTempPanel = new JPanel(); 
	            cardTempPanel.setLayout(new BoxLayout(cardTempPanel, BoxLayout.X_AXIS));
	            // The info box is wrapped in its own X-axis panel, one per entry, before being
	            // registered as a card.
	            cardTempPanel.add(infoScreen(info));
	            // The card is named by the info title, while the button's action command is the
	            // button title. The click handler shows the card whose name equals the action
	            // command, so the two titles must match or the visible card does not change.
	            // Example: a button titled "Dispense" switches only to a card added as "Dispense".
	            cardPanel.add(cardTempPanel, (String) info.get("title"));
            }
        }
        catch(JSONException error){
        	// A malformed file or an entry lacking a required key stops the loop here; buttons and
        	// cards added before the failure stay in place.
        	error.printStackTrace(); // no JSON
        } 
        catch(IOException error){
        	// Every IOException path in the try block occurs before the loop, so no button or card
        	// is added.
        	error.printStackTrace(); // no file
        } 
	}

	// Logo Panel -----------------------------------------------------------------------------------------------------
	private JPanel logoPanel(){
		// Loads the logo image from this package and pins both the label and its panel to 322 x
		// 42, the right column's width, with the image right-aligned in the label.
		JLabel logo = new JLabel(new ImageIcon(this.getClass().getResource("/com/soldemex/flexfeeder/impl/img/flexfeeder_Logo_160px.png")), JLabel.RIGHT);
		JPanel logoPanel = new JPanel();
		logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
        logoPanel.setPreferredSize(new Dimension(322,42));
        logoPanel.setMinimumSize(new Dimension(322,42));
        logoPanel.setMaximumSize(new Dimension(322,42));
        logo.setPreferredSize(new Dimension(322,42));
        logo.setMinimumSize(new Dimension(322,42));
        logo.setMaximumSize(new Dimension(322,42));
		logoPanel.add(logo);
		return logoPanel;
	}

	// Build a standard button ----------------------------------------------------------------------------------------
	
	private void setCurrentSelection(String selection){
		// Records a toggle-button choice in the selection field of the tab currently shown. It is
		// called from the button handler right after the card switch, so the stored value and the
		// visible card stay in step.
		if(tabbedPane.getSelectedIndex() == 0){
			this.currentSelectedCalibrationAction = selection;
		}
		else if(tabbedPane.getSelectedIndex() == 1){
			this.currentSelectedAction = selection;
		}
		else if(tabbedPane.getSelectedIndex() == 2){
			this.currentSelectedOperation = selection;		}
		else{		  
			// An index outside 0..2 only logs; no field changes.
			System.err.println("Unknown Tab-Index: " + tabbedPane.getSelectedIndex());
		}
	}
	
	/**
	 * Builds one 88 x 88 icon toggle button with a caption below it, registers it in the tab's
	 * button group so only one button per tab is selected, and wires it to switch the card and
	 * record the choice.
	 */
	private Box button(ButtonGroup buttonGroup, JSONObject button, Boolean select, JPanel cardPanel, CardLayout cl){
		
		Box buttonBox = Box.createVerticalBox();
		buttonBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The "icon" value is a classpath path. The selected-state icon uses the same path with
		// ".png" replaced by "_active.png", e.g. "x.png" becomes "x_active.png", so both images
		// must exist side by side. replace acts on every ".png" in the path, not only the
		// extension.
		URL icon = this.getClass().getResource((String) button.get("icon"));
		URL iconActive = this.getClass().getResource(((String) button.get("icon")).replace(".png", "_active.png"));
		
		JToggleButton b = new JToggleButton(new ImageIcon(icon));
		// The selected icon shows while the toggle is on, so the active image marks the current
		// choice within the group.
		b.setSelectedIcon(new ImageIcon(iconActive));
		b.setBackground(Color.WHITE);
		b.setPreferredSize(new Dimension(88,88));
		b.setMinimumSize(new Dimension(88,88));
		b.setMaximumSize(new Dimension(88,88));
		// The action command carries the button title. The handler passes it to both the card
		// layout and setCurrentSelection, and the save button later writes it as the node id.
		b.setActionCommand((String) button.get("title"));
		// UIManager.put changes the look-and-feel default for every toggle button created or
		// updated afterwards, not just this one. updateComponentTreeUI then reapplies the UI so
		// this button picks up the new border at once.
		UIManager.put("ToggleButton.border", BorderFactory.createLineBorder(new Color(86,160,211),2));
		SwingUtilities.updateComponentTreeUI(b);

		b.addActionListener(new ActionListener() {
			 @Override
		     public void actionPerformed(ActionEvent e) {
				 // The card switch happens first, then the stored selection for the shown tab is
				 // updated.
				 cl.show(cardPanel, e.getActionCommand());
				 setCurrentSelection(e.getActionCommand());
		     }
		 });
		
		buttonGroup.add(b);

		// setSelected on the group marks this button and deselects any other in the same group;
		// only the first JSON entry gets this.
		if(select) buttonGroup.setSelected(b.getModel(), true);
		
		// The html wrapper lets long titles wrap inside the fixed 88 x 36 caption, centered
		// horizontally and aligned to the top.
		JLabel label = new JLabel("<html>"+button.get("title")+"</html>");
			label.setPreferredSize(new Dimension(88,36));
			label.setMinimumSize(new Dimension(88,36));
			label.setMaximumSize(new Dimension(88,36));
			// Captions use 12 pt DejaVu Sans; the info screens use the same family at 13 and 18
			// pt.
			label.setFont(new Font("DejaVu Sans",Font.PLAIN,12));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setVerticalAlignment(SwingConstants.TOP);
		
		buttonBox.add(b);
		buttonBox.add(Box.createRigidArea(new Dimension(0,10)));
		buttonBox.add(label);
		return buttonBox;
	}
	
	
	// Build a standard info screen -----------------------------------------------------------------------------------
	private Box infoScreen(JSONObject info){
		
		// Stacks the title at 18 pt, the html header, an optional image and the html footer
		// vertically, separated by fixed gaps.
		Box infoBox = Box.createVerticalBox();
    	infoBox.setOpaque(true);
    	infoBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    	
    	JLabel title, header, img, footer;
	    	title = new JLabel((String) info.get("title"));
	        title.setFont(new Font("DejaVu Sans",Font.PLAIN,18));

    	    header = new JLabel("<html>"+info.get("header")+"</html>");
    	    header.setFont(new Font("DejaVu Sans",Font.PLAIN,13));
    		
    		img = new JLabel("");
    		// An empty "image" string means no picture: the label keeps its empty placeholder and
    		// is not added below. Any non-empty value is loaded as a classpath resource and shown
    		// centered in a 322 x 200 box.
    		if(!((String) info.get("image")).equals("")){
    	    	img = new JLabel(new ImageIcon(this.getClass().getResource((String) info.get("image"))), JLabel.CENTER);
    	        img.setPreferredSize(new Dimension(322,200));
    	        img.setMinimumSize(new Dimension(322,200));
    	        img.setMaximumSize(new Dimension(322,200));
    		}
    	
    	    footer = new JLabel("<html>"+info.get("footer")+"</html>");
    	    footer.setFont(new Font("DejaVu Sans",Font.PLAIN,13));

    	    infoBox.add(Box.createRigidArea(new Dimension(0,12)));
    	    infoBox.add(title);
    	    infoBox.add(Box.createRigidArea(new Dimension(0,8)));
    	    infoBox.add(header);
    	    infoBox.add(Box.createRigidArea(new Dimension(0,8)));
    	    // Same test as above, so the image and its trailing gap are added only when an image
    	    // path was given.
    	    if(!((String) info.get("image")).equals("")){
    	    	infoBox.add(img);
    	    	infoBox.add(Box.createRigidArea(new Dimension(0,8)));
    	    }
    	    infoBox.add(footer);
    	    // Glue last keeps the text top-aligned when the card is taller than its content.
    	    infoBox.add(Box.createVerticalGlue());

		return infoBox;
	}
	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Node: Request next position ---------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForRequestNextPosition() {
	    // Builds the Request next position panel: title row with feeder selector, a description,
	    // and two labeled combo rows for the part pose and part pose above variables. The combos
	    // start empty here; updateView fills them right after createView returns.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    // The h2 markup sizes the title; its top alignment keeps it level with the selector panel,
	    // also top-aligned, in the X-axis title row.
	    JLabel titleLabel = new JLabel("<html><h2>Request next position</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    // feederSelector() replaces feederSelectorComboBox with a fresh, empty combo belonging to
	    // this panel.
	    titlePanel.add(feederSelector());
	    // titlePanel is already assigned at this point, so the propagate call can both fill the
	    // new combo and color this panel's title row.
	    propagateFeederDropdown();
    
	    JPanel descPanel = new JPanel();
		descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
		descPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JLabel descLabel = new JLabel("<html>Gets the next calibration information from the feeder in order to generate the next robot poses. These are stored in two variables:  the &quot;part pose above&quot;  is used to approach the final calibration pose on the working area, i.e. &quot;part pose&quot;.</html>");
			descPanel.add(descLabel);
	    
	    this.partPosePanel = new JPanel();
	    partPosePanel.setLayout(new BoxLayout(partPosePanel, BoxLayout.X_AXIS));
	    partPosePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    // Rows are pinned to 685 x 40 in all three size hints so the vertical box layout keeps
	    // every row the same height.
	    partPosePanel.setPreferredSize(new Dimension(685,40));
	    partPosePanel.setMinimumSize(new Dimension(685,40));
	    partPosePanel.setMaximumSize(new Dimension(685,40));
	    	    
	    	JLabel partPoseLabel = new JLabel("Part pose:");
		    partPoseLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		    partPoseLabel.setMaximumSize(new Dimension(140, 40));
	    	partPosePanel.add(partPoseLabel);
		    partPosePanel.add(Box.createHorizontalStrut(20));
	    	this.partPoseVariablesComboBox = new JComboBox<String>();
	    	// Only a maximum is set, capping the combo at 288 x 32 while the 140-pixel label and
	    	// 20-pixel strut take the left part of the row.
	    	this.partPoseVariablesComboBox.setMaximumSize(new Dimension(288,32));
	    	this.partPoseVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		    partPosePanel.add(this.partPoseVariablesComboBox);
			    
	    this.partPoseAbovePanel = new JPanel();
	    this.partPoseAbovePanel.setLayout(new BoxLayout(this.partPoseAbovePanel, BoxLayout.X_AXIS));
	    this.partPoseAbovePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.partPoseAbovePanel.setPreferredSize(new Dimension(685,40));
	    this.partPoseAbovePanel.setMinimumSize(new Dimension(685,40));
	    this.partPoseAbovePanel.setMaximumSize(new Dimension(685,40));
	    	    
	    	JLabel partPoseAboveLabel = new JLabel("Part pose above:");
	    	partPoseAboveLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	partPoseAboveLabel.setMaximumSize(new Dimension(140, 40));
	    	this.partPoseAbovePanel.add(partPoseAboveLabel);
	    	this.partPoseAbovePanel.add(Box.createHorizontalStrut(20));
	    	this.partPoseAboveVariablesComboBox = new JComboBox<String>();
	    	this.partPoseAboveVariablesComboBox.setMaximumSize(new Dimension(288,32));
	    	this.partPoseAboveVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	this.partPoseAbovePanel.add(this.partPoseAboveVariablesComboBox);
	    
	    JLabel headerText = new JLabel();
	    headerText.setText("<html><strong>Lorem ipsum</strong> dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. At vero eos et accusam et justo duo dolores et ea rebum. Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet.</html>");
	    headerText.setVerticalAlignment(JLabel.TOP);
	    
	    JLabel footerText = new JLabel();
	    footerText.setText("<html>Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. At vero eos et accusam et justo duo dolores et ea rebum. Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet.</html>");
	    footerText.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(descPanel);
	    panel.add(Box.createRigidArea(new Dimension(0,30)));
	    panel.add(this.partPosePanel);
	    panel.add(Box.createVerticalStrut(20));
	    panel.add(this.partPoseAbovePanel);
	    panel.add(Box.createVerticalStrut(20));
	    // The glue absorbs the remaining height so the panel from Util.logoPanelBig() sits at the
	    // bottom.
	    panel.add(Box.createVerticalGlue());
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    // add listener
	    addPartPoseAboveComboBoxEventListener();
	    addPartPoseComboBoxEventListener();
	    
	    return panel;
	  }
	
	/**
	 * Refills the part pose combo with an empty placeholder followed by every variable's toString,
	 * then selects the entry whose text equals the contribution's stored part pose name. Example:
	 * variables [p1, p2, p3] with stored "p2" give items ["", p1, p2, p3] and index 2; stored "p9"
	 * matches nothing, so index stays 0 and the stored name is cleared to "". The listener is then
	 * re-added and the row recolored.
	 */
	public void updatePartPoseVariables(Object[] variables){
		
		// create local variables
		Boolean variableFound = false;
		Integer index = 0;

		// disable listener
    	for (ItemListener il : this.partPoseVariablesComboBox.getItemListeners()) {
    		// Listeners come off first because removeAllItems, the first addItem into the empty
    		// model and setSelectedIndex all fire item events. Left attached, the listener would
    		// write "" into the contribution before the stored name is compared in the loop below.
    		this.partPoseVariablesComboBox.removeItemListener(il);
        }
    	
    	// disable combo box
    	this.partPoseVariablesComboBox.setEnabled(false);
    	
		// remove duplicates
    	this.partPoseVariablesComboBox.removeAllItems();
    	// Placeholder at index 0, which is also the fallback selection and the state that triggers
    	// the row highlight.
    	this.partPoseVariablesComboBox.addItem("");

    	// update combo box
		for(int i=0; i < variables.length; i++){
			this.partPoseVariablesComboBox.addItem(variables[i].toString());
			// The match is by text, so it depends on a variable's toString equalling the name
			// stored in the contribution.
			if(variables[i].toString().equals(provider.get().getPartPoseVariable())){
				variableFound = true;
				// i+1 shifts past the placeholder. If several variables share the stored text, the
				// last one wins, since the loop keeps overwriting index.
				index = i+1;
			}
		}

    	if(provider.get().getPartPoseVariable() == "" || !variableFound){
    		// Clears a stored name no longer among the variables, so the contribution matches the
    		// placeholder shown.
    		provider.get().setPartPoseVariable("");
    	}
    	
		// select variable
    	this.partPoseVariablesComboBox.setSelectedIndex(index); 
    	
    	// enable combo box
    	this.partPoseVariablesComboBox.setEnabled(true);
    	
    	// enable listener
    	addPartPoseComboBoxEventListener();
    	
		// colorize background
    	updatePartPoseBackground();		
	}

	/**
	 * Same refill procedure as updatePartPoseVariables, applied to the part pose above combo and
	 * the contribution's part pose above name, including the placeholder at index 0 and the reset
	 * of a name no longer present.
	 */
	public void updatePartPoseAboveVariables(Object[] variables){
		
		// create local variables
		Boolean variableFound = false;
		Integer index = 0;

		// disable listener
    	for (ItemListener il : this.partPoseAboveVariablesComboBox.getItemListeners()) {
    		// Detached for the same reason as in updatePartPoseVariables: the refill itself fires
    		// item events.
    		this.partPoseAboveVariablesComboBox.removeItemListener(il);
        }
    	
    	// disable combo box
    	this.partPoseAboveVariablesComboBox.setEnabled(false);
    	
		// remove duplicates
    	this.partPoseAboveVariablesComboBox.removeAllItems();
    	this.partPoseAboveVariablesComboBox.addItem(""); // for "please select" hint

    	// update combo box
		for(int i=0; i < variables.length; i++){
			this.partPoseAboveVariablesComboBox.addItem(variables[i].toString());
			if(variables[i].toString().equals(provider.get().getPartPoseAboveVariable())){
				variableFound = true;
				index = i+1;
			}
		}
    	
    	if(provider.get().getPartPoseAboveVariable() == "" || !variableFound){
    		provider.get().setPartPoseAboveVariable("");
    	}
    	
		// select variable
    	this.partPoseAboveVariablesComboBox.setSelectedIndex(index); 
    	
    	// enable combo box
    	this.partPoseAboveVariablesComboBox.setEnabled(true);
    	
    	// enable listener
    	addPartPoseAboveComboBoxEventListener();
    	
		// colorize background
    	updatePartPoseAboveBackground();		
	}
	
	/**
	 * Writes the newly selected text into the contribution on each SELECTED event; choosing the
	 * placeholder stores "", which the update method also treats as no variable. The DESELECTED
	 * half of a change is ignored, and the row color is refreshed whether or not a write happened.
	 */
	private void addPartPoseComboBoxEventListener(){
    	this.partPoseVariablesComboBox.addItemListener(new ItemListener() {
    	    public void itemStateChanged(ItemEvent itemEvent) {
    	        int state = itemEvent.getStateChange();
    	        if (state == ItemEvent.SELECTED) {
    	        	// The count check guards getSelectedItem against an empty combo.
    	        	if(partPoseVariablesComboBox.getItemCount() > 0){
    	        		String selected = partPoseVariablesComboBox.getSelectedItem().toString();
    		        	provider.get().setPartPoseVariable(selected);
    	        	}
    		        updatePartPoseBackground();
    	        }
    	    }
    	});		
	}
	
	/**
	 * Same pattern for the part pose above combo: SELECTED events store the chosen text, and the
	 * row color follows.
	 */
	private void addPartPoseAboveComboBoxEventListener(){
    	this.partPoseAboveVariablesComboBox.addItemListener(new ItemListener() {
    	    public void itemStateChanged(ItemEvent itemEvent) {
    	        int state = itemEvent.getStateChange();
    	        if (state == ItemEvent.SELECTED) {
    	        	if(partPoseAboveVariablesComboBox.getItemCount() > 0){
	    	        	String selected = partPoseAboveVariablesComboBox.getSelectedItem().toString();
	    	        	provider.get().setPartPoseAboveVariable(selected);
    	        	}
		        	updatePartPoseAboveBackground();		
    	        }
    	    }
    	});		
	}
	
	/**
	 * Highlights the row while index 0, the empty placeholder, is selected, and turns it white
	 * once a variable is picked. An empty combo reports -1, which also gives white.
	 */
	public void updatePartPoseBackground(){
		if(this.partPoseVariablesComboBox.getSelectedIndex() == 0){
			this.partPosePanel.setBackground(new Color (255, 255, 112));
		}
		else{
			this.partPosePanel.setBackground(Color.WHITE);
		}
	}
	
	/**
	 * Same rule for the part pose above row.
	 */
	public void updatePartPoseAboveBackground(){
		if(this.partPoseAboveVariablesComboBox.getSelectedIndex() == 0){
			this.partPoseAbovePanel.setBackground(new Color (255, 255, 112));
		}
		else{
			this.partPoseAbovePanel.setBackground(Color.WHITE);
		}
	}
	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Node: Send part placed --------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForSendPartPlaced() {
	    // Static panel: title row with feeder selector, a help text and the logo. It owns no
	    // combos, so updateView refreshes only its feeder dropdown.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Send part placed</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>The last saved placing position is sent to the feeder for further processing. Next a new picture is snapped and the object detection on that picture is executed.</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }
	
	// -----------------------------------------------------------------------------------------------------------------
	// Node: Store actual pose -------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForStoreActualPose() {
	    // Same static layout as Send part placed with its own help text; its id has no branch in
	    // updateView, so only the feeder dropdown is refreshed.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Store actual pose</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>The current robot pose is measured and stored. This placing position will be sent to the feeder later (see FFX send part placed).</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }
	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Node: Get part pose -----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForGetPartPose() {
	    // Builds three labeled combo rows for part index, part pose and part pose above, then a
	    // separator and a help label. It reassigns the same row and combo fields as Request next
	    // position, so the shared update methods refill whatever this panel created.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Get part pose</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());
	    // Unlike Request next position, this builder leaves the feeder dropdown empty; the
	    // propagateFeederDropdown call at the end of updateView fills it.
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));

	    JPanel descPanel = new JPanel();
		descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
		descPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JLabel descLabel = new JLabel("<html>Gets and stores the coordinates of the next part to grab from the working area.</html>");
			descLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			descPanel.add(descLabel);
	    panel.add(descPanel);
	    panel.add(Box.createRigidArea(new Dimension(0,30)));
	    
	    // Part index row first, so the three combos read top to bottom as index, pose and pose
	    // above.
	    this.partIndexPanel = new JPanel();
	    this.partIndexPanel.setLayout(new BoxLayout(partIndexPanel, BoxLayout.X_AXIS));
	    this.partIndexPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.partIndexPanel.setPreferredSize(new Dimension(685,40));
	    this.partIndexPanel.setMinimumSize(new Dimension(685,40));
	    this.partIndexPanel.setMaximumSize(new Dimension(685,40));
	    	    
		    JLabel lbl = new JLabel("Part index:");
		    lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
			lbl.setMaximumSize(new Dimension(140, 40));
		    this.partIndexPanel.add(lbl);
		    this.partIndexPanel.add(Box.createHorizontalStrut(20));
		    this.partIndexVariablesComboBox = new JComboBox<String>();
		    this.partIndexVariablesComboBox.setMaximumSize(new Dimension(288,32));
		    this.partIndexVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.partIndexPanel.add(this.partIndexVariablesComboBox);
	    

	    this.partPosePanel = new JPanel();
	    partPosePanel.setLayout(new BoxLayout(partPosePanel, BoxLayout.X_AXIS));
	    partPosePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    partPosePanel.setPreferredSize(new Dimension(685,40));
	    partPosePanel.setMinimumSize(new Dimension(685,40));
	    partPosePanel.setMaximumSize(new Dimension(685,40));
	    	    
	    	JLabel partPoseLabel = new JLabel("Part pose:");
		    partPoseLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		    partPoseLabel.setMaximumSize(new Dimension(140, 40));
	    	partPosePanel.add(partPoseLabel);
		    partPosePanel.add(Box.createHorizontalStrut(20));
	    	this.partPoseVariablesComboBox = new JComboBox<String>();
	    	this.partPoseVariablesComboBox.setMaximumSize(new Dimension(288,32));
	    	this.partPoseVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		    partPosePanel.add(this.partPoseVariablesComboBox);
			    
	    this.partPoseAbovePanel = new JPanel();
	    this.partPoseAbovePanel.setLayout(new BoxLayout(this.partPoseAbovePanel, BoxLayout.X_AXIS));
	    this.partPoseAbovePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.partPoseAbovePanel.setPreferredSize(new Dimension(685,40));
	    this.partPoseAbovePanel.setMinimumSize(new Dimension(685,40));
	    this.partPoseAbovePanel.setMaximumSize(new Dimension(685,40));
	    	    
	    	JLabel partPoseAboveLabel = new JLabel("Part pose above:");
	    	partPoseAboveLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	partPoseAboveLabel.setMaximumSize(new Dimension(140, 40));
	    	this.partPoseAbovePanel.add(partPoseAboveLabel);
	    	this.partPoseAbovePanel.add(Box.createHorizontalStrut(20));
	    	this.partPoseAboveVariablesComboBox = new JComboBox<String>();
	    	this.partPoseAboveVariablesComboBox.setMaximumSize(new Dimension(288,32));
	    	this.partPoseAboveVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
	    	this.partPoseAbovePanel.add(this.partPoseAboveVariablesComboBox);
	    
	    JLabel headerText = new JLabel();
	    headerText.setText("<html><strong>Part index: </strong>Index of the next part to grab in the list of available parts.<br><br><strong>Part pose: </strong>Its pose.<br><br><strong>Part pose aboved: </strong>Its hovered pose that is used for the robot approaching this part.</html>");
	    headerText.setVerticalAlignment(JLabel.TOP);
	    
	    JLabel footerText = new JLabel();
	    footerText.setText("<html>Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. At vero eos et accusam et justo duo dolores et ea rebum. Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet.</html>");
	    footerText.setVerticalAlignment(JLabel.TOP);
	    
	    // The rows go directly under the description; the help text sits below a separator after
	    // the glue.
	    panel.add(this.partIndexPanel);
	    panel.add(Box.createVerticalStrut(20));
	    panel.add(this.partPosePanel);
	    panel.add(Box.createVerticalStrut(20));
	    panel.add(this.partPoseAbovePanel);
	    panel.add(Box.createVerticalStrut(20));
	    panel.add(Box.createVerticalGlue());
	    panel.add(new JSeparator(SwingConstants.HORIZONTAL));
	    panel.add(headerText);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    // add listener
	    addPartIndexComboBoxEventListener();
	    addPartPoseAboveComboBoxEventListener();
	    addPartPoseComboBoxEventListener();
	    
	    return panel;
	  }
	
	/**
	 * Same placeholder-first refill as the part pose combo, matched against the contribution's
	 * part index name; both Get part pose and Get part layer use it. Example: an empty variable
	 * array leaves only the placeholder, selects index 0 and clears the stored name.
	 */
	public void updatePartIndexVariables(Object[] variables){
		
		// create local variables
		Boolean variableFound = false;
		Integer index = 0;

		// disable listener
    	for (ItemListener il : this.partIndexVariablesComboBox.getItemListeners()) {
    		// Detached so the item events raised by the refill do not overwrite the stored part
    		// index name.
    		this.partIndexVariablesComboBox.removeItemListener(il);
        }
    	
    	// disable combo box
    	this.partIndexVariablesComboBox.setEnabled(false);
    	
		// remove duplicates
    	this.partIndexVariablesComboBox.removeAllItems();
    	this.partIndexVariablesComboBox.addItem("");

    	// update combo box
		for(int i=0; i < variables.length; i++){
			// Items are the variables' toString texts in the order returned by getAllVariables().
			this.partIndexVariablesComboBox.addItem(variables[i].toString());
			if(variables[i].toString().equals(provider.get().getPartIndexVariable())){
				variableFound = true;
				index = i+1;
			}
		}

    	if(provider.get().getPartIndexVariable() == "" || !variableFound){
    		provider.get().setPartIndexVariable("");
    	}
    	
		// select variable
    	this.partIndexVariablesComboBox.setSelectedIndex(index); 
    	
    	// enable combo box
    	this.partIndexVariablesComboBox.setEnabled(true);
    	
    	// enable listener
    	addPartIndexComboBoxEventListener();
    	
		// colorize background
    	updatePartIndexBackground();		
	}

	/**
	 * Stores the selected text as the part index name on SELECTED events and recolors the row.
	 */
	private void addPartIndexComboBoxEventListener(){
    	this.partIndexVariablesComboBox.addItemListener(new ItemListener() {
    	    public void itemStateChanged(ItemEvent itemEvent) {
    	        int state = itemEvent.getStateChange();
    	        if (state == ItemEvent.SELECTED) {
    	        	if(partIndexVariablesComboBox.getItemCount() > 0){
    	        		String selected = partIndexVariablesComboBox.getSelectedItem().toString();
    		        	provider.get().setPartIndexVariable(selected);
    	        	}
    		        updatePartIndexBackground();
    	        }
    	    }
    	});		
	}
	
	/**
	 * Highlight while the placeholder is selected; white otherwise, including -1 on an empty
	 * combo.
	 */
	public void updatePartIndexBackground(){
		if(this.partIndexVariablesComboBox.getSelectedIndex() == 0){
			this.partIndexPanel.setBackground(new Color (255, 255, 112));
		}
		else{
			this.partIndexPanel.setBackground(Color.WHITE);
		}
	}
	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Node: Get part layer ----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForGetPartLayer() {
	    // Builds the part index and part layer index combo rows plus a help label. The part index
	    // fields are the same ones Get part pose uses, so they belong to whichever of these panels
	    // was built last.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Get part layer</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));

	    JPanel descPanel = new JPanel();
		descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
		descPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JLabel descLabel = new JLabel("<html>Gets and stores the part layer index of the given part index.</html>");
			descLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			descPanel.add(descLabel);
	    panel.add(descPanel);
	    panel.add(Box.createRigidArea(new Dimension(0,30)));
	    
	    this.partIndexPanel = new JPanel();
	    this.partIndexPanel.setLayout(new BoxLayout(partIndexPanel, BoxLayout.X_AXIS));
	    this.partIndexPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.partIndexPanel.setPreferredSize(new Dimension(685,40));
	    this.partIndexPanel.setMinimumSize(new Dimension(685,40));
	    this.partIndexPanel.setMaximumSize(new Dimension(685,40));
	    	    
		    JLabel lbl = new JLabel("Part index:");
		    lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
			lbl.setMaximumSize(new Dimension(140, 40));
		    this.partIndexPanel.add(lbl);
		    this.partIndexPanel.add(Box.createHorizontalStrut(20));
		    // Recreated on each build, so the previous panel's part index combo is replaced in the
		    // shared field.
		    this.partIndexVariablesComboBox = new JComboBox<String>();
		    this.partIndexVariablesComboBox.setMaximumSize(new Dimension(288,32));
		    this.partIndexVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.partIndexPanel.add(this.partIndexVariablesComboBox);
	    
	    this.partLayerPanel = new JPanel();
	    this.partLayerPanel.setLayout(new BoxLayout(partLayerPanel, BoxLayout.X_AXIS));
	    this.partLayerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.partLayerPanel.setPreferredSize(new Dimension(685,40));
	    this.partLayerPanel.setMinimumSize(new Dimension(685,40));
	    this.partLayerPanel.setMaximumSize(new Dimension(685,40));
	    	    
	    	JLabel partLayerIndexLabel = new JLabel("Part layer index:");
		    partLayerIndexLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		    partLayerIndexLabel.setMaximumSize(new Dimension(140, 40));
	    	this.partLayerPanel.add(partLayerIndexLabel);
		    this.partLayerPanel.add(Box.createHorizontalStrut(20));
	    	this.partLayerIndexVariablesComboBox = new JComboBox<String>();
	    	this.partLayerIndexVariablesComboBox.setMaximumSize(new Dimension(288,32));
	    	this.partLayerIndexVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		    this.partLayerPanel.add(this.partLayerIndexVariablesComboBox);
			    
	    JLabel headerText = new JLabel();
	    headerText.setText("<html><strong>Part index: </strong>Index of the part in the list of available parts you wish to get the layer index.<br><br><strong>Layer index: </strong>The layer index of the given part.</html>");
	    headerText.setVerticalAlignment(JLabel.TOP);
	    
	    JLabel footerText = new JLabel();
	    footerText.setText("<html>Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. At vero eos et accusam et justo duo dolores et ea rebum. Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet.</html>");
	    footerText.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(this.partIndexPanel);
	    panel.add(Box.createVerticalStrut(20));
	    panel.add(this.partLayerPanel);
	    panel.add(Box.createVerticalStrut(20));
	    panel.add(Box.createVerticalGlue());
	    panel.add(new JSeparator(SwingConstants.HORIZONTAL));
	    panel.add(headerText);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    // add listener
	    addPartIndexComboBoxEventListener();
	    addPartLayerIndexComboBoxEventListener();
	    
	    return panel;
	  }
	
	/**
	 * Refills the part layer index combo with the placeholder and all variables, keeps the stored
	 * name only if it is still present, and selects it or else the placeholder.
	 */
	public void updatePartLayerIndexVariables(Object[] variables){
		
		// create local variables
		Boolean variableFound = false;
		Integer index = 0;

		// disable listener
    	for (ItemListener il : this.partLayerIndexVariablesComboBox.getItemListeners()) {
    		// Detached during the refill, as with the other variable combos.
    		this.partLayerIndexVariablesComboBox.removeItemListener(il);
        }
    	
    	// disable combo box
    	this.partLayerIndexVariablesComboBox.setEnabled(false);
    	
		// remove duplicates
    	this.partLayerIndexVariablesComboBox.removeAllItems();
    	this.partLayerIndexVariablesComboBox.addItem("");

    	// update combo box
		for(int i=0; i < variables.length; i++){
			this.partLayerIndexVariablesComboBox.addItem(variables[i].toString());
			if(variables[i].toString().equals(provider.get().getPartLayerIndexVariable())){
				variableFound = true;
				index = i+1;
			}
		}

    	if(provider.get().getPartLayerIndexVariable() == "" || !variableFound){
    		provider.get().setPartLayerIndexVariable("");
    	}
    	
		// select variable
    	this.partLayerIndexVariablesComboBox.setSelectedIndex(index); 
    	
    	// enable combo box
    	this.partLayerIndexVariablesComboBox.setEnabled(true);
    	
    	// enable listener
    	addPartLayerIndexComboBoxEventListener();
    	
		// colorize background
    	updatePartLayerIndexBackground();		
	}

	/**
	 * On SELECTED, stores the chosen text as the part layer index name and recolors the row.
	 */
	private void addPartLayerIndexComboBoxEventListener(){
    	this.partLayerIndexVariablesComboBox.addItemListener(new ItemListener() {
    	    public void itemStateChanged(ItemEvent itemEvent) {
    	        int state = itemEvent.getStateChange();
    	        if (state == ItemEvent.SELECTED) {
    	        	if(partLayerIndexVariablesComboBox.getItemCount() > 0){
    	        		String selected = partLayerIndexVariablesComboBox.getSelectedItem().toString();
    		        	provider.get().setPartLayerIndexVariable(selected);
    	        	}
    		        updatePartLayerIndexBackground();
    	        }
    	    }
    	});		
	}
	
	/**
	 * Highlights the layer row while the placeholder is selected.
	 */
	public void updatePartLayerIndexBackground(){
		if(this.partLayerIndexVariablesComboBox.getSelectedIndex() == 0){
			this.partLayerPanel.setBackground(new Color (255, 255, 112));
		}
		else{
			this.partLayerPanel.setBackground(Color.WHITE);
		}
	}
	
	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Node: Request completed -------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForRequestCompleted() {
	    // Builds the request done and request result combo rows, sized like the other variable
	    // pickers, plus a separator and help text.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Request completed</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));

	    JPanel descPanel = new JPanel();
		descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
		descPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			JLabel descLabel = new JLabel("<html>Gets and stores the actual communication thread status with respect to the ongoing request.</html>");
			descLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			descPanel.add(descLabel);
	    panel.add(descPanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    
	    this.requestDonePanel = new JPanel();
	    this.requestDonePanel.setLayout(new BoxLayout(requestDonePanel, BoxLayout.X_AXIS));
	    this.requestDonePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.requestDonePanel.setPreferredSize(new Dimension(685,40));
	    this.requestDonePanel.setMinimumSize(new Dimension(685,40));
	    this.requestDonePanel.setMaximumSize(new Dimension(685,40));
	    	    
		JLabel lbl = new JLabel("Request done:");
	    lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
		lbl.setMaximumSize(new Dimension(140, 40));
	    this.requestDonePanel.add(lbl);
	    this.requestDonePanel.add(Box.createHorizontalStrut(20));
	    this.requestDoneVariablesComboBox = new JComboBox<String>();
	    this.requestDoneVariablesComboBox.setMaximumSize(new Dimension(288,32));
	    this.requestDoneVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.requestDonePanel.add(this.requestDoneVariablesComboBox);
	    
	    this.requestResultPanel = new JPanel();
	    this.requestResultPanel.setLayout(new BoxLayout(requestResultPanel, BoxLayout.X_AXIS));
	    this.requestResultPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.requestResultPanel.setPreferredSize(new Dimension(685,40));
	    this.requestResultPanel.setMinimumSize(new Dimension(685,40));
	    this.requestResultPanel.setMaximumSize(new Dimension(685,40));
	    	    
	    	JLabel requestResultLabel = new JLabel("Request result:");
		    requestResultLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		    requestResultLabel.setMaximumSize(new Dimension(140, 40));
	    	this.requestResultPanel.add(requestResultLabel);
		    this.requestResultPanel.add(Box.createHorizontalStrut(20));
	    	this.requestResultVariablesComboBox = new JComboBox<String>();
	    	this.requestResultVariablesComboBox.setMaximumSize(new Dimension(288,32));
	    	this.requestResultVariablesComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		    this.requestResultPanel.add(this.requestResultVariablesComboBox);
			    
	    JLabel headerText = new JLabel();
	    headerText.setText("<html><strong>request done: </strong>Bool that holds current communication status of part request. It is stored to the selected variable<br><br><strong>request result: </strong>Bool that holds if current request has been executed successfully.</html>");
	    headerText.setVerticalAlignment(JLabel.TOP);
	    
	    JLabel footerText = new JLabel();
	    footerText.setText("<html>Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. At vero eos et accusam et justo duo dolores et ea rebum. Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet.</html>");
	    footerText.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(this.requestDonePanel);
	    panel.add(Box.createVerticalStrut(20));
	    panel.add(this.requestResultPanel);
	    panel.add(Box.createVerticalStrut(20));
	    panel.add(Box.createVerticalGlue());
	    panel.add(new JSeparator(SwingConstants.HORIZONTAL));
	    panel.add(headerText);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }

	
	/**
	 * Same refill as the other variable combos for the request done name: placeholder at 0,
	 * variables from 1, stored name kept only if found, then the listener is re-added and the
	 * background set.
	 */
	public void updateRequestDoneVariables(Object[] variables){
		
		// create local variables
		Boolean variableFound = false;
		Integer index = 0;

		// disable listener
    	for (ItemListener il : this.requestDoneVariablesComboBox.getItemListeners()) {
    		this.requestDoneVariablesComboBox.removeItemListener(il);
        }
    	
    	// disable combo box
    	this.requestDoneVariablesComboBox.setEnabled(false);
    	
		// remove duplicates
    	this.requestDoneVariablesComboBox.removeAllItems();
    	this.requestDoneVariablesComboBox.addItem("");
    	
    	// update combo box
		for(int i=0; i < variables.length; i++){
			this.requestDoneVariablesComboBox.addItem(variables[i].toString());
			if(variables[i].toString().equals(provider.get().getRequestDoneVariable())){
				variableFound = true;
				index = i+1;
			}
		}

    	// Clears a stored request done name that no longer appears among the variables.
    	if(provider.get().getRequestDoneVariable() == "" || !variableFound){
    		provider.get().setRequestDoneVariable("");
    	}
    	
    	// select variable
    	this.requestDoneVariablesComboBox.setSelectedIndex(index);
    	
    	// enable combo box
    	this.requestDoneVariablesComboBox.setEnabled(true);
    	
    	// enable listener
    	addRequestDoneComboBoxEventListener();
    	
		// colorize background
    	updateRequestDoneBackground();		
	}

	/**
	 * Mirror of updateRequestDoneVariables for the request result name and combo.
	 */
	public void updateRequestResultVariables(Object[] variables){
		
		// create local variables
		Boolean variableFound = false;
		Integer index = 0;

		// disable listener
    	for (ItemListener il : this.requestResultVariablesComboBox.getItemListeners()) {
    		this.requestResultVariablesComboBox.removeItemListener(il);
        }
    	
    	// disable combo box
    	this.requestResultVariablesComboBox.setEnabled(false);
    	
		// remove duplicates
    	this.requestResultVariablesComboBox.removeAllItems();
    	this.requestResultVariablesComboBox.addItem("");
    	
    	// update combo box
		for(int i=0; i < variables.length; i++){
			this.requestResultVariablesComboBox.addItem(variables[i].toString());
			if(variables[i].toString().equals(provider.get().getRequestResultVariable())){
				variableFound = true;
				index = i+1;
			}
		}
    	
    	// Clears a stored request result name that no longer appears among the variables.
    	if(provider.get().getRequestResultVariable() == "" || !variableFound){
    		provider.get().setRequestResultVariable("");
    	}
    	
    	// select variable
    	this.requestResultVariablesComboBox.setSelectedIndex(index);

    	// enable combo box
    	this.requestResultVariablesComboBox.setEnabled(true);
    	
    	// enable listener
    	addRequestResultComboBoxEventListener();
    	
		// colorize background
    	updateRequestResultBackground();		
	}
	
	/**
	 * Here the background refresh sits inside the non-empty check, so a SELECTED event on an empty
	 * combo neither stores nor recolors.
	 */
	private void addRequestDoneComboBoxEventListener(){
    	this.requestDoneVariablesComboBox.addItemListener(new ItemListener() {
    	    public void itemStateChanged(ItemEvent itemEvent) {
    	        int state = itemEvent.getStateChange();
    	        if (state == ItemEvent.SELECTED) {
    	        	if(requestDoneVariablesComboBox.getItemCount() > 0){
    	        		String selected = requestDoneVariablesComboBox.getSelectedItem().toString();
    		        	provider.get().setRequestDoneVariable(selected);
    		        	updateRequestDoneBackground();
    	        	}
    	        }
    	    }
    	});		
	}
	
	/**
	 * Same structure as the request done listener, writing the request result name.
	 */
	private void addRequestResultComboBoxEventListener(){
    	this.requestResultVariablesComboBox.addItemListener(new ItemListener() {
    	    public void itemStateChanged(ItemEvent itemEvent) {
    	        int state = itemEvent.getStateChange();
    	        if (state == ItemEvent.SELECTED) {
    	        	if(requestResultVariablesComboBox.getItemCount() > 0){
	    	        	String selected = requestResultVariablesComboBox.getSelectedItem().toString();
	    	        	provider.get().setRequestResultVariable(selected);
		    	        updateRequestResultBackground();		
    	        	}
    	        }
    	    }
    	});		
	}
	
	/**
	 * Highlights the request done row while its placeholder is selected.
	 */
	public void updateRequestDoneBackground (){
		if(this.requestDoneVariablesComboBox.getSelectedIndex() == 0){
			this.requestDonePanel.setBackground(new Color (255, 255, 112));
		}
		else{
			this.requestDonePanel.setBackground(Color.WHITE);
		}
	}
	
	/**
	 * Highlights the request result row while its placeholder is selected.
	 */
	public void updateRequestResultBackground (){
		if(this.requestResultVariablesComboBox.getSelectedIndex() == 0){
			this.requestResultPanel.setBackground(new Color (255, 255, 112));
		}
		else{
			this.requestResultPanel.setBackground(Color.WHITE);
		}
	}
	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Functionality of feeder selection ---------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	private void propagateFeederDropdown(){
		// Refills the feeder dropdown from the contribution's feeder list and selects the stored
		// feeder index. Example: list ["F1", "F2"] with stored index 1 selects "F2"; an empty list
		// leaves the dropdown empty. The stored index must lie within -1..length-1, because
		// JComboBox.setSelectedIndex throws for anything else.
		if(this.feederSelectorComboBox == null) return;
		// remove the listener
		for (ItemListener il : this.feederSelectorComboBox.getItemListeners()) {
			// Detaching matters beyond stray writes: the feeder listener calls updateView, which
			// calls back into this method.
			this.feederSelectorComboBox.removeItemListener(il);
		}
		// repopulate list and reset selection
		String[] feederList = provider.get().getFeederList();
		// Only a non-empty list touches the model; an empty array goes straight to clearing.
		if(feederList.length>0) {
			this.feederSelectorComboBox.setEnabled(false);
			this.feederSelectorComboBox.removeAllItems();
			// setModel swaps in a fresh model built from the array, so the items mirror the
			// current list exactly.
			this.feederSelectorComboBox.setModel(new DefaultComboBoxModel<String>(feederList));
			// Selecting by index ties the dropdown to the order returned by getFeederList().
			this.feederSelectorComboBox.setSelectedIndex(provider.get().getSelectedFeederIndex());
			// This enable is provisional: updateView sets the final enabled state from
			// getFeederSelectorMode() right after calling this method.
			this.feederSelectorComboBox.setEnabled(true);
		}
		else{
			// With no feeders the dropdown is emptied, and the title row color still comes from
			// updateFeederSelectBackground below.
			this.feederSelectorComboBox.removeAllItems();
		}
		// re-add the listener	
		addSelectFeederEventListener();
		// set background color
		updateFeederSelectBackground();
	}
	
	
	/**
	 * Reacts to any item event without checking its state, so one user change delivers a
	 * DESELECTED and a SELECTED event and runs this body twice; both read the already-updated
	 * selected index. Each run stores that index, recolors the title row and calls updateView, so
	 * parts that depend on feeder capabilities, such as the layer row, are refreshed.
	 */
	private void addSelectFeederEventListener(){
		this.feederSelectorComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
					System.err.println("Selected feeder index: " + String.valueOf(feederSelectorComboBox.getSelectedIndex()));
					// getSelectedIndex is -1 when the dropdown has no selection, and that value is
					// stored as it is.
					provider.get().setSelectedFeederIndex(feederSelectorComboBox.getSelectedIndex());
					updateFeederSelectBackground();
					// trigger GUI update because feeder capabilities may have changed
					updateView(provider.get().getNodeId());
				}
		});			
	}
	
	/** highlight the title background if the current feeder is not complete */
	private void updateFeederSelectBackground(){
		// Reads the feeder the contribution currently points to, so it must run after
		// setSelectedFeederIndex for the color to follow a new choice. It colors the titlePanel
		// field, the title row of the panel built last.
		System.err.println("updateFeederSelectBackground: " + String.valueOf(provider.get().getSelectedFeederIndex()));
		// isComplete() of the feeder returned by currentFeeder() alone decides the color.
		if(provider.get().currentFeeder().isComplete()){
			// Conditions are met. Set background normal.
			System.err.println("updateFeederSelectBackground: complete");
			this.titlePanel.setBackground(Color.WHITE);
		}
		else{
			// Conditions are not met. Highlight background.
			System.err.println("updateFeederSelectBackground: not complete");
			this.titlePanel.setBackground(new Color (255, 255, 112));
		}
	}

	/** create select feeder component assuming it is added to a BoxLayout */
	private JPanel feederSelector(){
		// Creates a new selector panel and combo on each call and stores both in fields, so the
		// previous panel's dropdown is no longer reachable from here. The panel is non-opaque so
		// the title row's background, set by updateFeederSelectBackground, shows behind the
		// dropdown and its caption.
		this.feederSelectorPanel = new JPanel();
	    this.feederSelectorPanel.setLayout(new BoxLayout(feederSelectorPanel, BoxLayout.Y_AXIS));
	    this.feederSelectorPanel.setAlignmentY(Component.TOP_ALIGNMENT);
	    this.feederSelectorPanel.setOpaque(false);
	    this.feederSelectorPanel.setPreferredSize(new Dimension(340, 55));
	    this.feederSelectorPanel.setMinimumSize(new Dimension(340, 55));
	    this.feederSelectorPanel.setMaximumSize(new Dimension(340, 55));
	    
	    this.feederSelectorComboBox = new JComboBox<String>();
	    this.feederSelectorComboBox.setPreferredSize(new Dimension(200, 32));
	    this.feederSelectorComboBox.setMinimumSize(new Dimension(200, 32));
	    this.feederSelectorComboBox.setMaximumSize(new Dimension(200, 32));
	    // Right alignment in the Y-axis box puts the combo and its caption flush with the right
	    // edge of the 340-pixel panel.
	    this.feederSelectorComboBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
	    this.feederSelectorPanel.add(this.feederSelectorComboBox);
	    
	    JLabel feederSelectorLabel = new JLabel("Select Feeder", SwingConstants.RIGHT);
	    feederSelectorLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
	    // The caption sits below the dropdown, capped at 160 x 32 and set in 11 pt.
	    feederSelectorLabel.setMaximumSize(new Dimension(160, 32));
	    feederSelectorLabel.setFont(new Font("DejaVu Sans",Font.PLAIN,11));
	    this.feederSelectorPanel.add(feederSelectorLabel);
	    
	    return feederSelectorPanel;
	  }

	
	
	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Node: Request Part ------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForRequestPart() {
	    // Builds the title row, a help text and the layer selection row. The feeder dropdown is
	    // filled during the build, and the layer row's visibility is set from the current feeder
	    // here and again on each updateView.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Request part</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>Triggers a new request for parts to grab. Depending on configurations in the other node this request can be delayed by a user defined condition (see node FFX start production).</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    // layer combo box
	    this.layerSelectionPanel = new JPanel();
	    this.layerSelectionPanel.setLayout(new BoxLayout(layerSelectionPanel, BoxLayout.X_AXIS));
	    this.layerSelectionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.layerSelectionPanel.setPreferredSize(new Dimension(685,40));
	    this.layerSelectionPanel.setMinimumSize(new Dimension(685,40));
	    this.layerSelectionPanel.setMaximumSize(new Dimension(685,40));
	    	    
	    	JLabel lbl = new JLabel("Layer selection:");
		    lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
		    lbl.setMaximumSize(new Dimension(140, 40));
	    	this.layerSelectionPanel.add(lbl);
		    this.layerSelectionPanel.add(Box.createHorizontalStrut(20));
	    	this.layerSelectionComboBox = new JComboBox<String>();
	    	this.layerSelectionComboBox.setMaximumSize(new Dimension(288,32));
	    	this.layerSelectionComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		    this.layerSelectionPanel.add(this.layerSelectionComboBox);
                
	    panel.add(this.titlePanel);
	    // Called after titlePanel and the new feeder combo exist, since it fills that combo and
	    // colors that title row.
	    propagateFeederDropdown();
	    panel.add(Box.createRigidArea(new Dimension(0,20)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createRigidArea(new Dimension(0,20)));
	    panel.add(this.layerSelectionPanel);
	    // currentFeeder() is read at build time; a later feeder change reaches this row through
	    // the feeder listener's call to updateView.
	    this.layerSelectionPanel.setVisible(provider.get().currentFeeder().isTwoLayerEnabled());
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }
	
	
	/**
	 * Refills the layer combo with three fixed options and selects the contribution's stored layer
	 * index when it names one of them. Example: stored 2 selects "Find type (B) only"; stored 5 or
	 * -1 matches no i in 0..2, so index 0 is selected and the stored value is reset to 0. Unlike
	 * the variable combos there is no placeholder, so option 0 is both a real choice and the
	 * fallback.
	 */
	public void updateLayerSelection(){
		
		// create local variables
		Boolean variableFound = false;
		Integer index = 0;
		// The option position is the stored value: the listener saves the combo index, so
		// reordering this array changes what saved indices mean.
		String[] layerSelectionOptions = {"Find (A) and (B)","Find type (A) only","Find type (B) only"};

		// disable listener
    	for (ItemListener il : this.layerSelectionComboBox.getItemListeners()) {
    		// Detached so the refill's item events do not store 0 over the saved index before the
    		// loop reads it.
    		this.layerSelectionComboBox.removeItemListener(il);
        }
    	
		// disable combo box
		this.layerSelectionComboBox.setEnabled(false);
    	
		// remove duplicates
    	this.layerSelectionComboBox.removeAllItems();
    	
    	// update combo box
		for(int i=0; i < layerSelectionOptions.length; i++){
			this.layerSelectionComboBox.addItem(layerSelectionOptions[i]);
			// The loop index doubles as the stored value, so only 0, 1 and 2 can match.
			if(i == provider.get().getLayerSelectionIndex()){
				variableFound = true;
				index = i;
			}
		}

		// reset if nothing was found
    	if(provider.get().getLayerSelectionIndex() == 0 || !variableFound){
    		// Writing 0 when the stored value is already 0 changes nothing; the write matters only
    		// for out-of-range values.
    		provider.get().setLayerSelectionIndex(0);
    	}
    	
    	// select variable
    	this.layerSelectionComboBox.setSelectedIndex(index);
    	
    	// enable combo box again
    	this.layerSelectionComboBox.setEnabled(true);
    	
    	// add listener again
		addLayerSelectionComboBoxEventListener();
    	
	}

	
	/**
	 * Saves the combo index, not its text, as the layer selection on each SELECTED event.
	 */
	private void addLayerSelectionComboBoxEventListener(){
		this.layerSelectionComboBox.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent itemEvent) {
		        int state = itemEvent.getStateChange();
		        if (state == ItemEvent.SELECTED) {
		        	if(layerSelectionComboBox.getItemCount() > 0){
		        		// The stored position 0..2 is the same value updateLayerSelection compares
		        		// with its loop index.
		        		Integer selectedIndex = layerSelectionComboBox.getSelectedIndex();
	    	        	provider.get().setLayerSelectionIndex(selectedIndex);
		        	}
		        }
		    }
		});		
	}
	
	
	
	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Node: Shaker cleared ----------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForShakerCleared() {
	    // Static panel with title, feeder selector, help text and logo; nothing beyond the feeder
	    // dropdown is refreshed for this id.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Shaker cleared</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>The feeder is told that the robot left the working area. This prohibits a mechanical collision of the robot and possibly the shaking feeder surface.</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }

	// -----------------------------------------------------------------------------------------------------------------
	// Node: Dispense ----------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForDispense() {
	    // Same static layout as the other command panels, differing only in title and help text.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Dispense</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>Conveying of parts from the bulk bin to the working area.</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }

	// -----------------------------------------------------------------------------------------------------------------
	// Node: Purge -------------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForPurge() {
	    // Static command panel; its titlePanel assignment makes its title row the target of the
	    // feeder completeness color while it is shown.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Purge</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>This command is used to transfer all parts from the feeder (from the bulk bin and the working area) to the integrated return bin in order to change the product.</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }

	// -----------------------------------------------------------------------------------------------------------------
	// Node: Reject ------------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForReject() {
	    // Static command panel; like the others it calls feederSelector(), which replaces the
	    // shared dropdown field with this panel's combo.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Reject</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>This command can be used to move the parts from the working area to the integrated return bin. No parts are dispensed from the bulk bin during this operation.</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }

	// -----------------------------------------------------------------------------------------------------------------
	// Node: Reset -------------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForReset() {
	    // Static command panel with title, feeder selector, help text and logo; updateView
	    // refreshes only its feeder dropdown.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Reset</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>Executes feeder movements in order to reference all drives and thus brings the system into the 'Ready' state.</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }

	// -----------------------------------------------------------------------------------------------------------------
	// Node: Stop cycle --------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------
	public JPanel buildUIForStopCycle() {
	    // Static command panel, the last id in createView's chain before "start"; updateView
	    // refreshes only its feeder dropdown.
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    this.titlePanel = new JPanel();
	    titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
	    titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    JLabel titleLabel = new JLabel("<html><h2>Stop cycle</h2></html>");
	    titleLabel.setAlignmentY(Component.TOP_ALIGNMENT);
	    titlePanel.add(titleLabel);
	    titlePanel.add(feederSelector());

	    JLabel helpTextLabel = new JLabel();
	    helpTextLabel.setText("<html>Ends the running process (Production or Calibration) and returns the system to the initial position (IDLE).</html>");
	    helpTextLabel.setVerticalAlignment(JLabel.TOP);
	    
	    panel.add(titlePanel);
	    panel.add(Box.createRigidArea(new Dimension(0,10)));
	    panel.add(helpTextLabel);
	    panel.add(Box.createVerticalGlue());
	    panel.add(Util.logoPanelBig());
	    
	    return panel;
	  }
	
	

}
