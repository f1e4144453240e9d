package app.media.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import app.chat.crypto.ChatFilePaths;
import app.core.upload.UploadManager;
import app.ui.country.ChatActionSender;

/**
 * A picture text (MMS) from a private number: the picture is uploaded (ClipUploadTask) and its
 * link sent as the text (ChatActionSender). The chat hears the state through its handler (what
 * 36: "result" 11 uploading, 12 failed; "jucoreMsgId"; "url").
 */
public class ChatGroupRequest {

	public static final int WHAT_SEND_STATE = 36;
	public static final int STATE_UPLOADING = 11;
	public static final int STATE_FAILED = 12;

	public final Handler handler;
	public final String targetNumber;
	public final String ownNumber;
	public final Context context;
	public long currentMsgId;

	public ChatGroupRequest(Handler handler, String targetNumber, String ownNumber, Context context) {
		this.handler = handler;
		this.targetNumber = targetNumber;
		this.ownNumber = ownNumber;
		this.context = context;
	}

	/** Uploads the picture of message msgId off the UI thread, then sends its link. */
	public void send(ChatFilePaths paths, int kind, long msgId) {
		currentMsgId = msgId;
		new Thread(new ClipUploadTask(this, paths, kind, msgId), "mms-" + msgId).start();
	}

	public void sendFile(ChatFilePaths paths, int kind, long msgId) {
		send(paths, kind, msgId);
	}

	public static void markUploadStarted(ChatGroupRequest owner, ChatFilePaths paths) {
		post(owner, STATE_UPLOADING, owner.currentMsgId, null);
	}

	/** The upload failed or was cancelled (result): the message is marked failed. */
	public static void notifyUploadResult(ChatGroupRequest owner, String result, long msgId, int kind, String url,
			String extra) {
		post(owner, STATE_FAILED, msgId, url);
	}

	/** The picture is uploaded (url): its link goes out as the text. */
	public static boolean handleUploadResult(ChatGroupRequest owner, ChatFilePaths paths, String url,
			UploadManager uploadManager, int kind, long msgId) {
		return ChatActionSender.sendMessage(owner.targetNumber, url, msgId, owner.ownNumber, kind, url, owner.context);
	}

	/** The plain copy made for the upload goes. */
	public static void cleanupUpload(ChatGroupRequest owner, ChatFilePaths paths) {
		if (paths.uploadTempPath != null) {
			new File(paths.uploadTempPath).delete();
		}
	}

	private static void post(ChatGroupRequest owner, int state, long msgId, String url) {
		if (owner.handler == null) {
			return;
		}
		Message msg = owner.handler.obtainMessage(WHAT_SEND_STATE);
		Bundle data = new Bundle();
		data.putInt("result", state);
		data.putLong("jucoreMsgId", msgId);
		data.putString("url", url);
		msg.setData(data);
		owner.handler.sendMessage(msg);
	}
}
