/*
 * Builds the Swing editor screen for a flexfeeder production program node and keeps it in step
 * with FFXProductiveProgramNodeContribution. buildUI stacks a description, a feeder selector,
 * three hidden message panels and a three-tab pane, and fills the Actions and Operations tabs from
 * JSON resources as toggle-button grids with matching info cards. User input goes straight to the
 * contribution, fetched through the provider that buildUI stores. updateView pulls state back from
 * the contribution, decides whether a message or the tabs are shown, and refills both dropdowns.
 * Each dropdown refill detaches that box's item listeners before changing its items and reattaches
 * them afterwards, so changes made by code are not written back into the contribution.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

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
import javax.swing.JCheckBox;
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
 * View half of the URCap program node. buildUI lays out the screen. updateView and the public
 * setters refresh it from the contribution's state, and the feeder selector's listener also calls
 * updateView.
 */
public class FFXProductiveProgramNodeView implements SwingProgramNodeView<FFXProductiveProgramNodeContribution>{

	/**
	 * Panel handed to buildUI. All top-level rows are added to it in vertical BoxLayout order.
	 */
	private JPanel basePanel;
    /**
     * Card layouts for the right-hand info column of each tab. Cards are named by the "info" title
     * from the JSON files, and a toggle button shows a card by passing its own action command. The
     * button title and the info title of each entry must therefore match.
     */
    private CardLayout actionCl;
    private CardLayout operationCl;
    private JPanel cardPanelForActions;
    private JPanel cardPanelForOperations;

    /**
     * Each group makes the toggle buttons within one tab mutually exclusive. The group's selection
     * is read once after building to seed the current selection.
     */
    private ButtonGroup actionButtonGroup;
    private ButtonGroup operationButtonGroup;
   
    /**
     * Titles of the chosen action and operation buttons. The "Add" buttons pass them to the
     * contribution, and setCurrentSelection keeps them up to date.
     */
    private String currentSelectedAction;
    private String currentSelectedOperation;
    private JTabbedPane tabbedPane;
    private JPanel configurationPanel;
    private JPanel actionsPanel;
    private JPanel operationsPanel;
    
    private JLabel pickPoseStatusLabel;
    JButton pickPoseMoveButton;
    JButton pickPoseDelBtn;
    /**
     * Loaded once in the constructor and swapped in by setPickPoseStatus.
     */
    private final ImageIcon warningImage;
    private final ImageIcon checkmarkImage;
    
    /**
     * Stored at the start of buildUI. Every listener calls get() on it, so no listener may run
     * before buildUI has assigned it.
     */
    private ContributionProvider<FFXProductiveProgramNodeContribution> contributionProvider;
    
    /**
     * Per-feeder cache of job names, indexed by the selected feeder index. The constructor creates
     * five empty rows, so indexes 0 to 4 are usable. An empty row tells propagateJobsDropdown to
     * fetch that feeder's jobs.
     */
    private String[][] jobsCache;
    /**
     * Created at field initialisation so buildConfigurationPanel can place it. Its item listener
     * is attached only by propagateJobsDropdown.
     */
    JComboBox<String> selectJob = new JComboBox<String>();
    private JTextField partPoseAboveInputField;
    private JCheckBox requestAllCheckBox;
    private JPanel feederJobPanel;
	private JButton pickPoseButton;
	private JPanel pickPosePanel;
	private JPanel noFeederPanel;
	private JPanel warningPanel;
	private JPanel inactiveFeederPanel;

	private JPanel feederSelectorPanel;
	
	
    /**
     * Five empty cache rows make the first propagateJobsDropdown for each feeder call getJobs.
     * Loading the status icons here means an unreadable icon fails view construction with the
     * RuntimeException thrown by the loaders.
     */
    public FFXProductiveProgramNodeView() {
        jobsCache = new String[5][0];
    	warningImage = getWarningImage();
        checkmarkImage = getCheckmarkImage();
    }
	
	/**
	 * Reads the red status icon from the classpath. An IOException is rethrown unchecked, so
	 * callers such as the constructor need no handler.
	 */
	private ImageIcon getWarningImage() {
        try
        {
            BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-red.png"));
            return new ImageIcon(image);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unexpected exception while loading icon.", e);
        }
	}
	
	/**
	 * Same loading and failure behaviour as getWarningImage, but for the green status icon.
	 */
	private ImageIcon getCheckmarkImage() {
        try
        {
            BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-green.png"));
            return new ImageIcon(image);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unexpected exception while loading icon.", e);
        }
	}
	
	/**
	 * Builds the feeder selector row and creates feederSelectorComboBox itself. buildUI must
	 * therefore call this before propagateFeederDropdown fills the box and attaches its listener.
	 */
	private JPanel feederSelector() {
        // Feeder Selector 
        feederSelectorPanel = new JPanel();
        feederSelectorPanel.setLayout(new BoxLayout(feederSelectorPanel, BoxLayout.X_AXIS));
        // Giving the same preferred, minimum and maximum size pins the row to 685 by 40. Without
        // this, the vertical BoxLayout of the base panel could stretch the row.
        feederSelectorPanel.setPreferredSize(new Dimension(685, 40));
        feederSelectorPanel.setMinimumSize(new Dimension(685, 40));
        feederSelectorPanel.setMaximumSize(new Dimension(685, 40));
        
        JLabel feederSelectorLabel = new JLabel("Select Feeder:");
        feederSelectorLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        feederSelectorLabel.setMaximumSize(new Dimension(160,40));
    	feederSelectorPanel.add(feederSelectorLabel);
		feederSelectorPanel.add(Box.createRigidArea(new Dimension(20, 0)));

        feederSelectorComboBox = new JComboBox<String>();
        feederSelectorComboBox.setMaximumSize(new Dimension(300,32));
        feederSelectorComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        feederSelectorPanel.add(feederSelectorComboBox);
        
        return feederSelectorPanel;
	}
	
