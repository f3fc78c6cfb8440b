/*
 * Registers the feeder toolbar with the URCap framework: it supplies the logo icon, fixes the
 * toolbar height at 260 and creates a new FFXToolbarContribution for each context it is given.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FFXToolbarService implements SwingToolbarService {

    @Override
    public Icon getIcon() {
        return new ImageIcon(getClass().getResource("/com/soldemex/flexfeeder/impl/img/flexfeeder_Logo_88px.png"));
    }

    @Override
    public void configureContribution(ToolbarConfiguration configuration) {
        configuration.setToolbarHeight(260);
    }

    @Override
    public SwingToolbarContribution createToolbar(ToolbarContext context) {
        return new FFXToolbarContribution(context);
    }
    
}
