/*
 * Drives the album viewer from posted messages: it shows one decrypted image, restarts or stops a
 * slideshow, starts a shuffled slideshow, sets static flags and counts a batch delete forward. All
 * state lives on the activity and is read and written through its static accessors. These cases
 * therefore run on the handler's thread alongside the activity's own updates.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import java.util.Random;

import app.core.callback.LocalCrypto;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.AlbumDataListActivity;

public class AlbumDataListHandler extends Handler {
    public final AlbumDataListActivity activity;

    public AlbumDataListHandler(AlbumDataListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6:
                // arg1 is the index into the activity's album list. The file at that entry's
                // imageUrl is decrypted and scaled to the activity's longSide and shortSide, using
                // the data manager's user id as a string key.
                int index = msg.arg1;
                AlbumData albumData = AlbumDataListActivity.getAlbumDataList(activity).get(index);
                String albumDataPath = albumData.imageUrl;

                LocalCrypto localCrypto = new LocalCrypto();
                Bitmap decryptPic = localCrypto.decryptPic(albumDataPath, activity.longSide, activity.shortSide, String.valueOf(AlbumDataListActivity.getDataManager(activity).getUserId()));

                // A null result from a failed decrypt leaves the switcher showing its current
                // image. A decoded bitmap fills the switcher and is also kept in the activity's
                // recycled-bitmaps list.
                if (decryptPic != null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    AlbumDataListActivity.getImageSwitcher(activity).setLayoutParams(layoutParams);
                    BitmapDrawable bd = new BitmapDrawable(decryptPic);
                    AlbumDataListActivity.getImageSwitcher(activity).setImageDrawable(bd);
                    AlbumDataListActivity.getRecycledBitmaps(activity).add(decryptPic);
                }
                break;
            case 7:
                // Message 7 with loop play on restarts from index 0, shows that slide and then
                // advances the index, so the next step shows slide 1. With loop play off, it stops
                // the slideshow.
                if (AlbumDataListActivity.isLoopPlay(activity)) {
                    AlbumDataListActivity.setSlideIndex(activity, 0);
                    AlbumDataListActivity.setStartIndex(activity, AlbumDataListActivity.getSlideIndex(activity));
                    activity.showSlide(AlbumDataListActivity.getSlideIndex(activity));
                    AlbumDataListActivity.getAndIncrementSlideIndex(activity);
                } else {
                    if (!AlbumDataListActivity.isLoopPlay(activity)) {
                        activity.stopSlideshow();
                    }
                }
                break;
            case 9:
                // Message 9 restarts at 0 with an emptied random-position set, so the first draw
                // is accepted. For example, with size 5 and nextInt -7, abs gives 7 and 7 % 5 = 2,
                // so position 2 is recorded.
                AlbumDataListActivity.setSlideIndex(activity, 0);
                AlbumDataListActivity.setStartIndex(activity, AlbumDataListActivity.getSlideIndex(activity));
                AlbumDataListActivity.getRandomPositions(activity).clear();
                int size = AlbumDataListActivity.getAlbumDataList(activity).size();
                do {
                    index = Math.abs(new Random().nextInt()) % size;
                } while (index < AlbumDataListActivity.getStartIndex(activity) || AlbumDataListActivity.getRandomPositions(activity).contains(index));
                AlbumDataListActivity.getRandomPositions(activity).add(index);
                activity.showSlide(AlbumDataListActivity.getSlideIndex(activity));
                AlbumDataListActivity.getAndIncrementSlideIndex(activity);
                break;
            case 10:
                AlbumDataListActivity.mediaInserted = false;
                break;
            case 11:
                // needReload is static, so it stays set on the class after this activity instance
                // finishes.
                AlbumDataListActivity.needReload = true;
                activity.finish();
                break;
            case 12:
                // Message 12 steps a batch delete, which ends when the count reaches deleteTotal -
                // 1. With deleteTotal 3, the messages at counts 0 and 1 move the count and
                // progress bar to 1 and 2. The message at count 2 closes the dialog, resets the
                // delete state, clears the selection and refreshes.
                if (AlbumDataListActivity.getDeletedCount(activity) >= AlbumDataListActivity.getDeleteTotal(activity) - 1) {
                    if (AlbumDataListActivity.getDeleteDialog(activity) != null) {
                        if (AlbumDataListActivity.getDeleteDialog(activity).isShowing()) {
                            AlbumDataListActivity.getDeleteDialog(activity).dismiss();
                        }
                    }
                    AlbumDataListActivity.setDeleting(activity, false);
                    AlbumDataListActivity.setDeletedCount(activity, 0);
                    AlbumDataListActivity.setDeleteDialog(activity, (CustomDialog) null);
                    AlbumDataListActivity.getSelectedItems(activity).clear();
                    activity.refreshOrFinish();
                } else {
                    // Outside a delete batch, message 12 only refreshes the view or finishes.
                    if (!AlbumDataListActivity.isDeleting(activity)) {
                        activity.refreshOrFinish();
                    } else {
                        AlbumDataListActivity.getAndIncrementDeletedCount(activity);
                        if (activity.progressBar != null) {
                            activity.progressBar.setProgress(AlbumDataListActivity.getDeletedCount(activity));
                        }
                    }
                }
                break;
        }
    }
}
