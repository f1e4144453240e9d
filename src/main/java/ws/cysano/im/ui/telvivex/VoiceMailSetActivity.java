/*
 * Runs a screen for one phone number where the user turns voicemail on or off, chooses the
 * built-in default greeting or a recorded custom one, plays either greeting, and records and sends
 * a new one. onCreate binds the views, loads the PhoneBean for the "phone_number" extra (finishing
 * if there is none), decrypts any stored custom greeting into a per-user temp folder, and
 * registers a broadcast receiver. onDestroy cancels the timers, releases the players, unregisters
 * the receiver and deletes that temp folder. The recording, customPlaying and defaultPlaying flags
 * keep recording and the two players apart when the user clicks. Each settings request shows a
 * progress dialog and schedules a 5000 ms timeout that reports failure if the dialog is still
 * showing.
 */
package ws.cysano.im.ui.telvivex;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.broadcast.BroadcastActions;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppContext;
import app.core.callback.LocalCrypto;
import app.telvivex.DefaultPhoneDataProvider;
import app.telvivex.PhoneNumberListener;
import app.core.media.AudioPlayer;
import app.im.core.logic.telvivex.media.GreetingSender;
import app.core.media.RecordManager;
import app.model.net.AppPaths;
import app.call.listeners.CallPlusManager;
import app.ui.dialog2.CustomDialog;
import app.telvivex.ui.BlackWhiteListFailureDialog;
import app.telvivex.ui.VoiceMailClickListener;
import app.telvivex.ui.VoiceMailCloseListener;
import app.telvivex.ui.VoiceMailDialogCallback;
import app.telvivex.ui.VoiceMailEncryptThread;
import app.telvivex.ui.VoiceMailPlaybackCompletionListener;
import app.telvivex.ui.VoiceMailSetHandler;
import app.telvivex.ui.VoiceMailSetReceiver;
import app.telvivex.ui.VoiceMailSetTimerTask;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

public class VoiceMailSetActivity extends BasePrivateActivity implements View.OnClickListener {
    /**
     * True between a successful startRecording (recorder in state 1000) and stopRecording; while
     * it is true, the play buttons ignore clicks.
     */
    public boolean recording = false;
    /**
     * Set before the custom AudioPlayer starts, so it is true even while that playback is still
     * starting; cleared only by stopGreetingPlayback(0).
     */
    public boolean customPlaying = false;
    /**
     * Set only after prepare and start succeed; if either throws, it stays false and the icon is
     * not changed.
     */
    public boolean defaultPlaying = false;
    //var about settings
    public String phoneNumber;
    public PhoneBean phoneBean;
    /**
     * Decrypted copy under basePath + userId + "/temp/"; it stays null when no stored custom
     * greeting exists, and the custom AudioPlayer plays this path.
     */
    public String customGreetingPath;//need clear this folder when activity destroy
    /**
     * One Timer holds every 5000 ms progress timeout; onDestroy cancels it and sets it to null,
     * and a cancelled Timer accepts no new tasks.
     */
    public Timer timeoutTimer = new Timer();
    /**
     * Set from phoneBean.useVoicemail in initData; the click handling here never changes it, only
     * setVoicemailEnabled does.
     */
    public boolean voicemailEnabled = false;

    public CMCheckBox voicemailSwitch;
    public RadioButton defaultRadioButton;
    public ImageView defaultImageView;
    public RadioButton customRadioButton;
    public ImageView customImageView;
    public TextView recordTextView;
    public TextView saveTextView;
    public RelativeLayout recordLayout;
    public LoadingDialog progressDialog;
    public Timer recordTimer;
    public Date recordStartTime;
    /**
     * Whole seconds since recordStartTime, truncated by integer division in sendRecordTime.
     */
    public long recordSeconds;
    public RecordManager recorder;
    public AudioPlayer customPlayer;
    public GreetingSender greetingSender;
    /**
     * Chooses the request saveSettings sends: applyNumberById when true, applyNumberLabel when
     * false; it is set through setSwitchRequested.
     */
    public boolean paramReceived = false;
    public PhoneNumberListener settingsUpdater;

    /**
     * Registered in onCreate for two actions and unregistered in onDestroy.
     */
    public BroadcastReceiver paramReceiver = new VoiceMailSetReceiver(this); //receive set private number voicemail param broadcast

