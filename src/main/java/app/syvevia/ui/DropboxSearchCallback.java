/*
 * Posts Dropbox search results to the list screen's update handler as message 2 with arg1 set to
 * 1, unless the screen has been destroyed.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import java.util.List;

import app.dropbox.transfer.DownloadHelper;
import ws.cysano.im.ui.private_document.DropboxListActivity;

public class DropboxSearchCallback implements DownloadHelper.SearchResultCallback {
    public final SearchTextWatcher holder;

    public DropboxSearchCallback(SearchTextWatcher holder) {
        this.holder = holder;
    }

    @Override
    public void onEntriesLoaded(List<DropboxAPI.Entry> results) {
        // Results that arrive after destruction are dropped instead of being posted to a handler
        // whose screen is gone.
        if (!DropboxListActivity.isActivityDestroyed()) {
            Message msg = DropboxListActivity.getUpdateHandler(holder.holder.owner).obtainMessage(2);
            msg.obj = results;
            msg.arg1 = 1;
            DropboxListActivity.getUpdateHandler(holder.holder.owner).sendMessage(msg);
        }
    }
}
