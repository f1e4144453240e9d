/*
 * Handler that processes, on the thread it was created on, the results posted by the folder
 * activity's worker jobs, with one message code per outcome. Code 1 shows a loaded Dropbox entry,
 * 2 opens the transfer screen after uploads are queued, 3 counts a finished export, 4 reports a
 * completed move, 5 reports a folder-name clash and 6 reports a finished save. Cases 3, 4 and 6
 * close the progress dialog if it is shown, may reload the local view depending on the activity's
 * open module, then toast, set RESULT_OK and finish.
 */
package app.syvevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.private_document.SyveViaFolderActivity;
import ws.cysano.im.ui.vault.doc.DownloadUploadInfoActivity;
import ws.cysano.sentry.R;

public class SyveViaHandler extends Handler {
    public final SyveViaFolderActivity activity;

    public SyveViaHandler(SyveViaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // A late entry for a finishing activity is ignored, so nothing is drawn on a
                // closing screen.
                if (activity.isFinishing()) {
                    return;
                }

                if (SyveViaFolderActivity.getProgressDialog(activity) != null && SyveViaFolderActivity.getProgressDialog(activity).isShowing()) {
                    SyveViaFolderActivity.getProgressDialog(activity).dismiss();
                }

                Object obj = msg.obj;
                // arg1 is passed through unchanged; the listener in this package sets it to 1.
                if (obj != null) {
                    DropboxAPI.Entry entry = (DropboxAPI.Entry) obj;
                    SyveViaFolderActivity.showDropboxEntriesOf(activity, entry, msg.arg1);
                }
                break;

            case 3:
                // Acts only on the message whose count matches pending, e.g. the third of three
                // exports; earlier messages fall through to break.
                if (SyveViaFolderActivity.getPendingCount(activity) == SyveViaFolderActivity.getRequestCount(activity)) {
                    if (SyveViaFolderActivity.getProgressDialog(activity) != null && SyveViaFolderActivity.getProgressDialog(activity).isShowing()) {
                        SyveViaFolderActivity.getProgressDialog(activity).dismiss();
                    }
                    // Both counters go back to 0, so a later export starts from a clean count.
                    SyveViaFolderActivity.setRequestCount(activity, 0);
                    SyveViaFolderActivity.setPendingCount(activity, 0);
                    if (SyveViaFolderActivity.getOpenModule(activity) == 2) {
                        SyveViaFolderActivity.showLocalDirectoryOf(activity, SyveViaFolderActivity.getCurrentDir(activity));
                    }

                    if (null == activity || activity.isFinishing()) {
                        return;
                    }

                    Toast.makeText(activity, R.string.syvevia_export_success, Toast.LENGTH_SHORT).show();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                break;

            case 2:
                // No progress dialog is closed here; the activity finishes right after launching
                // the transfer screen.
                Intent transferIntent = new Intent(activity, DownloadUploadInfoActivity.class);
                transferIntent.putExtra("isDownload", false);
                activity.startActivity(transferIntent);

                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;

            case 4:
                if (SyveViaFolderActivity.getProgressDialog(activity) != null && SyveViaFolderActivity.getProgressDialog(activity).isShowing()) {
                    SyveViaFolderActivity.getProgressDialog(activity).dismiss();
                }

                if (SyveViaFolderActivity.getOpenModule(activity) == 0) {
                    SyveViaFolderActivity.loadLocalFolderOf(activity, SyveViaFolderActivity.getCurrentPath(activity));
                }

                if (null == activity || activity.isFinishing()) {
                    return;
                }
                Toast.makeText(activity, R.string.syvevia_move_success, Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;

            case 5:
                // The folder view is reloaded even though the move stopped, so items moved before
                // the clash show up.
                if (SyveViaFolderActivity.getOpenModule(activity) == 0) {
                    SyveViaFolderActivity.loadLocalFolderOf(activity, SyveViaFolderActivity.getCurrentPath(activity));
                }

                if (null == activity || activity.isFinishing()) {
                    return;
                }
                CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitle(R.string.syvevia_duplicated_folder_name);
                dialog.showMessageResource(R.string.syvevia_enter_different_folder_name);
                // The OK button closes the dialog and finishes the activity, so a clash also ends
                // the screen.
                dialog.showSingleButton(R.string.ok, new DialogDismissClickListener(this, dialog));
                dialog.show();
                break;

            // Sent by the encrypt job once every selected document was handled, including any
            // whose copy failed.
            case 6:
                if (SyveViaFolderActivity.getProgressDialog(activity) != null && SyveViaFolderActivity.getProgressDialog(activity).isShowing()) {
                    SyveViaFolderActivity.getProgressDialog(activity).dismiss();
                }

                if (SyveViaFolderActivity.getOpenModule(activity) == 0) {
                    SyveViaFolderActivity.loadLocalFolderOf(activity, SyveViaFolderActivity.getCurrentPath(activity));
                }

                if (null == activity || activity.isFinishing()) {
                    return;
                }
                Toast.makeText(activity, R.string.syvevia_save_success, Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
        }
    }
}
