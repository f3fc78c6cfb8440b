/*
 * Setters that take the names of script variables for a part pose and for the pose above it.
 */
package com.soldemex.flexfeeder.impl;

public interface FFXCActionRequestNextPositionCustomAPI {
	public abstract void setPartPoseVariable(String partPoseVar);

	public abstract void setPartPoseAboveVariable(String partPoseVar);
}
