/*
 * Starts a sync on the private contact detail screen. Fast repeat clicks are ignored, a
 * non-cancelable progress dialog is created if absent and shown, and MoveContactTask is started.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class PrivateContactDetailSyncClickListener implements View.OnClickListener
{
    public final PrivateContactDetailActivity activity;

    public PrivateContactDetailSyncClickListener(PrivateContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (PrivateContactDetailActivity.getProgressDialog(activity) == null) {
            PrivateContactDetailActivity.setProgressDialog(activity, new LoadingDialog(activity));
            PrivateContactDetailActivity.getProgressDialog(activity).setCancelable(false);
        }

        PrivateContactDetailActivity.getProgressDialog(activity).show();
        // Unlike the other detail listeners, this one passes fixed arguments: hasMove true,
        // fromType 2, and true for the third argument.
        activity.new MoveContactTask(true, 2, true).start();
    }
}
