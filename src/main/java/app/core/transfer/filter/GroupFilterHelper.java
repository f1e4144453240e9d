package app.core.transfer.filter;

import android.content.Context;

import app.aeskey.db.DatabaseHelper;

/**
 * The account's chats and groups, carried by the message backup: prepare copies them into the cloud
 * database (MSGCloud.db) before it is uploaded; applyRestore writes the copies into the restored
 * database at cherryPath.
 */
public class GroupFilterHelper {
	private static final String[] TABLES = {"chatgroup"};

	public static void clear() {
		FilterExecutor.dropCopies(TABLES);
	}

	public static void prepare(Context context) {
		FilterExecutor.saveCopies(context, TABLES);
	}

	public static void applyRestore(DatabaseHelper cloud, String cherryPath) {
		FilterExecutor.applyCopies(cloud, cherryPath, TABLES);
	}
}
