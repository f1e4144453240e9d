package app.core.main.data;

import android.content.Context;

import app.telvivex.db.AlbumDataTableOperation;

import ws.cysano.im.model.albums.AlbumData;

/** The album items (AlbumDataTableOperation) as the older chat screen stores them. */
public class PhotoDb {

	public static boolean insert(AlbumData data, Context context) {
		return AlbumDataTableOperation.insertAlbumData(data, context);
	}
}
