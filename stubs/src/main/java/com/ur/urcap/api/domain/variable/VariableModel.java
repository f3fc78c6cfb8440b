// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.variable;

import java.util.Collection;

public interface VariableModel {
	Collection<Variable> getAll();
	VariableFactory getVariableFactory();
}
