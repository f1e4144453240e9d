/*
 * On click, shows a non-cancelable progress dialog on the private contact detail screen and starts
 * the activity's MoveContactTask with the stored hasMove and fromType and false. The dialog is
 * created only when the screen holds none, which is the case after the detail handler has
 * dismissed and cleared the previous one.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class PrivateContactDetailRefreshClickListener implements View.OnClickListener
{
    public final PrivateContactDetailActivity activity;
    public final boolean hasMove;
    public final int fromType;

    public PrivateContactDetailRefreshClickListener(PrivateContactDetailActivity activity, boolean hasMove, int fromType) {
        this.activity = activity;
        this.hasMove = hasMove;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        if ((PrivateContactDetailActivity.getProgressDialog(activity) == null) &&
                (PrivateContactDetailActivity.getProgressDialog(activity) == null)) {
            PrivateContactDetailActivity.setProgressDialog(activity, new LoadingDialog(activity));
            PrivateContactDetailActivity.getProgressDialog(activity).setCancelable(false);
        }

        PrivateContactDetailActivity.getProgressDialog(activity).show();
        // MoveContactTask is an inner class, so the activity.new form ties the task to this
        // activity instance.
        activity.new MoveContactTask(hasMove, fromType, false).start();
    }
}
