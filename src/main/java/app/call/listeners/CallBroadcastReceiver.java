/*
 * Forwards call-related broadcasts to the CallActivity it was built with. The action is compared
 * against each known action in turn, and only the first matching branch runs. Session and stream
 * replies carry a serialized response in the extras and drive call setup: a good session reply
 * stores the id and calls createStream(), and the stream reply stores its id and calls
 * onStreamCreated(). All state lives in the activity and is read and written through its static
 * accessors.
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
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.CallActivity;
import ws.cysano.im.ui.call.CallMsgManage;
import ws.cysano.sentry.R;

/**
 * Receives broadcast messages for CallActivity.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

    /**
     * The activity whose session, stream, friend and speaker state the branches read or change.
     */
    public final CallActivity callActivity;

    public CallBroadcastReceiver(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.actionUpdateFriendsData.equals(intent.getAction())) {
            // Friends data updated
        } else if (BroadcastActions.actionConnectStateNoreach.equals(intent.getAction())) {
            callActivity.onDisconnected();
        } else if (BroadcastActions.actionConnectStateReachable.equals(intent.getAction())) {
            callActivity.onReconnected();
        } else if (BroadcastActions.actionCreateSession.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                SessionResponse ssr = (SessionResponse) bundle.getSerializable("createSession");
                // Reason 0 is success. Any other reason is logged and sends a fresh
                // CreateSession(0, null) request, so each failed reply triggers one more attempt.
                if (ssr.reason == 0) {
                    // The id is stored before it is checked. A positive id is copied into
                    // CallMsgManage.call_sessionID and starts stream creation; zero or a negative
                    // id is only logged, and setup stops there.
                    CallActivity.setSessionId(callActivity, ssr.sessionId);
                    if (CallActivity.getSessionId(callActivity) > 0) {
                        Logger.info("kexinVoip", "******createSession Success******" + CallActivity.getSessionId(callActivity));
                        CallMsgManage.call_sessionID = CallActivity.getSessionId(callActivity);
                        callActivity.createStream();
                    } else {
                        Logger.info("kexinVoip", "获取sessionId有误：" + CallActivity.getSessionId(callActivity));
                    }
                } else {
                    Logger.info("kexinVoip", "******createSession Failed error code******" + ssr.reason);
                    // Create a new session
                    callActivity.jucore.getSessionInstance().CreateSession(0, null);
                }
            }
        } else if (BroadcastActions.actionCallReceiveJoinsession.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                SessionResponse ssr = (SessionResponse) bundle.getSerializable("joinSession");
                // The join result goes to the call message manager with its session id and reason,
                // unchecked here.
                callActivity.callMsgManager.OnSessionJoin(ssr.sessionId, ssr.reason);

            }
        } else if (BroadcastActions.actionCreateStream.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                StreamResponse ssr = (StreamResponse) bundle.getSerializable("createStream");
                // The stream id is stored and logged whatever its value. Only a positive id calls
                // onStreamCreated(); for example, streamID 0 is stored and nothing else happens.
                CallActivity.setStreamId(callActivity, ssr.streamID);
                Logger.info("kexinVoip", "********拨打方收到createStream的回调********" + CallActivity.getStreamId(callActivity));
                if (CallActivity.getStreamId(callActivity) > 0) {
                    callActivity.onStreamCreated();
                }

            }
        } else if (BroadcastActions.actionCallJoinStream.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // The extras are only checked for presence; their content is never read before
            // onStreamJoined().
            if (bundle != null) {
                callActivity.onStreamJoined();
            }

        } else if (BroadcastActions.actionUpdateFriendsData.equals(intent.getAction())) {
            int updateOperation = intent.getIntExtra("operate", 0);
            if (updateOperation == 10000) {
                Bundle bundle = intent.getExtras();
                boolean isDelete = bundle.getBoolean("isDelete");
                long kId = bundle.getLong("kId");
            }
        } else if (BroadcastActions.actionUpdateBottomCount.equals(intent.getAction())) {
            // The friend is looked up again in AppState by its kID so the unread count is current.
            // With no friend set there is no kID, so the branch returns early.
            if (CallActivity.getFriend(callActivity) == null) {
                return;
            }

            AppState appState = AppState.getInstance();
            Friend friend = appState.getFriends().findByKId(Long.valueOf(CallActivity.getFriend(callActivity).kID));
            // The lookup result replaces the stored friend even when it is null, which is why the
            // check below guards the icon. This branch only makes the icon visible and never hides
            // it.
            CallActivity.setFriend(callActivity, friend);
            if (CallActivity.getFriend(callActivity) != null) {
                if (CallActivity.getFriend(callActivity).unReadMsg > 0) {
                    callActivity.unreadIcon.setVisibility(View.VISIBLE);
                }
            }

        } else if (android.content.Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // State 0 (unplugged) changes nothing. State 1 (plugged in) acts only if the speaker
            // was on: it sets audio mode 2, clears the speaker flag and resets the speaker button
            // background.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {

                } else if (intent.getIntExtra("state", 0) == 1) {
                    // The headset is plugged in
                    if (CallActivity.isSpeakerOn(callActivity)) {
                        CallActivity.getAudioRouter(callActivity).adjustVolumeForMode(2);
                        CallActivity.setSpeakerOn(callActivity, false);
                        callActivity.speakerButton.setBackgroundResource(R.drawable.icon_sound_press);
                    }
                }
            }
        }
    }
}
