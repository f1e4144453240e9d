/*
 * Edits one note, and lets the user step through the stored notes, share or delete the current
 * one, or start a new one. initViews reads the "noteID" extra, loads the note list and finds that
 * note's index; refreshAll then redraws the arrows and the editor from `note`. When `note` is null
 * the screen is in new-note mode: saveNote inserts once, remembers the new id in currentNoteId,
 * and updates afterwards, with noteHadBeenSave choosing the branch. A Timer drives periodic saves
 * through SaveNoteTask, which posts each save to the UI thread. Results from the share menu, the
 * delete confirmation and the friend chooser come back through onActivityResult, keyed by request
 * code.
 */
package ws.cysano.im.ui.note;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.telvivex.db.ItemAccessHelper;
import app.countrycode.PhoneRecord;
import app.chat.crypto.ChatFilePaths;
import app.note.listeners.NewNoteFocusListener;
import app.note.listeners.NewNoteTextWatcher;
import app.note.listeners.NoteFileSaver;
import app.util.DateTextUtil;
import app.util.DateFormats;
import app.util.AppInstalledUtil;
import app.util.Logger;
import app.util.FileUtils;
import app.util.ImagePathUtil;
import app.core.AppState;
import app.model.net.AppPaths;
import app.premium.analytics.PremiumFeatureTypes;
import app.client.core.model.upgrade.UpgradePrompt;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.group.GroupDeleteAcitivity;
import ws.cysano.im.ui.others.UpgradeFormalVersionActivity;
import ws.cysano.im.ui.user.ShareCysaNoActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Of the gesture callbacks, only onFling acts; the rest log or return false so the EditText keeps
 * its normal touch handling.
 */
