package app.core.common.db;

import android.content.Context;

import java.util.ArrayList;

import app.telvivex.db.AlbumDataTableOperation;

import ws.cysano.im.model.albums.AlbumData;

/** The album items (AlbumDataTableOperation) as the album screen reads them. */
public class AlbumDataTable {

	/** The items of the album with the album type (1 photos, 4 videos). */
	public static ArrayList<AlbumData> queryByAlbum(Context context, String albumId, String albumType) {
		return AlbumDataTableOperation.getAlbumDataListByTypeAndAuthority(context, albumId, albumType);
	}

	public static boolean delete(String id, Context context) {
		return AlbumDataTableOperation.deleteAlbumDataByKey(id, context);
	}
}
