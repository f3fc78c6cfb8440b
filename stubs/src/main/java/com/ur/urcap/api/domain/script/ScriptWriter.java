// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.script;

public interface ScriptWriter {
	void appendLine(String line);
	void appendRaw(String script);
	void assign(String variableName, String expression);
	void writeChildren();
}
