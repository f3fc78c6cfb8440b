// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution.program.configuration.debugging;

public interface ProgramDebuggingSupport {
	void setAllowBreakpointOnChildNodesInSubtree(boolean allow);
	void setAllowStartFromChildNodesInSubtree(boolean allow);
}
