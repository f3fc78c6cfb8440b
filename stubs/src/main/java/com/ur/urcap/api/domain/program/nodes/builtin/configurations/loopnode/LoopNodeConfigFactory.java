// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.loopnode;

import com.ur.urcap.api.domain.value.expression.Expression;

public interface LoopNodeConfigFactory {
	LoopNodeConfig createAlwaysConfig();
	LoopNodeConfig createExpressionConfig(Expression expression, boolean continuousEvaluation);
}
