/*
 * Lists what can have its own notification settings: the phone numbers getActivePhoneList returns
 * for the current user, the friends and the circles, each in a ListView inside one ScrollView.
 * onResume refreshes userManager from AppState and rebuilds the three lists, reusing adapters
 * after the first pass and resizing each ListView to the full height of its rows. A section is
 * hidden when its data is empty, and when all three are empty the scroll view gives way to a
 * notice. Tapping a row opens the per-circle, per-friend or per-phone screen. Positions index
 * straight into the AppState lists and the phone adapter, so adapters must keep that order.
 */
package ws.cysano.im.ui.notification_set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.core.AppState;
import app.ui.dialog2.CustomDialog;
import app.shared.core.ui.choose.list.ChooseFriendAdapter;
import app.contacts.picker.GroupSelectAdapter;
import app.notify.listeners.NotifyPersonalizeScrollTask;
import app.notify.listeners.NotifyPersonalizeScrollTask2;
import app.notify.listeners.NotifyPersonalizeScrollTask3;
import app.notify.listeners.adapters.PhoneNumberNotifyAdapter;

import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivateNotificationActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * 个性化通知
 */
public class NotifyPersonalizeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Set in refreshData on every onResume; onItemClick reads it and relies on onResume having run
     * first.
     */
    public AppState userManager;
    public ListView circleListView;
    public ListView friendListView;
    public ListView phoneNumberListView;
    public GroupSelectAdapter circleAdapter;
    public ChooseFriendAdapter friendAdapter;
    public PhoneNumberNotifyAdapter phoneNumberAdapter;

    public TextView circleTextView;
    public TextView friendTextView;
    public TextView phoneNumberTextView;

    public ScrollView midScrollView;
    public TextView emptyNoticeTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.notify_personalize);

        initViews();
    }

    public final void initViews() {
        midScrollView = findViewById(R.id.notify_personalize_mid_scrollview);

        friendListView = findViewById(R.id.notify_personalize_friend_listView);
        friendListView.setOnItemClickListener(this);
        circleListView = findViewById(R.id.notify_personalize_circle_listView);
        circleListView.setOnItemClickListener(this);
        friendTextView = findViewById(R.id.notify_personalize_friend_textview);
        circleTextView = findViewById(R.id.notify_personalize_circle_textview);
        phoneNumberListView = findViewById(R.id.notify_personalize_phonenumber_listView);
        phoneNumberListView.setOnItemClickListener(this);
        phoneNumberTextView = findViewById(R.id.notify_personalize_phonenumber_textview);
        emptyNoticeTextView = findViewById(R.id.notify_personalize_all_null_notice_textview);
    }

    /**
     * Static accessor that lets code outside the class reach the scroll view.
     */
    public static ScrollView getMidScrollView(NotifyPersonalizeActivity activity) {
        return activity.midScrollView;
    }

    /**
     * 刷新界面数据
     */
    public final void refreshData() {
        // Re-fetched on every refresh so the lists reflect the current AppState.
        userManager = AppState.getInstance();

        refreshLists();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * 适配列表显示
     */
    public final void refreshLists() {
        // Null and an empty list are both treated as having no phones, and the phone section is
        // hidden.
        final List<PhoneBean> phoneLists = TelviVexTableOperation.getActivePhoneList(String.valueOf(AppState.getInstance().getUserId()));
        if (phoneLists == null || phoneLists.size() <= 0) {
            phoneNumberListView.setVisibility(View.GONE);
            phoneNumberTextView.setVisibility(View.GONE);
        } else {
            // After the first refresh the adapter is reused and given new data; either way the
            // height is recomputed, because the row count may have changed.
            if (phoneNumberAdapter != null) {
                phoneNumberAdapter.setPhoneNumbers(phoneLists);
                fitListHeight(phoneNumberListView);
            } else {
                phoneNumberAdapter = new PhoneNumberNotifyAdapter(this);
                phoneNumberAdapter.setPhoneNumbers(phoneLists);
                phoneNumberListView.setAdapter(phoneNumberAdapter);
                fitListHeight(phoneNumberListView);
            }
            phoneNumberListView.setVisibility(View.VISIBLE);
            phoneNumberTextView.setVisibility(View.VISIBLE);
            // Queued on the list's message queue so it runs after the current update; the friend
            // and circle sections post their own task classes.
            phoneNumberListView.post(new NotifyPersonalizeScrollTask(this));
        }

        FriendManager friendLists = userManager.getFriends();
        if (friendAdapter != null) {
            // Unlike the phone list, the friend and circle adapters are set up even when empty,
            // and visibility is decided afterwards.
            friendAdapter.setData(friendLists);
            fitListHeight(friendListView);
        } else {
            friendAdapter = new ChooseFriendAdapter(getApplicationContext(), friendLists);
            friendListView.setAdapter(friendAdapter);
            fitListHeight(friendListView);
        }
        if (friendLists.size() == 0) {
            friendListView.setVisibility(View.GONE);
            friendTextView.setVisibility(View.GONE);
        } else {
            friendListView.setVisibility(View.VISIBLE);
            friendTextView.setVisibility(View.VISIBLE);
            friendListView.post(new NotifyPersonalizeScrollTask2(this));
        }
        ChatGroupList circleLists = userManager.getFriendRelations();
        if (circleAdapter != null) {
            circleAdapter.setData(circleLists);
            fitListHeight(circleListView);
        } else {
            circleAdapter = new GroupSelectAdapter(getApplicationContext(), circleLists);
            circleListView.setAdapter(circleAdapter);
            fitListHeight(circleListView);
        }
        if (circleLists.size() == 0) {

            circleTextView.setVisibility(View.GONE);
            circleListView.setVisibility(View.GONE);
        } else {
            circleTextView.setVisibility(View.VISIBLE);
            circleListView.setVisibility(View.VISIBLE);
            circleListView.post(new NotifyPersonalizeScrollTask3(this));
        }
        // The scroll view is hidden only when all three sources are empty; e.g. no phones, 2
        // friends and no circles still shows it.
        if (circleLists.size() == 0 && friendLists.size() == 0 && (phoneLists == null || phoneLists.size() == 0)) {
            midScrollView.setVisibility(View.GONE);
            emptyNoticeTextView.setVisibility(View.VISIBLE);
        } else {
            midScrollView.setVisibility(View.VISIBLE);
            emptyNoticeTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.notify_personalize_top_back_btn) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();

        switch (adapterView.getId()) {
        case R.id.notify_personalize_circle_listView: {
            // The position indexes AppState's circle list directly, so the circle adapter has to
            // list circles in the same order.
            intent.putExtra("CID", userManager.getFriendRelations().get(position).circleId);
            intent.setClass(this, CircleNotifyActivity.class);
            startActivity(intent);
        }
        break;

        case R.id.notify_personalize_friend_listView: {
            Friend friend = userManager.getFriends().get(position);
            // The friend screen receives the friend's kID under the "KID" extra.
            intent.putExtra("KID", friend.kID);
            intent.setClass(this, FriendNotifyActivity.class);
            startActivity(intent);
        }
        break;
        case R.id.notify_personalize_phonenumber_listView: {
            // Phone settings open only while AppState's isBusy flag is true; otherwise a dialog
            // with the net_error strings and one OK button appears and nothing opens.
            if (AppState.getInstance().isBusy) {
                PrivatePhoneItemOfMine phoneItemOfMine = phoneNumberAdapter.getItem(position);
                intent.setClass(this, PrivateNotificationActivity.class);
                intent.putExtra("phone_number", phoneItemOfMine.phoneNumber);
                // The phone list is rebuilt by onResume when this screen comes back.
                startActivityForResult(intent, 0);
            } else {
                CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.net_error_title);
                dialog.showMessageResource(R.string.net_error2);
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
            }
        }
        break;
        default:
            break;
        }
    }

    /**
     * Sizes a ListView to show every row at once, so it expands to its content inside the
     * ScrollView. Each row is built and measured, heights are summed and one divider is added
     * between each pair of rows: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184.
     * Returns early when no adapter is set.
     */
    public final void fitListHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, list);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight + (list.getDividerHeight() * (listAdapter.getCount() - 1));
        // The cast requires the parent to supply margin-capable layout params; top and bottom
        // margins are set to 10 px.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        marginParams.setMargins(0, 10, 0, 10);
        // Setting the params again makes the list lay out with the new height.
        list.setLayoutParams(params);
    }
}
