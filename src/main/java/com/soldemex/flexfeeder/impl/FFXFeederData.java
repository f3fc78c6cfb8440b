/*
 * Wraps one feeder's settings in the shared installation DataModel, storing each persisted value
 * under a base key with the feeder index appended, so "active0" and "active1" keep feeders apart
 * inside one model. Connection details, the active flag, debug, trigger and two-layer flags and
 * the two created features go through the model on every read and write. The daemon interface,
 * daemon port, connected flag and thread ID live only in fields of this object. isConnectable,
 * isComplete and isEditable derive their answers from which keys are set, and deleteAll clears
 * this feeder's keys and removes its features from the FeatureContributionModel.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.feature.FeatureContributionModel;
import com.ur.urcap.api.domain.value.jointposition.JointPositions;

public class FFXFeederData {
	private static String REMOTE_IP = "192.168.2.80";
	private static Integer REMOTE_PORT = 8082;

	private static final String REMOTE_IP_KEY = "remote_ip";
	private static final String REMOTE_PORT_KEY = "remote_port";
	private static final String DEBUG_KEY = "debug";
	private static final String ACTIVE_KEY = "active";
	private static final String TRIGGER_KEY = "trigger";
	private static final String TWO_LAYER_KEY = "two_layer";
	private static final String FEATURE_KEY_OOV = "FFXOutOfViewKey";
	private static final String FEATURE_KEY_AS = "FFXAboveShakerKey";
	private static final String FEATURE_JOINT_ANGLES_KEY_OOV = "FFXOutOfViewJointAngles";
	private static final String FEATURE_JOINT_ANGLES_KEY_AS = "FFXAboveShakerJointAngles";
	private static final String FEATURE_NAME_OOV = "FFXOutOfView";
	private static final String FEATURE_NAME_AS = "FFXAboveShaker";

	private XmlRpcFFXDaemonInterface xmlRpcDaemonInterface;
	private Integer daemonPort;
	private String threadID;
	private Boolean active;
	private Boolean connected;

	private DataModel model;
	private FeatureContributionModel featureModel;
	private Integer feederIndex;

	public FFXFeederData(Integer feederIndex, DataModel dataModel,
			FeatureContributionModel featureContributionModel) {
		this.model = dataModel;
		this.featureModel = featureContributionModel;
		this.feederIndex = feederIndex;
		this.xmlRpcDaemonInterface = null;
		// Gives each feeder its own default daemon port, for example index 2 gives 32322;
		// setDaemonPort can replace it later.
		this.daemonPort = 32320 + feederIndex;
		// Must come after feederIndex is assigned, because generateThreadID reads it to build the
		// hashed string.
		this.threadID = generateThreadID();
		this.active = false;
		this.connected = false;
	}

	/**
	 * Hashes the millisecond timestamp with the feeder index and formats it as eight hex digits.
	 * %x prints a negative int as unsigned, so -1 gives "ffffffff". The ID is appended to script
	 * variable names; the index keeps the IDs of slots made in the same millisecond apart.
	 */
	private String generateThreadID() {
		String timeStamp = String.format("%d-%d", System.currentTimeMillis(), this.feederIndex);
		return String.format("%08x", timeStamp.hashCode());
	}

	public String getThreadID() {
		return this.threadID;
	}

	public void setDaemonPort(Integer port) {
		this.daemonPort = port;
	}

	public Integer getDaemonPort() {
		return this.daemonPort;
	}

	public void setXmlRpcDaemonInterface(
			XmlRpcFFXDaemonInterface xmlInterface) {
		this.xmlRpcDaemonInterface = xmlInterface;
	}

	public XmlRpcFFXDaemonInterface getXmlRpcDaemonInterface() {
		return this.xmlRpcDaemonInterface;
	}

	public void setActive(Boolean state) {
		// The key is the base name plus the index, so feeder 1 writes "active1"; isActive reads
		// the same key and returns false until it is set.
		this.model.set(ACTIVE_KEY + this.feederIndex.toString(), state);
	}

	public Boolean isActive() {
		return this.model.get(ACTIVE_KEY + this.feederIndex.toString(),
				false);
	}

	public void setConnected(Boolean state) {
		this.connected = state;
	}

	public Boolean isConnected() {
		return this.connected;
	}

	public String getFlexfeederIp() {
		System.err.println("getFlexfeederIp: " + REMOTE_IP_KEY + this.feederIndex.toString());

		// Returns an empty string when no IP was stored; isConnectable treats that empty value as
		// "not configured".
		return this.model.get(REMOTE_IP_KEY + this.feederIndex.toString(),
				"");
	}

	public void setFlexfeederIp(String ipStr) {
		this.model.set(REMOTE_IP_KEY + this.feederIndex.toString(), ipStr);
	}

	public Integer getFlexfeederPort() {
		// Falls back to the class default port when this feeder has no stored port.
		return this.model.get(REMOTE_PORT_KEY + this.feederIndex.toString(),
				REMOTE_PORT.intValue());
	}

	public void setFlexfeederPort(int port) {
		this.model.set(REMOTE_PORT_KEY + this.feederIndex.toString(), port);
	}

	public void setDebugEnabled(boolean enable) {
		// Writes only when the value differs, so setting the current value leaves the model
		// untouched; the trigger and two-layer setters follow the same pattern.
		if (this.isDebugEnabled() == enable) {
			return;
		}
		this.model.set(DEBUG_KEY + this.feederIndex.toString(), enable);
	}

	public boolean isDebugEnabled() {
		return this.model.get(DEBUG_KEY + this.feederIndex.toString(), false);
	}

	public void setTriggerEnabled(boolean enable) {
		if (this.isTriggerEnabled() == enable) {
			return;
		}
		this.model.set(TRIGGER_KEY + this.feederIndex.toString(), enable);
	}

	public boolean isTriggerEnabled() {
		return this.model.get(TRIGGER_KEY + this.feederIndex.toString(), false);
	}

	public void setTwoLayerEnabled(boolean enable) {
		if (this.isTwoLayerEnabled() == enable) {
			return;
		}
		this.model.set(TWO_LAYER_KEY + this.feederIndex.toString(), enable);
	}

	public boolean isTwoLayerEnabled() {
		return this.model.get(TWO_LAYER_KEY + this.feederIndex.toString(),
				false);
	}

	/**
	 * True only when both the out-of-view and the above-shaker feature entries exist; one of them
	 * alone gives false.
	 */
	public boolean featuresCreated() {
		if (this.model.isSet(FEATURE_KEY_OOV + this.feederIndex.toString())
				&& this.model.isSet(FEATURE_KEY_AS
						+ this.feederIndex.toString())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isOOVCreated() {
		return this.model.isSet(FEATURE_KEY_OOV + this.feederIndex.toString());
	}

	public boolean isASCreated() {
		return this.model.isSet(FEATURE_KEY_AS + this.feederIndex.toString());
	}

	/**
	 * Returns null when the out-of-view feature was never stored, so callers must check
	 * isOOVCreated or handle null.
	 */
	public Feature getOOVFeature() {
		return this.model.get(FEATURE_KEY_OOV + this.feederIndex.toString(),
				(Feature) null);
	}

	public Feature getASFeature() {
		return this.model.get(FEATURE_KEY_AS + this.feederIndex.toString(),
				(Feature) null);
	}

	public JointPositions getOOVJointPositions() {
		return this.model.get(
				FEATURE_JOINT_ANGLES_KEY_OOV + this.feederIndex.toString(),
				(JointPositions) null);
	}

	public JointPositions getASJointPositions() {
		return this.model.get(
				FEATURE_JOINT_ANGLES_KEY_AS + this.feederIndex.toString(),
				(JointPositions) null);
	}

	/**
	 * The same string serves as the DataModel key and as the key passed to removeFeature in
	 * deleteAll, so the two stores stay paired by it.
	 */
	public String getOOVFeatureKey() {
		return FEATURE_KEY_OOV + this.feederIndex.toString();
	}

	/**
	 * The display name differs from the key, for example "FFXOutOfView0" for index 0.
	 */
	public String getOOVFeatureName() {
		return FEATURE_NAME_OOV + this.feederIndex.toString();
	}

	public String getOOVFeatureJointAnglesKey() {
		return FEATURE_JOINT_ANGLES_KEY_OOV + this.feederIndex.toString();
	}

	public String getASFeatureKey() {
		return FEATURE_KEY_AS + this.feederIndex.toString();
	}

	public String getASFeatureName() {
		return FEATURE_NAME_AS + this.feederIndex.toString();
	}

	public String getASFeatureJointAnglesKey() {
		return FEATURE_JOINT_ANGLES_KEY_AS + this.feederIndex.toString();
	}

	/**
	 * Only the stored IP decides this; the port always has a default and is not checked.
	 */
	public Boolean isConnectable() {
		if (!"".equals(this.getFlexfeederIp())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires an IP and both features; debug, trigger, two-layer and the active flag play no part
	 * here.
	 */
	public Boolean isComplete() {
		if (this.isConnectable() && this.isASCreated() && this.isOOVCreated()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True as soon as any one of these settings exists; the port and two-layer flag are not
	 * considered.
	 */
	public Boolean isEditable() {
		if (this.isConnectable() || this.isASCreated() || this.isOOVCreated()
				|| this.isDebugEnabled() || this.isTriggerEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes this feeder's stored settings, its active flag and any features it created. The
	 * two-layer flag is left in place.
	 */
	public void deleteAll() {
		this.model.remove(ACTIVE_KEY + this.feederIndex.toString());
		this.model.remove(REMOTE_IP_KEY + this.feederIndex.toString());
		this.model.remove(REMOTE_PORT_KEY + this.feederIndex.toString());
		this.model.remove(DEBUG_KEY + this.feederIndex.toString());
		this.model.remove(TRIGGER_KEY + this.feederIndex.toString());

		// Each feature is removed from the feature model only if its entry is set, and its
		// joint-angle entry is cleared with it.
		if (this.model.isSet(this.getOOVFeatureKey())) {
			this.featureModel.removeFeature(this.getOOVFeatureKey());
			this.model.remove(FEATURE_KEY_OOV + this.feederIndex.toString());
			this.model.remove(FEATURE_JOINT_ANGLES_KEY_OOV
					+ this.feederIndex.toString());
		}

		if (this.model.isSet(this.getASFeatureKey())) {
			this.featureModel.removeFeature(this.getASFeatureKey());
			this.model.remove(FEATURE_KEY_AS + this.feederIndex.toString());
			this.model.remove(FEATURE_JOINT_ANGLES_KEY_AS
					+ this.feederIndex.toString());
		}
	}

}
