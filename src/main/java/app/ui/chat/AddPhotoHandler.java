/*
 * Updates the text of the photo picker's choose button from messages posted to the activity's
 * handler.
 */
package app.ui.chat;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.chat.AddPhotoActivity;
import ws.cysano.sentry.R;

public class AddPhotoHandler extends Handler {

	public final AddPhotoActivity activity;

	public AddPhotoHandler(AddPhotoActivity addPhotoActivity) {
		this.activity = addPhotoActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only what 1 is handled, and arg1 is the selected count. Counts 1 to 5 format the count
		// and a fixed 5 into the send string. A count of 0 or above 5 falls back to the plain
		// choose text.
		switch (msg.what) {
		case 1:
			if (msg.arg1 > 0 && msg.arg1 < 6) {
				AddPhotoActivity.getChooseExistView(activity).setText(activity.getString(R.string.Key_5070_send_photos, String.valueOf(msg.arg1), String.valueOf(5)));
			} else {
				AddPhotoActivity.getChooseExistView(activity).setText(activity.getString(R.string.chat_choose_visible_photo));
			}
			break;
		}
	}
}
