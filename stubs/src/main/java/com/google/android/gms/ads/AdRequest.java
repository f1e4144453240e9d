/*
 * Stand-in for Google's ad request (com.google.android.gms.ads.AdRequest): what an ad load asks
 * for; the stand-in ads ask for nothing in particular.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
