package ws.cysano.im.JucoreAdp.CbImplement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.pstn.call.PstnCallSender;
import app.pstn.call.PstnSessionManager;
import app.trial.model.ClientState;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SessionResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.StreamResponse;
import ws.cysano.im.ui.call.CallMsgManage;

/**
 * Broadcasts session and stream results to the call screens (the response travels under
 * "createSession", "joinSession", "createStream" or "streamJoin"), joins a private-number call
 * to the session it asked for (its session and stream in AppState's pendingAction), and hands
 * voice playback to the handler a screen lent: 31 playback started (arg1 the voice id), 30
 * progress (arg2, in percent).
 */
public class SessionCallback implements ISessionCallback {
	/** The call manager of the running session, as JucoreSession set it. */
	public static CallMsgManage callManager;

	public Context context;
	public Handler handler;

	public SessionCallback() {
	}

	public SessionCallback(Context context) {
		this.context = context;
	}

	public void registerMange(CallMsgManage manager) {
		callManager = manager;
	}

	@Override
	public void registHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void clearHandler() {
		handler = null;
	}

	private void broadcast(String action, String key, java.io.Serializable response) {
		Context ctx = context != null ? context : AppState.getInstance().getContext();
		if (ctx == null) {
			return;
		}
		Bundle b = new Bundle();
		b.putSerializable(key, response);
		BroadcastActions.sendBroadcastWithBundle(action, ctx, b);
	}

	@Override
	public void OnCreateSessionResponse(SessionResponse response) {
		// A private-number call out (PstnCallSender.pendingAction 0) asked for it: it is the call's session.
		ClientState pstnCall = AppState.getInstance().pendingAction;
		if (PstnCallSender.pendingAction == 0 && pstnCall != null && response.reason == 0) {
			pstnCall.callOut = response.sessionId;
		}
		broadcast(BroadcastActions.actionCreateSession, "createSession", response);
	}

	@Override
	public void OnJoinSessionResponse(SessionResponse response) {
		broadcast(BroadcastActions.actionCallReceiveJoinsession, "joinSession", response);
	}

	@Override
	public void OnCreateStreamResponse(StreamResponse response) {
		joinPstnCall(response);
		broadcast(BroadcastActions.actionCreateStream, "createStream", response);
	}

	@Override
	public void OnJoinStreamResponse(StreamResponse response) {
		joinPstnCall(response);
		broadcast(BroadcastActions.actionCallJoinStream, "streamJoin", response);
	}

	/**
	 * Our stream in the session of a private-number call (PstnCallSender.pendingAction 0 calling
	 * out, 1 answering) is open: it is the call's data stream, the invite or the answer goes out
	 * and the streams start.
	 */
	private void joinPstnCall(StreamResponse response) {
		ClientState pstnCall = AppState.getInstance().pendingAction;
		if ((PstnCallSender.pendingAction != 0 && PstnCallSender.pendingAction != 1) || pstnCall == null
				|| response.result != 0) {
			return;
		}
		pstnCall.data = response.streamID;
		PstnSessionManager sessionManager = new PstnSessionManager();
		sessionManager.endCall();
		sessionManager.startStreams();
	}

	@Override
	public void OnVoicePlayStarted(long voiceId) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(31, (int) voiceId, 0));
		}
	}

	@Override
	public void OnVoicePlayProgress(long voiceId, int progress) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(30, (int) voiceId, progress));
		}
	}
}
