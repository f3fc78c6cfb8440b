// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.waypointnode;

import com.ur.urcap.api.domain.variable.Variable;

public interface WaypointNodeConfigFactory {
	WaypointNodeConfig createFixedPositionConfig();
	BlendParameters createNoBlendParameters();
	WaypointMotionParameters createSharedMotionParameters();
	WaypointNodeConfig createVariablePositionConfig(Variable variable, BlendParameters blendParameters, WaypointMotionParameters motionParameters);
}
