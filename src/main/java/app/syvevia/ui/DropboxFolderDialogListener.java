/*
 * Handles the two items of a folder options dialog on the Dropbox list screen. Item 0 asks for
 * confirmation and leaves the work to DropboxSearchClickListener. Item 1 opens
 * SyveViaFolderActivity for the selected folder and marks the list for refresh.
 */
package app.syvevia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.private_document.DropboxListActivity;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;
import ws.cysano.sentry.R;

public class DropboxFolderDialogListener implements DialogInterface.OnClickListener {
    public final DropboxListActivity activity;

    public DropboxFolderDialogListener(DropboxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Locals start as null because each case fills only the ones it uses; any other item index
        // does nothing.
        Intent intent = null;
        Bundle bundle = null;
        ArrayList docParams = null;
        CustomDialog messageDialog = null;
        switch (which) {
        case 0:
            // The options dialog is closed first, so it does not stay open under the confirmation
            // or the next screen.
            DropboxListActivity.getAlertDialog(activity).dismiss();
            messageDialog = new CustomDialog(activity);
            messageDialog.setTitle(R.string.syvevia_single_deletefolder_title);
            messageDialog.showMessageResource(R.string.syvevia_delete_folder);
            messageDialog.setPositiveButton(R.string.ok, new DropboxSearchClickListener(this));
            messageDialog.show();

            break;
        case 1:
            DropboxListActivity.getAlertDialog(activity).dismiss();
            docParams = new ArrayList();
            docParams.add(DropboxListActivity.getSelectedDoc(activity));
            intent = new Intent();
            // The folder screen is started without a request code, so the refresh flag is set here
            // instead of on a result.
            DropboxListActivity.setNeedsRefresh(activity, true);

            bundle = new Bundle();
            // The selected entry goes as a one-element parcelable list under "datas", with
            // openModule 0 and operation 4, matching option 0 of DropboxOptionsDialogListener.
            bundle.putInt("openModule", 0);
            bundle.putInt("operation", 4);
            bundle.putParcelableArrayList("datas", docParams);
            intent.setClass(activity, SyveViaFolderActivity.class);
            intent.putExtra("dropboxtype", DropboxListActivity.getDropboxType(activity));
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
