/*
 * Timer step for the PhotoSwitcher slideshow. Each run frees the oldest queued bitmap when more
 * than one is queued, then tells the switcher's handler which photo to show next or that playback
 * has ended. Random mode draws unplayed indexes from startIndex upward and records them in the
 * played set; sequential mode sends currentIndex as it is. Either way, advanceIndex moves the
 * counter after each photo message. Only play types "1" and "3" produce a message; other types get
 * only the bitmap cleanup.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.os.Message;

import java.util.Random;
import java.util.TimerTask;

import app.util.Logger;
import ws.cysano.im.ui.albums.PhotoSwitcher;

public class SlideshowTask extends TimerTask {
    /**
     * The switcher whose queue, indexes, flags and handler every run reads and changes through its
     * static accessors.
     */
    public final PhotoSwitcher switcher;

    public SlideshowTask(PhotoSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void run() {
        // Polling only while more than one bitmap remains means each tick frees at most the oldest
        // one, and the queue never drops below one.
        if (PhotoSwitcher.getBitmapQueue(switcher).size() > 1) {
            Bitmap bitmap = PhotoSwitcher.getBitmapQueue(switcher).poll();
            bitmap.recycle();
        }

        // Random play is checked first; within it, the loop flag only decides the end-of-list
        // message.
        if (PhotoSwitcher.isRandomPlay(switcher)) {
            Logger.debug("play type:", "随机播放");
            if (PhotoSwitcher.getPlayType(switcher).equals("1") || PhotoSwitcher.getPlayType(switcher).equals("3")) {
                // The case 0 and default branches run identical steps, so the current index
                // matters only through the bounds checks.
                switch (PhotoSwitcher.getCurrentIndex(switcher)) {
                    case 0:
                        if (PhotoSwitcher.getCurrentIndex(switcher) <= PhotoSwitcher.getPhotoList(switcher)
                                .size() - 1) {
                            int listSize = PhotoSwitcher.getPhotoList(switcher).size();
                            // pick a random index from the start index on that has not been shown yet
                            int index;
                            do {
                                // Draws until it hits an index from startIndex to size - 1 that is
                                // not yet in the played set; for example, size 5, startIndex 2 and
                                // played {3} accept only 2 or 4. Math.abs(Integer.MIN_VALUE) stays
                                // negative, which falls below a non-negative startIndex and is
                                // redrawn.
                                index = Math.abs(new Random().nextInt()) % listSize;
                            } while (index < PhotoSwitcher.getStartIndex(switcher) ||
                                    PhotoSwitcher.getPlayedIndexes(switcher).contains(index));

                            // Recording the pick before sending keeps later draws from repeating
                            // it.
                            PhotoSwitcher.getPlayedIndexes(switcher).add(index);
                            Message message = switcher.handler.obtainMessage();
                            message.what = 6;
                            // Message 6 carries the chosen photo index in arg1.
                            message.arg1 = index;
                            switcher.handler.sendMessage(message);
                            PhotoSwitcher.advanceIndex(switcher);
                        } else if (PhotoSwitcher.getCurrentIndex(switcher) > PhotoSwitcher
                                .getPhotoList(switcher).size() - 1) {
                            // Past the end of the list, random mode sends 7 without loop play and
                            // 9 with it.
                            if (!PhotoSwitcher.isLoopPlay(switcher)) {
                                Message message = switcher.handler.obtainMessage();
                                message.what = 7;
                                switcher.handler.sendMessage(message);
                            } else {
                                Message message = switcher.handler.obtainMessage();
                                message.what = 9;
                                switcher.handler.sendMessage(message);
                            }
                        }

                        break;
                    default:
                        if (PhotoSwitcher.getCurrentIndex(switcher) <= PhotoSwitcher.getPhotoList(switcher)
                                .size() - 1) {
                            int listSize = PhotoSwitcher.getPhotoList(switcher).size();
                            // pick a random index from the start index on that has not been shown yet
                            int index;
                            do {
                                index = Math.abs(new Random().nextInt()) % listSize;
                            } while (index < PhotoSwitcher.getStartIndex(switcher) ||
                                    PhotoSwitcher.getPlayedIndexes(switcher).contains(index));

                            PhotoSwitcher.getPlayedIndexes(switcher).add(index);
                            Message message = switcher.handler.obtainMessage();
                            message.what = 6;
                            message.arg1 = index;
                            switcher.handler.sendMessage(message);
                            PhotoSwitcher.advanceIndex(switcher);
                        } else if (PhotoSwitcher.getCurrentIndex(switcher) > PhotoSwitcher
                                .getPhotoList(switcher).size() - 1) {
                            if (!PhotoSwitcher.isLoopPlay(switcher)) {
                                Message message = switcher.handler.obtainMessage();
                                message.what = 7;
                                switcher.handler.sendMessage(message);
                            } else {
                                Message message = switcher.handler.obtainMessage();
                                message.what = 9;
                                switcher.handler.sendMessage(message);
                            }
                        }
                }
            }
        } else {
            // In sequential mode the loop flag changes only the log text; both branches send the
            // same messages.
            if (PhotoSwitcher.isLoopPlay(switcher)) {
                Logger.debug("play type:", "不随机循环播放");
                if (PhotoSwitcher.getPlayType(switcher).equals("1") || PhotoSwitcher.getPlayType(switcher).equals("3")) {
                    // With 3 photos, an index of 0, 1 or 2 sends message 6 with that index, and an
                    // index of 3 sends 7.
                    if (PhotoSwitcher.getCurrentIndex(switcher) == PhotoSwitcher.getPhotoList(switcher).size()) {
                        Message message = switcher.handler.obtainMessage();
                        message.what = 7;
                        switcher.handler.sendMessage(message);
                    } else {
                        Message message = switcher.handler.obtainMessage();
                        message.what = 6;
                        // Sequential play shows photos in list order from wherever currentIndex
                        // stands.
                        message.arg1 = PhotoSwitcher.getCurrentIndex(switcher);
                        switcher.handler.sendMessage(message);
                        PhotoSwitcher.advanceIndex(switcher);
                    }
                }
            } else {
                Logger.debug("play type:", "不随机不循环播放");
                if (PhotoSwitcher.getPlayType(switcher).equals("1") || PhotoSwitcher.getPlayType(switcher).equals("3")) {
                    if (PhotoSwitcher.getCurrentIndex(switcher) == PhotoSwitcher.getPhotoList(switcher).size()) {
                        Message message = switcher.handler.obtainMessage();
                        message.what = 7;
                        switcher.handler.sendMessage(message);
                    } else {
                        Message message = switcher.handler.obtainMessage();
                        message.what = 6;
                        message.arg1 = PhotoSwitcher.getCurrentIndex(switcher);
                        switcher.handler.sendMessage(message);
                        PhotoSwitcher.advanceIndex(switcher);
                    }
                }
            }
        }
    }
}
