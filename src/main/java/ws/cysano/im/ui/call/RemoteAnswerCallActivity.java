package ws.cysano.im.ui.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import app.broadcast.BroadcastActions;
import app.call.listeners.CallConnectedCheckTask;
import app.call.listeners.CallEndTask;
import app.call.listeners.CallHangupTask;
import app.call.listeners.CallPlusManager;
import app.call.listeners.CallRingTask;
import app.call.listeners.CallStatusTask;
import app.call.listeners.CallTimeoutTask;
import app.call.listeners.CallTimeoutTask2;
import app.call.listeners.DelayedRefreshTask;
import app.call.listeners.DialPadClickListener;
import app.call.listeners.KeypadLongClickListener;
import app.call.listeners.RemoteAnswerDelayTask;
import app.call.listeners.RemoteAnswerDismissTask;
import app.call.listeners.RemoteAnswerTask;
import app.call.listeners.RemoteCallHandler;
import app.call.listeners.RemoteCallReceiver;
import app.call.listeners.RemoteNumberCallback;
import app.call.listeners.ResizeKeyboardListener;
import app.call.listeners.ResumeCallThread;
import app.call.listeners.RingtonePlayer;
import app.core.AppState;
import app.core.call.CallRecord;
import app.core.callback.AccountLookup;
import app.core.callback.CryptoHelper;
import app.crypto.AesRsaCrypto;
import app.profile.ProfileRecord;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.adapters.DialAdapter;
import app.util.FileUtils;
import app.util.HandlerManager;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.login_registe.ResizeLayout;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Answers a friend's call that came in by push while no one was signed in: the password opens the
 * account (as on the sign-in screen), the client connects, and the call is answered once the core
 * holds the call's session and key (CallConnectedCheckTask). From then on it runs as the callee's
 * call screen: the session's streams arrive through RemoteCallReceiver, the texts through
 * RemoteCallHandler (10 state, 11 quality, 7 ended, 3 exit, 15/16 a system call, 111/112/18 the
 * keyboard).
 */
