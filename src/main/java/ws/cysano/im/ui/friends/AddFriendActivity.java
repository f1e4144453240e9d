/*
 * Shows the ways to add or invite friends and routes each tap to a search screen, an SMS invite
 * screen, a Facebook or WeChat invite screen, or a background check for Messenger or WhatsApp.
 * onCreate initialises ChannelConfig before getComponents, because judgeShowLayouts reads its
 * channel flags to decide which invite rows appear; prepareData then applies package-specific
 * hiding on top. The Messenger and WhatsApp rows show the shared wait dialog and start a thread
 * running a check runnable. sendDeviceIdMessage passes an invite link to the InviteShareHandler
 * inside a Message. Screens started with request code 0 that return RESULT_OK make this screen
 * finish with RESULT_OK too.
 */
package ws.cysano.im.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.base.analytics.EventTracker;
import app.base.common.ui.channel.ChannelConfig;
import app.friend.listeners.InviteShareHandler;
import app.common.base.ui.friends.MessengerCheckRunnable;
import app.common.base.ui.friends.WhatsAppCheckRunnable;
import app.common.base.ui.shared.network.NetworkChecker;
import app.util.ActivityStateUtil;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.common.base.util.WaitDialog;

import ws.cysano.im.ui.others.InviteFriendsActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

