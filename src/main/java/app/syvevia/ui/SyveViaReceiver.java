/*
 * Reacts to two broadcasts for the private document screen: a transfer update refreshes the hint
 * icon, and a PIN result closes the activity unless it reports correct input; other actions are
 * ignored.
 */
package app.syvevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class SyveViaReceiver extends BroadcastReceiver {

    public final PrivateDocumentActivity activity;

    public SyveViaReceiver(PrivateDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_syvevia_updownload_msg".equals(action)) {
            PrivateDocumentActivity.refreshHintIcon(activity);
        } else if ("ws.cysano.im.model.constant.ACTION_PIN".equals(action)) {
            // Defaults to false, so a PIN broadcast without the extra also closes the screen.
            boolean pinCorrect = intent.getBooleanExtra("input_correct", false);
            if (!pinCorrect) {
                activity.finish();
            }
        }
    }

}
