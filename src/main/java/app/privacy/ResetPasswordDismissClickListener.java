/*
 * Click listener that opens ReSetSuperPasswordFirstActivity with the extra "from" set to
 * "resetpwd" and then dismisses its CustomDialog. The activity is started before the dismiss, with
 * the same intent ResetSuperPasswordClickListener builds.
 */
package app.privacy;

import android.content.Intent;
import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;
import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

/**
 * 跳转到重置超级密码页面并关闭对话框
 */
public class ResetPasswordDismissClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;
    public final CustomDialog dialog;

    public ResetPasswordDismissClickListener(GdprPrivacyPolicyActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
