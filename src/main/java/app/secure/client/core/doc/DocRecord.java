package app.secure.client.core.doc;

/**
 * A document of the vault's document list, and the transfer (Dropbox upload or download) that
 * brings it in or out, as DocDao stores it.
 */
public class DocRecord {
	public int id;
	public int userId;
	/** 0 a folder, 1 a file. */
	public int type;
	public String name;
	public String fileName;
	public String filePath;
	public String localPath;
	public String remotePath;
	/** The file name's encryption key and iv. */
	public String nameMainKey;
	public String nameIv;
	public long size;
	public long totalSize;
	public long transferredSize;
	public long bytes;
	/** 1 done, 2 saved, 3 transferring. */
	public int state;
	public int status;
	public int taskId;
	/** 0 download, 1 upload. */
	public int transferType;
	public String mode;
}
