package app.core.im.model.voice;

import app.upload.DocTask;
import app.upload.UploadTask;

/**
 * One step of a voice message for {@link MessageSender}: a talk to upload (action 0), a voice
 * message being downloaded, on receipt (1) or again (3), played when it arrives if playNow, or a
 * local voice file to play (2).
 */
public class PlayVoiceTask {

	public static final int ACTION_TALK = 0;
	public static final int ACTION_RECEIVED = 1;
	public static final int ACTION_PLAY_FILE = 2;
	public static final int ACTION_DOWNLOAD = 3;

	public final int action;
	public final long msgId;
	public final boolean playNow;
	public final DocTask downloadTask;
	public final UploadTask uploadTask;
	public final String voicePath;

	/** A voice message being downloaded. */
	public PlayVoiceTask(int action, long msgId, boolean playNow, DocTask downloadTask) {
		this(action, msgId, playNow, downloadTask, null, downloadTask == null ? null : downloadTask.filePath);
	}

	/** A talk (its recording's upload task) of the message with the id. */
	public PlayVoiceTask(UploadTask uploadTask, int action, long msgId) {
		this(action, msgId, false, null, uploadTask, uploadTask == null ? null : uploadTask.filePath);
	}

	/** A local voice file to play. */
	public PlayVoiceTask(int action, String voicePath, long msgId) {
		this(action, msgId, true, null, null, voicePath);
	}

	private PlayVoiceTask(int action, long msgId, boolean playNow, DocTask downloadTask, UploadTask uploadTask,
			String voicePath) {
		this.action = action;
		this.msgId = msgId;
		this.playNow = playNow;
		this.downloadTask = downloadTask;
		this.uploadTask = uploadTask;
		this.voicePath = voicePath;
	}
}
