/*
 * Handles the confirm button of a custom dialog: it shows the fragment's loading indicator first
 * and then closes the dialog.
 */
package app.lock.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentConfirmClickListener implements View.OnClickListener {
    private final MoreFragment fragment;
    private final CustomDialog dialog;

    public MoreFragmentConfirmClickListener(MoreFragment fragment, CustomDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.showLoadingDialog();
        dialog.dismiss();
    }
}
