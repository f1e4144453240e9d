/*
 * Stand-in for the event call of com.dt.client.android.analytics, a remote analytics service.
 * Accepts and drops: no event is stored or sent.
 */
package com.dt.client.android.analytics;

import java.util.Map;

public final class DTEvent {

	private DTEvent() {
	}

	public static void event(String category, String action, String label, long value) {
	}

	public static void event(String category, String action, String label, long value, Map params) {
	}
}
