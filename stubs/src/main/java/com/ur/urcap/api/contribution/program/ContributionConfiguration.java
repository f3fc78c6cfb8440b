// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution.program;

import com.ur.urcap.api.contribution.program.configuration.debugging.ProgramDebuggingSupport;

public interface ContributionConfiguration {
	void setChildrenAllowed(boolean childrenAllowed);
	void setUserInsertable(boolean userInsertable);
	ProgramDebuggingSupport getProgramDebuggingSupport();
}
