/*
 * Full-screen viewer that pages through AlbumData items and offers share, delete, move, save,
 * video playback and a timed slideshow for the current item. onCreate finds the views, reads
 * screen size and slideshow settings and sets the ImageSwitcher animations, then loadIntentData
 * picks the button bar and data query from the entryType extra and builds the pager adapter. The
 * pager and the slideshow switcher take turns on screen: a play button hides the pager and starts
 * a Timer task, and a tap on the switcher or the back key cancels it and returns to the pager at
 * switcherPosition. Shared state such as position, currentAlbum, switcherPosition, bitmaps and
 * pendingPages lives in public fields, also reachable through the static accessors at the end.
 * Screens started for a result report back through onActivityResult by request code.
 */
package ws.cysano.im.ui.albums;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

import app.core.AlertHelper;
import app.chat.sync.ChatFileSync;
import app.album.ui.ItemUpdateReceiver;
import app.album.ui.PhotoDeleteListener;
import app.album.ui.MediaDeleteListener;
import app.album.ui.PhotoLoadThread;
import app.album.ui.SinglePhotoHandler;
import app.album.ui.SinglePhotoPageListener;
import app.album.ui.SlideshowTimerTask;
import app.album.ui.UpgradeClickListener;
import app.album.ui.VideoDeleteListener;
import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.dropbox.transfer.DownloadHelper;
import app.model.net.AppPaths;
import app.premium.analytics.PremiumFeatureTypes;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupMessageTable;
import app.settings.SlideSettings;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.HandlerManager;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.ToastUtil;
import chat.group.messages.GroupMessageHelper;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.ScanSdFilesReceiver;
import ws.cysano.im.ui.albums.photoview.CMViewPager;
import ws.cysano.im.ui.albums.photoview.ImagePagerAdapter;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Handles clicks for every button through one onClick switch, and acts as the ImageSwitcher's
 * ViewFactory so the switcher builds its children with makeView.
 */
