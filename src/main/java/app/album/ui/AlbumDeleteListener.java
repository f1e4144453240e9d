/*
 * Handles the delete action for the album the user long-pressed. It removes that album's files and
 * database row, drops the album from the activity's name set and list, and refreshes the adapter.
 * It then sets the first-launch flag and the container's visibility from the number of albums
 * left. All of this state lives in the activity and is reached through its static accessors.
 */
package app.album.ui;

import android.view.View;

import java.util.Map;

import app.analytics.GaReporter;
import app.telvivex.db.AlbumManager;
import app.util.ClickGuard;
import ws.cysano.im.ui.albums.AlbumsActivity1;

public class AlbumDeleteListener implements View.OnClickListener {

    public final AlbumsActivity1 activity;

    public AlbumDeleteListener(AlbumsActivity1 activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (!ClickGuard.isFastClick(800L)) {
            int position = AlbumsActivity1.getLongClickPosition(activity);

            // Before deleting, the position is checked against the current list size. A position
            // at or past the end skips the whole delete instead of throwing.
            if (position < AlbumsActivity1.getAlbumList(activity).size()) {
                int albumId = (Integer) ((Map) AlbumsActivity1.getAlbumList(activity).get(position))
                        .get("id");
                String albumName = (String) ((Map) AlbumsActivity1.getAlbumList(activity).get(position)).get("name");
                activity.deleteAlbumFiles(albumId, activity.currentId);

                if (activity.currentId.equals("hidden")) {
                    GaReporter.logInstallOnce(activity, "delphoto_album_ga", "Vault Photo", "delete_photo_album", null);
                }

                AlbumManager.deleteAlbum(albumId, activity.getApplicationContext());
                // The name is removed from the name set as well as from the list. This lets the
                // duplicate check in CreateAlbumClickListener accept that name again.
                AlbumsActivity1.getAlbumNames(activity).remove(albumName);
                // The entry is removed by index, so every later entry shifts down by one.
                AlbumsActivity1.getAlbumList(activity).remove(position);
                AlbumsActivity1.getAdapter(activity).notifyDataSetChanged();

                // With exactly one album left, isFirstLaunch becomes true; with two or more it
                // becomes false. With none left, the layout is hidden and the flag is not changed.
                if (AlbumsActivity1.getAlbumList(activity).size() > 0) {
                    if (AlbumsActivity1.getAlbumList(activity).size() == 1) {
                        AlbumsActivity1.getSettings(activity).isFirstLaunch = true;
                    } else {
                        AlbumsActivity1.getSettings(activity).isFirstLaunch = false;
                    }

                    AlbumsActivity1.getHiddenLayout(activity).setVisibility(View.VISIBLE);
                } else {
                    AlbumsActivity1.getHiddenLayout(activity).setVisibility(View.GONE);
                }
            }
        }
    }
}
