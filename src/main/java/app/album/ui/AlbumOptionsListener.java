/*
 * Routes the choice picked in the long-press options dialog for an album. Item 0 dismisses it and
 * opens dialog 2 with the album's name in a Bundle. Item 1 dismisses it and opens dialog 1 unless
 * the album's defaultFlag is 1. Any other value does nothing.
 */
package app.album.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Map;

import ws.cysano.im.ui.albums.AlbumsActivity1;

public class AlbumOptionsListener implements DialogInterface.OnClickListener {

    public final AlbumsActivity1 activity;

    public AlbumOptionsListener(AlbumsActivity1 activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                String name = (String) ((Map) AlbumsActivity1.getAlbumList(activity)
                        .get(AlbumsActivity1.getLongClickPosition(activity))).get("name");
                AlbumsActivity1.getOptionsDialog(activity).dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("name", ((Map) AlbumsActivity1.getAlbumList(activity)
                        .get(AlbumsActivity1.getLongClickPosition(activity))).get("name").toString());
                activity.showDialog(2, bundle);
                break;
            }
            case 1: {
                AlbumsActivity1.getOptionsDialog(activity).dismiss();

                // The defaultFlag entry is cast and unboxed, so the map must hold a non-null
                // Integer under that key. An album whose flag is 1 gets no follow-up dialog after
                // the options dialog closes.
                if ((Integer) ((Map) AlbumsActivity1.getAlbumList(activity)
                        .get(AlbumsActivity1.getLongClickPosition(activity))).get("defaultFlag") != 1) {
                    activity.showDialog(1, null);
                }
                break;
            }
        }
    }
}
