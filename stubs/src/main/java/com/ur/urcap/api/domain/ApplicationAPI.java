// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain;

public interface ApplicationAPI {
	<T> T getInstallationNode(Class<T> installationNodeType);
}
