package app.countrycode;

import android.content.Context;
import android.media.AudioManager;

import app.core.AppState;

/**
 * The app's call state, shared through AppState.getSettings(): which kind of call is ringing or
 * up, and a few flags the screens set around calls.
 */
public class CallStateFlags {

	/** The call waiting to be shown: 0 none, 1 an incoming call, 2 an incoming private number call. */
	public int callState;
	public int callStatus;
	public int smsStatus;
	public int lockState;
	public int locked;
	public int missedCallCount;

	public boolean callActive;
	public boolean callCancelled;
	public boolean callInProgress;
	public boolean callOffHook;
	public boolean hasIncomingCall;
	public boolean incomingCall;
	public boolean incomingCallShowing;
	public boolean isCalling;
	public boolean isInCall;
	public boolean isMuted;
	public boolean pendingCall;
	public boolean inPrivateCall;
	public boolean inPstnCall;
	public boolean pstnCalling;
	public boolean voipCallActive;
	public boolean voipCalling;
	public boolean inVideoCall;
	public boolean inVoiceCall;
	public boolean inConference;
	public boolean fromCallHistory;
	public boolean useFreeCall;

	public boolean lockOnStop;
	public boolean disabled;
	public boolean flag;
	public boolean writeEnabled;
	public boolean lowBandwidthMode;
	public boolean slowNetwork;

	/** A call ended: the state of that call is dropped (the app-wide flags stay). */
	public void reset() {
		callState = 0;
		callStatus = 0;
		smsStatus = 0;
		callActive = false;
		callCancelled = false;
		callInProgress = false;
		callOffHook = false;
		hasIncomingCall = false;
		incomingCall = false;
		incomingCallShowing = false;
		isCalling = false;
		isInCall = false;
		isMuted = false;
		pendingCall = false;
		inPrivateCall = false;
		inPstnCall = false;
		pstnCalling = false;
		voipCallActive = false;
		voipCalling = false;
		inVideoCall = false;
		inVoiceCall = false;
		inConference = false;
		fromCallHistory = false;
		useFreeCall = false;
	}

	/** A call is up or being made, of any kind. */
	public boolean isInCall() {
		return isInCall || callActive || callInProgress || voipCallActive || inPrivateCall || inPstnCall || inVideoCall
				|| inVoiceCall || inConference;
	}

	/** A call is up, being made or ringing: no other call can start. */
	public boolean isBusy() {
		return isInCall() || isCalling || voipCalling || pstnCalling || incomingCallShowing;
	}

	public boolean isLocked() {
		return locked != 0 || lockState != 0;
	}

	/** The phone's ringer is on vibrate. */
	public boolean isVibrateMode() {
		Context context = AppState.getInstance().getContext();
		AudioManager audio = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	/** A notification sounds the system's default rather than the chosen tone (the ringer is on vibrate). */
	public boolean useDefaultSound() {
		return isVibrateMode();
	}
}
