package app.cloud.transfer;

/**
 * One cloud backup run, as kept in the BackupTaskList table (FIELD1 ... FIELD10) and shown in the
 * backup history.
 */
public class BackupTask {
	public int id;
	/** The device model. */
	public String deviceModel;
	/** The platform ("android"). */
	public String platform;
	/** The vault tier of the plan. */
	public String vaultTier;
	/** The backup mode: 0 automatic, 1 manual. */
	public int result;
	/** When the run ended (ms). */
	public long backupTime;
	/** When the run started (ms). */
	public long startTime;
	public long totalSize;
	/** 1 running, 5 done, 7 stopped. */
	public int status;
	/** The version the cloud gave the uploaded list. */
	public String message;

	/** 0 messages, 1 media. */
	public int contentType;
	public long dealtSize;
	public String content;
}
