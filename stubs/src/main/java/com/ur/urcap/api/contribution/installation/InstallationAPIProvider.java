// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution.installation;

import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;

public interface InstallationAPIProvider {
	UserInterfaceAPI getUserInterfaceAPI();
	InstallationAPI getInstallationAPI();
}
