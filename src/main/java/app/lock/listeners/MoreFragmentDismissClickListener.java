/*
 * On click, passes the dialog it was built with to DialogShowingUtils.forceShow, so this click
 * keeps that dialog in place rather than dismissing it.
 */
package app.lock.listeners;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import app.util.device.DialogShowingUtils;
import ws.cysano.im.ui.others.MoreFragment;

public class MoreFragmentDismissClickListener implements View.OnClickListener {
    private final MoreFragment fragment;
    private final CustomDialog dialog;

    public MoreFragmentDismissClickListener(MoreFragment fragment, CustomDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DialogShowingUtils.forceShow(dialog);
    }
}
