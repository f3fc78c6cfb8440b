// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.value.simple;

public interface SimpleValueFactory {
	Time createTime(double value, Time.Unit unit);
}
