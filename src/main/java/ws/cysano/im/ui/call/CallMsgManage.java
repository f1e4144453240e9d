package ws.cysano.im.ui.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppState;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.service.IJucoreServiceCallback;

/**
 * Runs the app-to-app voice call: the call session and the voice streams in the core, and the
 * call signals the two sides send each other as call messages (message type 6). A signal's
 * content is JSON: "t" the signal (enum_CallInvite name), "s" the session, "st" the sender's
 * stream, "n" its node and, for AESKEY, "k" the call key; the meta carries the session ("1") and
 * the call kind ("2"). Signals for the screen of the call (the caller's CallActivity or the
 * callee's ReceiveCallActivity, the delegate) go to it on the main thread; a call invitation
 * when no call runs goes to the service callback, which opens the incoming-call screen.
 */
public class CallMsgManage {

	/** The call signals. */
	public enum enum_CallInvite {
		CallInvite_Type_Invite,
		CallInvite_Type_Refuse,
		CallInvite_Type_Confirm,
		CallInvite_Type_Endcall,
		CallInvite_Type_Hold,
		CallInvite_Type_unHold,
		CallInvite_Type_AESKEY,
		CallInvite_Type_ErConn,
		CallInvite_Type_EeConn,
		CallInvite_Type_RErConn,
		CallInvite_Type_PushEndCall,
		CallInvite_Type_AutoRefuse,
		CallInvite_Type_SendRoundTrip,
		CallInvite_Type_ConfirmRoundTrip,
		CallInvite_Type_BeActiveAsk,
		CallInvite_Type_BeactiveAnswer,
		CallInvite_Type_RefuseNoBusy
	}

	private static final String TAG = "kexinVoip";
	/** The call kind of an invitation, in the meta's "2" list. */
	public static final String CALL_KIND = "2_0";

	public static long self_streamID;
	public static long call_sessionID;
	public static long self_NodeID;
	/** The call key the peer sent (AESKEY); null until then. */
	public static String otherAES128Key;
	/** The context of a call whose caller's key is not here yet (setCallRemedyParams). */
	public static Context mParamContext;
	public static String remedyType;
	public static IncomingMessage remedyMessage;
	public static IJucoreServiceCallback remedyCallback;

	private static CallMsgManage instance;

	/** The peer's stream and node, from its signals. */
	public long peerStreamID;
	public long peerNodeID;
	public long peerUserId;
	public CallActivity callerDelegate;
	public ReceiveCallActivity calleeDelegate;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized CallMsgManage getInstance() {
		if (instance == null) {
			instance = new CallMsgManage();
		}
		return instance;
	}

	/**
	 * Keeps a call invitation from a user whose key is not here yet (call kind "2_0"), with the
	 * context and callback it came with, so it can be taken up once the key arrives.
	 */
	public static void setCallRemedyParams(String type, IncomingMessage incoming, IJucoreServiceCallback callback,
			Context context) {
		remedyType = type;
		remedyMessage = incoming;
		remedyCallback = callback;
		mParamContext = context;
	}

	private static ISessionInstance session() {
		return Jucore.getInstance().getSessionInstance();
	}

	public void setDelegate(CallActivity activity) {
		callerDelegate = activity;
		calleeDelegate = null;
	}

	public void setDelegate(ReceiveCallActivity activity) {
		calleeDelegate = activity;
		callerDelegate = null;
	}

	/** The call screen no longer takes signals (the call is over for it). */
	public void setDelegateToNil() {
		callerDelegate = null;
		calleeDelegate = null;
	}

	/** The call screen is going: drops it and the signals queued for it. */
	public void removeDelegate() {
		setDelegateToNil();
		mainHandler.removeCallbacksAndMessages(null);
	}

	// ---- session and streams

	/** Opens a new call session (sessionId 0), or joins again the session of a call being reconnected. */
	public void sessionCreate(long sessionId) {
		if (sessionId <= 0) {
			session().CreateSession(0, null);
		} else {
			call_sessionID = sessionId;
			session().JoineSession(sessionId, null);
		}
	}

	/** The callee joins the session of the call it was invited to. */
	public void joinCallSession() {
		session().JoineSession(call_sessionID, null);
	}

	/** Leaves the call's session; the call's ids and key are forgotten. */
	public void leaveSession() {
		session().LeaveSession("");
		call_sessionID = 0;
		self_streamID = 0;
		otherAES128Key = null;
		ownKey = null;
		peerStreamID = 0;
	}

	/** Opens our stream in the session, silent until recording starts. */
	public void createStream() {
		session().StartStream(self_streamID, true);
	}

