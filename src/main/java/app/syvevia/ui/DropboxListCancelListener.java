/*
 * Cancel button of a dialog on the Dropbox list screen: dismisses the dialog and then hides the
 * soft keyboard of that activity, creating or changing nothing else.
 */
package app.syvevia.ui;

import android.view.View;

import app.util.SoftKeyboardUtil;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxListCancelListener implements View.OnClickListener
{
    public final DropboxListActivity activity;
    public final CustomDialog dialog;

    public DropboxListCancelListener(DropboxListActivity activity, CustomDialog dialog)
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
