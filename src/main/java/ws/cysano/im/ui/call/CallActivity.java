/*
 * Runs the screen for a one-to-one voice call, from dialing through connection to teardown.
 * onCreate reads the friend from the launching intent, starts the calling tone and a one-second
 * heartbeat timer, and registers a broadcast receiver and a session callback. Signaling callbacks
 * such as onStreamCreated, onStreamJoined, onBusy, onRemoteHangUp, onDisconnected and the
 * round-trip checks update a set of shared boolean flags and start or stop media through
 * CallMsgManage. Each tick, onTimerTick reads those flags: before connection it counts down to a
 * timeout, and after connection it measures the duration, sends periodic round-trip probes and
 * refreshes the network-quality icon. Label changes are posted as messages to CallHandler, and
 * every end path tears down media and the session, saves the call record and finishes through
 * popViewController or finishCall.
 */
package ws.cysano.im.ui.call;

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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import app.broadcast.BroadcastActions;
import app.telvivex.db.CallLogDao;
import app.core.AppState;
import app.model.net.ActivityContextHolder;
import app.core.call.CallRecord;
import app.ui.adapters.DialPadAdapter;
import app.call.listeners.CallActivityDelayThread;
import app.call.listeners.CallActivityTimerTask;
import app.call.listeners.CallAudioRouteRefreshTask;
import app.call.listeners.CallAudioRouteTask;
import app.call.listeners.CallBroadcastReceiver;
import app.call.listeners.CallPlusManager;
import app.call.listeners.CallRefreshTask;
import app.call.listeners.CallUpdateTask;
import app.call.listeners.CallUpdateTimerTask;
import app.call.listeners.RingtonePlayer;
import app.chat.voice.VoicePlaybackState;
import app.util.ClickGuard;
import app.util.HandlerManager;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.Types.DataStructs.JuNetworkStatistics;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.CallMsgManage.enum_CallInvite;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Implements View.OnClickListener so that every control registered in initViews reaches
 * handleButtonClick through onClick; the public fields and the static accessors at the bottom
 * expose call state to the listener, timer and receiver objects that are built with this activity.
 */
