/*
 * Holds references to the views of one chat message row, so that an adapter can look them up once,
 * keep this object and reach them again without further lookups. It has no methods and no logic.
 * Every field is a public, mutable reference that starts as null and stays null until other code
 * assigns it. Any field that a given row layout does not fill must be null-checked before use.
 */
package app.chat.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ws.cysano.im.ui.chat.view.AnimatedImageView;
import ws.cysano.im.ui.chat.view.ChatTalkSeekBar;

public class ChatMessageHolder {
    /**
     * Nothing here ties a field to a view id. Whoever inflates the row decides which fields get
     * assigned, so one holder type can serve layouts that contain only some of these views.
     */
    public RelativeLayout holderLayout;

    public TextView timeLabel;
    public TextView statusLabel;
    public TextView nicknameText;
    public ImageView avatarView;
    public ImageView avatarBadge;

    public RelativeLayout sendLayout;
    public RelativeLayout receiveLayout;

    public RelativeLayout rootLayout;
    public RelativeLayout headerLayout;
    public RelativeLayout bodyLayout;
    public RelativeLayout footerLayout;

    public RelativeLayout selectLayout;
    public CheckBox selectCheckBox;
    public RelativeLayout selectFrame;

    public ProgressBar forwardProgress;
    public ProgressBar loadingBar;

    public TextView sendTimeText;

    public RelativeLayout sendStatusLayout;
    public ImageView sendAvatarIcon;
    public TextView deliveryText;
    public TextView readStatusText;

    public RelativeLayout checkLayout;
    public RelativeLayout checkFrame;
    public TextView mentionSubText;

    public RelativeLayout highlightLayout;
    public TextView highlightText;
    public ImageView highlightIcon;

    public RelativeLayout replyLayout;
    public RelativeLayout replyFrame;
    public TextView replyNameText;
    public TextView replyText;
    public ImageView replyIcon;
    public Button replyButton;

    public ProgressBar sendProgress;
    public ImageView sendStatusIcon;

    public RelativeLayout systemLayout;
    public RelativeLayout systemFrame;
    public TextView systemText;
    public TextView extraText;

    public TextView dateText;

    public RelativeLayout redPacketLayout;
    public TextView redPacketText;

    public RelativeLayout recallLayout;
    public RelativeLayout recallFrame;
    public TextView recallText;

    public RelativeLayout fileLayout;
    public ImageView fileIcon;
    public TextView fileNameText;
    public TextView fileSizeText;
    public TextView fileStatusText;

    public RelativeLayout imageLayout;
    /**
     * The field imageView differs from its type ImageView only in case. In code that uses this
     * holder, holder.imageView is the field and ImageView is the class.
     */
    public ImageView imageView;
    public TextView downloadPercentText;
    public ProgressBar downloadProgress;

    public RelativeLayout captionLayout;
    public TextView captionText;

    public RelativeLayout audioLayout;
    /**
     * audioSeekBar and the other ChatTalkSeekBar fields use the app's own seek bar type. A
     * looked-up view assigned to them must be cast to that type, and the cast fails at run time if
     * the layout holds a plain SeekBar.
     */
    public ChatTalkSeekBar audioSeekBar;
    public TextView durationText;

    public RelativeLayout videoLayout;
    public ImageView videoThumb;
    public TextView videoTimeText;
    public RelativeLayout videoPlayLayout;

    public RelativeLayout locationLayout;
    public ImageView locationIcon;
    public TextView locationText;
    public Button locationActionButton;

    public RelativeLayout contactLayout;
    public TextView contactNameText;

    public RelativeLayout stickerLayout;
    public RelativeLayout stickerFrame;
    public ImageView stickerImage;

    public RelativeLayout voiceLayout;
    public ImageView voiceIcon;
    public TextView voiceLengthText;
    public TextView voiceUnreadText;

    public ImageView cardIcon;
    public TextView cardTitleText;
    public RelativeLayout cardLayout;
    public TextView cardSubText;

