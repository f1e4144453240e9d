/*
 * Stand-in for MoPub's start-up (com.mopub.common.MoPub), an ad network that can't be reached
 * here. There is nothing to set up; see com.mopub.mobileads.MoPubRewardedVideos for the ads.
 */
package com.mopub.common;

import android.content.Context;

public final class MoPub {

	private MoPub() {
	}

	/** listener: told when start-up is done (the app passes none). */
	public static void initializeSdk(Context context, SdkConfiguration configuration, Object listener) {
	}
}
