package app.cloud.transfer.item;

/**
 * One item of a cloud backup (a photo, a video, a voice record, a document ...), as kept in the
 * backup content table (FIELD1 ... FIELD16): key the cloud path, value the local path, label the
 * file name, length the size, type the module, status the task id, sourceType the task type,
 * state 0 until the file was transferred (sent on a backup, fetched on a restore).
 */
public class BackupContent {
	public int id;
	public String key;
	public String value;
	public long length;
	public int sourceType;
	public int state;
	public String label;
	public int type;
	public int status;
	public int count;
	public int pending;
	public String remark;
	public long timestamp;
	public String detail;
	public String extra1;
	public String extra2;
	/** How many 5 MB parts of a large file are uploaded. */
	public int partNo;
}
