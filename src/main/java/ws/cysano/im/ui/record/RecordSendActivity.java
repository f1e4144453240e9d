/*
 * Lists saved recordings from RecordRepository, newest first, and lets the user play one and start
 * a decode step. Clicks on list rows go to RecordSendClickListener. It works through the static
 * helpers to set playIcon and selectedRecord and to start or stop playback. Playback uses an
 * AudioPlayer that reports to this activity's handler, and isPlaying tracks whether a player is
 * running. startLoading shows a blocking loading dialog and starts RecordSendDecodeThread.
 * onDestroy stops playback, empties the per-user send temp directory and unregisters the pin
 * receiver.
 */
package ws.cysano.im.ui.record;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.client.main.core.repository.RecordRepository;
import app.core.media.AudioPlayer;
import app.core.AppState;
import app.ui.dialog.record.RecordSendAdapter;
import app.ui.dialog.record.RecordSendClickListener;
import app.ui.dialog.record.RecordSendDecodeThread;
import app.ui.dialog.record.RecordSendHandler;
import app.ui.dialog.record.RecordSendPinReceiver;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.model.net.AppPaths;
import app.ui.lock.dotlock.DotLockUtils;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * show send record activity.
 */
public class RecordSendActivity extends BaseActivity implements View.OnClickListener {

    public Button backButton;
    public ListView recordListView;
    public RecordSendAdapter adapter;
    public ArrayList<RecordData> records;
    public RecordRepository repository;
    public boolean isPlaying = false;
    public ImageView playIcon = null;
    public AudioPlayer audioPlayer;
    public RecordData selectedRecord = null;
    public boolean sendPending = false;
    public LoadingDialog loadingDialog;

    public BroadcastReceiver pinReceiver = new RecordSendPinReceiver(this);

    public Handler handler = new RecordSendHandler(this);

    public View.OnClickListener clickListener = new RecordSendClickListener(this);

    /**
     * Static helpers used by the listener, handler, receiver and thread classes built with this
     * activity; the two setters store their argument and return it unchanged.
     */
    public static void stopPlaying(RecordSendActivity activity) {
        activity.stopPlayback();
    }

    public static RecordData getSelectedRecord(RecordSendActivity activity) {
        return activity.selectedRecord;
    }

    public static LoadingDialog getLoadingDialog(RecordSendActivity activity) {
        return activity.loadingDialog;
    }

    public static void startPlaying(RecordSendActivity activity) {
        activity.startPlayback();
    }

    public static Handler getHandler(RecordSendActivity activity) {
        return activity.handler;
    }

    public static boolean getPlayingState(RecordSendActivity activity) {
        return activity.isPlaying;
    }

    public static void beginLoading(RecordSendActivity activity) {
        activity.startLoading();
    }

    public static ImageView setPlayIcon(RecordSendActivity activity, ImageView playIcon) {
        activity.playIcon = playIcon;
        return playIcon;
    }

    public static RecordData setSelectedRecord(RecordSendActivity activity, RecordData selectedRecord) {
        activity.selectedRecord = selectedRecord;
        return selectedRecord;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.record_send_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_send);
        // bindViews must run before initRepository, because loadRecords sets the adapter on
        // recordListView.
        bindViews();


        initRepository();
        registerPinReceiver();
    }

    public final void startLoading() {
        // The dialog is made non-cancelable, so it stays up until something else dismisses it, and
        // the decode thread runs behind it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        RecordSendDecodeThread deocdeThread = new RecordSendDecodeThread(this);
        deocdeThread.start();
    }

    @Override
    public void onDestroy() {
        // Playback is stopped only while a player is running, since stopPlayback needs playIcon to
        // be set.
        if (isPlaying) {
            stopPlayback();
        }

        // clear temp files
        String tmp = AppPaths.sendDirPath + AppState.getInstance().getUserId() + "/temp";
        // The temp directory is under AppPaths.sendDirPath for the current user id.
        FileUtils.clearDirectory(tmp);
        this.unregisterReceiver(pinReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initRepository() {
        repository = new RecordRepository();
        loadRecords();
    }

    public final void registerPinReceiver() {
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN");
        registerReceiver(pinReceiver, filter);
    }

    public final void bindViews() {
        backButton = (Button) findViewById(R.id.record_send_back_btn);
        backButton.setOnClickListener(this);

        recordListView = (ListView) findViewById(R.id.record_send_lv);
        loadingDialog = new LoadingDialog(this);

        DotLockUtils.checkDotLock(this, 255, 32);
    }

    public final void loadRecords() {
        // The list returned by the repository is sorted in place and becomes both the activity's
        // records and the adapter's data.
        records = repository.queryAll();
        Collections.sort(records, new RecordSendDateComparator());
        // Ascending, case-insensitive order of the dateTime text, then reversed, so later text
        // comes first.
        Collections.reverse(records);
        if (adapter == null) {
            adapter = new RecordSendAdapter(this, records, clickListener);
        } else {
            adapter.setRecords(records);
        }
        recordListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // An empty result still sets the empty adapter, then tells the user with a long toast.
        if (records.size() == 0) {
            Toast.makeText(this, R.string.audio_not_exist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Comparator to sort records by time.
     */
    private class RecordSendDateComparator implements Comparator<RecordData> {
        @Override
        public int compare(RecordData lhs, RecordData rhs) {
            // Compares the dateTime strings as text, ignoring case, and not as parsed dates.
            return (lhs.dateTime).compareToIgnoreCase(rhs.dateTime);
        }
    }

    /**
     * playIcon and selectedRecord must be set first through setPlayIcon and setSelectedRecord. Any
     * exception, including a null one, is caught and logged, and the play state is reset.
     */
    public final void startPlayback() {
        try {
            // The flag and the stop icon are set before the player is built, so the catch block
            // has to put both back if any step fails.
            isPlaying = true;
            playIcon.setBackgroundResource(R.drawable.audio_stop);
            audioPlayer = new AudioPlayer();
            // Plays the record's tempPath, not its filePath, and passes the activity handler so
            // the player can report back.
            audioPlayer.play(selectedRecord.tempPath, handler);
            audioPlayer.start();
            Logger.info("RecordSendActivity", "startPlayRec()");
        } catch (Exception e) {
            Logger.error("RecordSendActivity", "wav play prepare() failed");
            isPlaying = false;
            if (playIcon != null) {
                playIcon.setBackgroundResource(R.drawable.audio_play);
            }
        }
    }

    public final void stopPlayback() {
        isPlaying = false;
        // playIcon must already be set; audioPlayer is cleared after stop so a later call does not
        // stop the same player again.
        playIcon.setBackgroundResource(R.drawable.audio_play);
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        Logger.info("RecordSendActivity", "stopPlayRec()");
    }
}