public class SinglePhotoActivity1 extends BaseActivity implements
		View.OnClickListener, ViewSwitcher.ViewFactory {
	/**
	 * Compared against "1", "3" and "4" to choose the visible button bar, the list query and which
	 * actions run; other values match none of those branches.
	 */
	public String entryType;
	public String albumId;
	public String albumName;
	public String chatId;
	/**
	 * Backs the pager, so an index in this list is the same as a pager page; removeCurrentPhoto
	 * removes entries from it in place.
	 */
	public ArrayList<AlbumData> albumList;
	public LinearLayout hiddenLayout;
	public LinearLayout videoLayout;
	public RelativeLayout receiveLayout;
	public RelativeLayout topLayout;
	public RelativeLayout bottomLayout;
	public RelativeLayout middleLayout;
	public CMViewPager pager;
	public ImagePagerAdapter adapter;
	public TextView counterText;
	public Button returnButton;
	public Button shareButton;
	public Button deleteButton;
	public Button moveButton;
	public Button playButton;
	public boolean loadingVideo;
	public Button videoShareButton;
	public Button videoDeleteButton;
	public Button videoMoveButton;
	public Button receiveDeleteButton;
	public Button receiveForwardButton;
	public ImageView photoImageView;
	public Button receivePlayButton;
	public Button receiveSaveButton;

	public LoadingDialog loadingDialog;
	/**
	 * Built from videoUrl when the play image is tapped; with entryType "3" a videoUrl of
	 * "/a/videos/b.dat" becomes "/a/tmp/b.dat", because replaceFirst changes only the first match.
	 */
	public String videoPath;
	public KexinApp kexinApp;
	/**
	 * Index of the shown item; onClick refreshes it from the pager before most actions, and the
	 * accessors below can set or increment it.
	 */
	public int position;

	public int metricsWidth;
	public int metricsHeight;
	/**
	 * Stays null unless assigned elsewhere; onDestroy unregisters it only when it is non-null.
	 */
	public ScanSdFilesReceiver scanReceiver = null;
	/**
	 * While true, startHideAnimation fades the top and bottom bars out after start-up instead of
	 * keeping them shown.
	 */
	public boolean showControls = true;

	public AppState controller;
	public int playPosition; // 播放幻灯的起始位置
	/**
	 * Assigned only by startSlideTimer, so it is null until the first slideshow; switcherShowing
	 * becomes true only right after it is created.
	 */
	public Timer slideTimer;
	/**
	 * Milliseconds between slides: 1000 times the stored durationIndex, so an index of 3 gives
	 * 3000 ms.
	 */
	public int switchInterval;
	/**
	 * Only "LeftRight", "UpDown" and "Alpha" set switcher animations; any other value leaves the
	 * switcher with none.
	 */
	public String animationType;
	public boolean slideShowEnabled;
	public boolean repeatEnabled;
	public int displayWidth;
	public int displayHeight;
	public ImageSwitcher imageSwitcher;
	public AlbumData currentAlbum;
	/**
	 * Bitmaps held for the slideshow; cleared when the slideshow stops and recycled in onDestroy.
	 */
	public LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
	public boolean switcherShowing = false;
	/**
	 * Index before playPosition, wrapping to the end: with five items and playPosition 0 it
	 * becomes 4.
	 */
	public int prevPosition;
	/**
	 * Switcher index set through setSwitcherPosition; it may equal albumList.size(), so closing
	 * the slideshow first lowers it by one before using it as a pager index.
	 */
	public int switcherPosition;
	/**
	 * Emptied whenever the slideshow stops.
	 */
	public ArrayList<Integer> pendingPages = new ArrayList<Integer>();
	public int lastLoadedIndex;
	public boolean isReceive = false;
	/**
	 * Stays -1 until updateCurrentPage runs for the first time.
	 */
	public int currentPage = -1;
	public ListDialog moveDialog;
	/**
	 * Built once and kept, so later taps on the apply-save button toggle the same dialog instead
	 * of creating another.
	 */
	public ListDialog applySaveDialog;
	/**
	 * Registered only for entryType "3" in loadIntentData, and onDestroy unregisters it only under
	 * the same condition, keeping the two calls paired.
	 */
	public BroadcastReceiver mediaReceiver = new ItemUpdateReceiver(this);
	/**
	 * Registered with HandlerManager under key 140 in onCreate; the video tap also posts message
	 * 12 to it directly.
	 */
	public Handler handler = new SinglePhotoHandler(this);

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from the move to another hidden album. needReload makes the album list
		// screen reload after the item leaves this album.
		if (requestCode == 1) {
			if (RESULT_OK == resultCode) {
				AlbumDataListActivity.needReload = true;

				SinglePhotoActivity1.this.removeCurrentPhoto();
				Toast.makeText(this, R.string.move_success,
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 2) {
			// Request 2 comes from the make-visible move in OptionsClickListener; on success the
			// item is removed from the list and the viewer closes.
			if (resultCode == RESULT_OK) {
				AlbumDataListActivity.needReload = true;

				SinglePhotoActivity1.this.removeCurrentPhoto();
				Toast.makeText(this, R.string.move_success,
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (resultCode == RESULT_CANCELED && data != null
					&& data.getBooleanExtra("damage", false)) {
				// A cancel result carrying a true "damage" extra shows the lost-file toast; a
				// plain cancel shows nothing.
				Toast.makeText(this, R.string.move_losed, Toast.LENGTH_SHORT)
						.show();
			}

		} else if (4 == requestCode) {
			// Request 4 comes from the received-item save started in onClick.
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (11 == requestCode) {
			// Request 11 clears the refreshing flag whatever the result code is.
			AppState.getInstance().isRefreshing = false;
		}
	}

	@Override
	public void onClick(View v) {

		if (ClickGuard.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.singlephoto_return_btn:
			finish();
			break;
		case R.id.singlephoto_share_btn:
		case R.id.singlephoto_video_share_btn:
		case R.id.singlephoto_receive_forward_btn:
			// Sharing and forwarding stop here when isSdCardReady reports the storage as not
			// ready.
			if (!FileUtils.isSdCardReady(this, true)) {
				return;
			}
			// isExist starts true, so for entry types other than "1", "3" and "4" no file is
			// checked and the share screen opens with only the type in its bundle.
			boolean isExist = true;
			Intent shareIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("enterType", entryType);
			if (entryType.equals("1") || entryType.equals("3")
					|| entryType.equals("4")) {
				position = pager.getCurrentItem();
				currentAlbum = albumList.get(position);
				// videoFlag 0 means the image file is checked; any other value checks the video
				// file.
				if (currentAlbum.videoFlag == 0) {
					File file = new File(currentAlbum.imageUrl);
					isExist = file.exists();
				} else {
					File file = new File(currentAlbum.videoUrl);
					isExist = file.exists();
				}
				// A sendOtherFlag of 1 blocks sharing even when the file exists.
				if (currentAlbum.sendOtherFlag == 1) {
					Toast.makeText(this, "此照片不能转发", Toast.LENGTH_SHORT).show();
					return;
				}
				ArrayList<AlbumData> ablist = new ArrayList<AlbumData>();
				ablist.add(currentAlbum);
				bundle.putParcelableArrayList("datas", ablist);
			}
			if (!isExist) {
				// the file was losed!
				Toast.makeText(this, R.string.share_losed, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			shareIntent.putExtras(bundle);
			shareIntent.setClass(this, ShareActivity.class);
			startActivity(shareIntent);
			break;
		case R.id.singlephoto_delete_btn:
			// Only entryType "1" gets this dialog; in other modes the button does nothing.
			if (entryType.equals("1")) {
				CustomDialog deleteDialog = new CustomDialog(this);
				deleteDialog.setTitle(R.string.delete_single_photo_title);
				deleteDialog.showMessageResource(R.string.delete_photo_data);
				deleteDialog.setNegativeButton(R.string.ok,
						new PhotoDeleteListener(SinglePhotoActivity1.this));
				deleteDialog.setPositiveButton(R.string.cancel, null);
				deleteDialog.show();
			}
			break;
		case R.id.singlephoto_receive_delete_btn:
			if (entryType.equals("3")) {
				position = pager.getCurrentItem();
				currentAlbum = albumList.get(position);
				CustomDialog receiveDeleteDialog = new CustomDialog(this);
				// Title and message follow the item's videoFlag, and MediaDeleteListener handles
				// the confirmation.
				if (currentAlbum.videoFlag == 0) {
					receiveDeleteDialog.setTitle(R.string.delete_single_photo_title);
					receiveDeleteDialog.showMessageResource(R.string.delete_photo_data);
				} else {
					receiveDeleteDialog.setTitle(R.string.delete_single_video_title);
					receiveDeleteDialog.showMessageResource(R.string.delete_video_data);
				}
				receiveDeleteDialog.setPositiveButton(R.string.ok,
						new MediaDeleteListener(SinglePhotoActivity1.this));
				receiveDeleteDialog.setNegativeButton(R.string.cancel, null);
				receiveDeleteDialog.show();
			}
			break;
		case R.id.play_btn:
			if (!FileUtils.isSdCardReady(this, true)) {
				return;
			}

			// The slideshow starts from the current page and records its index in playPosition
			// before the timer starts.
			if (entryType.equals("1") || entryType.equals("3")) {
				position = pager.getCurrentItem();
				playPosition = position;
				currentAlbum = albumList.get(position);
				if (playPosition > 0) {
					prevPosition = playPosition - 1;
				} else {
					prevPosition = albumList.size() - 1;
				}
				// The bars and the pager are hidden and the switcher is shown before the timer's
				// first run, which comes 200 ms later.
				topLayout.setVisibility(View.INVISIBLE);
				bottomLayout.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
				imageSwitcher.setVisibility(View.VISIBLE);
				switcherShowing = true;
				startSlideTimer();
			}
			break;

		case R.id.singlephoto_video_move_btn:
			// The order of these entries fixes the which index seen by OptionsClickListener: 0
			// another album, 1 visible album, 2 cloud export, 3 cancel.
			String options0[] = { getString(R.string.move_to_another_video_album), // 移动到其它相册
					getString(R.string.move_to_visible_album),// 移动到可见相册
					getString(R.string.Key_5009_photo_vault_big_photo_dropbox),
					getString(R.string.cancel) };// 取消
			moveDialog = new ListDialog(this, new OptionsClickListener());
			moveDialog.setItems(options0);
			moveDialog.show();
			break;
		case R.id.singlephoto_video_delete_btn:
			if (entryType.equals("4")) {
				CustomDialog videoDeleteDialog = new CustomDialog(this);
				videoDeleteDialog.setTitle(R.string.delete_single_video_title);
				videoDeleteDialog.showMessageResource(R.string.delete_video_data);
				videoDeleteDialog.setNegativeButton(R.string.ok,
						new VideoDeleteListener(SinglePhotoActivity1.this));
				videoDeleteDialog.setPositiveButton(R.string.cancel, null);
				videoDeleteDialog.show();
			}
			break;

		case R.id.singlephoto_move_btn:
			String options1[] = { getString(R.string.move_to_another_album), // 移动到其它相册
					getString(R.string.move_to_visible_album),// 移动到可见相册
					getString(R.string.Key_5009_photo_vault_big_photo_dropbox),
					getString(R.string.cancel) };// 取消
			moveDialog = new ListDialog(this, new OptionsClickListener());
			moveDialog.setItems(options1);
			moveDialog.show();
			break;
		case R.id.singlephoto_receive_save_button:

			// The button text picks the path: the apply-save label leads to the request dialog,
			// and any other label goes to the save flow below.
			if (receiveSaveButton.getText().equals(getString(R.string.applysave))) {
				
				// field2 2 is set once a request has gone out, so a second request is refused.
				if (currentAlbum.field2 == 2) {
					ToastUtil.showToast(SinglePhotoActivity1.this, R.string.chat_apply_save_over);
					break;
				}
				if (applySaveDialog != null) {
					applySaveDialog.toggleVisibility();
					break;
				}
				
				String[] applySaveString = new String[] {
						getString(R.string.applysave),
						getString(R.string.cancel) };
				applySaveDialog = new ListDialog(this, new ApplySaveClickListener());
				applySaveDialog.showHeaderTitle(getString(R.string.chat_apply_save_tip));
				applySaveDialog.setItems(applySaveString);
				applySaveDialog.show();
				break;
			} else {
				// Users who are not premium are checked against a save allowance for photos or
				// videos, chosen by videoFlag; a refusal shows the alert and ends the click.
				if (!PremiumFeatureTypes.isPremium()) {
					if (currentAlbum.videoFlag == 0) {
						if (!AlbumDataTableOperation.canSavePhotoAlbum(this, String.valueOf(AppState.getInstance().getUserId()), 0)) {
							AlertHelper.showAlert("B5", this);
							break;
						}
					} else if (currentAlbum.videoFlag == 1) {
						if (!AlbumDataTableOperation.canSaveVideoAlbum(this, String.valueOf(AppState.getInstance().getUserId()), 0)) {
							AlertHelper.showAlert("B5", this);
							break;
						}
					}
				}
			}
			// The selected item goes to SelectAlbumActivity as a "receive2hidden" move with
			// request code 4, and onActivityResult shows the success toast.
			Intent receiveSaveIntent = new Intent();
			ArrayList<AlbumData> receiveSaveList = new ArrayList<AlbumData>();
			receiveSaveList.add(currentAlbum);
			Bundle receiveSaveBundle = new Bundle();
			receiveSaveBundle.putString("albumId", albumId);
			receiveSaveBundle.putString("backTag","SinglePhotoActivity1");
			receiveSaveBundle.putString("moveType", "receive2hidden");
			receiveSaveBundle.putParcelableArrayList("datas", receiveSaveList);
			receiveSaveIntent.putExtras(receiveSaveBundle);
			receiveSaveIntent.setClass(this, SelectAlbumActivity.class);
			startActivityForResult(receiveSaveIntent, 4);
			break;
		case R.id.singlephoto_photo_imgeview:

			position = pager.getCurrentItem();
			currentAlbum = albumList.get(position);
			Logger.info("SinglePhotoActivity1", "click play video!!");
			// An item without a video URL cannot be played, so the tap is ignored.
			if (currentAlbum.videoUrl == null) {
				return;
			}
			if (entryType.equals("3")) {
				videoPath = currentAlbum.videoUrl.replaceFirst("videos", "tmp");
			} else if (entryType.equals("4")) {
				videoPath = currentAlbum.videoUrl.replaceFirst("hidden", "temp");
			}

			File videoFile = new File(videoPath);
			// The copy is prepared only when it is missing and hasFreeSpace passes for 204800; in
			// every other case, including a missing file with too little space, message 12 is
			// posted to the handler.
			if (!videoFile.exists()
					&& FileUtils.hasFreeSpace(this, true, 204800)) {
				// the video has not been prepared yet, load it in the background
				loadingDialog.setCancelable(false);
				// The loading dialog cannot be cancelled, so the user waits for PhotoLoadThread.
				loadingDialog.show();
				new PhotoLoadThread(this).start();
			} else {
				Message imgMsg = handler.obtainMessage();
				imgMsg.what = 12;
				handler.sendMessage(imgMsg);
			}
			break;
		case R.id.receive_play_btn:

			if (entryType.equals("3")) {
				position = pager.getCurrentItem();
				playPosition = position;
				currentAlbum = albumList.get(playPosition);
				if (playPosition > 0) {
					prevPosition = playPosition - 1;
				} else {
					prevPosition = albumList.size() - 1;
				}
				topLayout.setVisibility(View.INVISIBLE);
				bottomLayout.setVisibility(View.INVISIBLE);
				pager.setVisibility(View.GONE);
				imageSwitcher.setVisibility(View.VISIBLE);
				switcherShowing = true;
				startSlideTimer();
			}
			break;
		case R.id.switcher:

			if (!FileUtils.isSdCardReady(this, true)) {
				return;
			}
			// Tapping the switcher ends the slideshow; the timer exists because switcherShowing is
			// set only after startSlideTimer.
			slideTimer.cancel();
			pendingPages.clear();
			if (entryType.equals("1") || entryType.equals("3")) {
				// With five items the switcher can stand at index 5; it is moved back to 4 so the
				// get and the pager call stay in range.
				if (switcherPosition == albumList.size()) {
					switcherPosition--;
				}
				currentAlbum = albumList.get(switcherPosition);
				counterText.setText((String.valueOf(switcherPosition + 1) + "/" + albumList
						.size()));
				pager.setCurrentItem(switcherPosition);
			}

			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			imageSwitcher.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
			if (bitmaps.size() > 0) {
				bitmaps.clear();
			}
			switcherShowing = false;
			// Switcher children are hidden so the last slide does not show when the switcher is
			// next made visible.
			for (int i = 0; i < imageSwitcher.getChildCount(); i++) {
				imageSwitcher.getChildAt(i).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsinglephoto);
		kexinApp = (KexinApp) this.getApplicationContext();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		metricsWidth = dm.widthPixels;
		metricsHeight = dm.heightPixels;
		loadingDialog = new LoadingDialog(this);
		hiddenLayout = (LinearLayout) findViewById(R.id.singlephoto_hidden_linearlayout);
		videoLayout = (LinearLayout) findViewById(R.id.singlephoto_video_linearlayout);
		receiveLayout = (RelativeLayout) findViewById(R.id.singlephoto_receive_linearlayout);

		topLayout = (RelativeLayout) findViewById(R.id.singlephoto_top_relativelayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.singlephoto_below_relativelayout);
		middleLayout = (RelativeLayout) findViewById(R.id.singlephoto_middle_relativelayout);

		middleLayout.setBackgroundResource(R.color.black);

		returnButton = (Button) findViewById(R.id.singlephoto_return_btn);
		returnButton.setOnClickListener(this);
		moveButton = (Button) findViewById(R.id.singlephoto_move_btn);
		moveButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.singlephoto_share_btn);
		shareButton.setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.singlephoto_delete_btn);
		deleteButton.setOnClickListener(this);
		playButton = (Button) findViewById(R.id.play_btn);
		playButton.setOnClickListener(this);

		videoShareButton = (Button) findViewById(R.id.singlephoto_video_share_btn);
		videoShareButton.setOnClickListener(this);
		videoMoveButton = (Button) findViewById(R.id.singlephoto_video_move_btn);
		videoMoveButton.setOnClickListener(this);
		videoDeleteButton = (Button) findViewById(R.id.singlephoto_video_delete_btn);
		videoDeleteButton.setOnClickListener(this);

		receiveDeleteButton = (Button) findViewById(R.id.singlephoto_receive_delete_btn);
		receiveDeleteButton.setOnClickListener(this);

		receiveForwardButton = (Button) findViewById(R.id.singlephoto_receive_forward_btn);
		receiveForwardButton.setOnClickListener(this);
		receiveForwardButton.setVisibility(View.GONE);

		receivePlayButton = (Button) findViewById(R.id.receive_play_btn);
		receivePlayButton.setOnClickListener(this);

		receiveSaveButton = (Button) findViewById(R.id.singlephoto_receive_save_button);
		receiveSaveButton.setOnClickListener(this);

		counterText = (TextView) findViewById(R.id.singlephoto_name_textview);
		photoImageView = (ImageView) findViewById(R.id.singlephoto_photo_imgeview);

		photoImageView.setOnClickListener(this);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		imageSwitcher.setOnClickListener(this);
		imageSwitcher.setFactory(this);

		controller = AppState.getInstance(this);
		SlideSettings slideshowSettings = controller.getSlideshow();
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		// A durationIndex of 0 gives a period of 0, which Timer.schedule rejects in
		// startSlideTimer.
		switchInterval = 1000 * slideshowSettings.durationIndex;
		animationType = slideshowSettings.transitionKey;
		slideShowEnabled = slideshowSettings.flagTwo;
		repeatEnabled = slideshowSettings.flagOne;
		HandlerManager.registerHandler(140, handler);

		// Both in and out animations are set from the same setting, so switching slides uses a
		// matching pair.
		if (animationType.equals("LeftRight")) {
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
		} else if (animationType.equals("UpDown")) {
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_in));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_out));
		} else if (animationType.equals("Alpha")) {
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_in));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_out));
		}

		pager = (CMViewPager) findViewById(R.id.horizontalpager);
		loadIntentData();
		startHideAnimation();
		setPageChangeListener();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (slideTimer != null) {
			slideTimer.cancel();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (scanReceiver != null) {
			unregisterReceiver(scanReceiver);
		}
		// Unregisters under the same entryType "3" check used for registerMediaReceiver.
		if (entryType.equals("3")) {
			unregisterReceiver(mediaReceiver);
		}
		// Temporary files made while viewing are removed when the screen goes away.
		FileUtils.clearDir(AppPaths.tmpDir);
		FileUtils.clearDir(AppPaths.tempDir);
		if ((bitmaps.size() > 0)) {
			Bitmap bmp;
			for (int i = 0; i < bitmaps.size(); i++) {
				bmp = bitmaps.get(i);
				// A bitmap is recycled only if it is non-null and not yet recycled, so one already
				// freed is never freed again.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}

		}

		// adapter is assigned in loadIntentData, which onCreate always calls.
		adapter.destroyAllViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (switcherShowing) {

				slideTimer.cancel();
				pendingPages.clear();
				if (entryType.equals("1") || entryType.equals("3")) {
					if (switcherPosition == albumList.size()) {
						switcherPosition--;
					}
					currentAlbum = albumList.get(switcherPosition);
					pager.setCurrentItem(switcherPosition);
				}

				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				imageSwitcher.setVisibility(View.GONE);
				pager.setVisibility(View.VISIBLE);
				if (bitmaps.size() > 0) {
					bitmaps.clear();
				}
				switcherShowing = false;
				for (int i = 0; i < imageSwitcher.getChildCount(); i++) {
					imageSwitcher.getChildAt(i)
							.setVisibility(View.GONE);
				}
				// Returning false without calling super keeps the back press from finishing the
				// activity.
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			// Keys other than back return false without reaching super.onKeyDown.
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Share is enabled again each time the screen resumes.
		shareButton.setClickable(true);
		shareButton.setEnabled(true);

		// When the lock flag is set, MainActivity is opened with the "valut" extra and the flag is
		// reset, so it opens once for each time the flag is set.
		if (BaseActivity.lockScreenEnabled) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("valut", true);
			startActivity(intent);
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public final void loadIntentData() {
		// Reads the launch extras, picks the button bar and the list for the entry type, then sets
		// up the pager at the given position.
		Bundle bundle = getIntent().getExtras();

		entryType = bundle.getString("entryType");
		albumId = bundle.getString("albumId");
		chatId = bundle.getString("chat");
		albumName = bundle.getString("albumName");
		position = bundle.getInt("position");
		playPosition = position;

		// Each entry type shows exactly one of the three button bars and hides the other two.
		if (entryType.equals("1")) {
			hiddenLayout.setVisibility(View.VISIBLE);
			videoLayout.setVisibility(View.GONE);
			receiveLayout.setVisibility(View.GONE);

			albumList = AlbumDataTableOperation
					.getAlbumDataListByTypeAndAuthority(this, albumId, "1");

		} else if (entryType.equals("4")) {
			hiddenLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.VISIBLE);
			receiveLayout.setVisibility(View.GONE);

			albumList = AlbumDataTableOperation
					.getAlbumDataListByTypeAndAuthority(this, albumId, "4");

		} else if (entryType.equals("3")) {
			hiddenLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.GONE);
			receiveLayout.setVisibility(View.VISIBLE);

			isReceive = bundle.getBoolean("isReceive", false);
			int receivedFID = bundle.getInt("receivedFID", -1);
			// receivedFID -1 loads the whole list; any other value loads that one album, with type
			// "2" when isReceive is true and "5" when it is false.
			if (isReceive) {
				if (receivedFID == -1) {
					albumList = AlbumDataTableOperation.getChatAlbumDataList(this);
				} else {
					albumList = AlbumDataTableOperation
							.getAlbumDataListByTypeAndAuthority(this, String.valueOf(receivedFID), "2");
				}

			} else {
				if (receivedFID == -1) {
					albumList = AlbumDataTableOperation
							.getReceivedAlbumDataList(SinglePhotoActivity1.this);
				} else {
					albumList = AlbumDataTableOperation
							.getAlbumDataListByTypeAndAuthority(this, String.valueOf(receivedFID), "5");
				}

			}
			// Received items cannot be shared or moved from the main bar, so those buttons are
			// hidden.
			shareButton.setVisibility(View.INVISIBLE);
			moveButton.setVisibility(View.INVISIBLE);
			if (albumList != null && albumList.size() > position) {
				currentAlbum = albumList.get(position);
				counterText.setText((String.valueOf(this.position + 1) + "/" + albumList
						.size()));
			} else {
				// finish() only schedules closing; this method keeps running after it.
				finish();
			}
			// For received items, the save button stays only when field2 is 3.
			if (isReceive && currentAlbum != null && currentAlbum.field2 != 3) {
				receiveSaveButton.setVisibility(View.GONE);
			} else {
				receiveSaveButton.setVisibility(View.VISIBLE);
			}

			registerMediaReceiver();
		}
		// Runs for every entry type; when position is past the end the screen finishes, but the
		// adapter below is still built.
		if (albumList.size() > position) {
			currentAlbum = albumList.get(position);
			counterText.setText((String.valueOf(this.position + 1) + "/" + albumList.size()));
		} else {
			finish();
		}

		adapter = new ImagePagerAdapter(this);
		adapter.setAlbums(albumList);
		// setMode gets the display height and setScrollPosition the display width, as the adapter
		// expects.
		adapter.setMode(displayHeight);
		adapter.setScrollPosition(displayWidth);
		pager.setAdapter(adapter);
		pager.setPageMargin(20);
		// Keeps one page on each side of the current page loaded for smooth swiping.
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(position);

	}

	public final void setPageChangeListener() {
		pager.setOnPageChangeListener(new SinglePhotoPageListener(this));
	}

	/**
	 * Removes the pager's current item; removing the last one moves back one step, so with three
	 * items at index 2 the list shrinks to two and position becomes 1.
	 */
	public void removeCurrentPhoto() {
		if (albumList.size() == 0) {
			finish();
		} else {
			position = pager.getCurrentItem();
			albumList.remove(position);
			if (albumList.size() > 0) {
				if (position < albumList.size()) {
					currentAlbum = albumList.get(position);
				} else {
					position--;
					currentAlbum = albumList.get(position);
				}
				adapter.setAlbums(albumList);
				// The adapter is set again so the pager rebuilds its pages from the shortened
				// list.
				pager.setAdapter(adapter);
				pager.setPageMargin(20);
				pager.setCurrentItem(position);
			} else {
				finish();
			}

		}
	}

	public final void registerMediaReceiver() {
		// Only apply-save result broadcasts reach mediaReceiver.
		IntentFilter intentFilter = new IntentFilter(
				BroadcastActions.actionApplySaveResult);
		registerReceiver(mediaReceiver, intentFilter);
	}

	// Refreshes the counter and the buttons for the page that is now shown.
	public void updateCurrentPage(int page) {
		currentPage = page;
		counterText.setText(String.valueOf(page + 1) + "/" + albumList.size());
		// A video item shows photoImageView, whose tap starts playback, and never the forward
		// button; for photos, forwarding shows only when field2 is 3.
		if (albumList.get(page).videoFlag == 1) {
			photoImageView.setVisibility(View.VISIBLE);
			receiveForwardButton.setVisibility(View.GONE);
		} else {
			photoImageView.setVisibility(View.GONE);
			if (albumList.get(page).field2 == 3) {
				receiveForwardButton.setVisibility(View.VISIBLE);
			} else {
				receiveForwardButton.setVisibility(View.GONE);
			}
		}
		// Items opened with entryType "3" while isReceive is false always show the forward button,
		// overriding the choice above.
		if (entryType.equals("3") && !isReceive) {
			receiveForwardButton.setVisibility(View.VISIBLE);
		}
		// currentAlbum comes from the pager's current item, not from the page argument.
		currentAlbum = albumList.get(pager.getCurrentItem());
		if (entryType.equals("3")) {
			ChatGroupMessage message = ChatGroupMessageTable
					.getMessageByMsgId(this, currentAlbum.msgId,
							AppState.getInstance().getUserId());
			// Only a message found in the table is marked as viewed; a missing message is skipped.
			if (message != null) {
				GroupMessageHelper.markViewed(message, this);
			}
			int saveFlag = currentAlbum.field2;
			// Flags 3 and 4, or any item when isReceive is false, show "save"; flags 1 and 2 show
			// "applysave"; any other flag hides the button, so flag 5 with isReceive true hides
			// it.
			if (saveFlag != 3 && saveFlag != 4 && isReceive) {
				if (saveFlag != 1 && saveFlag != 2) {
					receiveSaveButton.setVisibility(View.GONE);
				} else {
					receiveSaveButton.setVisibility(View.VISIBLE);
					receiveSaveButton.setText(R.string.applysave);
				}
			} else {
				receiveSaveButton.setVisibility(View.VISIBLE);
				receiveSaveButton.setText(R.string.save);
			}
		} else {
			receiveSaveButton.setVisibility(View.GONE);
		}
	}

	private class OptionsClickListener implements
			android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if (FileUtils.isSdCardReady(SinglePhotoActivity1.this, true)) {
					Intent intent = new Intent();
					ArrayList<AlbumData> list;
					// Case 0 acts only for entry types "1" and "4".
					if (entryType.equals("1") || entryType.equals("4")) {
						// While isFirstLaunch is set, the move is refused with a warning instead
						// of opening the album picker.
						if (controller.isFirstLaunch) {
							CustomDialog firstLaunchDialog = new CustomDialog(
									SinglePhotoActivity1.this);
							firstLaunchDialog.setTitle(R.string.warning);
							firstLaunchDialog.showMessageResource(R.string.only_one_hidden_album);
							firstLaunchDialog.showSingleButton(R.string.ok,
									null);
							firstLaunchDialog.show();
						} else {
							currentAlbum = albumList.get(pager.getCurrentItem());

							boolean isExist = true;
							if (currentAlbum.videoFlag == 0) {
								File file = new File(currentAlbum.imageUrl);
								isExist = file.exists();
							} else {
								File file = new File(currentAlbum.videoUrl);
								isExist = file.exists();
							}

							if (!isExist) {
								// the file was losed!
								Toast.makeText(SinglePhotoActivity1.this,
										R.string.move_losed, Toast.LENGTH_SHORT)
										.show();
								return;
							}

							list = new ArrayList<AlbumData>();
							list.add(currentAlbum);
							Bundle bundle = new Bundle();
							bundle.putString("albumId", albumId);
							bundle.putString("backTag", "SinglePhotoActivity1");
							bundle.putString("moveType", "hidden2hidden");
							bundle.putParcelableArrayList("datas", list);
							intent.putExtras(bundle);
							intent.setClass(SinglePhotoActivity1.this,
									SelectAlbumActivity.class);
							// Request 1: on success onActivityResult removes the item and stays on
							// this screen.
							startActivityForResult(intent, 1);
						}
					}
				}
				break;
			case 1:
				if (FileUtils.isSdCardReady(SinglePhotoActivity1.this, true)) {
					Intent intent = new Intent();
					currentAlbum = albumList.get(pager.getCurrentItem());

					boolean isExist = true;
					if (currentAlbum.videoFlag == 0) {
						File file = new File(currentAlbum.imageUrl);
						isExist = file.exists();
					} else {
						File file = new File(currentAlbum.videoUrl);
						isExist = file.exists();
					}
					if (!isExist) {
						// the file was losed!
						Toast.makeText(SinglePhotoActivity1.this,
								R.string.move_losed, Toast.LENGTH_SHORT).show();
						return;
					}

					ArrayList<AlbumData> list = new ArrayList<AlbumData>();
					list.add(currentAlbum);
					Bundle bundle = new Bundle();
					// makeVisible 1 sends the item to PhotosActivity for entryType "1" and to
					// VideosActivity otherwise, using request code 2.
					bundle.putInt("makeVisible", 1);
					bundle.putParcelableArrayList("datas", list);
					intent.putExtras(bundle);
					if (entryType.equals("1")) {
						intent.setClass(SinglePhotoActivity1.this,
								PhotosActivity.class);
					} else {
						intent.setClass(SinglePhotoActivity1.this,
								VideosActivity.class);
					}
					startActivityForResult(intent, 2);
				}
				break;
			case 2:
				// Cloud export is premium only; other users get the upgrade dialog.
				if (!PremiumFeatureTypes.isPremium()) {
					showPremiumDialog();
					break;
				}
				if (DownloadHelper.checkLinked(SinglePhotoActivity1.this, AppState
						.getInstance().getUserId())) {
					currentAlbum = albumList.get(pager.getCurrentItem());

					SyveViaData pdata = new SyveViaData();
					if (currentAlbum.videoFlag == 1) {
						pdata.filePath = currentAlbum.videoUrl;
						pdata.aesKey = "-1";
						// The export path ends in the current time in milliseconds, so each export
						// gets its own path.
						pdata.decryptedPath = AppPaths.videoExportPrefix
								+ System.currentTimeMillis();
					} else {
						pdata.filePath = currentAlbum.imageUrl;
						pdata.aesKey = "-1";
						pdata.decryptedPath = AppPaths.photoExportPrefix
								+ System.currentTimeMillis();
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String url = pdata.filePath;
					// The name is the last path segment with ".dat" replaced: "/x/abc.dat" becomes
					// "abc.mp4" for a video whose field3 is "mp4", or "abc.jpg" for a photo; a
					// path without "/" leaves name unset.
					int index = url.lastIndexOf("/");
					if (index >= 0) {
						pdata.name = url.substring(index + 1);
						if (currentAlbum.videoFlag == 1) {
							String repString = "." + currentAlbum.field3;
							pdata.name = pdata.name.replace(".dat", repString);
						} else {
							pdata.name = pdata.name.replace(".dat", ".jpg");
						}
					}
					File f = new File(url);
					// size is left as it was when the file is missing or cannot be read.
					if (f.exists()) {
						try {
							FileInputStream fis = new FileInputStream(f);
							pdata.size = fis.available();
							fis.close();
						} catch (Exception e) {
						}
					}

					Intent intent = new Intent();
					ArrayList<SyveViaData> pdlist = new ArrayList<SyveViaData>();
					pdlist.add(pdata);
					Bundle bundle = new Bundle();
					// SyveViaFolderActivity receives the item together with the module, operation
					// and dropboxtype values set here.
					bundle.putInt("openModule", 1);
					bundle.putInt("operation", 3);
					bundle.putParcelableArrayList("datas", pdlist);
					intent.setClass(SinglePhotoActivity1.this, SyveViaFolderActivity.class);
					intent.putExtra("dropboxtype", 1);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case 3:
				break;
			}
		}

	}

	/**
	 * The fade waits 2500 ms and then runs for 2500 ms, so the bars are gone about five seconds
	 * after the screen opens.
	 */
	public void startHideAnimation() {
		if (showControls) {
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			aa.setDuration(2500);
			aa.setStartOffset(2500);
			// The listener makes the bars INVISIBLE at the end, so they stay hidden after the
			// fade's alpha no longer applies.
			aa.setAnimationListener(new HideControlsAnimationListener());
			topLayout.startAnimation(aa);
			bottomLayout.startAnimation(aa);
		} else {
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	private class HideControlsAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			topLayout.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only upgrade or cancel closes it.
	 */
	public final void showPremiumDialog() {
		CustomDialog premiumDialog = new CustomDialog(this);
		premiumDialog.setTitle(R.string.premium_feature);
		premiumDialog.showMessageResource(R.string.private_premium_tip);
		premiumDialog.setCancelable(false);
		premiumDialog.setPositiveButton(R.string.upgrade,
				new UpgradeClickListener(SinglePhotoActivity1.this));
		premiumDialog.setNegativeButton(R.string.cancel, null);
		premiumDialog.show();
	}

	/**
	 * A new Timer is made on every call; its first run comes after 200 ms and then every
	 * switchInterval ms, which must be positive.
	 */
	public void startSlideTimer() {
		slideTimer = new Timer("StartUpdateLocationTimer");
		SlideshowTimerTask timerTask = new SlideshowTimerTask(this);
		slideTimer.schedule(timerTask, 200, switchInterval);
	}
	
	private class ApplySaveClickListener implements
	android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				ChatGroupMessage message = ChatGroupMessageTable
						.getMessageByMsgId(
								SinglePhotoActivity1.this,
								currentAlbum.msgId,
								AppState.getInstance().getUserId());
				// The file request is sent and the data5 field is set only when the message exists
				// and its lockLevel is 0.
				if (message != null && message.lockLevel == 0) {
					ChatFileSync.sendFileRequest(
						Long.parseLong(message.kexinId),
						message.jucoreMsgId, 2, message.fileObjectId);

					ChatGroupMessageTable.setLongFieldByMsgId(
						SinglePhotoActivity1.this, message.id,
						10, "data5");
				}
				// The flag is set to 2 in the table and in memory even when no request went out,
				// so the next tap on apply-save is refused by the check in onClick.
				AlbumDataTableOperation.updateAlbumFlagByMsgId(
						currentAlbum.msgId, SinglePhotoActivity1.this, 2);
				currentAlbum.field2 = 2;
				break;
			case 1:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A tap on a page shows the top and bottom bars when they are hidden and hides them when they
	 * show.
	 */
	public void onPhotoClicked() {
		int visibility = topLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
		// Clears any running fade from startHideAnimation before the visibility is set directly.
		topLayout.clearAnimation();
		bottomLayout.clearAnimation();
		topLayout.setVisibility(visibility);
		bottomLayout.setVisibility(visibility);
	}

	// Accessors for the listeners, handler and timer task in app.album.ui.
	public static int getPosition(SinglePhotoActivity1 activity) {
		return activity.position;
	}

	public static void setPosition(SinglePhotoActivity1 activity, int position) {
		activity.position = position;
	}

	/**
	 * Returns the old value and then increases it: with position 3 it returns 3 and leaves 4.
	 */
	public static int getPositionAndIncrement(SinglePhotoActivity1 activity) {
		return activity.position++;
	}

	/**
	 * Increases first and returns the new value: with position 3 it returns 4 and leaves 4.
	 */
	public static int incrementPosition(SinglePhotoActivity1 activity) {
		return ++activity.position;
	}

	public static int getPrevPosition(SinglePhotoActivity1 activity) {
		return activity.prevPosition;
	}

	public static int getPlayPosition(SinglePhotoActivity1 activity) {
		return activity.playPosition;
	}

	public static void setSwitcherPosition(SinglePhotoActivity1 activity, int position) {
		activity.switcherPosition = position;
	}

	/**
	 * Moves the pager itself; the position field is not changed here.
	 */
	public static void setPagerPosition(SinglePhotoActivity1 activity, int position) {
		activity.pager.setCurrentItem(position);
	}

	public static CMViewPager getPager(SinglePhotoActivity1 activity) {
		return activity.pager;
	}

	public static ImagePagerAdapter getAdapter(SinglePhotoActivity1 activity) {
		return activity.adapter;
	}

	public static AlbumData getCurrentAlbum(SinglePhotoActivity1 activity) {
		return activity.currentAlbum;
	}

	public static void setCurrentAlbum(SinglePhotoActivity1 activity, AlbumData album) {
		activity.currentAlbum = album;
	}

	public static int getCurrentPage(SinglePhotoActivity1 activity) {
		return activity.currentPage;
	}

	public static int getLastLoadedIndex(SinglePhotoActivity1 activity) {
		return activity.lastLoadedIndex;
	}

	public static void setLastLoadedIndex(SinglePhotoActivity1 activity, int index) {
		activity.lastLoadedIndex = index;
	}

	public static ImageSwitcher getImageSwitcher(SinglePhotoActivity1 activity) {
		return activity.imageSwitcher;
	}

	/**
	 * Returns the live list, so changes made by callers are seen by onDestroy and the slideshow
	 * exit.
	 */
	public static LinkedList<Bitmap> getBitmaps(SinglePhotoActivity1 activity) {
		return activity.bitmaps;
	}

	public static ArrayList<Integer> getPendingPages(SinglePhotoActivity1 activity) {
		return activity.pendingPages;
	}

	public static AppState getController(SinglePhotoActivity1 activity) {
		return activity.controller;
	}

	public static String getVideoPath(SinglePhotoActivity1 activity) {
		return activity.videoPath;
	}

	public static void setVideoPath(SinglePhotoActivity1 activity, String videoPath) {
		activity.videoPath = videoPath;
	}

	public static int getDisplayWidth(SinglePhotoActivity1 activity) {
		return activity.displayWidth;
	}

	public static int getDisplayHeight(SinglePhotoActivity1 activity) {
		return activity.displayHeight;
	}

	public static LoadingDialog getLoadingDialog(SinglePhotoActivity1 activity) {
		return activity.loadingDialog;
	}

	public static boolean isLoadingVideo(SinglePhotoActivity1 activity) {
		return activity.loadingVideo;
	}

	public static void setLoadingVideo(SinglePhotoActivity1 activity, boolean loadingVideo) {
		activity.loadingVideo = loadingVideo;
	}

	public static boolean isRepeatEnabled(SinglePhotoActivity1 activity) {
		return activity.repeatEnabled;
	}

	public static boolean isSlideShowEnabled(SinglePhotoActivity1 activity) {
		return activity.slideShowEnabled;
	}

	/**
	 * Null until the first slideshow starts.
	 */
	public static Timer getSlideTimer(SinglePhotoActivity1 activity) {
		return activity.slideTimer;
	}

	public static void setSwitcherShowing(SinglePhotoActivity1 activity, boolean showing) {
		activity.switcherShowing = showing;
	}

	public static RelativeLayout getTopLayout(SinglePhotoActivity1 activity) {
		return activity.topLayout;
	}

	public static RelativeLayout getBottomLayout(SinglePhotoActivity1 activity) {
		return activity.bottomLayout;
	}

}
