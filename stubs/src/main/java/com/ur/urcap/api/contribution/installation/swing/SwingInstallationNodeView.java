// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution.installation.swing;

import javax.swing.JPanel;

public interface SwingInstallationNodeView<C> {
	void buildUI(JPanel panel, C contribution);
}
