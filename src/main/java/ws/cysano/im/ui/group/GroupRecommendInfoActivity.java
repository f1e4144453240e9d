/*
 * Shows one circle recommendation, found by the "recommendID" extra. It displays the recommended
 * person's name, number and country, the recommender, the date and a locally stored photo.
 * initData registers the receiver first. If no record exists it leaves through onBackPressed;
 * otherwise it fills the views, records a new cookie and tag in the app state's command map and
 * requests the person's profile under them. Button taps go to the shared click listener and
 * downloads arrive through the receiver. Back always returns RESULT_OK to the caller.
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

import java.util.Map;

import app.broadcast.BroadcastActions;
import app.telvivex.db.ContactUtils;
import app.telvivex.db.FriendRelationDao;
import app.core.AppState;
import app.group.GroupRequestInfo;
import app.group.callbacks.RecommendInfoClickListener;
import app.group.callbacks.RecommendInfoReceiver;
import app.util.BitmapUtils;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/*
 * 圈子推荐信息：显示被推荐人的名称、kexinID、国家、推荐人及推荐日期，并加载头像和下载资料
 **/
public class GroupRecommendInfoActivity extends BaseActivity {
	
	public Button backButton;
	public Button neglectButton;
	public Button okButton;
	
	public ImageView headImageView;
	public ImageView genderImageView;
	public TextView nameTextView;
	public TextView countryTextView;
	public TextView recommenderTextView;
	public TextView dateTextView;
	public TextView kexinNoTextView;
	
	/**
	 * -1 when the extra is missing; passed as is to FriendRelationDao.findRecommend.
	 */
	public int recommendId;
	
	/**
	 * Null when no recommendation matches, in which case initData closes the screen.
	 */
	public GroupRequestInfo recommend;
	
	public View.OnClickListener clickListener = new RecommendInfoClickListener(this);
			
	public BroadcastReceiver receiver = new RecommendInfoReceiver(this);
	
	// 供回调类调用
	public static int getRecommendId(GroupRecommendInfoActivity activity) {
		return activity.recommendId;
	}

	public static TextView getNameTextView(GroupRecommendInfoActivity activity) {
		return activity.nameTextView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.group_recommend);
		
		initViews();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onBackPressed() {
		// The result is OK whether the user backs out or the record was missing.
		this.setResult(RESULT_OK);
		this.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Balanced, because initData registers before any early return.
		unregisterReceiver(receiver);
	}
		
	public final void initData() {
		recommendId = getIntent().getIntExtra("recommendID", -1);
		
		recommend = FriendRelationDao.findRecommend(recommendId,this);
		
		IntentFilter filter = new IntentFilter(BroadcastActions.actionCircleRecommendDownload);
		// Registered before the null check so that onDestroy's unregister always has a matching
		// registration.
		registerReceiver(receiver, filter);
		
		if (recommend == null) {
			// Closes with RESULT_OK from inside onCreate, leaving the views unfilled.
			onBackPressed();
			return;
		}
		
		if (!DateTextUtil.isEmpty(recommend.name)) {
			nameTextView.setText(recommend.name);
		} else {
			// With no name the number stands in; for example, kexinNo 123456 shows "123456" as the
			// name.
			nameTextView.setText(recommend.kexinNo + "");
		}

		kexinNoTextView.setText(recommend.kexinNo + "");

		countryTextView.setText(recommend.country);
		
		// The recommender is shown by nickname if found in the friend list, otherwise by raw id.
		Friend recommenderFriend = AppState.getInstance().getFriends().findFriend(recommend.recommenderId);
		
		if (recommenderFriend != null) {
			recommenderTextView.setText(recommenderFriend.nickName);
		} else {
			recommenderTextView.setText(recommend.recommenderId + "");
		}
		
		// The date is shown as its plain string form, with no formatting.
		dateTextView.setText(recommend.date + "");
		
		// Fresh incremented cookie and tag. The pair is stored in the command map, keyed by
		// cookie, before the request is sent, and the same pair goes into DownloadProfile.
		long cookie = CmdCookieAndTag.getIncCmdCookie();
		int cmdTag = CmdCookieAndTag.getIncCmdTag();

		AppState appState = AppState.getInstance();
		Map<Long, Integer> cmdTags = appState.getCommandMap();
		cmdTags.put(cookie, cmdTag);

		// The map is written back after the put.
		appState.setCommandMap(cmdTags); // 请求命令tag 和cookie

		/** 加载头像 */
		this.loadPhoto();// 加载头像

		IClientInstanceBase clientInstance = Jucore.getInstance().getClientInstance();

		// The profile is requested by recommend.profileId, not by recommendId.
		clientInstance.DownloadProfile(cookie, cmdTag, recommend.profileId);//下载资料

	}
	
	public final void initViews() {
		backButton = (Button)findViewById(R.id.group_recommend_back_button);
		backButton.setOnClickListener(clickListener);
		
		neglectButton = (Button)findViewById(R.id.group_recommend_neglect_btn);
		neglectButton.setOnClickListener(clickListener);
		
		okButton = (Button)findViewById(R.id.group_recommend_ok_btn);
		okButton.setOnClickListener(clickListener);
		
		headImageView = (ImageView)findViewById(R.id.group_recommend_head_imageView);
		
		genderImageView = (ImageView)findViewById(R.id.group_recommend_gender_imageview);
		
		nameTextView = (TextView)findViewById(R.id.group_recommended_name_textview);
		
		countryTextView = (TextView)findViewById(R.id.group_recommend_country_textview);
		
		recommenderTextView = (TextView)findViewById(R.id.group_recommend_recommendpeoplevalue_textview);
	
		dateTextView = (TextView)findViewById(R.id.group_recommend_recommenddate_textview);
		
		kexinNoTextView = (TextView)findViewById(R.id.group_recommend_kexinnovalue_textview);
	}
		
	public final void loadPhoto() {
		// The photo id comes from the intent, not from the recommend record; a missing extra gives
		// 0.
		Long photoID = getIntent().getLongExtra("photoID", 0);

		// With no photo id the view keeps its layout image; only a lookup that finds no bytes
		// clears it.
		if (photoID <= 0) {// 头像不存在时
			return;
		}

		byte[] photo = ContactUtils.getPhotoBytes(photoID, this);

		if (photo == null) {
			headImageView.setImageBitmap(null);
		} else {
			Bitmap bitmap = null;

			try {
				BitmapFactory.Options options;

				// Same size rule as the member screen: over 1 MiB uses RGB_565 and a sample size
				// of 3, otherwise a plain full decode.
				if (photo.length > 1 * 1024 * 1024) {// 图片大于1M时
					options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inSampleSize = 3;// 采样1/3

					bitmap = BitmapFactory.decodeByteArray(photo, 0,
							photo.length, options);
				} else {
					bitmap = BitmapFactory.decodeByteArray(photo, 0,
							photo.length);
				}
			} catch (Throwable t) {
				// Decode errors, including OutOfMemoryError, are logged and leave bitmap null,
				// which clears the view below.
				Logger.logThrowable(t);
			}

			if (bitmap != null) {
				// A successful decode is shown through BitmapUtils.toRoundedCorners, with 2000 as
				// its second argument.
				headImageView
						.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
			} else {
				headImageView.setImageBitmap(null);
			}
		}
	}
}
