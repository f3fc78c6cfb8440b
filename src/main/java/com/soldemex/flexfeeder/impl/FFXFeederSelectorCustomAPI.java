/*
 * Lets a program node receive the selected feeder index and selector state.
 */
package com.soldemex.flexfeeder.impl;

public interface FFXFeederSelectorCustomAPI {
	public void setSelectedFeederIndex(Integer feederIndex);
	public void setFeederSelectorMode(Boolean enabled);
}
