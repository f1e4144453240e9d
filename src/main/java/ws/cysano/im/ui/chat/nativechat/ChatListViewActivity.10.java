package ws.cysano.im.ui.chat.nativechat;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import app.telvivex.db.ChatGroupMessageTable;
import app.broadcast.MessageListener;
import app.core.AppState;
import lib.app.core.logic.media.MediaFileInfo;
import app.chat.ChatGroupMessageList;
import lib.app.core.logic.message.location.LocationMessageHelper;
import lib.app.core.logic.message.receipt.MessageSendTask;
import app.media.download.ChatGroupRequest;
import k.a.a.h.u.player.VoiceMailInfo;
import k.a.a.h.u.player.VoicePlayer;
import voicemail.download.VoiceMailDownloader;
import lib.app.core.logic.phone.PhoneNumberWrapper;
import app.profile.UserProfile;
import app.chat.adapter.ChatListViewAdapter;
import app.chat.adapter.ChatMessageHolder;
import chat.group.messages.GroupMessageHelper;
import app.chat.listener.ChatListHandler;
import lib.app.core.ui.chat.listener.ClickRoutePermissionCallback;
import lib.app.core.ui.chat.listener.ClickTalkPermissionCallback;
import lib.app.core.ui.chat.listener.PlayVoiceRunnable;
import app.chat.listener.UploadTaskFactory;
import app.chat.crypto.ChatFilePaths;
import app.ui.country.PhoneNumbers;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.emoticon.DateUtils2;
import k.a.a.l.e.stretch.ChatRecordPanel;
import k.a.a.l.e.t.b.scroll.ReadStatusUpdater;
import app.chat.voice.VoicePlaybackState;
import app.chat.voice.VoiceReadHandler;
import app.syvevia.ui.SyveViaUtils;
import app.util.DateTextUtil;
import app.util.Logger;
import lib.app.core.util.MapUtil;
import lib.app.core.util.RegionInfo;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PSTNPhoneNumber;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.chat.map.GoogleMapV2RouteActivity;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Chat screen: sends file, voice, document, media and MMS messages, drives walkie-talkie and voice
 * playback progress, and lays out the top bar for normal and edit mode.
 */
public class ChatListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {
	public static final String						TAG;
	public static final Integer						CLEAR_TAG;
	public XListView 								listView;
	public long 									chatId;
	public ChatListViewAdapter 						adapter;
	public long 									groupId;
	public String 									formattedPhone;
	public String 									phoneCountryCode;
	public CMCoreService.ProgressBinder 			coreService;
	public LinearLayout 							contentLayout;
	public TextView 								chatEditTitleText;
	public RelativeLayout 							friendInfoFrame;
	public RelativeLayout 							centerLayout;
	public LinearLayout.LayoutParams 				containerLayoutParams;
	public int 										chatGroupId;
	public RelativeLayout 							chatTopLayout;
	public ChatGroupMessageList						messageList;
	public long 									myUserId;
	public ConcurrentHashMap<Long, ChatGroupMessage> 		messageMap;
	public RelativeLayout 							editLayout;
	public UserProfile 								callChecker;
	public KexinApp 								app4;
	public ChatGroupRequest 						chatManager;
	public AlertDialog 								dialog;
	public int 										chatMode;
	public AppState 								account;
	public int 										lastLockTime;
	public IWalkieTalkieInstance 					walkieTalkie;
	public int 										lastLockLevel;
	public Intent 									pendingIntent;
	public ChatGroupMessage 						pendingMessage;
	public long 									accountId;
	public int 										accountType;
	public int 										pageSize2 						= 10;
	public UploadTaskFactory 						actionBarHelper 				= new UploadTaskFactory();
	public VoicePlaybackState 						voicePlayer 					= new VoicePlaybackState();
	public VoicePlayer 								chatAdapter2 					= null;
	public Handler 									uiHandler 						= new ChatListHandler(this);
	public boolean 									inEditMode 						= false;
	public boolean 									isMenuOpen 						= false;

	public static void callHandleUiAction(ChatListViewActivity activity, int action) {
		activity.handleUiAction(action);
	}

