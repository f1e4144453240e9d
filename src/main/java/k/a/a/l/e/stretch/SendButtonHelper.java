package k.a.a.l.e.stretch;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/**
 * The chat input's buttons: the send button sends the typed text, is the microphone while
 * nothing is typed, and the keyboard button while the voice input shows; the clip and face
 * buttons remember whether their panel is open (tag CLEAR_TAG: the next tap opens the panel;
 * TAG_KEYBOARD: it goes back to the keyboard); pressed buttons dim.
 */
public class SendButtonHelper {

	/**
	 * The send button's role, in its tag and its word: with the text input (textInput true) a tap
	 * sends the typed text, or, while nothing is typed, records voice (CLEAR_TAG, the
	 * microphone); while the voice input shows (false) it is the keyboard button (TAG_KEYBOARD),
	 * whose tap goes back to the text input. Back in a text role from the keyboard role, the
	 * voice input gives way to the text input and the face button.
	 */
	public static void updateSendButton(Button send, boolean textInput, EditText input, int chatMode,
			ChatListViewActivity activity) {
		Editable text = input == null ? null : input.getText();
		boolean typed = text != null && text.toString().trim().length() > 0;
		if (textInput && send.getTag() == ChatListViewActivity.TAG_KEYBOARD) {
			activity.faceButton.setVisibility(View.VISIBLE);
			ChatListViewActivity.callSwitchToKeyboard(activity);
		}
		send.setEnabled(true);
		send.setClickable(true);
		send.setTag(!textInput ? ChatListViewActivity.TAG_KEYBOARD
				: typed ? ChatListViewActivity.MSG_TYPE_FILE : ChatListViewActivity.CLEAR_TAG);
		send.setText(!textInput ? R.string.chat_keyboard
				: typed ? R.string.send : R.string.Key_5002_voice_chat_recording_title);
	}

	public static void setup(Button send, boolean allowed, EditText input, int chatMode, ChatListViewActivity activity) {
		updateSendButton(send, allowed, input, chatMode, activity);
	}

	public static void setupSendButton(Button send, boolean allowed, EditText input, int chatMode,
			ChatListViewActivity activity) {
		updateSendButton(send, allowed, input, chatMode, activity);
	}

	public static void updateState(Button send, boolean allowed, EditText input, int chatMode,
			ChatListViewActivity activity) {
		updateSendButton(send, allowed, input, chatMode, activity);
	}

	/** Nothing typed: the send button is the microphone (or, from the voice input, back to it). */
	public static void resetSendButton(Button send, int chatMode, ChatListViewActivity activity) {
		updateSendButton(send, true, null, chatMode, activity);
	}

	/** Back at the keyboard (true) or the clip panel opened (false), as the clip button's taps pass it. */
	public static void setClipButtonState(Button clip, boolean keyboard, ChatListViewActivity activity) {
		setPanelState(clip, keyboard);
	}

	public static void setFaceButtonState(Button face, boolean keyboard, ChatListViewActivity activity) {
		setPanelState(face, keyboard);
	}

	/** Back to the keyboard from the face panel: the face button closed, the send button per the text. */
	public static void resetFaceButton(Button face, Button send, EditText input, int chatMode,
			ChatListViewActivity activity) {
		setPanelState(face, true);
		updateSendButton(send, true, input, chatMode, activity);
	}

	public static void resetClipButton(Button clip, Button send, EditText input, int chatMode,
			ChatListViewActivity activity) {
		setPanelState(clip, true);
		updateSendButton(send, true, input, chatMode, activity);
	}

	/**
	 * The voice input shows: its button (the face button) gives way, the other stays; the send
	 * button, which microButtonClick passes on, becomes the keyboard button.
	 */
	public static void showVoiceInput(Button voiceButton, Button textButton, ChatListViewActivity activity) {
		voiceButton.setVisibility(View.GONE);
		textButton.setVisibility(View.VISIBLE);
	}

	/** The button dims while pressed. */
	public static void addTouchFeedback(Button button, boolean enabled, ChatListViewActivity activity) {
		feedback(button, enabled, true);
	}

	/** The button shows its pressed state while pressed, keeping its colour. */
	public static void addTouchFeedbackKeepColor(Button button, boolean enabled, ChatListViewActivity activity) {
		feedback(button, enabled, false);
	}

	public static void addSendTouchFeedback(Button send, boolean enabled, EditText input, int chatMode,
			ChatListViewActivity activity) {
		updateSendButton(send, enabled, input, chatMode, activity);
		feedback(send, enabled, true);
	}

	private static void setPanelState(Button button, boolean keyboard) {
		button.setSelected(!keyboard);
		button.setTag(keyboard ? ChatListViewActivity.CLEAR_TAG : ChatListViewActivity.TAG_KEYBOARD);
	}

	@SuppressLint("ClickableViewAccessibility")
	private static void feedback(Button button, boolean enabled, final boolean dim) {
		if (!enabled) {
			button.setOnTouchListener(null);
			return;
		}
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				boolean down = action == MotionEvent.ACTION_DOWN;
				// The pressed state is the button's own: it clears it after the lift has made the tap.
				if (dim && (down || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
					v.setAlpha(down ? 0.6f : 1f);
				}
				return false;
			}
		});
	}
}