public class CallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Callback obtained from Jucore in onCreate and registered back with it; onDestroy unregisters
     * it.
     */
    public ISessionCallback sessionCallback;
    public Jucore jucore;
    public DialPadAdapter dialAdapter;

    public RelativeLayout controlPanelLayout;
    public RelativeLayout dialLayout;
    public GridView dialGrid;
    public RelativeLayout receivePhoneLayout;
    public RelativeLayout topLayout; //show the friend name or error msg when call
    public TextView nameText;//for showing friend's name
    public TextView stateText;// for showing  call state
    public TextView timeText;// for showing  talking elapsed time
    public TextView tipText;// for showing  tip info when call
    public ImageView lockIcon;

    public ImageView phoneIcon;
    public RelativeLayout endCallButton;

    public ImageView messageButton;
    public ImageView holdButton;
    public ImageView speakerButton;
    public ImageView muteButton;

    public RelativeLayout hiddenControlLayout;
    public RelativeLayout normalControlLayout;

    public TextView kexinIdText;

    public ImageView unreadIcon;
    /**
     * Whole seconds since callStartTime, recomputed on every connected tick; it stays 0 before
     * connection and is sent as the "loop" extra to the chat screen.
     */
    public long callDuration;
    /**
     * muted, speakerOn and onHold mirror the button backgrounds; handleButtonClick keeps hold and
     * mute from both being true at once.
     */
    public boolean muted;
    public boolean speakerOn;
    public boolean onHold;

    public String calleeName;
    public Friend friend;
    /**
     * Fallback id from the intent, used to look the friend up again when friend is null.
     */
    public long friendKId;
    /**
     * Set in onCreate and cleared when the user opens the chat screen; on a dial timeout it
     * chooses between finishing at once (still set) and a delayed finish (cleared).
     */
    public boolean ringing;
    /**
     * Set by onCalleeBusy and cleared by clearCalleeBusy; while it is set, quality updates keep
     * the "on another call" text instead of showing the timer.
     */
    public boolean calleeBusy;

    /**
     * Becomes true only when media starts in onStreamCreated (callee side) or onStreamJoined
     * (caller side); it switches onTimerTick from the dial countdown to duration counting and
     * decides whether a record is saved.
     */
    public boolean callConnected;
    /**
     * Cleared by every end path; returnToPreviousPage sends end-call signals only while it and
     * streamJoined are both true.
     */
    public boolean callerWaiting;
    /**
     * Cleared on end; returnToPreviousPage saves the record only while it is true and clears it
     * first, so the save happens once.
     */
    public boolean callActive;
    public boolean roundTripChecked;
    /**
     * Set when an audio interruption put the call on hold, so that onAudioInterruptFinish toggles
     * hold back off.
     */
    public boolean audioInterrupted;
    /**
     * Starts true in onCreate; sendInviteIfNeeded sends the invite once and clears it, and
     * onRefuseSilent clears it without sending.
     */
    public boolean pendingInvite;
    /**
     * Set on the first onStreamCreated; after that, onStreamCreated treats later calls as
     * reconnection or acceptance, and onReconnected only reconnects once it is set.
     */
    public boolean streamJoined;
    /**
     * Set by onAutoAnswerSent; it selects the callee branches in onStreamCreated and
     * onReconnected.
     */
    public boolean calleeAccepted;
    /**
     * Set by onAutoAnswerSent so that the next onStreamJoined creates this side's stream instead
     * of starting media.
     */
    public boolean pendingCreate;
    public boolean autoAnswered;
    /**
     * Gate for sendNetworkQualitySignal; the end paths clear it so that no quality icon update
     * follows a hang-up.
     */
    public boolean signalingReady;

    /**
     * Consecutive failed round-trip probes; onRoundTripOk resets it to 0, and onRoundTripFailed
     * ends the call when it reaches 2.
     */
    public int roundTripFails;
    /**
     * Quality level 0..4 written by computeNetworkQuality; sendNetworkQualitySignal unboxes it in
     * a switch, so computeNetworkQuality must run first, which updateNetworkQuality ensures.
     */
    public Integer networkQuality;
    /**
     * Set by onDisconnected; while it is true, onStreamCreated takes the reconnection branch.
     */
    public boolean reconnecting;
    /**
     * Ticks counted before connection; onTimerTick times out when it reaches connectTimeoutSec.
     */
    public long dialSeconds;
    public Date callStartTime;
    public Date callEndTime;
    /**
     * Last formatted duration, for example "05:12"; end paths prefix "00:" when it has 5 or fewer
     * characters, and handler message 7 sets it to null after saving so the record is not saved
     * again there.
     */
    public String elapsedText = "00:00:00";
    /**
     * heartbeatTimer drives onTimerTick, disconnectTimer repeats CallUpdateTask after a drop,
     * roundTripTimer waits for a probe answer, and popDelayTimer finishes the screen later;
     * cancelTimers stops all four.
     */
    public Timer heartbeatTimer;
    public Timer disconnectTimer;
    public Timer roundTripTimer;
    /**
     * Fires a one-shot audio-route task 500 ms after connection; only onDestroy cancels it.
     */
    public Timer closeSpeakerTimer;
    public Timer popDelayTimer;

    public AppState voipCore;
    public CallPlusManager timeHelper;// formats call time
    public CallRecord callRecord;

    public AnimationDrawable ringAnimation;
    public CallMsgManage callMsgManager;
    public RingtonePlayer audioRouter;

    public long sessionId;
    public long streamId;

    public MediaPlayer ringtonePlayer;
    public BroadcastReceiver callReceiver;

    public Context appContext;

    public JuNetworkStatistics networkStats;
    public ProximityListener proximityListener;

    public int callMode = 0;
    /**
     * Seconds to wait for an answer; one tick counts as one second.
     */
    public int connectTimeoutSec = 56;
    /**
     * busyPopDelay and endPopDelay are seconds; schedulePopDelay and autoEndCall multiply them by
     * 1000.
     */
    public long busyPopDelay = 21;
    public long endPopDelay = 3;
    /**
     * Period in seconds of CallUpdateTask after a disconnect: the first run comes 20 s after
     * onDisconnected, then every 20 s.
     */
    public long disconnectInterval = 20;
    /**
     * A probe is sent when the connected duration is a nonzero multiple of this value: at 15, 30,
     * 45 s and so on.
     */
    public int roundTripInterval = 15;
    public int retryLimit = 10;
    public float sensorThreshold = 10;
    /**
     * Network quality is refreshed when the connected duration is a multiple of this value,
     * including second 0.
     */
    public int heartbeatEvery = 3;

    /**
     * Cycles 1, 2, 3 and picks the calling1/calling2/calling3 text each dialing tick.
     */
    public int dialingDots = 1;
    /**
     * Created during construction on the main thread, so its messages are handled there; it is
     * registered under key 100 in onCreate.
     */
    public Handler handler = new CallHandler(this);
    /**
     * Cleared by onCallEnded so that the dialing animation no longer overwrites "Call Ended".
     */
    public boolean sendTimerMessages = true;

    public void setSessionIdValue(long value) {
        sessionId = value;
    }

    /**
     * Holds the activity through a SoftReference and drops every message once the activity is gone
     * or finishing. Codes: 7 shows call ended, 10 carries a status sub-code in arg1, 12 carries a
     * quality level in arg1, and 15 and 16 mark the start and end of an audio interruption.
     */
    private static class CallHandler extends Handler {
        public SoftReference<CallActivity> activityRef;

        public CallHandler(CallActivity activity) {
            activityRef = new SoftReference<CallActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CallActivity activity = activityRef.get();
            // Guards against delayed messages, such as the 3 s pop or the 9 s repost, that arrive
            // after finish().
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
            // Posted by onCallEnded. A ringer mode that is neither normal nor silent (vibrate)
            // also releases the audio session; the other two modes only stop the ringtone.
            case 7:
                if (!activity.callConnected) {
                    if (RingtonePlayer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                        if (RingtonePlayer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                            activity.audioRouter.stopRingtone();
                            activity.audioRouter.releaseAudioSession();
                        } else {
                            activity.audioRouter.stopRingtone();
                        }
                    } else {
                        activity.audioRouter.stopRingtone();
                    }
                    activity.stateText.setVisibility(View.VISIBLE);
                    activity.timeText.setVisibility(View.GONE);
                    activity.tipText.setVisibility(View.GONE);
                    activity.stateText.setText(R.string.Call_Ended);
                } else {
                    activity.stateText.setVisibility(View.VISIBLE);
                    activity.timeText.setVisibility(View.GONE);
                    activity.tipText.setVisibility(View.GONE);
                    activity.stateText.setText(R.string.Call_Ended);
                    // A connected call saves its duration once: "05:12" (5 characters) becomes
                    // "00:05:12", while "01:05:12" stays as it is; elapsedText is then set to
                    // null.
                    if (activity.elapsedText != null) {
                        if (activity.elapsedText.length() <= 5) {
                            activity.elapsedText = "00:" + activity.elapsedText;
                        }
                        activity.saveCallRecord(activity.elapsedText, 0);
                        activity.elapsedText = null;
                    }
                }
                break;
            // Status messages; arg1 1..3 come from the dialing ticks in onTimerTick, and the other
            // sub-codes come from the timeout, round-trip and auto-end paths.
            case 10:
                switch (msg.arg1) {
                case 1:
                    activity.stateText.setText(R.string.calling1);
                    break;
                case 2:
                    activity.stateText.setText(R.string.calling2);
                    break;
                case 3:
                    activity.stateText.setText(R.string.calling3);
                    break;
                // Dial timeout posted by onTimerTick: resets both counters, shows "no answer",
                // broadcasts the end of the call and finishes.
                case 4:
                    activity.dialSeconds = 0;
                    activity.dialingDots = 0;
                    activity.stateText.setVisibility(View.GONE);
                    activity.timeText.setVisibility(View.GONE);
                    activity.tipText.setVisibility(View.VISIBLE);
                    activity.tipText.setText(R.string.no_answer);
                    BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, activity);
                    Logger.debug("kexinVoip", "CallActivity.this.finish()");
                    activity.finishCall();
                    break;
                // Time update from onTimerTick, or from onRoundTripOk while the callee is busy;
                // the Bundle key "time" holds the text.
                case 5:
                    activity.elapsedText = msg.getData().getString("time");
                    activity.timeText.setText(activity.elapsedText);
                    break;
                // Posted by autoEndCall; it reads friend's name, so friend must not be null here.
                case 7:
                    activity.stateText.setVisibility(View.GONE);
                    activity.timeText.setVisibility(View.GONE);
                    activity.tipText.setVisibility(View.VISIBLE);
                    activity.tipText.setText(activity.getString(R.string.disconnected, activity.friend.getName()));
                    break;
                // Posted by autoEndCall after endPopDelay seconds to close the screen.
                case 8:
                    activity.popViewController();
                    break;
                case 9://for try advise user
                    activity.tipText.setText(R.string.bad_network_condition);
                    activity.stateText.setVisibility(View.GONE);
                    activity.timeText.setVisibility(View.GONE);
                    activity.tipText.setVisibility(View.VISIBLE);
                    break;
                // Posted on a timeout when ringing was already cleared, which happens after the
                // user opened the chat screen.
                case 11:
                    // 禁掉选项
                    activity.messageButton.setEnabled(false);
                    break;
                default:
                    break;
                }
                break;
            // Quality levels from sendNetworkQualitySignal: 1 good, 2 normal, 3 bad, 5 unknown. In
            // levels 1 and 2, a pending round-trip failure takes priority over the busy text, and
            // only without either does the timer show again.
            case 12:
                switch (msg.arg1) {
                case 1:
                    activity.phoneIcon.setBackgroundResource(R.drawable.v_phone1);
                    if (activity.roundTripFails > 0) {
                        activity.stateText.setText(R.string.bad_network_condition);
                    } else if (activity.calleeBusy) {
                        activity.stateText.setText(R.string.the_callee_is_on_another_call);
                    } else {
                        activity.stateText.setVisibility(View.GONE);
                        activity.tipText.setVisibility(View.GONE);
                        activity.timeText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    activity.phoneIcon.setBackgroundResource(R.drawable.v_phone_qualitynormal);
                    if (activity.roundTripFails > 0) {
                        activity.stateText.setText(R.string.bad_network_condition);
                    } else if (activity.calleeBusy) {
                        activity.stateText.setText(R.string.the_callee_is_on_another_call);
                    } else {
                        activity.stateText.setVisibility(View.GONE);
                        activity.tipText.setVisibility(View.GONE);
                        activity.timeText.setVisibility(View.VISIBLE);
                    }
                    break;
                // A bad level shows "poor network" unless the callee-busy text already occupies
                // the label.
                case 3:
                    Logger.info("kexinVoip", "网络环境差");
                    activity.phoneIcon.setBackgroundResource(R.drawable.v_phone_qualitybad);
                    if (!activity.calleeBusy) {
                        activity.stateText.setVisibility(View.VISIBLE);
                        activity.tipText.setVisibility(View.GONE);
                        activity.timeText.setVisibility(View.GONE);
                        activity.stateText.setText(R.string.poor_network_condition);
                    }
                    break;
                case 5:
                    activity.phoneIcon.setBackgroundResource(R.drawable.v_phone1);
                    break;
                default:
                    break;
                }
                break;
            // Posts a what=1 message back to this same handler 9000 ms later.
            case 10001: {
                Message message = new Message();
                message.what = 1;
                sendMessageDelayed(message, 9000);
                break;
            }
            case 15:
                activity.onAudioInterruptStart();
                break;
            case 16:
                activity.onAudioInterruptFinish();
                break;
            default:
                break;
            }
        }

    }

    /**
     * Shared by onClick and the audio-interruption handlers, so hold can be toggled in code
     * exactly as a tap would.
     */
    public final void handleButtonClick(int id) {
        Intent intent;
        switch (id) {
        case R.id.control_panel_end_btn:
            Logger.info("kexinVoip", "******EndCall******");
            returnToPreviousPage();
            break;

        // Opens the chat with this friend; "loop" is -1 before connection, otherwise the duration
        // in seconds. Clearing ringing makes a later dial timeout finish after a delay instead of
        // at once.
        case R.id.call_message_imageview:
            intent = new Intent(CallActivity.this, ChatListViewActivity.class);
            intent.putExtra("groupType", 0);
            intent.putExtra("groupId", friend.userId + "");
            intent.putExtra("from", false);
            if (!callConnected) {
                intent.putExtra("loop", -1);
            } else {
                intent.putExtra("loop", callDuration);
            }
            intent.putExtra("fromPhoneActivity", "fromPhoneActivity");
            unreadIcon.setVisibility(View.GONE);
            ringing = false;
            startActivity(intent);
            break;

        // Holding also unmutes when muted, so hold and mute are never both on; each change is
        // signaled to the peer as Hold or unHold.
        case R.id.call_hold_imageview:
            if (!onHold) {
                holdButton.setBackgroundResource(R.drawable.icon_hold_press);
                callMsgManager.holdStream(false);
                callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_Hold);
                if (muted) {
                    muteButton.setBackgroundResource(R.drawable.icon_mute_gray);
                    callMsgManager.unMutePlay();
                    muted = false;
                }
                onHold = true;
            } else {
                holdButton.setBackgroundResource(R.drawable.icon_hold);
                callMsgManager.unHoldStream(false);
                callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_unHold);
                onHold = false;
            }
            break;

        // Muting releases hold and signals unHold to the peer, the mirror of the hold case above.
        case R.id.call_mute_imageview:
            if (!muted) {
                muteButton.setBackgroundResource(R.drawable.icon_mute);
                callMsgManager.mutePlay();
                muted = true;
                if (onHold) {
                    holdButton.setBackgroundResource(R.drawable.icon_hold);
                    callMsgManager.unHoldStream(false);
                    callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_unHold);
                    onHold = false;
                }
            } else {
                muteButton.setBackgroundResource(R.drawable.icon_mute_gray);
                callMsgManager.unMutePlay();
                muted = false;
            }
            break;
        // Passes STREAM_MUSIC when turning the speaker on and MODE_IN_CALL when turning it off to
        // adjustVolumeForMode; the icon shows the new state.
        case R.id.call_speaker_imageview:
            if (!speakerOn) {
                audioRouter.adjustVolumeForMode(AudioManager.STREAM_MUSIC);
                speakerOn = true;
                speakerButton.setBackgroundResource(R.drawable.icon_sound);
            } else {
                audioRouter.adjustVolumeForMode(AudioManager.MODE_IN_CALL);
                speakerOn = false;
                speakerButton.setBackgroundResource(R.drawable.icon_sound_press);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Moves the task to the background instead of finishing, so the call, its timers and its media
     * keep running.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are dropped so that a toggle cannot flip twice.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        handleButtonClick(view.getId());
    }

    /**
     * Inner class that reads appContext in its constructor, so it must be created after onCreate
     * sets appContext, as the last line of onCreate does; it starts in onResume and stops in
     * onStop.
     */
    class ProximityListener implements SensorEventListener {
        public SensorManager sensorManager;
        public Sensor proximitySensor;
        public float maxRange;

        public ProximityListener() {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);

        }

        public void startListening() {
            // The null check on proximitySensor keeps repeated onResume calls from registering
            // twice.
            if (sensorManager != null && proximitySensor == null) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

                if (proximitySensor != null) {
                    maxRange = proximitySensor.getMaximumRange();
                    sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }

        public void stopListening() {
            if (sensorManager != null && proximitySensor != null) {
                sensorManager.unregisterListener(this);
                // Clearing the sensor lets the next startListening look it up and register again.
                proximitySensor = null;
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event.values != null && event.values.length > 0) {
                    // A reading below the maximum range counts as near. With maxRange 5.0, a
                    // reading of 0.0 goes fullscreen and swaps to the hidden control panel, and a
                    // reading of 5.0 restores the normal panel.
                    if (event.values[0] < maxRange) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        hiddenControlLayout.setVisibility(View.VISIBLE);
                        normalControlLayout.setVisibility(View.GONE);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        hiddenControlLayout.setVisibility(View.GONE);
                        normalControlLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    /**
     * Order matters: the context holders are set before any callback reads
     * ActivityContextHolder.context, initViews runs before the labels and phoneIcon are used, and
     * the intent must carry a Friend because friend is dereferenced without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call);

        ActivityContextHolder.activity = this;
        ActivityContextHolder.context = this;
        appContext = this;

        voipCore = AppState.getInstance(this);
        timeHelper = CallPlusManager.getInstance();
        callMsgManager = CallMsgManage.getInstance();

        Intent intent = getIntent();
        friend = (Friend) intent.getSerializableExtra("friend");
        friendKId = intent.getLongExtra("friendKId", 0);
        calleeName = intent.getStringExtra("name");

        jucore = Jucore.getInstance();
        sessionCallback = jucore.getSessionCallback();
        jucore.registSessionCallback(sessionCallback);

        initViews();

        // Both flags are cleared again in onDestroy.
        voipCore.isRefreshing = true;
        voipCore.isLinked = true;

        // A new "Unanswered" record with the current time is inserted and the flags are reset only
        // while the helper is not yet enabled; enabled is set true further down, so a second
        // onCreate does not add another record.
        if (!voipCore.getHelper().enabled) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeHelper.callStatus = sdf.format(new Date());
            callRecord = new CallRecord(friend.kID, 2, "Unanswered", timeHelper.callStatus, 0, friend.authorityId);
            Logger.info("kexinVoip", "初始化一条电话记录  " + callRecord);
            callRecord.insert(this);
            callConnected = false;
            callerWaiting = true;
            callActive = true;
            ringing = true;
            calleeBusy = false;
            audioInterrupted = false;
            streamJoined = false;
            calleeAccepted = false;
            pendingCreate = false;
            pendingInvite = true;
            autoAnswered = false;
            roundTripChecked = true;
            signalingReady = true;
            roundTripFails = 0;
            callDuration = 0;
            dialSeconds = 0;

            // Marks this friend's missed calls as read when the friend has any.
            if ((friend != null) && (friend.unConCall > 0)) {
                CallLogDao.markMissedCallsReadByKId(this, friend.kID);
            }
        }

        audioRouter = RingtonePlayer.getInstance();
        audioRouter.playRingtoneResource(this, R.raw.phone_calling_tone);
        AppState.getInstance().getHelper().peerUserId = friend.userId;
        nameText.setText(calleeName);
        kexinIdText.setText("ID: " + friendKId);

        // Unregistered under the same key in finishCall.
        HandlerManager.registerHandler(100, handler);
        registerCallReceivers();

        voipCore.getHelper().active = false;
        voipCore.getHelper().enabled = true;

        CallActivityDelayThread delayThread = new CallActivityDelayThread(this);
        delayThread.start();

        heartbeatTimer = new Timer("voipHeartbeatTimer");
        CallActivityTimerTask task = new CallActivityTimerTask(this); //start heart-beat
        // Runs every 1000 ms starting at once; dialSeconds and the modulo checks in onTimerTick
        // count each tick as one second.
        heartbeatTimer.schedule(task, 0, 1000);

        timeHelper.callNumber = "call";
        CallPlusManager.callTag = "call";
        timeHelper.createCallPendingIntent("call");

        getString(R.string.call_notification_title);

        // The phone icon's background must be an AnimationDrawable; calling stop before start
        // restarts it from the first frame.
        ringAnimation = (AnimationDrawable) phoneIcon.getBackground();
        ringAnimation.stop();
        ringAnimation.start();
        AppState.getInstance().isGroupSync = true;
        proximityListener = new ProximityListener();
    }

    /**
     * Called once per heartbeat. Connected ticks post the elapsed time and schedule probes and
     * quality updates; unconnected ticks advance the dialing text and, on timeout, tear the call
     * down.
     */
    public final void onTimerTick() {
        Message msg = handler.obtainMessage();
        msg.what = 10;

        if (callConnected) {

            //电话接通后的计时处理
            callEndTime = new Date();
            // Integer division truncates: a start at 10:00:00.000 and a tick at 10:00:45.900 give
            // 45.
            callDuration = (callEndTime.getTime() - callStartTime.getTime()) / 1000;
            String elapsed = timeHelper.formatDuration(callDuration);
            msg.arg1 = 5;

            Bundle bundle = new Bundle();
            bundle.putString("time", elapsed);
            msg.setData(bundle);
            handler.sendMessage(msg);

            if (0 == callDuration) {
                resetRingState();
            }

            // periodically send a round-trip signal and wait 10s for the answer
            if (0 != callDuration && 0 == (callDuration % roundTripInterval)) {
                Logger.debug("kexinVoip", "SENDROUNDTRIP_int==56");
                if (AppState.getInstance().isBusy) {
                    Logger.debug("kexinVoip", "SENDROUNDTRIP_int==56, isOnline");
                    callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_SendRoundTrip);
                    if (roundTripTimer != null) {
                        roundTripTimer.cancel();
                        roundTripTimer = null;
                    }
                    roundTripTimer = new Timer("roundTripTimer");
                    CallRefreshTask refreshTask = new CallRefreshTask(this);
                    roundTripTimer.schedule(refreshTask, 10 * 1000);
                } else {
                    Logger.debug("kexinVoip", "SENDROUNDTRIP_int==56, isNotOnline");
                    if (roundTripTimer != null) {
                        roundTripTimer.cancel();
                        roundTripTimer = null;
                    }
                }
            }

            // Also true at duration 0, so the first quality update runs on the first connected
            // tick.
            if (0 == (callDuration % heartbeatEvery)) {
                updateNetworkQuality();
            }
        } else {
            // 在电话接通之前，如果超时
            dialSeconds ++;
            Logger.info("kexinVoip", "***changeTimeLabelText电话接通前计时***");

            // With the default of 56, the 56th unconnected tick times out: the heartbeat stops
            // first so no further tick re-enters this branch, then recording, session and helper
            // are released and the ringtone stops according to the ringer mode.
            if (connectTimeoutSec <= dialSeconds) {
                Logger.info("kexinVoip", "***接通前超时处理 Caller timeOut for 56s.***");
                if (heartbeatTimer != null) {
                    heartbeatTimer.cancel();
                    heartbeatTimer = null;
                }

                callerWaiting = false;
                callMsgManager.stopRecording();
                callMsgManager.leaveSession();
                callMsgManager.setDelegateToNil();
                AppState.getInstance().getHelper().release();

                if (RingtonePlayer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    if (RingtonePlayer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        audioRouter.stopRingtone();
                        audioRouter.releaseAudioSession();
                    } else {
                        audioRouter.stopRingtone();
                    }
                } else {
                    audioRouter.stopRingtone();
                }

                // Sends the end-call signals to the peer before the screen shows "no answer".
                notifyEndIfNoFriend();

                callerWaiting = false;
                msg.arg1 = 4;
                handler.sendMessage(msg);

                // Still ringing means the user never left for the chat, so the screen closes now;
                // otherwise the end is broadcast, the finish is delayed by endPopDelay, and the
                // message button is disabled.
                if (ringing) {
                    popViewController();
                } else {
                    BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, CallActivity.this);
                    schedulePopDelay(endPopDelay);
                    Message m = Message.obtain();
                    m.what = 10;
                    m.arg1 = 11;
                    handler.sendMessage(m);
                }
                return;
            }

            switch (dialingDots) {
            case 1:
                msg.arg1 = 1;
                break;
            case 2:
                msg.arg1 = 2;
                break;
            case 3:
                msg.arg1 = 3;
                break;
            default:
                break;
            }
            // Skipped after onCallEnded so that the dots do not overwrite the ended text.
            if (sendTimerMessages) {
                handler.sendMessage(msg);
            }
            // 1 → 2 → 3 → 4, and 4 wraps back to 1.
            dialingDots ++;
            if (dialingDots == 4) {
                dialingDots = 1;
                if (pendingInvite && streamJoined) {
                    boolean accepted = calleeAccepted;
                }
            }
        }
    }

    /**
     * Idempotent: only the first busy notice changes the labels.
     */
    public void onCalleeBusy() {
        if (!calleeBusy) {
            calleeBusy = true;
            tipText.setText(R.string.the_callee_is_on_another_call);
            stateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
        }
    }

    public void createStream() {
        Logger.info("kexinVoip", "******createStream beging ******");
        callMsgManager.createStream();
    }

    /**
     * Restores the labels for the current phase unless the busy text is showing, and stops the 20
     * s retry timer. After a stream exists, the callee side only reconnects, while the caller side
     * stops recording, reconnects and recreates the session with the stored sessionId.
     */
    public void onReconnected() {
        if (!calleeBusy) {
            if (callConnected) {
                stateText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
            } else {
                stateText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
            }
        }
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
        if (streamJoined) {
            if (calleeAccepted) {
                callMsgManager.calleeReConnectToServer();
            } else {
                callMsgManager.stopRecording();
                callMsgManager.callerReConnectToServer();
                callMsgManager.sessionCreate(sessionId);
            }
        }
    }

    /**
     * Peer hung up: full media and session teardown, then the record is saved with the "00:"
     * padding when connected and a duration text exists, before the screen closes.
     */
    public void onRemoteHangUp() {
        callMsgManager.stopPlaying();
        callMsgManager.stopRecording();
        callMsgManager.leaveSession();
        callMsgManager.setDelegateToNil();
        voipCore.getHelper().release();
        callActive = false;
        audioRouter.stopRingtone();
        audioRouter.releaseAudioSession();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (callConnected && elapsedText != null) {
            recordCallDuration();
            if (elapsedText.length() <= 5) {
                elapsedText = "00:" + elapsedText;
            }
            saveCallRecord(elapsedText, 0);
        }
        popViewController();
    }

    /**
     * Before connection, an interruption ends the call. During a connected call not on hold, the
     * call is put on hold through the click handler and flagged so it resumes; a hold the user set
     * stays untouched.
     */
    public void onAudioInterruptStart() {
        Logger.info("kexinVoip", "OnAudioInterruptStart");
        if (!callConnected) {
            returnToPreviousPage();
        } else if (!onHold) {
            audioInterrupted = true;
            handleButtonClick(R.id.call_hold_imageview);
        }
    }

    public void onAudioInterruptFinish() {
        Logger.info("kexinVoip", "OnAudioInterruptFinish");
        if (audioInterrupted) {
            handleButtonClick(R.id.call_hold_imageview);
        }
    }

    /**
     * Probe answered. While the callee is busy, the last elapsed text is reposted so the time
     * stays current. The 10 s wait is cancelled and the failure count resets to 0.
     */
    public void onRoundTripOk() {
        Logger.info("kexinVoip", "CheckRoundTrip");

        if (calleeBusy) {
            Message msg = handler.obtainMessage();
            msg.what = 10;
            msg.arg1 = 5;
            Bundle bundle = new Bundle();
            bundle.putString("time", elapsedText);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            if (roundTripChecked) {

            } else {

            }
        }
        roundTripChecked = true;
        if (roundTripTimer != null) {
            roundTripTimer.cancel();
            roundTripTimer = null;
        }
        roundTripFails = 0;
    }

    /**
     * The first failure shows the bad-network tip. Counting 0 → 1 → 2, the second consecutive
     * failure ends the call, while an answer in between resets the count.
     */
    public void onRoundTripFailed() {
        Logger.info("kexinVoip", "*** caller view CheckRoundTripFailed ***");
        roundTripChecked = true;

        if (roundTripFails == 0) {
            Message msg = handler.obtainMessage();
            msg.what = 10;
            msg.arg1 = 9;
            handler.sendMessage(msg);
        }
        roundTripFails++;
        if (2 == roundTripFails) {
            Logger.info("kexinVoip", "******接听方全程回值超时***拨打方挂断电话*********");
            autoEndCall();
        }
    }

    /**
     * Ends the call without user action: it shows the "disconnected" tip, saves the duration when
     * connected, releases media and session, and closes the screen through message 8 after
     * endPopDelay × 1000 = 3000 ms.
     */
    public void autoEndCall() {
        Logger.info("kexinVoip", "*** caller view autoCallEnd:ConsoleCallViewController ***");
        signalingReady = false;
        callerWaiting = false;
        callActive = false;

        Message m = handler.obtainMessage();
        m.what = 10;
        m.arg1 = 7;
        handler.sendMessage(m);

        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        if (callConnected) {
            recordCallDuration();
            saveCallRecord(elapsedText, 0);
        }

        AppState.getInstance().getHelper().release();
        callMsgManager.stopPlaying();
        callMsgManager.stopRecording();
        callMsgManager.leaveSession();
        callMsgManager.setDelegateToNil();

        m = handler.obtainMessage();

        m = handler.obtainMessage();
        m.what = 10;
        m.arg1 = 8;
        handler.sendMessageDelayed(m, endPopDelay * 1000);
    }

    public void onAutoAnswer() {
        Logger.info("kexinVoip", "AutoAnswerTheCall Before Send CallInvite.");
        autoAnswered = true;
    }

    /**
     * Keeps the session id and marks the call accepted; pendingCreate makes the next
     * onStreamJoined create this side's stream.
     */
    public void onAutoAnswerSent(long sessionid) {
        Logger.info("kexinVoip", "AutoAnswerTheCall After Send CallInvite.");
        sessionId = sessionid;

        calleeAccepted = true;
        pendingCreate = true;
    }

    /**
     * Publishes this side's stream id, then resolves friend from friendKId when needed and
     * abandons the call if it is still null. The first creation sends Invite and AESKEY. A
     * reconnection resubscribes, signals ErConn and restarts recording during a call, or only
     * signals RErConn before connection. Otherwise an accepted call connects as the callee.
     */
    public void onStreamCreated() {
        CallMsgManage.self_streamID = streamId;
        callMsgManager.getSelfNodeID();
        if (friend == null && !(friendKId == 0)) {
            friend = AppState.getInstance().getFriends().findFriend(friendKId);
        }

        if (friend == null) {
            Logger.error("kexinVoip", "OnStreamCreate, friend is null, abort!");
            returnToPreviousPage();
            return;
        }
        if (!streamJoined) {
            streamJoined = true;
            Logger.info("kexinVoip", "---------------------createStream Success---------------" + streamId);
            callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_Invite);
            callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_AESKEY);
        } else if (reconnecting) {
            if (callConnected) {
                Logger.info("kexinVoip", "***拨打方通话中断线重连成功后调用subscribeStream***");
                callMsgManager.subscribeStream();
                callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_ErConn);
                callMsgManager.startRecording();
            } else {
                callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_RErConn);
            }
        } else {
            // accept a call
            if (calleeAccepted) {
                if (RingtonePlayer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    if (RingtonePlayer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                        audioRouter.stopRingtone();
                        audioRouter.releaseAudioSession();
                    } else {
                        audioRouter.stopRingtone();
                    }
                } else {
                    audioRouter.stopRingtone();
                }
                // ActivityContextHolder.context is set in onCreate and cleared only in onDestroy.
                Vibrator vib = (Vibrator) ActivityContextHolder.context.getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(200);

                ringAnimation.stop();
                phoneIcon.setBackgroundResource(R.drawable.v_phone1);

                Logger.info("kexinVoip", "********接听方开启录音和播放*********");
                callMsgManager.startRecording();
                callMsgManager.startPlaying();
                // Setting callStartTime before callConnected ensures the next tick never subtracts
                // from a null start time.
                callStartTime = new Date();

                callConnected = true;

                // The audio-route task runs once, 500 ms after media starts.
                closeSpeakerTimer = new Timer("closeSpeakerTimer");
                CallAudioRouteTask routTask = new CallAudioRouteTask(CallActivity.this);
                closeSpeakerTimer.schedule(routTask, 500);

                muteButton.setClickable(true);
                holdButton.setClickable(true);
                muteButton.setBackgroundResource(R.drawable.icon_mute_gray);
                holdButton.setBackgroundResource(R.drawable.icon_hold);

                stateText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);

                // Confirm tells the caller that this side's media is running.
                callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_Confirm);

                Bundle intentB = new Bundle();
                intentB.putInt("groupType", 0);
                intentB.putString("groupId", friend.userId + "");
                intentB.putBoolean("from", false);
                intentB.putLong("loop", callDuration);
                intentB.putString("fromPhoneActivity", "fromPhoneActivity");
                // The Bundle carries the same chat extras as the message button, with "loop" as
                // the current duration.
                BroadcastActions.sendBroadcastWithBundle(BroadcastActions.actionChatStartCalling, this, intentB);
            }
        }
    }

    /**
     * Fired when the other side's stream is joined. With pendingCreate set (callee path), this
     * side's stream is created first. Otherwise this is the caller connecting: the tone stops,
     * media starts, and callConnected is set.
     */
    public void onStreamJoined() {
        Logger.info("kexinVoip", "OnStreamJoin呼叫方加入被呼叫方Stream的回调，然后打开对方的Stream和自己的Stream");
        if (pendingCreate) {
            pendingCreate = false;
            createStream();
        } else {
            if (RingtonePlayer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                if (RingtonePlayer.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    audioRouter.stopRingtone();
                    audioRouter.releaseAudioSession();
                } else {
                    audioRouter.stopRingtone();
                }
            } else {
                audioRouter.stopRingtone();
            }

            Logger.info("kexinVoip", "********拨打方开启录音和播放*********");
            callMsgManager.startRecording();
            callMsgManager.startPlaying();
            Context context = ActivityContextHolder.context;
            // A null context returns before callConnected is set, so the timer keeps counting
            // toward the dial timeout.
            if (context == null)
                return;
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(300);

            ringAnimation.stop();
            phoneIcon.setBackgroundResource(R.drawable.v_phone1);

            callStartTime = new Date();
            callConnected = true;

            closeSpeakerTimer = new Timer("closeSpeakerTimer");
            CallAudioRouteRefreshTask refreshTask = new CallAudioRouteRefreshTask(CallActivity.this);
            closeSpeakerTimer.schedule(refreshTask, 500);

            muteButton.setClickable(true);
            holdButton.setClickable(true);
            muteButton.setBackgroundResource(R.drawable.icon_mute_gray);
            holdButton.setBackgroundResource(R.drawable.icon_hold);

            stateText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            if (friend == null) {
                return;
            }

            Bundle intentB = new Bundle();

            intentB.putInt("groupType", 0);
            intentB.putString("groupId", friend.userId + "");
            intentB.putBoolean("from", false);
            intentB.putLong("loop", callDuration);
            intentB.putString("fromPhoneActivity", "fromPhoneActivity");
            BroadcastActions.sendBroadcastWithBundle(BroadcastActions.actionChatStartCalling, this, intentB);
        }
    }

    public final void resetRingState() {
    }

    /**
     * Leaves closeSpeakerTimer running; only onDestroy cancels that one.
     */
    private void cancelTimers() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
        if (roundTripTimer != null) {
            roundTripTimer.cancel();
            roundTripTimer = null;
        }
        if (popDelayTimer != null) {
            popDelayTimer.cancel();
            popDelayTimer = null;
        }
    }

    /**
     * Final close step used by every end path: releases the helper, stops the timers and the busy
     * tone when one is playing, then finishes.
     */
    public void popViewController() {
        Logger.info("kexinVoip", "*** selfPopViewController ***");
        AppState.getInstance().getHelper().release();

        cancelTimers();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }

        finishCall();
    }

    /**
     * Ends the call from this side. The record is saved once under the callActive guard, with a
     * null text treated as "00:00:00". The peer is told Endcall only after a stream was joined
     * while still waiting, plus PushEndCall when the call never connected. Media, session and
     * helper are released before closing.
     */
    public final void returnToPreviousPage() {
        Logger.info("kexinVoip", "*** caller view returnPage:ConsoleCallViewController.mm ***");
        stateText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        stateText.setText(R.string.caller_ended);
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        audioRouter.stopRingtone();
        audioRouter.releaseAudioSession();

        if (callActive) {
            callActive = false;
            if (callConnected) {
                recordCallDuration();
                if (elapsedText == null) {
                    elapsedText = "00:00:00";
                }
                if (elapsedText.length() <= 5) {
                    elapsedText = "00:" + elapsedText;
                }
                saveCallRecord(elapsedText, 0);
            }
        }
        BroadcastActions.sendBroadcast(BroadcastActions.actionChatResetState, CallActivity.this);

        if (callerWaiting && streamJoined) {
            // Cancel the call
            callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_Endcall);

            if (!callConnected) {
                callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_PushEndCall);
            }
        }

        callMsgManager.stopPlaying();
        callMsgManager.stopRecording();
        callMsgManager.leaveSession();
        callMsgManager.setDelegateToNil();

        AppState.getInstance().getHelper().release();

        popViewController();
    }

    /**
     * Peer ended the call. Handler message 7 shows "Call Ended" and saves the record when
     * connected, media and session are released, and the screen closes after endPopDelay seconds.
     */
    public void onCallEnded() {
        signalingReady = false;
        callerWaiting = false;
        callActive = false;
        sendTimerMessages = false;
        recordCallDuration();
        Message m = handler.obtainMessage();
        m.what = 7;
        handler.sendMessage(m);

        callMsgManager.stopPlaying();
        callMsgManager.stopRecording();
        callMsgManager.leaveSession();
        callMsgManager.setDelegateToNil();

        AppState.getInstance().getHelper().release();

        BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, CallActivity.this);
        schedulePopDelay(endPopDelay);
    }

    /**
     * Converts seconds to ms: 3 gives 3000 ms and 21 gives 21000 ms; CallUpdateTimerTask runs
     * once.
     */
    public void schedulePopDelay(long delay) {
        popDelayTimer = new Timer("popDelayTimeer");
        CallUpdateTimerTask task = new CallUpdateTimerTask(this);
        popDelayTimer.schedule(task, delay * 1000);
    }

    /**
     * Sends the end signals after resolving friend; without a friend it falls back to
     * returnToPreviousPage. Endcall goes out unless the call was both accepted and auto-answered,
     * and PushEndCall goes out when it never connected.
     */
    public void notifyEndIfNoFriend() {
        if (friend == null && !(friendKId == 0)) {
            friend = AppState.getInstance().getFriends().findFriend(friendKId);
        }
        if (friend == null) {
            Logger.error("kexinVoip", "OnStreamCreate, friend is null, abort!");
            returnToPreviousPage();
            return;
        }
        if (!calleeAccepted || !autoAnswered) {
            callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_Endcall);
        }
        if (!callConnected) {
            callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_PushEndCall);
        }
    }

    public void onDisconnected() {
        Logger.info("kexinVoip", "*** caller view Disconnect begin ***");
        // stop recording first
        callMsgManager.stopRecording();

        stateText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(R.string.cysano_disConnected);

        // Tells onStreamCreated that the next stream creation is a reconnection.
        reconnecting = true;

        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
        disconnectTimer = new Timer("disConnStart");
        CallUpdateTask task = new CallUpdateTask(this);
        // Replaces any earlier retry timer; onReconnected or cancelTimers stops it.
        disconnectTimer.schedule(task, disconnectInterval * 1000, disconnectInterval * 1000);
    }

    public void clearCalleeBusy() {
        if (calleeBusy) {
            calleeBusy = false;
            stateText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * The order is required: stats feed the level, and the level feeds the message.
     */
    public void updateNetworkQuality() {
        fetchNetworkStats();
        computeNetworkQuality();
        sendNetworkQualitySignal();
    }

    /**
     * Asks the Jucore session for statistics of the current streamId.
     */
    public void fetchNetworkStats() {
        networkStats = jucore.getSessionInstance().GetNetworkStatistics(streamId, false);
    }

    // maps the packet loss rate (p2p if available, else cloud) to a quality level 0..4
    public void computeNetworkQuality() {
        JuNetworkStatistics stats = networkStats;
        int p2pLossRate = stats.p2p_avergagePacketLossRate;
        // A p2p rate of -1 means there is no p2p figure, so the cloud rate is used. For example,
        // p2p -1 and cloud 120: 120 is not below 103 but is below 154, so the level is 2.
        if (-1 != p2pLossRate) {
            if (52 > p2pLossRate) {
                networkQuality = 0;
            } else if (103 > p2pLossRate) {
                networkQuality = 1;
            } else if (154 > p2pLossRate) {
                networkQuality = 2;
            } else if (205 > p2pLossRate) {
                networkQuality = 3;
            } else {
                networkQuality = 4;
            }
        } else {
            int cloudLossRate = stats.cloud_avergagePacketLossRate;
            if (52 > cloudLossRate) {
                networkQuality = 0;
            } else if (103 > cloudLossRate) {
                networkQuality = 1;
            } else if (154 > cloudLossRate) {
                networkQuality = 2;
            } else if (205 > cloudLossRate) {
                networkQuality = 3;
            } else {
                networkQuality = 4;
            }
        }
    }

    /**
     * Sends only while AppState reports isBusy and signaling is still ready. Any recorded probe
     * failure forces level 3. Levels 0 and 1 map to icon 1, 2 to 2, 3 and 4 to 3, and anything
     * else to 5.
     */
    public void sendNetworkQualitySignal() {
        if (AppState.getInstance().isBusy && signalingReady) {
            if (roundTripFails > 0) {
                networkQuality = 3;
            }
            Message msg = handler.obtainMessage();
            msg.what = 12;
            switch (networkQuality) {
            case 0:
            case 1:
                msg.arg1 = 1;
                handler.sendMessage(msg);
                break;
            case 2:
                msg.arg1 = 2;
                handler.sendMessage(msg);
                break;
            case 3:
            case 4:
                msg.arg1 = 3;
                handler.sendMessage(msg);
                break;
            default:
                msg.arg1 = 5;
                handler.sendMessage(msg);
                break;
            }
        }
    }

    /**
     * Reports the whole seconds, cast to int, to the network handler; an exception is printed so
     * that teardown continues.
     */
    public void recordCallDuration() {
        try {
            AppState.getInstance().getNetworkHandler().addPhoneCallTime(this, (int) callDuration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only on the record created in onCreate: it stores the duration text as status and the
     * direction, then calls delete on that record.
     */
    public void saveCallRecord(String duration, int dir) {
        if (callRecord != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            callRecord.status = duration;
            callRecord.direction = dir;
            callRecord.delete(this);
        }
    }

    /**
     * The callee is busy. The busy tone loops from the start and is kept in ringtonePlayer so that
     * popViewController stops and releases it. Media and session are released, and the screen
     * closes after busyPopDelay seconds.
     */
    public void onBusy() {
        audioRouter.stopRingtone();
        callActive = false;
        callerWaiting = false;
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        stateText.setText(R.string.busy);
        ringtonePlayer = MediaPlayer.create(this, R.raw.ct_busy);
        ringtonePlayer.setLooping(true);
        ringtonePlayer.seekTo(0);
        ringtonePlayer.start();
        callMsgManager.stopPlaying();
        callMsgManager.stopRecording();
        callMsgManager.leaveSession();
        callMsgManager.setDelegateToNil();
        BroadcastActions.sendBroadcast(BroadcastActions.actionChatEndCall, CallActivity.this);
        schedulePopDelay(busyPopDelay);
    }

    /**
     * Clears pendingInvite so that sendInviteIfNeeded sends nothing.
     */
    public void onRefuseSilent() {
        pendingInvite = false;
        Logger.info("kexinVoip", "right --------CallActivity -> BeRefuseSilent---------");
    }

    /**
     * The delegate is set before the session is created so that its callbacks reach this activity;
     * 0L requests a new session.
     */
    public void createSession() {
        callMsgManager.setDelegate(this);
        callMsgManager.sessionCreate(0L);
    }

    /**
     * Sends Invite and AESKEY at most once, because the flag is cleared before sending.
     */
    public void sendInviteIfNeeded() {
        if (pendingInvite) {
            pendingInvite = false;
            callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_Invite);
            callMsgManager.sendCallSignal(friend.userId, enum_CallInvite.CallInvite_Type_AESKEY);
        }
    }

    /**
     * Hold and mute start non-clickable and become clickable only when media starts in
     * onStreamCreated or onStreamJoined.
     */
    public void initViews() {
        dialGrid = (GridView) findViewById(R.id.dial_add_grid);
        dialAdapter = new DialPadAdapter(this);
        dialGrid.setAdapter(dialAdapter);

        controlPanelLayout = (RelativeLayout) findViewById(R.id.control_panel_relativelayout);
        dialLayout = (RelativeLayout) findViewById(R.id.call_dial_relativelayout);
        receivePhoneLayout = (RelativeLayout) findViewById(R.id.call_receivephone_relativelayout);

        topLayout = (RelativeLayout) findViewById(R.id.call_top_include);
        nameText = (TextView) topLayout.findViewById(R.id.call_name_textview);
        stateText = (TextView) topLayout.findViewById(R.id.call_state_textview);
        timeText = (TextView) topLayout.findViewById(R.id.call_time_textview);
        tipText  = (TextView) topLayout.findViewById(R.id.call_tip_textview);
        lockIcon = (ImageView) topLayout.findViewById(R.id.call_lock_imageview);
        phoneIcon = (ImageView) topLayout.findViewById(R.id.call_phone_imageview);

        endCallButton = (RelativeLayout) findViewById(R.id.control_panel_end_btn);
        endCallButton.setOnClickListener(this);

        messageButton = (ImageView) findViewById(R.id.call_message_imageview);
        messageButton.setOnClickListener(this);
        holdButton = (ImageView) findViewById(R.id.call_hold_imageview);
        holdButton.setOnClickListener(this);
        holdButton.setClickable(false);
        holdButton.setBackgroundResource(R.drawable.icon_hold);
        speakerButton = (ImageView) findViewById(R.id.call_speaker_imageview);
        speakerButton.setOnClickListener(this);
        muteButton = (ImageView) findViewById(R.id.call_mute_imageview);
        muteButton.setOnClickListener(this);
        muteButton.setClickable(false);
        muteButton.setBackgroundResource(R.drawable.icon_mute_gray);

        unreadIcon = (ImageView) findViewById(R.id.call_message_unRead_imageview);
        hiddenControlLayout = (RelativeLayout) findViewById(R.id.control_hei_relativelayout);
        normalControlLayout = (RelativeLayout) findViewById(R.id.control_call_relativelayout);

        kexinIdText = (TextView) topLayout.findViewById(R.id.call_kexin_id_textview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The home key is only logged and passes through; the volume keys adjust STREAM_MUSIC with
        // on-screen UI and a sound, and are consumed.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Logger.info("kexinVoip", "******点击过home键*******");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            RingtonePlayer.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            RingtonePlayer.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks recording as active before super.onResume. Without a friends list it returns before
     * the proximity listener starts. Otherwise it reloads friend by kID (friend must not be null
     * here), updates the unread badge, and finishes when the friend is no longer in the list.
     */
    @Override
    public void onResume() {
        VoicePlaybackState.recordingActive = true;
        super.onResume();
        if (AppState.getInstance().getFriends() == null) {
            return;
        }
        proximityListener.startListening();
        friend = AppState.getInstance().getFriends().findFriend(friend.kID);
        if (friend != null) {
            if (friend.unReadMsg > 0) {
                unreadIcon.setVisibility(View.VISIBLE);
            } else {
                unreadIcon.setVisibility(View.GONE);
            }
        } else {
            finishCall();
        }
    }

    /**
     * Pairs with startListening in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        proximityListener.stopListening();
    }

    /**
     * Unregisters handler key 100 before finishing so that nothing routes messages to a closing
     * screen.
     */
    public final void finishCall() {
        HandlerManager.unregisterHandler(100);
        finish();
    }

    /**
     * Restores audio, resets the shared flags, stops every timer including closeSpeakerTimer,
     * removes the receiver and the session callback, and clears the static context references
     * before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (audioRouter != null) {
            audioRouter.restoreAudioState();
        }

        VoicePlaybackState.recordingActive = false;
        voipCore.isRefreshing = false;
        voipCore.isLinked = false;

        cancelTimers();
        if (closeSpeakerTimer != null) {
            closeSpeakerTimer.cancel();
            closeSpeakerTimer = null;
        }

        // One unregisterReceiver call removes every filter that registerCallReceivers added for
        // this receiver.
        unregisterReceiver(callReceiver);
        jucore.unRegistSessionCallback();

        ActivityContextHolder.context = null;
        ActivityContextHolder.activity = null;
        CallMsgManage.mParamContext = null;
        callMsgManager.removeDelegate();
        super.onDestroy();
    }

    /**
     * A single CallBroadcastReceiver is registered once per filter, for 8 actions including
     * headset plug events.
     */
    public void registerCallReceivers() {
        callReceiver = new CallBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter(BroadcastActions.actionUpdateBottomCount);
        android.content.IntentFilter detailFilter = new android.content.IntentFilter(
                BroadcastActions.actionUpdateFriendsData);
        IntentFilter stateFilter = new IntentFilter(BroadcastActions.actionConnectState);
        IntentFilter receiveJoin = new IntentFilter(BroadcastActions.actionCallReceiveJoinsession);
        IntentFilter createSession = new IntentFilter(BroadcastActions.actionCreateSession);
        IntentFilter createStream = new IntentFilter(BroadcastActions.actionCreateStream);
        IntentFilter callJoinStream = new IntentFilter(BroadcastActions.actionCallJoinStream);
        IntentFilter headsetUserState = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        registerReceiver(callReceiver, detailFilter);
        registerReceiver(callReceiver, receiveJoin);
        registerReceiver(callReceiver, callJoinStream);
        registerReceiver(callReceiver, createSession);
        registerReceiver(callReceiver, createStream);

        registerReceiver(callReceiver, stateFilter);
        registerReceiver(callReceiver, filter);
        registerReceiver(callReceiver, headsetUserState);
    }

    /**
     * Static accessors that read or write fields of the given activity; each setter returns the
     * value it stored.
     */
    public static String setElapsedText(CallActivity activity, String elapsedText) {
        activity.elapsedText = elapsedText;
        return elapsedText;
    }

    public static Friend setFriend(CallActivity activity, Friend friend) {
        activity.friend = friend;
        return friend;
    }

    public static boolean setSpeakerOn(CallActivity activity, boolean speakerOn) {
        activity.speakerOn = speakerOn;
        return speakerOn;
    }

    public static ImageView getPhoneIcon(CallActivity activity) {
        return activity.phoneIcon;
    }

    public static long getSessionId(CallActivity activity) {
        return activity.sessionId;
    }

    public static Friend getFriend(CallActivity activity) {
        return activity.friend;
    }

    public static String getElapsedText(CallActivity activity) {
        return activity.elapsedText;
    }

    public static boolean isSpeakerOn(CallActivity activity) {
        return activity.speakerOn;
    }

    public static RingtonePlayer getAudioRouter(CallActivity activity) {
        return activity.audioRouter;
    }

    /**
     * Runs one heartbeat step on the given activity.
     */
    public static void tickTimer(CallActivity activity) {
        activity.onTimerTick();
    }

    public static boolean isCallConnected(CallActivity activity) {
        return activity.callConnected;
    }

    public static TextView getStateText(CallActivity activity) {
        return activity.stateText;
    }

    public static TextView getTimeText(CallActivity activity) {
        return activity.timeText;
    }

    public static TextView getTipText(CallActivity activity) {
        return activity.tipText;
    }

    /**
     * Closes the given activity through finishCall, so its handler key is released too.
     */
    public static void closeCallScreen(CallActivity activity) {
        activity.finishCall();
    }

    public static long setStreamId(CallActivity activity, long streamId) {
        activity.streamId = streamId;
        return streamId;
    }

    public static long getStreamId(CallActivity activity) {
        return activity.streamId;
    }

    public static long setSessionId(CallActivity activity, long sessionId) {
        activity.sessionId = sessionId;
        return sessionId;
    }
}
