// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface TreeNode {
	TreeNode addChild(ProgramNode programNode) throws TreeStructureException;
	void setChildSequenceLocked(boolean locked);
	void traverse(ProgramNodeVisitor visitor);
}
