/*
 * Closes the CustomDialog given at construction when the bound view is clicked, and has no other
 * effect.
 */
package app.account.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.my_account.MyAccountActivity;

public class DismissDialogClick implements View.OnClickListener {
    public final MyAccountActivity activity;
    public final CustomDialog dialog;

    public DismissDialogClick(MyAccountActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
