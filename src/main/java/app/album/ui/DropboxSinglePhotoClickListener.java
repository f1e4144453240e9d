package app.album.ui;

import android.view.View;

import java.util.ArrayList;

import app.dropbox.transfer.DropboxBatchTask;
import app.util.ClickGuard;
import ws.cysano.im.ui.albums.DropboxSinglePhotoActivity;

/**
 * Starts a Dropbox batch transfer for the single photo shown in the activity.
 */
public class DropboxSinglePhotoClickListener implements View.OnClickListener {
    public final DropboxSinglePhotoActivity activity;

    public DropboxSinglePhotoClickListener(DropboxSinglePhotoActivity paramDropboxSinglePhotoActivity) {
        this.activity = paramDropboxSinglePhotoActivity;
    }

    @Override
    public void onClick(View paramView) {
        // Taps that come too close together are dropped.
        if (ClickGuard.isFastClick())
            return;
        ArrayList localArrayList = new ArrayList();
        localArrayList.add(DropboxSinglePhotoActivity.getDocData(activity).filePath);
        // The listener gets this object so it can reach the activity when the entry loads.
        DropboxBatchTask localDropboxBatchTask = new DropboxBatchTask(new DropboxSinglePhotoListener(this),
                DropboxSinglePhotoActivity.getApi(activity), DropboxSinglePhotoActivity.getDropboxPath(activity));
        // The task takes one list of paths. Here that list holds only the current photo's path.
        ArrayList[] arrayOfArrayList = new ArrayList[1];
        arrayOfArrayList[0] = localArrayList;
        localDropboxBatchTask.execute(arrayOfArrayList);
    }
}
