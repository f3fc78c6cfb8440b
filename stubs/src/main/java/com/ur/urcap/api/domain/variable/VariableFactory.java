// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.variable;

public interface VariableFactory {
	GlobalVariable createGlobalVariable(String name) throws VariableException;
}
