// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution.toolbar;

import com.ur.urcap.api.domain.ApplicationAPI;

public interface ToolbarAPIProvider {
	ApplicationAPI getApplicationAPI();
}
