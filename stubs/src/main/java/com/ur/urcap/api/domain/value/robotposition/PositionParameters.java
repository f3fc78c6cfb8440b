// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.value.robotposition;

import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

public interface PositionParameters {
	Pose getPose();
	JointPositions getJointPositions();
}
