// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.value.expression;

import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.variable.Variable;

public interface ExpressionBuilder {
	ExpressionBuilder append(String expression);
	ExpressionBuilder appendVariable(Variable variable);
	ExpressionBuilder appendFeature(Feature feature);
	Expression build() throws InvalidExpressionException;
}
