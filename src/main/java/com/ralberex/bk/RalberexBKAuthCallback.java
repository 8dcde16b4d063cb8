/*
 * Receives the error text when SDK authentication fails.
 */
package com.ralberex.bk;

public interface RalberexBKAuthCallback {
	public void onAuthenticationError(String error);
}
