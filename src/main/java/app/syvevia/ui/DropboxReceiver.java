/*
 * Reacts to two broadcasts for the Dropbox list screen: a transfer update refreshes the header
 * hint, and a PIN result closes the activity unless it reports correct input; other actions are
 * ignored.
 */
package app.syvevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxReceiver extends BroadcastReceiver {

    public final DropboxListActivity activity;

    public DropboxReceiver(DropboxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_syvevia_updownload_msg".equals(action)) {
            DropboxListActivity.updateHeadHintFromOuter(activity);
        } else if ("ws.cysano.im.model.constant.ACTION_PIN".equals(action)) {
            // Defaults to false, so a PIN broadcast without the extra also closes the screen.
            boolean pinCorrect = intent.getBooleanExtra("input_correct", false);
            if (!pinCorrect) {
                activity.finish();
            }
        }
    }

}
