package app.core.im.model.voice;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.media.AudioPlayer;
import app.upload.DocTask;
import app.upload.MessageDispatcher;
import app.upload.UploadController;
import app.upload.UploadTask;
import app.util.Logger;

/**
 * Runs the voice messages' steps ({@link PlayVoiceTask}) one at a time, off the UI thread: talks
 * go to the uploader, a received voice message is downloaded and remembered until its file is
 * complete (and played then if asked), and local voice files are played, one at a time.
 */
public class MessageSender {

	private static final String TAG = "MessageSender";

	private static ExecutorService worker = Executors.newSingleThreadExecutor();
	private static final Map<Long, PlayVoiceTask> downloading = new HashMap<Long, PlayVoiceTask>();
	private static AudioPlayer player;

	/** Queues the step; false when it can't be queued. */
	public static synchronized boolean send(final PlayVoiceTask task) {
		if (task == null) {
			return false;
		}
		if (worker.isShutdown()) {
			worker = Executors.newSingleThreadExecutor();
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				perform(task);
			}
		});
		return true;
	}

	public static void post(PlayVoiceTask task) {
		send(task);
	}

	public static void submit(PlayVoiceTask task) {
		send(task);
	}

	public static void execute(PlayVoiceTask task) {
		send(task);
	}

	/** A voice message's download is complete: it is played if its step asked for that. */
	public static void send(DocTask task) {
		if (task == null) {
			return;
		}
		PlayVoiceTask step;
		synchronized (downloading) {
			step = downloading.remove(task.msgId);
		}
		if (step != null && step.playNow) {
			send(new PlayVoiceTask(PlayVoiceTask.ACTION_PLAY_FILE, task.subPath != null ? task.subPath : task.filePath,
					task.msgId));
		}
	}

	/**
	 * Whether the talk's voice file is ready to upload (present and not empty); its length becomes
	 * the task's content length.
	 */
	public static boolean prepareVoiceFile(UploadTask task) {
		if (task == null || task.filePath == null) {
			return false;
		}
		File file = new File(task.filePath);
		if (!file.isFile() || file.length() == 0) {
			return false;
		}
		task.contentLength = (int) file.length();
		return true;
	}

	/** Stops what is playing. */
	public static synchronized void stopAll() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Stops what is playing and forgets the voice messages being downloaded. */
	public static void release() {
		stopAll();
		synchronized (downloading) {
			downloading.clear();
		}
	}

	private static void perform(PlayVoiceTask task) {
		switch (task.action) {
		case PlayVoiceTask.ACTION_TALK:
			if (task.uploadTask != null) {
				UploadController.uploadManager.dispatchTask(task.uploadTask);
			}
			break;
		case PlayVoiceTask.ACTION_RECEIVED:
			synchronized (downloading) {
				downloading.put(task.msgId, task);
			}
			MessageDispatcher.postDocTask(task.downloadTask);
			break;
		case PlayVoiceTask.ACTION_DOWNLOAD:
			// a download started again keeps what its receipt asked for
			synchronized (downloading) {
				if (!downloading.containsKey(task.msgId)) {
					downloading.put(task.msgId, task);
				}
			}
			break;
		case PlayVoiceTask.ACTION_PLAY_FILE:
			play(task.voicePath);
			break;
		default:
			Logger.error(TAG, "unknown action " + task.action);
			break;
		}
	}

	private static synchronized void play(String path) {
		stopAll();
		if (path == null || !new File(path).isFile()) {
			return;
		}
		player = new AudioPlayer();
		player.load(path, null);
		player.start();
	}
}