    //UI thread Handler
    public Handler uiHandler = new VoiceMailSetHandler(this);
    /**
     * Created lazily on the first default playback and set back to null after each stop, so every
     * playback builds a fresh player.
     */
    public MediaPlayer defaultPlayer;

    /**
     * Must run after setContentView and before initData, which reads the switch, the radio
     * buttons, the record layout and the custom image view bound here.
     */
    public final void initViews() {
        voicemailSwitch = (CMCheckBox) findViewById(R.id.checkbox_voicemail_switch);

        defaultRadioButton = (RadioButton) findViewById(R.id.voicemail_main_default_radiobutton);
        defaultImageView = (ImageView) findViewById(R.id.voicemail_main_default_imageview);

        customRadioButton = (RadioButton) findViewById(R.id.voicemail_main_custom_radiobutton);
        customImageView = (ImageView) findViewById(R.id.voicemail_main_custom_imageview);

        recordLayout = (RelativeLayout) findViewById(R.id.voicemail_main_record_relativelayout);
        recordTextView = (TextView) findViewById(R.id.voicemail_main_record_textview);
        saveTextView = (TextView) findViewById(R.id.voicemail_main_save_textview);
        saveTextView.setOnClickListener(this);

        //progress dialog
        progressDialog = new LoadingDialog(this);
        // A non-cancelable dialog stays up until the timeout task or another holder of
        // getProgressDialog dismisses it.
        progressDialog.setCancelable(false);
    }

