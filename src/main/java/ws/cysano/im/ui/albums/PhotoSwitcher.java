package ws.cysano.im.ui.albums;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

import app.album.ui.PhotoSwitcherHandler;
import app.album.ui.SlideshowTask;
import app.core.AppState;
import app.settings.SlideSettings;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.view.BaseActivity;

/**
 * Full-screen slideshow over one list: albumList (extra "datas") for entry types "1" and "3",
 * visibleAlbums for "2". SlideshowTask picks the steps and posts them to handler, which draws
 * them into imageView. The play type is the entry type, the current index is position, the
 * played indexes are usedPositions and the bitmap queue is bitmaps, under either accessor name.
 */
public class PhotoSwitcher extends BaseActivity {
	public String entryType;
	public ArrayList<AlbumData> albumList = new ArrayList<AlbumData>();
	public ArrayList<VisibleAlbumData> visibleAlbums = new ArrayList<VisibleAlbumData>();
	public ImageView imageView;
	public int displayWidth;
	public int displayHeight;
	public int position;
	/** Random picks below it are drawn again. */
	public int startIndex;
	public ArrayList<Integer> usedPositions = new ArrayList<Integer>();
	public LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
	public boolean randomPlay;
	public boolean loopPlay;
	/** Set while the screen shows: the end of a round then starts again instead of closing. */
	public boolean active;
	public Timer slideTimer;
	public Handler handler = new PhotoSwitcherHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;

		Bundle extras = getIntent().getExtras();
		entryType = extras == null ? null : extras.getString("entryType");
		if (entryType == null) {
			entryType = "1";
		}
		ArrayList<AlbumData> datas = extras == null ? null
				: extras.<AlbumData>getParcelableArrayList("datas");
		if (datas != null) {
			albumList = datas;
		}

		SlideSettings settings = AppState.getInstance().getSlideshow();
		loopPlay = settings.flagOne;
		randomPlay = settings.flagTwo;
		int interval = Math.max(1, settings.durationIndex) * 1000;
		slideTimer = new Timer("PhotoSwitcherTimer");
		slideTimer.schedule(new SlideshowTask(this), 200, interval);
	}

	@Override
	public void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	public void onPause() {
		active = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (slideTimer != null) {
			slideTimer.cancel();
		}
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
		super.onDestroy();
	}

	/** Shows which slide of how many is on screen, in the title. */
	public static void notifyPageChanged(PhotoSwitcher switcher) {
		int count = "2".equals(switcher.entryType) ? switcher.visibleAlbums.size()
				: switcher.albumList.size();
		switcher.setTitle(Math.min(switcher.position + 1, count) + "/" + count);
	}

	public static String getEntryType(PhotoSwitcher switcher) {
		return switcher.entryType;
	}

	public static String getPlayType(PhotoSwitcher switcher) {
		return switcher.entryType;
	}

	public static ArrayList<AlbumData> getAlbumList(PhotoSwitcher switcher) {
		return switcher.albumList;
	}

	public static ArrayList<AlbumData> getPhotoList(PhotoSwitcher switcher) {
		return switcher.albumList;
	}

	public static ArrayList<VisibleAlbumData> getVisibleAlbums(PhotoSwitcher switcher) {
		return switcher.visibleAlbums;
	}

	public static ImageView getImageView(PhotoSwitcher switcher) {
		return switcher.imageView;
	}

	public static int getDisplayWidth(PhotoSwitcher switcher) {
		return switcher.displayWidth;
	}

	public static int getDisplayHeight(PhotoSwitcher switcher) {
		return switcher.displayHeight;
	}

	public static int getPosition(PhotoSwitcher switcher) {
		return switcher.position;
	}

	public static void setPosition(PhotoSwitcher switcher, int position) {
		switcher.position = position;
	}

	public static int getCurrentIndex(PhotoSwitcher switcher) {
		return switcher.position;
	}

	public static int advanceIndex(PhotoSwitcher switcher) {
		return switcher.position++;
	}

	public static int getStartIndex(PhotoSwitcher switcher) {
		return switcher.startIndex;
	}

	public static void setPlayPosition(PhotoSwitcher switcher, int startIndex) {
		switcher.startIndex = startIndex;
	}

	public static ArrayList<Integer> getUsedPositions(PhotoSwitcher switcher) {
		return switcher.usedPositions;
	}

	public static ArrayList<Integer> getPlayedIndexes(PhotoSwitcher switcher) {
		return switcher.usedPositions;
	}

	public static LinkedList<Bitmap> getBitmaps(PhotoSwitcher switcher) {
		return switcher.bitmaps;
	}

	public static LinkedList<Bitmap> getBitmapQueue(PhotoSwitcher switcher) {
		return switcher.bitmaps;
	}

	public static boolean isRandomPlay(PhotoSwitcher switcher) {
		return switcher.randomPlay;
	}

	public static boolean isLoopPlay(PhotoSwitcher switcher) {
		return switcher.loopPlay;
	}

	public static boolean isActive(PhotoSwitcher switcher) {
		return switcher.active;
	}

	public static Timer getSlideTimer(PhotoSwitcher switcher) {
		return switcher.slideTimer;
	}
}
