/*
 * Runs the screen for a phone-network call that the user places or answers from one of their own
 * numbers. onCreate binds the views and sets up audio, the proximity sensor and a receiver for
 * call-signal broadcasts. It then either sends an outgoing call request and plays a calling tone,
 * or answers an incoming call, right away or through a repeating keep-alive task. Call progress
 * arrives as messages on the handler, which PstnMessageHandler is pointed at, and moves the
 * activity through established, ended, failed or a toast popup; the last three each schedule a
 * task two seconds later. onDestroy undoes the shared AppState flags, timers, tone generator and
 * audio state set up during creation.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.Timer;

import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.core.call.CallNoFeeAlertUtil;
import app.telvivex.CallEndHelper;
import app.pstn.call.CallLogUpdater;
import app.pstn.call.PstnCallSender;
import app.pstn.call.PstnMessageHandler;
import app.pstn.call.PstnSessionManager;
import app.broadcast.BroadcastActions;
import app.telvivex.ui.CallCleanupTask;
import app.telvivex.ui.CallExitTask;
import app.telvivex.ui.CallHangupTask;
import app.telvivex.ui.CallKeepAliveTask;
import app.telvivex.ui.CallSignalReceiver2;
import app.telvivex.ui.CallStatusTimerTask;
import app.telvivex.ui.GridSpacingLayoutListener;
import app.telvivex.select.CallDialAdapter;
import app.call.listeners.CallPlusManager;
import app.call.listeners.RingtonePlayer;
import app.util.AppInstalledUtil;
import app.util.Logger;
import app.util.TelviVexUtils;
import app.util.StringUtil;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.call.network.qulity.CMNetworkQulityMonitor;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PrivateCallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Read from the "launchState" extra and defaults to "none"; only the value "pushCall" changes
     * where navigateAfterCall sends the user.
     */
    public String launchState;

    public RelativeLayout callScreenLayout;
    public RelativeLayout privateCallLayout;
    public RelativeLayout keyboardLayout;
    public RelativeLayout endCallButton;
    public RelativeLayout hideDialpadButton;
    /**
     * Shown in place of callScreenLayout while the proximity sensor reads near.
     */
    public RelativeLayout blackScreenLayout;// screen off
    public GridView dialpadGrid;
    public CallDialAdapter dialpadAdapter;
    public Button muteButton, speakerButton, keyboardButton, messageButton;
    public ImageView signalImage;
    public TextView callingStatusView;
    public TextView nameView;
    public TextView fromNameView;

    /**
     * Tracks the pause state last sent to PstnSessionManager; the mute button flips it.
     */
    public boolean muted;
    public boolean speakerOn;
    /**
     * True for an answered call, from the "receive" extra; it picks the answer path in onCreate
     * and triggers CallEndHelper in onDestroy.
     */
    public boolean receivingCall;

    public RingtonePlayer audioPlayer;
    /**
     * Only created when an incoming call cannot be answered at once; runs CallKeepAliveTask after
     * 100 ms and every 100 ms after that, until onDestroy cancels it.
     */
    public Timer answerTimer;// every 100ms
    /**
     * Created when the call is established and runs CallStatusTimerTask every second; cancelled
     * when the call ends and in onDestroy.
     */
    public Timer heartbeatTimer;
    /**
     * One-shot 2000 ms timer for the exit, hangup or cleanup task; each scheduling creates a new
     * Timer and overwrites this reference.
     */
    public Timer popDelayTimer;

    /**
     * Null until the call is established, so recordCallUsage does nothing for calls that never
     * connected; sendDurationMessage needs it to be set.
     */
    public Date callStartTime;
    public ProximitySensorListener proximityListener;

    /**
     * Whole seconds since callStartTime, updated only by sendDurationMessage; it feeds plan
     * minutes and the no-fee notice check.
     */
    public long callDurationSeconds;
    /**
     * Digits typed on the in-call dialpad, one appended per key press; shown in nameView while the
     * dialpad is open.
     */
    public String dialedText = "";
    public String displayName;
    public String phoneNumber;
    public String localNumber;

    /**
     * Message code for duration updates, which CallHandler checks separately from the 21010
     * call-state messages.
     */
    public final int timeUpdateWhat = 10;

    public ToneGenerator toneGenerator;
    /**
     * Guards toneGenerator across its creation, use in playTone and release in onDestroy.
     */
    public Object toneLock = new Object();
    public boolean dtmfToneEnabled; // whether DTMF tone play is enabled by
    // user

    public PrivateCallActivity() {
        // Defaults only; onCreate replaces launchState from the intent.
        launchState = "none";
        muted = false;
        speakerOn = false;
        displayName = "";
    }

    /**
     * Blanks the call screen while something is close to the proximity sensor. It is registered in
     * onResume and unregistered in onPause.
     */
    class ProximitySensorListener implements SensorEventListener {
        public SensorManager sensorManager = null;
        public Sensor proximitySensor = null;

        public float maxRange;

        public ProximitySensorListener() {
            super();
            // Uses the outer activity's context, so the listener can only be built once the
            // activity exists, as it is in initCallComponents.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }

        public void registerSensor() {
            if (null == sensorManager) {
                return;
            }

            // The null check makes repeated registration a no-op while registered;
            // unregisterSensor sets proximitySensor back to null so the next onResume registers
            // again.
            if (null == proximitySensor) {
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

                // On a device without a proximity sensor nothing is registered and the screen is
                // never blanked.
                if (null == proximitySensor) {
                    return;
                }

                // Read once; any reading below it counts as near. Example: with a range of 5.0, a
                // reading of 0.0 blanks the screen and a reading of 5.0 lights it.
                maxRange = proximitySensor.getMaximumRange();
                sensorManager.registerListener(this, proximitySensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }

        public void unregisterSensor() {
            if (null == sensorManager) {
                return;
            }

            if (null != proximitySensor) {
                sensorManager.unregisterListener(this);
                // Clearing the sensor lets registerSensor look it up and register again later.
                proximitySensor = null;
            }
        }

        // implement interface
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Any exception while switching layouts is printed and dropped, leaving the screen as
            // it was.
            try {
                if ((event.values != null) && (event.values.length > 0)) {
                    if (event.values[0] < maxRange) {
                        // stop screen
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        // The black layout and the call layout are always toggled as a pair, so
                        // exactly one of them is visible.
                        getBlackScreenLayout(PrivateCallActivity.this).setVisibility(View.VISIBLE);
                        getCallScreenLayout(PrivateCallActivity.this).setVisibility(View.GONE);
                    } else {
                        // lighten screen
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getBlackScreenLayout(PrivateCallActivity.this).setVisibility(View.GONE);
                        getCallScreenLayout(PrivateCallActivity.this).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int add) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must run before initCallComponents, which attaches the adapter to dialpadGrid;
        // the handler is already built as a field, so registerCallEndReceiver can publish it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_private_call);
        bindViews();
        initCallComponents();
        registerCallEndReceiver();

        launchState = getIntent().getStringExtra("launchState");
        if (launchState == null) {
            launchState = "none";
        }

        // Picks the flow below: false places an outgoing call, true answers an incoming one.
        receivingCall = getIntent().getBooleanExtra("receive", false);
        String targetCountryCode = getIntent().getStringExtra("targetCountryCode");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        localNumber = getIntent().getStringExtra("localNumber");
        String tmpLocalCountryCode = getIntent().getStringExtra("localCountryCode");

        // Falls back to the formatted number when no contact matches; targetCountryCode must then
        // be a numeric string for parseInt.
        displayName = TelviVexUtils.getContactNameByNumber(this, phoneNumber);
        if ((displayName == null)) {
           displayName = TelviVexUtils.formatPhoneNumberDisplay(phoneNumber,
           Integer.parseInt(targetCountryCode));
        }

        // Update caller name
        nameView.setText(displayName);

        String curUserId = String.valueOf(AppState.getInstance().getUserId());
        // Outgoing call: label the caller's own number, check that number's status, then send the
        // call request.
        if (receivingCall == false) {
            fromNameView.setText(getResources().getString(R.string.notification_from) + ": "
                    + TelviVexUtils.formatPhoneNumberDisplay(localNumber,
                            Integer.parseInt(tmpLocalCountryCode)));
            // Checks the first stored phone record for localNumber; when the check is true,
            // onCreate returns early, so no call is sent and inPrivateCall stays unset.
            boolean isFreezeOrAttacked = TelviVexUtils.checkPhoneStatus(this,
                    TelviVexTableOperation.getFirstPhoneBean(curUserId, localNumber));
            if (isFreezeOrAttacked) {
                callingStatusView.setText(R.string.private_call_failed);
                return;
            } else {
                callingStatusView.setText(R.string.private_text_calling);

                // clear history for calling phone
                if (HistoryDao.countHistory(curUserId, phoneNumber) > 0) {
                    // The delete runs only when the count shows this user has stored history for
                    // the number.
                    HistoryDao.deleteHistory(curUserId, phoneNumber);
                }

                String callType;
                // Build type 1 selects "DN1" and any other build type selects "PN1", and that
                // value is passed to callOut as the call type.
                if (Jucore.getInstance().getClientInstance().GetBuildType() == 1) {
        			callType = "DN1";
                } else {
        			callType = "PN1";
                }

                // A new sender is made at each use in this class; PstnCallSender.pendingAction is
                // static, so some sender state is shared across instances.
                PstnCallSender pstnCallSender = new PstnCallSender();
                pstnCallSender.callOut(phoneNumber, targetCountryCode, localNumber,
                        tmpLocalCountryCode, callType);
                // The calling tone keeps playing until onDestroy stops the player, unless
                // something stops it earlier.
                audioPlayer.playRingtoneResource(this, R.raw.phone_calling_tone);

            }
        } else {
            // Incoming call: the local number is labelled as the destination, and the status line
            // starts empty.
            fromNameView.setText(getResources().getString(R.string.notification_to) + ": "
                    + TelviVexUtils.formatPhoneNumberDisplay(localNumber,
                            Integer.parseInt(tmpLocalCountryCode))); ;

            //clear history for calling phone
            if (HistoryDao.countHistory(curUserId, phoneNumber) > 0) {
                HistoryDao.deleteHistory(curUserId, phoneNumber);
            }

            callingStatusView.setText(null);

            // When isBusy is true the call is answered now; otherwise CallKeepAliveTask is polled
            // every 100 ms, as the log line notes, to answer later.
            if (AppState.getInstance().isBusy == true) {
                PstnCallSender pstnCallSender = new PstnCallSender();
                pstnCallSender.answerCall();
            } else {
            	Logger.info("PrivateCallActivity", "answerCall delayed cause not online");
                answerTimer = new Timer("answerTimer");
                CallKeepAliveTask task = new CallKeepAliveTask(this);
                answerTimer.schedule(task, 100, 100);
            }
        }

        // Reached only when the call was sent or answered; onDestroy sets this back to false.
        AppState.getInstance().getSettings().inPrivateCall = true;
    }

    @Override
    public void onDestroy() {
        // Cleanup mirrors setup: timers, receiver, tone generator, audio, shared flags, then the
        // end-of-call helper for incoming calls.
        super.onDestroy();
        if (answerTimer != null) {
            answerTimer.cancel();
            answerTimer = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and that case is swallowed here.
            unregisterReceiver(callEndReceiver);
        } catch (IllegalArgumentException e) {
            // Ignore the incorrect unregister of the receiver
        }
        // Released under toneLock so that a concurrent playTone either sees the live generator or
        // null.
        synchronized (toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }

        // Stops the calling tone and restores the audio state that initCallComponents saved before
        // switching to in-call mode.
        audioPlayer.stopRingtone();
        audioPlayer.restoreAudioState();
        PstnCallSender.pendingAction = 99999;
        AppState.getInstance().getSettings().inPrivateCall = false;
        // reset runs after inPrivateCall is cleared on the same settings object.
        AppState.getInstance().getSettings().reset();

        // Undoes the true values that initCallComponents set.
        AppState.getInstance().isRefreshing = false;
        AppState.getInstance().isLinked = false;

        // Only answered calls are handed to CallEndHelper with both numbers.
        if (receivingCall == true) {
            new CallEndHelper().onIncomingCallFinished(phoneNumber, localNumber, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the sensor listens only while the activity is in the foreground.
        proximityListener.unregisterSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
        proximityListener.registerSensor();
    }

    /**
     * Moves the task to the back instead of finishing, so the activity and its call stay alive.
     */
    @Override
    public void onBackPressed() {
        // behave like HOME
        moveTaskToBack(true);
    }

    /**
     * Charges the call to the local number's plan. Minutes are whole minutes plus one, using the
     * last duration stored by sendDurationMessage: 0 s or 59 s gives 1 minute, 60 s gives 2 and
     * 125 s gives 3. With no plan stored, nothing is written.
     */
    public final void recordCallUsage() {
        if (callStartTime == null) {
            return;
        }

        String curUserId = String.valueOf(AppState.getInstance().getUserId());
        Callplan plan = TelviVexTableOperation.queryCallPlan(curUserId, localNumber);
        if (plan != null) {
            plan.usedMinutesOut += callDurationSeconds / 60 + 1;
            TelviVexTableOperation.insertCallPlan(curUserId, plan);
        }
    }

    /**
     * Shows the toast and schedules CallExitTask 2000 ms later.
     */
    public final void showInfestPopup() {
        ToastUtil.showToast(this,R.string.private_toast_call_infest);
        popDelayTimer = new Timer("popDelayTimeer");
        CallExitTask task = new CallExitTask(this);
        popDelayTimer.schedule(task, 2000);
    }

    /**
     * Stops the per-second status timer, shows the end text, and schedules CallHangupTask 2000 ms
     * later.
     */
    public final void onPstnCallEnded() {
    	Logger.info("PrivateCallActivity", "***pstn call end***");
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }

        callingStatusView.setText(R.string.private_call_end);

        popDelayTimer = new Timer("popDelayTimeer");
        CallHangupTask task = new CallHangupTask(this);
        popDelayTimer.schedule(task, 2000);
    }

    /**
     * Starts the duration clock, enables the mute button that bindViews disabled, and runs
     * CallStatusTimerTask at once and then every second.
     */
    public final void onPstnCallEstablished() {
    	Logger.info("PrivateCallActivity", "***pstn call established***");
        callStartTime = new Date();

        muteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_mute_gray, 0, 0);
        muteButton.setEnabled(true);

        heartbeatTimer = new Timer("pstnHeartbeatTimer");
        CallStatusTimerTask task = new CallStatusTimerTask(this);
        heartbeatTimer.schedule(task, 0, 1000);
    }

    /**
     * Shows the failure text and schedules CallCleanupTask 2000 ms later.
     */
    public final void onCallFailed() {
        callingStatusView.setText(R.string.private_call_failed);
        popDelayTimer = new Timer("popDelayTimeer");
        CallCleanupTask task = new CallCleanupTask(this);
        popDelayTimer.schedule(task, 2000);
    }

    /**
     * Computes the elapsed time and posts it through the handler rather than setting the label
     * directly, so the text is applied on the handler's thread. Example: a start at 10:00:00.000
     * and now at 10:01:05.900 give 65900 ms, which becomes 65 s. callStartTime must be set.
     */
    public final void sendDurationMessage() {
        Message msg = handler.obtainMessage();
        msg.what = timeUpdateWhat;

        Date now = new Date();
        callDurationSeconds = (now.getTime() - callStartTime.getTime()) / 1000;
        String timeStr = CallPlusManager.formatDuration(callDurationSeconds);

        Bundle b = new Bundle();
        b.putString("time", timeStr);
        msg.setData(b);

        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_hangup:
            case R.id.dialpad_end_btn:
                // Both hangup buttons end the call, refresh history, block further refreshes,
                // record plan usage, then navigate and broadcast the end before finishing; usage
                // and navigation both read callDurationSeconds.
                PstnCallSender pstnCallSender = new PstnCallSender();
                pstnCallSender.endCall(true, true);
                CallLogUpdater callLogUpdater = new CallLogUpdater();
                callLogUpdater.refreshCallHistory();

                // Set after the refresh above; initCallComponents sets it back to false for the
                // next call.
                CallLogUpdater.suppressRefresh = true;

                recordCallUsage();

                navigateAfterCall();

                BroadcastActions.sendBroadcast(BroadcastActions.actionPrivateCallEnd, this);
                finish();
                break;

            case R.id.btn_mute:
                // The icon follows the new state: a colored icon when muted, a gray one when not.
                muted = !muted;
                PstnSessionManager sessionMgr = new PstnSessionManager();
                sessionMgr.setStreamPaused(muted);

                if (muted) {
                    muteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_mute, 0,
                            0);
                } else {
                    muteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.icon_mute_gray, 0, 0);
                }

                break;
            case R.id.btn_speaker:
                // Speaker on switches the player to MODE_NORMAL, and speaker off switches it back
                // to MODE_IN_CALL, the mode used since setup.
                speakerOn = !speakerOn;
                if (speakerOn) {
                    audioPlayer.adjustVolumeForMode(AudioManager.MODE_NORMAL);
                    speakerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_sound, 0,
                            0);
                } else {
                    audioPlayer.adjustVolumeForMode(AudioManager.MODE_IN_CALL);
                    speakerButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.icon_sound_press, 0, 0);
                }

                break;

            case R.id.btn_keyborad:
                // A layout listener is added to the grid before it is shown.
                ViewTreeObserver observer = dialpadGrid.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new GridSpacingLayoutListener(this));

                privateCallLayout.setVisibility(View.GONE);
                signalImage.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.VISIBLE);
                // Shows the digits typed so far, or keeps the current name when nothing has been
                // typed.
                if (dialedText.length() > 0) {
                    nameView.setText(dialedText);
                }

                break;

            case R.id.dialpad_hide_btn:
                privateCallLayout.setVisibility(View.VISIBLE);
                signalImage.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.GONE);
                // Restores the contact name or formatted number that onCreate chose.
                nameView.setText(displayName);
                break;

            case R.id.btn_message:
                // Opens the chat list for this number; localNumber must be numeric for
                // Long.parseLong.
                Intent intent = new Intent(this, ChatListViewActivity.class);
                intent.putExtra("groupType", 10);
                intent.putExtra("groupId", getIntent().getStringExtra("phoneNumber"));
                intent.putExtra("myBriveTo", Long.parseLong(localNumber));
                intent.putExtra("from", false);
                intent.putExtra("fromPhoneActivity", "fromBriveToActivity");
                startActivity(intent);

                break;

            default:
                break;
        }

    }

    /**
     * After a "pushCall" launch it stops services and opens MainActivity; otherwise, when
     * localNumber is non-empty, it runs the no-fee notice check with the call duration. At most
     * one of the two runs.
     */
    public void navigateAfterCall() {
        if (launchState != null && launchState.equals("pushCall")) {
            AppInstalledUtil.stopCmnServices(PrivateCallActivity.this);
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else if (!StringUtil.isEmpty(localNumber)) {
            CallNoFeeAlertUtil.checkCallNotice(localNumber, callDurationSeconds,
                    PrivateCallActivity.this);
        }
    }

    /**
     * Must run after bindViews. The audio state is saved before the mode change so that onDestroy
     * can restore it.
     */
    public final void initCallComponents() {

        AppState.getInstance().isRefreshing=true;
        AppState.getInstance().isLinked=true;
        CallLogUpdater.suppressRefresh = false;

        proximityListener = new ProximitySensorListener();
        CMNetworkQulityMonitor.startAlarm(this);
        audioPlayer = RingtonePlayer.getInstance();
        audioPlayer.saveAudioState();
        audioPlayer.adjustVolumeForMode(AudioManager.MODE_IN_CALL);
        // The dialpad adapter; onItemClick handles positions 0 to 11.
        dialpadAdapter = new CallDialAdapter(this, 12);
        dialpadGrid.setAdapter(dialpadAdapter);
        dialpadGrid.setOnItemClickListener(this);
        // When the system setting is missing the default is 1, so DTMF tones are enabled.
        dtmfToneEnabled = Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    // Volume 80 on the ToneGenerator scale of 0 to 100; if creation throws, the
                    // generator stays null and playTone returns without sound.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                } catch (RuntimeException e) {
                	Logger.error("PrivateCallActivity",
                            "Exception caught while creating local tone generator: " + e);
                    toneGenerator = null;
                }
            }
        }
    }

    /**
     * Listens for actionPrivateCallSignal once registered in onCreate; onDestroy unregisters it.
     */
    public BroadcastReceiver callEndReceiver = new CallSignalReceiver2(this);

    public final void registerCallEndReceiver() {
        // Stores this activity's handler in PstnMessageHandler's static field before the receiver
        // is registered.
        PstnMessageHandler.handler = handler;
        IntentFilter intentFilter = new IntentFilter(BroadcastActions.actionPrivateCallSignal);
        registerReceiver(callEndReceiver, intentFilter);
    }

    /**
     * Looks up every view the class uses; the mute button starts disabled until
     * onPstnCallEstablished.
     */
    public final void bindViews() {
        callScreenLayout = (RelativeLayout) findViewById(R.id.call_screen);
        privateCallLayout = (RelativeLayout) findViewById(R.id.private_call_relativelayout);
        signalImage = (ImageView) findViewById(R.id.iv_signal);
        muteButton = (Button) findViewById(R.id.btn_mute);
        muteButton.setOnClickListener(this);
        muteButton.setEnabled(false);
        speakerButton = (Button) findViewById(R.id.btn_speaker);
        speakerButton.setOnClickListener(this);
        keyboardButton = (Button) findViewById(R.id.btn_keyborad);
        messageButton = (Button) findViewById(R.id.btn_message);
        messageButton.setOnClickListener(this);
        callingStatusView = (TextView) findViewById(R.id.tv_calling);
        nameView = (TextView) findViewById(R.id.tv_name);
        keyboardLayout = (RelativeLayout) findViewById(R.id.private_call_keyboard_relativelayout);
        endCallButton = (RelativeLayout) findViewById(R.id.dialpad_end_btn);
        endCallButton.setOnClickListener(this);
        hideDialpadButton = (RelativeLayout) findViewById(R.id.dialpad_hide_btn);
        hideDialpadButton.setOnClickListener(this);
        dialpadGrid = (GridView) findViewById(R.id.dialpad_keyboard);
        blackScreenLayout = (RelativeLayout) findViewById(R.id.black_screen);
        fromNameView = (TextView) findViewById(R.id.tv_from_name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays the local tone, updates the displayed digits, then sends the key. Positions 0 to 8
        // send "1" to "9", so position 4 sends "5"; 9 sends "*", 10 sends "0" and 11 sends "#".
        playDtmfTone(position);
        dialedText += dialpadAdapter.getItem(position).digits;
        nameView.setText(dialedText);
        PstnCallSender pstnCallSender = new PstnCallSender();
        if (position <= 8) {
            pstnCallSender.sendStringRequest(String.valueOf(position + 1));
        } else if (position == 9) {
            pstnCallSender.sendStringRequest("*");
        } else if (position == 10) {
            pstnCallSender.sendStringRequest("0");
        } else if (position == 11) {
            pstnCallSender.sendStringRequest("#");
        }
    }

    /**
     * Play the specified tone for 150 milliseconds, stopping any tone
     * currently playing.
     */
    public final void playTone(int tone) {
        if (!dtmfToneEnabled) {
            return;
        }
        // Also do nothing if the phone is in silent or vibrate mode; the
        // ringer mode is re-checked for each tone.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }
        int tmpVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, tmpVolume, 0);
        // The generator is null when creation failed or after onDestroy released it.
        synchronized (toneLock) {
            if (toneGenerator == null) {
            	Logger.debug("PrivateCallActivity", "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }
            // Start the new tone (will stop any playing tone)
            toneGenerator.startTone(tone, 150);
        }
    }

    /**
     * Uses the same position layout as onItemClick: TONE_DTMF_S is the star key and TONE_DTMF_P is
     * the pound key. Any position outside 0 to 11 plays the tone for 1.
     */
    public final void playDtmfTone(int position) {
        switch (position) {
            case 0:
                playTone(ToneGenerator.TONE_DTMF_1);
                break;
            case 1:
                playTone(ToneGenerator.TONE_DTMF_2);
                break;
            case 2:
                playTone(ToneGenerator.TONE_DTMF_3);
                break;
            case 3:
                playTone(ToneGenerator.TONE_DTMF_4);
                break;
            case 4:
                playTone(ToneGenerator.TONE_DTMF_5);
                break;
            case 5:
                playTone(ToneGenerator.TONE_DTMF_6);
                break;
            case 6:
                playTone(ToneGenerator.TONE_DTMF_7);
                break;
            case 7:
                playTone(ToneGenerator.TONE_DTMF_8);
                break;
            case 8:
                playTone(ToneGenerator.TONE_DTMF_9);
                break;
            case 9:
                playTone(ToneGenerator.TONE_DTMF_S);
                break;
            case 10:
                playTone(ToneGenerator.TONE_DTMF_0);
                break;
            case 11:
                playTone(ToneGenerator.TONE_DTMF_P);
                break;
            default:
                playTone(ToneGenerator.TONE_DTMF_1);
                break;
        }
    }

    /**
     * Static, and holds the activity only through a SoftReference, so queued messages do not keep
     * it strongly reachable; if the reference is cleared, messages are dropped. For code 21010,
     * arg1 selects the action: 2 established, 3 ended, 5 popup, 6 failed, 8 end and leave. Any
     * other value is ignored.
     */
    private static class CallHandler extends Handler {
        public SoftReference<PrivateCallActivity> activityRef;

        public CallHandler(PrivateCallActivity activity) {
            activityRef = new SoftReference<PrivateCallActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivateCallActivity act = activityRef.get();
            if (act != null) {
                int msgWhat = msg.what;
                switch (msgWhat) {
                    case 21010:
                        Logger.info("PrivateCallActivity", "message received, value - " + msg.arg1);
                        switch (msg.arg1) {
                            case 2:
                                invokePstnCallEstablished(act);
                                break;
                            case 3:
                                invokePstnCallEnd(act);
                                break;
                            case 5:
                                invokeShowInfestPopup(act);
                                break;
                            case 6:
                                invokeCallFailed(act);
                                break;

                            // Does the same as the hangup button, except that it neither sets
                            // suppressRefresh nor records plan usage.
                            case 8:
                                PstnCallSender pstnCallSender = new PstnCallSender();
                                pstnCallSender.endCall(true, true);
                                CallLogUpdater callLogUpdater = new CallLogUpdater();
                                callLogUpdater.refreshCallHistory();

                                act.navigateAfterCall();

                                BroadcastActions.sendBroadcast(BroadcastActions.actionPrivateCallEnd, act);
                                act.finish();
                                break;
                        }
                }
                // Checked after the switch; a 21010 message never matches timeUpdateWhat, so each
                // message takes at most one path.
                if (msgWhat == act.timeUpdateWhat) {
                    Bundle b = msg.getData();
                    getCallingStatusView(act).setText(b.getString("time"));
                }
            }
        }
    }

    /**
     * Built during construction; the no-argument Handler constructor binds it to the looper of the
     * thread that constructs the activity.
     */
    public Handler handler = new CallHandler(this);

    /**
     * These static accessors and invoke methods give nested and helper classes access to views and
     * call actions; the sensor listener and CallHandler use them.
     */
    public static ImageView getSignalImage(PrivateCallActivity mActivity)
    {
        return mActivity.signalImage;
    }

    public static GridView getDialpadGrid(PrivateCallActivity mActivity)
    {
        return mActivity.dialpadGrid;
    }

    public static TextView getCallingStatusView(PrivateCallActivity mActivity)
    {
        return mActivity.callingStatusView;
    }

    public static RelativeLayout getBlackScreenLayout(PrivateCallActivity mActivity)
    {
        return mActivity.blackScreenLayout;
    }

    public static RelativeLayout getCallScreenLayout(PrivateCallActivity mActivity)
    {
        return mActivity.callScreenLayout;
    }

    public static CallDialAdapter getDialpadAdapter(PrivateCallActivity mActivity)
    {
        return mActivity.dialpadAdapter;
    }

    /**
     * Returns the most recently created delay timer, or null if none has been scheduled yet.
     */
    public static Timer getPopDelayTimer(PrivateCallActivity mActivity)
    {
        return mActivity.popDelayTimer;
    }

    /**
     * Delegates to recordCallUsage, which does nothing when the call never connected.
     */
    public static void invokeRecordUsage(PrivateCallActivity mActivity)
    {
        mActivity.recordCallUsage();
    }

    /**
     * Delegates to sendDurationMessage, which needs callStartTime to be set.
     */
    public static void invokeSendDuration(PrivateCallActivity mActivity)
    {
        mActivity.sendDurationMessage();
    }

    public static void invokePstnCallEnd(PrivateCallActivity mActivity)
    {
        mActivity.onPstnCallEnded();
    }

    public static void invokePstnCallEstablished(PrivateCallActivity mActivity)
    {
        mActivity.onPstnCallEstablished();
    }

    public static void invokeShowInfestPopup(PrivateCallActivity mActivity)
    {
        mActivity.showInfestPopup();
    }

    public static void invokeCallFailed(PrivateCallActivity mActivity)
    {
        mActivity.onCallFailed();
    }

}
