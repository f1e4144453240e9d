/*
 * Routes each item of a Dropbox-screen file options dialog, and each handled item first dismisses
 * the options dialog. Two items open SyveViaFolderActivity with the selected entry. One checks the
 * Dropbox link for the current user and either continues or starts linking. One asks for
 * confirmation before DropboxRefreshClickListener acts.
 */
package app.syvevia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import app.core.AppState;
import app.dropbox.transfer.DownloadHelper;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.private_document.DropboxListActivity;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;
import ws.cysano.sentry.R;

/**
 * Dropbox counterpart of SyveViaOptionsListener with the same item indices; dropboxtype comes
 * from the list activity instead of being fixed at 0.
 */
public class DropboxOptionsDialogListener implements DialogInterface.OnClickListener {
    public final DropboxListActivity activity;

    public DropboxOptionsDialogListener(DropboxListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        Bundle bundle;
        ArrayList docParams;
        CustomDialog messageDialog;
        switch (which) {
        case 0:
            DropboxListActivity.getAlertDialog(activity).dismiss();
            docParams = new ArrayList();
            docParams.add(DropboxListActivity.getSelectedDoc(activity));

            bundle = new Bundle();
            bundle.putInt("openModule", 0);
            bundle.putInt("operation", 4);
            bundle.putParcelableArrayList("datas", docParams);
            intent.setClass(activity, SyveViaFolderActivity.class);
            intent.putExtra("dropboxtype", DropboxListActivity.getDropboxType(activity));
            intent.putExtras(bundle);
            // This case is started for a result with request code 1 and does not set the refresh
            // flag, unlike case 2.
            activity.startActivityForResult(intent, 1);

            break;
        case 3:
            DropboxListActivity.getAlertDialog(activity).dismiss();
            messageDialog = new CustomDialog(activity);
            messageDialog.setTitle(R.string.syvevia_single_deletefile_title);
            messageDialog.showMessageResource(R.string.syvevia_delete_file);
            messageDialog.setPositiveButton(R.string.ok, new DropboxRefreshClickListener(this));
            messageDialog.show();

            break;
        case 2:
            DropboxListActivity.getAlertDialog(activity).dismiss();
            docParams = new ArrayList();
            docParams.add(DropboxListActivity.getSelectedDoc(activity));
            // Case 2 starts the folder screen without a result, so the refresh flag is set
            // beforehand.
            DropboxListActivity.setNeedsRefresh(activity, true);

            bundle = new Bundle();
            // openModule 2 with operation 1 differs from case 0's 0 and 4; the selected entry is
            // still the single item under "datas".
            bundle.putInt("openModule", 2);
            bundle.putInt("operation", 1);
            bundle.putParcelableArrayList("datas", docParams);
            intent.setClass(activity, SyveViaFolderActivity.class);
            intent.putExtra("dropboxtype", DropboxListActivity.getDropboxType(activity));
            intent.putExtras(bundle);
            activity.startActivity(intent);

            break;
        case 1:
            DropboxListActivity.getAlertDialog(activity).dismiss();

            // If Dropbox is linked for the current user, the folder screen opens at once.
            // Otherwise linking starts with the activity's Dropbox API and the authen-started flag
            // is set on the activity.
            if (DownloadHelper.isLinked(activity, AppState.getInstance().getUserId()))
                DropboxListActivity.openSyveViaFolderFromOuter(activity);
            else {
                DownloadHelper.startLink(activity, DropboxListActivity.getDropboxApi(activity), AppState.getInstance().getUserId());
                DropboxListActivity.setAuthenStarted(activity, true);
            }

            break;
        }
    }
}
