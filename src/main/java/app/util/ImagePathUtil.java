package app.util;

import app.model.net.AppPaths;

/**
 * The form in which the tables keep a file path: a path under the app's folder is kept relative to
 * it (after the mark "@app/"), so that it still leads to the file when the app's storage moves;
 * any other path is kept as it is. Reading a kept path gives the path under the current folder.
 */
public class ImagePathUtil {
	private static final String MARK = "@app/";

	/** The kept form of a path. */
	public static String encodePath(String path) {
		String root = AppPaths.appRoot;
		if (path == null || root == null || !path.startsWith(root)) {
			return path;
		}
		return MARK + path.substring(root.length());
	}

	public static String toStoredPath(String path) {
		return encodePath(path);
	}

	public static String getImagePath(String path) {
		return encodePath(path);
	}

	public static String toDocumentPath(String path) {
		return encodePath(path);
	}

	public static String restore(String path) {
		return encodePath(path);
	}

	/** The file path a kept form leads to; a plain path is returned as it is. */
	public static String decodePath(String stored) {
		if (stored == null || !stored.startsWith(MARK) || AppPaths.appRoot == null) {
			return stored;
		}
		return AppPaths.appRoot + stored.substring(MARK.length());
	}

	public static String normalizePath(String path) {
		return decodePath(path);
	}

	public static String convert(String stored) {
		return decodePath(stored);
	}

	public static String fromStoredPath(String stored) {
		return decodePath(stored);
	}

	public static String toFilePath(String stored) {
		return decodePath(stored);
	}

	public static String getDisplayPath(String stored) {
		return decodePath(stored);
	}

	public static String getSharePath(String stored) {
		return decodePath(stored);
	}

	public static String toImageUrl(String stored) {
		return decodePath(stored);
	}
}
