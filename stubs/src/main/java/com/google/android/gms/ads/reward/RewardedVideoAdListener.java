/*
 * Stand-in for Google's rewarded video listener
 * (com.google.android.gms.ads.reward.RewardedVideoAdListener): told of a rewarded video's events.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewardedVideoStarted();

	void onRewardedVideoCompleted();

	void onRewardedVideoAdClosed();
}