public class NewNoteActivity extends BaseActivity implements View.OnClickListener,
    View.OnTouchListener, GestureDetector.OnGestureListener, View.OnLongClickListener,
    GestureDetector.OnDoubleTapListener {

    private final static String TAG = "NewNoteActivity";
    public TextView timeView;
    public EditText contentEdit;
    public Button titleRight;
    public Button titleAdd;
    public TextView title;
    public GestureDetector gestureScanner;
    /**
     * Snapshot of the stored notes; currentIndex points into it, and the pre/next buttons walk it
     * by reading each entry's type field as the note id.
     */
    public List<PhoneRecord> noteList;
    /**
     * -1 means the shown note is not in noteList, for example a new note; updateNavButtons then
     * disables both arrows.
     */
    public int currentIndex = -1;
    /**
     * The stored note being edited, or null in new-note mode; most branches in this class test
     * this field.
     */
    public PhoneRecord note = null;
    public int noteID = -1;
    public ImageView shareButton, deleteButton;
    public ImageView nextButton, preButton;
    public LinearLayout bottomLayout;
    /**
     * Text as last loaded or confirmed; saveNote and the back button compare the trimmed editor
     * text against it to decide whether anything changed.
     */
    public String orignData;
    /**
     * One record reused for every insert and update of the current note; startNewNote and
     * handleRightTopButton replace it with a fresh instance.
     */
    public PhoneRecord noteObj = new PhoneRecord();
    /**
     * In new-note mode, false until the first insert; after that, saves update the row whose id is
     * in currentNoteId instead of inserting again.
     */
    public boolean noteHadBeenSave;
    public int currentNoteId = -1;
    /**
     * Created once per activity and cancelled in onDestroy; java.util.Timer rejects new schedules
     * after cancel, so startAutoSave must not be reached after destroy.
     */
    public Timer timer = new Timer();
    public SaveNoteTask autoSaveTimerTask;
    public TextWatcher textWatcher = new NewNoteTextWatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_note);

        // initViews must run first because refreshAll reads note, noteList, currentIndex and the
        // views that initViews sets up.
        initViews();
        refreshAll();

    }

    @Override
    public void onDestroy() {
        // The task is cancelled before the timer itself so no further save gets posted once the
        // activity is going away.
        cancelAutoSave();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Saves the note every 10 seconds.
     */
    public final void startAutoSave() {
        // The first save runs 10 000 ms after the call, then every 10 000 ms until cancelAutoSave
        // or onDestroy.
        autoSaveTimerTask = new SaveNoteTask();
        // scheduling the task with the timer
        timer.schedule(autoSaveTimerTask, 1000 * 10, 1000 * 10);
    }

    private class SaveNoteTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer's own thread, so the save is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runSaveNote(NewNoteActivity.this);
                }
            });
        }
    }

    /**
     * Cancels the pending auto-save task.
     */
    public final void cancelAutoSave() {
        // whether the task exists, if not, do not cancel.
        if (autoSaveTimerTask != null) {
            // Cancelling the task stops its future runs but leaves the Timer usable, so
            // startAutoSave can schedule a new task later.
            autoSaveTimerTask.cancel();
            autoSaveTimerTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // get edit text's content in case of forgetting save content
        // which not delete.
        String text = contentEdit.getText().toString().trim();
        Logger.info(TAG, "onActivityResult() | noteID:" + noteID);
        // The note is reloaded by noteID so the share branches see the stored row; it is null
        // while noteID is -1.
        note = ItemAccessHelper.getNoteById(noteID, this);
        switch (requestCode) {
            // Request 1 is the delete confirmation; on RESULT_OK the stored note is removed
            // (skipped when noteID is -1, since nothing is stored) and the editor closes either
            // way.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (noteID != -1) {
                        ItemAccessHelper.deleteNote(noteID, NewNoteActivity.this);
                    }
                    finish();
                }
                break;
            // Request 2 is the share menu; its result code picks the channel: 10 clipboard, 9 SMS,
            // 8 email chooser, 7 send into a chat.
            case 2:
                if (resultCode == 10) {
                    ShareCysaNoActivity.copyToClipboard(text, this);
                } else if (resultCode == 9) {
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    mIntent.putExtra("sms_body", text);
                    startActivity(mIntent);
                } else if (resultCode == 8) {
                    // The email subject is the note's countryCode field, which fillNote fills with
                    // the title-length preview of the content.
                    String emailSubjectString = note.countryCode;
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubjectString);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                    String title = getResources().getString(R.string.Key_6081_choose_email_client);
                    Intent chooser = Intent.createChooser(emailIntent, title);
                    startActivity(chooser);
                } else if (resultCode == 7) {

                    // In the vault package build, this choice only opens the upgrade screen, and
                    // only when FileUtils.needsFormalVersion reports it is required.
                    if (AppInstalledUtil.isVaultPackage(this)) {
                        if (note != null) {
                            if (FileUtils.needsFormalVersion(this)) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(this, UpgradeFormalVersionActivity.class);
                                this.startActivity(intent);
                            }
                        }

                    } else {
                        if (note != null) {
                            // The note gets a file path in its extra field the first time it is
                            // shared; updateNote below stores it so later shares reuse the same
                            // path.
                            if (DateTextUtil.isEmpty(note.extra)) {
                                ChatFilePaths mFilesPath =
                                    new ChatFilePaths();
                                String shareFileName = AppPaths.noteFileName;
                                mFilesPath.setUploadFileName(shareFileName);
                                note.extra = mFilesPath.uploadFilePath;

                            }
                            // The editor text, not the stored content, is written encrypted to
                            // that path before the friend chooser opens with request 3.
                            NoteFileSaver.saveEncryptedNote(text,
                                note.extra);

                            ItemAccessHelper.updateNote(note, this);
                            Intent chooseIntent = new Intent(this,
                                MsgChooseFriendActivity.class);
                            chooseIntent.putExtra("from", "NewNoteActivity");
                            startActivityForResult(chooseIntent, 3);
                        }
                    }
                }

                break;

            // Request 3 returns the chosen chat; the returned intent is reused and redirected to
            // ChatListViewActivity with the share type, group fields, file path and title added.
            case 3:
                if (data != null && resultCode == RESULT_OK) {
                    data.setClass(this, ChatListViewActivity.class);
                    data.putExtra("message_params_note_share_type", "note_share");

                    int groupType = data.getIntExtra("groupType", 0);
                    String groupId = data.getStringExtra("groupId");
                    String groupName = data.getStringExtra("groupName");
                    data.putExtra("groupType", groupType);
                    data.putExtra("groupId", groupId);
                    data.putExtra("groupName", groupName);
                    data.putExtra("path", ImagePathUtil.getSharePath(note.extra));
                    data.putExtra("title", note.countryCode);
                    startActivity(data);
                    // RESULT_OK also makes NoteActivity, which launched this editor with request
                    // 2, finish when this screen closes.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Back saves only when orignData is set and differs from the trimmed text, then always
            // closes.
            case R.id.top_back_btn:
                //下面if中任意条件满足，才更新原来的便条
                String editText = contentEdit.getText().toString().trim();
                if (orignData != null && !orignData.equals(editText)) {
                    saveNote();
                }
                NewNoteActivity.this.finish();
                break;
            // The done button swaps itself for the add button before handleRightTopButton saves or
            // closes.
            case R.id.top_right_btn:
                titleAdd.setVisibility(View.VISIBLE);
                titleRight.setVisibility(View.GONE);
                handleRightTopButton();
                break;
            case R.id.top_add_btn:
                // Without premium, adding is blocked once ItemAccessHelper.canAddNote refuses for
                // the current user id; the upgrade prompt shows instead and the current note
                // stays.
                if (!PremiumFeatureTypes.isPremium() && !ItemAccessHelper.canAddNote(this, AppState.getInstance().getUserId())) {
                    UpgradePrompt.show("B5", this);
                    break;
                }

                startNewNote();

                break;

            case R.id.new_note_edit_text:
                Logger.info(TAG, "onClick()--->case R.id.new_note_edit_text:");
                contentEdit.requestFocus();
                break;
            case R.id.new_note_bottom_share:
                Intent shareSelectIntent = new Intent();
                shareSelectIntent.setClass(NewNoteActivity.this,
                    ShareNoteActivity.class);
                startActivityForResult(shareSelectIntent, 2);
                break;
            case R.id.new_note_bottom_delete:

                intent = new Intent();
                // The delete screen is launched with type 5; its RESULT_OK arrives as request 1
                // above.
                intent.putExtra("type", 5);
                intent.setClass(NewNoteActivity.this, GroupDeleteAcitivity.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.new_note_bottom_next:

                // cancel the pending auto-save task
                cancelAutoSave();
                saveNote();

                // refresh note_new
                note = ItemAccessHelper.getNoteById(noteList.get(currentIndex + 1).type, this);
                noteID = note.type;

                currentIndex++;
                refreshAll();
                break;
            case R.id.new_note_bottom_pre:

                // cancel the pending auto-save task
                cancelAutoSave();
                saveNote();

                // refresh note_new
                note = ItemAccessHelper.getNoteById(noteList.get(currentIndex - 1).type, this);
                noteID = note.type;
                currentIndex--;

                refreshAll();
                break;

            default:
                break;
        }
    }

    /**
     * Saves only when the trimmed text differs from orignData, which refreshView always sets.
     * orignData is not changed here, so while the text differs each timer tick writes again.
     */
    public final void saveNote() {
        String content = contentEdit.getText().toString().trim();
        String timeStr = DateFormats.nowDateTime();
        if (orignData.equals(content)) {
            return;
        }
        //修改目前记录
        if (note != null) {
            fillNoteWithId(note.type, content, timeStr, noteObj);
            ItemAccessHelper.updateNote(noteObj, this);
            //修改中途插入的记录
        } else {
            if (!noteHadBeenSave) {
                fillNote(content, timeStr, noteObj);
                // After the insert, the first entry returned by getNotes is taken as the new row,
                // and its id is kept so later saves update it.
                ItemAccessHelper.insertNote(noteObj, this);
                noteHadBeenSave = true;
                List<PhoneRecord> list = ItemAccessHelper.getNotes(this);
                PhoneRecord projectNewadded = list.get(0);
                currentNoteId = projectNewadded.type;

            } else {
                // Later saves of the same new note update the row inserted above instead of adding
                // duplicates.
                fillNoteWithId(currentNoteId, content, timeStr, noteObj);
                ItemAccessHelper.updateNote(noteObj, this);
            }
        }
    }

    //点击＋开始一条新便条
    public final void startNewNote() {
        Logger.info(TAG, "disposeBtnAddTop()");
        // Clearing note and currentIndex puts refreshAll into new-note mode: empty editor, current
        // time, done button, hidden arrows and actions.
        currentIndex = -1;
        note = null;
        noteID = -1;
        refreshAll();
        // The save-tracking fields are reset so the first save of this note inserts a fresh row.
        noteHadBeenSave = false;
        currentNoteId = -1;
        noteObj = new PhoneRecord();
    }

    //点击贴着的选项来完成编辑
    public final void handleRightTopButton() {
        Logger.info(TAG, "disposeBtnRightTop()");
        String newData = contentEdit.getText().toString().trim();
        //如果要编辑的便条内容没有数据,取消该便条添加
        if (DateTextUtil.isEmpty(newData)) {
            finish();
            //有内容，则保存
        } else {
            cancelAutoSave();
            saveNote();

            // orignData is moved to the saved text so a later back press sees no change and does
            // not save again.
            orignData = newData;
            // After saving a new note, the list is reloaded and its first entry is taken as the
            // current note, leaving new-note mode and enabling the arrows for index 0.
            if (this.note == null) {
                noteList = ItemAccessHelper.getNotes(this);
                currentIndex = 0;
                note = noteList.get(currentIndex);
                noteID = note.type;
                updateNavButtons();
                Logger.info(TAG, "disposeBtnRightTop() | noteID:" + noteID);
            }

            contentEdit.clearFocus();
            titleAdd.setVisibility(View.VISIBLE);
            titleRight.setVisibility(View.GONE);
        }
        // Reset in both branches so the next new note starts with an insert.
        noteHadBeenSave = false;
        currentNoteId = -1;
        noteObj = new PhoneRecord();
    }

    public final void initViews() {
        titleRight = (Button) findViewById(R.id.top_right_btn);
        titleAdd = (Button) findViewById(R.id.top_add_btn);
        title = (TextView) findViewById(R.id.top_title);
        findViewById(R.id.top_back_btn).setOnClickListener(this);
        titleRight.setOnClickListener(this);
        titleAdd.setOnClickListener(this);

        timeView = (TextView) findViewById(R.id.new_note_text_time);
        contentEdit = (EditText) findViewById(R.id.new_note_edit_text);
        // The activity is its own gesture listener; touches on the editor reach the detector
        // through onTouch.
        gestureScanner = new GestureDetector(this);
        contentEdit.setOnTouchListener(this);
        contentEdit.setOnClickListener(this);
        contentEdit.addTextChangedListener(textWatcher);
        contentEdit.setOnFocusChangeListener(new NewNoteFocusListener(this));

        shareButton = (ImageView) findViewById(R.id.new_note_bottom_share);
        deleteButton = (ImageView) findViewById(R.id.new_note_bottom_delete);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        //最底下的切换记录
        preButton = (ImageView) findViewById(R.id.new_note_bottom_pre);
        nextButton = (ImageView) findViewById(R.id.new_note_bottom_next);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.new_note_bottom_relativelayout);

        Intent intent = getIntent();
        // Without the "noteID" extra the id is -1; the search loop then finds nothing and
        // currentIndex stays -1.
        noteID = intent.getIntExtra("noteID", -1);

        noteList = ItemAccessHelper.getNotes(this);
        for (int i = 0; i < noteList.size(); i++) {
            PhoneRecord note = noteList.get(i);
            if (note != null && note.type == noteID) {
                currentIndex = i;
                break;
            }
        }
        // A missing id leaves note null, so the screen opens in new-note mode.
        note = ItemAccessHelper.getNoteById(noteID, this);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true only when the detector reports a handled gesture, which here is only a
        // qualifying fling.
        return gestureScanner.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                           float velocityY) {
        Log.d(TAG, "onFling()--->e1:(" + event1.getX() + "," + event1.getY() + ") ,e2:("
            + event2.getX() + "," + event2.getY() + ")");
        // Despite the name, x is the vertical distance; a drag from y=100 to y=130 gives 30, over
        // the 15 threshold, so with any vertical speed the editor loses focus.
        float x = Math.abs(event1.getY() - event2.getY());
        float otherX = Math.abs(velocityY);
        if (x > 15 && otherX > 0) {
            contentEdit.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        Log.d(TAG, "onLongClick()--->");

        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Log.d(TAG, "onLongPress()--->");
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                            float distanceY) {
        Log.d(TAG, "onScroll()--->e1:(" + event1.getX() + "," + event1.getY() + ") ,e2:("
            + event2.getX() + "," + event2.getY() + ")");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp()--->");
        return false;
    }

    //刷新标题，时间，内容等信息
    public final void refreshView() {
        // For a stored note, the time comes from phoneNumber, the body from areaCode and the title
        // from countryCode; orignData is reset to the loaded body.
        if (this.note != null) {
            timeView.setText(previewText(this.note.phoneNumber));
            String content = this.note.areaCode;
            contentEdit.setText(content);
            orignData = content;
            title.setText(this.note.countryCode);
        } else {
            String nowDateTime = DateFormats.nowDateTime();
            timeView.setText(previewText(nowDateTime));
            // A new note starts empty, with the current time and the editor focused.
            contentEdit.setText("");
            orignData = "";
            contentEdit.requestFocus();
            title.setText(R.string.note_new);
        }
        //titleRight是完成按键，titleAdd是添加便条按键
        if (this.note == null) {
            Logger.info(TAG, "if(flag==NOTE_ADD)");
            titleAdd.setVisibility(View.GONE);
            titleRight.setVisibility(View.VISIBLE);
        } else {
            Logger.info(TAG, "else if(flag==NOTE_EXIST)");
            titleAdd.setVisibility(View.VISIBLE);
            titleRight.setVisibility(View.GONE);
        }
    }

    //刷新原来数据和更新数据
    public final void refreshAll() {
        updateNavButtons();
        refreshView();
    }

    //切换便条时的箭头更新
    public final void updateNavButtons() {

        // Share, delete and both arrows are hidden in new-note mode.
        if (this.note == null) {
            nextButton.setVisibility(View.GONE);
            preButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            preButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        // With 3 notes: index 0 enables only next, index 2 only pre, index 1 both; index -1 or a
        // single note disables both.
        if (currentIndex == -1 || noteList.size() == 1) {
            nextButton.setEnabled(false);
            nextButton.setClickable(false);
            nextButton.setImageResource(R.drawable.note_next_disable);
            preButton.setEnabled(false);
            preButton.setClickable(false);
            preButton.setImageResource(R.drawable.note_pre_disable);
        } else {
            if (currentIndex == 0) {
                preButton.setEnabled(false);
                preButton.setClickable(false);
                preButton.setImageResource(R.drawable.note_pre_disable);
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
                nextButton.setImageResource(R.drawable.note_next);
            } else if (currentIndex >= noteList.size() - 1) {
                preButton.setEnabled(true);
                preButton.setClickable(true);
                preButton.setImageResource(R.drawable.note_pre);
                nextButton.setEnabled(false);
                nextButton.setClickable(false);
                nextButton.setImageResource(R.drawable.note_next_disable);
            } else {
                preButton.setEnabled(true);
                preButton.setClickable(true);
                preButton.setImageResource(R.drawable.note_pre);
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
                nextButton.setImageResource(R.drawable.note_next);
            }
        }
    }

    /**
     * Keeps the first 16 characters of the stored time string; a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    public final String previewText(String time) {
        return time.substring(0, 16);
    }

    /**
     * The id goes in the record's type field, which updateNote uses to pick the row.
     */
    public final void fillNoteWithId(int id, String content, String time, PhoneRecord record) {
        record.type = id;
        fillNote(content, time, record);
    }

    /**
     * Fills time, title, full body and the current user id into the record's fields as they are
     * named.
     */
    public final void fillNote(String content, String time, PhoneRecord record) {
        record.phoneNumber = time;
        // Content up to 30 characters becomes the title unchanged; a 45-character body gives its
        // first 30 characters plus "...", 33 in all.
        if (content.length() <= 30) {
            record.countryCode = content;
        } else {
            record.countryCode = content.substring(0, 30) + "...";
        }
        record.areaCode = content;
        record.payType = AppState.getInstance().getUserId();
    }

    /**
     * Entry point for SaveNoteTask, which posts it to the UI thread.
     */
    public static void runSaveNote(NewNoteActivity activity) {
        activity.saveNote();
    }

    /**
     * Static accessors expose this activity's views and actions to code holding an instance.
     */
    public static EditText getContentEdit(NewNoteActivity activity) {
        return activity.contentEdit;
    }

    public static Button getTitleAdd(NewNoteActivity activity) {
        return activity.titleAdd;
    }

    public static Button getTitleRight(NewNoteActivity activity) {
        return activity.titleRight;
    }

    public static void runStartAutoSave(NewNoteActivity activity) {
        activity.startAutoSave();
    }

    public static LinearLayout getBottomLayout(NewNoteActivity activity) {
        return activity.bottomLayout;
    }

    public static TextView getTitleView(NewNoteActivity activity) {
        return activity.title;
    }
}
