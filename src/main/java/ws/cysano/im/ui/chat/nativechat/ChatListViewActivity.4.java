package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import app.core.lib.db.ChatBackgroundDao;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.GroupManager;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingPrefs;
import app.broadcast.Lockouter;
import app.broadcast.MessageListener;
import app.core.AppState;
import app.countrycode.RangeRecord;
import app.group.session.ChatGroup2;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.upload.UploadManager;
import app.chat.ChatGroupMessageList;
import app.chat.crypto.ChatFilePaths;
import app.chat.listener.ChatListHandler;
import app.chat.listener.MapSnapshotLoader;
import chat.view.CallTimer;
import chat.view.ChatFileUpdater;
import app.ui.country.PhoneNumbers;
import k.a.a.l.e.stretch.ChatRecordPanel;
import app.chat.emoticon.ChatBackgroundLoader;
import app.chat.emoticon.PhotoSaver;
import app.photo.PhotoSendTask;
import app.media.VideoUtil;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieInstance;
import ws.cysano.im.JucoreAdp.WalkieTalkie.WalkieTalkieInstance;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.albums.AlbumDataListActivity;
import ws.cysano.im.ui.albums.VideosActivity;
import ws.cysano.im.ui.chat.broadcast.ChatListViewActivityBroadcastReceiver;
import ws.cysano.im.ui.chat.view.ChatEditText;
import ws.cysano.im.ui.chat.view.listview.XListView;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.ChatBottomBtnRelativelayout;
import ws.cysano.im.ui.view.ClickRelativelayout;
import ws.cysano.im.ui.view.ClickRightMenuRelativelayout;
import ws.cysano.sentry.R;

public class ChatListViewActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		GestureDetector.OnGestureListener, XListView.IXListViewListener, MessageListener {
	public static final String TAG;

	public static int shortSide;

	public static int pageMode;

	public static List<Long> selectedIds;

	public static ChatFilePaths chatSession;

	public static final Integer CLEAR_TAG;

	public static HashSet<Long> pendingIds;

	public long groupOwnerId;

	public long chatId;

	public ClickRelativelayout clickContainer;

	public ChatBottomBtnRelativelayout bottomBar;

	public TextView friendStatusText;

	public boolean isBusy;

	public TextView balanceTextView;

	public ImageView lockImage;

	public Button toolButton;

	public Button extraButton;

	public String content;

	public TextView headerText;

	public TextView chatFriendNameText;

	public ChatGroupMessageList messageList;

	public long groupId;

	public Uri imageUri;

	public ClickRightMenuRelativelayout rightMenuLayout;

	public Callplan callPlan;

	public Button sendButton;

	public PhoneBean phoneBean;

	public ChatGroup chatGroup;

	public boolean fromFlag;

	public ChatFileUpdater callbackHandler;

	public String sessionId;

	public int accountType;

	public long chatVersion;

	public ContactList contactInfo;

	public CallTimer chatHelper;

	public AppState account;

	public ChatListViewActivityBroadcastReceiver broadcastReceiver;

	public ListView messageListView;

	public RelativeLayout bottomLayout;

	public ChatFilePaths chatMessageManager2;

	public int chatterCount;

	public int lastLockTime;

	public IWalkieTalkieInstance walkieTalkie;

	public ISessionInstance sessionInstance;

	public int lastLockLevel;

	public Intent pendingIntent;

	public RangeRecord chatBackground;

	public String draftText2;

	public String filePath2;

	public String groupId2;

	public RelativeLayout bottomLayout3;

	public ChatEditText inputEditText;

	public long groupId3;

	public int chatMode;

	public MapSnapshotLoader attachHelper = null;

	public UploadManager audioPlayer = new UploadManager();

	public boolean allSelected = true;

	public boolean isRefreshing = false;

	public File photoFile = null;

	public Handler uiHandler = new ChatListHandler(this);

	public String displayName = "";