    public RelativeLayout linkLayout;
    public ImageView linkIcon;

    public RelativeLayout quoteLayout;
    public RelativeLayout quoteFrame;
    public TextView quoteText;
    public ImageView quoteThumb;

    public RelativeLayout systemBodyLayout;
    public TextView systemSubText;
    public RelativeLayout systemBottomLayout;
    public ImageView systemIcon;
    public Button systemButton;
    public TextView systemTimeText;
    /**
     * animatedImage is typed as AnimatedImageView rather than the platform ImageView. The view
     * found for it must be of that class, or the cast made when assigning it fails at run time.
     */
    public AnimatedImageView animatedImage;
    public ImageView systemThumb;
    public ProgressBar systemProgress;
    public ChatTalkSeekBar progressSeekBar;

    public TextView contentText;
    public TextView tipText;

    public RelativeLayout mediaLayout;
    public RelativeLayout mediaFrame;
    public TextView titleText;
    public TextView mediaText;
    public ImageView mediaThumb;

    public RelativeLayout audioMediaLayout;
    public RelativeLayout audioMediaFrame;
    public TextView audioMediaText;
    public TextView sessionText;
    public ImageView audioMediaIcon;
    public ChatTalkSeekBar audioMediaSeekBar;

    public RelativeLayout mentionLayout;
    public Button mentionButton;
    public TextView mentionText;

    public RelativeLayout topLayout;
    public TextView topText;
    public TextView bottomText;
    public ImageView bottomIcon;

    public Button secondButton;

    public RelativeLayout editLayout;
    public RelativeLayout editFrame;
    public TextView editText;
    public TextView editTip;
    public ImageView editIcon;
    public Button editButton;

    public RelativeLayout menuLayout;
    public TextView menuText;
    public Button menuButton;

    /** The row views the two chat list adapters look up under these names. */
    public RelativeLayout receiveBubbleLayout;
    public Button actionButton;
    public TextView summaryText;
    public ImageView mediaIcon;
    public ChatTalkSeekBar voiceSeekBar;
    public TextView middleCircleText;
    public TextView middleMessageText;
    public RelativeLayout mediaBottomLayout;
    public TextView bottomSubText;
    public RelativeLayout timeLayout;
    public TextView senderNameText;
    public ImageView audioIcon;
    public Button searchButton;
    public RelativeLayout systemExtraLayout;
    public RelativeLayout middleMessageLayout;
    /**
     * bottomIgnoreButton, bottomAgreeButton and bottomSaveButton are TextViews, not Buttons. Any
     * click handling is set on them as on any other view.
     */
    public TextView bottomIgnoreButton;
    public TextView bottomAgreeButton;
    public TextView bottomSaveButton;
    public RelativeLayout circle2Layout;
    public TextView receivingText;
    public RelativeLayout middleLayout;
    public TextView textContentView;
    public RelativeLayout sendLayoutExtra;
    public RelativeLayout middleOuterLayout;
    public TextView fileNameTextReceive;
    /**
     * fileIconReceive is a TextView, not an ImageView, so it takes text rather than a drawable.
     * The same holds for middleFileIcon below.
     */
    public TextView fileIconReceive;
    public TextView fileSizeTextReceive;
    public RelativeLayout sendAreaLayout;
    public TextView middleTalkTime;
    public ChatTalkSeekBar middleTalkSeekBar;
    public ImageView forwardIcon;
    public TextView forwardText;
    public ImageView middleVideoPlay;
    public RelativeLayout middleCircleLayout;
    public ImageView fileIcon2;
    public TextView fileNameText2;
    public TextView circle2Text;
    public TextView middleFileName;
    public TextView middleFileIcon;
    public TextView middleFileSize;
    public RelativeLayout softDeleteLayout;
    public RelativeLayout circle1Layout;
    public TextView timeLine;
    public TextView middleVideoTime;
    public ImageView middleTalkIcon;
    public TextView circle1Text;
}
