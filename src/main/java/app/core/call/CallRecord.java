/*
 * Models one call-log entry that sorts by timestamp, can be serialized and saves itself through
 * CallLogDao. After a successful insert and after every delete, it sends a broadcast limited to
 * the app's own package on the call-history update action.
 */
package app.core.call;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import app.core.AppState;
import app.telvivex.db.CallLogDao;
import app.util.DateTextUtil;

import ws.cysano.im.model.friends.Friend;

public class CallRecord implements Comparable<CallRecord>, Serializable {
    public static final long serialVersionUID = 1L;
    public long recordId;
    public long friendId;
    public String displayName;
    public String phoneNumber;
    public int callType;
    public String timestamp;
    public String status;
    public long connectTime;
    public long endTime;
    public int direction;
    public int state;
    public long sessionId;
    public int chargeMode;
    public int unreadFlag;
    public int syncState;
    public boolean selected = false;

    public CallRecord() {
    }

    /**
     * New records start with state 1, sessionId 0, unreadFlag 0 and syncState 1. recordId stays 0
     * until insert succeeds.
     */
    public CallRecord(long currentFriendId, int currentCallType,
            String callStatus, String currentTimestamp, int callDirection,
            int callChargeMode) {
        friendId = currentFriendId;
        callType = currentCallType;
        status = callStatus;
        timestamp = currentTimestamp;
        direction = callDirection;
        chargeMode = callChargeMode;
        state = 1;
        sessionId = 0;
        unreadFlag = 0;
        syncState = 1;
    }

    @Override
    public int compareTo(CallRecord arg0) {
        // Reverses string order, so the larger timestamp string sorts first. Both timestamps must
        // be non-null.
        return arg0.timestamp.compareTo(this.timestamp);
    }

    public boolean insert(Context ctx) {
        long id = CallLogDao.insertCallLog(this, ctx);
        // A DAO id of 0 or less counts as failure: recordId is left unchanged and no broadcast is
        // sent.
        if (id <= 0) {
            return false;
        }
        recordId = id;
        notifyChanged(ctx);
        return true;
    }

    public final void notifyChanged(Context ctx) {
        Intent intent = new Intent(
                "ws.cysano.im.model.constant.ACTION_UPDATE_VOIP_CALL_HISTORY");
        intent.setPackage(ctx.getPackageName());
        // ctx supplies only the package name. The broadcast itself is sent through the context
        // held by AppState.
        AppState.getInstance().getContext().sendBroadcast(intent);
    }

    /**
     * This updates the call-log row rather than removing it, sends the broadcast and always
     * returns true.
     */
    public boolean delete(Context ctx) {
        // update call logs;
        CallLogDao.updateCallLog(this, ctx);
        // update friend missed calls;
        Friend friend = AppState.getInstance().getFriends().getFriend(Long.valueOf(friendId));
        // Unless the record has direction 1 and status "missed", the friend's missed calls are
        // marked read, but only when the friend exists and has unConCall above 0.
        if (!(direction == 1 && DateTextUtil.isEmpty(status) == false && status
                .equals("missed"))) {// except missed calls
            if (friend != null && friend.unConCall > 0) {
                CallLogDao.markMissedCallsReadByKId(ctx, friendId);
            }
        }
        notifyChanged(ctx);
        return true;
    }
}
