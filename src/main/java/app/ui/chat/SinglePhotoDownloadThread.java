/*
 * Decrypts the current album's video off the main thread into the activity's temp path, using the
 * user id from AppState. It then posts what 10 to the activity's handler, which starts playback.
 */
package app.ui.chat;

import android.os.Message;

import app.core.AppState;
import app.core.callback.LocalCrypto;

import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;

public class SinglePhotoDownloadThread extends Thread {

	public final ChatSinglePhotoActivity activity;

	public SinglePhotoDownloadThread(ChatSinglePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		LocalCrypto localCrypto = new LocalCrypto();
		localCrypto.decryptFileWithId(activity.getCurrentAlbum().videoUrl, activity.getVideoTmpPath(), AppState.getInstance().getUserId());
		Message msg = activity.handler.obtainMessage();
		msg.what = 10;
		activity.handler.sendMessage(msg);
	}
}
