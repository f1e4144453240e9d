package app.cloud.transfer;

/**
 * One cloud backup or restore run, as kept in the BackupTaskList table (FIELD1 ... FIELD10) and
 * shown in the backup history.
 */
public class BackupTask {
	public int id;
	public String field2;
	public String field3;
	public String field4;
	/** 0 success, else the error code. */
	public int result;
	public long backupTime;
	public long field7;
	public long totalSize;
	/** 1 running, 5 done, 7 stopped. */
	public int status;
	public String message;

	// The run as the service sees it.
	public int type;
	public int taskType;
	/** 0 messages, 1 media. */
	public int contentType;
	public long time;
	public long startTime;
	public long endTime;
	public long size;
	public long dealtSize;
	public String deviceModel;
	public String platform;
	public String vaultTier;
	public String content;
}
