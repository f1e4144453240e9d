/*
 * Runs on each Timer tick, off the UI thread, to choose the next photo of the single-photo screen
 * and post it to the activity's handler. It first recycles the oldest queued bitmap while more
 * than one is queued. Then, only for entry types 1 and 3, it either walks positions in order,
 * using the position, previous position and play position kept on the activity, or picks a random
 * index not yet in the pending-pages set. Message 6 carries the chosen index in arg1, and the
 * switcher position is set to the index chosen.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.os.Message;

import java.util.Random;
import java.util.TimerTask;

import app.util.Logger;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;

public class SlideshowTimerTask extends TimerTask {
    public final SinglePhotoActivity1 activity;

    public SlideshowTimerTask(SinglePhotoActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // release the oldest bitmap while more than one is queued
        if (SinglePhotoActivity1.getBitmaps(activity).size() > 1) {
            // Only one bitmap is released per tick, the head of the queue, so at least one stays.
            Bitmap bitmap = SinglePhotoActivity1.getBitmaps(activity).poll();
            bitmap.recycle();
        }

        // A false flag gives the ordered walk below; a true flag gives the random order in the
        // else branch.
        if (!SinglePhotoActivity1.isSlideShowEnabled(activity)) {
            if (activity.entryType.equals("1") || activity.entryType.equals("3")) {

                // Play position not past the previous position: show the current index and
                // advance, or, once the index has run past the list, send 10 a second later
                // without moving.
                if (SinglePhotoActivity1.getPlayPosition(activity) <= SinglePhotoActivity1.getPrevPosition(activity)) {

                    // E.g. with 5 photos and position 4, this sends 6 with arg1 4 and leaves
                    // position at 5; the next tick sends 10 after 1000 ms.
                    if (SinglePhotoActivity1.getPosition(activity) == activity.albumList.size()) {

                        Message msg = activity.handler.obtainMessage();
                        msg.what = 10;
                        activity.handler.sendMessageDelayed(msg, 1000);
                        SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition(activity));
                    } else {
                        Message msg = activity.handler.obtainMessage();
                        msg.what = 6;
                        msg.arg1 = SinglePhotoActivity1.getPosition(activity);
                        activity.handler.sendMessage(msg);
                        SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition(activity));
                        SinglePhotoActivity1.getPositionAndIncrement(activity);
                    }

                } else {
                    Logger.info("***********" + SinglePhotoActivity1.getPosition(activity),
                            "^^^^^^^^^^^^^^^^" + SinglePhotoActivity1.getPrevPosition(activity));
                    if (SinglePhotoActivity1.getPosition(activity) == activity.albumList.size()) {
                        // Running past the end wraps to index 0, which is shown and not advanced.
                        SinglePhotoActivity1.setPosition(activity, 0);
                        Message msg = activity.handler.obtainMessage();
                        msg.what = 6;
                        msg.arg1 = SinglePhotoActivity1.getPosition(activity);
                        activity.handler.sendMessage(msg);
                        SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition(activity));
                    } else if (SinglePhotoActivity1.getPosition(activity) == SinglePhotoActivity1.getPrevPosition(activity)) {
                        // At the previous position, 10 is sent at once with the index and nothing
                        // advances.
                        Message msg = activity.handler.obtainMessage();
                        msg.what = 10;
                        msg.arg1 = SinglePhotoActivity1.getPosition(activity);
                        activity.handler.sendMessage(msg);
                        SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition(activity));
                    } else if (SinglePhotoActivity1.getPosition(activity) < SinglePhotoActivity1.getPrevPosition(activity)) {
                        // Below the previous position the index is advanced first and then shown,
                        // e.g. previous 3 and position 1 shows 2.
                        SinglePhotoActivity1.incrementPosition(activity);

                        Message msg = activity.handler.obtainMessage();
                        msg.what = 6;
                        msg.arg1 = SinglePhotoActivity1.getPosition(activity);
                        activity.handler.sendMessage(msg);
                        SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition(activity));

                    } else if (SinglePhotoActivity1.getPosition(activity) > SinglePhotoActivity1.getPrevPosition(activity)) {
                        // Above it the order flips: the current index is shown, then advanced.
                        Message msg = activity.handler.obtainMessage();
                        msg.what = 6;
                        msg.arg1 = SinglePhotoActivity1.getPosition(activity);
                        activity.handler.sendMessage(msg);
                        SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition(activity));
                        SinglePhotoActivity1.incrementPosition(activity);
                    }
                }
            }

        } else {
            if (activity.entryType.equals("1") || activity.entryType.equals("3")) {
                // pendingPages holds the indexes already shown in this round; a size short of the
                // list's means some remain.
                if (SinglePhotoActivity1.getPendingPages(activity).size() != activity.albumList.size()) {
                    // show a random photo
                    int listSize = activity.albumList.size();

                    int position;
                    while (true) {
                        // Random values are drawn until one maps to an index not yet shown; abs
                        // then modulo gives the index, e.g. -7 with 5 photos gives 2.
                        int val = new Random().nextInt();
                        position = Math.abs(val) % listSize;
                        if (!SinglePhotoActivity1.getPendingPages(activity).contains(position)) {
                            break;
                        }
                    }
                    SinglePhotoActivity1.setPosition(activity, position);
                    SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition(activity));

                    // mark as displayed
                    SinglePhotoActivity1.getPendingPages(activity).add(position);

                    Message msg = activity.handler.obtainMessage();
                    msg.what = 6;
                    msg.arg1 = position;
                    activity.handler.sendMessage(msg);
                } else {
                    if (!SinglePhotoActivity1.isRepeatEnabled(activity)) {
                        // all photos shown and repeat disabled, stop
                        Message stopMsg = activity.handler.obtainMessage();
                        // Message 9 is sent once the round is complete and repeat is off; the set
                        // isn't cleared, so each later tick sends 9 again.
                        stopMsg.what = 9;
                        activity.handler.sendMessage(stopMsg);

                    } else {
                        // all photos shown and repeat enabled, start over
                        SinglePhotoActivity1.getPendingPages(activity).clear();
                        // show a random photo
                        Random random = new Random();
                        // A new round starts from an empty set, so this first pick needs no
                        // unshown check and may repeat the photo shown last.
                        int listSize = activity.albumList.size();
                        int val = random.nextInt();
                        int position = Math.abs(val) % listSize;
                        SinglePhotoActivity1.setPosition(activity, position);
                        SinglePhotoActivity1.setSwitcherPosition(activity, SinglePhotoActivity1.getPosition(activity));

                        // mark as displayed
                        SinglePhotoActivity1.getPendingPages(activity).add(position);

                        Message msg = activity.handler.obtainMessage();
                        msg.what = 6;
                        msg.arg1 = position;
                        activity.handler.sendMessage(msg);
                    }
                }

            }

        }

    }
}
