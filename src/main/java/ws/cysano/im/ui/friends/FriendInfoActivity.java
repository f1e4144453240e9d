/*
 * Shows one friend's detail screen. onCreate binds the views, builds a FriendDetail from the
 * "friend" intent extra and fills in the names, number, country and avatar, then registers for the
 * friend-data update broadcast. Each onResume reads the latest call with this friend from the call
 * log and redraws the recent-call row. onResume also registers the client-instance callback that
 * carries this activity's handler, and onPause removes it, so the callback is registered only
 * while the screen is in front. The static accessors let the handler, receiver and image-updater
 * classes built with this activity read and replace the friend detail, head bitmap and image view.
 */
package ws.cysano.im.ui.friends;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.contact.data.ContactList;
import app.group.session.FriendDetail;
import app.group.session.FriendManager;
import app.core.call.CallRecord;
import app.telvivex.db.CallLogDao;
import app.friend.listeners.FriendInfoHandler;
import app.friend.listeners.FriendInfoImageUpdater;
import app.friend.listeners.FriendInfoReceiver;
import app.util.DateTextUtil;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.call.CallLogActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class FriendInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Built in initData from the intent extra; updateNameViews, loadPhoto and the click handlers
	 * all dereference it, so they must run after initData.
	 */
	public FriendDetail friendInfo;
	public RelativeLayout mobileLayout;
	public ImageView headImage;
	public ImageView mobileImage;
	public TextView nicknameText;
	public TextView reserveNameText;
	public TextView mobileText;
	public TextView callTimeText;
	public TextView kexinIdText;
	public TextView callLengthText;
	public TextView countryText;
	/**
	 * Null when the call log holds no call for this friend, in which case updateRecentCallView
	 * hides the recent-call row.
	 */
	public CallRecord recentCall;

	/**
	 * Current decoded avatar; setHeadPhoto replaces it and onDestroy recycles it.
	 */
	public Bitmap headBitmap;

	public Button backButton;
	public Button editButton;
	public RelativeLayout freeCallLayout;
	public RelativeLayout messageLayout;
	public RelativeLayout recentCallsLayout;
	public RelativeLayout middleLayout;

	public LinearLayout phoneLayout;
	public LinearLayout emailLayout;
	public LinearLayout addressLayout;
	public LinearLayout imLayout;
	public LinearLayout dayLayout;
	public LinearLayout otherLayout;

	public ImageView lockImage;
	/**
	 * True only when the friend has a number and the local contact list finds a contact with that
	 * phone.
	 */
	public boolean hasLocalContact;
	/**
	 * Passed to instCallback in initData, so messages from the client-instance callback arrive
	 * here.
	 */
	public Handler handler = new FriendInfoHandler(this);

	/**
	 * Static pass-throughs for the listener classes constructed with this activity, which reach
	 * its state only through these methods.
	 */
	public static FriendDetail getFriendInfo(FriendInfoActivity activity) {
		return activity.friendInfo;
	}

	public static IClientInstanceBase getClientInstance(FriendInfoActivity activity) {
		return activity.clientInstance;
	}

	public static void updateNameViews(FriendInfoActivity activity) {
		activity.updateNameViews();
	}

	public static Bitmap getHeadBitmap(FriendInfoActivity activity) {
		return activity.headBitmap;
	}

	public static ImageView getHeadImage(FriendInfoActivity activity) {
		return activity.headImage;
	}

	/**
	 * Returns the detail it stores so a caller can assign and use it in one expression.
	 */
	public static FriendDetail setFriendInfo(FriendInfoActivity activity, FriendDetail detail) {
		activity.friendInfo = detail;
		return detail;
	}

	public static void setHeadPhoto(FriendInfoActivity activity, byte[] headPhoto) {
		activity.setHeadPhoto(headPhoto);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contacts_details_top_back_button:// top back button
			finish();
			break;
		case R.id.contacts_details_middle_fm_freecall_relativelaout:
			// check network
			if (!appState.isBusy) {
				// The free call goes ahead only when appState.isBusy is true. Otherwise a
				// network error dialog is shown and nothing is dialed.
				new AlertDialog.Builder(this).setTitle(R.string.net_error_title).setMessage(R.string.net_error2)
						.setPositiveButton(R.string.ok, null).show();
				return;
			}
			// The flag is written into the shared settings object before dialing, so it outlives
			// this screen.
			appState.getSettings().useFreeCall = true;
			PhoneCallUtil.callVoip(this, this.friendInfo, friendInfo.getName());
			break;
		case R.id.contacts_details_middle_fm_message_relativelaout:
			PhoneCallUtil.openGroupChat(this, friendInfo.userId);
			break;
		case R.id.contacts_details_show_recent_calls_relativelayout:
			// The friend's kID and nickName travel as the "kexinId" and "nickName" extras.
			Intent intent = new Intent(this, CallLogActivity.class);
			intent.putExtra("kexinId", friendInfo.kID);
			intent.putExtra("nickName", friendInfo.nickName);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public AppState appState;
	public FriendManager friendStore;
	public IClientInstanceBase clientInstance;
	public Jucore jucore;
	public MyClientInstCallback instCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: bindViews must come before initData, which sets visibility and text on
		// bound views, and initData must come before updateNameViews and loadPhoto, which read
		// friendInfo.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_detail);
		bindViews();
		initData();
		updateNameViews();
		loadPhoto();
		registerCallReceiver();
	}

	/**
	 * With reserveName "Bob" and nickName "Bobby" the views show "Bob" and "(Bobby)"; with an
	 * empty reserveName the nickname moves to the main view and the second view is blanked.
	 */
	public final void updateNameViews() {
		if (!DateTextUtil.isEmpty(friendInfo.reserveName)) {
			reserveNameText.setText(friendInfo.reserveName);
			if (!DateTextUtil.isEmpty(friendInfo.nickName)) {
				nicknameText.setText("(" + friendInfo.nickName + ")");
			} else {
				nicknameText.setText("");
			}
		} else {
			reserveNameText.setText(friendInfo.nickName);
			nicknameText.setText("");
		}
		// Concatenating with "" turns the id into a String before it reaches setText.
		kexinIdText.setText("" + friendInfo.kID);
		if (!DateTextUtil.isEmpty(friendInfo.number)) {
			mobileText.setText(friendInfo.number);
		} else {
			// Hides only the number text; initData separately hides the whole mobile row for the
			// same empty-number case.
			mobileText.setVisibility(View.GONE);
		}
	}

	/**
	 * A phoId of 0 or less skips the lookup, and a null photo leaves the layout's default image in
	 * place.
	 */
	public final void loadPhoto() {
		byte[] avatar = null;
		if (friendInfo.phoId > 0) {
			avatar = friendInfo.getPhoto(this);
			if (avatar != null) {
				setHeadPhoto(avatar);
			}
		}
	}

	public final void loadRecentCall() {
		// Looks up by both kID and authorityId; the result may be null.
		recentCall = CallLogDao.findLatestCall(friendInfo.kID, friendInfo.authorityId, this);
	}

	@Override
	public void onDestroy() {
		// Recycling frees the bitmap's pixel memory at once, and clearing the field keeps later
		// code from touching the recycled bitmap.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
		System.gc();
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with registInstCallback in onResume, so the callback is only registered between
		// resume and pause.
		jucore.unRegistInstCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so the row reflects calls made from the screens this one opens.
		loadRecentCall();
		updateRecentCallView();
		jucore.registInstCallback(instCallback);
	}

	public final void initData() {
		appState = AppState.getInstance(this);
		friendStore = appState.getFriendManager();
		jucore = Jucore.getInstance();
		instCallback = new MyClientInstCallback(this);
		instCallback.registHandler(handler);
		Intent intent = getIntent();
		Friend friend = (Friend) intent.getExtras().get("friend");
		friendInfo = new FriendDetail(friend);
		friendInfo.loadDetails(this);
		if (friendInfo != null) {
			clientInstance = Jucore.getInstance().getClientInstance();
			// The presence query takes an id array plus its length; here it is a single-element
			// array holding the friend's userId.
			long[] tmp = { friend.userId };
			clientInstance.QueryFriendsPresence(0, 0, tmp, tmp.length);
		}

		// Hides the whole mobile row when there is no number.
		if (DateTextUtil.isEmpty(friendInfo.number)) {
			mobileLayout.setVisibility(View.GONE);
		} else {
			mobileLayout.setVisibility(View.VISIBLE);
		}

		// show the country name, or look it up from the country code
		if (!DateTextUtil.isEmpty(friendInfo.countryName)) {
			countryText.setText(friendInfo.countryName);
		} else if (friendInfo.countryCode != 0) {
			String iso_code = PhoneCallUtil.findIsoByCode(this, friendInfo.countryCode);
			if (!DateTextUtil.isEmpty(iso_code)) {
				countryText.setText(iso_code);
			}
		}

		// get local contact
		ContactList localContactList = appState.getContactList();
		hasLocalContact = false;
		// A null number skips the lookup, leaving hasLocalContact false.
		if (localContactList != null && friend.number != null) {
			hasLocalContact = localContactList.findByPhone(friend.number, this) != null;
		}
	}

	/**
	 * Besides binding, this hides the middle action row, edit button, mobile icon and notification
	 * row, and forces the country row visible.
	 */
	public final void bindViews() {
		headImage = (ImageView) findViewById(R.id.contacts_details_head_image);
		nicknameText = (TextView) findViewById(R.id.contacts_details_nickname_textview);
		reserveNameText = (TextView) findViewById(R.id.contacts_details_reservename_textview);
		callTimeText = (TextView) findViewById(R.id.contacts_details_show_recent_calls_time_textview);
		callLengthText = (TextView) findViewById(R.id.contacts_details_show_recent_calls_time_length_textview);
		kexinIdText = (TextView) findViewById(R.id.contacts_details_kexin_id_value_textview);
		countryText = (TextView) findViewById(R.id.contacts_details_show_country_linearlayout_country);
		lockImage = (ImageView) findViewById(R.id.contacts_lock_imageView);
		backButton = (Button) findViewById(R.id.contacts_details_top_back_button);

		editButton = (Button) findViewById(R.id.contacts_details_top_edit_button);
		freeCallLayout = (RelativeLayout) findViewById(R.id.contacts_details_middle_fm_freecall_relativelaout);
		messageLayout = (RelativeLayout) findViewById(R.id.contacts_details_middle_fm_message_relativelaout);
		recentCallsLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_recent_calls_relativelayout);

		middleLayout = (RelativeLayout) findViewById(R.id.contacts_details_middle_relativelayout);
		middleLayout.setVisibility(View.GONE);

		backButton.setOnClickListener(this);

		editButton.setVisibility(View.GONE);
		phoneLayout = (LinearLayout) findViewById(R.id.contacts_details_show_phone_linearlayout);
		emailLayout = (LinearLayout) findViewById(R.id.contacts_details_show_email_linearlayout);
		addressLayout = (LinearLayout) findViewById(R.id.contacts_details_show_address_linearlayout);
		imLayout = (LinearLayout) findViewById(R.id.contacts_details_show_im_linearlayout);
		dayLayout = (LinearLayout) findViewById(R.id.contacts_details_show_day_linearlayout);
		otherLayout = (LinearLayout) findViewById(R.id.contacts_details_show_other_linearlayout);

		findViewById(R.id.contacts_details_show_country_linearlayout).setVisibility(View.VISIBLE);
		mobileLayout = (RelativeLayout) this.findViewById(R.id.contacts_details_show_mobile_linearlayout);
		mobileImage = (ImageView) this.findViewById(R.id.contacts_details_show_mobile_linearlayout_imageview);
		mobileText = (TextView) this.findViewById(R.id.contacts_details_show_mobile_linearlayout_context);
		mobileImage.setVisibility(View.GONE);

		RelativeLayout noteLayout = (RelativeLayout) findViewById(R.id.contacts_details_show_notification_linearlayout);
		noteLayout.setVisibility(View.GONE);
	}

	/**
	 * The receiver registered here is unregistered in onDestroy.
	 */
	public final void registerCallReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActions.actionUpdateFriendsData);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * The three raw status values "Declined", "Unanswered" and "missed" are swapped in place for
	 * localized strings, so a second call on the same record finds no match and leaves the text as
	 * it is; any other status is shown unchanged.
	 */
	public final void updateRecentCallView() {
		if (recentCall == null) {
			recentCallsLayout.setVisibility(View.GONE);
		} else {
			recentCallsLayout.setVisibility(View.VISIBLE);
			int type = recentCall.callType;
			if (recentCall.status.equals("Declined")) {
				recentCall.status = this.getString(R.string.declined);
			} else if (recentCall.status.equals("Unanswered")) {
				recentCall.status = this.getString(R.string.unanswer);
			} else if (recentCall.status.equals("missed")) {
				recentCall.status = this.getString(R.string.missed);
			}
			callLengthText.setText(recentCall.status);

			callTimeText.setText(DateTextUtil.formatChatTime(recentCall.timestamp, this, true));
			// Calls with direction 1 are drawn in red; all others are drawn in the friends' black.
			if (recentCall.direction == 1) {
				callTimeText.setTextColor(getResources().getColor(R.color.red));
				callLengthText.setTextColor(getResources().getColor(R.color.red));
			} else {
				callTimeText.setTextColor(getResources().getColor(R.color.friends_black));
				callLengthText.setTextColor(getResources().getColor(R.color.friends_black));
			}
		}
	}

	/**
	 * Registered in registerCallReceiver for the friend-data update action.
	 */
	public BroadcastReceiver receiver = new FriendInfoReceiver(this);

	/**
	 * headPhoto must not be null, since its length is read. The old bitmap is recycled only after
	 * the posted update has replaced it in the image view, so the view never draws it recycled.
	 */
	public final void setHeadPhoto(byte[] headPhoto) {
		// Captured before headBitmap is overwritten, so the bitmap still on screen can be released
		// later.
		final Bitmap oldBitmap = headBitmap;

		// The threshold is on the compressed byte length: 1,048,577 bytes takes the reduced path,
		// using RGB_565 at 2 bytes per pixel and a sample size of 3.
		if (headPhoto.length > 1024 * 1024) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = 3;

			headBitmap = BitmapFactory.decodeByteArray(headPhoto, 0, headPhoto.length, options);
		} else {
			headBitmap = BitmapFactory.decodeByteArray(headPhoto, 0, headPhoto.length);
		}
		// Posting puts the view update on the view's UI queue, and the recycle posted after it
		// runs later in the same queue.
		headImage.post(new FriendInfoImageUpdater(this));
		if (oldBitmap != null && !oldBitmap.isRecycled()) {
			headImage.post(() -> oldBitmap.recycle());
		}
	}

}
