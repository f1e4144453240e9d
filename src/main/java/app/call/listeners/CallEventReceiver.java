/*
 * Routes broadcasts to ReceiveCallActivity during an incoming call. Each action is checked in turn
 * against the BroadcastActions constants. Payloads from the extras Bundle go either to the
 * activity's callMsgManager or to the activity itself. The createStream branch writes the stream
 * id both to activity.streamId and to the static CallMsgManage.self_streamID, so readers of either
 * see the same id. An action that matches no branch has no effect.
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
import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * Broadcast receiver of ReceiveCallActivity handling:
 * - Session join results
 * - Stream creation and join results
 * - Connection state changes (disconnect/reconnect)
 * - Unread count updates
 * Friend data updates and deletions are ignored.
 */
public class CallEventReceiver extends BroadcastReceiver {

    public final ReceiveCallActivity activity;

    public CallEventReceiver(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.actionUpdateFriendsData.equals(intent.getAction())
                || BroadcastActions.actionCallFrienddeleted.equals(intent.getAction())) {
            return;
        }

        if (BroadcastActions.actionCallReceiveJoinsession.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // Only a non-null extras Bundle is read; a broadcast with no extras is dropped without
            // touching the activity.
            if (bundle != null) {
                SessionResponse sr = (SessionResponse) bundle.getSerializable("joinSession");
                activity.callMsgManager.OnSessionJoin(sr.sessionId, sr.reason);
            }
        } else if (BroadcastActions.actionCreateStream.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                StreamResponse sr = (StreamResponse) bundle.getSerializable("createStream");
                // Both the activity field and the static CallMsgManage field hold the new id
                // before onStreamCreated runs.
                activity.streamId = sr.streamID;
                Logger.info("kexinVoip", "********接听方收到createStream的回调********" + activity.streamId);
                CallMsgManage.self_streamID = sr.streamID;
                activity.onStreamCreated(sr.streamID, sr.result);
            }
        } else if (BroadcastActions.actionCallJoinStream.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                StreamResponse streamResponse = (StreamResponse) bundle.getSerializable("streamJoin");
                Logger.info("kexinVoip", "******joinstream的结果*****"
                        + streamResponse.streamID + ":::::::::" + streamResponse.result);
                activity.callMsgManager.OnStreamJoin(streamResponse.streamID, streamResponse.result);
            }
        } else if (BroadcastActions.actionConnectStateNoreach.equals(intent.getAction())) {
            // 未连接接收的广播
            activity.onDisconnected();
        } else if (BroadcastActions.actionConnectStateReachable.equals(intent.getAction())) {
            activity.onReconnected();
        } else if (BroadcastActions.actionUpdateBottomCount.equals(intent.getAction())) {
            // An unread-count update needs a current friend; without one there is nothing to
            // refresh.
            if (ReceiveCallActivity.getFriend(activity) == null) {
                return;
            }
            // The friend is fetched again by kID from the shared friends list so its unread count
            // is current; that lookup can return null, which is why the next check tests for null
            // again.
            ReceiveCallActivity.setFriend(activity, AppState.getInstance().getFriends().getFriendById(ReceiveCallActivity.getFriend(activity).kID));
            if (ReceiveCallActivity.getFriend(activity) != null && ReceiveCallActivity.getFriend(activity).unReadMsg > 0) {
                // The badge is only ever made visible here, never hidden, so a count of zero
                // leaves it as it was.
                activity.unreadImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
