/*
 * Permission callback that runs the answer screen's password check for the number it was given,
 * once a request completes.
 */
package app.call.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class RemoteNumberCallback implements PermissionHelper.ResultCallback {
    public final RemoteAnswerCallActivity activity;
    public final String number;

    public RemoteNumberCallback(RemoteAnswerCallActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void onComplete(PermissionHelper.PermissionResult result) {
        // The check is made for the stored number whatever the permission result says.
        RemoteAnswerCallActivity.checkPasswordFor(activity, number);
    }

    @Override
    public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean shouldAttemptSetup) {
        // no-op
    }
}
