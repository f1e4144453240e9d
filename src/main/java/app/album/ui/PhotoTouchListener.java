/*
 * Decides whether a touch on a grid check box is consumed. It returns true, which stops the box
 * from handling the touch, only when the adapter is in selection mode, the box is unchecked, and
 * the select type is 1 or 2. Touches on checked boxes are never consumed.
 */
package app.album.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import ws.cysano.im.ui.albums.SelectSendPhotosActivity;

public class PhotoTouchListener implements View.OnTouchListener {

    public final SelectSendPhotosActivity.PhotoGridAdapter adapter;

    public PhotoTouchListener(SelectSendPhotosActivity.PhotoGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CheckBox check = (CheckBox) v;

        return SelectSendPhotosActivity.PhotoGridAdapter.getSelectionMode(adapter) && !check.isChecked()
                && (SelectSendPhotosActivity.getSelectType((SelectSendPhotosActivity)
                        SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter)) == 1
                || SelectSendPhotosActivity.getSelectType((SelectSendPhotosActivity)
                        SelectSendPhotosActivity.PhotoGridAdapter.getContext(adapter)) == 2);
    }
}
