/*
 * Lists the user's circles from AppState with per-circle unread counts, below a header offering
 * three preset circles (family, friend, business) whose rows hide once the matching
 * PresetGroupHelper flag is set. The new-circle, preset and detail screens all open under
 * requestNewCircle, and an OK result refreshes the header and reloads the list. Long-pressing a
 * preset row opens a one-item delete dialog. One broadcast receiver is registered for five circle
 * actions in onCreate and removed in onDestroy, and the client callback gets this activity's
 * handler on every resume.
 */
package ws.cysano.im.ui.group;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.GroupManager;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.core.AppState;
import app.contacts.picker.GroupListAdapter;
import app.group.callbacks.PresetGroupHelper;
import app.group.callbacks.GroupActivityDialogListener;
import app.group.callbacks.GroupActivityItemClickListener;
import app.group.callbacks.GroupActivityHandler;
import app.group.callbacks.GroupActivityReceiver;
import app.util.ClickGuard;
import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * List shown by the adapter; reassigned by reloadCircles and edited in place when a
     * recommended circle is marked read.
     */
    public ChatGroupList circleList;
    public GroupListAdapter circleAdapter;
    public MyClientInstCallback clientCallback;

    public Button backButton;
    public RelativeLayout newCircleLayout;
    public ListView listView;
    public HeaderLayouts headerViews;

    /**
     * Shared by the new, preset and detail screens, so RESULT_OK from any of them triggers the
     * same refresh.
     */
    public final int requestNewCircle = 101;

    /**
     * Registered on clientCallback in onResume; the receiver handles the actions listed in
     * registerCircleReceiver.
     */
    public Handler handler = new GroupActivityHandler(this);
    public BroadcastReceiver circleReceiver = new GroupActivityReceiver(this);

    /**
     * Public static wrappers give code holding an activity reference access to the adapter, the
     * list and the update broadcast.
     */
    public static GroupListAdapter getCircleAdapter(GroupActivity act) {
        return act.circleAdapter;
    }

    public static ChatGroupList getCircleList(GroupActivity act) {
        return act.circleList;
    }

    public static void sendCircleUpdate(GroupActivity act) {
        act.broadcastCircleUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including the RESULT_CANCELED of a plain back press, leaves the list
        // as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case requestNewCircle:
                // The preset flags are read again, so the header rows match the stored state after
                // the returning screen.
                refreshHeaderVisibility(this);
                reloadCircleList(this);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.group_back_button: {
            finish();
            break;
        }
        case R.id.group_new_relativelayout:
        // The new-circle row and the header arrow image both open GroupNewActivity.
        case R.id.group_listview_head_arrows_imageview: {
            Intent newCircleIntent = new Intent();
            newCircleIntent.setClass(this, GroupNewActivity.class);
            startActivityForResult(newCircleIntent, requestNewCircle);

            GaReporter.logEventIfNotNull(GroupActivity.this, "Friends", "新建圈子事件", null, 0L);
            break;
        }
        case R.id.family_relativelayout:
            // Preset types are 1 family, 2 friend, 3 business; the delete dialog and the
            // presetOne, presetTwo and presetThree flags use the same mapping.
            openPresetGroup(1);
            GaReporter.logEventIfNotNull(GroupActivity.this, "Friends", "新建圈子-点击家庭", null, 0L);
            break;
        case R.id.friend_relativelayout:
            openPresetGroup(2);
            GaReporter.logEventIfNotNull(GroupActivity.this, "Friends", "新建圈子-点击朋友", null, 0L);
            break;
        case R.id.business_relativelayout:
            openPresetGroup(3);
            GaReporter.logEventIfNotNull(GroupActivity.this, "Friends", "新建圈子-点击商业", null, 0L);
            break;
        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group);
        initViews();
        // initViews must come first, because initAdapter sets the adapter on listView and updates
        // header rows created there.
        initAdapter();
        registerCircleReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered under five filters and is unregistered once here.
        if (circleReceiver != null) {
            this.unregisterReceiver(circleReceiver);
        }
    }

    /**
     * 点击圈子
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Since a header view was added with no data, getItemAtPosition returns null for the
        // header position, and the null check skips header taps.
        ChatGroup2 item = (ChatGroup2) parent.getItemAtPosition(position);
        if (item != null) {

            Intent detailIntent = new Intent(GroupActivity.this, GroupDetailActivity.class);
            // The logged-in user id is compared with the circle's creator below.
            long login_userId = AppState.getInstance().getAccount().userId;
            detailIntent.putExtra("circleId", item.circleId);
            // The detail screen also uses requestNewCircle, so an OK result from it reloads the
            // list.
            startActivityForResult(detailIntent, requestNewCircle);

            // clean not read message from recommend user
            if (item.creatorId != 0 && item.creatorId != login_userId && item.sourceFlag == 1) {// 进圈子即已读
                // Example: a circle with creatorId 42, login user 7 and sourceFlag 1 is marked
                // read in the database, its in-memory sourceFlag becomes 0 so the next tap skips
                // this, and an update broadcast goes out; own circles and creatorId 0 skip it.
                GroupManager.markCircleRead(item.circleId, this);
                ChatGroup2 circle = circleList.findByCircleId(item.circleId);
                circle.sourceFlag = 0;
                broadcastCircleUpdate();
            }

            GaReporter.logEventIfNotNull(GroupActivity.this, "Friends", "进入圈子详情事件", null, 0L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // clientCallback is built in initAdapter during onCreate, so it exists by the first
        // resume; the handler is set again on each resume.
        clientCallback.registHandler(handler);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void initAdapter() {
        clientCallback = new MyClientInstCallback(this);
        circleList = AppState.getInstance().getFriendRelations();
        // Unread counts keyed by group id are read once here and given to the adapter;
        // reloadCircles repeats this.
        HashMap<Long, Integer> unread = ChatGroupMessageTable.getUnreadCountByGroupId(this);
        // headerClickListener is a field initialized when the activity is constructed, so it is
        // non-null here although declared below.
        circleAdapter = new GroupListAdapter(this, circleList, headerClickListener, unread);
        listView.setAdapter(circleAdapter);
        // Applies the preset flags again, in both directions, now that the adapter is set.
        updateHeaderVisibility();
    }

    public View.OnClickListener headerClickListener = new GroupActivityItemClickListener(this);

    public final void initViews() {
        backButton = (Button) findViewById(R.id.group_back_button);
        backButton.setOnClickListener(this);
        newCircleLayout = (RelativeLayout) findViewById(R.id.group_new_relativelayout);
        newCircleLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.group_listView);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        // The header is added here, before initAdapter sets the adapter on the list.
        initHeaderView();
    }

    public final void initHeaderView() {
        // A true flag hides its row; one long-click listener serves all three rows and tells them
        // apart by view id.
        PresetGroupHelper.PresetGroupFlags flags = PresetGroupHelper.getPresetGroupFlags(this);
        HeaderLongClickListener l = new HeaderLongClickListener();
        headerViews = new HeaderLayouts();
        // Inflated with no parent and attached at the end as a list header, so it scrolls with the
        // circles.
        RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R.layout.group_headview_layout, null);

        headerViews.setFamilyLayout((RelativeLayout) v.findViewById(R.id.family_relativelayout));
        if (flags.presetOne) {
            headerViews.getFamilyLayout().setVisibility(View.GONE);
        }
        headerViews.getFamilyLayout().setOnClickListener(this);
        headerViews.getFamilyLayout().setOnLongClickListener(l);

        headerViews.setFriendLayout((RelativeLayout) v.findViewById(R.id.friend_relativelayout));
        if (flags.presetTwo) {
            headerViews.getFriendLayout().setVisibility(View.GONE);
        }
        headerViews.getFriendLayout().setOnClickListener(this);
        headerViews.getFriendLayout().setOnLongClickListener(l);

        headerViews.setBusinessLayout((RelativeLayout) v.findViewById(R.id.business_relativelayout));
        if (flags.presetThree) {
            headerViews.getBusinessLayout().setVisibility(View.GONE);
        }
        headerViews.getBusinessLayout().setOnClickListener(this);
        headerViews.getBusinessLayout().setOnLongClickListener(l);

        listView.addHeaderView(v);
    }

    public final void registerCircleReceiver() {
        // The same receiver instance is registered once per action, in five separate calls.
        IntentFilter deleteCircleFilter = new IntentFilter(BroadcastActions.actionDeleteCircle);
        IntentFilter circleRecommendDownloadFilter = new IntentFilter(BroadcastActions.actionCircleRecommendDownload);
        IntentFilter downloadCircleHeadImgFilter = new IntentFilter(BroadcastActions.actionDownloadCircleHeadImg);
        IntentFilter downloadCircleRecommendDoneFilter = new IntentFilter(BroadcastActions.actionCircleRecommendDone);

        IntentFilter circlecountFilter = new IntentFilter(BroadcastActions.actionUpdateBottomCount);
        this.registerReceiver(circleReceiver, circlecountFilter);

        this.registerReceiver(circleReceiver, deleteCircleFilter);
        this.registerReceiver(circleReceiver, circleRecommendDownloadFilter);
        this.registerReceiver(circleReceiver, downloadCircleHeadImgFilter);
        this.registerReceiver(circleReceiver, downloadCircleRecommendDoneFilter);
    }

    public final void broadcastCircleUpdate() {
        Intent i = new Intent(BroadcastActions.actionUpdateCircleNewData);
        // setPackage limits delivery to receivers in this app.
        i.setPackage(this.getPackageName());
        sendBroadcast(i);
    }

    public static void refreshHeaderVisibility(GroupActivity act) {
        act.updateHeaderVisibility();
    }

    public final void updateHeaderVisibility() {
        PresetGroupHelper.PresetGroupFlags flags = PresetGroupHelper.getPresetGroupFlags(this);
        // Unlike initHeaderView, this sets both directions, so a row reappears once its flag is
        // cleared.
        headerViews.getBusinessLayout().setVisibility(flags.presetThree ? View.GONE : View.VISIBLE);
        headerViews.getFamilyLayout().setVisibility(flags.presetOne ? View.GONE : View.VISIBLE);
        headerViews.getFriendLayout().setVisibility(flags.presetTwo ? View.GONE : View.VISIBLE);
    }

    public static void reloadCircleList(GroupActivity act) {
        act.reloadCircles();
    }

    public final void reloadCircles() {
        // Fetches the list from AppState again and hands the adapter the same object kept in
        // circleList, together with fresh unread counts.
        circleList = AppState.getInstance().getFriendRelations();
        HashMap<Long, Integer> unread = ChatGroupMessageTable.getUnreadCountByGroupId(this);
        circleAdapter.setData(circleList, unread);
    }

    public final void openPresetGroup(int presetType) {
        Intent intent = new Intent();
        intent.setClass(this, GroupPresetActivity.class);
        // The preset type 1, 2 or 3 goes to GroupPresetActivity, which returns under
        // requestNewCircle.
        intent.putExtra("GroupPresetType", presetType);
        startActivityForResult(intent, requestNewCircle);
    }

    /**
     * Maps each header row id to a title and preset type; returning true consumes the long press,
     * so no click follows it.
     */
    private class HeaderLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
            case R.id.business_relativelayout: {
                openDeleteDialog(GroupActivity.this, R.string.business, 3);
                return true;
            }
            case R.id.family_relativelayout: {
                openDeleteDialog(GroupActivity.this, R.string.family, 1);
                return true;
            }
            case R.id.friend_relativelayout: {
                openDeleteDialog(GroupActivity.this, R.string.friends, 2);
                return true;
            }
            default: {
                break;
            }
            }
            // Other views are not consumed.
            return false;
        }
    }

    public static void openDeleteDialog(GroupActivity act, int item, int type) {
        act.showDeleteDialog(item, type);
    }

    /**
     * item is a string resource id used as the title; the single list entry is the delete action,
     * handled by GroupActivityDialogListener with the preset type, and Cancel only closes the
     * dialog.
     */
    public final void showDeleteDialog(int item, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(item);
        builder.setItems(new String[] { getString(R.string.ncontact_delete) },
                new GroupActivityDialogListener(this, type));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Holds the three header rows; its private setters are still reachable from GroupActivity
     * because an enclosing class can use a nested class's private members.
     */
    private static class HeaderLayouts {
        public RelativeLayout familyLayout;
        public RelativeLayout friendLayout;
        public RelativeLayout businessLayout;

        public RelativeLayout getFamilyLayout() {
            return familyLayout;
        }

        public RelativeLayout getFriendLayout() {
            return friendLayout;
        }

        public RelativeLayout getBusinessLayout() {
            return businessLayout;
        }

        private void setFamilyLayout(RelativeLayout familyLayout) {
            this.familyLayout = familyLayout;
        }

        private void setFriendLayout(RelativeLayout friendLayout) {
            this.friendLayout = friendLayout;
        }

        private void setBusinessLayout(RelativeLayout businessLayout) {
            this.businessLayout = businessLayout;
        }
    }
}
