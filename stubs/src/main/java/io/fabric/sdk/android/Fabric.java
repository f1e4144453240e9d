/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting service's start-up entry.
 * Accepts and drops: the kits start nothing and nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private Fabric() {
	}

	public static void with(Context context, Kit... started) {
	}
}
