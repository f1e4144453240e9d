/*
 * Shows one saved recording passed in through the intent extras, plays it back, and offers delete,
 * share and rename. Playback builds an AudioPlayer on recordData.tempPath and schedules a
 * RecordDetailTimerTask on a Timer that first runs at once and then every 1000 ms; sendElapsedTime
 * turns the time since startTime into a formatted string and posts it to the handler as message 2.
 * The dialog listeners, timer task and handler reach this activity's views and state through its
 * public fields and the static accessors at the end. Renaming checks the new name against nameList
 * and re-exports the record under it, putting the old name back if the export throws.
 */
package ws.cysano.im.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import app.call.listeners.CallPlusManager;
import app.core.export.RecordExportTask;
import app.syvevia.ui.SyveViaUtils;
import app.core.media.AudioPlayer;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog.record.RecordDetailDeleteListener;
import app.ui.dialog.record.RecordDetailHandler;
import app.ui.dialog.record.RecordDetailRenameListener;
import app.ui.dialog.record.RecordDetailTimerTask;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class RecordDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created in the constructor, so it exists before onCreate; it is given to the AudioPlayer in
	 * startPlayback and receives the elapsed-time messages.
	 */
	public Handler handler;
	public ImageView playButton;
	public ImageView deleteButton;
	public ImageView shareButton;
	public Button backButton;
	public TextView playTimeText;
	public TextView totalTimeText;
	public TextView nameText;
	public TextView dateTimeText;
	/**
	 * True from the start of startPlayback until stopPlayback; onClick uses it to choose between
	 * stop and start, and onDestroy uses it to decide whether to release the player and timer.
	 */
	public boolean isPlaying = false;
	public RecordData recordData;
	public long elapsedSeconds;
	/**
	 * Set in startPlayback before the timer is scheduled; sendElapsedTime needs it to be non-null.
	 */
	public Date startTime;
	public ChatTalkSeekBar progressBar;
	public Timer timer;
	public AudioPlayer player;
	/**
	 * Names without extension of the rows in the list screen, used by applyNewName to reject
	 * duplicates.
	 */
	public ArrayList<String> nameList;

	public RecordDetailActivity() {
		handler = new RecordDetailHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_detail);
		// initViews has to run before loadRecordData, which writes into nameText, dateTimeText and
		// totalTimeText.
		initViews();
		loadRecordData();
	}

	@Override
	public void onDestroy() {
		// Stopping here cancels the Timer, whose background thread would otherwise keep firing
		// after the activity is gone.
		if (isPlaying) {
			stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag comes from BaseActivity; it is cleared after starting MainActivity with the
		// "valut" extra, so each time it is set the redirect happens once.
		if (lockScreenEnabled) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("valut", true);
			startActivity(intent);
			lockScreenEnabled = false;
		}
	}

	public final void sendElapsedTime() {
		Message msg = handler.obtainMessage();
		msg.what = 2;

		Date now = new Date();
		// Integer division truncates to whole seconds: a start at 0 ms and a call at 65900 ms give
		// 65.
		elapsedSeconds = (now.getTime() - startTime.getTime()) / 1000;

		String timeStr = CallPlusManager.formatDuration(elapsedSeconds);
		Bundle b = new Bundle();
		b.putString("time", timeStr);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public final void loadRecordData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();

			// These keys match what RecordListActivity's handler puts in the bundle when it opens
			// this screen.
			recordData = (RecordData) bundle.getSerializable("recordData");
			nameList = (ArrayList<String>) bundle.getSerializable("nameList");
		}

		if (recordData != null) {
			// Both branches show the file name with its extension removed.
			if (recordData.type == 1) {
				String fileName = SyveViaUtils
						.stripExtension(recordData.fileName);
				nameText.setText(fileName);
			} else {
				nameText.setText(SyveViaUtils.stripExtension(recordData.fileName));
			}
			// Date and duration are shown exactly as the stored strings, without reformatting.
			dateTimeText.setText(recordData.dateTime);
			totalTimeText.setText(recordData.duration);
		}
	}

	public final void initViews() {
		playButton = (ImageView) findViewById(R.id.record_playstop);
		playButton.setOnClickListener(this);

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

	@Override
	public void onClick(View v) {
		// Clicks that ClickGuard reports as too fast for a 1000 ms window are dropped before any
		// action.
		if (ClickGuard.isFastClick(1000L)) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.record_detail_delete:
				deleteRecordDialog();
				break;
			case R.id.record_playstop:
				if (isPlaying) {
					stopPlayback();
				} else {
					startPlayback();
				}
				break;
			case R.id.record_detail_back_btn:

				finish();
				break;
			case R.id.record_detail_share:
				shareRecord();
				break;
			case R.id.record_detail_input_rl:
				showRenameDialog();
				break;
			}
		}
	}

	public final void shareRecord() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The whole RecordData is handed on under "data", and the share screen is started for a
		// result with request code 6.
		bundle.putSerializable("data", recordData);
		intent.setClass(RecordDetailActivity.this, RecordShareActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 6);
	}

	private void deleteRecordDialog() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.contacts_context_menu_delete);
		dialog.showMessageResource(R.string.audio_delete);
		// The cancel button gets no listener, so it only closes the dialog.
		dialog.setPositiveButton(R.string.ok, new RecordDetailDeleteListener(this, dialog));
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	public final void showDuplicateNameDialog() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.duplicated_record_name);
		// The message resource is parsed as HTML, so markup inside the string is rendered.
		Spanned ch = Html.fromHtml(getResources().getString(R.string.enter_different_record_name));
		dialog.showMessage(ch);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	public final void showRenameDialog() {
		final CustomDialog dia = new CustomDialog(this);
		final EditText editText = dia.showEditText();
		String fileName;
		if (recordData.type == 1) {
			fileName = SyveViaUtils.stripExtension(recordData.fileName);
		} else {
			fileName = SyveViaUtils.stripExtension(recordData.fileName);
		}
		editText.setText(fileName);
		// The field is prefilled with the current name without extension and the cursor placed
		// after its last character.
		editText.setSelection(fileName.length());
		final String oldName = fileName;

		dia.setTitle(R.string.audio_rec_name);
		dia.showMessageResource(R.string.audio_enter_name_tip);
		dia.alignMessageLeft();
		dia.setNegativeButton(R.string.cancel, null);
		// The listener gets the unchanged name so it can compare the user's entry against it.
		dia.setPositiveButton(R.string.ok, new RecordDetailRenameListener(this, editText, dia, oldName));
		dia.show();

		SoftKeyboardUtil.showSoftKeyboard(editText, this);
	}

	public final void startPlayback() {
		try {
			// State and button change before anything can throw, so the catch's call to
			// stopPlayback undoes them along with whatever player or timer was already created.
			isPlaying = true;
			playButton.setBackgroundResource(R.drawable.audio_stop);
			player = new AudioPlayer();
			player.load(recordData.tempPath, handler);
			player.start();
			startTime = new Date();
			timer = new Timer("recordTimer");
			RecordDetailTimerTask recTask = new RecordDetailTimerTask(
					RecordDetailActivity.this);
			// First run at delay 0, then every 1000 ms until stopPlayback cancels the Timer.
			timer.schedule(recTask, 0, 1000);
			Logger.info("RecordDetailActivity", "startPlayRec()");
		} catch (Exception e) {
			Logger.error("RecordDetailActivity", "wav play prepare() failed");
			stopPlayback();
		}
	}

	/**
	 * Works after a partial start: timer and player are null-checked and then cleared, and the
	 * progress bar and time label go back to zero.
	 */
	public final void stopPlayback() {
		isPlaying = false;
		playButton.setBackgroundResource(R.drawable.audio_play);
		if (timer != null) {
			// A cancelled Timer cannot be reused, which is why startPlayback always creates a new
			// one.
			timer.cancel();
			timer = null;
		}
		if (player != null) {
			player.stopPlaying();
			player = null;
		}
		progressBar.setProgress(0);
		playTimeText.setText("00:00");
		Logger.info("RecordDetailActivity", "stopPlayRec()");
	}

	/**
	 * Returns false when the name is already taken or the export fails. newName comes without extension, matching
	 * the stripped entries in nameList, and ".wav" is appended.
	 */
	public final boolean applyNewName(String newName) {
		// The check is an exact, case-sensitive list match: with "Memo 3" in the list, entering
		// "Memo 3" shows the dialog and returns false, while "memo 3" passes.
		if (nameList.contains(newName)) {
			showDuplicateNameDialog();
			return false;
		}
		// Kept so the record's name can be restored if the export below throws.
		String oldFileName = recordData.fileName;

		if (recordData.type == 1) {
			recordData.fileName = newName + ".wav";

			// The last four characters of filePath are replaced by ".manifest", so ".../rec1.dat"
			// gives ".../rec1.manifest"; an existing file there is deleted before the export runs.
			String manifestPath = recordData.filePath.substring(0,
					recordData.filePath.length() - 4) + ".manifest";
			File manifestFile = new File(manifestPath);
			if (manifestFile.exists()) {
				FileUtils.deleteFile(manifestFile);
			}

			RecordExportTask task = new RecordExportTask(
					RecordDetailActivity.this, recordData.filePath);
			// On IOException the in-memory name is set back to oldFileName, so the caller sees
			// false and an unchanged record.
			try {
				task.export(recordData);
			} catch (IOException e) {
				e.printStackTrace();
				recordData.fileName = oldFileName;
				return false;
			}
		} else {
			// Records of any other type go through the same steps as type 1.
			recordData.fileName = newName + ".wav";

			String manifestPath = recordData.filePath.substring(0,
					recordData.filePath.length() - 4) + ".manifest";
			File manifestFile = new File(manifestPath);
			if (manifestFile.exists()) {
				FileUtils.deleteFile(manifestFile);
			}

			RecordExportTask task = new RecordExportTask(
					RecordDetailActivity.this, recordData.filePath);
			try {
				task.export(recordData);
			} catch (IOException e) {
				e.printStackTrace();
				recordData.fileName = oldFileName;
				return false;
			}
		}

		// Reached only when the export returned without an IOException.
		return true;
	}

	// Accessors for the listeners and handler in app.ui.dialog.record.
	public static TextView getNameText(RecordDetailActivity activity) {
		return activity.nameText;
	}

	public static TextView getPlayTimeText(RecordDetailActivity activity) {
		return activity.playTimeText;
	}

	public static ChatTalkSeekBar getProgressBar(RecordDetailActivity activity) {
		return activity.progressBar;
	}

	public static RecordData getRecordDataFrom(RecordDetailActivity activity) {
		return activity.recordData;
	}

	public static boolean isPlayingFrom(RecordDetailActivity activity) {
		return activity.isPlaying;
	}
}
