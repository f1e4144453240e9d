package app.call.listeners;

import app.core.AppState;
import ws.cysano.im.ui.call.CallMsgManage;
import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

/**
 * Timer task that answers the call once the session key and session id are available.
 */
public class CallConnectedCheckTask extends java.util.TimerTask {
    public final RemoteAnswerCallActivity activity;

    public CallConnectedCheckTask(RemoteAnswerCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The app must be busy, the peer key must be present, and the session id must be positive.
        // Otherwise this run does nothing.
        if (AppState.getInstance().isBusy && CallMsgManage.otherAES128Key != null && CallMsgManage.call_sessionID > 0L) {
            activity.answerCall();
            activity.roundTripChecked = true;
            // Cancelling the answer timer stops further checks, so answerCall runs once per timer.
            RemoteAnswerCallActivity.getAnswerTimer(activity).cancel();
        }
    }
}
