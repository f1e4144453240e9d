/*
 * Stand-in for GCMRegistrar (com.google.android.gcm), Google's old push-registration helper.
 * Only the "registered on the app's server" flag is used; it is kept in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";
	private static final String ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean registered) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ON_SERVER, registered).apply();
	}
}
