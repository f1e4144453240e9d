/*
 * Stand-in for the Facebook SDK's start-up (com.facebook.FacebookSdk), a sign-in and sharing
 * service that can't be reached here. There is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
