/*
 * Handles the lock-settings screen's asynchronous results on the handler's thread. Message 1 is a
 * mail-check result that enables the lock or shows an error. Message 65312 carries a camera
 * surface and starts the preview. Message 2 carries a key and starts the super-password check.
 */
package app.ui.graphicalpsw;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.Toast;

import app.util.AccountInfoUtil;
import app.util.CookieStore;
import app.util.Logger;

import ws.cysano.im.ui.graphical_psw.SetLockActivity;
import ws.cysano.sentry.R;

public class SetLockHandler extends Handler {
    public final SetLockActivity activity;

    public SetLockHandler(SetLockActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.info("SetLockActivity", "WHAT_SEND_MAIL_BACK");
                // A result that arrives after the screen began finishing is dropped, so no dialog
                // or toast touches a closing activity.
                if (activity.isFinishing()) {
                    return;
                }
                if (SetLockActivity.getDialog(activity) != null &&
                        SetLockActivity.getDialog(activity).isShowing()) {
                    SetLockActivity.getDialog(activity).dismiss();
                    // Clearing the reference makes SetLockConfirmListener build a new loading
                    // dialog next time.
                    SetLockActivity.setDialog(activity, null);
                }
                // arg1 of 0 means success. Any other value shows the toast and skips enableLock.
                if (msg.arg1 == 0) {
                    activity.enableLock();
                } else {//fail
                    Toast.makeText(activity, R.string.shape_psw_set_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 65312:
                Camera camera = AccountInfoUtil.camera;
                // With no open camera nothing changes, and the log reports the previous surface
                // flag.
                if (camera != null) {
                    SurfaceHolder holder = (SurfaceHolder) msg.obj;
                    try {
                        camera.setPreviewDisplay(holder);
                        // The surface counts as ready only when startPreview says so. Any
                        // exception while setting the display or starting the preview marks it not
                        // ready.
                        SetLockActivity.setSurfaceReady(activity, AccountInfoUtil.startPreview(holder));
                    } catch (Exception e) {
                        e.printStackTrace();
                        SetLockActivity.setSurfaceReady(activity, false);
                    }
                }
                Logger.info("SetLockActivity", "open camera resulst " + SetLockActivity.isSurfaceReady(activity));
                break;
            case 2:
                // msg.obj must be the key string. It is stored first because the calls below read
                // it back through getPendingDotLockKey.
                SetLockActivity.setPendingDotLockKey(activity, (String) msg.obj);
                CookieStore.startSuperPasswordVerify(false, SetLockActivity.getDotLockValue(activity),
                        "super", activity, SetLockActivity.getPendingDotLockKey(activity));
                // The mail goes out only when failed logins are mailed (emailIntruder), and only
                // after verification has been started.
                if (activity.loginFlags.emailIntruder) {
                    CookieStore.startSuperPasswordReset(activity,
                            SetLockActivity.getDotLockValue(activity),
                            SetLockActivity.getPendingDotLockKey(activity));
                }
                break;
        }
    }
}