	public long getSelfNodeID() {
		self_NodeID = session().GetSelfNodeID();
		return self_NodeID;
	}

	/** Subscribes to the peer's voice stream. */
	public void subscribeStream() {
		ISessionInstance s = session();
		s.SubscribeVoiceStream(s.GetSelfUserID(), peerStreamID, null, null, 0, 0, false, false);
	}

	/** Our voice goes out. */
	public void startRecording() {
		session().StartStream(self_streamID, false);
	}

	public void stopRecording() {
		session().StopStream(self_streamID);
	}

	/** The peer's voice plays. */
	public void startPlaying() {
		session().StartStream(peerStreamID, false);
	}

	public void stopPlaying() {
		session().StopStream(peerStreamID);
	}

	/** Mutes our microphone: our stream keeps running, silent. */
	public void mutePlay() {
		session().StartStream(self_streamID, true);
	}

	public void unMutePlay() {
		session().StartStream(self_streamID, false);
	}

	/** Puts the call on hold: our voice stops and so, unless keepListening, does the peer's. */
	public void holdStream(boolean keepListening) {
		session().StopStream(self_streamID);
		if (!keepListening) {
			session().StopStream(peerStreamID);
		}
	}

	/** Takes the call off hold: the peer's voice plays again and ours goes out (muted if keepMuted). */
	public void unHoldStream(boolean keepMuted) {
		session().StartStream(peerStreamID, false);
		session().StartStream(self_streamID, keepMuted);
	}

	/** The caller's connection came back: the broken session is left locally before it is joined again. */
	public void callerReConnectToServer() {
		session().LeaveSession("reconnect");
	}

	/** The callee's connection came back: it joins the call's session again. */
	public void calleeReConnectToServer() {
		session().JoineSession(call_sessionID, null);
	}

	/** The session was joined (reason 0) or not. */
	public void OnSessionJoin(long sessionId, int reason) {
		Logger.info(TAG, "OnSessionJoin " + sessionId + " reason " + reason);
		if (calleeDelegate != null) {
			if (reason != 0) {
				calleeDelegate.onJoinCallSessionLost(reason);
			}
		} else if (callerDelegate != null && reason == 0) {
			call_sessionID = sessionId;
			callerDelegate.createStream();
		}
	}

	/** Our stream in the joined session exists: for the callee this is the stream it talks on. */
	public void OnStreamJoin(long streamId, int result) {
		Logger.info(TAG, "OnStreamJoin " + streamId + " result " + result);
		if (calleeDelegate != null) {
			self_streamID = streamId;
			calleeDelegate.onStreamCreated(streamId, result);
		}
	}

	// ---- signals

	/** Sends a call signal to the peer. */
	public void sendCallSignal(long userId, enum_CallInvite type) {
		JSONObject content = new JSONObject();
		JSONObject meta = new JSONObject();
		try {
			content.put("t", type.name());
			content.put("s", call_sessionID);
			content.put("st", self_streamID);
			content.put("n", self_NodeID);
			if (type == enum_CallInvite.CallInvite_Type_AESKEY) {
				content.put("k", callKey());
			}
			meta.put("1", call_sessionID);
			meta.put("2", new org.json.JSONArray().put(CALL_KIND));
		} catch (JSONException e) {
			Logger.error(TAG, "sendCallSignal: " + e.getMessage());
			return;
		}
		DtMessage message = new DtMessage();
		message.enumMsgType = 6;
		message.pUTF8_Content = content.toString().getBytes();
		message.msgContentLen = message.pUTF8_Content.length;
		message.pUTF8_Meta = meta.toString().getBytes();
		message.msgMetaLen = message.pUTF8_Meta.length;
		Jucore.getInstance().getMessageInstance().SendMsgToUser(userId, message, 0);
	}

	/** Our call key for this call, made when the first AESKEY signal goes out. */
	private String ownKey;

	private String callKey() {
		if (ownKey == null || call_sessionID == 0) {
			byte[] key = new byte[16];
			new java.security.SecureRandom().nextBytes(key);
			ownKey = android.util.Base64.encodeToString(key, android.util.Base64.NO_WRAP);
		}
		return ownKey;
	}

