/*
 * Records a walkie-talkie voice message for a group chat while this screen is open, then finishes
 * with a "success" or "fail" result. onCreate registers broadcast receivers and binds views. It
 * then reads the message and group from the launching intent, starts recording through a
 * PlayVoiceTask and starts a volume timer that fires every 200 ms. Last, it hands the status text
 * view to the shared ChatFileUpdater. A tap on either layout, the back key and onStop all lead to
 * requestStop, whose stopRequested flag lets stopRecording run once. stopRecording reads the
 * recorded length, updates the upload task and picks success or failure from submitRecord.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

import app.broadcast.BroadcastActions;
import app.telvivex.db.ChatGroupMessageTable;
import app.core.AppState;
import app.profile.UserProfile;
import app.core.im.model.voice.MessageSender;
import app.core.im.model.voice.PlayVoiceTask;
import app.upload.MessageDispatcher;
import app.upload.UploadTask;
import app.chat.listener.AvatarUpdateHandler;
import app.chat.listener.ChatTalkReceiver;
import app.chat.listener.ChatTalkTimerTask;
import app.chat.listener.UploadTaskFactory;
import chat.view.ChatFileUpdater;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.WalkieTalkie.WalkieTalkieInstance;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatTalkActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ChatTalkActivity";
    public RelativeLayout talkBackground, talkLayout;
    public ImageView avatarView;
    public TextView talkTimeView;
    public int recordResult;
    public Timer volumeTimer;
    public Bitmap bitmap;
    public ChatGroupMessage message;
    public UploadTask talkRecord;
    public ChatGroup group;
    public UserProfile talkConfig;
    public ISessionInstance sessionInstance;
    /**
     * Cached copy of WTStreamId, refreshed on every getVoiceVolume call; zero or below means no
     * volume is read.
     */
    public long streamId;
    public int[] sendButtonLocation;
    public WalkieTalkieInstance walkieTalkie;
    public AppState appConfig;
    /**
     * Compared against 1000 in stopRecording: above it the message is kept and this value is
     * stored as its duration, otherwise the message row is deleted.
     */
    public int submitRecord;
    public UploadTaskFactory talkHelper = new UploadTaskFactory();
    public BroadcastReceiver receiver;
    public Handler handler = new AvatarUpdateHandler(this);
    public boolean isActive = true;
    public ChatFileUpdater voiceController;
    /**
     * Set once by requestStop so stopRecording runs at most once, even when a tap, the back key
     * and onStop all fire.
     */
    public boolean stopRequested = false;

    /**
     * Static bridge to the instance volume reader; it returns 0 while no stream id is set.
     */
    public static int readVoiceVolume(ChatTalkActivity activity) {
        return activity.getVoiceVolume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_talk);
        // Registered before recording starts, so broadcasts sent while recording is under way
        // reach ChatTalkReceiver; onDestroy unregisters it.
        registerReceivers();
        initViews();
        initData();
        // Must follow initViews, because it hands talkTimeView to the shared controller.
        initVoiceController();
        // Cleared again in onStop.
        appConfig.isRefreshing = true;
    }

    public final void registerReceivers() {
        receiver = new ChatTalkReceiver(this);
        IntentFilter callFilter = new IntentFilter(
                BroadcastActions.actionChatTalkActivityCallIn);
        IntentFilter connectFilter = new IntentFilter(
                BroadcastActions.actionConnectStateNoreach);
        registerReceiver(receiver, callFilter);
        // One receiver instance serves both filters, so the single unregisterReceiver call in
        // onDestroy removes both.
        registerReceiver(receiver, connectFilter);
    }

    public final void initViews() {

        talkTimeView = (TextView) findViewById(R.id.talk_time);
        talkTimeView.setText(R.string.chat_talk_voice_prepareing);

        talkBackground = (RelativeLayout) findViewById(R.id.chat_talk_background);
        talkBackground.setOnClickListener(this);

        talkLayout = (RelativeLayout) findViewById(R.id.chat_talk_relativelayout);
        talkLayout.setOnClickListener(this);
    }

    public final void releaseControllers() {
        // Drops the shared controller's references to this activity and its text view, which it
        // would otherwise keep past onDestroy.
        voiceController.setStatusText(null);
        voiceController.setTalkActivity(null);
    }

    public final void initData() {
        appConfig = AppState.getInstance(this);
        talkConfig = appConfig.getAccount();
        walkieTalkie = Jucore.getInstance().getWalkieTalkie();
        sessionInstance = Jucore.getInstance().getSessionInstance();
        // The launching intent must carry extras with chatGroupMessage, chatGroup and
        // sendButtonLocation; recording starts only after they are read, since startTalkRecord
        // uses group and message.
        Bundle data = getIntent().getExtras();
        message = (ChatGroupMessage) data.getSerializable("chatGroupMessage");
        group = (ChatGroup) data.getSerializable("chatGroup");
        sendButtonLocation = data.getIntArray("sendButtonLocation");
        startTalkRecord();
        startVolumeTimer();
    }

    public final void initVoiceController() {
        voiceController = ChatFileUpdater.getInstance();
        voiceController.setStatusText(talkTimeView);
        voiceController.setTalkActivity(this);
    }

    public final void startTalkRecord() {
        talkRecord = talkHelper.createGroupUploadTask(group, message,
                (int) talkConfig.publicUserId);
        MessageSender.execute(new PlayVoiceTask(talkRecord,PlayVoiceTask.ACTION_TALK,message.id));
    }

    public final void startVolumeTimer() {
        volumeTimer = new Timer();
        ChatTalkTimerTask task = new ChatTalkTimerTask(this);
        // First run is immediate (delay 0), then every 200 ms at a fixed rate until onStop cancels
        // the timer.
        volumeTimer.scheduleAtFixedRate(task, 0, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);
        releaseControllers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (volumeTimer != null) {
            volumeTimer.cancel();
        }
        // Covers leaving the screen without a tap or back press: the recording is stopped here,
        // after the timer is cancelled.
        if (!stopRequested) {
            requestStop();
        }
        appConfig.isRefreshing = false;
    }

    public void stopRecording() {
        // The value WTStopRecord returns serves both as the message's photo-size update and as the
        // task's content length.
        recordResult = walkieTalkie.WTStopRecord();
        if (talkRecord != null) {
            MessageDispatcher.postPhotoSizeUpdate(talkRecord.messageId, recordResult);
            talkRecord.timestamp = submitRecord;
            talkRecord.contentLength = recordResult;
        }
        // Example: submitRecord 1500 keeps the message and writes 1500 to data3; 1000 or 800
        // deletes the row and sends the fail result.
        if (submitRecord > 1000) { // Check the recording duration
            finishWithSuccess();
        } else {
            finishWithFailure();
        }
    }

    public void requestStop() {
        if (stopRequested) {
            return;
        }
        stopRequested = true;
        stopRecording();
    }

    // Canceled
    public final void notifyCancel() {
        // Removes the message row, so a too-short recording leaves no entry in the group message
        // table.
        ChatGroupMessageTable.deleteMessage(message.id, this);
    }

    public final void finishWithFailure() {
        notifyCancel();
        // The upload task is still submitted after the row is deleted.
        talkHelper.submitUploadTask(talkRecord);
        Intent intent = new Intent();
        intent.putExtra("result", "fail");
        // Both outcomes return RESULT_OK; the caller tells them apart only by the "result" extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void finishWithSuccess() {
        logDuration(submitRecord);
        Intent intent = new Intent();
        intent.putExtra("result", "success");
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void logDuration(int duration) {
        // Stores the duration in the message row's data3 column.
        ChatGroupMessageTable.updateField(this, message.id, duration, "data3");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // A back press stops recording once and then still goes on to the default handling
                // below.
                requestStop();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_talk_background || id == R.id.chat_talk_relativelayout) {
            // A tap anywhere on the background or the talk layout ends the recording.
            requestStop();
        }
    }

    /**
     * Returns a new bitmap of the source's size in which the top rows are painted white with the
     * source's alpha and the bottom rows, whose share grows with volume, are left unwritten. The
     * level times 0.11 gives the filled share, clamped to 0..1.
     */
    public static Bitmap applyVolumeMask(Bitmap source, int volumeLevel) {
        int height = source.getHeight();
        double volumePercentage = volumeLevel * 0.11;
        if (volumePercentage < 0) {
            // The minimum is 0%
            volumePercentage = 0;
        }
        if (volumePercentage > 1) {
            // The maximum is 100%
            volumePercentage = 1;
        }
        // Example: height 100 and level 5 give 0.55, so 55 rows count as filled and the loop
        // paints rows 0 to 44. Level 10 gives 1.1, clamped to 1, so nothing is painted, and level
        // 0 paints all 100 rows.
        height = (int) (height * volumePercentage);
        Bitmap mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig());
        // height now counts the unfilled rows from the top, which are the only rows the loop
        // writes.
        height = source.getHeight() - height;
        int width = source.getWidth();
        Log.i(TAG, "volumePercentage = " + volumePercentage + " height = "
                + height + " width = " + width);
        int alpha = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Only the alpha is copied, so the painted area keeps the outline of the source
                // image in white.
                alpha = Color.alpha(source.getPixel(j, i));
                mask.setPixel(j, i, Color.argb(alpha, 255, 255, 255));
            }
        }
        return mask;
    }

    public final int getVoiceVolume() {
        int volumeLevel = 0;
        // Re-read on every call, so a stream that starts after this screen opens is picked up.
        streamId = walkieTalkie.WTStreamId;
        if (streamId > 0) {
            volumeLevel = sessionInstance.GetVoiceVolume(streamId);
            Log.i(TAG, "volumeLevel = " + volumeLevel);
        }
        
        return volumeLevel;
    }
    
}
