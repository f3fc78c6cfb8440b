// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.data;

import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

/**
 * This stub lacks the real DataModel's getKeys(), so stored keys cannot be listed.
 */
public interface DataModel {
	void set(String key, boolean value);
	void set(String key, int value);
	void set(String key, double value);
	void set(String key, String value);
	void set(String key, Pose value);
	void set(String key, Feature value);
	void set(String key, JointPositions value);
	boolean get(String key, boolean defaultValue);
	int get(String key, int defaultValue);
	double get(String key, double defaultValue);
	String get(String key, String defaultValue);
	Pose get(String key, Pose defaultValue);
	Feature get(String key, Feature defaultValue);
	JointPositions get(String key, JointPositions defaultValue);
	boolean isSet(String key);
	boolean remove(String key);
}
