package lib.core.app.model.cloud.item;

import app.cloud.transfer.item.BackupContent;

/**
 * A file of a cloud backup with its transfer state (BackupContent): its size and how many
 * 5 MB parts of it are uploaded.
 */
public class CloudBackUpContent extends BackupContent {
	public long size;
	public int partNo;
}
