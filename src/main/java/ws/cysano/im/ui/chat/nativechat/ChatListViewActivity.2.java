package ws.cysano.im.ui.chat.nativechat;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.broadcast.MessageListener;
import app.chat.ChatGroupMessageList;
import k.a.a.h.u.player.VoicePlayer;
import app.upload.UploadManager;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatMessageHolder;
import chat.view.CallTimer;
import chat.view.ChatFileUpdater;
import app.base.core.ui.chat.input.ChatLayoutState;
import app.base.core.ui.chat.input.InputFocusListener;
import app.base.core.ui.chat.listener.ChatInputTextWatcher;
import app.base.core.ui.chat.listener.ChatListRefreshTask;
import app.chat.listener.ShowSoftInputRunnable;
import app.chat.listener.UploadTaskFactory;
import app.base.core.ui.chat.talk.ChatTalkHelper;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.voice.DurationHolder;
import app.chat.voice.VoiceItemRenderer;
import app.chat.voice.VoicePlaybackState;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.chat.broadcast.ChatListViewActivityBroadcastReceiver;
import ws.cysano.im.ui.chat.sticker.StickerRelativeLayout;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.ChatListViewRelativelayout;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ChatBottomBtnRelativelayout;
import ws.cysano.im.ui.view.ChatLockLinearLayout;
import ws.cysano.im.ui.view.ClickRelativelayout;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;
import ws.cysano.sentry.R;

/**
 * Chat screen that wires the message list, input bar, slide menu, talk view and edit mode to this
 * one activity as listener. Init order matters: initChatViews must run before initSlideMenu,
 * initTalkView and initVoiceMailPlayer, which use chatListContainer, talkLayout and listView.
 */
