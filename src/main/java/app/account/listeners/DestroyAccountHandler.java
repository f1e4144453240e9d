/*
 * Handler that drives DestroyAccountActivity's UI and teardown by message code. Code 5 updates the
 * progress text, 16 replaces the progress dialog with a timeout dialog, 8 finishes the destroy
 * step, and 9 cancels the user's dispatcher tasks, clears that user's cached messages and starts
 * the core service with the activity's destroy state.
 */
package app.account.listeners;

import android.os.Handler;

import app.ui.dialog2.CustomDialog;
import app.upload.MessageDispatcher;
import msg.cache.MsgCache;
import ws.cysano.im.ui.my_account.DestroyAccountActivity;
import ws.cysano.sentry.R;

public class DestroyAccountHandler extends Handler {

    public final DestroyAccountActivity activity;


    public DestroyAccountHandler(DestroyAccountActivity activity) {
        this.activity = activity;
    }


    @Override
    public void handleMessage(android.os.Message msg) {

        switch (msg.what) {
            case 5:
                // Only the message text changes; nothing happens when the activity has no progress
                // dialog.
                if (DestroyAccountActivity.progressDialogOf(activity) != null)
                    DestroyAccountActivity.progressDialogOf(activity)
                            .setMessage(activity.getString(R.string.more_activity_deactivateing));
                break;
            case 16: // time out
                if (DestroyAccountActivity.progressDialogOf(activity) != null
                        && DestroyAccountActivity.progressDialogOf(activity).isShowing()) {
                    DestroyAccountActivity.progressDialogOf(activity).dismiss();
                }
                // The timeout dialog has a title, a message and one OK button with a null listener
                // attached.
                CustomDialog timeOutDialog = new CustomDialog(activity);
                timeOutDialog.setTitle(R.string.timeout_title);
                timeOutDialog.showMessageResource(R.string.timeout_content);
                timeOutDialog.showSingleButton(R.string.ok,null);
                timeOutDialog.show();
                break;
            case 8:
                DestroyAccountActivity.finishDestroy(activity);
                break;
            case 9:
                // Tasks are cancelled before the cache is cleared, both for the same user id, and
                // the service is then started with the destroy state read at that moment.
                MessageDispatcher.cancelUserTasks(DestroyAccountActivity.accountOf(activity).getUserId());
                MsgCache.clearAll(DestroyAccountActivity.accountOf(activity).getUserId());
                int state = DestroyAccountActivity.destroyStateOf(activity);
                activity.startCoreService(state);
                break;

        }

    }
}
