package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.GaReporter;
import app.broadcast.MessageListener;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.kit.core.engine.backup.info.sql.MessageSqlHelper;
import app.kit.core.engine.dispatch.DispatchState;
import app.upload.MessageDispatcher;
import app.upload.UploadTask;
import app.kit.core.engine.upload.UploadListener;
import app.chat.adapter.ChatListViewAdapter;
import app.kit.core.ui.chat.emoticon.ChatLayoutState;
import app.chat.emoticon.EmoticonUtils;
import app.chat.emoticon.NetworkErrorHelper;
import chat.group.messages.GroupMessageHelper;
import app.chat.listener.ChatListCallbackListener;
import app.chat.listener.ChatListDeleteListener;
import app.chat.listener.ChatListExportListener;
import app.chat.listener.ChatListHandler;
import app.chat.listener.ChatListLockListener;
import app.kit.core.ui.chat.listener.ChatListMicroListener;
import app.chat.listener.ChatListMuteListener;
import app.kit.core.ui.chat.listener.ChatListNoteListener;
import app.chat.listener.ChatListPinListener;
import app.chat.listener.MapSnapshotLoader;
import app.chat.listener.UploadTaskFactory;
import app.kit.core.ui.chat.session.ChatRefreshController;
import app.kit.core.ui.chat.session.ChatSessionManager;
import app.ui.country.ChatActionSender;
import app.chat.listview.status.BriveToDialogs;
import app.kit.core.ui.chat.stretch.ChatTalkHelper;
import app.kit.core.ui.chat.stretch.RightMenuHelper;
import k.a.a.l.e.stretch.SendButtonHelper;
import app.kit.core.ui.chat.sync.ChatFileSync;
import app.chat.voice.DurationHolder;
import app.chat.voice.VoicePlaybackState;
import app.kit.core.ui.chat.voice.VoicePlayer;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.chat.AddPhotoActivity;
import ws.cysano.im.ui.chat.AddVideoActivity;
import ws.cysano.im.ui.chat.ChooseChatContactsActivity;
import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;
import ws.cysano.im.ui.chat.sticker.StickerRelativeLayout;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.note.NoteActivity;
import ws.cysano.im.ui.private_document.SyveViaSelectFileActivity;
import ws.cysano.im.ui.record.RecordSendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ChatBottomBtnRelativelayout;
import ws.cysano.im.ui.view.ChatLockLinearLayout;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;

