/*
 * Keeps call records in memory as a LinkedList and keeps it in step with the call-log table
 * through CallLogDao. Every database call except deleteById's passes the current user's id from
 * AppState. Loading methods append rows without clearing the list, so calling them twice holds
 * each record twice. Delete methods call the DAO first and change the in-memory list only when the
 * DAO reports success.
 */
package app.core.call;

import android.content.Context;

import java.util.LinkedList;

import app.core.AppState;
import app.telvivex.db.CallLogDao;

public class CallRecordList extends LinkedList<CallRecord> {
    public static final long serialVersionUID = 1L;

    public void load(Context c, boolean bUnread) {
        LinkedList<CallRecord> records = CallLogDao.getCallLogs(c,
                AppState.getInstance(c).getUserId());
        if (records == null || records.isEmpty())
            return;

        // With bUnread false, every row is appended. With bUnread true, only records whose state
        // is not 1 are kept, and each is marked selected; records built by the six-argument
        // constructor start at state 1 and are skipped.
        if (!bUnread) {
            addAll(records);
        } else {
            for (CallRecord query_msg : records) {
                if (query_msg.state == 1) {
                    continue;
                }
                query_msg.selected = true;
                add(query_msg);
            }
        }
    }

    public boolean deleteAll(Context ctx) {
        boolean res = CallLogDao.deleteCallsByAuthority(ctx,
                AppState.getInstance(ctx).getUserId());
        if (res) {
            // On success the whole in-memory list is cleared.
            this.clear();
        }
        return res;
    }

    public boolean removeAll(Context ctx) {
        boolean res = CallLogDao.deleteNonVoipCalls(ctx,
                AppState.getInstance(ctx).getUserId());
        if (res) {
            // On success the whole in-memory list is cleared here as well, whichever rows the DAO
            // call removed.
            this.clear();
        }
        return res;
    }

    public LinkedList<CallRecord> queryAll(Context context) {
        int userId = AppState.getInstance(context).getUserId();
        LinkedList<CallRecord> list = CallLogDao.getRecentVoipCalls(context,
                userId);
        if (list != null && !list.isEmpty()) {
            // Recent VoIP calls are appended to this list, while the declined or missed calls are
            // returned separately and not added.
            this.addAll(list);
        }
        return CallLogDao
                .getDeclinedOrMissedCalls(context, userId);
    }

    public void appendFromDb(Context context) {
        LinkedList<CallRecord> list = CallLogDao
                .getCallLogs(context, AppState.getInstance(context).getUserId());
        if (list != null && list.size() > 0) {
            addAll(list);
        }
    }

    // Delete All the records with the session id specified
    public boolean deleteBySessionId(long sessionId, Context context) {
        boolean res = CallLogDao.deleteNonVoipCallsByContact(sessionId,
                AppState.getInstance(context).getUserId(), context);
        if (res) {
            // Stepping i back after each removal keeps the element that shifts into slot i from
            // being skipped; for example, matches at positions 2 and 3 are both removed.
            for (int i = 0; i < this.size(); i++) {
                CallRecord tmp = this.get(i);
                if (tmp.sessionId == sessionId) {
                    this.remove(tmp);
                    i--;
                }
            }
        }
        return res;
    }

    public boolean deleteByFriendId(long friendId, Context ctx) {
        boolean res = CallLogDao.deleteCallsByKId(friendId,
                AppState.getInstance(ctx).getUserId(), ctx);
        if (res) {
            // Removes every in-memory record for this friend, using the same index step-back as
            // above.
            for (int i = 0; i < this.size(); i++) {
                CallRecord tmp = this.get(i);
                if (tmp.friendId == friendId) {
                    this.remove(tmp);
                    i--;
                }
            }
        }
        return res;
    }

    public CallRecord findRecord(long friendId, Context ctx) {
        return CallLogDao.getLatestCallByContact(friendId,
                AppState.getInstance(ctx).getUserId(), ctx);
    }

    public boolean deleteBySessionAndNumber(long sessionId, String phoneNumber,
            Context context) {
        boolean res = CallLogDao.deleteCallsByContactAndPhone(sessionId,
                phoneNumber, AppState.getInstance(context).getUserId(), context);
        if (res) {
            for (int i = 0; i < this.size(); i++) {
                CallRecord tmp = this.get(i);
                // Each in-memory record with this sessionId must have a non-null phoneNumber, or
                // the equals call throws.
                if (tmp.sessionId == sessionId
                        && tmp.phoneNumber.equals(phoneNumber)) {
                    this.remove(tmp);
                    i--;
                }
            }
        }
        return res;
    }

    public void deleteById(long recordId, Context context) {
        // Success here is a deleted-row count above 0. The method reports nothing back to the
        // caller.
        int res = CallLogDao.deleteCallById(recordId, context);
        if (res > 0) {
            for (int i = 0; i < this.size(); i++) {
                CallRecord callRecord = this.get(i);
                if (recordId == callRecord.recordId) {
                    this.remove(callRecord);
                    i--;
                }
            }
        }
    }

    public boolean deleteByKexinId(long friendId, Context ctx) {
        // Same result as deleteByFriendId.
        return deleteByFriendId(friendId, ctx);
    }

    public CallRecord getLatestRecord(long contactId, Context ctx) {
        // Queries the database each time and never reads the in-memory list.
        return findRecord(contactId, ctx);
    }

    /** Adds every call record of the user again, as load does. */
    public void reload(Context ctx) {
        load(ctx, false);
    }
}
