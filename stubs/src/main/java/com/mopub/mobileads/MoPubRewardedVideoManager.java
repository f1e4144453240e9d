/*
 * Stand-in for MoPub's MoPubRewardedVideoManager (com.mopub.mobileads); only its request
 * parameters are used, and the stand-in's ads need none of them. See MoPubRewardedVideos.
 */
package com.mopub.mobileads;

import android.location.Location;

public final class MoPubRewardedVideoManager {

	private MoPubRewardedVideoManager() {
	}

	public static final class RequestParameters {

		public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
		}
	}
}
