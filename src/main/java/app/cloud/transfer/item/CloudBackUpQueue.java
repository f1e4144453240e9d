package app.cloud.transfer.item;

import android.content.Context;

import java.util.ArrayList;

import app.aeskey.BackupContentDao;
import app.aeskey.MsgCloudDbTableOperation;
import app.cloud.transfer.item.msg.CloudMsgItem;
import app.dao.cloud.CloudDbHelper;
import app.model.net.AppPaths;

/**
 * The list a cloud backup or restore run works through: the backup contents (files, albums,
 * records... of BackupContentList) and the message rows (msg_bcl), each a CloudBackUpItem.
 */
public class CloudBackUpQueue {

	private static final String TAG = "CloudBackUpQueue";

	private final ArrayList<CloudBackUpItem> items = new ArrayList<CloudBackUpItem>();
	/** The backup task the list belongs to. */
	private int currentIndex;
	/** Set by saveTo when a restore has contents to put back. */
	public boolean restoreFlag;

	public synchronized int size() {
		return items.size();
	}

	public synchronized CloudBackUpItem get(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public CloudBackUpItem getItem(int index) {
		return get(index);
	}

	public synchronized void clear() {
		items.clear();
		restoreFlag = false;
	}

	/** The backup contents of this device for the task. */
	public synchronized void loadFromDb(Context context, int taskIndex) {
		currentIndex = taskIndex;
		items.clear();
		ArrayList<BackupContent> contents = BackupContentDao.getAll(context);
		if (contents != null) {
			for (BackupContent content : contents) {
				items.add(new CloudBackUpItem(content));
			}
		}
	}

	/** The message rows still to back up. */
	public synchronized void loadFromDb(Context context) {
		items.clear();
		addMessages(MsgCloudDbTableOperation.getAvailableMsg());
	}

	/** Writes the contents' states back to this device's list. */
	public synchronized void updateDb(Context context, int taskIndex) {
		currentIndex = taskIndex;
		for (CloudBackUpItem item : items) {
			if (item.content != null) {
				BackupContentDao.update(context, item.content, item.content.id);
			}
		}
	}

	/** The list becomes the task's: the backup contents queued for it (by the filters) are loaded. */
	public void setCurrentIndex(Context context, int taskIndex) {
		loadFromDb(context, taskIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * The contents of the backup content list (BCL.db, which a restore has downloaded and put back
	 * in the app's databases) become the list to restore; with restored they are marked as put back
	 * already. The message rows already in the list (mergeMsgList) stay, after the contents. path
	 * (the working kexin.db) is not read.
	 */
	public synchronized void saveTo(Context context, String path, boolean autoRestore, boolean restored) {
		ArrayList<CloudMsgItem> messages = new ArrayList<CloudMsgItem>();
		for (CloudBackUpItem item : items) {
			if (item.msgItem != null) {
				messages.add(item.msgItem);
			}
		}
		items.clear();
		ArrayList<BackupContent> contents = BackupContentDao.getAll(context);
		if (contents != null) {
			for (BackupContent content : contents) {
				content.state = restored ? 1 : 0;
				items.add(new CloudBackUpItem(content));
			}
		}
		addMessages(messages);
		restoreFlag = autoRestore && !items.isEmpty();
	}

	/**
	 * Keeps the list to restore on this device, so an interrupted restore goes on from it: its
	 * contents, read from this device's list by saveTo, are written back to their own rows.
	 */
	public synchronized void commit() {
		Context context = app.core.AppState.getInstance().getContext();
		for (CloudBackUpItem item : items) {
			if (item.content != null) {
				BackupContentDao.update(context, item.content, item.content.id);
			}
		}
	}

	/** The same as {@link #commit()}, for contents already put back. */
	public void commitRestored() {
		commit();
	}

	/** Adds the message rows of the downloaded message database to the list. */
	public synchronized void mergeMsgList() {
		addMessages(CloudDbHelper.getMsgItems(AppPaths.msgDataDir + "MSGCloud.db"));
	}

	private void addMessages(ArrayList<CloudMsgItem> messages) {
		if (messages == null) {
			return;
		}
		for (CloudMsgItem msgItem : messages) {
			msgItem.index = items.size();
			items.add(new CloudBackUpItem(msgItem));
		}
	}
}
