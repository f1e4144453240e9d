/*
 * Shows one group's detail screen: its title, head image, member count and pending request count,
 * with rows leading to management, notification, member, request, add and invite screens. onCreate
 * binds views before initData, which looks the group up in AppState's friend relations by the
 * circleId extra and fills the views. Each refresh path finishes the screen if the group is no
 * longer found. Server replies come through a MyClientInstCallback that posts to
 * GroupDetailHandler, registered in onResume and unregistered in onPause. GroupDetailReceiver
 * listens for five group broadcasts from onCreate until onDestroy.
 */
package ws.cysano.im.ui.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.base.db.CircleDao;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.FriendRelationDao;
import app.group.GroupManager;
import app.cloud.transfer.task.group.GroupSyncHelper;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.core.AppState;
import app.broadcast.BroadcastActions;
import app.ui.dialog2.CustomDialog;
import app.group.callbacks.GroupDetailHandler;
import app.group.callbacks.GroupDetailReceiver;
import app.group.callbacks.GroupDetailTransition;
import app.util.BitmapUtils;
import app.util.LoadingDialog;
import app.util.StringUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.notification_set.CircleNotifyActivity;
import ws.cysano.im.ui.others.InviteFriendsActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {
    public final String tag = "GroupDetailActivity";

    public RelativeLayout photoNameLayout;
    public RelativeLayout managerLayout;
    public RelativeLayout notifyLayout;
    public RelativeLayout memberLayout;
    public RelativeLayout requestLayout;
    public RelativeLayout addLayout;
    public RelativeLayout inviteLayout;
    public ImageView headImage;
    public ImageView setupQuestionImage;
    public TextView nameText;
    public TextView memberNumberText;
    public TextView requestNumberText;
    public Button disbandButton;
    public byte[] headBytes;
    public String pendingText;

    /**
     * The group being shown, reloaded from circleStore on each refresh; when it is null, each of
     * the update methods below finishes the screen instead of touching the views.
     */
    public ChatGroup2 circleInfo;
    public ChatGroupList circleStore;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; as final
     * ints with constant initializers they are constant variables, which Java accepts as case
     * labels. They only need to be distinct within this screen, so 3 and 6 can mean other things
     * in GroupManagerActivity.
     */
    public final int deleteRequestCode = 1;
    public final int nameRequestCode = 3;
    public final int addMemberRequestCode = 4;
    public final int refreshRequestCode = 6;
    public final int managerRequestCode = 7;
    public final int requestListRequestCode = 8;

    /**
     * currentUserId is the signed-in account and decides the creator-only views; circleId comes
     * from the launching intent and is 0 when the extra is absent.
     */
    public long currentUserId;
    public long circleId;

    public Jucore jucore;
    public IClientInstanceBase clientInstance;
    public MyClientInstCallback clientCallback;
    public LoadingDialog progressDialog;

    /**
     * Created with the activity and handed to clientCallback in initData and again on every
     * onResume, so server replies land on this screen's handler.
     */
    public Handler handler = new GroupDetailHandler(this);

    /**
     * One receiver instance serves all five filters in registerReceivers, so the single
     * unregisterReceiver call in onDestroy removes every registration.
     */
    public BroadcastReceiver receiver = new GroupDetailReceiver(this);
    /**
     * Cleared by the first tap in onClick and set again only in onResume, so one tap is handled
     * per visit; a tap that does not leave the screen also blocks later taps until the screen
     * resumes.
     */
    public boolean clickEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is not ready the activity returns before any view or field is set up;
        // onDestroy checks the same condition before unregistering.
        if (!super.isAppReady()) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_detail);
        // Order matters: initData calls updateViewVisibility and the count updates, which use the
        // view fields bindViews assigns, and the receiver is registered only after the data is
        // loaded.
        bindViews();
        initData();
        initListeners();
        registerReceivers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled child screen, is ignored for every
        // request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case deleteRequestCode:// delete
            // The leave confirmation from GroupDeleteAcitivity (started with type 2) is acted on
            // here: the spinner shows while QuitGroup is sent with zero cookie and tag, and stays
            // up until dismissProgressDialog runs.
            showProgressDialog();
            clientInstance.QuitGroup(0L, 0, circleInfo.circleId);
            break;
        case nameRequestCode:
            break;
        case addMemberRequestCode:
            // After adding members only the count row is refreshed, from the circleInfo already
            // held.
            updateMemberCount();
            break;
        case refreshRequestCode:
            // Visibility is recomputed before refreshCircleInfo reloads circleInfo, so it works
            // from the group data held before the reload.
            updateViewVisibility();
            refreshCircleInfo();
            break;
        case managerRequestCode:
            // GroupManagerActivity always returns RESULT_OK on back, so this runs after every
            // visit there: the group is re-read to pick up a new name or head image, and if it is
            // no longer found the screen leaves through onBackPressed.
            circleStore = AppState.getInstance().getFriendRelations();
            circleInfo = circleStore.findByCircleId(circleId);
            if (circleInfo != null) {
                nameText.setText(circleInfo.title);
                updateHeadImage();
            } else {
                onBackPressed();
            }
            break;
        case requestListRequestCode:
            updateRequestCount();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the group name.
        setResultWithCircleName();
        super.onBackPressed();
    }

    public final void setResultWithCircleName() {
        // RESULT_OK with a circleName extra is set only for a non-null, non-empty title; otherwise
        // the result stays whatever was set before, which for an untouched activity is
        // RESULT_CANCELED.
        if (circleInfo != null && circleInfo.title != null) {
            if (!StringUtil.isEmpty(circleInfo.title)) {
                Intent intent = new Intent();
                intent.putExtra("circleName", circleInfo.title);
                setResult(Activity.RESULT_OK, intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so this screen receives client callbacks only
        // while it is in the foreground.
        jucore.unRegistInstCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // clickEnabled is re-armed here because onClick disables it on each tap, and the group
        // sync is requested on every resume, not only the first.
        clientCallback.registHandler(handler);
        jucore.registInstCallback(clientCallback);
        clickEnabled = true;
        GroupSyncHelper.getInstance(this).syncGroup(circleId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the early return in onCreate, where registerReceivers was skipped; unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        if (!super.isAppReady()) {
            return;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public final void initData() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        clientCallback = new MyClientInstCallback(this);
        clientCallback.registHandler(handler);
        AppState store = AppState.getInstance();
        currentUserId = store.getAccount().userId;
        // Read before the lookup below; every later refresh re-reads the group by this id.
        circleId = getIntent().getLongExtra("circleId", 0L);
        progressDialog = new LoadingDialog(this);
        circleStore = AppState.getInstance().getFriendRelations();
        circleInfo = circleStore.findByCircleId(circleId);
        // Each of these three calls finishes the activity when circleInfo is null, so a group
        // missing from the store closes the screen during onCreate.
        updateViewVisibility();
        updateHeadImage();
        refreshCircleInfo();
    }

    public final void bindViews() {
        photoNameLayout = (RelativeLayout) findViewById(R.id.group_detail_photo_name_relativelayout);
        managerLayout = (RelativeLayout) findViewById(R.id.group_detail_manager_relativelayout);
        notifyLayout = (RelativeLayout) findViewById(R.id.group_detail_notify_relativelayout);
        memberLayout = (RelativeLayout) findViewById(R.id.group_detail_member_rl);
        requestLayout = (RelativeLayout) findViewById(R.id.group_detail_request_rl);
        addLayout = (RelativeLayout) findViewById(R.id.group_detail_add_rl);
        inviteLayout = (RelativeLayout) findViewById(R.id.group_detail_invite_rl);
        memberNumberText = (TextView) findViewById(R.id.group_detail_member_number_textview);
        requestNumberText = (TextView) findViewById(R.id.group_detail_request_number_textview);
        setupQuestionImage = (ImageView) findViewById(R.id.setup_question_imageview);
        nameText = (TextView) findViewById(R.id.group_detail_name_textview);
        headImage = (ImageView) findViewById(R.id.group_detail_head_imageView);
        disbandButton = (Button) findViewById(R.id.group_detail_disband_button);
    }

    public final void initListeners() {
      
    }

    /**
     * Re-reads the group from circleStore (the list fetched in initData or in the last manager
     * result), then refreshes the title and both counts.
     */
    public final void refreshCircleInfo() {
        circleInfo = circleStore.findByCircleId(circleId);
        if (circleInfo == null) {
            finish();
            return;
        }
        nameText.setText(circleInfo.title);
        updateMemberCount();
        updateRequestCount();
    }

    public final void updateMemberCount() {
        if (circleInfo == null) {
            finish();
            return;
        }
        int memberCount;
        // A group with creatorId 0 is counted by its rowId, any other by its circleId. The stored
        // count is shown plus one: 4 member rows display as 5.
        if (circleInfo.creatorId == 0) {
            memberCount = CircleMemberDao.countMembers(circleInfo.rowId, this);
        } else {
            memberCount = CircleMemberDao.countMembers(circleInfo.circleId, this);
        }

        memberCount++;
        memberNumberText.setText("" + memberCount);
    }

    public final void updateRequestCount() {
        if (circleInfo == null) {
            finish();
            return;
        }
        int requestsCount = 0;
        // Requests are counted only when the signed-in user is the creator; a creatorId of 0 never
        // qualifies, even if currentUserId were also 0.
        if (circleInfo.creatorId != 0 && circleInfo.creatorId == currentUserId) {
            requestsCount = FriendRelationDao.countRequests(circleInfo.circleId, this);
        }

        // Zero, which includes every non-creator, hides the badge; 3 pending requests show the
        // text 3.
        if (requestsCount <= 0) {
            requestNumberText.setVisibility(View.GONE);
        } else {
            requestNumberText.setVisibility(View.VISIBLE);
            requestNumberText.setText("" + requestsCount);
        }
    }

    public final void registerReceivers() {
        IntentFilter deleteFilter = new IntentFilter(BroadcastActions.actionDeleteCircle);
        IntentFilter exitFilter = new IntentFilter(BroadcastActions.actionExitCircle);
        IntentFilter recommendDownloadFilter = new IntentFilter(BroadcastActions.actionCircleRecommendDownload);
        IntentFilter recommendDoneFilter = new IntentFilter(BroadcastActions.actionCircleRecommendDone);
        IntentFilter headImgFilter = new IntentFilter(BroadcastActions.actionDownloadCircleHeadImg);
        registerReceiver(receiver, deleteFilter);
        registerReceiver(receiver, exitFilter);
        registerReceiver(receiver, recommendDownloadFilter);
        registerReceiver(receiver, recommendDoneFilter);
        registerReceiver(receiver, headImgFilter);
    }

    public final void updateViewVisibility() {
        if (circleInfo == null) {
            finish();
            return;
        }

        // Creators get the manager and request rows plus a divider; everyone else gets the disband
        // button and a photo-and-name row that cannot be tapped. Neither branch undoes the other's
        // changes, so repeated calls only add to what is visible.
        if (circleInfo.creatorId != 0 && circleInfo.creatorId == currentUserId) {
            managerLayout.setVisibility(View.VISIBLE);
            requestLayout.setVisibility(View.VISIBLE);
            ImageView diver1 = (ImageView) findViewById(R.id.diver_imageView1);
            diver1.setVisibility(View.VISIBLE);
        } else {
            photoNameLayout.setClickable(false);
            disbandButton.setVisibility(View.VISIBLE);
        }
        // For any group with a non-zero creator the setup hint is hidden and a group download is
        // requested with the AppState user id; this runs on every call, including each refresh
        // result.
        if(circleInfo.creatorId != 0){
        	setupQuestionImage.setVisibility(View.GONE);
        	int userId = AppState.getInstance().getUserId();
        	GroupManager.downloadGroup(circleId, userId);
        }
        
    }

    // Accessors and actions the screen's handler and receiver use.

    public static byte[] getHeadBytes(GroupDetailActivity activity) {
        return activity.headBytes;
    }

    public static String getPendingText(GroupDetailActivity activity) {
        return activity.pendingText;
    }

    public static void callDismissProgressDialog(GroupDetailActivity activity) {
        activity.dismissProgressDialog();
    }

    public static void callRefreshCircleInfo(GroupDetailActivity activity) {
        activity.refreshCircleInfo();
    }

    public static void callShowTimeoutDialog(GroupDetailActivity activity) {
        activity.showTimeoutDialog();
    }

    public static void callUpdateHeadImage(GroupDetailActivity activity) {
        activity.updateHeadImage();
    }

    public final void showTimeoutDialog() {
        // Skipped while finishing, since showing a dialog on a finishing activity's window can
        // fail with a bad window token.
        if (isFinishing()) {
            return;
        }
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.timeout_title);
        dialog.showMessageResource(R.string.timeout_content);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }

    public final void updateHeadImage() {
        if (circleInfo == null) {
            finish();
            return;
        }

        // A null avatar leaves whatever image the view already shows.
        Bitmap bitmap = circleInfo.loadAvatar();
        if (bitmap != null) {
            headImage.setImageBitmap(BitmapUtils.toRoundedCorners(bitmap, 2000));
        }
    }

    public final void dismissProgressDialog() {
        // The guards make repeat calls harmless: nothing happens without a dialog, when it is
        // already hidden, or when the activity is finishing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public final void showProgressDialog() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tap clears clickEnabled before the switch, so a second quick tap is dropped, even
        // for ids the switch does not handle.
        if (clickEnabled == false) {
            return;
        } else {
            clickEnabled = false;
        }

        Intent intent;
        switch (view.getId()) {
        case R.id.group_detail_back_button:
            onBackPressed();
            break;
        case R.id.group_detail_chat_button:
            // A sourceFlag of 1 is cleared both in the database through CircleDao and on the
            // in-memory object before chat is entered.
            if (circleInfo.sourceFlag == 1) {
                CircleDao.markGroupRead(circleInfo.circleId, this);
                circleInfo.sourceFlag = 0;
            }

            // When the screen was launched with from set to "chat", the chat button goes back
            // instead of opening another chat screen; onBackPressed also sets the circleName
            // result first.
            String chatorAdd = getIntent().getStringExtra("from");
            if (!StringUtil.isEmpty(chatorAdd) && chatorAdd.equals("chat")) {
                onBackPressed();
                finish();
            } else {
                openGroupChat(circleInfo);
            }
            break;
        case R.id.group_detail_manager_relativelayout:
            intent = new Intent(this, GroupManagerActivity.class);
            intent.putExtra("circleId", circleInfo.circleId);
            startActivityForResult(intent, managerRequestCode);
            startZoomAnimation();
            break;
        case R.id.group_detail_notify_relativelayout:
            intent = new Intent(this, CircleNotifyActivity.class);
            intent.putExtra("CID", circleId);
            startActivity(intent);
            startZoomAnimation();
            break;
        case R.id.group_detail_member_rl:
            intent = new Intent(this, GroupAddDeleteMemberActivity.class);
            intent.putExtra("circleId", circleInfo.circleId);
            startActivityForResult(intent, addMemberRequestCode);
            startZoomAnimation();
            break;
        case R.id.group_detail_request_rl:
            intent = new Intent(this, GroupRequestActivity.class);
            // This screen receives the id under the key circleID, spelled differently from the
            // circleId key used for the other screens.
            intent.putExtra("circleID", circleInfo.circleId);
            startActivityForResult(intent, requestListRequestCode );
            startZoomAnimation();
            break;
        case R.id.group_detail_add_rl:
        case R.id.group_detail_add_icon:
            // The creator adds members directly and the member count refreshes on return; others
            // go to the recommend screen, which is started without expecting a result.
            if (currentUserId == circleInfo.creatorId) {
                intent = new Intent(this, GroupAddMemberActivity.class);
                intent.putExtra("circleId", circleInfo.circleId);
                startActivityForResult(intent,addMemberRequestCode );
                startZoomAnimation();
            } else {
                intent = new Intent(this, GroupAddRecommendActivity.class).putExtra("circleId", circleInfo.circleId);
                startActivity(intent);
                startZoomAnimation();
            }
            break;
        case R.id.group_detail_disband_button:
            // Only non-creators reach the confirmation screen, with type 2; its RESULT_OK leads to
            // QuitGroup in onActivityResult. For the creator the tap does nothing, and
            // updateViewVisibility shows this button only to non-creators.
            if (circleInfo.creatorId != currentUserId) {
                intent = new Intent().putExtra("type", 2);
                intent.setClass(this, GroupDeleteAcitivity.class);
                startActivityForResult(intent, deleteRequestCode);
                startZoomAnimation();
            }
            break;
        case R.id.group_detail_invite_rl:
            intent = new Intent(this, InviteFriendsActivity.class);
            intent.putExtra("circleID", circleId);
            startActivity(intent);
            startZoomAnimation();
            break;

        default:
            break;
        }
    }

    public final void openGroupChat(ChatGroup2 circleInfo) {
        // groupOwnerId carries the signed-in account id, not circleInfo.creatorId, and groupId is
        // passed as a string. This screen finishes right after starting the chat, so the chat
        // screen takes its place.
        long myUserId = AppState.getInstance().getAccount().userId;
        Intent intent = new Intent(GroupDetailActivity.this, ChatListViewActivity.class);

        intent.putExtra("from", false);
        intent.putExtra("groupType", 3);
        intent.putExtra("groupId", "" + circleInfo.circleId);
        intent.putExtra("groupName", circleInfo.title);
        intent.putExtra("groupOwnerId", myUserId);
        startActivityForResult(intent, 0);
        finish();
    }

    public final void startZoomAnimation() {
        // Every caller invokes this straight after starting an activity, so the zoomin and zoomout
        // pair applies to that launch; on SDK 4 and below the default transition is kept.
        if (android.os.Build.VERSION.SDK_INT > 4) {
        	GroupDetailTransition transition =  new GroupDetailTransition(this);
        	transition.overrideTransition(this, R.anim.zoomin, R.anim.zoomout);
        }
    }

}