	public final void releaseFileQuota(ChatGroupMessage message) {
		// Only unlocked special-type messages with save flag 0 release quota; pageSize2 drops by
		// the number of rows deleted for that file object.
		if (GroupMessageHelper.isSpecialMessageType(message) && message.lockLevel == 0 && message.requestSaveFlag == 0) {
			int value = ChatGroupMessageTable.deleteByFileObjectId(message.fileObjectId);
			pageSize2 = pageSize2 - value;
		}
	}

	public static void callUpdateItem(ChatListViewActivity activity, int position) {
		activity.updateItem(position);
	}

	public final void sendSyveVia(String filePath, String message) {
		SyveViaData data = SyveViaUtils.readDocData(new File(filePath));
		if (data == null) {
			return;
		}
		String describeInfo = data.fileName + " " + SyveViaUtils.formatSize(data.fileSize);
		ChatGroupMessage chatMessage = createAndSaveMessage(filePath, 61, message, "", 0, lastLockLevel, "" + lastLockTime);
		// The description is the file name, a space, then the formatted size; it is written to the
		// data6 column and also patched into the matching in-memory list item so the row shows it
		// without reloading.
		ChatGroupMessageTable.setStringFieldByMsgId(this, chatMessage.id, describeInfo, "data6");
		actionBarHelper.sendDocMessage(chatMessage, (int) callChecker.publicUserId, accountId, chatId, accountType, chatMode);
		adapter.groupStates.put(groupId, 0);
		// The new message is found by id; if it is not in the list, nothing is patched.
		for (ChatGroupMessage item : messageList) {
			if (chatMessage.id == item.id) {
				item.fileDescribeInfo = describeInfo;
				break;
			}
		}
		if (adapter != null) {
			adapter.setMessages(messageList);
			adapter.notifyDataSetChanged();
		}
		uiHandler.sendEmptyMessage(23);
	}

	public final void sendFile(String filePath, String message) {
		ChatGroupMessage chatMessage = createAndSaveMessage(filePath, 60, message, "", 0, lastLockLevel, "" + lastLockTime);
		actionBarHelper.sendFileMessage(filePath, (int) callChecker.publicUserId, accountId, lastLockLevel, accountType, 60, groupId, chatId,
				chatMessage.jucoreMsgId, chatMode, lastLockTime);
		adapter.groupStates.put(groupId, 0);
		uiHandler.sendEmptyMessage(23);
	}

	public void sendMmsMessage(ChatFilePaths paths) {
		// MMS messages always use lock level 3 and lock time "0", not the current lock settings.
		ChatGroupMessage chatMessage = createAndSaveMessage(paths.filePath, 102, "", "", 0, 3, "0");
		// A new request object is created for every send and replaces the previous one.
		chatManager = new ChatGroupRequest(uiHandler, formattedPhone, "" + myUserId, this);
		chatManager.send(paths, chatMode, chatMessage.jucoreMsgId);
	}

	public final void updateMessageData(int value) {
		// Requires pendingMessage to be set; the value goes to its data3 column.
		ChatGroupMessageTable.setLongFieldByMsgId(this, pendingMessage.id, value, "data3");
	}

	public static void callUpdateItemState(ChatListViewActivity activity, int position, boolean state) {
		activity.updateItemState(position, state);
	}

	public void onClickTalk(ChatGroupMessage message) {
		// Returns until the microphone and storage permissions are granted; the callback is given
		// the same message.
		if (!requestPermission("ChatListViewActivityClickTalk", "microphone", true,
				new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
				new ClickTalkPermissionCallback(this, message))) {
			return;
		}
		// No voice playback while a phone call is active; the tap is only logged.
		if (!VoicePlaybackState.onPhoneCall) {
			if (10 == accountType) {
				if (!checkRecordingUrl(message)) {
					return;
				}
				prepareTalkMessage(message);
				String voicePath = message.message;
				long playingId = voicePlayer.messageId;
				// Tapping a different message stops whatever is playing and starts a new state
				// with zero progress.
				if (playingId != message.id) {
					if (0L != playingId) {
						stopPlayingVoice();
					}
					voicePlayer = new VoicePlaybackState(message.id, message.jucoreMsgId, 0L);
				}
				VoicePlaybackState state = voicePlayer;
				if (state.active) {
					VoicePlaybackState.playing = false;
					// Active with zero progress means the player is still preparing, so
					// preparation is stopped rather than paused.
					if (state.progress == 0L) {
						Logger.info(TAG, "now playing item in prepare status !! stop()");
						stopPreparingVoice();
						return;
					}
					chatAdapter2.pause();
				} else {
					Logger.info(TAG, "chatTalkNowPlayingItem id = " + voicePlayer.messageId + "  **play voice");
					VoicePlaybackState current = voicePlayer;
					VoicePlaybackState.playing = true;
					// Zero progress means a fresh start, which runs on a background thread;
					// otherwise the paused player resumes.
					if (current.progress == 0L) {
						preparePlayback();
						new Thread(new PlayVoiceRunnable(this, voicePath)).start();
					} else {
						chatAdapter2.resume();
					}
				}
				refreshVoiceDisplay();
				ReadStatusUpdater.update(listView, voicePlayer);
			} else {
				playTalkMessage(message);
				refreshVoiceDisplay();
			}
		} else {
			Logger.info(TAG, "chatTalkOnPhoning");
		}
	}

