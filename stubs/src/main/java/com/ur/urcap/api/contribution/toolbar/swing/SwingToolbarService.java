// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution.toolbar.swing;

import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import javax.swing.Icon;

public interface SwingToolbarService {
	Icon getIcon();
	void configureContribution(ToolbarConfiguration configuration);
	SwingToolbarContribution createToolbar(ToolbarContext context);
}
