/*
 * Starts a DropboxBatchTask for the single file the activity is showing, using the activity's API
 * object and Dropbox path. When the task loads an entry, the DropboxSinglePhotoListener built here
 * passes that on to the activity.
 */
package app.album.ui;

import android.view.View;

import java.util.ArrayList;

import app.dropbox.transfer.DropboxBatchTask;
import app.util.ClickGuard;
import ws.cysano.im.ui.albums.DropboxSinglePhotoActivity;

public class DropboxSinglePhotoClickListener implements View.OnClickListener {
    public final DropboxSinglePhotoActivity activity;

    public DropboxSinglePhotoClickListener(DropboxSinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickGuard reports a fast repeat click, so a burst of taps does not
        // start extra tasks.
        if (ClickGuard.isFastClick())
            return;
        ArrayList paths = new ArrayList();
        paths.add(DropboxSinglePhotoActivity.getDocData(activity).filePath);
        DropboxBatchTask batchTask = new DropboxBatchTask(new DropboxSinglePhotoListener(this),
                DropboxSinglePhotoActivity.getApi(activity), DropboxSinglePhotoActivity.getDropboxPath(activity));
        // execute takes a varargs array of lists. Here the task receives exactly one list, and
        // that list holds exactly one path.
        ArrayList[] pathLists = new ArrayList[1];
        pathLists[0] = paths;
        batchTask.execute(pathLists);
    }
}
