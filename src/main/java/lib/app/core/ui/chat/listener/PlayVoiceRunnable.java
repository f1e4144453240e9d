package lib.app.core.ui.chat.listener;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Starts a voice mail recording in the chat screen's voice player, off the UI thread since the
 * player prepares synchronously. The recording is decrypted with the account's key.
 */
public class PlayVoiceRunnable implements Runnable {
	public final ChatListViewActivity activity;
	public final String voicePath;

	public PlayVoiceRunnable(ChatListViewActivity activity, String voicePath) {
		this.activity = activity;
		this.voicePath = voicePath;
	}

	@Override
	public void run() {
		activity.voiceMessagePlayer.playFile(voicePath, activity.accountType);
	}
}
