/*
 * Stand-in for MoPub's MoPubErrorCode (com.mopub.mobileads): why a rewarded video failed.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	/** A show was asked for an ad unit with no video loaded. */
	VIDEO_NOT_AVAILABLE
}
