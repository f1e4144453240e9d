package app.cloud.transfer.item;

/**
 * One item of a cloud backup (a photo, a video, a voice record, a document ...), as kept in the
 * backup content table (FIELD1 ... FIELD16), with its transfer state.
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

	// The file the item stands for and where its transfer stands.
	public String fileName;
	public String localPath;
	public String cloudPath;
	public String url;
	public long fileSize;
	/** 1 uploading, 2 uploaded. */
	public int uploadState;
	/** 1 downloaded. */
	public int downloadState;
	/** 0 until the item was sent. */
	public int sentFlag;
}
