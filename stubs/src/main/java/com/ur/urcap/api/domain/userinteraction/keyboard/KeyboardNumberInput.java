// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.userinteraction.keyboard;

import javax.swing.JTextField;

public interface KeyboardNumberInput<T extends Number> {
	void setInitialValue(T value);
	void show(JTextField textField, KeyboardInputCallback<T> callback);
}
