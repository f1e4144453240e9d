package app.upload;

import java.io.Serializable;

/**
 * A file transfer task of a chat message (document, photo, video, voice...), as the download
 * queue keeps it, saves it to the transfer task table and hands it to the chat screen.
 */
public class DocTask implements Serializable {

	private static final long serialVersionUID = 1L;

	public long taskId;
	public long taskKey;
	public int taskType;
	/** The media kind the queue switches on (5 a voice message, 1000 a plain file). */
	public int type;
	public int state;
	public int status;

	public long msgId;
	public long messageId;
	public long chatId;
	public long groupId;
	public long senderId;
	public long receiverId;
	public long peerId;
	public long rowId;

	public long objectId;
	public String fileName;
	public String filePath;
	public String subPath;
	public long fileSize;
	public int totalSize;
	public int thresholdSize;
	public int offset;
	public int duration;
	/** A record's or video's object: the length of its first part (manifest, picture); the rest is its data. */
	public int thumbnailLength;

	public String keyId;
	public int keyType;

	public int category;
	public int subType;
	public int mode;
	public int quality;
	public int priority;
}
