/*
 * Marks received voice messages as read after playback and, for lock level 2, flags them as
 * deleted from remote. For view 0 the handle methods compute the played share and mark the message
 * read at 50 percent. For any other view, handleVoiceRead and handleVoiceReadUnread act at once.
 * markRead and markDeleteFromRemote each update the in-memory item, then the database through
 * ChatGroupMessageTable, then sync through ChatFileSync, and each is guarded so that repeating it
 * does nothing.
 */
package app.chat.voice;

import android.app.Activity;

import k.a.a.h.u.lock.MessageLockHelper;
import app.chat.sync.ChatFileSync;

import app.telvivex.db.ChatGroupMessageTable;

import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.nativechat.unread.ChatListViewActivityUnreadMsg;

public class VoiceReadHandler {

    public static void handleVoiceRead(ChatGroupMessage item, int view, int seekVal, ChatListViewActivity activity) {
        if (item.isSelf == 0) {
            if (view == 0) {
                // a received voice message counts as read once half of it was played
                int percent = 0;
                if (item.fileTimeDuration > 0) {
                    // For example, seekVal 3000 with fileTimeDuration 6000 gives 50 and marks the
                    // message read, while 2999 gives 49 and does not. A zero or negative duration
                    // leaves percent at 0.
                    percent = (seekVal * 100) / (int) item.fileTimeDuration;
                }
                // Lock-level-2 messages are never marked read on view 0; they are handled only on
                // the other view.
                if (2 != item.lockLevel && percent >= 50) {
                    markRead(item, activity);
                }
            } else {
                if (2 == item.lockLevel) {
                    // The activity is told first, then the message is marked read, then flagged
                    // for remote delete.
                    activity.onLockedMessagePlayed(item.id);
                    markRead(item, activity);
                    markDeleteFromRemote(item, activity);
                } else {
                    markRead(item, activity);
                }
            }
        }
    }

    public static void markRead(ChatGroupMessage item, Activity activity) {
        // -1 means already read, so the lock check, database write and sync run only once per
        // message.
        if (-1 != item.isReadedFlag) {
            MessageLockHelper.lockIfNeeded(item, activity);
            item.isReadedFlag = -1;
            ChatGroupMessageTable.setReadFlagForMessage(activity, item.jucoreMsgId, -1, item);
            // kexinId must parse as a long; otherwise Long.parseLong throws after the item and
            // database have already been updated.
            ChatFileSync.syncReadState(item, Long.parseLong(item.kexinId));
        }
    }

    /**
     * Applies only the view-0 half-play rule; any other view does nothing.
     */
    public static void handleVoiceReadPlain(ChatGroupMessage item, int view, int seekVal, Activity activity) {
        if (item.isSelf == 0 && view == 0) {
            int percent = 0;
            if (item.fileTimeDuration > 0) {
                percent = (seekVal * 100) / (int) item.fileTimeDuration;
            }
            if (2 != item.lockLevel && percent >= 50) {
                markRead(item, activity);
            }
        }
    }

    /**
     * Same flow as handleVoiceRead, but it reports to the unread-message activity.
     */
    public static void handleVoiceReadUnread(ChatGroupMessage item, int view, int seekVal, ChatListViewActivityUnreadMsg unreadActivity) {
        if (item.isSelf == 0) {
            if (view == 0) {
                int percent = 0;
                if (item.fileTimeDuration > 0) {
                    percent = (seekVal * 100) / (int) item.fileTimeDuration;
                }
                if (2 != item.lockLevel && percent >= 50) {
                    markRead(item, unreadActivity);
                }
            } else {
                if (2 == item.lockLevel) {
                    unreadActivity.onLockedMessagePlayed(item.id);
                    markRead(item, unreadActivity);
                    markDeleteFromRemote(item, unreadActivity);
                } else {
                    markRead(item, unreadActivity);
                }
            }
        }
    }

    public static void markDeleteFromRemote(ChatGroupMessage item, Activity activity) {
        // Only received lock-level-2 messages not already flagged 10 are processed, so a second
        // call does nothing.
        if (item.isSelf == 0 && item.lockLevel == 2 && 10 != item.isDeleteFromRemote) {
            item.isDeleteFromRemote = 10;
            ChatGroupMessageTable.setDeleteFlagByKexin(activity, item.jucoreMsgId, 10, Long.parseLong(item.kexinId));
            ChatFileSync.syncRemoteDelete(Long.valueOf(Long.parseLong(item.kexinId)), Long.valueOf(item.jucoreMsgId));
        }
    }
}
