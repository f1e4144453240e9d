/*
 * Handles the confirm tap of the new-folder dialog: it trims the typed name, rejects names already
 * in the listing, and otherwise creates the folder wherever the current module points. Local
 * folders are made at once through SyveViaManager and the listing is reloaded straight away.
 * Dropbox folders are made by DropboxFileCreateTask, whose result comes back through
 * CreateFolderCallback.
 */
package app.syvevia.ui;

import android.text.Html;
import android.view.View;

import app.dropbox.transfer.DropboxFileCreateTask;
import app.ui.dialog2.CustomDialog;
import app.util.SoftKeyboardUtil;
import ws.cysano.im.ui.private_document.DropboxListActivity;
import ws.cysano.sentry.R;

public class CreateFolderClickListener2 implements
        android.view.View.OnClickListener {

    /**
     * The new-folder dialog itself, dismissed once a folder request has been issued.
     */
    public final CustomDialog cd;
    public final DropboxListActivity activity;

    public CreateFolderClickListener2(DropboxListActivity activity, CustomDialog cd) {
        this.activity = activity;
        this.cd = cd;
    }

    @Override
    public void onClick(View arg0) {
        // Trimmed, so "  docs " and "docs" count as the same name in the duplicate check.
        String name = DropboxListActivity.getFolderNameEdit(activity). getText().toString().trim();
        if (DropboxListActivity.getFileNames(activity).contains(name)) {
            // name already exists, give a hint
            CustomDialog cd = new CustomDialog(activity);
            cd.setTitle(R.string.syvevia_duplicated_folder_name);
            cd.showMessage(Html.fromHtml(activity.getResources().
                    getString(R.string.syvevia_enter_different_folder_name)));
            cd.showSingleButton(R.string.ok, null);
            cd.show();
        } else {
            // modules 0 and 2 create a local folder, module 1 creates it on Dropbox
            if (DropboxListActivity.getCurrentModule(activity) == 0) {
                // For a current path "/base" and name "docs", the new folder is "/base/docs".
                String fullpath = DropboxListActivity.getCurrentPath(activity) + "/" + name;
                SyveViaManager pdm = new SyveViaManager(activity, fullpath);
                pdm.createRoot();
                DropboxListActivity.loadLocalDirectoryFromOuter(
                        activity, DropboxListActivity.getCurrentPath(activity));
            } else if (DropboxListActivity.getCurrentModule(activity) == 2) {
                // Module 2 builds the path from the current file rather than the current path.
                String fullpath = DropboxListActivity.getCurrentFile(activity) + "/" + name;
                SyveViaManager pdm = new SyveViaManager(activity, fullpath);
                pdm.createRoot();
                DropboxListActivity.loadSdcardDirectoryFromOuter(
                        activity, DropboxListActivity.getCurrentFile(activity));
            } else if (DropboxListActivity.getCurrentModule(activity) == 1) {
                String fullpath = DropboxListActivity.getDropboxPath(activity) + "/" + name;
                DropboxFileCreateTask task = new DropboxFileCreateTask(new CreateFolderCallback(this),
                        DropboxListActivity.getDropboxApi(activity));
                task.execute(new String[] {fullpath});
            }

            // Runs for any module value, even one that matches no branch, so the keyboard and the
            // dialog close either way.
            SoftKeyboardUtil.hideSoftKeyboard(activity);
            cd.dismiss();
        }
    }

}
