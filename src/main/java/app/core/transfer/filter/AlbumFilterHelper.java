package app.core.transfer.filter;

import android.content.Context;

import app.aeskey.db.DatabaseHelper;

/**
 * The account's vault albums, carried by the message backup: prepare copies them into the cloud
 * database (MSGCloud.db) before it is uploaded; applyRestore writes the copies into the app's
 * database.
 */
public class AlbumFilterHelper {
	private static final String[] TABLES = {"album"};

	public static void clear() {
		FilterExecutor.dropCopies(TABLES);
	}

	public static void prepare(Context context) {
		FilterExecutor.saveCopies(context, TABLES);
	}

	public static void applyRestore(DatabaseHelper cloud, Context context) {
		FilterExecutor.applyCopies(cloud, FilterExecutor.appDatabasePath(context), TABLES);
	}
}
