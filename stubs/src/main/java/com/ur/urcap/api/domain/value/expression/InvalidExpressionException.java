// Stand-in for the host's URCap API: only the members this plug-in calls.
package com.ur.urcap.api.domain.value.expression;

public class InvalidExpressionException extends Exception {
	public InvalidExpressionException(String message) {
		super(message);
	}
}
