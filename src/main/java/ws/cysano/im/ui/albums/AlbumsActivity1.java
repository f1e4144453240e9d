/*
 * Lists the current user's photo albums (currentId "hidden", album type "1") or video albums
 * ("visible", type "4") from AlbumTable and shows them through AlbumAdapter. onResume picks the
 * loader, and the loader rebuilds albumList, albumNames, defaultAlbumId and session.singleAlbum
 * through buildAlbumList. With a non-empty "chat" extra the screen becomes a picker: tapping an
 * album opens a selection screen for a result, and onActivityResult wraps the chosen AlbumData
 * into a "datas" list and hands it back. A long press opens an options dialog whose listener works
 * on the row stored in selectedPosition. A handler registered under key 140 reloads the list on
 * messages 6 and 7, and a PIN broadcast receiver lives from onCreate to onDestroy.
 */
package ws.cysano.im.ui.albums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.AppState;
import app.core.common.data.AppSession;
import app.core.common.data.crypto.TextCodec;
import app.core.common.data.paths.StoragePaths;
import app.core.common.db.AlbumDataTable;
import app.core.common.db.AlbumTable;
import app.album.ui.AlbumRenameListener;
import app.album.ui.AlbumOptionsListener;
import app.album.ui.AlbumDeleteListener;
import app.album.ui.DismissListener;
import app.album.ui.CreateAlbumClickListener;
import app.core.common.ui.albums.NewAlbumTextWatcher;
import app.album.ui.PinReceiver;
import app.album.ui.RenameAlbumListener;
import app.core.common.ui.albums.RenameAlbumTextWatcher;
import app.core.common.ui.albums.UpgradeClickListener;
import app.core.common.ui.albums.image.AlbumImageLoader;
import lib.app.core.ui.dialog.CommonDialog;
import app.core.common.ui.premium.check.state.PremiumStatus;
import app.core.common.ui.setup.screen.ScreenSetup;
import app.util.ClickGuard;
import app.upload.FileHelper;
import app.core.common.util.HandlerRegistry;
import app.core.common.util.PathConverter;
import app.core.common.util.StringHelper;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.passwordmanager.DropBox;
import ws.cysano.im.ui.private_document.DropboxListActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * Acts as the click listener for the four buttons and as the item and long-click listener for the
 * album list; the state below is set in onCreate and refreshed by each load.
 */
