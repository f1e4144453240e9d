/*
 * Shows one hidden album as a grid of encrypted photo or video thumbnails and handles what the
 * user does to it: capturing new items, importing, selecting, sharing, moving, deleting, and a
 * slideshow of photos. The fields hold the shared state. albumDataList backs both grid adapters,
 * selectedItems holds the current selection keyed by item id, and pageMode decides whether a tap
 * opens an item or toggles its selection. Camera and move flows leave through
 * startActivityForResult and come back in onActivityResult, which encrypts captures into the
 * hidden directories, inserts database rows and puts them at the front of the list. The static
 * needReload flag decides whether onResume reloads the list from AlbumDataTableOperation.
 */
package ws.cysano.im.ui.albums;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import app.analytics.GaReporter;
import app.core.AppState;
import app.core.AlertHelper;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.settings.SlideSettings;
import app.telvivex.db.AlbumDataTableOperation;
import app.ffmpeg.FfmpegUtil;
import base.app.core.state.LockScreenState;
import app.album.ui.AlbumDataCallback;
import app.album.ui.AlbumDataListHandler;
import app.album.ui.AlbumDeleteThread;
import app.album.ui.CancelSelectionListener;
import app.album.ui.FileNotExistReceiver;
import app.album.ui.SlideshowTask2;
import app.album.ui.UpgradeClickListener2;
import app.client.core.ui.album.loader.ThumbnailLoader;
import app.media.VideoUtil;
import app.call.listeners.CallPlusManager;
import app.chat.emoticon.PhotoSaver;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import app.dropbox.transfer.DownloadHelper;
import app.premium.analytics.PremiumFeatureTypes;
import app.syvevia.ui.SyveViaUtils;
import base.app.core.util.BitmapHelper;
import app.util.BitmapUtils;
import app.util.ClickGuard;
import app.util.FileIntents;
import app.util.FileUtils;
import app.util.Logger;
import app.util.ToastUtil;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.others.SlideShowSettingsActivity;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Handles taps on grid items and clicks on every button, and acts as the view factory the
 * slideshow ImageSwitcher uses to build its frames.
 */
@SuppressWarnings({ "deprecation" })
public class AlbumDataListActivity extends BaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory {

	public String albumName;
	public String chatId;
	public String albumId;
	public String entryType; // 1、3: 照片  4: 视频
	public ArrayList<AlbumData> albumDataList;
	public GridView gridView;
	public Button editButton;
	public ImageView picButton;
	public ImageView playButton; // 幻灯片播放

	public LinearLayout videoLayout;
	public LinearLayout photoLayout;

	public VideoGridAdapter videoAdapter;
	public PhotoGridAdapter photoAdapter;
	public RelativeLayout belowLayout;
	public RelativeLayout middleLayout;
	public LinearLayout middleNullLayout;
	public TextView nullTip1Text;
	public TextView nullTip2Text;
	public TextView nullTopText;
	public RelativeLayout noFirstLayout;
	public ImageSwitcher imageSwitcher;
	// Set true only by startSlideshow for photo albums and back to false by stopSlideshow; the
	// back key and the play button check it.
	public boolean slideShowing = false;
	public boolean randomOrder;
	public boolean loopPlay;
	public String transitionType;
	public Timer slideTimer;
	public int slideInterval; //轮换间隔,毫秒为单位
	// Position of the next slide in order mode. startSlideshow increments it after the first slide
	// in both modes, and stopSlideshow resets it to 0.
	public int slideIndex;
	// Lower bound for random picks: startSlideshow rejects any drawn position below it. Reset
	// together with slideIndex.
	public int startIndex;
	// Screen edges in pixels, set by updateGridColumns. shortSide / 4 - 5 is the grid cell size,
	// and both edges bound the size slides are decrypted to.
	public int shortSide;
	public int longSide;

	public AppState dataManager;
	public TextView nameText;
	public TextView selectTitleText;

	//select data layout
	public String pageMode;
	public RelativeLayout topLayout;
	public Button backButton;
	public RelativeLayout selectTopLayout;
	public LinearLayout selectBottomLayout;
	public Button selectAllButton;
	public ImageView shareButton;
	public ImageView moveButton;
	public ImageView deleteButton;
	// List form of the selection, rebuilt from selectedItems before a share or a move. The share
	// path sends the list that hasMissingFile has just filled.
	public ArrayList<AlbumData> selectedData;
	// Static, so the planned photo path is held at class level rather than per instance.
	// openCamera sets it to the capture file, and the result for request 12 reads it back.
	public static String capturePath = "";
	public KexinApp app;

	// Recycled and cleared in onDestroy.
	public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	// Every bitmap showSlide puts on screen, kept so that stopSlideshow can recycle them all when
	// the slideshow ends.
	public LinkedList<Bitmap> recycledBitmaps = new LinkedList<Bitmap>();
	// Positions already shown in random order; startSlideshow skips any drawn position found here,
	// and stopSlideshow clears it.
	public ArrayList<Integer> randomPositions = new ArrayList<Integer>();

	public String cameraFileName;
	// openCamera sets it before launching. The photo result reuses it to name files, while the
	// video result overwrites it with the time of return.
	public String timeStamp; //当前时间戳

	public boolean allSelected = false;
	// Keyed by AlbumData.id with the item itself as the value, so selecting an item twice replaces
	// the entry instead of duplicating it. Both adapters show a check mark when a row's id is a
	// key.
	public HashMap<Integer, Object> selectedItems = new HashMap<Integer, Object>();
	public static boolean needReload = false;    //从phtosalbum进入需要刷新，如果是点击单张查看完返回不需要刷新

	// Holds 100 only until startDeleteTask sets it to the size of the selection, which also
	// becomes the progress bar maximum.
	public int deleteTotal = 100;
	public ProgressBar progressBar;
	public CustomDialog deleteDialog;
	// Set in startDeleteTask and exposed through isDeleting and setDeleting.
	public boolean deleting = false;
	public boolean initialized2 = true;
	public int deletedCount = 0;

	public Object lock = new Object();
	// Camera-roll listing taken after a photo capture returns; cameraDirFilesBefore holds the
	// listing taken just before the capture.
	public String[] cameraDirFiles;
	public ListDialog deleteMenu;
	public ListDialog moveMenu;
	// video related
	public Uri cameraUri;
	// Set after capturePath is inserted into MediaStore for request 13; onCreate and onDestroy
	// reset it to false.
	public static boolean mediaInserted = false;
	public File cameraFile = null;
	public String dataPath;
	// Pair returned by VideoUtil.startVideoCapture: the uri and file the recorder writes to. The
	// video result reads cameraFile back on API levels above 17.
	public static class CameraOutput {
		public Uri uri;
		public File file;
	}

	// Created with the activity and registered in onCreate for the "action_file_not_exist"
	// broadcast. onDestroy unregisters it, so the two calls must stay paired.
	public BroadcastReceiver fileMissingReceiver = new FileNotExistReceiver(this);
	public final void registerFileMissingReceiver(){
		IntentFilter filter = new IntentFilter("action_file_not_exist");
		this.registerReceiver(fileMissingReceiver, filter);
	}

	public Handler handler = new AlbumDataListHandler(this);
	public String duckId;
	// Called by the ImageSwitcher for each of its frames. Each frame is a full-size ImageView on
	// black that fits the whole slide inside without cropping.
	@Override
	public View makeView() {
		ImageView iv=new ImageView(this);
		iv.setBackgroundColor(0xff000000);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return iv;
	}


