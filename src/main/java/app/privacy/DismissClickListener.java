/*
 * Click listener that dismisses the CustomDialog it was built with; onClick does not use the
 * activity it also keeps, so the click has no other effect.
 */
package app.privacy;

import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

/**
 * 点击后关闭对话框
 */
public class DismissClickListener implements View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;
    public final CustomDialog dialog;

    public DismissClickListener(GdprPrivacyPolicyActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
