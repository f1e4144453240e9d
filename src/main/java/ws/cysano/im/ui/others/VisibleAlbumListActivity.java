/*
 * Shows a list of album folders that the user can open or, in check mode, pick one from.
 * loadAlbums fills albumList from the app's album database, decrypting names with the user id, and
 * loadBuckets fills it from MediaStore image folders. onResume starts a VisibleAlbumLoadThread
 * each time, and the handler, thread and listener classes reach this activity's state through the
 * static accessors at the end. Outside check mode a tap opens VisibleAlbumGridActivity for a
 * result, and a RESULT_OK result finishes this screen too. In check mode a tap toggles a single
 * selected album, and save runs VisibleAlbumLockThread.
 */
package ws.cysano.im.ui.others;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.core.AppState;
import app.core.album.AlbumFolder;
import app.core.AlertHelper;
import app.core.callback.LocalCrypto;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.LockScreenTable;
import app.ui.adapters.PhotoListAdapter;
import app.image.loader.ImageLoader;
import app.im.core.ui.listeners.VisibleAlbumCheckListener;
import app.lock.listeners.VisibleAlbumListHandler;
import app.im.core.ui.listeners.VisibleAlbumLoadThread;
import app.lock.listeners.VisibleAlbumLockThread;
import app.lock.listeners.VisibleAlbumSelectionCallback;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.ImagePathUtil;

import ws.cysano.im.model.albums.LockScreenData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * This class lists the photo album folders to choose from
 */
