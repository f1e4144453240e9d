/*
 * Submit handler for the super-password dialog. A non-empty entry, after the network check passes,
 * is stored on the activity with verify type "super" and the camera-failed flag set. It then shows
 * the wait dialog and starts verifySuperPassword. AccountVerifyBroadcastReceiver later reads that
 * flag on success to choose the destroy-account path.
 */
package app.account.listeners;

import android.view.View;
import android.widget.EditText;

import app.chat.emoticon.NetworkErrorHelper;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.device.DialogShowingUtils;
import ws.cysano.im.ui.my_account.MyAccountActivity;

/**
 * Listener to submit the password for an account.
 */
public class AccountPasswordSubmitListener implements View.OnClickListener {

    private final MyAccountActivity activity;
    private final EditText passwordField;
    private final CustomDialog dialog;

    public AccountPasswordSubmitListener(MyAccountActivity activity, EditText passwordField, CustomDialog dialog) {
        this.activity = activity;
        this.passwordField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String password = passwordField.getText().toString();
        if (!DateTextUtil.isEmpty(password)) {
            // With no network the click returns before anything is stored or shown.
            if (!NetworkErrorHelper.checkNetwork(activity)) {
                return;
            }
            MyAccountActivity.setVerifyType(activity, "super");
            MyAccountActivity.setSavedPassword(activity, password);
            // This flag routes a successful verification to the destroy-account branch of
            // AccountVerifyBroadcastReceiver rather than to the modify-password screen.
            MyAccountActivity.setCameraFailed(activity, true);
            MyAccountActivity.getWaitDialog(activity).show();
            activity.verifySuperPassword(password);
            DialogShowingUtils.forceShow(dialog);
        } else {
            // An empty entry calls forceHide instead of forceShow and sends no request.
            DialogShowingUtils.forceHide(dialog);
        }
    }
}
