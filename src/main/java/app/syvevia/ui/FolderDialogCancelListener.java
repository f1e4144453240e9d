/*
 * Cancel button of a folder dialog on the private document screen and counterpart of
 * CreateFolderClickListener: it dismisses the dialog and hides the soft keyboard without creating
 * anything.
 */
package app.syvevia.ui;

import android.view.View;

import app.util.SoftKeyboardUtil;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class FolderDialogCancelListener implements View.OnClickListener
{
    public final PrivateDocumentActivity activity;
    public final CustomDialog dialog;

    public FolderDialogCancelListener(PrivateDocumentActivity activity, CustomDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick( View v )
    {
        dialog.dismiss();
        SoftKeyboardUtil.hideSoftKeyboard(activity);
    }
}
