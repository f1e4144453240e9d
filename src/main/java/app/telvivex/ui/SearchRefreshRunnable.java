/*
 * Runnable owned by a PhoneNumberFilterTask2 that reruns the number pre-search on the
 * select-number screen with the stored phone map and list. It does so only while the tip layout
 * and its first tip text are visible and the adapter has no rows.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;

public class SearchRefreshRunnable implements Runnable {
  public final PhoneNumberFilterTask2 host;

  public SearchRefreshRunnable(PhoneNumberFilterTask2 host) {
    this.host = host;
  }

  @Override
  public void run() {
    // Each view and the adapter is null-checked before use, so the run does nothing if the screen
    // has not created them.
    if (PrivateSelectPhoneNumberActivity.getTipLayout(host.activity) != null
      && PrivateSelectPhoneNumberActivity.getTipTextView1(host.activity) != null
      && PrivateSelectPhoneNumberActivity.getTipLayout(host.activity).getVisibility() == View.VISIBLE
      && PrivateSelectPhoneNumberActivity.getTipTextView1(host.activity).getVisibility() == View.VISIBLE
      && PrivateSelectPhoneNumberActivity.getAdapter(host.activity) != null
      && PrivateSelectPhoneNumberActivity.getAdapter(host.activity).isEmpty()) {
      PrivateSelectPhoneNumberActivity.callPreparePreSearch(host.activity, PrivateSelectPhoneNumberActivity.getPreSearchPhoneMap(host.activity), PrivateSelectPhoneNumberActivity.getPreSearchLiangPhoneList(host.activity));
    }
  }
}
