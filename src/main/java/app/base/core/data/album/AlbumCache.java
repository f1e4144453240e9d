package app.base.core.data.album;

import android.content.Context;
import android.util.SparseIntArray;

import app.core.AppState;
import app.telvivex.db.AlbumManager;

/**
 * The signed-in account's default album ids, by album type (1 photos, 4 videos), kept so the
 * vault need not look them up in the album table each time.
 */
public final class AlbumCache {

	private static final int[] TYPES = {1, 4};

	private static int userId = -1;

	private static final SparseIntArray albumIds = new SparseIntArray();

	private AlbumCache() {
	}

	/** Starts the cache for the account; another account's ids are dropped. */
	public static synchronized void initForUser(int user) {
		if (userId != user) {
			userId = user;
			albumIds.clear();
		}
	}

	/** Reads the account's album ids again from the album table. */
	public static synchronized void refreshForUser(int user) {
		initForUser(user);
		Context context = AppState.getInstance().getContext();
		for (int type : TYPES) {
			albumIds.put(type, AlbumManager.getAlbumId(String.valueOf(user), type, context));
		}
	}

	/** The cached id of the account's album of the type, 0 when it has none. */
	public static synchronized int getAlbumId(int type) {
		return albumIds.get(type, 0);
	}
}
