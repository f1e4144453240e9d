/*
 * Stand-in for the native-ad library's manager (me.dt.nativeadlibary.config), which fetches ads
 * from ad networks that can't be reached here. It keeps the test ad chain it is given; its
 * banners (NativeAdBannerView) load and show nothing.
 */
package me.dt.nativeadlibary.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdLibManager {

	private static final NativeAdLibManager INSTANCE = new NativeAdLibManager();

	private final List<Integer> testAdList = new ArrayList<Integer>();

	private NativeAdLibManager() {
	}

	public static NativeAdLibManager getInstance() {
		return INSTANCE;
	}

	/** Sets the chain of ad ids to try, in order, in place of the configured one. */
	public synchronized void addAdListTest(List<Integer> adIds) {
		testAdList.clear();
		testAdList.addAll(adIds);
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Builder setCountryCode(String countryCode) {
			return this;
		}

		public Builder setDebug(boolean debug) {
			return this;
		}

		/** Nothing to fetch. */
		public void start() {
		}
	}
}