//添加好友的方式
public class AddFriendActivity extends BaseActivity implements
		OnClickListener {
	public RelativeLayout inviteLayout;// 从通讯录 添加好友
	public RelativeLayout facebookLayout;// fb 邀请
	public RelativeLayout messengerLayout;// messenger 邀请
	public RelativeLayout whatsappLayout;// whatsapp 邀请
	public RelativeLayout wechatLayout;// wechat 邀请
	public Button backButton;// 返回 按键
	public WaitDialog waitDialog;
	public RelativeLayout addLayout;// 搜索 好友
	public ImageView fbTopImageView;
	public TextView fbBottomTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one afterwards makes
		// Android throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
		setContentView(R.layout.new_add_friend);
		ChannelConfig.init(this);
		getComponents();
		prepareData();
	}

	public final void prepareData() {
		// Created after getComponents; the Messenger and WhatsApp branches of onClick show this
		// same instance.
		waitDialog = new WaitDialog(this);
		//cmn包内去掉facebook邀请功能
		if(AppInstalledUtil.isCmnPackage(AddFriendActivity.this))
			facebookLayout.setVisibility(View.GONE);
		// Runs after judgeShowLayouts, so the package check above can override the language-based
		// Facebook decision; the text is made visible only if at least one invite row is still
		// visible, and otherwise it keeps the visibility set in the layout.
		if(facebookLayout.getVisibility() == View.VISIBLE || 
				messengerLayout.getVisibility() == View.VISIBLE || 
					whatsappLayout.getVisibility() == View.VISIBLE||wechatLayout.getVisibility() == View.VISIBLE)
			fbBottomTextView.setVisibility(View.VISIBLE);
		//通话和文本版本  去掉第三方邀请
		if(AppInstalledUtil.isPrivateCallPackage(this) ||
				AppInstalledUtil.isSafetexPackage(this)){
			// Hides the whole third-party invite section for these packages, whatever rows were
			// made visible earlier.
			findViewById(R.id.invite_third_part_app_relativelayout).setVisibility(View.GONE);
		}
	}

	public final void getComponents() {
		inviteLayout = (RelativeLayout) findViewById(R.id.new_add_friend_invite_layout);
		addLayout = (RelativeLayout) findViewById(R.id.new_add_friend_add_layout);
		facebookLayout = (RelativeLayout) findViewById(R.id.new_add_friend_search_layout);
		messengerLayout = (RelativeLayout) findViewById(R.id.new_add_friend_messenger_layout);
		whatsappLayout = (RelativeLayout) findViewById(R.id.new_add_friend_whatsapp_layout);
		wechatLayout = (RelativeLayout) findViewById(R.id.new_add_friend_wechat_layout);
		fbTopImageView = (ImageView) findViewById(R.id.fb_top_imageview);
		backButton = (Button) findViewById(R.id.new_add_friend_back_button);
		fbBottomTextView=(TextView)findViewById(R.id.fb_bottom);
		inviteLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		facebookLayout.setOnClickListener(this);
		messengerLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		whatsappLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		
		// Called last so visibility is set only after every view is found and wired.
		judgeShowLayouts();

	}
	
	public final void judgeShowLayouts() {
		// 只有中国大陆要去掉facebook
		if (!"zh".equals(ActivityStateUtil.getLanguage())){
			facebookLayout.setVisibility(View.VISIBLE);
		}else{
			facebookLayout.setVisibility(View.GONE);
		}
			
		// Messenger, WhatsApp and WeChat rows are only ever switched to visible here, never
		// hidden, so when a flag is false the row keeps the visibility set in the layout.
		if (ChannelConfig.messengerEnabled){
			messengerLayout.setVisibility(View.VISIBLE);
		}
			
		if(ChannelConfig.whatsappEnabled){
			whatsappLayout.setVisibility(View.VISIBLE);
		}
		if (ChannelConfig.wechatEnabled)
			wechatLayout.setVisibility(View.VISIBLE);
	}
	
	/** The wait dialog shown while an invite link is fetched (InviteShareHandler closes it). */
	public static WaitDialog getProgressDialog(AddFriendActivity activity) {
		return activity.waitDialog;
	}

	// 把设备ID交给 handler 处理
	public final void sendDeviceIdMessage(final int start) {
		// The link is built with argument 0 and sent under the key "deviceID", while the caller's
		// start value travels in the message's what field.
		String deviceId = SMSInviteFriendActivity.buildInviteLink(0, this);
		Message msg = handler.obtainMessage();
		msg.what = start;
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", deviceId);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Field initialisers run when the activity is constructed, so handler already exists by the
	 * time sendDeviceIdMessage, declared above it, can be called.
	 */
	public Handler handler = new InviteShareHandler(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// The search screen and the SMS invite screen are both started with request code 0, so a
		// successful result from either closes this screen with RESULT_OK.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			AddFriendActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickGuard reports as too fast are dropped before any screen or thread starts.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {

		case R.id.new_add_friend_add_layout:
			Intent searchIntent = new Intent();
			searchIntent.setClass(this, SearchFriendActivity.class);
			this.startActivityForResult(searchIntent, 0);

			EventTracker.trackEvent(this, "Friends", "添加quillo好友_输入id添加", null, 0);
			break;
			
		case R.id.new_add_friend_search_layout:
			Intent facebookIntent = new Intent();
			EventTracker.trackEvent(this, "Friends", "添加quillo好友_从facebook邀请", null, 0);
			facebookIntent.putExtra("start", "facebook");
			facebookIntent.setClass(this,InviteFriendsActivity.class);
			this.startActivity(facebookIntent);
			break;
		case R.id.new_add_friend_invite_layout:
			// Without a network, the SMS invite screen is not opened and no event is tracked.
			if (!NetworkChecker.checkNetwork(this)) {
				return;
			}

			Intent smsInviteIntent = new Intent();
			smsInviteIntent.setClass(this, SMSInviteFriendActivity.class);
			this.startActivityForResult(smsInviteIntent, 0);
			EventTracker.trackEvent(this, "Friends", "添加quillo好友_从通讯录添加", null, 0);
			break;

		case R.id.new_add_friend_messenger_layout:
			// This branch rechecks the channel flag, so a tap does nothing while Messenger is
			// disabled.
			if (ChannelConfig.messengerEnabled) {
				if (null != waitDialog) {
					waitDialog.show();
				}
				// Each tap starts a new thread to run the Messenger check off the UI thread.
				new Thread(messengerRunnable).start();
				EventTracker.trackEvent(this, "Friends",
						"添加quillo好友_从messenger邀请", null, 0);
			}
			break;
		case R.id.new_add_friend_back_button:
			this.finish();
			break;
		case R.id.new_add_friend_cysano_id_2_textview:{
			this.startActivity(new Intent(this, CysaNoIdIntroduceActivity.class));
			break;
		}
		case R.id.new_add_friend_whatsapp_layout:
			if (null != waitDialog) {
				waitDialog.show();
			}
			new Thread(whatsappRunnable).start();
			EventTracker.trackEvent(this, "Friends", "添加quillo好友_从whatapp邀请",
					null, 0);
			break;
		case R.id.new_add_friend_wechat_layout:
			Intent wechatIntent = new Intent();
			// Same target as the Facebook row; the two differ only in the "start" extra value.
			wechatIntent.putExtra("start", "wechat");
			EventTracker.trackEvent(this, "Friends", "添加quillo好友_从微信邀请", null, 0);
			wechatIntent.setClass(this,InviteFriendsActivity.class);
			this.startActivity(wechatIntent);
			break;
		}

	}

	/**
	 * Both runnables are built when the activity is constructed and reused on every tap, each run
	 * on its own new thread.
	 */
	public Runnable whatsappRunnable = new WhatsAppCheckRunnable(this);

	public Runnable messengerRunnable = new MessengerCheckRunnable(this);
}
