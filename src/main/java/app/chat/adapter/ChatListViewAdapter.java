/*
 * Binds a list of chat messages into recycled rows of one layout that holds a send half, a receive
 * half, a centered middle block and a time line, and picks the half from each message's isSelf
 * value. getView inflates or reuses a row, resets its listeners, tags and checkbox, and shows or
 * hides the time line. It then runs a fixed chain of reset, status and layout helpers before a
 * type-specific binder fills in the content; several helpers read visibility that earlier ones
 * set, so their order matters. Shared state includes per-id download progress, the
 * selected-message map, the pending-save and search-hit lists, the activity's voice player and the
 * activity's static read-timer and read-flag sets. For received unread messages it posts Handler
 * messages, what 22 to report reading and what 26 for a timed self-destruct, each carrying the row
 * view and the message.
 */
package app.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.AppState;
import app.chat.ChatGroupMessageEntry;
import app.chat.crypto.ChatFilePaths;
import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.EmoticonUtils;
import app.chat.emoticon.IndexFinder;
import app.chat.emoticon.NameFormatter;
import app.chat.emoticon.VcardCodec;
import chat.gift.GiftMessageSender;
import app.chat.listview.status.MessageStatusUpdater;
import chat.search.ChatSearchNavigator;
import app.chat.sticker.StickerImageLoader;
import k.a.a.l.e.t.touch.ClickableLinkMovement;
import k.a.a.l.e.t.touch.UnreadMessageHelper;
import app.chat.type.MessageTypes;
import app.chat.voice.VoiceItemRenderer;
import app.chat.voice.VoicePlaybackState;
import app.contact.data.Contact;
import app.model.net.AppPaths;
import app.core.callback.LocalCrypto;
import app.core.contact.FriendNameResolver;
import app.core.image.EncryptedBitmapDecoder;
import app.core.message.timer.MessageTimerCalculator;
import app.core.settings.ChatTextSettings;
import app.group.session.FriendManager;
import app.image.loader.ImageLoader;
import app.photo.FileUtil;
import app.photo.StickerDownloadTask;
import app.syvevia.ui.SyveViaUtils;
import app.util.BitmapUtils;
import app.util.FriendPhotoLoader;
import app.util.Logger;
import app.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.view.AnimatedImageView;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;
import ws.cysano.sentry.R;

/**
 * Keeps pixel sizes derived once from viewWidth and dimension resources, plus mutable display
 * state (select mode, all-selected flag, search and save lists) that getView reads on every bind.
 * A change to that state only shows once the rows are bound again.
 */
public class ChatListViewAdapter extends BaseAdapter {
	/**
	 * Taken from the AppState singleton when the class loads; the constructor reads the current
	 * user id and the friend manager from it.
	 */
	public static AppState appSettings = AppState.getInstance();
	/**
	 * Static, so all adapter instances share one map keyed by message id. In this class
	 * applySendMedia only reads it, to decide whether an outgoing type 5 item shows its
	 * sendProgress bar instead of the play icon.
	 */
	public static Map<Long, Integer> sharedProgress = new HashMap<Long, Integer>();
	public int marginSmall;
	public int marginMedium;
	public int bubbleWidthWide;
	public int bubbleWidthNarrow;
	public int middleMsgHeight;
	public int editStatusMarginLeft;
	public String filterText;
	public String keyword;
	public boolean selectMode;
	/**
	 * Replaced by a new VcardCodec at the start of every getView. The contact binders read its
	 * imageBytes right after importVcard, so the codec also carries the decoded card photo between
	 * those two calls.
	 */
	public VcardCodec contactResolver;
	public final int textSizeSmall;
	public final int textSizeLarge;
	public EncryptedBitmapDecoder imageLoader;
	/**
	 * Progress keyed by message id for this adapter. A present key, even one holding null, makes
	 * received types 2, 5, 61 and 3 and outgoing items show a progress bar; a null value is drawn
	 * as 0.
	 */
	public Map<Long, Integer> downloadProgress;
	/**
	 * When true, every row's checkbox is checked whatever selectedMessages holds.
	 */
	public boolean allSelected;
	/**
	 * Scanned one by one in showSaveBackHint; a matching id shows the "request save back" text on
	 * the outgoing row.
	 */
	public List<Long> pendingSaveIds;
	/**
	 * Scanned by showSearchNextHint and showSaveBackHint; a matching id shows a "search next"
	 * button, but only while the activity's searcher holds two or more results.
	 */
	public List<Long> searchHitIds;
	public CompoundButton.OnCheckedChangeListener checkedChangeListener;
	public ChatListViewActivity activity;
	public List<ChatGroupMessage> messages;
	public LayoutInflater inflater;
	/**
	 * Keyed by message id; getView checks a row's box when its id maps to a non-null entry.
	 * setSelectedMessages swaps the whole map.
	 */
	public ConcurrentHashMap<Long, ChatGroupMessage> selectedMessages;
	/**
	 * Receives what 22 and what 26 messages from getView; each carries the row view in obj and the
	 * message under the "cgm" key of its data bundle.
	 */
	public Handler handler;
	/**
	 * One listener is attached to every clickable child; it can tell which message was tapped from
	 * the tag getView puts on each view.
	 */
	public View.OnClickListener clickListener;
	public View.OnLongClickListener longClickListener;
	/**
	 * Modes 1, 2 and 3 show sender names, avatars and circle bubble backgrounds; 2 and 3 also load
	 * pictures through encryptedImageLoader; 0 and 9 use the lock-time deletion notice; 9 and 10
	 * skip the default bottom frame, and in those two modes a received type 106 shows a fixed
	 * text.
	 */
	public int chatMode;
	public int viewWidth;
	public int listType;
	public int paddingSmall;
	public int paddingMedium;
	public int imageWidth;
	public int noteWidth;
	public int contentWidth;
	public int sideMargin;
	public int innerMargin;
	/**
	 * The current user id, passed to every EncryptedBitmapDecoder call and written into the
	 * decode-failure log line.
	 */
	public int authorityId;
	public KexinApp app;
	public StickerImageLoader stickerDisplay;
	public FriendManager friendRepository;
	public FriendPhotoLoader avatarLoader;
	/**
	 * Pixel size of space_8, used as a bubble's top margin when the time line above it is visible
	 * and as the checkbox's right margin.
	 */
	public int space8;
	public ImageLoader encryptedImageLoader;

	/**
	 * Stores the collaborators, then derives pixel widths from viewWidth by fixed fractions.
	 * initDimensions runs last because it reads resources through the activity assigned here.
	 */
	public ChatListViewAdapter(ChatListViewActivity activity, List<ChatGroupMessage> messages, Handler handler,
					   View.OnClickListener clickListener, int chatMode, int viewWidth, int listType,
					   View.OnLongClickListener longClickListener, KexinApp app,
					   StickerImageLoader stickerDisplay) {
		this.textSizeSmall = 14;
		this.textSizeLarge = 21;
		this.imageLoader = new EncryptedBitmapDecoder();
		this.downloadProgress = new HashMap<Long, Integer>();
		this.allSelected = false;
		this.pendingSaveIds = new ArrayList<Long>();
		this.searchHitIds = new ArrayList<Long>();
		this.checkedChangeListener = new SelectCheckListener(this);
		this.activity = activity;
		this.messages = messages;
		this.inflater = LayoutInflater.from(this.activity);
		this.selectedMessages = new ConcurrentHashMap<Long, ChatGroupMessage>();
		this.handler = handler;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.chatMode = chatMode;
		this.viewWidth = viewWidth;
		this.listType = listType;
		// Each width truncates toward zero after the float multiply: a viewWidth of 1000 gives
		// paddingSmall 25, paddingMedium 70, imageWidth 416, noteWidth and contentWidth 583, and
		// sideMargin 18.
		int width = this.viewWidth;
		this.paddingSmall = (int) (width * 0.025f);
		this.paddingMedium = (int) (width * 0.07083333f);
		this.imageWidth = (int) (width * 0.41666666f);
		this.noteWidth = (int) (width * 0.5833333f);
		this.contentWidth = (int) (width * 0.5833333f);
		this.sideMargin = (int) (width * 0.01875f);
		// innerMargin copies sideMargin; the bubble and frame helpers below read sideMargin.
		this.innerMargin = sideMargin;
		// Read once here; every image decode in this adapter uses this value.
		this.authorityId = appSettings.getUserId();
		this.app = app;
		this.stickerDisplay = stickerDisplay;
		friendRepository = appSettings.getFriends();
		// Loads friend photos by photo id, with contact_friend_bg as its placeholder.
		avatarLoader = new FriendPhotoLoader(this.activity, R.drawable.contact_friend_bg);
		space8 = this.activity.getResources().getDimensionPixelSize(R.dimen.space_8);
		encryptedImageLoader = ImageLoader.getInstance(activity);

		// Needs this.activity to be assigned already, which is why it is the last step.
		initDimensions();
	}

	/**
	 * Static accessors that take the adapter as an argument, so helper classes can reach its
	 * activity, its selection map and its handler.
	 */
	public static ChatListViewActivity getActivity(ChatListViewAdapter adapter) {
		return adapter.activity;
	}

	public static ConcurrentHashMap getSelectedMessages(ChatListViewAdapter adapter) {
		return adapter.selectedMessages;
	}

	public static Handler getHandler(ChatListViewAdapter adapter) {
		return adapter.handler;
	}

