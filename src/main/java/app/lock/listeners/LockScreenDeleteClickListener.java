/*
 * Deletes the lock screen image whose data is tagged on the clicked delete button. It removes the
 * entry from the activity's list, deletes its database row, deletes the image file for types 2 and
 * 4, and removes the tile that is the button's parent. Once only one image remains, every
 * remaining delete button is hidden.
 */
package app.lock.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import app.telvivex.db.LockScreenTable;
import app.util.FileUtils;
import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.ui.others.LockScreenSetActivity;
import ws.cysano.sentry.R;

public class LockScreenDeleteClickListener implements View.OnClickListener {
    private final LockScreenSetActivity activity;

    public LockScreenDeleteClickListener(LockScreenSetActivity activity) {
        this.activity = activity;
    }

    @Override()
    public void onClick(View v) {
        LockScreenData lcd = (LockScreenData) v.getTag();
        LockScreenSetActivity.getLockScreenDataList(activity).remove(lcd);

        LockScreenTable.deleteLockScreenData(lcd.id, activity);

        int type = lcd.imageType;
        // Only types 2 and 4 have their file deleted here; entries of other types leave files
        // untouched.
        if (type == 2 || type == 4) {
            File delFile = new File(lcd.imagePath);
            FileUtils.deleteFile(delFile);
        }

        // The tag sits on the delete button, and the button's parent is the whole tile, so
        // removing the parent drops the tile from the layout.
        LockScreenSetActivity.getSelectedImageLayout(activity).removeView(
                (View) v.getParent());

        // With one entry left, all delete buttons are hidden so the last image cannot be removed;
        // for example, deleting one of two entries hides the button on the remaining tile.
        if (LockScreenSetActivity.getLockScreenDataList(activity).size() == 1) {
            for (int i = 0; i < LockScreenSetActivity.getSelectedImageLayout(
                    activity).getChildCount(); i++) {
                RelativeLayout relativeLayout = (RelativeLayout)
                        LockScreenSetActivity.getSelectedImageLayout(activity).getChildAt(i);
                ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.DelPic);
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
