package app.im.base.ui.chat.talk;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/**
 * Switches the chat's bottom bar between the walkie-talkie button and the text input. Made while
 * the activity's fields are initialised: it keeps the activity and looks up its views in
 * initViews, after the layout is set.
 */
public class ChatTalkHelper {
	public ChatListViewActivity activity;
	public View talkView;
	public View inputView;

	public ChatTalkHelper(ChatListViewActivity activity) {
		this.activity = activity;
	}

	public void initViews() {
		talkView = activity.findViewById(R.id.chat_talk_background);
		inputView = activity.findViewById(R.id.chat_message);
	}

	/** Hides both, before one of them is shown. */
	public void reset() {
		show(talkView, false);
		show(inputView, false);
	}

	public void showTalk() {
		show(inputView, false);
		show(talkView, true);
		if (inputView != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
		}
	}

	public void showKeyboard() {
		show(talkView, false);
		show(inputView, true);
		if (inputView != null) {
			inputView.requestFocus();
		}
	}

	/** Whether the talk button takes presses (not while the sticker panel is open). */
	public void setEnabled(boolean enabled) {
		if (talkView != null) {
			talkView.setEnabled(enabled);
		}
	}

	/** Plays the talk's voice through the loudspeaker (true) or the earpiece. */
	public void setSpeakerOn(boolean on) {
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		am.setSpeakerphoneOn(on);
	}

	/** Drops the activity and its views when the screen is torn down. */
	public void release() {
		talkView = null;
		inputView = null;
		activity = null;
	}

	private static void show(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
