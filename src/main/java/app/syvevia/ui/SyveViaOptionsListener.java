/*
 * Routes each item of a file options dialog on the private-document screen, always with
 * dropboxtype 0. Items 0 and 2 open SyveViaFolderActivity with the selected entry, using different
 * openModule and operation values. Item 1 checks whether Dropbox is linked for the current user,
 * and item 3 asks for confirmation before ExportClickListener acts.
 */
package app.syvevia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.dropbox.transfer.DownloadHelper;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.sentry.R;

public class SyveViaOptionsListener implements DialogInterface.OnClickListener
{
    public final PrivateDocumentActivity activity;

    public SyveViaOptionsListener(PrivateDocumentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // One intent is built up front and used by items 0 and 2; items 1 and 3 leave it unused.
        Intent intent = new Intent();
        Bundle bundle;
        List<SyveViaData> docParams;
        CustomDialog messageDialog;
        switch (which)
        {
        case 0:
            PrivateDocumentActivity.getOperationDialog(activity).dismiss();
            docParams = new ArrayList<SyveViaData>();
            SyveViaData cursor = PrivateDocumentActivity.getSelectedData(activity);
            docParams.add(cursor);

            bundle = new Bundle();
            bundle.putInt("openModule", 0);
            bundle.putInt("operation", 4);
            bundle.putParcelableArrayList("datas", (ArrayList<SyveViaData>) docParams);
            intent.setClass(activity, SyveViaFolderActivity.class);
            intent.putExtra("dropboxtype", 0);
            intent.putExtras(bundle);
            // Request code 1 sends the folder screen's result back to the activity; no refresh
            // flag is set here, unlike item 2.
            activity.startActivityForResult(intent, 1);

            break;
        case 1:
            PrivateDocumentActivity.getOperationDialog(activity).dismiss();

            // When linked, openFolderEditorOf runs at once. Otherwise linking starts with the
            // activity's Dropbox API and the auth-pending flag is set on the activity.
            if (DownloadHelper.isLinked(activity, AppState.getInstance().getUserId()))
                PrivateDocumentActivity.openFolderEditorOf(activity);
            else {
                DownloadHelper.startLink(activity, PrivateDocumentActivity.getDropboxApi(activity), AppState.getInstance().getUserId());
                PrivateDocumentActivity.setAuthPending(activity, true);
            }

            break;
        case 2:
            PrivateDocumentActivity.getOperationDialog(activity).dismiss();
            docParams = new ArrayList<SyveViaData>();
            docParams.add(PrivateDocumentActivity.getSelectedData(activity));
            // Set before startActivity because this launch returns no result to the activity.
            PrivateDocumentActivity.setNeedRefresh(activity, true);

            bundle = new Bundle();
            // Same extras layout as item 0, but with openModule 2 and operation 1.
            bundle.putInt("openModule", 2);
            bundle.putInt("operation", 1);
            bundle.putParcelableArrayList("datas", (ArrayList<SyveViaData>) docParams);
            intent.setClass(activity, SyveViaFolderActivity.class);
            intent.putExtra("dropboxtype", 0);
            intent.putExtras(bundle);
            activity.startActivity(intent);

            break;
        case 3:
            PrivateDocumentActivity.getOperationDialog(activity).dismiss();
            messageDialog = new CustomDialog(activity);
            messageDialog.setTitle(R.string.syvevia_single_deletefile_title);
            messageDialog.showMessageResource(R.string.syvevia_delete_file);
            messageDialog.setPositiveButton(R.string.ok, new ExportClickListener(this));
            messageDialog.show();
        }
    }
}
