/*
 * Orders VisibleAlbumData entries by their sortName strings; the stored activity plays no part in
 * the comparison.
 */
package app.album.ui;

import java.util.Comparator;

import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.albums.PhotosActivity;

public class AlbumNameComparator implements Comparator<VisibleAlbumData> {
    public final PhotosActivity activity;

    public AlbumNameComparator(PhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(VisibleAlbumData lhs, VisibleAlbumData rhs) {
        // String order is case-sensitive, so "B" sorts before "a".
        return lhs.sortName.compareTo(rhs.sortName);
    }
}
