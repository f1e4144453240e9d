/*
 * Receives the what 10 message posted after the video has been decrypted to the temp path. It
 * dismisses any showing progress dialog and plays that file, passing 11 to VideoUtil.playVideo.
 */
package app.ui.chat;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import app.media.VideoUtil;

import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;

public class SinglePhotoHandler extends Handler {

	public final ChatSinglePhotoActivity activity;

	public SinglePhotoHandler(ChatSinglePhotoActivity chatSinglePhotoActivity) {
		this.activity = chatSinglePhotoActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			// Skips playback if the activity is finishing, because the message can arrive after
			// the screen is closing.
			if (activity.isFinishing()) {
				return;
			}
			if (activity.getProgressDialog() != null && activity.getProgressDialog().isShowing()) {
				activity.getProgressDialog().dismiss();
			}
			VideoUtil.playVideo(activity, new File(activity.getVideoTmpPath()), 11);
			break;
		}
	}
}
