/*
 * Binds each chat message of an unread-message list to one reusable row layout that holds a sent
 * subtree, a received subtree and a centered middle area, and shows the right parts for the
 * message's isSelf flag, type and status flags. getView inflates or reuses a ChatMessageHolder,
 * then either clears or attaches the click listeners according to editMode, tags the views with
 * the message and sets the time header. It then runs a fixed sequence of reset, visibility, status
 * and layout helpers before a per-type binder fills in the content. Later helpers read
 * visibilities that earlier ones set (the time header, progress bars, the status text), so the
 * call order inside getView matters. State shared with the hosting activity includes its voice
 * playback state, chat name, font option and the static delete-on-read map. Unread and read-once
 * rows are reported by posting Messages to the supplied Handler.
 */
package app.chat.unread.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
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
import app.contact.data.Contact;
import app.crypto.FileCipher;
import app.group.session.FriendManager;
import app.core.callback.LocalCrypto;
import app.countrycode.RangeRecord;
import app.model.net.AppPaths;
import app.chat.adapter.ChatMessageHolder;
import app.chat.crypto.ChatFilePaths;
import chat.gift.GiftMessageSender;
import app.util.ImageLoader;
import app.chat.listview.status.MessageStatusUpdater;
import app.photo.FileUtil;
import app.photo.StickerDownloadTask;
import k.a.a.l.e.t.touch.ClickableLinkMovement;
import k.a.a.l.e.t.touch.UnreadMessageHelper;
import app.chat.type.MessageTypes;
import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.EmoticonUtils;
import app.chat.emoticon.NameFormatter;
import app.chat.emoticon.TextLayoutUtil;
import app.chat.emoticon.VcardCodec;
import app.chat.voice.VoiceItemRenderer;
import app.chat.voice.VoicePlaybackState;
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
import ws.cysano.im.ui.chat.nativechat.unread.ChatListViewActivityUnreadMsg;
import ws.cysano.im.ui.chat.view.AnimatedImageView;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;
import ws.cysano.sentry.R;

/**
 * List adapter whose rows all come from the chat_native_sendreceive_item layout. Binding decides
 * which of the send, receive and middle subtrees are visible, so each helper must set every view
 * it owns. A reused row can otherwise keep state from the message it showed before.
 */
public class ChatListViewUnreadMsgAdapter extends BaseAdapter
{
    /**
     * Shared application state, read once when the class loads; the constructor takes the current
     * user id and the friend store from it.
     */
    public static AppState appConfig = AppState.getInstance();
    /**
     * Static, so every adapter instance sees the same entries. showUploadProgress only checks
     * whether a video's message id is present as a key; the stored progress value is not read in
     * this class.
     */
    public static Map<Long, Integer> uploadProgressMap = new HashMap<Long, Integer>();
    /**
     * Pixel sizes filled by loadDimensions at the end of the constructor. They are zero until that
     * call has run.
     */
    public int checkboxMarginRight;
    public int checkboxMiddleMarginRight;
    /**
     * Width of middle bubbles for notice-style types (11, 101, 105, 150 and extended types); it is
     * the space_240 dimension minus space_20.
     */
    public int middleBubbleWidth;
    /**
     * Width layoutMiddleBubble gives to middle bubbles of every other type.
     */
    public int receiveBubbleWidth;
    public int middleBubbleHeight;
    public int middleEditMarginLeft;
    /**
     * When true, getView shows the selection checkbox and strips click and long-click listeners.
     * Binders such as bindContactCard, bindReceiveImage and showNoteText also keep their tappable
     * area non-clickable in this mode.
     */
    public boolean editMode;
    /**
     * Replaced by a fresh codec on every getView call. bindContactCard and showContactReceive read
     * its imageBytes after importVcard, so nothing from an earlier row's import is read.
     */
    public VcardCodec contactLoader;
    public final int centerRule;
    public final int endRule;
    /**
     * Decodes image files for loadScaledBitmap and decodeThumbnailFromPath, each time with
     * authorityId passed along.
     */
    public LocalCrypto bitmapCache;
    /**
     * Maps a message id to a progress value. Rows show loadingBar or forwardProgress filled from
     * it only when the id is present as a key.
     */
    public Map<Long, Integer> progressMap;
    /**
     * When true, every bound row's checkbox is checked, whatever selectedMessages holds.
     */
    public boolean selectAll;
    /**
     * Ids of sent messages that get the request-save label under the bubble; showRequestSaveLabel
     * scans it linearly for each bound row.
     */
    public List<Long> requestSaveIds;
    public List<Long> searchHitIds;
    public CompoundButton.OnCheckedChangeListener checkChangeListener;
    public ChatListViewActivityUnreadMsg activity;
    public List<ChatGroupMessage> messages;
    public LayoutInflater inflater;
    /**
     * Selection keyed by message id; getView only tests whether an id has an entry to decide the
     * checkbox state.
     */
    public ConcurrentHashMap<Long, ChatGroupMessage> selectedMessages;
    /**
     * Receives Messages with what = 22 from sendMessageToHandler and what = 26 from the read-once
     * branch of getView. Each carries the row view in obj and the message under the bundle key
     * "cgm".
     */
    public Handler handler;
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;
    /**
     * Chat kind. Values 1, 2 and 3 get group treatment (sender avatar, sender name, circle bubble
     * backgrounds). Values 0 and 9 take the deletion-time path in showRemoteDeleted, and 9 or 10
     * change how bindReceiveText treats type 106.
     */
    public int chatType;
    public int screenWidth;
    public int screenHeight;
    /**
     * The next six fields are fixed fractions of screenWidth; the constructor shows the
     * arithmetic.
     */
    public int marginTiny;
    public int marginSmall;
    public int maxWidthLeft;
    public int maxWidthRight;
    public int maxWidthMiddle;
    public int bubblePadding;
    public int bubbleOffset;
    /**
     * Current user id from AppState, passed to every bitmap decode through bitmapCache.
     */
    public int authorityId;
    public KexinApp app;
    public ImageLoader imageLoader;
    /**
     * May be null; showSenderAvatar falls back to the default avatar in that case, while
     * showNoticeContent relies on the surrounding catch.
     */
    public FriendManager friendStore;
    public FriendPhotoLoader avatarLoader;
    /**
     * space_8 in pixels. It is used as the top margin of a bubble when the time header above it is
     * visible, and as the right margin of the selection checkbox.
     */
    public int avatarPadding;

    /**
     * Stores the collaborators, derives bubble metrics from the given width and height and loads
     * resource dimensions. The size comes from the caller, not from the display, so a wrong size
     * passed in shifts every bubble.
     */
    public ChatListViewUnreadMsgAdapter(ChatListViewActivityUnreadMsg activity, List<ChatGroupMessage> messages, Handler handler,
                                        View.OnClickListener clickListener, int chatType, int width, int height,
                                        View.OnLongClickListener longListener, KexinApp app, ImageLoader imageLoader)
    {
        this.centerRule = RelativeLayout.CENTER_HORIZONTAL;
        this.endRule = RelativeLayout.ALIGN_PARENT_END;
        this.bitmapCache = new LocalCrypto();
        this.progressMap = new HashMap<Long, Integer>();
        this.selectAll = false;
        this.requestSaveIds = new ArrayList<Long>();
        this.searchHitIds = new ArrayList<Long>();
        this.checkChangeListener = new CheckChangeListener(this);
        this.activity = activity;
        this.messages = messages;
        // The inflater is built from the activity, so rows inflate with the activity's theme.
        this.inflater = LayoutInflater.from(this.activity);
        this.selectedMessages = new ConcurrentHashMap<Long, ChatGroupMessage>();
        this.handler = handler;
        this.clickListener = clickListener;
        this.longClickListener = longListener;
        this.chatType = chatType;

        //获取屏幕相关参数
        this.screenWidth = width;
        this.screenHeight = height;
        // With a width of 1080 px, marginTiny = 27, marginSmall = 76 and bubblePadding = 20.
        // maxWidthLeft is about 450, and maxWidthRight and maxWidthMiddle are about 630 each.
        int widthValue = this.screenWidth;
        this.marginTiny = (int) (widthValue * 0.025F);
        this.marginSmall = (int) (widthValue * 0.07083333F);
        this.maxWidthLeft = (int) (widthValue * 0.41666666F);
        this.maxWidthRight = (int) (widthValue * 0.5833333F);
        this.maxWidthMiddle = (int) (widthValue * 0.5833333F);
        this.bubblePadding = (int) (widthValue * 0.01875F);
        // bubbleOffset equals bubblePadding. applyTextLayout adds the offset to the measured width
        // and then subtracts the padding for the text view, so for text bubbles the two cancel.
        this.bubbleOffset = bubblePadding;

        // Read once; a change of logged-in user needs a new adapter for decodes to use the new id.
        this.authorityId = appConfig.getUserId();
        this.app = app;
        this.imageLoader = imageLoader;

        this.friendStore = appConfig.getFriends();
        // Avatars that are still loading or missing show the contact_friend_bg drawable.
        this.avatarLoader = new FriendPhotoLoader(this.activity, R.drawable.contact_friend_bg);
        this.avatarPadding = this.activity.getResources().getDimensionPixelSize(R.dimen.space_8);

        // Must run after activity is assigned, because it reads resources through it.
        loadDimensions();
    }

