/*
 * Reacts to edits in a search field by filtering the document list of the owning screen. After
 * each change it trims the text and cancels any Dropbox search still running. An empty result
 * reloads the unfiltered directory; otherwise it runs a filtered search for the current module.
 * Modules 0 and 2 build their results inline and set the list at once. Any other module starts a
 * background FileSearchTask whose results come back through a DropboxSearchCallback.
 */
package app.syvevia.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.io.File;

import app.dropbox.transfer.FileSearchTask;
import ws.cysano.im.ui.private_document.DropboxListActivity;

import static ws.cysano.im.ui.private_document.DropboxListActivity.buildSdcardDocsFromOuter;
import static ws.cysano.im.ui.private_document.DropboxListActivity.getCurrentDocs;
import static ws.cysano.im.ui.private_document.DropboxListActivity.getCurrentFile;
import static ws.cysano.im.ui.private_document.DropboxListActivity.getCurrentModule;
import static ws.cysano.im.ui.private_document.DropboxListActivity.getCurrentPath;
import static ws.cysano.im.ui.private_document.DropboxListActivity.getDropboxApi;
import static ws.cysano.im.ui.private_document.DropboxListActivity.getDropboxPath;
import static ws.cysano.im.ui.private_document.DropboxListActivity.getSdcardDocs;
import static ws.cysano.im.ui.private_document.DropboxListActivity.loadDirectoryFromOuter;
import static ws.cysano.im.ui.private_document.DropboxListActivity.loadLocalDirectoryFromOuter;
import static ws.cysano.im.ui.private_document.DropboxListActivity.loadSdcardDirectoryFromOuter;
import static ws.cysano.im.ui.private_document.DropboxListActivity.setCurrentDocs;
import static ws.cysano.im.ui.private_document.DropboxListActivity.setListFromOuter;

public class SearchTextWatcher implements TextWatcher {

    public final DropboxListActivity.HeaderHolder holder;
    public final DropboxListActivity activity;

    /**
     * Holds the running Dropbox search so the next edit can cancel it; null when none was started
     * or it was already cancelled.
     */
    private FileSearchTask searchTask;

    public SearchTextWatcher(DropboxListActivity.HeaderHolder holder, DropboxListActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String filter = s.toString().trim();
        // Cancelling first keeps a slower earlier query from replacing the list after a newer one;
        // this runs on every edit, including when the text becomes empty.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        // Text of only spaces trims to empty, so it also restores the full listing and hides the
        // cancel button.
        if (filter.length() == 0) {
            holder.cancelButton.setVisibility(View.GONE);
            if (getCurrentModule(holder.owner) == 0) {
                loadLocalDirectoryFromOuter(holder.owner, getCurrentPath(holder.owner));
            } else if (getCurrentModule(holder.owner) == 2) {
                loadSdcardDirectoryFromOuter(holder.owner, getCurrentFile(holder.owner));
            } else if (getCurrentModule(holder.owner) == 1) {
                loadDirectoryFromOuter(holder.owner, getDropboxPath(holder.owner));

            }
        } else {
            holder.cancelButton.setVisibility(View.VISIBLE);
            if (getCurrentModule(holder.owner) == 0) {
                // Module 0 asks a SyveViaManager bound to the current path for matching documents,
                // stores them as the current docs and then shows that stored list.
                SyveViaManager manager = new SyveViaManager(holder.owner, getCurrentPath(holder.owner));
                setCurrentDocs(holder.owner, manager.searchDocuments(filter));
                setListFromOuter(holder.owner, getCurrentDocs(holder.owner));
            } else if (getCurrentModule(holder.owner) == 2) {
                // Module 2 filters the direct children of the current sdcard folder with
                // DropboxNameFilter and rebuilds the sdcard list from that array.
                File[] files = getCurrentFile(holder.owner).listFiles(
                        new DropboxNameFilter(this, filter));
                buildSdcardDocsFromOuter(holder.owner, files);
                setListFromOuter(holder.owner, getSdcardDocs(holder.owner));
            } else {
                // Every module value other than 0 and 2 reaches this branch; the task is kept in
                // searchTask so the next edit can cancel it.
                searchTask = new FileSearchTask(new DropboxSearchCallback(this), getDropboxApi(holder.owner), getDropboxPath(holder.owner));
                searchTask.execute(filter);
            }
        }
    }
}
