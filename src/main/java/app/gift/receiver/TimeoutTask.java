/*
 * A Runnable that, each time it runs, shows a new timeout dialog with one OK button over the given
 * activity.
 */
package app.gift.receiver;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.gift.GiftRefilledToOldPlanDetailActivity;
import ws.cysano.sentry.R;

/**
 * Something bad happen and dialog to notify users
 */
public class TimeoutTask implements Runnable {

    public final GiftRefilledToOldPlanDetailActivity activity;

    public TimeoutTask(GiftRefilledToOldPlanDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // Each run builds a fresh dialog, so running it twice shows two dialogs; the OK button is
        // given a null listener.
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.timeout_title);
        dialog.showMessageResource(R.string.timeout_content);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();

    }
}
