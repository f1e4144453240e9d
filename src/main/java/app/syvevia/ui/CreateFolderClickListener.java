/*
 * Confirm handler of a folder dialog on the private document screen. It trims the typed name and
 * shows a separate message dialog for names already in the current listing. Otherwise it creates
 * the folder where the current module points: under getCurrentPath for 0, under getCurrentFile for
 * 2, or in Dropbox for 1. Dropbox creation goes through a task whose result returns via
 * DropboxEntryCallback. The two local branches reload their folder at once.
 */
package app.syvevia.ui;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.util.ArrayList;

import app.dropbox.transfer.DropboxFileCreateTask;
import app.ui.dialog2.CustomDialog;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.sentry.R;

public class CreateFolderClickListener implements View.OnClickListener
{
    public final PrivateDocumentActivity activity;
    public final CustomDialog dialog;

    public CreateFolderClickListener(PrivateDocumentActivity activity, CustomDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick( View v )
    {
        // Leading and trailing spaces are dropped, so " Docs " is checked and created as "Docs".
        String filename = PrivateDocumentActivity.getFolderNameEdit(activity).getText().toString().trim();

        ArrayList<String> nameList = PrivateDocumentActivity.getFolderNames(activity);
        boolean nameDuplicate = false;
        // ArrayList.contains uses equals, so the check is exact and case-sensitive: "docs" does
        // not clash with "Docs".
        if (nameList.contains(filename))
            nameDuplicate = true;
        // On a duplicate the input dialog is not dismissed, so the name can be edited after the
        // message is closed.
        if (nameDuplicate)
        {
            // 判断重名
            CustomDialog sameFileNameDialog = new CustomDialog(activity);
            sameFileNameDialog.setTitle(R.string.syvevia_duplicated_folder_name);

            String message = activity.getResources().getString(R.string.syvevia_enter_different_folder_name);
            Spanned html = Html.fromHtml(message);
            sameFileNameDialog.showMessage(html);
            sameFileNameDialog.showSingleButton(R.string.ok, null);
            sameFileNameDialog.show();// 显示文件同名的dialog
        }
        else
        {
            // 创建文件夹
            if (PrivateDocumentActivity.getCurrentModule(activity) == 0)
            {
                String filepath = PrivateDocumentActivity.getCurrentPath(activity) + "/" + filename;
                // createRoot makes only the last path segment, so the current folder must already
                // exist.
                SyveViaManager m = new SyveViaManager(activity, filepath);
                // 当路径不存在时，创建新的路径
                m.createRoot();
                PrivateDocumentActivity.openLocalFolder(activity, PrivateDocumentActivity.getCurrentPath(activity));
            }
            else if (PrivateDocumentActivity.getCurrentModule(activity) == 2)
            {
                String filepath = PrivateDocumentActivity.getCurrentFile(activity) + "/" + filename;
                SyveViaManager m = new SyveViaManager(activity, filepath);
                // 当路径不存在时，创建新的路径
                m.createRoot();
                PrivateDocumentActivity.loadSdFolder(activity, PrivateDocumentActivity.getCurrentFile(activity));
            }
            else if (PrivateDocumentActivity.getCurrentModule(activity) == 1)
            {
                String filepath = PrivateDocumentActivity.getDropboxPath(activity) + "/" + filename;
                DropboxFileCreateTask task = new DropboxFileCreateTask(new DropboxEntryCallback(this), PrivateDocumentActivity.getDropboxApi(activity));
                // No reload happens here; the new entry reaches the screen later, when
                // DropboxEntryCallback posts it to the activity's handler.
                task.execute(filepath);// 在dropbox创建文件夹
            }

            // A module value other than 0, 1 or 2 creates nothing but still hides the keyboard and
            // closes the dialog.
            SoftKeyboardUtil.hideSoftKeyboard(activity);
            dialog.dismiss();
        }
    }
}
