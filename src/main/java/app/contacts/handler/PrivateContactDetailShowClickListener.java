/*
 * Shows a non-cancelable progress dialog on the private contact detail screen and starts
 * MoveContactTask with the stored hasMove and fromType and false. Unlike the retry listener, it
 * leaves the keep-original flag unchanged.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class PrivateContactDetailShowClickListener implements View.OnClickListener
{
    public final PrivateContactDetailActivity activity;
    public final boolean hasMove;
    public final int fromType;

    public PrivateContactDetailShowClickListener(PrivateContactDetailActivity activity, boolean hasMove, int fromType) {
        this.activity = activity;
        this.hasMove = hasMove;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        // As in the sibling listeners, the dialog is created when the handler has cleared it.
        if (PrivateContactDetailActivity.getProgressDialog(activity) == null) {
            PrivateContactDetailActivity.setProgressDialog(activity, new LoadingDialog(activity));
            PrivateContactDetailActivity.getProgressDialog(activity).setCancelable(false);
        }
        // The dialog is shown before the task starts, so it is on screen before the handler can
        // receive a code that dismisses it.
        PrivateContactDetailActivity.getProgressDialog(activity).show();
        activity.new MoveContactTask(hasMove, fromType, false).start();
    }
}
