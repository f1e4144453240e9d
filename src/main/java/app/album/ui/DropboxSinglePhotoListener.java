/*
 * Relays a loaded Dropbox entry to the single-photo activity by sending message 3 to its handler.
 * The entry itself is not forwarded; only the message code reaches the handler.
 */
package app.album.ui;

import com.dropbox.client2.DropboxAPI;

import app.client.core.ui.dropbox.transfer.DropboxEntryTask;
import ws.cysano.im.ui.albums.DropboxSinglePhotoActivity;

public class DropboxSinglePhotoListener implements DropboxEntryTask.DropboxEntryListener {
    public final DropboxSinglePhotoClickListener clickListener;

    public DropboxSinglePhotoListener(DropboxSinglePhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onEntryLoaded(DropboxAPI.Entry entry) {
        DropboxSinglePhotoActivity.getHandler(clickListener.activity).sendEmptyMessage(3);
    }
}
