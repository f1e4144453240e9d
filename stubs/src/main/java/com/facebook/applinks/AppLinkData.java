/*
 * Stand-in for the Facebook SDK's AppLinkData (com.facebook.applinks): a link that brought the
 * user to install the app, fetched from Facebook's servers. With no server there is never one:
 * the handler is told so (null) on a background thread, as the real fetch answers.
 */
package com.facebook.applinks;

import android.content.Context;

public final class AppLinkData {

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private AppLinkData() {
	}

	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
		new Thread(() -> handler.onDeferredAppLinkDataFetched(null), "AppLinkData").start();
	}
}