	public static CMCoreService.ProgressBinder setCoreService(ChatListViewActivity activity, CMCoreService.ProgressBinder binder) {
		activity.coreService = binder;
		return binder;
	}

	public final void setAppearance(boolean isEditMode) {
		if (isEditMode) {
			inEditMode = true;
			containerLayoutParams.leftMargin = 0;
		} else {
			inEditMode = false;
			// Leaving edit mode also closes the menu; the left margin is 0 in both modes.
			isMenuOpen = false;
			containerLayoutParams.leftMargin = 0;
		}
		contentLayout.setLayoutParams(containerLayoutParams);
	}

	public final boolean checkRecordingUrl(ChatGroupMessage cgm) {
		// Empty recording path and no request pending: register the id first, then ask for a
		// re-signed recording URL; playback waits until the path arrives.
		if (DateTextUtil.isEmpty(cgm.message) && !VoiceMailDownloader.runningIds.contains(cgm.id)) {
			VoiceMailDownloader.runningIds.add(cgm.id);
			String subPath = cgm.subPath;
			VoiceMailInfo vmi = new VoiceMailInfo();
			vmi.parseObjectId(subPath);
			Jucore.getInstance().getBriveToInst().ResignCallRecordingURL(0L, (int) cgm.id, vmi.getObjectId());
			return false;
		}
		// Past the first branch this is true only when the recording path is already present; an
		// empty path whose URL request is still running returns false, so repeated taps send no
		// second request.
		return !DateTextUtil.isEmpty(cgm.message) || !VoiceMailDownloader.runningIds.contains(cgm.id);
	}

