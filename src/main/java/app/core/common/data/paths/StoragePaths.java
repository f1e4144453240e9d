package app.core.common.data.paths;

import app.model.net.AppPaths;

/**
 * The album screens' folders, under the app's folder (AppPaths): read once AppPaths knows the
 * app's storage.
 */
public class StoragePaths {
	public static final String ROOT_PATH = AppPaths.appRoot;
	/** The hidden photos. */
	public static final String PRIVATE_MEDIA_PATH = AppPaths.hiddenDir;
	/** The albums' encrypted photo data. */
	public static final String PRIVATE_SDCARD_MEDIA_PATH = AppPaths.photoDataDir;
	public static final String PRIVATE_MEDIA_ALBUM_PATH = AppPaths.albumDir;
}
