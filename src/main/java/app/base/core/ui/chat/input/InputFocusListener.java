package app.base.core.ui.chat.input;

import android.view.View;

import app.chat.emoticon.InputSaveListener;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Focus listener of the chat input box: hands the change to the screen's draft saver
 * (callListener), which saves the draft when the box loses focus.
 */
public class InputFocusListener implements View.OnFocusChangeListener {
	public final ChatListViewActivity activity;

	public InputFocusListener(ChatListViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		InputSaveListener saver = activity.callListener;
		if (saver != null) {
			saver.onFocusChange(v, hasFocus);
		}
	}
}
