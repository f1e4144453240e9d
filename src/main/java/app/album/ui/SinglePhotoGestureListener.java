/*
 * Drives the full-screen single-photo view through gestures. When the photo type is 3, a fling
 * moves to the next or previous photo, decodes it through LocalCrypto with the user's id, and
 * updates the page indicator. A tap on the bottom bar returns the current position as the activity
 * result; any other tap toggles the bars. The position, photo list and views all live in the
 * activity.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import ws.cysano.im.ui.albums.SelectSendSinglePhotoActivity;

public class SinglePhotoGestureListener implements GestureDetector.OnGestureListener {

    public final SelectSendSinglePhotoActivity activity;

    public SinglePhotoGestureListener(SelectSendSinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (SelectSendSinglePhotoActivity.getPhotoType(activity) == 3) {
            int pos = -1;

            // Comparing the start and end x picks the direction. Equal x leaves pos at -1, so the
            // fling is ignored.
            if (e1.getX() > e2.getX()) {
                // fling to the left: next photo
                pos = SelectSendSinglePhotoActivity.getPosition(activity) + 1;

                // Clamping keeps the index in range. For example, with 5 photos at position 4, a
                // left fling stays on 4.
                if (pos >= SelectSendSinglePhotoActivity.getCount(activity)) {
                    pos = SelectSendSinglePhotoActivity.getCount(activity) - 1;
                }
            }

            if (e1.getX() < e2.getX()) {
                // fling to the right: previous photo
                pos = SelectSendSinglePhotoActivity.getPosition(activity) - 1;

                if (pos < 0) {
                    pos = 0;
                }
            }

            if (pos < 0) {
                return false;
            }

            // The position is stored before decoding, so the indicator and a later tap report the
            // new index even if decoding returns null.
            SelectSendSinglePhotoActivity.setPosition(activity, pos);

            if (SelectSendSinglePhotoActivity.getAlbumData(activity) != null) {
                LocalCrypto localCrypto = new LocalCrypto();
                Bitmap bitmap = localCrypto.decodeBitmap(
                        SelectSendSinglePhotoActivity.getAlbumData(activity).get(pos), 0,
                        0, AppState.getInstance().getUserId());

                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    SelectSendSinglePhotoActivity.getPhotoView(activity).setImageDrawable(drawable);
                }

                activity.updatePageIndicator();
            }
        }

        // Each boolean callback here returns false, so none of them marks a gesture as consumed.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        int left = SelectSendSinglePhotoActivity.getBottomLayout(activity).getLeft();
        int top = SelectSendSinglePhotoActivity.getBottomLayout(activity).getTop();
        int right = SelectSendSinglePhotoActivity.getBottomLayout(activity).getRight();
        int bottom = SelectSendSinglePhotoActivity.getBottomLayout(activity).getBottom();

        // Only left, right and top are compared, so a tap below the layout's bottom but within its
        // horizontal span also counts as a bar tap.
        if (x >= left && x <= right && y >= top) {
            String pos = "";

            // If reading the position throws, pos stays an empty string. The value is returned to
            // the caller as the string extra "pos".
            try {
                pos = String.valueOf(SelectSendSinglePhotoActivity.getPosition(activity));
            } catch (Exception ee) {
                // no-op
            }

            Intent i = new Intent();
            i.putExtra("pos", pos);
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        } else {
            activity.toggleBars();
        }

        return false;
    }
}
