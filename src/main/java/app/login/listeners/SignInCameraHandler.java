/*
 * Handles message 2 from the sign-in camera screen by re-enabling the OK button and starting
 * sign-in with the activity's password and its validity; other codes are ignored.
 */
package app.login.listeners;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.login_registe.SignInCameraActivity;

public class SignInCameraHandler extends Handler {
    public final SignInCameraActivity activity;

    public SignInCameraHandler(SignInCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x2:
                // The returned camera is not used.
                SignInCameraActivity.getCamera(activity);

                if (!SignInCameraActivity.getOkButton(activity).isEnabled()) {
                    SignInCameraActivity.getOkButton(activity).setEnabled(true);
                }

                // Validity and password are read from the activity when the message arrives, not
                // when it was sent.
                SignInCameraActivity.dispatchSignIn(activity, SignInCameraActivity.isPasswordValid(activity), SignInCameraActivity.getPassword(activity));
                break;

            default:
                break;
        }
    }
}
