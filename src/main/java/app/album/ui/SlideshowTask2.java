/*
 * Timer step of the album slideshow. Each run first frees the oldest cached bitmap once more than
 * one is queued. It then posts message 6 with the next slide's index, message 7 to stop, or
 * message 9 when loop play is on and a random pass is done. In order mode the slide index walks
 * the list; in random mode it counts shown slides, while a set of used positions prevents repeats.
 */
package app.album.ui;

import android.graphics.Bitmap;
import android.os.Message;

import java.util.Random;
import java.util.TimerTask;

import app.util.BitmapUtils2;
import ws.cysano.im.ui.albums.AlbumDataListActivity;

public class SlideshowTask2 extends TimerTask {
	public final AlbumDataListActivity activity;

	public SlideshowTask2(AlbumDataListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message message;
		if (AlbumDataListActivity.getRecycledBitmaps(activity).size() > 1) {
			Bitmap bitmap = AlbumDataListActivity.getRecycledBitmaps(activity).poll();
			BitmapUtils2.recycleBitmap(bitmap);
		}

		if (!AlbumDataListActivity.isRandomOrder(activity)) {
			if (AlbumDataListActivity.getSlideIndex(activity) >= AlbumDataListActivity.getAlbumDataList(activity).size()) {
				message = activity.handler.obtainMessage();
				message.what = 7;
				activity.handler.sendMessage(message);
			} else {
				message = activity.handler.obtainMessage();
				message.what = 6;
				message.arg1 = AlbumDataListActivity.getSlideIndex(activity);
				activity.handler.sendMessage(message);
				AlbumDataListActivity.getAndIncrementSlideIndex(activity);
			}
		} else if (AlbumDataListActivity.getSlideIndex(activity) <= AlbumDataListActivity.getAlbumDataList(activity).size() - 1) {
			int max = AlbumDataListActivity.getAlbumDataList(activity).size();
			int position;
			while (true) {
				// Draws until it finds a position at or after the start index that has not been
				// shown; with list size 5 and start 2, only 2, 3 and 4 qualify.
				position = Math.abs(new Random().nextInt()) % max;
				if (position >= AlbumDataListActivity.getStartIndex(activity) && !AlbumDataListActivity.getRandomPositions(activity).contains(position)) {
					break;
				}
			}
			AlbumDataListActivity.getRandomPositions(activity).add(position);
			message = activity.handler.obtainMessage();
			message.what = 6;
			message.arg1 = position;
			activity.handler.sendMessage(message);
			AlbumDataListActivity.getAndIncrementSlideIndex(activity);
		} else {
			if (!AlbumDataListActivity.isLoopPlay(activity)) {
				message = activity.handler.obtainMessage();
				message.what = 7;
				activity.handler.sendMessage(message);
			} else {
				message = activity.handler.obtainMessage();
				message.what = 9;
				activity.handler.sendMessage(message);
			}
		}
	}
}
