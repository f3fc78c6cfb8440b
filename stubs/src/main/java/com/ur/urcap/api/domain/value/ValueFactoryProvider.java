// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.value;

import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

public interface ValueFactoryProvider {
	ExpressionBuilder createExpressionBuilder();
	SimpleValueFactory getSimpleValueFactory();
}
