/*
 * On message code 1, redraws the talk screen's avatar with a mask scaled by the current voice
 * volume; other codes are ignored. It runs on the looper of the thread that creates it.
 */
package app.chat.listener;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.chat.nativechat.ChatTalkActivity;

public class AvatarUpdateHandler extends Handler {
	public final ChatTalkActivity activity;

	public AvatarUpdateHandler(ChatTalkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			int volume = ChatTalkActivity.readVoiceVolume(this.activity);
			Bitmap tempMask = ChatTalkActivity.applyVolumeMask(this.activity.bitmap, volume);
			this.activity.avatarView.setImageBitmap(tempMask);
		}
	}
}
