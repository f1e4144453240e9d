/*
 * Reacts to each edit of the chat input. It logs when chatMode is 9 and the SIM is not ready,
 * stops the call listener's save timer, starts a background search thread with the new text, then
 * updates the emoji button: send state for non-empty text, reset plus a delayed handler message
 * for empty text. The save timer is started again last.
 */
package app.chat.listener;

import android.text.Editable;
import android.text.TextWatcher;

import k.a.a.l.e.stretch.SendButtonHelper;
import app.util.Logger;
import app.util.PhoneCallUtil;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

/**
 * Watches the chat input text and updates the send button state.
 */
public class ChatListSearchWatcher implements TextWatcher {

    public final ChatListViewActivity activity;

    public ChatListSearchWatcher(ChatListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no necessary
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no necessary
    }

    @Override
    public void afterTextChanged(Editable s) {
        String modifiedString = s.toString();
        // This check only logs; the rest of the method runs whatever the SIM state.
        if (9 == activity.chatMode &&
                !PhoneCallUtil.isSimReady(activity)) {
            Logger.info(ChatListViewActivity.TAG, "sim state invalid");
        }
        if (null != activity.callListener) activity.callListener.cancelSaveTimer();
        // A thread starts on every edit, including one that leaves the text empty.
        new Thread(new ChatListSearchRunnable(this, modifiedString)).start();
        if (!"".equals(modifiedString)) {
            // While the activity is busy, non-empty text leaves the button untouched.
            if (!activity.isBusy) {
                SendButtonHelper.updateSendButton(ChatListViewActivity.getEmojiButton(activity), true,
                        activity.inputEditText, activity.chatMode, activity);
                ChatListViewActivity.getEmojiButton(activity).setClickable(true);
                ChatListViewActivity.runLockSecondary(activity);
            }
        } else {
            SendButtonHelper.resetSendButton(ChatListViewActivity.getEmojiButton(activity),
                    activity.chatMode, activity);
            // Message 46 reaches the handler 1000 ms later; with no handler the empty case only
            // resets the button.
            if (null != activity.uiHandler)
                activity.uiHandler.sendEmptyMessageDelayed(46, 1000);
        }
        // Paired with the cancel above, so the timer is stopped during the button work and started
        // once the edit is handled.
        if(null!=activity.callListener)activity.callListener.startSaveTimer();

    }
}
