/*
 * Shows the members of one circle, read from CircleMemberDao, so one can be picked, and asks for
 * confirmation naming that member. initData takes the circle id from the "circleId" extra, looks
 * the circle up among AppState's relations, and fills the adapter only when both the circle and a
 * non-empty member list are found. Item clicks are wired in registerReceiver3, after the adapter
 * exists, and the receiver registered there is removed in onDestroy. The confirmation dialog hands
 * its buttons to close and no-op listeners built around this activity.
 */
package ws.cysano.im.ui.group;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.group.session.ChatGroup2;
import app.group.ContactInfo;
import app.ui.dialog2.CustomDialog;
import app.group.callbacks.GroupTransferOwnerHandler;
import app.group.callbacks.GroupTransferOwnerReceiver;
import app.group.callbacks.GroupTransferOwnerCloseListener;
import app.group.callbacks.GroupTransferOwnerNoOpListener;
import app.contacts.picker.ChooseFriendAdapter;
import app.core.AppState;
import app.telvivex.db.CircleMemberDao;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

/**
 * Group transfer owner activity.
 */
public class GroupTransferOwnerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public StretchListView listView;
    public ChooseFriendAdapter adapter;
    public ArrayList<ContactInfo> members;

    public FriendManager groupTable;
    public Handler handler = new GroupTransferOwnerHandler(this);
    public BroadcastReceiver receiver = new GroupTransferOwnerReceiver(this);
    public ChatGroupList allGroups;
    /**
     * Null when findGroupById finds no circle with the requested id, which leaves members empty.
     */
    public ChatGroup2 selectedGroup;

    public Jucore jucore;
    public IClientInstanceBase clientInstance;
    public MyClientInstCallback clientCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_transfer_owner_view);
        // findViews runs first because initData sets the adapter on listView.
        findViews();
        initData();
        registerReceiver3();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initData() {
        long cirleId = getIntent().getLongExtra("circleId", 0);

        groupTable = AppState.getInstance(GroupTransferOwnerActivity.this).getFriends();
        allGroups = AppState.getInstance(GroupTransferOwnerActivity.this).getFriendRelations();
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        clientCallback = new MyClientInstCallback(this);
        members = new ArrayList<ContactInfo>();
        // A missing extra gives 0, which matches a circle only if one has the id 0.
        long circleId = getIntent().getLongExtra("circleId", 0);
        String from = getIntent().getStringExtra("from");

        if (from != null) {
            if (from.equals("GroupDetailActivity")) {
            }
        }

        selectedGroup = findGroupById(circleId);

        ArrayList<ContactInfo> memberList = CircleMemberDao.listMembers(circleId, GroupTransferOwnerActivity.this);

        // If either lookup fails, members stays empty and the adapter gets an empty list.
        if ((selectedGroup != null) && (memberList != null) && (memberList.size() != 0)) {
            members.addAll(memberList);
        }

        adapter = new ChooseFriendAdapter(GroupTransferOwnerActivity.this);
        listView.setAdapter(adapter);
        // setFriends receives the same members list that was filled above.
        adapter.setFriends(members);
    }

    public final void registerReceiver3() {
        IntentFilter filter = new IntentFilter("");

        registerReceiver(receiver, filter);
        // Item clicks are enabled here, after initData has set the adapter.
        listView.setOnItemClickListener(this);
    }

    public final ChatGroup2 findGroupById(long groupId) {
        ChatGroup2 chatGroup = null;

        // A linear scan with no early exit: when several entries share the id the last one wins,
        // and no match returns null.
        for (int i = 0; i < allGroups.size(); i++) {
            if (groupId == allGroups.get(i).circleId) {
                chatGroup = allGroups.get(i);
            }
        }

        return chatGroup;
    }

    public final void findViews() {
        listView = (StretchListView) findViewById(R.id.lv_transfer_owner);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactInfo user = (ContactInfo) parent.getItemAtPosition(position);
        // The circle id comes from the tapped member, not from the intent, and is used for the
        // display name lookup.
        long circleId = user.circleId;
        String userName = user.getDisplayName(circleId, this);

        showTransferConfirm(userName, circleId);
    }

    public final void showTransferConfirm(String userName, final long circleId) {
        CustomDialog dialog = new CustomDialog(this);

        dialog.setTitle(R.string.info);

        // The member's display name fills the placeholder in the question string.
        String message = getString(R.string.Key_5513_transfer_circle_ask, userName);

        dialog.showMessage(message);
        // Slots and labels pair as written: the positive slot shows R.string.cancel and runs the
        // close listener, while the negative slot shows R.string.ok and runs the no-op listener.
        dialog.setPositiveButton(R.string.cancel, new GroupTransferOwnerCloseListener(this));
        dialog.setNegativeButton(R.string.ok, new GroupTransferOwnerNoOpListener(this));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case R.id.group_transfer_back_button:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is set when the activity is constructed, so this check passes unless the field
        // was cleared.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
