package app.core.main.ui.chat.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.sync.ChatFileSync;

/**
 * Tells the server that the messages of a deleted chat are gone, through ChatFileSync.
 */
public class RemoteMessageDeleter {

	/** Received messages, their ids grouped by the sender's kexinId. */
	public static void deleteReceived(HashMap<String, ArrayList<Long>> idsBySender) {
		ChatFileSync.syncReceivedDeletion(idsBySender);
	}

	/** The account's own messages in the group. */
	public static void deleteSent(long groupId, List<Long> ids, int groupType) {
		ChatFileSync.syncSentDeletion(groupId, ids, groupType);
	}
}
