package ws.cysano.im.ui.chat.nativechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

import app.core.AppState;
import app.chat.ChatGroupMessageList;
import app.chat.emoticon.ChatBackgroundLoader;
import app.core.playback.MessageSender;
import app.core.playback.PlayVoiceTask;
import app.settings.ClientInfo;
import app.telvivex.db.ChatGroupMessageTable;
import app.broadcast.MessageListener;
import app.image.loader.AsyncTaskBase;
import app.chat.adapter.ChatMessageHolder;
import k.a.a.l.e.stretch.SendButtonHelper;
import app.chat.listener.ChatListHandler;
import app.chat.crypto.ChatFilePaths;
import app.ui.chat.util.ChatLayoutConfig;
import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.PhotoSaver;
import app.chat.voice.VoicePlaybackState;
import app.util.DateFormats;
import app.util.Logger;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {

	public static final String TAG;
	public static int lastMessageCount;
	public static int pageMode;
	public long groupOwnerId;
	public long chatGroupIdBase;
	public TextView friendStatusText;
	public TextView hintTextView;
	public TextView balanceTextView;
	public MyClientInstCallback clientInstCallback;
	public Button sendButton;
	public String albumType;
	public Button faceButton;
	public String noteShareType;
	public String videoShareType;
	public String documentShareType;
	public String passwordManagerShareType;
	public int chatGroupId;
	public String talkShareType;
	public ChatGroupMessageList messageList;
	public ChatGroup chatGroup;
	public ImageView headImageView;
	public ImageView statusImageView;
	public ImageView menuImageView;
	public RelativeLayout bottomLayout;
	public AlertDialog dialog;
	public String fromActivity;
	public int accountType;
	public AppState account;
	public ChatFilePaths chatMessageManager2;
	public IClientInstanceBase clientInstance;
	public int lastLockTime;
	public IWalkieTalkieInstance walkieTalkie;
	public int lastLockLevel;
	public RelativeLayout chatMediaLayout;
	public String nickname;
	public ChatEditText inputEditText;
	public long groupId3;
	public Button sendButton2;
	public int chatMode;
	public int pageSize2 = 10;
	public ChatBackgroundLoader chatBackgroundLoader = null;
	public VoicePlaybackState voicePlayer = new VoicePlaybackState();
	public String keyword = "";
	public boolean firstLoad = true;
	public Handler uiHandler = new ChatListHandler(this);

	public void onPresenceChanged(int result, long friendUserId, String pres) {
		Logger.info(TAG, "fromPhoneActivity = " + fromActivity + " kexinData.isOnline=" + account.isOnline + " chatGroupGroupIdLong=" + groupId3
				+ " status=" + result + " friendUserId=" + friendUserId);
		// The phone screen has its own status display and skips the rest.
		if ("fromPhoneActivity".equals(fromActivity)) {
			updatePhoneStatus();
			return;
		}

		// When offline, the offline text goes to the status view that matches the layout type, and
		// nothing else is updated.
		if (!account.isOnline) {
			if (ChatLayoutConfig.layoutType == 1) {
				friendStatusText.setText(R.string.conn_offline);
			} else {
				balanceTextView.setText(R.string.conn_offline);
			}   //end if
			return;
		}   //end if

		// Modes other than 1 and 3 end here. Mode 0 updates only for events about groupId3.
		if (1 != chatMode && 3 != chatMode) {
			if (chatMode == 0 && friendUserId == groupId3) {
				setOnlineInfo(result, pres);
			}   //end if
			return;
		}   //end if

		// single chat or call secret
		if ((chatGroupIdBase != groupOwnerId)) {
			//compare the user status
			int friendCode;
			if (friendUserId < groupOwnerId) {
				friendCode = -1;
			} else if (friendUserId == groupOwnerId) {
				friendCode = 0;
			} else {
				friendCode = 1;
			}   //end if

		}   //end if
		return;
	}   //end public void onPresenceChanged(int result, long friendUserId, String pres)

	public final void setOnlineInfo(int result, String pres) {
		// Without a presence string the status comes from result alone. Parsed status 3 blanks the
		// status text instead.
		if (StringUtil.isEmpty(pres)) {
			updateConnectionStatus(result);
		} else {
			int status = new ClientInfo().parseStatus(pres);
			Logger.info(TAG, "setOnlineInfo  presenceStatus = " + status);
			if (3 != status) {
				updateConnectionStatus(result);
			} else {
				if (ChatLayoutConfig.layoutType == 1) {
					friendStatusText.setText("");
				} else {
					balanceTextView.setText("");
				}
			}
		}   //end if
	}   //end public final void setOnlineInfo(int result, String pres)

	//update phonenumber
	public final void updatePhoneNumberInfo(PhoneBean myPhoneBean, Callplan callplan) {
		// With either the plan or the phone missing, the hint text is left as it was.
		if (callplan != null && myPhoneBean != null) {
			// Remaining minutes are the plan total less the incoming and outgoing usage, floored
			// at 0. For example, 100 - 60 - 50 = -10 is shown as 0.
			int remainMinutes = callplan.maxTotalMinutes - callplan.usedMinutesIn - callplan.usedMinutesOut;
			remainMinutes = remainMinutes < 0 ? 0 : remainMinutes;
			// Days left are floored at 0. Exactly 0 picks the "expired" text below.
			int remainDays = DateFormats.millisToDays(myPhoneBean.expireTime);
			remainDays = remainDays < 0 ? 0 : remainDays;
			// The custom name wins over the number. The added newline puts the plan text on its
			// own line.
			String originPackageName = myPhoneBean.hasCustomName() ? myPhoneBean.getCustomName() : myPhoneBean.getPhoneNumber();
			String packageName = originPackageName + "\n";

			if (isUnlimitedPlan(callplan)) { // unlimited
				// An unlimited plan shows the unlimited string where a limited plan shows the
				// remaining text credits.
				String unlimited = getResources().getString(R.string.private_unlimited_text);
				if (remainDays == 0) { // expired
					String phoneNumberPackagePromption = getResources().getString(R.string.pn_chat_slide_menu_phone_number_package_expired,
							"" + (remainMinutes), unlimited);
					phoneNumberPackagePromption = packageName + phoneNumberPackagePromption;
					hintTextView.setText(phoneNumberPackagePromption);
				} else {
					String phoneNumberPackagePromption = getResources().getString(R.string.pn_chat_slide_menu_phone_number_package,
							"" + (remainMinutes), unlimited, "" + remainDays);
					phoneNumberPackagePromption = packageName + phoneNumberPackagePromption;
					hintTextView.setText(phoneNumberPackagePromption);
				}   //end if
			} else {//limited
				// Remaining texts follow the same rule as minutes: total less incoming and
				// outgoing, floored at 0.
				int remainCredits = callplan.maxTotalTexts - callplan.usedTextsIn - callplan.usedTextsOut;
				remainCredits = remainCredits < 0 ? 0 : remainCredits;
				if (remainDays == 0) { // expired
					String remainingMinutesHint = getResources().getString(
							R.string.pn_chat_slide_menu_phone_number_package_expired, "" + (remainMinutes), "" + (remainCredits));
					remainingMinutesHint = packageName + remainingMinutesHint;
					hintTextView.setText(remainingMinutesHint);
				} else {
					String remainingMinutesHint = getResources().getString(R.string.pn_chat_slide_menu_phone_number_package,
							"" + (remainMinutes), "" + (remainCredits), "" + remainDays);
					remainingMinutesHint = packageName + remainingMinutesHint;
					hintTextView.setText(remainingMinutesHint);
				}   //end if

			}   //end if
		}   //end if
	}   //end public final void updatePhoneNumberInfo(PhoneBean myPhoneBean, Callplan callplan)

	/**
	 * Null and "" both count as missing. The fallback is the resource name as plain text, not a
	 * resource id.
	 */
	public final String pickNonEmpty(String firstChoice, String secondChoice) {
		if (firstChoice != null && !"".equals(firstChoice)) {
			return firstChoice;
		} else if (secondChoice != null && !"".equals(secondChoice)) {
			return secondChoice;
		} else {
			return "R.drawable.chat_background_01";
		}   //end if
	}   //end public final String pickNonEmpty(String firstChoice, String secondChoice)

	@Override
	public void onSendMessage(String fromPhone, String toPhone, long msgId, int msgType, int kexinId, DownloadAdapter downloadAdapter,
							  ChatGroupMessage cgm) {
		// Only messages whose type matches the current chat mode are handled. pageSize2 grows by
		// one so the next reload still covers the new message.
		if (chatMode == msgType) {
			pageSize2++;
			// Types 2 and 3 hand on the given message object. Other types are read back from the
			// table by msgId and kexinId.
			if (3 == msgType || 2 == msgType) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("downloadAdapter", downloadAdapter);
				message.setData(bundle);
				message.obj = cgm;
				message.arg1 = msgType;
				message.what = 12;
				// The view is updated through uiHandler with code 12, the same code onMessage
				// uses. uiHandler was created on the activity's thread.
				uiHandler.sendMessage(message);
			} else {
				ChatGroupMessage sendMsg = ChatGroupMessageTable.getMessageByMsgIdAndKexin(ChatListViewActivity.this, msgId, kexinId, cgm.kexinId);
				// main to UI
				Message message = new Message();

				Bundle bundle = new Bundle();
				bundle.putSerializable("downloadAdapter", downloadAdapter);
				message.setData(bundle);

				message.obj = sendMsg;
				message.arg1 = msgType;
				message.what = 12;
				uiHandler.sendMessage(message);
			}   //end if
		}   //end if
	}   //end public void onSendMessage(String fromPhone, String toPhone, long msgId, int msgType, int kexinId, DownloadAdapter downloadAdapter, ChatGroupMessage cgm)

	@Override
	public boolean onMessage(ChatGroup chatGroup, ChatGroupMessage message) {
		// check this message belong to this view or not
		if (null == this.chatGroup) {
			return false;
		}
		if (chatGroup == null || message == null) {
			return false;
		}   //end if

		int chatGroupType = chatGroup.groupType;
		// A message belongs to this view only when type, groupId and groupOwnerId all match.
		// Returning true marks it as taken by this screen.
		if ((this.chatMode != chatGroupType) || (!this.chatGroup.groupId.equals(chatGroup.groupId) || (!this.chatGroup.groupOwnerId
				.equals(chatGroup.groupOwnerId)))) {
			return false;
		}   //end if

		pageSize2++;
		ChatGroupMessage sendMsg = ChatGroupMessageTable.getMessageByMsgIdAndKexin(ChatListViewActivity.this, message.jucoreMsgId,
				chatGroup.authorityId, message.kexinId);
		// main to UI
		Message msg = new Message();
		msg.obj = sendMsg;
		msg.arg1 = chatGroup.groupType;
		msg.what = 12;
		uiHandler.sendMessage(msg);
		return true;
	}   //end public boolean onMessage(ChatGroup chatGroup, ChatGroupMessage message)

	@Override
	public void onBriveToMsgNumsChange(int totalMsgNums, ChatGroup chatGroup) {
		if (this.chatGroup == null || chatGroup == null) {
			return;
		}   //end if

		if (chatMode != chatGroup.groupType || (!this.chatGroup.groupId.equals(chatGroup.groupId)) ||
				(!this.chatGroup.groupOwnerId.equals(chatGroup.groupOwnerId))) {
			return;
		}   //end if

		// The page size grows by the reported count, for example 10 + 3 = 13, so the reload sent
		// with code 11 covers the new messages.
		pageSize2 = pageSize2 + totalMsgNums;
		Logger.info(TAG + "UPDATE_LISTVIEW_HANDLER Callback For BriveTo ", pageSize2 + "");
		//send message to uithread
		uiHandler.sendEmptyMessage(11);
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}   //end if
	}   //end public void onBriveToMsgNumsChange(int totalMsgNums, ChatGroup chatGroup)

	@Override
	public void onMessageResult(byte result, long jucoreMsgId) {
		// The send result and its message id travel in the bundle to the handler under code 36.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putByte("result", result);
		bundle.putLong("jucoreMsgId", jucoreMsgId);
		message.setData(bundle);
		message.what = 36;
		uiHandler.sendMessage(message);
	}   //end public void onMessageResult(byte result, long jucoreMsgId)

	//set UI parameters of each control according the layout type
	public final void setupLayout(RelativeLayout relativeLayout) {
		setBottomLayout(relativeLayout);

		// In layout type 2 an open media panel is closed and mode 0 is applied.
		if ((ChatLayoutConfig.layoutType == 2) && (chatMediaLayout.getVisibility() == View.VISIBLE)) {
			if (chatMediaLayout.getVisibility() == View.VISIBLE) {
				chatMediaLayout.setVisibility(View.GONE);
			}   //end if
			updateLayoutForMode(0);
		}   //end if

		// Layout type 1 always hides the media panel.
		if (ChatLayoutConfig.layoutType == 1) {
			chatMediaLayout.setVisibility(View.GONE);
		}   //end if

		//add touch feedback to some buttons
		SendButtonHelper.addTouchFeedback(sendButton, true, this);
		SendButtonHelper.addTouchFeedbackKeepColor(faceButton, true, this);
		SendButtonHelper.addSendTouchFeedback(sendButton2, true, inputEditText, chatMode, ChatListViewActivity.this);
	}   //end public final void setupLayout(RelativeLayout relativeLayout)

	public final void applyLayoutParams(RelativeLayout relativeLayout, boolean isCennter) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A layout that is not centered is anchored above the chat_media view. A centered one gets
		// no vertical rule.
		if (!isCennter) {
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.chat_media);
		}   //end if
		relativeLayout.setLayoutParams(layoutParams);
	}   //end public final void applyLayoutParams(RelativeLayout relativeLayout, boolean isCennter)

	public final void queryFriendPresence(long userId) {
		// The presence query takes an array, so the single id is wrapped with a length of 1.
		long[] friendIds = new long[1];
		friendIds[0] = userId;
		clientInstance.QueryFriendsPresence(0L, 0, friendIds, friendIds.length);
	}   //end public final void queryFriendPresence(long userId)

	public void refreshIfMatch(long parseLong, long parseLong2) {
		// Both the group id and the owner id must match before the status is refreshed.
		if (this.groupId3 == parseLong && this.groupOwnerId == parseLong2) {
			refreshBriveToStatus();
		}   //end if
	}   //end public void refreshIfMatch(long parseLong, long parseLong2)

	/**
	 * Handles the content shared into this chat from other screens.
	 *
	 * @param bundle
	 */
	public final void handleShareIntent(final Bundle bundle) {
		if (null == bundle) {
			return;
		}   //end if

		albumType = bundle.getString("albumType");
		if (albumType != null && !"".equals(albumType)) {
			// Each share key is checked on its own. A bundle holding several keys starts several
			// shares, and album media may start two ShareMediaTask runs.
			new ShareMediaTask().execute(bundle);
		}   //end if

		noteShareType = bundle.getString("message_params_note_share_type");
		if ((noteShareType != null) && !"".equals(noteShareType)) {
			shareNote();
		}   //end if

		videoShareType = bundle.getString("message_params_video_share_type");
		if ((videoShareType != null) && !"".equals(videoShareType)) {
			shareVideo();
		}   //end if

		documentShareType = bundle.getString("message_params_document_share_type");
		if ((documentShareType != null) && !"".equals(documentShareType)) {
			shareDocument();
		}   //end if

		passwordManagerShareType = bundle.getString("message_params_password_manager_share_type");
		if ((passwordManagerShareType != null) && !"".equals(passwordManagerShareType)) {
			sharePasswordEntry();
			// A password-manager share that also carries "datas" sets albumType to "1" before
			// starting the task. The task then reads the list as AlbumData, as it does for album
			// types 1, 3 and 5.
			ArrayList arrayList = bundle.getParcelableArrayList("datas");
			if (arrayList != null && arrayList.size() > 0) {
				albumType = "1";
				new ShareMediaTask().execute(bundle);
			}   //end if
		}   //end if

		talkShareType = bundle.getString("message_params_talk_share_type");
		if (!StringUtil.isEmpty(talkShareType)) {
			shareTalk();
		}   //end if
	}   //end public final void handleShareIntent(final Bundle bundle)

	//get data from db find 10 or load 20 records
	public final void loadMessages(int pageSize, boolean isLoadPage) {
		// Each call builds a new list and drops the previous one. The adapter refresh and
		// pending-read cleanup run only after the list is filled.
		messageList = new ChatGroupMessageList();
		if (StringUtil.isEmpty(keyword)) {
			messageList.loadMessages(ChatListViewActivity.this, chatGroupId, pageSize, accountType, isLoadPage);
		} else {
			// With a keyword, only the first call loads every name match. pageSize2 is then set to
			// that match count. firstLoad never goes back to true here, so later calls page
			// through the results instead.
			if (firstLoad) {
				firstLoad = false;
				messageList.loadMessagesByName(ChatListViewActivity.this, chatGroupId, keyword, accountType);
				this.pageSize2 = messageList.size();
			} else {
				messageList.loadMessagesPage(ChatListViewActivity.this, chatGroupId, pageSize, accountType);
			}   //end if

		}   //end if
		refreshMessageAdapter();
		cleanupPendingReads();
	}   //end public final void loadMessages(int pageSize, boolean isLoadPage)

	//create message and add to db for each send message
	public ChatGroupMessage createAndSaveMessage(String fromAccount, int percentage, String photoName, String thumbBytes,
			int fileTimeDuration, int lockLevel, String mark) {
		// The message is built and then passed to onMessageSent before it is returned to the
		// caller.
		ChatGroupMessage chatGroupMessage = createMessage(
				fromAccount, 
				percentage, 
				photoName, 
				thumbBytes, 
				fileTimeDuration, 
				lockLevel,
				mark);

		onMessageSent(chatGroupMessage);
		return chatGroupMessage;
	}   //end public ChatGroupMessage createAndSaveMessage(String fromAccount, int percentage, String photoName, String thumbBytes, int fileTimeDuration, int lockLevel, String mark)

	// send local stick picture
	public void sendImageMessageFromPath(String path) {
		if (path != null && !"".equals(path)) {//local file path
			String path2 = path.substring(0, path.lastIndexOf(".") - 1);
			String originalPath = path2 + ".png";
			
			String text = getResources().getString(R.string.chat_stick_msg_content);
			createAndSaveMessage(text, 17
					, originalPath, "", 0, lastLockLevel, "" + lastLockTime);
		}   //end if

	}   //end public void sendImageMessageFromPath(String path)

	//whether is the unlimited plan or not
	public final boolean isUnlimitedPlan(Callplan callplan) {
		// An empty productId is never unlimited. Only these two exact ids count as unlimited.
		return !StringUtil.isEmpty(callplan.productId) && ((callplan.productId.equals("ST_AND_IAP_CALLINGPLAN_11"))
				|| (callplan.productId.equals("ST_AND_NEWCALLINGPLAN_01")));
	}   //end public final boolean isUnlimitedPlan(Callplan callplan)

	// close the keyboard
	public void hideKeyboard(Activity activity, View edittext) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is hidden when no view is given, since the window token comes from that view.
		if (imm.isActive() && edittext != null) {
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}   //end if		
	}   //end public void hideKeyboard(Activity activity, View edittext)

	//cancel downloading
	public final void cancelDownload(ChatGroupMessage chatGroupMessage) {
		long fileObjectId = chatGroupMessage.fileObjectId;
		//not started the downloading and loading
		boolean isDownStarted = !(-2 == chatGroupMessage.fileProgress);
		if (isDownStarted) {
			new DownloadAdapter().compositCancelDownloadTask(fileObjectId);
		}   //end if
	}   //end public final void cancelDownload(ChatGroupMessage chatGroupMessage)

	//sent request to the backgound to load the file
	public void playVoiceMessage(long jucoreMsgId, String voicePath) {
		// play local voice
		if (!walkieTalkie.WTPlayVoice(jucoreMsgId)) {
			PlayVoiceTask playVoiceTask = new PlayVoiceTask(2, voicePath, jucoreMsgId);
			MessageSender.post(playVoiceTask);
		}   //end if
	}   //end public void playVoiceMessage(long jucoreMsgId, String voicePath)

	//update the player process
	public final void updateVoiceProgress(ChatGroupMessage chatGroupMessage, ChatMessageHolder holder, int progress, long jucoreMsgId) {
		// The seek bar is shown only for voice messages with a known length.
		if (chatGroupMessage.fileTimeDuration > 0) {
			holder.voiceSeekBar.setVisibility(View.VISIBLE);
		}   //end if

		int fileProgress = chatGroupMessage.fileProgress;

		holder.bottomSubText.setVisibility(View.VISIBLE);
		holder.bottomSubText.setText(DateUtils2.formatDuration(progress));

		if (chatGroupMessage.fileTimeDuration > 0) {
			// Integer percentage of the voice length. For example, progress 1500 of a 3000
			// duration gives 50, and 1999 of 3000 truncates to 66. The guard above keeps the
			// duration from being zero here.
			int progress2 = progress * 100 / (int) chatGroupMessage.fileTimeDuration;
			Logger.info(TAG, "id = " + jucoreMsgId + " progressPercentage = " + progress2 + " cgm.fileTimeDuration = " + chatGroupMessage.fileTimeDuration
					+ " progress = " + progress);
			holder.voiceSeekBar.setProgress(progress2);

			// Once progress reaches the duration, playback is torn down. The static flag is
			// cleared for every instance, the voice is stopped, the bar goes back to 0, and
			// voicePlayer is replaced by a fresh state object.
			if (progress >= chatGroupMessage.fileTimeDuration) { // finished play
				Logger.info(TAG, "receive progressbar stop");
				VoicePlaybackState.playbackInProgress = false;
				voicePlayer.duration = 0;
				walkieTalkie.WTStopVoice(jucoreMsgId);
				holder.voiceSeekBar.setProgress(0);
				refreshVoiceDisplay();
				voicePlayer = new VoicePlaybackState();
			}   //end if
		}   //end if
	}   //end public final void updateVoiceProgress(ChatGroupMessage chatGroupMessage, ChatMessageHolder holder, int progress, long jucoreMsgId)

	//return the Drawable of the volume value
	public final int getVolumeDrawable(int tempValue) {
		// Values 0 to 10 map to their own image. Anything else, including negatives, shows volume
		// 0.
		switch (tempValue) {
		case 0:
			return R.drawable.chat_talk_volume_0;
		case 1:
			return R.drawable.chat_talk_volume_1;
		case 2:
			return R.drawable.chat_talk_volume_2;
		case 3:
			return R.drawable.chat_talk_volume_3;
		case 4:
			return R.drawable.chat_talk_volume_4;
		case 5:
			return R.drawable.chat_talk_volume_5;
		case 6:
			return R.drawable.chat_talk_volume_6;
		case 7:
			return R.drawable.chat_talk_volume_7;
		case 8:
			return R.drawable.chat_talk_volume_8;
		case 9:
			return R.drawable.chat_talk_volume_9;
		case 10:
			return R.drawable.chat_talk_volume_10;

		default:
			return R.drawable.chat_talk_volume_0;
		}   //end switch (tempValue)
	}   //end public final int getVolumeDrawable(int tempValue)

	public void clearPendingState() {}   //end public void clearPendingState()

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}   //end public boolean onDown(MotionEvent arg0)

	@Override
	public void onLoadMore() {

	}   //end public void onLoadMore()

	@Override
	public void onLongPress(MotionEvent arg0) {

	}   //end public void onLongPress(MotionEvent arg0)

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}   //end public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)

	@Override
	public void onShowPress(MotionEvent arg0) {

	}   //end public void onShowPress(MotionEvent arg0)

	public final void resetMediaPanel() {}   //end public final void resetMediaPanel()

	public final void resetInputPanel() {}   //end public final void resetInputPanel()

	/**
	 * Prepares each shared photo in the background and publishes every photo that was prepared, so
	 * one that fails is skipped without stopping the rest.
	 */
	class ShareMediaTask extends AsyncTaskBase<Bundle, ChatFilePaths, Boolean> {
		public ShareMediaTask() {}

		@SuppressWarnings("unchecked")
		@Override
		public Boolean doInBackground(Bundle... params) {

			Bundle bundle = params[0];

			if ("1".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))
					|| "3".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))
					|| "5".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
				ArrayList<AlbumData> photoed = bundle.getParcelableArrayList("datas");
				if (photoed != null) {
					for (AlbumData item : photoed) {
						String photoPath;
						photoPath = item.photoPath;
						// Each photo gets a new ChatFilePaths, so each published item keeps its
						// own paths even though the field is overwritten on every pass.
						chatMessageManager2 = new ChatFilePaths();
						chatMessageManager2.buildImagePaths();
						PhotoSaver.attachPhoto(photoPath, accountType, chatMessageManager2);
						if (PhotoSaver.preparePhoto(pageMode, lastMessageCount, accountType,//load local file
										chatMessageManager2, false)) {
							//send local file
							publishProgress(chatMessageManager2);
						}   //end if

					}   //end for
				}   //end if

			} else if ("2".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
				// Album type 2 carries VisibleAlbumData. Its path is set directly, and
				// preparePhoto gets true instead of false.
				ArrayList<VisibleAlbumData> photoed1 = bundle.getParcelableArrayList("datas");
				if (photoed1 != null) {
					for (VisibleAlbumData item : photoed1) {
						String photoPath = item.photoPath;
						chatMessageManager2 = new ChatFilePaths();
						chatMessageManager2.buildImagePaths();
						chatMessageManager2.photoPath = photoPath;
						if (PhotoSaver.preparePhoto(pageMode, lastMessageCount, accountType,//load local file
								chatMessageManager2, true)) {
							publishProgress(chatMessageManager2);
						}   //end if
					}   //end for
				}   //end if
			}   //end if

			// True is returned even when "datas" is missing or the album type matches no branch.
			return true;
		}   //end public Boolean doInBackground(Bundle... params)

		//send the files
		@Override
		public void onProgressUpdate(ChatFilePaths... values) {
			ChatFilePaths chatMessageManager = values[0];

			Logger.info(TAG, "photo path = " + chatMessageManager.compressedPhotoPath);
			if ("1".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))
					|| "3".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))
					|| "5".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
				if ("5".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
					sendMediaMessage(2, chatMessageManager);
				} else {
					sendMediaMessage(2, chatMessageManager);
				}   //end if
			} else if ("2".equals(ChatListViewActivity.getAlbumType(ChatListViewActivity.this))) {
				sendMediaMessage(2, chatMessageManager);
			}   //end if

		}   //end public void onProgressUpdate(ChatFilePaths... values)

		@Override
		public void onPostExecute(Boolean result) {
		}   //end public void onPostExecute(Boolean result)

	}   //end class ShareMediaTask extends AsyncTaskBase<Bundle, ChatFilePaths, Boolean>

}   //end public class ChatListViewActivity
