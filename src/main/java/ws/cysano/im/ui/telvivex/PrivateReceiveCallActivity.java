package ws.cysano.im.ui.telvivex;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.Timer;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import k.a.a.h.push.AppNotifier;
import app.profile.ProfileRecord;
import app.trial.model.ClientState;
import app.telvivex.CallEndHelper;
import app.core.AppState;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.crypto.AesRsaCrypto;
import app.broadcast.BroadcastActions;
import app.core.call.CallNoFeeAlertUtil;
import app.pstn.call.CallLogUpdater;
import app.pstn.call.PstnCallSender;
import app.pstn.call.PstnMessageHandler;
import app.telvivex.ui.CallTimerTask;
import app.telvivex.ui.CallStateCallback;
import app.telvivex.ui.CallHangupThread;
import app.telvivex.ui.CallSignalReceiver;
import app.telvivex.ui.CallDurationTask;
import app.telvivex.ui.CallLayoutResizeListener;
import app.mobile.shared.ui.telvivex.PasswordTextWatcher;
import app.telvivex.ui.KeypadClickListener;
import app.telvivex.ui.ReceiveCallTimerTask;
import app.telvivex.ui.KeypadLongClickListener;
import app.telvivex.ui.ReceiveCallHandler;
import app.telvivex.ui.ReceiveCallStateListener;
import app.ui.adapters.DialPadAdapter;
import app.call.listeners.RingtonePlayer;
import app.util.SoftKeyboardUtil;
import app.util.ActivityStateUtil;
import app.util.TelviVexUtils;
import app.util.Logger;
import app.util.FileUtils;
import app.util.DateTextUtil;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.call.network.qulity.CMNetworkQulityMonitor;
import ws.cysano.im.ui.login_registe.ResizeLayout;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.NumberGridView;
import ws.cysano.sentry.R;

public class PrivateReceiveCallActivity extends BaseActivity implements View.OnClickListener {
	public AppState callState;
	public RelativeLayout keypadLayout;
	public RelativeLayout passwordLayout;
	public LinearLayout normalLayout;
	public ImageView signalImage;
	public RelativeLayout declineLayout;
	public Button switchButton;
	public EditText passwordEdit;

	public DialPadAdapter adapter;

	public NumberGridView receiveGridView;
	public TextView nameText;
	public TextView calleeText;
	public ClientState callEnv;

	public String launchState = "none";

	public IClientInstance clientInstance;

	public boolean answered = false;

	public PowerManager.WakeLock wakeLock = null;

	public BroadcastReceiver callReceiver = new CallSignalReceiver(this);

	public TextWatcher passwordWacher = new PasswordTextWatcher(this);

	public View.OnClickListener clickListener = new KeypadClickListener(this);

	public View.OnLongClickListener longClickListener = new KeypadLongClickListener(this);

	public Handler handler = new ReceiveCallHandler(this);

	private static final String TAG = "PrivateReceiveCallActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_private_receive_call);

		launchState = getIntent().getStringExtra("launchState");
		if (launchState == null) {
			launchState = "none";
		}

		// A "locked" request is kept only while security is really locked; otherwise it falls back
		// to the normal answer screen.
		if (launchState.equals("locked")) {
			boolean result = ActivityStateUtil.isSecurityLocked();
			if (result) {
				launchState = "locked";
			} else {
				launchState = "none";
			}
		}

