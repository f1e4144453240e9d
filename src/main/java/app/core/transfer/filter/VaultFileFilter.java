package app.core.transfer.filter;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import app.aeskey.BackupContentDao;
import app.cloud.transfer.item.BackupContent;
import app.util.TelviVexUtils;

/**
 * What the vault modules' filters share. init lists the module's files; backup keeps those the
 * cloud does not hold yet and queues them as rows of the backup content list (BackupContentDao):
 * key the cloud path, value the local path, label the file name, length the size, timestamp the
 * last change, type the module, status the task id, sourceType the task type, state 0 until sent.
 * A file whose row is sent (state not 0) with the same size and time is left out; rows of files no
 * longer in the vault are dropped. restore puts a downloaded file back at its local path.
 */
abstract class VaultFileFilter {
	/** The module's files, found by init. */
	protected final ArrayList<File> files = new ArrayList<File>();

	/** The module type of a file (the queue's item type). */
	protected abstract int typeOf(File file);

	/** The file's object name in the cloud. */
	protected abstract String cloudPathOf(File file);

	/** Adds the module's files to the list. */
	protected abstract void collect(Context context);

	/**
	 * Copies the module's database rows of the signed-in account from the app's database into the
	 * working copy; none by default.
	 */
	protected void copyRows(Context context, String vaultPath) {
	}

	public void init(Context context) {
		files.clear();
		collect(context);
	}

	public boolean backup(Context context, int taskType, int taskId, String vaultPath) {
		copyRows(context, vaultPath);
		ArrayList<String> kept = new ArrayList<String>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		for (File file : files) {
			int type = typeOf(file);
			String cloudPath = cloudPathOf(file);
			kept.add(cloudPath);
			if (!types.contains(type)) {
				types.add(type);
			}
			BackupContent old = BackupContentDao.findByTypeAndName(context, type, cloudPath);
			if (old != null && old.state != 0 && old.length == file.length()
					&& old.timestamp == file.lastModified()) {
				continue;
			}
			BackupContent content = contentOf(file, type, cloudPath, taskType, taskId);
			if (old != null) {
				BackupContentDao.update(context, content, old.id);
			} else {
				BackupContentDao.insert(context, content);
			}
		}
		for (int type : moduleTypes()) {
			if (!types.contains(type)) {
				BackupContentDao.deleteByType(context, type);
			}
		}
		for (int type : types) {
			BackupContentDao.deleteByTypeExcept(context, type, kept);
		}
		return true;
	}

	/** The module types this filter queues. */
	protected abstract int[] moduleTypes();

	/**
	 * Puts the file downloaded to localPath at the path it had in the vault (content.value). An
	 * automatic restore replaces a file that is there; a manual one keeps it.
	 */
	public boolean restore(Context context, String cherryPath, String localPath, BackupContent content,
			boolean autoRestore) {
		String target = content.value;
		if (localPath == null || target == null || target.length() == 0 || target.equals(localPath)) {
			return true;
		}
		File dest = new File(target);
		if (dest.exists() && !autoRestore) {
			return true;
		}
		dest.getParentFile().mkdirs();
		return new File(localPath).renameTo(dest) || TelviVexUtils.copyFile(localPath, target);
	}

	/** Adds the files of dir, and of its subfolders when deep, to the list. */
	protected final void addFiles(File dir, boolean deep) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isFile()) {
				files.add(f);
			} else if (deep && f.isDirectory()) {
				addFiles(f, true);
			}
		}
	}

	/** A backup content that queues the file under the key (its cloud path), to be sent. */
	static BackupContent contentOf(File file, int type, String key, int taskType, int taskId) {
		BackupContent content = new BackupContent();
		content.type = type;
		content.key = key;
		content.value = file.getPath();
		content.label = file.getName();
		content.length = file.length();
		content.timestamp = file.lastModified();
		content.status = taskId;
		content.sourceType = taskType;
		content.pending = 1;
		return content;
	}

	/** The path of file under root, or its name when it is not under root. */
	protected static String relative(String root, File file) {
		String path = file.getPath();
		return path.startsWith(root) ? path.substring(root.length()) : file.getName();
	}
}
