/*
 * Builds a Swing installation screen for four feeder slots as two CardLayout cards: a dashboard
 * listing each slot's connection, ID, taught positions and on/off toggle, and a settings card for
 * one feeder. buildUI creates both cards once, and the dashboard is rebuilt from the
 * contribution's per-index feeder data after a delete or a return from settings. An edit or add
 * click marks the row as connecting, schedules a delayed online check on another thread, calls
 * setFeederIndex and shows the settings card, whose controls all act on that index. updateUI and
 * the public status methods need the widgets that buildUI creates.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.CardLayout;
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
import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.xmlrpc.XmlRpcException;

/**
 * The platform hands the panel and the contribution to buildUI, and every other method reads state
 * that buildUI stores. The view keeps no feeder data of its own. Each dashboard row and every
 * settings widget reads and writes the FFXFeederData that the contribution returns for an index,
 * so the screen always reflects what the contribution holds at the moment it is built or
 * refreshed.
 */
public class FFXInstallationNodeView implements SwingInstallationNodeView<FFXInstallationNodeContribution> {

	/**
	 * Created in createConnectionPanel. The user never types into them directly, because a mouse
	 * press opens the contribution's on-screen keyboard. updateUI and the setters below refill
	 * them from the current feeder.
	 */
	private JTextField			ipAddressInputField;
	private JTextField			portInputField;
	private JButton				startButton;
	private JButton				stopButton;
	/**
	 * Shows the time of the last connection check. connected and notConnected set it, and
	 * connecting clears it.
	 */
	private JLabel				statusLabel;
	private JPanel				basePanel;

	/**
	 * Button captions shared by the Above Shaker and Out of View rows, so both rows offer the same
	 * four actions under the same words.
	 */
	private final static String	CREATE_FEATURE_TXT		= "Create";
	private final static String	UPDATE_FEATURE_TXT		= "Update";
	private final static String	DELETE_FEATURE_TXT		= "Delete";
	private final static String	MOVE_FEATURE_TXT		= "Move to";

	/**
	 * Assigned in createOOVFeaturePanel and createASFeatureSection. Their enabled state follows
	 * whether the position is taught, through oovFeatureIsCreated and asFeatureIsCreated, and
	 * updateUI forces all eight off while the robot runs.
	 */
	private JButton				createOOVFeatureButton;
	private JButton				updateOOVFeatureButton;
	private JButton				deleteOOVFeatureButton;
	private JButton				moveOOVFeatureButton;
	private JButton				createASFeatureButton;
	private JButton				updateASFeatureButton;
	private JButton				deleteASFeatureButton;
	private JButton				moveASFeatureButton;

	/**
	 * Created in createDebugSection. Each one writes its state straight into the feeder selected
	 * by currentFeederIndex whenever its state changes.
	 */
	private JCheckBox			debugCheckBox;
	private JCheckBox			triggerCheckBox;
	private JCheckBox			twoLayerCheckBox;
	/**
	 * statusIcon, connectionLabel and rawLabel make up the connection status block of the settings
	 * card, and connecting, connected and notConnected rewrite them together.
	 */
	private JLabel				statusIcon;
	private JLabel				connectionLabel;
	private JLabel				rawLabel;

	//------------------------------
	// Multi-feeder management
	//------------------------------
	private JLabel[]			feederStatusIcons				= new JLabel[4];		// Status icon of every feeder
	/**
	 * buildUI sets every entry to -1 before the rows are built, and no case in
	 * updateFeederStatusIcon matches that value, so each icon starts empty. An entry must not be
	 * null: createFeederPanel calls toString on it, and switching on a null Integer throws
	 * NullPointerException.
	 */
	public Integer[]			feederStatus					= new Integer[4];		// Status of each feeder: 0 = offline, 1= online, 2=connecting
	/**
	 * Replaced with new panels every time createDashboard runs, so a reference kept from an
	 * earlier build no longer points at the visible dashboard.
	 */
	public JPanel[]				feederPanels					= new JPanel[4];		// Panels of individual feeders in the overview
	/**
	 * updateUI turns it off while the robot is running and back on when it is idle.
	 */
	private JButton 			applyBtn; 												// Apply button to write changes to the backend
	
	/**
	 * Starts at 1, which the dashboard shows as row "2)". It changes only through setFeederIndex,
	 * which an edit or add click calls, and the Apply, feature and check-box handlers read it when
	 * they fire.
	 */
	private Integer 			currentFeederIndex				= 1;					// Feeder index, used to address individual feeder object in the backend 
	private FFXInstallationNodeContribution installationNodeContribution;				// object for backend operation
	private JPanel 				dashboard; 												// Dashboard View panel, contains list of feeders
	/**
	 * Holds the two cards named "DASHBOARD" and "SETTINGS" that cl switches between; every show
	 * call uses these names.
	 */
	private JPanel 				cards; 												// cards view panel that will be switched
	private CardLayout 			cl;

	// Feeder Status
	private static Integer 		FEEDER_OFFLINE 					= 0;
	/**
	 * These values match the case labels 0, 1 and 2 in updateFeederStatusIcon.
	 */
	private static Integer 		FEEDER_ONLINE 					= 1;
	private static Integer 		FEEDER_CONNECTING				= 2;

	
	/**
	 * Nothing is built here. All widgets are created in buildUI, which receives the panel and the
	 * contribution.
	 */
	public FFXInstallationNodeView(ViewAPIProvider apiProvider) {
	}

	@Override
	public void buildUI(JPanel panel, final FFXInstallationNodeContribution contribution) {
		
		// Initialize class attributes
		basePanel = panel;
		// The contribution must be stored before createDashboard runs, because every row reads its
		// feeder through feederByIndex, which goes through this field.
		installationNodeContribution = contribution;
		
		// Initialize feeder status values (unknown)
		feederStatus[0] = -1;
		feederStatus[1] = -1;
		feederStatus[2] = -1;
		feederStatus[3] = -1;
		
		// Set base panel layout properties
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);
		
		// Create dashboard panel
		dashboard = createDashboard(contribution);
		
		// Create settings panel
		JPanel settings = new JPanel();
		settings.setLayout(new BoxLayout(settings, BoxLayout.Y_AXIS));
		settings.setAlignmentX(Component.LEFT_ALIGNMENT);
		settings.setAlignmentY(Component.TOP_ALIGNMENT);
		// The settings widgets are built once here and reused for whichever feeder is chosen
		// later. updateUI only refills them, so they must exist before setFeederIndex is first
		// called.
		settings.add(createConnectionPanel(contribution)); 
		settings.add(new JSeparator(JSeparator.HORIZONTAL)); // add separator line
		settings.add(createFeaturePanel(contribution));
		settings.add(new JSeparator(JSeparator.HORIZONTAL)); // add separator line
		
		// Add the debug section at the very bottom of the settings panel
		settings.add(Box.createVerticalGlue());
		// The vertical glue added just before this pushes the check-box row and the logo bar to
		// the bottom of the settings card.
		settings.add(createDebugSection(contribution));
		
		// Add Logo Panel to settings view
		settings.add(createLogoPanel(true));
		
		/**
		 * Build card layout
		 */
		cl = new CardLayout();
		// Both cards share one panel, so a single cl.show call swaps the whole screen between the
		// overview and the settings of one feeder.
		cards = new JPanel(cl);
		cards.add(dashboard, "DASHBOARD");
		cards.add(settings, "SETTINGS");
		
        // Add the cards to the base panel
		panel.add(cards);

