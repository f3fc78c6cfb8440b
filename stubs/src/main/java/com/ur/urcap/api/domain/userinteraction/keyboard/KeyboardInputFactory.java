// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.userinteraction.keyboard;

public interface KeyboardInputFactory {
	KeyboardTextInput createIPAddressKeyboardInput();
	KeyboardTextInput createStringKeyboardInput();
	KeyboardNumberInput<Integer> createIntegerKeypadInput();
	KeyboardNumberInput<Double> createDoubleKeypadInput();
}
