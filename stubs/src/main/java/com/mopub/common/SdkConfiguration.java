/*
 * Stand-in for MoPub's SdkConfiguration (com.mopub.common): the ad unit the SDK starts with.
 * The stand-in has nothing to set up; see com.mopub.mobileads.MoPubRewardedVideos for the ads.
 */
package com.mopub.common;

public final class SdkConfiguration {

	private SdkConfiguration() {
	}

	public static final class Builder {

		public Builder(String adUnitId) {
		}

		public SdkConfiguration build() {
			return new SdkConfiguration();
		}
	}
}
