/*
 * Shows the photos and videos of one chat group in a full-screen pager, with screenshots blocked,
 * and lets the user share, delete, save or ask the sender to allow saving each item. onCreate
 * reads the intent extras, looks up the group, registers receivers and builds the views. It then
 * either fills the pager from the group's messages through loadAlbums or, for a single or
 * restricted item, builds one album entry itself. showPhoto updates the counter, the read flags
 * and the buttons for one position from the album's state and field2. Leaving by back, return or
 * stop calls reportResult, which relocks another user's lockLevel 2 message. The handler,
 * receiver, page listener, download thread and click listener are built with this activity and
 * reach albumList, currentAlbum and currentIndex through its public fields and getters.
 */
package ws.cysano.im.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.core.AppState;
import app.core.AlertHelper;
import app.media.download.BriveToMmsDownloader;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import app.ui.chat.SinglePhotoClickListener;
import app.ui.chat.SinglePhotoDownloadThread;
import app.ui.chat.SinglePhotoHandler;
import app.ui.chat.SinglePhotoPageListener;
import app.ui.chat.SinglePhotoReceiver;
import chat.group.messages.GroupMessageHelper;
import app.chat.sync.ChatFileSync;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.AccountDialogs;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.StringUtil;
import app.broadcast.BroadcastActions;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.albums.SelectAlbumActivity;
import ws.cysano.im.ui.albums.ShareActivity;
import ws.cysano.im.ui.albums.bitmapfun.RecyclingImageView;
import ws.cysano.im.ui.albums.photoview.CMViewPager;
import ws.cysano.im.ui.albums.photoview.ImagePagerAdapter;
import ws.cysano.im.ui.chat.broadcast.MsgDeleteBroadcastReceiver;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatSinglePhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The item that share, delete, save and video playback act on. It is set by loadAlbums, by the
     * single-item path in initViews, by showPhoto and by removeCurrentPhoto, and it stays null if
     * loadAlbums finds no entry for msgId.
     */
    public AlbumData currentAlbum;
    public RecyclingImageView imageView;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    public TextView nameTextView;
    public Button shareBtn;
    public Button deleteBtn;
    public Button editBtn;
    public Button returnBtn;
    public LinearLayout hiddenLayout;
    public Button singleDeleteBtn;

    public ChatGroup chatGroup;
    public ChatGroupMessage chatMessage;
    public long msgId;

    /**
     * Messages the pager was built from. It stays null on paths that skip loadAlbums, and
     * showPhoto checks for that before marking messages read.
     */
    public List<ChatGroupMessage> messageList;
    /**
     * Position of currentAlbum in albumList and in the pager.
     */
    public int currentIndex;

    public CMViewPager viewPager;
    /**
     * One entry per media item shown in the pager, with entries that share an image or video URL
     * merged into the first one.
     */
    public ArrayList<AlbumData> albumList;
    public ImagePagerAdapter pagerAdapter;

    /**
     * Screen size in pixels, passed to the pager adapter in loadAlbums.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * File path from the intent. On the single-item path, any path containing "video" is treated
     * as a video thumbnail.
     */
    public String srcFile;
    public Bitmap bitmap;

    public ImageView videoImageView;

    /**
     * Defaults to -12 when the extra is missing. For messageType 102, initViews treats -12 as
     * ready to show, -10 or 0 as a download still to start, and any other value as a download in
     * progress.
     */
    public int downloadStatus;

    public LoadingDialog progressDialog;

    /**
     * Set once return or back has already called reportResult, so that onStop does not call it
     * again.
     */
    public boolean exitedByReturn = false;

    /**
     * The values "loginActivity" and "ChatListViewActivityUnreadMsg" change the layout. A null
     * value turns on the group-type rule for the edit button.
     */
    public String fromActivity;

    /**
     * Built on the first apply-save tap. Later taps only toggle its visibility.
     */
    public ListDialog menuDialog;
    public MsgDeleteBroadcastReceiver deleteReceiver;
    /**
     * When true, fadeOutControls animates the bars away. When false, it keeps them visible.
     */
    public boolean animateControls = true;

    /**
     * Temporary video path made in onClick by replacing the first "videos" in videoUrl with "tmp",
     * so ".../videos/a.mp4" becomes ".../tmp/a.mp4".
     */
    public String videoTmpPath;

    /**
     * Message code posted to handler when the video can be played without starting a download.
     */
    public static final int DECRYPT_MESSAGE = 10;

    public Handler handler = new SinglePhotoHandler(this);

    public BroadcastReceiver receiver = new SinglePhotoReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // prevent screenshots of the content
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.chat_singlephoto);

        // Init ScreenWidth and Height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the default display's pixel size before the adapter is configured.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Created before initViews because its single-item path may add the only album to this
        // list.
        albumList = new ArrayList<AlbumData>();

        Intent intent = getIntent();
        if (intent != null) {
            fromActivity = intent.getStringExtra("fromActivity");

            srcFile = intent.getStringExtra("srcFile");

            chatMessage = (ChatGroupMessage) intent.getSerializableExtra("cgm");

            // -1 when the extra is absent. reportResult and loadAlbums compare message ids against
            // this value.
            msgId = intent.getLongExtra("msgId", -1);

            downloadStatus = intent.getIntExtra("downloadStatus", -12);
        }

        if (chatMessage != null) {
            // The group is only looked up when a message was passed. The group-type rule below
            // reads chatGroup whenever fromActivity is null.
            chatGroup = ChatGroupDao.getChatGroup(this, chatMessage.chatGroupId);
        }

        // The delete receiver is given the opened message id and message, and it registers itself.
        deleteReceiver = new MsgDeleteBroadcastReceiver(this, msgId, chatMessage);
        deleteReceiver.register();

        // The order matters. initViews needs the intent extras already read, setPageListener needs
        // the viewPager found by initViews, and loadAlbums needs the adapter that initViews
        // creates.
        registerReceivers();
        initViews();

        setPageListener();

        // Same condition as the single-item branch of initViews. loadAlbums sets the edit button's
        // visibility again from lockLevel, so hiding it here only lasts when chatMessage is null
        // and loadAlbums is skipped. For example, a messageType 102 message at lockLevel 0 ends
        // with the button visible.
        if (chatMessage == null || chatMessage.messageType == 102 ||
                ((chatMessage.isSelf != 1) && (chatMessage.lockLevel == 2 || chatMessage.lockLevel == 1))) {
            editBtn.setVisibility(View.GONE);
            if (chatMessage != null) {
                loadAlbums();
                fadeOutControls();
            }
        } else {
            loadAlbums();
            fadeOutControls();
        }

        // Opened from the unread list, the viewer is read-only: the bottom bar and all three
        // action buttons are hidden.
        if (fromActivity != null && fromActivity.equals("ChatListViewActivityUnreadMsg")) {
            bottomLayout.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }

        // In groups of type 2 or 3, only lockLevel 3 messages keep the edit button. showPhoto
        // applies this rule again because it resets the button on every page.
        if (fromActivity == null) {
            if (chatGroup.groupType == 3 || chatGroup.groupType == 2) {
                if (chatMessage.lockLevel != 3) {
                    editBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // A single unregisterReceiver call removes each receiver for all of its filters, including
        // the two that registerReceivers adds for receiver.
        unregisterReceiver(deleteReceiver);
        unregisterReceiver(receiver);
        // Clears a flag inherited from BaseActivity before the activity goes away.
        lockScreenEnabled = false;
        // Dismisses the loading dialog first so it is not left attached to a window that is being
        // destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // The return and back buttons have already called reportResult, so this flag stops a
        // second relock on the way out.
        if (!exitedByReturn) {
            reportResult();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // reportResult runs before the flag is set, so the onStop that follows skips a second
        // call.
        reportResult();
        exitedByReturn = true;
        super.onBackPressed();
    }

    /**
     * For every caller except the login screen, sets result code 12. If the message came from
     * another user (isSelf 0) with lockLevel 2, it also relocks the message row, resets the album
     * data for that message id and deletes the synced file. The file is keyed by the group id in
     * kexinId, which must be a decimal number, or Long.parseLong throws NumberFormatException.
     */
    public final void reportResult() {
        if (fromActivity != null && "loginActivity".equals(fromActivity)) { // from login activity: no result
        } else { // not from login
            if (chatMessage != null) {
                if (chatMessage.lockLevel == 2 && 0 == chatMessage.isSelf) { // other's protected
                    ChatGroupMessageTable.relockMessage(chatMessage.jucoreMsgId, chatMessage.kexinId, chatMessage.isSelf, this,
                            chatMessage);
                    AlbumDataTableOperation.resetByMsgId(chatMessage.jucoreMsgId, this);

                    long jucoreGroupIdL = Long.parseLong(chatMessage.kexinId);

                    ChatFileSync.deleteFile(jucoreGroupIdL, chatMessage.jucoreMsgId);
                }
            }
            setResult(12);
        }
    }

    public void onClick(View view) {
        // The intent is built before the guard, so a repeated tap that ClickGuard rejects simply
        // returns without using it.
        Intent intent = new Intent();
        if (ClickGuard.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.chatsinglephoto_share_btn:
                Bundle bundleShare = new Bundle();
                bundleShare.putString("enterType", "3");
                boolean fileLosed;
                // videoFlag 0 is an image checked by imageUrl; any other is checked by videoUrl.
                // If the file is gone, a toast is shown instead of opening ShareActivity.
                if (currentAlbum.videoFlag == 0) {
                    // image
                    fileLosed = !new File(currentAlbum.imageUrl).exists();
                } else {
                    // video
                    fileLosed = !new File(currentAlbum.videoUrl).exists();
                }

                // The share screen gets a one-item "datas" list and enterType "3". The list is
                // built even when the missing-file toast is shown instead.
                ArrayList<AlbumData> dataList = new ArrayList<AlbumData>();
                dataList.add(currentAlbum);
                bundleShare.putParcelableArrayList("datas", dataList);

                if (fileLosed) {
                    Toast.makeText(ChatSinglePhotoActivity.this, R.string.share_losed, Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtras(bundleShare);
                    intent.setClass(this, ShareActivity.class);
                    this.startActivity(intent);
                }
                break;
            case R.id.chatsinglephoto_delete_btn:
            // Both delete buttons open the same confirmation. The title and text depend on whether
            // currentAlbum is a video (videoFlag 1). Confirming is handled by
            // SinglePhotoClickListener, which receives this activity.
            case R.id.chatsinglephoto_single_delete_btn:
                CustomDialog dialog = new CustomDialog(ChatSinglePhotoActivity.this);
                if (currentAlbum.videoFlag == 1) {
                    dialog.setTitle(R.string.delete_single_video_title);
                    dialog.showMessageResource(R.string.delete_video_data);
                } else {
                    dialog.setTitle(R.string.delete_single_photo_title);
                    dialog.showMessageResource(R.string.delete_photo_data);
                }
                dialog.setPositiveButton(R.string.ok, new SinglePhotoClickListener(this));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
            case R.id.chatsinglephoto_edit_btn:
                // When AppInstalledUtil.isCmnPackage returns true and the user is not premium, the
                // premium dialog replaces any edit action.
                if (AppInstalledUtil.isCmnPackage(this) && !PremiumFeatureTypes.isPremium()) {
                    AccountDialogs.showPremiumDialog(this);
                    break;
                }
                // The action follows the label that showPhoto put on the button: applysave asks
                // the sender, save moves the item into an album.
                if (editBtn.getText().equals(getString(R.string.applysave))) {
                    // field2 2 is set once an apply-save request has been sent, so a second
                    // request is refused.
                    if (currentAlbum.field2 == 2) {
                        Toast.makeText(this, R.string.chat_apply_save_over, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (null != menuDialog) {
                        menuDialog.toggleVisibility();
                        return;
                    }
                    // DeleteConfirmListener acts only on index 0, so choosing the cancel item
                    // closes the list without doing anything.
                    String[] items = {
                            getString(R.string.applysave), getString(R.string.cancel)
                    };
                    menuDialog = new ListDialog(ChatSinglePhotoActivity.this, new DeleteConfirmListener());
                    menuDialog.showHeaderTitle(getString(R.string.chat_apply_save_tip));
                    menuDialog.setItems(items);
                    menuDialog.show();
                } else if (editBtn.getText().equals(getString(R.string.save))) { // save btn
                    // Non-premium users must pass the album quota check for the media kind: photos
                    // when videoFlag is 0, videos when it is 1. On failure the "B5" alert is shown
                    // and nothing else happens. Premium users skip the check.
                    if (!PremiumFeatureTypes.isPremium()) {
                        boolean canSave = false;
                        if (currentAlbum.videoFlag == 0) {
                            canSave = AlbumDataTableOperation.canSavePhotoAlbum(this,
                                    String.valueOf(AppState.getInstance().getUserId()), 0);
                            if (!canSave) {
                                AlertHelper.show("B5", this);
                                return;
                            }
                        } else if (currentAlbum.videoFlag == 1) {
                            canSave = AlbumDataTableOperation.canSaveVideoAlbum(this,
                                    String.valueOf(AppState.getInstance().getUserId()), 0);
                            if (!canSave) {
                                AlertHelper.show("B5", this);
                                return;
                            }
                        }
                    }

                    // Passes the one album to SelectAlbumActivity with moveType "chat2hidden".
                    // Request code 4 is handled in onActivityResult.
                    ArrayList<AlbumData> tmpList = new ArrayList<AlbumData>();
                    tmpList.add(currentAlbum);
                    Bundle bundleList = new Bundle();
                    bundleList.putString("backTag", "ChatSinglePhotoActivity");
                    bundleList.putString("moveType", "chat2hidden");
                    bundleList.putParcelableArrayList("datas", tmpList);
                    intent.putExtras(bundleList);
                    intent.setClass(ChatSinglePhotoActivity.this, SelectAlbumActivity.class);
                    startActivityForResult(intent, 4);
                }
                break;
            case R.id.chatsinglephoto_return_btn:
                // Relocks and sets the result before finishing. exitedByReturn keeps onStop from
                // doing it again.
                reportResult();
                exitedByReturn = true;
                finish();
                break;
            case R.id.chatsinglephoto_video_imgeview:
                // Derives the temporary video path before checking whether that file exists.
                videoTmpPath = currentAlbum.videoUrl.replaceFirst("videos", "tmp");
                File tmpFile = new File(videoTmpPath);
                // A download starts only when the temporary file is missing and FileUtils reports
                // at least 200 * 1024 of free space. The loading dialog cannot be cancelled while
                // the thread runs. In every other case, including a missing file without enough
                // space, DECRYPT_MESSAGE is posted instead.
                if (!tmpFile.exists() && FileUtils.hasFreeSpace(ChatSinglePhotoActivity.this, true, 200 * 1024)) {
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new SinglePhotoDownloadThread(this).start();
                } else {
                    Message message = handler.obtainMessage();
                    message.what = DECRYPT_MESSAGE;
                    handler.sendMessage(message);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Requires chatMessage to be non-null, since its fields are read at once. The edit button
     * shows only for lockLevel 0 or 3.
     */
    public final void loadAlbums() {
        if ((chatMessage.lockLevel == 0) || (chatMessage.lockLevel == 3)) {
            editBtn.setVisibility(View.VISIBLE);
        } else { // other ,ex:lock level 2
            editBtn.setVisibility(View.GONE);
        }

        // From the unread list, the pager holds only the opened message. Otherwise it holds every
        // message stored for the group.
        if (null != fromActivity && fromActivity.equals("ChatListViewActivityUnreadMsg")) {
            messageList = new ArrayList<ChatGroupMessage>();
            messageList.add(chatMessage);
        } else {
            messageList = ChatGroupMessageTable.getMessagesByGroup(this, chatMessage.chatGroupId);
        }

        for (ChatGroupMessage message : messageList) {
            // Messages from another user (isSelf 0) whose isDeleteFromRemote is 10 get no page.
            if (message.isSelf == 0 && 10 == message.isDeleteFromRemote) // other's message deleted remotely
            {
                continue;
            }
            String msgContent = message.message;
            // Any message text containing "video" marks the album as a video, whatever the stored
            // flag was.
            AlbumData tmpAlbum = AlbumDataTableOperation.getAlbumDataByMsgId(message.jucoreMsgId, this);
            if (msgContent.contains("video"))
                tmpAlbum.videoFlag = 1;
            // This branch runs only for images without a stored path. Images that already have an
            // imageUrl skip it, along with the duplicate check.
            if (tmpAlbum.imageUrl == null && tmpAlbum.videoFlag == 0) { // image
                // State 5 marks the user's own item and state 2 a received one. Received images at
                // lockLevel 1 or 2 are left out of the pager.
                if (message.isSelf == 1) {
                    tmpAlbum.state = 5;
                } else {
                    tmpAlbum.state = 2;

                    if (message.lockLevel == 1 || message.lockLevel == 2) {
                        continue;
                    }
                }

                // The full-size image path comes from the message text with "scompress" replaced
                // by "fcompress", so ".../scompress/a.jpg" becomes ".../fcompress/a.jpg".
                tmpAlbum.imageUrl = msgContent.replace("scompress", "fcompress");
                tmpAlbum.videoFlag = 0;
                // field2 3 is what showPhoto reads as "save directly" and "show share".
                if (message.lockLevel == 3) {
                    tmpAlbum.field2 = 3;
                }
                tmpAlbum.msgId = message.jucoreMsgId;

                // If the URL is already listed, this message is dropped. When the dropped message
                // is the opened one, msgId and currentAlbum are moved to the earlier entry so the
                // pager opens there.
                boolean duplicate = false;
                for (int k = 0; k < albumList.size(); k++) {
                    if (tmpAlbum.imageUrl.equalsIgnoreCase(albumList.get(k).imageUrl)) {
                        duplicate = true;
                        if (tmpAlbum.msgId == msgId) {
                            msgId = albumList.get(k).msgId;
                            currentAlbum = albumList.get(k);
                        }
                    }
                }
                if (duplicate)
                    continue;
            } else if (tmpAlbum.videoFlag == 1) {
                // Unlike images, received videos are kept at every lockLevel.
                if (message.isSelf == 1) {
                    tmpAlbum.state = 5;
                } else {
                    tmpAlbum.state = 2;
                }

                // The playable video path comes from the thumbnail path with "videothumb" replaced
                // by "videos".
                tmpAlbum.videoUrl = msgContent.replace("videothumb", "videos");
                tmpAlbum.videoFlag = 1;
                if (message.lockLevel == 3) {
                    tmpAlbum.field2 = 3;
                }
                tmpAlbum.msgId = message.jucoreMsgId;

                boolean duplicate = false;
                for (int k = 0; k < albumList.size(); k++) {
                    if (tmpAlbum.videoUrl.equalsIgnoreCase(albumList.get(k).videoUrl)) {
                        duplicate = true;
                        if (tmpAlbum.msgId == msgId) {
                            msgId = albumList.get(k).msgId;
                            currentAlbum = albumList.get(k);
                        }
                    }
                }
                if (duplicate)
                    continue;
            }
            // Reached by new images and videos and by images that already had an imageUrl, which
            // bypass the duplicate check. The opened message becomes currentAlbum here.
            if (message.jucoreMsgId == msgId) {
                currentAlbum = tmpAlbum;
            }
            tmpAlbum.messageType = message.messageType;
            albumList.add(tmpAlbum);
        }

        // Finds currentAlbum's position by comparing URLs case-insensitively, and the last match
        // wins. If currentAlbum is null, currentIndex keeps its earlier value, which starts at 0.
        for (int k = 0; k < albumList.size(); k++) {
            if (currentAlbum != null && currentAlbum.videoFlag == 0) {
                if (currentAlbum.imageUrl.equalsIgnoreCase(albumList.get(k).imageUrl)) {
                    currentIndex = k;
                }
            } else if (currentAlbum != null) {
                if (currentAlbum.videoUrl.equalsIgnoreCase(albumList.get(k).videoUrl)) {
                    currentIndex = k;
                }
            }
        }
        // The adapter receives the list and screen size before it is attached. The offscreen limit
        // of 1 keeps one page ready on each side of the current one.
        pagerAdapter.setAlbums(albumList);
        pagerAdapter.setMode(screenHeight);
        pagerAdapter.setScrollPosition(screenWidth);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);

        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * set listener
     */
    public final void setPageListener() {
        // Page changes are handled by SinglePhotoPageListener, which is given this activity.
        viewPager.setOnPageChangeListener(new SinglePhotoPageListener(this));
    }

    /**
     * Finds the views, wires the click listeners, and chooses between the plain image view, the
     * single-album pager and the full pager.
     */
    public final void initViews() {
        bottomLayout = (RelativeLayout) findViewById(R.id.chatsinglephoto_below_relativelayout);

        topLayout = (RelativeLayout) findViewById(R.id.chatsinglephoto_top_relativelayout);

        shareBtn = (Button) findViewById(R.id.chatsinglephoto_share_btn);
        shareBtn.setOnClickListener(this);

        deleteBtn = (Button) findViewById(R.id.chatsinglephoto_delete_btn);
        deleteBtn.setOnClickListener(this);

        returnBtn = (Button) findViewById(R.id.chatsinglephoto_return_btn);
        returnBtn.setOnClickListener(this);

        editBtn = (Button) findViewById(R.id.chatsinglephoto_edit_btn);
        editBtn.setOnClickListener(this);

        imageView = (RecyclingImageView) findViewById(R.id.chatsinglephoto_imgeview);

        viewPager = (CMViewPager) findViewById(R.id.chathorizontalview);
        // The adapter exists before loadAlbums or the single-item path hand it a list. The unread
        // list uses count mode 1.
        pagerAdapter = new ImagePagerAdapter(this);
        // from unread message list, set count mode
        if (fromActivity != null && fromActivity.equals("ChatListViewActivityUnreadMsg")) {
            pagerAdapter.setCountMode(1);
        }

        nameTextView = (TextView) findViewById(R.id.chatsinglephoto_name_textview);

        videoImageView = (ImageView) findViewById(R.id.chatsinglephoto_video_imgeview);
        videoImageView.setOnClickListener(this);

        hiddenLayout = (LinearLayout) findViewById(R.id.chatsinglephoto_hidden_linearlayout);

        singleDeleteBtn = (Button) findViewById(R.id.chatsinglephoto_single_delete_btn);
        singleDeleteBtn.setOnClickListener(this);

        // Created here so the download paths below and the video tap in onClick can show it.
        progressDialog = new LoadingDialog(this);
        // display a single image
        if (chatMessage == null || (chatMessage != null && chatMessage.messageType == 102) || ((chatMessage != null) &&
                ((chatMessage.isSelf != 1) && (chatMessage.lockLevel == 2 || chatMessage.lockLevel == 1)))) {
            // From the login screen, srcFile is decoded at full size (inSampleSize 1) into the
            // plain image view, and the pager and bottom bar are hidden.
            if (fromActivity != null && "loginActivity".equals(fromActivity)) {
                imageView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;

                bitmap = BitmapFactory.decodeFile(srcFile, opts);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                // Builds one album from srcFile. A path containing "video" becomes a video whose
                // videoUrl uses "videos" in place of "videothumb". An empty or null srcFile is
                // treated as an image.
                int ownerId = AppState.getInstance().getUserId();
                currentAlbum = new AlbumData();
                if (!StringUtil.isEmpty(srcFile) && srcFile.contains("video")) {
                    currentAlbum.videoFlag = 1;
                    currentAlbum.videoUrl = srcFile.replace("videothumb", "videos");
                    videoImageView.setVisibility(View.VISIBLE);
                } else {
                    currentAlbum.videoFlag = 0;
                    currentAlbum.imageUrl = srcFile;
                    videoImageView.setVisibility(View.GONE);
                }
                // State 5 only for the user's own message. A missing message counts as received,
                // state 2.
                if (chatMessage != null && chatMessage.isSelf == 1) { // self
                    currentAlbum.state = 5;
                } else {
                    currentAlbum.state = 2;
                }
                currentAlbum.authorityId = ownerId;
                currentAlbum.msgId = msgId;
                if (chatMessage != null) {
                    currentAlbum.messageType = chatMessage.messageType;
                }
                // For messageType 102, downloadStatus -12 shows the item at once. -10 or 0 shows
                // the loading dialog and starts the download. Any other value only shows the
                // dialog, while receiver listens for "action_briveto_pic_downloaded".
                if (chatMessage != null && chatMessage.messageType == 102) {
                    if (downloadStatus == -12) {
                        albumList.add(currentAlbum);
                        pagerAdapter.setAlbums(albumList);
                        viewPager.setAdapter(pagerAdapter);
                    } else if (downloadStatus == -10 || downloadStatus == 0) {
                        progressDialog.show();
                        BriveToMmsDownloader.startFromMessage(chatMessage, ownerId);
                    } else {
                        progressDialog.show();
                    }
                }
                // When albumList is still empty, for example while a download runs, showPhoto(0)
                // returns at once because 0 >= size 0. The lines below then hide the counter and
                // hidden layout and show the single delete button.
                showPhoto(0);
                // do not show the following items
                nameTextView.setVisibility(View.GONE);
                hiddenLayout.setVisibility(View.GONE);
                singleDeleteBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Full pager path. messageType 5 shows the video play icon from the start.
            imageView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            if (chatMessage.messageType == 5) {
                videoImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class DeleteConfirmListener implements DialogInterface.OnClickListener {
        /**
         * Acts only when the stored message is still at lockLevel 0. It queues a sync task of type
         * 2, writes 10 to the message's data5 column and sets the album's encrypt type to 2. It
         * then sets field2 to 2, so a later tap shows the "already applied" toast.
         */
        public void onClick(DialogInterface dialog, int which) {
            // first item: apply save
            if (0 == which) {
                ChatGroupMessage mGroupMessage = ChatGroupMessageTable.getMessage(ChatSinglePhotoActivity.this,
                        getCurrentAlbum().msgId, AppState.getInstance().getUserId());
                if (mGroupMessage != null && mGroupMessage.lockLevel == 0) {
                    ChatFileSync.addTask(Long.parseLong(mGroupMessage.kexinId), mGroupMessage.jucoreMsgId,
                            2, mGroupMessage.fileObjectId);

                    ChatGroupMessageTable.updateColumn(ChatSinglePhotoActivity.this, mGroupMessage.id, 10l, "data5");

                    AlbumDataTableOperation.updateEncryptType(getCurrentAlbum().msgId, ChatSinglePhotoActivity.this, 2);
                    getCurrentAlbum().field2 = 2;
                }
            }
        }
    }

    /**
     * Removes the page the pager is on. The index stays put if a page still exists there,
     * otherwise it steps back one. For example, removing index 2 of 3 leaves 2 items and index 1.
     * Resetting the adapter redraws the pages. An empty list finishes the activity.
     */
    public void removeCurrentPhoto() {
        if ((albumList.size()) == 0) {
            finish();
        } else {
            currentIndex = viewPager.getCurrentItem();
            albumList.remove(currentIndex);
            if (albumList.size() > 0) {
                if (currentIndex < albumList.size()) {
                    currentAlbum = albumList.get(currentIndex);
                } else {
                    currentIndex = currentIndex - 1;
                    currentAlbum = albumList.get(currentIndex);
                }

                pagerAdapter.setAlbums(albumList);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentIndex);
            } else {
                finish();
            }
        }
    }

    public final void registerReceivers() {
        // One receiver handles both the apply-save result and the finished download broadcast, and
        // onDestroy unregisters it once.
        IntentFilter filter = new IntentFilter(BroadcastActions.actionApplySaveResult);
        IntentFilter downloadedFilter = new IntentFilter("action_briveto_pic_downloaded");
        this.registerReceiver(receiver, filter);
        this.registerReceiver(receiver, downloadedFilter);
    }

    /** A tap on the picture shows the top and bottom bars, or hides them when they show. */
    public void onPictureClicked() {
        int visibility = topLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        // Stops any running fade on both bars before the new visibility is applied.
        topLayout.clearAnimation();
        bottomLayout.clearAnimation();
        topLayout.setVisibility(visibility);
        bottomLayout.setVisibility(visibility);
    }

    public void fadeOutControls() {
        if (animateControls) {
            // Both bars share one animation: it waits 2500 ms, then fades from opaque to clear
            // over 2500 ms, so they are gone 5 s after the call. The listener then marks them
            // INVISIBLE, because the alpha animation itself does not change their visibility.
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(2500);
            animation.setStartOffset(2500);
            animation.setAnimationListener(new HideControlsListener());
            topLayout.startAnimation(animation);
            bottomLayout.startAnimation(animation);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A save that returns RESULT_OK closes the viewer. Any other result code, cancel included,
        // shows the failure toast and stays.
        if (requestCode == 4) { // apply save
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Toast.makeText(ChatSinglePhotoActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    Toast.makeText(ChatSinglePhotoActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (11 == requestCode) {
            // Request 11 only clears the shared refreshing flag in AppState.
            AppState.getInstance().isRefreshing = false;
        }
    }

    private class HideControlsListener implements Animation.AnimationListener {
        /**
         * Makes the fade's end state stick by hiding both bars once the alpha animation finishes.
         */
        public void onAnimationEnd(Animation animation) {
            topLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * From the unread list this only hides the counter. Otherwise a position past the end is
     * ignored, and position 0 of 3 shows "1/3".
     */
    public void showPhoto(int position) {
        if (null != fromActivity && fromActivity.equals("ChatListViewActivityUnreadMsg")) {
            nameTextView.setVisibility(View.GONE);
        } else {
            if (position >= albumList.size())
                return;
            nameTextView.setText(String.valueOf(position + 1) + "/" + albumList.size());

            currentAlbum = albumList.get(position);

            if (null != messageList) {
                for (ChatGroupMessage message : messageList) {
                    // Marks only the first received message whose id matches the album, and sets
                    // the local copy's isReadedFlag to -1.
                    if (currentAlbum.msgId == message.jucoreMsgId && message.isSelf == 0) {
                        GroupMessageHelper.handleReadFlag(message, this);
                        message.isReadedFlag = -1;
                        break;
                    }
                }
            }

            // The user's own items (state 5) can be saved and shared, and they use the hidden
            // layout instead of the single delete button.
            if (currentAlbum.state == 5) {
                editBtn.setVisibility(View.VISIBLE);
                editBtn.setText(R.string.save);
                shareBtn.setVisibility(View.VISIBLE);
                hiddenLayout.setVisibility(View.VISIBLE);
                singleDeleteBtn.setVisibility(View.GONE);
            } else {
                // Received items with field2 3 get share and the hidden layout. All other received
                // items get only the single delete button.
                if (currentAlbum.field2 == 3) {
                    shareBtn.setVisibility(View.VISIBLE);
                    hiddenLayout.setVisibility(View.VISIBLE);
                    singleDeleteBtn.setVisibility(View.GONE);
                } else {
                    hiddenLayout.setVisibility(View.GONE);
                    singleDeleteBtn.setVisibility(View.VISIBLE);
                }
                // field2 3 or 4 allows a direct save, while 1 or 2 only allows asking the
                // sender first.
                if (currentAlbum.field2 == 3
                        || currentAlbum.field2 == 4) {
                    editBtn.setVisibility(View.VISIBLE);
                    editBtn.setText(R.string.save);
                } else if (currentAlbum.field2 == 1
                        || currentAlbum.field2 == 2) {
                    editBtn.setVisibility(View.VISIBLE);
                    editBtn.setText(R.string.applysave);
                } else {
                    editBtn.setVisibility(View.GONE);
                }
            }

            // With a pager and an opened messageType 102 message, save is offered whatever field2
            // says.
            if (null != messageList && chatMessage.messageType == 102) {
                editBtn.setVisibility(View.VISIBLE);
                editBtn.setText(R.string.save);
            }

            // The play icon follows the current album's media kind.
            if (currentAlbum.videoFlag == 1) { // video
                videoImageView.setVisibility(View.VISIBLE);
            } else {
                videoImageView.setVisibility(View.GONE);
            }
            // from unread message list, do not display the following items
            if (null != fromActivity && "ChatListViewActivityUnreadMsg".equals(fromActivity)) {
                bottomLayout.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
            }

            // Same group-type rule as onCreate, applied last so it overrides the per-page button
            // choices above.
            if (fromActivity == null) {
                if (chatGroup.groupType == 3 || chatGroup.groupType == 2) {
                    if (chatMessage.lockLevel != 3) {
                        editBtn.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The accessors below let the helper objects built with this activity read and change its
     * pager, dialog, layouts and current item.
     */
    public LoadingDialog getProgressDialog() {
        return progressDialog;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public CMViewPager getViewPager() {
        return viewPager;
    }

    public AlbumData getCurrentAlbum() {
        return currentAlbum;
    }

    public ImagePagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public RelativeLayout getTopLayout() {
        return topLayout;
    }

    public RelativeLayout getBottomLayout() {
        return bottomLayout;
    }

    public String getVideoTmpPath() {
        return videoTmpPath;
    }
}
