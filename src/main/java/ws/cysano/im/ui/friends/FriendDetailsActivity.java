/*
 * Shows one friend's profile (name or alias, ID, address, introduction, photo and whether calling
 * and messaging are enabled) and turns taps into rename, delete, call, message, call-log and
 * notification actions. onCreate finds the friend from the "friendUserId" extra, then bindViews
 * must run before loadFriendData, which fills views and builds friendDetail, before
 * updateNameAndId and loadPhoto read it. The activity is the click listener for its own views and
 * for the inflated menu items, and onClick dispatches on the view id. A Jucore callback carrying
 * the handler is registered on resume and dropped on pause, and a friend-update receiver lives
 * from onCreate to onDestroy.
 */
package ws.cysano.im.ui.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.contact.data.ContactList;
import app.group.session.FriendDetail;
import app.group.session.FriendManager;
import app.broadcast.BroadcastActions;
import app.util.ClickGuard;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.SettingMenuDialog;
import app.friend.listeners.FriendDetailsAddClickListener;
import app.friend.listeners.FriendDetailsCallClickListener;
import app.friend.listeners.FriendDetailsHandler;
import app.friend.listeners.FriendDetailsReceiver;
import app.friend.listeners.FriendDetailsSmsClickListener;
import app.util.BitmapUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.notification_set.FriendNotifyActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * friends detail info
 * 
 */
