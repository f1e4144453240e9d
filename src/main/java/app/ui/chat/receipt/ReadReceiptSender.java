package app.ui.chat.receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.chat.sync.ChatFileSync;

/**
 * Sends the read receipts of red-lock (read-and-delete) messages that the chat screen collected.
 */
public class ReadReceiptSender {

	/** One receipt per message id, to the sender (kexinId) the ids are grouped under. */
	public static void send(HashMap<String, ArrayList<Long>> idsByKexinId) {
		for (Map.Entry<String, ArrayList<Long>> entry : idsByKexinId.entrySet()) {
			Long kexinId = Long.valueOf(Long.parseLong(entry.getKey()));
			for (Long msgId : entry.getValue()) {
				ChatFileSync.sendRedLockReadReceipt(kexinId, msgId);
			}
		}
	}
}
