/*
 * Lists the members of one group, chosen by the "circleId" extra, under letter header rows, with a
 * search header, an alphabetic bar and, for the group's creator only, a swipe menu that removes a
 * member and an entry that opens GroupAddMemberActivity. onCreate builds the views, then the data
 * (which loads members and only then sets up the bar and swipe menu), then the listeners and a
 * receiver for group-update broadcasts. loadMembers rebuilds memberList in place from
 * CircleMemberDao, and searchMembers filters that same list on a background AsyncTask. Removal
 * sends UpdateGroupUsers through the Jucore client instance and records the id in pendingUserId.
 * The client callback is registered with Jucore only between onResume and onPause, and the static
 * accessors hand fields and methods to the helper classes in app.group.callbacks.
 */
package ws.cysano.im.ui.group;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import app.broadcast.BroadcastActions;
import app.telvivex.db.CircleMemberDao;
import app.core.AppState;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.group.ContactInfo;
import app.group.callbacks.GroupAddDeleteMemberFocusListener;
import app.group.callbacks.GroupAddDeleteMemberHandler;
import app.group.callbacks.GroupAddDeleteMemberReceiver;
import app.group.callbacks.GroupAddDeleteMemberScrollListener;
import app.group.callbacks.GroupAddDeleteMemberSwipeMenuCreator;
import app.im.core.ui.group.GroupAddDeleteMemberTextWatcher;
import app.contacts.picker.ContactListAdapter;
import app.contact.search.NameComparator;
import app.util.CompatStringUtil;
import app.util.DateTextUtil;
import app.util.LoadingDialog;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView;
import ws.cysano.sentry.R;

public class GroupAddDeleteMemberActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

	public final String TAG = "GroupDeleteMemberActivity";

	/**
	 * Request code for GroupAddMemberActivity; onActivityResult reloads the members for it
	 * whatever the result code.
	 */
	public final int REQUEST_ADD_MEMBER = 4;

	/** database data manager */
	public AppState dataManager;

	public IClientInstanceBase clientInstance;

	public Jucore jucore;

	public ChatGroupList circleManager;

	public View headerView;

	public ChatGroup2 circle;

	/**
	 * Taken from the "circleId" extra, 0 when absent; loadMembers looks the group up by it and
	 * reads its members with it.
	 */
	public long circleId;

	/**
	 * Id of the member whose removal was sent last; removeMember sets it, and helper classes read
	 * or change it through the static accessors.
	 */
	public long pendingUserId;

	/** title */
	public TextView titleTextView;

	/** back button */
	public Button backButton;

	/** add member button */
	public Button addButton;

	public RelativeLayout addLayout;

	/** list circle memeber view */
	public SwipeMenuListView memberListView;

	public FriendManager friendList;

	/** progress dialog */
	public LoadingDialog progressDialog;

	public TextView noMemberTextView;

	/** member list */
	public ArrayList<ContactInfo> memberList;

	public ContactListAdapter memberAdapter;

	public QuickAlphabeticBar alphabeticBar;

	/** jucore call back */
	public MyClientInstCallback clientCallback;

	public EditText searchEditText;

	public ImageView searchCancelButton;

	public LinearLayout searchHintLayout;

	public ImageView searchIcon;
	
	/**
	 * Static accessors and forwarders that let the helper listener, handler and receiver classes
	 * reach this activity's fields and methods.
	 */
	public static ChatGroup2 getCircle(GroupAddDeleteMemberActivity activity) {
		return activity.circle;
	}

	public static long getPendingUserId(GroupAddDeleteMemberActivity activity) {
		return activity.pendingUserId;
	}

	public static QuickAlphabeticBar getAlphabeticBar(GroupAddDeleteMemberActivity activity) {
		return activity.alphabeticBar;
	}

	public static ContactListAdapter getMemberAdapter(
			GroupAddDeleteMemberActivity activity) {
		return activity.memberAdapter;
	}

	public static ChatGroupList getCircleManager(
			GroupAddDeleteMemberActivity activity) {
		return activity.circleManager;
	}

	public static void refreshMembers(GroupAddDeleteMemberActivity activity) {
		activity.loadMembers();
	}

	public static void hideProgressDialog(GroupAddDeleteMemberActivity activity) {
		activity.hideProgressDialog();
	}

	public static ArrayList getMemberList(GroupAddDeleteMemberActivity activity) {
		return activity.memberList;
	}

	public static EditText getSearchEditText(GroupAddDeleteMemberActivity activity) {
		return activity.searchEditText;
	}

	public static LinearLayout getSearchHintLayout(GroupAddDeleteMemberActivity activity) {
		return activity.searchHintLayout;
	}

	public static ImageView getSearchIcon(GroupAddDeleteMemberActivity activity) {
		return activity.searchIcon;
	}

	public static void searchMembers(GroupAddDeleteMemberActivity activity, String text) {
		activity.searchMembers(text);
	}

	/**
	 * Stores the id and returns the same value.
	 */
	public static long setPendingUserId(GroupAddDeleteMemberActivity activity, long userId) {
		activity.pendingUserId = userId;
		return userId;
	}

	public static int filterMembers(GroupAddDeleteMemberActivity activity, ArrayList dataList, String text) {
		return activity.filterMembers(dataList, text);
	}

	public static int dpToPx(GroupAddDeleteMemberActivity activity, int dp) {
		return activity.dpToPx(dp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_delete_member);

		// Order matters: initData uses the list view and alphabetic bar that initViews finds, and
		// bindListeners attaches the fields set by both.
		initViews();
		initData();
		bindListeners();
		registerCircleReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registration made in onCreate by registerCircleReceiver.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public final void showProgressDialog() {
		// Shows only when the dialog exists, isn't already showing and the activity isn't
		// finishing.
		if (progressDialog != null && !progressDialog.isShowing()
				&& !this.isFinishing())
			progressDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_ADD_MEMBER:
			loadMembers();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK with an empty intent, whether or not any member changed.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_delete_member_back_button:
                onBackPressed();
                break;
            case R.id.group_delete_member_add_btn:
            case R.id.group_delete_member_add_btn_relativelayout:
                Intent addMemberIntent = new Intent(GroupAddDeleteMemberActivity.this, GroupAddMemberActivity.class);
                // The add screen gets the group's own id; its result brings control back to
                // onActivityResult.
                addMemberIntent.putExtra("circleId", circle.circleId);
                startActivityForResult(addMemberIntent, REQUEST_ADD_MEMBER);
                break;

            case R.id.delete_button:
                try {
                    // The tag holds the adapter position, but the list counts its header rows, so
                    // the header count is added: tag 3 with one search header opens row 4. A
                    // missing or non-Integer tag throws and is only printed.
                    int member_position = (Integer) v.getTag();
                    memberListView.openMenu(member_position+memberListView.getHeaderViewsCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.contacts_search_cancel_btn:
                searchEditText.setText("");
                break;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// The handler is attached to the callback before the callback is registered with Jucore;
		// onPause unregisters it, so client events arrive only while this screen is in front.
		clientCallback.registHandler(handler);
		jucore.registInstCallback(clientCallback);
	}

	@Override
	public void onPause() {
		super.onPause();
		jucore.unRegistInstCallback();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactInfo item = (ContactInfo)parent.getItemAtPosition(position);
		// Rows with a non-empty remark are the letter headers built in loadMembers, and taps on
		// them do nothing.
		if (!DateTextUtil.isEmpty(item.remark)) {
			return;
		} else {
			// The item's circleId field is the key for the friend lookup; a known friend opens
			// friend details by userId, anyone else opens GroupMemberInfoActivity.
			long circleMemBerId = item.circleId;
			Friend friend = AppState.getInstance().getFriends()
					.getFriendById(circleMemBerId);
			if (null != friend) {
				Intent intent = new Intent(this, FriendDetailsActivity.class);
				intent.putExtra("friendUserId", friend.userId);
				startActivity(intent);
			} else {
				openMemberInfo(item);
			}
		}
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the only menu item handled: the dialog is shown, then removal of that row's
		// member is sent.
		switch (index) {
		case 0:
			// delete
			showProgressDialog();
			removeMember(memberAdapter.getItem(position).publicUserId);
			break;
		}
	}

	public final void hideProgressDialog() {
		// Dismisses only when showing and the activity isn't finishing.
		if (progressDialog != null && progressDialog.isShowing()
				&& !this.isFinishing())
			progressDialog.dismiss();
	}

	public final void initData() {
		// Order matters: the adapter must exist before loadMembers hands it items, and
		// initSwipeMenu needs the circle that loadMembers has just looked up.
		dataManager = AppState.getInstance(GroupAddDeleteMemberActivity.this);
		friendList = dataManager.getFriends();
		circleManager = dataManager.getFriendRelations();
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		clientCallback = new MyClientInstCallback(this);

		memberList = new ArrayList<ContactInfo>();
		circleId = getIntent().getLongExtra("circleId", 0);

		memberAdapter = new ContactListAdapter(this, alphabeticBar, this);
		memberListView.setDivider(null);
		memberListView.setAdapter(memberAdapter);
		loadMembers();
		initAlphabeticBar();
		initSwipeMenu();
	}

	public final void bindListeners() {
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		memberListView.setOnMenuItemClickListener(this);
		memberListView.setOnItemClickListener(this);
		searchEditText.addTextChangedListener(textWatcher);
		memberListView.setOnScrollListener(new GroupAddDeleteMemberScrollListener(this));
	}

	public final void initViews() {
		// title
		titleTextView = (TextView) findViewById(R.id.group_delete_member_title_textview);
		// back button
		backButton = (Button) findViewById(R.id.group_delete_member_back_button);
		// add member button
		addButton = (Button) findViewById(R.id.group_delete_member_add_btn);

		addLayout = (RelativeLayout) findViewById(R.id.group_delete_member_add_btn_relativelayout);

		// list circle member view
		memberListView = (SwipeMenuListView) findViewById(R.id.group_delete_member_listView);
		noMemberTextView = (TextView) findViewById(R.id.group_delete_member_nomember);
		
		// progress dialog
		progressDialog = new LoadingDialog(this);
		// The dialog can't be closed by back or an outside tap; only hideProgressDialog ends it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);

		// The search header is inflated without a parent and added as a list header, so list
		// positions are shifted by the header count.
		headerView = getLayoutInflater().inflate(
                R.layout.dial_contact_friend_head_search, null);
		searchEditText = (EditText) headerView
				.findViewById(R.id.contacts_search_edittext);
        searchCancelButton = (ImageView) headerView.findViewById(R.id.contacts_search_cancel_btn);
        searchCancelButton.setOnClickListener(this);
		memberListView.addHeaderView(headerView);

		searchHintLayout = (LinearLayout) headerView
                .findViewById(R.id.search_middle_hint_ll);
		searchIcon = (ImageView) headerView
				.findViewById(R.id.messages_search_imageview);
		searchEditText.setHint("");

		searchEditText
				.setOnFocusChangeListener(new GroupAddDeleteMemberFocusListener(this));
    }

	public final void loadMembers() {
		// circle is null when the id is unknown to the relation list, and then the empty view is
		// shown below.
		circle = circleManager.findByCircleId(circleId);
		// current user is not the circle owner
		if (circle != null && circle.creatorId != dataManager.getAccount().userId) {
			// Anyone who isn't the group's creator sees a different title.
			titleTextView
					.setText(R.string.new_circle_member);
		}

		// Members are read from the database on every load, including after adding members.
		ArrayList<ContactInfo> circleMemberList = CircleMemberDao.listMembers(
				circleId, GroupAddDeleteMemberActivity.this);

		// Without both the group and a member list, the list is hidden and the no-member text
		// shown instead.
		if (circle != null && circleMemberList != null) {
			/** name - char **/
			Map<String, ArrayList<ContactInfo>> map = new TreeMap<String, ArrayList<ContactInfo>>();
			// Each member's note is set to its bucket key: a letter or "#".
			for (ContactInfo circleMember : circleMemberList) {
				String name = CompatStringUtil.convertTextAlt(circleMember.displayName);
				if (DateTextUtil.isEmpty(name)) {
					circleMember.note = "#";
				} else {
					char fch = name.charAt(0);
					// The converted name is in capitals, so "alice" groups under "A". A name that
					// is empty after conversion, or starts with a digit or symbol, goes under "#".
					if ((fch >= 'A' && fch <= 'Z') || (fch >= 'a' && fch <= 'z')) {
						circleMember.note = String.valueOf(fch);
					} else {
						circleMember.note = "#";
					}
				}
				// Members with the same key are collected into one list, kept in database order.
				if (map.containsKey(circleMember.note)) {
					ArrayList<ContactInfo> list = map.get(circleMember.note);
					list.add(circleMember);
				} else {
					ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
					list.add(circleMember);
					map.put(circleMember.note, list);
				}
			}

			// sortGroups returns null for an empty map, which leaves memList empty.
			Map<String, ArrayList<ContactInfo>> sortMap = sortGroups(map);
			ArrayList<ContactInfo> memList = new ArrayList<ContactInfo>();
			if (sortMap != null && sortMap.size() > 0) {
				for (Map.Entry<String, ArrayList<ContactInfo>> entry : sortMap
						.entrySet()) {
					// Each bucket is preceded by a header row whose only field set is remark, the
					// bucket key: members Amy and Ann give the rows "A", Amy, Ann. onItemClick and
					// filterMembers skip rows with a remark.
					ContactInfo ciInfo = new ContactInfo();
					ciInfo.remark = entry.getKey();
					memList.add(ciInfo);
					memList.addAll(entry.getValue());
				}
			}
			// memberList is refilled in place rather than replaced, so the same list stays shared
			// with the search code.
			memberList.clear();
			memberList.addAll(memList);
			memberAdapter.setListView(memberListView);
			memberAdapter.setItems(memberList);
		} else {
			memberListView.setVisibility(View.GONE);
			noMemberTextView.setVisibility(View.VISIBLE);
		}
	}

	public final void registerCircleReceiver() {
		// Group-update broadcasts go to the receiver field until onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter(
				BroadcastActions.actionUpdateGroup);
		registerReceiver(this.receiver, intentFilter);
	}

	public final void initAlphabeticBar() {

        alphabeticBar.init(GroupAddDeleteMemberActivity.this);
        // Linking the bar to the list lets it scroll the list.
        alphabeticBar.setListView(memberListView);
        alphabeticBar.setHight(alphabeticBar.getHeight());
        alphabeticBar.setVisibility(View.VISIBLE);

	}

	public final void initSwipeMenu() {
		// 群主
		if (circle != null && circle.creatorId == dataManager.getAccount().userId) {
			// Only the creator gets a checkable adapter and the swipe menu with the remove item.
			memberAdapter.setCheckable(true);
			GroupAddDeleteMemberSwipeMenuCreator creator = new GroupAddDeleteMemberSwipeMenuCreator(this);
			memberListView.setMenuCreator(creator);
		}
		// 群员
		else {
			// Other members, or an unknown group, lose the add entry.
			addLayout.setVisibility(View.GONE);
			memberAdapter.setCheckable(false);
		}
	}

	/**
	 * The latest search task, kept so a newer query can cancel it.
	 */
	private SearchMembersTask searchTask;

	public final void searchMembers(String text) {
		// A search still running is cancelled: its result would replace the list shown now.
		if (searchTask != null) {
			// cancel(false) lets doInBackground run on, but AsyncTask then skips onPostExecute, so
			// a stale result is never shown.
			searchTask.cancel(false);
		}
		if (DateTextUtil.isEmpty(text)) {
			// Empty text restores the full list at once, without a background task.
			memberAdapter.updateItems(memberList, alphabeticBar);
		} else {
			searchTask = new SearchMembersTask();
			searchTask.execute(text);
		}
	}

	/**
	 * Filters off the UI thread and publishes the result to the adapter on the UI thread.
	 */
	class SearchMembersTask extends
			AsyncTask<String, Void, ArrayList<ContactInfo>> {

		@Override
		public ArrayList<ContactInfo> doInBackground(final String... params) {
			ArrayList<ContactInfo> dataList = new ArrayList<ContactInfo>();
			// An empty query copies the whole member list, headers included.
			if (params[0] == null || params[0].equals("")) {
				dataList.addAll(getMemberList(GroupAddDeleteMemberActivity.this));
			} else {
				// Runs on the background thread, reading memberList and rewriting each member's
				// note.
				filterMembers(GroupAddDeleteMemberActivity.this, dataList, params[0]);
			}
			return dataList;
		}

		@Override
		public void onPostExecute(final ArrayList<ContactInfo> result) {
			// Runs on the UI thread, so the adapter and bar update there.
			getMemberAdapter(GroupAddDeleteMemberActivity.this).updateItems(result,
					getAlphabeticBar(GroupAddDeleteMemberActivity.this));
		}
	}

	public final Map<String, ArrayList<ContactInfo>> sortGroups(
			Map<String, ArrayList<ContactInfo>> map) {

		// Null or empty input gives null, not an empty map.
		if (map == null || map.isEmpty()) {
			return null;
		}

		// The TreeMap re-keyed with NameComparator decides the order of the letter groups.
		Map<String, ArrayList<ContactInfo>> tree = new TreeMap<String, ArrayList<ContactInfo>>(
				new NameComparator());

		tree.putAll(map);

		return tree;
	}

	public final void removeMember(long publicUserId) {

		// The id is recorded before the request is sent, so it is already set by the time a
		// response can come back.
		pendingUserId = publicUserId;

		// An empty vector and a one-element id array with its length ask for an update that adds
		// nobody and names only this user.
		Vector<GroupContact> add = new Vector<GroupContact>();
		long[] userIds = new long[1];
		userIds[0] = publicUserId;

		progressDialog.show();

		// Each command takes the next cookie and tag from CmdCookieAndTag.
		clientInstance.UpdateGroupUsers(CmdCookieAndTag.getIncCmdCookie(),
				CmdCookieAndTag.getIncCmdTag(), circle.circleId, add, userIds,
				userIds.length);

	}

	public final void openMemberInfo(ContactInfo element) {
		// A null element is ignored.
		if (element == null)
			return;

		Intent intent = new Intent(GroupAddDeleteMemberActivity.this,
				GroupMemberInfoActivity.class);
		// The group id goes under "circleID", the member's publicUserId as "userId", its circleId
		// field as "kexinID" and the display name as "name".
		intent.putExtra("circleID", circleId);
		intent.putExtra("userId", element.publicUserId);
		intent.putExtra("kexinID", element.circleId);
		intent.putExtra("name", element.displayName);
		startActivity(intent);
	}

	public final int dpToPx(int dp) {
		// Scales by screen density and truncates: 10 dp at density 2.0 gives 20 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
    // filter member, return filter member number
 	public final int filterMembers(ArrayList<ContactInfo> dataList, String text) {
 		ArrayList<ContactInfo> contactsFullMatch = new ArrayList<ContactInfo>();
 		// The query is upper-cased, so "ab" is searched as "AB".
 		String filterted = text.toUpperCase();
 		if (filterted == null || filterted.equals("")) {
 			return 0;
 		}

 		ArrayList<ContactInfo> contactsPartialMatch = new ArrayList<ContactInfo>();

 		// Scans memberList, not dataList; dataList only receives the matches.
 		for (ContactInfo mem : memberList) {

 			// Header rows, which have a remark, are never matched.
 			if (mem == null || !DateTextUtil.isEmpty(mem.remark)) {
 				continue;
 			}

 			if (mem == null) {
 				continue;
 			}

 			// The member's note becomes its converted display name (loadMembers left its letter there).
 			mem.note = CompatStringUtil.convertTextAlt(mem.displayName);

 			// A full match is the query inside the converted name or the raw display name; the
 			// display name is compared with the upper-cased query, so a lower-case name matches
 			// only through the converted one.
 			if (mem.note.contains(filterted) || mem.displayName.contains(filterted)) {
 				contactsFullMatch.add(mem);
 			} else {
 				contactsPartialMatch.add(mem);
 			}
 		}

 		for (ContactInfo con : contactsPartialMatch) {
 			boolean isMatch = true;

 			// Otherwise the converted name is split on spaces and each query letter must begin the
 			// word in the same place: "AB CD" matches "AC", but a three-letter query is skipped
 			// because there are only two words.
 			String[] nameArray = con.note.split(" ");
 			if (nameArray.length < filterted.length()) {
 				continue;
 			}

 			for (int i = 0; i < filterted.length(); i++) {
 				// An empty word, as left by two spaces in a row, fails the match.
 				if (nameArray[i].isEmpty() || filterted.charAt(i) != nameArray[i].charAt(0)) {
 					isMatch = false;
 					break;
 				}
 			}

 			if (isMatch) {
 				contactsFullMatch.add(con);
 			}
 		}

 		// Full matches are added first, then initials matches, in memberList order; the return
 		// value counts what was added.
 		int filterCount = 0;
 		for (ContactInfo con : contactsFullMatch) {
 			if (con == null) {
 				continue;
 			}
 			filterCount++;
 			dataList.add(con);
 		}

 		return filterCount;
 	}
	//search textWatcher
  	public TextWatcher textWatcher = new GroupAddDeleteMemberTextWatcher(this);
  	//handler for component
	public Handler handler = new GroupAddDeleteMemberHandler(this);

	/**
	 * Registered for group-update broadcasts in onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver receiver = new GroupAddDeleteMemberReceiver(
			GroupAddDeleteMemberActivity.this);
}
