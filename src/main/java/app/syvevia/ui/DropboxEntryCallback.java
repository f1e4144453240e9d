/*
 * Receives the entry from the Dropbox task started by CreateFolderClickListener. Unless
 * PrivateDocumentActivity reports it is closed, it sends the entry to the activity's handler as
 * message 1 with arg1 5; otherwise the entry is dropped.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import app.dropbox.transfer.DownloadHelper;

import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

/**
 * 主要监听drobox接口操作结果
 */
public class DropboxEntryCallback implements DownloadHelper.DropboxEntryListener
{
    public final CreateFolderClickListener listener;

    public DropboxEntryCallback(CreateFolderClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onEntry( DropboxAPI.Entry obj )
    {
        if (!PrivateDocumentActivity.isClosed())
        {
            // The handler is reached through the listener's activity, as this callback holds no
            // activity of its own.
            Message msg = PrivateDocumentActivity.getHandler(listener.activity).obtainMessage(1);
            msg.obj = obj;
            msg.arg1 = 5;
            PrivateDocumentActivity.getHandler(listener.activity).sendMessage(msg);
        }
    }
}
