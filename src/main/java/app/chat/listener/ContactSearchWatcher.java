/*
 * Re-runs the contact search after each text change. The query is stored on the activity first; an
 * empty query restores the full results, and any other query starts a new SearchTask with it.
 */
package app.chat.listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.DateTextUtil;
import ws.cysano.im.ui.chat.nativechat.ChooseAllContactsActivitySearchActivity;

public class ContactSearchWatcher implements TextWatcher {
  private final ChooseAllContactsActivitySearchActivity activity;

  public ContactSearchWatcher(ChooseAllContactsActivitySearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    activity.query = s.toString();
    if (DateTextUtil.isEmpty(activity.query)) {
      ChooseAllContactsActivitySearchActivity.refreshResults(activity);
    } else {
      activity.new SearchTask().execute(activity.query);
    }
  }
}
