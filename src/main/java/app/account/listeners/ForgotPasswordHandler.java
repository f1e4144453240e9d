/*
 * Drives the forgot-main-password screen from messages. It stores the recovery email, sends the
 * verify email once a pending verification is flagged, and reports timeouts and connection
 * failures through dialogs or the activity's failure handling. The verifying flag set by
 * ForgotPasswordClickListener ties connect results to message 5, which ForgotPasswordRunnable
 * posts.
 */
package app.account.listeners;

import android.os.Handler;
import android.os.Message;

import app.ui.dialog2.CustomDialog;
import app.util.CookieStore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.ui.my_account.ForgotMainPasswordActivity;
import ws.cysano.sentry.R;

/**
 * Handler for the forgot main password flow
 * Message codes:
 * 2 = store email address
 * 5 = send verification
 * 16 = timeout
 * 19 = connection failed
 * 100000 = connection result
 * 100002 = connection error
 */
public class ForgotPasswordHandler extends Handler {
    public final ForgotMainPasswordActivity activity;

    public ForgotPasswordHandler(ForgotMainPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                ForgotMainPasswordActivity.setEmailAddress(activity, (String) msg.obj);
                // The plain cookie is written only when the helper is enabled, while the "super"
                // cookie is always written, with flag false.
                if (ForgotMainPasswordActivity.getAppState(activity).getHelper().enabled) {
                    CookieStore.saveCookie(activity, ForgotMainPasswordActivity.getRecoveryEmail(activity), ForgotMainPasswordActivity.getEmailAddress(activity));
                }
                CookieStore.saveCookieWithFlag(false, ForgotMainPasswordActivity.getRecoveryEmail(activity), "super", activity, ForgotMainPasswordActivity.getEmailAddress(activity));
                break;

            case 5:
                // Clearing the flag before sending makes a repeated message 5 do nothing until
                // verification is started again.
                if (ForgotMainPasswordActivity.isVerifying(activity)) {
                    ForgotMainPasswordActivity.setVerifying(activity, false);
                    activity.sendVerifyEmail();
                }
                break;

            case 16:
                // A finishing activity is left alone, so no dialog is raised while it closes.
                if (activity.isFinishing()) {
                    return;
                }
                if (ForgotMainPasswordActivity.getWaitDialog(activity) != null && ForgotMainPasswordActivity.getWaitDialog(activity).isShowing()) {
                    ForgotMainPasswordActivity.getWaitDialog(activity).dismiss();
                }
            {
                // The inner block scopes this dialog variable, so the same name can be declared
                // again inside the message 100000 branch.
                final CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle(R.string.timeout_title);
                dialog.showMessageResource(R.string.timeout_content);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
            }
            break;

            case 19:
                if (activity.isFinishing()) {
                    return;
                }
                ForgotMainPasswordActivity.accessHandleConnectFailure(activity);
                break;

            case 100000:
                ClientConnectedIndication indication = (ClientConnectedIndication) msg.getData().getSerializable("connect");
                // Result 0 means a successful connection, and verification resumes only if the
                // user is still waiting, by posting retryTask with no delay. Any other result
                // shows the timeout dialog.
                if (indication.result == 0) {
                    if (ForgotMainPasswordActivity.isVerifying(activity)) {
                        activity.handler.postDelayed(activity.retryTask, 0L);
                    }
                } else {
                    final CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.timeout_title);
                    dialog.showMessageResource(R.string.timeout_content);
                    dialog.showSingleButton(R.string.ok, null);
                    dialog.show();
                }
                break;

            case 100002:
                int errorCode = msg.getData().getInt("errorCode");
                if (activity.isFinishing()) {
                    return;
                }
                // Only error codes -1, -2 and -99 count as connection failures, and any other code
                // is ignored. The code is read before the finishing check but used only after it.
                if (errorCode == -1 || errorCode == -2 || errorCode == -99) {
                    ForgotMainPasswordActivity.accessHandleConnectFailure(activity);
                }
                break;
        }
    }
}
