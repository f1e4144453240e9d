/*
 * Passes gallery callbacks to the details screen: a tap shows the photo, and a delete tap deletes
 * the photo only in edit mode.
 */
package app.passwordui.listeners;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;
import ws.cysano.im.ui.passwordmanager.photogallery;

public class PhotoGalleryListener implements photogallery.IOnItemClickListener {
    public final PasswordDetalisActivity activity;

    public PhotoGalleryListener(PasswordDetalisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        activity.showPhoto(position);
    }

    @Override
    public void onItemDelete(int position) {
        if (PasswordDetalisActivity.isEditMode(activity)) {
            activity.deletePhoto(position);
        } else {
            // Outside edit mode a delete tap acts like a plain tap and shows the photo.
            activity.showPhoto(position);
        }
    }
}
