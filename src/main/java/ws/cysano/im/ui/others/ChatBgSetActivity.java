/*
 * Lets the user choose the chat background from a built-in image, the system album, the private
 * album or a new camera photo, and previews the current choice. The bgPath field sets the mode.
 * When it is null (no "bgPath" extra), choices are stored in the current user's chat setting
 * through ChatSettingDao. When it is set, pickers are started for result and the chosen path goes
 * back to the caller through setResult. The preview is redrawn in onWindowFocusChanged after each
 * resume that follows a stop, using the refreshBg and wasStopped flags, and file images are
 * decoded off the UI thread by BitmapLoadTask.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import app.telvivex.db.ChatSettingDao;
import app.core.AppState;
import app.countrycode.RangeRecord;
import app.broadcast.Lockouter;
import app.chat.crypto.ChatFilePaths;
import app.chat.emoticon.PhotoSaver;
import app.lock.listeners.ChatBgResetClickListener;
import app.lock.listeners.ChatBgDefaultCallback;
import app.lock.listeners.ChatBgPickCallback;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.BitmapUtils;
import app.util.BitmapUtils2;
import app.util.ClickGuard;
import app.util.FileUtils;

import ws.cysano.im.ui.albums.bitmapfun.RecyclingImageView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatBgSetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set by onResume after a stop and cleared once the preview has been redrawn, so focus changes
	 * between those points do not redraw again.
	 */
	public boolean refreshBg = false;
	/**
	 * Starts true so the very first onResume also asks for a preview refresh.
	 */
	public boolean wasStopped = true;
	/**
	 * Null means settings mode; non-null means the result is returned to the calling screen
	 * instead of being stored.
	 */
	public String bgPath = null;
	public Button backButton;
	public RelativeLayout defaultBgLayout;
	public RelativeLayout albumsLayout;
	public RelativeLayout privateAlbumsLayout;
	public RelativeLayout takePhotoLayout;
	public ImageView delImage;
	public RecyclingImageView bgImage;
	/**
	 * Kept apart from request code 1, which onActivityResult uses for the album and
	 * recommended-image pickers.
	 */
	public final int cameraRequestCode = 65518;
	/**
	 * Photo target from PhotoSaver.takePhoto, read back when the camera result arrives.
	 */
	public ChatFilePaths pendingPhoto = null;
	/**
	 * Filled by computeScreenSize from initViews and passed to PhotoSaver.savePhoto on a camera
	 * result.
	 */
	public int screenShortSide = 0;
	public int screenLongSide = 0;

	/**
	 * Static accessors give outside classes, such as the listener objects created here, reach into
	 * this screen's fields and pickers.
	 */
	public static RecyclingImageView getBgImage(ChatBgSetActivity activity) {
		return activity.bgImage;
	}

	public static ImageView getDelImage(ChatBgSetActivity activity) {
		return activity.delImage;
	}

	public static String getBgPath(ChatBgSetActivity activity) {
		return activity.bgPath;
	}

	public static void startSysAlbums(ChatBgSetActivity activity) {
		activity.openSysAlbums();
	}

	public static void startCamera(ChatBgSetActivity activity) {
		activity.openCamera();
	}

	/**
	 * Returns the value it assigned, so a caller can assign and use it in one expression.
	 */
	public static String setBgPath(ChatBgSetActivity activity, String path) {
		activity.bgPath = path;
		return path;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_bg_set);

		initViews();

		// background path passed by the caller
		Intent intent = getIntent();
		if (intent != null) {
			bgPath = intent.getStringExtra("bgPath");
		} else {
			bgPath = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (wasStopped) {
			refreshBg = true;
			wasStopped = false;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		wasStopped = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes fire on both gain and loss, and the flag limits the redraw to once per
		// resume.
		if (refreshBg) {
			// Both the image and the background are cleared so the old picture does not stay under
			// the new one.
			bgImage.setImageDrawable(null);
			bgImage.setBackgroundDrawable(null);
			String path;
			// In settings mode the stored text is used, and a missing setting or null text falls
			// back to the default image name.
			if (bgPath == null) {
				RangeRecord chatSetting = ChatSettingDao.loadChatSetting(this, AppState.getInstance()
						.getUserId());
				if (chatSetting != null) {
					path = chatSetting.text == null ? "R.drawable.chat_background_01" : chatSetting.text;
				} else {
					path = "R.drawable.chat_background_01";
				}
			} else {
				path = bgPath;
			}

			try {
				boolean needAsync = true;
				// The default is drawn as a resource with no delete icon; refreshBg is cleared
				// here because the early return skips the end of the method.
				if (path.equalsIgnoreCase("R.drawable.chat_background_01")) {
					bgImage.setBackgroundResource(R.drawable.chat_background_01);
					delImage.setVisibility(View.GONE);
					refreshBg = false;
					return;
				}
				// Checks names 02 to 06: i=1 gives "R.drawable.chat_background_02" and i=5 gives
				// "..._06". A match is handed to BitmapUtils2 with image 01 as the fallback.
				for (int i = 1; i < 6; i++) {
					int orderlnt = i + 1;
					if (path.equalsIgnoreCase("R.drawable.chat_background_0" + orderlnt)) {
						BitmapUtils2.setBackgroundFromFile(bgImage, path, R.drawable.chat_background_01);
						needAsync = false;
						break;
					}
				}
				if (path.equalsIgnoreCase("R.drawable.chat_background_07")) {
					bgImage.setBackgroundResource(R.drawable.chat_background_07);
					delImage.setVisibility(View.VISIBLE);
					needAsync = false;
				}
				// Any path that is not a built-in name is treated as a file and decoded in the
				// background.
				if (needAsync) {
					new BitmapLoadTask(bgImage).execute(path);
				}
			} catch (Throwable error) {
				// Any failure is only printed, so the delete icon below is still updated.
				error.printStackTrace();
			}
			// Every non-default choice gets a delete icon whose click is handled by
			// ChatBgResetClickListener.
			if (!path.equalsIgnoreCase("R.drawable.chat_background_01")) {
				delImage.setVisibility(View.VISIBLE);
				delImage.setOnClickListener(new ChatBgResetClickListener(this));
			} else {
				delImage.setVisibility(View.GONE);
			}
			refreshBg = false;
		}

	}

	/**
	 * Holds the target view weakly, so a pending decode does not keep the view alive; if the view
	 * is gone the result is dropped.
	 */
	class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		public String bgPath;
		public final WeakReference<ImageView> imageRef;

		public BitmapLoadTask(ImageView imageView) {
			imageRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		public Bitmap doInBackground(String... params) {
			bgPath = params[0];
			return decodeBitmap(bgPath);
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {

			// A null bitmap (file missing or not decodable) leaves the view blank, since the
			// preview was already cleared.
			if (imageRef != null && bitmap != null) {
				final ImageView imageView = imageRef.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Decodes in two passes. The first reads only the image size, and the second decodes with a
	 * sample size worked out from that size and bgImage's size. A size of 0 or less is raised to
	 * 1, which means full resolution, and RGB_565 uses two bytes per pixel. Only
	 * FileNotFoundException is caught, and in that case null is returned.
	 */
	public Bitmap decodeBitmap(String path) {
		Bitmap b = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try {
			FileInputStream boundsIn = new FileInputStream(path);
			try {
				BitmapFactory.decodeStream(boundsIn, null, opts);
			} finally {
				closeQuietly(boundsIn);
			}
			File f = new File(path);
			BitmapUtils.getExifRotation(path);

			opts.inJustDecodeBounds = false;

			int sampleSize = BitmapUtils.computeSimpleSampleSize(opts.outWidth, opts.outHeight,
					bgImage.getWidth(), bgImage.getHeight());
			if (sampleSize <= 0) {
				sampleSize = 1;
			}
			opts.inSampleSize = sampleSize;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			FileInputStream decodeIn = new FileInputStream(f);
			try {
				b = BitmapFactory.decodeStream(decodeIn, null, opts);
			} finally {
				closeQuietly(decodeIn);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			b = null;
		}
		if (b != null) {
			return b;
		} else {
			return null;
		}
	}

	/**
	 * A close failure is printed, not thrown, so it cannot replace the result of the try block
	 * that calls this.
	 */
	private static void closeQuietly(FileInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 results arrive only in caller mode, and the picker's data is passed on unchanged
		// as this screen's result.
		if (requestCode == 1 && RESULT_OK == resultCode) {
			bgPath = data.getStringExtra("bgPath");
			if (bgPath != null) {
				setResult(RESULT_OK, data);
			}
		}
		if (requestCode == cameraRequestCode) {
			// Any camera result turns the background lock back on, since openCamera turned it off
			// while the camera app was in front.
			Lockouter.needLockInBackground = true;
		}
		if (requestCode == cameraRequestCode && resultCode != RESULT_CANCELED) {
			switch (resultCode) {
			case RESULT_OK:
				// needLockInBackground was turned off in openCamera. It is turned back on for any
				// camera result.
				if (pendingPhoto != null && pendingPhoto != null) {
					Lockouter.needLockInBackground = true;
					PhotoSaver.savePhoto(this, screenLongSide, screenShortSide, AppState
							.getInstance().getUserId(), pendingPhoto, true);
					// In settings mode the old stored background file is deleted if it exists
					// before the new path is saved with to set to 0. In caller mode the path is
					// returned and bgPath is updated, so the next refresh previews it.
					if (bgPath == null) {
						RangeRecord chatSetting = ChatSettingDao.loadChatSetting(this, AppState
								.getInstance().getUserId());
						if ((chatSetting.text != null) && new File(chatSetting.text).exists()) {
							FileUtils.deleteFile(new File(chatSetting.text));
						}
						chatSetting.to = 0;
						chatSetting.text = pendingPhoto.imageDataPath;
						ChatSettingDao.saveChatSetting(chatSetting, this);
					} else {
						Intent intent = new Intent();
						intent.putExtra("bgPath", pendingPhoto.imageDataPath);
						setResult(RESULT_OK, intent);
						bgPath = pendingPhoto.imageDataPath;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		// ClickGuard drops taps that come too quickly one after another.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.appearance_chat_back_btn:
			finish();
			break;
		case R.id.appear_take_photo_relativelayout:
			openCamera();
			break;
		case R.id.appear_chat_choose_default_relativelayout:
			Intent intentRecommand = new Intent();
			Bundle bundleRecommand = new Bundle();
			bundleRecommand.putBoolean("isChatBg", true);
			intentRecommand.setClass(this, RecommandPhotoActivity.class);
			intentRecommand.putExtras(bundleRecommand);

			// Only in caller mode is the picker started for result, with the current path passed
			// along.
			if (bgPath == null) {
				startActivity(intentRecommand);
			} else {
				intentRecommand.putExtra("bgPath", bgPath);
				startActivityForResult(intentRecommand, 1);
			}

			break;
		case R.id.appear_chat_choose_albums_relativelayout:
			openSysAlbums();

			break;
		case R.id.appear_chat_choose_privatealbums_relativelayout:
			// The private album is gated: when AppInstalledUtil's package check passes and no
			// premium feature is owned, a premium dialog is shown instead.
			if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.hasAnyPremiumFeature()) {
				AccountDialogs.showPremiumDialog(this);
				return;
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Album type 2 opens the private album list, while openSysAlbums passes 1.
			bundle.putInt("albumtype", 2);
			bundle.putBoolean("isChatBg", true);
			intent.setClass(this, VisibleAlbumListActivity.class);
			intent.putExtras(bundle);

			if (bgPath == null) {
				startActivity(intent);
			} else {
				intent.putExtra("isSinglePath", true);
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}

	public final void openCamera() {

		// When requestPermission returns false, nothing more happens here; the callback object is
		// handed to it for the permission flow.
		if (!requestPermission("ChatBgSetActivityClickCameraBtn", "camera", true,
											new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"},
											new ChatBgPickCallback(this))) {
			return;
		}

		// The background lock is turned off before launching so leaving for the camera app does
		// not lock this app.
		Lockouter.needLockInBackground = false;
		pendingPhoto = PhotoSaver.takePhoto(this, cameraRequestCode);
	}

	public final void openSysAlbums() {
		if (!requestPermission("ChatBgSetActivityClickSysAlbums", "storage", true,
				new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new ChatBgDefaultCallback(this))) {
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("albumtype", 1);
		bundle.putBoolean("isChatBg", true);
		intent.setClass(this, VisibleAlbumListActivity.class);
		intent.putExtras(bundle);
		if (bgPath == null) {
			startActivity(intent);
		} else {
			intent.putExtra("isSinglePath", true);
			startActivityForResult(intent, 1);
		}
	}

	public final void computeScreenSize() {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		// Sorts the sides so the result does not depend on orientation: a 1920x1080 landscape
		// display gives a short side of 1080 and a long side of 1920.
		if (height >= width) {
			screenShortSide = width;
			screenLongSide = height;

		} else {
			screenShortSide = height;
			screenLongSide = width;
		}
	}

	/**
	 * Must run before onWindowFocusChanged, which uses bgImage and delImage; the delete icon stays
	 * hidden until a refresh decides.
	 */
	public final void initViews() {
		backButton = (Button) findViewById(R.id.appearance_chat_back_btn);
		backButton.setOnClickListener(this);

		computeScreenSize();

		defaultBgLayout = (RelativeLayout) findViewById(R.id.appear_chat_choose_default_relativelayout);
		defaultBgLayout.setOnClickListener(this);
		albumsLayout = (RelativeLayout) findViewById(R.id.appear_chat_choose_albums_relativelayout);
		albumsLayout.setOnClickListener(this);
		privateAlbumsLayout = (RelativeLayout) findViewById(R.id.appear_chat_choose_privatealbums_relativelayout);
		privateAlbumsLayout.setOnClickListener(this);
		takePhotoLayout = (RelativeLayout) findViewById(R.id.appear_take_photo_relativelayout);
		takePhotoLayout.setOnClickListener(this);
		bgImage = (RecyclingImageView) findViewById(R.id.appear_screen_chat_bg);
		delImage = (ImageView)findViewById(R.id.chat_bg_DelPic);
		delImage.setVisibility(View.GONE);
	}
}
