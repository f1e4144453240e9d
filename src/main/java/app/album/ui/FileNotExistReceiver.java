/*
 * Broadcast receiver for the album list screen. It reacts only to the action_file_not_exist
 * action, and only while the activity is not finishing, by passing the receiving context to
 * FileUtils.handleMissingFiles.
 */
package app.album.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.FileUtils;
import ws.cysano.im.ui.albums.AlbumDataListActivity;

public class FileNotExistReceiver extends BroadcastReceiver {
    public final AlbumDataListActivity activity;
    public FileNotExistReceiver(AlbumDataListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if("action_file_not_exist".equals(intent.getAction())) {
            if(!activity.isFinishing()) {
                FileUtils.handleMissingFiles(context);
            }
        }
    }
}
