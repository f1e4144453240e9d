/*
 * Handles a folder options dialog on the private-document screen. Item 1 opens
 * SyveViaFolderActivity for the selected entry with openModule 0, operation 4 and dropboxtype 0,
 * and marks the screen for refresh. Item 0 asks for confirmation and leaves the work to
 * SyveViaFolderClickListener. Other indices do nothing.
 */
package app.syvevia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.sentry.R;

public class SyveViaFolderDialogListener implements DialogInterface.OnClickListener
{
    public final PrivateDocumentActivity activity;

    public SyveViaFolderDialogListener(PrivateDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = null;
        Bundle bundle = null;
        List<SyveViaData> docParams = null;
        CustomDialog messageDialog = null;
        switch (which)
        {
        case 1:
            // The operation dialog is dismissed first in each case, so it does not stay open under
            // the next screen or dialog.
            PrivateDocumentActivity.getOperationDialog(activity).dismiss();
            docParams = new ArrayList<SyveViaData>();
            docParams.add(PrivateDocumentActivity.getSelectedData(activity));
            intent = new Intent();
            // The folder screen is started without a result, so the refresh flag is set before
            // launching it.
            PrivateDocumentActivity.setNeedRefresh(activity, true);

            bundle = new Bundle();
            bundle.putInt("openModule", 0);
            bundle.putInt("operation", 4);
            // The cast holds because docParams was created as an ArrayList just above.
            bundle.putParcelableArrayList("datas", (ArrayList<SyveViaData>) docParams);
            intent.setClass(activity, SyveViaFolderActivity.class);
            intent.putExtra("dropboxtype", 0);
            intent.putExtras(bundle);
            activity.startActivity(intent);

            break;
        case 0:
            PrivateDocumentActivity.getOperationDialog(activity).dismiss();
            messageDialog = new CustomDialog(activity);
            messageDialog.setTitle(R.string.syvevia_single_deletefolder_title);
            messageDialog.showMessageResource(R.string.syvevia_delete_folder);
            messageDialog.setPositiveButton(R.string.ok, new SyveViaFolderClickListener(this));
            messageDialog.show();
        }
    }
}
