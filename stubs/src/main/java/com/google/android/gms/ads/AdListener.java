/*
 * Stand-in for Google's interstitial listener (com.google.android.gms.ads.AdListener): told of an
 * interstitial's events; a method not overridden does nothing, as in the SDK.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
