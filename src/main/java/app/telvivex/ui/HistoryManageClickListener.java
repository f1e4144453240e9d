/*
 * Opens the number manager screen from the history screen; the intent is first stored on the
 * activity and then read back to start it, so the activity holds the last intent launched.
 */
package app.telvivex.ui;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

public class HistoryManageClickListener implements android.view.View.OnClickListener {
    public final PrivateHistoryActivity activity;

    public HistoryManageClickListener(PrivateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PrivateHistoryActivity.setPendingIntent(activity, new Intent(activity, PrivatePhoneNumberManagerActivity.class));
        activity.startActivity(PrivateHistoryActivity.getPendingIntent(activity));
    }
}
