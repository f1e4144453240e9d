/*
 * Click handler that finishes the activity held by its AlbumCameraHandler owner, closing that
 * screen.
 */
package app.album.ui;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final AlbumCameraHandler owner;

    public BackClickListener(AlbumCameraHandler camera) {
        owner = camera;
    }


    @Override
    public void onClick(View v) {
        owner.activity.finish();
    }
}
