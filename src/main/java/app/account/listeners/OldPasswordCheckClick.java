/*
 * Handles confirmation of the old super password typed into a dialog, and the text is stored on
 * MyAccountActivity first. A non-empty value with a working network is sent for verification. An
 * empty value brings up an info dialog whose OK button leads to warning dialog 5 through
 * DialogOkClickListener.
 */
package app.account.listeners;

import android.view.View;
import android.widget.EditText;

import app.chat.emoticon.NetworkErrorHelper;
import app.core.session.SessionState;
import app.ui.dialog2.CustomDialog;
import app.util.StringUtil;

import ws.cysano.im.ui.my_account.MyAccountActivity;
import ws.cysano.sentry.R;

public class OldPasswordCheckClick implements View.OnClickListener {
    public final EditText text;
    public final CustomDialog dialog;
    public final MyAccountActivity activity;

    public OldPasswordCheckClick(MyAccountActivity activity, EditText text, CustomDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String oldPassword = this.text.getText().toString();
        // The typed value is stored before the emptiness check, so the activity holds it even when
        // it is empty.
        MyAccountActivity.setSavedPassword(this.activity, oldPassword);
        if (!StringUtil.isEmpty(MyAccountActivity.getSavedPassword(this.activity))) {
            // When the network check fails, nothing else happens here and the input dialog stays
            // open.
            if (NetworkErrorHelper.checkNetwork(this.activity)) {
                MyAccountActivity.getWaitDialog(this.activity).show();

                this.activity.verifySuperPassword(oldPassword);
                // The input dialog closes only after verification has been started.
                this.dialog.dismiss();
            }
        } else {

            CustomDialog dialog2 = new CustomDialog(this.activity);
            dialog2.setTitleText(this.activity.getString(R.string.info));
            // Rewrite mode selects a different message string for the same empty-password case.
            if (SessionState.isRewriteMode())
                dialog2.showMessage(this.activity.getString(R.string.rewrite_Key_6116_old_master_password_empty));
            else {
                dialog2.showMessage(this.activity.getString(R.string.Key_6116_old_master_password_empty));
            }
            dialog2.showSingleButton(
                    R.string.ok,
                    new DialogOkClickListener(this));
            dialog2.show();
        }
    }
}
