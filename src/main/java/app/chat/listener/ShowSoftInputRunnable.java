/*
 * Toggles the soft keyboard for the chat input as a Runnable that can be posted to run later,
 * using the input method manager from the input field's context.
 */
package app.chat.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;

public class ShowSoftInputRunnable implements Runnable {
  private final ChatListViewActivity activity;

  public ShowSoftInputRunnable(ChatListViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    InputMethodManager imm = (InputMethodManager) activity.inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so repeated
    // runs alternate.
    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
  }
}