	/**
	 * Lays out the centered "request save" message area of a received item.
	 */
	public final void layoutMiddleMessage(ChatGroupMessage msg, ChatMessageHolder holder) {
		// Types 2 and 5 share the picture block; 60, 61 and 18 each size their own block. Every
		// branch hangs middleMessageText below its block and hides the other blocks, so a recycled
		// row shows only one. Other types change no layout here.
		int msgType = msg.messageType;
		if (2 != msgType && 5 != msgType) {
			if (60 == msgType) {
				int noteWidth = activity.getResources()
						.getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_img_relativelayout_width);
				activity.getResources().getDimensionPixelSize(R.dimen.space_40);
				RelativeLayout.LayoutParams noteParams = new RelativeLayout.LayoutParams(noteWidth,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				holder.redPacketLayout.setLayoutParams(noteParams);
				RelativeLayout.LayoutParams timeNameParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				timeNameParams.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_middle_message_note_relativelayout);
				timeNameParams.setMargins(0, activity.getResources()
						.getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_textview_maginTop), 0, 0);
				timeNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.middleMessageText.setLayoutParams(timeNameParams);
				holder.headerLayout.setVisibility(View.GONE);
				holder.redPacketLayout.setVisibility(View.VISIBLE);
				holder.selectLayout.setVisibility(View.GONE);
				holder.holderLayout.setVisibility(View.GONE);
			} else if (61 == msgType) {
				int recalledMessageWidth = activity.getResources()
						.getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_img_relativelayout_width);
				int recalledMessageHeight = activity.getResources().getDimensionPixelSize(R.dimen.space_40);
				RelativeLayout.LayoutParams ryParams = new RelativeLayout.LayoutParams(recalledMessageWidth,
						recalledMessageHeight);
				holder.selectLayout.setLayoutParams(ryParams);
				RelativeLayout.LayoutParams timeNameParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				timeNameParams.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_middle_message_document_relativelayout);
				timeNameParams.setMargins(0, activity.getResources()
						.getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_textview_maginTop), 0, 0);
				timeNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.middleMessageText.setLayoutParams(timeNameParams);
				holder.headerLayout.setVisibility(View.GONE);
				holder.redPacketLayout.setVisibility(View.GONE);
				holder.selectLayout.setVisibility(View.VISIBLE);
				holder.holderLayout.setVisibility(View.GONE);
			} else if (18 == msgType) {
				activity.getResources()
						.getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_img_relativelayout_width);
				int recalledLength = activity.getResources().getDimensionPixelSize(R.dimen.space_40);
				RelativeLayout.LayoutParams ryParams = 3 == msg.requestSaveFlag
						? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, recalledLength)
						: new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, recalledLength);
				holder.holderLayout.setLayoutParams(ryParams);
				RelativeLayout.LayoutParams timeNameParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				timeNameParams.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_middle_message_talk_relativelayout);
				timeNameParams.setMargins(0, activity.getResources()
						.getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_textview_maginTop), 0, 0);
				timeNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				holder.middleMessageText.setLayoutParams(timeNameParams);
				holder.headerLayout.setVisibility(View.GONE);
				holder.redPacketLayout.setVisibility(View.GONE);
				holder.selectLayout.setVisibility(View.GONE);
				holder.holderLayout.setVisibility(View.VISIBLE);
				holder.animatedImage.setVisibility(View.GONE);
				holder.menuButton.setVisibility(View.GONE);
			}
		} else {
			// Type 5 shows the duration strip and the play icon over the picture; type 2 hides
			// them, because a recycled row may still show them from a video.
			if (5 == msg.messageType) {
				holder.bodyLayout.setVisibility(View.VISIBLE);
				holder.forwardIcon.setVisibility(View.VISIBLE);
			} else {
				holder.bodyLayout.setVisibility(View.GONE);
				holder.forwardIcon.setVisibility(View.GONE);
			}
			// Width and height both come from space_160, which gives a square picture frame
			// centered in the middle block.
			int videoWidth = activity.getResources().getDimensionPixelSize(R.dimen.space_160);
			int videoHeight = activity.getResources().getDimensionPixelSize(R.dimen.space_160);
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
			videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.headerLayout.setLayoutParams(videoParams);
			RelativeLayout.LayoutParams timeNameParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			timeNameParams.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_middle_message_img_relativelayout);
			timeNameParams.setMargins(0, activity.getResources()
					.getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_textview_maginTop), 0, 0);
			timeNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.middleMessageText.setLayoutParams(timeNameParams);
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.redPacketLayout.setVisibility(View.GONE);
			holder.selectLayout.setVisibility(View.GONE);
			holder.holderLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes "deleted" plus the clock time of lockBeginTime into the send bottom area and shows
	 * the trash icon; an empty lockBeginTime leaves the row unchanged.
	 */
	public final void showLockedNotice(ChatGroupMessage msg, ChatMessageHolder holder) {
		if (!StringUtil.isEmpty(msg.lockBeginTime)) {
			String msgDate = DateUtils2.formatEpochSeconds(msg.lockBeginTime);
			String shortTime = DateUtils2.formatClockTime(activity, msgDate);
			updateSendBottomState(msg, activity.getString(R.string.Key_6049_deleted) + " " + shortTime, holder);
			holder.mediaThumb.setVisibility(View.VISIBLE);
		}
	}

	public final void showDeleteCountNotice(ChatGroupMessage item, ChatMessageHolder holder) {
		// The count is capped at chatterCount: deleteCount 5 with chatterCount 3 reads "(3/3)",
		// while 2 of 3 reads "(2/3)".
		String receipts = item.deleteCount <= activity.chatterCount
				? "(" + item.deleteCount + "/" + activity.chatterCount + ")"
				: "(" + activity.chatterCount + "/" + activity.chatterCount + ")";
		updateSendBottomState(item, activity.getString(R.string.chat_delete) + receipts, holder);
		holder.mediaThumb.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the text and the icon first, because a recycled row may still carry a failure icon or
	 * an unread mark from another message.
	 */
	public final void updateReceiveStatusText(ChatGroupMessage msg, ChatMessageHolder holder) {
		holder.systemSubText.setVisibility(View.GONE);
		holder.systemSubText.setCompoundDrawables(null, null, null, null);
		// Flag 10 is checked before the type, so a type 102 item waiting for a save answer shows
		// the request text, not its download state.
		if (10 == msg.requestSaveFlag) {
			holder.systemSubText.setVisibility(View.VISIBLE);
			holder.systemSubText.setTextColor(activity.getResources().getColor(R.color.red));
			holder.systemSubText.setText(R.string.chat_item_request_save_sent);
		} else if (102 == msg.messageType) {
			holder.systemSubText.setVisibility(View.VISIBLE);
			// Both fields at -12 hides the line; fileProgress -10 shows red failure text with a
			// space_17 icon and makes the line tappable; any other value shows "loading".
			if (-12 == msg.fileProgress && -12 == msg.messageHigh) {
				holder.systemSubText.setVisibility(View.GONE);
			} else if (-10 == msg.fileProgress) {
				holder.systemSubText.setTextColor(activity.getResources().getColor(R.color.red));
				holder.systemSubText.setText(R.string.syvevia_download_fail);
				Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_fail);
				int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.space_17);
				drawable.setBounds(0, 0, iconSize, iconSize);
				holder.systemSubText.setCompoundDrawables(drawable, null, null, null);
				// The tap goes to the shared click listener, which finds the message through the
				// tag getView set on systemSubText.
				holder.systemSubText.setOnClickListener(clickListener);
			} else {
				holder.systemSubText.setTextColor(activity.getResources().getColor(R.color.red));
				holder.systemSubText.setText(R.string.loading);
			}
		}
	}

	/**
	 * Does nothing unless the activity's search has two or more results; then a received row whose
	 * id is in searchHitIds shows its "search next" button.
	 */
	public final void showSearchNextHint(ChatGroupMessage msg, ChatMessageHolder holder) {
		if (isSearchInactive()) {
			return;
		}
		for (Long id : searchHitIds) {
			if (id.longValue() == msg.id) {
				holder.mentionButton.setVisibility(View.VISIBLE);
				holder.mentionButton.setText(R.string.chat_item_search_next);
				break;
			}
		}
	}

	/**
	 * Switches a received row between the normal bubble and the centered middle block. Any
	 * requestSaveFlag other than 0 and 10 takes the middle block, which getView then fills through
	 * layoutMiddleMessage and bindMiddleMessage.
	 */
	public final void updateReceiveLayout(ChatGroupMessage msg, ChatMessageHolder holder) {
		holder.stickerLayout.setVisibility(View.VISIBLE);
		holder.rootLayout.setVisibility(View.GONE);
		int requestSaveFlag = msg.requestSaveFlag;
		if (requestSaveFlag != 0 && 10 != requestSaveFlag) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			int recallPhotoFlag = msg.requestSaveFlag;
			// Flag -1 shows the ignore and agree pair with its divider and no save button; flag 3
			// on a type 18 item shows only the save button; other flags hide the bottom button
			// strip.
			if (-1 == recallPhotoFlag) {
				holder.stickerFrame.setVisibility(View.VISIBLE);
				setSaveButtonsVisible(holder, true);
				setSaveButtonVisible(holder, false);
			} else if (3 == recallPhotoFlag && 18 == msg.messageType) {
				holder.stickerFrame.setVisibility(View.VISIBLE);
				setSaveButtonsVisible(holder, false);
				setSaveButtonVisible(holder, true);
			} else {
				holder.stickerFrame.setVisibility(View.GONE);
			}
			holder.voiceLayout.setVisibility(View.GONE);
			holder.videoPlayLayout.setVisibility(View.GONE);
			holder.audioLayout.setVisibility(View.VISIBLE);
		} else {
			// Notice types (11, 101, 105, 150, 190, 191 and those MessageTypes.isSystemType
			// accepts) use the middle block's notice area; every other type shows the normal
			// bubble and returns early.
			int msgType = msg.messageType;
			if (11 != msgType && 101 != msgType && 105 != msgType && 150 != msgType
					&& !MessageTypes.isSystemType(msgType)) {
				if (190 != msgType && 191 != msgType) {
					holder.imageLayout.setVisibility(View.GONE);
					holder.voiceLayout.setVisibility(View.VISIBLE);
					return;
				}
			}
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.stickerFrame.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);
			holder.videoPlayLayout.setVisibility(View.VISIBLE);
			holder.audioLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Text, notice and types 0, 9, 100, 101, 102 and 105 are skipped. Voice types 18 and 104 get
	 * their receipt and voice-mail button only once msg.message is non-empty; the rest show the
	 * unread mark when isReadedFlag is -2.
	 */
	public final void updateUnreadMark(ChatGroupMessage msg, ChatMessageHolder holder) {
		int msgType = msg.messageType;
		if (msgType != 0 && msgType != 9 && msgType != 11 && 100 != msgType && msgType != 101 && 105 != msgType
				&& msgType != 102 && 150 != msgType && !MessageTypes.isSystemType(msgType)) {
			if (190 != msgType && 191 != msgType) {
				if (18 != msgType && 104 != msgType) {
					if (-2 == msg.isReadedFlag) {
						applyUnreadMark(msg, holder, activity);
					}
				} else if (!StringUtil.isEmpty(msg.message)) {
					showReadReceipt(msg, holder);
					showVoiceMailButton(msg, holder);
				}
				// Type 106 also shows replyButton while the activity's callBar is on screen.
				if (106 == msg.messageType && activity.callBar.getVisibility() == View.VISIBLE) {
					holder.replyButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * A type 104 item with no message path yet shows the animated download image.
	 */
	public final void showTalkDownload(ChatGroupMessage item, ChatMessageHolder holder) {
		if (104 == item.messageType && StringUtil.isEmpty(item.message)) {
			holder.animatedImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets download progress for received types 2, 5 and 61 and the secondButton state for type 3.
	 * hideAllReceiveViews runs earlier in getView and hides loadingBar and secondButton, so this
	 * step only turns them on.
	 */
	public final void updateProgress(ChatGroupMessage item, ChatMessageHolder holder) {
		showTalkDownload(item, holder);
		int msgType = item.messageType;
		if (msgType == 2 || msgType == 5 || 61 == msgType) {
			if (downloadProgress.containsKey(item.id)) {
				holder.systemSubText.setVisibility(View.GONE);
				holder.loadingBar.setVisibility(View.VISIBLE);
				// A key holding null is drawn as progress 0 instead of failing on unboxing.
				holder.loadingBar.setProgress(downloadProgress.get(item.id) != null ? downloadProgress.get(item.id).intValue() : 0);
			} else if (item.messageType == 5) {
				holder.fileIcon.setVisibility(View.VISIBLE);
			}
		}
		// fileProgress -2 gives the direction background and a button that is tappable outside
		// select mode; any other value gives the normal background with taps off, plus the
		// progress bar when a progress entry exists.
		if (item.messageType == 3) {
			if (item.fileProgress == -2) {
				holder.secondButton.setVisibility(View.VISIBLE);
				holder.secondButton.setBackgroundResource(R.drawable.chat_position_direction_btn);
				if (selectMode) {
					holder.secondButton.setClickable(false);
				} else {
					holder.secondButton.setClickable(true);
				}
			} else {
				holder.secondButton.setVisibility(View.VISIBLE);
				holder.secondButton.setBackgroundResource(R.drawable.chat_receive_position_normal);
				holder.secondButton.setClickable(false);
				if (downloadProgress.containsKey(item.id)) {
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.systemSubText.setVisibility(View.GONE);
					holder.loadingBar.setProgress(downloadProgress.get(item.id) != null ? downloadProgress.get(item.id).intValue() : 0);
				}
			}
		}
	}

	/**
	 * The first loop shows the "request save back" text when the id is in pendingSaveIds. The
	 * search part then returns early unless the search has two or more results.
	 */
	public final void showSaveBackHint(ChatGroupMessage msg, ChatMessageHolder holder) {
		for (Long id : pendingSaveIds) {
			if (id.longValue() == msg.id) {
				holder.summaryText.setVisibility(View.VISIBLE);
				holder.summaryText.setText(R.string.chat_item_request_save_back);
				break;
			}
		}
		if (isSearchInactive()) {
			return;
		}
		for (Long id : searchHitIds) {
			if (id.longValue() == msg.id) {
				holder.searchButton.setVisibility(View.VISIBLE);
				holder.searchButton.setText(R.string.chat_item_search_next);
				break;
			}
		}
	}

	/**
	 * message status icon show and hide flag
	 */
	public final void updateDeliveryStatus(ChatGroupMessage msg, ChatMessageHolder holder) {
		// isReadedFlag 5 skips this first block; 3 shows the progress bar except for types 0, 18
		// and 61; 10 and 12 show progress or "sending"; 0 and 11 show a failure line.
		// showProgressBar runs before updateSendBottomState, which hides the bottom frames
		// whenever forwardProgress is visible.
		int isReadedFlag = msg.isReadedFlag;
		if (5 != isReadedFlag) {
			if (3 == isReadedFlag) {
				int msgType = msg.messageType;
				if (msgType != 0 && 18 != msgType && 61 != msgType) {
					showProgressBar(msg, holder);
				}
			} else if (10 != isReadedFlag && 12 != isReadedFlag) {
				// Reached for flags other than 3, 5, 10 and 12; only 0 and 11 write anything.
				if (isReadedFlag != 0 && 11 != isReadedFlag) {
					if (4 == isReadedFlag) {
						int msgType = msg.messageType;
					}
				} else {
					int msgType = msg.messageType;
					if (100 != msgType && 102 != msgType && 103 != msgType) {
						// Types 100, 102 and 103 read "sent failed" and all others "deliver
						// failed"; applyStatusText then colors the 100/102/103 text red and leaves
						// the rest grey.
						showSendBottom(msg, activity.getString(R.string.chat_sender_item_left_deliver_failed), holder);
					} else {
						showSendBottom(msg, activity.getString(R.string.msg_sent_failed), holder);
					}
				}
			} else {
				// Flags 10 and 12 show the progress bar for most types, and "sending" text for
				// 100, 102 and 103.
				int msgType = msg.messageType;
				if (msgType != 0 && 18 != msgType && 100 != msgType && 102 != msgType && 103 != msgType) {
					showProgressBar(msg, holder);
				}
				if (100 == msgType || 102 == msgType || 103 == msgType) {
					updateSendBottomState(msg, activity.getString(R.string.pn_chat_bottom_sending), holder);
				}
			}
		}
		// If no step above opened the bottom-3 area, the default bottom-1 frame is shown, except
		// in modes 9 and 10.
		if (View.GONE == holder.mediaBottomLayout.getVisibility()) {
			int mode = this.chatMode;
			if (9 != mode && 10 != mode) {
				holder.editFrame.setVisibility(View.VISIBLE);
			}
		}
		// lockLevel 1 counts down from lockBeginTime and lockTime, 2 reports a remote deletion or
		// a recall attempt, and 3 and 0 fall through to the read receipt below; any other level
		// stops here.
		int lockLevel = msg.lockLevel;
		if (lockLevel != 0) {
			if (lockLevel == 1) {
				String lockBeginTime = msg.lockBeginTime;
				if (lockBeginTime != null && !"".equals(lockBeginTime)) {
					if (msg.isDeleteFromRemote == 1) {
						showRemoteDeleteNotice(msg, holder);
						return;
					}
					if (!StringUtil.isEmpty(msg.lockBeginTime) && !StringUtil.isEmpty(msg.lockTime)) {
						// A negative minDiff becomes a countdown of -minDiff: with minDiff -30 the
						// text comes from formatDeleteCountdown(30). Lock times 10080 and 43200 go
						// to showReadTimeStatus instead, which weighs minDiff against half the
						// lock time.
						int minDiff = DateUtils2.minutesRemaining(DateUtils2.formatEpochSecondsFull(msg.lockBeginTime),
								msg.lockTime);
						if (minDiff < 0) {
							if (!String.valueOf(10080).equals(msg.lockTime)
									&& !String.valueOf(43200).equals(msg.lockTime)) {
								holder.mediaThumb.setVisibility(View.VISIBLE);
								updateSendBottomState(msg, DateUtils2.formatDeleteCountdown(-minDiff, activity), holder);
								return;
							}
							showReadTimeStatus(minDiff, msg.lockTime, msg, holder);
							return;
						}
						// A minDiff of zero or more shows the recall-attempt text with the trash
						// icon.
						holder.mediaThumb.setVisibility(View.VISIBLE);
						updateSendBottomState(msg, activity.getString(R.string.chat_status_trying_recall_message), holder);
						return;
					}
				}
				// Lock level 1 without lockBeginTime or lockTime leaves the bottom area as the
				// steps above set it.
				return;
			}
			if (lockLevel == 2) {
				int isDeleteFromRemote = msg.isDeleteFromRemote;
				if (isDeleteFromRemote == 1) {
					showRemoteDeleteNotice(msg, holder);
					return;
				}
				// Continues only when isDeleteFromRemote is -1, or when it is 0 and isReadedFlag
				// is 4; both cases show the recall-attempt text.
				if (isDeleteFromRemote != -1 && (isDeleteFromRemote != 0 || msg.isReadedFlag != 4)) {
					return;
				}
				updateSendBottomState(msg, activity.getString(R.string.chat_status_trying_recall_message), holder);
				return;
			}
			if (lockLevel != 3) {
				return;
			}
		}
		// A message that is not deleted and has deliverConfirm 1 shows its read time;
		// isDeleteFromRemote 1 shows the deletion notice; -1 shows the recall attempt.
		if (msg.isDeleteFromRemote == 0 && msg.deliverConfirm == 1) {
			showReadStatus(msg, holder);
		} else {
			int isDeleteFromRemote = msg.isDeleteFromRemote;
			if (isDeleteFromRemote == 1) {
				showRemoteDeleteNotice(msg, holder);
			} else if (isDeleteFromRemote == -1) {
				updateSendBottomState(msg, activity.getString(R.string.chat_status_trying_recall_message), holder);
			}
		}
	}

	/**
	 * When this message is the one loaded in the voice player (the player's startTime equals its
	 * id), the row shows the speaker button and audio route instead of the read state.
	 */
	public final void updateReadCount(ChatGroupMessage msgItem, ChatMessageHolder holder) {
		if (this.activity.voicePlayer.startTime != msgItem.id) {
			int readedFlag = msgItem.isReadedFlag;
			if (3 == readedFlag) {
				if (6 != msgItem.messageType) {
					holder.timeLabel.setVisibility(View.VISIBLE);
					holder.timeLabel.setText(R.string.chat_unread);
				}
			} else if (4 == readedFlag && chatMode != 0 && msgItem.readedCount > 0) {
				// The count is capped at chatterCount, as in showDeleteCountNotice: 7 reads among
				// 5 chatters shows "(5/5)". It needs a non-zero chat mode and at least one read.
				holder.timeLabel.setVisibility(View.VISIBLE);
				String receipts = msgItem.readedCount <= this.activity.chatterCount
						? "(" + msgItem.readedCount + "/" + this.activity.chatterCount + ")"
						: "(" + this.activity.chatterCount + "/" + this.activity.chatterCount + ")";
				holder.timeLabel.setText(this.activity.getString(R.string.chat_read) + receipts);
			}
			// Runs after the count text so MessageStatusUpdater can adjust the same row for the
			// message state.
			MessageStatusUpdater.applyMessageState(msgItem, holder, this.activity);
		} else {
			// The read label is hidden so it does not compete with the speaker button in the same
			// spot.
			holder.timeLabel.setVisibility(View.GONE);
			holder.systemButton.setVisibility(View.VISIBLE);
			ChatListViewActivity activity = this.activity;
			VoiceItemRenderer.renderAudioRoute(holder, activity.voicePlayer, msgItem, activity);
		}
	}

	/**
	 * Shows one content container for an outgoing row, by view id: send_message text for 0, 9 and
	 * 100; img_framelayout for 2, 3, 17, 102 and 103; contact_layout for 4; viedo_framelayout for
	 * 5; gift_layout for 6; talk_layout for 18; note_layout for 60; document_layout for 61. Other
	 * types return without changing the containers.
	 */
	public final void updateTypeVisibility(ChatGroupMessage msg, ChatMessageHolder holder) {
		int msgType = msg.messageType;
		if (msgType != 0 && msgType != 9 && msgType != 100) {
			if (msgType != 2 && msgType != 3) {
				if (msgType == 4) {
					holder.contentText.setVisibility(View.GONE);
					holder.checkLayout.setVisibility(View.GONE);
					holder.topLayout.setVisibility(View.GONE);
					holder.mentionLayout.setVisibility(View.VISIBLE);
					holder.systemBodyLayout.setVisibility(View.GONE);
					holder.receiveLayout.setVisibility(View.GONE);
					holder.fileLayout.setVisibility(View.GONE);
					holder.videoLayout.setVisibility(View.GONE);
					return;
				}
				if (msgType == 5) {
					holder.contentText.setVisibility(View.GONE);
					holder.checkLayout.setVisibility(View.GONE);
					holder.topLayout.setVisibility(View.VISIBLE);
					holder.mentionLayout.setVisibility(View.GONE);
					holder.systemBodyLayout.setVisibility(View.GONE);
					holder.receiveLayout.setVisibility(View.GONE);
					holder.fileLayout.setVisibility(View.GONE);
					holder.videoLayout.setVisibility(View.GONE);
					return;
				}
				if (msgType == 6) {
					holder.contentText.setVisibility(View.GONE);
					holder.checkLayout.setVisibility(View.GONE);
					holder.topLayout.setVisibility(View.GONE);
					holder.mentionLayout.setVisibility(View.GONE);
					holder.systemBodyLayout.setVisibility(View.GONE);
					holder.receiveLayout.setVisibility(View.GONE);
					holder.videoLayout.setVisibility(View.VISIBLE);
					holder.fileLayout.setVisibility(View.GONE);
					return;
				}
				if (msgType != 17) {
					if (msgType == 18) {
						holder.contentText.setVisibility(View.GONE);
						holder.checkLayout.setVisibility(View.GONE);
						holder.topLayout.setVisibility(View.GONE);
						holder.mentionLayout.setVisibility(View.GONE);
						holder.systemBodyLayout.setVisibility(View.VISIBLE);
						holder.receiveLayout.setVisibility(View.GONE);
						holder.fileLayout.setVisibility(View.GONE);
						holder.videoLayout.setVisibility(View.GONE);
						return;
					}
					if (msgType == 60) {
						holder.contentText.setVisibility(View.GONE);
						holder.checkLayout.setVisibility(View.GONE);
						holder.topLayout.setVisibility(View.GONE);
						holder.mentionLayout.setVisibility(View.GONE);
						holder.systemBodyLayout.setVisibility(View.GONE);
						holder.receiveLayout.setVisibility(View.VISIBLE);
						holder.videoLayout.setVisibility(View.GONE);
						holder.fileLayout.setVisibility(View.GONE);
						return;
					}
					if (msgType == 61) {
						holder.contentText.setVisibility(View.GONE);
						holder.checkLayout.setVisibility(View.GONE);
						holder.topLayout.setVisibility(View.GONE);
						holder.mentionLayout.setVisibility(View.GONE);
						holder.systemBodyLayout.setVisibility(View.GONE);
						holder.receiveLayout.setVisibility(View.GONE);
						holder.fileLayout.setVisibility(View.VISIBLE);
						holder.videoLayout.setVisibility(View.GONE);
						return;
					}
					if (msgType != 102 && msgType != 103) {
						return;
					}
				}
			}
			// Shared by types 2, 3, 17, 102 and 103, which reach here either directly or through
			// the 17, 102 and 103 fall-through.
			holder.contentText.setVisibility(View.GONE);
			holder.checkLayout.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.GONE);
			holder.mentionLayout.setVisibility(View.GONE);
			holder.systemBodyLayout.setVisibility(View.GONE);
			holder.receiveLayout.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.GONE);
		} else {
			// Text types 0, 9 and 100 show only the text view.
			holder.contentText.setVisibility(View.VISIBLE);
			holder.checkLayout.setVisibility(View.GONE);
			holder.topLayout.setVisibility(View.GONE);
			holder.mentionLayout.setVisibility(View.GONE);
			holder.systemBodyLayout.setVisibility(View.GONE);
			holder.receiveLayout.setVisibility(View.GONE);
			holder.fileLayout.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * albumLevel 1 shows the layout bound to the secure overlay id over the picture; any other
	 * value hides it.
	 */
	public final void updateAlbumIcon(ChatGroupMessage msg, ChatMessageHolder holder) {
		if (1 == msg.albumLevel) {
			holder.highlightLayout.setVisibility(View.VISIBLE);
		} else {
			holder.highlightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Modes 0 and 9 show the deletion time; every other mode shows the capped delete count.
	 */
	public final void showRemoteDeleteNotice(ChatGroupMessage item, ChatMessageHolder holder) {
		int mode = this.chatMode;
		if (mode != 0 && 9 != mode) {
			showDeleteCountNotice(item, holder);
		} else {
			showLockedNotice(item, holder);
		}
	}

	/**
	 * Does nothing unless downloadProgress has this id. Types 4 and 60 only reopen the bottom-1
	 * frame and hide the cancel button and the bar; other types show the action button, the bar
	 * and the bottom-3 area, and hide timeLabel.
	 */
	public final void showProgressBar(ChatGroupMessage msg, ChatMessageHolder holder) {
		if (downloadProgress.containsKey(msg.id)) {
			int msgType = msg.messageType;
			if (4 != msgType && 60 != msgType) {
				int progress;
				if (downloadProgress.get(msg.id) != null) {
					progress = downloadProgress.get(msg.id).intValue();
				} else {
					progress = 0;
				}
				// A type 5 item at progress 0 keeps its default state, so its bar appears only
				// after the first non-zero update.
				if (progress == 0 && 5 == msg.messageType) {
					return;
				}
				MessageStatusUpdater.showActionButton(msg.messageType, holder, activity);
				holder.forwardProgress.setVisibility(View.VISIBLE);
				// At progress 0 setProgress is skipped, so the bar keeps whatever value it held.
				if (progress != 0) {
					holder.forwardProgress.setProgress(progress);
				}
				holder.timeLabel.setVisibility(View.GONE);
				holder.mediaBottomLayout.setVisibility(View.VISIBLE);
			} else {
				// For types 4 and 60 a progress entry only restores the bottom-1 frame and hides
				// the cancel button and bar.
				holder.editFrame.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.GONE);
				holder.forwardProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Acts only in chat mode 0 and only for isReadedFlag 4: when both times are present it writes
	 * "read" plus the clock time of senderReceivedReceiverReadTime. Flag 3 changes nothing.
	 */
	public final void showReadStatus(ChatGroupMessage msg, ChatMessageHolder holder) {
		if (chatMode == 0) {
			String deliveredTime = msg.senderReceivedTime;
			String readTime = msg.time;
			int isReadedFlag = msg.isReadedFlag;
			if (3 == isReadedFlag) {
				if (deliveredTime != null) {
					"".equals(deliveredTime);
				}
			} else if (4 == isReadedFlag) {
				String requestTime = msg.senderReceivedReceiverReadTime;
				if (!StringUtil.isEmpty(requestTime) && !StringUtil.isEmpty(readTime)) {
					String shortTime = DateUtils2.formatClockTime(activity, requestTime);
					// When more than 5 minutes separate the two times, gift messages (type 6) get
					// no read line; within 5 minutes every type gets it.
					if (DateUtils2.minutesBetween(readTime, requestTime) > 5L) {
						if (!"".equals(requestTime) && requestTime != null && 6 != msg.messageType) {
							updateSendBottomState(msg, activity.getString(R.string.Key_6050_read) + " " + shortTime, holder);
						}
					} else {
						updateSendBottomState(msg, activity.getString(R.string.Key_6050_read) + " " + shortTime, holder);
					}
				}
			}
		}
	}

	/**
	 * Every type except 9 and 100 shows the lock icon; 9 and 100 hide it.
	 */
	public final void bindLockStatus(ChatGroupMessage msg, ChatMessageHolder holder) {
		int lockLevel = msg.lockLevel;
		int msgType = msg.messageType;
		if (18 == msgType) {
			if (0L == msg.fileTimeDuration) {
				updateLockIcon(msg, holder);
			} else if (-2 == msg.fileProgress) {
				updateLockIcon(msg, holder);
			} else {
				updateLockIcon(msg, holder);
			}
		} else if (9 != msgType && 100 != msgType) {
			updateLockIcon(msg, holder);
		} else {
			holder.mediaIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks one of four gray lock drawables for lockLevel 3, 1, 2 and 0; any other level leaves
	 * the icon as it was.
	 */
	public final void updateLockIcon(ChatGroupMessage msg, ChatMessageHolder holder) {
		int lockLevel = msg.lockLevel;
		int msgType = msg.messageType;
		if (3 == lockLevel) {
			holder.mediaIcon.setVisibility(View.VISIBLE);
			holder.mediaIcon.setBackgroundResource(R.drawable.chat_lock_gray_1);
		} else if (1 == lockLevel) {
			holder.mediaIcon.setVisibility(View.VISIBLE);
			holder.mediaIcon.setBackgroundResource(R.drawable.chat_lock_gray_3);
		} else if (2 == lockLevel) {
			holder.mediaIcon.setVisibility(View.VISIBLE);
			holder.mediaIcon.setBackgroundResource(R.drawable.chat_lock_gray_4);
		} else if (lockLevel == 0) {
			holder.mediaIcon.setVisibility(View.VISIBLE);
			holder.mediaIcon.setBackgroundResource(R.drawable.chat_lock_gray_2);
		}
	}

	/**
	 * Shows the voice-mail button on a type 104 item unless that item is the one the player is
	 * currently playing.
	 */
	public final void showVoiceMailButton(ChatGroupMessage msg, ChatMessageHolder holder) {
		if (104 == msg.messageType) {
			VoicePlaybackState player = activity.voicePlayer;
			if (player.startTime != msg.id) {
				holder.replyButton.setVisibility(View.VISIBLE);
			} else if (!player.playing) {
				holder.replyButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * For the item loaded in the player while it plays, the unread mark is applied and the speaker
	 * button shows with its audio route; while paused the speaker hides. applyUnreadMark itself
	 * draws only for flag -2.
	 */
	public final void showReadReceipt(ChatGroupMessage msg, ChatMessageHolder holder) {
		ChatListViewActivity activity = this.activity;
		VoicePlaybackState player = activity.voicePlayer;
		if (player.startTime != msg.id) {
			if (-2 == msg.isReadedFlag) {
				applyUnreadMark(msg, holder, activity);
			}
		} else if (player.playing) {
			applyUnreadMark(msg, holder, activity);
			holder.menuButton.setVisibility(View.VISIBLE);
			ChatListViewActivity current = this.activity;
			VoiceItemRenderer.renderAudioRoute(holder, current.voicePlayer, msg, current);
		} else {
			if (-2 == msg.isReadedFlag) {
				applyUnreadMark(msg, holder, activity);
			}
			holder.menuButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads fixed pixel sizes for the checkbox margins and middle-block widths; bubbleWidthWide is
	 * space_240 minus space_20.
	 */
	public void initDimensions() {
		marginSmall = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_checkbox_margin_right);
		marginMedium = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_checkbox_middle_msg_margin_right);
		middleMsgHeight = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_middle_msg_relativelayout_height);
		bubbleWidthWide = activity.getResources().getDimensionPixelSize(R.dimen.space_240)
				- activity.getResources().getDimensionPixelSize(R.dimen.space_20);
		editStatusMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_middle_msg_edit_statue_margin_left);
		bubbleWidthNarrow = activity.getResources().getDimensionPixelSize(R.dimen.space_180);
	}

	/**
	 * True when there is no searcher, no result list, or at most one result, so "search next"
	 * buttons appear only with two or more results.
	 */
	public final boolean isSearchInactive() {
		ChatSearchNavigator searcher = activity.messageSearcher;
		if (searcher == null) {
			return true;
		}
		List<ChatGroupMessageEntry> results = searcher.results;
		if (results == null) {
			return true;
		}
		return results.size() <= 1;
	}

	public void releaseActivity() {
		activity = null;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int pos) {
		return messages.get(pos);
	}

	/**
	 * Init view items from layout file.
	 */
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ChatMessageHolder holder;

		// check whether can use buffered view.
		if (v == null) {
			// With a null parent the layout's root layout attributes are not applied at inflate
			// time.
			v = inflater.inflate(R.layout.chat_native_sendreceive_item, null);

			// init view items.
			holder = new ChatMessageHolder();
			// Each view is looked up once and cached in the holder. The id on each line, not the
			// holder field name, tells which view it is.
			holder.selectFrame = (RelativeLayout) v.findViewById(R.id.chat_item_outter_relativelayout);
			holder.rootLayout = (RelativeLayout) v.findViewById(R.id.chat_send_outer_layout);
			holder.contentText = (TextView) v.findViewById(R.id.chat_item_send_message);
			holder.timeLabel = (TextView) v.findViewById(R.id.chat_item_read_flag);
			holder.actionButton = (Button) v.findViewById(R.id.chat_item_cancel);
			holder.summaryText = (TextView) v.findViewById(R.id.chat_item_back_request_save_btn);
			holder.avatarView = (ImageView) v.findViewById(R.id.chat_item_send_message_img);
			holder.menuLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_layout);
			holder.checkLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_img_framelayout);
			holder.highlightLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_img_secure_relativelayout);
			holder.topLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_viedo_framelayout);
			holder.bottomIcon = (ImageView) v.findViewById(R.id.chat_item_send_message_video_img);
			holder.mentionText = (TextView) v.findViewById(R.id.chat_item_send_message_video_time);
			holder.mentionLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_contact_layout);
			holder.replyIcon = (ImageView) v.findViewById(R.id.chat_item_send_message_contact_photo_img);
			holder.replyNameText = (TextView) v.findViewById(R.id.chat_item_send_message_contact_name);
			holder.forwardProgress = (ProgressBar) v.findViewById(R.id.chat_item_send_message_progressbar);
			holder.recallText = (TextView) v.findViewById(R.id.chat_item_send_message_bottom_text);
			holder.editLayout = (RelativeLayout) v.findViewById(R.id.chat_message_left_layout);
			holder.mediaIcon = (ImageView) v.findViewById(R.id.chat_item_send_lock_img);
			holder.mediaThumb = (ImageView) v.findViewById(R.id.chat_item_trash_can);
			holder.systemLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_contact_secure_relativelayout);
			holder.systemBodyLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_talk_layout);
			holder.systemIcon = (ImageView) v.findViewById(R.id.chat_item_send_message_talk_first_img);
			holder.progressSeekBar = (ChatTalkSeekBar) v.findViewById(R.id.chat_item_send_message_talk_progressbar);
			holder.systemTimeText = (TextView) v.findViewById(R.id.chat_item_send_message_talk_time);
			holder.sendLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_video_bottom_relativelayout);
			holder.receiveLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_note_layout);
			holder.sendTimeText = (TextView) v.findViewById(R.id.chat_item_send_message_note_content);
			holder.sendProgress = (ProgressBar) v.findViewById(R.id.chat_item_send_message_video_progressbar);
			holder.systemButton = (Button) v.findViewById(R.id.chat_item_send_speaker);
			holder.fileLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_document_layout);
			holder.fileSizeText = (TextView) v.findViewById(R.id.chat_item_send_message_document_title);
			holder.textContentView = (TextView) v.findViewById(R.id.chat_item_send_message_document_type);
			holder.dateText = (TextView) v.findViewById(R.id.chat_item_send_message_document_fileSize);
			holder.recallFrame = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_bottom_layout);
			holder.downloadProgress = (ProgressBar) v.findViewById(R.id.chat_item_send_message_vn_img_progressbar);
			holder.imageView = (ImageView) v.findViewById(R.id.chat_item_send_message_note_img);
			holder.editFrame = (RelativeLayout) v.findViewById(R.id.chat_item_send_bottom_1_layout);
			holder.mediaFrame = (RelativeLayout) v.findViewById(R.id.chat_item_send_bottom_2_layout);
			holder.captionText = (TextView) v.findViewById(R.id.chat_item_failed_textview);
			holder.mediaBottomLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_bottom_3_layout);
			holder.durationText = (TextView) v.findViewById(R.id.chat_item_send_message_talking_textview);
			holder.videoLayout = (RelativeLayout) v.findViewById(R.id.chat_item_send_message_gift_layout);
			holder.videoThumb = (ImageView) v.findViewById(R.id.chat_item_send_message_gift_img);
			holder.locationText = (TextView) v.findViewById(R.id.chat_item_send_message_gift_status);
			holder.readStatusText = (TextView) v.findViewById(R.id.chat_item_send_message_gift_type);
			holder.locationIcon = (ImageView) v.findViewById(R.id.chat_item_send_message_video_play_img);
			holder.searchButton = (Button) v.findViewById(R.id.chat_item_search_btn);

			// From here on the views belong to the receive half, the centered middle block and the
			// shared time line and checkbox.
			holder.stickerLayout = (RelativeLayout) v.findViewById(R.id.chat_receive_outer_layout);
			holder.voiceLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_relativelayout);
			holder.voiceUnreadText = (TextView) v.findViewById(R.id.chat_item_receive_message);
			holder.cardIcon = (ImageView) v.findViewById(R.id.chat_item_receive_message_img);
			holder.receiveBubbleLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_layout);
			holder.linkLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_img_framelayout);
			holder.quoteLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_viedo_framelayout);
			holder.quoteThumb = (ImageView) v.findViewById(R.id.chat_item_receive_message_video_img);
			holder.titleText = (TextView) v.findViewById(R.id.chat_item_receive_message_video_time);
			holder.footerLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_contact_layout);
			holder.avatarBadge = (ImageView) v.findViewById(R.id.chat_item_receive_message_contact_photo_img);
			holder.statusLabel = (TextView) v.findViewById(R.id.chat_item_receive_message_contact_name);
			holder.secondButton = (Button) v.findViewById(R.id.chat_item_receive_message_right_btn);
			holder.loadingBar = (ProgressBar) v.findViewById(R.id.chat_item_receive_message_progressbar);
			holder.recallLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_talk_layout);
			holder.editIcon = (ImageView) v.findViewById(R.id.chat_item_receive_message_talk_first_img);
			holder.audioSeekBar = (ChatTalkSeekBar) v.findViewById(R.id.chat_item_receive_message_talk_progressbar);
			holder.mediaText = (TextView) v.findViewById(R.id.chat_item_receive_message_talk_time);
			holder.animatedImage = (AnimatedImageView) v.findViewById(R.id.chat_item_receive_talk_download_img);
			holder.systemBottomLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_note_layout);
			holder.systemText = (TextView) v.findViewById(R.id.chat_item_receive_message_note_content);
			holder.systemSubText = (TextView) v.findViewById(R.id.chat_item_receive_message_soft_delete);
			holder.menuButton = (Button) v.findViewById(R.id.chat_item_receive_speaker);
			holder.systemProgress = (ProgressBar) v.findViewById(R.id.chat_item_receive_message_sticker_progressbar);
			holder.checkFrame = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_document_layout);
			holder.highlightText = (TextView) v.findViewById(R.id.chat_item_receive_message_document_title);
			holder.topText = (TextView) v.findViewById(R.id.chat_item_receive_message_document_type);
			holder.bottomText = (TextView) v.findViewById(R.id.chat_item_receive_message_document_fileSize);
			holder.mentionButton = (Button) v.findViewById(R.id.chat_item_receive_back_btn);
			holder.replyButton = (Button) v.findViewById(R.id.chat_item_receive_voice_mail_phone);
			holder.systemThumb = (ImageView) v.findViewById(R.id.chat_item_receive_message_note_img);
			holder.sendLayoutExtra = (RelativeLayout) v.findViewById(R.id.chat_item_receive_head_photo_relativelayout);
			holder.sendAvatarIcon = (ImageView) v.findViewById(R.id.chat_item_receive_head_photo_imageview);
			holder.systemFrame = (RelativeLayout) v.findViewById(R.id.chat_item_receive_bottom_1_layout);
			holder.systemExtraLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_bottom_layout);
			holder.sendStatusLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_message_gift_layout);
			holder.sendStatusIcon = (ImageView) v.findViewById(R.id.chat_item_receive_message_gift_img);
			holder.fileNameText = (TextView) v.findViewById(R.id.chat_item_receive_message_gift_status);
			holder.fileStatusText = (TextView) v.findViewById(R.id.chat_item_receive_message_gift_type);
			holder.fileIcon = (ImageView) v.findViewById(R.id.chat_item_receive_message_video_play_img);
			holder.senderNameText = (TextView) v.findViewById(R.id.chat_item_receive_title);
			holder.downloadPercentText = (TextView) v.findViewById(R.id.chat_item_receive_message_receiving_textview);
			holder.imageLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_outter_relativelayout);
			holder.captionLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_relativelayout);
			holder.stickerFrame = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_message_bottom_layout);
			holder.voiceIcon = (ImageView) v.findViewById(R.id.chat_item_receive_middle_message_img);
			holder.middleMessageText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_textview);
			holder.cardTitleText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_bottom_ignore_button);
			holder.cardSubText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_bottom_agree_button);
			holder.quoteFrame = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_img_back_relativelayout);
			holder.linkIcon = (ImageView) v.findViewById(R.id.chat_item_receive_middle_message_bottom_line_imageview);
			holder.audioLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_message_layout);
			holder.videoPlayLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_cirle_msg_relativelayout);
			holder.videoTimeText = (TextView) v.findViewById(R.id.chat_item_receive_middle_circle_msg_textview);
			holder.contactNameText = (TextView) v.findViewById(R.id.chat_item_receive_middle_circle_2_textview);
			holder.redPacketLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_message_note_relativelayout);
			holder.redPacketText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_note_textview);
			holder.headerLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_message_img_relativelayout);
			holder.bodyLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_message_video_bottom_relativelayout);
			holder.nicknameText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_video_time);
			holder.selectLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_message_document_relativelayout);
			holder.extraText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_document_title);
			holder.tipText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_document_type);
			holder.menuText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_document_fileSize);
			holder.holderLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_message_talk_relativelayout);
			holder.highlightIcon = (ImageView) v.findViewById(R.id.chat_item_middle_message_talk_first_img);
			holder.bottomSubText = (TextView) v.findViewById(R.id.chat_item_middle_message_talk_time);
			holder.voiceSeekBar = (ChatTalkSeekBar) v.findViewById(R.id.chat_item_middle_message_talk_progressbar);
			holder.mentionSubText = (TextView) v.findViewById(R.id.chat_item_receive_middle_message_bottom_save_button);
			holder.replyLayout = (RelativeLayout) v.findViewById(R.id.chat_receive_soft_delete_relativelayout);
			holder.replyText = (TextView) v.findViewById(R.id.chat_receive_soft_delete_textview);
			holder.locationLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_circle_1_layout);
			holder.deliveryText = (TextView) v.findViewById(R.id.chat_item_receive_middle_circle_content1);
			holder.contactLayout = (RelativeLayout) v.findViewById(R.id.chat_item_receive_middle_circle_2_layout);
			holder.forwardIcon = (ImageView) v.findViewById(R.id.chat_item_receive_middle_video_play_img);
			holder.replyFrame = (RelativeLayout) v.findViewById(R.id.chat_time_relativelayout);
			holder.forwardText = (TextView) v.findViewById(R.id.chat_time_line);
			holder.selectCheckBox = (CheckBox) v.findViewById(R.id.chat_delete_checkbox);
			// The checkbox takes no taps of its own; its checked state is set from allSelected and
			// selectedMessages on every bind.
			holder.selectCheckBox.setClickable(false);
			// associate view object and view items
			v.setTag(holder);
		} else {
			// A recycled row reuses its holder, so every later step has to set or reset each view
			// it touches.
			holder = (ChatMessageHolder) v.getTag();
		}

		// Cleared first so a recycled row does not keep another message's check before the
		// selection test below.
		holder.selectCheckBox.setChecked(false);

		ChatGroupMessage msg = messages.get(pos);

		// In select mode every interactive child loses its listeners and clickability, and the row
		// shifts to make room for the checkbox. Outside select mode the shared listeners are
		// attached again, since a recycled row may come from select mode.
		if (selectMode) {
			holder.selectCheckBox.setVisibility(View.VISIBLE);
			// marginSmall pushes the send half left and marginMedium sets side margins on the
			// middle block, so neither sits under the checkbox.
			applySelectLayout(holder, marginSmall, msg, marginMedium);
			holder.menuLayout.setOnLongClickListener(null);
			holder.receiveBubbleLayout.setOnLongClickListener(null);
			holder.menuLayout.setOnClickListener(null);
			holder.receiveBubbleLayout.setOnClickListener(null);
			holder.actionButton.setOnClickListener(null);
			holder.captionText.setOnClickListener(null);
			holder.secondButton.setOnClickListener(null);
			holder.systemIcon.setOnClickListener(null);
			holder.editIcon.setOnClickListener(null);
			holder.cardTitleText.setOnClickListener(null);
			holder.cardSubText.setOnClickListener(null);
			holder.mentionSubText.setOnClickListener(null);
			holder.quoteFrame.setOnClickListener(null);
			holder.summaryText.setOnClickListener(null);
			holder.searchButton.setOnClickListener(null);
			holder.audioLayout.setOnClickListener(null);
			holder.systemButton.setOnClickListener(null);
			holder.menuButton.setOnClickListener(null);
			holder.mentionButton.setOnClickListener(null);
			holder.replyButton.setOnClickListener(null);
			holder.voiceUnreadText.setOnLongClickListener(null);
			holder.contentText.setOnLongClickListener(null);
			holder.voiceUnreadText.setLongClickable(false);
			holder.contentText.setLongClickable(false);
			holder.menuLayout.setClickable(false);
			holder.menuLayout.setLongClickable(false);
			holder.receiveBubbleLayout.setClickable(false);
			holder.receiveBubbleLayout.setLongClickable(false);
			holder.actionButton.setClickable(false);
			holder.captionText.setClickable(false);
			holder.secondButton.setClickable(false);
			holder.systemIcon.setClickable(false);
			holder.editIcon.setClickable(false);
			holder.cardTitleText.setClickable(false);
			holder.cardSubText.setClickable(false);
			holder.mentionSubText.setClickable(false);
			holder.quoteFrame.setClickable(false);
			holder.summaryText.setClickable(false);
			holder.searchButton.setClickable(false);
			holder.audioLayout.setClickable(false);
			holder.systemButton.setClickable(false);
			holder.menuButton.setClickable(false);
			holder.mentionButton.setClickable(false);
			holder.replyButton.setClickable(false);
			holder.contactLayout.setClickable(false);
		} else {
			holder.selectCheckBox.setVisibility(View.GONE);
			// Zero margins: the send half sits flush and the middle block is centered.
			applySelectLayout(holder, 0, msg, 0);
			holder.menuLayout.setOnLongClickListener(longClickListener);
			holder.receiveBubbleLayout.setOnLongClickListener(longClickListener);
			holder.menuLayout.setOnClickListener(clickListener);
			holder.receiveBubbleLayout.setOnClickListener(clickListener);
			holder.actionButton.setOnClickListener(clickListener);
			holder.captionText.setOnClickListener(clickListener);
			holder.secondButton.setOnClickListener(clickListener);
			holder.systemIcon.setOnClickListener(clickListener);
			holder.editIcon.setOnClickListener(clickListener);
			holder.cardTitleText.setOnClickListener(clickListener);
			holder.cardSubText.setOnClickListener(clickListener);
			holder.mentionSubText.setOnClickListener(clickListener);
			holder.quoteFrame.setOnClickListener(clickListener);
			holder.summaryText.setOnClickListener(clickListener);
			holder.searchButton.setOnClickListener(clickListener);
			holder.audioLayout.setOnClickListener(clickListener);
			holder.systemButton.setOnClickListener(clickListener);
			holder.menuButton.setOnClickListener(clickListener);
			holder.mentionButton.setOnClickListener(clickListener);
			holder.replyButton.setOnClickListener(clickListener);
			holder.contentText.setOnLongClickListener(longClickListener);
			holder.voiceUnreadText.setOnLongClickListener(longClickListener);
			holder.contactLayout.setOnClickListener(clickListener);
			holder.contactLayout.setClickable(true);
			holder.contentText.setLongClickable(true);
			holder.voiceUnreadText.setLongClickable(true);
			holder.menuLayout.setClickable(true);
			holder.menuLayout.setLongClickable(true);
			holder.receiveBubbleLayout.setClickable(true);
			holder.receiveBubbleLayout.setLongClickable(true);
			holder.actionButton.setClickable(true);
			holder.captionText.setClickable(true);
			holder.secondButton.setClickable(true);
			holder.systemIcon.setClickable(true);
			holder.editIcon.setClickable(true);
			holder.cardTitleText.setClickable(true);
			holder.cardSubText.setClickable(true);
			holder.mentionSubText.setClickable(true);
			holder.quoteFrame.setClickable(true);
			holder.summaryText.setClickable(true);
			holder.searchButton.setClickable(true);
			holder.audioLayout.setClickable(true);
			holder.systemButton.setClickable(true);
			holder.menuButton.setClickable(true);
			holder.mentionButton.setClickable(true);
			holder.replyButton.setClickable(true);
		}

		// A fresh codec for each bind, so contact image bytes from another row are not read back.
		contactResolver = new VcardCodec();

		// Every clickable child carries the message, so the shared listeners can tell which
		// message a tap belongs to.
		holder.selectCheckBox.setTag(msg);
		holder.menuLayout.setTag(msg);
		holder.receiveBubbleLayout.setTag(msg);
		holder.captionLayout.setTag(msg);
		holder.actionButton.setTag(msg);
		holder.captionText.setTag(msg);
		holder.secondButton.setTag(msg);
		holder.systemIcon.setTag(msg);
		holder.editIcon.setTag(msg);
		holder.cardTitleText.setTag(msg);
		holder.cardSubText.setTag(msg);
		holder.mentionSubText.setTag(msg);
		holder.quoteFrame.setTag(msg);
		holder.summaryText.setTag(msg);
		holder.searchButton.setTag(msg);
		holder.mentionButton.setTag(msg);
		holder.audioLayout.setTag(msg);
		holder.contentText.setTag(msg);
		holder.voiceUnreadText.setTag(msg);
		holder.replyButton.setTag(msg);
		holder.systemSubText.setTag(msg);
		holder.contactLayout.setTag(msg);

		if (allSelected) {
			// all items are checked when everything is selected.
			holder.selectCheckBox.setChecked(true);
		} else if (selectedMessages.get(msg.id) == null) {
			// if can't find message in selectedMessages, it is not selected.
			holder.selectCheckBox.setChecked(false);
		} else {
			holder.selectCheckBox.setChecked(true);
		}

		// check whether show message time or not.
		if (pos == 0) {
			// The first row passes an empty previous time, which updateTimeLine treats as having
			// no previous message, so its time line shows.
			updateTimeLine(msg.time, holder, "");
		} else {
			ChatGroupMessage msgPre = messages.get(pos - 1);
			updateTimeLine(msg.time, holder, msgPre.time);
		}

		// isSelf 1 binds the send half; any other value binds the receive half.
		int isSelf = msg.isSelf;
		int msgType = msg.messageType;
		if (1 == isSelf) {
			// send message
			holder.stickerLayout.setVisibility(View.GONE);
			// rootLayout is the send container; the receive container (stickerLayout) is hidden
			// just above.
			holder.rootLayout.setVisibility(View.VISIBLE);
			prepareSendItem(holder, msg);
			// Closes all optional send views before the status steps, which then turn on only what
			// applies.
			hideAllSendViews(holder, msg);
			bindLockStatus(msg, holder);
			updateAlbumIcon(msg, holder);
			updateReadCount(msg, holder);
			// Runs after hideAllSendViews and bindLockStatus because it reopens the bottom frames
			// that step closed and reads their visibility.
			updateDeliveryStatus(msg, holder);
			showSaveBackHint(msg, holder);
			// Picks the content container; the branch below then sizes the bubble, places the
			// status frame and binds the content.
			updateTypeVisibility(msg, holder);
			// Each branch sets the bubble width and background, places the bottom frame below the
			// chosen container id, and binds the content; type 6 only sets the background. Types
			// outside these branches get no content binding.
			if (msgType != 0 && 9 != msgType && 100 != msgType) {
				if (17 == msgType) {
					applyBubbleWidth(holder, imageWidth, msg);
					applyBubbleLayoutBelow(msg, holder, R.id.chat_item_send_message_img_framelayout);
					bindSendSticker(msg, holder);
				} else if (2 != msgType && 3 != msgType && 102 != msgType && 103 != msgType) {
					if (5 == msgType) {
						applySendMedia(msg, holder);
						applyImageWidth(holder, msg);
						applyBubbleLayoutBelow(msg, holder, R.id.chat_item_send_message_viedo_framelayout);
						bindSendVideo(msg, holder);
					} else if (4 == msgType) {
						applySendContainer(holder, msg);
						applyBubbleLayoutBelow(msg, holder, R.id.chat_item_send_message_contact_layout);
						bindSendContact(msg, holder);
					} else if (18 == msgType) {
						applySendBubbleWidth(holder, msg);
						applyBubbleLayoutBelow(msg, holder, R.id.chat_item_send_message_talk_layout);
						bindSendVoice(msg, holder);
					} else if (60 == msgType) {
						applyFixedBubbleWidth(holder, noteWidth, msg);
						applyBubbleLayoutBelow(msg, holder, R.id.chat_item_send_message_note_layout);
						bindSendNoteOrGift(msg, holder);
					} else if (6 == msgType) {
						setSendBubbleBackground(msg, holder);
						bindSendNoteOrGift(msg, holder);
					} else if (61 == msgType) {
						applyFixedBubbleWidth(holder, noteWidth, msg);
						applyBubbleLayoutBelow(msg, holder, R.id.chat_item_send_message_document_layout);
						bindSendDocument(msg, holder);
					}
				} else {
					applySendMedia(msg, holder);
					applyBubbleWidth(holder, imageWidth, msg);
					applyBubbleLayoutBelow(msg, holder, R.id.chat_item_send_message_img_framelayout);
					bindSendImage(msg, holder);
				}
			} else {
				// Text types 0, 9 and 100 wrap the bubble to its content, bind the emoticon text
				// and apply the user's font size.
				applySendContainerDefault(holder, msg);
				applyBubbleLayoutBelow(msg, holder, R.id.chat_item_send_message);
				bindSendText(msg, holder);
				applyTextSize(holder.contentText);
				// Lets clickable spans in the text respond to taps.
				holder.contentText.setMovementMethod(ClickableLinkMovement.getInstance());
			}
		} else {
			// Receive message
			int mode = this.chatMode;
			// The receive steps run in this order because applyBubbleLayoutBelowReceive, called
			// later, opens the bottom strip only if secondButton, loadingBar or systemSubText
			// ended up visible.
			updateReceiveLayout(msg, holder);
			applyReceiveTypeLayout(msgType, holder);
			updateReceiveStatusText(msg, holder);
			// Runs after updateReceiveStatusText and leaves systemSubText alone, so the status
			// text set there survives; the progress views hidden here are turned on again by
			// updateProgress.
			hideAllReceiveViews(holder);
			updateUnreadMark(msg, holder);
			updateProgress(msg, holder);
			showSearchNextHint(msg, holder);
			// Reads readTimeFlagSet, which getView only fills at its end, so on a timed message's
			// first bind the entry may be missing and the countdown text stays empty.
			applyLockedUnread(msg, holder, this.activity);
			int requestSaveFlag = msg.requestSaveFlag;
			// A requestSaveFlag outside 0 and 10 uses the middle block; otherwise the row gets an
			// avatar, a sender name and a type-specific bubble.
			if (requestSaveFlag != 0 && 10 != requestSaveFlag) {
				layoutMiddleMessage(msg, holder);
				bindMiddleMessage(msg, holder);
			} else {
				bindReceiveAvatar(msg, holder);
				bindSenderName(holder, msg);
				// Text-like types 0, 9, 100 and 106 go to the text branch at the end.
				if (msgType != 0 && 9 != msgType && 100 != msgType && 106 != msgType) {
					if (17 == msgType) {
						applyReceiveBubbleWidth(holder, imageWidth, msg);
						applyBubbleLayoutBelowReceive(msg, holder, R.id.chat_item_receive_message_img_framelayout);
						bindReceiveSticker(msg, holder);
					} else if (2 != msgType && 3 != msgType && 102 != msgType) {
						if (5 == msgType) {
							applyReceiveBubbleWidth(holder, imageWidth, msg);
							applyBelowTitle(holder, msg, holder.quoteLayout);
							applyBubbleLayoutBelowReceive(msg, holder, R.id.chat_item_receive_message_viedo_framelayout);
							bindReceiveVideo(msg, holder);
						} else if (4 == msgType) {
							applyReceiveContainer(msg, holder);
							applyBelowTitle(holder, msg, holder.footerLayout);
							applyBubbleLayoutBelowReceive(msg, holder, R.id.chat_item_receive_message_contact_layout);
							bindReceiveContact(msg, holder);
						} else if (18 != msgType && 104 != msgType) {
							if (60 == msgType) {
								applyReceiveContainer(msg, holder);
								applyBelowTitle(holder, msg, holder.systemBottomLayout);
								applyBubbleLayoutBelowReceive(msg, holder, R.id.chat_item_receive_message_note_layout);
								bindReceiveNote(msg, holder);
							} else if (6 == msgType) {
								applyReceiveBubbleBackground(holder, msg);
								applyBelowTitle(holder, msg, holder.sendStatusLayout);
								bindReceiveGift(msg, holder);
								bindReceiveNote(msg, holder);
							} else if (11 != msgType && 101 != msgType && 105 != msgType
									&& 150 != msgType && !MessageTypes.isSystemType(msgType) && 190 != msgType
									&& 191 != msgType) {
								if (61 == msgType) {
									applyReceiveContainer(msg, holder);
									applyBelowTitle(holder, msg, holder.checkFrame);
									applyBubbleLayoutBelowReceive(msg, holder, R.id.chat_item_receive_message_document_layout);
									bindReceiveDocument(msg, holder);
								}
							} else {
								// Notice types hide the avatar and use the middle notice area;
								// received types not named in any branch bind no content.
								holder.sendLayoutExtra.setVisibility(View.GONE);
								bindSystemNotice(msg, holder);
							}
						} else {
							applyReceiveContainer(msg, holder);
							applyBelowTitle(holder, msg, holder.recallLayout);
							applyBubbleLayoutBelowReceive(msg, holder, R.id.chat_item_receive_message_talk_layout);
							if (104 == msgType) {
								bindReceiveVoiceMail(msg, holder);
							} else {
								bindReceiveVoice(msg, holder);
							}
						}
					} else {
						applyReceiveBubbleWidth(holder, imageWidth, msg);
						applyBubbleLayoutBelowReceive(msg, holder, R.id.chat_item_receive_message_img_framelayout);
						if (102 == msgType) {
							bindReceivePhotoPreview(msg, holder);
						} else {
							bindReceiveImage(msg, holder);
						}
					}
				} else {
					// Type 106 also lands here, where bindReceiveText may replace its text in
					// modes 9 and 10.
					applyReceiveTextLayout(holder, msg);
					applyBubbleLayoutBelowReceive(msg, holder, R.id.chat_item_receive_message);
					bindReceiveText(msg, holder);
					applyTextSize(holder.voiceUnreadText);
					holder.voiceUnreadText.setMovementMethod(ClickableLinkMovement.getInstance());
				}
				// Values 10 and 11 cover the bubble with the deleted or recalled notice.
				int isDeleteFromRemote = msg.isDeleteFromRemote;
				if (10 == isDeleteFromRemote || 11 == isDeleteFromRemote) {
					showRecalledBubble(holder, msg);
				}
			}
		}

		// Reports reading for received items still at flag -2 and not recalled (11): stickers only
		// once their file exists, type 2 images only at fileProgress -2 and a lock level other
		// than 2, other listed types at once.
		if (msg.isSelf == 0) {
			if (msgType == 0 || 9 == msgType || 100 == msgType || 17 == msgType
					|| 106 == msgType || 6 == msgType || 102 == msgType || 2 == msgType) {
				int isReadedFlag = msg.isReadedFlag;
				if (isReadedFlag == -2) {
					if (11 != msg.isDeleteFromRemote) {
						if (17 == msgType) {
							// check sticker exist first
							if (new FileUtil().fileExists(AppPaths.stickerDir + msg.subPath)) {
								// Posts what 22 with the row view and the message.
								postMessageWithView(v, msg);
							}
						} else if (2 == msgType) {
							if (-2 == msg.fileProgress && 2 != msg.lockLevel) {
								postMessageWithView(v, msg);
							}
						} else {
							postMessageWithView(v, msg);
						}
					}
				} else if (isReadedFlag == -1 && msg.lockLevel == 2) {
					// A lock-level-2 item at flag -1 starts its self-destruct timer here; the
					// readTimeFlagSet key check keeps a rebind from scheduling it again while the
					// entry exists.
					int isDeleteFromRemote = msg.isDeleteFromRemote;
					if (isDeleteFromRemote != 10 && 11 != isDeleteFromRemote
							&& !ChatListViewActivity.readTimeFlagSet.containsKey(msg.jucoreMsgId)) {
						this.activity.isRecording = true;
						// The time from MessageTimerCalculator is stored under jucoreMsgId;
						// applyLockedUnread reads it back for the countdown text.
						int time = MessageTimerCalculator.calculate(msg);
						ChatListViewActivity.readTimeFlagSet.put(msg.jucoreMsgId, time);
						ChatListViewActivity activity = this.activity;
						if (activity != null) {
							activity.scheduleSelfDestruct(msg, time);
						}
						// what 26 carries the same row view and message, under the same "cgm" key,
						// as the read report.
						Message message = new Message();
						message.obj = v;
						Bundle b = new Bundle();
						b.putSerializable("cgm", msg);
						message.setData(b);
						message.what = 26;
						handler.sendMessage(message);
					}
				}
			}
		}

		// using for refresh read status
		// Types 150, 190 and 191 are recorded by id in the activity's static readFlagSet. The
		// contains test keeps each id in it once.
		if ((150 == msgType || 191 == msgType || 190 == msgType)
				&& !ChatListViewActivity.readFlagSet.contains(msg.id)) {
			ChatListViewActivity.readFlagSet.add(msg.id);
		}
		return v;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	/**
	 * Gray, 14-size span for notice text.
	 */
	public final SpannableString buildGrayText(String values) {
		SpannableString spanableInfo = new SpannableString(values);
		// Both spans cover the whole string; the inclusive flags give text inserted at either end
		// the same style.
		spanableInfo.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_aaaaaa)), 0,
				values.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanableInfo.setSpan(new AbsoluteSizeSpan(activity.getResources()
				.getDimensionPixelSize(R.dimen.text_size_14)), 0, values.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Dark, 16-size span for notice text.
	 */
	public final SpannableString buildDarkText(String values) {
		SpannableString spanableInfo = new SpannableString(values);
		spanableInfo.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_333333)), 0,
				values.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanableInfo.setSpan(new AbsoluteSizeSpan(activity.getResources()
				.getDimensionPixelSize(R.dimen.text_size_16)), 0, values.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Received stickers are read from stickerDir by subPath and decrypted right here; a missing
	 * file shows the default image and a spinner while StickerDownloadTask fetches it.
	 */
	public final void bindReceiveSticker(ChatGroupMessage msg, ChatMessageHolder holder) {
		holder.receiveBubbleLayout.setClickable(false);
		// Both background and image are cleared, since a recycled row may hold the default
		// background or another sticker.
		holder.cardIcon.setBackgroundResource(0);
		holder.cardIcon.setImageResource(0);
		if (new FileUtil().fileExists(AppPaths.stickerDir + msg.subPath)) {
			Log.i("ChatListViewAdapter", "sticker exists in local sd memory! fileName = " + msg.subPath);
			holder.cardIcon.setImageBitmap(loadStickerBitmap(msg.subPath));
		} else {
			holder.cardIcon.setBackgroundResource(R.drawable.chat_sticker_default);
			holder.systemProgress.setVisibility(View.VISIBLE);
			// the sticker is not stored locally, so download it.
			if (!StickerDownloadTask.downloadingFiles.contains(msg.subPath)) {
				// The static downloadingFiles list stops two rows with the same sticker from
				// starting two downloads; the task gets the image view and spinner to update.
				StickerDownloadTask.downloadingFiles.add(msg.subPath);
				Log.i("download sticker", "fileName = " + StickerDownloadTask.downloadingFiles.toString());
				new StickerDownloadTask(holder.cardIcon, holder.systemProgress, msg.subPath)
						.startDownload(new String[]{msg.subPath});
			}
		}
	}

	/**
	 * Not playing and with zero duration, the row shows "00:00" and downloadPercentText in place
	 * of the seek bar; with a duration it shows the seek bar at 0 and the formatted length.
	 */
	public final void bindReceiveVoice(ChatGroupMessage msg, ChatMessageHolder holder) {
		ChatListViewActivity activity = this.activity;
		VoicePlaybackState player = activity.voicePlayer;
		if (player.startTime != msg.id) {
			if (0L == msg.fileTimeDuration) {
				if (1 == msg.talkCanPlay) {
					holder.editIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
				} else {
					holder.editIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
				}
				holder.audioSeekBar.setVisibility(View.GONE);
				holder.downloadPercentText.setVisibility(View.VISIBLE);
				holder.mediaText.setVisibility(View.VISIBLE);
				holder.mediaText.setText("00:00");
			} else {
				holder.editIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
				holder.audioSeekBar.setVisibility(View.VISIBLE);
				holder.downloadPercentText.setVisibility(View.GONE);
				int fileProgress = msg.fileProgress;
				holder.audioSeekBar.setProgress(0);
				holder.mediaText.setVisibility(View.VISIBLE);
				holder.mediaText.setText(DateUtils2.formatDuration((int) msg.fileTimeDuration));
			}
		} else {
			// For the playing item, player.duration is shown as the time and used as the progress
			// numerator.
			int time = (int) player.duration;
			VoiceItemRenderer.renderVoiceIcons(holder, player, msg, activity);
			holder.mediaText.setText(DateUtils2.formatDuration(time));
			long fileTimeDuration = msg.fileTimeDuration;
			if (fileTimeDuration > 0L) {
				// Integer percent: player.duration 3000 with fileTimeDuration 12000 gives
				// 3000*100/12000 = 25. A zero duration skips the update.
				int progress = time * 100 / (int) fileTimeDuration;
				holder.audioSeekBar.setProgress(progress);
				holder.downloadPercentText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A fixed-width bubble at contentWidth with sideMargin on the left; the extra space8 on top
	 * applies only when the time line shows above it.
	 */
	public final void applyReceiveContainer(ChatGroupMessage msg, ChatMessageHolder holder) {
		RelativeLayout.LayoutParams contentLyParams = new RelativeLayout.LayoutParams(contentWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (holder.replyFrame.getVisibility() == View.VISIBLE) {
			contentLyParams.setMargins(sideMargin, space8, 0, 0);
		} else {
			contentLyParams.setMargins(sideMargin, 0, 0, 0);
		}
		holder.receiveBubbleLayout.setLayoutParams(contentLyParams);
		applyReceiveBubbleBackground(holder, msg);
	}

	public final void bindReceiveVideo(ChatGroupMessage msg, ChatMessageHolder holder) {
		int mode = this.chatMode;
		// Modes 2 and 3 load through encryptedImageLoader with chat_default as the placeholder;
		// other modes decode the thumbnail before returning.
		if (3 != mode && 2 != mode) {
			holder.quoteThumb.setImageBitmap(loadCachedBitmap(msg.message));
		} else {
			encryptedImageLoader.display(holder.quoteThumb, msg.message, "password", R.drawable.chat_default);
		}
		// The cast applies to fileTimeDuration before the multiply, so 15 becomes 15000 for
		// formatting.
		holder.titleText.setText(DateUtils2.formatDuration((int) msg.fileTimeDuration * 1000));
	}

	/**
	 * No path shows chat_default; a failed decode shows chat_default_fail at fileProgress -10 and
	 * chat_default otherwise. A subPath that parses as JSON with a "small" key crops to fill;
	 * otherwise the FIT_CENTER set in hideAllReceiveViews stays.
	 */
	public final void bindReceivePhotoPreview(ChatGroupMessage msg, ChatMessageHolder holder) {
		if (StringUtil.isEmpty(msg.message)) {
			holder.cardIcon.setImageResource(R.drawable.chat_default);
		} else {
			Bitmap bmap = loadImageBitmap(msg.message);
			if (bmap == null) {
				if (-10 == msg.fileProgress) {
					holder.cardIcon.setImageResource(R.drawable.chat_default_fail);
				} else {
					holder.cardIcon.setImageResource(R.drawable.chat_default);
				}
			} else {
				String subPath = msg.subPath;
				JSONObject obj;
				try {
					obj = new JSONObject(subPath);
				} catch (JSONException e) {
					holder.cardIcon.setImageBitmap(bmap);
					return;
				}
				if (obj.has("small")) {
					holder.cardIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				holder.cardIcon.setImageBitmap(bmap);
			}
		}
	}

	/**
	 * Like bindReceiveVoice, but when not playing the voice mail shows its seek bar at 0 and its
	 * duration scaled by 1000.
	 */
	public final void bindReceiveVoiceMail(ChatGroupMessage msg, ChatMessageHolder holder) {
		ChatListViewActivity activity = this.activity;
		VoicePlaybackState player = activity.voicePlayer;
		if (player.startTime != msg.id) {
			holder.editIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
			holder.audioSeekBar.setVisibility(View.VISIBLE);
			holder.audioSeekBar.setProgress(0);
			holder.downloadPercentText.setVisibility(View.GONE);
			holder.mediaText.setVisibility(View.VISIBLE);
			holder.mediaText.setText(DateUtils2.formatDuration((int) msg.fileTimeDuration * 1000));
		} else {
			int time = (int) player.duration;
			VoiceItemRenderer.renderVoiceIcons(holder, player, msg, activity);
			holder.mediaText.setText(DateUtils2.formatDuration(time));
			long fileTimeDuration = msg.fileTimeDuration;
			if (fileTimeDuration > 0L) {
				int progress = time * 100 / (int) fileTimeDuration;
				holder.audioSeekBar.setProgress(progress);
				holder.downloadPercentText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * importVcard fills the codec's imageBytes; a card with no image gets the contact icon. On
	 * IOException the icon reset by hideAllSendViews stays and no name is written.
	 */
	public final void bindSendContact(ChatGroupMessage item, ChatMessageHolder holder) {
		Contact contact = null;
		try {
			contact = contactResolver.importVcard(item.message, activity);
			if (contactResolver.imageBytes != null) {
				holder.replyIcon.setImageBitmap(decodeLocalImage(contactResolver.imageBytes));
			} else {
				holder.replyIcon.setImageResource(R.drawable.sms_icon_contact);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (contact != null) {
			// The card's name is the nickname the codec fills; NameFormatter shortens it to 12.
			holder.replyNameText.setText(NameFormatter.format(contact.nickname, 12));
		}
	}

	/**
	 * fileDescribeInfo holds "name size": the view shows the name without its extension, the
	 * extension in upper case, and the size part.
	 */
	public final void bindSendDocument(ChatGroupMessage msg, ChatMessageHolder holder) {
		String itemInfo = msg.fileDescribeInfo;
		if (itemInfo != null && !"".equals(itemInfo)) {
			// "report.pdf 1.2MB" splits at its last space into "report.pdf" and " 1.2MB".
			String[] fileInfo = splitFileInfo(itemInfo);
			if (2 == fileInfo.length) {
				String subPath = fileInfo[0];
				String fileSize = fileInfo[1];
				if (subPath != null && fileSize != null) {
					holder.fileSizeText.setText(ChatFilePaths.stripFileExtension(subPath));
					holder.textContentView.setText(ChatFilePaths.getFileExtension(subPath).toUpperCase());
					holder.dateText.setText(fileSize);
				}
			} else {
				holder.fileSizeText.setText("");
				holder.textContentView.setText("");
				holder.dateText.setText("");
			}
		} else {
			holder.fileSizeText.setText("");
			holder.textContentView.setText("");
			holder.dateText.setText("");
		}
	}

	/**
	 * Modes 2 and 3 use the asynchronous encrypted loader with a placeholder; other modes decode
	 * the thumbnail at once.
	 */
	public final void bindSendImage(ChatGroupMessage msg, ChatMessageHolder holder) {
		int mode = this.chatMode;
		if (3 != mode && 2 != mode) {
			Bitmap bm = loadCachedBitmap(msg.message);
			holder.avatarView.setImageBitmap(bm);
		} else {
			encryptedImageLoader.display(holder.avatarView, msg.message, "password", R.drawable.chat_default);
		}
	}

	/**
	 * Modes 1, 2 and 3 take the circle sender bubble; the others take the plain sender bubble.
	 */
	public final void setSendBubbleBackground(ChatGroupMessage msg, ChatMessageHolder holder) {
		int mode = this.chatMode;
		if (1 != mode && 3 != mode && 2 != mode) {
			holder.menuLayout.setBackgroundResource(R.drawable.chat_box_dialogue_sender);
		} else {
			holder.menuLayout.setBackgroundResource(R.drawable.chat_box_dialogue_circle_sender);
		}
	}

	/**
	 * Type 60 shows the note icon with subPath as its text; type 6 shows the gift state from
	 * isReadedFlag and deliverConfirm.
	 */
	public final void bindSendNoteOrGift(ChatGroupMessage msg, ChatMessageHolder holder) {
		int msgType = msg.messageType;
		if (60 == msgType) {
			holder.imageView.setBackgroundResource(R.drawable.sms_icon_note);
			holder.sendTimeText.setText(msg.subPath);
		} else if (6 == msgType) {
			int isReadedFlag = msg.isReadedFlag;
			if (10 == isReadedFlag) {
				if (6 == msgType) {
					holder.locationText.setText(R.string.send_gift_uncertain_status);
					holder.videoThumb.setBackgroundResource(R.drawable.chat_gift);
				}
			} else if (3 == isReadedFlag && 6 == msgType) {
				holder.locationText.setText(R.string.Key_6033_waiting_for_receiving);
				holder.videoThumb.setBackgroundResource(R.drawable.chat_gift);
			}
			// Checked last, so a confirmed or read gift shows "received" with the used icon over
			// the waiting or uncertain state.
			if (6 == msg.messageType && (1 == msg.deliverConfirm || 4 == msg.isReadedFlag)) {
				holder.locationText.setText(R.string.Key_6036_gift_received);
				holder.videoThumb.setBackgroundResource(R.drawable.chat_gift_used);
			}
			holder.readStatusText.setText(GiftMessageSender.getPlanTitle(msg.giftType, activity));
		}
	}

	/**
	 * Outgoing stickers are looked up in the AaP folder under stickerDir by the md5 of subPath and
	 * drawn by stickerDisplay; a missing file shows the default sticker background.
	 */
	public final void bindSendSticker(ChatGroupMessage msg, ChatMessageHolder holder) {
		String fileName = FileUtil.md5(msg.subPath);
		String fullPath = AppPaths.stickerDir + "AaP" + File.separator + fileName;
		holder.avatarView.setBackgroundResource(0);
		holder.avatarView.setImageResource(0);
		if (new FileUtil().fileExists(fullPath)) {
			stickerDisplay.load(holder.avatarView, fileName);
		} else {
			holder.avatarView.setBackgroundResource(R.drawable.chat_sticker_default);
		}
	}

	/**
	 * Same layout rules as the received voice row, applied to the send-side views.
	 */
	public final void bindSendVoice(ChatGroupMessage msg, ChatMessageHolder holder) {
		ChatListViewActivity activity = this.activity;
		VoicePlaybackState player = activity.voicePlayer;
		if (player.startTime != msg.id) {
			if (0L == msg.fileTimeDuration) {
				holder.systemIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
				holder.progressSeekBar.setVisibility(View.GONE);
				holder.durationText.setVisibility(View.VISIBLE);
				holder.systemTimeText.setVisibility(View.GONE);
			} else {
				holder.systemIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
				holder.progressSeekBar.setVisibility(View.VISIBLE);
				holder.durationText.setVisibility(View.GONE);
				holder.systemTimeText.setVisibility(View.VISIBLE);
				holder.systemTimeText.setText(DateUtils2.formatDuration((int) msg.fileTimeDuration));
				int fileProgress = msg.fileProgress;
				holder.progressSeekBar.setProgress(0);
			}
		} else {
			int time = (int) player.duration;
			VoiceItemRenderer.renderVoiceIcons(holder, player, msg, activity);
			holder.systemTimeText.setText(DateUtils2.formatDuration(time));
			long fileTimeDuration = msg.fileTimeDuration;
			if (fileTimeDuration > 0L) {
				// Integer percent again: 1500 of 6000 gives 25.
				int progress = time * 100 / (int) fileTimeDuration;
				holder.progressSeekBar.setProgress(progress);
			}
		}
	}

	/**
	 * Emoticons are scaled to the view's line height and search matches colored before setText, so
	 * the spans are in place when the text reaches the view.
	 */
	public final void bindSendText(ChatGroupMessage msg, ChatMessageHolder holder) {
		SpannableString spanContent = EmoticonUtils.addEmoticonsScaled(activity, msg.message, msg.faceIndex,
				holder.contentText.getLineHeight());
		highlightSearchText(holder.contentText, msg, spanContent);
		holder.contentText.setText(spanContent);
	}

	public final void bindSendVideo(ChatGroupMessage msg, ChatMessageHolder holder) {
		int mode = this.chatMode;
		if (3 != mode && 2 != mode) {
			holder.bottomIcon.setImageBitmap(loadCachedBitmap(msg.message));
		} else {
			encryptedImageLoader.display(holder.bottomIcon, msg.message, "password", R.drawable.chat_default);
		}
		holder.mentionText.setText(DateUtils2.formatDuration((int) msg.fileTimeDuration * 1000));
	}

	/**
	 * Only modes 1, 2 and 3 show an avatar. The image is cleared first so a recycled avatar does
	 * not linger while the loader fetches; a kexinId that fails to parse becomes 0 and is looked
	 * up like any id.
	 */
	public final void bindReceiveAvatar(ChatGroupMessage item, ChatMessageHolder holder) {
		int mode = this.chatMode;
		if (1 == mode || 3 == mode || 2 == mode) {
			holder.sendAvatarIcon.setImageBitmap(null);
			holder.sendLayoutExtra.setVisibility(View.VISIBLE);
			if (friendRepository != null) {
				long kexinId = 0L;
				try {
					kexinId = Long.parseLong(item.kexinId);
				} catch (Exception e) {
				}
				// An unknown friend or a photo id of 0 shows contact_friend_bg.
				Friend info = friendRepository.findFriend(kexinId);
				if (info != null) {
					long photoId = info.phoId;
					if (photoId == 0L) {
						holder.sendAvatarIcon.setImageResource(R.drawable.contact_friend_bg);
					} else {
						avatarLoader.load(holder.sendAvatarIcon, photoId);
					}
				} else {
					holder.sendAvatarIcon.setImageResource(R.drawable.contact_friend_bg);
				}
			} else {
				holder.sendAvatarIcon.setImageResource(R.drawable.contact_friend_bg);
			}
		}
	}

	public ConcurrentHashMap<Long, ChatGroupMessage> getSelectedMessages() {
		return selectedMessages;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * The card is tappable only at fileProgress -2 outside select mode; before that it shows the
	 * contact icon and a loading label.
	 */
	public final void bindReceiveContact(ChatGroupMessage item, ChatMessageHolder holder) {
		holder.receiveBubbleLayout.setClickable(false);
		if (item.fileProgress == -2) {
			if (selectMode) {
				holder.receiveBubbleLayout.setClickable(false);
			} else {
				holder.receiveBubbleLayout.setClickable(true);
			}
			Contact contact = null;
			try {
				contact = contactResolver.importVcard(item.message, activity);
				if (contactResolver.imageBytes != null) {
					Bitmap bmap = decodeLocalImage(contactResolver.imageBytes);
					if (bmap == null) {
						holder.avatarBadge.setImageResource(R.drawable.sms_icon_contact);
					} else {
						holder.avatarBadge.setImageBitmap(bmap);
					}
				} else {
					holder.avatarBadge.setImageResource(R.drawable.sms_icon_contact);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (contact != null) {
				holder.statusLabel.setText(NameFormatter.format(contact.nickname, 12));
			}
		} else {
			holder.avatarBadge.setImageResource(R.drawable.sms_icon_contact);
			holder.statusLabel.setText(activity.getString(R.string.chat_contact_loading));
		}
	}

	public final void applyImageWidth(ChatMessageHolder holder, ChatGroupMessage msg) {
		applyBubbleWidth(holder, imageWidth, msg);
	}

	/**
	 * In modes 1, 2 and 3 the title reads the friend name followed by ":".
	 */
	public final void bindSenderName(ChatMessageHolder holder, ChatGroupMessage msg) {
		int mode = this.chatMode;
		if (1 == mode || 3 == mode || 2 == mode) {
			holder.senderNameText.setText(msg.getFriendNameFromChatterNameForCircleMsg(activity) + ":");
		}
	}

	/**
	 * The bubble becomes INVISIBLE rather than GONE, so it keeps its size under the notice; 11
	 * reads "recalled" and any other value "deleted".
	 */
	public final void showRecalledBubble(ChatMessageHolder holder, ChatGroupMessage item) {
		holder.systemExtraLayout.setVisibility(View.VISIBLE);
		holder.systemFrame.setVisibility(View.VISIBLE);
		holder.voiceLayout.setVisibility(View.INVISIBLE);
		holder.replyLayout.setVisibility(View.VISIBLE);
		if (11 == item.isDeleteFromRemote) {
			holder.replyText.setText(R.string.Key_6316_message_recalled);
		} else {
			holder.replyText.setText(R.string.Key_6111_message_deleted);
		}
	}

	public void setSelectedMessages(ConcurrentHashMap<Long, ChatGroupMessage> selectedMessages) {
		this.selectedMessages = selectedMessages;
	}

	public final void setSaveButtonsVisible(ChatMessageHolder holder, boolean show) {
		if (show) {
			holder.cardTitleText.setVisibility(View.VISIBLE);
			holder.cardSubText.setVisibility(View.VISIBLE);
			holder.linkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.cardTitleText.setVisibility(View.GONE);
			holder.cardSubText.setVisibility(View.GONE);
			holder.linkIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Tappable only at fileProgress -2 outside select mode. Decoding is tried only at -1 or -2;
	 * other values show chat_default.
	 */
	public final void bindReceiveImage(ChatGroupMessage msg, ChatMessageHolder holder) {
		holder.receiveBubbleLayout.setClickable(false);
		if (msg.fileProgress == -2) {
			if (selectMode) {
				holder.receiveBubbleLayout.setClickable(false);
			} else {
				holder.receiveBubbleLayout.setClickable(true);
			}
		}
		int mode = this.chatMode;
		if (3 != mode && 2 != mode) {
			int fileProgress = msg.fileProgress;
			Bitmap bm;
			if (fileProgress != -1 && fileProgress != -2) {
				bm = null;
			} else {
				bm = loadCachedBitmap(msg.message);
			}
			if (bm == null) {
				Logger.error("ChatListViewAdapterdecrypt img",
						"Img Decrypt Null  fileProgress = " + msg.fileProgress + " photoPath=" + msg.message
						+ " authorityId = " + authorityId + " msgType = " + msg.messageType);
				holder.cardIcon.setImageResource(R.drawable.chat_default);
			} else if (2 == msg.messageType) {
				// A type 2 item at flag -2 and lock level 2 is drawn under the cover overlay
				// through setLayeredBitmap.
				if (-2 == msg.isReadedFlag && 2 == msg.lockLevel) {
					setLayeredBitmap(bm, holder.cardIcon);
				} else {
					holder.cardIcon.setImageBitmap(bm);
				}
			} else {
				holder.cardIcon.setImageBitmap(bm);
			}
		} else {
			int fileProgress = msg.fileProgress;
			if (fileProgress != -1 && fileProgress != -2) {
				holder.cardIcon.setImageResource(R.drawable.chat_default);
			} else if (2 == msg.messageType) {
				// This case decodes at once even in modes 2 and 3, because the layered drawable
				// needs the bitmap itself.
				if (-2 == msg.isReadedFlag && 2 == msg.lockLevel) {
					Bitmap bm = loadCachedBitmap(msg.message);
					if (bm == null) {
						holder.cardIcon.setImageResource(R.drawable.chat_default);
					} else {
						setLayeredBitmap(bm, holder.cardIcon);
					}
				} else {
					encryptedImageLoader.display(holder.cardIcon, msg.message, "password", R.drawable.chat_default);
				}
			} else {
				encryptedImageLoader.display(holder.cardIcon, msg.message, "password", R.drawable.chat_default);
			}
		}
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * Splits "name size" into the name part and the size part at the last space.
	 */
	public final String[] splitFileInfo(String fileInfo) {
		// Every path returns two elements: "notes" with no space stays {"", ""}, and "a b c" gives
		// "a b" and " c".
		String[] result = {"", ""};
		if (fileInfo != null && fileInfo.length() > 0) {
			int lastIndex = fileInfo.lastIndexOf(" ");
			if (lastIndex > -1 && lastIndex < fileInfo.length()) {
				result[0] = fileInfo.substring(0, lastIndex);
				// The size part starts at the space, so it keeps a leading space.
				result[1] = fileInfo.substring(lastIndex, fileInfo.length());
			}
		}
		return result;
	}

	/**
	 * A square frame from space_160; in modes 1, 2 and 3 the sender title is shown and the frame
	 * sits below it.
	 */
	public final void applyReceiveImageFrame(ChatGroupMessage msg, ChatMessageHolder holder) {
		int widthPixels = activity.getResources().getDimensionPixelSize(R.dimen.space_160);
		int heightPixels = activity.getResources().getDimensionPixelSize(R.dimen.space_160);
		RelativeLayout.LayoutParams mapLyParams = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
		int mode = this.chatMode;
		if (1 == mode || 3 == mode || 2 == mode) {
			holder.senderNameText.setVisibility(View.VISIBLE);
			mapLyParams.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_title);
		}
		holder.linkLayout.setLayoutParams(mapLyParams);
	}

	/**
	 * Closes every optional send view and resets the contact and picture images so a recycled row
	 * starts clean; the status steps that follow reopen only what applies.
	 */
	public final void hideAllSendViews(ChatMessageHolder holder, ChatGroupMessage msg) {
		holder.actionButton.setVisibility(View.GONE);
		holder.summaryText.setVisibility(View.GONE);
		holder.searchButton.setVisibility(View.GONE);
		holder.timeLabel.setVisibility(View.GONE);
		holder.mediaThumb.setVisibility(View.GONE);
		holder.forwardProgress.setVisibility(View.GONE);
		holder.recallText.setVisibility(View.GONE);
		holder.replyIcon.setImageResource(R.drawable.sms_icon_contact);
		holder.avatarView.setBackgroundResource(0);
		holder.avatarView.setImageResource(R.drawable.chat_default);
		holder.mediaIcon.setVisibility(View.GONE);
		holder.sendProgress.setVisibility(View.GONE);
		holder.systemButton.setVisibility(View.GONE);
		holder.downloadProgress.setVisibility(View.GONE);
		holder.editFrame.setVisibility(View.GONE);
		holder.mediaFrame.setVisibility(View.GONE);
		holder.captionText.setVisibility(View.GONE);
		holder.mediaBottomLayout.setVisibility(View.GONE);
		holder.recallFrame.setVisibility(View.GONE);
		holder.locationIcon.setVisibility(View.GONE);
	}

	/**
	 * Fills the middle block: note text for 60, document name, type and size for 61, voice state
	 * for 18, and the thumbnail (plus the duration for 5) for 2 and 5. The prompt text then
	 * follows requestSaveFlag.
	 */
	public final void bindMiddleMessage(ChatGroupMessage msg, ChatMessageHolder holder) {
		int msgType = msg.messageType;
		if (2 != msgType && 5 != msgType) {
			if (60 == msgType) {
				holder.redPacketText.setText(msg.subPath);
			} else if (61 == msgType) {
				// A null result from readDocument clears all three fields.
				SyveViaData data = SyveViaUtils.readDocument(new File(msg.message));
				if (data != null) {
					holder.extraText.setText(ChatFilePaths.stripFileExtension(data.name));
					holder.tipText.setText(data.type.toUpperCase());
					holder.menuText.setText(SyveViaUtils.formatFileSize(data.size));
				} else {
					holder.extraText.setText("");
					holder.tipText.setText("");
					holder.menuText.setText("");
				}
			} else if (18 == msgType) {
				ChatListViewActivity activity = this.activity;
				VoicePlaybackState player = activity.voicePlayer;
				// Same voice rules as the bubbles: 0 progress and the stored length when not
				// playing, a percent of player.duration when playing.
				if (player.startTime != msg.id) {
					holder.highlightIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
					holder.voiceSeekBar.setVisibility(View.VISIBLE);
					int fileProgress = msg.fileProgress;
					holder.voiceSeekBar.setProgress(0);
					holder.bottomSubText.setVisibility(View.VISIBLE);
					holder.bottomSubText.setText(DateUtils2.formatDuration((int) msg.fileTimeDuration));
				} else {
					int time = (int) player.duration;
					VoiceItemRenderer.renderVoiceIcons(holder, player, msg, activity);
					holder.bottomSubText.setText(DateUtils2.formatDuration(time));
					long fileTimeDuration = msg.fileTimeDuration;
					if (fileTimeDuration > 0L) {
						int progress = time * 100 / (int) fileTimeDuration;
						holder.voiceSeekBar.setProgress(progress);
					}
				}
			}
		} else {
			// A failed decode shows chat_default instead of keeping another row's picture.
			Bitmap bm = loadCachedBitmap(msg.message);
			if (bm == null) {
				holder.voiceIcon.setImageResource(R.drawable.chat_default);
			} else {
				holder.voiceIcon.setImageBitmap(bm);
			}
			if (5 == msg.messageType) {
				holder.nicknameText.setText(DateUtils2.formatDuration((int) msg.fileTimeDuration * 1000));
			}
		}
		// -1 asks to agree or ignore, 1 reads agreed, 2 ignored, and 3 accepted with a per-type
		// label; other values leave the text from the previous bind.
		int requestSaveFlag = msg.requestSaveFlag;
		if (-1 == requestSaveFlag) {
			holder.middleMessageText.setText(R.string.chat_item_request_save_agree_ignore_choose);
		} else if (1 == requestSaveFlag) {
			holder.middleMessageText.setText(R.string.chat_item_request_save_agree);
		} else if (2 == requestSaveFlag) {
			holder.middleMessageText.setText(R.string.chat_item_request_save_ignore);
		} else if (3 == requestSaveFlag) {
			if (2 == msgType) {
				holder.middleMessageText.setText(R.string.Key_6679_accept_save_photos);
			} else if (5 == msgType) {
				holder.middleMessageText.setText(R.string.Key_6687_accept_save_vedios);
			} else if (60 == msgType) {
				holder.middleMessageText.setText(R.string.Key_6690_accept_save_notes);
			} else if (61 == msgType) {
				holder.middleMessageText.setText(R.string.Key_6688_accept_save_documents);
			} else {
				holder.middleMessageText.setText(R.string.chat_item_request_save_receiver_agree);
			}
		}
		// The back area (quoteFrame) hides once the request is accepted (3).
		if (3 == msg.requestSaveFlag) {
			holder.quoteFrame.setVisibility(View.GONE);
		} else {
			holder.quoteFrame.setVisibility(View.VISIBLE);
		}
	}

	public void setMessages(List<ChatGroupMessage> messages) {
		this.messages = messages;
	}

	/**
	 * Levels 0, 1 and 2 map to text_size_15, 18 and 21 in pixels; any other level or missing
	 * settings leaves the size from the previous bind.
	 */
	public final void applyTextSize(TextView view) {
		ChatListViewActivity activity = this.activity;
		if (activity != null) {
			ChatTextSettings settings = activity.textSettings;
			if (settings != null) {
				int fontSizeLevel = settings.fontSizeLevel;
				if (fontSizeLevel == 0) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_size_15));
				} else if (fontSizeLevel == 1) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_size_18));
				} else if (fontSizeLevel == 2) {
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_size_21));
				}
			}
		}
	}

	/**
	 * A non-numeric id returns "" without a lookup.
	 */
	public final String getFriendName(String id) {
		long kexinId;
		try {
			kexinId = Long.parseLong(id);
		} catch (Exception e) {
			return "";
		}
		return new FriendNameResolver().getName(kexinId, activity);
	}

	/**
	 * Static so it can run with any Context; only for flag -2 it shows red "unread" text with a
	 * space_12 mark and space_4 padding.
	 */
	public static void applyUnreadMark(ChatGroupMessage item, ChatMessageHolder holder, Context context) {
		if (-2 == item.isReadedFlag) {
			holder.systemSubText.setVisibility(View.VISIBLE);
			Drawable drawable = context.getResources().getDrawable(R.drawable.chat_activity_unread_mark);
			int markSize = context.getResources().getDimensionPixelSize(R.dimen.space_12);
			drawable.setBounds(0, 0, markSize, markSize);
			holder.systemSubText.setCompoundDrawables(drawable, null, null, null);
			int padding = context.getResources().getDimensionPixelSize(R.dimen.space_4);
			holder.systemSubText.setCompoundDrawablePadding(padding);
			holder.systemSubText.setTextColor(context.getResources().getColor(R.color.red));
			holder.systemSubText.setText(R.string.chat_unread);
		}
	}

	/**
	 * Hides the three notice parts, then shows what the type needs: the text for 1101 and plain
	 * notices, the text plus an action label for 150 and 1103, and the member block for 1102 and
	 * 1104.
	 */
	public final void bindSystemNotice(ChatGroupMessage msg, ChatMessageHolder holder) {
		holder.videoTimeText.setVisibility(View.GONE);
		holder.locationLayout.setVisibility(View.GONE);
		holder.contactLayout.setVisibility(View.GONE);
		int msgType = msg.messageType;
		if (1101 == msgType) {
			holder.videoTimeText.setVisibility(View.VISIBLE);
		} else if (1103 != msgType && 150 != msgType) {
			if (1104 != msgType && 1102 != msgType) {
				holder.videoTimeText.setVisibility(View.VISIBLE);
			} else {
				holder.locationLayout.setVisibility(View.VISIBLE);
			}
		} else {
			holder.videoTimeText.setVisibility(View.VISIBLE);
			holder.contactLayout.setVisibility(View.VISIBLE);
			if (150 == msg.messageType) {
				holder.contactNameText.setText(R.string.Key_6068_set);
			} else {
				holder.contactNameText.setText(R.string.Key_6071_check);
			}
		}
		// Reset on every bind because type 1101 adds 3 dp of spacing, which a recycled row would
		// otherwise keep.
		holder.videoTimeText.setLineSpacing(0.0f, 1.0f);
		if (105 == msgType) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(buildGrayText(activity.getResources()
					.getString(R.string.chat_change_to_private_phone_number, msg.message)));
			holder.videoTimeText.setText(builder);
		} else if (150 == msgType) {
			// The title, then the tips with the sender name; LinkMovementMethod lets links in the
			// text receive taps.
			holder.videoTimeText.setClickable(true);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(buildDarkText(activity.getResources()
					.getString(R.string.Key_5049_read_alert_introduction_title)));
			builder.append("\n\n");
			builder.append(buildGrayText(activity.getResources().getString(R.string.Key_5017_received_push_sent_tips_1,
					msg.getFriendNameFromChatterName(activity))));
			builder.append(buildGrayText(activity.getResources().getString(R.string.Key_5018_received_push_sent_tips_2)));
			builder.append("\n\n");
			builder.append(buildGrayText(activity.getResources().getString(R.string.Key_5019_received_push_sent_tips_3)));
			holder.videoTimeText.setText(builder);
			holder.videoTimeText.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (1101 == msgType) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(buildGrayText(activity.getResources().getString(R.string.Key_6055_you_joined_circle)) + "\n");
			String circleName = activity.circleName;
			if (circleName != null) {
				builder.append(buildDarkText(circleName));
			}
			// 3 dp converted to pixels with the display metrics, added between the two lines.
			holder.videoTimeText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f,
					activity.getResources().getDisplayMetrics()), 1.0f);
			holder.videoTimeText.setText(builder);
		} else if (1103 == msgType) {
			if (!StringUtil.isEmpty(msg.message)) {
				try {
					// "12,34" gives inviter id 12 and invitee id 34; fewer than two ids throws and
					// is caught, leaving the text from the previous bind. Non-numeric ids become
					// "".
					String[] ids = msg.message.split(",");
					String inviter = getFriendName(ids[0]);
					String invitee = getFriendName(ids[1]);
					SpannableStringBuilder builder = new SpannableStringBuilder();
					SpannableString inviterText = buildDarkText(inviter);
					SpannableString inviteeText = buildDarkText(invitee);
					builder.append(inviterText);
					builder.append(" " + buildGrayText(activity.getResources().getString(R.string.Key_6113_invited))
							+ " ");
					builder.append(inviteeText + "\n");
					builder.append(buildGrayText(activity.getResources()
							.getString(R.string.Key_6114_to_join_the_circle)));
					holder.videoTimeText.setText(builder);
				} catch (Exception e) {
					// malformed member list, leave the notice unchanged
				}
			}
		} else if (1104 != msgType && 1102 != msgType) {
			if (190 == msgType) {
				holder.videoTimeText.setClickable(true);
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(activity.getString(R.string.Key_6329_system_sms_show_up_usa));
				SpannableString link = new SpannableString(activity.getResources()
						.getString(R.string.Key_6331_get_now));
				int length = link.length();
				// The "get now" text is wrapped in LinkSpan, which forwards taps to
				// GetNowClickListener; the LinkMovementMethod set below delivers them.
				link.setSpan(new LinkSpan(new GetNowClickListener(this)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(link);
				holder.videoTimeText.setText(builder);
				holder.videoTimeText.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				holder.videoTimeText.setText(msg.message);
			}
		} else {
			// For 1102 and 1104, the first id's name in dark text, then "joined" or "quit",
			// written to deliveryText.
			try {
				String name = getFriendName(msg.message.split(",")[0]);
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(buildDarkText(name));
				builder.append("\n");
				if (1102 == msg.messageType) {
					builder.append(buildGrayText(activity.getResources()
							.getString(R.string.Key_6054_others_joined_circle)));
				} else {
					builder.append(buildGrayText(activity.getResources().getString(R.string.Key_6052_quited_circle)));
				}
				holder.deliveryText.setText(builder);
			} catch (Exception e) {
				// malformed member list, leave the notice unchanged
			}
		}
	}

	/**
	 * Name, type and size show only at fileProgress -1 or -2; other values blank all three.
	 */
	public final void bindReceiveDocument(ChatGroupMessage msg, ChatMessageHolder holder) {
		holder.receiveBubbleLayout.setClickable(false);
		int fileProgress = msg.fileProgress;
		if (fileProgress != -1 && fileProgress != -2) {
			holder.highlightText.setText("");
			holder.topText.setText("");
			holder.bottomText.setText("");
		} else {
			String itemInfo = msg.fileDescribeInfo;
			if (itemInfo != null && !"".equals(itemInfo)) {
				String[] fileInfo = splitFileInfo(itemInfo);
				if (2 == fileInfo.length) {
					String subPath = fileInfo[0];
					String fileSize = fileInfo[1];
					if (subPath != null && fileSize != null) {
						holder.highlightText.setText(ChatFilePaths.stripFileExtension(subPath));
						holder.topText.setText(ChatFilePaths.getFileExtension(subPath).toUpperCase());
						holder.bottomText.setText(fileSize);
					}
				} else {
					holder.highlightText.setText("");
					holder.topText.setText("");
					holder.bottomText.setText("");
				}
			} else {
				holder.highlightText.setText("");
				holder.topText.setText("");
				holder.bottomText.setText("");
			}
		}
	}

	/**
	 * messageHigh 1 shows the used state; any other value shows "open your gift".
	 */
	public final void bindReceiveGift(ChatGroupMessage msg, ChatMessageHolder holder) {
		if (6 == msg.messageType) {
			if (1 == msg.messageHigh) {
				holder.fileNameText.setText(R.string.Key_6035_gift_is_used);
				holder.sendStatusIcon.setBackgroundResource(R.drawable.chat_gift_used);
			} else {
				holder.fileNameText.setText(R.string.Key_6034_open_your_gift);
				holder.sendStatusIcon.setBackgroundResource(R.drawable.chat_gift);
			}
			holder.fileStatusText.setText(GiftMessageSender.getPlanName(msg.giftType, activity));
		}
	}

	/**
	 * obtainMessage takes a pooled Message; the receiver reads the row view from obj and the
	 * message under "cgm".
	 */
	public final void postMessageWithView(View view, ChatGroupMessage item) {
		Message message = handler.obtainMessage();
		message.obj = view;
		Bundle b = new Bundle();
		b.putSerializable("cgm", item);
		message.setData(b);
		message.what = 22;
		handler.sendMessage(message);
	}

	/**
	 * Contact bubbles use the fixed noteWidth.
	 */
	public final void applySendContainer(ChatMessageHolder holder, ChatGroupMessage msg) {
		applyFixedBubbleWidth(holder, noteWidth, msg);
	}

	/**
	 * Text bubbles wrap their content; only the space8 top margin depends on the time line.
	 */
	public final void applySendContainerDefault(ChatMessageHolder holder, ChatGroupMessage msg) {
		RelativeLayout.LayoutParams contentLyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (holder.replyFrame.getVisibility() == View.VISIBLE) {
			contentLyParams.setMargins(0, space8, 0, 0);
		}
		holder.menuLayout.setLayoutParams(contentLyParams);
		setSendBubbleBackground(msg, holder);
	}

	public final void setSaveButtonVisible(ChatMessageHolder holder, boolean show) {
		if (show) {
			holder.mentionSubText.setVisibility(View.VISIBLE);
		} else {
			holder.mentionSubText.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads an encrypted sticker from the sticker folder and decodes it.
	 */
	public Bitmap loadStickerBitmap(String fileName) {
		// A read failure passes null to decrypt; a null result from decrypt gives a null bitmap.
		String fullPath = AppPaths.stickerDir + fileName;
		Bitmap bitmap = null;
		byte[] encrypted;
		try {
			encrypted = readFileBytes(fullPath);
		} catch (IOException e) {
			e.printStackTrace();
			encrypted = null;
		}
		// The key comes from the Base64 literal; the decrypted bytes are decoded as an ordinary
		// image file.
		byte[] decrypted = new LocalCrypto().decrypt(encrypted, Base64.decode("33Pgm7rcN5JEqFEWCCbgrA==", Base64.NO_WRAP));
		return decrypted != null ? BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length) : bitmap;
	}

	/**
	 * Places recallFrame under the bubble container with matching left and right edges and space_8
	 * above. In modes 2 and 3 with no chatters it is hidden.
	 */
	public final void applyBubbleLayoutBelow(ChatGroupMessage item, ChatMessageHolder holder, int bubbleId) {
		holder.recallFrame.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams uiParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		uiParams.addRule(RelativeLayout.BELOW, bubbleId);
		uiParams.addRule(RelativeLayout.ALIGN_LEFT, bubbleId);
		uiParams.addRule(RelativeLayout.ALIGN_RIGHT, bubbleId);
		uiParams.topMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.space_8);
		holder.recallFrame.setLayoutParams(uiParams);
		int mode = this.chatMode;
		if (3 == mode || 2 == mode) {
			ChatListViewActivity activity = this.activity;
			if (activity != null && activity.chatterCount == 0) {
				holder.recallFrame.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies to lock level 2 at flag -1 unless isDeleteFromRemote is 10, and only for types 0 and
	 * 17: a positive remaining time from readTimeFlagSet shows the "delete in" countdown,
	 * otherwise the line stays visible and empty.
	 */
	public final void applyLockedUnread(ChatGroupMessage msg, ChatMessageHolder holder, Context context) {
		if ((1 != msg.lockLevel || -1 != msg.isReadedFlag || msg.isDeleteFromRemote == 10)
				&& msg.lockLevel == 2 && msg.isReadedFlag == -1 && msg.isDeleteFromRemote != 10) {
			int msgType = msg.messageType;
			if (msgType == 0 || 17 == msgType) {
				Integer remaining = ChatListViewActivity.readTimeFlagSet.get(msg.jucoreMsgId);
				if (remaining != null && remaining.intValue() > 0) {
					UnreadMessageHelper.showCountdown(holder, activity);
					holder.systemSubText.setTextColor(context.getResources().getColor(R.color.color_5d889d));
					holder.systemSubText.setText(context.getString(R.string.Key_6059_delete_in_s, remaining));
				} else {
					holder.systemSubText.setVisibility(View.VISIBLE);
					holder.systemSubText.setText("");
				}
			}
		}
	}

	/**
	 * Only type 60 is bound; it is tappable at fileProgress -2 outside select mode, and before
	 * that the text is blank.
	 */
	public final void bindReceiveNote(ChatGroupMessage msg, ChatMessageHolder holder) {
		holder.receiveBubbleLayout.setClickable(false);
		int msgType = msg.messageType;
		if (6 != msgType && 60 == msgType) {
			holder.systemThumb.setBackgroundResource(R.drawable.sms_icon_note);
			if (msg.fileProgress == -2) {
				if (selectMode) {
					holder.receiveBubbleLayout.setClickable(false);
				} else {
					holder.receiveBubbleLayout.setClickable(true);
				}
				holder.systemText.setText(msg.subPath);
			} else {
				holder.systemText.setText("");
			}
		}
	}

	/**
	 * Width minus sideMargin: with viewWidth 1000, noteWidth 583 and sideMargin 18 give 565.
	 */
	public final void applyFixedBubbleWidth(ChatMessageHolder holder, int width, ChatGroupMessage msg) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - this.sideMargin,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (holder.replyFrame.getVisibility() == View.VISIBLE) {
			params.setMargins(0, space8, this.sideMargin, 0);
		} else {
			params.setMargins(0, 0, this.sideMargin, 0);
		}
		holder.menuLayout.setLayoutParams(params);
		setSendBubbleBackground(msg, holder);
	}

	/**
	 * Same rule with contentWidth: 583 minus 18 gives 565 at viewWidth 1000.
	 */
	public final void applySendBubbleWidth(ChatMessageHolder holder, ChatGroupMessage item) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth - sideMargin,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (holder.replyFrame.getVisibility() == View.VISIBLE) {
			params.setMargins(0, space8, sideMargin, 0);
		} else {
			params.setMargins(0, 0, sideMargin, 0);
		}
		holder.menuLayout.setLayoutParams(params);
		setSendBubbleBackground(item, holder);
	}

	/**
	 * Reads the whole file in 1 KB chunks into memory.
	 */
	public final byte[] readFileBytes(String path) throws IOException {
		BufferedInputStream input = new BufferedInputStream(new FileInputStream(path));
		ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		while (true) {
			int read = input.read(buffer);
			if (read == -1) {
				break;
			}
			output.write(buffer, 0, read);
		}
		input.close();
		return output.toByteArray();
	}

	/**
	 * Hides the receive half's optional views and resets images and scale type so a recycled row
	 * starts clean.
	 */
	public final void hideAllReceiveViews(ChatMessageHolder holder) {
		holder.loadingBar.setVisibility(View.GONE);
		holder.secondButton.setVisibility(View.GONE);
		holder.avatarBadge.setImageResource(R.drawable.sms_icon_contact);
		holder.cardIcon.setBackgroundResource(0);
		holder.cardIcon.setImageResource(R.drawable.chat_default);
		holder.cardIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.animatedImage.setVisibility(View.GONE);
		holder.quoteFrame.setVisibility(View.GONE);
		holder.menuButton.setVisibility(View.GONE);
		holder.systemProgress.setVisibility(View.GONE);
		holder.mentionButton.setVisibility(View.GONE);
		holder.replyButton.setVisibility(View.GONE);
		holder.sendLayoutExtra.setVisibility(View.GONE);
		holder.replyLayout.setVisibility(View.GONE);
		holder.systemExtraLayout.setVisibility(View.GONE);
		holder.fileIcon.setVisibility(View.GONE);
		holder.systemFrame.setVisibility(View.GONE);
	}

	/**
	 * Closes bottom frames 1 and 2 and puts the failure text in captionText inside bottom frame 3.
	 */
	public final void showSendBottom(ChatGroupMessage msg, String statusText, ChatMessageHolder holder) {
		holder.editFrame.setVisibility(View.GONE);
		holder.mediaFrame.setVisibility(View.GONE);
		holder.mediaBottomLayout.setVisibility(View.VISIBLE);
		applyStatusText(msg, statusText, holder.captionText);
	}

	public boolean isAllSelected() {
		return allSelected;
	}

	/**
	 * Modes 1, 2 and 3 take the circle receiver bubble; the others take the plain one.
	 */
	public final void applyReceiveBubbleBackground(ChatMessageHolder holder, ChatGroupMessage item) {
		int mode = this.chatMode;
		if (1 != mode && 3 != mode && 2 != mode) {
			holder.receiveBubbleLayout.setBackgroundResource(R.drawable.chat_box_dialogue_receiver);
		} else {
			holder.receiveBubbleLayout.setBackgroundResource(R.drawable.chat_box_dialogue_circle_receiver);
		}
	}

	/**
	 * Wraps the bubble to content with sideMargin on the right and space8 on top when the time
	 * line shows.
	 */
	public final void applyBubbleWidth(ChatMessageHolder holder, int imgWidth, ChatGroupMessage msg) {
		RelativeLayout.LayoutParams imgLyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (holder.replyFrame.getVisibility() == View.VISIBLE) {
			imgLyParams.setMargins(0, space8, this.sideMargin, 0);
		} else {
			imgLyParams.setMargins(0, 0, this.sideMargin, 0);
		}
		holder.menuLayout.setLayoutParams(imgLyParams);
		setSendBubbleBackground(msg, holder);
	}

	/**
	 * In modes 9 and 10 a type 106 message shows a fixed string; every other case binds emoticon
	 * text with search highlights.
	 */
	public final void bindReceiveText(ChatGroupMessage msg, ChatMessageHolder holder) {
		int mode = this.chatMode;
		if (9 != mode && 10 != mode) {
			SpannableString spanContent = EmoticonUtils.addEmoticonsScaled(activity, msg.message, msg.faceIndex,
					holder.voiceUnreadText.getLineHeight());
			highlightSearchText(holder.voiceUnreadText, msg, spanContent);
			holder.voiceUnreadText.setText(spanContent);
		} else if (106 == msg.messageType) {
			holder.voiceUnreadText.setText(R.string.private_type_missed);
		} else {
			SpannableString spanContent = EmoticonUtils.addEmoticonsScaled(activity, msg.message, msg.faceIndex,
					holder.voiceUnreadText.getLineHeight());
			highlightSearchText(holder.voiceUnreadText, msg, spanContent);
			holder.voiceUnreadText.setText(spanContent);
		}
	}

	/**
	 * Returns early unless secondButton, loadingBar or systemSubText is visible or the item is
	 * deleted or recalled (10 or 11).
	 */
	public final void applyBubbleLayoutBelowReceive(ChatGroupMessage item, ChatMessageHolder holder, int bubbleId) {
		if (holder.secondButton.getVisibility() != View.VISIBLE && holder.loadingBar.getVisibility() != View.VISIBLE
				&& holder.systemSubText.getVisibility() != View.VISIBLE) {
			int isDeleteFromRemote = item.isDeleteFromRemote;
			if (10 != isDeleteFromRemote && 11 != isDeleteFromRemote) {
				return;
			}
		}
		holder.systemExtraLayout.setVisibility(View.VISIBLE);
		// secondButton alone opens the outer strip but not systemFrame.
		if (holder.loadingBar.getVisibility() == View.VISIBLE || holder.systemSubText.getVisibility() == View.VISIBLE) {
			holder.systemFrame.setVisibility(View.VISIBLE);
		}
		// Full width below the bubble, aligned to its edges, with space_8 above.
		RelativeLayout.LayoutParams byParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		byParams.addRule(RelativeLayout.BELOW, bubbleId);
		byParams.addRule(RelativeLayout.ALIGN_LEFT, bubbleId);
		byParams.addRule(RelativeLayout.ALIGN_RIGHT, bubbleId);
		byParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.space_8);
		holder.systemExtraLayout.setLayoutParams(byParams);
	}

	/**
	 * Full decode; loadCachedBitmap below asks for the thumbnail instead. Both pass 0 for width
	 * and height and the current user id.
	 */
	public final Bitmap loadImageBitmap(String photoPath) {
		return imageLoader.decodeBitmap(photoPath, 0, 0, authorityId);
	}

	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}

	/**
	 * When forwardProgress is visible, bottom frames 1 and 2 are both closed and the text is
	 * dropped, so a running progress bar hides the status.
	 */
	public final void updateSendBottomState(ChatGroupMessage msg, String timeInfo, ChatMessageHolder holder) {
		if (holder.forwardProgress.getVisibility() == View.VISIBLE) {
			holder.editFrame.setVisibility(View.GONE);
			holder.mediaFrame.setVisibility(View.GONE);
			return;
		}
		// Mode 10, or isDeleteFromRemote 1, puts the text in recallText in bottom frame 2; other
		// non-group modes put it in timeLabel in frame 1.
		int mode = this.chatMode;
		if (1 != mode && 2 != mode && 3 != mode) {
			if (10 == mode) {
				holder.editFrame.setVisibility(View.GONE);
				holder.mediaFrame.setVisibility(View.VISIBLE);
				holder.recallText.setVisibility(View.VISIBLE);
				applyStatusText(msg, timeInfo, holder.recallText);
			} else if (1 == msg.isDeleteFromRemote) {
				holder.editFrame.setVisibility(View.GONE);
				holder.mediaFrame.setVisibility(View.VISIBLE);
				holder.recallText.setVisibility(View.VISIBLE);
				applyStatusText(msg, timeInfo, holder.recallText);
			} else {
				holder.editFrame.setVisibility(View.VISIBLE);
				holder.mediaFrame.setVisibility(View.GONE);
				holder.timeLabel.setVisibility(View.VISIBLE);
				applyStatusText(msg, timeInfo, holder.timeLabel);
			}
		} else {
			// Group modes keep frame 1 until readedCount reaches chatterCount, then switch to
			// frame 2; in both cases the text goes to recallText.
			if (msg.readedCount < activity.chatterCount) {
				holder.editFrame.setVisibility(View.VISIBLE);
				holder.mediaFrame.setVisibility(View.GONE);
			} else {
				holder.editFrame.setVisibility(View.GONE);
				holder.mediaFrame.setVisibility(View.VISIBLE);
				holder.recallText.setVisibility(View.VISIBLE);
			}
			applyStatusText(msg, timeInfo, holder.recallText);
		}
	}

	/**
	 * Types 100, 102 and 103 turn red at isReadedFlag 0 or 11 and grey otherwise; every other type
	 * is grey.
	 */
	public final void applyStatusText(ChatGroupMessage msg, String statusText, TextView statusTextView) {
		int msgType = msg.messageType;
		if (100 != msgType && 102 != msgType && 103 != msgType) {
			statusTextView.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
		} else {
			int isReadedFlag = msg.isReadedFlag;
			if (isReadedFlag != 0 && 11 != isReadedFlag) {
				statusTextView.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
			} else {
				statusTextView.setTextColor(activity.getResources().getColor(R.color.color_ff3b30));
			}
		}
		statusTextView.setVisibility(View.VISIBLE);
		statusTextView.setText(statusText);
	}

	public final void showReadTimeStatus(int minDiff, String lockTime, ChatGroupMessage msg, ChatMessageHolder holder) {
		int iLockTime = Integer.parseInt(lockTime);
		// With lockTime "10080" half is 5040: minDiff -100 shows a countdown of 100, while minDiff
		// -6000 shows the read time, and gift messages (type 6) skip that line.
		if (Math.abs(minDiff) <= iLockTime / 2) {
			holder.mediaThumb.setVisibility(View.VISIBLE);
			updateSendBottomState(msg, DateUtils2.formatDeleteCountdown(-minDiff, activity), holder);
		} else {
			String readTime = msg.senderReceivedReceiverReadTime;
			if (!StringUtil.isEmpty(readTime)) {
				String shortTime = DateUtils2.formatClockTime(activity, readTime);
				if (6 != msg.messageType) {
					updateSendBottomState(msg, activity.getString(R.string.Key_6050_read) + " " + shortTime, holder);
				}
			}
		}
	}

	/**
	 * Sets the send half's right margin, sizes and places the middle block, and anchors the
	 * checkbox beside whichever half the message uses.
	 */
	public final void applySelectLayout(ChatMessageHolder holder, int paddingRight, ChatGroupMessage msg, int checkMargin) {
		RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sendParams.setMargins(0, 0, paddingRight, 0);
		sendParams.addRule(RelativeLayout.BELOW, R.id.chat_time_relativelayout);
		holder.rootLayout.setLayoutParams(sendParams);
		int msgType = msg.messageType;
		RelativeLayout.LayoutParams middleParams;
		// Ordinary types use the narrow middle width; notice types use the wide one.
		if (11 != msgType && 101 != msgType && 105 != msgType && 150 != msgType
				&& !MessageTypes.isSystemType(msgType)
				&& 190 != msg.messageType && 191 != msg.messageType) {
			middleParams = new RelativeLayout.LayoutParams(bubbleWidthNarrow, RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			middleParams = new RelativeLayout.LayoutParams(bubbleWidthWide, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// No checkbox margin means no select mode, so the block is centered; otherwise
		// editStatusMarginLeft sits on both sides.
		if (paddingRight == 0) {
			middleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			int margin = editStatusMarginLeft;
			middleParams.setMargins(margin, 0, margin, 0);
		}
		holder.captionLayout.setLayoutParams(middleParams);
		// Ordinary types with a flag other than -1 get the background with a blank bottom; notice
		// types and flag -1 (which shows the button strip) get the full rectangle.
		if (-1 != msg.requestSaveFlag) {
			if (11 != msgType && 101 != msgType && 105 != msgType && 150 != msgType
					&& !MessageTypes.isSystemType(msgType)) {
				if (190 != msgType && 191 != msgType) {
					holder.captionLayout.setBackgroundResource(R.drawable.chat_middle_rect_bottom_blank);
				} else {
					holder.captionLayout.setBackgroundResource(R.drawable.chat_middle_rect);
				}
			} else {
				holder.captionLayout.setBackgroundResource(R.drawable.chat_middle_rect);
			}
		} else {
			holder.captionLayout.setBackgroundResource(R.drawable.chat_middle_rect);
		}
		// Both anchors are on the parent's right edge with space8; only the half they align to
		// differs.
		if (msg.isSelf == 1) {
			RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lyParams.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_send_outer_layout);
			lyParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.chat_send_outer_layout);
			lyParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lyParams.setMargins(0, 0, space8, 0);
			holder.selectCheckBox.setLayoutParams(lyParams);
		} else {
			RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lyParams.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_receive_outer_layout);
			lyParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.chat_receive_outer_layout);
			lyParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lyParams.setMargins(0, 0, space8, 0);
			holder.selectCheckBox.setLayoutParams(lyParams);
		}
	}

	/**
	 * Shows the time line when there is no previous message or at least a minute passed since it.
	 */
	public final void updateTimeLine(String curTimeStr, ChatMessageHolder holder, String prevTimeStr) {
		// If DateUtils2.minutesBetween reports 0 between this message and the previous one, the
		// line hides; 1 or more shows the short clock time.
		if (StringUtil.isEmpty(prevTimeStr)) {
			holder.replyFrame.setVisibility(View.VISIBLE);
			holder.forwardText.setText(DateUtils2.formatClockTimeShort(curTimeStr, activity));
		} else if (DateUtils2.minutesBetween(prevTimeStr, curTimeStr) >= 1L) {
			holder.replyFrame.setVisibility(View.VISIBLE);
			holder.forwardText.setText(DateUtils2.formatClockTimeShort(curTimeStr, activity));
		} else {
			holder.replyFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 5 shows sendProgress and hides frame 1 when sharedProgress has its id, fileObjectId is
	 * 0 and the flag is not 0; otherwise the play icon. Type 102 at flag 10 shows its own progress
	 * bar.
	 */
	public final void applySendMedia(ChatGroupMessage msg, ChatMessageHolder holder) {
		int msgType = msg.messageType;
		if (5 == msgType) {
			if (sharedProgress.containsKey(msg.id) && msg.fileObjectId == 0L && msg.isReadedFlag != 0) {
				holder.sendProgress.setVisibility(View.VISIBLE);
				holder.editFrame.setVisibility(View.GONE);
			} else {
				holder.locationIcon.setVisibility(View.VISIBLE);
			}
		} else if (102 == msgType && 10 == msg.isReadedFlag) {
			holder.downloadProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wraps the bubble with sideMargin on the left, then sizes the picture frame through
	 * applyReceiveImageFrame.
	 */
	public final void applyReceiveBubbleWidth(ChatMessageHolder holder, int width, ChatGroupMessage msg) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (holder.replyFrame.getVisibility() == View.VISIBLE) {
			params.setMargins(this.sideMargin, space8, 0, 0);
		} else {
			params.setMargins(this.sideMargin, 0, 0, 0);
		}
		holder.receiveBubbleLayout.setLayoutParams(params);
		applyReceiveBubbleBackground(holder, msg);
		applyReceiveImageFrame(msg, holder);
	}

	/**
	 * Places the given bubble below the sender name in group and circle chats.
	 */
	public final void applyBelowTitle(ChatMessageHolder holder, ChatGroupMessage msg, RelativeLayout layout) {
		// Gifts are 180 wide, videos a 160 square, and other types wrap content.
		int mode = this.chatMode;
		if (1 == mode || 3 == mode || 2 == mode) {
			int msgType = msg.messageType;
			RelativeLayout.LayoutParams params;
			if (6 == msgType) {
				params = new RelativeLayout.LayoutParams(activity.getResources()
						.getDimensionPixelSize(R.dimen.space_180), RelativeLayout.LayoutParams.WRAP_CONTENT);
			} else if (5 == msgType) {
				params = new RelativeLayout.LayoutParams(activity.getResources()
						.getDimensionPixelSize(R.dimen.space_160),
						activity.getResources().getDimensionPixelSize(R.dimen.space_160));
			} else {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			holder.senderNameText.setVisibility(View.VISIBLE);
			params.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_title);
			layout.setLayoutParams(params);
		}
	}

	/**
	 * The cover sits over the photo with insets of -2, so it overhangs by 2 px on each side; if
	 * the cover cannot be read as a bitmap drawable, the photo is shown alone.
	 */
	public void setLayeredBitmap(Bitmap coverPhoto, ImageView imageView) {
		Bitmap bmCover;
		try {
			bmCover = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.chat_img_cover)).getBitmap();
		} catch (Throwable e) {
			imageView.setImageBitmap(coverPhoto);
			return;
		}
		Drawable[] layerD = {new BitmapDrawable(coverPhoto), new BitmapDrawable(bmCover)};
		LayerDrawable ld = new LayerDrawable(layerD);
		ld.setLayerInset(0, 0, 0, 0, 0);
		ld.setLayerInset(1, -2, -2, -2, -2);
		imageView.setImageDrawable(ld);
	}

	/**
	 * Wraps the text bubble with sideMargin on the left and shows the sender title in modes 1, 2
	 * and 3.
	 */
	public final void applyReceiveTextLayout(ChatMessageHolder holder, ChatGroupMessage item) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (holder.replyFrame.getVisibility() == View.VISIBLE) {
			params.setMargins(sideMargin, space8, 0, 0);
		} else {
			params.setMargins(sideMargin, 0, 0, 0);
		}
		holder.receiveBubbleLayout.setLayoutParams(params);
		int mode = this.chatMode;
		if (1 == mode || 3 == mode || 2 == mode) {
			holder.senderNameText.setVisibility(View.VISIBLE);
		}
		applyReceiveBubbleBackground(holder, item);
	}

	/**
	 * The search key is the activity's draftMessage; an empty or null key adds no spans.
	 */
	public final void highlightSearchText(TextView textView, ChatGroupMessage item, SpannableString spanableInfo) {
		String key = activity.draftMessage;
		if (key != null && !"".equals(key)) {
			int len = activity.draftMessage.length();
			// IndexFinder gives the start positions in item.message, and each span covers the
			// key's length: key "ab" found at 0 and 3 colors 0–2 and 3–5.
			ArrayList<Integer> indexList = IndexFinder.findAllIndices(item.message, activity.draftMessage);
			int searchColor = activity.getResources().getColor(R.color.chat_item_receive_search_text);
			for (Integer index : indexList) {
				// each match needs its own span object, a span can only be attached once
				ForegroundColorSpan span = new ForegroundColorSpan(searchColor);
				spanableInfo.setSpan(span, index, index.intValue() + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Shows one receive container per type; types outside these lists keep the containers as the
	 * recycled row had them.
	 */
	public final void applyReceiveTypeLayout(int msgType, ChatMessageHolder holder) {
		if (msgType == 0 || msgType == 9 || msgType == 100 || msgType == 106) {
			holder.voiceUnreadText.setVisibility(View.VISIBLE);
			holder.linkLayout.setVisibility(View.GONE);
			holder.quoteLayout.setVisibility(View.GONE);
			holder.footerLayout.setVisibility(View.GONE);
			holder.recallLayout.setVisibility(View.GONE);
			holder.systemBottomLayout.setVisibility(View.GONE);
			holder.checkFrame.setVisibility(View.GONE);
			holder.sendStatusLayout.setVisibility(View.GONE);
		} else if (msgType == 102 || msgType == 2 || msgType == 3 || msgType == 17) {
			holder.voiceUnreadText.setVisibility(View.GONE);
			holder.linkLayout.setVisibility(View.VISIBLE);
			holder.quoteLayout.setVisibility(View.GONE);
			holder.footerLayout.setVisibility(View.GONE);
			holder.recallLayout.setVisibility(View.GONE);
			holder.systemBottomLayout.setVisibility(View.GONE);
			holder.checkFrame.setVisibility(View.GONE);
			holder.sendStatusLayout.setVisibility(View.GONE);
		} else if (msgType == 104 || msgType == 18) {
			holder.voiceUnreadText.setVisibility(View.GONE);
			holder.linkLayout.setVisibility(View.GONE);
			holder.quoteLayout.setVisibility(View.GONE);
			holder.footerLayout.setVisibility(View.GONE);
			holder.recallLayout.setVisibility(View.VISIBLE);
			holder.systemBottomLayout.setVisibility(View.GONE);
			holder.checkFrame.setVisibility(View.GONE);
			holder.sendStatusLayout.setVisibility(View.GONE);
		} else if (msgType == 4) {
			holder.voiceUnreadText.setVisibility(View.GONE);
			holder.linkLayout.setVisibility(View.GONE);
			holder.quoteLayout.setVisibility(View.GONE);
			holder.footerLayout.setVisibility(View.VISIBLE);
			holder.recallLayout.setVisibility(View.GONE);
			holder.systemBottomLayout.setVisibility(View.GONE);
			holder.checkFrame.setVisibility(View.GONE);
			holder.sendStatusLayout.setVisibility(View.GONE);
		} else if (msgType == 5) {
			holder.voiceUnreadText.setVisibility(View.GONE);
			holder.linkLayout.setVisibility(View.GONE);
			holder.quoteLayout.setVisibility(View.VISIBLE);
			holder.footerLayout.setVisibility(View.GONE);
			holder.recallLayout.setVisibility(View.GONE);
			holder.systemBottomLayout.setVisibility(View.GONE);
			holder.checkFrame.setVisibility(View.GONE);
			holder.sendStatusLayout.setVisibility(View.GONE);
		} else if (msgType == 6) {
			holder.voiceUnreadText.setVisibility(View.GONE);
			holder.linkLayout.setVisibility(View.GONE);
			holder.quoteLayout.setVisibility(View.GONE);
			holder.footerLayout.setVisibility(View.GONE);
			holder.recallLayout.setVisibility(View.GONE);
			holder.systemBottomLayout.setVisibility(View.GONE);
			holder.checkFrame.setVisibility(View.GONE);
			holder.sendStatusLayout.setVisibility(View.VISIBLE);
		} else if (msgType == 60) {
			holder.voiceUnreadText.setVisibility(View.GONE);
			holder.linkLayout.setVisibility(View.GONE);
			holder.quoteLayout.setVisibility(View.GONE);
			holder.footerLayout.setVisibility(View.GONE);
			holder.recallLayout.setVisibility(View.GONE);
			holder.systemBottomLayout.setVisibility(View.VISIBLE);
			holder.checkFrame.setVisibility(View.GONE);
			holder.sendStatusLayout.setVisibility(View.GONE);
		} else if (msgType == 61) {
			holder.voiceUnreadText.setVisibility(View.GONE);
			holder.linkLayout.setVisibility(View.GONE);
			holder.quoteLayout.setVisibility(View.GONE);
			holder.footerLayout.setVisibility(View.GONE);
			holder.recallLayout.setVisibility(View.GONE);
			holder.systemBottomLayout.setVisibility(View.GONE);
			holder.checkFrame.setVisibility(View.VISIBLE);
			holder.sendStatusLayout.setVisibility(View.GONE);
		}
	}

	public final Bitmap decodeLocalImage(byte[] imageBytes) {
		// The decoded image is cut to an 80 by 80 thumbnail, then passed to
		// BitmapUtils.compressBitmap with 2000.
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, null), 80, 80);
		if (bitmap != null) {
			return BitmapUtils.compressBitmap(bitmap, 2000);
		}
		return null;
	}

	/**
	 * Thumbnail decode with the current user id; a null result makes callers fall back to a
	 * placeholder.
	 */
	public final Bitmap loadCachedBitmap(String photoPath) {
		return imageLoader.decodeThumbnail(photoPath, 0, 0, authorityId);
	}

	/**
	 * The id is the position itself, so ids follow positions when the list changes.
	 */
	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public final void prepareSendItem(ChatMessageHolder holder, ChatGroupMessage msg) {}

	/**
	 * A ClickableSpan that forwards taps on its text to the wrapped listener.
	 */
	class LinkSpan extends ClickableSpan implements View.OnClickListener {
		public final View.OnClickListener listener;

		public LinkSpan(View.OnClickListener l) {
			listener = l;
		}

		@Override
		public void onClick(View v) {
			listener.onClick(v);
		}
	}
}
