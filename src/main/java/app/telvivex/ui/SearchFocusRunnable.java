/*
 * Runnable that, when the code field exists, makes it focusable by touch and key and then asks the
 * select-number screen to focus its search input; without the code field it does nothing.
 */
package app.telvivex.ui;

import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class SearchFocusRunnable implements Runnable {
  public final PrivateSelectPhoneNumberActivity activity;

  public SearchFocusRunnable(PrivateSelectPhoneNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    if (PrivateSelectPhoneNumberActivity.getCodeEditText(activity) != null) {
      PrivateSelectPhoneNumberActivity.getCodeEditText(activity).setFocusable(true);
      PrivateSelectPhoneNumberActivity.getCodeEditText(activity).setFocusableInTouchMode(true);
      PrivateSelectPhoneNumberActivity.callFocusSearchInput(activity);
    }

  }
}
