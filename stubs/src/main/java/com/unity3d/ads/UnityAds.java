/*
 * Stand-in for Unity Ads (com.unity3d.ads.UnityAds), an ad network that can't be reached here.
 * Its ads load and play nothing. A game's placements are set up on Unity's dashboard; here they
 * are the two this app shows. After initialize each placement is ready at once (a listener added
 * later is told of those already ready); show starts and finishes it (completed), and it is ready
 * again after. Every listener given to initialize hears each event on the main thread in the real
 * SDK's order; showing a placement that is not ready is an error.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {

	public enum FinishState {
		ERROR, SKIPPED, COMPLETED
	}

	public enum UnityAdsError {
		SHOW_ERROR
	}

	private static final List<String> PLACEMENTS = Arrays.asList("rewardedVideo", "InterstitialAd");
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final CopyOnWriteArrayList<IUnityAdsListener> listeners = new CopyOnWriteArrayList<IUnityAdsListener>();
	private static final CopyOnWriteArrayList<String> ready = new CopyOnWriteArrayList<String>();
	private static volatile boolean initialized;

	private UnityAds() {
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
		boolean added = listeners.addIfAbsent(listener);
		initialized = true;
		MAIN.post(() -> {
			for (String placement : PLACEMENTS) {
				if (!makeReady(placement) && added) {
					listener.onUnityAdsReady(placement);
				}
			}
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/** Whether any placement is ready. */
	public static boolean isReady() {
		return !ready.isEmpty();
	}

	public static boolean isReady(String placementId) {
		return ready.contains(placementId);
	}

	public static void show(Activity activity, String placementId) {
		boolean wasReady = ready.remove(placementId);
		MAIN.post(() -> {
			if (!wasReady) {
				for (IUnityAdsListener l : listeners) {
					l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
				}
				return;
			}
			for (IUnityAdsListener l : listeners) {
				l.onUnityAdsStart(placementId);
			}
			for (IUnityAdsListener l : listeners) {
				l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			}
			makeReady(placementId);
		});
	}

	/** Tells every listener of a placement that became ready; false if it already was. */
	private static boolean makeReady(String placementId) {
		if (!ready.addIfAbsent(placementId)) {
			return false;
		}
		for (IUnityAdsListener l : listeners) {
			l.onUnityAdsReady(placementId);
		}
		return true;
	}
}
