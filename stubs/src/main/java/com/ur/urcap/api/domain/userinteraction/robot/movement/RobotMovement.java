// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.userinteraction.robot.movement;

import com.ur.urcap.api.domain.value.Pose;

public interface RobotMovement {
	void requestUserToMoveRobot(Pose pose, RobotMovementCallback callback);
}
