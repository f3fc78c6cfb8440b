/*
 * Gets and sets a node identifier string.
 */
package com.soldemex.flexfeeder.impl;

public interface FFXNodeCustomAPI {
	public void setNodeId(String nodeId);
	public String getNodeId();
}
