/*
 * Stand-in for MoPub's interstitial (com.mopub.mobileads.MoPubInterstitial), an ad network that
 * can't be reached here. Its ads show nothing: a load fills the ad unit at once, and a show of a
 * loaded ad shows and dismisses it. The listener hears each event on the main thread in the real
 * SDK's order; a show with nothing loaded returns false.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	/** Told of the interstitial's events. */
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private volatile InterstitialAdListener listener;
	private volatile boolean ready;
	private volatile boolean destroyed;

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		MAIN.post(() -> {
			if (destroyed) {
				return;
			}
			ready = true;
			InterstitialAdListener l = listener;
			if (l != null) {
				l.onInterstitialLoaded(this);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public boolean show() {
		if (!ready || destroyed) {
			return false;
		}
		ready = false;
		MAIN.post(() -> {
			InterstitialAdListener l = listener;
			if (l != null) {
				l.onInterstitialShown(this);
				l.onInterstitialDismissed(this);
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		ready = false;
		listener = null;
	}
}
