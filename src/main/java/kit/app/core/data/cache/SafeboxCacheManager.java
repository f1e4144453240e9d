package kit.app.core.data.cache;

import java.io.File;

import app.core.AppState;
import app.image.loader.ImageLoader;
import app.model.net.AppPaths;

/**
 * The vault's picture cache when a profile's vault is opened: the cache folder is made, and the
 * thumbnails held in memory are dropped so the profile's own are loaded.
 */
public class SafeboxCacheManager {

	public static void initCache(int profileId) {
		File dir = new File(AppPaths.thumbnailCacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void refreshCache(int profileId) {
		if (AppState.getInstance().getContext() != null) {
			ImageLoader.getInstance(AppState.getInstance().getContext()).clearCache();
		}
	}
}
