// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.loopnode.LoopNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.loopnode.LoopNodeConfigFactory;

public interface LoopNode extends ProgramNode {
	LoopNodeConfigFactory getConfigFactory();
	void setConfig(LoopNodeConfig config);
}