public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener,
		MessageListener {

	public static final String TAG;
	public static int lastMessageCount;
	public static final Integer CLEAR_TAG;
	public XListView listView;
	public long groupOwnerId;
	public TextView friendTypingText;
	public ChatListViewAdapter adapter;
	public RelativeLayout clipLayout;
	public String formattedPhone;
	public String draftText;
	public ServiceConnection serviceConnection;
	public ChatBottomBtnRelativelayout bottomBarRight;
	public ChatBottomBtnRelativelayout bottomBar2;
	public ChatLockLinearLayout lockLayout;
	public TextView landscapeConnectionText;
	public TextView connectionStatusText;
	public TextView chatTitleText;
	public TextView chatStateView;
	public String draftMessage;
	public ImageView avatarImage;
	public Button textInputButton;
	public Button voiceInputButton;
	public String hint;
	public TextView countView;
	public TextView deleteCountView;
	public Friend friend;
	public long groupId;
	public Button cameraButton;
	public ConcurrentHashMap<Long, ChatGroupMessage> messageMap;
	public Button photoButton;
	public ClickRightMenuRelativelayout rightMenuLayout;
	public TextView notificationView;
	public Button rightMenuButton;
	public PhoneBean phoneBean;
	public LinearLayout bottomLayout;
	public RelativeLayout mainLayout;
	public TextView lockerView;
	public KexinApp app4;
	public boolean isEditMode;
	public ChatSessionManager sessionManager;
	public String draftText2;
	public int accountType;
	public ChatRefreshController refreshController;
	public AppState appState;
	public ListView messageListView;
	public RelativeLayout bottomBarLayout;
	public RelativeLayout contentLayout;
	public boolean fromFlag;
	public int lastLockTime;
	public IWalkieTalkieInstance walkieTalkie;
	public ISessionInstance sessionInstance;
	public String sessionId;
	public StickerRelativeLayout stickerLayout;
	public UploadTask messageTask;
	public int lastLockLevel;
	public RelativeLayout voiceLoadingLayout;
	public Timer refreshTimer;
	public Intent pendingIntent;
	public String filePath;
	public RelativeLayout chatMediaLayout;
	public int pendingPosition;
	public RelativeLayout headLayout;
	public String groupId2;
	public RelativeLayout bottomLayout3;
	public ChatEditText inputEditText;
	public long groupId3;
	public Button sendButton;
	public int chatMode;
	/**
	 * Starts at 10, matching the initial loadMessages(10, true). It rises by one per sent SMS and
	 * falls by the number of deleted rows.
	 */
	public int pageSize2 = 10;
	public PopupWindow menuPopup = null;
	public PopupWindow copyPopup = null;
	public PopupWindow deletePopup = null;
	public boolean autoScroll = true;
	public MapSnapshotLoader attachHelper = null;
	public LoadingDialog dialogHelper = null;
	public DispatchState dispatchState = new DispatchState();
	public boolean allSelected = true;
	public VoicePlaybackState voicePlayer = new VoicePlaybackState();
	public DurationHolder currentMessageRef = new DurationHolder();
	public boolean canSend = true;
	public ChatTalkHelper chatTalkHelper = new ChatTalkHelper(this);
	public Handler uiHandler = new ChatListHandler(this);
	public boolean isDestroyed = false;

	/**
	 * Drops the shared manager's links to this screen's adapter, upload listener and activity
	 * before releasing it.
	 */
	public final void releaseSession() {
		MessageDispatcher.clear();
		ChatSessionManager manager = ChatSessionManager.getInstance();
		manager.setAdapter((ChatListViewAdapter) null);
		manager.setUploadListener((UploadListener) null);
		detachSessionManager();
		ChatSessionManager.release();
	}

	public final void detachSessionManager() {
		ChatSessionManager sessionManager = this.sessionManager;
		if (sessionManager != null) {
			sessionManager.setActivity((ChatListViewActivity) null);
		}
	}

	public final void voiceButtonClick() {
		if (!requestPermission("ChatListViewActivityClickAudioBtn", "microphone", true,
				new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO" },
				new ChatListMuteListener(this))) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorage(this, true)) {
			// saveButtonClick also uses request code 15, so a result with this code can come from
			// either screen.
			startActivityForResult(new Intent(this, RecordSendActivity.class), 15);
		}
	}

	public final void showMenu() {
		stickerLayout.setmChatListViewActivity(this);
		stickerLayout.loadStickers();
		stickerLayout.setIsShowDownloadView();
		bottomBarLayout.setVisibility(View.GONE);
		stickerLayout.setVisibility(View.VISIBLE);
		ChatTalkHelper chatTalkHelper = this.chatTalkHelper;
		if (chatTalkHelper != null) {
			chatTalkHelper.setEnabled(false);
		}
	}

	public final void cameraButtonClick() {
		if (!requestPermission("ChatListViewActivityClickCamera", "camera", true,
				new String[] { "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE" },
				new ChatListLockListener(this))) {
			return;
		}
		if (!NetworkErrorHelper.checkNetwork(this)) {
			return;
		}
		// Virtual number chats need a valid text service before sending photos
		if (10 == chatMode && !queryTextPermission()) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorage(this, true)) {
			startActivityForResult(new Intent(this, AddPhotoActivity.class), 2);
		}
	}

	public final void videoCameraButtonClick() {
		if (!requestPermission("ChatListViewActivityClickVideoCamera", "camera", true,
				new String[] { "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE" },
				new ChatListDeleteListener(this))) {
			return;
		}
		if (!NetworkErrorHelper.checkNetwork(this)) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorage(this, true)) {
			startActivityForResult(new Intent(this, AddVideoActivity.class), 3);
		}
	}

	public final void vcardButtonClick() {
		if (!requestPermission("ChatListViewActivityClickContact", "contact", true,
				new String[] { "android.permission.READ_CONTACTS" }, new ChatListExportListener(this))) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorageSpace(this, true, 200)) {
			startActivityForResult(new Intent(this, ChooseChatContactsActivity.class), 1);
		}
	}

	/**
	 * Deletes every message selected in the adapter. Mode 9 only removes local rows by id. Other
	 * modes also cancel transfers, queue remote deletions and remove file records. Null map values
	 * are skipped and not counted.
	 */
	public final void refreshMessageList() {
		messageMap = adapter.getSelectedMessages();
		Iterator<Map.Entry<Long, ChatGroupMessage>> iterator = messageMap.entrySet().iterator();
		int deleteCount;
		if (9 == chatMode) {
			deleteCount = 0;
			while (iterator.hasNext()) {
				Map.Entry<Long, ChatGroupMessage> entry = iterator.next();
				Long key = entry.getKey();
				ChatGroupMessage value = entry.getValue();
				if (value != null) {
					deleteCount++;
					ChatGroupMessageTable.deleteMessageById(value.id, this);
				}
			}
		} else {
			List<Long> selfSendMessageIds = new ArrayList<>();
			HashMap<String, ArrayList<Long>> kexinMessageMap = new HashMap<>();
			ArrayList<ChatGroupMessage> fileList = new ArrayList<>();
			deleteCount = 0;
			while (iterator.hasNext()) {
				Map.Entry<Long, ChatGroupMessage> entry = iterator.next();
				Long key = entry.getKey();
				ChatGroupMessage value = entry.getValue();
				UploadTaskFactory cancelUploadHelp = new UploadTaskFactory();
				DownloadAdapter cancelDownloadHelp = new DownloadAdapter();
				if (value != null) {
					deleteCount++;
					if (MessageSqlHelper.isFileType(value.messageType)) {
						fileList.add(value);
					}
					ChatGroupMessageTable.deleteMessageAndPhoto(value, this);
					// Type 150 is removed locally and counted, but the continue skips remote
					// deletion, transfer cancelling and the playback check below.
					if (150 == value.messageType) {
						continue;
					}
					int mode = chatMode;
					// The else branch already excludes mode 9, so only mode 10 chats skip remote
					// cleanup and transfer cancelling here.
					if (9 != mode && 10 != mode) {
						int isSelf = value.isSelf;
						int deletedFiles;
						if (isSelf == 0) {
							int requestSaveFlag = value.requestSaveFlag;
							// Received messages are deleted remotely only when requestSaveFlag is
							// 0 or 10 and isDeleteFromRemote is neither 10 nor 11. Their
							// jucoreMsgIds are grouped by kexinId so there is one batch per
							// sender.
							if (requestSaveFlag == 0 || 10 == requestSaveFlag) {
								int isDeleteFromRemote = value.isDeleteFromRemote;
								if (10 != isDeleteFromRemote && 11 != isDeleteFromRemote) {
									if (kexinMessageMap.containsKey(value.kexinId)) {
										kexinMessageMap.get(value.kexinId).add(Long.valueOf(value.jucoreMsgId));
									} else {
										ArrayList<Long> jucoreIdList = new ArrayList<>();
										jucoreIdList.add(Long.valueOf(value.jucoreMsgId));
										kexinMessageMap.put(value.kexinId, jucoreIdList);
									}
								}
							}
							int messageType = value.messageType;
							// Types 18, 5 and 2 still have a transfer to cancel unless
							// fileProgress is -2.
							if ((18 == messageType || 5 == messageType || 2 == messageType) && -2 != value.fileProgress) {
								cancelDownloadHelp.compositCancelDownloadTask(value.fileObjectId);
							}
							if (GroupMessageHelper.isSpecialMessageType(value) && value.lockLevel == 0
									&& 10 == value.requestSaveFlag) {
								// Extra rows sharing the same fileObjectId are removed and added
								// to deleteCount, so the count can exceed the number of selected
								// messages.
								deletedFiles = ChatGroupMessageTable.deleteByFileObjectId(value.fileObjectId);
								deleteCount += deletedFiles;
							}
						} else if (isSelf == 1) {
							selfSendMessageIds.add(Long.valueOf(value.jucoreMsgId));
							int messageType = value.messageType;
							if ((18 == messageType || 5 == messageType || 2 == messageType) && -2 != value.fileProgress) {
								cancelUploadHelp.submitUploadTaskById(value.fileObjectId);
							}
							if (GroupMessageHelper.isSpecialMessageType(value) && value.lockLevel == 0
									&& value.requestSaveFlag == 0) {
								deletedFiles = ChatGroupMessageTable.deleteByFileObjectId(value.fileObjectId);
								deleteCount += deletedFiles;
							}
						}
					}
					// Stop playback if the deleted message is the one being played
					if (value.id == voicePlayer.startTime) {
						stopVoicePlayback();
					}
				}
			}
			// Called even when the map is empty, unlike the self-sent batch below, which is only
			// scheduled when non-empty.
			ChatFileSync.scheduleRemoteDelete(kexinMessageMap);
			if (selfSendMessageIds.size() > 0) {
				ChatFileSync.scheduleSelfRemoteDelete(groupId3, selfSendMessageIds, chatMode);
			}
			// File messages are collected during the loop and handled in one call after all rows
			// are deleted.
			MessageSqlHelper.deleteFileMessages(fileList);
		}
		// Keeps the loaded-message count in step after deletion. For example, 20 loaded, 3
		// selected and 2 extra rows removed by fileObjectId gives 15.
		pageSize2 += -deleteCount;
		uiHandler.sendEmptyMessage(11);
		adapter.setSelectMode(true);
		// The selection is replaced, not cleared in place, because messageMap still refers to the
		// old map.
		adapter.setSelectedMessages(new ConcurrentHashMap<Long, ChatGroupMessage>());
		// When allSelected is false, select mode is left, item clicks are detached and messages 2
		// and 8 are posted. A pull-refresh reloads the list when enabled. Otherwise only message 8
		// is posted.
		if (!allSelected) {
			listView.setOnItemClickListener(null);
			adapter.setSelectMode(false);
			adapter.notifyDataSetChanged();
			Message message = new Message();
			message.what = 2;
			uiHandler.sendMessage(message);
			Message message1 = new Message();
			message1.what = 8;
			uiHandler.sendMessage(message1);
			XListView view = listView;
			if (view != null && view.getPullRefreshEnable()) {
				onRefresh();
			}
		} else {
			Message message = new Message();
			message.what = 8;
			uiHandler.sendMessage(message);
		}
	}

	public final void saveButtonClick() {
		if (!requestPermission("ChatListViewActivityClickDocument", "storage", true,
				new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, new ChatListPinListener(this))) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorage(this, true)) {
			startActivityForResult(new Intent(this, SyveViaSelectFileActivity.class), 15);
		}
	}

	public final void mapButtonClick() {
		if (!requestPermission("ChatListViewActivityClickMap", "location", true,
				new String[] { "android.permission.ACCESS_FINE_LOCATION" }, new ChatListCallbackListener(this))) {
			return;
		}
		if (FileUtils.checkStorageSpace(this, true, 200)) {
			// A CN network country only sets up the layout. Elsewhere, GoogleMapV2Activity is used
			// when hasMaps is set, otherwise a loading dialog and MapSnapshotLoader are prepared
			// and dialog 3 is shown.
			if ("CN".equals(PhoneCallUtil.detectNetworkCountry(this).countryCode)) {
				if (FileUtils.checkLocation(this)) {
					setupLayout(bottomLayout3);
				}
			} else if (app4.hasMaps) {
				if (FileUtils.checkLocation(this)) {
					setupLayout(bottomLayout3);
					pendingIntent = new Intent(this, GoogleMapV2Activity.class);
					// fromActivity tells the map screen which activity started it.
					pendingIntent.putExtra("fromActivity", TAG);
					startActivityForResult(pendingIntent, 6);
				}
			} else {
				dialogHelper = new LoadingDialog(this);
				dialogHelper.setMessage("Loading...");
				dialogHelper.setCancelable(true);
				attachHelper = new MapSnapshotLoader(this, uiHandler, dialogHelper);
				showDialog(3, new Bundle());
			}
		}
	}

	public final void microButtonClick() {
		if (!requestPermission("ChatListViewActivityClickMicro", "microphone", true,
				new String[] { "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE" },
				new ChatListMicroListener(this))) {
			return;
		}
		hideSoftInput();
		SendButtonHelper.showVoiceInput(voiceInputButton, textInputButton, this);
		Message message = uiHandler.obtainMessage();
		message.what = 40;
		message.arg1 = 3;
		// Message 40 with arg1 3 is delayed 200 ms, until after the soft keyboard has been hidden.
		uiHandler.sendMessageDelayed(message, 200L);
		SendButtonHelper.updateSendButton(sendButton, false, inputEditText, chatMode, this);
		showVoicePanel();
	}

	public final void noteButtonClick() {
		if (!requestPermission("ChatListViewActivityClickNote", "storage", true,
				new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, new ChatListNoteListener(this))) {
			return;
		}
		setupLayout(bottomLayout3);
		if (FileUtils.checkStorageSpace(this, true, 200)) {
			Intent intent = new Intent(this, NoteActivity.class);
			// fromchat 100 marks the note as opened from a chat.
			intent.putExtra("fromchat", 100);
			startActivityForResult(intent, 14);
		}
	}

	public final void sendTextMessage() {
		String draft = draftText2;
		String content = inputEditText.getText().toString();
		int mode = chatMode;
		if (9 == mode) {
			Logger.info("ChatListViewActivity", "press send msg button, send sms msg!");
			GaReporter.logInstallOnce(this, "privateMsg_ga", "Messages", "send_a_private_message", null);
			ChatGroupMessage message = createMessage(content, 9, content, "", 0, 3, "0");
			PhoneCallUtil.sendSms(groupId2, content, message.id, this);
			pageSize2++;
			refreshAfterMessage(message);
			// The input is cleared only after the message is created and handed off.
			inputEditText.setText("");
		} else if (10 == mode) {
			Logger.info("ChatListViewActivity", "press send msg button, send virtual number sms msg!");
			if (!NetworkErrorHelper.checkNetwork(this)) {
				Logger.info("ChatListViewActivity",
						"press send msg button,send virtual number sms msg, abort with network failure!");
				return;
			}
			// The send is aborted when canUsePhone returns true, as the log text describes.
			if (TelviVexUtils.canUsePhone(this, phoneBean)) {
				Logger.info("ChatListViewActivity",
						"press send msg button,send virtual number sms msg, pause or stop or configue or no minute status!");
				return;
			}
			// The result is kept in canSend, so it survives this call.
			canSend = TelviVexTableOperation.hasAvailableService("" + accountType, String.valueOf(groupId),
					"query_text");
			if (canSend) {
				ChatGroupMessage message = createMessage(content, 100, content, "", 0, 3, "0");
				pageSize2++;
				ChatActionSender.sendVirtualSms(formattedPhone, content, message.jucoreMsgId, "" + groupId, 0, "",
						this);
				refreshAfterMessage(message);
				inputEditText.setText("");
			} else {
				Logger.info(TAG, "send virtual number sms msg . no valid");
				PhoneBean bean = phoneBean;
				if (bean != null) {
					BriveToDialogs.showUnusableDialogForBean(accountType, bean, groupId2, content, this);
				} else {
					BriveToDialogs.showUnusableDialog(accountType, String.valueOf(groupOwnerId), content, this,
							groupId2);
				}
			}
		} else {
			Logger.info("ChatListViewActivity", "press send msg button, send kexin msg!");
			if (!NetworkErrorHelper.checkNetwork(this)) {
				Logger.info("ChatListViewActivity", "press send msg button, abort with network failure!");
				return;
			}
			// The stripped map is read by keys 1 and 2 and passed as the two text parts of the
			// message.
			HashMap map = EmoticonUtils.stripEmoticonCodes(content);
			createAndSaveMessage(content, 0, (String) map.get(Integer.valueOf(1)), (String) map.get(Integer.valueOf(2)),
					0, lastLockLevel, "" + lastLockTime);
		}
	}

	public void stopPlayingAudio() {
		// The playback state is reset before the refresh and the play call, so both see cleared
		// state.
		voicePlayer.reset();
		refreshVisibleItems();
		VoicePlayer.play(voicePlayer, this);
	}

	/**
	 * With no walkie-talkie instance, the recorded length is taken as 0.
	 */
	public void stopRecording() {
		IWalkieTalkieInstance walkieTalkie = this.walkieTalkie;
		int walkieTime;
		if (walkieTalkie != null) {
			walkieTime = walkieTalkie.WTStopRecord();
		} else {
			walkieTime = 0;
		}
		UploadTask messageTask = this.messageTask;
		if (messageTask != null) {
			// The dispatcher is told the final length before the task fields are updated. The task
			// records pendingPosition as timestamp and the recorder length as contentLength.
			MessageDispatcher.postPhotoSizeUpdate(messageTask.walkieId, walkieTime);
			UploadTask task = this.messageTask;
			task.timestamp = pendingPosition;
			task.contentLength = walkieTime;
		}
		// Recordings of one second or less are treated as too short
		if (pendingPosition > 1000) {
			updatePendingPosition();
		} else {
			refreshAfterSend();
		}
	}

	public void cancelRecording() {
		setupLayout(bottomLayout3);
		// isDestroyed is set before stopRecording so the stop runs with the cancelled state
		// already visible.
		isDestroyed = true;
		stopRecording();
		Timer refreshTimer = this.refreshTimer;
		if (refreshTimer != null) {
			refreshTimer.cancel();
			// The timer is cancelled and set to null so a later recording creates a fresh one.
			this.refreshTimer = null;
		}
		headLayout.setTag(CLEAR_TAG);
		currentMessageRef = new DurationHolder();
	}

	public final void sendWalkieMessage() {
		// Taps within 1000 ms of the previous one are ignored.
		if (ClickGuard.guard(1000L)) {
			return;
		}
		if (!NetworkErrorHelper.checkNetwork(this)) {
			return;
		}
		hideVoicePanel();
		if (FileUtils.checkStorage(this, true)) {
			ChatGroupMessage message = createWalkieMessage();
			ChatGroup group = new ChatGroup(0, chatMode, groupId2, "" + groupOwnerId, accountType);
			// Walkie and playback state are reset before currentMessageRef is pointed at the new
			// message id. Resetting later would clear the new reference.
			resetWalkieState();
			stopVoicePlayback();
			currentMessageRef = new DurationHolder(message.id);
			headLayout.setTag(CLEAR_TAG);
			sendWalkieTalkie(group, message);
		}
	}

	public void showOfflineStatus() {
		// Only the offline state is written here. Orientation 1 uses the landscape label.
		if (!appState.online) {
			if (ChatLayoutState.orientation == 1) {
				landscapeConnectionText.setText(ws.cysano.sentry.R.string.conn_offline);
			} else {
				connectionStatusText.setText(ws.cysano.sentry.R.string.conn_offline);
			}
		}
	}

	/**
	 * Setup order matters. Account and friend come before the header, and the list view exists
	 * before handleExtras runs.
	 */
	public final void initChat() {
		initAccount();
		initFriend();
		// Jucore instances are fetched only once and reused across repeated initChat calls.
		if (sessionInstance == null) {
			sessionInstance = Jucore.getInstance().getSessionInstance();
		}
		if (walkieTalkie == null) {
			walkieTalkie = Jucore.getInstance().getWalkieTalkie();
		}
		initHeader();
		String lockContent = draftMessage;
		// A non-empty draftMessage loads lock content instead of the first 10 messages.
		if (lockContent != null && !"".equals(lockContent)) {
			loadLockContent();
		} else {
			loadMessages(10, true);
		}
		initInputViews();
		initBottomBar();
		initListView();
		handleExtras(getIntent().getExtras());
		initStatusViews();
		registerReceivers();
		bindCoreService();
		checkChatValid();
		// checkChatValid may finish the activity. The remaining emoticon, sticker, draft and
		// walkie-talkie setup is then skipped.
		if (isFinishing()) {
			return;
		}
		initEmoticons();
		initStickers();
		initDraft();
		initWalkieTalkie();
		updateRightMenu();
	}

	public void refreshRightMenu() {
		ChatRefreshController refreshController = this.refreshController;
		if (refreshController != null) {
			refreshController.refresh();
		}
		RightMenuHelper.setMenuState(rightMenuLayout, rightMenuButton, true);
		refreshLockState();
		// The controller refresh and lock state are updated before the menu is rebuilt.
		updateRightMenu();
	}

	public void resetRightMenu() {
		RightMenuHelper.setMenuState(rightMenuLayout, rightMenuButton, true);
	}
}
