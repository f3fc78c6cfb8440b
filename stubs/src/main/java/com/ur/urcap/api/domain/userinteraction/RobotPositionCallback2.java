// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.userinteraction;

import com.ur.urcap.api.domain.value.robotposition.PositionParameters;

public abstract class RobotPositionCallback2 {
	public abstract void onOk(PositionParameters positionParameters);
}
