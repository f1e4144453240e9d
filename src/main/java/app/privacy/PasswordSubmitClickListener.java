/*
 * Handles the submit click of the super password dialog. Non-empty input, with the network
 * available, is recorded on the activity and handed to onPasswordEntered. Empty input only makes
 * DialogShowingUtils hide the dialog.
 */
package app.privacy;

import android.view.View;
import android.widget.EditText;

import app.chat.emoticon.NetworkErrorHelper;
import app.ui.dialog2.CustomDialog;
import app.util.DateTextUtil;
import app.util.device.DialogShowingUtils;

import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

/**
 * 点击对话框的“确定”按钮监听
 */
public class PasswordSubmitClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;
    public final EditText editText;
    public final CustomDialog dialog;

    public PasswordSubmitClickListener(GdprPrivacyPolicyActivity activity, EditText editText, CustomDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String content = editText.getText().toString();
        if (!DateTextUtil.isEmpty(content)) {
            // When checkNetwork returns false, nothing is recorded and no dialog changes.
            if (NetworkErrorHelper.checkNetwork(activity)) {
                // SuperPasswordReceiver reads the verified flag set here. When it is true, a
                // success result clears it and may open DestroyAccountActivity instead of
                // SetSuperPasswordActivity; the receiver also dismisses the dialog helper shown
                // next.
                GdprPrivacyPolicyActivity.setCurrentPassword(activity, "super");
                GdprPrivacyPolicyActivity.setLastPassword(activity, content);
                GdprPrivacyPolicyActivity.setSuperPasswordVerified(activity, true);
                GdprPrivacyPolicyActivity.getDialogHelper(activity).show();
                activity.onPasswordEntered(content);
                DialogShowingUtils.forceShow(dialog);
            }
        } else {
            DialogShowingUtils.forceHide(dialog);
        }
    }
}
