/*
 * Watches the phone's call state and marks incoming calls from numbers found in the app's contact
 * store as intercepted. startListening registers a fresh CallStateListener and starts the
 * DeleteWatcher observers, and stopListening undoes both. On ringing, the listener sets
 * callInProgress, signals handlers 100 and 110 during a VoIP call, reduces the number to digits
 * and sets interceptedCall and incomingNumber. The lookup used depends on isAwaiting, isReady and
 * the security lock. Idle clears the flags and, when an account exists, posts code 16 to both
 * handlers after 500 ms. Off-hook sets callOffHook.
 */
package app.broadcast;

import android.content.Context;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.rss.launcher.RssState;
import app.core.AppState;
import app.contact.data.Contact;
import app.profile.UserProfile;
import app.telvivex.db.ContactStore;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.HandlerManager;
import app.util.Logger;
import app.ui.country.PhoneNumbers;

public class CallInterceptor {
	/**
	 * Set by the listener while ringing; read and reset to false when the call goes idle.
	 */
	public boolean interceptedCall;
	public TelephonyManager telephonyManager;

	public String callState = "";
	/**
	 * Holds the digits-only form of the last intercepted number, not the raw number reported by
	 * the system.
	 */
	public String incomingNumber;// 电话号码
	public boolean inCall = false;
	public boolean listening = false;
	public final String activationCodeTitle = "您的CoverMe激活码";// 激活码
	public final String activationCodeBody = "Your CysaNo access code";
	public Context context;
	/**
	 * Kept so the same instance can be unregistered later, because TelephonyManager stops a
	 * listener only when given that object.
	 */
	private PhoneStateListener callListener;

	public CallInterceptor(Context context) {
		this.context = context;
		initTelephony();
	}

	public final void initTelephony() {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Each call registers a new listener instance for call state, replacing any previous one.
	 */
	public void startListening() {
		if (callListener != null) {
			// Unregisters the old listener first, so repeated calls never leave two listeners
			// getting events.
			telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		}
		callListener = new CallStateListener(context);
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		// getInstance may build the watcher here, and its constructor reads the current account
		// from AppState.
		DeleteWatcher.getInstance().startWatching();
	}

	public void stopListening() {
		if (callListener != null) {
			telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
			callListener = null;
		}
		DeleteWatcher.getInstance().stopWatching();
	}

	/**
	 * Class to handle phone call state events.
	 */
	public class CallStateListener extends PhoneStateListener {
		public Context context;

		public CallStateListener(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			// Returns before the state checks and before the super call, so no flags change while
			// this condition holds.
			if (!AppInstalledUtil.isCmnPackage(context) && RssState.enabled) {
				Logger.info("Holder",
						"I am in dataMigrating, do not inteceptor the call " + incomingNumber + ",with state:" + state);
				return;
			}

			if (TelephonyManager.CALL_STATE_RINGING == state) {
				BroadcastActions.sendBroadcast(BroadcastActions.actionChatTalkActivityCallIn, context);
				AppState user = AppState.getInstance(context);
				// Set before the number checks, so even a call with a hidden number marks a call
				// in progress.
				user.getSettings().callInProgress=true;

				if (user.getSettings().voipCalling) {
					Logger.info("Holder", "AppVOIPCalling");
					// A separate Message goes to each handler, because one Message object cannot
					// be queued twice.
					Message message = new Message();
					message.what = 15;
					HandlerManager.sendMessage(100, message);
					Message message1 = new Message();
					message1.what = 15;
					HandlerManager.sendMessage(110, message1);

				} else if (user.getSettings().pstnCalling) {
					Logger.info("Holder", "AppPSTNCalling end call");
				}

				// A missing number ends handling here, after the VoIP signal has already been
				// sent.
				if (incomingNumber == null || "".equals(incomingNumber)) {
					return;
				}

				String phoneNumber = PhoneNumbers.digitsOnly(incomingNumber);
                if (DateTextUtil.isEmpty(phoneNumber)) {
                    return;
                }

				// Only reached with a usable number, so callState stays unchanged for hidden
				// callers.
				callState = "RINGING";

				// The foreground path varies the lookup by readiness and lock state; the
				// background path always uses getContactByPhone.
				if (user.isAwaiting) {
					Logger.info("Holder", "intercept call, cysano runs foreground");
					if (user.isReady) {
						if (ActivityStateUtil.isSecurityLocked()) {
							// While locked, a match by number or by display number both intercept
							// and record the number.
							Contact item = ContactStore
									.getContactByNumber(phoneNumber, context);
							if (item != null) {
								interceptedCall = true;
								CallInterceptor.this.incomingNumber = phoneNumber;
							} else {
								item = ContactStore.getContactByDisplayNumber(
										phoneNumber, context);
								if (item != null) {
									interceptedCall = true;
									CallInterceptor.this.incomingNumber = phoneNumber;
								}
							}
						} else {
							// Unlocked, no branch sets interceptedCall to true; a display-number
							// match only sets it to false.
							Contact item = ContactStore.getContactByNumber(
									phoneNumber, context);
							if (item == null) {
								item = ContactStore.getContactByDisplayNumber(
										phoneNumber, context);
								if (item != null) {
									interceptedCall = false;
								}
							}
						}
					} else {
						Contact item = ContactStore.getContactByPhone(phoneNumber, context);
						if (item != null) {
							// need to snatch call
							interceptedCall = true;
							CallInterceptor.this.incomingNumber = phoneNumber;
						}
					}

				} else {
					Logger.info("Holder", "intercept call, cysano runs background");
					
					Contact item = ContactStore.getContactByPhone(phoneNumber, context);
					if (item != null) {
						// need to snatch call
						interceptedCall = true;
						CallInterceptor.this.incomingNumber = phoneNumber;
					}
					
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppState.getInstance().getSettings().callInProgress=false;
				// The flag is cleared at idle so the next call starts without the previous result.
				boolean callInterceptedFlag = interceptedCall;
				interceptedCall = false;
				UserProfile user = AppState.getInstance().getAccount();
				// Code 16 goes out only with a signed-in account, delayed 500 ms, one Message per
				// handler.
				if (user != null) {
					Message msg2 = new Message();
					msg2.what = 16;
					HandlerManager.sendMessage(100, msg2, 500L);
					Message message2 = new Message();
					message2.what = 16;
					HandlerManager.sendMessage(110, message2, 500L);
				}

			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppState user = AppState.getInstance(context);
				user.getSettings().callOffHook=true;
			}
			super.onCallStateChanged(state, incomingNumber);

		}
	}
}
