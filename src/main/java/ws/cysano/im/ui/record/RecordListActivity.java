/*
 * Lists the user's saved recordings, sorted in reverse order of their dateTime strings, and
 * records new ones through a RecordManager. While recording, a RecordListTimerTask runs every
 * second, and sendElapsedTime posts the elapsed time as message 1, which RecordHandler writes into
 * timeText. Stopping shows a non-cancelable progress dialog that message 2 dismisses before either
 * finishing or reloading the list. Tapping a row starts RecordListDecodeThread, and message 3 then
 * opens RecordDetailActivity with that row and nameList, while the placeholder row opens
 * RecordMsgListActivity instead. saveRecording encrypts the temporary WAV to a .dat file and
 * exports its metadata, and onDestroy stops recording, unregisters the PIN receiver and empties
 * the temp directory.
 */
package ws.cysano.im.ui.record;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;

import app.call.listeners.CallPlusManager;
import app.core.AppState;
import app.core.AlertHelper;
import app.client.main.core.record.ChatRecordRepository;
import app.core.export.RecordExportTask;
import app.client.main.core.repository.RecordRepository;
import app.crypto.AesRsaCrypto;
import app.crypto.FileCipher;
import app.model.net.AppPaths;
import app.premium.analytics.PremiumFeatureTypes;
import app.syvevia.ui.SyveViaUtils;
import app.telvivex.db.SettingPrefs;
import app.core.media.RecordManager;
import app.stats.StatsReporter;
import app.ui.dialog2.CustomDialog;
import app.ui.lock.dotlock.DotLockUtils;
import app.ui.dialog.record.RecordListAdapter;
import app.ui.dialog.record.RecordListCallbackListener;
import app.ui.dialog.record.RecordListDecodeThread;
import app.ui.record.RecordListDiscardListener;
import app.ui.dialog.record.RecordListLoadThread;
import app.ui.dialog.record.RecordListPinReceiver;
import app.ui.record.RecordListSaveListener;
import app.ui.dialog.record.RecordListTimerTask;
import app.util.ClickGuard;
import app.util.DateFormats;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class RecordListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Created in the constructor and passed to RecordManager.create in initManagers.
	 */
	public Handler handler;
	public ImageView recordButton;
	public Button backButton;
	public RelativeLayout timeLayout;
	public TextView timeText;
	public ListView recordListView;
	/**
	 * Backs the adapter and is refilled in place by loadRecords; when chat recording is enabled,
	 * index 0 is the placeholder row, and message 3 indexes this list by the tapped position.
	 */
	public ArrayList<RecordData> records;
	public RecordListAdapter recordListAdapter;
	public boolean isRecording = false;
	/**
	 * Whole seconds of the current recording; it blocks stopping before 2 seconds and becomes the
	 * saved duration.
	 */
	public long elapsedSeconds;
	public Date startTime;
	public Timer recordTimer;
	public LoadingDialog progressDialog;
	public RecordManager recorder;
	/**
	 * Names without extension of every row in records, the placeholder title included; passed to
	 * the detail screen for its duplicate check.
	 */
	public ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Set in onDestroy; message 5 checks it and starts no load thread once it is set.
	 */
	public boolean activityDestroyed = false;
	public RecordRepository recordStore;
	/**
	 * When true, message 2 finishes the screen instead of reloading the list.
	 */
	public boolean finishWhenSaved = false;

	public ChatRecordRepository recordConfig;
	// 接收PIN码广播
	public BroadcastReceiver pinReceiver = new RecordListPinReceiver(this);

	public RecordListActivity() {
		handler = new RecordHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_list);
		initViews();
		// The views and progress dialog must exist before the managers, and the receiver
		// registered here is unregistered in onDestroy, so each onCreate pairs with one
		// unregister.
		initManagers();
		registerPinReceiver();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		// Set before stopping the recorder, so a message 5 handled after this point starts no load
		// thread.
		activityDestroyed = true;
		// A recording still running is stopped without being saved, and the isRefreshing flag set
		// in startRecording is cleared.
		if (isRecording) {
			recorder.stop();
			AppState.getInstance().isRefreshing = false;
		}

		unregisterReceiver(pinReceiver);

		// Same temp path that createRecordDirs made; it is emptied every time the screen is
		// destroyed.
		String tempDir = AppPaths.recordRootDir
				+ AppState.getInstance().getUserId() + "/temp";
		FileUtils.clearDirectory(tempDir);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {
		if (ClickGuard.isFastClick()) {
			return;
		} else {
			switch (parent.getId()) {
			case R.id.record_list_lv:
				Logger.info("RecordListActivity", "start onItemClick, position ="
								+ position);
				RecordData data = (RecordData) parent.getItemAtPosition(position);
				// The placeholder row is recognised by its dateTime, which addTempRecordItem sets
				// to ChatRecordRepository.placeholder.
				if ( data .dateTime .equals(ChatRecordRepository.placeholder)){
					Intent intent=new Intent();
					intent.setClass(this, RecordMsgListActivity.class);
					startActivity(intent);
				}else{
					// The dialog cannot be cancelled; message 3 dismisses it. The tapped position
					// travels to the decode thread and comes back in msg.arg1.
					progressDialog.setCancelable(false);
					progressDialog.show();

					Thread thread = new RecordListDecodeThread(
							RecordListActivity.this, position);
					thread.start();
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up renames and deletes made in the detail screen.
		loadRecords();
	}

	public final void sendElapsedTime() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		Date now = new Date();
		// Truncates to whole seconds: 125400 ms since startTime gives 125.
		elapsedSeconds = (now.getTime() - startTime.getTime()) / 1000;
		String timeStr = CallPlusManager.formatDuration(elapsedSeconds);
		Bundle b = new Bundle();
		b.putString("time", timeStr);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public static class RecordHandler extends Handler {
		/**
		 * A SoftReference keeps the handler from holding the activity strongly; once it is
		 * cleared, messages are dropped.
		 */
		public SoftReference<RecordListActivity> activityRef;

		public RecordHandler(RecordListActivity activity) {
			activityRef = new SoftReference<RecordListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RecordListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			if (msg.what == 1) {
				Bundle b = msg.getData();
				String timeStr = b.getString("time");
				// Whatever formatDuration returned is shown with the fixed suffix "/60:00".
				timeStr += "/" + 60 + ":" + "00";
				activity.timeText.setText(timeStr);
			} else if (msg.what == 2) {
				if (activity.progressDialog != null) {
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
				}
				// Message 2 closes the save dialog, then either ends the screen or rebuilds the
				// list.
				if (activity.isFinishWhenSaved()) {
					activity.finish();
				} else {
					Logger.info("RecordListActivity", "refresh rec list!");
					activity.loadRecords();
				}
			} else if (msg.what == 3) {
				if (activity.progressDialog != null) {
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
				}

				int position = msg.arg1;
				// Relies on records still being in the order it had when the row was tapped.
				RecordData data = activity.records.get(position);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordData", data);
				bundle.putSerializable("nameList", activity.nameList);
				intent.putExtras(bundle);
				intent.setClass(activity, RecordDetailActivity.class);
				activity.startActivity(intent);
			} else if (msg.what == 5) {
				if (!activity.isActivityDestroyed()) {
					Thread thread = new RecordListLoadThread(this, activity);
					thread.start();
				}
			}
		}
	}

	public boolean isActivityDestroyed() {
		return activityDestroyed;
	}

	public final void loadRecords() {
		// The list object is reused and cleared rather than replaced.
		if (records == null) {
			records = new ArrayList<RecordData>();
		} else {
			records.clear();
		}

		records.addAll(recordStore.getAllRecords());
		// An ascending sort on dateTime as text, ignoring case, then reversed; this gives newest
		// first only when the dateTime strings sort in time order as text.
		Collections.sort(records, new DateTimeComparator());
		Collections.reverse(records);

		// Added after sorting so the placeholder always stays at index 0.
		addTempRecordItem();
		if (recordListAdapter == null) {
			recordListAdapter = new RecordListAdapter(this,
					records);
		} else {
			recordListAdapter.setRecords(records);
		}

		// Rebuilt after the placeholder is added, so its title is treated as a taken name too.
		nameList.clear();
		for (RecordData rd : records) {
			nameList.add(SyveViaUtils.stripExtension(rd.fileName));
		}

		recordListView.setAdapter(recordListAdapter);
		recordListAdapter.notifyDataSetChanged();
	}

	public final void startRecording() {
		int ret = recorder.start();
		// Only a return value of 1000 starts the timer and UI; any other value is logged and
		// leaves the state unchanged.
		if (ret == 1000) {
			isRecording = true;
			recordButton.setBackgroundResource(R.drawable.record_stop);
			timeLayout.setVisibility(View.VISIBLE);
			startTime = new Date();
			recordTimer = new Timer("recordTimer");
			RecordListTimerTask recTask = new RecordListTimerTask(
					RecordListActivity.this);
			recordTimer.schedule(recTask, 0, 1000);
			AppState.getInstance().isRefreshing = true;
		} else {
			Logger.error("RecordListActivity", "start record failed, result=" + ret);
		}
	}

	/**
	 * Does not save; it shows the non-cancelable dialog that message 2 later dismisses.
	 */
	public final void stopRecording() {
		isRecording = false;
		recordButton.setBackgroundResource(R.drawable.record_start);
		recorder.stop();
		timeLayout.setVisibility(View.GONE);
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public final void saveRecording() {
		AesRsaCrypto crypto = new AesRsaCrypto();
		byte[] ivBytes = crypto.getIv();
		FileCipher cipher = new FileCipher(ivBytes);

		// The temp path loses "temp/" and ".wav" becomes ".dat", so ".../u1/temp/a.wav" becomes
		// ".../u1/a.dat"; replace acts on every occurrence in the path.
		String encPath = recorder.getFilePath().replace("temp/", "")
				.replace(".wav", ".dat");
		int result = cipher.encryptFile(recorder.getFilePath(), encPath);
		// On a negative result only an error is logged; no record is created and the temp WAV
		// stays.
		if (result < 0) {
			Logger.error("RecordListActivity", "save record failed :" + encPath);
		} else {
			RecordData data = new RecordData();
			data.filePath = encPath;
			// The fresh IV used for this file's encryption is stored in data.key, Base64-encoded
			// without line breaks.
			data.key = Base64.encodeToString(ivBytes, Base64.NO_WRAP);
			data.userId = AppState.getInstance().getUserId();
			data.duration = CallPlusManager.formatDuration(elapsedSeconds);
			data.dateTime = DateFormats.nowDateTime();

			// The stored counter is raised and saved before the name is built: a stored 4 gives
			// the new-record title followed by "5.wav". Numbers keep rising after deletes.
			int num = SettingPrefs.getInt2("audioNumber", RecordListActivity.this);
			num++;
			SettingPrefs.putInt2("audioNumber", num,
					RecordListActivity.this);
			data.fileName = getString(R.string.audio_new_record) + num + ".wav";
			data.tempPath = recorder.getFilePath();

			RecordExportTask task = new RecordExportTask(
					RecordListActivity.this, encPath);
			try {
				task.export(data);
				
				// The temp WAV is deleted only after the export succeeds; on IOException the file
				// stays while the counter has already been raised.
				File path=new File(recorder.getFilePath());
				path.delete();
				StatsReporter.report("audio");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastClick(1000L)) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.record_list_below_midimg:
				onRecordButtonClicked();
				break;
			case R.id.record_list_back_btn:
				// While recording, Back asks whether to save; the dialog cannot be cancelled, so
				// one of its two buttons must be chosen.
				if (!isRecording) {
					finish();
				} else {
					// 录音中返回时询问是否保存
					CustomDialog dialog = new CustomDialog(this);
					dialog.setTitle(R.string.tip);
					dialog.showMessageResource(R.string.audio_save_record);
					dialog.setCancelable(false);
					dialog.setPositiveButton(R.string.yes, new RecordListSaveListener(this));
					dialog.setNegativeButton(R.string.no, new RecordListDiscardListener(this));
					dialog.show();
				}
				break;
			}
		}
	}

	public final void onRecordButtonClicked() {
		// If requestPermission returns false, nothing else happens here, and
		// RecordListCallbackListener receives the permission result.
		if (!requestPermission("RecordListActivityClickVoiceBtn", "microphone", true, new String[]{"android.permission.RECORD_AUDIO"}, new RecordListCallbackListener(this))) {
			return;
		}

		if (!isRecording) {
			// The count includes the placeholder row when it is shown, so four real recordings
			// plus the placeholder already reach the limit of 5.
			if (records.size() >= 5 && !PremiumFeatureTypes.isAvailable()) {
				AlertHelper.show("B5", this);
			} else {
				startRecording();
			}
		} else {
			// Stop taps are ignored until at least 2 seconds have been counted.
			if (elapsedSeconds >= 2) {
				stopRecording();
			}
		}
	}

	/**
	 * The directories are created before the recorder, and recordConfig.init runs before onResume
	 * calls loadRecords, which asks recordConfig.isEnabled.
	 */
	public final void initManagers() {
		createRecordDirs();
		recorder = RecordManager.create(handler, false);
		recordStore = new RecordRepository();
		recordConfig = new ChatRecordRepository();
		recordConfig.init();
	}

	public final void registerPinReceiver() {
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN");
		registerReceiver(pinReceiver, filter);
	}

	public final void createRecordDirs() {
		// mkdirs also creates any missing parent directories, and the temp directory lives inside
		// the per-user one.
		String recordDir = AppPaths.recordRootDir
				+ AppState.getInstance().getUserId();
		File recordRoot = new File(recordDir);
		if (!recordRoot.exists()) {
			recordRoot.mkdirs();
		}

		String tempDir = recordDir + "/temp";
		File tmpRoot = new File(tempDir);
		if (!tmpRoot.exists()) {
			tmpRoot.mkdirs();
		}
	}

	public final void addTempRecordItem() {
		// 如果用户没有打开录音消息功能，不用显示
		if (recordConfig.isEnabled()) {
			RecordData data = new RecordData();
			data.fileName = getString( R.string.Key_5002_voice_chat_recording_title );
			data.userId = AppState.getInstance().getUserId();
			// Duration, date and path all hold the placeholder value, which onItemClick checks on
			// dateTime to tell this row apart.
			data.duration = ChatRecordRepository.placeholder;
			data.dateTime = ChatRecordRepository.placeholder ;
			data.filePath = ChatRecordRepository.placeholder;
			records.add(0, data);
		}
	}

	public final void initViews() {
		recordButton = (ImageView) findViewById(R.id.record_list_below_midimg);
		recordButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.record_list_back_btn);
		backButton.setOnClickListener(this);

		timeLayout = (RelativeLayout) findViewById(R.id.record_list_time_relativelayout);
		timeText = (TextView) findViewById(R.id.record_list_time_tv);

		recordListView = (ListView) findViewById(R.id.record_list_lv);
		recordListView.setOnItemClickListener(this);

		// Must be created here, before onItemClick or stopRecording show it.
		progressDialog = new LoadingDialog(this);
		DotLockUtils.checkDotLock(this, 255, 32);
	}

	private class DateTimeComparator implements Comparator<RecordData> {
		@Override
		public int compare(RecordData r1, RecordData r2) {
			// Plain text comparison that ignores case; it does not parse the values as dates.
			return r1.dateTime.compareToIgnoreCase(r2.dateTime);
		}
	}

	public boolean isFinishWhenSaved() {
		return finishWhenSaved;
	}

	public boolean setFinishWhenSaved(boolean finishWhenSaved) {
		this.finishWhenSaved = finishWhenSaved;
		// Returns the value it was given.
		return finishWhenSaved;
	}

	// Accessors for RecordListDecodeThread.
	public static Handler getHandler(RecordListActivity activity) {
		return activity.handler;
	}

	public static ArrayList<RecordData> getRecords(RecordListActivity activity) {
		return activity.records;
	}
}
