/*
 * Stand-in for Google's interstitial (com.google.android.gms.ads.InterstitialAd), an ad network
 * that can't be reached here. Its ads show nothing: a load fills the ad at once, and a show of a
 * loaded ad opens and closes it. The listener hears each event on the main thread in the real
 * SDK's order; a show with nothing loaded does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private String adUnitId;
	private volatile AdListener listener;
	private volatile boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adUnitId == null) {
			throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
		}
		MAIN.post(() -> {
			loaded = true;
			AdListener l = listener;
			if (l != null) {
				l.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		MAIN.post(() -> {
			AdListener l = listener;
			if (l != null) {
				l.onAdOpened();
				l.onAdClosed();
			}
		});
	}
}
