/*
 * Retries the move on the private contact detail screen. It clears the keep-original flag, shows a
 * non-cancelable progress dialog, and starts MoveContactTask with the stored hasMove and fromType
 * and false.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import app.util.LoadingDialog;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;

public class PrivateContactDetailRetryClickListener implements View.OnClickListener
{
    public final PrivateContactDetailActivity activity;
    public final boolean hasMove;
    public final int fromType;

    public PrivateContactDetailRetryClickListener(PrivateContactDetailActivity activity, boolean hasMove, int fromType) {
        this.activity = activity;
        this.hasMove = hasMove;
        this.fromType = fromType;
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        // The flag is cleared before the task is started, so the new thread sees the updated value
        // rather than the previous one.
        PrivateContactDetailActivity.setKeepOriginal(activity, false);

        if (PrivateContactDetailActivity.getProgressDialog(activity) == null) {
            PrivateContactDetailActivity.setProgressDialog(activity, new LoadingDialog(activity));
            PrivateContactDetailActivity.getProgressDialog(activity).setCancelable(false);
        }

        PrivateContactDetailActivity.getProgressDialog(activity).show();
        activity.new MoveContactTask(hasMove, fromType, false).start();
    }
}