    /**
     * Fills the screen from the stored record and builds the helpers; settingsUpdater, recorder
     * and greetingSender stay null if the record is missing.
     */
    private void initData() {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phone_number");

        TextView voicemailMainNumberTextView = (TextView) findViewById(R.id.voicemail_main_number_textview);
        phoneBean = TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppContext.getInstance().getUserId()), phoneNumber);
        // No record for this user and number: the activity finishes, but onCreate still goes on to
        // register the receiver.
        if (phoneBean == null) {
            finish();
            return;
        }
        Logger.info("VoiceMailSetActivity", "forwardDestCode:" + phoneBean.forwardDestCode);
        settingsUpdater = new DefaultPhoneDataProvider();

        //create dir
        createVoicemailDirs();

        // 1 means voicemail is on; any other value leaves the switch as the layout set it.
        if (phoneBean.useVoicemail == 1) {
            voicemailSwitch.setChecked(true);
            voicemailEnabled = true;
        } else {
            voicemailEnabled = false;
        }

        //prepare record file
        String path = phoneBean.extra;
        // The custom greeting counts as missing if voicemailId or the stored path is empty or the
        // file is gone; the custom play button is then hidden and the in-memory choice is forced
        // to default (1).
        if (DateTextUtil.isEmpty(phoneBean.voicemailId) || DateTextUtil.isEmpty(path) || !new File(path).exists()) {
            customImageView.setVisibility(View.GONE);
            phoneBean.defaultGreetings = 1;
        } else {
            LocalCrypto localCrypto = new LocalCrypto();
            // Keeps the text after the last '/', so a stored path ending in "/vm/abc.amr" is
            // decrypted to basePath + userId + "/temp/abc.amr".
            String name = path.substring(path.lastIndexOf("/") + 1);
            customGreetingPath = AppPaths.basePath + String.valueOf(AppContext.getInstance().getUserId()) + "/temp/" + name;
            localCrypto.decryptFileWithId(path, customGreetingPath, AppContext.getInstance().getUserId());
        }

        // Value 1 selects default and hides the record layout; any other value selects custom and
        // shows it.
        changeGreetingSelection(phoneBean.defaultGreetings);

        voicemailMainNumberTextView.setText(phoneBean.getFormattedNumber());

        // The recorder reports its progress to uiHandler.
        recorder = RecordManager.create(uiHandler, true);
        greetingSender = new GreetingSender(this);
    }

    /**
     * Creates basePath + userId and its "temp" subfolder when absent; the decrypted greeting goes
     * into that temp folder.
     */
    public final void createVoicemailDirs() {
        String voicemailDir = AppPaths.basePath + AppContext.getInstance().getUserId();
        File voicemailDirFile = new File(voicemailDir);
        if (!voicemailDirFile.exists()) {
            voicemailDirFile.mkdirs();
        }

        String temp = voicemailDir + "/temp";
        File tempFile = new File(temp);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
    }

    /**
     * Asks for the microphone permission first and returns at once if it is not granted now,
     * leaving VoiceMailDialogCallback to handle the request. While either greeting plays, nothing
     * happens; otherwise each call flips between starting and stopping the recording.
     */
    public final void toggleRecording() {
        boolean allowed = requestPermission("VoiceMailSetActivityClickVoiceBtn", "microphone",
                true, new String[]{Manifest.permission.RECORD_AUDIO}, new VoiceMailDialogCallback(this));
        if (!allowed) {
            return;
        }

        if (customPlaying || defaultPlaying) {
            return;
        }

        if (!recording) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * whichOne 1 plays the bundled default greeting; any other value plays the decrypted custom
     * file.
     */
    public final void startGreetingPlayback(int whichOne) {
        if (whichOne == 1) {
            if (defaultPlayer == null) {
                defaultPlayer = createDefaultGreetingPlayer();
            }
            // The completion listener is set again on every start, including on a fresh player.
            defaultPlayer.setOnCompletionListener(new VoiceMailPlaybackCompletionListener(this));
            try {
                // createDefaultGreetingPlayer returns a stopped player, so prepare is needed
                // before start; failures are only printed.
                defaultPlayer.prepare();
                defaultPlayer.start();
                defaultImageView.setBackgroundResource(R.drawable.voicemail_stop);
                defaultPlaying = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The custom greeting plays from customGreetingPath through AudioPlayer, which reports
            // to uiHandler.
            customPlaying = true;
            customImageView.setBackgroundResource(R.drawable.voicemail_stop);
            customPlayer = new AudioPlayer();
            customPlayer.play(customGreetingPath, uiHandler);
            customPlayer.start();
        }
    }

    /**
     * Resets the icon and flag, then releases the player and clears it; the matching player must
     * exist, which onClick ensures by calling this only while the flag is true.
     */
    public final void stopGreetingPlayback(int whichOne) {
        if (whichOne == 1) {
            defaultPlaying = false;
            defaultImageView.setBackgroundResource(R.drawable.voicemail_play);
            defaultPlayer.stop();
            defaultPlayer.release();
            defaultPlayer = null;
        } else {
            customPlaying = false;
            customImageView.setBackgroundResource(R.drawable.voicemail_play);
            customPlayer.release();
            customPlayer = null;
        }
    }

    /**
     * Picks the Chinese greeting resource when the language is "zh" and the other resource for
     * every other language. MediaPlayer.create returns a prepared player and stop moves it to the
     * stopped state, which is why startGreetingPlayback prepares it again.
     */
    public final MediaPlayer createDefaultGreetingPlayer() {
        MediaPlayer mediaPlayer;
        if ("zh".equals(ActivityStateUtil.getLanguage())) {
            mediaPlayer = MediaPlayer.create(this, R.raw.vmdefaultgreetingcn);
        } else {
            mediaPlayer = MediaPlayer.create(this, R.raw.vmdefaultgreetingus);
        }
        mediaPlayer.stop();
        return mediaPlayer;
    }

    public final void registerParamReceiver() {
        // Listens for both the param action and the voicemail upload action. Unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
        filter.addAction(BroadcastActions.actionVoicemailUploadFile);
        registerReceiverSafely(paramReceiver, filter);
    }

    /**
     * Runs VoiceMailEncryptThread, which is given this activity, on its own thread.
     */
    public final void startWorkerThread() {
        VoiceMailEncryptThread thread = new VoiceMailEncryptThread(this);
        thread.start();
    }

    /**
     * Dismisses any loading dialog first; only when online does it show progress and send the
     * recorder's file, and it schedules no timeout, so offline the click does nothing.
     */
    public final void saveGreeting() {
        dismissLoadingDialog();
        if (AppContext.getInstance().isOnline) {
            progressDialog.show();
            greetingSender.sendGreeting(recorder.getRecordedFile());
        }
    }

    /**
     * With no voicemailId there is no uploaded custom greeting, so the choice falls back to
     * default before sending. The progress dialog is shown even offline, where only the timeout
     * dismisses it.
     */
    public final void saveSettings() {
        if (DateTextUtil.isEmpty(phoneBean.voicemailId)) {
            phoneBean.defaultGreetings = 1;
        }
        progressDialog.show();

        if (AppContext.getInstance().isOnline) {
            // When paramReceived is true, the on/off state goes out through applyNumberById;
            // otherwise the greeting choice and voicemailId go out through applyNumberLabel.
            if (paramReceived) {
                if (phoneBean.useVoicemail == 1) {
                    settingsUpdater.applyNumberById(phoneBean.useVoicemail, phoneBean);
                } else {
                    settingsUpdater.applyNumberById(phoneBean.useVoicemail, phoneBean);
                }
            } else {
                settingsUpdater.applyNumberLabel(phoneBean.defaultGreetings, phoneBean.voicemailId, phoneBean);
            }
        }
        // If the progress dialog is still showing after 5000 ms, the request is treated as
        // failed, offline too.
        timeoutTimer.schedule(new DismissProgressTask(), 5000);
    }

    /**
     * Tells the user that a custom greeting must be recorded; the single OK button has no
     * listener.
     */
    public final void showRecordWarning() {
        CustomDialog dialog = new CustomDialog(VoiceMailSetActivity.this);
        dialog.setTitle(R.string.Key_5082_record_your_greeting_warning_title);
        dialog.showMessageResource(R.string.Key_5081_record_your_greeting_warning_content);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }

    /**
     * Asks whether to save the recorded greeting: "no" goes to VoiceMailCloseListener and "yes" to
     * VoiceMailClickListener.
     */
    public final void showUnsavedDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.voicemail_unsave_greeting);
        dialog.showMessageResource(R.string.voicemail_greeting_save);
        dialog.setNegativeButton(R.string.no, new VoiceMailCloseListener(this));
        dialog.setPositiveButton(R.string.yes, new VoiceMailClickListener(this));
        dialog.show();
    }

    /**
     * Runs on the timeoutTimer thread; if a reply already dismissed the dialog, it does nothing,
     * so a failure is reported only when no reply came within 5000 ms.
     */
    public class DismissProgressTask extends TimerTask {

        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // The failure dialog must be shown from the UI thread, so it is posted with
                // runOnUiThread.
                postDismissDialog();
            }
        }
    }

    public final void postDismissDialog() {
        runOnUiThread(new BlackWhiteListFailureDialog(this));
    }

    /**
     * Starts only when the recorder reports state 1000; in any other state nothing changes and
     * recording stays false. The timer calls VoiceMailSetTimerTask at once and then every 1000 ms,
     * and the save button is hidden while recording.
     */
    public final void startRecording() {
        ImageView recordImageView = (ImageView) findViewById(R.id.voicemail_main_record_imageview);
        if (recorder.getState() == 1000) {
            recordStartTime = new Date();
            recordTimer = new Timer("recordTimer");
            VoiceMailSetTimerTask timerTask = new VoiceMailSetTimerTask(this);
            recordTimer.schedule(timerTask, 0, 1000);
            recording = true;
            saveTextView.setVisibility(View.GONE);
            recordImageView.setBackgroundResource(R.drawable.voicemail_pause);
        }
    }

    /**
     * Clears the flag and icon, stops the recorder and cancels the tick timer; it does not show
     * the save button again.
     */
    public final void stopRecording() {
        ImageView recordImageView = (ImageView) findViewById(R.id.voicemail_main_record_imageview);
        recording = false;
        recordImageView.setBackgroundResource(R.drawable.voicemail_record);
        recorder.stopRecording();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back while recording only stops the recording and keeps the screen open.
        if (recording) {
            stopRecording();
            return;
        }

        // With voicemail on and custom chosen: if the save button is visible it asks about the
        // unsaved greeting, if no stored greeting path exists it warns, and otherwise it leaves.
        if (phoneBean.useVoicemail == 1) {
            if (phoneBean.defaultGreetings == 0) {
                if (saveTextView.getVisibility() == View.VISIBLE) {
                    showUnsavedDialog();
                } else if (DateTextUtil.isEmpty(phoneBean.extra)) {
                    showRecordWarning();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    //control Click event
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Works only when online; it reads the switch state at click time, so an unchecked
            // switch turns voicemail on (1), and turning it off also sets priority to 1.
            case R.id.checkbox_voicemail_switch:
                dismissLoadingDialog();
                if (AppContext.getInstance().isOnline) {
                    progressDialog.show();
                    if (!voicemailSwitch.isChecked()) {
                        phoneBean.useVoicemail = 1;
                        voicemailSwitch.setChecked(true);
                    } else {
                        phoneBean.useVoicemail = 0;
                        phoneBean.priority = 1;
                        voicemailSwitch.setChecked(false);
                    }
                    settingsUpdater.applyNumberById(phoneBean.useVoicemail, phoneBean);
                    // The same 5000 ms timeout as saveSettings reports a failure if no reply
                    // dismisses the dialog.
                    timeoutTimer.schedule(new DismissProgressTask(), 5000);
                    Logger.info("VoiceMailSetActivity", "bean.forwardDestCode-----switch-----------" + phoneBean.forwardDestCode);
                }
                break;
            case R.id.voicemail_main_back_btn:
                onBackPressed();
                break;
            case R.id.voicemail_main_custom_radiobutton:
                progressDialog.show();
                // A checked custom button gives 0 (custom) and an unchecked one gives 1 (default),
                // matching changeGreetingSelection.
                int greetingType = customRadioButton.isChecked() ? 0 : 1;
                phoneBean.defaultGreetings = greetingType;
                settingsUpdater.applyNumberLabel(phoneBean.defaultGreetings, phoneBean.voicemailId, phoneBean);
                timeoutTimer.schedule(new DismissProgressTask(), 5000);
                changeGreetingSelection(greetingType);
                break;
            // Custom playback is ignored while recording or while the default greeting plays.
            case R.id.voicemail_main_custom_imageview:
                if (recording) {
                    break;
                }
                if (defaultPlaying) {
                    break;
                }
                if (!customPlaying) {
                    startGreetingPlayback(0);
                } else { //stop playback
                    stopGreetingPlayback(0);
                }
                break;

            // Default playback is ignored while recording or while the custom greeting plays.
            case R.id.voicemail_main_default_imageview:
                if (recording) {
                    break;
                }
                if (customPlaying) {
                    break;
                }
                if (!defaultPlaying) {
                    startGreetingPlayback(1);
                } else { //stop playback 
                    stopGreetingPlayback(1);
                }
                break;
            // Checked gives 1 (default); an active recording is stopped before the record layout
            // is hidden.
            case R.id.voicemail_main_default_radiobutton:
                progressDialog.show();
                boolean checked = defaultRadioButton.isChecked();
                int value = 0;
                if (checked) {
                    value = 1;
                }
                phoneBean.defaultGreetings = value;
                if (recording) {
                    stopRecording();
                }
                changeGreetingSelection(value);
                settingsUpdater.applyNumberLabel(phoneBean.defaultGreetings, phoneBean.voicemailId, phoneBean);
                timeoutTimer.schedule(new DismissProgressTask(), 5000);
                break;
            case R.id.voicemail_main_record_imageview:
                toggleRecording();
                break;
            case R.id.voicemail_main_save_textview:
                saveGreeting();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the two radio buttons exclusive and shows the record controls only for custom.
     */
    public final void changeGreetingSelection(int greetingType) {
        if (greetingType == 1) {
            defaultRadioButton.setChecked(true);
            customRadioButton.setChecked(false);
            recordLayout.setVisibility(View.GONE);
        } else {
            defaultRadioButton.setChecked(false);
            customRadioButton.setChecked(true);
            recordLayout.setVisibility(View.VISIBLE);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before initData reads them, and the receiver is
        // registered last.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voicemail_main);
        initViews();
        initData();
        registerParamReceiver();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Timers are cancelled first, so no timeout or tick task runs against a destroyed screen.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recording) {
            recorder.stopRecording();
        }
        if (customPlayer != null) {
            customPlayer.release();
        }
        if (defaultPlayer != null) {
            defaultPlayer.stop();
            defaultPlayer.release();
            defaultPlayer = null;
        }
        if (paramReceiver != null) {
            try {
                unregisterReceiver(paramReceiver);
            } catch (Exception e) {
                //ignore
            }
        }

        // Deletes the temp folder, which removes the decrypted greeting copy.
        FileUtils.deleteDirectory(AppPaths.basePath + String.valueOf(AppContext.getInstance().getUserId()) + "/temp");
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Stops an active recording when the screen leaves the foreground.
        super.onPause();
        if (recording) {
            stopRecording();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called once per tick of the record timer, off the UI thread; it sends message what=2 with
     * the formatted elapsed time under "time". For example, 65.9 s after recordStartTime gives
     * 65900 / 1000 = 65, and formatDuration(65) is sent.
     */
    public final void sendRecordTime() {
        Message msg = uiHandler.obtainMessage();
        msg.what = 2;
        Date current = new Date();
        recordSeconds = (current.getTime() - recordStartTime.getTime()) / 1000;

        String timeDuration = CallPlusManager.formatDuration(recordSeconds);

        Bundle bundle = new Bundle();
        bundle.putString("time", timeDuration);
        msg.setData(bundle);

        uiHandler.sendMessage(msg);
    }

    /**
     * Each static helper below reads, writes or calls one member of the passed activity; setters
     * return the value just stored.
     */
    public static String setCustomGreetingPath(VoiceMailSetActivity voiceMailSetActivity, String customGreetingPath) {
        voiceMailSetActivity.customGreetingPath = customGreetingPath;
        return voiceMailSetActivity.customGreetingPath;
    }

    public static Handler getUiHandler(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.uiHandler;
    }

    /**
     * Sets paramReceived, which decides which request saveSettings sends.
     */
    public static boolean setSwitchRequested(VoiceMailSetActivity voiceMailSetActivity, boolean paramReceived) {
        voiceMailSetActivity.paramReceived = paramReceived;
        return voiceMailSetActivity.paramReceived;
    }

    public static AudioPlayer getCustomPlayer(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.customPlayer;
    }

    public static PhoneBean getPhoneBean(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.phoneBean;
    }

    public static boolean isCustomPlaying(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.customPlaying;
    }

    public static String getCustomGreetingPath(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.customGreetingPath;
    }

    public static boolean isVoicemailEnabled(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.voicemailEnabled;
    }

    public static boolean setVoicemailEnabled(VoiceMailSetActivity voiceMailSetActivity, boolean voicemailEnabled) {
        voiceMailSetActivity.voicemailEnabled = voicemailEnabled;
        return voiceMailSetActivity.voicemailEnabled;
    }

    public static void stopGreetingPlaybackFor(VoiceMailSetActivity voiceMailSetActivity, int whichOne) {
        voiceMailSetActivity.stopGreetingPlayback(whichOne);
    }

    public static PhoneNumberListener getSettingsUpdater(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.settingsUpdater;
    }

    public static LoadingDialog getProgressDialog(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.progressDialog;
    }

    public static void runDismissOnUi(VoiceMailSetActivity voiceMailSetActivity) {
        voiceMailSetActivity.postDismissDialog();
    }

    public static TextView getRecordTextView(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.recordTextView;
    }

    public static void stopRecordingOf(VoiceMailSetActivity voiceMailSetActivity) {
        voiceMailSetActivity.stopRecording();
    }

    public static TextView getSaveTextView(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.saveTextView;
    }

    public static ImageView getCustomImageView(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.customImageView;
    }

    public static void sendRecordTimeOf(VoiceMailSetActivity voiceMailSetActivity) {
        voiceMailSetActivity.sendRecordTime();
    }

    public static RecordManager getRecorder(VoiceMailSetActivity voiceMailSetActivity) {
        return voiceMailSetActivity.recorder;
    }

    public static void saveGreetingOf(VoiceMailSetActivity voiceMailSetActivity) {
        voiceMailSetActivity.saveGreeting();
    }

    public static void saveSettingsOf(VoiceMailSetActivity voiceMailSetActivity) {
        voiceMailSetActivity.saveSettings();
    }

    public static void toggleRecordingOf(VoiceMailSetActivity voiceMailSetActivity) {
        voiceMailSetActivity.toggleRecording();
    }

    public static void startWorkerOf(VoiceMailSetActivity voiceMailSetActivity) {
        voiceMailSetActivity.startWorkerThread();
    }

}