		// Initialize View with "Feeder Overview" card-layout
        cl.show(cards, "DASHBOARD");

	}
	
	/**
	 * redrawDashboard() - rebuilds the feeder overview
	 */
	private void redrawDashboard() {
		// Empties the old dashboard, builds a new one from the current feeder data and registers
		// it under the same card name. The next cl.show(cards, "DASHBOARD") then shows the new
		// panel, and both callers call show right after this. The rebuild also refills
		// feederPanels and feederStatusIcons with new components.
		dashboard.removeAll();
		dashboard = createDashboard(installationNodeContribution);
		cards.add(dashboard, "DASHBOARD");
		// revalidate makes Swing lay out the card panel again now that its children have changed.
		cards.revalidate();
	}
	
	/**
	 * makeSeparator
	 * 
	 * @return horizontal separator line
	 */
	private JSeparator makeSeparator() {
		// create line separator
		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		// 1084 pixels is the width used by the other full-width panels in this view, such as the
		// logo bar and the connection and feature panels.
		separator.setPreferredSize(new Dimension(1084, 2));
		return separator;
	}
	
	/**
	 * Any IOException while reading is rethrown as RuntimeException, so a broken icon stops
	 * building the view instead of leaving an empty label. If getResource finds nothing it returns
	 * null, and ImageIO.read then throws IllegalArgumentException.
	 */
	private ImageIcon getActiveToggle() {
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/toggle-on.png"));
			return new ImageIcon(image);
		} catch (IOException e) {
			throw new RuntimeException("Unexpected exception while loading icon.", e);
		}
	}

	private ImageIcon getInactiveToggle() {
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/toggle-off.png"));
			return new ImageIcon(image);
		} catch (IOException e) {
			throw new RuntimeException("Unexpected exception while loading icon.", e);
		}
	}
	
   	/**
   	 * getAddIcon, getEditIcon and getDeleteIcon supply the icons for the help lines at the foot of
   	 * the dashboard. The buttons in each row load the same pictures through loadImage instead,
   	 * which returns null on failure rather than throwing.
   	 */
   	private ImageIcon getAddIcon() {
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/icon-plus.png"));
			return new ImageIcon(image);
		} catch (IOException e) {
			throw new RuntimeException("Unexpected exception while loading icon.", e);
		}
	}
    
   	private ImageIcon getEditIcon() {
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/icon-pen.png"));
			return new ImageIcon(image);
		} catch (IOException e) {
			throw new RuntimeException("Unexpected exception while loading icon.", e);
		}
	}
   	
   	private ImageIcon getDeleteIcon() {
		try {
			BufferedImage image = ImageIO.read(getClass().getResource("/com/soldemex/flexfeeder/impl/img/icon-trash.png"));
			return new ImageIcon(image);
		} catch (IOException e) {
			throw new RuntimeException("Unexpected exception while loading icon.", e);
		}
	}
	
    
	/**
	 * createDashboard()
	 * 
	 * @param contribution
	 * @return dashboard panel with the list of feeders
	 */
	public JPanel createDashboard(final FFXInstallationNodeContribution contribution) {
		// Builds the whole overview from scratch: the title, the column header, one row for each
		// index from 0 to 3, the help texts and the logo bar with the expert toggle. It writes
		// feederPanels and, through createFeederPanel, feederStatusIcons, so
		// installationNodeContribution and a non-null feederStatus must be set first.
		JPanel dashboardPanel = new JPanel();
		dashboardPanel.setLayout(new BoxLayout(dashboardPanel, BoxLayout.Y_AXIS));
		
		// Title
		JPanel titlePanel = new JPanel(); 
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
		titlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel title = new JLabel("List of Flexfeeders");
		Font f = title.getFont();
		title.setFont(new Font(f.getName(), Font.BOLD, 26));
		title.setAlignmentX(Component.LEFT_ALIGNMENT);
		titlePanel.add(title); 
		dashboardPanel.add(titlePanel);
					
		// Padding
		dashboardPanel.add(Box.createRigidArea(new Dimension(0,20)));
		
		// Title for the feeders
		dashboardPanel.add(createFeederTitle());		

		// Add padding
		dashboardPanel.add(Box.createRigidArea(new Dimension(0,10)));
		
		// Container list for the feeders
		JPanel listPanel = new JPanel(); 
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// Create all feeder entries 
		for (int index = 0; index <4; ++index) {
			
			// Initialize feeder panel, setting background color and list it
			feederPanels[index] = createFeederPanel(index, contribution);
			// setFeederBackground reads feederPanels[index], so the row must be stored first. The
			// loop bound of 4 matches the size of each of the three per-feeder arrays.
			setFeederBackground(index);
			listPanel.add(feederPanels[index]);
			listPanel.add(Box.createRigidArea(new Dimension(0,10))); // Add a padding between list elements
		}
		// Add feeder list
		dashboardPanel.add(listPanel);
		
		// A 30-pixel gap separates the feeder list from the help block below it.
		dashboardPanel.add(Box.createRigidArea(new Dimension(0,30)));
		
		// Help texts
		JLabel help1 = new JLabel("<html>"+
				"<p><strong>Status:</strong>Indicates if the feeder is online and can be reached.<br>"+
				"<strong>Connection:</strong>IP and Port of the feeder.<br>"+
				"<strong>Above Shaker Pos:</strong>Has the \"Above Shaker Position\" been teached?<br>"+
				"<strong>Out of View Pos:</strong>Has the \"Out of View Position\" been teached?"+
				"</p>"+
				"</html>");
		help1.setAlignmentX(Component.LEFT_ALIGNMENT);
		help1.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel help2 = new JLabel("<html>"+
				"<p>Add a new feeder to the list."+
				"</p>"+
				"</html>", 
				getAddIcon(),
    			JLabel.LEFT);
		help2.setAlignmentX(Component.LEFT_ALIGNMENT);
		help2.setAlignmentY(Component.TOP_ALIGNMENT);
				
		JLabel help3 = new JLabel("<html>"+
				"<p>Edit the feeders settings."+
				"</p>"+
				"</html>", 
				getEditIcon(),
    			JLabel.LEFT);
		help3.setAlignmentX(Component.LEFT_ALIGNMENT);
		help3.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel help4 = new JLabel("<html>"+
				"<p>Delete the feeder from the list."+
				"</p>"+
				"</html>", 
				getDeleteIcon(),
    			JLabel.LEFT);
		help4.setAlignmentX(Component.LEFT_ALIGNMENT);
		help4.setAlignmentY(Component.TOP_ALIGNMENT);
		
		// add help text panel
		dashboardPanel.add(new JSeparator(JSeparator.HORIZONTAL));
		dashboardPanel.add(help1);
		dashboardPanel.add(Box.createRigidArea(new Dimension(0,30)));
		dashboardPanel.add(help2);
		dashboardPanel.add(Box.createRigidArea(new Dimension(0,10)));
		dashboardPanel.add(help3);
		dashboardPanel.add(Box.createRigidArea(new Dimension(0,10)));
		dashboardPanel.add(help4);
		
		// Add the logo bar at the bottom
		dashboardPanel.add(Box.createVerticalGlue());
		// false selects the expert-mode toggle instead of the back button, because the back button
		// belongs only on the settings card.
		dashboardPanel.add(createLogoPanel(false));
		
		return dashboardPanel;
	}
	
	/***
	 * create Feeder Title
	 * this method creates the title bar for the Feeder list
	 * @return title panel
	 */
	public JPanel createFeederTitle() {
		
		// Overall feeder panel
		JPanel feederTitle = new JPanel();
		// The header's columns are placed to sit over the columns that createFeederPanel lays out.
		// A change to the widths or spacers on either side shifts the other out of line.
		feederTitle.setLayout(new BoxLayout(feederTitle, BoxLayout.X_AXIS));
		feederTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// No label
		JLabel feederNrLabel = new JLabel("No.");
		Font f = feederNrLabel.getFont();
		feederNrLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		feederNrLabel.setMaximumSize(new Dimension(40,40));
		// Each header label derives a bold font from the default label font, keeping its family
		// and size.
		feederNrLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		
		// ID
		JLabel feederIdLabel = new JLabel("ID");
		feederIdLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		feederIdLabel.setMaximumSize(new Dimension(120,40));
		feederIdLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		
		// Connection
		JLabel feederConnectionLabel = new JLabel("Connection");
		feederConnectionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		feederConnectionLabel.setMaximumSize(new Dimension(200,40));
		feederConnectionLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		
		// Above Shaker Pos
		JLabel asLabel = new JLabel("Above Shaker Pos");
		asLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		asLabel.setMaximumSize(new Dimension(180,40));
		asLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));

		// Out of View Pos
		JLabel oovLabel = new JLabel("Out of View Pos");
		oovLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		oovLabel.setMaximumSize(new Dimension(160,40));
		oovLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));

		// Add labels to the title panel
		feederTitle.add(feederNrLabel);
		// The 40-pixel gap stands over the status icon that each row places after its number, a
		// column that has no header label.
		feederTitle.add(Box.createRigidArea(new Dimension(40,0)));
		// The Connection label's 200-pixel maximum equals a row's 160-pixel connection label plus
		// the 40-pixel gap that follows it, so the ID heading starts over the ID column.
		feederTitle.add(feederConnectionLabel);
		feederTitle.add(feederIdLabel);
		feederTitle.add(Box.createRigidArea(new Dimension(20,0)));
		feederTitle.add(asLabel);
		feederTitle.add(Box.createRigidArea(new Dimension(20,0)));
		feederTitle.add(oovLabel);
		
		return feederTitle;
	}
	
	
	public JPanel createFeederPanel(final Integer index, final FFXInstallationNodeContribution contribution) {

		// Writes the feeder's IP to the error stream each time a row is built, as a trace of what
		// the dashboard reads.
		System.err.println("Feeder "+index+": "+feederByIndex(index).getFlexfeederIp());
		
		// Overall panel
		JPanel feederPanel = new JPanel();
		feederPanel.setLayout(new BoxLayout(feederPanel, BoxLayout.X_AXIS));
		feederPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Feeder-# label
		Integer nr = index+1;
					
		// feeder nr
		JLabel feederNrLabel = new JLabel(nr.toString()+")"); // Adding one to index to make the index more user friendly
		feederNrLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		feederNrLabel.setMaximumSize(new Dimension(40,40));
									
		// feeder Status
		feederStatusIcons[index] = new JLabel();
		// The icon label is kept in feederStatusIcons so updateFeederStatusIcon can repaint this
		// row later without rebuilding it.
		feederStatusIcons[index].setMaximumSize(new Dimension(40,40));
		// feederStatus[index] must not be null here. The switch in updateFeederStatusIcon unboxes
		// it, and the trace line below calls toString on it.
		updateFeederStatusIcon(feederStatus[index], index);
		System.err.println("Feeder "+index+": status="+feederStatus[index].toString());
		
		// feeder 'Above Shaker Position' created?
		JLabel feederASPosIcon = new JLabel();
		feederASPosIcon.setMaximumSize(new Dimension(40,40));
		// A position counts as taught only when the feeder also has a non-empty IP. A row whose IP
		// is empty therefore shows no green mark even if the flag is set, and in every other case
		// the label stays empty.
		if (!"".equals(feederByIndex(index).getFlexfeederIp()) && feederByIndex(index).isASCreated()) {
			feederASPosIcon.setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-green.png")));
		}

									
		// feeder 'OOV Position' created?
		JLabel feederOOVPosIcon = new JLabel();
		feederOOVPosIcon.setMaximumSize(new Dimension(40,40));
		if (!"".equals(feederByIndex(index).getFlexfeederIp()) && feederByIndex(index).isOOVCreated()) {
			feederOOVPosIcon.setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-green.png")));
		}
		
		// feeder 'Connection Settings' (IP and Port)
		String feederConnection = "";
		if (!"".equals(feederByIndex(index).getFlexfeederIp())) {
			feederConnection = feederByIndex(index).getFlexfeederIp()+":"+feederByIndex(index).getFlexfeederPort();
		}
									
		JLabel feederConnectionLabel = new JLabel(feederConnection);
		feederConnectionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		feederConnectionLabel.setMaximumSize(new Dimension(160,40));
									
		// feeder 'ID'
		String feederHash = feederByIndex(index).getThreadID();
		JLabel feederIdLabel = new JLabel("");
		feederIdLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		feederIdLabel.setMaximumSize(new Dimension(160,40));
		// Show the ID only for configured feeders
		if (!"".equals(feederByIndex(index).getFlexfeederIp())) {
			// The same non-empty IP test hides the ID of a slot that is not configured.
			feederIdLabel.setText(feederHash);
		}

		/* Edit and Delete Button */
		
		// Panel to contain the edit and delete buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
								
		// Edit button
		JButton editBtn = new JButton();
		// The same button acts as edit for an editable feeder and as add for an empty slot. Only
		// its icon changes below, and both cases run the same click handler.
		BufferedImage editIcon = loadImage("/com/soldemex/flexfeeder/impl/img/icon-pen.png");
		editBtn.setIcon(new ImageIcon(editIcon));
		editBtn.setPreferredSize(new Dimension(32,32));
		editBtn.setMinimumSize(new Dimension(32,32));
		editBtn.setMaximumSize(new Dimension(32,32));
		editBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// connecting resets the settings card's status block and the row turns orange at
				// once, before the delayed check has produced anything.
				connecting();
				updateFeederStatusIcon(FEEDER_CONNECTING, index);
				
				// update feeder connection status after 1 second
				ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
				// The online check runs one second later on the executor's own thread, not on the
				// Swing event thread, so the click returns at once. A new single-thread executor
				// is created on every click and shut down, so its thread ends after the check.
				exec.schedule(new Runnable() {
				    public void run() {
				    	try {
							// Errors from the online check are printed to the error stream and not
							// shown on screen.
							contribution.isFlexfeederOnline(index);
						} catch (XmlRpcException e) {
							e.printStackTrace();
						} catch (UnknownResponseException e) {
							e.printStackTrace();
						}
				    }
				}, 1, TimeUnit.SECONDS);
				exec.shutdown();
				
				// setFeederIndex is called without waiting for the check, so the settings card is
				// filled from this feeder's data before the card is shown.
				setFeederIndex(index);
				cl.show(cards, "SETTINGS"); 
			};
		});


		if (!feederByIndex(index).isEditable()) {
			/** Add button (only available, if no feeder is configured at this index) */
			BufferedImage addIcon = loadImage("/com/soldemex/flexfeeder/impl/img/icon-plus.png");
			// For an empty slot the plus icon replaces the pen. The 48-pixel gap plus the 16-pixel
			// one below put the button 64 pixels in, where an editable row's trash button sits (16
			// + 32 for the pen + 16).
			editBtn.setIcon(new ImageIcon(addIcon));

			// Add some extra space to align button to the list
			buttonPanel.add(Box.createRigidArea(new Dimension(48,0)));
		}
		
		buttonPanel.add(Box.createRigidArea(new Dimension(16,0)));
		buttonPanel.add(editBtn);

		// Delete and the on/off toggle exist only for editable feeders; an empty slot offers
		// nothing but the add button.
		if (feederByIndex(index).isEditable()) {											
			// Delete button
			JButton delBtn = new JButton();
			BufferedImage delIcon = loadImage("/com/soldemex/flexfeeder/impl/img/icon-trash.png");
			delBtn.setIcon(new ImageIcon(delIcon));
			delBtn.setPreferredSize(new Dimension(32,32));
			delBtn.setMinimumSize(new Dimension(32,32));
			delBtn.setMaximumSize(new Dimension(32,32));
			delBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {

					// delete feeder in the backend
					installationNodeContribution.getFeederData(index).deleteAll();
					feederStatus[index] = -1;
					
					// redraw the dashboard
					redrawDashboard();

					// The dashboard is rebuilt rather than patched, so this row is redrawn from
					// whatever the data reports after deleteAll.
					cl.show(cards, "DASHBOARD");
				};
			});
			
			buttonPanel.add(Box.createRigidArea(new Dimension(16,0)));
			buttonPanel.add(delBtn);
			
									
			/** Toggle button to enable and disable the feeder 
			 */
			BufferedImage toggleOnIcon = loadImage("/com/soldemex/flexfeeder/impl/img/toggle-on.png");
			BufferedImage toggleOffIcon = loadImage("/com/soldemex/flexfeeder/impl/img/toggle-off.png");

			JToggleButton toggleButton = new JToggleButton(new ImageIcon(toggleOffIcon));
			// With a selected icon set, the button shows the on picture while selected and the off
			// picture otherwise, with no code swapping icons.
			toggleButton.setSelectedIcon(new ImageIcon(toggleOnIcon));
			// The toggle's starting state and the label text both come from the stored active
			// flag.
			toggleButton.setSelected(feederByIndex(index).isActive());
			toggleButton.setBorder(BorderFactory.createEmptyBorder());
			
			// Toggle Text
			final JLabel stateLabel = new JLabel();
			Font f = stateLabel.getFont();
			stateLabel.setFont(new Font(f.getName(), Font.BOLD, 15));
			if (feederByIndex(index).isActive()) {
				stateLabel.setText("On");
			} else {
				stateLabel.setText("Off");
			}
			
			// Listener for Button activities
			toggleButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The handler flips the stored flag instead of reading the button's state. The
					// label follows the stored value, while the button changes its own selection
					// on each click.
					feederByIndex(index).setActive(!feederByIndex(index).isActive());
					
					if (feederByIndex(index).isActive()) {
						stateLabel.setText("On");
					} else {
						stateLabel.setText("Off");
					}
				}
				
			});
			
			buttonPanel.add(Box.createRigidArea(new Dimension(32,0)));
			buttonPanel.add(toggleButton);
			buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
			buttonPanel.add(stateLabel);
		}
									
		// Add everything to the feeder panel
		feederPanel.add(feederNrLabel);
		feederPanel.add(feederStatusIcons[index]);
		feederPanel.add(feederConnectionLabel);
		feederPanel.add(Box.createRigidArea(new Dimension(40,0)));
		feederPanel.add(feederIdLabel);
		feederPanel.add(Box.createRigidArea(new Dimension(60,0)));
		feederPanel.add(feederASPosIcon);
		feederPanel.add(Box.createRigidArea(new Dimension(150,0)));
		feederPanel.add(feederOOVPosIcon);
		feederPanel.add(Box.createRigidArea(new Dimension(100,0)));
		feederPanel.add(buttonPanel);
														
		return feederPanel;
	}

	private void setFeederBackground(Integer index) {
		// A yellow background marks a feeder that is editable but not complete, and every other
		// row, including empty slots, is white. setOpaque(true) in both branches makes the panel
		// paint the color it is given.
		if (feederByIndex(index).isEditable() && !feederByIndex(index).isComplete()) {
			feederPanels[index].setOpaque(true);
			feederPanels[index].setBackground(new Color(255,255,112)); // highlight featured entries that need to be configured
		} else {
			feederPanels[index].setOpaque(true);
			feederPanels[index].setBackground(new Color(255,255,255));
		}
	}
    
	public void updateFeederStatusIcon(Integer status, Integer feederIndex) {
		
		// Maps 0 to red, 1 to green and 2 to orange. Any other value, such as the -1 used for
		// unknown or deleted feeders, removes the icon. A null status throws NullPointerException
		// when the switch unboxes it, and the label at feederIndex must already exist.
		switch (status) {
		case 0 : {

			// Feeder is offline => red icon
			feederStatusIcons[feederIndex].setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-red.png")));

			break;
		}
		case 1 : {
			// Feeder is online => green icon
			feederStatusIcons[feederIndex].setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-green.png")));
			break;
		}
		case 2 : {
			// Feeder is connecting => orange icon
			feederStatusIcons[feederIndex].setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-orange.png")));
			break;
		}
		default : {
			feederStatusIcons[feederIndex].setIcon(null);
			break;
		}
		}
    }

	/**
	 * updateUI - this method updates the UI elements in the feeder-settings panel
	 * @param contribution
	 */
	public void updateUI(FFXInstallationNodeContribution contribution) {
		
		// TextField: ip address
		ipAddressInputField.setText(currentFeeder().getFlexfeederIp());
		
		// TextField: port
		portInputField.setText(currentFeeder().getFlexfeederPort().toString());

		// Checkbox: debugging
		debugCheckBox.setSelected(currentFeeder().isDebugEnabled());

		// Checkbox: triggers
		triggerCheckBox.setSelected(currentFeeder().isTriggerEnabled());

		// Checkbox: two-layer
		twoLayerCheckBox.setSelected(currentFeeder().isTwoLayerEnabled());
		
		// Apply button
		applyBtn.setEnabled(!Util.isRobotRunning());
		
		// The port read above must not be null, since its toString is called. setSelected fires a
		// check box's item listener only when the state actually changes, and the listener then
		// writes back the same value that was just read. While the robot runs, all eight feature
		// buttons are turned off here, along with Apply and the check boxes.
		if (Util.isRobotRunning()) {
			createOOVFeatureButton.setEnabled(!Util.isRobotRunning());
			updateOOVFeatureButton.setEnabled(!Util.isRobotRunning());
			moveOOVFeatureButton.setEnabled(!Util.isRobotRunning());
			deleteOOVFeatureButton.setEnabled(!Util.isRobotRunning());
			
			createASFeatureButton.setEnabled(!Util.isRobotRunning());
			updateASFeatureButton.setEnabled(!Util.isRobotRunning());
			moveASFeatureButton.setEnabled(!Util.isRobotRunning());
			deleteASFeatureButton.setEnabled(!Util.isRobotRunning());
		}
		
		// Debug Checkbox
		debugCheckBox.setEnabled(!Util.isRobotRunning());
		
		// Trigger Checkbox
		triggerCheckBox.setEnabled(!Util.isRobotRunning());
		
		// Two-Layer Checkbox
		twoLayerCheckBox.setEnabled(!Util.isRobotRunning());
		
		// Only while the robot is idle do the feature buttons follow the taught state. A taught
		// Out of View position, for example, gives a disabled Create and enabled Update, Move to
		// and Delete.
		if (!Util.isRobotRunning()) {
			// Out of View position
			oovFeatureIsCreated(currentFeeder().isOOVCreated());
			
			// Above Shaker position
			asFeatureIsCreated(currentFeeder().isASCreated());
		}

	}

	// Logo Panel is shown at the bottom of the main views
	private JPanel createLogoPanel(Boolean withBackButton) {
		// Builds the fixed 1084 x 44 bottom bar. The settings card passes true to get a back
		// button, and the dashboard passes false to get the expert-mode toggle. In both cases the
		// logo is pushed to the right by horizontal glue.
		JPanel logoPanel = new JPanel();
		logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
		logoPanel.setPreferredSize(new Dimension(1084, 44));
		logoPanel.setMinimumSize(new Dimension(1084, 44));
		logoPanel.setMaximumSize(new Dimension(1084, 44));
		logoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JLabel logoLabel = new JLabel();
		logoLabel.setPreferredSize(new Dimension(160, 44));
		logoLabel.setMinimumSize(new Dimension(160, 44));
		logoLabel.setMaximumSize(new Dimension(160, 44));
		logoLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		
		// Load the logo image
		BufferedImage logo = loadImage("/com/soldemex/flexfeeder/impl/img/flexfeeder_Logo_160px.png");
		logoLabel.setIcon(new ImageIcon(logo));

		if (withBackButton) {
			// Add back Button
			JButton backButton = new JButton("< Overview");
			logoPanel.add(backButton);
			backButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Going back rebuilds the dashboard, so changes made on the settings card,
					// such as a new IP or a taught position, show in the row.
					redrawDashboard();
					cl.show(cards, "DASHBOARD");
				};
			});
			
		} else {
			/**
			 * Expert Toggle Switch
			 */
			JPanel expertPanel = new JPanel();
			expertPanel.setLayout(new BoxLayout(expertPanel, BoxLayout.X_AXIS));
			expertPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			
			JLabel label = new JLabel("Expert mode: ");
			expertPanel.add(label);

			BufferedImage toggleOnIcon = loadImage("/com/soldemex/flexfeeder/impl/img/toggle-on.png");
			BufferedImage toggleOffIcon = loadImage("/com/soldemex/flexfeeder/impl/img/toggle-off.png");
			JToggleButton toggleButton = new JToggleButton(new ImageIcon(toggleOffIcon));
			toggleButton.setSelectedIcon(new ImageIcon(toggleOnIcon));
			// The toggle's starting state and its label come from the contribution's expert-mode
			// flag.
			toggleButton.setSelected(installationNodeContribution.isExpertMode());
			toggleButton.setBorder(BorderFactory.createEmptyBorder());

			// Toggle Label
			final JLabel stateLabel = new JLabel();
			Font f = stateLabel.getFont();
			stateLabel.setFont(new Font(f.getName(), Font.BOLD, 15));
			if (installationNodeContribution.isExpertMode()) {
				stateLabel.setText("On");
			} else {
				stateLabel.setText("Off");
			}			

			// Listener for Button activities
			toggleButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Flips the contribution's flag rather than reading the button, then sets the
					// label from the new value of the flag.
					installationNodeContribution.setExpertMode(!installationNodeContribution.isExpertMode());

					if (installationNodeContribution.isExpertMode()) {
						stateLabel.setText("On");
					} else {
						stateLabel.setText("Off");
					}
				}

			});

			expertPanel.add(Box.createRigidArea(new Dimension(16, 0)));
			expertPanel.add(toggleButton);
			expertPanel.add(Box.createRigidArea(new Dimension(10, 0)));
			expertPanel.add(stateLabel);
			
			logoPanel.add(expertPanel);
		}
		
		logoPanel.add(Box.createHorizontalGlue());
		logoPanel.add(logoLabel);

		return logoPanel;
	}
	
	
	
	/**
	 * createConnectionPanel
	 * 
	 * @param contribution Installation Node Contribution
	 * @return panel: Panel with all connection settings
	 */
	private JPanel createConnectionPanel(final FFXInstallationNodeContribution contribution) {
		// Create new Panel
		JPanel panel = new JPanel();
		// Fixed 1084 x 160 panel. The left part holds IP, port and Apply, and the right part holds
		// the status block. The left width of 542, the 20-pixel gap and the right width of 522 add
		// up to 1084.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setPreferredSize(new Dimension(1084, 160));
		panel.setMinimumSize(new Dimension(1084, 160));
		panel.setMaximumSize(new Dimension(1084, 160));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// create left and right panels
		JPanel leftPanel = new JPanel();
		JPanel rightPanel = new JPanel();
		
		leftPanel.setPreferredSize(new Dimension(542, 160));
		leftPanel.setMinimumSize(new Dimension(542, 160));
		leftPanel.setMaximumSize(new Dimension(542, 160));

		rightPanel.setPreferredSize(new Dimension(522, 160));
		rightPanel.setMinimumSize(new Dimension(522, 160));
		rightPanel.setMaximumSize(new Dimension(522, 160));

		// Initialize vertical box layout
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		
		
		/**
		 *  IP Panel 
		 */
		JPanel ipAddressPanel = new JPanel();
		ipAddressPanel.setLayout(new BoxLayout(ipAddressPanel, BoxLayout.X_AXIS));
		ipAddressPanel.setPreferredSize(new Dimension(542, 40));
		ipAddressPanel.setMinimumSize(new Dimension(542, 40));
		ipAddressPanel.setMaximumSize(new Dimension(542, 40));
		
		JLabel ipAddressLabel = new JLabel("IP-Address:");
		ipAddressLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		ipAddressLabel.setMaximumSize(new Dimension(100,40));
		
		ipAddressInputField = new JTextField();
		ipAddressInputField.setMaximumSize(new Dimension(160,32));
		ipAddressInputField.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The field is not typed into. A mouse press opens the contribution's on-screen text
		// keyboard for this field, and the contribution's callback receives the entered value.
		ipAddressInputField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
			KeyboardTextInput keyboardInput = contribution.getInputForIPAddressField();
			keyboardInput.show(ipAddressInputField, contribution.getCallbackForIPAddressField());
			}
		});
			
		JLabel ipAddressDesc = new JLabel("(Default: 192.168.2.100)");
		ipAddressDesc.setAlignmentX(Component.LEFT_ALIGNMENT);
		ipAddressDesc.setMaximumSize(new Dimension(200,40));
		ipAddressDesc.setForeground(new Color(0x88, 0x88, 0x88));
		
		ipAddressPanel.add(ipAddressLabel);
		ipAddressPanel.add(Box.createHorizontalStrut(20));
		ipAddressPanel.add(ipAddressInputField);
		ipAddressPanel.add(Box.createRigidArea(new Dimension(20,0)));
		ipAddressPanel.add(ipAddressDesc);
		
		
		/**
		 *  Port Panel 
		 */
		JPanel portPanel = new JPanel();
		portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.X_AXIS));
		portPanel.setPreferredSize(new Dimension(542, 40));
		portPanel.setMinimumSize(new Dimension(542, 40));
		portPanel.setMaximumSize(new Dimension(542, 40));
		
		JLabel portLabel = new JLabel("Port:");
		portLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		portLabel.setMaximumSize(new Dimension(100,40));
				
		portInputField = new JTextField();
		portInputField.setMaximumSize(new Dimension(160,32));
		portInputField.setAlignmentX(Component.LEFT_ALIGNMENT);
		portInputField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The port uses the same pattern with a number keyboard typed to Integer.
				KeyboardNumberInput<Integer> keyboardInput = contribution.getInputForPortField();
				keyboardInput.show(portInputField, contribution.getCallbackForPortField());
			}
		});
						
		JLabel portDesc = new JLabel("(Default: 8082)");
		portDesc.setAlignmentX(Component.LEFT_ALIGNMENT);
		portDesc.setMaximumSize(new Dimension(200,40));
		portDesc.setForeground(new Color(0x88, 0x88, 0x88));

		portPanel.add(portLabel);
		portPanel.add(Box.createHorizontalStrut(20));
		portPanel.add(portInputField);
		portPanel.add(Box.createRigidArea(new Dimension(20,0)));
		portPanel.add(portDesc);
		
		
		/**
		 *  Button Panel
		 */
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setPreferredSize(new Dimension(542, 40));
		buttonPanel.setMinimumSize(new Dimension(542, 40));
		buttonPanel.setMaximumSize(new Dimension(542, 40));
		
		applyBtn = new JButton("Apply and test connection");
		applyBtn.setPreferredSize(new Dimension(320,32));
		applyBtn.setMinimumSize(new Dimension(320,32));
		applyBtn.setMaximumSize(new Dimension(320,32));
		
		applyBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 // Applies and tests the settings of the feeder chosen by currentFeederIndex at
				 // the moment of the click, not when the button was built.
				 contribution.apply(currentFeederIndex);
			}
			});

		buttonPanel.add(Box.createRigidArea(new Dimension(120,0)));
		buttonPanel.add(applyBtn);
		
			
			
		leftPanel.add(ipAddressPanel);
		leftPanel.add(Box.createRigidArea(new Dimension(0,10)));
		leftPanel.add(portPanel);
		leftPanel.add(Box.createRigidArea(new Dimension(0,10)));
		leftPanel.add(buttonPanel);
		leftPanel.add(Box.createRigidArea(new Dimension(0,10)));
		leftPanel.add(Box.createVerticalGlue());
		
		
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		rightPanel.setAlignmentY(Component.TOP_ALIGNMENT);

		/**
		 * Status
		 */
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
		statusPanel.setPreferredSize(new Dimension(542, 40));
		statusPanel.setMinimumSize(new Dimension(542, 40));
		statusPanel.setMaximumSize(new Dimension(542, 40));
		
		JLabel statusDescLabel = new JLabel("Connection status:");
		statusDescLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		statusDescLabel.setPreferredSize(new Dimension(150,40));
		statusDescLabel.setMinimumSize(new Dimension(150,40));
		statusDescLabel.setMaximumSize(new Dimension(150,40));

		statusIcon = new JLabel();
		// The status block starts green and reads as connected until connecting, connected or
		// notConnected replaces it. An edit click calls connecting before the card is shown.
		statusIcon.setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-green.png")));
		statusIcon.setMaximumSize(new Dimension(40,40));

		connectionLabel = new JLabel("Flexfeeder is connected.");
		connectionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		connectionLabel.setMaximumSize(new Dimension(540,40));
				
		statusPanel.add(statusDescLabel);
		statusPanel.add(Box.createHorizontalStrut(10));
		statusPanel.add(statusIcon);
		statusPanel.add(Box.createHorizontalStrut(10));
		statusPanel.add(connectionLabel);
		
		JPanel statusMessagePanel = new JPanel();
		statusMessagePanel.setLayout(new BoxLayout(statusMessagePanel, BoxLayout.X_AXIS));
		statusMessagePanel.setPreferredSize(new Dimension(542, 40));
		statusMessagePanel.setMinimumSize(new Dimension(542, 40));
		statusMessagePanel.setMaximumSize(new Dimension(542, 40));

		JLabel updateLabel = new JLabel("Last checked:");
		updateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		updateLabel.setPreferredSize(new Dimension(150,40));
		updateLabel.setMinimumSize(new Dimension(150,40));
		updateLabel.setMaximumSize(new Dimension(150,40));
		
		// Holds the time of the last check. It is empty until connected or notConnected fills it.
		statusLabel = new JLabel("");
		statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		statusLabel.setMaximumSize(new Dimension(540,40));
				
		statusMessagePanel.add(updateLabel);
		statusMessagePanel.add(Box.createHorizontalStrut(48));
		statusMessagePanel.add(statusLabel);
		
		JPanel rawMessagePanel = new JPanel();
		rawMessagePanel.setLayout(new BoxLayout(rawMessagePanel, BoxLayout.X_AXIS));
		rawMessagePanel.setPreferredSize(new Dimension(542, 40));
		rawMessagePanel.setMinimumSize(new Dimension(542, 40));
		rawMessagePanel.setMaximumSize(new Dimension(542, 40));

		// rawLabel shows the error text passed to notConnected. connecting and connected clear it.
		rawLabel = new JLabel("Flexfeeder is connected.");
		rawLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		rawLabel.setMaximumSize(new Dimension(540,40));
				
		rawMessagePanel.add(rawLabel);

		rightPanel.add(statusPanel);
		rightPanel.add(Box.createRigidArea(new Dimension(0,10)));
		rightPanel.add(statusMessagePanel);
		rightPanel.add(Box.createRigidArea(new Dimension(0,10)));
		rightPanel.add(rawMessagePanel);
		rightPanel.add(Box.createVerticalGlue());
		
		// Add everything to the base panel
		panel.add(leftPanel);
		panel.add(new JSeparator(JSeparator.VERTICAL));
		panel.add(Box.createRigidArea(new Dimension(20,0)));
		panel.add(rightPanel);
		
		return panel;
	}

	
	/**
	 * createFeaturePanel - creates the panels for the 
	 * feature teaching section.
	 * 
	 * @param contribution
	 * @return panel: Feature Panel
	 */
	private JPanel createFeaturePanel(final FFXInstallationNodeContribution contribution) {
		
		// Panel
		JPanel panel = new JPanel();
		// Fixed 1084 x 340 panel. The left part holds the teaching buttons and descriptions for
		// the Above Shaker and Out of View positions, and the right part holds an illustration.
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setPreferredSize(new Dimension(1084, 340));
		panel.setMinimumSize(new Dimension(1084, 340));
		panel.setMaximumSize(new Dimension(1084, 340));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);

		/**
		 * =====================================================
		 * Left Panel contains the description and the buttons
		 * =====================================================
		 */
		// create left and right panels
		JPanel leftPanel = new JPanel();
		JPanel rightPanel = new JPanel();
		
		leftPanel.setPreferredSize(new Dimension(542, 340));
		leftPanel.setMinimumSize(new Dimension(542, 340));
		leftPanel.setMaximumSize(new Dimension(542, 340));

		rightPanel.setPreferredSize(new Dimension(522, 340));
		rightPanel.setMinimumSize(new Dimension(522, 340));
		rightPanel.setMaximumSize(new Dimension(522, 340));

		// Initialize vertical box layout
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		leftPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		
		/**
		 * Title of the section
		 */
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.setPreferredSize(new Dimension(140,40));
		labelPanel.setMinimumSize(new Dimension(130,40));
		labelPanel.setMaximumSize(new Dimension(130,40));
		
		// Label
		JLabel label = new JLabel("Features: ");
		Font f = label.getFont();
		label.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		label.setPreferredSize(new Dimension(130,36));
		label.setMinimumSize(new Dimension(130,36));
		label.setMaximumSize(new Dimension(130,36));
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		label.setAlignmentY(Component.TOP_ALIGNMENT);

		labelPanel.add(label);		
		
		/**
		 * Above Shaker Position Button + description
		 */
		
		JLabel asLabel = new JLabel("1) Above Shaker Position: ");
		asLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		asLabel.setPreferredSize(new Dimension(300,36));
		asLabel.setMinimumSize(new Dimension(300,36));
		asLabel.setMaximumSize(new Dimension(300,36));
		leftPanel.add(asLabel);
		
		JLabel asDescLabel = new JLabel("<html>After gripping a part from the working area, this position is approached."+
										" E. g. teach position above a corner of the working area. "+
										"This position must be accessible without collision from any gripping position on the feeder.</html>");
		asDescLabel.setPreferredSize(new Dimension(600,72));
		asDescLabel.setMinimumSize(new Dimension(600,72));
		asDescLabel.setMaximumSize(new Dimension(600,72));
		leftPanel.add(asDescLabel);

		leftPanel.add(Box.createRigidArea(new Dimension(0,10)));
		// createASFeatureSection fills the four Above Shaker button fields that asFeatureIsCreated
		// and updateUI later enable and disable.
		leftPanel.add(createASFeatureSection(contribution));
		leftPanel.add(createVerticalSpacing(20));
		
		/**
		 * Out of View Position
		 */
		JLabel oovLabel = new JLabel("2) Out of View Position: ");
		oovLabel.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		oovLabel.setPreferredSize(new Dimension(300,36));
		oovLabel.setMinimumSize(new Dimension(300,36));
		oovLabel.setMaximumSize(new Dimension(300,36));
		leftPanel.add(oovLabel);
		
		JLabel oovDescLabel = new JLabel("<html>Pose of the robot arm located outside the flexfeeder cameras field of view. "+
										"Note: The gripper and any cables should also be outside the cameras field of view in this pose.</html>");
		oovDescLabel.setPreferredSize(new Dimension(600,72));
		oovDescLabel.setMinimumSize(new Dimension(600,72));
		oovDescLabel.setMaximumSize(new Dimension(600,72));
		leftPanel.add(oovDescLabel);
		
		// createOOVFeaturePanel fills the four Out of View button fields in the same way.
		leftPanel.add(createOOVFeaturePanel(contribution));

		leftPanel.add(Box.createVerticalGlue());
		
		/**
		 * =====================================================
		 * Right Panel contains the illustrations
		 * =====================================================
		 */
		
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		rightPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		
		// The illustration sits alone in the right panel at a fixed 450 x 325, within the
		// 522-pixel-wide right part.
		JLabel img =  new JLabel(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/above-and-oov.png")), JLabel.CENTER);
		img.setPreferredSize(new Dimension(450,325));
		img.setMinimumSize(new Dimension(450,325));
		img.setMaximumSize(new Dimension(450,325));
		
		rightPanel.add(img);
		
		// Add everything to the base panel
		panel.add(leftPanel);
		panel.add(rightPanel);
		
		
		return panel;
	}

	
	/**
	 * Create is offered only while the position is not taught, and Update, Move to and Delete only
	 * once it is. true gives Create off and the other three on; false gives the reverse.
	 */
	void oovFeatureIsCreated(boolean featureCreated) {
		createOOVFeatureButton.setEnabled(!featureCreated);
		updateOOVFeatureButton.setEnabled(featureCreated);
		moveOOVFeatureButton.setEnabled(featureCreated);
		deleteOOVFeatureButton.setEnabled(featureCreated);
	}
	
	/**
	 * The same rule as oovFeatureIsCreated, applied to the four Above Shaker buttons.
	 */
	void asFeatureIsCreated(boolean featureCreated) {
		createASFeatureButton.setEnabled(!featureCreated);
		updateASFeatureButton.setEnabled(featureCreated);
		moveASFeatureButton.setEnabled(featureCreated);
		deleteASFeatureButton.setEnabled(featureCreated);
	}
	
	
	private JPanel createOOVFeaturePanel(final FFXInstallationNodeContribution contribution) {
		// Create new Panel for the OOV actions
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setPreferredSize(new Dimension(600, 40));
		panel.setMinimumSize(new Dimension(600, 40));
		panel.setMaximumSize(new Dimension(600, 40));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);

		// The returned buttons are kept in fields so their enabled state can be changed later.
		// Their order is Create, Delete, a 30-pixel gap, then Move to and Update.
		createOOVFeatureButton = createCreateOOVFeatureButton(contribution);
		panel.add(createOOVFeatureButton);
		
		panel.add(createHorizontalSpacing());
		
		deleteOOVFeatureButton = createDeleteOOVFeatureButton(contribution);
		panel.add(deleteOOVFeatureButton);
		
		// The 30-pixel gap sets Create and Delete apart from Move to and Update. The plain
		// spacings are 10 pixels.
		panel.add(createHorizontalSpacing(30));
		
		moveOOVFeatureButton = createMoveOOVFeatureButton(contribution);
		panel.add(moveOOVFeatureButton);
		
		panel.add(createHorizontalSpacing());
		
		updateOOVFeatureButton = createUpdateOOVFeatureButton(contribution);
		panel.add(updateOOVFeatureButton);
		
		return panel;
	}

	
	private JPanel createASFeatureSection(final FFXInstallationNodeContribution contribution) {
		// Create new Panel for the AS actions
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setPreferredSize(new Dimension(600, 40));
		panel.setMinimumSize(new Dimension(600, 40));
		panel.setMaximumSize(new Dimension(600, 40));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);
		
		// Same layout and field assignment as the Out of View row, for the Above Shaker buttons.
		createASFeatureButton = createCreateASFeatureButton(contribution);
		panel.add(createASFeatureButton);
		
		panel.add(createHorizontalSpacing());
		
		deleteASFeatureButton = createDeleteASFeatureButton(contribution);
		panel.add(deleteASFeatureButton);
		
		panel.add(createHorizontalSpacing(30));
		
		moveASFeatureButton = createMoveASFeatureButton(contribution);
		panel.add(moveASFeatureButton);
		
		panel.add(createHorizontalSpacing());
		
		updateASFeatureButton = createUpdateASFeatureButton(contribution);
		panel.add(updateASFeatureButton);

		return panel;
	}
	
	

	/**
	 * Every feature button handler passes currentFeederIndex as it stands at click time, so one
	 * set of buttons serves whichever feeder the settings card shows.
	 */
	private JButton createCreateOOVFeatureButton(final FFXInstallationNodeContribution contribution) {
		JButton btn = new JButton(CREATE_FEATURE_TXT);
		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 // The handler only forwards the request and does not itself change which of the
				 // four buttons are enabled.
				 contribution.createOOVFeature(currentFeederIndex);
			}
			});
		return btn;
	}

	private JButton createUpdateOOVFeatureButton(final FFXInstallationNodeContribution contribution) {
		JButton btn = new JButton(UPDATE_FEATURE_TXT);
		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 // Sends the update request for this feeder's Out of View position to the
				 // contribution. As with Create, button states are left unchanged here.
				 contribution.updateOOVFeature(currentFeederIndex);
			}
			});
		return btn;
	}
	
	private JButton createDeleteOOVFeatureButton(final FFXInstallationNodeContribution contribution) {
		JButton btn = new JButton(DELETE_FEATURE_TXT);
		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 contribution.deleteOOVFeature(currentFeederIndex);
			}
			});
		return btn;
	}
	
	
	private JButton createMoveOOVFeatureButton(final FFXInstallationNodeContribution contribution) {
		JButton btn = new JButton(MOVE_FEATURE_TXT);
		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 // Asks the contribution to move the robot to the stored Out of View pose of the
				 // current feeder.
				 contribution.moveRobotToOOVFeaturePose(currentFeederIndex);
			}
			});
		return btn;
	}
	


	private JButton createCreateASFeatureButton(final FFXInstallationNodeContribution contribution) {
		JButton btn = new JButton(CREATE_FEATURE_TXT);
		btn.setFocusPainted(false);
	
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 // Same pattern as the Out of View Create button, for the Above Shaker position of
				 // the current feeder.
				 contribution.createASFeature(currentFeederIndex);
			}
			});
		return btn;
	}

	private JButton createUpdateASFeatureButton(final FFXInstallationNodeContribution contribution) {
		JButton btn = new JButton(UPDATE_FEATURE_TXT);
		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 contribution.updateASFeature(currentFeederIndex);
			}
			});
		return btn;
	}
	
	private JButton createDeleteASFeatureButton(final FFXInstallationNodeContribution contribution) {
		JButton btn = new JButton(DELETE_FEATURE_TXT);
		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 contribution.deleteASFeature(currentFeederIndex);
			}
			});
		return btn;
	}
	
	
	private JButton createMoveASFeatureButton(final FFXInstallationNodeContribution contribution) {
		JButton btn = new JButton(MOVE_FEATURE_TXT);
		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				 // Asks the contribution to move the robot to the stored Above Shaker pose of the
				 // current feeder.
				 contribution.moveRobotToASFeaturePose(currentFeederIndex);
			}
			});
		return btn;
	}
	

	
	/**
	 * Three fixed 280 x 40 sub-panels in one row take 3 x 280 + 2 x 40 = 920 of the 1084 pixels.
	 * Each check box writes to currentFeeder() when its event fires, so it affects the feeder
	 * selected at that moment.
	 */
	private JPanel createDebugSection(final FFXInstallationNodeContribution contribution) {

		// Parent Panel
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setPreferredSize(new Dimension(1084, 40));
		panel.setMinimumSize(new Dimension(1084, 40));
		panel.setMaximumSize(new Dimension(1084, 40));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);
		
		/** Debug */
		JPanel debugPanel = new JPanel();
		debugPanel.setLayout(new BoxLayout(debugPanel, BoxLayout.X_AXIS));
		debugPanel.setPreferredSize(new Dimension(280,40));
		debugPanel.setMinimumSize(new Dimension(280,40));
		debugPanel.setMaximumSize(new Dimension(280,40));
		debugPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		debugPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		
		// Label
		JLabel label = new JLabel("Output debug messages:");
		label.setPreferredSize(new Dimension(200,36));
		label.setMinimumSize(new Dimension(200,36));
		label.setMaximumSize(new Dimension(200,36));
		debugPanel.add(label);
		
		// Horizontal Spacing between elements
		debugPanel.add(createHorizontalSpacing());

		//Enable debugging 
		debugCheckBox = new JCheckBox();
		debugCheckBox.setFocusPainted(false);
		debugCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED and DESELECTED change the flag. setSelected in updateUI also
				// reaches this listener when the state differs.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					currentFeeder().setDebugEnabled(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					currentFeeder().setDebugEnabled(false);
				}
			}
		});
		debugPanel.add(debugCheckBox);	
		


		/**Triggers */
		JPanel triggerPanel = new JPanel();
		triggerPanel.setLayout(new BoxLayout(triggerPanel, BoxLayout.X_AXIS));
		triggerPanel.setPreferredSize(new Dimension(280,40));
		triggerPanel.setMinimumSize(new Dimension(280,40));
		triggerPanel.setMaximumSize(new Dimension(280,40));
		triggerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		triggerPanel.setAlignmentY(Component.TOP_ALIGNMENT);
				
		// Label
		JLabel triggerLabel = new JLabel("Output trigger messages:");
		triggerLabel.setPreferredSize(new Dimension(210,36));
		triggerLabel.setMinimumSize(new Dimension(210,36));
		triggerLabel.setMaximumSize(new Dimension(210,36));
		triggerPanel.add(triggerLabel);
				
		// Horizontal Spacing between elements
		triggerPanel.add(createHorizontalSpacing());

		//Enable triggers 
		triggerCheckBox = new JCheckBox();
		triggerCheckBox.setFocusPainted(false);
		triggerCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					currentFeeder().setTriggerEnabled(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					currentFeeder().setTriggerEnabled(false);
				}
			}
		});
		triggerPanel.add(triggerCheckBox);
		
		
		/** 2-layer-selection */
		JPanel twoLayerPanel = new JPanel();
		twoLayerPanel.setLayout(new BoxLayout(twoLayerPanel, BoxLayout.X_AXIS));
		twoLayerPanel.setPreferredSize(new Dimension(280,40));
		twoLayerPanel.setMinimumSize(new Dimension(280,40));
		twoLayerPanel.setMaximumSize(new Dimension(280,40));
		twoLayerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		twoLayerPanel.setAlignmentY(Component.TOP_ALIGNMENT);
						
		// Label
		JLabel twoLayerLabel = new JLabel("Enable 2-layer selection:");
		twoLayerLabel.setPreferredSize(new Dimension(210,36));
		twoLayerLabel.setMinimumSize(new Dimension(210,36));
		twoLayerLabel.setMaximumSize(new Dimension(210,36));
		twoLayerPanel.add(twoLayerLabel);
						
		// Horizontal Spacing
		twoLayerPanel.add(createHorizontalSpacing());

		twoLayerCheckBox = new JCheckBox();
		twoLayerCheckBox.setFocusPainted(false);
		twoLayerCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					currentFeeder().setTwoLayerEnabled(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					currentFeeder().setTwoLayerEnabled(false);
				}
			}
		});
		twoLayerPanel.add(twoLayerCheckBox);
		

		// add sub-panels in one row
		panel.add(debugPanel);
		panel.add(Box.createRigidArea(new Dimension(40,0)));
		panel.add(triggerPanel);
		panel.add(Box.createRigidArea(new Dimension(40,0)));
		panel.add(twoLayerPanel);

		return panel;
	}	
	
	/**
	 * Reads an image through the class loader. Unlike the icon helpers near the top, it does not
	 * throw on a read error: it prints the path and returns null.
	 */
	private BufferedImage loadImage(final String path) {
		BufferedImage img = null;
		BufferedInputStream buf = new BufferedInputStream(getClass().getClassLoader().getResourceAsStream(path));
		try {
			img = ImageIO.read(buf);
		} catch (IOException e) {
			System.err.println("Unable to load image: " + path);
		} finally {
			if (img != null) {
				try {
					buf.close();
				} catch (IOException e) {
					System.err.println("Failed to close image input stream " + e.getMessage());
				}
			}
		}
		return img;
	}
	

	/**
	 * Rigid areas keep a fixed gap that BoxLayout does not stretch. The forms without an argument
	 * use 10 pixels.
	 */
	private Component createHorizontalSpacing(int space) {
		return Box.createRigidArea(new Dimension(space,0));
	}
	
	private Component createHorizontalSpacing() {
		return createHorizontalSpacing(10);
	}
	
	private Component createVerticalSpacing(int space) {
		return Box.createRigidArea(new Dimension(0,space));
	}
	
	private Component createVerticalSpacing() {
		return createVerticalSpacing(10);
	}

	
	/**************************************************************
	 *  Getters & Setters for various parameters and attributes
	 **************************************************************/
	
	public void setFlexfeederIp(String ip) {
		// Only the text field changes and the feeder data is not touched, so the next updateUI
		// overwrites it with the stored IP.
		ipAddressInputField.setText(ip);
	}
	
    public void setFlexfeederPort(Integer port) {
    	// port must not be null, since toString is called on it.
    	portInputField.setText(port.toString());
	}

    public void setStartButtonEnabled(boolean enabled) {
    	startButton.setEnabled(enabled);
	}

    public void setStopButtonEnabled(boolean enabled) {
    	stopButton.setEnabled(enabled);
	}

    public void setStatusLabel(String text) {
    	// Sets the "Last checked" text directly; it is the same label that connected and
    	// notConnected fill with a time stamp.
    	statusLabel.setText(text);
	}

    public void connecting() {
		// Puts the status block into its waiting state: orange icon, connecting text, and empty
		// time and error lines.
		statusIcon.setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-orange.png")));
		connectionLabel.setText("Connecting to Flexfeeder...");
		statusLabel.setText("");
		rawLabel.setText("");
    }
    
    
    public void connected() {
		// The time stamp gives hours, minutes and seconds in 24-hour form, then day, month and
		// year, in the default time zone. The error line is cleared.
		String timeStamp = new SimpleDateFormat("HH:mm:ss, dd.MM.yyyy").format(new Date());
		statusIcon.setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-green.png")));
		connectionLabel.setText("Flexfeeder is connected");
		statusLabel.setText(timeStamp);
		rawLabel.setText("");
    }

    
    public void notConnected(String error) {
		// Uses the same time stamp as connected, but with a red icon and the given error text in
		// rawLabel.
		String timeStamp = new SimpleDateFormat("HH:mm:ss, dd.MM.yyyy").format(new Date());
		statusIcon.setIcon(new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/status-red.png")));
		connectionLabel.setText("Flexfeeder is not connected");
		statusLabel.setText(timeStamp);
		rawLabel.setText(error);
    }
    
    public void setFeederIndex(Integer feederIndex) {
    	// The index is stored before updateUI, which reads currentFeeder() through it. The
    	// contribution is told as well, so both sides refer to the same feeder. buildUI must have
    	// run first, since updateUI uses the settings widgets.
    	currentFeederIndex = feederIndex;
    	installationNodeContribution.setFeederIndex(feederIndex);
    	updateUI(installationNodeContribution);
    }
    
    private FFXFeederData currentFeeder() {
    	// Each call asks the contribution again, so the handlers always get the data for the index
    	// that is current at that moment.
    	return installationNodeContribution.getFeederData(currentFeederIndex);
    }

    private FFXFeederData feederByIndex(Integer feederIndex) {
    	// The dashboard calls this with indices 0 to 3, matching the four-entry per-feeder arrays.
    	return installationNodeContribution.getFeederData(feederIndex);
    }

}
