/*
 * Click handler for a single-button dialog that closes the dialog if it is still showing, then
 * finishes the activity owned by the handler.
 */
package app.syvevia.ui;

import android.view.View;

import app.ui.dialog2.CustomDialog;

public class DialogDismissClickListener implements View.OnClickListener {
    public final SyveViaHandler handler;
    public final CustomDialog dialog;

    public DialogDismissClickListener(SyveViaHandler handler, CustomDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Runs even when the dialog is null or already hidden.
        handler.activity.finish();
    }
}
