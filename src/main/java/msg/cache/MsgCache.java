/*
 * Keeps outgoing messages in a static list mirrored in MessageCacheTable and resends those not
 * removed in time. loadCached must run first. Until it fills the list, every caching, resending
 * and removing call returns at once and nothing is persisted. Each resendPending call resends or
 * expires at most one due entry.
 */
package msg.cache;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.AppState;
import app.messenger.client.db.MessageCacheTable;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;

public class MsgCache {
    /**
     * Stored with each inserted row; it stays -1 until setSessionId runs.
     */
    public static int sessionId = -1;
    public static ArrayList<CachedMessage> cachedMessages;

    public static void setSessionId(int id) {
        sessionId = id;
    }

    /**
     * Leaves the list empty but non-null, so caching keeps working afterwards.
     */
    public static void clearAll(long userId) {
        clearCache();
        MessageCacheTable.deleteByUserId(userId);
        Logger.info("MsgCache", "del all my cached msgs");
    }

    public static void loadCached() {
        clearCache();
        // The returned list object replaces the old one rather than being merged into it.
        cachedMessages = MessageCacheTable.loadAll();
        Logger.info("MsgCache", ("read cached msgs: " + cachedMessages.size()));
    }

    public static void cacheUserMessage(long userId, DtMessage message, int sendFlags) {
        if (cachedMessages == null) return;

        CachedMessage newMsg = new CachedMessage();
        newMsg.cachedAt = System.currentTimeMillis();
        // Type 0 selects SendMsgToUser on resend; groupId stays 0.
        newMsg.chatType = 0;
        newMsg.targetId = userId;
        newMsg.message = message;
        newMsg.sendFlags = sendFlags;
        newMsg.retryCount = 0;
        cachedMessages.add(newMsg);

        MessageCacheTable.insert(newMsg.cachedAt, message.msgId, sessionId, newMsg, null);
        Logger.info("MsgCache", ("add a cached msg: " + message.msgId));
    }

    public static void resendPending() {
        // Resending happens only while AppState's isBusy flag is set.
        if (!AppState.getInstance().isBusy) return;
        if (cachedMessages == null) return;
        if (cachedMessages.size() < 1) return;

        final long currentTime = System.currentTimeMillis();

        for (Iterator<CachedMessage> iterator = cachedMessages.iterator(); iterator.hasNext(); ) {
            CachedMessage cachedMessage = iterator.next();

            // Example: an entry cached at 0 and checked at 16000 is due. After a resend its
            // cachedAt becomes 16000, so it waits until 31000.
            if (currentTime - cachedMessage.cachedAt < 15000) {
                // wait for ack
            } else {
                // An entry is resent at most four times, while retryCount is 0 to 3. The next due
                // check drops it from memory and the table.
                if (cachedMessage.retryCount > 3) {
                    iterator.remove();
                    MessageCacheTable.deleteByMsgId(cachedMessage.message.msgId);
                } else {
                    // Other chat types send nothing but still count a retry and restart the wait.
                    if (cachedMessage.chatType == 0) {// "User"
                        Jucore.getInstance().getMessageInstance().SendMsgToUser(cachedMessage.targetId, cachedMessage.message, cachedMessage.sendFlags);
                    } else if (cachedMessage.chatType == 1) {// "Group"
                        Jucore.getInstance().getMessageInstance().SendMsgToGroup(cachedMessage.targetId, cachedMessage.groupId, cachedMessage.message, cachedMessage.sendFlags);
                    }
                    cachedMessage.retryCount++;
                    cachedMessage.cachedAt = currentTime;
                    MessageCacheTable.updateCachedAt(currentTime, cachedMessage.message.msgId);
                    Logger.info("MsgCache", ("resend a cached msg: " + cachedMessage.message.msgId));
                }
                // Stops at the first due entry, so later due entries wait for later calls.
                break;
            }
        }
    }

    public static void cacheGroupMessage(long userId, int groupId, DtMessage message, int sendFlags) {
        if (cachedMessages == null) return;

        CachedMessage newMsg = new CachedMessage();
        newMsg.cachedAt = System.currentTimeMillis();
        newMsg.chatType = 1;
        // targetId holds the userId argument and is passed with groupId to SendMsgToGroup.
        newMsg.targetId = userId;
        newMsg.groupId = groupId;
        newMsg.message = message;
        newMsg.sendFlags = sendFlags;
        newMsg.retryCount = 0;
        cachedMessages.add(newMsg);

        MessageCacheTable.insert(newMsg.cachedAt, message.msgId, sessionId, newMsg, null);
        Logger.info("MsgCache", ("add a cached msg: " + message.msgId));
    }

    public static void removeCached(long msgId) {
        if (cachedMessages == null) return;
        int size = cachedMessages.size();
        // Only the first entry with the id is removed, and the break keeps the index inside the
        // shrunken list. With no match the table is left untouched.
        for (int i = 0; i < size; i++) {
            DtMessage msg = cachedMessages.get(i).message;
            if (msgId == msg.msgId) {
                cachedMessages.remove(i);
                MessageCacheTable.deleteByMsgId(msgId);
                Logger.info("MsgCache", ("del a cached msg: " + msgId));
                break;
            }
        }
    }

    /**
     * Clears memory only; the table is not touched.
     */
    public static void clearCache() {
        if (cachedMessages != null) {
            cachedMessages.clear();
        }
    }
}
