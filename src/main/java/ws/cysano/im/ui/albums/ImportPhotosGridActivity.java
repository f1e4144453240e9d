/*
 * Lists the images of one MediaStore bucket in a grid, lets the user pick some, and starts a
 * background import of the picked ones into an album. Each time the activity starts it reads the
 * bucket, album id and album name from intent extras and refills albumData from MediaStore, then
 * posts message 3 to the handler. Grid taps and the select-all button keep selectedItems,
 * selectedCount, the count label and the import button in step. importSelected checks permission
 * and the purchase or count check, sets totalCount, shows a progress dialog and starts
 * ImportPhotosThread. The static accessors and setters let code outside the class read and change
 * the counters, flags and views; showSaveDialog then asks whether to delete the original photos.
 */
package ws.cysano.im.ui.albums;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import app.core.AppState;
import app.core.AlertHelper;
import app.telvivex.db.AlbumDataTableOperation;
import app.album.ui.ImportCompleteClickListener;
import app.album.ui.ImportDeleteClickListener;
import app.album.ui.ImportPhotosHandler;
import app.album.ui.ImportPhotosResetListener;
import app.album.ui.ImportPhotosThread;
import app.album.ui.ImportProgressListener;
import app.image.loader.ImageLoader;
import app.ui.dialog2.CustomDialog;
import app.im.lib.ui.premium.purchase.state.PaymentState;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;

