/*
 * Click listener built with a GdprPrivacyPolicyActivity and a CustomDialog; each click passes that
 * dialog to DialogShowingUtils.forceShow, and onClick never reads the stored activity.
 */
package app.privacy;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import app.util.device.DialogShowingUtils;

import ws.cysano.im.ui.others.help.GdprPrivacyPolicyActivity;

public class CancelDialogClickListener implements android.view.View.OnClickListener {

    public final GdprPrivacyPolicyActivity activity;
    public final CustomDialog dialog;

    public CancelDialogClickListener(GdprPrivacyPolicyActivity activity, CustomDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DialogShowingUtils.forceShow(dialog);
    }
}
