/*
 * Handles messages that load one photo at a time into a PhotoSwitcher's image view and keeps each
 * loaded bitmap in the switcher's bitmap collection. Message 7 resets the positions and shows one
 * photo while the switcher is active; otherwise it cancels the slide timer, clears the used
 * indices and finishes the switcher. Message 9 resets the positions and shows a photo picked at
 * random. Messages 1, 6 and 8 show the photo at msg.arg1. Album-list photos (entry types "1" and
 * "3") go through LocalCrypto.decryptPicWithId at display size. Visible-album photos (type "2")
 * are read from disk with a bounds pass followed by a subsampled decode.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import java.util.Random;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.albums.PhotoSwitcher;

/**
 * Holds no state of its own beyond the switcher and reads everything through PhotoSwitcher's
 * static accessors, so each message sees the switcher's lists, sizes and entry type as they are at
 * handling time.
 */
public class PhotoSwitcherHandler extends Handler {

    private final PhotoSwitcher switcher;

    public PhotoSwitcherHandler(final PhotoSwitcher switcher) {
        this.switcher = switcher;
    }

    /**
     * Codes other than 1, 6, 7, 8 and 9 are ignored. Where msg.arg1 is used as a list index, it
     * must lie within that list's bounds.
     */
    @Override
    public void handleMessage(Message msg) {

        String lastImagePath;
        BitmapFactory.Options opts;
        BitmapDrawable drawable;

        switch (msg.what) {
            case 7:
                // An inactive switcher takes the else branch below, which tears the slideshow down
                // instead of loading anything.
                if (PhotoSwitcher.isActive(switcher)) {
                    // Position is set first because play position is copied from it on the next
                    // line, so both end at 0.
                    PhotoSwitcher.setPosition(switcher, 0);
                    PhotoSwitcher.setPlayPosition(switcher, PhotoSwitcher.getPosition(switcher));

                    // Entry types "1" and "3" read the album list through LocalCrypto, and "2"
                    // reads the visible-album list from disk. Any other type loads nothing but
                    // keeps the reset positions.
                    if (PhotoSwitcher.getEntryType(switcher).equals("1") || PhotoSwitcher.getEntryType(switcher).equals(
                            "3")) {
                        lastImagePath = PhotoSwitcher.getAlbumList(switcher).get(msg.arg1).imageUrl;
                        // The display height, display width and current user id from AppState go
                        // to decryptPicWithId. A null result skips the display, the bitmap
                        // tracking and the page-change notice.
                        Bitmap bitmap = new LocalCrypto().decryptPicWithId(lastImagePath, PhotoSwitcher.getDisplayHeight
                                (switcher), PhotoSwitcher.getDisplayWidth(switcher), AppState.getInstance().getUserId());
                        if (bitmap != null) {
                            if (bitmap.getWidth() >= PhotoSwitcher.getDisplayWidth(switcher)) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                        .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                        RelativeLayout.LayoutParams.FILL_PARENT);
                                PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                            } else {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                        .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                        RelativeLayout.LayoutParams.FILL_PARENT);
                                PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                            }
                            BitmapDrawable photoDrawable = new BitmapDrawable(bitmap);
                            PhotoSwitcher.getImageView(switcher).setImageDrawable(photoDrawable);
                            // notifyPageChanged runs here only after a bitmap was actually shown.
                            PhotoSwitcher.getBitmaps(switcher).add(bitmap);
                            PhotoSwitcher.notifyPageChanged(switcher);
                        }

                    } else if (PhotoSwitcher.getEntryType(switcher).equals("2")) {
                        // This branch always shows the first visible album, whatever msg.arg1
                        // holds.
                        lastImagePath = PhotoSwitcher.getVisibleAlbums(switcher).get(0).filePath;
                        opts = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeFile only fills outWidth and
                        // outHeight without allocating pixels. The flag is cleared afterwards so
                        // the second decode returns a bitmap instead of null.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(lastImagePath, opts);
                        opts.inJustDecodeBounds = false;

                        int displayWidth = PhotoSwitcher.getDisplayWidth(switcher);
                        int imageWidth = opts.outWidth;
                        // The subsample factor is the integer part of image width over display
                        // width. For example, a 3000-pixel-wide photo on a 1080-pixel display
                        // gives 2.77, which truncates to 2.
                        int scaleNum = (int) ((float) imageWidth / displayWidth);
                        // A photo narrower than the display truncates to 0 (for example 800 over
                        // 1080), and a failed bounds pass leaves outWidth at -1, which also
                        // truncates to 0. Both are raised to 1, meaning no subsampling.
                        if (scaleNum <= 0) {
                            scaleNum = 1;
                        }
                        opts.inSampleSize = scaleNum;
                        // inPurgeable lets older Android versions reclaim the pixel memory under
                        // pressure; newer versions ignore it.
                        opts.inPurgeable = true;

                        Bitmap bitmap = BitmapFactory.decodeFile(lastImagePath, opts);

                        if (bitmap != null) {
                            if (bitmap.getWidth() >= PhotoSwitcher.getDisplayWidth(switcher)) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                        .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                        RelativeLayout.LayoutParams.FILL_PARENT);
                                PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                            } else {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                        .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                        RelativeLayout.LayoutParams.FILL_PARENT);
                                PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                            }

                            drawable = new BitmapDrawable(bitmap);
                            PhotoSwitcher.getImageView(switcher).setImageDrawable(drawable);

                            PhotoSwitcher.getBitmaps(switcher).add(bitmap);
                            PhotoSwitcher.notifyPageChanged(switcher);
                        }
                    }
                } else if (!PhotoSwitcher.isActive(switcher)) {
                    // Tear-down for an inactive switcher: the slide timer is cancelled and the
                    // used indices forgotten before the switcher is finished.
                    PhotoSwitcher.getSlideTimer(switcher).cancel();
                    PhotoSwitcher.getUsedPositions(switcher).clear();
                    switcher.finish();
                }
                break;
            case 9:
                // Unlike message 7, this path does not check isActive and ignores msg.arg1,
                // choosing the index at random instead.
                PhotoSwitcher.setPosition(switcher, 0);
                PhotoSwitcher.setPlayPosition(switcher, PhotoSwitcher.getPosition(switcher));

                // Because the set is emptied here, the draw below starts from an empty history,
                // and the chosen index is the set's only entry afterwards.
                PhotoSwitcher.getUsedPositions(switcher).clear();

                // count stays 0 for entry types other than "1", "2" and "3". The draw below needs
                // count to be greater than the start index, otherwise no index can qualify.
                int count = 0;
                if (PhotoSwitcher.getEntryType(switcher).equals("1") || PhotoSwitcher.getEntryType(switcher).equals("3")) {
                    count = PhotoSwitcher.getAlbumList(switcher).size();
                } else if (PhotoSwitcher.getEntryType(switcher).equals("2")) {
                    count = PhotoSwitcher.getVisibleAlbums(switcher).size();
                }

                int result;

                // pick a random index from the start index on that has not been used yet
                do {
                    // Math.abs of the random int modulo count falls in 0..count-1, and draws below
                    // the start index are redrawn. For example, with count 5 and start index 2,
                    // draws of 2, 3 or 4 are accepted and 0 or 1 are retried.
                    result = Math.abs((new Random()).nextInt()) % count;
                }
                while (result < PhotoSwitcher.getStartIndex(switcher) || PhotoSwitcher.getUsedPositions(switcher)
                        .contains(result));
                PhotoSwitcher.getUsedPositions(switcher).add(Integer.valueOf(result));

                // The index is taken from the same list whose size gave count, so it stays within
                // that list.
                if (PhotoSwitcher.getEntryType(switcher).equals("1") || PhotoSwitcher.getEntryType(switcher).equals("3")) {
                    String secondImagePath = PhotoSwitcher.getAlbumList(switcher).get(result).imageUrl;
                    Bitmap secondBitmap = new LocalCrypto().decryptPicWithId(secondImagePath, PhotoSwitcher.getDisplayHeight
                            (switcher), PhotoSwitcher.getDisplayWidth(switcher), AppState.getInstance().getUserId());
                    if (secondBitmap != null) {
                        if (secondBitmap.getWidth() >= PhotoSwitcher.getDisplayWidth(switcher)) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                    .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                    RelativeLayout.LayoutParams.FILL_PARENT);
                            PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                    .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                    RelativeLayout.LayoutParams.FILL_PARENT);
                            PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                        }
                        BitmapDrawable photoDrawable = new BitmapDrawable(secondBitmap);
                        PhotoSwitcher.getImageView(switcher).setImageDrawable(photoDrawable);
                        PhotoSwitcher.getBitmaps(switcher).add(secondBitmap);

                    }
                } else if (PhotoSwitcher.getEntryType(switcher).equals("2")) {
                    String photoEncPath = PhotoSwitcher.getVisibleAlbums(switcher).get(result).filePath;

                    // This is the same two-pass bounds-then-subsample decode as message 7's
                    // visible-album path. For example, a 2160-wide image on a 1080-wide display
                    // decodes at half width.
                    BitmapFactory.Options opts0 = new BitmapFactory.Options();
                    opts0.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoEncPath, opts0);
                    opts0.inJustDecodeBounds = false;

                    int displayWidth = PhotoSwitcher.getDisplayWidth(switcher);
                    int imageWidth = opts0.outWidth;
                    int scaleNum = (int) ((float) imageWidth / displayWidth);
                    if (scaleNum <= 0) {
                        scaleNum = 1;
                    }
                    opts0.inSampleSize = scaleNum;
                    opts0.inPurgeable = true;

                    Bitmap bitmap = BitmapFactory.decodeFile(photoEncPath, opts0);

                    if (bitmap != null) {
                        if (bitmap.getWidth() >= PhotoSwitcher.getDisplayWidth(switcher)) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                    .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                    RelativeLayout.LayoutParams.FILL_PARENT);
                            PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                    .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                    RelativeLayout.LayoutParams.FILL_PARENT);
                            PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                        }
                        BitmapDrawable photoDrawable = new BitmapDrawable(bitmap);
                        PhotoSwitcher.getImageView(switcher).setImageDrawable(photoDrawable);
                        PhotoSwitcher.getBitmaps(switcher).add(bitmap);
                    }
                }
                // Unlike message 7, the page-change notice is sent whether or not a bitmap was
                // decoded.
                PhotoSwitcher.notifyPageChanged(switcher);
                break;
            case 1:
            case 6:
                // Messages 1 and 6 always read the album list at msg.arg1, whatever the entry
                // type. No page-change notice follows the display.
                String photoEncPath = PhotoSwitcher.getAlbumList(switcher).get(msg.arg1).imageUrl;
                Bitmap photoBitmap = new LocalCrypto().decryptPicWithId(photoEncPath, PhotoSwitcher.getDisplayHeight(switcher),
                        PhotoSwitcher.getDisplayWidth(switcher), AppState.getInstance().getUserId());
                if (photoBitmap != null) {
                    if (photoBitmap.getWidth() >= PhotoSwitcher.getDisplayWidth(switcher)) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT);
                        PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT);
                        PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                    }
                    BitmapDrawable photoDrawable = new BitmapDrawable(photoBitmap);
                    PhotoSwitcher.getImageView(switcher).setImageDrawable(photoDrawable);

                    PhotoSwitcher.getBitmaps(switcher).add(photoBitmap);
                }
                break;
            case 8:
                // Message 8 always reads the visible-album list at msg.arg1 and uses the same
                // width-based subsampling as above. No page-change notice follows.
                String imagePath = PhotoSwitcher.getVisibleAlbums(switcher).get(msg.arg1).filePath;
                final BitmapFactory.Options opts02 = new BitmapFactory.Options();
                opts02.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, opts02);
                opts02.inJustDecodeBounds = false;

                int displayWidth = PhotoSwitcher.getDisplayWidth(switcher);
                int imageWidth = opts02.outWidth;
                int scaleNum = (int) ((float) imageWidth / displayWidth);
                if (scaleNum <= 0) {
                    scaleNum = 1;
                }
                opts02.inSampleSize = scaleNum;
                opts02.inPurgeable = true;

                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts02);

                if (bitmap != null) {
                    if (bitmap.getWidth() >= PhotoSwitcher.getDisplayWidth(switcher)) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT);
                        PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                .LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT);
                        PhotoSwitcher.getImageView(switcher).setLayoutParams(layoutParams);
                    }
                    BitmapDrawable photoDrawable = new BitmapDrawable(bitmap);
                    PhotoSwitcher.getImageView(switcher).setImageDrawable(photoDrawable);
                    PhotoSwitcher.getBitmaps(switcher).add(bitmap);
                }
                break;
        }
    }

}
