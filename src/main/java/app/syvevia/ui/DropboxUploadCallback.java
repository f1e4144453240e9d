/*
 * Passes a Dropbox entry to PrivateDocumentActivity's handler as message 1 with arg1 1. The arg1
 * value is what sets it apart from DropboxEntryCallback, which sends arg1 5. Nothing is sent once
 * isClosed reports true.
 */
package app.syvevia.ui;

import android.os.Message;

import com.dropbox.client2.DropboxAPI;

import app.dropbox.transfer.DownloadHelper;

import ws.cysano.im.ui.private_document.PrivateDocumentActivity;

public class DropboxUploadCallback implements DownloadHelper.DropboxEntryListener
{
    public final PrivateDocumentActivity activity;

    public DropboxUploadCallback(PrivateDocumentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onEntry( DropboxAPI.Entry obj )
    {
        if (!PrivateDocumentActivity.isClosed())
        {
            Message msg = PrivateDocumentActivity.getHandler(activity).obtainMessage(1);
            msg.obj = obj;
            msg.arg1 = 1;

            PrivateDocumentActivity.getHandler(activity).sendMessage(msg);
        }
    }
}
