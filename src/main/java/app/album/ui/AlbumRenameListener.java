/*
 * Answers the confirm dialog for the long-pressed album. Choice 0 dismisses it and opens dialog 2
 * with the album's name under the key "name", the same request AlbumOptionsListener makes for its
 * item 0. Any other choice does nothing.
 */
package app.album.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Map;

import ws.cysano.im.ui.albums.AlbumsActivity1;

public class AlbumRenameListener implements DialogInterface.OnClickListener {

    public final AlbumsActivity1 activity;

    public AlbumRenameListener(AlbumsActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                String name = (String) ((Map) AlbumsActivity1.getAlbumList(activity)
                        .get(AlbumsActivity1.getLongClickPosition(activity))).get("name");
                AlbumsActivity1.getConfirmDialog(activity).dismiss();

                Bundle bundle = new Bundle();
                // Calling toString() on the stored name requires a non-null "name" entry in the
                // album's map.
                bundle.putString("name", ((Map) AlbumsActivity1.getAlbumList(activity)
                        .get(AlbumsActivity1.getLongClickPosition(activity))).get("name").toString());
                activity.showDialog(2, bundle);
                break;
            default:
                break;
        }
    }
}
