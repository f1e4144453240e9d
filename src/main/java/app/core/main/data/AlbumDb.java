package app.core.main.data;

import android.content.Context;
import android.database.Cursor;

import app.telvivex.db.AlbumManager;

/** The albums (AlbumManager) as the older chat screen reads them. */
public class AlbumDb {

	/** The account's albums of the type, as AlbumManager's cursor; the caller closes it. */
	public static Cursor query(String type, String userId, Context context) {
		return AlbumManager.queryAlbumsByType(type, userId, context);
	}
}
