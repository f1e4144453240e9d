/*
 * Stand-in for MoPub's rewarded videos (com.mopub.mobileads.MoPubRewardedVideos), an ad network
 * that can't be reached here. Its videos load and play nothing: a load fills the ad unit at once;
 * a show starts the video, completes it (with a reward of nothing in particular) and closes it. The listener hears
 * each event on the main thread in the real SDK's order; a show with nothing loaded is a
 * playback error.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MoPubRewardedVideos {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final Set<String> loaded = new HashSet<String>();
	private static volatile MoPubRewardedVideoListener listener;

	private MoPubRewardedVideos() {
	}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener videoListener) {
		listener = videoListener;
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		synchronized (loaded) {
			return loaded.contains(adUnitId);
		}
	}

	public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters parameters) {
		MAIN.post(() -> {
			synchronized (loaded) {
				loaded.add(adUnitId);
			}
			if (listener != null) {
				listener.onRewardedVideoLoadSuccess(adUnitId);
			}
		});
	}

	public static void showRewardedVideo(String adUnitId) {
		boolean ready;
		synchronized (loaded) {
			ready = loaded.remove(adUnitId);
		}
		MAIN.post(() -> {
			MoPubRewardedVideoListener l = listener;
			if (l == null) {
				return;
			}
			if (!ready) {
				l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
				return;
			}
			l.onRewardedVideoStarted(adUnitId);
			l.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
			l.onRewardedVideoClosed(adUnitId);
		});
	}
}
