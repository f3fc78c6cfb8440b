// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface FolderNode extends ProgramNode {
	FolderNode setName(String name);
	void setSubtreeHidden(boolean hidden);
}