	// Dispatches on the request code the other screen was started with: 6 is video capture, 12
	// photo capture, 13 a MediaStore insert of capturePath, 1 a move to the visible album, and 4 a
	// move to another hidden album. Other codes do nothing.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 6: // 拍视频
			// Switched back on here because openCamera switched it off while the camera app was in
			// front.
			LockScreenState.enabled = true;
			dataManager.isRefreshing = false;
			// Video files are named after the time the result arrives, unlike photos, which keep
			// the timestamp chosen in openCamera.
			timeStamp = String.valueOf(System.currentTimeMillis());
			if(resultCode == RESULT_OK) {
				LocalCrypto crypto_thumbnail = new LocalCrypto();

				String out_thumbnail_fullpath;
				Bitmap video_bitmap;
				byte[] thumbnailBuf;
				// Up to API 17 the recorder's uri comes back in the result intent. From API 18 on
				// it is built from the file VideoUtil.startVideoCapture chose in openCamera.
				if (Build.VERSION.SDK_INT<=17) {
					cameraUri = data.getData();
				} else {
					cameraUri = Uri.fromFile(cameraFile);
				}

				if (cameraUri != null) {

					//取出视频缩略图  
					String tmpPath = VideoUtil.getPathFromUri(this, cameraUri);
					// The thumbnail is taken from the plain recording before anything is encrypted
					// or deleted.
					video_bitmap = VideoUtil.getVideoThumbnail(this,
							tmpPath);

					thumbnailBuf=BitmapUtils.bitmapToJpegBytes(video_bitmap);

					// Thumbnail and video share the name <timeStamp>.dat in their two directories,
					// which ties the pair together.
					out_thumbnail_fullpath = AppPaths.hiddenVideoThumbnailDir + timeStamp + ".dat";
					crypto_thumbnail.encryptThumbWithId(thumbnailBuf, out_thumbnail_fullpath, AppState.getInstance().getUserId());

					String saveto=AppPaths.hiddenVideoDir + timeStamp + ".dat";
					Logger.debug("AlbumDataListActivity", "test lost -> save video original hidden path: "+saveto);
					String mp4Path;
					String videoSourcePath;
					// Fixed name, so each .3gp capture overwrites the transcoding output of the
					// previous one.
					mp4Path = AppPaths.hiddenVideoDir +  "tmp.mp4";

					// 判断后缀是否为.3gp
					if (tmpPath.toLowerCase().endsWith(".3gp")) {
						// 转换文件再编码
						FfmpegUtil.transcodeToMpeg4(tmpPath, mp4Path);
						videoSourcePath=mp4Path;
					} else {
						videoSourcePath=tmpPath;
					}

					// Encrypted with the current user id, the same id that showSlide later passes
					// to decryptBitmap.
					crypto_thumbnail.encryptFileWithId(videoSourcePath, saveto, AppState.getInstance().getUserId());


					//获取视频时长
					String duration = CallPlusManager.formatDuration(VideoUtil.getVideoDuration(this, cameraUri));

					//将视频文件相关属性存入专辑表
					AlbumData d = new AlbumData();
					// albumId arrives as a string extra and must parse as an int, or parseInt
					// throws.
					d.albumId = Integer.parseInt(albumId);
					d.videoUrl = saveto;
					d.sendOtherFlag = 0;
					d.albumType = 4; // 4: 视频
					d.deleteTimeFlag = 0;
					d.videoFlag = 1;  // 这里的1是指示 subtype 为 video的
					d.videoTime = duration;
					// field3 keeps the recording's original extension, so the export option in
					// MoveMenuListener can turn ".dat" back into it.
					d.field3 = SyveViaUtils.extension(tmpPath);
					d.authorityId = AppState.getInstance().getUserId();
					AlbumDataTableOperation.insertAlbumData(d, this);
					// The new row goes at the front of a fresh list, so the newest capture shows
					// first, and the adapters, which read albumDataList, pick it up on
					// refreshGrid.
					ArrayList<AlbumData> tempList = new ArrayList<AlbumData>();
					tempList.add(d);
					tempList.addAll(albumDataList);
					albumDataList = tempList;


					// The thumbnail is already encrypted to disk, so the bitmap can be released.
					BitmapHelper.recycleBitmap(video_bitmap);

					if (albumDataList != null) {
						refreshGrid();
					}



					// This removes the plain copy that was encrypted. For a .3gp that is tmp.mp4,
					// and the original is removed just below. Otherwise videoSourcePath is the
					// original itself, so the exists() check below finds nothing left.
					FileUtils.deleteFile(new File(videoSourcePath));
					File delFile=new File(tmpPath);
					if(delFile.exists()){
						delFile.delete();
					}
					StringBuffer buff = new StringBuffer();
					buff.append(MediaStore.Video.Media.DATA).append("  = ?");
					Cursor cursor = null;
					ContentResolver contentResolver = getContentResolver();
					try{
					// Reads every external video, newest id first, and checks only the first row.
					// If that row's path equals the recording's, it is deleted so the plain
					// recording no longer appears in the system gallery.
					cursor = contentResolver.query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
									MediaStore.Video.Media._ID,
									MediaStore.Video.Media.DATA
							}, null, null, MediaStore.Video.Media._ID + " desc");
					if(cursor.moveToFirst()){
						final int idx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
						final int id = cursor.getInt(idx);
						final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
						if(path.equalsIgnoreCase(tmpPath)){
							contentResolver.delete(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Video.Media._ID+"="+String.valueOf(id), null);
						}
					}
					}catch(java.lang.Exception e){
						Logger.info("AlbumDataListActivity", "permission err:"+e.getLocalizedMessage());
					}finally{
						if(cursor != null){
							cursor.close();
						}
					}
					// Cleared so that a later result cannot reuse this recording's uri.
					cameraUri = null;
					dataManager.clearMessages();
				}
			}
			break;

		case 12: // 拍照
			LockScreenState.enabled = true;
			GaReporter.logInstallOnce(this, "takephoto_ga", "Vault Photo", "take_photo", null);
			if (resultCode == RESULT_OK) {
				cameraDirFiles = new File(storageDir).list();
				// Keeps loadData in the following onResume from reloading and replacing the list
				// the new photo is added to below.
				needReload = false;
				if (capturePath != null && !"".equals(capturePath)) {
					PhotoSaver.savePhoto(this, capturePath);
					File tempfile = new File(capturePath);
					// Two thumbnails sized to the grid cell shortSide / 4 - 5, for example 265 px
					// when shortSide is 1080. The decodeThumbnail one is saved as <timeStamp>.dat
					// and the decodeSampledFile one as <timeStamp>_2.dat.
					Bitmap tempbitmap = BitmapHelper.decodeThumbnail(
							capturePath, shortSide / 4 - 5);

					Bitmap tempbitmap2 = BitmapHelper.decodeSampledFile(
							capturePath, shortSide / 4 - 5);

			        byte[] thumbBuf=BitmapUtils.bitmapToJpegBytes(tempbitmap);
			        byte[] thumbBuf2=BitmapUtils.bitmapToJpegBytes(tempbitmap2);

					LocalCrypto crypto_thumbnail = new LocalCrypto();
					String out_thumbnail_fullpath = AppPaths.hiddenThumbnailDir + timeStamp + ".dat";
					String out_thumbnail_fullpath_small = AppPaths.hiddenThumbnailDir + timeStamp + "_2" + ".dat";
					crypto_thumbnail.encryptThumbWithId(thumbBuf, out_thumbnail_fullpath, AppState.getInstance().getUserId());
					crypto_thumbnail.encryptThumbWithId(thumbBuf2, out_thumbnail_fullpath_small, AppState.getInstance().getUserId());

					AlbumData tempData = new AlbumData();
					tempData.albumId = Integer.parseInt(albumId);

					// imageUrl is fixed before the original is encrypted; the same path is built
					// again as saveto further down.
					tempData.imageUrl = AppPaths.hiddenImageDir + timeStamp + ".dat";
					tempData.sendOtherFlag = 0;
					tempData.albumType = 1;
					tempData.deleteTimeFlag = 0;
					tempData.authorityId = AppState.getInstance().getUserId();
					AlbumDataTableOperation.insertAlbumData(tempData, this);
					ArrayList<AlbumData> tempList = new ArrayList<AlbumData>();
					tempList.add(tempData);
					if(albumDataList!=null){
						tempList.addAll(albumDataList);
					}
					albumDataList = tempList;

					BitmapHelper.recycleBitmap(tempbitmap);
					BitmapHelper.recycleBitmap(tempbitmap2);
					if (albumDataList != null) {
						refreshGrid();
					}

					// Encryption runs after the row insert and the grid refresh, so the grid can
					// show the item before its original file exists. The plain capture is deleted
					// only after encryption.
					String saveto = AppPaths.hiddenImageDir + timeStamp + ".dat";
					Logger.debug("AlbumDataListActivity", "test lost -> save image original hidden path: "+saveto);
					crypto_thumbnail.encryptFileWithId(capturePath, saveto, AppState.getInstance().getUserId());
					tempfile.delete();

					dataManager.clearNotifications();
				}
			}
			break;

		case 13:
			LockScreenState.enabled = true;
			if (resultCode == RESULT_OK) {
				// Registers capturePath in the external image table as a JPEG, then asks the media
				// scanner to scan the new uri.
				ContentValues values = new ContentValues(2);
				values.put("mime_type", "image/jpeg");
				values.put("_data", capturePath);
				try{
				Uri url = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				intent.setData(url);
				this.sendBroadcast(intent);
				}catch(java.lang.Exception e){
					Logger.info("AlbumDataListActivity", "permission err:"+e.getLocalizedMessage());
				}

				mediaInserted = true;
			}
			break;

		case 1: // 移到可见相册
			// On success the moved items leave this album: each one returned in "dataList" is
			// matched by id and removed from the list.
			if (resultCode == RESULT_OK) {
				selectedItems.clear();
				ArrayList<AlbumData> movedList = data.getParcelableArrayListExtra("dataList");
				// An empty returned list means nothing moved. The else branch stays in selection
				// mode and shows a toast if the result flagged damage.
				if(movedList.size()>0){
					int listSize = movedList.size();
					for (int i = 0; i < listSize; i++) {
						// The inner loop walks backwards, so removing index j never shifts an
						// element it has not checked yet.
						for (int j = albumDataList.size()-1; j >= 0; j--) {
							if(albumDataList.get(j).id == movedList.get(i).id){
								albumDataList.remove(j);
							}
						}
					}
					data.getStringArrayListExtra("movePathList");
					// If items remain, selection mode continues. If the album is now empty, the
					// page switches to the empty-album layout, with captions chosen by entry type.
					if(albumDataList.size()>0){
						pageMode = "selectPage";
					}else{
						pageMode = "dataPage";
						playButton.setEnabled(false);
						editButton.setEnabled(false);
						middleLayout.setVisibility(View.GONE);
						middleNullLayout.setVisibility(View.VISIBLE);

						SpannableString importCaption;
						SpannableString takeCaption;
						if(entryType.equals("4")){
							// buildImageCaption puts the given drawable where the caption string
							// has "%s".
							importCaption = buildImageCaption(getString(R.string.import_videos_from_camera_rolls), R.drawable.albumdata_null_import);
							takeCaption = buildImageCaption(getString(R.string.to_take_a_new_video), R.drawable.albumdata_null_video);
							nullTopText.setText(R.string.hidden_video_null_reveal);
							videoLayout.setVisibility(View.VISIBLE);
							photoLayout.setVisibility(View.GONE);
						}else{
							importCaption = buildImageCaption(getString(R.string.import_photos_from_camera_rolls), R.drawable.albumdata_null_import);
							takeCaption = buildImageCaption(getString(R.string.to_take_a_new_photo), R.drawable.albumdata_null_camera);
							nullTopText.setText(R.string.hidden_album_null_reveal);
							photoLayout.setVisibility(View.VISIBLE);
							videoLayout.setVisibility(View.GONE);
						}
						nullTip1Text.setText(importCaption);
						nullTip2Text.setText(takeCaption);


						topLayout.setVisibility(View.VISIBLE);
						selectAllButton.setText(R.string.albums_select_all);
						allSelected = false;

						selectTopLayout.setVisibility(View.GONE);
						selectedItems.clear();
						selectBottomLayout.setVisibility(View.GONE);
					}

					AppState.getInstance().clearMessages();
					AppState.getInstance().clearNotifications();
				}else{
					pageMode = "selectPage";
					boolean damage = false;
					if(data!=null){
						damage = data.getBooleanExtra("damage", false);
					}
					if(damage){
						Toast.makeText(AlbumDataListActivity.this, R.string.move_losed, Toast.LENGTH_SHORT).show();
					}
				}
			} else if(resultCode== RESULT_CANCELED){
				// A cancelled move still clears the selection and shows a toast if the result
				// flagged damage.
				selectedItems.clear();
				pageMode = "selectPage";
				boolean damage =false;
				if(data!=null){
					damage = data.getBooleanExtra("damage", false);
				}
				if(damage){
					Toast.makeText(AlbumDataListActivity.this, R.string.move_losed, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case 4: // 移到其他隐藏相册
			if (resultCode == RESULT_OK) {
				selectedItems.clear();
				// A move to another hidden album returns its items under "templist"; they are
				// removed from this list by id, as for the visible-album move.
				ArrayList<AlbumData> dataList = data.getParcelableArrayListExtra("templist");
				int size = dataList.size();
				for (int i = 0; i < size; i++) {
					for (int j = albumDataList.size()-1; j >= 0; j--) {
						if(albumDataList.get(j).id == dataList.get(i).id){
							albumDataList.remove(j);

						}
					}
				}

				if (albumDataList.size() > 0) {

					pageMode = "selectPage";
				}else{
					pageMode = "dataPage";
					playButton.setEnabled(false);
					editButton.setEnabled(false);
					playButton.setImageResource(R.drawable.bt_switch_gray);
					middleLayout.setVisibility(View.GONE);
					middleNullLayout.setVisibility(View.VISIBLE);

					SpannableString importCaption;
					SpannableString takeCaption;
					if(entryType.equals("4")){
						importCaption = buildImageCaption(getString(R.string.import_videos_from_camera_rolls), R.drawable.albumdata_null_import);
						takeCaption = buildImageCaption(getString(R.string.to_take_a_new_video), R.drawable.albumdata_null_video);
						nullTopText.setText(R.string.hidden_video_null_reveal);
						videoLayout.setVisibility(View.VISIBLE);
						photoLayout.setVisibility(View.GONE);
					}else{
						importCaption = buildImageCaption(getString(R.string.import_photos_from_camera_rolls), R.drawable.albumdata_null_import);
						takeCaption = buildImageCaption(getString(R.string.to_take_a_new_photo), R.drawable.albumdata_null_camera);
						nullTopText.setText(R.string.hidden_album_null_reveal);
						photoLayout.setVisibility(View.VISIBLE);
						videoLayout.setVisibility(View.GONE);
					}
					nullTip1Text.setText(importCaption);
					nullTip2Text.setText(takeCaption);


					topLayout.setVisibility(View.VISIBLE);
					selectTopLayout.setVisibility(View.GONE);
					selectedItems.clear();
					selectBottomLayout.setVisibility(View.GONE);


				}

				// The success toast shows whether or not any items remain.
				Toast.makeText(this, R.string.move_success, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		needReload = true; // 每次从隐藏专辑内部返回隐藏专辑的时候需要刷新下面的数据
		super.onBackPressed();
	}

	// Every click first needs usable storage, and a click within 500 ms of the previous one is
	// dropped.
	@Override
	public void onClick(View view) {
		//检查SD卡
		if (!FileUtils.checkStorage(AlbumDataListActivity.this, true)) {
			return;
		}
		if (ClickGuard.isFastClick(500L)) {
			return;
		}
		switch (view.getId()) {
		// Tapping the slideshow image ends the slideshow.
		case R.id.dataswitcher:
			stopSlideshow();
			break;
		case R.id.albumdatalist_return_btn:
			// needReload is static, so setting it before finishing carries over to whatever reads
			// it next.
			needReload=true;
			finish();
			break;
		case R.id.albumdatalist_edit_btn:
			// Selection mode starts with share, delete and move disabled. onItemClick and
			// select-all enable them once something is selected.
			pageMode = "selectPage";
			selectTopLayout.setVisibility(View.VISIBLE);
			selectBottomLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			photoLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.GONE);
			shareButton.setEnabled(false);
			shareButton.setImageResource(R.drawable.icon_phonto_no);
			deleteButton.setEnabled(false);
			deleteButton.setImageResource(R.drawable.icon_del_no);
			moveButton.setEnabled(false);
			moveButton.setImageResource(R.drawable.icon_move_no);
			break;
		case R.id.albumdatalist_set_btn:
			Intent slideShowIntent = new Intent();
			slideShowIntent.setClass(AlbumDataListActivity.this, SlideShowSettingsActivity.class);
			startActivity(slideShowIntent);
			break;

		case R.id.albumdatalist_play_btn:
			if(!slideShowing){
				startSlideshow();
			}
			break;
		case R.id.albumdatalist_pic_btn:
		case R.id.albumdatalist_video_btn:
		case R.id.albumdatalist_null_tip2_textview: // 拍照 或者 拍视频
			openCamera();
			break;
		case R.id.albumdatalist_null_tip1_textview: //引入照片到隐藏
		case R.id.albumdatalist_import_photo_btn:
		case R.id.albumdatalist_import_video_btn: //引入视频到隐藏
			// Import uses the same check as openCamera: without premium, canSaveVideoAlbum or
			// canSavePhotoAlbum for the user with 0 must allow it, or an alert is shown and
			// nothing opens.
			if(entryType.equals("4")){
				if (!PremiumFeatureTypes.isPremium() && !(AlbumDataTableOperation.canSaveVideoAlbum(AlbumDataListActivity.this,
						String.valueOf(AppState.getInstance().getUserId()), 0))) {
					AlertHelper.showAlert("B5", AlbumDataListActivity.this);
					return;
				}
			}else{
				if (!PremiumFeatureTypes.isPremium() && !(AlbumDataTableOperation.canSavePhotoAlbum(AlbumDataListActivity.this,
						String.valueOf(AppState.getInstance().getUserId()), 0))) {
					AlertHelper.showAlert("B5", AlbumDataListActivity.this);
					return;
				}
			}


			Intent intent = new Intent();
			// Set so that coming back from the import screen reloads the grid with the imported
			// items.
			needReload = true;
			Bundle b = new Bundle();
			b.putString("albumId", albumId);
			b.putString("hiddenName", albumName);
			b.putBoolean("isImport", true);
			intent.putExtras(b);
			// Videos open VideosActivity without waiting for a result; photos open PhotosActivity
			// with request 14. Both use the same slide-up transition.
			if(entryType.equals("4")){
				Logger.info("AlbumDataListActivity", "import video");
				intent.setClass(AlbumDataListActivity.this, VideosActivity.class);
				startActivity(intent);
			}else{
				Logger.info("AlbumDataListActivity", "import photo");
				intent.setClass(AlbumDataListActivity.this, PhotosActivity.class);
				startActivityForResult(intent, 14);
			}
			overridePendingTransition(R.anim.new_push_up_in, R.anim.new_push_up_out);
			break;
		case R.id.selectphoto_back_btn:
			// Leaving selection mode drops the selection and redraws the grid, so the check marks
			// disappear.
			pageMode = "dataPage";
			topLayout.setVisibility(View.VISIBLE);
			selectTopLayout.setVisibility(View.GONE);
			selectAllButton.setText(R.string.albums_select_all);
			allSelected = false;
			selectedItems.clear();
			if(entryType.equals("1") || entryType.equals("3")){
				photoLayout.setVisibility(View.VISIBLE);
				videoLayout.setVisibility(View.GONE);
				photoAdapter.notifyDataSetChanged();
			}else if(entryType.equals("4")){
				photoLayout.setVisibility(View.GONE);
				videoLayout.setVisibility(View.VISIBLE);
				videoAdapter.notifyDataSetChanged();
			}
			selectBottomLayout.setVisibility(View.GONE);
			break;
		case R.id.selectphoto_selectall_btn:
			// The map is cleared first. Then every item is either put back by id or left out,
			// depending on allSelected, and the action buttons follow the resulting count. An
			// unknown entry type leaves the map empty and the buttons unchanged.
			selectedItems.clear();
			if(entryType.equals("1") || entryType.equals("3")){
				if (!allSelected) {
					selectAllButton.setText(R.string.Unselect);
					for (AlbumData albumData : albumDataList) {
						selectedItems.put(albumData.id, albumData);
					}
					photoAdapter.notifyDataSetChanged();
					allSelected = true;
				} else {
					selectAllButton.setText(R.string.albums_select_all);
					selectedItems.clear();
					photoAdapter.notifyDataSetChanged();
					allSelected = false;
				}
			}else if(entryType.equals("4")){
				if (!allSelected) {
					selectAllButton.setText(R.string.Unselect);
					for (AlbumData albumData : albumDataList) {
						selectedItems.put(albumData.id, albumData);
					}
					videoAdapter.notifyDataSetChanged();
					allSelected = true;
				} else {
					selectAllButton.setText(R.string.albums_select_all);
					selectedItems.clear();
					videoAdapter.notifyDataSetChanged();
					allSelected = false;
				}
			}else{
				break;
			}


			if(selectedItems.size()>0){
				shareButton.setEnabled(true);
				shareButton.setImageResource(R.drawable.icon_phonto);
				deleteButton.setEnabled(true);
				deleteButton.setImageResource(R.drawable.icon_del);
				moveButton.setEnabled(true);
				moveButton.setImageResource(R.drawable.icon_move);
			}else{
				shareButton.setEnabled(false);
				shareButton.setImageResource(R.drawable.icon_phonto_no);
				deleteButton.setEnabled(false);
				deleteButton.setImageResource(R.drawable.icon_del_no);
				moveButton.setEnabled(false);
				moveButton.setImageResource(R.drawable.icon_move_no);
			}
			break;
		case R.id.selectphoto_share_btn:
			// Videos are shared one at a time and photos at most five at a time. hasMissingFile
			// also fills selectedData, which is what ShareActivity receives, so it must run before
			// the bundle is built.
			if (selectedItems.size() > 0) {
				if(entryType.equals("4")){
					if (selectedItems.size() > 1) {
						CustomDialog dialog = new CustomDialog(this);
						dialog.setTitle(R.string.info);
						dialog.showMessageResource(R.string.share_only_one_video);
						dialog.showSingleButton(R.string.ok, null);
						dialog.show();
						return;
					}
				}else{
					if(selectedItems.size()>5){
						FileUtils.showMessage(this, R.string.share_no_more_than, Toast.LENGTH_SHORT);
						return;
					}
				}

				if (!hasMissingFile()) {
					Bundle bundle = new Bundle();
					Intent nextIntent = new Intent();
					bundle.putString("enterType", entryType);
					bundle.putParcelableArrayList("datas", selectedData);
					nextIntent.putExtras(bundle);
					nextIntent.setClass(this, ShareActivity.class);
					startActivityForResult(nextIntent, 8);
				}else{

					if(entryType.equals("4")){
						Toast.makeText(AlbumDataListActivity.this, R.string.video_share_losed, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(AlbumDataListActivity.this, R.string.share_losed, Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				if(entryType.equals("4")){
					FileUtils.showMessage(this, R.string.choose_video_item, Toast.LENGTH_SHORT);
				}else{
					FileUtils.showMessage(this, R.string.choose_data_item, Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.selectphoto_move_btn:
			if (selectedItems.size() > 0) {
				// The menu is built on the first tap and only toggled after that, so its labels
				// come from that first build.
				if (null != moveMenu) {
					moveMenu.toggleVisibility();
					return ;
				}
				// Menu order matters. MoveMenuListener maps index 0 to another hidden album, 1 to
				// the visible album and 2 to the third option; index 3, cancel, has no case.
				String[] menusPhoto = { getString(R.string.move_to_another_album), getString(R.string.move_to_visible_album),getString(R.string.Key_5009_photo_vault_big_photo_dropbox), getString(R.string.cancel)};
				String[] menusVideo = { getString(R.string.move_to_another_video_album), getString(R.string.move_to_visible_album),getString(R.string.Key_5009_photo_vault_big_photo_dropbox), getString(R.string.cancel)};
				moveMenu = new ListDialog(this, new MoveMenuListener());

				if(entryType.equals("4")){
					moveMenu.setItems(menusVideo);
				}else{
					moveMenu.setItems(menusPhoto);
				}
				moveMenu.show();
			} else {
				if(entryType.equals("4")){
					FileUtils.showMessage(this, R.string.choose_video_item, Toast.LENGTH_SHORT);
				}else{
					FileUtils.showMessage(this, R.string.choose_data_item, Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.selectphoto_delete_btn:
			if (selectedItems.size() > 0) {
				// Built once like the move menu and then only toggled. Only index 0 in
				// DeleteMenuListener starts a deletion.
				if (null != deleteMenu) {
					deleteMenu.toggleVisibility();
					return ;
				}
				String[] menus = { getString(R.string.contacts_context_menu_delete), getString(R.string.cancel) };
				deleteMenu = new ListDialog(this, new DeleteMenuListener());
				deleteMenu.setItems(menus);
				deleteMenu.show();

			} else {
				if(entryType.equals("4")){
					FileUtils.showMessage(this, R.string.choose_video_item, Toast.LENGTH_SHORT);
				}else{
					FileUtils.showMessage(this, R.string.choose_data_item, Toast.LENGTH_SHORT);
				}
			}
			break;
		default:
			break;
		}

	}

	// Not cancelable, so it closes only through the upgrade or cancel button.
	public final void showPremiumDialog() {
		// initialize premium dialog and tips
		CustomDialog mDialog = new CustomDialog(this);
		mDialog.setTitle(R.string.premium_feature);
		mDialog.showMessageResource(R.string.private_premium_tip);
		mDialog.setCancelable(false);
		mDialog.setPositiveButton(R.string.upgrade, new UpgradeClickListener2(this));
		mDialog.setNegativeButton(R.string.cancel, null);
		mDialog.show();
	}

	// Index 0 is the delete entry. The cancel entry matches no case, so nothing runs.
	private class DeleteMenuListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				startDeleteTask();
				break;
			default:
				break;
			}
		}
	}

	// Handles the move menu built in onClick. Each move option rebuilds selectedData from
	// selectedItems, in HashMap iteration order, before it launches its screen.
	private class MoveMenuListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if (selectedItems.size() > 0) {
					// While dataManager.isFirstLaunch is set, moving to another hidden album is
					// refused with a warning.
					if(dataManager.isFirstLaunch){
						CustomDialog mDialog = new CustomDialog(AlbumDataListActivity.this);
						mDialog.setTitle(R.string.warning);
						mDialog.showMessageResource(R.string.only_one_hidden_album);
						mDialog.showSingleButton(R.string.ok, null);
						mDialog.show();

					}else{
				Intent nextIntent = new Intent();
				Bundle b = new Bundle();
				b.putString("albumId", albumId);
				selectedData = new ArrayList<AlbumData>();
				for (Map.Entry<Integer, Object> entry : selectedItems.entrySet()) {
					selectedData.add((AlbumData) entry.getValue());
				}
				b.putString("backTag", "AlbumDataListActivity");
				b.putString("moveType", "hidden2hidden");
				b.putParcelableArrayList("datas", selectedData);
				nextIntent.putExtras(b);
				nextIntent.setClass(AlbumDataListActivity.this, SelectAlbumActivity.class);
				// Request 4 brings the moved items back through onActivityResult, which removes
				// them from this list.
				startActivityForResult(nextIntent, 4);
					}

				} else {
					Toast.makeText(AlbumDataListActivity.this,
							R.string.choose_data_item, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				if (selectedItems.size() > 0) {
					Intent nextIntent = new Intent();
					selectedData = new ArrayList<AlbumData>();
					for (Map.Entry<Integer, Object> entry : selectedItems
							.entrySet()) {
						selectedData.add((AlbumData) entry.getValue());
					}
					Bundle bundle = new Bundle();
					bundle.putInt("makeVisible", 1);
					bundle.putParcelableArrayList("datas", selectedData);
					nextIntent.putExtras(bundle);
					// entryType "1" opens PhotosActivity and any other type opens VideosActivity.
					// Request 1 returns the moved items.
					if(entryType.equals("1")){
						nextIntent.setClass(AlbumDataListActivity.this, PhotosActivity.class);
					}else{
						nextIntent.setClass(AlbumDataListActivity.this, VideosActivity.class);
					}
					startActivityForResult(nextIntent, 1);
				} else {
					Toast.makeText(AlbumDataListActivity.this, R.string.choose_data_item, Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				// The premium check comes first, then DownloadHelper.checkAccount for the user; if
				// either fails, the option ends without building anything.
				if (!PremiumFeatureTypes.isPremium()) {
					showPremiumDialog();
					break;
				}

				if (!DownloadHelper.checkAccount(AlbumDataListActivity.this, AppState.getInstance().getUserId()))
					break;

				Intent nxtintent = new Intent();
				ArrayList<SyveViaData> datas = new ArrayList<SyveViaData>();

				// With nothing selected, no item is built and no screen opens.
				if (selectedItems.size() > 0) {

					for (Map.Entry<Integer, Object> entry : selectedItems.entrySet()) {
						AlbumData ponc = (AlbumData) entry.getValue();
						SyveViaData data = new SyveViaData();

						if(ponc.videoFlag == 1) // video
						{
							data.filePath = ponc.videoUrl;// priv name

							// The decryptedPath is made unique by the millisecond clock, which is why
							// each item is followed by a 100 ms sleep.
							data.aesKey = "-1"; // -1: no AES key, DropboxUploadTask decrypts with the account's password
							data.decryptedPath = AppPaths.syveViaVideoDir + System.currentTimeMillis();
						}
						else
						{
							data.filePath = ponc.imageUrl;// priv name

							data.aesKey = "-1"; // -1: no AES key, DropboxUploadTask decrypts with the account's password
							data.decryptedPath = AppPaths.syveViaPhotoDir + System.currentTimeMillis();
						}

						try {
							Thread.sleep(100); // short pause so the next timestamp differs
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						// priv title
						String path = data.filePath;
						// The title is the file name with ".dat" swapped for the real extension,
						// e.g. "1700000000000.dat" becomes "1700000000000.mp4" for a video with
						// extension "mp4" or "1700000000000.jpg" for a photo. filePath keeps
						// ".dat".
						int index = path.lastIndexOf("/");
						if (index >= 0) {
							data.name = path.substring(index + 1);
							if(ponc.videoFlag == 1) // video
							{
								// replace .dat with file extension
								String ext = "." + ponc.field3;
								data.name = data.name.replace(".dat", ext);
							}
							else
							{
								data.name = data.name.replace(".dat", ".jpg"); // change file ext
															// in title
															// but not in
															// priv path
							}
						}
						File tmpf = new File(path);
						if (tmpf.exists()) {
							try {
								FileInputStream fis = new FileInputStream(tmpf);
								// The stream's available() count is taken as the size of the
								// encrypted file.
								data.size = fis.available();
								fis.close();
							} catch (Exception ex) {
								// size stays unset
							}
						}
						datas.add(data);
					}
					// The folder screen opens only when at least one item was built; openModule 1
					// and operation 3 are passed on as given.
					if(datas.size() > 0)
					{
						Bundle extras = new Bundle();
						extras.putInt("openModule", 1);
						extras.putInt("operation", 3);
						extras.putParcelableArrayList("datas", datas);

						nxtintent.setClass(AlbumDataListActivity.this, SyveViaFolderActivity.class);
						nxtintent.putExtras(extras);
						startActivity(nxtintent);
					}
				}
				break;

			}
		}
	}


	// Shows a progress dialog that back and outside touches cannot dismiss; its only button runs
	// CancelSelectionListener. The bar's maximum is the size of the selection, so 7 selected items
	// give 7 steps. The thread starts last, after deleting, deleteTotal and the dialog are ready,
	// and the static accessors below expose them.
	public final void startDeleteTask() {
		deleteDialog = new CustomDialog(this, true);
		progressBar = deleteDialog.showProgressBar();
		if(entryType.equals("4")){
			deleteDialog.setTitle( R.string.delete_video_title);
			deleteDialog.showMessageResource(R.string.deleting_videos);
		}else{
			deleteDialog.setTitle( R.string.delete_photo_title);
			deleteDialog.showMessageResource(R.string.deleting_photos);
		}

		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.setCancelable(false);
		deleting = true;
		deleteTotal = selectedItems.size();
		progressBar.setMax(deleteTotal);
		deleteDialog.showSingleButton(R.string.cancel, new CancelSelectionListener(this));
		deleteDialog.show();

		new AlbumDeleteThread(this).start();
	}

	public String storageDir;
	public String[] cameraDirFilesBefore;
	// Returns early while requestPermission is still waiting, in which case AlbumDataCallback
	// receives the answer. After the quota check it disables the lock screen and picks the
	// timestamp that names the capture.
	public final void openCamera() {
		// checkAndRequestPermissionsByCallback
		if (!this.requestPermission("AlbumDataListClickCamera",
				"camera", true,
				new String[] {
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE,
				}, new AlbumDataCallback(this))) {
			return; // waiting for callback
		}

		if(entryType.equals("4")){
			 if (!PremiumFeatureTypes.isPremium() && !(AlbumDataTableOperation.canSaveVideoAlbum(AlbumDataListActivity.this,
					String.valueOf(AppState.getInstance().getUserId()), 0))) {
				AlertHelper.showAlert("B5", AlbumDataListActivity.this);
				return;
			}
		}else{
			if (!PremiumFeatureTypes.isPremium() && !(AlbumDataTableOperation.canSavePhotoAlbum(AlbumDataListActivity.this,
					String.valueOf(AppState.getInstance().getUserId()), 0))) {
				AlertHelper.showAlert("B5", AlbumDataListActivity.this);
				return;
			}
		}

		// Off while the camera app is in front; the photo and video cases in onActivityResult turn
		// it back on.
		LockScreenState.enabled = false;
		timeStamp = String.valueOf(System.currentTimeMillis());

		if (entryType.equals("1")) {
			// use system capture photo call
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file;
			// capturePath first names the directory, which is created if absent, and then becomes
			// the full file path <cameraCaptureDir><timeStamp>.jpg.
			capturePath = AppPaths.cameraCaptureDir;
			cameraFileName = timeStamp + ".jpg";
			file = new File(capturePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// 记录拍照前相机目录中的文件列表
			cameraDirFilesBefore = (new File(storageDir)).list();

			File captureFile = new File(capturePath, cameraFileName);
			capturePath = capturePath + cameraFileName;

			// The camera writes to this file through the uri from FileIntents, and the grant flags
			// let the camera app read and write it.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,  FileIntents.
					getFileUri(this, captureFile));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			try {
				startActivityForResult(intent, 12);
			} catch (Throwable e) {
				Toast.makeText(this, R.string.camera_error, Toast.LENGTH_SHORT).show();
			}
		}else if (entryType.equals("4")){
			// VideoUtil starts the recording with request code 6; the uri and file are kept for
			// that result.
			CameraOutput out = VideoUtil.startVideoCapture(this,
					6);
			cameraUri = out.uri;
			cameraFile = out.file;

		}

	}
	// Recomputes the columns and cell sizes for the new orientation, then resizes any open menu to
	// the new window width.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateGridColumns();
		if(null != deleteMenu){
			deleteMenu.setupWindowWidth();
		}
		if(null != moveMenu){
			moveMenu.setupWindowWidth();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.albumdatalist);
		app = (KexinApp) getApplicationContext();
		// Forced true so the first onResume loads the list from the database.
		needReload = true;
		mediaInserted = false;

		storageDir = AppPaths.cameraRollDir;

		nameText = (TextView) findViewById(R.id.albumdatalist_name_textview);
		findViewById(R.id.albumdatalist_return_btn).setOnClickListener(this);
		editButton = (Button) findViewById(R.id.albumdatalist_edit_btn);
		editButton.setOnClickListener(this);

		selectTitleText = (TextView) findViewById(R.id.selectphoto_name_textveiw);
		findViewById(R.id.albumdatalist_import_photo_btn).setOnClickListener(this);
		findViewById(R.id.albumdatalist_import_video_btn).setOnClickListener(this);

		playButton = (ImageView) findViewById(R.id.albumdatalist_play_btn);
		playButton.setOnClickListener(this);
		picButton = (ImageView) findViewById(R.id.albumdatalist_pic_btn);
		picButton.setOnClickListener(this);
		findViewById(R.id.albumdatalist_set_btn).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.albumdatalist_hidden_gridview);
		// Runs before any adapter draws, because the adapters size their cells from shortSide.
		updateGridColumns();
		findViewById(R.id.albumdatalist_video_btn).setOnClickListener(this);
		photoAdapter = new PhotoGridAdapter(this);
		videoAdapter = new VideoGridAdapter(this);
		Intent intent =getIntent();
		// The adapter is chosen from the raw entryType extra before the field is read from the
		// bundle below. Types 1 and 3 get the photo grid and type 4 the video grid.
		String temptype = intent.getStringExtra("entryType");
		if(temptype.equals("1") || temptype.equals("3")){
			gridView.setAdapter(photoAdapter);
		}else if(temptype.equals("4")){
			gridView.setAdapter(videoAdapter);
		}
		gridView.setOnItemClickListener(this);

		nullTip1Text = (TextView) findViewById(R.id.albumdatalist_null_tip1_textview);
		nullTip2Text = (TextView) findViewById(R.id.albumdatalist_null_tip2_textview);
		nullTopText = (TextView) findViewById(R.id.albumdatalist_null_top_textview);
		photoLayout = (LinearLayout) findViewById(R.id.photo_linearlayout);
		videoLayout = (LinearLayout) findViewById(R.id.video_linearlayout);
		topLayout = (RelativeLayout) findViewById(R.id.albumdatalist_top_relativelayout);
		belowLayout = (RelativeLayout) findViewById(R.id.albumdatalist_below_relativelayout);
		middleLayout = (RelativeLayout) findViewById(R.id.albumdatalist_middle_relativelayout);
		middleNullLayout = (LinearLayout) findViewById(R.id.albumdatalist_middle_null_relativelayout);

		noFirstLayout = (RelativeLayout) findViewById(R.id.albumdatalist_nofirst_relativelayout);

		imageSwitcher=(ImageSwitcher) findViewById(R.id.dataswitcher);
		imageSwitcher.setOnClickListener(this);
		imageSwitcher.setFactory(this);

		selectTopLayout = (RelativeLayout) findViewById(R.id.selectphoto_top_relativelayout);
		selectBottomLayout = (LinearLayout) findViewById(R.id.selectphoto_select_linearlayout);
		selectAllButton = (Button) findViewById(R.id.selectphoto_selectall_btn);
		selectAllButton.setOnClickListener(this);
		backButton = (Button)findViewById(R.id.selectphoto_back_btn);
		backButton.setOnClickListener(this);
		moveButton = (ImageView) findViewById(R.id.selectphoto_move_btn);
		moveButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.selectphoto_share_btn);
		shareButton.setOnClickListener(this);
		deleteButton = (ImageView) findViewById(R.id.selectphoto_delete_btn);
		deleteButton.setOnClickListener(this);
		nullTip1Text.setOnClickListener(this);
		nullTip2Text.setOnClickListener(this);
		// Every visit starts on the plain data page, with the slideshow at position 0.
		pageMode = "dataPage";
		slideIndex = 0;
		startIndex =slideIndex;
		dataManager = AppState.getInstance(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			albumId = bundle.getString("albumId");
			albumName = bundle.getString("albumName");
			entryType = bundle.getString("entryType");
			dataPath = bundle.getString("data");
			duckId = bundle.getString("ducketId");
			chatId = bundle.getString("chat");
		}

		// Paired with unregisterReceiver in onDestroy.
		registerFileMissingReceiver();

	}

	// Drops the adapters and the thumbnail cache, unregisters the receiver, recycles the grid
	// bitmaps and empties the list. It then resets both static flags, so the next instance starts
	// fresh.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (photoAdapter != null) {
			photoAdapter =null;
		}
		if (videoAdapter != null) {
			videoAdapter =null;
		}
		ThumbnailLoader.getInstance(this).clearCache();

		this.unregisterReceiver(fileMissingReceiver);

		for(Bitmap b:bitmaps){
			BitmapHelper.recycleBitmap(b);
		}
		bitmaps.clear();
		if(albumDataList!=null){
			albumDataList.clear();
			albumDataList=null;
		}
		needReload = true;
		mediaInserted = false;
	}

	// A tap within 800 ms of the last one is dropped. On the data page a tap opens the item, or
	// hands it back to the caller when a chat id was passed. On the selection page it toggles the
	// item.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		if (ClickGuard.isFastClick(800L)) {
			return;
		}
		switch (entryType) {
		case "4":
			if (pageMode.equals("dataPage")) {
				AlbumData albumData = albumDataList.get(position);
				File tempFile = new File(albumData.videoUrl);
				if (tempFile.exists()) {
					Bundle b = new Bundle();
					b.putString("albumId", albumId);
					b.putInt("position", position);
					b.putString("entryType", "4");
					b.putString("albumName", albumName);
					needReload = false; // 从大图浏览界面返回不需要再刷新界面
					// Without a chat id the viewer opens at this position. With one, the item is
					// returned to the caller as the result and the screen closes.
					if(chatId==null || chatId.equals("")){
						intent.putExtras(b);
						intent.setClass(AlbumDataListActivity.this, SinglePhotoActivity1.class);
						startActivity(intent);
					} else if (tempFile.length() < 200 * 1024 * 1024) { // 200M
						b.putSerializable("albumData", albumData);
						b.putString("chat", chatId);
						intent.putExtras(b);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.showToast(this, R.string.video_unable_send);
					}
				} else {
					Toast.makeText(AlbumDataListActivity.this, R.string.video_share_losed, Toast.LENGTH_SHORT).show();
				}

			} else if (pageMode.equals("selectPage")){


				RelativeLayout layout = (RelativeLayout) view;
				ImageView imageView = (ImageView) layout.findViewById(R.id.select_video_item_cancel_image);
				Integer tag = albumDataList.get(position).id;
				// The selection is keyed by item id, and the check mark on the tapped cell is
				// toggled directly instead of redrawing the whole grid.
				if (selectedItems.get(tag) == null) {
					selectedItems.put(tag, albumDataList.get(position));
					imageView.setVisibility(View.VISIBLE);
				} else {
					selectedItems.remove(tag);
					imageView.setVisibility(View.GONE);
				}
				// When every item is selected, the button switches to unselect; for example, 3 of
				// 3 selected sets allSelected to true.
				if (selectedItems.size() == albumDataList.size()) {
					selectAllButton.setText(R.string.Unselect);
					allSelected = true;
				} else {
					selectAllButton.setText(R.string.albums_select_all);
					allSelected = false;
				}

				if(selectedItems.size()>0){
					shareButton.setEnabled(true);
					shareButton.setImageResource(R.drawable.icon_phonto);
					deleteButton.setEnabled(true);
					deleteButton.setImageResource(R.drawable.icon_del);
					moveButton.setEnabled(true);
					moveButton.setImageResource(R.drawable.icon_move);
				}else{
					shareButton.setEnabled(false);
					shareButton.setImageResource(R.drawable.icon_phonto_no);
					deleteButton.setEnabled(false);
					deleteButton.setImageResource(R.drawable.icon_del_no);
					moveButton.setEnabled(false);
					moveButton.setImageResource(R.drawable.icon_move_no);
				}

			}
			break;
		case "1":
		case "3":
			if (pageMode.equals("dataPage")) {
				AlbumData albumData = albumDataList.get(position);
				File tempFile = new File(albumData.imageUrl);
				if (tempFile.exists()) {
					Bundle b = new Bundle();
					b.putString("albumId", albumId);
					b.putInt("position", position);
					b.putString("entryType", "1");
					b.putString("albumName", albumName);
					needReload = false; // 从大图浏览界面返回不需要再刷新界面
					if(chatId==null || chatId.equals("")){
						intent.putExtras(b);
						intent.setClass(AlbumDataListActivity.this, SinglePhotoActivity1.class);
						startActivity(intent);
					} else  {
						b.putSerializable("albumData", albumData);
						b.putString("chat", chatId);
						intent.putExtras(b);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					Logger.error("AlbumDataListActivity", "origin pic file lost!");
					Toast.makeText(AlbumDataListActivity.this, R.string.share_losed, Toast.LENGTH_SHORT).show();
				}
			} else if (pageMode.equals("selectPage")){
				RelativeLayout layout = (RelativeLayout) view;
				ImageView imageView = (ImageView) layout.findViewById(R.id.select_grid_item_cancel_image);
				Integer tag = albumDataList.get(position).id;
				if (selectedItems.get(tag) == null) {
					selectedItems.put(tag, albumDataList.get(position));
					imageView.setVisibility(View.VISIBLE);
				} else {
					selectedItems.remove(tag);
					imageView.setVisibility(View.GONE);
				}
				if (selectedItems.size() == albumDataList.size()) {
					selectAllButton.setText(R.string.Unselect);
					allSelected = true;
				} else {
					selectAllButton.setText(R.string.albums_select_all);
					allSelected = false;
				}

				if(selectedItems.size()>0){
					shareButton.setEnabled(true);
					shareButton.setImageResource(R.drawable.icon_phonto);
					deleteButton.setEnabled(true);
					deleteButton.setImageResource(R.drawable.icon_del);
					moveButton.setEnabled(true);
					moveButton.setImageResource(R.drawable.icon_move);
				}else{
					shareButton.setEnabled(false);
					shareButton.setImageResource(R.drawable.icon_phonto_no);
					deleteButton.setEnabled(false);
					deleteButton.setImageResource(R.drawable.icon_del_no);
					moveButton.setEnabled(false);
					moveButton.setImageResource(R.drawable.icon_move_no);
				}
			}
			break;

		default:
			break;
		}
	}

	// Rebuilds selectedData from the selection and stops at the first item whose original file is
	// gone, returning true. The list is complete only when the method returns false.
	public final boolean hasMissingFile(){
		selectedData = new ArrayList<AlbumData>();
		AlbumData data;
		String oriPath;
		for (Map.Entry<Integer, Object> entry : selectedItems.entrySet()) {
			data = (AlbumData) entry.getValue();
			// videoFlag 0 is a photo using imageUrl. Any other videoFlag uses videoUrl.
			if (data.videoFlag==0){
				oriPath = data.imageUrl; 
			} else{
				oriPath = data.videoUrl; 
			}
			selectedData.add(data);

			File oriFile = new File(oriPath);
			if (!oriFile.exists()){
				// The thumbnail is found by replacing "hidden" with "hidden/thumbnails" in the
				// path, so .../hidden/123.dat becomes .../hidden/thumbnails/123.dat. It is deleted
				// and the grid redrawn, so the cell shows the placeholder instead.
				String tempPath = oriPath.replace("hidden", "hidden/thumbnails");
				File thumbFile = new File(tempPath);
				if(thumbFile.exists()){
					thumbFile.delete();
					if(data.videoFlag==0){
						photoAdapter.notifyDataSetChanged();
					}else{
						videoAdapter.notifyDataSetChanged();
					}	
				}

				return true;
			}
		}

		return false;
	}

	// During a slideshow, back only stops it and never reaches super. Otherwise back marks the
	// list for reload and is handled normally. Other keys return false without calling super.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (slideShowing){
				stopSlideshow();
				return false;
			}else		{
				needReload=true;
				return super.onKeyDown(keyCode, event);
			}
		}

		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Loads data first, then rereads the slideshow settings, so changes made in
	// SlideShowSettingsActivity apply on return.
	@Override
	public void onResume() {
		super.onResume();
		loadData();

		shareButton.setEnabled(true);
		shareButton.setImageResource(R.drawable.icon_phonto);

		SlideSettings setting = dataManager.getSlideshow();
		// durationIndex is read as seconds, so 3 gives 3000 ms. flagTwo feeds random order and
		// flagOne looping.
		slideInterval =setting.durationIndex *1000;
		transitionType=setting.transitionKey;
		randomOrder=setting.flagTwo;
		loopPlay=setting.flagOne;
		// An unknown transition key leaves the switcher's previous animations in place.
		if(transitionType.equals("LeftRight")){
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		}else if(transitionType.equals("UpDown")){
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		}else if(transitionType.equals("Alpha")){
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
		}

		// When the lock screen is pending, MainActivity starts with the "valut" extra and the flag
		// is cleared, so this happens once per pending lock.
		if (BaseActivity.lockScreenEnabled) {
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("valut", true);
			startActivity(mainIntent);
			BaseActivity.lockScreenEnabled = false;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// On the data page it reloads only when needReload is set, and clears the flag afterwards. On
	// the selection page it keeps the list and the selection, and only resets the select-all label
	// and redraws.
	public final void loadData() {
		if(pageMode.equals("dataPage")){
			if (needReload) {
				if (entryType.equals("1")) {
					photoLayout.setVisibility(View.VISIBLE);
					videoLayout.setVisibility(View.GONE);
					nameText.setText(albumName);
					selectTitleText.setText(R.string.albums_select_photos);
					// Queried by album id and type string. A null or empty result switches to the
					// empty-album layout with import and capture captions.
					albumDataList = AlbumDataTableOperation.getAlbumDataListByTypeAndAuthority(
							AlbumDataListActivity.this, albumId, String.valueOf(1));
					if(albumDataList!=null && albumDataList.size()>0){
						Logger.info("AlbumDataListActivity", "getCount " + albumDataList.size());
						refreshGrid();
					}else{
						playButton.setEnabled(false);
						playButton.setImageResource(R.drawable.bt_switch_gray);
						editButton.setEnabled(false);
						middleLayout.setVisibility(View.GONE);
						middleNullLayout.setVisibility(View.VISIBLE);

						nullTopText.setText(R.string.hidden_album_null_reveal);

						SpannableString s1 = buildImageCaption(getString(R.string.import_photos_from_camera_rolls), R.drawable.albumdata_null_import);
						nullTip1Text.setText(s1);
						SpannableString s2 = buildImageCaption(getString(R.string.to_take_a_new_photo), R.drawable.albumdata_null_camera);
						nullTip2Text.setText(s2);


					}
				}else if(entryType.equals("4")){
					photoLayout.setVisibility(View.GONE);
					videoLayout.setVisibility(View.VISIBLE);
					nameText.setText(albumName);
					selectTitleText.setText(R.string.albums_select_vides);
					picButton.setBackgroundResource(R.drawable.bt_video);
					albumDataList = AlbumDataTableOperation.getAlbumDataListByTypeAndAuthority(
							AlbumDataListActivity.this, albumId, "4");
					// Video albums have no slideshow, so the play button is hidden.
					playButton.setVisibility(View.GONE);
					if(albumDataList!=null && albumDataList.size()>0){

						Logger.info("AlbumDataListActivity", "getCount " + albumDataList.size());
						refreshGrid();
					}else{
						playButton.setEnabled(false);
						playButton.setImageResource(R.drawable.bt_switch_gray);
						editButton.setEnabled(false);
						middleLayout.setVisibility(View.GONE);
						middleNullLayout.setVisibility(View.VISIBLE);

						nullTopText.setText(R.string.hidden_video_null_reveal);

						SpannableString s1 = buildImageCaption(getString(R.string.import_videos_from_camera_rolls), R.drawable.albumdata_null_import);
						nullTip1Text.setText(s1);
						SpannableString s2 = buildImageCaption(getString(R.string.to_take_a_new_video), R.drawable.albumdata_null_video);
						nullTip2Text.setText(s2);

					}
				}

				// 表示从消息界面进来的
				if(chatId!=null && !chatId.equals("")){
					// A chat caller only picks an item, so the bottom bar and the edit button are
					// hidden.
					belowLayout.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
				}
				needReload = false;
			}
		}else{
			Logger.info("AlbumDataListActivity", "***********onStart不刷数据************");
			selectAllButton.setText(R.string.albums_select_all);
			allSelected = false;
			if(entryType.equals("1")){
				photoAdapter.notifyDataSetChanged();
			}else if (entryType.equals("4")){
				videoAdapter.notifyDataSetChanged();
			}
		}
	}

	// Resets the select-all state and redraws after items are removed, or finishes the screen when
	// no items are left.
	public final void refreshOrFinish() {
		selectAllButton.setText(R.string.albums_select_all);
		allSelected = false;

		if (albumDataList.size() > 0) {
			if(entryType.equals("1")){
				photoAdapter.notifyDataSetChanged();
			}else{
				videoAdapter.notifyDataSetChanged();
			}
		}else{
			finish();
		}
	}

	// Portrait keeps 4 columns. In landscape the count is longSide divided by the cell size
	// shortSide / 4 - 5; for example, 1920 x 1080 gives 1920 / 265 = 7 columns. The edges set here
	// also size grid cells and slides.
	public final void updateGridColumns(){
		Display display = this.getWindowManager().getDefaultDisplay(); 
		int widthInt = display.getWidth(); 
		int heightInt = display.getHeight();
		int spaceSum = 4;
		if (widthInt > heightInt) {
			shortSide = display.getHeight();
			longSide = display.getWidth();
			spaceSum = longSide / (shortSide / 4 -5);
		} else {
			shortSide = display.getWidth();
			longSide = display.getHeight();
		}
		gridView.setNumColumns(spaceSum);
	}
	// Shows the grid instead of the empty layout and enables editing; only photo albums also
	// re-enable the slideshow button.
	public final void refreshGrid(){
		editButton.setEnabled(true);
		if(entryType.equals("4")){
			videoAdapter.notifyDataSetChanged();
		}else{
			photoAdapter.notifyDataSetChanged();
			playButton.setEnabled(true);
			playButton.setImageResource(R.drawable.bt_switch);
		}
		middleLayout.setVisibility(View.VISIBLE);
		middleNullLayout.setVisibility(View.GONE);
	}

	// Decrypts the photo at index straight to screen size and shows it. Each bitmap goes into
	// recycledBitmaps so stopSlideshow can free it. A null decode leaves the current slide on
	// screen.
	public final void showSlide(int index){
		String tempPath=albumDataList.get(index).imageUrl;

		LocalCrypto crypto = new LocalCrypto();
		Bitmap tempbitmap = crypto.decryptBitmap(tempPath, longSide, shortSide, 
				dataManager.getUserId());

		if(tempbitmap!=null){
			RelativeLayout.LayoutParams pp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			imageSwitcher.setLayoutParams(pp);
			BitmapDrawable drawable = new BitmapDrawable(tempbitmap);
			imageSwitcher.setImageDrawable(drawable);
			recycledBitmaps.add(tempbitmap);
		}
	}

	// Reads albumDataList and selectedItems from the activity on every call, so
	// notifyDataSetChanged is enough after either one changes.
	class PhotoGridAdapter extends BaseAdapter{

		public class PhotoViewHolder
		{
			public ImageView thumbView;
			public ImageView checkMark; // we use cancel icon that is in fact a select mark
		}

		public Context context;

		public PhotoGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			int count = 0;

			if (albumDataList != null) {
				count = albumDataList.size();
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return albumDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, not item ids; selection uses AlbumData.id instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			PhotoViewHolder holder;
			// Cells are inflated once and reused afterwards; the holder keeps the two image views
			// so they are not looked up again on each bind.
			if (view == null) {
				holder = new PhotoViewHolder();
				view = View.inflate(context, R.layout.select_grid_item, null);
				holder.thumbView = (ImageView) view.findViewById(R.id.select_grid_item_image);
				holder.checkMark = (ImageView) view.findViewById(R.id.select_grid_item_cancel_image);        
				view.setTag(holder);

			} else {
				holder = (PhotoViewHolder) view.getTag();
			}

			RelativeLayout.LayoutParams para = (android.widget.RelativeLayout.LayoutParams) holder.thumbView.getLayoutParams();
			// Every bind sets the cell height to a quarter of the short edge minus 5 px.
			para.height = shortSide / 4 - 5;

			if (albumDataList != null && albumDataList.get(position) != null) {
				AlbumData albumData = albumDataList.get(position);
				Object oldPath = holder.thumbView.getTag();
				// Set image resource is expensive. In this case, it cause twice loading problem, so we should
				// check previous old path, if it is not changed, no need set image resource again.
				if ((oldPath == null) || (!oldPath.equals(albumData.imageUrl))) {
					ThumbnailLoader.getInstance(context).display(holder.thumbView, albumData.imageUrl, "hidden", R.drawable.nophoto);
				}
				// The check mark follows selectedItems by item id, so a reused cell shows the
				// state of its current item.
				boolean hasBean = selectedItems.containsKey(albumData.id);
				holder.checkMark.setVisibility(hasBean ? View.VISIBLE : View.GONE);
			}else{
				Logger.error("AlbumDataListActivity", "getView() position exceed the albumDatalist size.");
			}

			return view;
		}
	}

	// Same pattern as the photo adapter, plus the stored duration text on each cell.
	class VideoGridAdapter extends BaseAdapter{

		public class VideoViewHolder
		{
			public ImageView thumbView;
			public TextView durationText;
			public ImageView checkMark; // we use cancel icon that is in fact a select mark
		}

		public Context context;

		public VideoGridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			if (albumDataList != null) {
				return albumDataList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return albumDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			VideoViewHolder holder;
			if (view == null) {
				holder = new VideoViewHolder();
				view = View.inflate(context, R.layout.video_grid_item, null);
				holder.thumbView = (ImageView) view.findViewById(R.id.select_video_item_image);
				holder.durationText = (TextView) view.findViewById(R.id.video_item_duration);
				holder.checkMark = (ImageView) view.findViewById(R.id.select_video_item_cancel_image);        
				view.setTag(holder);

			} else {
				holder = (VideoViewHolder) view.getTag();
			}

			RelativeLayout.LayoutParams para = (android.widget.RelativeLayout.LayoutParams) holder.thumbView.getLayoutParams();
			para.height = shortSide / 4 - 5;

			if (albumDataList != null && albumDataList.get(position) != null) {
				AlbumData albumData = albumDataList.get(position);
				Object oldPath = holder.thumbView.getTag();
				// Set image resource is expensive. In this case, it cause twice loading problem, so we should
				// check previous old path, if it is not changed, no need set image resource again.
				if ((oldPath == null) || (!oldPath.equals(albumData.imageUrl))) {
					// Loading is skipped when the tag equals imageUrl, while the thumbnail itself is
					// loaded from videoUrl.
					ThumbnailLoader.getInstance(context).display(holder.thumbView, albumData.videoUrl, "hidden", R.drawable.nophoto);
				}
				// videoTime is the text formatted when the video was captured.
				holder.durationText.setText(albumData.videoTime);
				boolean hasBean = selectedItems.containsKey(albumData.id);
				holder.checkMark.setVisibility(hasBean ? View.VISIBLE : View.GONE);
			}else{
				Logger.error("AlbumDataListActivity", "getView() position exceed the albumDatalist size.");
			}

			return view;
		}    
	}

	// Replaces each "%s" in prompt with the drawable resId as an ImageSpan and keeps the text
	// around it. For "Tap %s to import" the span covers indices 4 to 6. The search resumes after
	// each marker, and a prompt without "%s" comes back as plain text.
	public final SpannableString buildImageCaption(String prompt, int resId) {
		SpannableString s = new SpannableString(prompt);

		// find the "%s" format substring in prompt and replace it with ImageSpan
		int start = 0;

		while (start < prompt.length()) {
			int a = prompt.indexOf("%s", start);

			if (a >= 0)
				start = a;
			else
				break;

			int end = start + 2;
			if (start == -1 || end == -1)
				break;

			try {
				prompt.substring(start, end);
				ImageSpan span = new ImageSpan(this, resId, ImageSpan.ALIGN_BOTTOM);
				s.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				start = end;
			} catch(Exception e) { break; }
		}

		return s;
	}

	/******************************SLIDE SHOW***************************/
	public void startSlideshow() {
		// Only photo albums switch to the black full-screen switcher, hide the grid and bars, and
		// set slideShowing.
		if(entryType.equals("1")){
			noFirstLayout.setBackgroundResource(R.color.black);
			middleLayout.setBackgroundResource(R.color.black);
			gridView.setVisibility(View.GONE);
			imageSwitcher.setVisibility(View.VISIBLE);
			needReload=false;
			slideShowing = true;
			topLayout.setVisibility(View.GONE);
			belowLayout.setVisibility(View.GONE);
		}

		// Draws until a position is neither below startIndex nor already used, then records it.
		// With 5 items, startIndex 0 and no history, a draw of 17 gives 17 % 5 = 2, so slide 2 is
		// shown first.
		if(randomOrder){
			int posRandom = 0;
			int posCount = albumDataList.size();
			Random random = new Random();
			do {
				int ra = Math.abs(random.nextInt());
				posRandom = ra % posCount;
				if (posRandom < startIndex) {
					continue;
				} else if (randomPositions.contains(posRandom)) {
					continue;
				} else {
					randomPositions.add(posRandom);
					break;
				}	
			} while (true);
			showSlide(posRandom);
			slideIndex ++;
		}else{
			showSlide(slideIndex);
			slideIndex ++;
		}
		// The first tick comes one interval after the first slide and then repeats every interval.
		// SlideshowTask2 drives the following slides.
		slideTimer = new Timer("StartUpdateLocationTimer");
		SlideshowTask2 task = new SlideshowTask2(this);
		slideTimer.schedule(task, slideInterval, slideInterval);
	}

	// Cancels the timer, resets the order state so the next slideshow starts over, and frees every
	// slide bitmap. slideTimer is created in startSlideshow, so this must come after it.
	public final void stopSlideshow() {
		noFirstLayout.setBackgroundResource(R.color.white);
		middleLayout.setBackgroundResource(R.color.white);
		slideTimer.cancel();
		randomPositions.clear();
		slideIndex = 0;
		startIndex = slideIndex;
		int count = recycledBitmaps.size();
		// poll takes each bitmap off the head of the queue as it is recycled.
		for (int i = 0; i < count; i++) {
			Bitmap bmp = recycledBitmaps.poll();
			BitmapHelper.recycleBitmap(bmp);
		}
		recycledBitmaps.clear();

		slideShowing = false;

		// clear current image
		for (int i=0; i<imageSwitcher.getChildCount(); i++) {
			View view = imageSwitcher.getChildAt(i);
			view.setVisibility(View.GONE);
		}

		topLayout.setVisibility(View.VISIBLE);
		belowLayout.setVisibility(View.VISIBLE);
		imageSwitcher.setVisibility(View.GONE);
	}

	// Accessors for the handler, timer task, threads and listeners in app.album.ui.
	public static ArrayList<AlbumData> getAlbumDataList(AlbumDataListActivity activity) {
		return activity.albumDataList;
	}

	public static String getEntryType(AlbumDataListActivity activity) {
		return activity.entryType;
	}

	public static AppState getDataManager(AlbumDataListActivity activity) {
		return activity.dataManager;
	}

	public static ImageSwitcher getImageSwitcher(AlbumDataListActivity activity) {
		return activity.imageSwitcher;
	}

	public static LinkedList<Bitmap> getRecycledBitmaps(AlbumDataListActivity activity) {
		return activity.recycledBitmaps;
	}

	public static ArrayList<Integer> getRandomPositions(AlbumDataListActivity activity) {
		return activity.randomPositions;
	}

	public static boolean isRandomOrder(AlbumDataListActivity activity) {
		return activity.randomOrder;
	}

	public static boolean isLoopPlay(AlbumDataListActivity activity) {
		return activity.loopPlay;
	}

	public static int getSlideIndex(AlbumDataListActivity activity) {
		return activity.slideIndex;
	}

	public static void setSlideIndex(AlbumDataListActivity activity, int index) {
		activity.slideIndex = index;
	}

	// Returns the value from before the increment, like slideIndex++.
	public static int getAndIncrementSlideIndex(AlbumDataListActivity activity) {
		return activity.slideIndex++;
	}

	public static int getStartIndex(AlbumDataListActivity activity) {
		return activity.startIndex;
	}

	public static void setStartIndex(AlbumDataListActivity activity, int index) {
		activity.startIndex = index;
	}

	// Returns the live map, not a copy; changes appear in the grid after the next redraw.
	public static HashMap<Integer, Object> getSelectedItems(AlbumDataListActivity activity) {
		return activity.selectedItems;
	}

	public static ArrayList<AlbumData> getSelectedData(AlbumDataListActivity activity) {
		return activity.selectedData;
	}

	public static void setSelectedData(AlbumDataListActivity activity, ArrayList<AlbumData> data) {
		activity.selectedData = data;
	}

	public static boolean isDeleting(AlbumDataListActivity activity) {
		return activity.deleting;
	}

	public static void setDeleting(AlbumDataListActivity activity, boolean deleting) {
		activity.deleting = deleting;
	}

	public static CustomDialog getDeleteDialog(AlbumDataListActivity activity) {
		return activity.deleteDialog;
	}

	public static void setDeleteDialog(AlbumDataListActivity activity, CustomDialog dialog) {
		activity.deleteDialog = dialog;
	}

	public static int getDeleteTotal(AlbumDataListActivity activity) {
		return activity.deleteTotal;
	}

	public static int getDeletedCount(AlbumDataListActivity activity) {
		return activity.deletedCount;
	}

	public static void setDeletedCount(AlbumDataListActivity activity, int count) {
		activity.deletedCount = count;
	}

	// Returns the count from before the increment, like deletedCount++.
	public static int getAndIncrementDeletedCount(AlbumDataListActivity activity) {
		return activity.deletedCount++;
	}
}