	/** A call message from a friend whose key is here: a signal for the running call or an invitation. */
	public void onCallMessageFrom(IncomingMessage incoming, Context context, final IJucoreServiceCallback callback) {
		final long fromUserId = incoming.fromUser.userID;
		enum_CallInvite type = enum_CallInvite.CallInvite_Type_Invite;
		long sessionId = 0;
		long streamId = 0;
		long nodeId = 0;
		String key = null;
		try {
			if (incoming.msg.pUTF8_Meta != null) {
				sessionId = new JSONObject(new String(incoming.msg.pUTF8_Meta)).optLong("1", 0);
			}
			if (incoming.msg.pUTF8_Content != null && incoming.msg.pUTF8_Content.length > 0) {
				JSONObject content = new JSONObject(new String(incoming.msg.pUTF8_Content));
				type = enum_CallInvite.valueOf(content.getString("t"));
				sessionId = content.optLong("s", sessionId);
				streamId = content.optLong("st", 0);
				nodeId = content.optLong("n", 0);
				key = content.optString("k", null);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onCallMessageFrom: unreadable call message " + e.getMessage());
			return;
		}
		final enum_CallInvite signal = type;
		final long session = sessionId;
		final long stream = streamId;
		final long node = nodeId;
		final String aesKey = key;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handleSignal(signal, fromUserId, session, stream, node, aesKey, callback);
			}
		});
	}

	private boolean inCall() {
		return callerDelegate != null || calleeDelegate != null;
	}

	private void handleSignal(enum_CallInvite type, long fromUserId, long sessionId, long streamId, long nodeId,
			String key, IJucoreServiceCallback callback) {
		Logger.info(TAG, "call signal " + type + " from " + fromUserId);
		if (streamId > 0 && type != enum_CallInvite.CallInvite_Type_Invite) {
			peerStreamID = streamId;
			peerNodeID = nodeId;
		}
		switch (type) {
		case CallInvite_Type_Invite:
			if (inCall()) {
				// On another call: the caller is told so at once.
				if (peerUserId != fromUserId) {
					sendCallSignal(fromUserId, enum_CallInvite.CallInvite_Type_AutoRefuse);
				}
				return;
			}
			call_sessionID = sessionId;
			peerUserId = fromUserId;
			peerStreamID = streamId;
			peerNodeID = nodeId;
			Friend friend = AppState.getInstance().getFriends().getFriendByUserId(fromUserId);
			if (callback != null) {
				callback.newVoipCallMessage(0, friend);
			}
			break;
		case CallInvite_Type_AESKEY:
			otherAES128Key = key;
			break;
		case CallInvite_Type_Refuse:
			if (callerDelegate != null) {
				callerDelegate.onBusy();
			}
			break;
		case CallInvite_Type_RefuseNoBusy:
			if (callerDelegate != null) {
				callerDelegate.onRefuseSilent();
			}
			break;
		case CallInvite_Type_AutoRefuse:
			if (callerDelegate != null) {
				callerDelegate.onCalleeBusy();
			} else if (calleeDelegate != null) {
				calleeDelegate.onCalleeBusy();
			}
			break;
		case CallInvite_Type_Confirm:
			if (callerDelegate != null) {
				subscribeStream();
				callerDelegate.onStreamJoined();
			} else if (calleeDelegate != null) {
				subscribeStream();
			}
			break;
		case CallInvite_Type_Endcall:
		case CallInvite_Type_PushEndCall:
			if (callerDelegate != null) {
				callerDelegate.onRemoteHangUp();
			} else if (calleeDelegate != null) {
				calleeDelegate.onRemoteHold();
			}
			break;
		case CallInvite_Type_Hold:
			session().StopStream(peerStreamID);
			break;
		case CallInvite_Type_unHold:
			session().StartStream(peerStreamID, false);
			break;
		case CallInvite_Type_ErConn:
		case CallInvite_Type_EeConn:
		case CallInvite_Type_RErConn:
			// The peer is back on a new stream: listen to that one.
			if (inCall()) {
				subscribeStream();
			}
			break;
		case CallInvite_Type_SendRoundTrip:
			sendCallSignal(fromUserId, enum_CallInvite.CallInvite_Type_ConfirmRoundTrip);
			break;
		case CallInvite_Type_ConfirmRoundTrip:
			if (callerDelegate != null) {
				callerDelegate.onRoundTripOk();
			} else if (calleeDelegate != null) {
				calleeDelegate.onRoundtripOk();
			}
			break;
		case CallInvite_Type_BeActiveAsk:
			sendCallSignal(fromUserId, enum_CallInvite.CallInvite_Type_BeactiveAnswer);
			break;
		case CallInvite_Type_BeactiveAnswer:
			if (callerDelegate != null) {
				callerDelegate.onAutoAnswer();
			}
			break;
		default:
			break;
		}
	}
}
