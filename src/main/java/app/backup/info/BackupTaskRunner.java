package app.backup.info;

import app.model.net.AppPaths;
import app.util.DatabaseBackupTask;

/**
 * Backs up or restores the message database (DatabaseBackupTask) to a backup file named in the
 * backup folder: execute(mode, name).
 */
public class BackupTaskRunner extends DatabaseBackupTask {

	public BackupTaskRunner(android.content.Context context) {
		super(context);
	}

	@Override
	public Integer doInBackground(String... args) {
		String path = args[1].indexOf('/') < 0 ? AppPaths.BACKUP_FOLDER + args[1] : args[1];
		return super.doInBackground(args[0], path);
	}
}
