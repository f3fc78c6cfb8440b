// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.script.ScriptWriter;

public interface InstallationNodeContribution {
	void generateScript(ScriptWriter writer);
	boolean isDefined();
}