public class ChatListViewActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {
	/**
	 * Initial tag of the clip and face buttons. Integer.valueOf(0) returns the cached instance, so
	 * a later valueOf(0) is the same object as this one.
	 */
	public static final Integer CLEAR_TAG = Integer.valueOf(0);
	public XListView listView;
	public TextView normalSmsDeleteText;
	public RelativeLayout slideMenuCallLayout;
	public ChatListViewAdapter adapter;
	public RelativeLayout normalSmsInnerLayout;
	public TextView slideMenuCallText;
	public ImageView slideMenuCallImage;
	public ClickRelativelayout clickContainer;
	public RelativeLayout slideMenuSettingLayout;
	public ChatBottomBtnRelativelayout clipButtonLayout;
	public ServiceConnection serviceConnection;
	public RelativeLayout slideMenuEditLayout;
	public ChatBottomBtnRelativelayout faceButtonLayout;
	public Intent serviceIntent;
	public ISessionCallback sessionCallback;
	public RelativeLayout slideMenuNotificationLayout;
	public ChatBottomBtnRelativelayout sendButtonLayout;
	public CMCoreService.ProgressBinder coreService;
	public ChatBackgroundLoader backgroundLoader;
	public RelativeLayout slideMenuPhonePackageLayout;
	public ChatLockLinearLayout lockLayout;
	public TextView friendStatusText;
	public boolean isBusy;
	public TextView slideMenuPhonePackageText;
	public TextView friendLandscapeStatusText;
	public RelativeLayout slideMenuLayout;
	public TextView friendTypingText;
	public ImageView clipLeftImage;
	public RelativeLayout slideMenuHelpLayout;
	public TextView friendLandscapeTypingText;
	public ImageView clipRightImage;
	public RelativeLayout slideMenuMsgRecordLayout;
	public RelativeLayout slideMenuFriendInfoLayout;
	public ImageView lockImage;
	public RelativeLayout slideMenuGroupChatLayout;
	public Button clipButton;
	public RelativeLayout slideMenuAddContactLayout;
	public Button faceButton;
	public LinearLayout contentLayout;
	public TextView chatEditTitleText;
	public RelativeLayout friendInfoFrame;
	public LinearLayout slideMenuLinearLayout;
	public TextView chatFriendNameText;
	public RelativeLayout friendInfoLandscapeFrame;
	public LinearLayout.LayoutParams contentLayoutParams;
	public TextView friendLandscapeNameText;
	public RelativeLayout chatListViewLayout;
	public LinearLayout.LayoutParams slideMenuLayoutParams;
	public RelativeLayout chatTopLayout;
	public int screenWidth;
	public ChatGroupMessageList messageList;
	public int slideMenuWidth;
	public Button editTopLeftButton;
	public Button editTopRightButton;
	public TextView deleteCountText;
	public ClickRightMenuRelativelayout rightMenuLayout;
	public TextView forwardCountText;
	public RelativeLayout chatSecondLayout;
	public Button topRightButton;
	public RelativeLayout forwardLayout;
	public LinearLayout bottomLayoutTop;
	public TextView forwardText;
	public RelativeLayout deleteLayout;
	public TextView deleteText;
	public RelativeLayout briveToExpireLayout;
	public ImageView briveToExpireRemoveImage;
	public LinearLayout editBottomLayoutTop;
	public Button briveToExpireBuyButton;
	public TextView briveToExpirePhoneText;
	public GestureDetector gestureDetector;
	public ChatFileUpdater chatFileUpdater;
	public String fromActivity;
	public CallTimer callTimer;
	public RelativeLayout faceTabLayout;
	public ChatListViewActivityBroadcastReceiver broadcastReceiver;
	public RelativeLayout stickerTabLayout;
	public TextView talkTimeText;
	public RelativeLayout faceLayout;
	public RelativeLayout talkBackgroundLayout;
	public Button stickerDownloadButton;
	public TextView talkInfoText;
	public ImageView talkVolumeImage;
	public StickerRelativeLayout stickerLayout;
	public RelativeLayout chatMediaLayout;
	public RelativeLayout chatMediaTabLayout;
	public String filePath;
	public RelativeLayout smsPopDownLayout;
	public String draftText;
	public RelativeLayout talkLayout;
	public RelativeLayout chatBottomLayout;
	public ChatEditText inputEditText;
	public RelativeLayout normalSmsLayout;
	public Button sendButton;
	public int chatMode;
	public TextView normalSmsDeleteCountText;
	public ChatListViewRelativelayout chatListContainer;
	/**
	 * Count passed to both loadMessages and updateListPosition in refreshChatList, so the load and
	 * the scroll position use the same number.
	 */
	public int pageSize = 10;
	public PopupWindow deletePopup = null;
	public UploadTaskFactory uploadTaskFactory = new UploadTaskFactory();
	public UploadManager uploadManager = new UploadManager();
	/**
	 * Starts true; refreshChatList sets it back to true when it clears the adapter's select-all
	 * state.
	 */
	public boolean allSelected = true;
	public VoicePlaybackState voicePlaybackState = new VoicePlaybackState();
	public DurationHolder durationHolder = new DurationHolder();
	public InputFocusListener inputFocusListener = new InputFocusListener(this);
	public ChatTalkHelper chatTalkHelper = new ChatTalkHelper(this);
	public VoicePlayer voiceMailPlayer = null;
	public TextWatcher textWatcher = new ChatInputTextWatcher(this);
	public Runnable refreshRunnable = new ChatListRefreshTask(this);

