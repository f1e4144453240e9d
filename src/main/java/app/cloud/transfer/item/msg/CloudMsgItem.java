package app.cloud.transfer.item.msg;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.cloud.transfer.upload.item.BlockInfo;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * One row of the cloud backup list (msg_bcl): a block of up to 1000 chat messages (module "1",
 * category 1), or a chat message's file (module "2"; "3" for the second file of a photo or video).
 * What the row is about (block, sender, message, type) is kept in BCL_T_FIELD4 as JSON; a file
 * row's metadata, and its key, name the message it belongs to.
 */
public class CloudMsgItem {

	public static final String MODULE_BLOCK = "1";
	public static final String MODULE_FILE = "2";
	public static final String MODULE_SUB_FILE = "3";

	// the row
	public long itemId;
	public String localPath;
	public String cloudPath;
	public long size;
	public int status;
	public int offset;
	public String version;
	public String module;
	public int deleted;
	public int downloaded;
	public String metadata;
	public double timestamp;
	public String uploadId;
	public String field4;

	// what the row is about, read from field4
	public int blockId;
	public int category;
	public int isSelf;
	public int messageType;
	public int pwdId;
	public long msgId;
	public long ownerId;
	/** The file's key: for a message's file, its metadata. */
	public String key = "";
	/** The name of the file staged for the upload (in AppPaths.cloudMsgDir). */
	public String fileName;
	/** The local file the row backs up. */
	public String msgPath;

	// the state of a backup or restore run
	/** The number of messages in the block. */
	public int msgCount;
	/** The row's place in the run's list. */
	public int index;
	public int uploadState;
	public int downloadState;
	/** Set once the row has been sent in this run. */
	public int sentFlag;

	public CloudMsgItem() {
		timestamp = System.currentTimeMillis();
		version = "1";
	}

	public CloudMsgItem(Cursor c) {
		itemId = getLong(c, "BCL_I_ID");
		localPath = getString(c, "BCL_T_LOCAL_PATH");
		cloudPath = getString(c, "BCL_T_CLOUD_PATH");
		size = getLong(c, "BCL_L_SIZE");
		status = (int) getLong(c, "BCL_I_STATUS");
		offset = (int) getLong(c, "BCL_I_OFFSET");
		version = getString(c, "BCL_T_VERSION");
		module = getString(c, "BCL_T_MODULE");
		deleted = (int) getLong(c, "BCL_I_DELETED");
		downloaded = (int) getLong(c, "BCL_I_DOWNLOADED");
		metadata = getString(c, "BCL_T_METADATA");
		int i = c.getColumnIndex("BCL_F_TIMESTAMP");
		timestamp = i >= 0 ? c.getDouble(i) : 0;
		uploadId = getString(c, "BCL_T_UPLOADID");
		field4 = getString(c, "BCL_T_FIELD4");
		readFields();
	}

	/** Media messages (photo, voice, file, video and the other file types) get file rows too. */
	public static boolean isMediaType(int messageType) {
		return messageType == 2 || messageType == 3 || messageType == 4 || messageType == 5
				|| messageType == 18 || messageType == 60 || messageType == 61;
	}

	/** A photo or video also has a second file (its thumbnail). */
	public static boolean needsSubMessage(int messageType) {
		return messageType == 2 || messageType == 5;
	}

	/** The message a file row belongs to: "chat id_message id". */
	public String buildMetadata(ChatGroupMessage msg) {
		return msg.kexinId + "_" + msg.jucoreMsgId;
	}

	public String buildKey(ChatGroupMessage msg) {
		return buildMetadata(msg);
	}

	/** Makes this a block row. */
	public void setFields(int block, int isSelf, long msgId, long ownerId, int pwdId) {
		this.module = MODULE_BLOCK;
		this.blockId = block;
		this.isSelf = isSelf;
		this.msgId = msgId;
		this.ownerId = ownerId;
		this.pwdId = pwdId;
		this.metadata = "block_" + block;
		writeFields();
	}

	/** Makes this a file row: the first file of the message, or its second. */
	public void setType(int messageType, boolean firstPart) {
		this.messageType = messageType;
		this.module = firstPart ? MODULE_FILE : MODULE_SUB_FILE;
	}

	/**
	 * Fills a file row from its message; false when the message has no file to back up (not a
	 * media type, or no local path).
	 */
	public boolean init(int messageType, int block, int isSelf, long msgId, long ownerId, ChatGroupMessage msg) {
		if (!isMediaType(messageType) || msg.message == null || msg.message.length() == 0) {
			return false;
		}
		this.messageType = messageType;
		this.blockId = block;
		this.isSelf = isSelf;
		this.msgId = msgId;
		this.ownerId = ownerId;
		this.pwdId = msg.pwdId;
		this.localPath = msg.message;
		this.metadata = buildMetadata(msg);
		if (module == null) {
			module = MODULE_FILE;
		}
		writeFields();
		return true;
	}

	/** Reads again what the row is about and counts the messages now in its block. */
	public void refresh() {
		readFields();
		msgCount = 0;
		ArrayList<BlockInfo> blocks = ChatGroupMessageTable.getBlockSummaries();
		for (BlockInfo b : blocks) {
			if (b.status == blockId && blockId > 0) {
				msgCount = b.count;
				break;
			}
		}
	}

	private void writeFields() {
		JSONObject json = new JSONObject();
		try {
			json.put("block", blockId);
			json.put("isSelf", isSelf);
			json.put("msgId", msgId);
			json.put("ownerId", ownerId);
			json.put("pwdId", pwdId);
			json.put("type", messageType);
		} catch (JSONException e) {
			// numbers only: not thrown
		}
		field4 = json.toString();
		readFields();
	}

	private void readFields() {
		category = parseInt(module);
		key = MODULE_BLOCK.equals(module) ? "" : (metadata == null ? "" : metadata);
		msgPath = localPath;
		uploadState = status == 1 ? 2 : 0;
		downloadState = downloaded;
		if (field4 != null) {
			try {
				JSONObject json = new JSONObject(field4);
				blockId = json.optInt("block");
				isSelf = json.optInt("isSelf");
				msgId = json.optLong("msgId");
				ownerId = json.optLong("ownerId");
				pwdId = json.optInt("pwdId");
				messageType = json.optInt("type");
			} catch (JSONException e) {
				// not written by this class: the row keeps its columns only
			}
		} else if (MODULE_BLOCK.equals(module) && metadata != null && metadata.startsWith("block_")) {
			// insertBCL keeps no field4: a block row's number is in its metadata
			blockId = parseInt(metadata.substring(6));
		}
		fileName = MODULE_BLOCK.equals(module) ? "block_" + blockId + ".dat"
				: ownerId + "_" + msgId + "_" + module + ".dat";
	}

	private static int parseInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long getLong(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i >= 0 && !c.isNull(i) ? c.getLong(i) : 0;
	}

	private static String getString(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i >= 0 ? c.getString(i) : null;
	}
}
