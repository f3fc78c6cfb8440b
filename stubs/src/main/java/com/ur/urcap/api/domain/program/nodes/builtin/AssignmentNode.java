// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.assignmentnode.AssignmentNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.assignmentnode.AssignmentNodeConfigFactory;

public interface AssignmentNode extends ProgramNode {
	AssignmentNodeConfigFactory getConfigFactory();
	void setConfig(AssignmentNodeConfig config);
}