		// bindViews must run first: it reads launchState and assigns the views that
		// setupCallScreen fills in.
		bindViews();
		setupCallScreen();
		registerReceivers();
		AppNotifier.clearNotifications(PrivateReceiveCallActivity.this);
		AppNotifier.cancelNotification(PrivateReceiveCallActivity.this, 200);
		RingtonePlayer.getInstance().playCurrentCallRingtone(this);
		// Marks the incoming call screen as shown; endCall resets this flag.
		AppState.getInstance().getSettings().incomingCallShowing = true;
	}

	@Override
	public void onDestroy() {
		RingtonePlayer.getInstance().stopRingtone();

		if (wakeLock != null) {
			wakeLock.release();
		}

		// The receiver may not be registered if creation failed part way; the resulting
		// IllegalArgumentException is ignored.
		try {
			unregisterReceiver(callReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		try {
			// callEnv is null when no pending action existed at startup; the resulting exception
			// is caught here, so destroy still completes.
			if (!answered) {
				AppState.getInstance().getSettings().reset();
				new CallEndHelper().onCallNotAnswered(callEnv.token, callEnv.label, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
		hideKeyboard(passwordEdit);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_answer:
			answerCall();
			break;
		// Hangup sends a refusal to the remote side; decline below only ends the call locally.
		case R.id.btn_hangup2:
		case R.id.btn_hangup:
			endCall(true);
			BroadcastActions.sendBroadcast(BroadcastActions.actionBriveToReceiveCallHangup, this);
			if (callEnv != null) {
				// Elapsed seconds since the call record was created, e.g. 125000 ms gives 125.
				CallNoFeeAlertUtil.checkCallNotice(callEnv.label, (System.currentTimeMillis() - callEnv.createdAt) / 1000,
						this);
			}
			finish();
			break;
		case R.id.incall_decline_relativelayout:
			endCall(false);
			finish();
			break;
		case R.id.switch_btn:
			switchButton.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}

			Timer timerCallSwitch = new Timer();
			CallTimerTask callTimer = new CallTimerTask(this);
			timerCallSwitch.schedule(callTimer, 200);

			switchButton.setVisibility(View.GONE);
			// The switch button is hidden and the soft keyboard disabled again, after the task
			// scheduled 200 ms later.
			SoftKeyboardUtil.disableSoftKeyboard(PrivateReceiveCallActivity.this, passwordEdit);
			break;
		default:
			break;
		}
	}

	/**
	 * When requestPermission returns false, nothing is launched and the call stays unanswered;
	 * ReceiveCallStateListener receives the outcome of the request.
	 */
	public final void answerCall() {
		if (callEnv == null) {
			return;
		}
		String[] perms = { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE };
		boolean result = requestPermission("PrivateReceiveCallActivityAnswerCall", "microphone", true, perms,
				new ReceiveCallStateListener(this));
		if (!result) {
			return;
		}
		Intent intent = new Intent(PrivateReceiveCallActivity.this, PrivateCallActivity.class);
		intent.putExtra("phoneNumber", callEnv.token);
		intent.putExtra("targetCountryCode", String.valueOf(callEnv.flags));
		intent.putExtra("localCountryCode", String.valueOf(callEnv.shortCode));
		intent.putExtra("localNumber", callEnv.label);
		intent.putExtra("receive", true);
		intent.putExtra("launchState", launchState);

		startActivity(intent);
		// Set before finish() so onDestroy does not report this call as not answered.
		answered = true;
		hideKeyboard(passwordEdit);
		finish();
	}

	public final void setupCallScreen() {
		callState = AppState.getInstance();
		callState.getSettings().callStatus = 0;
		callEnv = callState.pendingAction;
		// With no pending call the screen stays empty, the wake lock is not acquired and the
		// network alarm is not started.
		if (callEnv == null) {
			Logger.info(TAG, "pstnCallEnv is null:" + (callEnv == null));
			return;
		}

		CallLogUpdater.suppressRefresh = false;
		CMNetworkQulityMonitor.startAlarm(this);

		clientInstance = Jucore.getInstance().getClientInstance();
		AppState.getInstance().isRefreshing = true;

		adapter = new DialPadAdapter(this, clickListener, longClickListener);
		receiveGridView.setAdapter(adapter);

		String contactName = TelviVexUtils.getContactNameByNumber(this, callEnv.token);

		if (contactName == null) {
			contactName = TelviVexUtils.formatPhoneNumberDisplay(callEnv.token, callEnv.flags);
		}

		nameText.setText(contactName);
		calleeText.setText(getString(R.string.private_text_receive_to)
				+ TelviVexUtils.formatPhoneNumberDisplay(callEnv.label, callEnv.shortCode));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on for the ringing call;
		// onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, PrivateReceiveCallActivity.class
				.getCanonicalName());
		wakeLock.acquire();
	}

	public final void registerReceivers() {
		// Call signals are routed to this screen's handler until endCall clears it.
		PstnMessageHandler.handler = handler;

		IntentFilter callSignalFilter = new IntentFilter(BroadcastActions.actionPrivateCallSignal);
		IntentFilter missedCallFilter = new IntentFilter(BroadcastActions.actionMissPstnPushCall);
		// One receiver instance serves both actions, so the single unregisterReceiver in onDestroy
		// removes both.
		registerReceiver(callReceiver, callSignalFilter);
		registerReceiver(callReceiver, missedCallFilter);
	}

	public final void bindViews() {
		keypadLayout = (RelativeLayout) findViewById(R.id.number_keypad);
		passwordLayout = (RelativeLayout) findViewById(R.id.ll_password);
		normalLayout = (LinearLayout) findViewById(R.id.ll_normal);
		signalImage = (ImageView) findViewById(R.id.iv_signal);
		declineLayout = (RelativeLayout) findViewById(R.id.incall_decline_relativelayout);

		if (launchState.equals("locked") || launchState.equals("pushCall")) {
			// password locked
			passwordLayout.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.GONE);
			signalImage.setVisibility(View.VISIBLE);
			declineLayout.setVisibility(View.VISIBLE);
		} else {
			passwordLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
			signalImage.setVisibility(View.GONE);
			declineLayout.setVisibility(View.GONE);
		}

		switchButton = (Button) findViewById(R.id.switch_btn);
		passwordEdit = (EditText) findViewById(R.id.edt_password);
		passwordEdit.setTypeface(Typeface.SANS_SERIF);
		passwordEdit.addTextChangedListener(passwordWacher);

		// StrongPassword selects text entry: the keypad is hidden and the switch button shown.
		// Otherwise the soft keyboard is disabled so only the keypad enters digits.
		boolean showKeypad = SettingDatabase.getBooleanSetting("StrongPassword", this);
		if (showKeypad == true) {
			switchButton.setVisibility(View.VISIBLE);
			keypadLayout.setVisibility(View.GONE);
			Timer durationTimer = new Timer();
			CallDurationTask callDurationTask = new CallDurationTask(this);
			durationTimer.schedule(callDurationTask, 1000);
		} else {
			switchButton.setVisibility(View.GONE);
			SoftKeyboardUtil.disableSoftKeyboard(PrivateReceiveCallActivity.this, passwordEdit);
		}

		receiveGridView = (NumberGridView) findViewById(R.id.receivecall_gridview);
		nameText = (TextView) findViewById(R.id.tv_name);
		calleeText = (TextView) findViewById(R.id.tv_callee);

		ResizeLayout rl = (ResizeLayout) findViewById(R.id.rl_receive_private_call);
		rl.setOnResizeListener(new CallLayoutResizeListener(this));
	}

	public final void showPasswordInput() {
		keypadLayout.setVisibility(View.GONE);

		Timer timerRcs = new Timer();
		ReceiveCallTimerTask receiveCallTimer = new ReceiveCallTimerTask(this);
		timerRcs.schedule(receiveCallTimer, 100);

		switchButton.setVisibility(View.VISIBLE);
		SoftKeyboardUtil.disableSoftKeyboardAdjust(PrivateReceiveCallActivity.this, passwordEdit);
		// Remembers the choice so the next incoming call opens on text entry.
		SettingDatabase.saveSetting("StrongPassword", true, this);
	}

	public final void hideKeyboard(EditText edt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		}
	}

	public final void showKeyboard(EditText edt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edt, InputMethodManager.SHOW_FORCED);
	}

	public final void checkPassword(String password) {

		if (callState == null) {
			callState = AppState.getInstance();
		}

		callState.isRefreshing = true;

		if (DateTextUtil.isEmpty(password)) {
			return;
		}

		// Passwords shorter than 4 characters never reach the lookup. isRefreshing is set above
		// even when this returns early.
		if (password.length() < 4) {
			return;
		}

		AccountLookup lookup = new AccountLookup();
		ProfileRecord user = lookup.findUserByPassword(password);

		// "locked" needs only a matching user; "pushCall" also verifies the password against the
		// stored payload, then activates that user before answering.
		if (launchState.equals("locked")) {
			if (user != null) {
				hideKeyboard(passwordEdit);
				answerCall();
				BroadcastActions.sendBroadcast(BroadcastActions.actionSigninEndCall, this);
			}
		} else if (launchState.equals("pushCall")) {
			callState = AppState.getInstance();
			CryptoHelper cryptoHelper = new CryptoHelper();
			// The permission request comes before activateUser, so a false result leaves the user,
			// keys and connection untouched. CallStateCallback keeps the password for the outcome
			// of the request.
			if (user != null && cryptoHelper.verifyPassword(password, user.payload)) {
				String[] perms = { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE };
				boolean result = requestPermission("PrivateReceiveCallActivityCheckoutPassword", "microphone", true, perms,
						new CallStateCallback(this, password));
				if (!result) {
					return;
				}

				cryptoHelper.activateUser(user.recordId);

				// save user
				SettingPrefs.putLong2("currentUserId", user.recordId, this);

				callState.isReady = true;
				hideKeyboard(passwordEdit);

				// Stored keys are cleared and the key store rebuilt for the user just activated.
				AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
				aesRsaCrypto.clearStoredKeys(this);
				aesRsaCrypto.initKeyStore(this);

				AppState.getInstance().reloadContacts();

				callState = AppState.getInstance();
				// Connect only after sync is done and no connection attempt is in progress.
				if (callState.isSyncDone && canConnect()) {
					connectToServer();
				}

				FileUtils.onPasswordVerified(true, password, this);

				CallHangupThread callHangupThread = new CallHangupThread(this);
				callHangupThread.start();

				answerCall();
			}
		}

	}

	/**
	 * Only a "pushCall" launch owns the connection, so only it disconnects and resets the shared
	 * client flags.
	 */
	public void disconnectCall() {
		if (launchState.equals("pushCall")) {
			callState = AppState.getInstance();
			Crashlytics.log("PrivateReceiveCallActivity Disconnect");
			clientInstance = Jucore.getInstance().getClientInstance();
			clientInstance.Disconnect();

			callState.state = 0;
			callState.isBusy = false;
			callState.isReady = false;
			callState.isInitialized = false;
			callState.isScanning = false;
			callState.isConnected = false;
			callState.cleanAllData(false);
		}
	}

	/**
	 * True only when no operation is busy and the state is 0.
	 */
	public final boolean canConnect() {
		callState = AppState.getInstance();
		if (callState.isBusy) {
			return false;
		}

		if ((callState.state == 0)) {
			return true;
		}

		return false;
	}

	public final void connectToServer() {
		callState = AppState.getInstance();
		clientInstance = Jucore.getInstance().getClientInstance();

		callState.state = 3;
		// The ping result drives the shared state: 3 while pinging, 1 once a server is chosen and
		// Connect is called, and 0 on -1. On -2 it drops to 0 only when FileUtils reports no
		// connection; any other code leaves the state at 3.
		PingRespond pingRespond = clientInstance.Ping(12000);

		if (pingRespond.errorCode == 0) {
			callState.state = 1;
			clientInstance.Connect(pingRespond.bestServerPing, pingRespond.nPort);
		} else if (pingRespond.errorCode == -1) {
			callState.state = 0;
		} else if (pingRespond.errorCode == -2) {
			if (!FileUtils.checkConnection(this)) {
				callState.state = 0;
			}
		}
	}

	public final void endCall(boolean hangup) {
		if (hangup) {
			PstnCallSender pstnCallSender = new PstnCallSender();
			pstnCallSender.refuseCall();
		}

		PstnCallSender.pendingAction = 99999;
		AppState.getInstance().getSettings().incomingCallShowing = false;
		RingtonePlayer.getInstance().restoreAudioState();
		AppState.getInstance().isRefreshing = false;

		// The pending action is reread from AppState: version 2 marks a hangup, 0 a decline.
		callEnv = AppState.getInstance().pendingAction;

		if (callEnv != null) {
			if (hangup) {
				callEnv.version = 2;
			} else {
				callEnv.version = 0;
			}
		}

		// The history is refreshed once before further refreshes are suppressed.
		CallLogUpdater udHelper = new CallLogUpdater();
		udHelper.refreshCallHistory();

		CallLogUpdater.suppressRefresh = true;
		disconnectCall();

		// Handler is detached so later call signals do not reach a finishing activity.
		PstnMessageHandler.handler = null;
		hideKeyboard(passwordEdit);
	}

	/**
	 * Static pass-throughs to the instance methods and fields; each needs a non-null activity.
	 */
	public static void triggerAnswerCall(PrivateReceiveCallActivity mainActivity) {
		mainActivity.answerCall();
	}

	public static void triggerHideKeyboard(PrivateReceiveCallActivity mainActivity, EditText edt) {
		mainActivity.hideKeyboard(edt);
	}

	public static void triggerCheckPassword(PrivateReceiveCallActivity mainActivity, String password) {
		mainActivity.checkPassword(password);
	}

	public static void triggerEndCall(PrivateReceiveCallActivity mainActivity, boolean hangup) {
		mainActivity.endCall(hangup);
	}

	public static void triggerShowPasswordInput(PrivateReceiveCallActivity mainActivity) {
		mainActivity.showPasswordInput();
	}

	public static ImageView getSignalImage(PrivateReceiveCallActivity receiveCallActivity) {
		return receiveCallActivity.signalImage;
	}

	public static AppState getCallState(PrivateReceiveCallActivity receiveCallActivity) {
		return receiveCallActivity.callState;
	}

	public static ClientState getCallEnv(PrivateReceiveCallActivity receiveCallActivity) {
		return receiveCallActivity.callEnv;
	}

	public static Handler getHandler(PrivateReceiveCallActivity receiveCallActivity) {
		return receiveCallActivity.handler;
	}

	public static RelativeLayout getKeypadLayout(PrivateReceiveCallActivity receiveCallActivity) {
		return receiveCallActivity.keypadLayout;
	}

	public static Button getSwitchButton(PrivateReceiveCallActivity receiveCallActivity) {
		return receiveCallActivity.switchButton;
	}

	public static EditText getPasswordEdit(PrivateReceiveCallActivity callActivity) {
		return callActivity.passwordEdit;
	}

	public static void triggerShowKeyboard(PrivateReceiveCallActivity mainActivity, EditText edt) {
		mainActivity.showKeyboard(edt);
	}
}
