/*
 * Feeds a ViewPager with encrypted album or chat photos for one of two hosting activities.
 * instantiateItem creates a PhotoView holding a small decrypted thumbnail from getThumbnail. Each
 * time the pager marks a page primary, setPrimaryItem tells the activity and starts a
 * PrimaryPicLoader for that page. loadBitmap decrypts the screen-sized picture and skips a repeat
 * of the position it last served. sourceType picks the path-rewriting rules in both methods, and
 * setAlbums must be called before the pager asks for its count or items, since albums starts null.
 */
package ws.cysano.im.ui.albums.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.imageloader.PagerClickListener;
import app.imageloader.PrimaryPicHandler;
import app.imageloader.PrimaryPicLoader;
import app.image.loader.ThumbnailGenerator;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.albums.SinglePhotoActivity1;
import ws.cysano.im.ui.chat.ChatSinglePhotoActivity;
import ws.cysano.sentry.R;

public class ImagePagerAdapter extends PagerAdapter {
	private static final String TAG = "ImagePagerAdapter";

	public Context context;
	public ArrayList<AlbumData> albums;
	public ViewGroup container;

	public SinglePhotoActivity1 singlePhotoActivity;
	public ChatSinglePhotoActivity chatActivity;
	public String sourceType;
	public PhotoView primaryView = null;

	/**
	 * Last position passed to loadBitmap; it starts at -1 so the first request, even for page 0,
	 * is never treated as a repeat.
	 */
	public int lastLoadedPosition = -1;
	public int countMode, mode;
	public int scrollPosition;

	public static PhotoView getPrimaryView(ImagePagerAdapter adapter) {
		return adapter.primaryView;
	}

	/**
	 * The context must be a SinglePhotoActivity1 or a ChatSinglePhotoActivity. The exact class
	 * name is compared, so any other context, including a subclass, reaches the chat cast and
	 * throws ClassCastException. Chat viewing always uses source type "3".
	 */
	public ImagePagerAdapter(Context context) {
		this.context = context;

		if (context.getClass().getName().equalsIgnoreCase(SinglePhotoActivity1.class.getName())) {
			this.singlePhotoActivity = (SinglePhotoActivity1) context;
			this.sourceType = singlePhotoActivity.entryType;

		} else {
			this.chatActivity = (ChatSinglePhotoActivity) context;
			this.sourceType = "3";
		}
		countMode = 0;
	}

	public static int getLastLoadedPosition(ImagePagerAdapter adapter) {
		return adapter.lastLoadedPosition;
	}

	public static Bitmap loadBitmapFor(ImagePagerAdapter adapter, int position) {
		return adapter.loadBitmap(position);
	}

	public static SinglePhotoActivity1 getSinglePhotoActivity(ImagePagerAdapter adapter) {
		return adapter.singlePhotoActivity;
	}

	public static ChatSinglePhotoActivity getChatActivity(ImagePagerAdapter adapter) {
		return adapter.chatActivity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Logger.debug(TAG, "destroyItem position: " + position);

		// The bitmap is detached before the view leaves the container, so the removed page no
		// longer references it.
		PhotoView photoView = (PhotoView) object;
		photoView.setImageBitmap(null);
		container.removeView((View) object);
	}

	public void setScrollPosition(int position) {
		this.scrollPosition = position;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		Logger.debug(TAG, "finishUpdate");
	}

