/*
 * Stand-in for the Vungle ad SDK (com.vungle.warren.Vungle), an ad network that can't be reached
 * here. Its ads load and play nothing: init succeeds, a load fills the placement at once, and
 * playing it starts and ends it, completed and not clicked. The callbacks come on the main
 * thread in the real SDK's order; a load before init, or a play of a placement not loaded, fails.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final Set<String> loaded = new HashSet<String>();
	private static volatile boolean initialized;

	private Vungle() {
	}

	public static void init(String appId, Context context, InitCallback callback) {
		MAIN.post(() -> {
			initialized = true;
			callback.onSuccess();
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void loadAd(String placementId, LoadAdCallback callback) {
		MAIN.post(() -> {
			if (!initialized) {
				callback.onError(placementId, new VungleException("Vungle is not initialized"));
				return;
			}
			synchronized (loaded) {
				loaded.add(placementId);
			}
			callback.onAdLoad(placementId);
		});
	}

	public static boolean canPlayAd(String placementId) {
		synchronized (loaded) {
			return loaded.contains(placementId);
		}
	}

	/** settings: the play options (the app passes none). */
	public static void playAd(String placementId, Object settings, PlayAdCallback callback) {
		boolean ready;
		synchronized (loaded) {
			ready = loaded.remove(placementId);
		}
		if (!ready) {
			MAIN.post(() -> callback.onError(placementId, new VungleException("No ad loaded for " + placementId)));
			return;
		}
		MAIN.post(() -> {
			callback.onAdStart(placementId);
			callback.onAdEnd(placementId, true, false);
			callback.onAdEnd(placementId);
		});
	}
}
