/*
 * Keeps the chat input box's draft saved. When the box loses focus, the pending timer message is
 * cancelled and the current text is written through ChatGroupDao.saveDraft, but only if it differs
 * from the last saved text.
 */
package app.chat.emoticon;

import android.util.Log;
import android.view.View;

import app.telvivex.db.ChatGroupDao;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class InputSaveListener implements View.OnFocusChangeListener {

	/**
	 * Last text written as a draft; comparing against it skips redundant writes.
	 */
	public String savedText = "";
	public ChatListViewActivity activity;


	public InputSaveListener(ChatListViewActivity activity) {
		this.activity = activity;
	}
	public void setSavedText(String text) {
		savedText = text;
	}

	/**
	 * After detach, focus changes, the timer calls and saveInput do nothing.
	 */
	public void detach() {
		activity = null;
	}

	public boolean hasChanged(String text) {
		if(text.equals(savedText)) {
			return false;
		}

		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			Log.i("ChatInputBoxAutoSave", "focus");
		} else {
			cancelSaveTimer();
			if(activity != null){
			     saveInput(activity.accountType,activity.chatGroupId);
			}
		}
	}


	public void startSaveTimer() {
		if(activity == null || activity.uiHandler == null || activity.isFinishing() ) return;
		// Only one message 33 is kept pending, so repeated calls do not push the ten-second delay
		// back.
		if(!activity.uiHandler.hasMessages(33)) {
			activity.uiHandler.sendEmptyMessageDelayed(33,10000);
		}
	}


	public void cancelSaveTimer() {
		if(activity == null || activity.uiHandler == null || activity.isFinishing()) return;
		if(activity.uiHandler.hasMessages(33)) {
				activity.uiHandler.removeMessages(33);
		}
	}

	public void saveInput(int accountType,final  int chatGroupId) {
		if(activity == null || activity.inputEditText == null) return;
			String currentText = activity.inputEditText.getText().toString();
			if(hasChanged(currentText)) {
				ChatGroupDao.saveDraft(chatGroupId,currentText,accountType);
				setSavedText(currentText);
			}
	}
}
