/*
 * Shows one recorded voice message, plays and pauses it, and lets the user rename, delete or share
 * it. onCreate binds the views, then reads the RecordData and the list of taken names from the
 * intent, and finishes at once if the voice id, the duration or the file path is missing. While
 * the screen is open, its handler is registered with the session callback, and setPlayProgress
 * feeds the seek bar and time label from playback positions. The play state lives in the playing
 * flag, and updatePlayButton always redraws the button from that flag after it changes.
 */
package ws.cysano.im.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.client.main.core.record.RecordExporter;
import app.core.im.model.voice.MessageSender;
import app.core.im.model.voice.PlayVoiceTask;
import app.ui.file.FileNameUtil;
import app.ui.dialog.record.RecordMsgDeleteListener;
import app.ui.dialog.record.RecordMsgDetailHandler;
import app.ui.dialog.record.RecordMsgRenameListener;
import app.ui.dialog2.CustomDialog;
import app.chat.emoticon.DateUtils2;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.SoftKeyboardUtil;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class RecordMsgDetailActivity extends BaseActivity implements View.OnClickListener {
    public ImageView playStopButton;
    public ImageView deleteButton;
    public ImageView shareButton;
    public Button backButton;
    public TextView playTimeText;
    public TextView totalTimeText;
    public TextView nameText;
    public TextView dateTimeText;
    public RecordData record;
    public ArrayList<String> nameList;
    public ChatTalkSeekBar progressBar;
    public boolean playing = false;
    public String recordPath;
    public long voiceId;
    public long totalDuration;
    public IWalkieTalkieInstance walkieTalkie;
    public ISessionCallback sessionCallback;
    public Handler handler = new RecordMsgDetailHandler(this);

    /**
     * Static helpers that forward to the activity's members, for code outside the class that holds
     * only a reference to the activity.
     */
    public static void updateProgress(RecordMsgDetailActivity activity, int position) {
        activity.setPlayProgress(position);
    }

    public static RecordData getRecord(RecordMsgDetailActivity activity) {
        return activity.record;
    }

    public static boolean tryRename(RecordMsgDetailActivity activity, String name) {
        return activity.renameRecord(name);
    }

    public static TextView getNameText(RecordMsgDetailActivity activity) {
        return activity.nameText;
    }

    @Override
    public void onClick(View v) {
        // Drops a tap when ClickGuard reports it as a repeat within the 1000 window, so a double
        // tap cannot toggle playback twice or stack two dialogs.
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.record_detail_back_btn:
                finish();
                break;
            case R.id.record_playstop:
                // togglePlayback flips playing first, so updatePlayButton on the next line draws
                // the icon for the new state.
                togglePlayback(voiceId, recordPath);
                updatePlayButton();
                break;
            case R.id.record_detail_delete:
                CustomDialog deleteDialog = new CustomDialog(this);
                deleteDialog.setTitle(R.string.contacts_context_menu_delete);
                deleteDialog.showMessageResource(R.string.audio_delete);
                // Only the positive button does any work, through RecordMsgDeleteListener; the
                // negative button has a null listener, so it only closes the dialog.
                deleteDialog.setPositiveButton(R.string.ok, new RecordMsgDeleteListener(this, deleteDialog));
                deleteDialog.setNegativeButton(R.string.cancel, null);
                deleteDialog.show();
                break;
            case R.id.record_detail_input_rl:
                showRenameDialog();
                break;
            case R.id.record_detail_share:
                shareRecord();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_msg_detail);

        // The views must be bound before loadIntentData, because that method writes straight into
        // nameText, dateTimeText and totalTimeText.
        bindViews();
        loadIntentData();
        // Besides rejecting unusable records, this check makes totalDuration non-zero, which
        // setPlayProgress relies on when it divides by it.
        if (0 == voiceId || 0 == totalDuration || StringUtil.isEmpty(recordPath)) {
            finish();
            return;
        }
        sessionCallback = Jucore.getInstance().getSessionCallback();
        if (sessionCallback == null) {
            finish();
            return;
        }
        // Registering the handler is how this screen gets playback events; onDestroy clears it
        // again.
        sessionCallback.registHandler(handler);
    }

    @Override
    public void onDestroy() {
        if (sessionCallback != null) {
            sessionCallback.clearHandler();
        }
        // Stops work queued on MessageSender, which includes any PlayVoiceTask that playVoice
        // submitted as a fallback.
        MessageSender.stopAll();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 锁屏 Vault BaseActivity
        if (lockScreenEnabled) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("valut", true);
            startActivity(intent);
            lockScreenEnabled = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops audio when the screen leaves the foreground and resets the flag and icon, so a
        // return shows the play state rather than a stale stop icon.
        if (null != walkieTalkie && 0 != voiceId) {
            playing = false;
            walkieTalkie.WTStopVoice(voiceId);
            updatePlayButton();
        }
    }

    public final void loadIntentData() {
        Intent intent = this.getIntent();
        if (null != intent) {
            Bundle data = intent.getExtras();
            // Both extras are put in place by RecordMsgListActivity.onItemClick; nameList holds
            // the other records' names without extensions.
            record = (RecordData) data.getSerializable("recordData");
            nameList = (ArrayList<String>) data.getSerializable("nameList");
        }
        if (record != null) {
            if (record.type == 1) {
                String recordName = FileNameUtil.stripExtension(record.fileName);
                nameText.setText(recordName);
            } else {
                nameText.setText(FileNameUtil.stripExtension(record.fileName));
            }
            dateTimeText.setText(record.dateTime);
            // The total-time label shows the record's duration text, while the numeric total used
            // for progress math comes from record.k below.
            totalTimeText.setText(record.duration);
            // voiceId and totalDuration come from the record fields i and k as they are; onCreate
            // treats zero in either as an unusable record.
            voiceId = record.i;
            totalDuration = record.k;
            recordPath = record.filePath;
        }

        // Fetched even when no record was read, so the playback calls have an instance whenever
        // onCreate gets past its checks.
        walkieTalkie = Jucore.getInstance().getWalkieTalkie();
    }

    public final void bindViews() {
        playStopButton = (ImageView) findViewById(R.id.record_playstop);
        playStopButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.record_detail_delete);
        deleteButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.record_detail_share);
        shareButton.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.record_detail_back_btn);
        backButton.setOnClickListener(this);

        playTimeText = (TextView) findViewById(R.id.record_playtime);
        totalTimeText = (TextView) findViewById(R.id.record_totaltime);
        nameText = (TextView) findViewById(R.id.record_detail_name);
        dateTimeText = (TextView) findViewById(R.id.record_detail_datetime);

        progressBar = (ChatTalkSeekBar) findViewById(R.id.record_play_progressbar);
    }

    /**
     * jump to share record activity
     */
    public final void shareRecord() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", record);
        bundle.putBoolean("isMsgRecord", true);
        intent.setClass(RecordMsgDetailActivity.this, RecordShareActivity.class);
        intent.putExtras(bundle);
        // RecordShareActivity reads "data" and "isMsgRecord"; a true flag makes it send the file
        // path with the duration instead of a manifest path.
        startActivityForResult(intent, 6);
    }

    public final void showDuplicateNameDialog() {
        CustomDialog notificationDialog = new CustomDialog(this);
        notificationDialog.setTitle(R.string.duplicated_record_name);
        // The message text is a string resource holding HTML markup, turned into styled text by
        // Html.fromHtml; the single OK button has no listener.
        notificationDialog.showMessage(Html.fromHtml(getResources().getString(R.string.enter_different_record_name)));
        notificationDialog.showSingleButton(R.string.ok, null);
        notificationDialog.show();
    }

    public final void updatePlayButton() {
        if (playing) {
            playStopButton.setBackgroundResource(R.drawable.audio_stop);
        } else {
            playStopButton.setBackgroundResource(R.drawable.audio_play);
        }
    }


    /**
     * Show rename dialog.
     */
    public final void showRenameDialog() {
        final CustomDialog renameDialog = new CustomDialog(RecordMsgDetailActivity.this);
        final EditText inputText = renameDialog.showEditText();
        String name;
        if (record.type == 1) {
            name = FileNameUtil.stripExtension(record.fileName);
        } else {
            name = FileNameUtil.stripExtension(record.fileName);
        }
        // The field is filled with the current name without its extension, and the cursor is
        // placed at the end so the user can edit it straight away.
        inputText.setText(name);
        inputText.setSelection(name.length());
        renameDialog.setTitle(R.string.audio_rec_name);
        renameDialog.showMessageResource(R.string.audio_enter_name_tip);
        renameDialog.alignMessageLeft();
        renameDialog.setNegativeButton(R.string.cancel, null);
        // The listener gets the input field, the dialog and the starting name; the rename itself
        // goes through renameRecord.
        renameDialog.setPositiveButton(R.string.ok, new RecordMsgRenameListener(this, inputText, renameDialog, name));
        renameDialog.show();
        // The keyboard is requested after show(), once the input field is on screen.
        SoftKeyboardUtil.showSoftKeyboard(inputText, this);
    }

    /**
     * 重命名录音文件
     *
     * @param recordName
     * @return false if the name is already used or the export fails
     */
    public final boolean renameRecord(String recordName) {
        // An exact, case-sensitive match against names without extensions. Because the list is
        // built from every record, including this one, entering the unchanged name also counts as
        // a duplicate.
        if (nameList.contains(recordName)) {
            showDuplicateNameDialog();
            return false;
        }
        // Kept so the in-memory name can be put back if the export fails.
        String oldFileName = record.fileName;
        if (record.type == 1) {
            record.fileName = recordName + ".wav";
            // Swaps the last four characters of the path for ".manifest", so "/r/a.wav" becomes
            // "/r/a.manifest". The old manifest is deleted so the export writes a fresh one that
            // carries the new fileName; filePath itself is not changed.
            String path = record.filePath.substring(0, record.filePath.length() - 4) + ".manifest";
            File file = new File(path);
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }

            RecordExporter recordExporter = new RecordExporter(this, record.filePath);
            try {
                recordExporter.export(record);
            } catch (IOException e) {
                e.printStackTrace();
                // On failure only fileName is restored; the manifest deleted above stays deleted.
                record.fileName = oldFileName;
                return false;
            }
        } else {
            record.fileName = recordName + ".wav";
            String path = record.filePath.substring(0, record.filePath.length() - 4) + ".manifest";
            File file = new File(path);
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }

            RecordExporter recordExporter = new RecordExporter(this, record.filePath);
            try {
                recordExporter.export(record);
            } catch (IOException e) {
                e.printStackTrace();
                record.fileName = oldFileName;
                return false;
            }
        }
        return true;
    }

    public final void togglePlayback(long voiceId, String path) {
        if (playing) {
            playing = false;
            // Pauses rather than stops, so the next playVoice call can go on from the engine's
            // current position.
            walkieTalkie.WTPauseVoice(voiceId);
        } else {
            playing = true;
            playVoice(voiceId, path);
        }
    }

    public final void setPlayProgress(int position) {

        // Integer percentage of the total: position 1500 of 6000 gives 1500 * 100 / 6000 = 25.
        int progress = position * 100 / (int) totalDuration;
        progressBar.setProgress(progress);
        playTimeText.setText(DateUtils2.formatDuration(position));
        // Once playback reaches or passes the total, the voice is stopped and the bar, flag, icon
        // and time label are reset to the start.
        if (position >= totalDuration) {
            walkieTalkie.WTStopVoice(voiceId);
            progressBar.setProgress(0);
            playing = false;
            updatePlayButton();
            playTimeText.setText("00:00");
        }
    }

    public void playVoice(long id, String recordPath) {
        // Plays through the walkie-talkie engine first. If that returns false, a PlayVoiceTask is
        // queued on MessageSender to play the file at recordPath under the same id.
        boolean isOK = walkieTalkie.WTPlayVoice(id);
        if (!isOK) {
            PlayVoiceTask playVoiceTask = new PlayVoiceTask(PlayVoiceTask.ACTION_PLAY_FILE, recordPath, id);
            MessageSender.submit(playVoiceTask);
        }
    }
}
