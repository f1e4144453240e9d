package app.core.common.db;

import android.content.Context;
import android.database.Cursor;

import app.telvivex.db.AlbumManager;

/** The albums (AlbumManager) as the album screen reads them. */
public class AlbumTable {

	public static Cursor queryAlbums(String type, String userId, Context context) {
		return AlbumManager.queryAlbums(type, userId, context);
	}

	public static Cursor queryVideoAlbums(String type, String userId, Context context) {
		return AlbumManager.queryAlbums(type, userId, context);
	}
}
