/*
 * Turns messages posted by background tasks, timers and callbacks into UI updates on
 * DropboxListActivity; it binds to the looper of the thread that constructs it, so every case runs
 * there. Code 2 replaces the Dropbox document list, 4 closes the progress dialog, 1 delivers a
 * loaded entry or a folder-creation result, 3 counts import steps, and 5 raises the keyboard.
 * Import progress relies on the activity's folder level and pending counter, which
 * DropboxLoadThread sets and advances before it posts 3.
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
import ws.cysano.im.ui.private_document.DropboxListActivity;
import ws.cysano.sentry.R;

public class DropboxHandler extends Handler {

    public final DropboxListActivity activity;

    public DropboxHandler(DropboxListActivity activity) {
    	super();
        this.activity = activity;
    } 

    @Override  
    public void handleMessage(android.os.Message msg) {  
    	super.handleMessage(msg);

        switch (msg.what) {
            // refresh the Dropbox file list
            case 2:
                // A null list leaves the displayed documents as they are; otherwise the sender
                // must put a List of entries in obj, because the cast is unchecked.
                if (msg.obj != null) {
                    List<DropboxAPI.Entry> entryList = (List<DropboxAPI.Entry>) msg.obj;

                    // Cleared first so that entries from a previous listing do not remain beside
                    // the new ones.
                    DropboxListActivity.getDropboxDocs(activity).clear();
                    DownloadHelper.collectEntries(entryList, DropboxListActivity.getDropboxDocs(activity));
                    DropboxListActivity.setListFromOuter(activity, DropboxListActivity.getDropboxDocs(activity));
                }
            break;
            // hide the progress dialog
            case 4:
                if (DropboxListActivity.getProgressDialog(activity) != null
                        && DropboxListActivity.getProgressDialog(activity).isShowing()) {
                    DropboxListActivity.getProgressDialog(activity).dismiss();
                }
                break;
            // a Dropbox entry was loaded, or the folder already exists
            case 1:
                // Null-checked because the progress dialog may never have been created.
                if (DropboxListActivity.getProgressDialog(activity) != null
                        && DropboxListActivity.getProgressDialog(activity).isShowing()) {
                    DropboxListActivity.getProgressDialog(activity).dismiss();
                }

                // The first entry after authentication ends the pending state and makes the list
                // visible again.
                if(DropboxListActivity.isAuthenPending(activity)) {
                    DropboxListActivity.setAuthenPending(activity, false);
                    DropboxListActivity.setListVisibleFromOuter(activity, View.VISIBLE);
                }

                if (msg.obj != null) {
                    DropboxAPI.Entry entry = (DropboxAPI.Entry) msg.obj;
                    // arg1 is passed through unchanged: 1 comes from the download callbacks and 5
                    // from folder creation.
                    DropboxListActivity.loadEntryFromOuter(activity, entry, msg.arg1);
                } else {
                    // A null entry with arg1 5 is reported as a duplicate folder name; with any
                    // other arg1, nothing more happens.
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
                // For example, DropboxLoadThread sets the level to 1, advances the counter and
                // posts 3; once counter and level match, progress closes, both reset to 0 and a
                // toast appears. Until they match, each 3 is ignored.
                if (DropboxListActivity.getFolderLevel(activity) == DropboxListActivity.getPendingCounter(activity)) {
                    if (DropboxListActivity.getProgressDialog(activity) != null
                            && DropboxListActivity.getProgressDialog(activity).isShowing()) {
                        DropboxListActivity.getProgressDialog(activity).dismiss();
                    }

                    DropboxListActivity.setPendingCounter(activity, 0);
                    DropboxListActivity.setFolderLevel(activity, 0);
                    // No toast is shown for a finishing activity.
                    if (activity != null && !activity.isFinishing()) {
                        Toast.makeText(activity, R.string.syvevia_import_success, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // show the soft keyboard for the folder name
            case 5:
                InputMethodManager imm = (InputMethodManager) DropboxListActivity
                        .getFolderNameEdit(activity).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(DropboxListActivity.getFolderNameEdit(activity), 0);
                break;
            default:
                break;
        }
    }

}
