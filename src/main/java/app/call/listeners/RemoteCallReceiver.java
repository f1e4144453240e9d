/*
 * Broadcast receiver for the remote-answer call screen that dispatches on the intent action, one
 * branch per action, each returning once handled. Session-join and stream-join results go to the
 * activity's CallMsgManage. Stream creation first records the stream id on the activity and in
 * CallMsgManage's static field, then notifies the activity. Connectivity changes start a
 * disconnect check or report reconnection, a missed-push action triggers refusal, and the unread
 * badge is refreshed from the friend list.
 */
package app.call.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SessionResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.StreamResponse;
import ws.cysano.im.ui.call.CallMsgManage;
import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class RemoteCallReceiver extends BroadcastReceiver {
    public final RemoteAnswerCallActivity activity;

    public RemoteCallReceiver(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Friend-data updates and friend-deleted broadcasts are dropped here.
        if (BroadcastActions.actionUpdateFriendsData.equals(intent.getAction()) || BroadcastActions.actionCallFrienddeleted.equals(intent.getAction())) {
            return;
        }
        if (BroadcastActions.actionCallReceiveJoinsession.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // Each result branch skips silently when the intent has no extras. The serialized
            // response is read under a key specific to that branch.
            if (bundle != null) {
                SessionResponse sessionResponse = (SessionResponse) bundle.getSerializable("joinSession");
                CallMsgManage callMsgMgr = activity.callMsgManage;
                callMsgMgr.OnSessionJoin(sessionResponse.sessionId, sessionResponse.reason);
            }
            return;
        }
        if (BroadcastActions.actionCreateStream.equals(intent.getAction())) {
            Logger.info("RemoteAnswerCallActivity", "********接听方收到createStream的回调********");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                StreamResponse streamResponse = (StreamResponse) bundle.getSerializable("createStream");
                // Both ids are set before onStreamCreated runs, so the callback and CallMsgManage
                // already see the new id.
                activity.streamId = streamResponse.streamID;
                CallMsgManage.self_streamID = streamResponse.streamID;
                activity.onStreamCreated(streamResponse.streamID, streamResponse.result);
            }
            return;
        }
        if (BroadcastActions.actionCallJoinStream.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                StreamResponse streamResponse = (StreamResponse) bundle.getSerializable("streamJoin");
                Logger.info("RemoteAnswerCallActivity", "******joinstream的结果*****" + streamResponse.streamID + ":::::::::" + streamResponse.result);
                CallMsgManage callMsgMgr = activity.callMsgManage;
                callMsgMgr.OnStreamJoin(streamResponse.streamID, streamResponse.result);
            }
            return;
        }
        if (BroadcastActions.actionConnectStateNoreach.equals(intent.getAction())) {
            activity.startDisconnectCheck();
            return;
        }
        if (BroadcastActions.actionConnectStateReachable.equals(intent.getAction())) {
            activity.onCalleeReconnected();
            return;
        }
        if (BroadcastActions.actionUpdateBottomCount.equals(intent.getAction())) {
            if (RemoteAnswerCallActivity.getFriend(activity) != null) {
                // Reloads the friend by kID from the app-wide friend list, replacing the cached
                // one. A friend no longer found leaves null, which skips the badge. This branch
                // only shows the badge when the unread count is positive; it does not hide it.
                RemoteAnswerCallActivity.setFriend(activity, AppState.getInstance().getFriends().getFriendById(RemoteAnswerCallActivity.getFriend(activity).kID));
                if (RemoteAnswerCallActivity.getFriend(activity) != null) {
                    if (RemoteAnswerCallActivity.getFriend(activity).unReadMsg > 0) {
                        activity.messageUnreadImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            return;
        }
        // The push-VoIP connect action needs no work here.
        if (BroadcastActions.actionConnectPushvoip.equals(intent.getAction())) {
            return;
        }
        if (BroadcastActions.actionMissVoipPushCall.equals(intent.getAction())) {
            RemoteAnswerCallActivity.triggerRefuse(activity);
        }
    }
}
