/*
 * Forwards Dropbox search results from a search task to the private-document screen's handler, so
 * the list is handled on that handler's thread as message 2 with arg1 set to 1.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import java.util.List;

import app.dropbox.transfer.DownloadHelper;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class DocumentSearchCallback implements DownloadHelper.SearchResultCallback
{
    public final DocumentSearchWatcher holder;

    public DocumentSearchCallback(DocumentSearchWatcher holder)
    {
        this.holder = holder;
    }

    @Override
    public void onEntriesLoaded(List<DropboxAPI.Entry> results)
    {
        // Skipped once the activity is destroyed, so late results from a search that was still
        // running are dropped instead of posted.
        if (!PrivateDocumentActivity.isActivityDestroyed())
        {
            Message msg = PrivateDocumentActivity.getHandler(holder.holder.activity).obtainMessage(2);
            msg.obj = results;
            msg.arg1 = 1;
            PrivateDocumentActivity.getHandler(holder.holder.activity).sendMessage(msg);
        }
    }
}