import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ImportPhotosGridActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	public CustomDialog loadingDialog;
	public ProgressBar progressBar;

	public int shortSide;
	public int longSide;
	public String hiddenAlbumName;
	public TextView selectAllView;
	public TextView selectedCountView;
	/**
	 * Selection keyed by MediaStore image id, each value the row's VisibleAlbumData; a key being
	 * present is what marks an image as selected.
	 */
	public HashMap<Integer, Object> selectedItems = new HashMap<Integer, Object>();
	public int selectedCount = 0;
	/**
	 * Set to true when an import starts; only setImporting clears it.
	 */
	public boolean importing = false;
	public GridView gridView;
	public AlbumGridAdapter adapter;
	public LoadingDialog progressDialog;
	public TextView titleView;
	public Button backButton;
	public Button importButton;
	public String bucketPath;
	/**
	 * Rows of the current bucket in query order, created in onCreate and refilled by
	 * loadAlbumImages.
	 */
	public ArrayList<VisibleAlbumData> albumData = null;
	/**
	 * Each path that getView shows is stored here as both key and value.
	 */
	public HashMap<String, String> pathMap = new HashMap<String, String>();

	public int successCount = 0;
	public int processedCount = 0;
	/**
	 * Starts at 100 and is replaced by the selection size when an import starts; showImportResult
	 * counts failures from it.
	 */
	public int totalCount = 100;
	public String albumId;
	public String bucketId;

	public ArrayList<VisibleAlbumData> albumImages;

	/**
	 * Built with this activity; receives message 3 after each load and from showSaveDialog.
	 */
	public Handler handler = new ImportPhotosHandler(this);

	public static ArrayList getAlbumData(ImportPhotosGridActivity activity) {
		return activity.albumData;
	}

	public static AlbumGridAdapter getAdapter(ImportPhotosGridActivity activity) {
		return activity.adapter;
	}

	public static LoadingDialog getProgressDialog(ImportPhotosGridActivity activity) {
		return activity.progressDialog;
	}

	public static void refreshAlbumImages(ImportPhotosGridActivity activity) {
		activity.loadAlbumImages();
	}

	public static HashMap getPathMap(ImportPhotosGridActivity activity) {
		return activity.pathMap;
	}

	public static void startImport(ImportPhotosGridActivity activity) {
		activity.importSelected();
	}

	public static TextView getSelectAllView(ImportPhotosGridActivity activity) {
		return activity.selectAllView;
	}

	public static Button getImportButton(ImportPhotosGridActivity activity) {
		return activity.importButton;
	}

	public static TextView getSelectedCountView(ImportPhotosGridActivity activity) {
		return activity.selectedCountView;
	}

	public static String getAlbumId(ImportPhotosGridActivity activity) {
		return activity.albumId;
	}

	public static int getProcessedCount(ImportPhotosGridActivity activity) {
		return activity.processedCount;
	}

	// returns the value before incrementing
	public static int incrementProcessedCount(ImportPhotosGridActivity activity) {
		return activity.processedCount++;
	}

	public static int getTotalCount(ImportPhotosGridActivity activity) {
		return activity.totalCount;
	}

	public static int getSuccessCount(ImportPhotosGridActivity activity) {
		return activity.successCount;
	}

	// returns the value before incrementing
	public static int incrementSuccessCount(ImportPhotosGridActivity activity) {
		return activity.successCount++;
	}

	public static CustomDialog getLoadingDialog(ImportPhotosGridActivity activity) {
		return activity.loadingDialog;
	}

	public static boolean isImporting(ImportPhotosGridActivity activity) {
		return activity.importing;
	}

	public static HashMap getSelectedItems(ImportPhotosGridActivity activity) {
		return activity.selectedItems;
	}

	public static int getSelectedCount(ImportPhotosGridActivity activity) {
		return activity.selectedCount;
	}

	public static void toastImportResult(ImportPhotosGridActivity activity) {
		activity.showImportResult();
	}

	public static void promptSaveDialog(ImportPhotosGridActivity activity, boolean adNotificationShown) {
		activity.showSaveDialog(adNotificationShown);
	}

	/**
	 * Each setter stores its argument and returns it, so a call can also be used as a value.
	 */
	public static boolean setImporting(ImportPhotosGridActivity activity, boolean importing) {
		activity.importing = importing;
		return importing;
	}

	public static int setProcessedCount(ImportPhotosGridActivity activity, int processedCount) {
		activity.processedCount = processedCount;
		return processedCount;
	}

	public static int setSelectedCount(ImportPhotosGridActivity activity, int selectedCount) {
		activity.selectedCount = selectedCount;
		return selectedCount;
	}

	public static CustomDialog setLoadingDialog(ImportPhotosGridActivity activity, CustomDialog dialog) {
		activity.loadingDialog = dialog;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.importphotosgrid);

		gridView = (GridView) findViewById(R.id.importphotosgrid_select_gridview);
		// Must run before any grid cell is built, because it also sets shortSide, which getView
		// uses for the cell size.
		updateGridColumns();
		adapter = new AlbumGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// 为gridView设置滚动监听
		gridView.setOnScrollListener(adapter);

		selectedCountView = (TextView) findViewById(R.id.importphotosgrid_selected_textveiw);
		selectedCountView.setText(getString(R.string.images_selected, String.valueOf(selectedCount)));
		selectAllView = (TextView) findViewById(R.id.importphotosgrid_select_btn);
		selectAllView.setOnClickListener(this);

		gridView.setOnItemClickListener(this);

		importButton = (Button) findViewById(R.id.importphotosgrid_import_btn);
		importButton.setOnClickListener(this);
		// Stays disabled until at least one image is selected.
		importButton.setEnabled(false);

		backButton = (Button) findViewById(R.id.importphotosgrid_back_btn);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.importphotosgrid_name_textveiw);

		albumData = new ArrayList<VisibleAlbumData>();

		progressDialog = new LoadingDialog(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Collections are emptied and dropped, dialogs closed only if showing, and the shared
		// image loader cache cleared.
		albumData.clear();
		albumData = null;

		selectedItems.clear();
		selectedItems = null;

		if (null != adapter) {
			adapter.recycle();
		}

		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		pathMap.clear();
		pathMap = null;

		ImageLoader loader = ImageLoader.getInstance(this);
		loader.clearCache();

		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the tapped image: an id missing from selectedItems is added and its mark shown,
		// otherwise it is removed and hidden.
		RelativeLayout layout = (RelativeLayout) view;
		ImageView flag = (ImageView) layout.findViewById(R.id.select_grid_item_cancel_image);
		Integer image_id = albumData.get(position).id;

		if (selectedItems.get(image_id) == null) {
			selectedItems.put(image_id, albumData.get(position));
			flag.setVisibility(View.VISIBLE);
			selectedCount++;
		} else {
			selectedItems.remove(image_id);
			flag.setVisibility(View.GONE);
			selectedCount--;
		}
		selectedCountView.setText(getString(R.string.images_selected, String.valueOf(selectedCount)));
		// The button reads "select all" again after every tap, and turns to "Deselect" only when
		// every row is selected, e.g. tapping the third of 3 images.
		selectAllView.setText(R.string.albums_select_all);
		if (selectedItems.size() > 0) {
			importButton.setEnabled(true);
			// 当选中大小等于图片大小时,显示反选
			if (selectedItems.size() == albumData.size()) {
				selectAllView.setText(R.string.Deselect);
			}
		} else {
			importButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View view) {
		// Rapid repeat clicks are dropped before any button is handled.
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.importphotosgrid_import_btn:
			// start import
			importSelected();
			break;
		case R.id.importphotosgrid_select_btn:
			// select all
			if (selectedItems.size() == albumData.size()) {
				// select back
				selectAllView.setText(R.string.albums_select_all);
				selectedItems.clear();
				importButton.setEnabled(false);
			} else {
				selectAllView.setText(R.string.Deselect);
				importButton.setEnabled(true);
				selectedItems.clear();
				for (VisibleAlbumData data : albumData) {
					selectedItems.put(data.id, data);
				}
			}

			// The count is taken again from the map, so it stays right whichever branch ran.
			selectedCount = selectedItems.size();
			selectedCountView.setText(getString(R.string.images_selected, String.valueOf(selectedCount)));
			// Redraws the grid so getView shows or hides each mark for the new selection.
			adapter.notifyDataSetChanged();
			break;
		case R.id.importphotosgrid_back_btn:
			finish();
			break;

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so the bucket is reloaded, e.g. after the
		// user returns from another screen.
		Intent i = this.getIntent();

		Bundle bundle = i.getExtras();
		if (null != bundle) {
			bucketPath = bundle.getString("data");
			albumId = bundle.getString("albumId");
			// The bucket id is read from the extra named "ducketId".
			bucketId = bundle.getString("ducketId");
			hiddenAlbumName = bundle.getString("hiddenName");
		}

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME).append("  = ?");
		String[] bucketPathStrings = bucketPath.split("/");
		int len = bucketPathStrings.length - 1;
		// The title is the last path segment, e.g. "/storage/DCIM/Camera" splits so that "Camera"
		// is shown.
		String newPath = bucketPathStrings[len];
		titleView.setText(newPath);

		try {
			loadAlbumImages();
		} catch (Exception e) {
			Logger.info("ImportPhotosGridActivity", "permission err:" + e.getLocalizedMessage());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes columns and shortSide after rotation; cells built later get the new size.
		updateGridColumns();
	}

	public final void updateGridColumns() {
		Display disp = getWindowManager().getDefaultDisplay();
		int aw = disp.getWidth();
		int ah = disp.getHeight();

		int cols;
		// In landscape the column count is the long side divided by the cell width, e.g. 1920x1080
		// gives 1080/4 - 5 = 265 and 1920/265 = 7 columns; portrait uses 4.
		if (aw > ah) {
			shortSide = disp.getHeight();
			longSide = disp.getWidth();
			cols = longSide / ((shortSide / 4) - 5);
		} else {
			shortSide = disp.getWidth();
			longSide = disp.getHeight();
			cols = 4;
		}
		gridView.setNumColumns(cols);
	}

	/**
	 * Grid adapter and scroll listener in one. getCount reads items, which only setItems assigns;
	 * getView takes each row's data from albumData and its selection from items at the same
	 * position.
	 */
	public class AlbumGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

		public Context context;
		public ArrayList<VisibleAlbumData> items;

		public AlbumGridAdapter(Context ctx) {
			context = ctx;
		}

		public void setItems(ArrayList<VisibleAlbumData> list) {
			items = list;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.select_grid_item, null);

				viewHolder.selectMarkView = (ImageView) convertView
						.findViewById(R.id.select_grid_item_cancel_image);
				viewHolder.thumbnailView = (ImageView) convertView
						.findViewById(R.id.select_grid_item_image);
				RelativeLayout.LayoutParams item_imgParams = (RelativeLayout.LayoutParams) viewHolder.thumbnailView
						.getLayoutParams();
				// Square cells sized from the short side, so portrait shows four cells across,
				// e.g. 1080/4 - 5 = 265 pixels.
				item_imgParams.width = item_imgParams.height = shortSide / 4 - 5;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

				RelativeLayout.LayoutParams item_imgParams = (RelativeLayout.LayoutParams) viewHolder.thumbnailView
						.getLayoutParams();
				// A reused cell is sized again because shortSide may have changed since the cell
				// was built.
				item_imgParams.width = item_imgParams.height = shortSide / 4 - 5;

			}
			VisibleAlbumData data = null;
			if (null != albumData && albumData.size() > 0) {
				data = albumData.get(position);
			}

			pathMap.put(data.filePath, data.filePath);
			// The thumbnail view is tagged with its path before the loader is asked to show it,
			// with nophoto as the placeholder.
			viewHolder.thumbnailView.setTag(data.filePath);

			ImageLoader loader = ImageLoader.getInstance(context);
			loader.display(viewHolder.thumbnailView, data.filePath, "visible", R.drawable.nophoto);

			// The mark is set both ways because a reused cell keeps whatever state its last row
			// left.
			if (selectedItems.get(items.get(position).id) != null) {
				viewHolder.selectMarkView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectMarkView.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}

		public class ViewHolder {
			public ImageView selectMarkView;
			public ImageView thumbnailView;
		}

		/**
		 * Called from onDestroy; it does nothing.
		 */
		public void recycle() {
		}
	}

	/**
	 * 选择后显示成功失败个数
	 */
	public final void showImportResult() {
		// Failures are totalCount minus successes, e.g. 10 selected and 7 imported gives a success
		// count of 7 and a failure count of 3.
		String importSuccess = getString(R.string.album_import_success, successCount);
		importSuccess = importSuccess + " ";
		String importFailure = getString(R.string.album_import_fail, totalCount - successCount);
		importSuccess = importSuccess + importFailure;
		Toast.makeText(this, importSuccess, Toast.LENGTH_SHORT).show();
	}

	public final void importSelected() {

		// When requestPermission returns false the import stops here; the ImportProgressListener
		// built with this activity is passed along with the request.
		if (!requestPermission("ImportPhotoGrid", "storage", true,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new ImportProgressListener(this))) {
			return;
		}
		if (selectedItems.size() > 0) {
			// Goes ahead when the user has purchased, or when canSavePhotoAlbum allows this many
			// more photos for the current user; otherwise alert "B5" is shown.
			if (PaymentState.isPurchased()
					|| AlbumDataTableOperation.canSavePhotoAlbum(this,
							String.valueOf(AppState.getInstance().getUserId()), selectedItems.size())) {

				importing = true;

				String msg = this.getString(R.string.importing_photos_to_album, hiddenAlbumName);

				// Neither a back press nor a touch outside closes it; only the cancel button,
				// through ImportPhotosResetListener, is offered.
				loadingDialog = new CustomDialog(this, true);
				loadingDialog.setTitle(R.string.select_album_dialog_move_photos);
				loadingDialog.showMessage(msg);

				progressBar = loadingDialog.showProgressBar();
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setCancelable(false);

				loadingDialog.setNegativeButton(R.string.cancel, new ImportPhotosResetListener(this));

				// totalCount is set before the progress bar and the thread, so both see the
				// selection size.
				totalCount = selectedItems.size();
				progressBar.setMax(totalCount);
				loadingDialog.show();

				ImportPhotosThread importThread = new ImportPhotosThread(this);
				importThread.start();
			} else {
				AlertHelper.showAlert("B5", this);
			}
		} else {
			// With nothing selected only a toast is shown and no import starts.
			FileUtils.showToast(this, R.string.choose_data_item, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Queries images whose BUCKET_ID equals bucketId, newest modification first, and rebuilds
	 * albumData from the results.
	 */
	public final void loadAlbumImages() {

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(MediaStore.Images.Media.BUCKET_ID + " = ?");
		String selection = sBuffer.toString();

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				selection, new String[] { String.valueOf(bucketId) },
				MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");

		// Cleared before refilling so a reload does not append duplicates.
		albumData.clear();

		if (cursor != null) {
			cursor.moveToFirst();
			// With an empty cursor isAfterLast is already true, so albumData stays empty.
			while (!cursor.isAfterLast()) {
				VisibleAlbumData imageData = new VisibleAlbumData();
				imageData.id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				imageData.dateModified = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
				imageData.filePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				imageData.title = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
				imageData.bucketName = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

				// Rows without a path or whose file no longer exists on disk are skipped.
				if (imageData.filePath != null && new File(imageData.filePath).exists()) {
					albumData.add(imageData);
				}

				cursor.moveToNext();
			}
			cursor.close();
		}

		// Message 3 is posted even when the query returned no cursor.
		Message msg = handler.obtainMessage();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	//选择导入到相册的图片，是否移除原图
	public final void showSaveDialog(boolean adNotificationShown) {
		// The delete prompt appears only after at least one success; otherwise message 3 is posted
		// instead.
		if (successCount > 0) {
			if (isFinishing()) {
				return;
			}
			// The count is reset before the dialog appears, so a second call shows no prompt until
			// new successes are counted.
			successCount = 0;
			String msg = this.getString(R.string.confirm_save_photos);
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.delete_origin_photos);
			dialog.showMessage(msg);
			dialog.setCancelable(false);
			// The negative button is labeled yes and hands off to ImportDeleteClickListener; the
			// positive one is labeled no and goes to ImportCompleteClickListener; both receive
			// adNotificationShown.
			dialog.setNegativeButton(R.string.yes, new ImportDeleteClickListener(this, adNotificationShown));
			dialog.setPositiveButton(R.string.no, new ImportCompleteClickListener(this, adNotificationShown));
			dialog.show();
			AppState.getInstance().clearNotifications();
		} else {
			Message msg = handler.obtainMessage(3);
			msg.sendToTarget();
		}
	}

	/**
	 * Orders by dateModified, oldest first, the opposite of the query's order, e.g. 100 sorts
	 * before 200 and equal times compare as 0.
	 */
	public class DateComparator implements Comparator<VisibleAlbumData> {
		@Override
		public int compare(VisibleAlbumData lhs, VisibleAlbumData rhs) {
			if (lhs.dateModified > rhs.dateModified)
				return 1;
			else if (lhs.dateModified < rhs.dateModified)
				return -1;
			else
				return 0;
		}
	}
}