	@Override
	public void onMessagesChanged() {
		// Posts message 11 to refresh the list and dismisses any open dialog.
		uiHandler.sendEmptyMessage(11);
		AlertDialog dialog = this.dialog;
		if (dialog != null && dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	public static void callSetupLayout(ChatListViewActivity activity, RelativeLayout layout) {
		activity.setupLayout(layout);
	}

	public final void sendVoice(String filePath, String message) {
		ChatGroupMessage chatMessage = createAndSaveMessage(filePath, 3, message, "", 0, lastLockLevel, "" + lastLockTime);
		actionBarHelper.sendVoiceMessage(filePath, (int) callChecker.publicUserId, accountId, lastLockLevel, accountType, 3, groupId, chatId,
				chatMessage.jucoreMsgId, chatMode, message, lastLockTime);
		adapter.groupStates.put(groupId, 0);
		uiHandler.sendEmptyMessage(23);
	}

	public final void releaseSavedQuota(ChatGroupMessage message) {
		// Same as releaseFileQuota but for messages whose save flag is 10.
		if (GroupMessageHelper.isSpecialMessageType(message) && message.lockLevel == 0 && 10 == message.requestSaveFlag) {
			int value = ChatGroupMessageTable.deleteByFileObjectId(message.fileObjectId);
			pageSize2 = pageSize2 - value;
		}
	}

	public void updateTalkProgress(int voiceTime) {
		VoicePlaybackState state = voicePlayer;
		if (state != null && listView != null) {
			long displayId = state.messageId;
			Logger.info(TAG, "updateTalkPlayProgressBarAndTime begin id = " + displayId + " progress=" + voiceTime);
			voicePlayer.progress = voiceTime;
			int firstVisibl = listView.getFirstVisiblePosition();
			int lastVisibl = listView.getLastVisiblePosition();
			boolean affected = false;
			// Visible rows are children 0 through last minus first of the list view, so the loop
			// covers exactly the rows on screen; a null row or a row without a holder is skipped.
			for (int j = 0; j <= lastVisibl - firstVisibl; j++) {
				View list_row = listView.getChildAt(j);
				if (list_row == null) {
					continue;
				}

				ChatMessageHolder holder = (ChatMessageHolder) list_row.getTag();
				if (holder == null) {
					continue;
				}

				ChatGroupMessage cgm = (ChatGroupMessage) holder.menuLayout.getTag();
				if (cgm == null) {
					cgm = (ChatGroupMessage) holder.cardLayout.getTag();
				}
				if (cgm.id == displayId) {
					if (1 == cgm.isSelf) {//send
						Logger.info(TAG, "sender talk voice item update cgm.fileTimeDuration = " + cgm.fileTimeDuration + " cgm.fileProgress=" + cgm.fileProgress);
						holder.progressSeekBar.setVisibility(View.VISIBLE);
						holder.durationText.setVisibility(View.GONE);
						if (cgm.fileTimeDuration > 0) {
							// Percent of the clip played, e.g. 3 s of a 12 s clip gives 3 * 100 /
							// 12 = 25; guarded above so a zero duration never divides.
							int percentage = voiceTime * 100 / (int) cgm.fileTimeDuration;
							holder.progressSeekBar.setProgress(percentage);
						}
						holder.systemTimeText.setText(DateUtils2.formatDuration(voiceTime));
						// End of clip: clear the shared playing flag, stop the voice and swap in a
						// fresh state, so the next tap on this item starts from the beginning
						// instead of resuming.
						if (voiceTime >= cgm.fileTimeDuration) {
							VoicePlaybackState.playing = false;
							voicePlayer.progress = 0;
							walkieTalkie.WTStopVoice(displayId);
							holder.progressSeekBar.setProgress(0);
							refreshVoiceDisplay();
							voicePlayer = new VoicePlaybackState();
						}
					} else {//receive
						Logger.info(TAG, "receiver talk voice item update cgm.fileTimeDuration = " + cgm.fileTimeDuration + " cgm.fileProgress=" + cgm.fileProgress);
						int requestSaveFlag = cgm.requestSaveFlag;
						// Receive-side messages whose save flag is neither 0 nor 10 are drawn by
						// updateVoiceProgress; only flags 0 and 10 use the plain path below.
						if (requestSaveFlag != 0 && 10 != requestSaveFlag) {
							updateVoiceProgress(cgm, holder, voiceTime, displayId);
						} else {
							if (cgm.fileTimeDuration > 0) {
								holder.audioSeekBar.setVisibility(View.VISIBLE);
								holder.downloadPercentText.setVisibility(View.GONE);
							}
							holder.mediaText.setVisibility(View.VISIBLE);
							holder.mediaText.setText(DateUtils2.formatDuration(voiceTime));
							if (cgm.fileTimeDuration > 0) {
								int percentage = voiceTime * 100 / (int) cgm.fileTimeDuration;
								Logger.info(TAG, "id = " + displayId + " progressPercentage = " + percentage + " cgm.fileTimeDuration = " + cgm.fileTimeDuration + " progress = " + voiceTime);
								holder.audioSeekBar.setProgress(percentage);
								VoiceReadHandler.handleVoiceReadPlain(cgm, accountType, voiceTime, this);
								// Finished receive-side voice: mark it read before refreshing, and
								// request remote deletion only after the playback state is reset.
								if (voiceTime >= cgm.fileTimeDuration) {
									Logger.info(TAG, "receive progressbar stop");
									VoicePlaybackState.playing = false;
									voicePlayer.progress = 0;
									walkieTalkie.WTStopVoice(displayId);
									holder.audioSeekBar.setProgress(0);
									VoiceReadHandler.markRead(cgm, this);
									refreshVoiceDisplay();
									voicePlayer = new VoicePlaybackState();
									VoiceReadHandler.markDeleteFromRemote(cgm, this);
								}
							}
						}
					}
					affected = true;
				}
			}
			// The playing row is scrolled off screen, so no views are updated; the end of the clip
			// is still detected from the message list so playback stops and read handling runs.
			if (!affected) {// the playing item is not visible in the list
				for (ChatGroupMessage cgm : messageList) {
					if (cgm.id == displayId) {
						if (1 == cgm.isSelf) {
							if (voiceTime >= cgm.fileTimeDuration) {
								Logger.info(TAG, "send progressbar stop,not visible");
								stopVoicePlayback(displayId);
							}
							break;
						}
						if (cgm.fileTimeDuration > 0) {
							VoiceReadHandler.handleVoiceReadPlain(cgm, accountType, voiceTime, this);
							if (voiceTime >= cgm.fileTimeDuration) {
								int requestSaveFlag = cgm.requestSaveFlag;
								if (requestSaveFlag != 0 && 10 != requestSaveFlag) {
									Logger.info(TAG, "receive middle progressbar stop,not visible");
									stopVoicePlayback(displayId);
								} else {
									Logger.info(TAG, "receive progressbar stop,not visible");
									stopVoicePlayback(displayId);
									VoiceReadHandler.markRead(cgm, this);
									VoiceReadHandler.markDeleteFromRemote(cgm, this);
								}
							}
						}
						break;
					}
				}
			}
		}
	}

	public static void callHandleText(ChatListViewActivity activity, String text) {
		activity.handleText(text);
	}

	public void sendAddedInfoMessage(ChatFilePaths chatFilePaths) {
		Message uiMessage = uiHandler.obtainMessage();
		// Hands the file paths to the UI handler as message 35 instead of handling them on the
		// calling thread.
		uiMessage.what = 35;
		uiMessage.obj = chatFilePaths;
		uiHandler.sendMessage(uiMessage);
	}

	public static ChatGroupRequest setChatManager(ChatListViewActivity activity, ChatGroupRequest chatManager) {
		activity.chatManager = chatManager;
		return chatManager;
	}

	public void checkHasMore(int id) {
		// Posts message 10 when the table has no more messages for this chat group beyond the
		// given id.
		if (!ChatGroupMessageTable.hasMoreMessages(chatGroupId, id, this)) {
			uiHandler.sendEmptyMessage(10);
		}
	}

	public static void callUpdateItemProgress(ChatListViewActivity activity, int position, long value) {
		activity.updateItemProgress(position, value);
	}

	public static ConcurrentHashMap setMessageMap(ChatListViewActivity activity, ConcurrentHashMap map) {
		activity.messageMap = map;
		return map;
	}

	public final void updateTopBarLayout(boolean isEditMode) {
		// When bgOffsetY is 1 the friend info frame is the title area; otherwise the center layout
		// is used.
		if (ChatBackgroundLoader.bgOffsetY == 1) {
			friendInfoFrame.setVisibility(View.VISIBLE);
			centerLayout.setVisibility(View.GONE);
			if (isEditMode == true) {
				// In edit mode the title is centered between the top-left button and the lock
				// area.
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rp.addRule(RelativeLayout.LEFT_OF, R.id.chat_lock_linearlayout);
				rp.addRule(RelativeLayout.RIGHT_OF, R.id.chat_top_left_btn);
				friendInfoFrame.setLayoutParams(rp);
				ChatRecordPanel.arrangeLayouts(friendInfoFrame, centerLayout, chatTopLayout, this);
				chatEditTitleText.setVisibility(View.GONE);
			} else {
				friendInfoFrame.setVisibility(View.GONE);
				chatEditTitleText.setVisibility(View.VISIBLE);
			}
		} else {
			friendInfoFrame.setVisibility(View.GONE);
			centerLayout.setVisibility(View.VISIBLE);
			if (isEditMode == true) {
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rp.addRule(RelativeLayout.LEFT_OF, R.id.chat_lock_linearlayout);
				rp.addRule(RelativeLayout.RIGHT_OF, R.id.chat_top_left_btn);
				centerLayout.setLayoutParams(rp);
				ChatRecordPanel.arrangeLayouts(friendInfoFrame, centerLayout, chatTopLayout, this);
				chatEditTitleText.setVisibility(View.GONE);
			} else {
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rp.addRule(RelativeLayout.LEFT_OF, R.id.chat_edit_top_right_btn);
				rp.addRule(RelativeLayout.RIGHT_OF, R.id.chat_edit_top_left_btn);
				centerLayout.setLayoutParams(rp);
				centerLayout.setVisibility(View.GONE);
				chatEditTitleText.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setMessageList(ChatGroupMessageList list) {
		messageList = list;
	}

	public final void parsePhoneNumber(String phoneNumber) {
		phoneCountryCode = PhoneNumbers.getCountryCode(phoneNumber);
		// Only accounts of type 10 get a formatted number, written as "countryCode|rest".
		if (10 == accountType) {
			if (PhoneNumbers.isNorthAmericanNumber(phoneNumber)) {
				// North American numbers are stored as "1|" followed by the number unchanged.
				formattedPhone = "1|" + phoneNumber;
			} else {
				PSTNPhoneNumber number = new PhoneNumberWrapper().wrap(phoneNumber, phoneCountryCode);
				if (number != null) {
					formattedPhone = number.countryCode + "|" + number.remainNum;
				} else {
					// If wrapping fails, formattedPhone keeps whatever value it had before.
					Logger.info(TAG, "wrapPSTNPhoneNumber is null . phoneNumber=" + phoneNumber);
				}
			}
		}
	}

	public final void sendReadReport(ChatGroupMessage message) {
		// Read reports are sent only for messages of type 0.
		if (message.messageType == 0) {
			new MessageSendTask(message.jucoreMsgId, this).send();
		}
	}

	public final void sendMediaFile(String filePath, MediaFileInfo info) {
		boolean original = info.isOriginal;
		Integer state = 0;
		ChatGroupMessage chatMessage;
		if (original) {
			chatMessage = createAndSaveMessage(filePath, 4, "", "", 0, lastLockLevel, "" + lastLockTime);
			actionBarHelper.sendFileMessage(filePath, (int) callChecker.publicUserId, accountId, lastLockLevel, accountType, 4, groupId, chatId,
					chatMessage.jucoreMsgId, chatMode, lastLockTime);
			adapter.groupStates.put(groupId, state);
		} else {
			chatMessage = createAndSaveMessage(filePath, 4, "", "", 0, lastLockLevel, "" + lastLockTime);
			actionBarHelper.sendFileMessage(filePath, (int) callChecker.publicUserId, accountId, lastLockLevel, accountType, 4, groupId, chatId,
					chatMessage.jucoreMsgId, chatMode, lastLockTime);
			adapter.groupStates.put(groupId, state);
		}
		// data2 records the choice: 1 for an original file, 2 otherwise; both branches above send
		// the file the same way.
		long dataValue = info.isOriginal ? 1L : 2L;
		ChatGroupMessageTable.setLongFieldByMsgId(this, chatMessage.id, dataValue, "data2");
		uiHandler.sendEmptyMessage(23);
	}

	public final void onClickRoute(ChatGroupMessage message) {
		if (!requestPermission("ChatListViewActivityClickRoute", "location", true,
				new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new ClickRoutePermissionCallback(this, message))) {
			return;
		}
		// Nothing happens unless maps are enabled on the account.
		if (account.mapEnabled) {
			// With region "CN" only the unavailable dialog is shown; the route screen opens only
			// when Google Maps is supported.
			if ("CN".equals(RegionInfo.getInstance(this).countryCode)) {
				MapUtil.showUnavailableDialog(this);
			} else if (app4.isGoogleMapSupported) {
				pendingIntent = new Intent(this, GoogleMapV2RouteActivity.class);
				String subPath = message.subPath;
				pendingIntent.putExtra("senderPosition", subPath);
				pendingIntent.putExtra("cgm", message);
				startActivity(pendingIntent);
			}
			// The message is marked viewed and read even when no route screen was opened.
			LocationMessageHelper.markViewed(message, this);
			GroupMessageHelper.markRead(message, this);
			uiHandler.sendEmptyMessage(11);
		}
	}

	public void updateMessageDuration(ChatFilePaths paths) {
		// The duration is taken from paths.fileType and stored both in the data3 column and on the
		// message object.
		int duration = paths.fileType;
		ChatGroupMessage chatMessage = createAndSaveMessage(paths.videoCompressPath, 5, paths.videoCompressDataPath, "", 0, lastLockLevel, "" + lastLockTime);
		long id = chatMessage.id;
		long durationValue;
		long fileTimeDuration = durationValue = duration;
		ChatGroupMessageTable.setLongFieldByMsgId(this, id, durationValue, "data3");
		chatMessage.fileTimeDuration = fileTimeDuration;
		// -1 is the starting progress entry for the new video message.
		ChatListViewAdapter.sharedProgress.put(chatMessage.id, -1);
		// The caller reads the created message back from paths.
		paths.chatMessage = chatMessage;
	}
}
