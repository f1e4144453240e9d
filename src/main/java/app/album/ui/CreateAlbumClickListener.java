/*
 * Handles the confirm button of the new-album dialog. The trimmed name is checked against the
 * activity's name set: a duplicate shows an error dialog. Otherwise, an AlbumInfo is saved through
 * AlbumManager, mirrored as a map entry in the activity's album list, and the adapter is
 * refreshed. The name set and list are the same ones AlbumDeleteListener trims, so the two
 * listeners must keep them in step.
 */
package app.album.ui;

import android.text.Html;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.analytics.GaReporter;
import app.telvivex.db.AlbumManager;
import app.main.core.model.album.AlbumInfo;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.albums.AlbumsActivity1;
import ws.cysano.sentry.R;

public class CreateAlbumClickListener implements View.OnClickListener {

    public final AlbumsActivity1 activity;
    public final CustomDialog dialog;
    public final EditText nameInput;

    public CreateAlbumClickListener(AlbumsActivity1 activity, EditText nameInput, CustomDialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Because the name is trimmed first, "  Trips " and "Trips" count as the same name for the
        // duplicate check.
        String albumName = nameInput.getText().toString().trim();

        if (AlbumsActivity1.getAlbumNames(activity).contains(albumName)) {
            final CustomDialog errorDialog = new CustomDialog(activity);
            errorDialog.setTitle(R.string.duplicated_album_name);
            errorDialog.showMessage(Html.fromHtml(activity.getResources()
                    .getString(R.string.enter_different_album_name)));
            // The input dialog is dismissed while the error dialog is shown.
            // DismissAndRefreshListener receives both this listener and the error dialog.
            errorDialog.showSingleButton(R.string.ok, new DismissAndRefreshListener(this, errorDialog));
            errorDialog.show();
            dialog.dismiss();
        } else {
            AlbumInfo ai = new AlbumInfo();
            ai.name = albumName;

            // The "hidden" id gets type 1 and also reports an event through GaReporter; every
            // other id gets type 4.
            if (activity.currentId.equals("hidden")) {
                ai.type = 1;
                GaReporter.logInstallOnce(activity, "photo_ga", "Vault Photo", "create_photo_album", null);
            } else {
                ai.type = 4;
            }

            ai.defaultFlag = 0;
            ai.userId = AlbumsActivity1.getUserId(activity);
            // ai.id and ai.orderId are read only after insertAlbum, so the list entry carries
            // whatever values that call leaves on ai.
            AlbumManager.insertAlbum(ai, activity.getApplicationContext());

            // The keys match those the other listeners read. defaultFlag is the Integer 0, so
            // choice 1 in the options dialog opens dialog 1 for this album.
            Map<String, Object> albumItem = new HashMap<>();
            albumItem.put("id", ai.id);
            albumItem.put("orderId", ai.orderId);
            albumItem.put("name", ai.name);
            albumItem.put("imageUrl", null);
            albumItem.put("videoUrl", null);
            albumItem.put("count", 0);
            albumItem.put("defaultFlag", 0);

            // Update UI state
            AlbumsActivity1.getAlbumNames(activity).add(ai.name);

            // A null list is replaced with a new one first, so the add below never runs on null.
            if (AlbumsActivity1.getAlbumList(activity) == null) {
                AlbumsActivity1.setAlbumList(activity, new ArrayList());
            }

            AlbumsActivity1.getAlbumList(activity).add(albumItem);
            AlbumsActivity1.getAdapter(activity).notifyDataSetChanged();

            // Right after the add, this test is always true, so isFirstLaunch is cleared and the
            // layout is shown.
            if (AlbumsActivity1.getAlbumList(activity).size() > 0) {
                AlbumsActivity1.getSettings(activity).isFirstLaunch = false;
                AlbumsActivity1.getHiddenLayout(activity).setVisibility(View.VISIBLE);
            }

            dialog.dismiss();
        }
    }
}
