/*
 * Receives the names of the script variables for part index, part pose and pose above.
 */
package com.soldemex.flexfeeder.impl;

public interface FFXPActionGetPartPoseCustomAPI {
	public void setPartIndexVariable(String partIndexVariable);
	public void setPartPoseVariable(String partPoseVariable);
	public void setPartPoseAboveVariable(String partPoseAboveVariable);
}
