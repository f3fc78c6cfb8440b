// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.contributable;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface URCapProgramNode extends ProgramNode {
	boolean canGetAs(Class<?> type);
	<T> T getAs(Class<T> type);
}
