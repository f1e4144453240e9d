package app.ads.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad media already downloaded, by URL.
 */
public final class AssetCache {

	private AssetCache() {
	}

	public static final class AdConfig {

		private static List<String> cachedUrls;

		private AdConfig() {
		}

		public static synchronized void initialize() {
			if (cachedUrls == null) {
				cachedUrls = new ArrayList<>();
			}
		}

		/** A copy of the cached URLs; empty before initialize. */
		public static synchronized List<String> getCachedUrls() {
			return cachedUrls == null ? new ArrayList<String>() : new ArrayList<>(cachedUrls);
		}
	}
}