public class FriendDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	public ImageView photoImage;
	public TextView nameText;
	public Button backButton;
	public TextView topRightButton;
	public Button deleteButton;

	public FrameLayout callLayout; // call
	public FrameLayout messageLayout; // message
	public RelativeLayout recentCallsLayout; // call log
	public RelativeLayout aliasLayout; // change friend alias name

	public RelativeLayout introLayout; // self-Introduction layout
	public ImageView introDivider;

	public TextView countryLabel;
	public TextView introLabel;

	public TextView recentCallTimeText;
	public TextView recentCallLengthText;
	public TextView idText;
	public TextView addressText;
	public TextView aliasText;
	public TextView introText;// self Introduction

	/**
	 * Built with this activity when the activity is constructed; registerFriendReceiver registers
	 * it for actionUpdateFriendsData and onDestroy unregisters it.
	 */
	public BroadcastReceiver friendReceiver = new FriendDetailsReceiver(this);

	/**
	 * Built in loadFriendData from friend and null until then; updateNameAndId returns early while
	 * it is null.
	 */
	public FriendDetail friendDetail;

	public FriendManager friendManager;
	public AppState appState;
	public Jucore jucore;
	public IClientInstanceBase clientInstance;
	public MyClientInstCallback clientCallback;

	/**
	 * The decoded photo currently shown; setPhoto recycles the previous one before decoding
	 * another, and onDestroy recycles the last one.
	 */
	public Bitmap photoBitmap;
	/**
	 * Set in loadFriendData when the friend's number is found in appState's phone-number list, and
	 * passed to the call-log screen.
	 */
	public boolean isHidden;
	public AesRsaCrypto crypto;
	public Friend friend;
	public LoadingDialog loadingDialog;

	public SettingMenuDialog menuDialog;

	/**
	 * Ids for showConfirmDialog; the warning variant requires args holding a "kexinId" long.
	 */
	private static final int CONFIRM_DIAOLOG_ID_DELETE = -11;
	private static final int CONFIRM_DIAOLOG_ID_DELETE_WARNING = -12;

	public RelativeLayout menuChangeNameLayout;
	public RelativeLayout menuDeleteLayout;
	public RelativeLayout menuCallLayout;
	public RelativeLayout menuMessageLayout;
	public RelativeLayout menuNotificationLayout;

	public ImageView callImage;
	public ImageView messageImage;
	public RelativeLayout notificationLayout;

	public TextView titleText;

	/**
	 * Built with this activity; loadFriendData attaches it to clientCallback, and onResume
	 * attaches it again.
	 */
	public Handler handler = new FriendDetailsHandler(this);

	/**
	 * Static accessors that take the activity explicitly, so a caller holding only the activity
	 * reference can reach its state; each one reads, sets or forwards to one instance member, and
	 * setFriendDetail returns the detail it stored.
	 */
	public static FriendDetail getFriendDetail(FriendDetailsActivity activity) {
		return activity.friendDetail;
	}

	public static void refreshNameAndId(FriendDetailsActivity activity) {
		activity.updateNameAndId();
	}

	public static boolean isHiddenFriend(FriendDetailsActivity activity) {
		return activity.isHidden;
	}

	public static AppState getAppState(FriendDetailsActivity activity) {
		return activity.appState;
	}

	public static LoadingDialog getLoadingDialog(FriendDetailsActivity activity) {
		return activity.loadingDialog;
	}

	public static FriendDetail setFriendDetail(FriendDetailsActivity activity,
			FriendDetail detail) {
		activity.friendDetail = detail;
		return detail;
	}

	public static void showPhoto(FriendDetailsActivity activity, byte[] b) {
		activity.setPhoto(b);
	}

	public static void deleteFriend(FriendDetailsActivity activity, long kexinId) {
		activity.deleteFriendById(kexinId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a rename the friend is reloaded by kexin id so the shown name and alias match the
		// stored ones. If the friend is gone, friend keeps its previous value and the views keep
		// their old text.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Friend reloaded = AppState.getInstance().getFriends().findByKexinId(friend.kID);
			if (reloaded != null) {
				friend = reloaded;
				nameText.setText(friend.getName());
				aliasText.setText(friend.reserveName);
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Taps that the guard reports as rapid (checked with argument 1000) are dropped before
		// dispatch, so a double tap cannot open two dialogs or screens.
		if (ClickGuard.isRapidClick(1000)) {
			return;
		}
		switch (v.getId()) {
		// The call and message confirmations each show a warning dialog whose OK button runs the
		// matching listener; Cancel only closes the dialog.
		case R.id.contacts_details_show_mobile_linearlayout_imageview:
			CustomDialog customDialog = new CustomDialog(this);
			customDialog.setTitle(R.string.warning);
			customDialog.showMessageResource(R.string.friend_details_msg);
			customDialog.setPositiveButton(R.string.ok,
					new FriendDetailsCallClickListener(this));
			customDialog.setNegativeButton(R.string.cancel, null);
			customDialog.show();

			break;
		case R.id.contacts_details_show_mobile_linearlayout_context:
			CustomDialog sms_customDialog = new CustomDialog(this);
			sms_customDialog.setTitle(R.string.warning);
			sms_customDialog.showMessageResource(R.string.friend_details_call);
			sms_customDialog.setPositiveButton(R.string.ok,
					new FriendDetailsSmsClickListener(this));
			sms_customDialog.setNegativeButton(R.string.cancel, null);
			sms_customDialog.show();
			break;
		// Back returns RESULT_OK with the alias, or the nickname when the alias is empty, under
		// "friendAliasName" for the caller.
		case R.id.top_back_btn:
		case R.id.contact_friend_info_back_rl:
			Intent intent = new Intent();
			if (!StringUtil.isEmpty(friend.reserveName)) {
				intent.putExtra("friendAliasName", friend.reserveName);
			} else {
				intent.putExtra("friendAliasName", friend.nickName);
			}
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		// Request code 1 is the code onActivityResult reloads on; the "name" extra is added only
		// when the current alias is non-empty.
		case R.id.top_right_btn:
		case R.id.dialog_changename_relativelayout:
			if (friend != null) {
				Intent renameIntent = new Intent(this, FriendChangeName.class);
				renameIntent.putExtra("kexinID", friend.kID);
				if (!StringUtil.isEmpty(friend.reserveName)) {
					renameIntent.putExtra("name", friend.reserveName);
				}
				startActivityForResult(renameIntent, 1);
			}
			break;

		// With appState.isBusy true, the warning dialog offers deletion of this friend's kexin id;
		// otherwise only the network-error dialog appears and nothing is deleted.
		case R.id.friend_info_delete_btn:
		case R.id.dialog_delete_relativelayout:
			if (appState.isBusy) {
				Bundle args = new Bundle();
				args.putLong("kexinId", friend.kID);
				showConfirmDialog(CONFIRM_DIAOLOG_ID_DELETE_WARNING, args);
			} else {
				showConfirmDialog(CONFIRM_DIAOLOG_ID_DELETE, null);
			}
			break;
		// The call log is keyed by friendDetail's kexin id.
		case R.id.friend_info_recent_calls_relativelayout:
			Intent intent_call_log = new Intent(this,
					FriendVoipLogActivity.class);
			intent_call_log.putExtra("kexinId", friendDetail.kID);
			intent_call_log.putExtra("isHidden", isHidden);
			startActivity(intent_call_log);
			break;
		// A VoIP call starts only when appState.isBusy is true, after the settings' isCalling flag
		// is set; otherwise a one-button network-error dialog is shown.
		case R.id.friends_child_item_call_framelayout:
		case R.id.dialog_call_relativelayout:
			if (appState.isBusy) {
				appState.getSettings().isCalling = true;
				PhoneCallUtil.callVoip(this, friendDetail, friendDetail.getName());
			} else {
				CustomDialog dialog = new CustomDialog(this);
				dialog.setTitle(R.string.net_error_title);
				dialog.showMessageResource(R.string.net_error2);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
			}
			break;
		// The chat is opened by the friend's user id, not the kexin id.
		case R.id.dialog_message_relativelayout:
		case R.id.friends_child_item_message_framelayout:
			PhoneCallUtil.openGroupChat(this, friendDetail.userId);

			break;
		// Notification settings receive the kexin id under the "KID" extra.
		case R.id.friend_info_notification:
		case R.id.dialog_notification_relativelayout:
			Intent notifyIntent = new Intent();
			notifyIntent.putExtra("KID", friend.kID);
			notifyIntent.setClass(this, FriendNotifyActivity.class);
			startActivity(notifyIntent);
			break;

		// The same rename flow as the top-right button, with the same request code 1.
		case R.id.friend_info_modify_alias_relativelayout:
			if (friend != null) {
				Intent aliasIntent = new Intent(this, FriendChangeName.class);
				aliasIntent.putExtra("kexinID", friend.kID);
				if (!StringUtil.isEmpty(friend.reserveName)) {
					aliasIntent.putExtra("name", friend.reserveName);
				}
				startActivityForResult(aliasIntent, 1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see ws.cysano.im.ui.view.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android throws when a window feature
		// is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When the base class reports the app not ready, no layout or data is set up; onDestroy
		// checks the same condition before removing the receiver.
		if (!super.isAppReady()) {
			return;
		}

		setContentView(R.layout.contac_friend_info);
		friendManager = AppState.getInstance().getFriends();
		// The extra is matched by user id, with -1 as the default when it is missing. If no friend
		// is found, the activity finishes without binding views or registering the receiver.
		long kexinID = this.getIntent().getLongExtra("friendUserId", -1);
		friend = friendManager.findByUserId(kexinID);
		if (null != friend) {

			// The order matters: loadFriendData enables or disables bound views and writes to
			// them, and updateNameAndId and loadPhoto read the friendDetail it builds.
			bindViews();// bind view
			loadFriendData();// load friend data

			// show friend detail info from local data
			updateNameAndId();

			// show friend photo from local data
			loadPhoto();

			// register BroadcastReceiver
			registerFriendReceiver();

		} else {
			finish();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// Frees the bitmap's pixels; the null and isRecycled checks make this a no-op when no
		// photo was decoded.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
		System.gc();

		super.onDestroy();
		if (!super.isAppReady()) {
			return;
		}

		// unregister receiver
		try {
			// Unregistering a receiver that was never registered, as happens when the friend was
			// not found, throws IllegalArgumentException, which is ignored here.
			unregisterReceiver(friendReceiver);
		} catch (IllegalArgumentException e) {
			
		}

	}

	/**
	 * When an alias is set, it goes into both the name and alias views; otherwise the nickname
	 * goes to the name view and the alias view keeps its old text. For kID 12345, the ID line
	 * reads "ID: 12345".
	 */
	public final void updateNameAndId() {
		if (friendDetail == null) {
			return;
		}
		if (!StringUtil.isEmpty(friendDetail.reserveName)) {
			nameText.setText(friendDetail.reserveName);
			aliasText.setText(friendDetail.reserveName);
		} else {
			nameText.setText(friendDetail.nickName);
		}
		idText.setText("ID: " + String.valueOf(friendDetail.kID));
	}

	/**
	 * A null photo from friendDetail makes setPhoto show the default image.
	 */
	public final void loadPhoto() {
		setPhoto(friendDetail.getPhoto(this));
	}

	/**
	 * Finds the views used elsewhere and makes this activity their click listener; the menu item
	 * views come from a separately inflated layout but share the same onClick dispatch.
	 */
	public final void bindViews() {

		photoImage = (ImageView) findViewById(R.id.friend_info_add_photo_img);
		countryLabel = (TextView) findViewById(R.id.contacts_details_show_address_textview); // country
		// Each label is its string resource followed by a colon.
		countryLabel.setText(getString(R.string.contacts_details_country) + ":");
		introLabel = (TextView) findViewById(R.id.contacts_details_show_self_intro_textview);
		introLabel.setText(getString(R.string.Key_5263_user_about) + ":");
		nameText = (TextView) findViewById(R.id.friend_info_fullname_textview);

		recentCallTimeText = (TextView) findViewById(R.id.contacts_details_show_recent_calls_time_textview);
		recentCallLengthText = (TextView) findViewById(R.id.contacts_details_show_recent_calls_time_length_textview);
		idText = (TextView) findViewById(R.id.friend_info_kexin_id_text);
		addressText = (TextView) findViewById(R.id.friend_info_address_country_text);
		introText = (TextView) findViewById(R.id.friend_friend_intro_text);

		backButton = (Button) findViewById(R.id.top_back_btn);
		topRightButton = (TextView) findViewById(R.id.top_right_btn);
		topRightButton.setOnClickListener(this);
		aliasText = (TextView) findViewById(R.id.contacts_details_show_friend_alias_textview);

		introLayout = (RelativeLayout) findViewById(R.id.friend_info_self_introduction_relativelayout);
		introDivider = (ImageView) findViewById(R.id.iv_line2d);

		callLayout = (FrameLayout) findViewById(R.id.friends_child_item_call_framelayout);
		messageLayout = (FrameLayout) findViewById(R.id.friends_child_item_message_framelayout);

		recentCallsLayout = (RelativeLayout) findViewById(R.id.friend_info_recent_calls_relativelayout);
		recentCallsLayout.setOnClickListener(this);

		aliasLayout = (RelativeLayout) findViewById(R.id.friend_info_modify_alias_relativelayout);
		aliasLayout.setOnClickListener(this);


		backButton.setOnClickListener(this);

		callLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);

		callImage = (ImageView) findViewById(R.id.friends_child_item_call_imageView);
		messageImage = (ImageView) findViewById(R.id.friends_child_item_message_imageView);

		notificationLayout = (RelativeLayout) findViewById(R.id.friend_info_notification);
		notificationLayout.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.friend_info_delete_btn);
		deleteButton.setOnClickListener(this);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(
				R.layout.dialog_menu_setting_item, null);
		menuChangeNameLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_changename_relativelayout);
		menuDeleteLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_delete_relativelayout);
		menuCallLayout = (RelativeLayout) view.findViewById(R.id.dialog_call_relativelayout);
		menuMessageLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_message_relativelayout);

		menuNotificationLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_notification_relativelayout);

		menuChangeNameLayout.setOnClickListener(this);
		menuDeleteLayout.setOnClickListener(this);
		menuCallLayout.setOnClickListener(this);
		menuMessageLayout.setOnClickListener(this);
		menuNotificationLayout.setOnClickListener(this);

		menuDialog = new SettingMenuDialog(this);
		menuDialog.setClickListener(this);

		titleText = (TextView) findViewById(R.id.top_title);
	}

	/**
	 * Re-reads the friend from the same extra as onCreate and finishes if it is gone. It then
	 * loads friendDetail, queries presence for this one user, sets whether call and message are
	 * enabled, and fills the address, introduction and hidden flag.
	 */
	public final void loadFriendData() {
		appState = AppState.getInstance(this);
		friendManager = appState.getFriends();
		jucore = Jucore.getInstance();

		// The handler is attached here, and onResume attaches it again before registering the
		// callback with Jucore.
		clientCallback = new MyClientInstCallback(this);
		clientCallback.registHandler(handler);
		long kexinID = this.getIntent().getLongExtra("friendUserId", -1);
		friend = friendManager.findByUserId(kexinID);

		if (null == friend) {
			finish();
			return;
		}

		friendDetail = new FriendDetail(friend);
		friendDetail.load(this);

		if (friendDetail != null) {
			clientInstance = Jucore.getInstance().getClientInstance();
			long[] userIds = { friend.userId };
			// The presence query covers a single user id, with cookie and tag both 0.
			clientInstance.QueryFriendsPresence(0, 0, userIds, userIds.length);
			crypto = new AesRsaCrypto();
			// The call and message controls are enabled with their normal icons only when
			// deleteFriendKey returns true for this user id; otherwise both are disabled and shown
			// with gray icons.
			if (crypto.deleteFriendKey(friend.userId)) {
				callLayout.setEnabled(true);
				messageLayout.setEnabled(true);
				callImage.setBackgroundResource(R.drawable.contact_friend_info_call);
				messageImage.setBackgroundResource(R.drawable.contact_friend_info_msg);
			} else {
				callLayout.setEnabled(false);
				messageLayout.setEnabled(false);
				callImage.setBackgroundResource(R.drawable.button_phone_gray);
				messageImage.setBackgroundResource(R.drawable.button_message_gray);
			}
			// When a city is present, the address is country/province/city with null parts
			// skipped: country "A", province null and city "C" give "A/C". Without a city, a
			// nonzero countryCode is mapped to its ISO text; a zero code or an empty lookup leaves
			// the address view unchanged.
			if (!StringUtil.isEmpty(friendDetail.city)) {
				String country = friendDetail.country == null ? "" : friendDetail.country + "/";
				String province = friendDetail.province == null ? "" : friendDetail.province + "/";
				addressText.setText(country + province + friendDetail.city);
			} else {
				if (friendDetail.countryCode != 0) {
					String tt = PhoneCallUtil.findIsoByCode(this, friendDetail.countryCode);
					if (!StringUtil.isEmpty(tt)) {
						addressText.setText(tt);
					}
				}
			}

			if (!StringUtil.isEmpty(friendDetail.introduction)) {
				introText.setText(friendDetail.introduction);
			} else {
				// An empty introduction hides both its row and the divider line below it.
				introLayout.setVisibility(View.GONE);
				introDivider.setVisibility(View.GONE);
			}

			// a friend whose number is in the hidden contact list is treated as hidden
			ContactList contactList = appState.getPhoneNumbers();
			isHidden = false;
			if (contactList != null && friend.number != null) {
				if (contactList.findByPhone(friend.number, this) != null) {
					isHidden = true;
				}
			}

			// Created here so that deleteFriendById can show it while the delete request runs.
			loadingDialog = new LoadingDialog(this);
		} else {
			finish();
		}
	}

	public final void registerFriendReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				BroadcastActions.actionUpdateFriendsData);
		registerReceiver(friendReceiver, intentFilter);
	}

	/**
	 * Decodes and shows the friend's photo, or the default image if there is
	 * none.
	 * 
	 * @param b
	 */
	public final void setPhoto(byte[] b) {

		// Null bytes show the default background image and leave the current bitmap untouched.
		if (null == b) {
			photoImage.setImageResource(R.drawable.contact_friend_bg);
		} else {
			// The old bitmap is recycled and the field cleared first, so a failed decode below
			// leaves photoBitmap null rather than pointing at recycled pixels.
			if (photoBitmap != null && !photoBitmap.isRecycled()) {
				photoBitmap.recycle();
			}
			photoBitmap = null;
			try {
				// Inputs over 1048576 bytes are decoded downsampled in RGB_565 to save memory; the
				// decoder rounds inSampleSize 3 down to 2, which halves each side. Smaller inputs
				// are decoded at full size.
				if (b.length > 1048576) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inSampleSize = 3;
					photoBitmap = BitmapFactory.decodeByteArray(b, 0, b.length, options);
				} else {
					photoBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				}
			} catch (Throwable th) {
				Logger.logThrowable(th);
			}
			// A successful decode is shown with rounded corners; a failed one clears the image
			// view.
			if (photoBitmap != null) {
				photoImage.setImageBitmap(BitmapUtils.toRoundedCorners(photoBitmap, 2000));
			} else {
				photoImage.setImageBitmap(null);
			}
		}
	}




	/**
	 * (non-Javadoc)
	 * 
	 * @see ws.cysano.im.ui.view.BaseActivity#onResume()
	 */
	@Override
	public void onResume() {
		// Attaches the handler and registers the callback with Jucore on every resume; onPause
		// removes the callback, so events stop while the screen is not in front.
		super.onResume();
		clientCallback.registHandler(handler);
		jucore.registInstCallback(clientCallback);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		jucore.unRegistInstCallback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed, so no options menu opens; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// hide menu
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds and shows one of two dialogs chosen by id. In the warning variant, OK is on the
	 * negative button and wired to FriendDetailsAddClickListener with the kexin id from args,
	 * while Cancel only closes the dialog. The plain delete id shows only a network-error message.
	 */
	public void showConfirmDialog(int id, Bundle args) {

		CustomDialog dialog = new CustomDialog(this);
		switch (id) {
		case CONFIRM_DIAOLOG_ID_DELETE_WARNING: {
			String warning1 = this.getString(R.string.friends_delete_text1);
			String warning2 = this.getString(R.string.friends_delete_text2);
			Long kexinId = args.getLong("kexinId");
			String warning = warning1 + "\n" + warning2;
			dialog = new CustomDialog(this);
			dialog.setTitle(R.string.friends_delete_title);
			dialog.showMessage(warning);
			dialog.setNegativeButton(R.string.ok,
							new FriendDetailsAddClickListener(this, kexinId));
			dialog.setPositiveButton(R.string.cancel, null);
			dialog.show();
			break;
		}
		case CONFIRM_DIAOLOG_ID_DELETE: {
			CustomDialog customDialog = new CustomDialog(this);
			customDialog.setTitle(R.string.net_error_title);
			customDialog.showMessageResource(R.string.net_error2);
			customDialog.showSingleButton(R.string.ok, null);
			customDialog.show();

			break;
		}
		}
	}

	/**
	 * Acts only on a friend still found by kexin id: it shows the loading dialog and sends
	 * DeleteFriends for that one user id with a fresh command cookie and tag. An unknown id does
	 * nothing and shows no dialog.
	 */
	public final void deleteFriendById(long kexinId) {

		Friend inC = friendManager.findByKexinId(kexinId);
		if (inC != null) {
			loadingDialog.show();
			clientInstance.DeleteFriends(CmdCookieAndTag.getIncCmdCookie(),
					CmdCookieAndTag.getIncCmdTag(), new long[] { inC.userId },
					1);
		}
	}

}
