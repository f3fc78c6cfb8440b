// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.assignmentnode;

import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.variable.Variable;

public interface AssignmentNodeConfigFactory {
	AssignmentNodeConfig createExpressionConfig(Variable variable, Expression expression);
}
