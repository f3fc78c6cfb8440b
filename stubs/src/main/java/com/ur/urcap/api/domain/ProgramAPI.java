// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.variable.VariableModel;

public interface ProgramAPI {
	UndoRedoManager getUndoRedoManager();
	VariableModel getVariableModel();
	<T> T getInstallationNode(Class<T> installationNodeType);
	ProgramModel getProgramModel();
	ValueFactoryProvider getValueFactoryProvider();
}
