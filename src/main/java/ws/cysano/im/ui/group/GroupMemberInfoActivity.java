/*
 * Shows one circle member's profile and lets the user send that member a friend invite. onCreate
 * builds the views and then runs initData. initData fills the name and number from the intent,
 * looks the member up locally and registers the broadcast receiver. When the member is found, it
 * also fills the country or phone, shows any cached avatar and asks the client for a fresh profile
 * and head image. The receiver calls back in through the two static helpers to refresh the country
 * and replace the avatar. headBitmap belongs to this screen: each new avatar recycles the previous
 * one, and onDestroy recycles the last.
 */
package ws.cysano.im.ui.group;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.broadcast.BroadcastActions;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.ContactUtils;
import app.telvivex.db.FriendDetailDao;
import app.group.session.AutoInviteSender;
import app.group.session.FriendDetail;
import app.group.ContactInfo;
import app.group.callbacks.GroupMemberReceiver;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/*
 * 展示圈子成员的详细信息，可向该成员发送好友邀请
 */
public class GroupMemberInfoActivity extends BaseActivity implements
		View.OnClickListener {

	public Button backButton;
	public Button addFriendButton;

	public ImageView headImageView;
	public ImageView genderImageView;
	public TextView nameTextView;
	public TextView countryTextView;
	public TextView kexinNoTextView;

	/**
	 * Null when CircleMemberDao has no record for the circle and user from the intent; initData
	 * and updateCountry both check for that.
	 */
	public ContactInfo member;
	public long userId;
	/**
	 * Holds the decoded avatar currently set on headImageView, so it can be recycled before a
	 * replacement is decoded or when the screen is destroyed.
	 */
	public Bitmap headBitmap;

	public BroadcastReceiver receiver = new GroupMemberReceiver(this);

	// 供回调类调用
	public static void refreshCountry(GroupMemberInfoActivity activity) {
		activity.updateCountry();
	}

	public static void showHeadImage(GroupMemberInfoActivity activity, byte[] bytes) {
		activity.setHeadImage(bytes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the app is not ready, no layout is set and initData never runs, so the receiver is
		// never registered.
		if (!super.isAppReady()) {
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.group_member_info);

		initViews();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		// Recycled before super.onDestroy so the avatar's pixel memory is released along with the
		// screen.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
		System.gc();
		super.onDestroy();

		// Mirrors the early return in onCreate, because registration happens only inside initData;
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		if (!super.isAppReady()) {
			return;
		}

		this.unregisterReceiver(receiver);
	}

	public final void initData() {
		userId = getIntent().getLongExtra("userId", -1);
		long circleID = getIntent().getLongExtra("circleID", -1);
		long kexinID = getIntent().getLongExtra("kexinID", -1);
		String nick = getIntent().getStringExtra("name");

		// With no name extra, the number itself is shown as the name; for example, kexinID 123456
		// with no nick shows "123456" in both views.
		if (DateTextUtil.isEmpty(nick)) {
			nick = "" + kexinID;
		}

		nameTextView.setText(nick);
		kexinNoTextView.setText("" + kexinID);

		member = CircleMemberDao.findMember(circleID, userId,
				GroupMemberInfoActivity.this);

		IntentFilter headFilter = new IntentFilter(
				BroadcastActions.actionDownloadCircleMemberDetail);

		IntentFilter downFilter = new IntentFilter(
				BroadcastActions.actionDownloadCircleMemberHead);

		// Both actions go to the same receiver. Registration comes before the null check below, so
		// onDestroy can always unregister once initData has run.
		registerReceiver(receiver, headFilter);
		registerReceiver(receiver, downFilter);

		if (member == null) {
			return;
		}

		FriendDetail detail = FriendDetailDao.findDetail(member.circleId,
				GroupMemberInfoActivity.this);

		// Once the member record exists it takes over: a non-empty displayName replaces the intent
		// name, and member.circleId replaces the number and keys the detail and avatar lookups.
		if (!DateTextUtil.isEmpty(member.displayName)) {
			nameTextView.setText(member.displayName);
		}

		kexinNoTextView.setText("" + member.circleId);

		if (detail != null) {
			// The country is used only when it is set and is not the literal text "null";
			// otherwise the phone is shown, and if the phone is null too the view keeps its layout
			// text.
			if (detail.country != null && !detail.country.equals("null")) {
				countryTextView.setText(detail.country);
			} else if (member.phone != null) {
				countryTextView.setText(member.phone);
			}
		} else {
			if (member.phone != null) {
				countryTextView.setText(member.phone);
			}
		}

		// The cached avatar is shown first; the two requests then ask the client for fresh data by
		// userId rather than circleId.
		loadHeadFromCache();
		downloadProfile(userId);
		downloadHeadImage(userId);
	}

	/**
	 * 从本地加载成员头像
	 */
	public final void loadHeadFromCache() {
		byte[] bytes = ContactUtils.getAvatarBytes(member.circleId, this);
		if (bytes != null) {
			setHeadImage(bytes);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_member_info_back_button:

			this.finish();

			break;

		case R.id.group_detail_add_friend_button:

			// The toast follows the send call directly, with no check of its outcome.
			AutoInviteSender.sendInvite(userId, this);

			Toast.makeText(
					this,
					getResources().getString(
							R.string.new_search_friend_send_invitate),
					Toast.LENGTH_LONG).show();

			break;
		}
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.group_member_info_back_button);
		backButton.setOnClickListener(this);

		addFriendButton = (Button) findViewById(R.id.group_detail_add_friend_button);
		addFriendButton.setOnClickListener(this);

		headImageView = (ImageView) findViewById(R.id.group_member_info_head_imageView);

		genderImageView = (ImageView) findViewById(R.id.group_member_info_gender_imageview);

		nameTextView = (TextView) findViewById(R.id.group_member_info_name_textview);

		countryTextView = (TextView) findViewById(R.id.group_member_info_country_textview);

		kexinNoTextView = (TextView) findViewById(R.id.group_member_info_kexinnovalue_textview);
	}

	/**
	 * 更新国家信息
	 */
	public final void updateCountry() {
		if (member == null)
			return;

		// Unlike initData, this only ever sets a usable country and never falls back to the phone.
		FriendDetail detail = FriendDetailDao.findDetail(member.circleId,
				GroupMemberInfoActivity.this);

		if ((detail != null) && detail.country != null
				&& (!detail.country.equals("null"))) {
			countryTextView.setText(detail.country);
		}
	}

	/**
	 * 下载profile
	 */
	public final void downloadProfile(long userID) {
		// Each request takes a new incrementing cookie, and both download methods pass the fixed
		// value 998 as the second argument.
		long cookie = CmdCookieAndTag.getIncCmdCookie();
		Jucore.getInstance().getClientInstance()
				.DownloadProfile(cookie, 998, userID);
	}

	public final void downloadHeadImage(long userID) {
		long cookie = CmdCookieAndTag.getIncCmdCookie();
		Jucore.getInstance().getClientInstance()
				.DownloadHeadImg(cookie, 998, userID);
	}

	public final void setHeadImage(byte[] bytes) {
		// Null bytes clear the view but leave headBitmap as it is.
		if (bytes == null) {
			headImageView.setImageBitmap(null);
		} else {
			BitmapFactory.Options options;

			// The old bitmap is recycled before decoding; if the decode fails, headBitmap stays
			// null and the view is cleared.
			if (headBitmap != null && !headBitmap.isRecycled()) {
				headBitmap.recycle();
			}

			headBitmap = null;

			try {
				// Payloads over 1 MiB (1,048,576 bytes) are decoded with 16-bit RGB_565 pixels and
				// a sample size of 3 to cut memory; a payload of exactly 1,048,576 bytes still
				// takes the plain full decode.
				if (bytes.length > 1 * 1024 * 1024) {
					options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inSampleSize = 3;

					headBitmap = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length, options);
				} else {
					headBitmap = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length);
				}
			} catch (Throwable t) {
				// Throwable also catches an OutOfMemoryError thrown while decoding a large image,
				// so the screen stays up and the error is only logged.
				Logger.logThrowable(t);
			}

			headImageView.setImageBitmap(headBitmap);
		}
	}
}
