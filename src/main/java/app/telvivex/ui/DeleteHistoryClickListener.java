/*
 * Handles the delete-all click on the history screen: it logs the alias of the current history
 * entry, then calls performDeleteAll on the activity.
 */
package app.telvivex.ui;

import android.view.View;
import android.view.View.OnClickListener;

import app.util.Logger;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;

import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.performDeleteAll;
import static ws.cysano.im.ui.telvivex.PrivateHistoryActivity.getHistory;

public class DeleteHistoryClickListener implements OnClickListener {

    public final PrivateHistoryActivity activity;

    public DeleteHistoryClickListener(PrivateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The history entry is read only for this log line; performDeleteAll receives just the
        // activity.
        Logger.info("PrivateHistoryActivity",
                " DeleteListener22 == callee:" + getHistory(activity).alias);
        performDeleteAll(activity);
    }

}