    /**
     * 接收端中间消息(请求保存)的布局
     */
    public final void applyMediaLayout(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Lays out the centered middle content of a received request-save message. Only one of
        // four containers is left visible: headerLayout for types 2 and 5, redPacketLayout for 60,
        // selectLayout for 61 and holderLayout for 18. The caption voiceUnreadText is anchored
        // below whichever one is shown. Any other type changes nothing here.
        int messageType = message.messageType;
        if (2 != messageType && 5 != messageType)
        {
            if (60 == messageType)
            {
                // The note container gets the middle-image width and a fixed space_40 height.
                int imgWidth = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_img_relativelayout_width);
                int imgHeight = activity.getResources().getDimensionPixelSize(R.dimen.space_40);
                RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                holder.redPacketLayout.setLayoutParams(paramsImg);
                RelativeLayout.LayoutParams paramsLink = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The caption is anchored to the same container that is made visible a few lines
                // below; anchoring it to a hidden sibling would misplace it.
                paramsLink.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_middle_message_note_relativelayout);
                paramsLink.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_textview_maginTop), 0, 0);
                paramsLink.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.voiceUnreadText.setLayoutParams(paramsLink);
                holder.headerLayout.setVisibility(View.GONE);
                holder.redPacketLayout.setVisibility(View.VISIBLE);
                holder.selectLayout.setVisibility(View.GONE);
                holder.holderLayout.setVisibility(View.GONE);
            }
            else if (61 == messageType)
            {
                // The private-document container uses the same size as the note container; only
                // the anchor and the visible container differ.
                int imgWidth = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_img_relativelayout_width);
                int imgHeight = activity.getResources().getDimensionPixelSize(R.dimen.space_40);
                RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                holder.selectLayout.setLayoutParams(paramsImg);
                RelativeLayout.LayoutParams paramsLink = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsLink.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_middle_message_document_relativelayout);
                paramsLink.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_textview_maginTop), 0, 0);
                paramsLink.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.voiceUnreadText.setLayoutParams(paramsLink);
                holder.headerLayout.setVisibility(View.GONE);
                holder.redPacketLayout.setVisibility(View.GONE);
                holder.selectLayout.setVisibility(View.VISIBLE);
                holder.holderLayout.setVisibility(View.GONE);
            }
            else if (18 == messageType)
            {//talk
                activity.getResources().getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_img_relativelayout_width);
                int imgHeight = activity.getResources().getDimensionPixelSize(R.dimen.space_40);
                RelativeLayout.LayoutParams paramsImg = 3 == message.requestSaveFlag
                        ? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeight)
                        : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeight);
                // The talk container spans the full width of the middle bubble at space_40 height.
                holder.holderLayout.setLayoutParams(paramsImg);
                RelativeLayout.LayoutParams paramsLink = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsLink.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_middle_message_talk_relativelayout);
                paramsLink.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_textview_maginTop), 0, 0);
                paramsLink.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.voiceUnreadText.setLayoutParams(paramsLink);
                holder.headerLayout.setVisibility(View.GONE);
                holder.redPacketLayout.setVisibility(View.GONE);
                holder.selectLayout.setVisibility(View.GONE);
                holder.holderLayout.setVisibility(View.VISIBLE);
                // A middle talk row never shows the receive-side download icon or speaker button,
                // even if resetViews left them in another state.
                holder.animatedImage.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.GONE);
            }
        }
        else
        {//照片或视频
            // Photos and videos share one 160 by 160 image container; only videos (type 5) also
            // show the bottom bar and the play icon.
            if (5 == message.messageType)
            {
                holder.bodyLayout.setVisibility(View.VISIBLE);
                holder.middleVideoPlay.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.bodyLayout.setVisibility(View.GONE);
                holder.middleVideoPlay.setVisibility(View.GONE);
            }
            int width = activity.getResources().getDimensionPixelSize(R.dimen.space_160);
            int height = activity.getResources().getDimensionPixelSize(R.dimen.space_160);
            RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(width, height);
            paramsImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.headerLayout.setLayoutParams(paramsImg);
            RelativeLayout.LayoutParams paramsLink = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Here the caption sits below the image container, offset by the same top margin as
            // the other cases.
            paramsLink.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_middle_message_img_relativelayout);
            paramsLink.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.chat_item_receive_middle_message_textview_maginTop), 0, 0);
            paramsLink.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.voiceUnreadText.setLayoutParams(paramsLink);
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.redPacketLayout.setVisibility(View.GONE);
            holder.selectLayout.setVisibility(View.GONE);
            holder.holderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used for one-to-one chats. lockBeginTime is read as epoch seconds, turned into local time
     * text and then into clock text, which is appended to the deleted label. An empty
     * lockBeginTime shows nothing, not even the trash icon.
     */
    public final void showRemoteDeletedTime(ChatGroupMessage message, ChatMessageHolder holder)
    {
        if (!StringUtil.isEmpty(message.lockBeginTime))
        {
            String localTime = DateUtils2.formatEpochSeconds(message.lockBeginTime);
            String deletedTime = DateUtils2.formatClockTime(activity, localTime);
            showBottomStatus(message, activity.getString(R.string.Key_6049_deleted) + " " + deletedTime, holder);
            // The trash icon is shown next to the deletion status; hideAllContent hid it at the
            // start of binding.
            holder.mediaThumb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Group-chat form of the deletion status, for example "<delete label>(3)" when deleteCount is
     * 3. The trash icon is always shown here.
     */
    public final void showDeleteCount(ChatGroupMessage message, ChatMessageHolder holder)
    {
        showBottomStatus(message, activity.getString(R.string.chat_delete) + "(" + message.deleteCount + ")", holder);
        holder.mediaThumb.setVisibility(View.VISIBLE);
    }

    /**
     * Clears systemSubText completely first, because a reused row may still hold an unread icon, a
     * failure icon or a click listener. Then the request-save-sent state (flag 10) wins over the
     * type 102 download states. updateUnreadIndicator runs after this in getView and can still
     * turn the label back on for unread rows.
     */
    public final void showSoftDeleteLabel(ChatGroupMessage message, ChatMessageHolder holder)
    {
        holder.systemSubText.setVisibility(View.GONE);
        holder.systemSubText.setCompoundDrawables(null, null, null, null);//clear the drawables
        holder.systemSubText.setOnClickListener(null);
        holder.systemSubText.setClickable(false);
        if (10 == message.requestSaveFlag)
        {//send request save
            holder.systemSubText.setVisibility(View.VISIBLE);
            holder.systemSubText.setTextColor(activity.getResources().getColor(R.color.red));
            holder.systemSubText.setText(R.string.chat_item_request_save_sent);
        }
        else if (102 == message.messageType)
        {
            holder.systemSubText.setVisibility(View.VISIBLE);
            // When both fileProgress and messageHigh are -12, the label shown just above is hidden
            // again.
            if ((-12 == message.fileProgress) && (-12 == message.messageHigh))
            {
                holder.systemSubText.setVisibility(View.GONE);
            }
            else if (-10 == message.fileProgress)
            {
                holder.systemSubText.setTextColor(activity.getResources().getColor(R.color.red));
                holder.systemSubText.setText(R.string.syvevia_download_fail);
                Drawable iconSaveFail = activity.getResources().getDrawable(R.drawable.icon_fail);
                int width = activity.getResources().getDimensionPixelSize(R.dimen.space_17);
                iconSaveFail.setBounds(0, 0, width, width);
                holder.systemSubText.setCompoundDrawables(iconSaveFail, null, null, null); //设置左图标
                if (!editMode)
                {
                    holder.systemSubText.setOnClickListener(clickListener);
                }
            }
            else
            {
                holder.systemSubText.setTextColor(activity.getResources().getColor(R.color.red));
                holder.systemSubText.setText(R.string.loading);
            }
        }
    }

    public final void showSearchNextButton(ChatGroupMessage message, ChatMessageHolder holder)
    {
        if (isSearchDisabled())
        {
            return;
        }
        // Linear scan over searchHitIds; the first id equal to message.id shows the search-next
        // label on mentionButton and stops the loop.
        for (Long searchId : searchHitIds)
        {
            if (searchId.longValue() == message.id)
            {
                holder.mentionButton.setVisibility(View.VISIBLE);
                holder.mentionButton.setText(R.string.chat_item_search_next);//display the search next button
                break;
            }
        }
    }

    /**
     * Chooses which of the receive-side containers is visible. Messages with a request-save flag
     * other than 0 or 10 go to the middle request-save area. Notice-style types go to the middle
     * circle area, and everything else uses the normal bubble.
     */
    public final void applyBubbleVisibility(ChatGroupMessage message, ChatMessageHolder holder)
    {
        holder.stickerLayout.setVisibility(View.VISIBLE);
        holder.rootLayout.setVisibility(View.GONE);

        int requestFlag = message.requestSaveFlag;
        // requestSaveFlag 0 and 10 count as ordinary received messages here; any other value uses
        // the middle layout.
        if (requestFlag != 0 && 10 != requestFlag)
        {//middle content layout
            holder.middleOuterLayout.setVisibility(View.VISIBLE);
            int requestSaveFlag = message.requestSaveFlag;
            // Flag -1 shows the agree and ignore buttons and hides the save button.
            if (-1 == requestSaveFlag)
            {
                holder.stickerFrame.setVisibility(View.VISIBLE);
                setRequestSaveButtonsVisible(holder, true);
                setRequestSaveButtons(holder, false);
            }
            else if (3 == requestSaveFlag && 18 == message.messageType)
            {
                holder.stickerFrame.setVisibility(View.VISIBLE);
                setRequestSaveButtonsVisible(holder, false);
                setRequestSaveButtons(holder, true);
            }
            else
            {
                holder.stickerFrame.setVisibility(View.GONE);
            }
            holder.voiceLayout.setVisibility(View.GONE);
            holder.middleCircleLayout.setVisibility(View.GONE);
            holder.middleMessageLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            int messageType = message.messageType;
            // Types 11, 101, 105, 150 and extended types use the middle circle area; other types
            // use the ordinary bubble in voiceLayout.
            if (11 != messageType && 101 != messageType && 105 != messageType && 150 != messageType
                    && !MessageTypes.isExtendedType(messageType))
            {
                holder.middleOuterLayout.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.middleOuterLayout.setVisibility(View.VISIBLE);
                holder.stickerFrame.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.middleCircleLayout.setVisibility(View.VISIBLE);
                holder.middleMessageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing for text and notice types (0, 9, 11, 100, 101, 102, 105, 150 and extended
     * types). For types 18 and 104 with a recording path it updates playback state and the
     * voice-mail button. Any other type shows the unread mark only when isReadedFlag is -2.
     */
    public final void updateUnreadIndicator(ChatGroupMessage message, ChatMessageHolder holder)
    {
        int messageType = message.messageType;
        if (messageType != 0 && messageType != 9 && messageType != 11 && 100 != messageType && messageType != 101
                && 105 != messageType && messageType != 102 && 150 != messageType && !MessageTypes.isExtendedType(messageType))
        {
            int noticeType = message.messageType;
            if (18 != noticeType && 104 != noticeType)
            {
                if (-2 == message.isReadedFlag)
                {
                    showUnreadMark(message, holder, activity);
                }
            }
            else if (!StringUtil.isEmpty(message.message))
            {//当前消息有录音
                updateTalkStatus(message, holder);
                showVoiceMailButton(message, holder);
            }
        }
    }

    /**
     * Type 104 with no local recording shows the animated download icon. resetViews hid it earlier
     * in getView, so only rows in this state show it.
     */
    public final void showDownloadIcon(ChatGroupMessage message, ChatMessageHolder holder)
    {
        if (104 == message.messageType && StringUtil.isEmpty(message.message))
        {
            holder.animatedImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receive-side progress. Photos, videos and private files (2, 5, 61) show loadingBar while
     * their id is in progressMap. File messages (type 3) switch secondButton between the
     * downloaded and not-downloaded looks.
     */
    public final void updateProgressState(ChatGroupMessage message, ChatMessageHolder holder)
    {
        showDownloadIcon(message, holder);

        int messageType = message.messageType;
        if (messageType == 2 || messageType == 5 || 61 == messageType)
        {
            // An in-flight transfer hides the status label so the progress bar takes its place.
            if (progressMap.containsKey(message.id))
            {//if the messages already in the map
                holder.systemSubText.setVisibility(View.GONE);
                holder.loadingBar.setVisibility(View.VISIBLE);
                holder.loadingBar.setProgress(progressMap.get(message.id).intValue());
            }
            else if (message.messageType == 5)
            {
                holder.fileIcon2.setVisibility(View.VISIBLE);
            }
        }

        if (message.messageType == 3)
        {//文件
            // fileProgress -2 is the downloaded state; only then is secondButton tappable, and not
            // in edit mode.
            if (message.fileProgress == -2)
            {
                holder.secondButton.setVisibility(View.VISIBLE);
                holder.secondButton.setBackgroundResource(R.drawable.chat_position_direction_btn);
                if (editMode)
                {
                    holder.secondButton.setClickable(false);
                }
                else
                {
                    holder.secondButton.setClickable(true);
                }
            }
            else
            {
                holder.secondButton.setVisibility(View.VISIBLE);
                holder.secondButton.setBackgroundResource(R.drawable.chat_receive_position_normal);
                holder.secondButton.setClickable(false);
                // A file still downloading shows its progress from progressMap under the greyed
                // button.
                if (progressMap.containsKey(message.id))
                {
                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.systemSubText.setVisibility(View.GONE);
                    holder.loadingBar.setProgress(progressMap.get(message.id).intValue());
                }
            }
        }
    }

    /**
     * If the message id is listed in requestSaveIds, the request-save-back label is shown under
     * the sent bubble; the first match ends the scan.
     */
    public final void showRequestSaveLabel(ChatGroupMessage message, ChatMessageHolder holder)
    {
        for (Long requestId : requestSaveIds)
        {
            if (requestId.longValue() == message.id)
            {
                holder.summaryText.setVisibility(View.VISIBLE);
                holder.summaryText.setText(R.string.chat_item_request_save_back);
                break;
            }
        }
        if (isSearchDisabled())
        {
            return;
        }
        for (Long searchId : searchHitIds)
        {
            if (searchId.longValue() == message.id)
            {
                holder.summaryText.setVisibility(View.VISIBLE);
                holder.summaryText.setText(R.string.chat_item_search_next);
                break;
            }
        }
    }

    /**
     * 处理发送消息的状态
     */
    public final void updateDeliveryStatus(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Sent-side status line. It first handles isReadedFlag: 3 and 10/12 may show the upload
        // progress, 0 and 11 show a failure text, and 5 skips this part. Then, by lockLevel, it
        // shows a recall or deletion status and returns, or falls through to the read time. Only
        // lock levels 0 and 3 reach the final read-time and remote-delete block.
        int isReadedFlag = message.isReadedFlag;
        if (5 != isReadedFlag)
        {
            // Flag 3 shows upload progress except for text (0), talk (18) and private file (61)
            // messages.
            if (3 == isReadedFlag)
            {
                int messageType = message.messageType;
                if (messageType != 0 && 18 != messageType && 61 != messageType)
                {
                    showProgressBar(message, holder);
                }
            }
            else if (10 != isReadedFlag && 12 != isReadedFlag)
            {
                if (isReadedFlag != 0 && 11 != isReadedFlag)
                {
                    if (4 == isReadedFlag)
                    {
                        int messageType = message.messageType;
                    }
                }
                else
                {//发送失败
                    // Flags 0 and 11 are the failure states. Types 100, 102 and 103 use the
                    // shorter "sent failed" string; every other type uses the deliver-failed
                    // string.
                    int messageType = message.messageType;
                    if (100 != messageType && 102 != messageType && 103 != messageType)
                    {
                        showFailedStatus(message, activity.getString(R.string.chat_sender_item_left_deliver_failed), holder);
                    }
                    else
                    {
                        showFailedStatus(message, activity.getString(R.string.msg_sent_failed), holder);
                    }
                }
            }
            else
            {
                int messageType = message.messageType;
                if (messageType != 0 && 18 != messageType && 100 != messageType && 102 != messageType
                        && 103 != messageType)
                {
                    showProgressBar(message, holder);
                }
                if (100 == messageType || 102 == messageType || 103 == messageType)
                {
                    showBottomStatus(message, activity.getString(R.string.pn_chat_bottom_sending), holder);
                }
            }
        }
        // The first bottom frame comes back unless an earlier step (progress bar or failure text)
        // made mediaBottomLayout visible and took over the bottom area.
        if (View.GONE == holder.mediaBottomLayout.getVisibility())
        {
            holder.editFrame.setVisibility(View.VISIBLE);
        }
        // Lock level 0 skips this whole block and goes straight to the read-time check at the end.
        int lockLevel = message.lockLevel;
        if (lockLevel != 0)
        {
            if (lockLevel == 1)
            {
                String lockBeginTime = message.lockBeginTime;
                // A non-empty lockBeginTime is required for any lock level 1 status. If it is
                // empty the method returns at the end of this branch with nothing shown.
                if (lockBeginTime != null && !"".equals(lockBeginTime))
                {
                    if (message.isDeleteFromRemote == 1)
                    {
                        showRemoteDeleted(message, holder);
                        return;
                    }
                    // minutesRemaining compares the lock start, formatted as full date text, with
                    // lockTime. For example, a result of -7 makes the status the countdown text
                    // for 7. A result of 0 or more shows the trying-to-recall text instead.
                    if (!StringUtil.isEmpty(message.lockBeginTime) && !StringUtil.isEmpty(message.lockTime))
                    {
                        int remaining = DateUtils2.minutesRemaining(DateUtils2.formatEpochSecondsFull(message.lockBeginTime), message.lockTime);
                        holder.mediaThumb.setVisibility(View.VISIBLE);
                        if (remaining < 0)
                        {
                            showBottomStatus(message, DateUtils2.formatDeleteCountdown(-remaining, activity), holder);
                            return;
                        }
                        showBottomStatus(message, activity.getString(R.string.chat_status_trying_recall_message), holder);
                        return;
                    }
                }
                // Lock level 1 always returns here, so the read-time block below never runs for
                // it.
                return;
            }
            if (lockLevel == 2)
            {
                int isDeleteFromRemote = message.isDeleteFromRemote;
                if (isDeleteFromRemote == 1)
                {
                    showRemoteDeleted(message, holder);
                    return;
                }
                // The recall text is shown only when isDeleteFromRemote is -1, or when it is 0 and
                // isReadedFlag is 4. For example, 0 with flag 3 returns with no status, while 0
                // with flag 4 shows the trying-to-recall text.
                if (isDeleteFromRemote != -1 && (isDeleteFromRemote != 0 || message.isReadedFlag != 4))
                {
                    return;
                }
                showBottomStatus(message, activity.getString(R.string.chat_status_trying_recall_message), holder);
                return;
            }
            // Lock levels other than 0, 1, 2 and 3 stop here; level 3 continues to the read-time
            // block.
            if (lockLevel != 3)
            {
                return;
            }
        }
        // A delivered message not deleted remotely shows the read time. Otherwise
        // isDeleteFromRemote 1 shows the deletion status and -1 shows the recall attempt.
        if (message.isDeleteFromRemote == 0 && message.deliverConfirm == 1)
        {
            showReadTime(message, holder);
        }
        else
        {
            int isDeleteFromRemote = message.isDeleteFromRemote;
            if (isDeleteFromRemote == 1)
            {
                showRemoteDeleted(message, holder);
            }
            else if (isDeleteFromRemote == -1)
            {
                showBottomStatus(message, activity.getString(R.string.chat_status_trying_recall_message), holder);
            }
        }
    }

    /**
     * Sets the small time label beside a sent bubble. The message playing in talkVoiceState
     * instead gets the speaker button and its audio-route rendering.
     */
    public final void updateReadCount(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // talkVoiceState.startTime is compared with the message id to decide whether this row is
        // the one playing.
        if (this.activity.talkVoiceState.startTime != message.id)
        {
            int isReadedFlag = message.isReadedFlag;
            if (3 == isReadedFlag)
            {//未读消息
                // Flag 3 shows the unread label for every type except gifts (type 6).
                if (6 != message.messageType)
                {
                    holder.timeLabel.setVisibility(View.VISIBLE);
                    holder.timeLabel.setText(R.string.chat_unread);
                }
            }
            else if (4 == isReadedFlag && chatType != 0 && message.readedCount > 0)
            {//已读消息
                holder.timeLabel.setVisibility(View.VISIBLE);
                holder.timeLabel.setText(this.activity.getString(R.string.chat_read) + "(" + message.readedCount + ")");
            }
            // Applied after the labels above, so MessageStatusUpdater can still change what they
            // set.
            MessageStatusUpdater.applyMessageState(message, holder, this.activity);
        }
        else
        {
            holder.timeLabel.setVisibility(View.GONE);
            holder.systemButton.setVisibility(View.VISIBLE);
            ChatListViewActivityUnreadMsg activity = this.activity;
            VoiceItemRenderer.renderAudioRoute(holder, activity.talkVoiceState, message, activity);
        }
    }

    /**
     * Shows the one sent-side content container that matches the type and hides the other seven.
     * Types not listed (for example 11, 101, 104, 105, 106 or 150) change no visibility here, so
     * those containers keep their current state.
     */
    public final void setSendContentTypeVisibility(ChatGroupMessage message, ChatMessageHolder holder)
    {
        int messageType = message.messageType;
        if (messageType == 0 || messageType == 9 || messageType == 100)
        {//文本
            holder.contentText.setVisibility(View.VISIBLE);
            holder.checkLayout.setVisibility(View.GONE);
            holder.topLayout.setVisibility(View.GONE);
            holder.mentionLayout.setVisibility(View.GONE);
            holder.systemBodyLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
        }
        else if (messageType == 2 || messageType == 3 || messageType == 17 || messageType == 102 || messageType == 103)
        {//照片
            holder.contentText.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.VISIBLE);
            holder.topLayout.setVisibility(View.GONE);
            holder.mentionLayout.setVisibility(View.GONE);
            holder.systemBodyLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
        }
        else if (messageType == 4)
        {//名片
            holder.contentText.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
            holder.topLayout.setVisibility(View.GONE);
            holder.mentionLayout.setVisibility(View.VISIBLE);
            holder.systemBodyLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
        }
        else if (messageType == 5)
        {//视频
            holder.contentText.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.mentionLayout.setVisibility(View.GONE);
            holder.systemBodyLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
        }
        else if (messageType == 6)
        {//gift
            holder.contentText.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
            holder.topLayout.setVisibility(View.GONE);
            holder.mentionLayout.setVisibility(View.GONE);
            holder.systemBodyLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.fileLayout.setVisibility(View.GONE);
        }
        else if (messageType == 18)
        {//语音
            holder.contentText.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
            holder.topLayout.setVisibility(View.GONE);
            holder.mentionLayout.setVisibility(View.GONE);
            holder.systemBodyLayout.setVisibility(View.VISIBLE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
        }
        else if (messageType == 60)
        {//note
            holder.contentText.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
            holder.topLayout.setVisibility(View.GONE);
            holder.mentionLayout.setVisibility(View.GONE);
            holder.systemBodyLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.GONE);
        }
        else if (messageType == 61)
        {//私密文件消息
            holder.contentText.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
            holder.topLayout.setVisibility(View.GONE);
            holder.mentionLayout.setVisibility(View.GONE);
            holder.systemBodyLayout.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.fileLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * albumLevel 1 shows the highlight overlay on the sent image; every other value hides it.
     */
    public final void updateAlbumIcon(ChatGroupMessage message, ChatMessageHolder holder)
    {
        if (1 == message.albumLevel)
        {
            holder.highlightLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.highlightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chat types 0 and 9 show when the message was deleted; every other chat type shows how many
     * times it was deleted.
     */
    public final void showRemoteDeleted(ChatGroupMessage message, ChatMessageHolder holder)
    {
        int chatType = this.chatType;
        if (chatType != 0 && 9 != chatType)
        {
            showDeleteCount(message, holder);
        }
        else
        {
            showRemoteDeletedTime(message, holder);
        }
    }

    /**
     * 显示发送消息进度条
     */
    public final void showProgressBar(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Shows upload progress only for ids present in progressMap; any other id changes nothing.
        // Contact cards (4) and notes (60) never show a bar, and instead restore the first bottom
        // frame and hide the cancel button.
        if (progressMap.containsKey(message.id))
        {//if the messages already in the map
            int messageType = message.messageType;
            if (4 != messageType && 60 != messageType)
            {
                int currentProgress;
                // progressMap can map an id to null; that is read as 0.
                if (progressMap.get(message.id) != null)
                {
                    currentProgress = progressMap.get(message.id).intValue();
                }
                else
                {
                    currentProgress = 0;
                }
                // A video whose progress is still 0 shows nothing, so the play-icon state set by
                // showUploadProgress stays as it is.
                if (currentProgress == 0 && 5 == message.messageType)
                {
                    return;
                }

                MessageStatusUpdater.showActionButton(message.messageType, holder, activity);
                holder.forwardProgress.setVisibility(View.VISIBLE);
                // A progress of 0 leaves the bar's current value untouched.
                if (currentProgress != 0)
                {
                    holder.forwardProgress.setProgress(currentProgress);
                }
                // With mediaBottomLayout visible, updateDeliveryStatus does not restore editFrame.
                // Later showBottomStatus calls return early because forwardProgress is visible, so
                // the progress bar wins over any status text.
                holder.timeLabel.setVisibility(View.GONE);
                holder.mediaBottomLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.editFrame.setVisibility(View.VISIBLE);
                holder.actionButton.setVisibility(View.GONE);
                holder.forwardProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read time is shown only in one-to-one chats (chatType 0), for messages with isReadedFlag 4
     * and both the sent time and the read time present.
     */
    public final void showReadTime(ChatGroupMessage message, ChatMessageHolder holder)
    {
        if (chatType == 0)
        {
            String senderReceivedTime = message.senderReceivedTime;
            String time = message.time;
            int isReadedFlag = message.isReadedFlag;
            if (3 == isReadedFlag)
            {
                if (senderReceivedTime != null)
                {
                    "".equals(senderReceivedTime);
                }
            }
            else if (4 == isReadedFlag)
            {
                String readTime = message.senderReceivedReceiverReadTime;
                if (!StringUtil.isEmpty(readTime) && !StringUtil.isEmpty(time))
                {
                    String formattedTime = DateUtils2.formatClockTime(activity, readTime);
                    // If sent at 10:00 and read at 10:07, 7 minutes is more than 5, so the label
                    // shows for every type except gifts (6). If read at 10:03, the label shows for
                    // every type.
                    if (DateUtils2.minutesBetween(time, readTime) > 5L)
                    {
                        if (!"".equals(readTime) && readTime != null && 6 != message.messageType)
                        {
                            showBottomStatus(message, activity.getString(R.string.Key_6050_read) + " " + formattedTime, holder);
                        }
                    }
                    else
                    {
                        showBottomStatus(message, activity.getString(R.string.Key_6050_read) + " " + formattedTime, holder);
                    }
                }
            }
        }
    }

    /**
     * 准备显示"密信锁"与阅后即焚
     */
    public final void showLockIcon(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Plain text types 9 and 100 never show the lock icon. Every other type, including each
        // talk-message state, goes to applyLockIcon.
        int mLockLevel = message.lockLevel;
        int messageType = message.messageType;

        if (18 == messageType)
        {
            if (0L == message.fileTimeDuration)
            {
                applyLockIcon(message, holder);
            }
            else if (-2 == message.fileProgress)
            {
                applyLockIcon(message, holder);
            }
            else
            {
                applyLockIcon(message, holder);
            }
        }
        else if (9 != messageType && 100 != messageType)
        {
            applyLockIcon(message, holder);
        }
        else
        {
            holder.mediaIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置"密信锁"及阅后即焚标志
     */
    public final void applyLockIcon(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Chooses one of four lock drawables for lock levels 0 to 3. Any other level leaves
        // mediaIcon as hideAllContent set it, that is hidden.
        int mLockLevel = message.lockLevel;
        int messageType = message.messageType;

        if (3 == mLockLevel)
        {
            holder.mediaIcon.setVisibility(View.VISIBLE);
            holder.mediaIcon.setBackgroundResource(R.drawable.chat_lock_gray_1);
        }
        else if (1 == mLockLevel)
        {
            holder.mediaIcon.setVisibility(View.VISIBLE);
            holder.mediaIcon.setBackgroundResource(R.drawable.chat_lock_gray_3);
        }
        else if (2 == mLockLevel)
        {//阅后即焚
            holder.mediaIcon.setVisibility(View.VISIBLE);
            holder.mediaIcon.setBackgroundResource(R.drawable.chat_lock_gray_4);
        }
        else if (mLockLevel == 0)
        {
            holder.mediaIcon.setVisibility(View.VISIBLE);
            holder.mediaIcon.setBackgroundResource(R.drawable.chat_lock_gray_2);
        }
    }

    /**
     * Only for type 104: the voice-mail button is shown unless this message is the one currently
     * playing.
     */
    public final void showVoiceMailButton(ChatGroupMessage message, ChatMessageHolder holder)
    {
        if (104 == message.messageType)
        {
            VoicePlaybackState state = activity.talkVoiceState;
            if (state.startTime != message.id)
            {
                holder.replyButton.setVisibility(View.VISIBLE);
            }
            else if (!state.playing)
            {
                holder.replyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the unread mark for isReadedFlag -2 unless this message is actively playing, in which
     * case the mark logic still runs and the speaker button is shown with its audio route. A
     * message that is selected but paused hides the speaker button.
     */
    public final void updateTalkStatus(ChatGroupMessage message, ChatMessageHolder holder)
    {
        ChatListViewActivityUnreadMsg activity = this.activity;
        VoicePlaybackState state = activity.talkVoiceState;
        if (state.startTime != message.id)
        {
            if (-2 == message.isReadedFlag)
            {
                showUnreadMark(message, holder, activity);
            }
        }
        else if (state.playing)
        {//当前消息正在播放
            showUnreadMark(message, holder, activity);
            holder.menuButton.setVisibility(View.VISIBLE);
            VoiceItemRenderer.renderAudioRoute(holder, this.activity.talkVoiceState, message, this.activity);
        }
        else
        {
            if (-2 == message.isReadedFlag)
            {
                showUnreadMark(message, holder, activity);
            }
            holder.menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a received contact card. Until the file is downloaded (fileProgress -2) it shows a
     * placeholder icon and the loading text. After that it decodes the vCard, shows its photo as
     * an 80 by 80 rounded thumbnail (or the default icon) and its shortened nickname.
     */
    public final void bindContactCard(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Cleared first so a reused row never stays tappable before the download check.
        holder.cardLayout.setClickable(false);//not clickable
        if (message.fileProgress == -2)
        {//文件已成功下载完毕
            if (editMode)
            {//编辑状态
                holder.cardLayout.setClickable(false);
            }
            else
            {
                holder.cardLayout.setClickable(true);
            }

            Contact contact = null;
            try
            {
                // May throw IOException; contact then stays null and the name below is left unset.
                contact = contactLoader.importVcard(message.message, activity);
                if (contactLoader.imageBytes != null)
                {
                    // decodeThumbnail returns null when the bytes cannot be decoded, which falls
                    // back to the default contact icon.
                    Bitmap bitmap = decodeThumbnail(contactLoader.imageBytes);
                    if (bitmap == null)
                    {
                        holder.avatarBadge.setImageResource(R.drawable.sms_icon_contact);
                    }
                    else
                    {
                        holder.avatarBadge.setImageBitmap(bitmap);
                    }
                }
                else
                {//名片中没有传头像
                    holder.avatarBadge.setImageResource(R.drawable.sms_icon_contact);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (contact != null)
            {
                // The card's name is the nickname the codec fills; NameFormatter shortens it to 12.
                holder.statusLabel.setText(NameFormatter.formatName(contact.nickname, 12));
            }
        }
        else
        {
            holder.avatarBadge.setImageResource(R.drawable.sms_icon_contact);
            holder.statusLabel.setText(activity.getString(R.string.chat_contact_loading));
        }
    }

    /**
     * 按最后一个空格把文件信息拆成名称与大小
     */
    public final String[] splitFileInfo(String fileInfo)
    {
        // Splits at the last space, and the second part keeps that space. For example "report.pdf
        // 1.2MB" gives "report.pdf" and " 1.2MB". Input with no space, or null or empty input,
        // gives two empty strings. The result always has length 2.
        String[] fileStrings = new String[]{"", ""};
        if ((fileInfo != null) && (fileInfo.length() > 0))
        {
            int cuttingSpace = fileInfo.lastIndexOf(" ");
            if ((cuttingSpace > -1) && (cuttingSpace < fileInfo.length()))
            {
                fileStrings[0] = fileInfo.substring(0, cuttingSpace);
                fileStrings[1] = fileInfo.substring(cuttingSpace, fileInfo.length());
            }
        }
        return fileStrings;
    }

    /**
     * 显示接收gift类型消息
     */
    public final void bindGiftMessage(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Only gift messages (type 6) are filled. messageHigh 1 marks the gift as used and
        // switches text and icon; the plan name comes from giftType.
        if (6 == message.messageType)
        {//gift
            if (1 == message.messageHigh)
            {//已使用
                holder.fileNameText2.setText(R.string.Key_6035_gift_is_used);
                holder.sendStatusIcon.setBackgroundResource(R.drawable.chat_gift_used);
            }
            else
            {//未使用
                holder.fileNameText2.setText(R.string.Key_6034_open_your_gift);
                holder.sendStatusIcon.setBackgroundResource(R.drawable.chat_gift);
            }
            holder.fileStatusText.setText(GiftMessageSender.getPlanName(message.giftType, activity));
        }
    }

    public final SpannableString createGreyTextSpan(String text)
    {
        // Grey 14-size styling over the whole string. SPAN_INCLUSIVE_INCLUSIVE also extends the
        // style to text inserted at either edge.
        SpannableString grey = new SpannableString(text);
        grey.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_aaaaaa)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        grey.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.text_size_14)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return grey;
    }

    public final SpannableString createDarkTextSpan(String text)
    {
        // Dark 16-size styling over the whole string, used for names and titles next to the grey
        // text.
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_333333)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.text_size_16)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    @Override
    public int getCount()
    {
        // Reads the current list each time, so after setMessages the count follows the new list.
        return messages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return messages.get(position);
    }

    /**
     * Builds or reuses a row and binds messages.get(position) into it. On the sent side it runs
     * the status helpers before the per-type binder; on the received side it runs visibility,
     * reset, status and layout helpers before the binder. Received unread and read-once messages
     * are then reported to the handler, which can happen again each time the row is bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ChatMessageHolder holder;
        if (view == null)
        {
            // Inflated with a null parent, so layout params on the item's root element are not
            // applied; the helpers set params on the inner views instead.
            view = inflater.inflate(R.layout.chat_native_sendreceive_item, null);
            holder = new ChatMessageHolder();

            holder.selectFrame = (RelativeLayout) view.findViewById(R.id.chat_item_outter_relativelayout);

            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.chat_send_outer_layout);
            holder.contentText = (TextView) view.findViewById(R.id.chat_item_send_message);
            holder.timeLabel = (TextView) view.findViewById(R.id.chat_item_read_flag);
            holder.actionButton = (Button) view.findViewById(R.id.chat_item_cancel);
            holder.summaryText = (TextView) view.findViewById(R.id.chat_item_back_request_save_btn);
            holder.avatarView = (ImageView) view.findViewById(R.id.chat_item_send_message_img);
            holder.menuLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_layout);
            holder.checkLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_img_framelayout);
            holder.highlightLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_img_secure_relativelayout);
            holder.topLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_viedo_framelayout);
            holder.bottomIcon = (ImageView) view.findViewById(R.id.chat_item_send_message_video_img);
            holder.mentionText = (TextView) view.findViewById(R.id.chat_item_send_message_video_time);
            holder.mentionLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_contact_layout);
            holder.replyIcon = (ImageView) view.findViewById(R.id.chat_item_send_message_contact_photo_img);
            holder.replyNameText = (TextView) view.findViewById(R.id.chat_item_send_message_contact_name);
            holder.forwardProgress = (ProgressBar) view.findViewById(R.id.chat_item_send_message_progressbar);
            holder.recallText = (TextView) view.findViewById(R.id.chat_item_send_message_bottom_text);
            holder.editLayout = (RelativeLayout) view.findViewById(R.id.chat_message_left_layout);
            holder.mediaIcon = (ImageView) view.findViewById(R.id.chat_item_send_lock_img);
            holder.mediaThumb = (ImageView) view.findViewById(R.id.chat_item_trash_can);
            holder.systemLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_contact_secure_relativelayout);
            holder.systemBodyLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_talk_layout);
            holder.systemIcon = (ImageView) view.findViewById(R.id.chat_item_send_message_talk_first_img);
            holder.progressSeekBar = (ChatTalkSeekBar) view.findViewById(R.id.chat_item_send_message_talk_progressbar);
            holder.systemTimeText = (TextView) view.findViewById(R.id.chat_item_send_message_talk_time);
            holder.sendLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_video_bottom_relativelayout);
            holder.receiveLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_note_layout);
            holder.sendTimeText = (TextView) view.findViewById(R.id.chat_item_send_message_note_content);
            holder.sendProgress = (ProgressBar) view.findViewById(R.id.chat_item_send_message_video_progressbar);
            holder.systemButton = (Button) view.findViewById(R.id.chat_item_send_speaker);
            holder.fileLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_document_layout);
            holder.fileNameText = (TextView) view.findViewById(R.id.chat_item_send_message_document_title);
            holder.textContentView = (TextView) view.findViewById(R.id.chat_item_send_message_document_type);
            holder.fileSizeText = (TextView) view.findViewById(R.id.chat_item_send_message_document_fileSize);
            holder.recallFrame = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_bottom_layout);
            holder.downloadProgress = (ProgressBar) view.findViewById(R.id.chat_item_send_message_vn_img_progressbar);
            holder.imageView = (ImageView) view.findViewById(R.id.chat_item_send_message_note_img);
            holder.editFrame = (RelativeLayout) view.findViewById(R.id.chat_item_send_bottom_1_layout);
            holder.mediaFrame = (RelativeLayout) view.findViewById(R.id.chat_item_send_bottom_2_layout);
            holder.captionText = (TextView) view.findViewById(R.id.chat_item_failed_textview);
            holder.mediaBottomLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_bottom_3_layout);
            holder.durationText = (TextView) view.findViewById(R.id.chat_item_send_message_talking_textview);
            holder.videoLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_message_gift_layout);
            holder.videoThumb = (ImageView) view.findViewById(R.id.chat_item_send_message_gift_img);
            holder.locationText = (TextView) view.findViewById(R.id.chat_item_send_message_gift_status);
            holder.readStatusText = (TextView) view.findViewById(R.id.chat_item_send_message_gift_type);
            holder.locationIcon = (ImageView) view.findViewById(R.id.chat_item_send_message_video_play_img);

            holder.stickerLayout = (RelativeLayout) view.findViewById(R.id.chat_receive_outer_layout);
            holder.voiceLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_relativelayout);
            holder.voiceLengthText = (TextView) view.findViewById(R.id.chat_item_receive_message);
            holder.cardIcon = (ImageView) view.findViewById(R.id.chat_item_receive_message_img);
            holder.cardLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_layout);
            holder.linkLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_img_framelayout);
            holder.quoteLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_viedo_framelayout);
            holder.quoteThumb = (ImageView) view.findViewById(R.id.chat_item_receive_message_video_img);
            holder.titleText = (TextView) view.findViewById(R.id.chat_item_receive_message_video_time);
            holder.footerLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_contact_layout);
            holder.avatarBadge = (ImageView) view.findViewById(R.id.chat_item_receive_message_contact_photo_img);
            holder.statusLabel = (TextView) view.findViewById(R.id.chat_item_receive_message_contact_name);
            holder.secondButton = (Button) view.findViewById(R.id.chat_item_receive_message_right_btn);
            holder.loadingBar = (ProgressBar) view.findViewById(R.id.chat_item_receive_message_progressbar);
            holder.recallLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_talk_layout);
            holder.audioIcon = (ImageView) view.findViewById(R.id.chat_item_receive_message_talk_first_img);
            holder.audioSeekBar = (ChatTalkSeekBar) view.findViewById(R.id.chat_item_receive_message_talk_progressbar);
            holder.mediaText = (TextView) view.findViewById(R.id.chat_item_receive_message_talk_time);
            holder.animatedImage = (AnimatedImageView) view.findViewById(R.id.chat_item_receive_talk_download_img);
            holder.systemBottomLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_note_layout);
            holder.systemText = (TextView) view.findViewById(R.id.chat_item_receive_message_note_content);
            holder.systemSubText = (TextView) view.findViewById(R.id.chat_item_receive_message_soft_delete);
            holder.menuButton = (Button) view.findViewById(R.id.chat_item_receive_speaker);
            holder.systemProgress = (ProgressBar) view.findViewById(R.id.chat_item_receive_message_sticker_progressbar);
            holder.replyFrame = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_document_layout);
            holder.fileNameTextReceive = (TextView) view.findViewById(R.id.chat_item_receive_message_document_title);
            holder.fileIconReceive = (TextView) view.findViewById(R.id.chat_item_receive_message_document_type);
            holder.fileSizeTextReceive = (TextView) view.findViewById(R.id.chat_item_receive_message_document_fileSize);
            holder.mentionButton = (Button) view.findViewById(R.id.chat_item_receive_back_btn);
            holder.replyButton = (Button) view.findViewById(R.id.chat_item_receive_voice_mail_phone);
            holder.systemThumb = (ImageView) view.findViewById(R.id.chat_item_receive_message_note_img);


            holder.sendAreaLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_head_photo_relativelayout);
            holder.sendAvatarIcon = (ImageView) view.findViewById(R.id.chat_item_receive_head_photo_imageview);

            holder.systemFrame = (RelativeLayout) view.findViewById(R.id.chat_item_receive_bottom_1_layout);
            holder.systemExtraLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_bottom_layout);
            holder.sendStatusLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_message_gift_layout);
            holder.sendStatusIcon = (ImageView) view.findViewById(R.id.chat_item_receive_message_gift_img);
            holder.fileNameText2 = (TextView) view.findViewById(R.id.chat_item_receive_message_gift_status);
            holder.fileStatusText = (TextView) view.findViewById(R.id.chat_item_receive_message_gift_type);
            holder.fileIcon2 = (ImageView) view.findViewById(R.id.chat_item_receive_message_video_play_img);

            holder.senderNameText = (TextView) view.findViewById(R.id.chat_item_receive_title);
            holder.receivingText = (TextView) view.findViewById(R.id.chat_item_receive_message_receiving_textview);

            holder.middleOuterLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_outter_relativelayout);
            holder.middleLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_relativelayout);
            holder.stickerFrame = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_message_bottom_layout);

            holder.voiceIcon = (ImageView) view.findViewById(R.id.chat_item_receive_middle_message_img);
            holder.voiceUnreadText = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_textview);
            holder.bottomIgnoreButton = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_bottom_ignore_button);
            holder.bottomAgreeButton = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_bottom_agree_button);
            holder.quoteFrame = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_img_back_relativelayout);
            holder.linkIcon = (ImageView) view.findViewById(R.id.chat_item_receive_middle_message_bottom_line_imageview);


            holder.middleMessageLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_message_layout);

            holder.middleCircleLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_cirle_msg_relativelayout);
            holder.middleCircleText = (TextView) view.findViewById(R.id.chat_item_receive_middle_circle_msg_textview);
            holder.circle2Text = (TextView) view.findViewById(R.id.chat_item_receive_middle_circle_2_textview);

            holder.redPacketLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_message_note_relativelayout);
            holder.redPacketText = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_note_textview);


            holder.headerLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_message_img_relativelayout);
            holder.bodyLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_message_video_bottom_relativelayout);
            holder.middleVideoTime = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_video_time);

            holder.selectLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_message_document_relativelayout);
            holder.middleFileName = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_document_title);
            holder.middleFileIcon = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_document_type);
            holder.middleFileSize = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_document_fileSize);

            holder.holderLayout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_message_talk_relativelayout);
            holder.middleTalkIcon = (ImageView) view.findViewById(R.id.chat_item_middle_message_talk_first_img);
            holder.middleTalkTime = (TextView) view.findViewById(R.id.chat_item_middle_message_talk_time);
            holder.middleTalkSeekBar = (ChatTalkSeekBar) view.findViewById(R.id.chat_item_middle_message_talk_progressbar);

            holder.bottomSaveButton = (TextView) view.findViewById(R.id.chat_item_receive_middle_message_bottom_save_button);


            holder.softDeleteLayout = (RelativeLayout) view.findViewById(R.id.chat_receive_soft_delete_relativelayout);
            holder.circle1Layout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_circle_1_layout);
            holder.circle1Text = (TextView) view.findViewById(R.id.chat_item_receive_middle_circle_content1);
            holder.circle2Layout = (RelativeLayout) view.findViewById(R.id.chat_item_receive_middle_circle_2_layout);

            holder.middleVideoPlay = (ImageView) view.findViewById(R.id.chat_item_receive_middle_video_play_img);
            holder.timeLayout = (RelativeLayout) view.findViewById(R.id.chat_time_relativelayout);
            holder.timeLine = (TextView) view.findViewById(R.id.chat_time_line);
            holder.selectCheckBox = (CheckBox) view.findViewById(R.id.chat_delete_checkbox);
            // The checkbox ignores taps; its checked state comes only from selectAll and
            // selectedMessages during binding.
            holder.selectCheckBox.setClickable(false);
            view.setTag(holder);
        }
        else
        {
            holder = (ChatMessageHolder) view.getTag();
        }

        // Unchecked first so a reused row does not keep the previous message's selection before
        // the checks below.
        holder.selectCheckBox.setChecked(false);
        final ChatGroupMessage message = messages.get(position);

        //处理编辑状态
        if (editMode)
        {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            layoutMiddleBubble(holder, checkboxMarginRight, message, checkboxMiddleMarginRight);

            holder.menuLayout.setOnLongClickListener(null);
            holder.cardLayout.setOnLongClickListener(null);
            holder.menuLayout.setOnClickListener(null);
            holder.cardLayout.setOnClickListener(null);
            holder.actionButton.setOnClickListener(null);
            holder.secondButton.setOnClickListener(null);
            holder.systemIcon.setOnClickListener(null);
            holder.audioIcon.setOnClickListener(null);
            holder.bottomIgnoreButton.setOnClickListener(null);
            holder.bottomAgreeButton.setOnClickListener(null);
            holder.bottomSaveButton.setOnClickListener(null);
            holder.quoteFrame.setOnClickListener(null);
            holder.summaryText.setOnClickListener(null);
            holder.middleMessageLayout.setOnClickListener(null);
            holder.systemButton.setOnClickListener(null);
            holder.menuButton.setOnClickListener(null);
            holder.mentionButton.setOnClickListener(null);
            holder.replyButton.setOnClickListener(null);
            holder.voiceLengthText.setOnLongClickListener(null);
            holder.contentText.setOnLongClickListener(null);
            holder.voiceLengthText.setLongClickable(false);
            holder.contentText.setLongClickable(false);
            holder.menuLayout.setClickable(false);
            holder.menuLayout.setLongClickable(false);
            holder.cardLayout.setClickable(false);
            holder.cardLayout.setLongClickable(false);
            holder.actionButton.setClickable(false);
            holder.secondButton.setClickable(false);
            holder.systemIcon.setClickable(false);
            holder.audioIcon.setClickable(false);
            holder.bottomIgnoreButton.setClickable(false);
            holder.bottomAgreeButton.setClickable(false);
            holder.bottomSaveButton.setClickable(false);
            holder.quoteFrame.setClickable(false);
            holder.summaryText.setClickable(false);
            holder.middleMessageLayout.setClickable(false);
            holder.systemButton.setClickable(false);
            holder.menuButton.setClickable(false);
            holder.mentionButton.setClickable(false);
            holder.replyButton.setClickable(false);
            holder.circle2Layout.setClickable(false);
        }
        else
        {
            holder.selectCheckBox.setVisibility(View.GONE);
            // Outside edit mode no margin is reserved, and the same listeners are attached to
            // every tappable part of the row.
            layoutMiddleBubble(holder, 0, message, 0);
            holder.menuLayout.setOnLongClickListener(longClickListener);
            holder.cardLayout.setOnLongClickListener(longClickListener);
            holder.menuLayout.setOnClickListener(clickListener);
            holder.cardLayout.setOnClickListener(clickListener);
            holder.actionButton.setOnClickListener(clickListener);
            holder.secondButton.setOnClickListener(clickListener);
            holder.systemIcon.setOnClickListener(clickListener);
            holder.audioIcon.setOnClickListener(clickListener);
            holder.bottomIgnoreButton.setOnClickListener(clickListener);
            holder.bottomAgreeButton.setOnClickListener(clickListener);
            holder.bottomSaveButton.setOnClickListener(clickListener);
            holder.quoteFrame.setOnClickListener(clickListener);
            holder.summaryText.setOnClickListener(clickListener);
            holder.middleMessageLayout.setOnClickListener(clickListener);
            holder.systemButton.setOnClickListener(clickListener);
            holder.menuButton.setOnClickListener(clickListener);
            holder.mentionButton.setOnClickListener(clickListener);
            holder.replyButton.setOnClickListener(clickListener);
            holder.contentText.setOnLongClickListener(longClickListener);
            holder.voiceLengthText.setOnLongClickListener(longClickListener);
            holder.circle2Layout.setOnClickListener(clickListener);
            holder.circle2Layout.setClickable(true);
            holder.contentText.setLongClickable(true);
            holder.voiceLengthText.setLongClickable(true);
            holder.menuLayout.setClickable(true);
            holder.menuLayout.setLongClickable(true);
            holder.cardLayout.setClickable(true);
            holder.cardLayout.setLongClickable(true);
            holder.actionButton.setClickable(true);
            holder.secondButton.setClickable(true);
            holder.systemIcon.setClickable(true);
            holder.audioIcon.setClickable(true);
            holder.bottomIgnoreButton.setClickable(true);
            holder.bottomAgreeButton.setClickable(true);
            holder.bottomSaveButton.setClickable(true);
            holder.quoteFrame.setClickable(true);
            holder.summaryText.setClickable(true);
            holder.middleMessageLayout.setClickable(true);
            holder.systemButton.setClickable(true);
            holder.menuButton.setClickable(true);
            holder.mentionButton.setClickable(true);
            holder.replyButton.setClickable(true);
        }

        this.contactLoader = new VcardCodec();

        // Each tappable view carries the message as its tag, so the shared listeners can tell
        // which message was tapped.
        holder.selectCheckBox.setTag(message);
        holder.menuLayout.setTag(message);
        holder.cardLayout.setTag(message);
        holder.middleLayout.setTag(message);
        holder.actionButton.setTag(message);
        holder.secondButton.setTag(message);
        holder.systemIcon.setTag(message);
        holder.audioIcon.setTag(message);
        holder.bottomIgnoreButton.setTag(message);
        holder.bottomAgreeButton.setTag(message);
        holder.bottomSaveButton.setTag(message);
        holder.quoteFrame.setTag(message);
        holder.summaryText.setTag(message);
        holder.mentionButton.setTag(message);
        holder.middleMessageLayout.setTag(message);
        holder.contentText.setTag(message);
        holder.voiceLengthText.setTag(message);
        holder.replyButton.setTag(message);
        holder.systemSubText.setTag(message);
        holder.circle2Layout.setTag(message);

        if (selectAll)
        {
            holder.selectCheckBox.setChecked(true);
        }
        else if (selectedMessages.get(message.id) == null)
        {
            holder.selectCheckBox.setChecked(false);
        }
        else
        {
            holder.selectCheckBox.setChecked(true);
        }

        // The time header is decided before any layout helper, because they read timeLayout's
        // visibility to pick their top margin. The first row compares against an empty previous
        // time, which shows the header.
        if (position == 0)
        {
            showTimeHeader(message.time, holder, "");
        }
        else
        {
            ChatGroupMessage pre = messages.get(position - 1);
            showTimeHeader(message.time, holder, pre.time);
        }

        //按照消息是发送或者接收进行区分并显示
        int isSelf = message.isSelf;
        int messageType = message.messageType;

        // Sent message: hide the receive subtree and show the send subtree.
        if (1 == isSelf)
        {
            holder.stickerLayout.setVisibility(View.GONE);
            holder.rootLayout.setVisibility(View.VISIBLE);

            // hideAllContent must come before the status helpers, since they only turn views on.
            // updateDeliveryStatus comes after updateReadCount so its bottom status can take over
            // the time label.
            onBindPlaceholder(holder, message);
            hideAllContent(holder, message);
            showLockIcon(message, holder);
            updateAlbumIcon(message, holder);
            updateReadCount(message, holder);
            updateDeliveryStatus(message, holder);
            showRequestSaveLabel(message, holder);
            setSendContentTypeVisibility(message, holder);
            // Any non-text type is bound by its own branch below; text types 0, 9 and 100 use the
            // measured text bubble.
            if (messageType != 0 && 9 != messageType && 100 != messageType)
            {
                if (17 == messageType)
                {//发送图文
                    // Image-text bubbles use the narrow maxWidthLeft; the bottom bar is anchored
                    // under the image frame.
                    layoutSendTextBubble(holder, maxWidthLeft, message);
                    layoutBottomBar(message, holder, R.id.chat_item_send_message_img_framelayout);
                    loadSendImage(message, holder);
                }
                else if (2 != messageType && 3 != messageType && 102 != messageType && 103 != messageType)
                {
                    if (5 == messageType)
                    {//发送视频
                        // showUploadProgress runs before the layout helpers so the upload state is
                        // set before the bottom bar is placed.
                        showUploadProgress(message, holder);
                        layoutSendVideoBubble(holder, message);
                        layoutBottomBar(message, holder, R.id.chat_item_send_message_viedo_framelayout);
                        showVideoSend(message, holder);
                    }
                    else if (4 == messageType)
                    {//my contact
                        applySendContactLayout(holder, message);
                        layoutBottomBar(message, holder, R.id.chat_item_send_message_contact_layout);
                        showContactReceive(message, holder);
                    }
                    else if (18 == messageType)
                    {//发送语音
                        layoutSendImageBubble(holder, message);
                        layoutBottomBar(message, holder, R.id.chat_item_send_message_talk_layout);
                        showTalkSend(message, holder);
                    }
                    else if (60 == messageType)
                    {//note
                        layoutSendTextBubble(holder, maxWidthRight, message);
                        layoutBottomBar(message, holder, R.id.chat_item_send_message_note_layout);
                        showNoteOrGiftSend(message, holder);
                    }
                    else if (6 == messageType)
                    {//gift
                        // Gifts only get the bubble background; there is no width or bottom-bar
                        // placement for them here.
                        applySendBubbleBackground(message, holder);
                        showNoteOrGiftSend(message, holder);
                    }
                    else if (61 == messageType)
                    {//私密文件
                        layoutSendTextBubble(holder, maxWidthRight, message);
                        layoutBottomBar(message, holder, R.id.chat_item_send_message_document_layout);
                        showDocumentSend(message, holder);
                    }
                }
                else
                {//发送照片
                    // Photos, files and types 102 and 103 share the image-frame layout and
                    // upload-progress handling.
                    showUploadProgress(message, holder);
                    layoutReceiveTextBubble(holder, maxWidthLeft, message);
                    layoutBottomBar(message, holder, R.id.chat_item_send_message_img_framelayout);
                    showImageSend(message, holder);
                }
            }
            else
            {//文本消息
                // applyTextLayout sizes the bubble from the measured text before the emoticon span
                // is set.
                applyTextLayout(holder, message);
                layoutBottomBar(message, holder, R.id.chat_item_send_message);
                setTextWithFaces(message, holder);
                // ClickableLinkMovement makes links inside the text tappable.
                holder.contentText.setMovementMethod(ClickableLinkMovement.getInstance());
            }
        }
        else
        {//接收消息
            int chatType = this.chatType;
            // applyBubbleVisibility and setContentTypeVisibility pick the containers.
            // showSoftDeleteLabel resets and sets systemSubText, and resetViews then hides the
            // rest without touching systemSubText. The status helpers after it may turn those
            // views back on. setBubbleBelowAnchor, called later, depends on the visibilities left
            // by this sequence.
            applyBubbleVisibility(message, holder);
            setContentTypeVisibility(messageType, holder);
            showSoftDeleteLabel(message, holder);
            resetViews(holder);
            updateUnreadIndicator(message, holder);
            updateProgressState(message, holder);
            showSearchNextButton(message, holder);
            showRecallCountdown(message, holder, this.activity);

            // Request-save messages (flag other than 0 and 10) use only the middle layout and skip
            // the normal bubble branches.
            int requestSaveFlag = message.requestSaveFlag;
            if (requestSaveFlag != 0 && 10 != requestSaveFlag)
            {
                applyMediaLayout(message, holder);
                showTalkOrDocInfo(message, holder);
            }
            else
            {//普通消息
                // The sender avatar and the image frame are set up for every ordinary received
                // message, whatever its type.
                showSenderAvatar(message, holder);
                layoutReceiveImageFrame(message, holder);
                // Types 0, 9, 100 and 106 are rendered as text; every other type is handled below.
                if (messageType != 0 && 9 != messageType && 100 != messageType && 106 != messageType)
                {
                    if (17 == messageType)
                    {//接收图文
                        layoutReceiveBubbleLeft(holder, maxWidthLeft, message);
                        setBubbleBelowAnchor(message, holder, R.id.chat_item_receive_message_img_framelayout);
                        loadStickerImage(message, holder);
                    }
                    else if (2 != messageType && 3 != messageType && 102 != messageType)
                    {
                        if (5 == messageType)
                        {//接收视频
                            layoutReceiveBubbleLeft(holder, maxWidthLeft, message);
                            layoutTitleAlignment(holder, message, holder.quoteLayout);
                            setBubbleBelowAnchor(message, holder, R.id.chat_item_receive_message_viedo_framelayout);
                            showVideoThumbnail(message, holder);
                        }
                        else if (4 == messageType)
                        {//接收名片
                            layoutReceiveImageMargin(message, holder);
                            layoutTitleAlignment(holder, message, holder.footerLayout);
                            setBubbleBelowAnchor(message, holder, R.id.chat_item_receive_message_contact_layout);
                            bindContactCard(message, holder);
                        }
                        else if (18 != messageType && 104 != messageType)
                        {
                            if (60 == messageType)
                            {//接收note类型消息
                                layoutReceiveImageMargin(message, holder);
                                layoutTitleAlignment(holder, message, holder.systemBottomLayout);
                                setBubbleBelowAnchor(message, holder, R.id.chat_item_receive_message_note_layout);
                                showNoteText(message, holder);
                            }
                            else if (6 == messageType)
                            {//接收gift类型消息
                                applyReceiveBackground(holder, message);
                                layoutTitleAlignment(holder, message, holder.sendStatusLayout);
                                bindGiftMessage(message, holder);
                                showNoteText(message, holder);
                            }
                            else if (11 != messageType && 101 != messageType && 105 != messageType
                                    && 150 != messageType && !MessageTypes.isExtendedType(messageType))
                            {
                                if (61 == messageType)
                                {//接收私密文件
                                    layoutReceiveImageMargin(message, holder);
                                    layoutTitleAlignment(holder, message, holder.replyFrame);
                                    setBubbleBelowAnchor(message, holder, R.id.chat_item_receive_message_document_layout);
                                    bindDocumentInfo(message, holder);
                                }
                            }
                            else
                            {//系统消息
                                holder.sendAreaLayout.setVisibility(View.GONE);
                                showNoticeContent(message, holder);
                            }
                        }
                        else
                        {//接收语音
                            layoutReceiveImageMargin(message, holder);
                            layoutTitleAlignment(holder, message, holder.recallLayout);
                            setBubbleBelowAnchor(message, holder, R.id.chat_item_receive_message_talk_layout);
                            // Type 104 formats its duration after multiplying by 1000, type 18
                            // uses the raw value; each has its own renderer.
                            if (104 == messageType)
                            {
                                showTalkReceived(message, holder);
                            }
                            else
                            {
                                showTalkReceive(message, holder);
                            }
                        }
                    }
                    else
                    {//接收的照片
                        layoutReceiveBubbleLeft(holder, maxWidthLeft, message);
                        setBubbleBelowAnchor(message, holder, R.id.chat_item_receive_message_img_framelayout);
                        // Type 102 photos go through the scaled decoder; other photo-like types (2
                        // and 3) use bindReceiveImage.
                        if (102 == messageType)
                        {
                            showPhotoReceive(message, holder);
                        }
                        else
                        {
                            bindReceiveImage(message, holder);
                        }
                    }
                }
                else
                {//接收文本
                    // Text bubbles are wrap-content with the receive background, then get the
                    // chosen font size and tappable links.
                    layoutReceiveNoMedia(holder, message);
                    setBubbleBelowAnchor(message, holder, R.id.chat_item_receive_message);
                    bindReceiveText(message, holder);
                    setFont(holder.voiceLengthText);
                    holder.voiceLengthText.setMovementMethod(ClickableLinkMovement.getInstance());
                }

                // isDeleteFromRemote 10 marks a soft-deleted message; the bubble keeps its space
                // but its content is hidden behind the placeholder.
                if (10 == message.isDeleteFromRemote)
                {//软删除标记
                    showSoftDeletePlaceholder(holder);
                }
            }
        }

        // Received text, image-text, photo, gift, type 102 and type 106 messages may report their
        // state to the handler after binding.
        if (message.isSelf == 0)
        {
            int receivedType = message.messageType;
            if (receivedType == 0 || 9 == receivedType || 100 == receivedType || 17 == receivedType
                    || 106 == receivedType || 6 == receivedType || 102 == receivedType || 2 == receivedType)
            {
                // isReadedFlag -2 reports the row as seen with what = 22. Image-text waits until
                // its sticker file exists, and photos wait until downloaded (fileProgress -2) and
                // not read-once (lockLevel 2).
                int isReadedFlag = message.isReadedFlag;
                if (isReadedFlag == -2)
                {
                    int unreadType = message.messageType;
                    if (17 == unreadType)
                    {//接收图文, only when the file exists
                        if (new FileUtil().fileExists(AppPaths.baseDir + message.subPath))
                        {
                            sendMessageToHandler(view, message);
                        }
                    }
                    else if (2 == unreadType)
                    {
                        if (-2 == message.fileProgress && 2 != message.lockLevel)
                        {
                            sendMessageToHandler(view, message);
                        }
                    }
                    else
                    {
                        sendMessageToHandler(view, message);
                    }
                }
                else if (isReadedFlag == -1 && message.lockLevel == 2 && message.isDeleteFromRemote != 10
                        && !ChatListViewActivityUnreadMsg.deleteOnReadMap.containsKey(message.jucoreMsgId))
                {
                    // Start the read-once countdown for this message.
                    ChatListViewActivityUnreadMsg.deleteOnReadMap.put(message.jucoreMsgId,
                            (ChatListViewActivityUnreadMsg.deleteOnReadMap.size() + 1) * 10);
                    // The value stored above is (entries already present + 1) * 10, e.g. 10 for
                    // the first read-once message and 30 for the third; showRecallCountdown shows
                    // it while it stays above zero. Checking the map first keeps a row that is
                    // bound again during scrolling from restarting its countdown.
                    ChatListViewActivityUnreadMsg activity = this.activity;
                    if (activity != null)
                    {
                        activity.scheduleReadLockTimeout(message);
                    }

                    // Reports the read-once message with what = 26, the row view in obj and the
                    // message under "cgm".
                    Message msg = new Message();
                    msg.obj = view;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cgm", message);
                    msg.setData(bundle);
                    msg.what = 26;
                    handler.sendMessage(msg);
                }
            }
        }

        return view;
    }

    /**
     * 处理系统/圈子通知消息
     */
    public final void showNoticeContent(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Fills the middle circle area of a notice. It picks which of the circle text, the
        // one-line member layout and the action layout is visible, then builds styled text by
        // type. Failures while resolving member names leave the text as it was.
        holder.middleCircleText.setVisibility(View.GONE);
        holder.circle1Layout.setVisibility(View.GONE);
        holder.circle2Layout.setVisibility(View.GONE);

        int messageType = message.messageType;
        // Type 1101 shows only the circle text. 1103 and 150 add the action layout, with "set" for
        // 150 and "check" for 1103. 1102 and 1104 use the member layout, and any other type shows
        // the circle text.
        if (1101 == messageType)
        {
            holder.middleCircleText.setVisibility(View.VISIBLE);
        }
        else if (1103 != messageType && 150 != messageType)
        {
            if (1104 != messageType && 1102 != messageType)
            {
                holder.middleCircleText.setVisibility(View.VISIBLE);
            }
            else
            {//其他人加入或者退出圈子
                holder.circle1Layout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.middleCircleText.setVisibility(View.VISIBLE);
            holder.circle2Layout.setVisibility(View.VISIBLE);
            if (150 == message.messageType)
            {
                holder.circle2Text.setText(R.string.Key_6068_set);
            }
            else
            {
                holder.circle2Text.setText(R.string.Key_6071_check);
            }
        }

        // Reset on every bind, because type 1101 below sets a 3 dp extra spacing that would
        // otherwise stay on a reused row.
        holder.middleCircleText.setLineSpacing(0.0F, 1.0F);
        int noticeType = message.messageType;
        if (105 == noticeType)
        {
            // Type 105 inserts the message text into the private-number notice string.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(createGreyTextSpan(activity.getResources().getString(R.string.chat_change_to_private_phone_number, message.message)));
            holder.middleCircleText.setText(builder);
        }
        else if (150 == noticeType)
        {//read alert tips
            // Type 150 builds a title and three grey paragraphs separated by blank lines, with the
            // sender's friend name inserted. LinkMovementMethod makes any link spans in it
            // tappable.
            holder.middleCircleText.setClickable(true);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(createDarkTextSpan(activity.getResources().getString(R.string.Key_5049_read_alert_introduction_title)));
            builder.append("\n\n");
            builder.append(createGreyTextSpan(activity.getResources()
                    .getString(R.string.Key_5017_received_push_sent_tips_1, message.getFriendNameFromChatterName(activity))));
            builder.append(createGreyTextSpan(activity.getResources().getString(R.string.Key_5018_received_push_sent_tips_2)));
            builder.append("\n\n");
            builder.append(createGreyTextSpan(activity.getResources().getString(R.string.Key_5019_received_push_sent_tips_3)));
            holder.middleCircleText.setText(builder);
            holder.middleCircleText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else if (1101 == noticeType)
        {//创建圈子
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(createGreyTextSpan(activity.getResources().getString(R.string.Key_6055_you_joined_circle))).append("\n");
            // The circle name comes from the activity and is left out when null.
            String circleName = activity.chatName;
            if (circleName != null)
            {
                builder.append(createDarkTextSpan(circleName));
            }
            holder.middleCircleText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, activity.getResources().getDisplayMetrics()), 1.0F);
            holder.middleCircleText.setText(builder);
        }
        else if (1103 == noticeType)
        {//邀请加入圈子
            // The message is expected to hold two ids, e.g. "1001,1002". Each id is shown as its
            // friend's name, or as the raw id when no friend matches. A parse error or fewer than
            // two ids is swallowed and the text is not set.
            if (!StringUtil.isEmpty(message.message))
            {
                try
                {
                    String[] friendIds = message.message.split(",");
                    Friend friend1 = friendStore.findFriend(Long.valueOf(Long.parseLong(friendIds[0])));
                    Friend friend2 = friendStore.findFriend(Long.valueOf(Long.parseLong(friendIds[1])));
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString span1 = createDarkTextSpan(friend1 != null ? friend1.getName() : friendIds[0]);
                    SpannableString span2 = createDarkTextSpan(friend2 != null ? friend2.getName() : friendIds[1]);
                    builder.append(span1);
                    builder.append(" ").append(createGreyTextSpan(activity.getResources().getString(R.string.Key_6113_invited))).append(" ");
                    builder.append(span2).append("\n");
                    builder.append(createGreyTextSpan(activity.getResources().getString(R.string.Key_6114_to_join_the_circle)));
                    holder.middleCircleText.setText(builder);
                }
                catch (Exception e)
                {
                }
            }
        }
        else if (1104 != noticeType && 1102 != noticeType)
        {
            // Any other notice type shows the message text unchanged.
            holder.middleCircleText.setText(message.message);
        }
        else
        {//有别人加入或者退出圈子
            // Types 1102 and 1104 read the first comma-separated id; 1102 uses the joined text and
            // 1104 the quit text. A bad id is swallowed and circle1Text keeps its previous
            // content.
            try
            {
                String[] friendIds = message.message.split(",");
                Friend friend = friendStore.findFriend(Long.valueOf(Long.parseLong(friendIds[0])));
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(createDarkTextSpan(friend != null ? friend.getName() : friendIds[0]));
                builder.append("\n");
                if (1102 == message.messageType)
                {
                    builder.append(createGreyTextSpan(activity.getResources().getString(R.string.Key_6054_others_joined_circle)));
                }
                else
                {
                    builder.append(createGreyTextSpan(activity.getResources().getString(R.string.Key_6052_quited_circle)));
                }
                holder.circle1Text.setText(builder);
            }
            catch (Exception e)
            {
            }
        }
    }

    public final void showNoteText(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Acts only for notes (type 60). The note text comes from subPath and is shown once
        // fileProgress is -2, otherwise it is blank. The bubble becomes tappable only when
        // downloaded and not in edit mode.
        holder.cardLayout.setClickable(false);
        int messageType = message.messageType;
        if (6 != messageType && 60 == messageType)
        {
            holder.systemThumb.setBackgroundResource(R.drawable.sms_icon_note);
            if (message.fileProgress == -2)
            {//文本已成功下载完毕
                if (editMode)
                {
                    holder.cardLayout.setClickable(false);
                }
                else
                {
                    holder.cardLayout.setClickable(true);
                }
                holder.systemText.setText(message.subPath);
            }
            else
            {
                holder.systemText.setText("");
            }
        }
    }

    public final void showTalkOrDocInfo(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Fills the middle request-save content set up by applyMediaLayout, then sets the caption
        // text for the request-save flag. Flag 3 also hides the back frame.
        int messageType = message.messageType;
        if (2 != messageType && 5 != messageType)
        {
            if (60 == messageType)
            {
                holder.redPacketText.setText(message.subPath);
            }
            else if (61 == messageType)
            {//private doc
                // The document metadata is read from the file at message.message. A null result
                // blanks the name, type and size instead of leaving old values.
                SyveViaData docData = SyveViaUtils.readDocument(new File(message.message));
                if (docData != null)
                {
                    holder.middleFileName.setText(ChatFilePaths.stripFileExtension(docData.name));
                    holder.middleFileIcon.setText(docData.type.toUpperCase());
                    holder.middleFileSize.setText(SyveViaUtils.formatSize(docData.size));
                }
                else
                {
                    holder.middleFileName.setText("");
                    holder.middleFileIcon.setText("");
                    holder.middleFileSize.setText("");
                }
            }
            else if (18 == messageType)
            {//语音
                ChatListViewActivityUnreadMsg activity = this.activity;
                VoicePlaybackState state = activity.talkVoiceState;
                // When this talk message is not the one playing, its bar is reset to 0 and its
                // total duration is shown.
                if (state.startTime != message.id)
                {//other talk
                    holder.middleTalkIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
                    holder.middleTalkSeekBar.setVisibility(View.VISIBLE);
                    int mMediaProgress = message.fileProgress;
                    holder.middleTalkSeekBar.setProgress(0);
                    holder.middleTalkTime.setVisibility(View.VISIBLE);
                    holder.middleTalkTime.setText(DateUtils2.formatDuration((int) message.fileTimeDuration));
                }
                else
                {//current talk
                    int currentTime = (int) state.duration;
                    VoiceItemRenderer.renderVoiceIcons(holder, state, message, activity);
                    holder.middleTalkTime.setText(DateUtils2.formatDuration(currentTime));
                    long totalDuration = message.fileTimeDuration;
                    if (totalDuration > 0L)
                    {
                        // Integer percent of elapsed to total, e.g. 4000 elapsed of 8000 gives 50.
                        // A total of 0 skips the update, which avoids dividing by zero.
                        int percent = currentTime * 100 / (int) totalDuration;
                        holder.middleTalkSeekBar.setProgress(percent);
                    }
                }
            }
        }
        else
        {//照片或视频
            // Photos and videos decode a thumbnail from message.message and fall back to the
            // default image when decoding yields null.
            Bitmap bitmap = decodeThumbnailFromPath(message.message);
            if (bitmap == null)
            {
                holder.voiceIcon.setImageResource(R.drawable.chat_default);
            }
            else
            {
                holder.voiceIcon.setImageBitmap(bitmap);
            }
            if (5 == message.messageType)
            {//视频
                // The cast binds before the multiplication, so a 12-unit duration is passed as the
                // int 12000.
                holder.middleVideoTime.setText(DateUtils2.formatDuration((int) message.fileTimeDuration * 1000));
            }
        }
        // Flags -1, 1, 2 and 3 each have their own caption; any other flag leaves the caption as
        // it was.
        int requestSaveFlag = message.requestSaveFlag;
        if (-1 == requestSaveFlag)
        {
            holder.voiceUnreadText.setText(R.string.chat_item_request_save_agree_ignore_choose);
        }
        else if (1 == requestSaveFlag)
        {
            holder.voiceUnreadText.setText(R.string.chat_item_request_save_agree);
        }
        else if (2 == requestSaveFlag)
        {
            holder.voiceUnreadText.setText(R.string.chat_item_request_save_ignore);
        }
        else if (3 == requestSaveFlag)
        {
            holder.voiceUnreadText.setText(R.string.chat_item_request_save_receiver_agree);
        }
        if (3 == message.requestSaveFlag)
        {
            holder.quoteFrame.setVisibility(View.GONE);
        }
        else
        {
            holder.quoteFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示一条接收图文消息
     */
    public final void loadStickerImage(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Shows a received image-text message from its local file under AppPaths.baseDir,
        // decrypting it with decodeStickerFile. While the file is missing it shows a placeholder
        // and progress bar and starts a download for that subPath.
        holder.cardLayout.setClickable(false);//not clickable
        // Both background and image are cleared so neither the placeholder nor the previous row's
        // sticker remains.
        holder.cardIcon.setBackgroundResource(0);
        holder.cardIcon.setImageResource(0);

        if (new FileUtil().fileExists(AppPaths.baseDir + message.subPath))
        {//打开图片
            Log.i("ChatListViewUnreadMsgAdapter", "sticker exists in local sd memory! fileName = " + message.subPath);
            holder.cardIcon.setImageBitmap(decodeStickerFile(message.subPath));
        }
        else
        {//图片正在下载
            holder.cardIcon.setBackgroundResource(R.drawable.chat_sticker_default);
            holder.systemProgress.setVisibility(View.VISIBLE);
            // The static downloadingFiles set prevents a second download of the same subPath when
            // the row is bound again before the first finishes.
            if (!StickerDownloadTask.downloadingFiles.contains(message.subPath))
            {
                StickerDownloadTask.downloadingFiles.add(message.subPath);
                Log.i("download sticker", "fileName = " + StickerDownloadTask.downloadingFiles.toString());
                new StickerDownloadTask(holder.cardIcon, holder.systemProgress, message.subPath).startDownload(new String[]{message.subPath});
            }
        }
    }

    /**
     * Received talk message (type 18). If it is not the one playing, a zero duration means there
     * is no recording yet: the receiving text is shown and the bar hidden. Otherwise the bar is
     * reset to 0 and the total duration shown. The playing message shows elapsed time and percent
     * progress.
     */
    public final void showTalkReceive(ChatGroupMessage message, ChatMessageHolder holder)
    {
        ChatListViewActivityUnreadMsg activity = this.activity;
        VoicePlaybackState state = activity.talkVoiceState;
        if (state.startTime != message.id)
        {
            if (0L == message.fileTimeDuration)
            {
                if (1 == message.talkCanPlay)
                {
                    holder.audioIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
                }
                else
                {
                    holder.audioIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
                }
                holder.audioSeekBar.setVisibility(View.GONE);
                holder.receivingText.setVisibility(View.VISIBLE);
                holder.mediaText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.audioIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
                holder.audioSeekBar.setVisibility(View.VISIBLE);
                holder.receivingText.setVisibility(View.GONE);
                int mMediaProgress = message.fileProgress;
                holder.audioSeekBar.setProgress(0);
                holder.mediaText.setVisibility(View.VISIBLE);
                holder.mediaText.setText(DateUtils2.formatDuration((int) message.fileTimeDuration));
            }
        }
        else
        {//当前消息正在播放
            int currentTime = (int) state.duration;
            VoiceItemRenderer.renderVoiceIcons(holder, state, message, activity);
            holder.mediaText.setText(DateUtils2.formatDuration(currentTime));
            long totalDuration = message.fileTimeDuration;
            if (totalDuration > 0L)
            {
                // e.g. 3000 elapsed of 12000 gives 25; the multiplication is done in int.
                int percent = currentTime * 100 / (int) totalDuration;
                holder.audioSeekBar.setProgress(percent);
                holder.receivingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receive-side bubble fixed at maxWidthMiddle minus bubblePadding, with the left margin
     * bubblePadding. The top margin is avatarPadding only under a visible time header.
     */
    public final void layoutReceiveImageMargin(ChatGroupMessage message, ChatMessageHolder holder)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidthMiddle - bubblePadding, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (holder.timeLayout.getVisibility() == View.VISIBLE)
        {
            params.setMargins(bubblePadding, avatarPadding, 0, 0);
        }
        else
        {
            params.setMargins(bubblePadding, 0, 0, 0);
        }
        holder.cardLayout.setLayoutParams(params);
        applyReceiveBackground(holder, message);
    }

    public final void showVideoThumbnail(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // The duration is multiplied by 1000 before formatting, the same as for sent videos.
        holder.quoteThumb.setImageBitmap(decodeThumbnailFromPath(message.message));
        holder.titleText.setText(DateUtils2.formatDuration((int) message.fileTimeDuration * 1000));
    }

    /**
     * Type 102 photos. An empty path shows the default image. A failed decode shows the failure
     * image when fileProgress is -10 and the default image otherwise. A subPath that parses as
     * JSON with a "small" key switches the view to center-crop; resetViews sets FIT_CENTER back
     * for other rows.
     */
    public final void showPhotoReceive(ChatGroupMessage message, ChatMessageHolder holder)
    {//接收的照片
        if (StringUtil.isEmpty(message.message))
        {
            holder.cardIcon.setImageResource(R.drawable.chat_default);
        }
        else
        {
            Bitmap bitmap = loadScaledBitmap(message.message);
            if (bitmap == null)
            {
                if (-10 == message.fileProgress)
                {
                    holder.cardIcon.setImageResource(R.drawable.chat_default_fail);
                }
                else
                {
                    holder.cardIcon.setImageResource(R.drawable.chat_default);
                }
            }
            else
            {
                String subPath = message.subPath;
                JSONObject jsonObject = null;
                try
                {
                    // A subPath that is not JSON is ignored and the default scale type stays.
                    jsonObject = new JSONObject(subPath);
                }
                catch (JSONException e)
                {
                }
                if (jsonObject != null && jsonObject.has("small"))
                {
                    holder.cardIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                holder.cardIcon.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Type 104 counterpart of showTalkReceive: if not playing it always shows the bar at 0 and the
     * duration multiplied by 1000; the playing message uses the same progress math.
     */
    public final void showTalkReceived(ChatGroupMessage message, ChatMessageHolder holder)
    {
        ChatListViewActivityUnreadMsg activity = this.activity;
        VoicePlaybackState state = activity.talkVoiceState;
        if (state.startTime != message.id)
        {
            holder.audioIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03_receive);
            holder.audioSeekBar.setVisibility(View.VISIBLE);
            holder.audioSeekBar.setProgress(0);
            holder.receivingText.setVisibility(View.GONE);
            holder.mediaText.setVisibility(View.VISIBLE);
            holder.mediaText.setText(DateUtils2.formatDuration((int) message.fileTimeDuration * 1000));
        }
        else
        {//当前消息正在播放
            int currentTime = (int) state.duration;
            VoiceItemRenderer.renderVoiceIcons(holder, state, message, activity);
            holder.mediaText.setText(DateUtils2.formatDuration(currentTime));
            long totalDuration = message.fileTimeDuration;
            if (totalDuration > 0L)
            {
                int percent = currentTime * 100 / (int) totalDuration;
                holder.audioSeekBar.setProgress(percent);
                holder.receivingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used on the sent side for contact cards. It decodes the vCard in message.message, shows its
     * photo thumbnail or the default icon, and the nickname cut to 12. An IOException leaves the
     * name unset.
     */
    public final void showContactReceive(ChatGroupMessage message, ChatMessageHolder holder)
    {
        Contact contact = null;
        try
        {
            contact = contactLoader.importVcard(message.message, activity);
            if (contactLoader.imageBytes != null)
            {
                holder.replyIcon.setImageBitmap(decodeThumbnail(contactLoader.imageBytes));
            }
            else
            {
                holder.replyIcon.setImageResource(R.drawable.sms_icon_contact);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (contact != null)
        {
            holder.replyNameText.setText(NameFormatter.formatName(contact.nickname, 12));
        }
    }

    /**
     * 显示文件消息
     */
    public final void showDocumentSend(ChatGroupMessage mChatGroupMessage, ChatMessageHolder holder)
    {
        // Sent file message: name without extension, upper-cased extension as the type label, and
        // size, taken from fileDescribeInfo. An empty or null description blanks all three.
        String fileInfo = mChatGroupMessage.fileDescribeInfo;
        if ((fileInfo == null) || "".equals(fileInfo))
        {
            holder.fileNameText.setText("");
            holder.textContentView.setText("");
            holder.fileSizeText.setText("");
        }
        else
        {
            String[] filStrings = splitFileInfo(fileInfo);
            if (filStrings.length == 2)
            {
                // With "notes.txt 2KB" the labels read "notes", "TXT" and " 2KB", the last with
                // its leading space.
                String document_name = filStrings[0];
                String document_size = filStrings[1];
                if ((document_name != null) &&
                        (document_size != null))
                {
                    holder.fileNameText.setText(ChatFilePaths.stripFileExtension(document_name));
                    holder.textContentView.setText((ChatFilePaths.getFileExtension(document_name)).toUpperCase());
                    holder.fileSizeText.setText(document_size);
                }
            }
            else
            {
                holder.fileNameText.setText("");
                holder.textContentView.setText("");
                holder.fileSizeText.setText("");
            }
        }
    }

    /**
     * A null decode result leaves the image view empty rather than showing the default set in
     * hideAllContent.
     */
    public final void showImageSend(ChatGroupMessage message, ChatMessageHolder holder)
    {
        Bitmap bitmap = decodeThumbnailFromPath(message.message);
        holder.avatarView.setImageBitmap(bitmap);
    }

    /**
     * Group chats (1, 2, 3) use the circle sender background; every other chat type uses the
     * normal one.
     */
    public final void applySendBubbleBackground(ChatGroupMessage message, ChatMessageHolder holder)
    {
        int chatType = this.chatType;
        if (1 != chatType && 3 != chatType && 2 != chatType)
        {
            holder.menuLayout.setBackgroundResource(R.drawable.chat_box_dialogue_sender);
        }
        else
        {//圈子聊天时设置背景
            holder.menuLayout.setBackgroundResource(R.drawable.chat_box_dialogue_circle_sender);
        }
    }

    /**
     * 显示note或gift类型消息
     */
    public final void showNoteOrGiftSend(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Sent notes show subPath as text. Sent gifts show a status picked by isReadedFlag (10
        // uncertain, 3 waiting) and the plan title.
        int messageType = message.messageType;
        if (60 == messageType)
        {
            holder.imageView.setBackgroundResource(R.drawable.sms_icon_note);
            holder.sendTimeText.setText(message.subPath);
        }
        else if (6 == messageType)
        {
            int readFlag = message.isReadedFlag;
            if (10 == readFlag)
            {
                if (6 == messageType)
                {
                    holder.locationText.setText(R.string.send_gift_uncertain_status);
                    holder.videoThumb.setBackgroundResource(R.drawable.chat_gift);
                }
            }
            else if (3 == readFlag && 6 == messageType)
            {
                holder.locationText.setText(R.string.Key_6033_waiting_for_receiving);
                holder.videoThumb.setBackgroundResource(R.drawable.chat_gift);
            }

            // Checked last, so delivery confirmation or read flag 4 overrides the earlier status
            // with "received" and the used icon.
            if (6 == message.messageType && (1 == message.deliverConfirm || 4 == message.isReadedFlag))
            {//gift received
                holder.locationText.setText(R.string.Key_6036_gift_received);
                holder.videoThumb.setBackgroundResource(R.drawable.chat_gift_used);
            }
            holder.readStatusText.setText(GiftMessageSender.getPlanTitle(message.giftType, activity));
        }
    }

    public final void loadSendImage(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // The cached file name is derived from subPath and handed to imageLoader, which fills
        // avatarView.
        String filename = FileUtil.getCacheFileName(message.subPath);
        String savename = AppPaths.baseDir + "AaP" + File.separator + filename;
        imageLoader.display(holder.avatarView, filename);
    }

    /**
     * Sent talk message. If it is not the one playing, a zero duration shows the talking text
     * without bar or time; otherwise the bar is reset to 0 and the duration shown. The playing
     * message shows elapsed time and percent.
     */
    public final void showTalkSend(ChatGroupMessage message, ChatMessageHolder holder)
    {
        ChatListViewActivityUnreadMsg activity = this.activity;
        VoicePlaybackState state = activity.talkVoiceState;
        if (state.startTime != message.id)
        {
            if (0L == message.fileTimeDuration)
            {
                holder.systemIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
                holder.progressSeekBar.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.systemTimeText.setVisibility(View.GONE);
            }
            else
            {
                holder.systemIcon.setBackgroundResource(R.drawable.chat_talk_blue_sound_03);
                holder.progressSeekBar.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.GONE);
                holder.systemTimeText.setVisibility(View.VISIBLE);
                holder.systemTimeText.setText(DateUtils2.formatDuration((int) message.fileTimeDuration));
                int mMediaProgress = message.fileProgress;
                holder.progressSeekBar.setProgress(0);
            }
        }
        else
        {//当前消息正在播放
            int currentTime = (int) state.duration;
            VoiceItemRenderer.renderVoiceIcons(holder, state, message, activity);
            holder.systemTimeText.setText(DateUtils2.formatDuration(currentTime));
            long totalDuration = message.fileTimeDuration;
            if (totalDuration > 0L)
            {
                // Same int percent as on the receive side, e.g. 2500 of 10000 gives 25.
                int percent = currentTime * 100 / (int) totalDuration;
                holder.progressSeekBar.setProgress(percent);
            }
        }
    }

    /**
     * 添加表情符
     */
    public final void setTextWithFaces(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // The emoticon images are scaled to the text's line height so they sit in line with the
        // characters.
        SpannableString span = EmoticonUtils.addEmoticonsScaled(activity, message.message, message.faceIndex, holder.contentText.getLineHeight());
        setTextBound(holder.contentText, message, span);
        holder.contentText.setText(span);
    }

    public final void showVideoSend(ChatGroupMessage message, ChatMessageHolder holder)
    {
        holder.bottomIcon.setImageBitmap(decodeThumbnailFromPath(message.message));
        // The duration is multiplied by 1000 before formatting, so it is passed in a unit 1000
        // times smaller than the formatter's input.
        holder.mentionText.setText(DateUtils2.formatDuration((int) message.fileTimeDuration * 1000));
    }

    /**
     * Only group chats (1, 2, 3) show an avatar. The sender id is parsed from the message, looked
     * up in friendStore and loaded by photo id. A missing store, friend or photo id shows the
     * default avatar.
     */
    public final void showSenderAvatar(ChatGroupMessage message, ChatMessageHolder holder)
    {
        int chatType = this.chatType;
        if (1 == chatType || 3 == chatType || 2 == chatType)
        {
            // Cleared first so a reused row does not show the previous sender while the loader
            // works.
            holder.sendAvatarIcon.setImageBitmap(null);
            holder.sendAreaLayout.setVisibility(View.VISIBLE);
            if (friendStore != null)
            {
                long kxId = 0L;
                try
                {
                    // A non-numeric sender id leaves kxId at 0, which is then looked up like any
                    // other id.
                    kxId = Long.parseLong(message.kexinId);
                }
                catch (Exception e)
                {
                }
                Friend friend = friendStore.findFriendById(kxId);
                if (friend != null)
                {
                    long avatarResId = friend.phoId;
                    if (avatarResId == 0L)
                    {
                        holder.sendAvatarIcon.setImageResource(R.drawable.contact_friend_bg);
                    }
                    else
                    {
                        avatarLoader.load(holder.sendAvatarIcon, avatarResId);
                    }
                }
                else
                {
                    holder.sendAvatarIcon.setImageResource(R.drawable.contact_friend_bg);
                }
            }
            else
            {
                holder.sendAvatarIcon.setImageResource(R.drawable.contact_friend_bg);
            }
        }
    }

    /**
     * 加载控件尺寸
     */
    public void loadDimensions()
    {
        // Reads the checkbox margins, middle bubble sizes and edit margin as pixels for the
        // current configuration.
        checkboxMarginRight = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_checkbox_margin_right);
        checkboxMiddleMarginRight = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_checkbox_middle_msg_margin_right);

        middleBubbleHeight = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_middle_msg_relativelayout_height);
        middleBubbleWidth = activity.getResources().getDimensionPixelSize(R.dimen.space_240)
                - activity.getResources().getDimensionPixelSize(R.dimen.space_20);
        middleEditMarginLeft = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_middle_msg_edit_statue_margin_left);
        receiveBubbleWidth = activity.getResources().getDimensionPixelSize(R.dimen.space_180);
    }

    public final void showSoftDeletePlaceholder(ChatMessageHolder holder)
    {
        // INVISIBLE rather than GONE keeps the bubble's space, so the soft-delete placeholder
        // takes the same place in the row.
        holder.voiceLayout.setVisibility(View.INVISIBLE);
        holder.softDeleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the agree and ignore buttons together with the line image between them.
     */
    public final void setRequestSaveButtonsVisible(ChatMessageHolder holder, boolean isVisibility)
    {
        if (isVisibility)
        {
            holder.bottomIgnoreButton.setVisibility(View.VISIBLE);
            holder.bottomAgreeButton.setVisibility(View.VISIBLE);
            holder.linkIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.bottomIgnoreButton.setVisibility(View.GONE);
            holder.bottomAgreeButton.setVisibility(View.GONE);
            holder.linkIcon.setVisibility(View.GONE);
        }
    }

    public final void layoutSendVideoBubble(ChatMessageHolder holder, ChatGroupMessage message)
    {
        // Sent videos use the same wrap-content bubble as sent photos; maxWidthLeft is passed
        // along.
        layoutReceiveTextBubble(holder, maxWidthLeft, message);
    }

    /**
     * For group chats, sets the title above a received bubble to the sender's name for circle
     * messages followed by ":".
     */
    public final void showSenderName(ChatMessageHolder holder, ChatGroupMessage message)
    {
        int chatType = this.chatType;
        if (1 == chatType || 3 == chatType || 2 == chatType)
        {
            holder.senderNameText.setText(message.getFriendNameFromChatterNameForCircleMsg(activity) + ":");
        }
    }

    /**
     * 显示一条接收照片消息
     */
    public final void bindReceiveImage(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Received photos and files. The frame is tappable only once downloaded (fileProgress -2)
        // and not in edit mode. A decode is tried only for fileProgress -1 or -2. A read-once
        // photo (lockLevel 2) that is still unread (-2) gets the cover overlay instead of the
        // plain image.
        holder.cardLayout.setClickable(false);//not clickable
        if (message.fileProgress == -2)
        {//文件已成功下载完毕
            if (editMode)
            {
                holder.cardLayout.setClickable(false);
            }
            else
            {
                holder.cardLayout.setClickable(true);
            }
        }

        int fileProgress = message.fileProgress;
        Bitmap bitmap;
        if (fileProgress != -1 && fileProgress != -2)
        {
            bitmap = null;
        }
        else
        {
            bitmap = decodeThumbnailFromPath(message.message);
        }

        // A missing decode is logged with the progress, path, user id and type, then the default
        // image is shown.
        if (bitmap == null)
        {
            Logger.info("ChatListViewUnreadMsgAdapterdecrypt img", "Img Decrypt Null " + " fileProgress = " + message.fileProgress + " photoPath=" + message.message + " authorityId = " + authorityId + " msgType = " + message.messageType);
            holder.cardIcon.setImageResource(R.drawable.chat_default);
        }
        else if (2 == message.messageType)
        {//接收照片
            if (-2 == message.isReadedFlag && 2 == message.lockLevel)
            {
                showBlurredBitmap(bitmap, holder.cardIcon);
            }
            else
            {
                holder.cardIcon.setImageBitmap(bitmap);
            }
        }
        else
        {
            holder.cardIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * Sets the image frame to 160 by 160. Group chats show the sender title and place the frame
     * below it; other chats leave the title as it was.
     */
    public final void layoutReceiveImageFrame(ChatGroupMessage message, ChatMessageHolder holder)
    {
        int width = activity.getResources().getDimensionPixelSize(R.dimen.space_160);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.space_160);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        int chatType = this.chatType;
        if (1 == chatType || 3 == chatType || 2 == chatType)
        {
            holder.senderNameText.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_title);
        }
        holder.linkLayout.setLayoutParams(params);
    }

    /**
     * 显示接收文件消息
     */
    public final void bindDocumentInfo(ChatGroupMessage message, ChatMessageHolder holder)
    {
        // Received file description, shown only when fileProgress is -1 or -2; other progress
        // values blank the three labels. An empty description leaves them unchanged.
        holder.cardLayout.setClickable(false);//not clickable
        int fileProgress = message.fileProgress;
        if (fileProgress != -1 && fileProgress != -2)
        {
            holder.fileNameTextReceive.setText("");
            holder.fileIconReceive.setText("");
            holder.fileSizeTextReceive.setText("");
        }
        else
        {
            String fileInfo = message.fileDescribeInfo;
            if (fileInfo != null && !"".equals(fileInfo))
            {
                String[] strArray = splitFileInfo(fileInfo);
                if (strArray.length == 2)
                {
                    String document_name = strArray[0];
                    String document_size = strArray[1];
                    if ((document_name != null) &&
                            (document_size != null))
                    {
                        holder.fileNameTextReceive.setText(ChatFilePaths.stripFileExtension(document_name));
                        holder.fileIconReceive.setText((ChatFilePaths.getFileExtension(document_name)).toUpperCase());
                        holder.fileSizeTextReceive.setText(document_size);
                    }
                }
                else
                {
                    holder.fileNameTextReceive.setText("");
                    holder.fileIconReceive.setText("");
                    holder.fileSizeTextReceive.setText("");
                }
            }
        }
    }

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged, so the list is not
     * redrawn until that is called.
     */
    public void setMessages(List<ChatGroupMessage> messages)
    {
        this.messages = messages;
    }

    /**
     * 按文本宽度计算发送文本气泡的布局
     */
    public final void applyTextLayout(ChatMessageHolder holder, ChatGroupMessage message)
    {
        // Sizes the sent text bubble from the measured text. With a measured width of 645 and
        // offset and padding both 20, the bubble width becomes 665 and the text view 665 - 20 =
        // 645. The outer layout is wrap-content and takes avatarPadding as top margin when the
        // time header is visible.
        TextPaint paint = holder.contentText.getPaint();
        MessageBubbleSizer sizer = new MessageBubbleSizer();
        sizer.measureBubble(message, paint);
        // Added here and removed when sizing the text view; since bubbleOffset equals
        // bubblePadding the text view keeps the measured width.
        sizer.bubbleWidth += (float) bubbleOffset;
        float bubbleWidth = sizer.bubbleWidth;
        int padding = bubblePadding;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (holder.timeLayout.getVisibility() == View.VISIBLE)
        {
            params.setMargins(0, avatarPadding, 0, 0);
        }
        holder.menuLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) (sizer.bubbleWidth - bubblePadding), RelativeLayout.LayoutParams.WRAP_CONTENT);
        holder.contentText.setLayoutParams(textParams);
        applySendBubbleBackground(message, holder);
    }

    /**
     * Font size follows the activity's chatBackgroundInfo.count: 0, 1 and 2 pick sizes 15, 18 and
     * 21. A null activity, null record or other value leaves the size unchanged.
     */
    public final void setFont(TextView voiceUnreadText)
    {
        ChatListViewActivityUnreadMsg activity = this.activity;
        if (activity != null)
        {
            RangeRecord record = activity.chatBackgroundInfo;
            if (record != null)
            {
                int fontOption = record.count;
                if (fontOption == 0)
                {
                    voiceUnreadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(
                            R.dimen.text_size_15));
                }
                else if (fontOption == 1)
                {
                    voiceUnreadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(
                            R.dimen.text_size_18));
                }
                else if (fontOption == 2)
                {
                    voiceUnreadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(
                            R.dimen.text_size_21));
                }
            }
        }
    }

    /**
     * Static so it can be called with any Context. For isReadedFlag -2 it turns systemSubText into
     * a red unread label with a space_12 icon on the left and space_4 padding; other flags change
     * nothing.
     */
    public static void showUnreadMark(ChatGroupMessage message, ChatMessageHolder holder, Context context)
    {
        if (-2 == message.isReadedFlag)
        {
            holder.systemSubText.setVisibility(View.VISIBLE);
            Drawable iconUnread = context.getResources().getDrawable(R.drawable.chat_activity_unread_mark);
            int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.space_12);
            iconUnread.setBounds(0, 0, iconWidth, iconWidth);
            holder.systemSubText.setCompoundDrawables(iconUnread, null, null, null); //设置左图标
            int padding = context.getResources().getDimensionPixelSize(R.dimen.space_4);
            holder.systemSubText.setCompoundDrawablePadding(padding);
            holder.systemSubText.setTextColor(context.getResources().getColor(R.color.red));
            holder.systemSubText.setText(R.string.chat_unread);
        }
    }

    public final void sendMessageToHandler(View itemView, ChatGroupMessage message)
    {
        // The Message comes from obtainMessage, so it is taken from the handler's pool; what = 22
        // with the row view and the message under "cgm".
        Message msg = handler.obtainMessage();
        msg.obj = itemView;
        Bundle bundle = new Bundle();
        bundle.putSerializable("cgm", message);
        msg.setData(bundle);
        msg.what = 22;
        handler.sendMessage(msg);
    }

    public final void applySendContactLayout(ChatMessageHolder holder, ChatGroupMessage message)
    {
        // Sent contact cards share the text-bubble layout at maxWidthRight.
        layoutSendTextBubble(holder, maxWidthRight, message);
    }

    /**
     * 读取并解密本地表情文件
     */
    public Bitmap decodeStickerFile(String fileName)
    {
        // Reads the file under AppPaths.baseDir and decrypts it with FileCipher and a fixed key
        // before decoding the bitmap. If the read fails the error is printed and null bytes are
        // passed to decrypt. A null decrypt result returns null.
        String path = AppPaths.baseDir + fileName;
        Bitmap bitmap = null;
        byte[] bytes;
        try
        {
            bytes = readFileBytes(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            bytes = null;
        }
        byte[] decrypted = new FileCipher().decrypt(bytes, Base64.decode("33Pgm7rcN5JEqFEWCCbgrA==", Base64.NO_WRAP));
        return decrypted != null ? BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length) : bitmap;
    }

    public final void layoutBottomBar(ChatGroupMessage message, ChatMessageHolder holder, int anchorViewId)
    {
        // Places the sent-side bottom bar below the given content view, aligned to both its edges
        // with a space_8 gap. Each binder passes the id of the view it just laid out.
        holder.recallFrame.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, anchorViewId);
        params.addRule(RelativeLayout.ALIGN_LEFT, anchorViewId);
        params.addRule(RelativeLayout.ALIGN_RIGHT, anchorViewId);
        params.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.space_8);
        holder.recallFrame.setLayoutParams(params);
    }

    public final void setRequestSaveButtons(ChatMessageHolder holder, boolean isVisible)
    {
        // Shows or hides only the save button of the request-save area.
        if (isVisible)
        {
            holder.bottomSaveButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.bottomSaveButton.setVisibility(View.GONE);
        }
    }

    public final byte[] readFileBytes(String path) throws IOException
    {
        // Reads the whole file in 1024-byte chunks into memory and returns it; a missing file
        // throws from the FileInputStream constructor.
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(path));
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        while (true)
        {
            int read = input.read(buffer);
            if (read == -1)
            {
                break;
            }
            output.write(buffer, 0, read);
        }
        input.close();
        return output.toByteArray();
    }

    /**
     * 阅后即焚消息的倒计时显示
     */
    public final void showRecallCountdown(ChatGroupMessage message, ChatMessageHolder holder, Context context)
    {
        // The condition holds only when lockLevel is 2, isReadedFlag is -1 and isDeleteFromRemote
        // is not 10. Only text (0) and image-text (17) messages whose deleteOnReadMap entry is
        // above zero show the countdown label in blue-grey.
        if ((1 != message.lockLevel || -1 != message.isReadedFlag || message.isDeleteFromRemote == 10)
                && message.lockLevel == 2 && message.isReadedFlag == -1 && message.isDeleteFromRemote != 10)
        {
            int messageType = message.messageType;
            if (messageType == 0 || 17 == messageType)
            {
                Integer counter = ChatListViewActivityUnreadMsg.deleteOnReadMap.get(message.jucoreMsgId);
                if (counter != null && counter.intValue() > 0)
                {
                    UnreadMessageHelper.showUnreadMark(holder, activity);
                    holder.systemSubText.setTextColor(context.getResources().getColor(R.color.color_5d889d));
                    // The counter is formatted into the countdown string, e.g. 20 gives that
                    // string with 20 in it.
                    holder.systemSubText.setText(context.getString(R.string.Key_6059_delete_in_s, counter));
                }
            }
        }
    }

    public final void layoutSendTextBubble(ChatMessageHolder holder, int maxWidth, ChatGroupMessage message)
    {
        // Fixed width of maxWidth minus bubblePadding, e.g. 610 for a 630 maximum with padding 20,
        // with bubblePadding as the right margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidth - bubblePadding, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (holder.timeLayout.getVisibility() == View.VISIBLE)
        {
            params.setMargins(0, avatarPadding, bubblePadding, 0);
        }
        else
        {
            params.setMargins(0, 0, bubblePadding, 0);
        }
        holder.menuLayout.setLayoutParams(params);
        applySendBubbleBackground(message, holder);
    }

    public final void layoutSendImageBubble(ChatMessageHolder holder, ChatGroupMessage message)
    {
        // Same placement as layoutSendTextBubble but always at maxWidthMiddle; used for sent talk
        // messages.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidthMiddle - bubblePadding, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (holder.timeLayout.getVisibility() == View.VISIBLE)
        {
            layoutParams.setMargins(0, avatarPadding, bubblePadding, 0);
        }
        else
        {
            layoutParams.setMargins(0, 0, bubblePadding, 0);
        }
        holder.menuLayout.setLayoutParams(layoutParams);

        applySendBubbleBackground(message, holder);
    }

    /**
     * Shows a failure text in the third bottom layout and hides the other two frames so only the
     * failure line remains.
     */
    public final void showFailedStatus(ChatGroupMessage message, String status, ChatMessageHolder holder)
    {
        holder.editFrame.setVisibility(View.GONE);
        holder.mediaFrame.setVisibility(View.GONE);
        holder.mediaBottomLayout.setVisibility(View.VISIBLE);
        setStatusText(message, status, holder.captionText);
    }

    public final void resetViews(ChatMessageHolder holder)
    {
        // Puts every optional receive-side view back to its default so a reused row starts clean.
        // It must run after applyBubbleVisibility and before the status helpers that turn some of
        // these views back on.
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
        holder.sendAreaLayout.setVisibility(View.GONE);
        holder.softDeleteLayout.setVisibility(View.GONE);
        holder.systemExtraLayout.setVisibility(View.GONE);
        holder.fileIcon2.setVisibility(View.GONE);
        holder.systemFrame.setVisibility(View.GONE);
    }

    /**
     * Group chats (1, 2, 3) use the circle receiver background; other chat types use the normal
     * receiver one.
     */
    public final void applyReceiveBackground(ChatMessageHolder holder, ChatGroupMessage message)
    {
        int chatType = this.chatType;
        if (1 != chatType && 3 != chatType && 2 != chatType)
        {
            holder.cardLayout.setBackgroundResource(R.drawable.chat_box_dialogue_receiver);
        }
        else
        {
            holder.cardLayout.setBackgroundResource(R.drawable.chat_box_dialogue_circle_receiver);
        }
    }

    public final void layoutReceiveTextBubble(ChatMessageHolder holder, int maxWidth, ChatGroupMessage message)
    {
        // Used for sent photos and videos: wrap-content bubble with the right margin bubblePadding
        // and the sender background. The top margin depends on the time header.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (holder.timeLayout.getVisibility() == View.VISIBLE)
        {
            params.setMargins(0, avatarPadding, bubblePadding, 0);
        }
        else
        {
            params.setMargins(0, 0, bubblePadding, 0);
        }
        holder.menuLayout.setLayoutParams(params);
        applySendBubbleBackground(message, holder);
    }

    /**
     * Received text with emoticons. Only when chatType is 9 or 10 and the type is 106 is the fixed
     * missed-call text shown instead.
     */
    public final void bindReceiveText(ChatGroupMessage message, ChatMessageHolder holder)
    {
        int chatType = this.chatType;
        if (9 != chatType && 10 != chatType)
        {
            SpannableString span = EmoticonUtils.addEmoticonsScaled(activity, message.message, message.faceIndex, holder.voiceLengthText.getLineHeight());
            setTextBound(holder.voiceLengthText, message, span);
            holder.voiceLengthText.setText(span);
        }
        else if (106 == message.messageType)
        {//call log
            holder.voiceLengthText.setText(R.string.private_type_missed);
        }
        else
        {
            SpannableString span = EmoticonUtils.addEmoticonsScaled(activity, message.message, message.faceIndex, holder.voiceLengthText.getLineHeight());
            setTextBound(holder.voiceLengthText, message, span);
            holder.voiceLengthText.setText(span);
        }
    }

    public final void setBubbleBelowAnchor(ChatGroupMessage message, ChatMessageHolder holder, int anchorViewId)
    {
        // The extra area under a received bubble appears when the file button, progress bar or
        // status label is visible, or the message is soft-deleted (10). Its inner frame appears
        // only for the progress bar or status label.
        if ((holder.secondButton.getVisibility() == View.VISIBLE)
                || (holder.loadingBar.getVisibility() == View.VISIBLE)
                || (holder.systemSubText.getVisibility() == View.VISIBLE)
                || (10 == message.isDeleteFromRemote))
        {
            holder.systemExtraLayout.setVisibility(View.VISIBLE);
            if ((holder.loadingBar.getVisibility() == View.VISIBLE) ||
                    (holder.systemSubText.getVisibility() == View.VISIBLE))
            {
                holder.systemFrame.setVisibility(View.VISIBLE);
            }

            // The area is anchored below the given content view and aligned to both its edges,
            // with a space_8 gap.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, anchorViewId);
            params.addRule(RelativeLayout.ALIGN_LEFT, anchorViewId);
            params.addRule(RelativeLayout.ALIGN_RIGHT, anchorViewId);
            params.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.space_8);
            holder.systemExtraLayout.setLayoutParams(params);
        }
    }

    public final Bitmap loadScaledBitmap(String path)
    {
        // Scaled decode through bitmapCache with zero target sizes and the current user id.
        return bitmapCache.decodeScaledBitmap(path, 0, 0, authorityId);
    }

    /**
     * Places a status text under a sent bubble. A visible upload progress bar wins and hides both
     * frames. One-to-one chats show remote-deletion status in the second frame and other status in
     * the time label. Group chats show the first and second frames together with the text in the
     * second.
     */
    public final void showBottomStatus(ChatGroupMessage message, String status, ChatMessageHolder holder)
    {
        if (holder.forwardProgress.getVisibility() == View.VISIBLE)
        {
            holder.editFrame.setVisibility(View.GONE);
            holder.mediaFrame.setVisibility(View.GONE);
            return;
        }
        int chatType = this.chatType;
        if (1 != chatType && 2 != chatType && 3 != chatType)
        {
            if (1 == message.isDeleteFromRemote)
            {
                holder.editFrame.setVisibility(View.GONE);
                holder.mediaFrame.setVisibility(View.VISIBLE);
                holder.recallText.setVisibility(View.VISIBLE);
                setStatusText(message, status, holder.recallText);
            }
            else
            {
                holder.editFrame.setVisibility(View.VISIBLE);
                holder.mediaFrame.setVisibility(View.GONE);
                holder.timeLabel.setVisibility(View.VISIBLE);
                setStatusText(message, status, holder.timeLabel);
            }
        }
        else
        {
            holder.editFrame.setVisibility(View.VISIBLE);
            holder.mediaFrame.setVisibility(View.VISIBLE);
            holder.recallText.setVisibility(View.VISIBLE);
            setStatusText(message, status, holder.recallText);
        }
    }

    /**
     * 设置当前空间别的view为不可见
     */
    public final void hideAllContent(ChatMessageHolder holder, ChatGroupMessage message)
    {
        // Hides every optional sent-side view and resets the contact and image placeholders. It
        // must run before the sent-side status helpers, which only turn views on.
        holder.actionButton.setVisibility(View.GONE);
        holder.summaryText.setVisibility(View.GONE);
        holder.timeLabel.setVisibility(View.GONE);
        holder.mediaThumb.setVisibility(View.GONE);
        holder.forwardProgress.setVisibility(View.GONE);
        holder.recallText.setVisibility(View.GONE);
        holder.replyIcon.setImageResource(R.drawable.sms_icon_contact);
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
     * Sets the status string on the given view and colors it according to the message type and
     * read flag.
     */
    public final void setStatusText(ChatGroupMessage message, String status, TextView view)
    {
        int messageType = message.messageType;
        if (100 != messageType && 102 != messageType && 103 != messageType)
        {
            view.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
        }
        else
        {
            int isReadedFlag = message.isReadedFlag;
            if (isReadedFlag != 0 && 11 != isReadedFlag)
            {
                view.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            }
            else
            {
                view.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
            }
        }
        view.setText(status);
    }

    /**
     * 编辑/非编辑状态下的发送区、中间消息与勾选框布局
     *
     * @param rightMargin 编辑时为勾选框留出的右边距，非编辑时为0
     */
    public final void layoutMiddleBubble(ChatMessageHolder holder, int rightMargin, ChatGroupMessage message, int middleRight)
    {
        // Places the sent container below the time header with the given right margin
        // (checkboxMarginRight in edit mode, 0 otherwise). It sizes and positions the middle
        // bubble and aligns the checkbox to the side the message belongs to.
        RelativeLayout.LayoutParams layoutBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutBottom.setMargins(0, 0, rightMargin, 0);
        layoutBottom.addRule(RelativeLayout.BELOW, R.id.chat_time_relativelayout);
        holder.rootLayout.setLayoutParams(layoutBottom);

        int messageType = message.messageType;
        RelativeLayout.LayoutParams paramsMiddle;
        if (11 != messageType && 101 != messageType && 105 != messageType && 150 != messageType
                && !MessageTypes.isExtendedType(messageType))
        {
            paramsMiddle = new RelativeLayout.LayoutParams(receiveBubbleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        else
        {
            paramsMiddle = new RelativeLayout.LayoutParams(middleBubbleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // With no margin the middle bubble is centered. In edit mode it takes middleEditMarginLeft
        // on both sides instead, and the middleRight argument is not read.
        if (rightMargin == 0)
        {
            paramsMiddle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else
        {
            int margin = middleEditMarginLeft;
            paramsMiddle.setMargins(margin, 0, margin, 0);
        }
        holder.middleLayout.setLayoutParams(paramsMiddle);

        // Only request-save flag -1 on an ordinary type keeps the plain chat_middle_rect
        // background; other ordinary types get the blank-bottom one, and notice types always get
        // chat_middle_rect.
        if (-1 != message.requestSaveFlag)
        {
            int middleType = message.messageType;
            if (11 != middleType && 101 != middleType && 105 != middleType && 150 != middleType
                    && !MessageTypes.isExtendedType(middleType))
            {
                holder.middleLayout.setBackgroundResource(R.drawable.chat_middle_rect_bottom_blank);
            }
            else
            {
                holder.middleLayout.setBackgroundResource(R.drawable.chat_middle_rect);
            }
        }
        else
        {
            holder.middleLayout.setBackgroundResource(R.drawable.chat_middle_rect);
        }

        // The checkbox spans the height of the visible subtree, send or receive, and sits at the
        // right edge with avatarPadding margin.
        if (message.isSelf == 1)
        {
            RelativeLayout.LayoutParams paramsCheckBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsCheckBox.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_send_outer_layout);
            paramsCheckBox.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.chat_send_outer_layout);
            paramsCheckBox.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsCheckBox.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsCheckBox.setMargins(0, 0, this.avatarPadding, 0);
            holder.selectCheckBox.setLayoutParams(paramsCheckBox);
        }
        else
        {
            RelativeLayout.LayoutParams paramsCheckBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsCheckBox.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_receive_outer_layout);
            paramsCheckBox.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.chat_receive_outer_layout);
            paramsCheckBox.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsCheckBox.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsCheckBox.setMargins(0, 0, this.avatarPadding, 0);
            holder.selectCheckBox.setLayoutParams(paramsCheckBox);
        }
    }

    /**
     * 与上一条消息相差一分钟以上时显示时间
     */
    public final void showTimeHeader(String nowTime, ChatMessageHolder holder, String previousTime)
    {
        // The header appears for the first row, when the previous time is empty, or when the
        // previous message is one minute or more older. For example 10:00 then 10:00:40 hides it,
        // and 10:00 then 10:01 shows it.
        if (StringUtil.isEmpty(previousTime))
        {//first time
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeLine.setText(DateUtils2.formatClockTimeShort(nowTime, activity));
        }
        else if (DateUtils2.minutesBetween(previousTime, nowTime) >= 1L)
        {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeLine.setText(DateUtils2.formatClockTimeShort(nowTime, activity));
        }
        else
        {
            holder.timeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sent videos still uploading (id in uploadProgressMap, fileObjectId 0, isReadedFlag not 0)
     * show the upload progress and hide the first bottom frame. Other sent videos show the play
     * icon. Type 102 with flag 10 shows the download progress.
     */
    public final void showUploadProgress(ChatGroupMessage message, ChatMessageHolder holder)
    {
        int messageType = message.messageType;
        if (5 == messageType)
        {
            if (uploadProgressMap.containsKey(message.id) && message.fileObjectId == 0L && message.isReadedFlag != 0)
            {//视频还未上传完
                holder.sendProgress.setVisibility(View.VISIBLE);
                holder.editFrame.setVisibility(View.GONE);
            }
            else
            {
                holder.locationIcon.setVisibility(View.VISIBLE);
            }
        }
        else if (102 == messageType && 10 == message.isReadedFlag)
        {
            holder.downloadProgress.setVisibility(View.VISIBLE);
        }
    }

    public final void layoutReceiveBubbleLeft(ChatMessageHolder holder, int maxWidth, ChatGroupMessage message)
    {
        // Wrap-content received bubble with the left margin bubblePadding, the receiver background
        // and the 160 by 160 image frame.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (holder.timeLayout.getVisibility() == View.VISIBLE)
        {
            params.setMargins(bubblePadding, avatarPadding, 0, 0);
        }
        else
        {
            params.setMargins(bubblePadding, 0, 0, 0);
        }
        holder.cardLayout.setLayoutParams(params);
        applyReceiveBackground(holder, message);
        layoutReceiveImageFrame(message, holder);
    }

    /**
     * 在图片上叠加遮罩图，加载遮罩失败时直接显示原图
     */
    public void showBlurredBitmap(Bitmap bitmap, ImageView view)
    {
        // Draws the read-once cover over the photo. The cover layer is inset by -2 on every side,
        // so it extends 2 px past the image edges. If the cover drawable cannot be loaded as a
        // bitmap the photo is shown plain.
        Bitmap cover;
        try
        {
            cover = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.chat_img_cover)).getBitmap();
        }
        catch (Throwable e)
        {
            view.setImageBitmap(bitmap);
            return;
        }
        Drawable[] layers = {new BitmapDrawable(bitmap), new BitmapDrawable(cover)};
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setLayerInset(0, 0, 0, 0, 0);
        drawable.setLayerInset(1, -2, -2, -2, -2);
        view.setImageDrawable(drawable);
    }

    /**
     * Only in group chats: sizes the given content container (180 wide for gifts, 160 by 160 for
     * videos, wrap-content otherwise) and places it below the visible sender title.
     */
    public final void layoutTitleAlignment(ChatMessageHolder holder, ChatGroupMessage message, RelativeLayout anchor)
    {
        int chatType = this.chatType;
        if (1 == chatType || 3 == chatType || 2 == chatType)
        {
            int messageType = message.messageType;
            RelativeLayout.LayoutParams params;
            if (6 == messageType)
            {
                params = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.space_180), RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            else if (5 == messageType)
            {
                params = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.space_160),
                        activity.getResources().getDimensionPixelSize(R.dimen.space_160));
            }
            else
            {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            holder.senderNameText.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.BELOW, R.id.chat_item_receive_title);
            anchor.setLayoutParams(params);
        }
    }

    public final void layoutReceiveNoMedia(ChatMessageHolder holder, ChatGroupMessage message)
    {
        // Wrap-content received text bubble; group chats also show the sender title above it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (holder.timeLayout.getVisibility() == View.VISIBLE)
        {
            params.setMargins(bubblePadding, avatarPadding, 0, 0);
        }
        else
        {
            params.setMargins(bubblePadding, 0, 0, 0);
        }
        holder.cardLayout.setLayoutParams(params);
        int chatType = this.chatType;
        if (1 == chatType || 3 == chatType || 2 == chatType)
        {
            holder.senderNameText.setVisibility(View.VISIBLE);
        }
        applyReceiveBackground(holder, message);
    }

    public final void setContentTypeVisibility(int messageType, ChatMessageHolder holder)
    {
        // Receive-side twin of setSendContentTypeVisibility: shows one content container per type
        // and hides the other seven. Unlisted types, such as notices, change nothing here.
        if (messageType == 0 || messageType == 9 || messageType == 100 || messageType == 106)
        {//文本
            holder.voiceLengthText.setVisibility(View.VISIBLE);
            holder.linkLayout.setVisibility(View.GONE);
            holder.quoteLayout.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.recallLayout.setVisibility(View.GONE);
            holder.systemBottomLayout.setVisibility(View.GONE);
            holder.replyFrame.setVisibility(View.GONE);
            holder.sendStatusLayout.setVisibility(View.GONE);
        }
        else if (messageType == 2 || messageType == 3 || messageType == 17 || messageType == 102)
        {//照片
            holder.voiceLengthText.setVisibility(View.GONE);
            holder.linkLayout.setVisibility(View.VISIBLE);
            holder.quoteLayout.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.recallLayout.setVisibility(View.GONE);
            holder.systemBottomLayout.setVisibility(View.GONE);
            holder.replyFrame.setVisibility(View.GONE);
            holder.sendStatusLayout.setVisibility(View.GONE);
        }
        else if (messageType == 18 || messageType == 104)
        {//语音
            holder.voiceLengthText.setVisibility(View.GONE);
            holder.linkLayout.setVisibility(View.GONE);
            holder.quoteLayout.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.recallLayout.setVisibility(View.VISIBLE);
            holder.systemBottomLayout.setVisibility(View.GONE);
            holder.replyFrame.setVisibility(View.GONE);
            holder.sendStatusLayout.setVisibility(View.GONE);
        }
        else if (messageType == 4)
        {//名片
            holder.voiceLengthText.setVisibility(View.GONE);
            holder.linkLayout.setVisibility(View.GONE);
            holder.quoteLayout.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            holder.recallLayout.setVisibility(View.GONE);
            holder.systemBottomLayout.setVisibility(View.GONE);
            holder.replyFrame.setVisibility(View.GONE);
            holder.sendStatusLayout.setVisibility(View.GONE);
        }
        else if (messageType == 5)
        {//视频
            holder.voiceLengthText.setVisibility(View.GONE);
            holder.linkLayout.setVisibility(View.GONE);
            holder.quoteLayout.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.recallLayout.setVisibility(View.GONE);
            holder.systemBottomLayout.setVisibility(View.GONE);
            holder.replyFrame.setVisibility(View.GONE);
            holder.sendStatusLayout.setVisibility(View.GONE);
        }
        else if (messageType == 6)
        {//gift
            holder.voiceLengthText.setVisibility(View.GONE);
            holder.linkLayout.setVisibility(View.GONE);
            holder.quoteLayout.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.recallLayout.setVisibility(View.GONE);
            holder.systemBottomLayout.setVisibility(View.GONE);
            holder.replyFrame.setVisibility(View.GONE);
            holder.sendStatusLayout.setVisibility(View.VISIBLE);
        }
        else if (messageType == 60)
        {//note
            holder.voiceLengthText.setVisibility(View.GONE);
            holder.linkLayout.setVisibility(View.GONE);
            holder.quoteLayout.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.recallLayout.setVisibility(View.GONE);
            holder.systemBottomLayout.setVisibility(View.VISIBLE);
            holder.replyFrame.setVisibility(View.GONE);
            holder.sendStatusLayout.setVisibility(View.GONE);
        }
        else if (messageType == 61)
        {//私密文件消息
            holder.voiceLengthText.setVisibility(View.GONE);
            holder.linkLayout.setVisibility(View.GONE);
            holder.quoteLayout.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.recallLayout.setVisibility(View.GONE);
            holder.systemBottomLayout.setVisibility(View.GONE);
            holder.replyFrame.setVisibility(View.VISIBLE);
            holder.sendStatusLayout.setVisibility(View.GONE);
        }
    }

    public final Bitmap decodeThumbnail(byte[] data)
    {
        // Decodes the bytes and crops them to an 80 by 80 thumbnail, then rounds the corners.
        // Undecodable bytes give null, since extractThumbnail returns null for a null source.
        Bitmap resizeBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(data, 0, data.length, null), 80, 80);
        if (resizeBitmap != null)
        {
            return BitmapUtils.toRoundedCorners(resizeBitmap, 2000);
        }
        return null;
    }

    public final Bitmap decodeThumbnailFromPath(String filePath)
    {
        // Sampled decode through bitmapCache with zero target sizes and the current user id.
        return bitmapCache.decodeSampledBitmap(filePath, 0, 0, authorityId);
    }

    public final void setTextBound(TextView view, ChatGroupMessage message, SpannableString span)
    {
    }

    public final boolean isSearchDisabled()
    {
        return true;
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the position as the id, so ids move when messages are inserted above.
        return position;
    }

    public final void onBindPlaceholder(ChatMessageHolder holder, ChatGroupMessage message)
    {
    }

    /**
     * 按文本宽度计算发送文本气泡的宽高
     */
    class MessageBubbleSizer
    {
        /**
         * Limits derived from screenWidth with integer division, e.g. 1080 gives a minimum of 540,
         * a maximum of 720 and a padding of 45. A width of 1000 gives a maximum of 333 * 2 = 666.
         */
        public int minBubbleWidth = screenWidth / 4 * 2;
        public int maxBubbleWidth = screenWidth / 3 * 2;
        public int bubbleHorizontalPadding = (int) (screenWidth * 0.041666668F);
        public float textWidth = 0.0F;
        public float bubbleWidth = 0.0F;
        public int bubbleHeight = 0;

        public MessageBubbleSizer()
        {
        }

        /**
         * Fills bubbleWidth and bubbleHeight from the measured text. Text with line breaks, or
         * text wider than the maximum, uses the maximum width and a counted number of lines.
         * Narrower single-line text is padded up to at least the minimum.
         */
        public void measureBubble(ChatGroupMessage message, Paint paint)
        {
            // A 1920 px screen gives a line height of 93 and an extra 72 per additional line, so
            // three lines measure 93 + 2 * 72 = 237.
            int singleLineHeight = (int) (screenHeight * 0.04875F);//单行高度
            int lineSpacingExtra = (int) (screenHeight * 0.0375F);//行距
            int textMaxWidth = maxBubbleWidth;

            String content = message.message;
            String spanIndex = message.faceIndex;
            // With emoticons, the width is that of subPath plus marginSmall per emoticon index.
            // For example indices "1,4" at 1080 px add 2 * 76 = 152.
            if (spanIndex != null && !"".equals(spanIndex))
            {//有表情时
                String[] index = message.faceIndex.split(",");
                textWidth = paint.measureText(message.subPath) + index.length * marginSmall;
            }
            else
            {
                textWidth = paint.measureText(content);
            }

            // The line count is measured at the text size scaled from 33 for this screen, within
            // the bubble width minus about 0.4 percent of the screen width.
            if (content.contains("\n"))
            {//多行文本
                bubbleWidth = maxBubbleWidth;
                bubbleHeight = singleLineHeight + (TextLayoutUtil.countLines(content, TextLayoutUtil.scaleSize(33.0F, screenWidth), paint,
                        (int) (bubbleWidth - (int) (screenWidth * 0.004166667F))) - 1) * lineSpacingExtra;
            }
            else
            {
                float width = textWidth;
                int minWidth = minBubbleWidth;
                // Narrow text gets the minimum width plus padding, e.g. 300 measured gives 540 +
                // 45 = 585.
                if (width < minWidth)
                {
                    bubbleWidth = minWidth + bubbleHorizontalPadding;
                    bubbleHeight = singleLineHeight;
                }
                else
                {
                    int maxWidth = maxBubbleWidth;
                    // With limits 540 and 720 and padding 45, a width of 600 gives 645. A width of
                    // 700 would exceed 720 with padding, so it gives 720 + 45 = 765.
                    if (width <= maxWidth && width >= minWidth)
                    {//单行文本
                        int padding = bubbleHorizontalPadding;
                        if (padding + width > maxWidth)
                        {
                            bubbleWidth = maxWidth + padding;
                        }
                        else
                        {
                            bubbleWidth = width + padding;
                        }
                        bubbleHeight = singleLineHeight;
                    }
                    else
                    {//超出最大宽度，按多行计算
                        // Text wider than the maximum wraps: the width is fixed at the maximum and
                        // the height grows by one line spacing per extra counted line.
                        bubbleWidth = maxBubbleWidth;
                        bubbleHeight = singleLineHeight + (TextLayoutUtil.countLines(content, TextLayoutUtil.scaleSize(33.0F, screenWidth), paint,
                                (int) (bubbleWidth - (int) (screenWidth * 0.004166667F))) - 1) * lineSpacingExtra;
                    }
                }
            }
        }
    }
}