	@Override
	public void buildUI(JPanel panel, ContributionProvider<FFXProductiveProgramNodeContribution> provider) {
		contributionProvider = provider;
		
        this.basePanel = panel;
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        // Description 
        JPanel descPanel = new JPanel();
        descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));

        JLabel lbl = new JLabel("<html>This node is used to frame the pick and place flexfeeder production cycle.</html>");
        lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
        descPanel.add(lbl);
        basePanel.add(descPanel);
        
        basePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        basePanel.add(feederSelector());
        
        basePanel.add(Box.createRigidArea(new Dimension(0, 10)));

        // Create 'flexfeeder not found' message 
        noFeederPanel = new JPanel();
        noFeederPanel.setLayout(new BoxLayout(noFeederPanel, BoxLayout.X_AXIS));
        noFeederPanel.setPreferredSize(new Dimension(685, 128));
        noFeederPanel.setMinimumSize(new Dimension(685, 128));
        noFeederPanel.setMaximumSize(new Dimension(685, 128));
        noFeederPanel.setOpaque(true);
        noFeederPanel.setBackground(new Color(255, 255, 112));
        noFeederPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JLabel createNoFeederWarningLabel = new JLabel("<html><p><h2>No flexfeeder configured!</h2>Please go to <strong>Installation / URCaps / FFX Installation</strong> and create a flexfeeder configuration.</p></html>", getWarningImageBig(), JLabel.LEFT);
        createNoFeederWarningLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        createNoFeederWarningLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        noFeederPanel.add(createNoFeederWarningLabel);
        
        // Stays hidden until toggleNoFeeder receives false.
        noFeederPanel.setVisible(false);
        basePanel.add(noFeederPanel);
        
        // Create 'incomplete configuration' message 
        warningPanel = new JPanel();
        warningPanel.setLayout(new BoxLayout(warningPanel, BoxLayout.X_AXIS));
        warningPanel.setPreferredSize(new Dimension(685, 128));
        warningPanel.setMinimumSize(new Dimension(685, 128));
        warningPanel.setMaximumSize(new Dimension(685, 128));
        warningPanel.setOpaque(true);
        warningPanel.setBackground(new Color(255, 255, 112));
        warningPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JLabel createFeederWarningLabel = new JLabel("<html><p><h2>Flexfeeder not configured!</h2>The configuration of the selected Flexfeeder is not completed. Please go to <strong>Installation / URCaps / FFX Installation</strong> and complete the configuration.</p></html>", getWarningImageBig(), JLabel.LEFT);
        createFeederWarningLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        createFeederWarningLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        warningPanel.add(createFeederWarningLabel);
        // Strut adds spacing after the label inside the horizontal warning row.
        warningPanel.add(Box.createVerticalStrut(10));
        
        warningPanel.setVisible(false);
        basePanel.add(warningPanel);
        
        // Create 'inactive flexfeeder' message
        inactiveFeederPanel = new JPanel();
        inactiveFeederPanel.setLayout(new BoxLayout(inactiveFeederPanel, BoxLayout.X_AXIS));
        inactiveFeederPanel.setPreferredSize(new Dimension(685, 128));
        inactiveFeederPanel.setMinimumSize(new Dimension(685, 128));
        inactiveFeederPanel.setMaximumSize(new Dimension(685, 128));
        inactiveFeederPanel.setOpaque(true);
        inactiveFeederPanel.setBackground(new Color(255, 255, 112));
        inactiveFeederPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        
        JLabel noActiveFeederLabel = new JLabel("<html><p><h2>Flexfeeder not activated!</h2>The selected Flexfeeder is currently deactivated. Please go to <strong>Installation / URCaps / FFX Installation</strong> and activate the Flexfeeder.</p></html>", getWarningImageBig(), JLabel.LEFT);
        noActiveFeederLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        noActiveFeederLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        inactiveFeederPanel.add(noActiveFeederLabel);
        inactiveFeederPanel.add(Box.createVerticalStrut(10));
        
        inactiveFeederPanel.setVisible(false);
        basePanel.add(inactiveFeederPanel);
        
        
        // build the tabs
        actionButtonGroup = new ButtonGroup();
        operationButtonGroup = new ButtonGroup();
        tabbedPane = new JTabbedPane();
        configurationPanel = new JPanel();
        actionsPanel = new JPanel();
        operationsPanel = new JPanel();
        // The order of addTab fixes the tab indexes at 0, 1 and 2. addActionButton and
        // setCurrentSelection compare against 1 and 2, so reordering the tabs means changing those
        // checks too.
        tabbedPane.addTab("Configuration", configurationPanel);
        tabbedPane.addTab("Actions", actionsPanel);
        tabbedPane.addTab("Operations", operationsPanel);
        
        // The panels are filled after the tabs were added, while tab 0 is still selected.
        // setCurrentSelection therefore ignores the preselected buttons during the build, and
        // buildActionPanel reads the group selection instead.
        buildConfigurationPanel(configurationPanel);
        buildActionPanel(actionsPanel);
        buildOperationPanel(operationsPanel);
        basePanel.add(tabbedPane);

	}

    /**
     * Reads an image through the class loader's resource stream. If reading fails, it logs the
     * path to standard error and returns null instead of throwing.
     */
    private BufferedImage loadImage(String path) {
		BufferedImage bufferedImage = null;
    	BufferedInputStream imgInputStream = new BufferedInputStream(getClass().getClassLoader().getResourceAsStream(path));
		try {
			bufferedImage = ImageIO.read(imgInputStream);
		} catch (IOException e) {
			System.err.println("Unable to load image: " + path);
		} finally {
			if (bufferedImage != null) {
				try {
					imgInputStream.close();
				} catch (IOException e) {
					System.err.println("Failed to close image input stream " + e.getMessage());
				}
			}
		}
		return bufferedImage;
    }
    
    /**
     * Fills the Configuration tab with rows for the job, pick pose, approach height and
     * request-all, then a separator, help text and the large logo. The vertical glue pushes the
     * logo to the bottom.
     */
    private void buildConfigurationPanel(JPanel configurationPanel) {
        configurationPanel.setLayout(new BoxLayout(configurationPanel, BoxLayout.Y_AXIS));
        configurationPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        // Job selector 
        feederJobPanel = new JPanel();
    	feederJobPanel.setLayout(new BoxLayout(feederJobPanel, BoxLayout.X_AXIS));
    	feederJobPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    	feederJobPanel.setPreferredSize(new Dimension(685, 40));
    	feederJobPanel.setMinimumSize(new Dimension(685, 40));
    	feederJobPanel.setMaximumSize(new Dimension(685, 40));
        
    	JLabel lbl = new JLabel("Feeder Job:");
    	lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
        lbl.setMaximumSize(new Dimension(140,40));
    	
        feederJobPanel.add(lbl);
        feederJobPanel.add(Box.createHorizontalStrut(20));

        // Caps the combo box at 288 by 32 so the row keeps its fixed 40 pixel height.
        selectJob.setMaximumSize(new Dimension(288,32));
        selectJob.setAlignmentX(Component.LEFT_ALIGNMENT);
        feederJobPanel.add(selectJob);
        feederJobPanel.add(Box.createHorizontalStrut(20));

        // The reload button calls propagateJobsDropdown with true, so the current feeder's jobs
        // are fetched again even when the cache row is already filled.
        URL icon = this.getClass().getResource("/com/soldemex/flexfeeder/impl/img/reload.png");
        JButton selectJobReloadButton = new JButton(new ImageIcon(icon));
        selectJobReloadButton.setMaximumSize(new Dimension(32,32));
        feederJobPanel.add(selectJobReloadButton);
        selectJobReloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// force load jobs from feeder
            	propagateJobsDropdown(true);
            }
        });
        
        
        
        // Pick pose setter
    	pickPosePanel = new JPanel();
    	pickPosePanel.setLayout(new BoxLayout(pickPosePanel, BoxLayout.X_AXIS));
    	pickPosePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

    	pickPosePanel.setPreferredSize(new Dimension(685, 40));
        pickPosePanel.setMinimumSize(new Dimension(685, 40));
        pickPosePanel.setMaximumSize(new Dimension(685, 40));
    	
        JLabel pickPoseLabel = new JLabel("Pick pose:");
        pickPoseLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        pickPoseLabel.setMaximumSize(new Dimension(100,40));
        pickPosePanel.add(pickPoseLabel);    	
        pickPosePanel.add(Box.createHorizontalStrut(20));
        
        
        // Starts in the warning state, with red icon and warning background, until updateView
        // reports that a pick pose exists.
        pickPoseStatusLabel = new JLabel();
        pickPoseStatusLabel.setHorizontalAlignment(JLabel.CENTER);         
        setPickPoseStatus(false);
        pickPoseStatusLabel.setVerticalTextPosition(JLabel.BOTTOM);
    	pickPosePanel.add(pickPoseStatusLabel);
    	pickPosePanel.add(Box.createHorizontalStrut(20));

        
        pickPoseButton = new JButton("Set position");
        pickPoseButton.setMaximumSize(new Dimension(160,32));
    	pickPosePanel.add(pickPoseButton);
    	pickPosePanel.add(Box.createHorizontalStrut(20));
        // The pose is taught by the contribution. This listener does not update the status label
        // itself; the view changes only when updateView or the setters are called.
        pickPoseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	contributionProvider.get().selectPickPose();
            }
        });


        pickPoseMoveButton = new JButton("Move here");
        pickPoseMoveButton.setMaximumSize(new Dimension(160,32));
        pickPosePanel.add(pickPoseMoveButton);
        // Disabled at build time. updateView enables it through setMoveToPickPoseButtonStatus when
        // the contribution has a pick pose.
        pickPoseMoveButton.setEnabled(false);
        pickPoseMoveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	 contributionProvider.get().moveRobotToPickPose();
            }
        });

      	// button only visible in expert mode
        pickPoseDelBtn = new JButton();
        BufferedImage delIcon = this.loadImage("/com/soldemex/flexfeeder/impl/img/icon-trash.png");
        pickPoseDelBtn.setIcon(new ImageIcon(delIcon));
        pickPoseDelBtn.setPreferredSize(new Dimension(32, 32));
        pickPoseDelBtn.setMinimumSize(new Dimension(32, 32));
        pickPoseDelBtn.setMaximumSize(new Dimension(32, 32));
        pickPosePanel.add(Box.createRigidArea(new Dimension(20, 0)));
        pickPosePanel.add(pickPoseDelBtn);
        pickPoseDelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	contributionProvider.get().deleteRobotPickPose();
            }
        });
 

        
       
        // Help text
        JLabel helpTextLabel =new JLabel();
        // Static help text. The HTML wrapper lets the label wrap lines and use bold headings.
        helpTextLabel.setText("<html><strong>Feeder job:</strong> Select an appropriate feeder job wherein the actual parts where taught."
        					+ "<br><br><strong>Pick Pose:</strong> Define this pose as if an object is picked from anywhere on the working area. This pose is adjusted automatically during productive operation according to detected objects. The working area needs to be perpendicular to camera's optical axis."
        					+ "<br><br><strong>Request all:</strong> Request all available parts on the working area or only the first."
        					+ "</html>");

        helpTextLabel.setVerticalAlignment(JLabel.TOP);
        
        // Part approach 
        JPanel partPoseAbovePanel = new JPanel();
        partPoseAbovePanel.setLayout(new BoxLayout(partPoseAbovePanel, BoxLayout.X_AXIS));
        partPoseAbovePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        partPoseAbovePanel.setPreferredSize(new Dimension(685, 40));
        partPoseAbovePanel.setMinimumSize(new Dimension(685, 40));
        partPoseAbovePanel.setMaximumSize(new Dimension(685, 40));
        
        JLabel approachHeightLabel = new JLabel("Approach height:");
        approachHeightLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        approachHeightLabel.setMaximumSize(new Dimension(140,40));
        partPoseAbovePanel.add(approachHeightLabel);
        partPoseAbovePanel.add(Box.createHorizontalStrut(20));
	    
	    // The field cannot take focus, so it cannot be typed into directly. A mouse press instead
	    // opens the number keyboard supplied by the contribution, and the contribution's callback
	    // receives the entered value.
	    partPoseAboveInputField = new JTextField();
	    partPoseAboveInputField.setFocusable(false);
	    partPoseAboveInputField.setPreferredSize(new Dimension(160, 30));
	    // The maximum size is copied from the preferred size so BoxLayout keeps the field at 160
	    // by 30.
	    partPoseAboveInputField.setMaximumSize(partPoseAboveInputField.getPreferredSize());
	    partPoseAboveInputField.setHorizontalAlignment(JTextField.RIGHT);
	    partPoseAboveInputField.addMouseListener(new MouseAdapter() {
	        @Override
	        public void mousePressed(MouseEvent e) {
	            KeyboardNumberInput<Double> keyboardInput = contributionProvider.get().getInputForPartPoseAboveField();
	            keyboardInput.show(partPoseAboveInputField, contributionProvider.get().getCallbackForPartPoseAboveField());
	        }
	    });
	    partPoseAbovePanel.add(partPoseAboveInputField);
	    partPoseAbovePanel.add(Box.createHorizontalStrut(20));
	    
	    JLabel approachHeightUnitLabel = new JLabel("mm");
	    approachHeightUnitLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    approachHeightUnitLabel.setMaximumSize(new Dimension(140,40));
	    partPoseAbovePanel.add(approachHeightUnitLabel);
        
        // Request all
        JPanel requestAllPanel = new JPanel();
        requestAllPanel.setLayout(new BoxLayout(requestAllPanel, BoxLayout.X_AXIS));
        requestAllPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        requestAllPanel.setPreferredSize(new Dimension(685, 40));
        requestAllPanel.setMinimumSize(new Dimension(685, 40));
        requestAllPanel.setMaximumSize(new Dimension(685, 40));
		    
		JLabel requestAllLabel = new JLabel("Request all:");
		requestAllLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		requestAllLabel.setMaximumSize(new Dimension(140,40));
		requestAllPanel.add(requestAllLabel);
		requestAllPanel.add(Box.createHorizontalStrut(20));
		// The item listener maps SELECTED to true and DESELECTED to false. Because setSelected
		// fires an ItemEvent when the state actually changes, setRequestAllCheckBox in updateView
		// also writes the same value back through this listener.
		requestAllCheckBox = new JCheckBox();
		requestAllCheckBox.setFocusPainted(false);
		requestAllCheckBox.addItemListener(new ItemListener() {
		    @Override
		    public void itemStateChanged(ItemEvent e) {
		    	if(e.getStateChange()==ItemEvent.SELECTED){
		    		contributionProvider.get().setRequestAllEnabled(true); // checkbox has been selected
		    	} else if (e.getStateChange()==ItemEvent.DESELECTED){
		    		contributionProvider.get().setRequestAllEnabled(false); // checkbox has been deselected
		    	}
		    }
	    });
		requestAllPanel.add(requestAllCheckBox);

		// Adds the rows top to bottom with small vertical struts between them. The glue before the
		// logo takes up any spare height.
		configurationPanel.add(Box.createVerticalStrut(10));
		configurationPanel.add(feederJobPanel);
        configurationPanel.add(Box.createVerticalStrut(10));
        configurationPanel.add(pickPosePanel);
        configurationPanel.add(Box.createVerticalStrut(10));
        configurationPanel.add(partPoseAbovePanel);
        configurationPanel.add(Box.createVerticalStrut(5));
        configurationPanel.add(requestAllPanel);
        configurationPanel.add(Box.createVerticalStrut(10));
        configurationPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        configurationPanel.add(helpTextLabel);
        
        configurationPanel.add(Box.createVerticalGlue());
        configurationPanel.add(logoPanelBig());
        
    }

    /**
     * Attached only at the end of propagateJobsDropdown, so filling the items never triggers it.
     * Storing the choice as both the selected and the last selected job lets the next refill
     * select it again. Picking the leading blank entry stores that blank value, which turns the
     * job row yellow through updateJobSelectBackground.
     */
    private void addSelectJobEventListener() {
        selectJob.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
		        // Only SELECTED events are handled, so the matching DESELECTED event of a switch
		        // does not store anything. The item-count check skips events from an empty box.
		        if(itemEvent.getStateChange() == ItemEvent.SELECTED && selectJob.getItemCount() > 0) {
	        		String selected = selectJob.getSelectedItem().toString();
		        	contributionProvider.get().setSelectedJob(selected);
		        	contributionProvider.get().setLastSelectedJob(selected);
		        	updateJobSelectBackground();
		        }
				
			}
		});
		
	}
	
    /**
     * Runs for deselection events as well as selection events. Each run stores the new index and
     * calls updateView with the feeder's completeness and whether any feeder is configured.
     * updateView calls propagateFeederDropdown, which removes this listener before touching the
     * model, so refilling the box does not re-enter this code.
     */
    private void addSelectFeederEventListener() {
        feederSelectorComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				System.err.println("Selected feeder index: " + String.valueOf(feederSelectorComboBox.getSelectedIndex()));
				contributionProvider.get().setSelectedFeederIndex(feederSelectorComboBox.getSelectedIndex());
				updateView(contributionProvider.get(), contributionProvider.get().currentFeeder().isComplete(), contributionProvider.get().getInstallationNode().hasFeederConfigured());
			}
		});
		
	}

	/**
	 * Turns the feeder selector row white when the contribution's current feeder is complete, and
	 * gives it the warning background otherwise. The three log lines go to standard error.
	 */
	private void updateFeederSelectBackground() {
		// set background feederSelectorPanel
		System.err.println("updateFeederSelectBackground: " + String.valueOf(contributionProvider.get().getSelectedFeederIndex()));
		if (contributionProvider.get().currentFeeder().isComplete()) {
			System.err.println("updateFeederSelectBackground: complete");
			feederSelectorPanel.setBackground(Color.WHITE);
		} else {
			System.err.println("updateFeederSelectBackground: not complete");
			feederSelectorPanel.setBackground(new Color(255, 255, 112));
		}
		
	}
	
	/**
	 * Gives the job row the warning background while the contribution's selected job name is
	 * blank, and white once a job is chosen.
	 */
	private void updateJobSelectBackground() {
		// set background feederJobPanel
		if (contributionProvider.get().getSelectedJobName().equals("")) { 
			feederJobPanel.setBackground(new Color(255, 255, 112));
		} else {
			feederJobPanel.setBackground(Color.WHITE);
		}
	}

    /**
     * Builds the Actions tab with two columns. On the left is the 342 pixel button grid with the
     * "Add action" button. On the right is the 322 pixel card panel with the small logo.
     */
    private void buildActionPanel(JPanel actionsPanel) {
        actionsPanel.setLayout(new BoxLayout(actionsPanel, BoxLayout.X_AXIS));
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        // Vbox
        leftPanel.setPreferredSize(new Dimension(342, 540));
        rightPanel.setPreferredSize(new Dimension(322, 540));
        
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        JPanel buttonsPanel = new JPanel();
        // A left-aligned FlowLayout with 20 pixel horizontal and 16 pixel vertical gaps wraps the
        // 88 pixel button boxes into rows inside the 342 pixel width.
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 16));
        buttonsPanel.setPreferredSize(new Dimension(342, 320));
        leftPanel.add(buttonsPanel);
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(addActionButton("Add action"));
        leftPanel.add(Box.createRigidArea(new Dimension(0,48)));
        
        
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

        actionCl = new CardLayout();
        cardPanelForActions = new JPanel(actionCl);
        // After building, the group's selection is read directly because setCurrentSelection
        // ignored the preselected first button while tab 0 was active. This needs the JSON file to
        // hold at least one entry, otherwise getSelection returns null. first() shows the first
        // card, which matches the preselected first button because buttons and cards are added in
        // the same order.
        buildButtonsAndInfoScreens(actionButtonGroup, buttonsPanel, cardPanelForActions, actionCl, "actions.json");
        currentSelectedAction = actionButtonGroup.getSelection().getActionCommand();
        actionCl.first(cardPanelForActions);
        
        rightPanel.add(cardPanelForActions);
        rightPanel.add(Box.createVerticalGlue());
        rightPanel.add(logoPanel());

        actionsPanel.add(leftPanel);
        actionsPanel.add(new JSeparator(SwingConstants.VERTICAL));
        actionsPanel.add(Box.createHorizontalStrut(18));
        actionsPanel.add(rightPanel);
    }

    /**
     * Builds the Operations tab with the same two-column structure as buildActionPanel, using
     * operations.json, the operation card layout and the operation button group.
     */
    private void buildOperationPanel(JPanel operationPanel) {
    	operationPanel.setLayout(new BoxLayout(operationPanel, BoxLayout.X_AXIS));
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        // Vbox
        leftPanel.setPreferredSize(new Dimension(342, 540));
        rightPanel.setPreferredSize(new Dimension(322, 540));
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 16));
        buttonsPanel.setPreferredSize(new Dimension(342, 320));
        leftPanel.add(buttonsPanel);
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.add(addActionButton("Add operation"));
        leftPanel.add(Box.createRigidArea(new Dimension(0,48)));
        
        
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

        operationCl = new CardLayout();
        cardPanelForOperations = new JPanel(operationCl);
        buildButtonsAndInfoScreens(operationButtonGroup, buttonsPanel, cardPanelForOperations, operationCl, "operations.json");
        // Seeds currentSelectedOperation from the group for the same reason as the Actions tab:
        // the tab index was 0 while the buttons were being built.
        currentSelectedOperation = operationButtonGroup.getSelection().getActionCommand();
        operationCl.first(cardPanelForOperations);
        
        rightPanel.add(cardPanelForOperations);
        rightPanel.add(Box.createVerticalGlue());
        rightPanel.add(logoPanel());

        operationPanel.add(leftPanel);
        operationPanel.add(new JSeparator(SwingConstants.VERTICAL));
        operationPanel.add(Box.createHorizontalStrut(18));
        operationPanel.add(rightPanel);
	}
    
    /**
     * Shared by both tabs. The click handler checks which tab is selected at click time: index 1
     * adds the current action node, index 2 adds the current operation node, and any other index
     * is only logged.
     */
    private JPanel addActionButton(String buttonText) {
        JButton addActionBtn = new JButton(buttonText);
        addActionBtn.setPreferredSize(new Dimension(302, 44));
        addActionBtn.setMinimumSize(new Dimension(302, 44));
        addActionBtn.setMaximumSize(new Dimension(302, 44));
        addActionBtn.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
            	if (tabbedPane.getSelectedIndex() == 1) {
                    contributionProvider.get().addActionNode(currentSelectedAction);
            	} else if (tabbedPane.getSelectedIndex() == 2) {
                    contributionProvider.get().addOperationNode(currentSelectedOperation);            		
            	} else {
                	System.err.println("Unknown Tab-Index: " + tabbedPane.getSelectedIndex());
            	}
            }
        });
        
        // The wrapper uses a centred FlowLayout with no gaps, which centres the 302 pixel button
        // in the 342 pixel column.
        JPanel addActionBtnWrapperPanel = new JPanel();
        addActionBtnWrapperPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        addActionBtnWrapperPanel.setPreferredSize(new Dimension(342, 44));
        addActionBtnWrapperPanel.setMinimumSize(new Dimension(342, 44));
        addActionBtnWrapperPanel.setMaximumSize(new Dimension(342, 44));
        addActionBtnWrapperPanel.add(addActionBtn);
        return addActionBtnWrapperPanel;
    }
    
    /**
     * Each element of the JSON array must hold a "button" object with "icon" and "title" and an
     * "info" object with "title", "header", "image" and "footer". For every element, a toggle
     * button goes into buttonsPanel and a card into cardPanel. A JSON or I/O error prints the
     * stack trace and leaves whatever was added up to that point.
     */
    private void buildButtonsAndInfoScreens(ButtonGroup buttonGroup, JPanel buttonsPanel, JPanel cardPanel, final CardLayout cl, String dataFile) {
        try {
            URL fileURL = this.getClass().getResource("/com/soldemex/flexfeeder/impl/" + dataFile);
            // The resource path is the package folder plus dataFile, so "actions.json" resolves
            // next to the impl classes.
            JSONTokener tokener = new JSONTokener(fileURL.openStream());
            JSONArray actions = new JSONArray(tokener);
            tokener.close();

            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                JSONObject button = action.getJSONObject("button");
                JSONObject info = action.getJSONObject("info");

                // Only the first entry, i equal to 0, is preselected. This matches the card shown
                // by first() in the callers.
                Boolean select = false;
                if (i == 0)
                    select = true;

                buttonsPanel.add(button(buttonGroup, button, select, cardPanel, cl));
                JPanel cardTempPanel = new JPanel();
                cardTempPanel.setLayout(new BoxLayout(cardTempPanel, BoxLayout.X_AXIS));
                cardTempPanel.add(infoScreen(info));

                // The card is registered under the info title, which is the name cl.show looks up
                // when its button is pressed.
                cardPanel.add(cardTempPanel,(String) info.get("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logo sized 322 by 42 to fill the right-hand column of the Actions and Operations tabs.
     */
    private JPanel logoPanel() {
        JLabel logo = new JLabel(new ImageIcon(this.getClass().getResource("/com/soldemex/flexfeeder/impl/img/flexfeeder_Logo_160px.png")), JLabel.RIGHT);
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
    
    /**
     * Logo sized 684 by 42 for the full-width Configuration tab, left-aligned so BoxLayout lines
     * it up with the other rows.
     */
    private JPanel logoPanelBig() {
        JLabel logo = new JLabel(new ImageIcon(this.getClass().getResource("/com/soldemex/flexfeeder/impl/img/flexfeeder_Logo_160px.png")), JLabel.RIGHT);
        JPanel logoPanel = new JPanel();
        logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
        logoPanel.setPreferredSize(new Dimension(684, 42));
        logoPanel.setMinimumSize(new Dimension(684, 42));
        logoPanel.setMaximumSize(new Dimension(684, 42));
        logo.setPreferredSize(new Dimension(684, 42));
        logo.setMinimumSize(new Dimension(684, 42));
        logo.setMaximumSize(new Dimension(684, 42));
        logoPanel.add(logo);
        logoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return logoPanel;
    }
    
    /**
     * Stores the title in the action or operation field, depending on whether tab 1 or tab 2 is
     * active. For any other tab it only logs. During buildUI the active tab is 0, so calls made
     * while building have no effect.
     */
    private void setCurrentSelection(String selection) {
    	if (tabbedPane.getSelectedIndex() == 1) {
    		currentSelectedAction = selection;
    	} else if (tabbedPane.getSelectedIndex() == 2) {
    		currentSelectedOperation = selection;   		
    	} else {
        	System.err.println("Unknown Tab-Index: " + tabbedPane.getSelectedIndex());
    	}
    }
    
    /**
     * Builds one 88 pixel toggle button with its caption underneath. The action command is the
     * entry's title, which links the button to the card of the same name and to the current
     * selection.
     */
    private Box button(ButtonGroup buttonGroup, JSONObject button, Boolean select, JPanel cardPanel, final CardLayout cl) {
        Box buttonBox = Box.createVerticalBox();
        buttonBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        URL icon = this.getClass().getResource((String) button.get("icon"));
        // The selected icon is found by replacing ".png" with "_active.png" in the icon path. For
        // example, "/x/pick.png" becomes "/x/pick_active.png", so every icon needs such a partner
        // resource.
        URL iconActive = this.getClass().getResource(((String) button.get("icon")).replace(".png", "_active.png"));
        
        final JToggleButton btn = new JToggleButton(new ImageIcon(icon));
        btn.setSelectedIcon(new ImageIcon(iconActive));
        btn.setBackground(Color.WHITE);

        btn.setPreferredSize(new Dimension(88, 88));
        btn.setMinimumSize(new Dimension(88, 88));
        btn.setMaximumSize(new Dimension(88, 88));
        btn.setActionCommand((String) button.get("title"));
        // border if selected
        UIManager.put("ToggleButton.border", BorderFactory.createLineBorder(new Color(86, 160, 211), 2));
        SwingUtilities.updateComponentTreeUI(btn);

        // Showing the choosen card if the button is pressed
        btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Shows the card named by the pressed button's title and records the title as the
                // current selection of the active tab.
                cl.show(cardPanel, e.getActionCommand());
                setCurrentSelection(e.getActionCommand());
            }
        });

        buttonGroup.add(btn);
        // Adding the preselected button to the group and selecting its model makes it start
        // pressed. The setCurrentSelection call is ignored while tab 0 is active during the build.
        if (select) {
        	setCurrentSelection((String) button.get("title"));
            buttonGroup.setSelected(btn.getModel(), true);
        }

        // Wrapping the title in HTML lets long titles break onto a second line within the 88 by 36
        // caption area.
        JLabel label = new JLabel("<html>" + button.get("title") + "</html>");
        label.setPreferredSize(new Dimension(88, 36));
        label.setMinimumSize(new Dimension(88, 36));
        label.setMaximumSize(new Dimension(88, 36));
        label.setFont(new Font("DejaVu Sans", Font.PLAIN, 12));
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setVerticalAlignment(JLabel.TOP);

        buttonBox.add(btn);
        buttonBox.add(Box.createRigidArea(new Dimension(0, 10)));
        buttonBox.add(label);

        return buttonBox;
    }

    /**
     * Builds one info card with a title, an HTML header, an optional 322 by 200 image and an HTML
     * footer, separated by fixed gaps. The glue keeps the content at the top of the card.
     */
    private Box infoScreen(JSONObject info) {
        Box infoBox = Box.createVerticalBox();
        infoBox.setOpaque(true);
        infoBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel title = new JLabel((String) info.get("title"));
        title.setFont(new Font("DejaVu Sans", Font.PLAIN, 18));

        JLabel header = new JLabel("<html>"+info.get("header")+"</html>");
        header.setFont(new Font("DejaVu Sans", Font.PLAIN, 13));

        JLabel img = new JLabel("");
        // When the "image" value is empty, the image label and the gap after it are both left out,
        // so the footer follows the header directly.
        if (!((String) info.get("image")).equals("") ) {
            img = new JLabel(new ImageIcon(this.getClass().getResource((String) info.get("image"))), JLabel.CENTER);
            img.setPreferredSize(new Dimension(322, 200));
            img.setMinimumSize(new Dimension(322, 200));
            img.setMaximumSize(new Dimension(322, 200));
        }

        JLabel footer = new JLabel("<html>"+info.get("footer")+"</html>");
        footer.setFont(new Font("DejaVu Sans", Font.PLAIN, 13));

        infoBox.add(Box.createRigidArea(new Dimension(0, 12)));
        infoBox.add(title);
        infoBox.add(Box.createRigidArea(new Dimension(0, 8)));
        infoBox.add(header);
        infoBox.add(Box.createRigidArea(new Dimension(0, 8)));
        if (!((String) info.get("image")).equals("") ) {
            infoBox.add(img);
            infoBox.add(Box.createRigidArea(new Dimension(0, 8)));
        }
        infoBox.add(footer);
        infoBox.add(Box.createVerticalGlue());

        return infoBox;
    }
    
    /**
     * Refills the job combo box for the selected feeder. All item listeners are removed first so
     * that clearing and refilling the box does not call setSelectedJob with intermediate values.
     * They are re-added at the end.
     */
    private void propagateJobsDropdown(Boolean reload) {
		 for (ItemListener il : selectJob.getItemListeners()) {
		    selectJob.removeItemListener(il);
		 }
		

        // Calls getJobs only when the feeder's cache row is empty or a reload was requested.
        // Otherwise the cached names are reused.
        if (jobsCache[contributionProvider.get().getSelectedFeederIndex()].length == 0 || reload) {
             jobsCache[contributionProvider.get().getSelectedFeederIndex()] = contributionProvider.get().getJobs();
        }
        
	 	// With at least one job, the box is disabled while it is rebuilt and re-enabled
	 	// afterwards.
	 	if (jobsCache[contributionProvider.get().getSelectedFeederIndex()] != null && jobsCache[contributionProvider.get().getSelectedFeederIndex()].length > 0) {
	 		selectJob.setEnabled(false);
	 		selectJob.removeAllItems();
	 		Boolean jobFound = false;
	 		Integer index = 0;
	 		// A blank entry is always placed at index 0, which shifts every job by one. For jobs
	 		// ["A", "B"] with last selected job "B", the items become "", "A", "B", and index
	 		// becomes 1 plus 1, which is 2.
	 		selectJob.addItem("");
	 		for(int i=0; i < jobsCache[contributionProvider.get().getSelectedFeederIndex()].length; i++){
	 			selectJob.addItem(jobsCache[contributionProvider.get().getSelectedFeederIndex()][i]);
	 			if (jobsCache[contributionProvider.get().getSelectedFeederIndex()][i].equals(contributionProvider.get().getLastSelectedJobName())) {
        			 contributionProvider.get().setSelectedJob(jobsCache[contributionProvider.get().getSelectedFeederIndex()][i]);
	        		 jobFound=true;
	        		 index=i+1;
	        	 }
	     	}
	 		// If the last selected job is not in the list, the selected job is cleared. index
	 		// stays 0, so the blank entry is shown.
	 		if (!jobFound) {
    			 contributionProvider.get().setSelectedJob("");
        	}
	 		// Selecting here does not reach the contribution because no item listener is attached
	 		// at this point.
	 		selectJob.setSelectedIndex(index);
	 		selectJob.setEnabled(true);
    	} else {
    		// With no jobs known, the box shows only the last selected job name, and the
    		// contribution's selected job is left unchanged.
    		selectJob.removeAllItems();
    		selectJob.addItem(contributionProvider.get().getLastSelectedJobName());
    	}
    	
	 	 // add item listener at the end
	     addSelectJobEventListener();
	     updateJobSelectBackground();
	}

    /**
     * Refills the feeder combo box from the contribution's feeder list, with its listeners
     * detached for the same reason as in propagateJobsDropdown.
     */
    private void propagateFeederDropdown() {
		 for (ItemListener il : feederSelectorComboBox.getItemListeners()) {
			 feederSelectorComboBox.removeItemListener(il);
		 }
    	
		 String[] feederList = contributionProvider.get().getFeederList();
		 if (feederList.length > 0) {
 			 feederSelectorComboBox.setEnabled(false);
 			 feederSelectorComboBox.removeAllItems();	
 			 
 			 // The new model replaces all items. The contribution's selected feeder index must lie
 			 // within the list, because setSelectedIndex rejects out-of-range indexes.
 			 feederSelectorComboBox.setModel(new DefaultComboBoxModel<String>(feederList));
 			 
 			 feederSelectorComboBox.setSelectedIndex(contributionProvider.get().getSelectedFeederIndex());
			 feederSelectorComboBox.setEnabled(true);
     	} else {
     		// With an empty feeder list, the box is only cleared and stays empty.
     		feederSelectorComboBox.removeAllItems();
     	}
     	
 	 	 // add item listener at the end
		 addSelectFeederEventListener();
 	     updateFeederSelectBackground();
	}
    
    /**
     * Shows the tabs and hides the incomplete-configuration panel when the feeder is complete, and
     * does the reverse otherwise.
     */
    private void toggleFeederWarning(Boolean isComplete){
    	if (isComplete) {
            tabbedPane.setVisible(true);
            warningPanel.setVisible(false);
    	} else {
    		tabbedPane.setVisible(false);
    		warningPanel.setVisible(true);
    	}
	}

    /**
     * Shows the tabs and hides the no-feeder panel when a feeder exists, and does the reverse
     * otherwise.
     */
    private void toggleNoFeeder(Boolean hasFeeder){
    	if (hasFeeder) {
            tabbedPane.setVisible(true);
            noFeederPanel.setVisible(false);
    	} else {
    		tabbedPane.setVisible(false);
    		noFeederPanel.setVisible(true);
    	}
	}
    
    /**
     * Shows the tabs and hides the inactive-feeder panel when the feeder is active, and does the
     * reverse otherwise.
     */
    private void toggleNoActiveFeeder(Boolean activeFeeder){
    	if (activeFeeder) {
            tabbedPane.setVisible(true);
            inactiveFeederPanel.setVisible(false);
    	} else {
    		tabbedPane.setVisible(false);
    		inactiveFeederPanel.setVisible(true);
    	}
	}

	/**
	 * Applies the contribution's state to the view. Each of the three toggles sets the tab pane's
	 * visibility, so the last one executed decides whether the tabs show. A toggle that is skipped
	 * hides its message panel.
	 */
	public void updateView(FFXProductiveProgramNodeContribution contribution, Boolean isComplete, Boolean hasFeeder) {
        // Example: with hasFeeder true, isComplete false: toggleNoFeeder shows the tabs,
        // toggleFeederWarning hides them again and shows the warning, and the inactive panel is
        // hidden, so only the warning remains.
        toggleNoFeeder(hasFeeder);
        if (hasFeeder) {
            toggleFeederWarning(isComplete);
        } else {
            warningPanel.setVisible(false);
        }
        // Whether the feeder is active is checked only for a complete configuration, and it is
        // read from the contribution's current feeder rather than from the contribution argument.
        if (isComplete) {
            toggleNoActiveFeeder(contributionProvider.get().currentFeeder().isActive());
        } else {
            inactiveFeederPanel.setVisible(false);
        }
        
       	// The backgrounds are set before the dropdowns are refilled. propagateJobsDropdown and
       	// propagateFeederDropdown each update their own background again at the end.
       	updateJobSelectBackground();
       	updateFeederSelectBackground();
        // Lets the contribution add its template node tree before the dropdowns and fields are
        // refreshed.
        contribution.insertTemplateTreeIfNeeded();
        // Passes false so cached job names are reused. Only the reload button forces getJobs.
        propagateJobsDropdown(false);
        propagateFeederDropdown();

        // delete button only visible in expert mode
		pickPoseDelBtn.setVisible(contribution.getInstallationNode().isExpertMode());
		setPickPoseStatus(contribution.hasPickPose());
		setMoveToPickPoseButtonStatus(contribution.hasPickPose());
		setDeletePickPoseButtonStatus(contribution.hasPickPose());
		// Setting the checkbox below can fire its item listener, which passes the same request-all
		// value back to the contribution.
		setPartPoseAboveHeight(contribution.getPartPoseAboveHeight());
		setRequestAllCheckBox(contribution.isRequestAllEnabled());

		// A complete configuration turns feeder-selector mode off. The next line then re-applies
		// whatever mode the contribution holds, so the mode's side effects run on every update.
		if (isComplete) {
			contributionProvider.get().setFeederSelectorMode(false);
		}
		contributionProvider.get().setFeederSelectorMode(contributionProvider.get().getFeederSelectorMode());


    }
	
    /**
     * true shows the green icon on a white row. false shows the red icon on the warning background
     * used by the message panels.
     */
    public void setPickPoseStatus(Boolean status) {
        if (status) {
            pickPoseStatusLabel.setIcon(checkmarkImage);
            pickPosePanel.setBackground(Color.WHITE);
        } else {
            pickPoseStatusLabel.setIcon(warningImage);
            pickPosePanel.setBackground(new Color(255, 255, 112));
        }
    }
    
    public void setMoveToPickPoseButtonStatus(Boolean status) {
    	pickPoseMoveButton.setEnabled(status);
    }

    public void setDeletePickPoseButtonStatus(Boolean status) {
    	pickPoseDelBtn.setEnabled(status);
    }
    
    /**
     * Shows the height via Double.toString, so 20 appears as "20.0". The number keyboard opened by
     * the field is the only way to edit it.
     */
    public void setPartPoseAboveHeight(Double value) {
    	partPoseAboveInputField.setText(value.toString());
     }
    
    public void setRequestAllCheckBox(Boolean status) {
    	requestAllCheckBox.setSelected(status);
     }
    
	/**
	 * Larger red icon with padding, used on the three message panels. It fails in the same way as
	 * getWarningImage.
	 */
	private ImageIcon getWarningImageBig() {
        try
        {
            BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-red_padding.png"));
            return new ImageIcon(image);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unexpected exception while loading icon.", e);
        }
	}
    
    /**
     * Returns the feeder index currently held by the contribution.
     */
    private int getSelectedFeederIndex() {
    	return contributionProvider.get().getSelectedFeederIndex();
    }
    
    /**
     * Created in feederSelector. It is filled, and its listener attached, only by
     * propagateFeederDropdown.
     */
    public JComboBox<String> feederSelectorComboBox;
    
}