	// for the slide view
	public final void initSlideMenu() {
		// Pixel width in the current orientation, so rotating the screen changes the value.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		contentLayout = (LinearLayout) findViewById(R.id.content);
		slideMenuLinearLayout = (LinearLayout) findViewById(R.id.chat_slide_menu_linearlayout);

		contentLayoutParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		slideMenuLayoutParams = (LinearLayout.LayoutParams) slideMenuLinearLayout
				.getLayoutParams();

		// The content fills the whole screen width, so the slide menu beside it starts outside the
		// visible area.
		contentLayoutParams.width = screenWidth;

		slideMenuLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu);
		slideMenuCallLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_call_relativelayout);
		slideMenuCallText = (TextView) findViewById(R.id.chat_slide_menu_call_textview);
		slideMenuCallImage = (ImageView) findViewById(R.id.chat_slide_menu_call_imageview);
		slideMenuSettingLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_setting_relativelayout);
		slideMenuEditLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_edit_relativelayout);
		slideMenuNotificationLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_notification_relativelayout);
		slideMenuPhonePackageLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_phone_number_package_relativelayout);
		slideMenuPhonePackageText = (TextView) findViewById(R.id.chat_slide_menu_phone_number_package_textview);
		slideMenuHelpLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_help_relativelayout);
		slideMenuMsgRecordLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_msg_record_relativelayout);
		slideMenuFriendInfoLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_friend_info_relativelayout);
		slideMenuGroupChatLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_group_chat_relativelayout);
		slideMenuAddContactLayout = (RelativeLayout) findViewById(R.id.chat_slide_menu_add_contact_relativelayout);
		slideMenuAddContactLayout.setOnClickListener(this);
		slideMenuGroupChatLayout.setOnClickListener(this);
		slideMenuCallLayout.setOnClickListener(this);
		slideMenuSettingLayout.setOnClickListener(this);
		slideMenuEditLayout.setOnClickListener(this);
		slideMenuNotificationLayout.setOnClickListener(this);
		slideMenuHelpLayout.setOnClickListener(this);
		slideMenuMsgRecordLayout.setOnClickListener(this);
		slideMenuFriendInfoLayout.setOnClickListener(this);
		slideMenuPhonePackageLayout.setOnClickListener(this);

		slideMenuLayout.setOnTouchListener(this);
		// chatListContainer is assigned in initChatViews; calling this method first throws
		// NullPointerException here.
		chatListContainer.setOnTouchListener(this);

		// Taken from the layout params, so the menu needs a fixed pixel width in XML. MATCH_PARENT
		// or WRAP_CONTENT would give the negative constants -1 or -2.
		slideMenuWidth = slideMenuLayout.getLayoutParams().width;
		slideMenuLayoutParams.width = slideMenuWidth;
		gestureDetector = new GestureDetector(this);
		// With long press off, pressing and holding and then moving still yields scroll events
		// instead of ending the gesture as a long press.
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Only acts when the screen was opened with fromActivity "fromPhoneActivity". It moves the
	 * phone status and the call timer to the title views of the current orientation.
	 */
	public final void updatePhoneStatus() {
		if ("fromPhoneActivity".equals(fromActivity)) {
			String statusText = friendStatusText.getText().toString();
			String landscapeStatusText = friendLandscapeStatusText.getText().toString();
			String phoneStatus = getResources().getString(
					R.string.chat_phone_status);
			// Orientation 1 uses the portrait title views; any other value uses the landscape
			// ones.
			if (ChatLayoutState.orientation == 1) {
				// The status text is copied only if either title view already shows the phone
				// status, so other status text is left alone.
				if (phoneStatus.equals(statusText)
						|| phoneStatus.equals(landscapeStatusText)) {
					friendStatusText.setText(phoneStatus);
				}
				// Points the running call timer at the visible title view so its updates stay on
				// screen after a rotation.
				CallTimer callTimer = this.callTimer;
				if (null != callTimer) {
					callTimer.setTitleView(friendStatusText);
				}
			} else {
				if (phoneStatus.equals(statusText)
						|| phoneStatus.equals(landscapeStatusText)) {
					friendLandscapeStatusText.setText(phoneStatus);
				}
				CallTimer callTimer = this.callTimer;
				if (null != callTimer) {
					callTimer.setTitleView(friendLandscapeStatusText);
				}
			}
		}
	}

	// init the talk view if it is not initialized before
	public final void initTalkView() {
		if (null == talkBackgroundLayout) {
			talkBackgroundLayout = (RelativeLayout) findViewById(R.id.chat_talk_background);
			// Square side is the sum of two dimens. If they resolve to 130 px and 8 px, the
			// background is 138 x 138 px, placed 21 dimen down and centered horizontally.
			int talkWidth = getResources().getDimensionPixelSize(
					R.dimen.space_130)
					+ getResources().getDimensionPixelSize(R.dimen.space_8);
			RelativeLayout.LayoutParams talkBackgroundRlp = new RelativeLayout.LayoutParams(
					talkWidth, talkWidth);
			talkBackgroundRlp.setMargins(0, getResources().getDimensionPixelSize(
					R.dimen.space_21), 0, 0);
			talkBackgroundRlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			talkBackgroundLayout.setLayoutParams(talkBackgroundRlp);

			talkInfoText = (TextView) findViewById(R.id.chat_talk_info_textview);
			talkTimeText = (TextView) findViewById(R.id.talk_time);
			talkVolumeImage = (ImageView) findViewById(R.id.talk_volum_imageview);
			setupTouchListener();

			// Sets the tag back to 0 before resetTalkButton runs.
			talkLayout.setTag(Integer.valueOf(0));
			resetTalkButton();
		}
	}

	// refreshes the visible list item of the message that is being played
	public void refreshVisibleItems() {
		int visiblePosStart = listView.getFirstVisiblePosition();
		int visiblePosEnd = listView.getLastVisiblePosition();
		// getChildAt indexes from the first visible row, not from the adapter position. For
		// example, positions 12 to 17 map to children 0 to 5. With no children, last is first
		// minus 1 and the loop does not run.
		for (int visiblePos = 0; visiblePos <= visiblePosEnd - visiblePosStart; visiblePos++) {
			View temp = listView.getChildAt(visiblePos);

			if (temp != null) {
				ChatMessageHolder msgHolder = (ChatMessageHolder) temp.getTag();
				// Rows without a holder tag are skipped.
				if (msgHolder != null) {
					ChatGroupMessage msg = (ChatGroupMessage) msgHolder.menuLayout
							.getTag();
					long id = msg.id;
					VoicePlaybackState playbackState = voicePlaybackState;
					if (id == playbackState.playingMessageId) {
						VoiceItemRenderer.renderAudioRoute(msgHolder, playbackState,
								msg, this);
					}
				}
			}
		}
	}

	// init the views of the chat
	public final void initChatViews() {
		chatSecondLayout = (RelativeLayout) findViewById(R.id.chat_second_layout);
		chatListContainer = (ChatListViewRelativelayout) findViewById(R.id.layout);
		chatTopLayout = (RelativeLayout) findViewById(R.id.chat_top_layout);
		chatTopLayout.setOnTouchListener(this);

		chatListContainer.setTopBarRelativeLayout(chatTopLayout);
		chatListContainer.setChatListViewActivity(this);
		stickerLayout = (StickerRelativeLayout) findViewById(R.id.chat_clip_sticker_layout);
		chatMediaLayout = (RelativeLayout) findViewById(R.id.chat_media);
		chatMediaTabLayout = (RelativeLayout) findViewById(R.id.chat_media_tab_relativelayout);
		smsPopDownLayout = (RelativeLayout) findViewById(R.id.sms_pop_down_outer_relativelayout);
		talkLayout = (RelativeLayout) findViewById(R.id.talk_relativelayout);
		chatBottomLayout = (RelativeLayout) findViewById(R.id.chat_bottom_layout);
		setBottomLayout(chatBottomLayout);
		sendButton = (Button) findViewById(R.id.chat_send);
		sendButton.setOnClickListener(this);
		sendButton.setOnTouchListener(this);
		inputEditText = (ChatEditText) findViewById(R.id.chat_message);
		inputEditText.addTextChangedListener(textWatcher);

		inputEditText.setOnClickListener(this);
		inputEditText.setOnFocusChangeListener(inputFocusListener);
		clickContainer = (ClickRelativelayout) findViewById(R.id.chat_top_left_btn);
		clickContainer.setOnClickListener(this);
		// The container forwards to the inner button; topRightButton below is the same view the
		// right menu container gets.
		clickContainer.setBtn((Button) findViewById(R.id.chat_top_left_btn_1));
		lockImage = (ImageView) findViewById(R.id.chat_lock);
		lockImage.setOnClickListener(this);
		clipButton = (Button) findViewById(R.id.chat_clip);
		clipButton.setOnClickListener(this);
		clipButton.setTag(CLEAR_TAG);
		faceButton = (Button) findViewById(R.id.chat_face_btn);
		faceButton.setOnClickListener(this);
		faceButton.setTag(CLEAR_TAG);
		chatFriendNameText = (TextView) findViewById(R.id.chat_friend_name);
		chatEditTitleText = (TextView) findViewById(R.id.chat_edit_title);
		rightMenuLayout = (ClickRightMenuRelativelayout) findViewById(R.id.chat_top_right_btn);
		rightMenuLayout.setOnClickListener(this);
		rightMenuLayout
				.setBtn((Button) findViewById(R.id.chat_top_right_btn_1));
		topRightButton = (Button) findViewById(R.id.chat_top_right_btn_1);
		editTopLeftButton = (Button) findViewById(R.id.chat_edit_top_left_btn);
		editTopLeftButton.setOnClickListener(this);
		editTopRightButton = (Button) findViewById(R.id.chat_edit_top_right_btn);
		editTopRightButton.setOnClickListener(this);
		bottomLayoutTop = (LinearLayout) findViewById(R.id.chat_bottom_layout_top);
		editBottomLayoutTop = (LinearLayout) findViewById(R.id.chat_edit_bottom_layout_top);
		deleteLayout = (RelativeLayout) findViewById(R.id.chat_btn_delete);
		deleteLayout.setOnClickListener(this);
		forwardLayout = (RelativeLayout) findViewById(R.id.chat_btn_forward);
		forwardLayout.setOnClickListener(this);
		forwardText = (TextView) findViewById(R.id.chat_forward_text);
		deleteText = (TextView) findViewById(R.id.chat_delete_text);
		deleteCountText = (TextView) findViewById(R.id.chat_delete_count_text);
		forwardCountText = (TextView) findViewById(R.id.chat_forward_count_text);
		friendStatusText = (TextView) findViewById(R.id.chat_friend_status);
		friendTypingText = (TextView) findViewById(R.id.chat_friend_typing);
		friendLandscapeTypingText = (TextView) findViewById(R.id.chat_friend_landscape_typing);
		listView = (XListView) findViewById(R.id.chat_list_view);
		listView.setXListViewListener(this);
		listView.init();
		// Only pull-to-refresh is active; loading more at the bottom is turned off.
		listView.setPullLoadEnable(false);
		listView.setOnTouchListener(this);
		normalSmsLayout = (RelativeLayout) findViewById(R.id.chat_normal_sms_relativelayout);
		normalSmsDeleteCountText = (TextView) findViewById(R.id.chat_normal_sms_delete_count_text);
		normalSmsDeleteText = (TextView) findViewById(R.id.chat_normal_sms_delete_text);
		normalSmsInnerLayout = (RelativeLayout) findViewById(R.id.chat_normal_sms_inner_relativelayout);
		normalSmsInnerLayout.setOnClickListener(this);
		clipLeftImage = (ImageView) findViewById(R.id.clip_left_imageView);
		clipRightImage = (ImageView) findViewById(R.id.clip_right_imageView);

		chatTalkHelper.initViews();

		friendInfoFrame = (RelativeLayout) findViewById(R.id.chat_friend_info_frame);
		friendInfoLandscapeFrame = (RelativeLayout) findViewById(R.id.chat_friend_info_landscape_frame);
		chatListViewLayout = (RelativeLayout) findViewById(R.id.chat_list_view_relativelayout);

		friendLandscapeNameText = (TextView) findViewById(R.id.chat_friend_landscape_name);
		friendLandscapeStatusText = (TextView) findViewById(R.id.chat_friend_landscape_status);

		// for the sticker
		faceTabLayout = (RelativeLayout) findViewById(R.id.chat_face_relativelayout);
		stickerTabLayout = (RelativeLayout) findViewById(R.id.chat_sticker_relativelayout);
		faceTabLayout.setOnClickListener(this);
		stickerTabLayout.setOnClickListener(this);
		faceLayout = (RelativeLayout) findViewById(R.id.face_relativelayout);
		stickerDownloadButton = (Button) findViewById(R.id.chat_sticker_no_purchase_download_btn);
		stickerDownloadButton.setOnClickListener(this);

		stickerLayout.setmChatListViewActivity(this);

		clipButtonLayout = (ChatBottomBtnRelativelayout) findViewById(R.id.chat_clip_relativelayout);
		faceButtonLayout = (ChatBottomBtnRelativelayout) findViewById(R.id.chat_face_btn_relativelayout);
		sendButtonLayout = (ChatBottomBtnRelativelayout) findViewById(R.id.chat_send_relativelayout);
		lockLayout = (ChatLockLinearLayout) findViewById(R.id.chat_lock_linearlayout);
		clipButtonLayout.setBtn(clipButton);
		faceButtonLayout.setBtn(faceButton);
		sendButtonLayout.setBtn(sendButton);
		lockLayout.setImageView(lockImage);

		// Called last, after every view above has been looked up.
		initScreenSize();

	}

	public final void scheduleDelayedAction() {
		// A Handler made with no arguments is bound to the calling thread's Looper, so this must
		// be called on a thread that has one, such as the UI thread.
		Handler mHandler = new Handler();
		// Posted 200 ms later, not run at once, so it executes after the current work on this
		// thread has finished.
		mHandler.postDelayed(new ShowSoftInputRunnable(this), 200L);
	}

	public final void initBriveToExpireViews() {
		briveToExpireLayout = (RelativeLayout) findViewById(R.id.chat_virtual_number_expire_relativelayout);
		briveToExpirePhoneText = (TextView) findViewById(R.id.chat_virtual_number_expire_phone_number_textview);
		briveToExpireRemoveImage = (ImageView) findViewById(R.id.chat_virtual_number_expire_remove_imageview);
		briveToExpireBuyButton = (Button) findViewById(R.id.chat_virtual_number_expire_buy_button);
		briveToExpireRemoveImage.setOnClickListener(this);
		briveToExpireBuyButton.setOnClickListener(this);
	}

	public final void unbindChatService() {
		ServiceConnection connection = serviceConnection;
		if (connection != null) {
			// Skipped when no connection was ever created. unbindService throws
			// IllegalArgumentException for a connection that is not bound.
			unbindService(connection);
		}
	}

	public final void initVoiceMailPlayer() {
		// Only chat mode 10 gets a player. In other modes voiceMailPlayer stays null. Uses
		// listView, so call after initChatViews.
		if (10 == chatMode) {
			voiceMailPlayer = new VoicePlayer(this, listView);
		}
	}

	/**
	 * Does nothing until both listView and chatFileUpdater exist.
	 */
	public final void refreshChatList() {
		ListView view = listView;
		if (null != view && null != chatFileUpdater) {
			view.getSelectedItemPosition();

			// Messages are reloaded before the position update and before markTalkCanPlay reads
			// messageList, so those steps see the new list.
			loadMessages(pageSize, false);
			updateListPosition(pageSize);

			chatFileUpdater.markTalkCanPlay(messageList);
			pruneStaleMessages();
			onPauseHook();
			initChatSession();

			// Mode 0 skips the chatter count update.
			if (chatMode != 0) {
				updateChatterCount();
			}

			ChatListViewAdapter listAdapter = adapter;
			// After a reload, an all-selected list in select mode is reset to not all selected.
			// The left button label and allSelected go back to their starting values.
			if (listAdapter != null && listAdapter.isSelectMode()
					&& adapter.isAllSelected()) {
				adapter.setAllSelected(false);

				editTopLeftButton.setText(R.string.chat_list_clear_all);
				allSelected = true;
			}
		}
	}

}
