/*
 * Receives the names of the script variables for request-done and request-result.
 */
package com.soldemex.flexfeeder.impl;

public interface FFXPActionRequestCompletedCustomAPI {
	public void setRequestDoneVariable(String requestDoneVariable);
	public void setRequestResultVariable(String requestResultVariable);
}
