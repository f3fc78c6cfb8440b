/*
 * Builds and refreshes the Swing editor for a program node that selects a feeder and picks how a
 * part request is delayed: no delay, near a taught trigger pose, or an axis comparison against
 * that pose. buildUI creates every component once and wires its listeners to the contribution
 * obtained from the provider, which holds all state; the view keeps only widget references.
 * updateView pulls that state back into the widgets, and its order matters because the compare
 * list depends on the selection in the axis combobox. Before each combobox is refilled, its item
 * listeners are removed and then re-added, so that filling it does not write back into the
 * contribution.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FFXPActionStartProductionProgramNodeView implements SwingProgramNodeView<FFXPActionStartProductionProgramNodeContribution> {
    /**
     * Set in buildUI; every other method reads the contribution through it, so none of them may
     * run before buildUI.
     */
    private ContributionProvider<FFXPActionStartProductionProgramNodeContribution> contributionProvider;
    private JLabel triggerPoseStatusLabel;
    private JButton triggerPoseMoveButton;
    private JButton triggerPoseButton;
    /**
     * The three radio buttons map to trigger modes 0, 1 and 2 in the contribution, and
     * setTriggerMode and the activateTriggerMode methods keep that mapping.
     */
    private JRadioButton triggerMode1, triggerMode2, triggerMode3;
    /**
     * Shows one of the cards "trigger1", "trigger2" or "trigger3" inside cardPanel, matching the
     * selected radio button.
     */
    private CardLayout cardLayout;
    private JPanel cardPanel;
    /**
     * Holds the trigger pose label and buttons; it is hidden for mode 0 and shown for modes 1 and
     * 2, and its background reflects whether a pose is set.
     */
    private JPanel triggerPosePanel;
    private JTextField triggerMode2TextField;
    private JComboBox<String> triggerMode3ComboBox;
    private JComboBox<String> triggerCompareComboBox;

    /**
     * Both icons load when the view is constructed, so a missing or unreadable image makes
     * construction fail instead of failing later.
     */
    private final ImageIcon warningImage = getWarningImage();
    private final ImageIcon checkmarkImage = getCheckmarkImage();

    private JPanel feederSelectorPanel;
    public JComboBox<String> feederSelectorComboBox;

    private ImageIcon getWarningImage() {
        try {
            // An IOException from reading the image is rethrown unchecked, which stops creation of
            // the view.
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

    /**
     * Updates the View
     */
    public void updateView() {
        // Pose status and the move button both follow hasTriggerPose, so the move button is
        // enabled only once a pose exists.
        setTriggerPoseStatus(contributionProvider.get().hasTriggerPose());
        setMoveToTriggerPoseButtonStatus(contributionProvider.get().hasTriggerPose());
        // Selecting the radio button here also writes the mode back to the contribution and
        // switches the card, via the activateTriggerMode methods.
        setTriggerMode(contributionProvider.get().getTriggerMode());
        setTriggerDistance(contributionProvider.get().getTriggerDistance());
        // Must run before propagateCompareComboBox, which reads the item now selected in the axis
        // combobox to choose between the two-entry and four-entry compare lists.
        propagateTriggerModeComboBox();
        propagateCompareComboBox();
        propagateFeederDropdown();

        // Disable feeder selector mode if current feeder is complete
        if (contributionProvider.get().currentFeeder().isComplete()) contributionProvider.get().setFeederSelectorMode(false);
        contributionProvider.get().setFeederSelectorMode(contributionProvider.get().getFeederSelectorMode());
    }

    /**
     * Listens to the selection in the combobox and stores the selected feeder index in the contribution
     */
    private void addSelectFeederEventListener() {
        // The listener reacts to every item event, including the deselection of the old item, so
        // one user choice can call updateView more than once; updateView removes this listener
        // before refilling the box, so the refill does not re-enter it.
        feederSelectorComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                System.err.println("Selected feeder index: " + String.valueOf(feederSelectorComboBox.getSelectedIndex()));
                contributionProvider.get().setSelectedFeederIndex(feederSelectorComboBox.getSelectedIndex());
                updateView();
            }
        });
    }

    /**
     * Colours the selector row white when the current feeder is complete and pale yellow (255,
     * 255, 112) otherwise, the same yellow the trigger pose row uses when no pose is set.
     */
    private void updateFeederSelectBackground() {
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
     * Pulls data from the installation and sets the datamodel of the combobox to that data. Disables EventListener on the combobox to
     * prevent events fired while manipulating the combobox.
     */
    private void propagateFeederDropdown() {
        //remove listeners
        for (ItemListener il : feederSelectorComboBox.getItemListeners()) {
            // Without this, removeAllItems, setModel and setSelectedIndex below would fire
            // itemStateChanged and store a transient index in the contribution.
            feederSelectorComboBox.removeItemListener(il);
        }

        String[] feederList = contributionProvider.get().getFeederList();
        // With an empty list the box is simply cleared and the stored index is not applied.
        if (feederList.length > 0){
            feederSelectorComboBox.setEnabled(false);
            feederSelectorComboBox.removeAllItems();
            feederSelectorComboBox.setModel(new DefaultComboBoxModel<>(feederList));
            // The stored index must lie within the new list, or be -1 for no selection; Swing
            // rejects any other value with an exception.
            feederSelectorComboBox.setSelectedIndex(contributionProvider.get().getSelectedFeederIndex());
            feederSelectorComboBox.setEnabled(true);
        } else {
            feederSelectorComboBox.removeAllItems();
        }

        //Register EventListener
        addSelectFeederEventListener();
        // Runs after the listener is re-added, so the background always matches the feeder that is
        // now current.
        updateFeederSelectBackground();
    }

    /**
     * Creates the Feeder selection BoxLayout and adds it to the view
     *
     * @return the feeder selector panel
     */
    private JPanel feederSelector() {
        // Kept in a field so updateFeederSelectBackground can recolour it later; the row is fixed
        // at 685 by 40 pixels by giving it equal preferred, minimum and maximum sizes.
        feederSelectorPanel = new JPanel();
        feederSelectorPanel.setLayout(new BoxLayout(feederSelectorPanel, BoxLayout.X_AXIS));
        feederSelectorPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        feederSelectorPanel.setPreferredSize(new Dimension(685, 40));
        feederSelectorPanel.setMinimumSize(new Dimension(685, 40));
        feederSelectorPanel.setMaximumSize(new Dimension(685, 40));

        JLabel feederSelectorLabel = new JLabel("Select Feeder:");
        feederSelectorLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        feederSelectorLabel.setMaximumSize(new Dimension(160, 40));
        feederSelectorPanel.add(feederSelectorLabel);
        feederSelectorPanel.add(Box.createRigidArea(new Dimension(20, 0)));

        // Built empty here; propagateFeederDropdown fills it and attaches its listener during
        // updateView.
        feederSelectorComboBox = new JComboBox<String>();
        feederSelectorComboBox.setMaximumSize(new Dimension(200, 32));
        feederSelectorComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        feederSelectorPanel.add(feederSelectorComboBox);
        return feederSelectorPanel;
    }




    /* Build the basic Swing UI panel during the init phase */
    @Override
    public void buildUI(JPanel panel, ContributionProvider<FFXPActionStartProductionProgramNodeContribution> provider) {
        // Stored first because the trigger3Properties and triggerPoseBox builders below register
        // listeners that read the provider.
        this.contributionProvider = provider;

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The panel stacks its rows vertically: the feeder selector, a description, three radio
        // rows, a separator, the trigger pose row, the mode cards, then the logo at the bottom.
        panel.add(feederSelector());
        panel.add(Box.createRigidArea(new Dimension(0, 20)));

        // Descriptive text
        JPanel descPanel = new JPanel();
        descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
        descPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JLabel lbl = new JLabel("<html>The communication and trigger threads are spawned. The feeder production cycle is started.<br><br><strong>Request part delay:</strong></html>");
        lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
        descPanel.add(lbl);
        panel.add(descPanel);

        // Grouping the buttons makes the three modes mutually exclusive, so selecting one radio
        // deselects the others.
        final ButtonGroup radioButtonGroup = new ButtonGroup();

        // Radio button 1
        triggerMode1 = new JRadioButton("No delay");
        // Each radio button's action switches the card and stores the mode number at once; nothing
        // waits for a later save.
        triggerMode1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                activateTriggerMode1();
            }
        });
        JPanel triggerMode1Panel = new JPanel();
        triggerMode1Panel.setLayout(new BoxLayout(triggerMode1Panel, BoxLayout.X_AXIS));
        triggerMode1Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerMode1Panel.add(triggerMode1);

        // Radio button 2
        triggerMode2 = new JRadioButton("Approximity to point");
        triggerMode2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                activateTriggerMode2();
            }
        });
        JPanel triggerMode2Panel = new JPanel();
        triggerMode2Panel.setLayout(new BoxLayout(triggerMode2Panel, BoxLayout.X_AXIS));
        triggerMode2Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerMode2Panel.add(triggerMode2);

        // Radio button 3
        triggerMode3 = new JRadioButton("Comparison against robot axes");
        triggerMode3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                activateTriggerMode3();
            }
        });
        JPanel triggerMode3Panel = new JPanel();
        triggerMode3Panel.setLayout(new BoxLayout(triggerMode3Panel, BoxLayout.X_AXIS));
        triggerMode3Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerMode3Panel.add(triggerMode3);

        // Group the radio buttons
        
        radioButtonGroup.add(triggerMode1);
        radioButtonGroup.add(triggerMode2);
        radioButtonGroup.add(triggerMode3);
        panel.add(triggerMode1Panel);
        panel.add(triggerMode2Panel);
        panel.add(triggerMode3Panel);
        panel.add(Box.createVerticalStrut(10));

        // Horizontal line
        panel.add(new JSeparator(SwingConstants.HORIZONTAL));
        panel.add(Box.createVerticalStrut(10));

        // Trigger pose panel
        triggerPosePanel = new JPanel();
        panel.add(triggerPoseBox(triggerPosePanel));
        panel.add(Box.createVerticalStrut(20));

        // CardLayout for trigger modes
        JPanel wrapper = new JPanel();
        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
        wrapper.setAlignmentX(Component.LEFT_ALIGNMENT);
        cardLayout = new CardLayout();
        // Cards are added in mode order; the names given here must match the strings passed to
        // cardLayout.show.
        cardPanel = new JPanel(cardLayout);
        cardPanel.setOpaque(true);
        cardPanel.setBackground(Color.RED);

        JPanel trigger1 = trigger1Properties();
        JPanel trigger2 = trigger2Properties();
        JPanel trigger3 = trigger3Properties();

        cardPanel.add(trigger1, "trigger1");
        cardPanel.add(trigger2, "trigger2");
        cardPanel.add(trigger3, "trigger3");

        wrapper.add(cardPanel);
        panel.add(wrapper);

        // Glue absorbs spare vertical space so the logo sits at the bottom of the panel.
        panel.add(Box.createVerticalGlue());

        // Logo
        panel.add(Util.logoPanelBig());
    }

    // Callback functions for radio buttons
    private void activateTriggerMode1() {
        // Mode 0 needs no pose, so the pose row is hidden; modes 1 and 2 show it.
        cardLayout.show(cardPanel, "trigger1");
        triggerPosePanel.setVisible(false);
        contributionProvider.get().setTriggerMode(0);
    }
    private void activateTriggerMode2() {
        cardLayout.show(cardPanel, "trigger2");
        triggerPosePanel.setVisible(true);
        contributionProvider.get().setTriggerMode(1);
    }
    private void activateTriggerMode3() {
        cardLayout.show(cardPanel, "trigger3");
        triggerPosePanel.setVisible(true);
        contributionProvider.get().setTriggerMode(2);
    }

    // The three trigger modes
    private JPanel trigger1Properties() {
        // Mode 0 has no settings, so its card holds only help text.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel helpText = new JLabel();
        helpText.setText("<html><strong>No delay</strong><br>The command request part is directly executed by the feeder.</html>");
        helpText.setVerticalAlignment(SwingConstants.TOP);

        panel.add(Box.createVerticalGlue());
        panel.add(helpText);
        panel.add(Box.createVerticalStrut(30));
        return panel;
    }
    private JPanel trigger2Properties() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setAlignmentY(Component.TOP_ALIGNMENT);

        JPanel triggerMode2Panel = new JPanel();
        triggerMode2Panel.setLayout(new BoxLayout(triggerMode2Panel, BoxLayout.X_AXIS));
        triggerMode2Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JLabel triggerMode2Label = new JLabel("Distance:");
        triggerMode2Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerMode2Label.setMaximumSize(new Dimension(160, 40));
        triggerMode2Panel.add(triggerMode2Label);
        triggerMode2Panel.add(Box.createRigidArea(new Dimension(20, 0)));

        // The field is filled from the contribution by setTriggerDistance, and pressing it opens
        // the number keyboard.
        triggerMode2TextField = new JTextField();
        triggerMode2TextField.setMaximumSize(new Dimension(160, 32));
        triggerMode2TextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerMode2Panel.add(triggerMode2TextField);
        triggerMode2TextField.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Editing goes through the keyboard input and callback supplied by the
                // contribution; the view does not parse the entered value itself.
                final KeyboardNumberInput<Double> keyboardInput = contributionProvider.get().getInputForTriggerDistanceField();
                keyboardInput.show(triggerMode2TextField, contributionProvider.get().getCallbackForTriggerDistanceField());
            }
        });
        triggerMode2Panel.add(Box.createRigidArea(new Dimension(10, 0)));
        JLabel triggerMode2Desc = new JLabel("mm");
        triggerMode2Desc.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerMode2Desc.setMaximumSize(new Dimension(140, 40));
        triggerMode2Panel.add(triggerMode2Desc);
        panel.add(triggerMode2Panel);

        panel.add(Box.createVerticalGlue());

        JLabel helpText = new JLabel();
        helpText.setText("<html><strong>Approximity to point</strong><br>The command is delayed until the robot is close to a defined position.</html>");
        helpText.setVerticalAlignment(SwingConstants.TOP);

        panel.add(helpText);
        panel.add(Box.createVerticalStrut(30));
        return panel;
    }
    private JPanel trigger3Properties() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Trigger mode
        JPanel triggerModePanel = new JPanel();
        triggerModePanel.setLayout(new BoxLayout(triggerModePanel, BoxLayout.X_AXIS));
        triggerModePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JLabel triggerMode3Label = new JLabel("Mode:");
        triggerMode3Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerMode3Label.setMaximumSize(new Dimension(160, 40));
        triggerModePanel.add(triggerMode3Label);
        triggerModePanel.add(Box.createRigidArea(new Dimension(20, 0)));

        // Offers the axis choices X, Y and XY; the choice decides which compare list
        // propagateCompareComboBox builds.
        triggerMode3ComboBox = new JComboBox<String>();
        triggerMode3ComboBox.setMaximumSize(new Dimension(160, 32));
        triggerMode3ComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerModePanel.add(triggerMode3ComboBox);
        // Attaches a listener while the box is still empty; propagateTriggerModeComboBox later
        // removes it and adds its own, so after updateView the box carries one listener.
        addSelectTriggerModeEventListener();
        panel.add(triggerModePanel);
        panel.add(Box.createVerticalStrut(20));

        // Trigger mode comparison
        JPanel triggerComparePanel = new JPanel();
        triggerComparePanel.setLayout(new BoxLayout(triggerComparePanel, BoxLayout.X_AXIS));
        triggerComparePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JLabel triggerCompareLabel = new JLabel("Compare:");
        triggerCompareLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerCompareLabel.setMaximumSize(new Dimension(160, 40));
        triggerComparePanel.add(triggerCompareLabel);
        triggerComparePanel.add(Box.createRigidArea(new Dimension(20, 0)));

        triggerCompareComboBox = new JComboBox<String>();
        triggerCompareComboBox.setMaximumSize(new Dimension(340, 32));
        triggerCompareComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerComparePanel.add(triggerCompareComboBox);
        panel.add(triggerComparePanel);

        JLabel helpText = new JLabel();
        helpText.setText("<html><strong>Comparison against robot axes</strong><br>The command is delayed until the robot is in front or behind a defined ordinate.</html>");
        helpText.setVerticalAlignment(SwingConstants.TOP);

        panel.add(Box.createVerticalGlue());

        panel.add(helpText);
        panel.add(Box.createVerticalStrut(30));
        return panel;
    }

    private void propagateTriggerModeComboBox() {
        // Stored modes are matched against these labels by exact string, so a stored value must
        // equal one of them to be kept.
        String[] items = {"X", "Y", "XY"};

        // Removing listeners first stops addItem, which auto-selects the first entry of an empty
        // box, from overwriting the stored mode.
        for (ItemListener il : triggerMode3ComboBox.getItemListeners()) {
            triggerMode3ComboBox.removeItemListener(il);
        }

        triggerMode3ComboBox.setEnabled(false);
        triggerMode3ComboBox.removeAllItems();
        Boolean triggerModeFound = false;
        Integer index = 0;
        // For example, a stored "Y" gives index 1; a stored value outside the list leaves
        // triggerModeFound false and index 0.
        for (int i = 0; i < items.length; i++) {
            triggerMode3ComboBox.addItem(items[i]);
            if (items[i].equals(contributionProvider.get().getSelectedTriggerMode())) {
                triggerModeFound = true;
                index = i;
            }
        }

        // When nothing matched, the stored mode is reset to "X" so the contribution agrees with
        // the entry selected below at index 0.
        if (contributionProvider.get().getSelectedTriggerMode() == "" || triggerModeFound == false) {
            contributionProvider.get().setSelectedTriggerMode(items[0]);
        }

        triggerMode3ComboBox.setSelectedIndex(index);
        triggerMode3ComboBox.setEnabled(true);
        addSelectTriggerModeEventListener();
    }

    private void propagateCompareComboBox() {
        // A single axis has two directions, while XY combines two directions per axis into four
        // entries.
        String[] items1 = {"Smaller than trigger pose", "Greater than trigger pose"};
        String[] items2 = {"X AND Y smaller than trigger pose", "X smaller AND Y greater than trigger pose",
                "X greater AND Y smaller than trigger pose",  "X AND Y greater than trigger pose"};
        String[] items;

        items = items1;
        // Reads the box that propagateTriggerModeComboBox has just filled, so it throws if that
        // box is empty.
        if (triggerMode3ComboBox.getSelectedItem().toString() == "XY"){
            items = items2;
        }

        for (ItemListener il : triggerCompareComboBox.getItemListeners()) {
            triggerCompareComboBox.removeItemListener(il);
        }

        triggerCompareComboBox.setEnabled(false);
        triggerCompareComboBox.removeAllItems();
        Boolean compareFound = false;
        Integer index = 0;
        // Same matching as for the axis box: a stored compare mode that belongs to the other list,
        // for instance after switching from X to XY, is not found, so the selection falls back to
        // the first entry.
        for (int i = 0; i < items.length; i++) {
            triggerCompareComboBox.addItem(items[i]);
            if (items[i].equals(contributionProvider.get().getSelectedCompareMode())) {
                compareFound = true;
                index = i;
            }
        }

        // Keeps the contribution in step with the fallback, so the stored compare mode is always
        // an entry of the list on screen.
        if (contributionProvider.get().getSelectedCompareMode() == "" || compareFound == false) {
            contributionProvider.get().setSelectedCompareMode(items[0]);
        }

        triggerCompareComboBox.setSelectedIndex(index);
        triggerCompareComboBox.setEnabled(true);
        addSelectCompareModeEventListener();
    }

    private void addSelectTriggerModeEventListener() {
        triggerMode3ComboBox.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent itemEvent )
            {
                // Only SELECTED events with a non-empty box are handled, which skips the paired
                // deselect event and events fired while the box is cleared.
                if( itemEvent.getStateChange() == ItemEvent.SELECTED && triggerMode3ComboBox.getItemCount() > 0)
                {
                    String selected = triggerMode3ComboBox.getSelectedItem().toString();
                    contributionProvider.get().setSelectedTriggerMode(selected);
                    // Changing the axis rebuilds the compare list at once, so its entries always
                    // fit the chosen axis mode.
                    propagateCompareComboBox();
                }
            }
        } );
    }

    private void addSelectCompareModeEventListener() {
        triggerCompareComboBox.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent itemEvent )
            {
                // Filters the same way as the axis listener, so only the newly selected entry is
                // stored.
                if( itemEvent.getStateChange() == ItemEvent.SELECTED && triggerCompareComboBox.getItemCount() > 0)
                {
                    String selected = triggerCompareComboBox.getSelectedItem().toString();
                    contributionProvider.get().setSelectedCompareMode(selected);
                }
            }
        } );
    }

    /**
     * Receives the panel that buildUI has already stored in the field, so fills and colours affect
     * the same row that activateTriggerMode hides and shows.
     */
    private JPanel triggerPoseBox(JPanel triggerPosePanel) {

        triggerPosePanel.setLayout(new BoxLayout(triggerPosePanel, BoxLayout.X_AXIS));
        triggerPosePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        triggerPosePanel.setPreferredSize(new Dimension(685, 40));
        triggerPosePanel.setMinimumSize(new Dimension(685, 40));
        triggerPosePanel.setMaximumSize(new Dimension(685, 40));

        JLabel lbl = new JLabel("Trigger pose:");
        lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
        lbl.setMaximumSize(new Dimension(120, 40));
        triggerPosePanel.add(lbl);
        triggerPosePanel.add(Box.createHorizontalStrut(20));

        triggerPoseStatusLabel = new JLabel();
        triggerPoseStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts in the warning state until updateView reports whether a pose exists.
        setTriggerPoseStatus(false);
        triggerPoseStatusLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        triggerPosePanel.add(triggerPoseStatusLabel);
        triggerPosePanel.add(Box.createHorizontalStrut(20));

        triggerPoseButton = new JButton("Set position");
        triggerPoseButton.setMaximumSize(new Dimension(160, 32));
        triggerPosePanel.add(triggerPoseButton);
        triggerPosePanel.add(Box.createHorizontalStrut(20));

        triggerPoseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Teaching the pose is left to the contribution; the view shows the result when
                // updateView runs next.
                contributionProvider.get().selectTriggerPose();
            }
        });

        triggerPoseMoveButton = new JButton("Move here");
        triggerPoseMoveButton.setMaximumSize(new Dimension(160, 32));
        triggerPosePanel.add(triggerPoseMoveButton);
        // Disabled until updateView finds a trigger pose, since there is no position to move to
        // before one is set.
        triggerPoseMoveButton.setEnabled(false);
        triggerPoseMoveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                contributionProvider.get().moveRobotToTriggerPose();
            }
        });

        return triggerPosePanel;
    }

    /**
     * Passing true shows the green icon on white, and false shows the red icon on pale yellow; a
     * null status throws on unboxing.
     */
    public void setTriggerPoseStatus(Boolean status) {
        if (status) {
            triggerPoseStatusLabel.setIcon(checkmarkImage);
            triggerPosePanel.setBackground(Color.WHITE);
        } else {
            triggerPoseStatusLabel.setIcon(warningImage);
            triggerPosePanel.setBackground(new Color(255, 255, 112));
        }
    }

    public void setMoveToTriggerPoseButtonStatus(Boolean status) {
        triggerPoseMoveButton.setEnabled(status);
    }

    public void setTriggerPoseButtonStatus(Boolean status) {
        triggerPoseButton.setEnabled(status);
    }

    /**
     * Any value other than 1 or 2 selects mode 0 and stores 0 through activateTriggerMode1; a null
     * mode throws on unboxing.
     */
    public void setTriggerMode(Integer mode) {
        if(mode == 2) {
            triggerMode3.setSelected(true);
            activateTriggerMode3();
        } else if(mode == 1) {
            triggerMode2.setSelected(true);
            activateTriggerMode2();
        } else {
            triggerMode1.setSelected(true);
            activateTriggerMode1();
        }
    }

    public void setTriggerDistance(Double distance) {
        // Shows the value through Double.toString, so 25 appears as "25.0"; a null distance
        // throws.
        triggerMode2TextField.setText(distance.toString());
    }

    public void setTriggerCompareMode() {

    }

    public void setTriggerCompare() {

    }
}
