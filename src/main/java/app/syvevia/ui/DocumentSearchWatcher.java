/*
 * Reacts to each edit of the search box by searching in the module the private-document screen
 * currently shows, or by reopening the plain listing when the trimmed text is empty. Module 0
 * searches through SyveViaManager and module 2 filters the current folder's files with
 * SearchNameFilter, both synchronously. Any other module starts a FileSearchTask whose
 * DocumentSearchCallback posts results back later. The watcher holds at most one such task and
 * cancels it on the next edit.
 */
package app.syvevia.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.dropbox.transfer.FileSearchTask;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class DocumentSearchWatcher implements TextWatcher
{
    public final PrivateDocumentActivity.HeaderHolder holder;

    public final PrivateDocumentActivity activity;

    private FileSearchTask searchTask;

    public DocumentSearchWatcher(PrivateDocumentActivity.HeaderHolder holder, PrivateDocumentActivity activity)
    {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Trimming makes a box holding only spaces count as empty, so it restores the listing
        // instead of searching for whitespace.
        String keyword = s.toString().trim();
        if (searchTask != null)
        {
            // The running search is asked to stop before either branch, so clearing the box or
            // typing further does not leave an older Dropbox search running alongside the new
            // view.
            searchTask.cancel(true);
            searchTask = null;
        }
        if (keyword.length() == 0)
        {
            holder.cancelView.setVisibility(View.GONE);
            // With empty text, a module other than 0, 1 or 2 leaves the list unchanged, and only
            // the cancel view is hidden.
            if (PrivateDocumentActivity.getCurrentModule(holder.activity) == 0)
            {
                PrivateDocumentActivity.openLocalFolder(holder.activity, PrivateDocumentActivity.getCurrentPath(holder.activity));
            }
            else if (PrivateDocumentActivity.getCurrentModule(holder.activity) == 2)
            {
                PrivateDocumentActivity.loadSdFolder(holder.activity, PrivateDocumentActivity.getCurrentFile(holder.activity));
            }
            else if (PrivateDocumentActivity.getCurrentModule(holder.activity) == 1)
                PrivateDocumentActivity.openDropboxFolder(holder.activity, PrivateDocumentActivity.getDropboxPath(holder.activity));
        }
        else
        {
            holder.cancelView.setVisibility(View.VISIBLE);
            if (PrivateDocumentActivity.getCurrentModule(holder.activity) == 0)
            {
                SyveViaManager manager = new SyveViaManager(holder.activity, PrivateDocumentActivity.getCurrentPath(holder.activity));
                PrivateDocumentActivity.setDocList(holder.activity, manager.searchDocuments(keyword));
                PrivateDocumentActivity.showDocs(holder.activity, PrivateDocumentActivity.getDocList(holder.activity));
            }
            else if (PrivateDocumentActivity.getCurrentModule(holder.activity) == 2)
            {
                // listFiles keeps only names containing the keyword, and returns null when the
                // current file is not a readable directory; that null is passed on as is.
                PrivateDocumentActivity.loadLocalFiles(holder.activity, PrivateDocumentActivity.getCurrentFile(holder.activity).listFiles(new SearchNameFilter(this, keyword)));
                PrivateDocumentActivity.showDocs(holder.activity, PrivateDocumentActivity.getLocalDocList(holder.activity));
            }
            else
            {
                FileSearchTask searcher = new FileSearchTask(new DocumentSearchCallback(this), PrivateDocumentActivity.getDropboxApi(holder.activity), PrivateDocumentActivity.getDropboxPath(holder.activity));
                String[] paths = new String[1];
                paths[0] = keyword;
                // Stored before execute so that the next edit can cancel this search.
                searchTask = searcher;
                searcher.execute(paths);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