public class AlbumsActivity1 extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public Button dropboxButton; // dropbox
	public StretchListView albumListView;
	public RelativeLayout albumListLayout;
	public Button editButton;
	public TextView cancelText; // cancel

	public Button backButton;
	/**
	 * Either "hidden" (photo albums) or "visible" (video albums); onCreate defaults it to
	 * "hidden", so later equals calls on it can rely on it being non-null.
	 */
	public String currentId;
	/**
	 * Read from the "dropbox" int extra with default 0; the bottom bar shows only when it is 1 and
	 * the caller also passed a currentId.
	 */
	public int dropboxFlag;
	/**
	 * Opened and closed inside loadPhotoAlbums; the list keeps copies of the values, not the
	 * cursor.
	 */
	public Cursor albumCursor;
	/**
	 * Row index saved by onItemLongClick; the options listener reaches it through
	 * getLongClickPosition after the dialog closes.
	 */
	public int selectedPosition;
	public TextView hiddenTitleText;

	public int userId;
	/**
	 * Values compared in this class are "system", "passwordsystem" and "lockscrhidden".
	 */
	public String selectType; // "system"
	/**
	 * A non-empty value switches the screen into picking mode; buildAlbumList checks only for
	 * non-null, so an empty string still drops albums with a zero count.
	 */
	public String chat; // "chat"
	/**
	 * One map per album with the keys count, id, orderId, name, imageUrl and defaultFlag, in
	 * cursor order; a load replaces it only when its query returns at least one row.
	 */
	public ArrayList<Map<String, Object>> albumList;
	/**
	 * Re-created on every load and bound to the list view only when albumList has entries.
	 */
	public AlbumAdapter adapter = null;
	/**
	 * The options dialog from the latest long press, kept so the option listener can reach it
	 * through getOptionsDialog.
	 */
	public AlertDialog optionsDialog;
	public AlertDialog extraDialog;

	/**
	 * Raw display width in pixels taken once in onCreate; the adapter uses it to pick a fixed
	 * width for long album names.
	 */
	public int screenWidth;

	public int screenHeight;

	public TextView albumsNameText;
	public RelativeLayout titleLayout;
	public RelativeLayout bottomLayout;

	public AppSession session;
	public String rootPath;
	/**
	 * Id of the last row flagged as default in the latest build, as a string.
	 */
	public String defaultAlbumId;
	public String inputName = "";

	/**
	 * Display names in the same order as albumList; onDestroy sets it to null and buildAlbumList
	 * recreates it when it finds null.
	 */
	public ArrayList<String> albumNames = new ArrayList<String>();
	public Handler handler = new AlbumHandler(this);

	/**
	 * Holds the activity through a SoftReference so queued messages do not keep it strongly
	 * reachable, and drops any message once the activity is gone or finishing.
	 */
	private static class AlbumHandler extends Handler {
		public SoftReference<AlbumsActivity1> activityRef = null;

		public AlbumHandler(AlbumsActivity1 albActivity) {
			super();
			activityRef = new SoftReference<AlbumsActivity1>(albActivity);
		}

		public void handleMessage(Message msg) {
			AlbumsActivity1 albActivity = activityRef.get();
			if (null == albActivity) {
				return;
			}
			if (albActivity.isFinishing()) {
				return;
			}
			// Message 6 reloads video albums only while videos are shown, and 7 reloads photo
			// albums only while photos are shown; other codes are ignored.
			switch (msg.what) {
			case 6:
				if (albActivity.currentId.equals("visible")) {
					albActivity.loadVideoAlbums();
				}

				break;
			case 7:
				if (albActivity.currentId.equals("hidden")) {
					albActivity.currentId = "hidden";
					albActivity.loadPhotoAlbums();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Registered for the ACTION_PIN broadcast by registerPinReceiver and unregistered in
	 * onDestroy, so the two calls must stay paired.
	 */
	public BroadcastReceiver pinReceiver = new PinReceiver(this);

	/**
	 * item click of the album options dialog
	 */
	public DialogInterface.OnClickListener optionsListener = new AlbumOptionsListener(this);

	public DialogInterface.OnClickListener confirmListener = new AlbumRenameListener(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.albums);

		this.session = AppSession.getInstance(this);
		this.userId = this.session.getUserId();

		Display display = this.getWindowManager().getDefaultDisplay();
		// Key 140 lets other code post messages 6 and 7 to this handler; onDestroy removes the
		// same key.
		HandlerRegistry.register(140, this.handler);

		// Display.getWidth and getHeight give the raw display size in pixels, read once here.
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();

		rootPath = StoragePaths.ROOT_PATH;

		// Makes sure the private media, SD-card media and album directories exist before any album
		// is loaded; mkdirs also creates missing parent directories.
		String privateMediaPath = StoragePaths.PRIVATE_MEDIA_PATH;
		File privateDir = new File(privateMediaPath);
		if (!privateDir.exists()) {
			File nopicDir = new File(privateMediaPath);
			nopicDir.mkdirs();
		}

		String privateSdcardMediaPath = StoragePaths.PRIVATE_SDCARD_MEDIA_PATH;
		File privateSdcardMediaDir = new File(privateSdcardMediaPath);
		if (!privateSdcardMediaDir.exists()) {
			File nopicDir = new File(privateSdcardMediaPath);
			nopicDir.mkdirs();
		}

		String privateMediaAlbumPath = StoragePaths.PRIVATE_MEDIA_ALBUM_PATH;
		File privateMediaAlbumDir = new File(privateMediaAlbumPath);
		if (!privateMediaAlbumDir.exists()) {
			File nopicDir = new File(privateMediaAlbumPath);
			nopicDir.mkdirs();
		}

		this.albumListView = ((StretchListView) findViewById(R.id.albums_hidden_listview));
		this.albumsNameText = ((TextView) findViewById(R.id.hidden_albums_name));
		this.titleLayout = ((RelativeLayout) findViewById(R.id.albums_title_relativeLayout));
		this.bottomLayout = ((RelativeLayout) findViewById(R.id.albums_below_relativelayout));
		this.albumListLayout = ((RelativeLayout) findViewById(R.id.albums_hidden_relativelayout));

		this.albumListView.setOnItemClickListener(this);
		this.albumListView.setOnItemLongClickListener(this);

		this.backButton = ((Button) findViewById(R.id.albums_back_btn));
		this.backButton.setOnClickListener(this);

		this.dropboxButton = ((Button) findViewById(R.id.albums_dropbox_btn));
		this.dropboxButton.setOnClickListener(this);

		this.editButton = ((Button) findViewById(R.id.albums_edit_btn));
		this.editButton.setOnClickListener(this);

		this.cancelText = ((TextView) findViewById(R.id.albums_cancel_btn));
		this.cancelText.setOnClickListener(this);

		this.hiddenTitleText = ((TextView) findViewById(R.id.albums_hidden_btn));

		Intent intent = getIntent();
		if (intent != null) {
			this.chat = intent.getStringExtra("chat");// select photo from
			// messages
			this.currentId = intent.getStringExtra("currentId"); // hidden or visible
			this.selectType = intent.getStringExtra("selecttype");
			this.dropboxFlag = intent.getIntExtra("dropbox", 0);
		}

		// In chat mode the plain name label replaces the title bar; otherwise the title bar with
		// the edit and back buttons is shown.
		if (this.chat != null && !this.chat.equals("")) {
			this.albumsNameText.setVisibility(View.VISIBLE);
			this.titleLayout.setVisibility(View.GONE);

		} else {
			this.albumsNameText.setVisibility(View.GONE);
			this.titleLayout.setVisibility(View.VISIBLE);
		}

		// This check runs before the "hidden" default below, so only a currentId passed by the
		// caller can reveal the bottom bar.
		if (this.currentId != null && this.dropboxFlag == 1) {
			this.bottomLayout.setVisibility(View.VISIBLE);
		} else {
			this.bottomLayout.setVisibility(View.GONE);
		}

		if (this.currentId == null) { // default hidden
			this.currentId = "hidden";
		}

		// Reads the raw extra again so ScreenSetup runs only when the caller named the mode;
		// "hidden" combined with selecttype "system" skips it.
		if (intent != null) {
			String fn = intent.getStringExtra("currentId");
			if (!StringHelper.isEmpty(fn)) {
				if (fn.equals("hidden")) {
					if (!"system".equals(this.selectType)) {
						ScreenSetup.init(this, 255, 1);
					}
				} else if (fn.equals("visible")) {

					ScreenSetup.init(this, 255, 2);
				}
			}
		}

		registerPinReceiver();

		// For "system" or "passwordsystem" selection in chat mode, jumps straight to
		// SelectSendPhotosActivity with an empty album id and entryType "1" under request code 2.
		// The incoming intent is reused, so its own extras travel along, and case 2 of
		// onActivityResult then finishes this screen.
		if ((this.selectType != null)
				&& ((this.selectType.equalsIgnoreCase("system")) || (this.selectType
						.equalsIgnoreCase("passwordsystem")))) {

			int groupType = getIntent().getIntExtra("groupType", 0);

			int currentnums = getIntent().getIntExtra("currentnums", 0);
			Bundle bundle = new Bundle();

			bundle.putString("albumId", "");
			bundle.putString("albumName", "");
			bundle.putString("selecttype", this.selectType);
			bundle.putString("entryType", "1");
			intent.putExtra("currentnums", currentnums);

			if ((this.chat != null) && (!this.chat.equals(""))) {
				bundle.putString("chat", this.chat);

				intent.putExtras(bundle);
				intent.setClass(this, SelectSendPhotosActivity.class);
				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Builds and shows a CommonDialog itself for id 1 (delete confirmation handled by
	 * AlbumDeleteListener) and id 2 (rename, with the old name in args under "name"); the method
	 * returns null for every id.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		CommonDialog pdialog;
		switch (id) {
		case 1:
			pdialog = new CommonDialog(this);
			pdialog.setTitle(R.string.delete_album);

			// The wording follows the mode: the album text for "hidden" and the video-album text
			// for anything else.
			if (currentId.equals("hidden"))
				pdialog.setMessageText(Html
						.fromHtml(getString(R.string.confirm_delete_album)));
			else
				pdialog.setMessageText(Html
						.fromHtml(getString(R.string.confirm_delete_video_album)));

			pdialog.setSecondButton(R.string.cancel, null);
			pdialog.setFirstButton(R.string.ok, new AlbumDeleteListener(this));
			pdialog.show();
			break;
		case 2:
			pdialog = new CommonDialog(this);
			final EditText et = pdialog.getEditText();
			// Id 2 needs args holding a non-null "name"; setSelection with its length puts the
			// cursor after the old name.
			String name = args.getString("name");

			et.setHint(R.string.enter_album_name_hint);
			et.setText(name);
			et.setSelection(name.length());
			// Caps names at 42 characters, the same limit the new-album dialog uses.
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(42) });

			et.addTextChangedListener(new RenameAlbumTextWatcher(this, pdialog));
			pdialog.setTitle(R.string.enter_album_name);
			pdialog.setMessage(R.string.albums_name);
			pdialog.showInput();
			// Here cancel is the first button and OK the second, the reverse of the delete dialog.
			pdialog.setFirstButton(R.string.cancel, null);
			pdialog.setSecondButton(R.string.ok, new RenameAlbumListener(this, et, name));
			pdialog.show();
			break;

		}
		return null;

	}

	/**
	 * Clears both lists and the image loader's cache, then unregisters the PIN receiver and
	 * handler key 140; albumNames is null afterwards until buildAlbumList runs again.
	 */
	public void onDestroy() {
		this.albumNames.clear();
		this.albumNames = null;

		if (this.albumList != null) {
			this.albumList.clear();
			this.albumList = null;
		}
		AlbumImageLoader.getInstance(this).clear();

		// System.gc is only a request to the runtime and gives no guarantee that memory is freed.
		System.gc();
		unregisterReceiver(this.pinReceiver);
		HandlerRegistry.unregister(140);
		super.onDestroy();
	}

	/**
	 * Sets the buttons for the mode, queries the current user's type "1" albums and binds a new
	 * adapter when the list has entries; otherwise it hides the list layout.
	 */
	public void loadPhotoAlbums() {
		if ((this.chat != null) && (!this.chat.equals(""))) {
			this.editButton.setVisibility(View.GONE);
			this.cancelText.setVisibility(View.VISIBLE);
			this.backButton.setVisibility(View.GONE);
		} else {
			this.editButton.setVisibility(View.VISIBLE);
			this.cancelText.setVisibility(View.GONE);
		}
		// Lock-screen selection overrides the chat-mode buttons: back is shown and cancel is
		// hidden.
		if ((this.selectType != null) && (this.selectType.equals("lockscrhidden"))) {
			this.backButton.setVisibility(View.VISIBLE);
			this.cancelText.setVisibility(View.GONE);
		}

		// Refreshes userId from the session on each photo load; loadVideoAlbums uses the stored
		// field as it stands.
		userId = session.getUserId();
		albumCursor = AlbumTable.queryAlbums("1", String.valueOf(userId), this);
		if (albumCursor != null) {
			if (albumCursor.moveToFirst()) {
				// buildAlbumList requires a cursor already on its first row, which moveToFirst
				// supplies here.
				albumList = buildAlbumList(albumCursor);
			}
			albumCursor.close();
		}
		adapter = null;
		adapter = new AlbumAdapter();

		if (albumList != null && albumList.size() > 0) {

			albumListView.setAdapter(adapter);
			albumListLayout.setVisibility(View.VISIBLE);
		} else {

			albumListLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Same flow as loadPhotoAlbums, but it also sets currentId to "visible" and queries type "4"
	 * albums.
	 */
	public void loadVideoAlbums() {
		this.currentId = "visible";
		if ((this.chat != null) && (!this.chat.equals(""))) {
			this.editButton.setVisibility(View.GONE);
			this.cancelText.setVisibility(View.VISIBLE);
			this.backButton.setVisibility(View.GONE);
		} else {
			this.editButton.setVisibility(View.VISIBLE);
			this.cancelText.setVisibility(View.GONE);
		}

		Cursor cursor = AlbumTable.queryVideoAlbums("4", String.valueOf(userId), this);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				albumList = buildAlbumList(cursor);
			}
			cursor.close();
		}
		adapter = new AlbumAdapter();

		if (albumList != null && albumList.size() > 0) {
			albumListView.setAdapter(adapter);
			albumListLayout.setVisibility(View.VISIBLE);
		} else {
			albumListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads cursor columns 0 id, 1 order id, 2 encoded name, 3 image path, 4 item count and 5
	 * default flag. Its do-while reads the current row before moving, so the caller must position
	 * the cursor on the first row.
	 */
	public final ArrayList<Map<String, Object>> buildAlbumList(Cursor c) {
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (albumNames == null) {
			albumNames = new ArrayList<String>();
		} else {
			albumNames.clear();
		}

		TextCodec dao = new TextCodec();
		do {
			Map<String, Object> map = new HashMap<String, Object>();

			int number = c.getInt(4);

			// In picking mode, empty albums are skipped; continue in a do-while still runs
			// moveToNext, so counts 3, 0, 5 give two maps and two names.
			if (chat != null) {// select photo from message
				if (number == 0) {
					continue;
				} else {
					map.put("count", number);
				}
			} else {
				map.put("count", number);
			}
			map.put("id", c.getInt(0));
			map.put("orderId", c.getInt(1));

			// Stored names are encoded; they are decoded with the user id of the current session.
			String albumName = dao.decode(c.getString(2), AppSession
					.current().getUserId());

			// For a default album, the two fixed stored names are swapped for their localized
			// strings, while any other default name is kept as decoded.
			if (c.getInt(5) == 1) {
				if (albumName.equals("Default Album")) {
					albumName = this.getResources().getString(
							R.string.default_album);
				} else if (albumName.equals("Default Video Album")) {
					albumName = this.getResources().getString(
							R.string.default_video);
				}
				defaultAlbumId = String.valueOf(c.getInt(0));
			}
			map.put("name", albumName);
			map.put("imageUrl", PathConverter.convert(c.getString(3)));
			albumNames.add(albumName);

			map.put("defaultFlag", c.getInt(5));
			data.add(map);
		} while (c.moveToNext());

		// Set from the rows kept after skipping, so in picking mode one non-empty album among
		// several empty ones still counts as single.
		if (data.size() == 1)
			session.singleAlbum = true;
		else
			session.singleAlbum = false;
		return data;
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Reloads on every resume so the list reflects what child screens changed; a currentId other
	 * than "hidden" or "visible" loads nothing.
	 */
	public void onResume() {
		super.onResume();

		if ("hidden".equals(this.currentId)) {
			this.hiddenTitleText.setText(R.string.albums_back_hidden);
			loadPhotoAlbums();
		} else if ("visible".equals(this.currentId)) {
			this.hiddenTitleText.setText(R.string.videos_back_hidden);
			if (this.chat != null && !this.chat.equals("")) {
				this.albumsNameText.setText(R.string.videos_back_hidden);
			}
			loadVideoAlbums();
		}

		// Runs after the mode branch so the lock-screen title wins over the video title.
		if (this.selectType != null && this.selectType.equals("lockscrhidden")) {
			this.albumsNameText.setText(R.string.albums_photos);
		}
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {

		super.onStop();
	}

	/**
	 * Pairs with unregisterReceiver in onDestroy; registering twice without unregistering would
	 * leave a receiver behind.
	 */
	public final void registerPinReceiver() {
		IntentFilter ifPIN = new IntentFilter(
				"ws.cysano.im.model.constant.ACTION_PIN");
		registerReceiver(this.pinReceiver, ifPIN);
	}

	/**
	 * The dialog cannot be dismissed with back; upgrade goes through UpgradeClickListener and
	 * cancel simply closes it.
	 */
	public final void showPremiumDialog() {
		CommonDialog localAlertDialog = new CommonDialog(this);
		localAlertDialog.setTitle(R.string.premium_feature);
		localAlertDialog.setMessage(R.string.private_premium_tip);
		localAlertDialog.setCancelable(false);
		localAlertDialog.setSecondButton(R.string.upgrade, new UpgradeClickListener(this));
		localAlertDialog.setFirstButton(R.string.cancel, null);
		localAlertDialog.show();
	}

	/**
	 * Request code 2 comes from the direct jump in onCreate, 1 from an album tapped in picking
	 * mode and 8 from the DropBox screen. Picked results reuse the returned intent, add albumType
	 * and a "datas" list, and are passed back with RESULT_OK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent dropboxIntent = new Intent();
		switch (requestCode) {
		// Finishes whatever the result code is; only entryType "2" carries a serialized list, and
		// otherwise "datas" goes back empty.
		case 2:
			if (Activity.RESULT_OK == resultCode) {
				ArrayList<AlbumData> datas = new ArrayList<AlbumData>();
				data.setClass(this, ChatListViewActivity.class);
				String entryType = data.getExtras().getString("entryType");
				getIntent().getIntExtra("groupType", 0);

				data.putExtra("albumType", entryType);
				if (entryType.equals("2")) {
					datas = (ArrayList<AlbumData>) data.getExtras()
							.getSerializable("albumData");
				}
				data.putParcelableArrayListExtra("datas", datas);
				setResult(Activity.RESULT_OK, data);
			}
			finish();
			break;
		// entryType "1" returns a serialized list, and any other type wraps one AlbumData in a
		// one-element list. The screen finishes on OK or cancel and stays for any other result
		// code.
		case 1:
			if (Activity.RESULT_OK == resultCode) {
				ArrayList<AlbumData> datas = new ArrayList<AlbumData>();
				data.setClass(this, ChatListViewActivity.class);
				String entryType = data.getExtras().getString("entryType");
				getIntent().getIntExtra("groupType", 0);

				data.putExtra("albumType", entryType);
				if (entryType.equals("1")) {
					datas = (ArrayList<AlbumData>) data.getExtras()
							.getSerializable("albumData");
				} else {
					AlbumData albumData = (AlbumData) data.getExtras()
							.getSerializable("albumData");
					datas.add(albumData);

				}

				data.putParcelableArrayListExtra("datas", datas);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}

			break;
		// A non-premium user gets the upgrade dialog instead; otherwise dropboxtype 1 for photos
		// or 2 for videos opens DropboxListActivity.
		case 8:
			if (Activity.RESULT_OK == resultCode) {
				if (!PremiumStatus.isPremium()) {
					showPremiumDialog();
					return;
				}
				if (this.currentId.equals("hidden")) {
					dropboxIntent.putExtra("dropboxtype", 1);
				} else {
					dropboxIntent.putExtra("dropboxtype", 2);
				}
				dropboxIntent.setClass(this, DropboxListActivity.class);
				startActivity(dropboxIntent);
			}
			break;
		case 255:
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// The fast-click check comes first so a quick repeated tap cannot, for example, open two
		// new-album dialogs.
		if (ClickGuard.isFastClick(700)) {
			return;
		}
		switch (view.getId()) {
		case R.id.albums_back_btn:

			finish();

			break;
		case R.id.albums_edit_btn: // add album

			this.showNewAlbumDialog();

			break;
		case R.id.albums_dropbox_btn:
			openDropbox();
			break;
		case R.id.albums_cancel_btn: // cancel send photo
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The result comes back under request code 8 and is handled in onActivityResult.
	 */
	public void openDropbox() {
		if (ClickGuard.isFastClick(700)) {
			return;
		}
		startActivityForResult(new Intent(this, DropBox.class), 8);
	}

	/**
	 * Auto-dismiss is off, so the dialog stays open until DismissListener or
	 * CreateAlbumClickListener, both given pdialog, closes it; both modes use the same title,
	 * message and hint.
	 */
	public void showNewAlbumDialog() {
		final CommonDialog pdialog = new CommonDialog(AlbumsActivity1.this);

		final EditText et = pdialog.getEditText();

		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(42) });

		et.addTextChangedListener(new NewAlbumTextWatcher(this, pdialog));

		if (currentId.equals("hidden")) {
			pdialog.setTitle(R.string.add_new_album);
			pdialog.setMessage(R.string.albums_name);
			pdialog.setEditHint(R.string.enter_album_name_hint);
		} else {
			pdialog.setTitle(R.string.add_new_album);
			pdialog.setMessage(R.string.albums_name);
			pdialog.setEditHint(R.string.enter_album_name_hint);
		}
		pdialog.setAutoDismiss(false);
		pdialog.showInput();
		pdialog.setFirstButton(R.string.cancel,
				new DismissListener(this, pdialog));
		pdialog.setSecondButton(R.string.ok,
				new CreateAlbumClickListener(this, et, pdialog));
		pdialog.show();

	}

	/**
	 * Passes the row's "id" as albumId, its name, selecttype and entryType "4" for video or "1"
	 * for photos. In picking mode the child opens for result under code 1 (AlbumDataListActivity
	 * for video, SelectSendPhotosActivity for photos); otherwise AlbumDataListActivity opens
	 * directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
		Intent intent = new Intent();
		if (ClickGuard.isFastClick(800))
			return;

		switch (parent.getId()) {
		case R.id.albums_hidden_listview:

			// Positions past the end of the list are ignored, for example a tap landing on a
			// footer row.
			if (arg2 >= this.albumList.size())
				return;

			// Despite the variable name, this takes the album's "id" value, not its order id.
			String orderId = String.valueOf(this.albumList.get(arg2).get("id"));
			String albumName = (String) this.albumList.get(arg2).get("name");

			int groupType = getIntent().getIntExtra("groupType", 0);

			int currentnums = getIntent().getIntExtra("currentnums", 0);

			Bundle bundle = new Bundle();

			bundle.putString("albumId", orderId);
			bundle.putString("albumName", albumName);
			bundle.putString("selecttype", this.selectType);
			intent.putExtra("currentnums", currentnums);

			if (this.currentId.endsWith("visible"))
				bundle.putString("entryType", "4"); // album's type
			else
				bundle.putString("entryType", "1"); // album's type

			if ((this.chat != null) && (!this.chat.equals(""))) {
				bundle.putString("chat", this.chat);

				intent.putExtras(bundle);
				if (this.currentId.endsWith("visible")) {
					intent.setClass(this, AlbumDataListActivity.class);
					if (currentId.equals("hidden")) {
						intent.putExtra("dropboxtype", 1);
					} else {
						intent.putExtra("dropboxtype", 2);
					}
				} else {
					intent.setClass(this, SelectSendPhotosActivity.class);
					if (currentId.equals("hidden")) {
						intent.putExtra("dropboxtype", 1);
					} else {
						intent.putExtra("dropboxtype", 2);
					}
				}
				startActivityForResult(intent, 1);
			} else {
				intent.putExtras(bundle);

				intent.setClass(this, AlbumDataListActivity.class);
				if (currentId.equals("hidden")) {
					intent.putExtra("dropboxtype", 1);
				} else {
					intent.putExtra("dropboxtype", 2);
				}
				startActivity(intent);
			}

			break;
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int arg2,
			long id) {
		// Picking mode shows no menu; every path returns true, so a long press never also fires
		// the item click.
		if (chat != null)
			return true;
		// Stored before the default check; default albums (flag 1) get no options dialog.
		this.selectedPosition = arg2;
		int default_flag = (Integer) (albumList.get(selectedPosition).get("defaultFlag"));
		String albumName = (String) (albumList.get(selectedPosition).get("name"));
		if (default_flag == 1)
			return true;

		String[] opt_keys = getResources().getStringArray(
				R.array.opt_hidden_album_key);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Items come from opt_hidden_album_key, and optionsListener handles the choice using
		// selectedPosition.
		AlertDialog dialog = builder.setTitle(albumName)
				.setItems(opt_keys, optionsListener).setNegativeButton(
						R.string.cancel, null).show();
		optionsDialog = dialog;

		return true;

	}

	/**
	 * Hands albumList to ArrayAdapter, but getCount and getView read the activity's albumList
	 * field on every call, so replacing the field changes what later redraws show.
	 */
	public class AlbumAdapter extends ArrayAdapter<Map<String, Object>> implements
			AbsListView.OnScrollListener {

		public Context context;

		public AlbumAdapter() {
			
			super(AlbumsActivity1.this, R.layout.photo_list_item1, albumList);
			context = AlbumsActivity1.this;
		}

		@Override
		public int getCount() {
			if (albumList != null && albumList.size() > 0)
				return albumList.size();
			else
				return 0;
		}

		/**
		 * Reuses rows through ViewHolder; the original layout params and ellipsize saved at
		 * inflation let a recycled row drop the fixed width applied for a long name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder nc = null;
			if (convertView == null) {
				nc = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.photo_list_item1, null);

				nc.nameText = (TextView) convertView
						.findViewById(R.id.photo_list_item_name);
				nc.countText = (TextView) convertView
						.findViewById(R.id.photo_list_item_number2);
				nc.picImage = (ImageView) convertView
						.findViewById(R.id.photo_list_item_pic);
				nc.picFrame = (RelativeLayout) convertView
						.findViewById(R.id.photo_list_item_pic_frame);
				nc.nameParams = nc.nameText.getLayoutParams();
				nc.nameEllipsize = nc.nameText.getEllipsize();
				convertView.setTag(nc);
			} else {
				nc = (ViewHolder) convertView.getTag();
			}
			nc.nameText.setText(albumList.get(position).get("name").toString());

			int albumLength = StringHelper.getDisplayLength(albumList.get(position).get("name").toString());
			// Names longer than 17 display units get a fixed width by screen width: 480 gives 256,
			// 540 gives 290, 720 gives 350, 800 gives 400 and 1080 gives 600, while a width of 600
			// matches no branch and stays WRAP_CONTENT.
			if (albumLength > 17) {

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (screenWidth <= 480) {
					lp.width = 256;
				} else if (screenWidth > 480 && screenWidth <= 560) {
					lp.width = 290;
				} else if (screenWidth == 720) {
					lp.width = 350;
				} else if (screenWidth == 800) {
					lp.width = 400;
				} else if (screenWidth > 800) {
					lp.width = 600;
				}
				nc.nameText.setLayoutParams(lp);
				nc.nameText.setEllipsize(TextUtils.TruncateAt.END);
				nc.countText.setText("(" + albumList.get(position).get("count") + ")");

			} else {
				nc.nameText.setLayoutParams(nc.nameParams);
				nc.nameText.setEllipsize(nc.nameEllipsize);
				nc.countText.setText("(" + albumList.get(position).get("count") + ")");
			}
			String url = (String) albumList.get(position).get("imageUrl");
			nc.picImage.setTag(url);

			ImageView imageView_video = (ImageView) convertView
					.findViewById(R.id.video_sign_imgeview);
			// Albums with no cover hide the image and show a placeholder frame, the video one in
			// "visible" mode and the album one otherwise.
			if (url == null || "".equals(url)) {

				nc.picImage.setVisibility(View.GONE);
				if (currentId.equals("visible")) {
					nc.picFrame.setBackgroundResource(R.drawable.hidden_no_video);
				} else {
					nc.picFrame.setBackgroundResource(R.drawable.hidden_no_album);
				}

			} else {
				// The stored path is restored and converted again before loading, with nophoto as
				// the fallback image.
				String newUrl = PathConverter
						.convert(PathConverter.restore(url));
				AlbumImageLoader.getInstance(context).loadImage(nc.picImage, newUrl,
						"hidden", R.drawable.nophoto);

				nc.picImage.setVisibility(View.VISIBLE);
				// Clears any placeholder a recycled row may still carry from an album without a
				// cover.
				nc.picFrame.setBackgroundResource(0);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView nameText;
			public TextView countText;
			public ImageView picImage;
			public RelativeLayout picFrame;
			public ViewGroup.LayoutParams nameParams;
			public TextUtils.TruncateAt nameEllipsize;

			public ViewHolder() {
			}
		};

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	// delete the files and records of an album
	public void deleteAlbumFiles(int albumId, String type) {
		// Any type other than "hidden" is treated as a video album (type "4"). For photos,
		// ".../hidden/a.dat" yields the thumbnail ".../hidden/thumbnails/a.dat" and the small
		// picture ".../hidden/thumbnails/a_2.dat"; replace changes every match, and each database
		// record is deleted after its files.
		if (type.equals("hidden")) {
			ArrayList<AlbumData> files = AlbumDataTable.queryByAlbum(this,
					String.valueOf(albumId), "1");
			for (AlbumData albumData : files) {
				String imagePath = albumData.imageUrl;
				String thumbnailPath = imagePath.replace("hidden", "hidden/thumbnails");
				String smallPicturePath = thumbnailPath.replace(".dat", "_2.dat");
				File thumbnailFile = new File(thumbnailPath);// image thumbnail url
				File smallPictureFile = new File(smallPicturePath);// Small picture

				File originPhotoUrl = new File(imagePath);// origin photo

				FileHelper.delete(thumbnailFile);
				FileHelper.delete(originPhotoUrl);
				FileHelper.delete(smallPictureFile);
				AlbumDataTable.delete(String.valueOf(albumData.id), this);

			}
		} else {
			ArrayList<AlbumData> files = AlbumDataTable.queryByAlbum(this,
					String.valueOf(albumId), "4");
			for (AlbumData albumData : files) {
				// The thumbnail path replaces every "hidden", while the temporary copy replaces
				// only the first, so ".../hidden/v.mp4" gives ".../hidden/thumbnails/v.mp4" and
				// ".../temp/v.mp4".
				String videoUrl = albumData.videoUrl;
				File videoPathUrl = new File(videoUrl);
				String thumbnailPath = videoUrl.replace("hidden", "hidden/thumbnails");
				File thumbnailFile = new File(thumbnailPath);

				String tempVideoPath = videoUrl.replaceFirst("hidden", "temp");
				File hdVideo = new File(tempVideoPath);

				FileHelper.delete(videoPathUrl);
				FileHelper.delete(thumbnailFile);
				FileHelper.delete(hdVideo);
				AlbumDataTable.delete(String.valueOf(albumData.id), this);
			}
		}
	}

	// Accessors for the album listeners in app.album.ui.
	public static ArrayList<Map<String, Object>> getAlbumList(AlbumsActivity1 activity) {
		// Returns the live list, so a caller's changes show in the adapter at its next redraw.
		return activity.albumList;
	}

	public static void setAlbumList(AlbumsActivity1 activity, ArrayList<Map<String, Object>> albumList) {
		// Only swaps the field; the adapter reads the new list at its next getCount or getView.
		activity.albumList = albumList;
	}

	public static ArrayList<String> getAlbumNames(AlbumsActivity1 activity) {
		// Returns the live list, which is null after onDestroy.
		return activity.albumNames;
	}

	public static AlbumAdapter getAdapter(AlbumsActivity1 activity) {
		return activity.adapter;
	}

	/** The album the options were opened for by a long press. */
	public static int getLongClickPosition(AlbumsActivity1 activity) {
		// Only meaningful after onItemLongClick has run for the current list.
		return activity.selectedPosition;
	}

	public static AlertDialog getOptionsDialog(AlbumsActivity1 activity) {
		return activity.optionsDialog;
	}

	public static AlertDialog getConfirmDialog(AlbumsActivity1 activity) {
		// Returns extraDialog as it stands; this class does not assign it.
		return activity.extraDialog;
	}

	public static RelativeLayout getHiddenLayout(AlbumsActivity1 activity) {
		return activity.albumListLayout;
	}

	/** The app's state, whose isFirstLaunch the album list screen reads. */
	public static AppState getSettings(AlbumsActivity1 activity) {
		// Ignores the activity's fields and just returns AppState.getInstance for this context.
		return AppState.getInstance(activity);
	}

	public static int getUserId(AlbumsActivity1 activity) {
		// The value cached by onCreate or the last loadPhotoAlbums, not a fresh session read.
		return activity.userId;
	}
}
