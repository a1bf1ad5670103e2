/*
 * Defines the checked exceptions the SDK's public calls throw. One has no message, and one carries
 * a message explaining why invites could not be sent.
 */
package com.briviria.fovea;

/**
 * The Fovea SDK, with the exceptions that its public API throws.
 */
public class Fovea {

	/**
	 * Thrown while the SDK has not been authorized ("isSDKAuthorized" in "FoveaPrefsFile").
	 */
	public static class UninitializedException extends Exception {
	}

	/**
	 * Thrown when app invites can't be sent.
	 */
	public static class AppInviteException extends Exception {

		public AppInviteException(String message) {
			super(message);
		}
	}

}
