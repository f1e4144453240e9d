/*
 * Stand-in for Crashlytics (com.crashlytics.android), a remote crash-reporting service.
 * Accepts and drops: log lines and the user id go nowhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public static void log(String message) {
	}

	public static void setUserIdentifier(String identifier) {
	}
}
