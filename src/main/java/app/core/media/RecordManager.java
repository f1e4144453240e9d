package app.core.media;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

import app.core.AppState;
import app.model.net.AppPaths;
import app.util.Logger;

/**
 * Records from the microphone into a new file of the user's temp folder: the records' folder, or
 * for a voicemail greeting the user's own folder. When a recording is stopped, the handler gets
 * message 5; a recording stopped before it holds audio leaves no file.
 */
public class RecordManager {

	/** What start() returns when recording has begun. */
	public static final int STATE_RECORDING = 1000;
	public static final int MSG_RECORDED = 5;

	private static final String TAG = "RecordManager";

	private final Handler handler;
	private final String dir;
	private MediaRecorder recorder;
	private String filePath;

	private RecordManager(Handler handler, String dir) {
		this.handler = handler;
		this.dir = dir;
	}

	public static RecordManager create(Handler handler, boolean voicemail) {
		int userId = AppState.getInstance().getUserId();
		String root = voicemail ? AppPaths.basePath : AppPaths.recordRootDir;
		return new RecordManager(handler, root + userId + "/temp/");
	}

	/** Starts a new recording; 1000 when it has begun, -1 when the microphone could not be used. */
	public synchronized int start() {
		if (recorder != null) {
			return STATE_RECORDING;
		}
		new File(dir).mkdirs();
		filePath = dir + System.currentTimeMillis() + ".wav";
		MediaRecorder newRecorder = new MediaRecorder();
		try {
			newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			newRecorder.setOutputFile(filePath);
			newRecorder.prepare();
			newRecorder.start();
		} catch (Exception e) {
			Logger.error(TAG, "start failed: " + e.getMessage());
			newRecorder.release();
			return -1;
		}
		recorder = newRecorder;
		return STATE_RECORDING;
	}

	/**
	 * 1000 while recording. A voicemail screen asks this to begin, so a recorder that is not
	 * recording starts here.
	 */
	public int getState() {
		return start();
	}

	/** Ends the recording; the handler then gets message 5. */
	public synchronized void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped at once after starting: the file has no audio, so it is removed
			Logger.error(TAG, "stop failed: " + e.getMessage());
			new File(filePath).delete();
		}
		recorder.release();
		recorder = null;
		if (handler != null) {
			handler.sendEmptyMessage(MSG_RECORDED);
		}
	}

	public void stopRecording() {
		stop();
	}

	/** The file of the last recording. */
	public String getFilePath() {
		return filePath;
	}

	public String getRecordPath() {
		return filePath;
	}

	public String getRecordedFile() {
		return filePath;
	}
}
