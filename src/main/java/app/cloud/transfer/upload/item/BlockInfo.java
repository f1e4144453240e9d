package app.cloud.transfer.upload.item;

/**
 * One block of the chat messages kept for the cloud message backup: its number (0: messages not
 * given a block yet), its first message row id and its number of messages.
 */
public class BlockInfo {
	public int status;
	public long startId;
	public int count;
}
