/*
 * Runs the incoming-call screen. It rings for a caller, can require the lock password before
 * answering, joins the call session once the user answers, shows a running duration and
 * network-quality hints, and tears down on decline, hang-up, remote end or timeout. State lives in
 * public fields that the helper listener, task and handler objects reach through the static
 * accessors. Timer threads hand UI changes to uiHandler as Message objects. The activity sets
 * itself as CallMsgManage's delegate in onCreate, and initCallState starts a one-second heartbeat
 * timer whose per-second work is in onTick.
 */
package ws.cysano.im.ui.call;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.CallLogDao;
import app.core.call.CallRecord;
import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.core.callback.AccountLookup;
import app.broadcast.BroadcastActions;
import app.call.listeners.RingtonePlayer;
import app.call.listeners.CallPlusManager;
import app.call.listeners.ReceiveCallTimeoutTask;
import app.call.listeners.ReceiveCallPostTask;
import app.call.listeners.ReceiveCallConfirmListener;
import app.call.listeners.SpeakerphoneCheckTask;
import app.call.listeners.ReceiveCallKeypadListener;
import app.call.listeners.ReceiveCallTimerUpdateTask;
import app.call.listeners.KeypadLongClickListener2;
import app.call.listeners.ReceiveCallHandler;
import app.call.listeners.ReceiveCallResizeListener;
import app.ui.listeners.PasswordWatcher;
import app.call.listeners.CallEventReceiver;
import app.call.listeners.ReceiveCallTimerTask;
import app.call.listeners.ReceiveCallRefreshTask;
import app.call.listeners.ReceiveCallUpdateTask;
import app.call.listeners.ReceiveCallUpdateTaskAlt;
import app.call.listeners.ReceiveCallFinishTask;
import app.chat.voice.VoicePlaybackState;
import app.ui.adapters.DialAdapter;
import app.util.SoftKeyboardUtil;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.HandlerManager;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.JuNetworkStatistics;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.login_registe.ResizeLayout;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ReceiveCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Seconds between network-quality samples. onTick calls updateNetworkQuality whenever the
     * connected elapsedSeconds is a multiple of this, so with 3 the samples fall at 0, 3, 6, 9 and
     * so on. Second 0 counts because 0 % 3 is 0.
     */
    public int checkIntervalSeconds = 3;

    public GridView dialGrid;

    public EditText passwordEdit;
    public TextView lockNameText;
    public TextView lockStatusText;

    /**
     * Caller taken from the intent's friend extra in initCallState. When it is null, onCreate
     * plays no ringtone and exits at once, so most call paths assume it is set.
     */
    public Friend friend;
    public boolean passwordRequired;
    public boolean fromNotification;
    public CallRecord callLog;
    /**
     * Whole seconds since callStartDate, recomputed on each tick once connected.
     * reportCallDuration narrows it to int, and onMessageImageClick passes it on as the loop
     * extra.
     */
    public long elapsedSeconds;
    /**
     * Ticks counted while the call is not yet connected. onTick declines the call as missed when
     * this reaches exactly 31.
     */
    public long calleeWaitSeconds;
    /**
     * Gate for sendQualityMessage. initViews sets it true; onRemoteHold and onAutoCallEnd clear it
     * so no quality hint is posted after the call ends.
     */
    public boolean allowQualityCheck;
    public long streamId;
    public CallPlusManager dataManager;

    public Context appContext;
    public final int signalCode = 11;
    /**
     * Receives every UI message posted from timer threads. onCreate registers it under key 110,
     * and exitActivity drops that same key.
     */
    public Handler uiHandler = new ReceiveCallHandler(this);

    /**
     * Call-state flags, all given their ringing-state values in initViews. callConnected turns
     * true only in onStreamCreated. ringing gates both the refuse signal in onDecline and the
     * session join in answerCall. missedCallPending gates the missed-call log update in onDecline.
     */
    public boolean callConnected;
    public boolean ringing;
    public boolean missedCallPending;
    public boolean answered;
    public boolean missedCallFlag;
    public boolean calleeBusy;
    public boolean keyboardVisible;
    public boolean canDisconnect;
    public boolean roundTripChecked;
    /**
     * connectionAlive is cleared by onDisconnected and set again by onReconnected; answerCall
     * refuses to join while it is false. inReconnect marks that a disconnect was seen, so a later
     * stream creation or reconnect restores the call instead of starting it.
     */
    public boolean connectionAlive;
    public boolean inReconnect;
    public boolean pendingAutoEnd;

    public boolean hasUnreadMessage;

    /**
     * Duration text that endActiveCall stores as the call log status. Short mm:ss values are
     * padded there to hh:mm:ss.
     */
    public String durationText = "00:00:00";
    /**
     * Consecutive failed round-trip probes. The first failure posts a warning, the second ends the
     * call, and onRoundtripOk resets it to 0. Any nonzero count forces loss level 3 in
     * sendQualityMessage.
     */
    public int roundTripFailCount;

    public Date now;
    /**
     * Set in onStreamCreated just before callConnected becomes true, because onTick subtracts it
     * from the current time once callConnected is set.
     */
    public Date callStartDate;

    public int qualityStep = 1;
    public int lossRateThreshold = 56;
    public float defaultRatio = 21.2f;

    /**
     * Hold and mute exclude each other: turning hold on clears mute, and turning mute on clears
     * hold and sends unHold.
     */
    public boolean muted;
    public boolean held;
    /**
     * Acquired in initCallState and released in onDestroy; the null check there covers an activity
     * destroyed before acquisition.
     */
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Delay in seconds before ReceiveCallTimeoutTask runs after the remote end, the auto end or a
     * failed join; scheduleDelayedPopup turns the default 3 into 3000 ms.
     */
    public long popupDelaySeconds = 3;
    public boolean speakerOn;
    public Timer speakerCloseTimer;

    /**
     * Period of ReceiveCallFinishTask while reconnecting. With 10 the task runs at once and then
     * every 10000 ms until onReconnected cancels the timer.
     */
    public long disconnectPeriodSeconds = 10;
    public Timer reconnectTimer;
    /**
     * Connected seconds between round-trip probes. With 15, probes go out at 15, 30, 45 and so on,
     * plus the extra early probe that onTick sends at second 1.
     */
    public int roundTripIntervalSeconds = 15;
    /**
     * cleanupAndExit cancels the round-trip, heartbeat and popup timers together with
     * reconnectTimer. onTick cancels a pending round-trip timer before replacing it.
     */
    public Timer roundTripTimer;
    public Timer heartbeatTimer;
    public Timer popupDelayTimer;
    /**
     * These listeners are built with this activity at field initialisation. initViews attaches the
     * watcher to passwordEdit and hands the two keypad listeners to DialAdapter.
     */
    public TextWatcher passwordWatcher = new PasswordWatcher(this);
    public View.OnClickListener keypadClickListener = new ReceiveCallKeypadListener(this);
    public View.OnLongClickListener keypadLongClickListener = new KeypadLongClickListener2(this);
    public int defaultTimeout = 10;
    public float defaultScale = 10f;

    /**
     * Boxed level set by computePacketLossLevel to 0 through 4, or forced to 3 by a failed probe.
     * It must hold a value before sendQualityMessage switches on it, since unboxing a null Integer
     * throws NullPointerException.
     */
    public Integer packetLossLevel;
    public RingtonePlayer ringPlayer;
    public JuNetworkStatistics networkStatistics;

    public TextView nameText;
    public TextView stateText;
    public TextView timeText;
    public TextView tipText;
    public TextView kexinIdText;
    public ImageView phoneImage;

    public ImageView speakerImage;
    public ImageView muteImage;
    public ImageView holdImage;
    public ImageView messageImage;
    public ImageView unreadImage;

    public RelativeLayout controlPanelLayout;
    public RelativeLayout dialLayout;
    public RelativeLayout receivePhoneLayout;
    public RelativeLayout endButtonLayout;
    public RelativeLayout topInclude;
    public RelativeLayout declineLayout;
    public RelativeLayout answerLayout;
    public RelativeLayout nearEarLayout;
    public RelativeLayout callControlLayout;

    public AnimationDrawable ringAnimation;
    public Button switchButton;
    public DialAdapter dialAdapter;

    public AudioManager audioManager = null;
    public Vibrator vibrator = null;


    /**
     * Shared CallMsgManage instance that does signalling, session and media work. Each end path
     * resets its delegate so events stop reaching this activity.
     */
    public CallMsgManage callMsgManager;
    public AppState callSession;

    /**
     * A single receiver registered for five actions in registerCallReceivers. Because it is one
     * instance, the single unregisterReceiver in onDestroy removes all five registrations.
     */
    public BroadcastReceiver callStateReceiver;
    /**
     * Registered in onResume and unregistered in onStop, so the proximity blanking only works
     * while the screen is in front.
     */
    public ProximitySensorListener sensorListener;

    /**
     * hh:mm:ss counter advanced by incrementElapsed. endCallCleanup sets it to null when it stops
     * the heartbeat.
     */
    public ElapsedTime elapsedTime = new ElapsedTime();

    /**
     * Static accessors and forwarders that let the helper listener, task and handler classes read
     * these fields and call these methods. Each one only reads, writes or delegates, and each
     * setter returns the value it stored.
     */
    public static Button getSwitchButton(ReceiveCallActivity activity) {
        return activity.switchButton;
    }

    public static GridView getDialGrid(ReceiveCallActivity activity) {
        return activity.dialGrid;
    }

    public static boolean isCallConnected(ReceiveCallActivity activity) {
        return activity.callConnected;
    }

    public static RingtonePlayer getRingPlayer(ReceiveCallActivity activity) {
        return activity.ringPlayer;
    }

    public static AudioManager getAudioManager(ReceiveCallActivity activity) {
        return activity.audioManager;
    }

    public static Vibrator getVibrator(ReceiveCallActivity activity) {
        return activity.vibrator;
    }

    public static TextView getTipText(ReceiveCallActivity activity) {
        return activity.tipText;
    }

    public static TextView getLockStatusText(ReceiveCallActivity activity) {
        return activity.lockStatusText;
    }

    public static ImageView getMessageImage(ReceiveCallActivity activity) {
        return activity.messageImage;
    }

    public static Friend getFriend(ReceiveCallActivity activity) {
        return activity.friend;
    }

    public static ImageView getPhoneImage(ReceiveCallActivity activity) {
        return activity.phoneImage;
    }

    public static ElapsedTime getElapsedTime(ReceiveCallActivity activity) {
        return activity.elapsedTime;
    }

    public static Handler getUiHandler(ReceiveCallActivity activity) {
        return activity.uiHandler;
    }

    public static void doTick(ReceiveCallActivity activity) {
        activity.onTick();
    }

    public static void doCleanupAndExit(ReceiveCallActivity activity) {
        activity.cleanupAndExit();
    }

    public static void doShowPasswordPad(ReceiveCallActivity activity) {
        activity.showPasswordPad();
    }

    public static TextView getStateText(ReceiveCallActivity activity) {
        return activity.stateText;
    }

    public static TextView getTimeText(ReceiveCallActivity activity) {
        return activity.timeText;
    }

    public static EditText getPasswordEdit(ReceiveCallActivity activity) {
        return activity.passwordEdit;
    }

    public static void doExit(ReceiveCallActivity activity) {
        activity.exitActivity();
    }

    public static String getDurationText(ReceiveCallActivity activity) {
        return activity.durationText;
    }

    public static RingtonePlayer setRingPlayer(ReceiveCallActivity activity, RingtonePlayer player) {
        activity.ringPlayer = player;
        return player;
    }

    public static void doHideKeyboard(ReceiveCallActivity activity, EditText editText) {
        activity.hideKeyboard(editText);
    }

    public static Friend setFriend(ReceiveCallActivity activity, Friend friend) {
        activity.friend = friend;
        return friend;
    }

    public static String setDurationText(ReceiveCallActivity activity, String text) {
        activity.durationText = text;
        return text;
    }

    public static void doHandleClick(ReceiveCallActivity activity, int btnId, View view) {
        activity.handleClickEvent(btnId, view);
    }

    public static void doCheckPassword(ReceiveCallActivity activity, String password) {
        activity.checkPassword(password);
    }

    public static void doShowKeyboard(ReceiveCallActivity activity, EditText editText) {
        activity.showKeyboard(editText);
    }

    public static void doAnswer(ReceiveCallActivity activity, View view) {
        activity.onAnswerClicked(view);
    }

    public static void doIncrementElapsed(ReceiveCallActivity activity, ElapsedTime time) {
        activity.incrementElapsed(time);
    }


    /**
     * Order matters here. Views are bound before initCallState writes to them, and friend only
     * exists after initCallState has read the intent, so the ringtone check comes after both. The
     * sensor listener is built last but before onResume, which always follows onCreate and
     * registers it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call);
        // Publishes this activity as the current activity and context before any view or call
        // setup runs.
        ActivityContextHolder.activity = this;
        ActivityContextHolder.context = this;
        appContext = this;
        dataManager = CallPlusManager.getInstance();
        callMsgManager = CallMsgManage.getInstance();
        callMsgManager.setDelegate(this);
        callSession = AppState.getInstance(this);
        // onDestroy clears isRefreshing and isLinked again, so these session flags stay true only
        // while this screen exists.
        callSession.isRefreshing = true;
        callSession.isLinked = true;
        callSession.getSettings().smsStatus = 0;
        HandlerManager.registerHandler(110, uiHandler);
        initViews();
        initCallState();

        if (friend != null) {
            ringPlayer = RingtonePlayer.getInstance();
            ringPlayer.playContactRingtone(appContext, friend.kID);
        }

        // Stamps CallPlusManager.callStatus with the current time in yyyy-MM-dd HH:mm:ss form.
        final SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date_ = inFormat.format(new Date());
        CallPlusManager.getInstance().callStatus = date_;

        registerCallReceivers();
        CallPlusManager.getInstance().createCallPendingIntent("receivecall");
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        AppState.getInstance().isGroupSync = false;

        sensorListener = new ProximitySensorListener();

        // With no caller there is nothing to answer. Notification 200 is cancelled and the screen
        // closes, although initCallState has already started the heartbeat and taken the wake
        // lock; onDestroy releases the lock.
        if (friend == null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(200);
            hideKeyboard(passwordEdit);
            exitActivity();
        }
    }

    /**
     * Last step of the decline, hang-up and refuse paths. It drops handler key 110 and finishes;
     * onDestroy then restores audio, clears the session flags, unregisters the receiver and
     * releases the wake lock.
     */
    public final void exitActivity() {
        HandlerManager.unregisterHandler(110);
        ReceiveCallActivity.this.finish();
    }


    /**
     * ringPlayer is fetched only when a caller was supplied or on decline, so it can still be null
     * here. The receiver and the wake lock are each checked for null before being released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != ringPlayer) {
            ringPlayer.restoreAudioState();
        }
        VoicePlaybackState.recordingActive = false;
        callSession.isRefreshing = false;
        callSession.isLinked = false;
        if (null != callStateReceiver) {
            unregisterReceiver(callStateReceiver);
        }
        if (null != wakeLock) {
            wakeLock.release();
        }
    }

    /**
     * Volume keys change the music stream through RingtonePlayer's audio manager and consume the
     * event by returning true. Home is only logged, and every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Logger.info("kexinVoip", "******点击过home键*******");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            RingtonePlayer.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            RingtonePlayer.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        VoicePlaybackState.recordingActive = true;
        sensorListener.registerSensor();
    }

    @Override
    public void onStop() {
        super.onStop();
        sensorListener.unregisterSensor();
    }

    /**
     * Back sends the whole task to the background instead of finishing, so the ring or the active
     * call continues.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        handleClickEvent(view.getId(), view);
    }

    /**
     * Maps a view id to its action. Both onClick and the static doHandleClick route through here,
     * and ids not listed are ignored.
     */
    public final void handleClickEvent(int btnId, View btnView) {
        switch (btnId) {
            case R.id.switch_btn:
                onSwitchClick(btnView);
                break;

            case R.id.boottom_decline_relativelayout:
                onDecline();
                break;

            case R.id.boottom_answer_relativelayout:
                onAnswerClicked(btnView);
                break;

            case R.id.control_panel_end_btn:
                endActiveCall();
                break;

            case R.id.call_mute_imageview:
                onMuteClick();
                break;

            case R.id.call_speaker_imageview:
                onSpeakerClick();
                break;

            case R.id.call_hold_imageview:
                onHoldClick();
                break;

            case R.id.call_message_imageview:
                onMessageImageClick();
                break;

            case R.id.incall_decline_relativelayout:
                refuseIncomingCall();
                break;

            default:
                break;
        }
    }

    /**
     * Hides the switch button and the soft keyboard, runs ReceiveCallPostTask on a new timer
     * thread 200 ms later, and disables the soft keyboard for passwordEdit. A null view does
     * nothing.
     */
    private void onSwitchClick(View btnView) {
        if (btnView == null) {
            return;
        }
        switchButton.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) btnView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    btnView.getApplicationWindowToken(), 0);
        }

        Timer timer = new Timer();
        timer.schedule(new ReceiveCallPostTask(this), 200L);
        switchButton.setVisibility(View.GONE);
        SoftKeyboardUtil.disableSoftKeyboard(ReceiveCallActivity.this, passwordEdit);
    }

    /**
     * Ends a call that was never answered. It stops the ring and the heartbeat, updates the
     * missed-call log, signals the caller only while still ringing, then resets settings,
     * broadcasts the end-call action and exits. onTick also calls it on the 31-second ring
     * timeout.
     */
    public void onDecline() {
        Logger.info("kexinVoip", "****callee view Decline:ReceiveCallActivity****");
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        ringPlayer = RingtonePlayer.getInstance();
        // Neither normal nor silent: the phone is vibrating, so stop the vibrator too
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            ringPlayer.stopRingtone();
            vibrator.cancel();
        } else {
            ringPlayer.stopRingtone();
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        // The log row changes only on a user decline. On timeout, missedCallFlag is already true,
        // so the missed row that initCallState inserted is left as it is. A decline first sets
        // status and direction, then calls callLog.delete with this activity.
        if (missedCallPending) {
            missedCallPending = false;
            if (!missedCallFlag) {
                if (callLog != null) {
                    callLog.status = "missed";
                    callLog.direction = 1;
                    callLog.delete(this);
                }
            }
        }
        // On timeout onTick clears ringing first, so no refuse signal goes out. A user decline
        // while still ringing sends CallInvite_Type_Refuse to the caller.
        if (ringing) {
            ringing = false;
            callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_Refuse);
        }
        callMsgManager.setDelegateToNil();
        AppState.getInstance().getSettings().reset();
        BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, this);
        hideKeyboard(passwordEdit);
        exitActivity();
    }

    /**
     * Teardown that also releases the ringtone audio session, so ringPlayer must be set. Reporting
     * the duration, updating the log and stopping media and the session happen only for a
     * connected call; the delegate, settings reset, broadcast and exit happen in every case.
     */
    public void endCallCleanup() {
        missedCallPending = false;
        ringPlayer.stopRingtone();
        ringPlayer.releaseAudioSession();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            elapsedTime = null;
        }
        if (callConnected) {
            reportCallDuration();
            recordCallState(durationText, 0);
            callMsgManager.stopPlaying();
            callMsgManager.stopRecording();
            callMsgManager.leaveSession();
            callMsgManager.setDelegateToNil();
        }
        callMsgManager.setDelegateToNil();
        callSession.getSettings().reset();
        BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, this);
        hideKeyboard(passwordEdit);
        exitActivity();
    }

    /**
     * Reads the statistics for streamId into networkStatistics, passing false as the second
     * argument. computePacketLossLevel reads the result, so this must run first, as
     * updateNetworkQuality does.
     */
    public void fetchNetworkStatistics() {
        networkStatistics = Jucore.getInstance().getSessionInstance().GetNetworkStatistics(streamId, false);
    }

    /**
     * Buckets the average loss rate into levels 0 to 4, using exclusive upper bounds 52, 103, 154
     * and 205. The peer-to-peer rate is used unless it equals -1, in which case the cloud rate is
     * used. For example, a p2p rate of 120 is not below 103 but is below 154, giving level 2; a
     * p2p rate of -1 with a cloud rate of 30 gives level 0.
     */
    public void computePacketLossLevel() {
        int p2pLoss = networkStatistics.p2p_avergagePacketLossRate;
        if (-1 != p2pLoss) {
            if (52 > p2pLoss) {
                packetLossLevel = 0;
            } else if (103 > p2pLoss) {
                packetLossLevel = 1;
            } else if (154 > p2pLoss) {
                packetLossLevel = 2;
            } else if (205 > p2pLoss) {
                packetLossLevel = 3;
            } else {
                packetLossLevel = 4;
            }
        } else {
            Logger.info("kexinVoip", "cloud_avergagePacketLossRate =" + networkStatistics.cloud_avergagePacketLossRate);
            int cloudLoss = networkStatistics.cloud_avergagePacketLossRate;
            if (52 > cloudLoss) {
                packetLossLevel = 0;
            } else if (103 > cloudLoss) {
                packetLossLevel = 1;
            } else if (154 > cloudLoss) {
                packetLossLevel = 2;
            } else if (205 > cloudLoss) {
                packetLossLevel = 3;
            } else {
                packetLossLevel = 4;
            }
        }
    }

    /**
     * Posts what=signalCode to uiHandler. arg1 is 1 for levels 0 and 1, 2 for level 2, 3 for
     * levels 3 and 4, and 5 for any other value. Nothing is posted unless the app is busy and
     * quality checks are still allowed. Example: level 1 with one failed probe becomes level 3, so
     * arg1 is 3.
     */
    public void sendQualityMessage() {
        if (AppState.getInstance().isBusy && allowQualityCheck) {
            // A failed round trip always reports poor quality
            if (roundTripFailCount > 0) {
                packetLossLevel = 3;
            }
            Message msg = uiHandler.obtainMessage();
            msg.what = signalCode;
            switch (packetLossLevel) {
                case 0:
                case 1:
                    msg.arg1 = 1;
                    uiHandler.sendMessage(msg);
                    break;
                case 2:
                    msg.arg1 = 2;
                    uiHandler.sendMessage(msg);
                    break;
                case 3:
                case 4:
                    msg.arg1 = 3;
                    uiHandler.sendMessage(msg);
                    break;
                default:
                    msg.arg1 = 5;
                    uiHandler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Shows the other-call message in place of the timer. hideCalleeBusy and onReconnected read
     * calleeBusy to decide which of the two texts to show.
     */
    public void onCalleeBusy() {
        calleeBusy = true;
        stateText.setText(R.string.the_callee_is_on_another_call);
        stateText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
    }


    /**
     * This stops audio and the round-trip check, leaves the session and drops the delegate. It
     * disables answering if the call was not yet answered. It then posts message 7 (the call
     * ended) and schedules the delayed task after popupDelaySeconds.
     */
    public void onRemoteHold() {
        Logger.info("kexinVoip", "***接听方收到挂断电话命令的处理***");
        if (!answered) {
            answerLayout.setClickable(false);
            answerLayout.setEnabled(false);
        }
        // With ringing and missedCallPending cleared, a later onDecline would neither send a
        // refuse signal nor touch the call log. The screen stays open until the delayed task
        // scheduled at the end of this method runs.
        ringing = false;
        missedCallPending = false;
        pendingAutoEnd = false;
        allowQualityCheck = false;
        Message message = uiHandler.obtainMessage();
        message.what = 7;
        uiHandler.sendMessage(message);
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (null != roundTripTimer) {
            roundTripTimer.cancel();
            roundTripTimer = null;
        }
        callMsgManager.stopPlaying();
        callMsgManager.stopRecording();
        callMsgManager.leaveSession();
        callMsgManager.setDelegateToNil();
        AppState.getInstance().getSettings().reset();
        BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, this);
        scheduleDelayedPopup(popupDelaySeconds);
    }

    /**
     * Starts reconnect handling only while canDisconnect is set. It marks the link down so
     * answerCall will not join, and replaces any existing reconnect timer with one that runs
     * ReceiveCallFinishTask at once and then every disconnectPeriodSeconds.
     */
    public void onDisconnected() {
        Logger.info("kexinVoip", "**** callee view Disconnect:ReceiveCallActivity ****");
        if (canDisconnect) {
            inReconnect = true;
            connectionAlive = false;
            if (null != reconnectTimer) {
                reconnectTimer.cancel();
                reconnectTimer = null;
            }
            reconnectTimer = new Timer("disConnStart");
            reconnectTimer.schedule(new ReceiveCallFinishTask(this), 0L, 1000L * disconnectPeriodSeconds);
        }
    }

    /**
     * Reason 0 retries by subscribing to the stream. Any other reason clears ringing and
     * missedCallPending, drops the delegate and schedules the delayed popup rather than exiting at
     * once.
     */
    public void onJoinCallSessionLost(int reason) {
        if (reason == 0) {
            Logger.info("kexinVoip", "***接听方JoinCallSessionLosed当reasion为零时调用subscribeStream***");
            callMsgManager.subscribeStream();
        } else {
            Logger.info("kexinVoip", "***接听方JoinCallSession失败，通话结束界面退出***");
            ringing = false;
            missedCallPending = false;
            callMsgManager.setDelegateToNil();
            scheduleDelayedPopup(popupDelaySeconds);
        }
    }

    /**
     * Local hang-up of a connected call. Durations of five or fewer characters are treated as
     * mm:ss and get an hours field, so 07:42 is logged as 00:07:42. The heartbeat is cancelled
     * before the report so no later tick changes elapsedSeconds.
     */
    private void endActiveCall() {
        if (durationText.length() <= 5) {
            durationText = "00:" + durationText;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        reportCallDuration();
        recordCallState(durationText, 0);
        // The end-call signal goes out before cleanup leaves the session and drops the delegate.
        callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_Endcall);
        cleanup();
        BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, this);
        hideKeyboard(passwordEdit);
        exitActivity();
    }

    /**
     * Shared media teardown used by endActiveCall: it resets settings, stops playback and
     * recording, leaves the session and drops the delegate.
     */
    private void cleanup() {
        AppState.getInstance().getSettings().reset();
        callMsgManager.stopPlaying();
        callMsgManager.stopRecording();
        callMsgManager.leaveSession();
        callMsgManager.setDelegateToNil();
    }

    private void unmutePlay() {
        callMsgManager.unMutePlay();
    }

    /**
     * Sends elapsedSeconds, narrowed to int, to the network handler. Any exception is printed and
     * swallowed, so the hang-up path goes on to log and exit.
     */
    public void reportCallDuration() {
        try {
            AppState.getInstance().getNetworkHandler().addPhoneCallTime(this, (int) elapsedSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The log status holds the duration text, and direction 0 marks the call as taken.
     */
    public void recordCallState(String duration, int state) {
        if (callLog != null) {
            callLog.status = duration;
            callLog.direction = 0;
            callLog.delete(this);
        }
    }

    /**
     * Blanks the call screen near the ear. The sensor manager comes from appContext when the
     * listener is built, so the listener must be created after onCreate sets appContext, as it is.
     */
    class ProximitySensorListener implements SensorEventListener {
        public Sensor proximitySensor;
        public SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        public float maxRange;

        public ProximitySensorListener() {
        }

        /**
         * Registers at most once: a non-null proximitySensor marks the listener as registered, so
         * repeated onResume calls add nothing. A device without a proximity sensor leaves it null
         * and registers nothing.
         */
        public void registerSensor() {
            if (sensorManager != null) {
                if (proximitySensor == null) {
                    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    if (proximitySensor != null) {
                        maxRange = proximitySensor.getMaximumRange();
                        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
                    }
                }
            }
        }

        /**
         * Setting proximitySensor back to null lets the next registerSensor look the sensor up and
         * register again.
         */
        public void unregisterSensor() {
            if (sensorManager != null) {
                if (proximitySensor != null) {
                    sensorManager.unregisterListener(this);
                    proximitySensor = null;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * A reading below the sensor's maximum range counts as near. For example, with a maxRange
         * of 5.0, a reading of 0.0 shows nearEarLayout and hides the controls, and a reading of
         * 5.0 restores them and clears full screen. Exceptions from the window or view updates are
         * printed and ignored.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event.values != null) {
                    if (event.values.length > 0) {
                        // Phone held to the ear: blank the screen
                        if (event.values[0] < maxRange) {
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            nearEarLayout.setVisibility(View.VISIBLE);
                            callControlLayout.setVisibility(View.GONE);
                        } else {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            nearEarLayout.setVisibility(View.GONE);
                            callControlLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One CallEventReceiver instance is registered once per action: connection state, join
     * session, create stream, join stream and the bottom-count update.
     */
    public void registerCallReceivers() {
        callStateReceiver = new CallEventReceiver(this);
        final IntentFilter updateCountIntentFilter = new IntentFilter(BroadcastActions.actionUpdateBottomCount);
        final IntentFilter connectionStateFilter = new IntentFilter(BroadcastActions.actionConnectState);
        final IntentFilter joinsessionFilter = new IntentFilter(BroadcastActions.actionCallReceiveJoinsession);
        final IntentFilter createStreamFilter = new IntentFilter(BroadcastActions.actionCreateStream);
        final IntentFilter joinStreamFilter = new IntentFilter(BroadcastActions.actionCallJoinStream);
        registerReceiver(callStateReceiver, connectionStateFilter);
        registerReceiver(callStateReceiver, joinsessionFilter);
        registerReceiver(callStateReceiver, createStreamFilter);
        registerReceiver(callStateReceiver, joinStreamFilter);
        registerReceiver(callStateReceiver, updateCountIntentFilter);
    }

    /**
     * Mutable hh:mm:ss counter. toString pads each field to at least two digits, so 1 hour, 2
     * minutes and 3 seconds print as 01:02:03, while hours of 100 or more print with three digits.
     */
    public class ElapsedTime {
        public int hours = 0;
        public int seconds = 0;
        public int minutes = 0;

        @Override
        public String toString() {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * Binds the views, sets this activity as click listener, restarts the ring animation and sets
     * every call flag to its ringing-state value. It must run after setContentView and before
     * initCallState, which uses these views.
     */
    public final void initViews() {
        dialGrid = (GridView) findViewById(R.id.dial_add_grid);
        dialAdapter = new DialAdapter(this, keypadClickListener, keypadLongClickListener);
        dialGrid.setAdapter(dialAdapter);
        switchButton = (Button) findViewById(R.id.switch_btn);
        declineLayout = (RelativeLayout) findViewById(R.id.boottom_decline_relativelayout);
        declineLayout.setOnClickListener(this);
        answerLayout = (RelativeLayout) findViewById(R.id.boottom_answer_relativelayout);
        answerLayout.setOnClickListener(this);
        controlPanelLayout = (RelativeLayout) findViewById(R.id.control_panel_relativelayout);
        dialLayout = (RelativeLayout) findViewById(R.id.call_dial_relativelayout);
        receivePhoneLayout = (RelativeLayout) findViewById(R.id.call_receivephone_relativelayout);
        topInclude = (RelativeLayout) findViewById(R.id.call_top_include);
        nameText = (TextView) topInclude.findViewById(R.id.call_name_textview);
        stateText = (TextView) topInclude.findViewById(R.id.call_state_textview);
        timeText = (TextView) topInclude.findViewById(R.id.call_time_textview);
        tipText = (TextView) topInclude.findViewById(R.id.call_tip_textview);
        kexinIdText = (TextView) topInclude.findViewById(R.id.call_kexin_id_textview);
        phoneImage = (ImageView) topInclude.findViewById(R.id.call_phone_imageview);
        RelativeLayout inCallDeclineLayout = (RelativeLayout) findViewById(R.id.incall_decline_relativelayout);
        inCallDeclineLayout.setOnClickListener(this);
        lockNameText = (TextView) findViewById(R.id.call_lock_name_textview);
        lockStatusText = (TextView) findViewById(R.id.call_lock_status_textview);
        passwordEdit = (EditText) findViewById(R.id.call_dial_password_edit);
        passwordEdit.addTextChangedListener(passwordWatcher);

        speakerImage = (ImageView) findViewById(R.id.call_speaker_imageview);
        speakerImage.setOnClickListener(this);

        muteImage = (ImageView) findViewById(R.id.call_mute_imageview);
        muteImage.setOnClickListener(this);

        holdImage = (ImageView) findViewById(R.id.call_hold_imageview);
        holdImage.setOnClickListener(this);

        messageImage = (ImageView) findViewById(R.id.call_message_imageview);
        messageImage.setOnClickListener(this);

        endButtonLayout = (RelativeLayout) findViewById(R.id.control_panel_end_btn);
        endButtonLayout.setOnClickListener(this);

        unreadImage = (ImageView) findViewById(R.id.call_message_unRead_imageview);

        nearEarLayout = (RelativeLayout) findViewById(R.id.control_hei_relativelayout);
        callControlLayout = (RelativeLayout) findViewById(R.id.control_call_relativelayout);

        // Calling stop before start restarts the ring animation from its first frame, even if it
        // was already running.
        ringAnimation = (AnimationDrawable) phoneImage.getBackground();
        ringAnimation.stop();
        ringAnimation.start();

        callConnected = false;
        ringing = true;
        missedCallPending = true;
        answered = false;
        missedCallFlag = false;
        calleeBusy = false;
        keyboardVisible = false;
        canDisconnect = true;
        roundTripChecked = true;
        allowQualityCheck = true;
        roundTripFailCount = 0;
        connectionAlive = true;

        // The root ResizeLayout reports size changes, such as the soft keyboard opening, to
        // ReceiveCallResizeListener.
        ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.receive_call_rl);
        resizeLayout.setOnResizeListener(new ReceiveCallResizeListener(this));
    }

    /**
     * Reads the intent, chooses between the lock-password screen and the plain answer screen,
     * inserts a missed-call log entry, starts the heartbeat and takes a wake lock.
     */
    public final void initCallState() {
        passwordRequired = ActivityStateUtil.isSecurityLocked();
        Intent intent = getIntent();
        friend = (Friend) intent.getSerializableExtra("friend");
        fromNotification = intent.getBooleanExtra("notification", false);
        // Coming from the notification, this cancels notification 200 and uses the call log passed
        // in the intent instead of inserting a new one.
        if (fromNotification) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(200);
            callLog = (CallRecord) intent.getSerializableExtra("callLog");
        }

        // Log the call as missed until it gets answered
        if (!fromNotification && !callSession.getSettings().callActive) {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate = dateFormat.format(new Date());
            if (friend != null) {
                callLog = new CallRecord(friend.kID, 1, "missed", currentDate, 1, friend.authorityId);
                callLog.insert(this);
            }
        }
        // callActive is set only after the check above, so a later run that still finds it true
        // inserts no second missed row. callCancelled is cleared for the new call.
        callSession.getSettings().callCancelled = false;
        callSession.getSettings().callActive = true;
        elapsedSeconds = 0;
        calleeWaitSeconds = 0;
        // The heartbeat starts before answering because onTick also counts the ring timeout. Its
        // first run is immediate and then it runs every 1000 ms.
        heartbeatTimer = new Timer("voipHeartbeatTimer");
        heartbeatTimer.schedule(new ReceiveCallTimerTask(this), 0L, 1000L);
        // Locked device: caller details are hidden and the dial layout is shown for the password.
        // With StrongPassword set, the text field gets focus, the number grid is hidden and
        // ReceiveCallRefreshTask runs after 1000 ms. Otherwise the grid stays and the soft
        // keyboard is disabled.
        if (passwordRequired) {
            if (friend != null) {
                lockNameText.setText(friend.getName());
            }
            if (SettingDatabase.getBooleanSetting("StrongPassword", this)) {
                passwordEdit.requestFocus();
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                dialGrid.setVisibility(View.GONE);
                Timer timer = new Timer();
                timer.schedule(new ReceiveCallRefreshTask(this), 1000L);
            } else {
                switchButton.setVisibility(View.GONE);
                SoftKeyboardUtil.disableSoftKeyboard(ReceiveCallActivity.this, passwordEdit);
            }
            topInclude.setVisibility(View.GONE);
            stateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            controlPanelLayout.setVisibility(View.GONE);
            dialLayout.setVisibility(View.VISIBLE);
            receivePhoneLayout.setVisibility(View.GONE);
        } else {
            if (friend != null) {
                nameText.setText(friend.getName());
                kexinIdText.setText("ID: " + String.valueOf(friend.kID));
                stateText.setText(getResources().getString(R.string.Key_6207_cysano_private_call));
            }
            stateText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            controlPanelLayout.setVisibility(View.GONE);
            dialLayout.setVisibility(View.GONE);
            receivePhoneLayout.setVisibility(View.VISIBLE);
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP with FULL_WAKE_LOCK turns the screen on for the incoming call even
        // from sleep. The tag is this class's canonical name.
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, ReceiveCallActivity.class.getCanonicalName());
        wakeLock.acquire();
    }


    /**
     * The first stream creation completes the answer. It stores the node ID, sends Confirm,
     * switches audio to mode 2, swaps the ring animation for a still icon, starts recording and
     * playback, and sets callStartDate before callConnected so onTick has a start date. Later
     * creations matter only during a reconnect, where they send EeConn and restart recording.
     */
    public void onStreamCreated(long streamId, int reason) {
        Logger.info("kexinVoip", "*****OnStreamCreate被叫方创建的streamID*******" + streamId);
        if (!callConnected) {
            CallMsgManage.self_NodeID = Jucore.getInstance().getSessionInstance().GetSelfNodeID();
            callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_Confirm);
            if (null != ringPlayer) {
                ringPlayer.stopRingtone();
            }
            ringPlayer.adjustVolumeForMode(2);
            Logger.info("kexinVoip", "********接听方开启录音和播放*********");
            ringAnimation.stop();
            phoneImage.setBackgroundResource(R.drawable.v_phone1);
            callMsgManager.startRecording();
            callMsgManager.startPlaying();
            callStartDate = new Date();
            callConnected = true;
            speakerCloseTimer = new Timer("closeSpeakerTimer");
            new SpeakerphoneCheckTask(this);
            stateText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
        } else {
            if (inReconnect) {
                callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_EeConn);
                callMsgManager.startRecording();
            }
        }
    }

    /**
     * Marks the link alive again so answerCall can join. After a disconnect it shows whichever of
     * the state and timer texts fits calleeBusy, cancels the ReceiveCallFinishTask timer and, for
     * a connected call, asks CallMsgManage to reconnect as callee.
     */
    public void onReconnected() {
        connectionAlive = true;
        if (inReconnect) {
            if (calleeBusy) {
                stateText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            } else {
                stateText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }
            if (null != reconnectTimer) {
                reconnectTimer.cancel();
                reconnectTimer = null;
            }
            if (callConnected) {
                callMsgManager.calleeReConnectToServer();
            }
        }
    }

    /**
     * Adds one second with carry. For example, 0:59:59 becomes 1:00:00: seconds wrap to 0 and add
     * a minute, which reaches 60 and wraps to add an hour. Hours never wrap.
     */
    public final void incrementElapsed(ElapsedTime elapsedTime) {
        elapsedTime.seconds++;
        if (elapsedTime.seconds >= 60) {
            elapsedTime.seconds = 0;
            elapsedTime.minutes++;
        }

        if (elapsedTime.minutes >= 60) {
            elapsedTime.minutes = 0;
            elapsedTime.hours++;
        }
    }


    /**
     * Per-second work. While connected, elapsedSeconds is recomputed from wall-clock time rather
     * than counted, and the formatted text goes to uiHandler as what 10, arg1 5, under the bundle
     * key time.
     */
    public final void onTick() {
        Message msg = uiHandler.obtainMessage();
        msg.what = 10;

        if (callConnected) {
            now = new Date();
            elapsedSeconds = (now.getTime() - callStartDate.getTime()) / 1000;
            String formatDuration = CallPlusManager.formatDuration(elapsedSeconds);
            msg.arg1 = 5;
            Bundle durationData = new Bundle();
            durationData.putString("time", formatDuration);
            msg.setData(durationData);
            uiHandler.sendMessage(msg);

            // At each multiple of roundTripIntervalSeconds, while the app is busy, a probe is sent
            // and ReceiveCallUpdateTask is set to run 10000 ms later unless onRoundtripOk cancels
            // it first. Any probe still pending is cancelled and replaced.
            if (0 != elapsedSeconds && 0 == elapsedSeconds % roundTripIntervalSeconds) {
                if (callSession.isBusy) {
                    if (null != friend) {
                        callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_SendRoundTrip);
                        if (roundTripTimer != null) {
                            roundTripTimer.cancel();
                            roundTripTimer = null;
                        }
                        roundTripTimer = new Timer("roundTripTimer");
                        ReceiveCallUpdateTask cu = new ReceiveCallUpdateTask(this);
                        roundTripTimer.schedule(cu, 10000L);
                    }
                }
            }
            // One extra probe goes out at second 1 with a 3000 ms wait and
            // ReceiveCallUpdateTaskAlt, so the link is checked early in the call.
            if (1 == elapsedSeconds) {
                if (callSession.isBusy && null != friend) {
                    Logger.info("kexinVoip", "第一秒的时候启动一次隔三秒后检测");
                    callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_SendRoundTrip);
                    if (roundTripTimer != null) {
                        roundTripTimer.cancel();
                        roundTripTimer = null;
                    }
                    roundTripTimer = new Timer("roundTripTimer");
                    ReceiveCallUpdateTaskAlt cua = new ReceiveCallUpdateTaskAlt(this);
                    roundTripTimer.schedule(cua, 3000L);
                }
            }

            if (0 == elapsedSeconds % checkIntervalSeconds) {
                updateNetworkQuality();
            }
        } else {
            // Before connection each tick adds one, and exactly at 31 the call is declined as
            // missed. missedCallFlag is set and ringing cleared first, so onDecline leaves the
            // missed row as it is and sends no refuse signal.
            calleeWaitSeconds++;
            Logger.info("kexinVoip", "***changeTimeLabelText电话接通前计时***");
            if (31 == calleeWaitSeconds) {
                Logger.info("kexinVoip", "Callee timeOut(31s),one missed call.");
                missedCallFlag = true;
                ringing = false;
                onDecline();
            }
        }
    }

    /**
     * Asks for microphone and storage permission with a ReceiveCallConfirmListener that holds this
     * view, and stops here when requestPermission returns false. Otherwise the answer button is
     * greyed and made unclickable so it cannot be tapped twice, the call controls replace the dial
     * and answer layouts, and answerCall runs.
     */
    public final void onAnswerClicked(View view) {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!requestPermission("ReceiveCallActivityBtn", "microphone", true, perms, new ReceiveCallConfirmListener(this, view))) {
            return;
        }

        if (view == null) return;
        view.setBackgroundResource(R.drawable.phone_green_button_dis);
        view.setClickable(false);

        controlPanelLayout.setVisibility(View.VISIBLE);
        dialLayout.setVisibility(View.GONE);
        receivePhoneLayout.setVisibility(View.GONE);

        answerCall();
    }

    public void updateNetworkQuality() {
        fetchNetworkStatistics();
        computePacketLossLevel();
        sendQualityMessage();
    }

    /**
     * Does nothing while the link is down. Otherwise it marks this caller's earlier missed calls
     * read when unConCall is positive, and stops the ring, plus the vibration outside normal and
     * silent modes. It joins the session only while still ringing, then sleeps one second on the
     * calling thread before enabling the end button.
     */
    public void answerCall() {
        Logger.info("kexinVoip", "**** callee view Answer:ReceiveCallActivity ****");
        if (!connectionAlive) {
            return;
        }
        if (null != friend) {
            if (friend.unConCall > 0) {
                CallLogDao.markMissedCallsReadByKId(this, friend.kID);
            }
        }

        answered = true;
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            ringPlayer.stopRingtone();
            vibrator.cancel();
        } else {
            ringPlayer.stopRingtone();
        }
        if (ringing) {
            callMsgManager.setDelegate(this);
            callMsgManager.joinCallSession();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        enableEndButton();
    }


    public void enableEndButton() {
        endButtonLayout.setEnabled(true);
    }

    /**
     * Opens the chat with this caller. The loop extra is -1 before connection and elapsedSeconds
     * after it, and the unread marker is cleared before the chat starts.
     */
    private void onMessageImageClick() {
        if (null == friend) {
            return;
        }
        Intent intent = new Intent(this, ChatListViewActivity.class);
        intent.putExtra("groupType", 0);
        intent.putExtra("groupId", "" + friend.userId);
        intent.putExtra("from", false);

        if (!callConnected) {
            intent.putExtra("loop", -1);
        } else {
            intent.putExtra("loop", elapsedSeconds);
        }
        intent.putExtra("fromPhoneActivity", "fromPhoneActivity");
        unreadImage.setVisibility(View.GONE);
        hasUnreadMessage = false;
        startActivity(intent);
    }

    /**
     * Toggles hold. Holding holds the stream, sends Hold and, if muted, unmutes and resets the
     * mute icon; resuming unholds the stream and sends unHold.
     */
    private void onHoldClick() {
        if (!held) {
            holdImage.setBackgroundResource(R.drawable.icon_hold_press);
            callMsgManager.holdStream(false);
            callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_Hold);
            if (muted) {
                muteImage.setBackgroundResource(R.drawable.icon_mute_gray);
                unmutePlay();
                muted = false;
            }
            held = true;
        } else {
            holdImage.setBackgroundResource(R.drawable.icon_hold);
            callMsgManager.unHoldStream(false);
            callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_unHold);
            held = false;
        }
    }

    /**
     * Speaker on selects audio mode 0 and off selects mode 2, the same mode onStreamCreated sets
     * when the call connects; the icon follows the state.
     */
    private void onSpeakerClick() {
        if (!speakerOn) {
            ringPlayer.adjustVolumeForMode(0);
            speakerOn = true;
            speakerImage.setBackgroundResource(R.drawable.icon_sound);
        } else {
            ringPlayer.adjustVolumeForMode(2);
            speakerOn = false;
            speakerImage.setBackgroundResource(R.drawable.icon_sound_press);
        }
    }

    /**
     * Muting calls mutePlay and also releases an active hold, sending unHold; unmuting calls
     * unMutePlay.
     */
    private void onMuteClick() {
        if (!muted) {
            muteImage.setBackgroundResource(R.drawable.icon_mute);
            muteImage();
            muted = true;
            if (held) {
                holdImage.setBackgroundResource(R.drawable.icon_hold);
                callMsgManager.unHoldStream(false);
                callMsgManager.sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_unHold);
                held = false;
            }
        } else {
            muteImage.setBackgroundResource(R.drawable.icon_mute_gray);
            unmutePlay();
            muted = false;
        }
    }

    /**
     * A probe was answered. This cancels the pending timeout task and resets the failure count, so
     * only consecutive failures lead toward ending the call.
     */
    public void onRoundtripOk() {
        Logger.info("kexinVoip", "4343 CheckRoundTrip");
        if (!calleeBusy) {
            boolean checked = roundTripChecked;
        }
        roundTripChecked = true;
        if (roundTripTimer != null) {
            roundTripTimer.cancel();
            roundTripTimer = null;
        }
        roundTripFailCount = 0;
    }

    /**
     * The first failure posts what 10, arg1 9 once. The second consecutive failure calls
     * onAutoCallEnd. A third or later failure does nothing more, because the check is for exactly
     * 2.
     */
    public void onRoundtripFailed() {
        Logger.info("kexinVoip", "*** caller view CheckRoundTripFailed ***");
        if (0 == roundTripFailCount) {
            Message message = uiHandler.obtainMessage();
            message.what = 10;
            message.arg1 = 9;
            uiHandler.sendMessage(message);
        }
        roundTripFailCount++;
        if (2 == roundTripFailCount) {
            Logger.info("kexinVoip", "******拨打方全程回值超时***接听方挂断电话*********");

            onAutoCallEnd();
        }
    }

    /**
     * Runs ReceiveCallTimeoutTask once after delaySeconds, converted to milliseconds, so 3 gives
     * 3000. Each call creates a new Timer and overwrites popupDelayTimer.
     */
    public void scheduleDelayedPopup(long delaySeconds) {
        popupDelayTimer = new Timer("popDelayTimeer");
        popupDelayTimer.schedule(new ReceiveCallTimeoutTask(this), delaySeconds * 1000);
    }

    /**
     * Final exit: it cancels the heartbeat, reconnect, round-trip and popup timers so none of
     * their tasks fires after finish, broadcasts the end-call action and exits. It leaves
     * CallMsgManage as it is.
     */
    public final void cleanupAndExit() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (null != reconnectTimer) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        if (null != roundTripTimer) {
            roundTripTimer.cancel();
            roundTripTimer = null;
        }
        if (null != popupDelayTimer) {
            popupDelayTimer.cancel();
            popupDelayTimer = null;
        }
        BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, this);
        hideKeyboard(passwordEdit);
        exitActivity();
    }

    /**
     * Undoes onCalleeBusy only when that state is set, bringing back the timer text.
     */
    public void hideCalleeBusy() {
        if (calleeBusy) {
            calleeBusy = false;
            stateText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decline from the in-call decline area. It always sends Refuse, and skips onDecline's
     * vibration, missed-log and delegate steps as well as the end-call broadcast.
     */
    public final void refuseIncomingCall() {
        ringPlayer.stopRingtone();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        CallMsgManage.getInstance().sendCallSignal(friend.userId, CallMsgManage.enum_CallInvite.CallInvite_Type_Refuse);
        AppState.getInstance().getSettings().reset();
        hideKeyboard(passwordEdit);
        exitActivity();
    }

    /**
     * Ends the call after repeated probe failures. It posts what 10, arg1 7, stops the heartbeat,
     * clears the call flags, tears down media and the session, and leaves the exit to the delayed
     * popup task.
     */
    public void onAutoCallEnd() {
        Logger.info("kexinVoip", "**** callee view autoCallEnd:ReceiveCallActivity****");
        allowQualityCheck = false;
        Message msg = uiHandler.obtainMessage();
        msg.what = 10;
        msg.arg1 = 7;
        uiHandler.sendMessage(msg);
        if (null != heartbeatTimer) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        boolean wasAnswered = answered;
        ringing = false;
        missedCallPending = false;
        pendingAutoEnd = false;
        boolean wasConnected = callConnected;

        AppState.getInstance().getSettings().reset();
        callMsgManager.stopPlaying();
        callMsgManager.stopRecording();
        callMsgManager.leaveSession();

        callMsgManager.setDelegateToNil();
        scheduleDelayedPopup(popupDelaySeconds);
    }

    private void muteImage() {
        callMsgManager.mutePlay();
    }

    /**
     * Swaps the number grid for the text password field. ReceiveCallTimerUpdateTask runs after 100
     * ms and the switch button appears. StrongPassword is saved as true so initCallState opens the
     * text field directly next time.
     */
    public final void showPasswordPad() {
        dialGrid.setVisibility(View.GONE);
        Timer timer = new Timer();
        timer.schedule(new ReceiveCallTimerUpdateTask(this), 100L);
        switchButton.setVisibility(View.VISIBLE);
        SoftKeyboardUtil.disableSoftKeyboardAdjust(ReceiveCallActivity.this, passwordEdit);
        SettingDatabase.saveSetting("StrongPassword", true, this);
    }

    /**
     * Ignores empty input and input shorter than 4 characters, so 123 returns silently. If
     * AccountLookup finds a match for the current user's recordId, the header and controls are
     * shown, the call is answered, the lock screen is told to close and the caller's name and ID
     * are filled in. A non-matching password changes nothing.
     */
    public final void checkPassword(String password) {
        if (DateTextUtil.isEmpty(password)) {
            return;
        }
        if (password.length() < 4) {
            return;
        }
        AccountLookup lookup = new AccountLookup();
        if (lookup.findAccount(password, callSession.getCurrentUser().recordId) != null) {
            hideKeyboard(passwordEdit);
            topInclude.setVisibility(View.VISIBLE);
            controlPanelLayout.setVisibility(View.VISIBLE);
            dialLayout.setVisibility(View.GONE);
            receivePhoneLayout.setVisibility(View.GONE);

            answerCall();
            BroadcastActions.sendBroadcast(BroadcastActions.actionCloseLockouter, this);
            nameText.setText(friend.getName());
            kexinIdText.setText("ID: " + String.valueOf(friend.kID));
        }
    }

    /**
     * SHOW_FORCED asks the input method to show the keyboard even though no user tap requested it.
     */
    public final void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides only while the input method is active, using the field's window token. The exit paths
     * call it with passwordEdit before finishing.
     */
    public final void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

}