	@Override
	public int getCount() {
		// countMode 1 limits the pager to a single page whatever the album size.
		if (countMode == 1) {
			return 1;
		} else {
			return albums.size();
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Logger.debug(TAG, "setPrimaryItem position=" + position);
		// The pager can call this repeatedly for the same page, so a new loader thread may start
		// for a position that is already shown.
		PhotoView photoView = (PhotoView) object;
		primaryView = photoView;
		if (getSinglePhotoActivity(this) != null)
			getSinglePhotoActivity(this).updateCurrentPage(position);
		else
			getChatActivity(this).showPhoto(position);

		new PrimaryPicLoader(this, position, photoView).start();
	}

	public Handler handler = new PrimaryPicHandler(this);

	// get a designated picture's thumbnail
	public final Bitmap getThumbnail(int position) {
		Bitmap bitmap = null;
		// first try to load a thumbnail
		LocalCrypto localCypll = new LocalCrypto();

		String filePath = null;
		// An out-of-range position or an empty imageUrl yields null here instead of the
		// placeholder, even for source type "4", which reads videoUrl.
		if (position < 0 || position >= albums.size()) {
			return null;
		} else {
			filePath = albums.get(position).imageUrl;
		}
		if (DateTextUtil.isEmpty(filePath))
			return null;

		if (sourceType.equals("1")) {

			// Example: ".../hidden/a.original.dat" becomes ".../hidden/thumbnails/a.original.dat",
			// then ".../hidden/thumbnails/a", giving the thumbnail
			// ".../hidden/thumbnails/a_2.dat". Every "hidden" in the path is replaced, not just
			// the folder name.
			String originalName = filePath.replace("hidden", "hidden/thumbnails");
			originalName = originalName.replace(".dat", "");
			originalName = originalName.replace(".original", "");
			String thumbPath = originalName + "_2.dat";

			File oFile = null;
			boolean thumbExists = true;
			oFile = new File(thumbPath);
			thumbExists = oFile.exists();
			// A missing thumbnail is queued for generation, and this call falls through to the
			// placeholder image.
			if (thumbExists) {
				// the designated thumbnail exist, decrypt this thumbnail
				bitmap = localCypll.decryptThumbWithId(thumbPath, 0, 0, AppState.getInstance().getUserId());
			} else {
				// the designated thumbnail does not exist, add it to the generate queue
				ThumbnailGenerator.getInstance().enqueue(filePath);
			}

		} else if (sourceType.equals("3")) {
			if (albums.get(position).videoFlag == 1) { // video
				String videoThumbPath = albums.get(position).videoUrl;
				// replaceFirst treats "videos" as a regex and changes only its first occurrence.
				filePath = videoThumbPath.replaceFirst("videos", "videothumb");
			} else { // picture
				// Message type 102 in state 2 decrypts the scompress file as a full picture. If
				// that fails, the same path is retried below as a thumbnail.
				if (albums.get(position).messageType == 102 && albums.get(position).state == 2) {
					filePath = filePath.replace("fcompress", "scompress");
					bitmap = localCypll.decryptPicWithId(filePath, 0, 0, AppState.getInstance().getUserId());
				} else {

					String scompressName = filePath.replace("fcompress", "scompress");
					// Drops the last four characters, such as ".dat", so "c/fcompress/p.dat"
					// becomes "c/scompress/p_2.dat". The path needs at least four characters or
					// substring throws.
					scompressName = scompressName.substring(0, scompressName.length() - 4);
					filePath = scompressName + "_2.dat";
				}
			}

			if (bitmap == null) {
				bitmap = localCypll.decryptThumbWithId(filePath, 0, 0, AppState.getInstance().getUserId());
			}

		} else if (sourceType.equals("4")) {
			// Source type "4" builds its thumbnail path from videoUrl, not imageUrl.
			String thumbPath = FileUtils.resolvePath(albums.get(position).videoUrl.replace("hidden", "hidden/thumbnails"));
			bitmap = localCypll.decryptThumbWithId(thumbPath, 0, 0, AppState.getInstance().getUserId());
		}

		// if no thumbnail, try use the loading icon
		if (bitmap == null) {
			// Any unmatched source type also ends here with the bundled placeholder.
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nophoto);
		}

		return bitmap;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCountMode(int countMode) {
		this.countMode = countMode;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		Logger.debug(TAG, "instantiateItem position: " + position);
		PhotoView photoView = new PhotoView(context);
		Bitmap bitmap = getThumbnail(position);

		if (bitmap != null && !bitmap.isRecycled()) {
			photoView.setImageBitmap(bitmap);
		}
		// The tag records the page index on the view. The container is kept for destroyAllViews
		// and resetAllViews.
		photoView.setTag(position);
		photoView.setOnClickListener(new PagerClickListener(this));
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.container = container;
		return photoView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setAlbums(ArrayList<AlbumData> albums) {
		this.albums = albums;
	}

	public final Bitmap loadBitmap(int position) {
		Bitmap bitmap = null;
		String filePath = null;
		// The position is recorded before the range check, so a repeat of an invalid position also
		// returns null without checking it again.
		if (this.lastLoadedPosition == position) {
			return null;
		} else {
			this.lastLoadedPosition = position;
		}

		if (position < 0 || position >= albums.size()) {
			return null;
		}

		LocalCrypto localCypll = new LocalCrypto();

		if (sourceType.equals("1") || sourceType.equals("3")) {

			// Screen size is read from whichever activity hosts the pager and is passed to
			// decryptPicWithId as height, then width.
			DisplayMetrics dm = new DisplayMetrics();
			if (getSinglePhotoActivity(this) != null) {
				getSinglePhotoActivity(this).getWindowManager().getDefaultDisplay().getMetrics(dm);
			} else {
				getChatActivity(this).getWindowManager().getDefaultDisplay().getMetrics(dm);
			}

			if (albums.get(position).videoFlag == 0) {
				filePath = albums.get(position).imageUrl; // the current selected file's name
				if (DateTextUtil.isEmpty(filePath))
					return null;
				bitmap = localCypll.decryptPicWithId(filePath, dm.heightPixels, dm.widthPixels, AppState.getInstance().getUserId());
			} else { // video
				filePath = albums.get(position).videoUrl; // the current selected file's name
				if (DateTextUtil.isEmpty(filePath))
					return null;
				// Unlike getThumbnail, this replaces every "videos" in the path.
				filePath = filePath.replace("videos", "videothumb");
				bitmap = localCypll.decryptThumbWithId(filePath, 0, 0, AppState.getInstance().getUserId());
			}
		} else if (sourceType.equals("4")) {
			String thumbPath = albums.get(position).videoUrl; // the current selected file's name
			if (DateTextUtil.isEmpty(thumbPath))
				return null;
			thumbPath = FileUtils.resolvePath(thumbPath.replace("hidden", "hidden/thumbnails"));
			bitmap = localCypll.decryptThumbWithId(thumbPath, 0, 0, AppState.getInstance().getUserId());
		}

		// if no picture, try use the loading icon
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.nophoto);
		}

		return bitmap;
	}

	public void destroyAllViews() {
		if (container != null) {
			this.primaryView = null;

			// Iterates from the last child down because destroyItem removes the child at each
			// step. The child index, not the page position, is passed and is only logged.
			for (int i = (container.getChildCount() - 1); i >= 0; i--) {
				PhotoView view = (PhotoView) container.getChildAt(i);
				destroyItem(container, i, view);
				// onDestory runs after the view has been removed and its bitmap cleared.
				view.onDestory();
			}
		}
	}

	/** reset all child views */
	public void resetAllViews() {
		// container is set only by instantiateItem, so nothing happens before the first page is
		// built.
		if (container == null) {
			return;
		}

		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			PhotoView view = (PhotoView) container.getChildAt(i);
			if (view != null) {
				view.reset();
			}
		}
	}

}
