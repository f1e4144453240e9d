/*
 * Handles a click in the call history screen by choosing which of the user's own numbers to call
 * from. With exactly one number it builds an intent to the call screen with the remote and local
 * numbers and country codes, then starts it. Otherwise it opens a picker with the whole list and
 * waits for its result. The built intent is stored on the history activity and read back through
 * its accessors for each extra and for the start call.
 */
package app.telvivex.ui;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

public class HistoryItemClickListener implements View.OnClickListener {
  public final PrivateHistoryActivity activity;
  public final List phoneBeans;

  public HistoryItemClickListener(PrivateHistoryActivity activity, List phoneBeans) {
    this.activity = activity;
    this.phoneBeans = phoneBeans;
  }

  @Override
  public void onClick(View v) {
    // Exactly one local number leaves nothing to choose; zero or several numbers go to the picker.
    if (phoneBeans.size() == 1) {
      // Stops before any intent is built when the history activity reports the number as invalid.
      if (PrivateHistoryActivity.isNumberInvalid(activity)) {
        return;
      }
      PrivateHistoryActivity.setPendingIntent(activity, new Intent(activity, PrivateCallActivity.class));
      PrivateHistoryActivity.getPendingIntent(activity).putExtra("phoneNumber", PrivateHistoryActivity.getHistory(activity).alias); //get opp number
      PrivateHistoryActivity.getPendingIntent(activity).putExtra(
        "targetCountryCode", String.valueOf(PrivateHistoryActivity.getHistory(activity).countryCode));
      // The local number and country code come from the single PhoneBean at index 0.
      PrivateHistoryActivity.getPendingIntent(activity).putExtra("localNumber", ((PhoneBean) phoneBeans.get(0)).phoneNumber);
      PrivateHistoryActivity.getPendingIntent(activity).putExtra("localCountryCode", String.valueOf(((PhoneBean) phoneBeans.get(0)).countryCode));
      activity.startActivity(PrivateHistoryActivity.getPendingIntent(activity));
    } else {
      PrivateHistoryActivity.setPendingIntent(activity, new Intent(activity, PrivatePhoneNumberSelectToUseActivity.class));
      PrivateHistoryActivity.getPendingIntent(activity).putExtra("title", "query_min");
      // This cast requires the list passed to the constructor to be an ArrayList; any other List
      // type throws ClassCastException here.
      PrivateHistoryActivity.getPendingIntent(activity).putParcelableArrayListExtra("phone_list", (ArrayList) phoneBeans);
      // Request code 201 identifies the picker's result when it returns to the history activity.
      activity.startActivityForResult(PrivateHistoryActivity.getPendingIntent(activity), 201);
    }
  }
}
