/*
 * Finishes the feedback activity when its dialog is cancelled, so cancelling the dialog also
 * closes the screen.
 */
package app.login.listeners;

import android.content.DialogInterface;

import ws.cysano.im.ui.login_registe.SignInFeedBackActivity;

public class SignInFeedBackCancelListener implements DialogInterface.OnCancelListener {
    public final SignInFeedBackActivity activity;

    public SignInFeedBackCancelListener(SignInFeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
