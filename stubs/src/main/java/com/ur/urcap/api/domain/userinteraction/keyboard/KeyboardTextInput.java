// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.userinteraction.keyboard;

import javax.swing.JTextField;

public interface KeyboardTextInput {
	void setInitialValue(String value);
	void show(JTextField textField, KeyboardInputCallback<String> callback);
}
