// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode;

import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.simple.Time;

public interface WaitNodeConfigFactory {
	TimeWaitNodeConfig createTimeConfig(Time time, ErrorHandler errorHandler);
}
