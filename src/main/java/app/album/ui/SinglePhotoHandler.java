/*
 * Handles messages for a SinglePhotoActivity1 screen that switches between a pager and an image
 * switcher driven by a slide timer. Message 6 shows the album photo at msg.arg1 in the switcher.
 * Message 10 is one slideshow step: with repeat enabled it shows the photo at the current
 * position, otherwise it stops the slideshow and brings back the pager. Message 9 runs the same
 * stop without resetting the position, 7 calls removeCurrentPhoto, and 12 dismisses the loading
 * dialog and starts video playback. Bitmaps shown in the switcher are queued on the activity and
 * recycled here when the switcher is put away.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

import app.core.callback.LocalCrypto;
import app.media.VideoUtil;
import app.util.BitmapUtils2;
import app.util.Logger;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;

public class SinglePhotoHandler extends Handler {

    private final SinglePhotoActivity1 activity;

    public SinglePhotoHandler(final SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // One LocalCrypto is created per message, even for codes that never decrypt.
        final LocalCrypto lc = new LocalCrypto();
        Bitmap bitmap;
        BitmapDrawable drawable;
        switch (msg.what) {
            case 6:
                // An index past the end of albumList drops the message without touching the view;
                // for example, arg1 5 with five photos returns here.
                if (msg.arg1 >= activity.albumList.size()) {
                    return;
                }
                // Decodes at the activity's display height and width for the controller's user id.
                // A null bitmap leaves the switcher unchanged.
                bitmap = lc.decryptPicWithId(activity.albumList.get(msg.arg1).imageUrl, SinglePhotoActivity1
                        .getDisplayHeight(activity), SinglePhotoActivity1.getDisplayWidth(activity), SinglePhotoActivity1
                        .getController(activity).getUserId());
                if (bitmap != null) {
                    if (bitmap.getWidth() >= SinglePhotoActivity1.getDisplayWidth(activity)) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT);
                        SinglePhotoActivity1.getImageSwitcher(activity).setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT);
                        SinglePhotoActivity1.getImageSwitcher(activity).setLayoutParams(layoutParams);
                    }
                    drawable = new BitmapDrawable(bitmap);
                    SinglePhotoActivity1.getImageSwitcher(activity).setImageDrawable(drawable);
                    // Each displayed bitmap joins the activity's queue so the stop paths of
                    // messages 9 and 10 can recycle it.
                    SinglePhotoActivity1.getBitmaps(activity).add(bitmap);
                }
                break;
            case 7:
                activity.removeCurrentPhoto();
                break;
            case 10:
                if (SinglePhotoActivity1.isRepeatEnabled(activity)) {
                    // Wraps to the start when the play position has not moved past the previous
                    // position. For example, play 3 and previous 3 resets the position, pager
                    // position and switcher position to 0.
                    if (SinglePhotoActivity1.getPlayPosition(activity) <= SinglePhotoActivity1.getPrevPosition
                            (activity)) {
                        SinglePhotoActivity1.setPosition(activity, 0);
                        SinglePhotoActivity1.setPagerPosition(activity, SinglePhotoActivity1.getPosition(activity));
                        SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition
                                (activity));
                    }

                    // Only entry types "1" and "3" load a photo on a step; other types show
                    // nothing new but still reach the getPositionAndIncrement call below.
                    if (activity.entryType.equals("1") || activity.entryType.equals("3")) {
                        bitmap = lc.decryptPicWithId(
                                activity.albumList.get(SinglePhotoActivity1.getPosition(activity)).imageUrl,
                                SinglePhotoActivity1.getDisplayHeight(activity), SinglePhotoActivity1
                                        .getDisplayWidth(activity), SinglePhotoActivity1
                                        .getController(activity).getUserId());
                    } else {
                        bitmap = null;
                    }

                    if (bitmap != null) {
                        if (bitmap.getWidth() >= SinglePhotoActivity1.getDisplayWidth(activity)) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                    .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                    RelativeLayout.LayoutParams.FILL_PARENT);
                            SinglePhotoActivity1.getImageSwitcher(activity).setLayoutParams(layoutParams);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                    .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                    RelativeLayout.LayoutParams.FILL_PARENT);
                            SinglePhotoActivity1.getImageSwitcher(activity).setLayoutParams(layoutParams);
                        }
                        drawable = new BitmapDrawable(bitmap);
                        SinglePhotoActivity1.getImageSwitcher(activity).setImageDrawable(drawable);
                        SinglePhotoActivity1.getBitmaps(activity).add(bitmap);
                    }
                    // Runs after the load, so any position change it makes applies to the next
                    // step rather than to the photo just shown. Its return value is not read.
                    SinglePhotoActivity1.getPositionAndIncrement(activity);
                } else {
                    SinglePhotoActivity1.getSlideTimer(activity).cancel();
                    SinglePhotoActivity1.getPendingPages(activity).clear();
                    SinglePhotoActivity1.setPosition(activity, 0);
                    SinglePhotoActivity1.setPagerPosition(activity, SinglePhotoActivity1.getPosition(activity));
                    SinglePhotoActivity1.setSwitcherShowing(activity, false);

                    // The switcher's children and the switcher itself are hidden, and the pager
                    // and layouts shown, before any bitmap is recycled. Android fails when a
                    // visible view draws a recycled bitmap.
                    for (int i = 0; i < SinglePhotoActivity1.getImageSwitcher(activity).getChildCount(); i++) {
                        SinglePhotoActivity1.getImageSwitcher(activity).getChildAt(i).setVisibility(View.GONE);
                    }
                    SinglePhotoActivity1.getTopLayout(activity).setVisibility(View.VISIBLE);
                    SinglePhotoActivity1.getBottomLayout(activity).setVisibility(View.VISIBLE);
                    SinglePhotoActivity1.getImageSwitcher(activity).setVisibility(View.GONE);
                    SinglePhotoActivity1.getPager(activity).setVisibility(View.VISIBLE);

                    // poll removes each bitmap as it is recycled, so the queue ends empty and the
                    // loop stops. An already empty queue skips the loop.
                    while (SinglePhotoActivity1.getBitmaps(activity).size() > 0) {
                        BitmapUtils2.recycleBitmap(SinglePhotoActivity1.getBitmaps(activity).poll());
                    }
                }
                break;
            // Same stop sequence as message 10 without repeat, except that the position and pager
            // position are left unchanged.
            case 9:
                SinglePhotoActivity1.getSlideTimer(activity).cancel();
                SinglePhotoActivity1.getPendingPages(activity).clear();
                SinglePhotoActivity1.setSwitcherShowing(activity, false);

                for (int i = 0; i < SinglePhotoActivity1.getImageSwitcher(activity).getChildCount(); i++) {
                    SinglePhotoActivity1.getImageSwitcher(activity).getChildAt(i).setVisibility(View.GONE);
                }
                SinglePhotoActivity1.getTopLayout(activity).setVisibility(View.VISIBLE);
                SinglePhotoActivity1.getBottomLayout(activity).setVisibility(View.VISIBLE);
                SinglePhotoActivity1.getImageSwitcher(activity).setVisibility(View.GONE);
                SinglePhotoActivity1.getPager(activity).setVisibility(View.VISIBLE);

                while (SinglePhotoActivity1.getBitmaps(activity).size() > 0) {
                    BitmapUtils2.recycleBitmap(SinglePhotoActivity1.getBitmaps(activity).poll());
                }
                break;
            case 12:
                // A finishing activity drops the message, so neither the dialog nor the video
                // player is touched.
                if (activity.isFinishing()) {
                    return;
                }
                if (SinglePhotoActivity1.getLoadingDialog(activity) != null) {
                    if (SinglePhotoActivity1.getLoadingDialog(activity).isShowing()) {
                        SinglePhotoActivity1.getLoadingDialog(activity).dismiss();
                    }
                }

                Logger.info("SinglePhotoActivity1", "begin play video!!");
                try {
                    // The activity's video path is wrapped in a File and passed with 11. Any
                    // exception is logged rather than thrown, so it does not escape the handler.
                    VideoUtil.playVideo(activity, new File(SinglePhotoActivity1.getVideoPath(activity)), 11);
                } catch (Exception e) {
                    Logger.info("SinglePhotoActivity1", "play video exception e:" + e.toString());
                }
                break;
        }

    }

}
