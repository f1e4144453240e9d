/*
 * Stand-in for Google's mobile ads start-up (com.google.android.gms.ads.MobileAds), an ad network
 * that can't be reached here: there is nothing to set up, and the rewarded video it hands out
 * plays nothing (RewardedVideoAd).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

	private static RewardedVideoAd rewardedVideoAd;

	private MobileAds() {
	}

	public static void initialize(Context context) {
	}

	/** The one rewarded video of the app. */
	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null) {
			rewardedVideoAd = new RewardedVideoAd();
		}
		return rewardedVideoAd;
	}
}