public class VisibleAlbumListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Read from the "albumtype" extra, default 1; openAlbum sends the folder's bucketId as
	 * "ducketId" when it is 1, and the numeric id when it is 2.
	 */
	public int albumType; // 1-->use bucketId ; 2-->use id
	public PhotoListAdapter adapter;
	public Button backButton;
	public Button saveButton;
	public ListView listView;
	public TextView titleTextView;
	public TextView selectedTextView; // selected album name

	public RelativeLayout bottomLayout;
	/**
	 * Replaced as a whole by loadAlbums or loadBuckets; onItemClick and openAlbum index into it by
	 * list position.
	 */
	public ArrayList<AlbumFolder> albumList;
	/**
	 * selectedCheckBox and selectedAlbum hold the one checked row in check mode; both are null
	 * when nothing is checked.
	 */
	public CheckBox selectedCheckBox;
	public AlbumFolder selectedAlbum;

	public int screenWidth;

	public boolean checkType = false; // true;not to do anything and keep the
										// image which selected;
										// false:do something for this album
	public boolean isChatBg = false; // is/isn't chatting background
	public boolean isSinglePath = false; // need just single path

	public boolean allowAccess = true;
	public boolean destroyed = false;

	/**
	 * These codes tell onActivityResult which openAlbum launch is returning.
	 */
	public final int REQUEST_BG_PICK = 2;
	public final int REQUEST_PICK = 1;

	public final int MODE_LOCK = 3;
	public final int MODE_OTHER = 4;

	public AppState userManager;
	public String TAG = "VisibleAlbumListActivity";
	public int lockScreenType;
	public boolean showChoosePhoto = false;

	/**
	 * Built during field initialisation with this activity, so it exists before onCreate runs.
	 */
	public Handler handler = new VisibleAlbumListHandler(this);
	public CompoundButton.OnCheckedChangeListener checkedChangeListener = new VisibleAlbumCheckListener(this);

	/**
	 * Cleared whenever a new album becomes selected, so photos from an earlier choice are dropped.
	 */
	public ArrayList<VisibleAlbumData> selectedPhotos = new ArrayList<VisibleAlbumData>();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PICK:
			if (Activity.RESULT_OK == resultCode) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		case REQUEST_BG_PICK:
			if (Activity.RESULT_OK == resultCode) {
				// Only single-path callers get "bgPath" forwarded; otherwise finish runs without
				// setResult, so the caller gets Android's default RESULT_CANCELED.
				if (isSinglePath) {
					Intent intent = new Intent();
					intent.putExtra("bgPath",
							data.getStringExtra("bgPath"));
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// ClickGuard drops rapid repeat clicks before either button acts.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.appearance_album_list_back_btn:
			// Back leaves without saving in chat-background or check mode; in every other mode it
			// saves the selection first.
			if (isChatBg || checkType) {
				// back, and not set anything
				finish();
			} else {
				saveSelection();
			}
			break;

		case R.id.appearance_album_list_save_button:
			saveSelection();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visable_album_list);
		userManager = AppState.getInstance(this);
		// bindViews must come first because initIntentData changes saveButton, backButton,
		// titleTextView and bottomLayout.
		bindViews();
		initIntentData();

	}

	@Override
	public void onDestroy() {
		// The destroyed flag lets background work see, through isDestroyed, that the screen is
		// gone.
		ImageLoader.getInstance(this).clearCache();
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions past the end of albumList, such as an extra row, are ignored.
		if (position >= albumList.size()) {
			return;
		}

		if (checkType) {
			// Without the basic premium feature, check mode shows alert "B3" and toggles nothing.
			if (!PremiumFeatureTypes.hasBasicPremiumFeature()) {
				if (checkType) {
					AlertHelper.showAlert("B3", this);
					return;
				}
			}
			AlbumFolder nowFolder = albumList.get(position);
			// The row's tag is the PhotoListAdapter.PhotoViewHolder, whose selectBox is the row's
			// checkbox.
			PhotoListAdapter.PhotoViewHolder holder = (PhotoListAdapter.PhotoViewHolder) view.getTag();

			holder.selectBox.toggle();

			if (holder.selectBox.isChecked()) {
				// Unchecking the previous box keeps at most one album checked.
				if (selectedCheckBox != null) {
					selectedCheckBox.setChecked(false);
				}
				selectedCheckBox = holder.selectBox;
				selectedAlbum = nowFolder;
				bottomLayout.setVisibility(View.VISIBLE);
				selectedPhotos.clear();

				String text = getString(R.string.appearance_selected_album,
						nowFolder.name);
				selectedTextView.setText(text);

				saveButton.setClickable(true);
				saveButton.setEnabled(true);
			} else {
				// Unchecking the current row clears the selection, hides the bottom bar and
				// disables save.
				selectedCheckBox = null;
				selectedAlbum = null;
				bottomLayout.setVisibility(View.GONE);

				saveButton.setClickable(false);
				saveButton.setEnabled(false);

			}

		} else {
			switch (parent.getId()) {
			case R.id.appearance_album_listview:
				openAlbum(position);
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list when the user returns from the grid screen.
		new VisibleAlbumLoadThread(this).start();
	}

	/**
	 * get albums from the app database
	 */
	public final void loadAlbums() {
		// Columns read below: 0 album id, 2 encrypted name, 3 cover path, 4 photo count, 5 default
		// flag.
		Cursor cursor = AlbumManager.queryAlbums(
				"1", String.valueOf(userManager.getUserId()),
				VisibleAlbumListActivity.this);

		albumList = new ArrayList<AlbumFolder>();

		if (cursor != null && cursor.moveToFirst()) {
			LocalCrypto lc = new LocalCrypto();
			do {
				int id = cursor.getInt(0);
				String path = ImagePathUtil.getDisplayPath(cursor.getString(3));

				int count = cursor.getInt(4);
				String name = lc.decryptTextWithId(cursor.getString(2),
						AppState.getInstance().getUserId());
				int isDefault = cursor.getInt(5);
				// A default album whose stored name is "Default Album" gets the localized string
				// instead.
				if (isDefault == 1) {
					if (name.equals("Default Album")) {
						name = getResources().getString(R.string.default_album);
					}
				}
				// For database albums the display name fills both the bucketName and bucketId
				// slots, and the last argument is null.
				String bucketName = name;
				String bucketId = name;
				AlbumFolder folder = new AlbumFolder(id, path, count,
						bucketName, bucketId, null);
				albumList.add(folder);

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		// With no rows, one placeholder "Default Album" with id 0, null path and count 0 keeps the
		// list non-empty.
		if (albumList.size() == 0) {
			AlbumFolder folder = new AlbumFolder(0, null, 0,
					"Default Album", "Default Album", null);
			albumList.add(folder);
		}
	}

	/**
	 * get phone photos buckets from mediaStore
	 */
	public final void loadBuckets() {

		// The set keeps each parent directory once, however many images it holds.
		HashSet<String> folderPahtSet = new HashSet<String>();

		// 查找在SD卡上的照片文件夹
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns.DATA }, null, null,
				null);

		if (cursor != null) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String path = cursor.getString(0);

				if (path != null && !"".equals(path)) {
					// The parent is everything before the last slash, e.g.
					// "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
					String parentDir = path.substring(0, path.lastIndexOf("/"));
					folderPahtSet.add(parentDir);
				}
				cursor.moveToNext();
			}

			cursor.close();

			Iterator<String> iterator = folderPahtSet.iterator();

			albumList = new ArrayList<AlbumFolder>();

			while (iterator.hasNext()) {

				String folderPath = iterator.next();
				// The last path segment becomes the name, e.g. "/sdcard/DCIM/Camera" gives
				// "Camera".
				String bucketName = folderPath.split("/")[folderPath.split("/").length - 1];

				// Matches rows whose data path starts with the folder path and whose bucket
				// display name equals the folder name.
				Cursor imageCursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 大图URI
						null,
						MediaStore.Images.Media.DATA + " LIKE ? AND " // 字段名
								+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME // 字段名
								+ " =  ? ", // 自定义SQL条件
						new String[] { folderPath + "%", bucketName }, null);

				if (imageCursor == null) {
					continue;
				}

				// The folder's photo count is the number of matching rows.
				int count = imageCursor.getCount();

				int id = 0;
				String path = null;
				String bucketId = null;

				// The loop breaks after the first row, so the first matching image supplies the
				// cover id, path and bucket id.
				imageCursor.moveToFirst();
				while (!imageCursor.isAfterLast()) {

					id = imageCursor.getInt(imageCursor
							.getColumnIndex(MediaStore.MediaColumns._ID));
					path = imageCursor.getString(imageCursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					bucketId = imageCursor
							.getString(imageCursor
									.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));

					break;
				}

				imageCursor.close();

				// Here the folder path goes in the slot where loadAlbums passes the name, and the
				// MediaStore bucket id goes last.
				AlbumFolder folder = new AlbumFolder(id, path, count,
						bucketName, folderPath, bucketId);
				albumList.add(folder);
			}

			// With no folders found, a "Camera" placeholder with count 0 is added.
			if (albumList.size() == 0) {
				AlbumFolder folder = new AlbumFolder(0, null, 0, "Camera",
						"Camera", null);
				albumList.add(folder);
			}
		}
	}

	/**
	 * get data from intent
	 */
	@SuppressWarnings("deprecation")
	public final void initIntentData() {
		// Stored for getScreenWidth, for use by the handler, threads and listeners.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			checkType = bundle.getBoolean("checktype", false);
			isChatBg = bundle.getBoolean("isChatBg", false);
			albumType = bundle.getInt("albumtype", 1);
			// Defaults to 0 when the extra is absent, which leaves the title unchanged below.
			lockScreenType = bundle.getInt("lockscrtype");
			isSinglePath = intent.getBooleanExtra("isSinglePath", false);

			showChoosePhoto = intent.getBooleanExtra("showChoosePhoto", false);

			/** hide the save button **/
			if (!checkType) {
				// Outside check mode nothing is saved, so the save button is hidden and back
				// becomes an icon-only button.
				saveButton.setVisibility(View.GONE);
				backButton.setBackgroundResource(R.drawable.bt_back);
				backButton.setText(null);
			}
		}

		// The title changes only for lock screen type 1, choosing between two strings by
		// showChoosePhoto.
		if (lockScreenType == 1) {
			if (showChoosePhoto) {
				titleTextView.setText(R.string.appearance_choose_title);
			} else {
				titleTextView.setText(R.string.appearance_setting_choose_photo);
			}

		}

		// The bottom bar stays hidden until onItemClick checks a row.
		bottomLayout.setVisibility(View.GONE);

	}

	/**
	 * initial views
	 */
	public final void bindViews() {
		backButton = (Button) findViewById(R.id.appearance_album_list_back_btn);
		backButton.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.appearance_album_list_title_textview);
		saveButton = (Button) findViewById(R.id.appearance_album_list_save_button);
		saveButton.setOnClickListener(this);
		// Save stays disabled until an album is checked.
		saveButton.setClickable(false);
		saveButton.setEnabled(false);

		listView = (ListView) findViewById(R.id.appearance_album_listview);
		listView.setOnItemClickListener(this);
		bottomLayout = (RelativeLayout) findViewById(R.id.appearance_album_list_below_relativelayout);
		selectedTextView = (TextView) findViewById(R.id.appearance_album_list_selected_textveiw);

	}

	public final void saveSelection() {
		// The save work runs on VisibleAlbumLockThread rather than in the click handler.
		new VisibleAlbumLockThread(this).start();
	}

	/**
	 * open photos folder
	 */
	public final void openAlbum(final int position) {
		// When requestPermission returns false nothing opens here; the callback is given the
		// position, and openAlbumAt lets it call back into this method.
		boolean st = requestPermission("VisibleAlbumListActivityClickItem", "storage",true, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new VisibleAlbumSelectionCallback(this, position));
		if (!st) {
			return;
		}

		Intent intent = new Intent();
		AlbumFolder folder = albumList.get(position);

		// A folder with count 0 whose path equals "Camera", ignoring case, opens nothing.
		if (folder.count == 0 && folder.path.equalsIgnoreCase("Camera")) {

		} else {
			Bundle bundle = new Bundle();

			bundle.putString("data", albumList.get(position).path);
			bundle.putBoolean("isChatBg", isChatBg);
			bundle.putInt("albumtype", albumType);

			if (albumType == 1) {
				// The key is spelled "ducketId" as it stands, so the receiving screen must read
				// that exact key.
				bundle.putString("ducketId", albumList.get(position).bucketId);
			} else if (albumType == 2) {
				String albumId = null;
				try {
					// The int id becomes a string, e.g. 42 gives "42".
					albumId = String.valueOf(albumList.get(position).id);
				} catch (Exception e) {

				}

				bundle.putString("ducketId", albumId);
			}

			bundle.putInt("lockscrtype", lockScreenType);

			intent.putExtras(bundle);

			intent.setClass(this, VisibleAlbumGridActivity.class);
			// Chat background uses REQUEST_BG_PICK, adding "isSingle" when one path is wanted;
			// otherwise only non-check mode launches, with REQUEST_PICK, and check mode starts
			// nothing.
			if (isChatBg) {
				if (isSinglePath) {
					intent.putExtra("isSingle", true);
				}
				startActivityForResult(intent, REQUEST_BG_PICK);
			} else if (!checkType) {
				//利用相册分类的分类界面来显示所有的图片
				startActivityForResult(intent, REQUEST_PICK);
			}
		}
	}

	public final void deleteLockScreenFiles() {

		// The list is read before the rows are deleted, so the image paths are still available for
		// removing files.
		ArrayList<LockScreenData> dataList = LockScreenTable
				.getLockScreenDataList(this);
		LockScreenTable.deleteAllLockScreenData(this);
		for (LockScreenData data : dataList) {
			// only types 2 and 4 have a file to delete
			if (data.imageType == 2
					|| data.imageType == 4) {

				File file = new File(data.imagePath);
				FileUtils.deleteFile(file);
			}
		}
	}

	// Accessors for the handler, threads and listeners in app.lock.listeners.
	public static Handler getHandler(VisibleAlbumListActivity activity) {
		return activity.handler;
	}

	public static PhotoListAdapter getAdapter(VisibleAlbumListActivity activity) {
		return activity.adapter;
	}

	public static void setAdapter(VisibleAlbumListActivity activity, PhotoListAdapter adapter) {
		activity.adapter = adapter;
	}

	public static ListView getListView(VisibleAlbumListActivity activity) {
		return activity.listView;
	}

	public static ArrayList<AlbumFolder> getAlbumList(VisibleAlbumListActivity activity) {
		return activity.albumList;
	}

	public static int getAlbumType(VisibleAlbumListActivity activity) {
		return activity.albumType;
	}

	public static int getScreenWidth(VisibleAlbumListActivity activity) {
		return activity.screenWidth;
	}

	public static boolean isCheckType(VisibleAlbumListActivity activity) {
		return activity.checkType;
	}

	public static CompoundButton.OnCheckedChangeListener getCheckChangeListener(VisibleAlbumListActivity activity) {
		return activity.checkedChangeListener;
	}

	public static AlbumFolder getSelectedAlbum(VisibleAlbumListActivity activity) {
		return activity.selectedAlbum;
	}

	public static ArrayList<VisibleAlbumData> getSelectedPhotos(VisibleAlbumListActivity activity) {
		return activity.selectedPhotos;
	}

	public static boolean isAllowAccess(VisibleAlbumListActivity activity) {
		return activity.allowAccess;
	}

	public static void setAllowAccess(VisibleAlbumListActivity activity, boolean allowAccess) {
		activity.allowAccess = allowAccess;
	}

	public static void invokeDeleteLockScreenFiles(VisibleAlbumListActivity activity) {
		activity.deleteLockScreenFiles();
	}

	/**
	 * Lets VisibleAlbumSelectionCallback reopen the album at the stored position.
	 */
	public static void openAlbumAt(VisibleAlbumListActivity activity, int position) {
		activity.openAlbum(position);
	}

	/**
	 * True only after onDestroy has begun.
	 */
	public static boolean isDestroyed(VisibleAlbumListActivity activity) {
		return activity.destroyed;
	}
}
