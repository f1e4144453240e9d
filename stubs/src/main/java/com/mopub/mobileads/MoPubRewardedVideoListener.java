/*
 * Stand-in for MoPub's MoPubRewardedVideoListener (com.mopub.mobileads): the events of
 * MoPubRewardedVideos.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Set;

public interface MoPubRewardedVideoListener {

	void onRewardedVideoLoadSuccess(String adUnitId);

	void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);

	void onRewardedVideoStarted(String adUnitId);

	void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode);

	void onRewardedVideoClicked(String adUnitId);

	void onRewardedVideoClosed(String adUnitId);

	void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward);
}
