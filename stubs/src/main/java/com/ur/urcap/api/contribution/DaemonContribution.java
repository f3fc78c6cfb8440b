// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.contribution;

import java.net.URL;

public interface DaemonContribution {
	enum State {
		RUNNING, STOPPED
	}
	void installResource(URL resource);
	void start();
	State getState();
}