public class RemoteAnswerCallActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "RemoteAnswerCallActivity";
	public static final int WAIT_SECONDS = 60;

	public Friend friend;
	public AppState callState;
	public CallMsgManage callMsgManage;
	public RingtonePlayer audioRouter;
	public AudioManager audioManager;
	public Vibrator vibrator;
	public Handler uiHandler = new RemoteCallHandler(this);
	public RemoteCallReceiver receiver;
	public CallRecord callLog;
	public PowerManager.WakeLock wakeLock;

	public GridView dialGrid;
	public EditText passwordEdit;
	public Button switchButton;
	public TextView lockNameText;
	public TextView lockStatusText;
	public TextView nameText;
	public TextView callStateText;
	public TextView callTimeText;
	public TextView callTipText;
	public ImageView phoneImage;
	public ImageView messageImage;
	public ImageView messageUnreadImage;
	public ImageView muteImage;
	public ImageView speakerImage;
	public ImageView holdImage;
	public RelativeLayout topInclude;
	public RelativeLayout controlPanelLayout;
	public RelativeLayout dialLayout;
	public RelativeLayout receivePhoneLayout;
	public RelativeLayout endButtonLayout;

	public boolean signedIn;
	public boolean answered;
	public boolean callConnected;
	public boolean roundTripChecked = true;
	public boolean calleeOnAnotherCall;
	public boolean canDecline;
	public boolean connectionAlive = true;
	public boolean inReconnect;
	public boolean muted;
	public boolean held;
	public boolean speakerOn;
	public int roundTripFailCount;
	public long streamId;
	public long elapsedSeconds;
	public long waitSeconds;
	public Date callStartDate;
	public String durationText = "00:00";
	public ElapsedTime elapsedTime = new ElapsedTime();

	public Timer heartbeatTimer;
	public Timer answerTimer;
	public Timer roundTripTimer;
	public Timer reconnectTimer;
	public Timer closeSpeakerTimer;
	public Timer dismissTimer;

	/** The time connected, as the handler's tick shows it. */
	public static class ElapsedTime {
		public int hours;
		public int minutes;
		public int seconds;

		@Override
		public String toString() {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call);
		friend = (Friend) getIntent().getSerializableExtra("friend");
		if (friend == null) {
			friend = CallPlusManager.currentFriend;
		}
		if (friend == null) {
			finish();
			return;
		}
		callState = AppState.getInstance(this);
		callMsgManage = CallMsgManage.getInstance();
		audioRouter = RingtonePlayer.getInstance();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		HandlerManager.registerHandler(110, uiHandler);
		initViews();

		receiver = new RemoteCallReceiver(this);
		IntentFilter filter = new IntentFilter(BroadcastActions.actionCallReceiveJoinsession);
		filter.addAction(BroadcastActions.actionCreateStream);
		filter.addAction(BroadcastActions.actionCallJoinStream);
		filter.addAction(BroadcastActions.actionConnectStateNoreach);
		filter.addAction(BroadcastActions.actionConnectStateReachable);
		filter.addAction(BroadcastActions.actionUpdateBottomCount);
		filter.addAction(BroadcastActions.actionMissVoipPushCall);
		registerReceiver(receiver, filter);

		audioRouter.playContactRingtone(this, friend.kID);
		heartbeatTimer = new Timer("voipHeartbeatTimer");
		heartbeatTimer.schedule(new CallTimeoutTask2(this), 1000L, 1000L);
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, TAG);
		wakeLock.acquire();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		cancelTimers();
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	public final void initViews() {
		dialGrid = (GridView) findViewById(R.id.dial_add_grid);
		dialGrid.setAdapter(new DialAdapter(this, new DialPadClickListener(this), new KeypadLongClickListener(this)));
		switchButton = (Button) findViewById(R.id.switch_btn);
		switchButton.setOnClickListener(this);
		findViewById(R.id.boottom_decline_relativelayout).setOnClickListener(this);
		findViewById(R.id.incall_decline_relativelayout).setOnClickListener(this);
		controlPanelLayout = (RelativeLayout) findViewById(R.id.control_panel_relativelayout);
		dialLayout = (RelativeLayout) findViewById(R.id.call_dial_relativelayout);
		receivePhoneLayout = (RelativeLayout) findViewById(R.id.call_receivephone_relativelayout);
		topInclude = (RelativeLayout) findViewById(R.id.call_top_include);
		nameText = (TextView) topInclude.findViewById(R.id.call_name_textview);
		callStateText = (TextView) topInclude.findViewById(R.id.call_state_textview);
		callTimeText = (TextView) topInclude.findViewById(R.id.call_time_textview);
		callTipText = (TextView) topInclude.findViewById(R.id.call_tip_textview);
		phoneImage = (ImageView) topInclude.findViewById(R.id.call_phone_imageview);
		lockNameText = (TextView) findViewById(R.id.call_lock_name_textview);
		lockStatusText = (TextView) findViewById(R.id.call_lock_status_textview);
		passwordEdit = (EditText) findViewById(R.id.call_dial_password_edit);
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				submitPassword(s.toString().trim());
			}
		});
		speakerImage = (ImageView) findViewById(R.id.call_speaker_imageview);
		speakerImage.setOnClickListener(this);
		muteImage = (ImageView) findViewById(R.id.call_mute_imageview);
		muteImage.setOnClickListener(this);
		holdImage = (ImageView) findViewById(R.id.call_hold_imageview);
		holdImage.setOnClickListener(this);
		messageImage = (ImageView) findViewById(R.id.call_message_imageview);
		messageImage.setOnClickListener(this);
		messageUnreadImage = (ImageView) findViewById(R.id.call_message_unRead_imageview);
		endButtonLayout = (RelativeLayout) findViewById(R.id.control_panel_end_btn);
		endButtonLayout.setOnClickListener(this);
		endButtonLayout.setEnabled(false);
		((ResizeLayout) findViewById(R.id.receive_call_rl)).setOnResizeListener(new ResizeKeyboardListener(this));

		// The password comes first: only the lock texts and the pad show.
		lockNameText.setText(friend.getName());
		lockStatusText.setText(R.string.Key_6207_cysano_private_call);
		nameText.setText(friend.getName());
		topInclude.setVisibility(View.GONE);
		controlPanelLayout.setVisibility(View.GONE);
		receivePhoneLayout.setVisibility(View.GONE);
		dialLayout.setVisibility(View.VISIBLE);
		if (SettingDatabase.getBooleanSetting("StrongPassword", this)) {
			new Timer().schedule(new DelayedRefreshTask(this), 1000L);
		} else {
			switchButton.setVisibility(View.GONE);
			SoftKeyboardUtil.disableSoftKeyboard(this, passwordEdit);
		}
	}

	@Override
	public void onClick(View view) {
		handleClick(view.getId());
	}

	public final void handleClick(int id) {
		if (id == R.id.switch_btn) {
			restoreDialPad();
		} else if (id == R.id.boottom_decline_relativelayout || id == R.id.incall_decline_relativelayout) {
			refuse();
		} else if (id == R.id.control_panel_end_btn) {
			endCall();
		} else if (id == R.id.call_mute_imageview) {
			muted = !muted;
			if (muted) {
				callMsgManage.mutePlay();
			} else {
				callMsgManage.unMutePlay();
			}
			muteImage.setBackgroundResource(muted ? R.drawable.icon_mute : R.drawable.icon_mute_gray);
		} else if (id == R.id.call_speaker_imageview) {
			speakerOn = !speakerOn;
			audioRouter.adjustVolumeForMode(speakerOn ? 0 : 2);
			speakerImage.setBackgroundResource(speakerOn ? R.drawable.icon_sound : R.drawable.icon_sound_press);
		} else if (id == R.id.call_hold_imageview) {
			held = !held;
			if (held) {
				callMsgManage.holdStream(false);
			} else {
				callMsgManage.unHoldStream(false);
			}
			callMsgManage.sendCallSignal(friend.userId, held ? CallMsgManage.enum_CallInvite.CallInvite_Type_Hold
					: CallMsgManage.enum_CallInvite.CallInvite_Type_unHold);
			holdImage.setBackgroundResource(held ? R.drawable.icon_hold_press : R.drawable.icon_hold);
		} else if (id == R.id.call_message_imageview && signedIn) {
			Intent intent = new Intent(this, ChatListViewActivity.class);
			intent.putExtra("groupType", 0);
			intent.putExtra("groupId", "" + friend.userId);
			intent.putExtra("from", false);
			intent.putExtra("loop", callConnected ? elapsedSeconds : -1);
			intent.putExtra("fromPhoneActivity", "fromPhoneActivity");
			messageUnreadImage.setVisibility(View.GONE);
			startActivity(intent);
		}
	}

	/** A password of four or more characters is checked once the permissions a call needs are given. */
	public final void submitPassword(String password) {
		if (signedIn || password.length() < 4) {
			return;
		}
		String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
		if (requestPermission("RemoteAnswerCallActivityPassword", "microphone", true, perms,
				new RemoteNumberCallback(this, password))) {
			checkPassword(password);
		}
	}

	/** The password opens its account; the call is then answered as soon as it can be. */
	public final void checkPassword(String password) {
		if (signedIn) {
			return;
		}
		ProfileRecord user = new AccountLookup().findProfile(password);
		CryptoHelper cryptoHelper = new CryptoHelper();
		if (user == null || !cryptoHelper.verifyPassword(password, user.payload)) {
			return;
		}
		signedIn = true;
		cryptoHelper.activateUser(user.recordId);
		SettingPrefs.putLong2("currentUserId", user.recordId, this);
		callState.isReady = true;
		AesRsaCrypto keyCrypto = new AesRsaCrypto();
		keyCrypto.clearStoredKeys(this);
		keyCrypto.initKeyStore(this);
		callState.reloadContacts();
		FileUtils.onPasswordVerified(true, password, this);
		new ResumeCallThread(this).start();
		connect();
		hideKeyboard(passwordEdit);

		callLog = new CallRecord(friend.kID, 1, "missed",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 1, friend.authorityId);
		callLog.insert(this);
		topInclude.setVisibility(View.VISIBLE);
		controlPanelLayout.setVisibility(View.VISIBLE);
		dialLayout.setVisibility(View.GONE);
		callStateText.setText(R.string.friends_connecting);
		callStateText.setVisibility(View.VISIBLE);
		callTimeText.setVisibility(View.GONE);
		callTipText.setVisibility(View.GONE);
		BroadcastActions.sendBroadcast(BroadcastActions.actionCloseLockouter, this);
		answerTimer = new Timer("remoteAnswerTimer");
		answerTimer.schedule(new CallConnectedCheckTask(this), 0L, 1000L);
	}

	/** Pings and connects off the UI thread, unless a connection is there or under way. */
	public final void connect() {
		if (callState.isBusy || callState.state != 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				callState.state = 3;
				PingRespond ping = Jucore.getInstance().getClientInstance().Ping(12000);
				if (ping.errorCode == 0) {
					callState.state = 1;
					Jucore.getInstance().getClientInstance().Connect(ping.bestServerPing, ping.nPort);
				} else {
					callState.state = 0;
				}
			}
		}).start();
	}

	/** Runs on the answer timer's thread once the core holds the call's session and key. */
	public void answerCall() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (answered || !connectionAlive) {
					return;
				}
				answered = true;
				audioRouter.stopRingtone();
				vibrator.cancel();
				callMsgManage.joinCallSession();
				new Timer().schedule(new CallRingTask(RemoteAnswerCallActivity.this), 1000L);
			}
		});
	}

	public void enableEndButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				endButtonLayout.setEnabled(true);
			}
		});
	}

	/** Our stream in the call's session exists: the call is connected (or reconnected). */
	public void onStreamCreated(long id, int reason) {
		Logger.info(TAG, "stream created " + id + " reason " + reason);
		if (!callConnected) {
			CallMsgManage.self_NodeID = Jucore.getInstance().getSessionInstance().GetSelfNodeID();
			callMsgManage.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_Confirm);
			audioRouter.stopRingtone();
			phoneImage.setBackgroundResource(R.drawable.v_phone1);
			callMsgManage.startRecording();
			callMsgManage.startPlaying();
			callStartDate = new Date();
			callConnected = true;
			closeSpeakerTimer = new Timer("closeSpeakerTimer");
			closeSpeakerTimer.schedule(new CallTimeoutTask(this), 1000L);
			callStateText.setVisibility(View.GONE);
			callTimeText.setVisibility(View.VISIBLE);
			callTipText.setVisibility(View.GONE);
		} else if (inReconnect) {
			callMsgManage.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_EeConn);
			callMsgManage.startRecording();
		}
	}

	/** Once a second, on the heartbeat timer: the running time, the round trips, the ring timeout. */
	public final void tick() {
		if (callConnected) {
			elapsedSeconds = (new Date().getTime() - callStartDate.getTime()) / 1000;
			Message msg = uiHandler.obtainMessage(10, 5, 0);
			Bundle bundle = new Bundle();
			bundle.putString("time", CallPlusManager.formatDuration(elapsedSeconds));
			msg.setData(bundle);
			uiHandler.sendMessage(msg);
			if (elapsedSeconds == 1 || elapsedSeconds % 15 == 0) {
				sendRoundTrip(elapsedSeconds == 1 ? 3000L : 10000L);
			}
		} else if (++waitSeconds == WAIT_SECONDS && !answered) {
			Logger.info(TAG, "not answered in time, one missed call");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refuse();
				}
			});
		}
	}

	public final void sendRoundTrip(long timeoutMillis) {
		if (!callState.isBusy) {
			return;
		}
		callMsgManage.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_SendRoundTrip);
		if (roundTripTimer != null) {
			roundTripTimer.cancel();
		}
		roundTripTimer = new Timer("roundTripTimer");
		roundTripTimer.schedule(timeoutMillis == 3000L ? new CallEndTask(this) : new CallHangupTask(this), timeoutMillis);
	}

	/** A round trip got no answer: the first shows the bad-network tip, the second ends the call. */
	public void onRoundTripFailed() {
		if (roundTripFailCount == 0) {
			uiHandler.sendMessage(uiHandler.obtainMessage(10, 9, 0));
		}
		roundTripFailCount++;
		if (roundTripFailCount == 2) {
			// "Call ended" shows (message 7 also reports and saves the time), then the screen goes.
			uiHandler.sendEmptyMessage(7);
			dismissTimer = new Timer("popDelayTimer");
			dismissTimer.schedule(new RemoteAnswerDismissTask(this), 3000L);
		}
	}

	/** The connection is gone: the call ends unless it comes back within ten seconds. */
	public void startDisconnectCheck() {
		connectionAlive = false;
		inReconnect = true;
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
		}
		reconnectTimer = new Timer("disConnStart");
		reconnectTimer.schedule(new RemoteAnswerTask(this), 10000L);
	}

	public void onCalleeReconnected() {
		connectionAlive = true;
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer = null;
		}
		if (inReconnect && callConnected) {
			callMsgManage.calleeReConnectToServer();
		}
	}

	/** Ends the call from our side: the peer is told, the time reported and the log saved. */
	public final void endCall() {
		if (callConnected) {
			durationText = CallPlusManager.formatDuration(elapsedSeconds);
			if (durationText.length() <= 5) {
				durationText = "00:" + durationText;
			}
			reportDuration();
			saveCallRecord(durationText, 0);
		}
		callMsgManage.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_Endcall);
		endCallCleanup();
	}

	/** Leaves the call's session and closes the screen. */
	public void endCallCleanup() {
		audioRouter.stopRingtone();
		audioRouter.releaseAudioSession();
		if (callConnected) {
			callMsgManage.stopPlaying();
			callMsgManage.stopRecording();
		}
		if (answered) {
			callMsgManage.leaveSession();
		}
		callMsgManage.setDelegateToNil();
		callState.getSettings().reset();
		uiHandler.sendEmptyMessage(3);
	}

	/** Declines the ringing call (or gives up on it): the peer is told and the screen closes. */
	public final void refuse() {
		audioRouter.stopRingtone();
		vibrator.cancel();
		if (!answered) {
			callMsgManage.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_Refuse);
		}
		callState.getSettings().reset();
		uiHandler.sendEmptyMessage(3);
	}

	public void reportDuration() {
		try {
			AppState.getInstance().getNetworkHandler().addPhoneCallTime(this, (int) elapsedSeconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The call's log row gets the call's duration (or state). */
	public void saveCallRecord(String duration, int direction) {
		if (callLog != null) {
			callLog.status = duration;
			callLog.direction = direction;
			callLog.delete(this);
		}
	}

	/** Toggles between the number pad and the soft keyboard for the password. */
	public final void restoreDialPad() {
		if (dialGrid.getVisibility() == View.VISIBLE) {
			dialGrid.setVisibility(View.GONE);
			switchButton.setVisibility(View.VISIBLE);
			SoftKeyboardUtil.disableSoftKeyboardAdjust(this, passwordEdit);
			SettingDatabase.saveSetting("StrongPassword", true, this);
			new Timer().schedule(new CallStatusTask(this), 100L);
		} else {
			hideKeyboard(passwordEdit);
			switchButton.setVisibility(View.GONE);
			SoftKeyboardUtil.disableSoftKeyboard(this, passwordEdit);
			new Timer().schedule(new RemoteAnswerDelayTask(this), 200L);
		}
	}

	public final void cancelTimers() {
		Timer[] timers = {heartbeatTimer, answerTimer, roundTripTimer, reconnectTimer, closeSpeakerTimer, dismissTimer};
		for (Timer timer : timers) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/** Closes the screen once everything is stopped. */
	public final void exit() {
		cancelTimers();
		HandlerManager.unregisterHandler(110);
		finish();
	}

	public final void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public GridView getDialGrid() {
		return dialGrid;
	}

	// Pass-throughs for the handler, receiver, listeners and timer tasks of this screen.

	public static GridView getDialGrid(RemoteAnswerCallActivity activity) {
		return activity.dialGrid;
	}

	public static TextView getCallStateText(RemoteAnswerCallActivity activity) {
		return activity.callStateText;
	}

	public static TextView getLockStatusText(RemoteAnswerCallActivity activity) {
		return activity.lockStatusText;
	}

	public static TextView getCallTimeText(RemoteAnswerCallActivity activity) {
		return activity.callTimeText;
	}

	public static TextView getCallTipText(RemoteAnswerCallActivity activity) {
		return activity.callTipText;
	}

	public static EditText getPasswordEdit(RemoteAnswerCallActivity activity) {
		return activity.passwordEdit;
	}

	public static Button getSwitchButton(RemoteAnswerCallActivity activity) {
		return activity.switchButton;
	}

	public static ImageView getPhoneImage(RemoteAnswerCallActivity activity) {
		return activity.phoneImage;
	}

	public static ImageView getMessageImage(RemoteAnswerCallActivity activity) {
		return activity.messageImage;
	}

	public static String getDurationText(RemoteAnswerCallActivity activity) {
		return activity.durationText;
	}

	public static String setDurationText(RemoteAnswerCallActivity activity, String text) {
		activity.durationText = text;
		return text;
	}

	public static Friend getFriend(RemoteAnswerCallActivity activity) {
		return activity.friend;
	}

	public static Friend setFriend(RemoteAnswerCallActivity activity, Friend friend) {
		activity.friend = friend;
		return friend;
	}

	public static RingtonePlayer getAudioRouter(RemoteAnswerCallActivity activity) {
		return activity.audioRouter;
	}

	public static AudioManager getAudioManager(RemoteAnswerCallActivity activity) {
		return activity.audioManager;
	}

	public static Vibrator getVibrator(RemoteAnswerCallActivity activity) {
		return activity.vibrator;
	}

	public static Handler getUiHandler(RemoteAnswerCallActivity activity) {
		return activity.uiHandler;
	}

	public static boolean isCallConnected(RemoteAnswerCallActivity activity) {
		return activity.callConnected;
	}

	public static AppState getCallState(RemoteAnswerCallActivity activity) {
		return activity.callState;
	}

	public static Timer getAnswerTimer(RemoteAnswerCallActivity activity) {
		return activity.answerTimer;
	}

	public static ElapsedTime getElapsedTime(RemoteAnswerCallActivity activity) {
		return activity.elapsedTime;
	}

	/** One second more on the shown running time. */
	public static void tickElapsed(RemoteAnswerCallActivity activity, ElapsedTime time) {
		time.seconds++;
		if (time.seconds >= 60) {
			time.seconds = 0;
			time.minutes++;
		}
		if (time.minutes >= 60) {
			time.minutes = 0;
			time.hours++;
		}
	}

	public static void dispatchClick(RemoteAnswerCallActivity activity, int id, View view) {
		activity.handleClick(id);
	}

	public static void triggerTick(RemoteAnswerCallActivity activity) {
		activity.tick();
	}

	public static void triggerRestoreDialPad(RemoteAnswerCallActivity activity) {
		activity.restoreDialPad();
	}

	public static void triggerCleanUp(RemoteAnswerCallActivity activity) {
		activity.endCallCleanup();
	}

	public static void triggerExit(RemoteAnswerCallActivity activity) {
		activity.exit();
	}

	/** A missed-call push for this call: it is given up. */
	public static void triggerRefuse(RemoteAnswerCallActivity activity) {
		activity.refuse();
	}

	public static void checkPasswordFor(RemoteAnswerCallActivity activity, String password) {
		activity.checkPassword(password);
	}

	public static void showKeyboardFor(RemoteAnswerCallActivity activity, EditText editText) {
		SoftKeyboardUtil.showSoftKeyboard(editText, activity);
	}

	public static void hideKeyboard(RemoteAnswerCallActivity activity, EditText editText) {
		activity.hideKeyboard(editText);
	}
}
