/*
 * Stand-in for Google's rewarded video (com.google.android.gms.ads.reward.RewardedVideoAd), an ad
 * network that can't be reached here. Its videos play nothing: a load fills the ad unit at once,
 * and a show of a loaded video starts, completes and closes it. The listener hears each event on
 * the main thread in the real SDK's order; a show with nothing loaded does nothing.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private volatile RewardedVideoAdListener listener;
	private volatile boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		MAIN.post(() -> {
			loaded = true;
			RewardedVideoAdListener l = listener;
			if (l != null) {
				l.onRewardedVideoAdLoaded();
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
			RewardedVideoAdListener l = listener;
			if (l != null) {
				l.onRewardedVideoStarted();
				l.onRewardedVideoCompleted();
				l.onRewardedVideoAdClosed();
			}
		});
	}
}
