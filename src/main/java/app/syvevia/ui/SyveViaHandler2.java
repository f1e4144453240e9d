/*
 * Applies messages from background work to PrivateDocumentActivity on the looper of the thread
 * that created it. Code 2 replaces the Dropbox document list, 4 closes the progress dialog, 1
 * delivers a loaded entry or a folder-creation result, 3 tracks import steps and 5 raises the
 * keyboard for the folder-name field. SyveViaLoadThread posts 3 and SyveViaUploadCallback posts 1;
 * import completion depends on the activity's doc count and op count.
 */
package app.syvevia.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;

import java.util.List;

import app.dropbox.transfer.DownloadHelper;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.sentry.R;

public class SyveViaHandler2 extends Handler {

    public final PrivateDocumentActivity activity;

    /**
     * Relies on the implicit no-argument Handler constructor, so it must be created on a thread
     * that has a looper.
     */
    public SyveViaHandler2(PrivateDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // refresh the Dropbox file list
            case 2:
                // With a null list nothing changes; a non-null obj must be a List of entries,
                // because the cast is unchecked.
                if (msg.obj != null) {
                    List<DropboxAPI.Entry> entryList = (List<DropboxAPI.Entry>) msg.obj;

                    // Emptied before refilling so stale entries vanish.
                    PrivateDocumentActivity.getDropboxDocList(activity).clear();
                    DownloadHelper.collectEntries(entryList, PrivateDocumentActivity.getDropboxDocList(activity));
                    PrivateDocumentActivity.showDocs(activity, PrivateDocumentActivity.getDropboxDocList(activity));
                }
                break;
            // hide the progress dialog
            case 4:
                if (PrivateDocumentActivity.getProgressDialog(activity) != null
                        && PrivateDocumentActivity.getProgressDialog(activity).isShowing()) {
                    PrivateDocumentActivity.getProgressDialog(activity).dismiss();
                }
                break;
            // a Dropbox entry was loaded, or the folder already exists
            case 1:
                if (PrivateDocumentActivity.getProgressDialog(activity) != null
                        && PrivateDocumentActivity.getProgressDialog(activity).isShowing()) {
                    PrivateDocumentActivity.getProgressDialog(activity).dismiss();
                }

                // An entry that arrives during Dropbox authentication ends that state and shows
                // the list.
                if(PrivateDocumentActivity.isDropboxAuthing(activity)) {
                    PrivateDocumentActivity.setDropboxAuthing(activity, false);
                    PrivateDocumentActivity.setListVisibility(activity, View.VISIBLE);
                }

                if (msg.obj != null) {
                    DropboxAPI.Entry entry = (DropboxAPI.Entry) msg.obj;
                    // arg1 tells the activity where the entry came from; the upload callback sends
                    // 1.
                    PrivateDocumentActivity.loadDropboxEntries(activity, entry, msg.arg1);
                } else {
                    // A null entry with arg1 5 is treated as a duplicate folder name; with arg1 1,
                    // only the progress and authentication steps above take effect.
                    if(msg.arg1 == 5) {
                        CustomDialog cd = new CustomDialog(activity);
                        cd.setTitle(R.string.syvevia_duplicated_folder_name);
                        cd.showMessage(Html.fromHtml(activity.getResources().
                                getString(R.string.syvevia_enter_different_folder_name)));
                        cd.showSingleButton(R.string.ok, null);
                        cd.show();
                    }
                }
                break;
            // one import step finished
            case 3:
                // SyveViaLoadThread sets the doc count to 1, advances the op count and posts 3.
                // When the two match, progress closes, both counters reset to 0 and a success
                // toast shows; a mismatch leaves everything for a later 3.
                if (PrivateDocumentActivity.getDocCount(activity) == PrivateDocumentActivity.getOpCount(activity)) {
                    if (PrivateDocumentActivity.getProgressDialog(activity) != null
                            && PrivateDocumentActivity.getProgressDialog(activity).isShowing()) {
                        PrivateDocumentActivity.getProgressDialog(activity).dismiss();
                    }

                    PrivateDocumentActivity.setOpCount(activity, 0);
                    PrivateDocumentActivity.setDocCount(activity, 0);
                    if (activity != null && !activity.isFinishing()) {
                        Toast.makeText(activity, R.string.syvevia_import_success, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // show the soft keyboard for the folder name
            case 5:
                // The input method service comes from the edit field's own context.
                InputMethodManager imm = (InputMethodManager) PrivateDocumentActivity.
                        getFolderNameEdit(activity).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(PrivateDocumentActivity.getFolderNameEdit(activity), 0);
                break;
            default:
                break;
        }
    }

}