	/**
	 * The count goes to friendStatusText only when ChatBackgroundLoader.bgOffsetY is 1, and to
	 * balanceTextView otherwise. In modes 1 and 3 it shows one more than the member ids returned,
	 * so 4 ids show "5"; a null result shows 1. groupId2 must parse as a long here, or parseLong
	 * throws.
	 */
	public void updateChatterCount() {
		if (1 == chatMode || 3 == chatMode) {
			long[] memberDataIds = CircleMemberDao.getMemberDataIds(
					Long.parseLong(groupId2), ChatListViewActivity.this);
			if (memberDataIds != null) {
				chatterCount = memberDataIds.length;
				if (1 == ChatBackgroundLoader.bgOffsetY) {
					friendStatusText.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + 1 + ""));
				} else {
					balanceTextView.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + 1 + ""));
				}
			} else {
				chatterCount = 1;
				if (1 == ChatBackgroundLoader.bgOffsetY) {
					friendStatusText.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + ""));
				} else {
					balanceTextView.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + ""));
				}
			}
		} else if (2 == chatMode) {
			// With a null selectedIds, neither chatterCount nor the label changes.
			if (null != selectedIds) {
				chatterCount = selectedIds.size();
				if (1 == ChatBackgroundLoader.bgOffsetY) {
					friendStatusText.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + ""));
				} else {
					balanceTextView.setText(getString(R.string.chat_topbar_chatter_num,
							chatterCount + ""));
				}
			}
		} else if (0 == chatMode) {
			queryFriendPresence(groupId3);
		} else if (9 == chatMode) {
			if (1 == ChatBackgroundLoader.bgOffsetY) {
				friendStatusText.setText(R.string.chat_normal_sms);
			} else {
				balanceTextView.setText(R.string.chat_normal_sms);
			}
		} else if (10 == chatMode) {
			final String phoneNumber = PhoneNumbers.formatNumber(groupId2);
			if (1 == ChatBackgroundLoader.bgOffsetY) {
				friendStatusText.setText(phoneNumber);
			} else {
				balanceTextView.setText(phoneNumber);
			}
		}
	}

	public final void checkOldCircle() {
		if (1 == chatMode || 3 == chatMode) {
			// Once a circle is flagged, the panel, lock, tool button and input stay disabled.
			// Nothing in this method enables them again.
			isBusy = new ChatGroup2().isMissingOwner(groupId3, ChatListViewActivity.this);
			if (isBusy) {
				Logger.info(TAG, "isOldCircle");
				ChatRecordPanel.setPanelVisible(rightMenuLayout, sendButton, false);
				lockImage.setClickable(false);
				toolButton.setClickable(false);
				setInputEnabled(false);
				clearInputDrawables();
			}
		}
		if (10 == chatMode) {
			// phone bean may be null when the phone number has expired
			if (phoneBean == null || callPlan == null) {
				Logger.info(TAG, "text view .virtual number no valid."
						+ "phoneBean = " + phoneBean + " callplan = " + callPlan);
			}
		}
	}

	/**
	 * The per-chat setting is passed first and the stored default second. With groupId3 at 0, or a
	 * mode other than 0, 3 or 10, the per-chat value stays "". The result goes into a static field
	 * that the whole loader shares.
	 */
	public final void loadBackground() {
		chatBackground = ChatBackgroundDao.getBackground(
				ChatListViewActivity.this, accountType);
		// This is the fallback used when no stored background row or text exists.
		String defaultBackground = "R.drawable.chat_background_01";
		if (null != chatBackground) {
			String bgTextPath = chatBackground.text;
			if (null != bgTextPath) {
				defaultBackground = bgTextPath;
			}
		}
		String backgroundSetting = "";
		if (0 != groupId3) {
			if (0 == chatMode) {
				// get background from friend table.
				backgroundSetting = FriendDbHelper.getChatBackground(
						ChatListViewActivity.this, groupId3);
			} else if (chatMode == 3) {
				// get background from circle table.
				backgroundSetting = GroupManager.getChatBackground(
						ChatListViewActivity.this, groupId3);
			} else if (chatMode == 10) {
				if (null != chatGroup) {
					backgroundSetting = chatGroup.backgroudPhoto;
				}
			}
		}

		ChatBackgroundLoader.backgroundPath = pickNonEmpty(
				backgroundSetting, defaultBackground);
	}

	public final void applyModeVisibility() {
		if(chatMode == 9) {
			lockImage.setBackgroundResource(R.drawable.chat_regular_sms_lock_big);
			toolButton.setVisibility(View.GONE);
			extraButton.setVisibility(View.GONE);
			clearInputDrawables();
		} else if (chatMode == 10) {
			lockImage.setVisibility(View.GONE);
			extraButton.setVisibility(View.GONE);
			clearInputDrawables();
		}
		// This runs for every mode, not only 9 and 10.
		onPauseHook();
	}

	/**
	 * attachHelper starts null and must be assigned before this runs. The position is sent as
	 * "latitude,longitude,zoom", e.g. "1.5,2.5,15", and only when saveMapImage reports success.
	 */
	public final void sendAttachment() {
		if (attachHelper.saveMapImage(accountType)) {
			sendMapMessage(attachHelper.imagePath, attachHelper.latitude + "," + attachHelper.longitude
					+ "," + attachHelper.zoomLevel);
		}
	}

	/**
	 * If the premium check fails, the stored level is forced to 3 and the time to 0, which
	 * overrides what case 22 just read. Otherwise level 0 shows icon 2, 1 shows 3, 2 shows 4 and 3
	 * shows 1. Any other level, and modes 9 and 10, leave the icon as it is.
	 */
	public final void updateLockIcon() {
		if (AppInstalledUtil.isCmnPackage(this)
				&& PremiumFeatureTypes.isAvailable() == false) {
			lockImage.setImageResource(R.drawable.chat_lock_white_1);
			lastLockLevel = 3;
			lastLockTime = 0;
		} else if (9 != chatMode && 10 != chatMode) {
			switch (lastLockLevel) {
			case 0:
				lockImage.setImageResource(R.drawable.chat_lock_white_2);
				break;
			case 1:
				lockImage.setImageResource(R.drawable.chat_lock_white_3);
				break;
			case 2:
				lockImage.setImageResource(R.drawable.chat_lock_white_4);
				break;
			case 3:
				lockImage.setImageResource(R.drawable.chat_lock_white_1);
				break;
			}
		}
	}

	public ChatGroupMessageList getConversationInfo() {
		return messageList;
	}

	/**
	 * This writes false under the key that isLockTipFirstTime reads, so after this call that check
	 * returns false.
	 */
	public final void markLockTipShown() {
		SettingPrefs.putBoolean(
				"chat_lock_level_illustrate_first", false, this);
	}

	public final boolean isLockTipFirstTime() {
		return SettingPrefs.getBoolean("chat_lock_level_illustrate_first",
				this);
	}

	/**
	 * shortSide gets the smaller display dimension and pageMode the larger one, whatever the
	 * orientation. For example, 1920x1080 or 1080x1920 both give shortSide 1080 and pageMode 1920.
	 * Both are static, so every instance shares them.
	 */
	public final void initScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (height < width) {
			shortSide = height;
			pageMode = width;
		} else {
			shortSide = width;
			pageMode = height;
		}
	}

	public final int getVoiceVolume() {
		int volume = 0;
		// This needs walkieTalkie to be a WalkieTalkieInstance, or the cast throws. It returns 0
		// while the stream id is not positive.
		if (((WalkieTalkieInstance) walkieTalkie).WTStreamId > 0) {
			volume = sessionInstance.GetVoiceVolume(((WalkieTalkieInstance) walkieTalkie).WTStreamId);
			Log.i(TAG, "volumeLevel = " + volume);
		}
		return volume;
	}

	/**
	 * The call plan is read with the old phoneBean's number before phoneBean itself is reloaded by
	 * groupId, so the two may come from different rows. The expired branch keys both lookups on
	 * groupOwnerId and leaves the phoneBean and callPlan fields unchanged.
	 */
	public final void reloadPhoneBean() {
		if (phoneBean != null) {
			callPlan = TelviVexTableOperation.getCallplan(String
					.valueOf(AppState.getInstance().getUserId()), phoneBean
					.phoneNumber);
			phoneBean = TelviVexTableOperation.getPhoneBean(String
					.valueOf(AppState.getInstance().getUserId()), "" + groupId);
			updatePhoneNumberInfo(phoneBean, callPlan);
		} else {
			// phoneBean == null, phone number is expired
			Logger.info(TAG, "phonebean null.phone number expired");
			Callplan tmpPlan = TelviVexTableOperation.getCallplan(String
					.valueOf(AppState.getInstance().getUserId()), String
					.valueOf(groupOwnerId));
			updatePhoneNumberInfo(TelviVexTableOperation.getExpiredPhoneBean(String
					.valueOf(AppState.getInstance().getUserId()), String
					.valueOf(groupOwnerId)), tmpPlan);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isValid;
		switch (requestCode) {
		case 1:
			if (data != null) {
				data.getStringExtra("contacts_name");
				Contact contact = (Contact) data.getSerializableExtra("contact");
				sendVcardMessage(data
						.getStringExtra("vcardFilePath"), contact);
			}
			break;
		case 2:
			if (RESULT_OK == resultCode) {
				filePath2 = data.getStringExtra("result");
				Logger.info(TAG, "request code photo choose type = " + filePath2);
				if ("takePhoto".equals(filePath2)) {
					// The background lock flag is cleared before the camera opens. It is set back
					// in cases 4 and 8 whatever the result code, so it is restored even when the
					// capture is cancelled.
					Lockouter.needLockInBackground = false;
					ChatListViewActivity.chatSession = PhotoSaver.preparePhoto(
							ChatListViewActivity.this, 4);
				} else if ("choosePhoto".equals(filePath2)) {
					openSystemAlbum();
				} else if ("chooseHiddenPhoto".equals(filePath2)) {
					if (AppInstalledUtil.isCmnPackage(this)
							&& PremiumFeatureTypes.isAvailable() == false) {
						AccountDialogs
								.showVaultUpgradeDialog(ChatListViewActivity.this);
						return;
					} else {
						openHiddenPhotoAlbum();
					}
				} else if ("newPhoto".equals(filePath2)) {
					new PhotoSendTask(ChatListViewActivity.this)
							.execute(new Bundle[] { data.getExtras() });
				}
			}
			break;
		case 3:
			if (-1 == resultCode && null != data) {
				draftText2 = data.getStringExtra("result");
				if ("takeVideo".equals(draftText2)) {
					Lockouter.needLockInBackground = false;
					AlbumDataListActivity.CaptureResult cameraOutput = VideoUtil.startVideoCapture(this, 8);
					imageUri = cameraOutput.uri;
					photoFile = cameraOutput.file;
				} else if ("chooseVideo".equals(draftText2)) {
					pendingIntent = new Intent(ChatListViewActivity.this,
							VideosActivity.class);
					pendingIntent.putExtra("chat", "chat");
					startActivityForResult(pendingIntent, 7);
				} else if ("chooseHiddenVideo".equals(draftText2)) {
					if (AppInstalledUtil.isCmnPackage(this)
							&& PremiumFeatureTypes.isAvailable() == false) {
						AccountDialogs.showVaultUpgradeDialog(this);
						return;
					} else {
						openHiddenVideoAlbum();
					}
				}
			}
			break;
		case 4:
			Lockouter.needLockInBackground = true;
			if (RESULT_OK == resultCode) {
				if (null != ChatListViewActivity.chatSession) {
					// pageMode, the long side, is passed before shortSide. Both come from
					// initScreenSize, so it must have run before a photo result arrives.
					isValid = PhotoSaver.savePhotoToFile(
							ChatListViewActivity.this, pageMode, shortSide,
							accountType, ChatListViewActivity.chatSession,
							false);
					Logger.info(TAG, "Taking photo,then save photo isValid = "
							+ isValid);
					if (isValid) {
						if (10 == chatMode) {
							// In mode 10 the photo goes through the virtual-number path; every
							// other mode sends it as media type 2.
							sendVirtualPhotoMessage(ChatListViewActivity.chatSession);
						} else {
							sendMediaMessage(2,
									ChatListViewActivity.chatSession);
						}
					} else {
						Logger.info(TAG, "Taking photo failed resultCode = "
								+ resultCode);
						Toast.makeText(ChatListViewActivity.this,
								R.string.chat_send_photo_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		case 5:
		case 10:
			if (RESULT_OK == resultCode) {
				PhotoSendTask task = new PhotoSendTask(ChatListViewActivity.this);
				task.execute(new Bundle[] { data.getExtras() });
			}
			break;
		case 6:
			if (RESULT_OK == resultCode) {
				String imagePath = data.getStringExtra("mapPath");
				String info = data.getStringExtra("position");
				if (10 == chatMode) {
					sendVirtualMapMessage(imagePath, info);
				} else {
					sendMapMessage(imagePath, info);
				}
			}
			break;
		case 7:
			if (-1 == resultCode && null != data) {
				Bundle bundle = data.getExtras();
				List<VisibleAlbumData> arrayList = bundle.getParcelableArrayList("datas");
				for (VisibleAlbumData visibleAlbumData : arrayList) {
					String videoPath = visibleAlbumData.filePath;
					if (videoPath != null) {
						sendAlbumItem(videoPath,
								visibleAlbumData.fileSize,
								1, "");
					}
				}
			}
			break;
		case 8:
			Lockouter.needLockInBackground = true;
			AppState.getInstance().isRefreshing = false;
			if (RESULT_OK == resultCode) {
				if (null == data) {
					// On SDK 18 and above, the file prepared in case 3 is used instead of the
					// returned URI. Without intent data, nothing is handled below that level.
					if ((Build.VERSION.SDK_INT > 17) && (imageUri != null)) {
						handleVideoUri(Uri.fromFile(photoFile));
					}
				} else {
					Uri uri = null;
					if (Build.VERSION.SDK_INT > 17) {
						if (photoFile != null) {
							uri = Uri.fromFile(photoFile);
						}
					} else {
						uri = data.getData();
					}
					handleVideoUri(uri);
				}
			}
			break;
		case 9:
			if (RESULT_OK == resultCode) {
				finish();
			}
			break;
		case 11:
			System.out.println("video play");
			break;
		case 12:
			uiHandler.sendEmptyMessage(11);
			break;
		case 13:
			if (RESULT_OK == resultCode) {
				showLoadingDialog();
				// Message 27 is always queued 3000 ms after the dialog opens. "fail" also posts 28
				// before 11, and any other result leaves only the delayed 27.
				uiHandler.sendEmptyMessageDelayed(27, 3000L);
				String result = data.getStringExtra("result");
				if ("success".equals(result)) {
					uiHandler.sendEmptyMessage(11);
				} else if ("fail".equals(result)) {
					uiHandler.sendEmptyMessage(28);
					uiHandler.sendEmptyMessage(11);
				}
			}
			break;
		case 14:
			if (RESULT_OK == resultCode) {
				String mapPath = data.getStringExtra("returnchatpath");
				String title = data.getStringExtra("returnchattitle");
				// A null or blank path sends nothing.
				if (null != mapPath && !"".equals(mapPath.trim())) {
					sendLocationMessage(mapPath, title);
				}
			}
			break;
		case 15:
			if (RESULT_OK == resultCode) {
				String imagePath = data
						.getStringExtra("manifestPath");
				String info = data.getStringExtra("path");
				if (null != imagePath && !"".equals(imagePath.trim())) {
					sendDocumentMessage(imagePath, info);
				}
			}
			break;
		case 16:
			if (-1 == resultCode && null != data) {
				Bundle bundle = data.getExtras();
				List<AlbumData> arrayList = bundle
						.getParcelableArrayList("datas");
				for (AlbumData albumData : arrayList) {
					String videoPath = albumData.messagePath;
					if (videoPath != null) {
						// Albums send type 2 with a thumbnail and a size read from the source
						// file, while case 7 sends videos as type 1 with no thumbnail.
						sendAlbumItem(videoPath, (int)FileUtils.getFileSize(albumData.sourcePath), 2, albumData.thumbPath);
					}
				}
			}
			break;
		case 17:
			if (null != data) {
				String backPath = data
						.getStringExtra("bgPath");
				if (backPath != null && !"".equals(backPath)) {
					// The layout is set up before the new path is stored, and only then are the
					// tips shown. The result code is not checked here.
					setupLayout(bottomLayout3);
					ChatBackgroundLoader.backgroundPath = backPath;
					showChatTips();
				}
			}
			break;
		case 18:
			if ((RESULT_OK == resultCode) && (null != data)) {
				String circleName = data
						.getStringExtra("circleName");
				// A blank name keeps the current title; "exit_ok" closes the chat.
				if (!DateTextUtil.isEmpty(circleName)) {
					headerText.setText(circleName);
				}
				String exitResult = data
						.getStringExtra("exit_result");
				if (!DateTextUtil.isEmpty(exitResult)
						&& exitResult
								.equals("exit_ok")) {
					ChatListViewActivity.this.finish();
				}
			}
			break;
		case 19:
			if ((RESULT_OK == resultCode) && (null != data)) {
				PrivatePhoneItemOfMine phoneItem = (PhoneBean) data.getParcelableExtra("phone_item");
				pendingIntent = new Intent(ChatListViewActivity.this,
						PrivateCallActivity.class);
				pendingIntent.putExtra("phoneNumber", groupId2);
				pendingIntent.putExtra("targetCountryCode",
						PhoneNumbers.getRegionCode(groupId2));
				pendingIntent.putExtra("localNumber", phoneItem.phoneNumber);
				pendingIntent.putExtra("localCountryCode",
						String.valueOf(phoneItem.countryCode));
				startActivity(pendingIntent);
			}
			break;
		case 20:
			if (RESULT_OK == resultCode) {
				if (null != rightMenuLayout) {
					// The menu is opened first, then the lock is clicked.
					rightMenuLayout.performClick();
				}
				if (null != lockImage) {
					lockImage.performClick();
				}
			}
			break;
		case 21:
			if ((RESULT_OK == resultCode) && (null != data)) {
				String inviteString = data
						.getStringExtra("invite_string");
				if ((!DateTextUtil.isEmpty(inviteString))
						&& (null != inputEditText)) {
					if (null != rightMenuLayout) {
						// The menu is opened before the text is inserted, and the cursor is put at
						// its end.
						rightMenuLayout.performClick();
					}
					inputEditText.setText(inviteString);
					inputEditText.setSelection(inviteString.length());
				}
			}
			break;
		case 22:
			if ((RESULT_OK == resultCode) && (null != data)) {
				// Missing extras default to level 0 and time 0.
				lastLockLevel = data.getIntExtra("lockLevel", 0);
				lastLockTime = data.getIntExtra("lockTimeChoose", 0);
				updateLockIcon();
			}
			break;
		case 23:
			if ((RESULT_OK == resultCode) && (null != data)) {
				String alias = data
						.getStringExtra("friendAliasName");
				if (!DateTextUtil.isEmpty(alias)) {
					displayName = alias;
					updateTitleText();
				}
			}
			break;
		case 24:
			if (RESULT_OK == resultCode) {
				// The flag is cleared before the top bar and session are rebuilt.
				isRefreshing = false;
				updateTopBarLayout(true);
				initChatSession();
			}
			break;
		default:
			break;
		}
	}
}
