// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution.toolbar.swing;

import javax.swing.JPanel;

public interface SwingToolbarContribution {
	void openView();
	void closeView();
	void buildUI(JPanel panel);
}
