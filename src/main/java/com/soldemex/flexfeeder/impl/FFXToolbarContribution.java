/*
 * Builds a toolbar panel that sends manual commands to one chosen feeder through that feeder's
 * XML-RPC daemon interface. buildUI lays out, top to bottom, a feeder dropdown filled from the
 * installation node's feeder list, a row of five icon buttons and a message label. The buttons
 * only exist after buildUI, so it must run before openView or setButtonState. Each button sends
 * one fixed command to the feeder at selectedFeederIndex and shows the daemon's last error when
 * the reply is false. Both openView and the dropdown listener enable the buttons only when the
 * current feeder reports complete, and openView also disables them while the dashboard server
 * reports a running program.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.xmlrpc.XmlRpcException;

public class FFXToolbarContribution implements SwingToolbarContribution {

	/**
	 * Kept so the installation node is looked up through the API on every call, rather than being
	 * cached once.
	 */
	private final ToolbarContext context;
	/**
	 * Created with the object rather than in createMessagePanel, so setMessageText never meets a
	 * null label.
	 */
	private JLabel messageLabel = new JLabel();
	
	/**
	 * These stay null until createToolbar runs; setButtonState and the action listeners depend on
	 * them being set.
	 */
	JButton resetButton;
	JButton stopButton;
	JButton dispenseButton;
	JButton rejectButton;
	JButton purgeButton;

	/**
	 * Its 0-based selected index is copied into selectedFeederIndex by the item listener.
	 */
	JComboBox<String> feederSelector;
	/**
	 * This is the index passed to the installation's getFeederData, and it is also the first
	 * selection shown in the dropdown; buildUI overwrites it with 1 before the dropdown is built.
	 */
	Integer selectedFeederIndex = 4;
	
	FFXToolbarContribution(ToolbarContext context) {
        this.context = context;
    }

    @Override
    public void openView() {

    	// This opens a socket to the local dashboard server each time the view opens, so the check
    	// can block briefly.
    	if(Util.isRobotRunning())
    	{
    		setButtonState(false);
    		setMessageText("Toolbar not available while robot program is running.");
    	}
    	else
    	{
    		// When no program is running, the buttons follow the current feeder's completeness
    		// rather than simply being enabled.
    		setButtonState(currentFeeder().isComplete());
    		setMessageText("Press a button to trigger command.");
    	}

    }

    /**
     * Applies one enabled state to all five buttons; it needs createToolbar to have run first.
     */
    public void setButtonState(Boolean state)
    {
    	resetButton.setEnabled(state);
    	stopButton.setEnabled(state);
		dispenseButton.setEnabled(state);
		rejectButton.setEnabled(state);
		purgeButton.setEnabled(state);
    }
    
    @Override
    public void closeView() {
    }

	@Override
	public void buildUI(JPanel panel) {
    	
		// This is set before createFeederSelector, because propagateFeederDropdown reads it to
		// pick the first selection.
		selectedFeederIndex = 1;
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);

		panel.add(Box.createRigidArea(new Dimension(0,20)));
		panel.add(createFeederSelector());
		panel.add(Box.createRigidArea(new Dimension(0,20)));
		panel.add(createToolbar());
		
		panel.add(createMessagePanel());

		// The listener is attached only after the dropdown is filled, so filling it does not
		// change selectedFeederIndex or the button state.
		addFeederSelectorEventListener();
	
	}
	
    /**
     * Replaces the dropdown's items with the installation's current feeder list and selects
     * selectedFeederIndex.
     */
    private void propagateFeederDropdown()
    {
    	// Any registered item listeners are removed first, so that swapping the model and setting
    	// the selection fire no selection handlers.
    	for(ItemListener il : feederSelector.getItemListeners() )
    	{
			feederSelector.removeItemListener(il);
    	}
    	
		String[] feederList = getFeederList();
		if(feederList.length > 0)
		{
			// The box is disabled while its model is swapped and enabled again once the selection
			// is set.
			feederSelector.setEnabled(false);
			feederSelector.removeAllItems();
			feederSelector.setModel(new DefaultComboBoxModel<String>(feederList));
			// For example, with three feeders and an index of 1, the second entry is shown.
			feederSelector.setSelectedIndex(getSelectedFeederIndex());
			feederSelector.setEnabled(true);
		}
		else
		{
			// With an empty list the box is left empty and still enabled, so the listener's
			// item-count check skips it.
			feederSelector.removeAllItems();
		}
    }
    
    private Box createFeederSelector()
    {
    	Box selectorBox = Box.createHorizontalBox();
    	selectorBox.setAlignmentX(Component.LEFT_ALIGNMENT);

    	selectorBox.add(Box.createRigidArea(new Dimension(14,0)));
    	
    	JLabel feederSelectorLabel = new JLabel("Flexfeeder:");
    	feederSelectorLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    	feederSelectorLabel.setMaximumSize(new Dimension(102, 40));
    	selectorBox.add(feederSelectorLabel);
    	
    	feederSelector = new JComboBox<String>();
    	feederSelector.setMaximumSize(new Dimension(200,32));
    	feederSelector.setAlignmentX(Component.LEFT_ALIGNMENT);
    	
    	// The dropdown is filled as it is built, so it shows the feeders known at buildUI time.
    	propagateFeederDropdown();
    	
    	selectorBox.add(feederSelector);
    	
    	return selectorBox;
    }
    
	private Box createToolbar() {
		
		Box toolBox = Box.createHorizontalBox();
		toolBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		toolBox.add(Box.createRigidArea(new Dimension(14, 0)));
		
		resetButton = new JButton();
		toolBox.add(button(resetButton, "Reset", "/com/soldemex/flexfeeder/impl/icons/PMO_Reset.png"));

		toolBox.add(Box.createRigidArea(new Dimension(14, 0)));

		stopButton  = new JButton();
		toolBox.add(button(stopButton, "Stop cycle", "/com/soldemex/flexfeeder/impl/icons/PMO_Stop_cycle.png"));

		toolBox.add(Box.createRigidArea(new Dimension(14, 0)));
		
		dispenseButton = new JButton();
		toolBox.add(button(dispenseButton, "Dispense", "/com/soldemex/flexfeeder/impl/icons/PMO_Dispense.png"));
		
		toolBox.add(Box.createRigidArea(new Dimension(14, 0)));

		rejectButton = new JButton();
		toolBox.add(button(rejectButton, "Reject", "/com/soldemex/flexfeeder/impl/icons/PMO_Reject.png"));

		toolBox.add(Box.createRigidArea(new Dimension(14, 0)));

		purgeButton = new JButton();
		toolBox.add(button(purgeButton, "Purge", "/com/soldemex/flexfeeder/impl/icons/PMO_Purge.png"));

		// All five handlers follow the same steps and differ only in the remote method name they
		// pass to sendCommand.
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// The previous message is reset first, so an old error is not left showing after a
				// successful command.
				setMessageText("Press a button to trigger command.");
				try {
					Boolean result = currentFeeder().getXmlRpcDaemonInterface().sendCommand("ffx_run_reset");
					// sendCommand also returns false when the call itself fails, so a second call
					// asks the daemon for its error text.
					if( result.equals(false) )
					{
						setMessageText(currentFeeder().getXmlRpcDaemonInterface().getLastError());						
					}
				} catch (XmlRpcException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				} catch (UnknownResponseException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				}
			}
		});

		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setMessageText("Press a button to trigger command.");
				try {
					Boolean result = currentFeeder().getXmlRpcDaemonInterface().sendCommand("ffx_stop_cycle");
					if( result.equals(false) )
					{
						setMessageText(currentFeeder().getXmlRpcDaemonInterface().getLastError());						
					}
				} catch (XmlRpcException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				} catch (UnknownResponseException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				}
			}
		});

		dispenseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setMessageText("Press a button to trigger command.");
				try {
					Boolean result = currentFeeder().getXmlRpcDaemonInterface().sendCommand("ffx_run_dispense");
					if( result.equals(false) )
					{
						setMessageText(currentFeeder().getXmlRpcDaemonInterface().getLastError());						
					}
				} catch (XmlRpcException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				} catch (UnknownResponseException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				}
			}
		});
		
		rejectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setMessageText("Press a button to trigger command.");
				try {
					Boolean result = currentFeeder().getXmlRpcDaemonInterface().sendCommand("ffx_run_reject");
					if( result.equals(false) )
					{
						setMessageText(currentFeeder().getXmlRpcDaemonInterface().getLastError());						
					}
				} catch (XmlRpcException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				} catch (UnknownResponseException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				}
			}
		});
		
		purgeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setMessageText("Press a button to trigger command.");
				try {
					Boolean result = currentFeeder().getXmlRpcDaemonInterface().sendCommand("ffx_run_purge");
					if( result.equals(false) )
					{
						setMessageText(currentFeeder().getXmlRpcDaemonInterface().getLastError());						
					}
				} catch (XmlRpcException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				} catch (UnknownResponseException e) {
					setMessageText(e.getMessage());
					e.printStackTrace();
				}
			}
		});
		
		return toolBox;
	}

	private Box button(JButton btn, String title, String iconPath)
	{				
		Box buttonBox = Box.createVerticalBox();
		buttonBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// The pressed icon comes from a sibling file, for example ".../PMO_Reset.png" gives
		// ".../PMO_Reset_active.png".
		URL icon = getClass().getResource(iconPath);
		URL iconActive = getClass().getResource(iconPath.replace(".png", "_active.png"));
		btn.setIcon(new ImageIcon(icon));
		btn.setPressedIcon(new ImageIcon(iconActive));
		btn.setPreferredSize(new Dimension(88,88));
		btn.setMinimumSize(new Dimension(88,88));
		btn.setMaximumSize(new Dimension(88,88));
		// The title doubles as the action command, for example "Stop cycle".
		btn.setActionCommand(title);

		// Wrapping the title in HTML lets it break over two lines within the fixed 88-pixel width.
		JLabel label = new JLabel("<html>" + title + "</html>");
		label.setPreferredSize(new Dimension(88,36));
		label.setMinimumSize(new Dimension(88,36));
		label.setMaximumSize(new Dimension(88,36));
		label.setFont(new Font("DejaVu Sans", Font.PLAIN, 12));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.TOP);
		
		buttonBox.add(btn);
		buttonBox.add(Box.createRigidArea(new Dimension(0,10)));
		buttonBox.add(label);

		return buttonBox;
	}
	
	private Box createMessagePanel()
	{
		Box messageBox = Box.createVerticalBox();
		messageBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        // This adds 16 pixels of padding on the left and right so the message lines up with the
        // rows above.
        Border empty = BorderFactory.createEmptyBorder(0, 16, 0, 16);

        messageBox.setBorder(empty);
		messageLabel.setText("<html><strong>Message: </strong>Press a button to trigger command.</html>");
		messageLabel.setFont(new Font("DejaVu Sans", Font.PLAIN, 12));
		messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
		messageLabel.setVerticalAlignment(SwingConstants.TOP);

		messageBox.add(messageLabel);
		
		return messageBox;		
	}

	private void setMessageText(String text)
	{
		// Wrapping the text in HTML makes the prefix bold and lets long daemon errors wrap inside
		// the label.
		messageLabel.setText("<html><strong>Message:</strong> " + text + "</html>");		
	}

	private void addFeederSelectorEventListener()
	{
		feederSelector.addItemListener(new ItemListener() {
	        public void itemStateChanged(ItemEvent itemEvent) {
	        	// A change of selection fires a DESELECTED event for the old item and a SELECTED
	        	// event for the new one; only the second is handled.
	        	if( itemEvent.getStateChange() == ItemEvent.SELECTED )
	        	{
	        		// This guards against events while the box is empty, when getSelectedIndex
	        		// would give -1.
	        		if(feederSelector.getItemCount() > 0)
	        		{
	        			selectedFeederIndex = feederSelector.getSelectedIndex();
	        			System.err.println(selectedFeederIndex);
	        			// The button state is refreshed so that it matches the newly chosen
	        			// feeder's completeness.
	        			setButtonState(currentFeeder().isComplete());
	        		}
	        	}
	        }
	     });	
	}
	
	private FFXInstallationNodeContribution getInstallation()
	{
		// Each call fetches the installation node through the ApplicationAPI, so the feeder list
		// and feeder data always come from its current state.
		return context.getAPIProvider().getApplicationAPI().getInstallationNode(FFXInstallationNodeContribution.class);
	}

	private FFXFeederData currentFeeder() {
			return getInstallation().getFeederData(selectedFeederIndex);
	}
	
	public String[] getFeederList()  {
		return getInstallation().getFeederList();
	}
	
	public int getSelectedFeederIndex() {
		return this.selectedFeederIndex;
	}
	
}
