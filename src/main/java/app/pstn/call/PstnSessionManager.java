/*
 * Wraps the Jucore session instance for one PSTN call, using the stream ids stored in
 * AppState.pendingAction: nextSync for the subscribed voice stream and data for the second stream.
 * subscribeVoice records the stream id and counts before subscribing. startStreams starts both
 * streams and reports the call connected when PstnCallSender.pendingAction is 1. releaseStreams
 * stops and leaves each nonzero stream before leaving the session. releaseStreams, subscribeVoice,
 * startStreams and setStreamPaused read pendingAction without a null check, so they need a current
 * call.
 */
package app.pstn.call;

import app.trial.model.ClientState;
import app.core.AppState;

import ws.cysano.im.JucoreAdp.Jucore;

public class PstnSessionManager {
    public boolean sessionJoined = false;

    public boolean joinSession(long sessionID) {
        return Jucore.getInstance().getSessionInstance().JoineSession(sessionID, null);
    }

    /**
     * Makes no Jucore call and only delegates to PstnCallSender.dispatchPendingAction.
     */
    public void endCall() {
        PstnCallSender pstnCallSender = new PstnCallSender();
        pstnCallSender.dispatchPendingAction();
    }

    public void releaseStreams() {
        ClientState pstnCallEnv = AppState.getInstance().pendingAction;
        // A value of 0 means no stream was recorded, so both calls are skipped. Each stream is
        // stopped before it is left.
        if (pstnCallEnv.nextSync != 0) {
            Jucore.getInstance().getSessionInstance().StopStream(pstnCallEnv.nextSync);
            Jucore.getInstance().getSessionInstance().LeaveStream(pstnCallEnv.nextSync);
        }

        if (pstnCallEnv.data != 0) {
            Jucore.getInstance().getSessionInstance().StopStream(pstnCallEnv.data);
            Jucore.getInstance().getSessionInstance().LeaveStream(pstnCallEnv.data);
        }

        // The session is left even when neither stream was recorded.
        Jucore.getInstance().getSessionInstance().LeaveSession(null);
    }

    public boolean createSession() {
        return Jucore.getInstance().getSessionInstance().CreateSession(0, null);
    }

    public void subscribeVoice(long strmToSubscribe, long currentVoiceCount, long currentSmsCount) {
        ClientState env = AppState.getInstance().pendingAction;
        // The ids and counts are stored before subscribing, so startStreams and releaseStreams can
        // find nextSync later.
        env.nextSync = strmToSubscribe;
        env.lastCall = currentVoiceCount;
        env.lastSms = currentSmsCount;
        if (AppState.getInstance() == null) {
            // app state is null
            Jucore.getInstance().getSessionInstance().LeaveSession(null);
            return;
        }
        // The subscription is made under the user's own id, as returned by the session instance.
        Jucore.getInstance().getSessionInstance().SubscribeVoiceStream(Jucore.getInstance().getSessionInstance().GetSelfUserID(), strmToSubscribe, null, null, currentVoiceCount, currentSmsCount, false, false);
    }

    public void startStreams() {
        ClientState pstnCallEnv = AppState.getInstance().pendingAction;
        // data is started before nextSync, and a zero id is passed on unchanged.
        Jucore.getInstance().getSessionInstance().StartStream(pstnCallEnv.data, false);

        Jucore.getInstance().getSessionInstance().StartStream(pstnCallEnv.nextSync, false);

        // The connected notice goes out only when PstnCallSender's static pendingAction equals 1.
        if (PstnCallSender.pendingAction == 1) {
            // notify call is connected
            PstnMessageHandler pstnMgmt = new PstnMessageHandler();
            pstnMgmt.notifyCallConnected();
        }
    }

    /**
     * Pausing and resuming affect only the data stream; nextSync keeps running.
     */
    public void setStreamPaused(boolean needPause) {
        if (needPause) {
            Jucore.getInstance().getSessionInstance().StopStream(AppState.getInstance().pendingAction.data);
        } else {
            Jucore.getInstance().getSessionInstance().StartStream(AppState.getInstance().pendingAction.data, false);
        }
    }
}
