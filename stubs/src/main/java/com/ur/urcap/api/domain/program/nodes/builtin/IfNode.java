// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.value.expression.Expression;

public interface IfNode extends ProgramNode {
	void setExpression(Expression expression);
}
