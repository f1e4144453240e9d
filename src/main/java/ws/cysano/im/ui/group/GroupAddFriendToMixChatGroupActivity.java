/*
 * Lets the user pick friends for a multi-person chat, with one friend optionally preselected
 * through the "friend" extra. Friends are offered only when AesRsaCrypto.deleteFriendKey returns
 * true for their id, and a search header filters them on a background AsyncTask. The done button
 * collects the selected friends; fewer than two stops there, an existing group with exactly those
 * members is opened in ChatListViewActivity, and otherwise GroupCreator makes a new group and
 * reports to GroupAddFriendCallback. Static accessors give the helper watcher, focus listener and
 * callback access to the fields.
 */
package ws.cysano.im.ui.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.GroupManager;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.group.session.ChatGroup2;
import app.group.session.FriendManager;
import app.group.session.GroupCreator;
import app.group.callbacks.GroupAddFriendCallback;
import app.group.callbacks.GroupAddFriendFocusListener;
import app.group.callbacks.GroupAddFriendTextWatcher;
import app.contacts.picker.AddMemberAdapter;
import app.contact.search.ContactSearch;
import app.util.DateTextUtil;
import app.util.LoadingDialog;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GroupAddFriendToMixChatGroupActivity extends BaseActivity
        implements View.OnClickListener, AddMemberAdapter.SelectionListener {
	//data manager
    public AppState dataManager;
    //friend list
    public FriendManager friendList;
    //selectable friend list
    public FriendManager selectableFriends;
    /**
     * Holds the selection as a map keyed by each friend's kID.
     */
    public AddMemberAdapter adapter;
  	public ListView listView;

  	public View headerView;
  	public EditText searchEditText;
  	public LinearLayout searchHintLayout;
  	public ImageView searchIcon;
  	public ImageView searchCancelButton;

    public Button backButton;
    public Button doneButton;

    public LoadingDialog progressDialog;

    //friend pre-selected
    public Friend preselectedFriend;

    /**
     * Static accessors and forwarders used by the helper classes in app.group.callbacks.
     */
    public static EditText getSearchEditText(GroupAddFriendToMixChatGroupActivity activity) {
		return activity.searchEditText;
	}

	public static LinearLayout getSearchHintLayout(GroupAddFriendToMixChatGroupActivity activity) {
		return activity.searchHintLayout;
	}

	public static ImageView getSearchIcon(GroupAddFriendToMixChatGroupActivity activity) {
		return activity.searchIcon;
	}

	public static LoadingDialog getProgressDialog(GroupAddFriendToMixChatGroupActivity activity) {
		return activity.progressDialog;
	}

	public static ImageView getSearchCancelButton(GroupAddFriendToMixChatGroupActivity activity) {
		return activity.searchCancelButton;
	}

	public static FriendManager getSelectableFriends(
			GroupAddFriendToMixChatGroupActivity activity) {
		return activity.selectableFriends;
	}

	public static AddMemberAdapter getAdapter(GroupAddFriendToMixChatGroupActivity activity) {
		return activity.adapter;
	}

	public static void dismissDialog(GroupAddFriendToMixChatGroupActivity activity, LoadingDialog dialog) {
		activity.dismissDialog(dialog);
	}

	public static void searchFriends(GroupAddFriendToMixChatGroupActivity activity, String text) {
		activity.searchFriends(text);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_add_friend_to_mix_chat_group);

        // initViews runs first because initData attaches the adapter and text watcher to the list
        // and search field it finds.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog if it is still showing as the activity goes away.
        dismissDialog(progressDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_add_friend_to_mix_chat_group_back_button:
                // Without a preselected friend, back reopens MsgChooseFriendActivity with the
                // needMixGroupEntry flag; either way this screen finishes.
                if (preselectedFriend == null) {
                    Intent intent = new Intent(this, MsgChooseFriendActivity.class);
                    intent.putExtra("needMixGroupEntry", true);
                    startActivity(intent);
                }
                finish();
                break;

            case R.id.group_add_friend_to_mix_chat_group_done_btn:
                //create one multi chat group
                if (progressDialog.isShowing()) {
                    return;
                }

                progressDialog.show();
                createGroupOrOpenChat();
                break;
            case R.id.contacts_search_cancel_btn:
    			searchEditText.setText("");
    			break;
            default:
                break;
        }
    }

    public final void buildSelectableFriends() {
        // Rebuilt from scratch: only non-null friends for whom deleteFriendKey returns true become
        // selectable.
        selectableFriends = new FriendManager();

        AesRsaCrypto decrypt = new AesRsaCrypto();
        if (friendList != null) {
            for (Friend friend : friendList) {
                if (friend != null && decrypt.deleteFriendKey(friend.userId)) {
                    selectableFriends.add(friend);
                }
            }
        }
    }

    public final void createGroupOrOpenChat(){

        // Selected ids are the keys of the adapter's map, the friends' kID values.
        Set<Long> selectedSet = adapter.getSelectedIds().keySet();
        List<Friend> friendList = new ArrayList<Friend>();

        for (Long id : selectedSet) {

            for (Friend f : selectableFriends) {
                // Each selected id maps to the first selectable friend with that kID; ids with no
                // match are dropped.
                if (id == f.kID) {
                    friendList.add(f);
                    break;
                }
            }
        }

        // Fewer than two matched friends, for example only the preselected one, just closes the
        // dialog.
        if (friendList.size() < 2) {
            dismissDialog(progressDialog);
            return;
        }

        // An existing group counts only when its members are exactly the chosen friends, so a
        // group isn't created twice.
        ArrayList<ChatGroup2> circles = GroupManager.getGroups(this);
        ChatGroup2 group = findMatchingGroup(circles, friendList);

        if (group == null) {

          //create new group
            GroupCreator creator = new GroupCreator(this);
            // The activity stays open while the new group is made; GroupAddFriendCallback gets the
            // outcome.
            creator.createGroup(friendList, new GroupAddFriendCallback(this));
        } else {

            // A group known to the friend relations opens as type 3 with its title and the current
            // user as owner; any other opens as type 2 with only its id, passed as a string.
            if (dataManager.getFriendRelations() != null
                    && dataManager.getFriendRelations().findByCircleId(group.circleId) != null) {

                Intent intent = new Intent(GroupAddFriendToMixChatGroupActivity.this
                        , ChatListViewActivity.class);
                intent.putExtra("from", false);
                intent.putExtra("groupType", 3);
                intent.putExtra("groupId", "" + group.circleId);
                intent.putExtra("groupName", group.title);
                intent.putExtra("groupOwnerId", dataManager.getAccount().userId);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {

                Intent intent = new Intent(GroupAddFriendToMixChatGroupActivity.this
                        , ChatListViewActivity.class);
                intent.putExtra("groupType", 2);
                intent.putExtra("groupId", "" + group.circleId);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            // Finishes only in the existing-group branch.
            finish();
        }
    }

    //search textWatcher
  	public TextWatcher textWatcher = new GroupAddFriendTextWatcher(this);

	@Override
	public void onSelectionChanged(boolean isAnyItemSelected) {

		// The done button is clickable only while some friend is selected, with its background
		// changed to match.
		if (isAnyItemSelected) {
			doneButton.setClickable(true);
			doneButton.setBackgroundResource(R.drawable.choose_finish_btn);
		} else {
			doneButton.setClickable(false);
			doneButton.setBackgroundResource(R.drawable.choose_pressed);
		}
	}

	public final void initData() {
		dataManager = AppState.getInstance();
		friendList = dataManager.getFriends();
		Bundle infoBundle = getIntent().getExtras();
		if (null != infoBundle) {
			// The preselected friend arrives as a Serializable under "friend".
			preselectedFriend = (Friend) infoBundle.getSerializable("friend");
		}

		buildSelectableFriends();
		adapter = new AddMemberAdapter(selectableFriends, this);
		if (null != preselectedFriend && adapter.getSelectedIds() != null) {
			// Putting the kID into the selection map before the adapter is attached makes the
			// friend selected from the start.
			adapter.getSelectedIds().put(preselectedFriend.kID, preselectedFriend.kID);
		}
		listView.setAdapter(adapter);
		adapter.setListener(this);
		searchEditText.addTextChangedListener(textWatcher);
	}

	public final void dismissDialog(LoadingDialog dialog) {
        // Does nothing for a null dialog or one not showing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

	public final boolean isSameMemberSet(ChatGroup2 group, List<Friend> members){
		// The group's member user ids are read from the database.
		List<Long> originMems = CircleMemberDao.getMemberDataList(group.circleId, this);

		// A different member count rules the group out at once.
		if(originMems == null || originMems.size() != members.size()){
			return false;
		}

		boolean allExist = true;
		// With equal counts, every chosen friend's userId must be present: group {1,2,3} against
		// friends {1,2,4} fails on 4.
		for(Friend mem : members){
			if(!originMems.contains(mem.userId)){
				allExist = false;
				break;
			}
		}

		if(allExist){
			return true;
		}
		else{
			return false;
		}
	}

    public final ChatGroup2 findMatchingGroup(ArrayList<ChatGroup2> groups, List<Friend> friendList) {

        // Returns the first matching group in list order, or null when there is none or the list
        // is null.
        if (groups != null) {
            for (ChatGroup2 group : groups) {

                if (isSameMemberSet(group, friendList)) {
                    return group;
                }
            }
        }

        return null;
    }

    public final void initViews() {
        backButton = (Button)findViewById(R.id.group_add_friend_to_mix_chat_group_back_button);
        doneButton = (Button)findViewById(R.id.group_add_friend_to_mix_chat_group_done_btn);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Starts disabled until onSelectionChanged reports a selection.
        doneButton.setClickable(false);

        listView = (ListView)findViewById(R.id.group_add_friend_to_mix_chat_group_listView);

        headerView = getLayoutInflater().inflate(
                R.layout.dial_contact_friend_head_search, null);
        searchEditText = (EditText) headerView
                .findViewById(R.id.contacts_search_edittext);
        searchCancelButton = (ImageView) headerView.findViewById(R.id.contacts_search_cancel_btn);
        searchCancelButton.setOnClickListener(this);
        // The search field sits in a list header, so it scrolls with the friends.
        listView.addHeaderView(headerView);

        searchHintLayout = (LinearLayout) headerView
                .findViewById(R.id.search_middle_hint_ll);
        searchIcon = (ImageView) headerView
				.findViewById(R.id.messages_search_imageview);
		searchEditText.setHint("");

		searchEditText
				.setOnFocusChangeListener(new GroupAddFriendFocusListener(this));

        progressDialog = new LoadingDialog(this);
        // Back can't close the dialog; dismissDialog or a new screen ends it.
        progressDialog.setCancelable(false);
    }

    private SearchFriendsTask searchTask;

    public final void searchFriends(String text) {
  		// A search still running is cancelled: its result would replace the list shown now.
  		if (searchTask != null) {
  			// cancel(false) lets doInBackground finish, but onPostExecute is skipped, so an older
  			// result can't overwrite a newer one.
  			searchTask.cancel(false);
  		}
  		if (DateTextUtil.isEmpty(text)){			
  			// Empty text restores the whole selectable list without a background task.
  			adapter.setFriends(selectableFriends);
  		} else {			
  			searchTask = new SearchFriendsTask();
  			searchTask.execute(text);
  		}
  	}

    private class SearchFriendsTask extends AsyncTask<String, Void, ArrayList<Friend>> {

        @Override
        public ArrayList<Friend> doInBackground(final String... params) {
            ArrayList<Friend> dataList = new ArrayList<Friend>();
            // An empty query copies every selectable friend.
            if (params[0] == null || params[0].equals("")) {
                dataList.addAll(getSelectableFriends(GroupAddFriendToMixChatGroupActivity.this));
            } else {
                // ContactSearch fills dataList with the friends matching the query.
                ContactSearch.filterFriends(dataList, getSelectableFriends(GroupAddFriendToMixChatGroupActivity.this), params[0]);
            }
            return dataList;
        }

        @Override
        public void onPostExecute(final ArrayList<Friend> result) {
            // Runs on the UI thread and replaces the adapter's friends with the result.
            getAdapter(GroupAddFriendToMixChatGroupActivity.this).setFriends(result);
        }
    }
}
