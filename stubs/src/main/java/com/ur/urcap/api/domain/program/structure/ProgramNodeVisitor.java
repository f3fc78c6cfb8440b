// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;

public abstract class ProgramNodeVisitor {
	public void visit(WaypointNode node, int index, int depth) {
	}
}
