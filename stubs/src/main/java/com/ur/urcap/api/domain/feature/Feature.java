// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.feature;

import com.ur.urcap.api.domain.value.Pose;

public interface Feature {
	Pose getPose();
}
