/*
 * Shows a screen for adding people to a chat circle. It builds one flat list of three sections:
 * friends not yet in the circle, stored contacts that have phone numbers, and system contacts. The
 * list is handed to MemberListAdapter, and typing in the header search box re-filters it in the
 * background. Pressing done sends the checked friends to the server as new group users, or starts
 * a lookup thread when only other entries are checked. Server replies and thread results come back
 * through the handler, which is registered with Jucore only while the screen is resumed; the
 * static accessors let those helper classes reach the activity's fields.
 */
package ws.cysano.im.ui.group;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import app.core.AppState;
import app.group.ContactInfo;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.crypto.AesRsaCrypto;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.telvivex.db.CircleMemberDao;
import app.group.callbacks.GroupAddMemberDialogCallback;
import app.group.callbacks.GroupAddMemberFocusListener;
import app.group.callbacks.GroupAddMemberHandler;
import app.group.callbacks.GroupAddMemberLookupRunnable;
import app.group.callbacks.GroupAddMemberSearchWatcher;
import app.contacts.picker.MemberListAdapter;
import app.contacts.picker.MemberListAdapter.MemberItem;
import app.contacts.picker.MemberListAdapter.MemberSelectionCallback;
import app.contact.search.ContactSearch;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstanceBase;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GroupAddMemberActivity extends BaseActivity implements View.OnClickListener, MemberSelectionCallback {
	/**
	 * Full unfiltered list in section order: type 1 friends, then type 2 stored contacts, then
	 * type 3 system contacts. Ids run on across all sections, so each item's id matches its
	 * position.
	 */
	public ArrayList<MemberItem> listItems = new ArrayList<>();
	/**
	 * User ids of the checked friend items, refilled by collectSelectedIds each time done is
	 * pressed.
	 */
	public List<Long> selectedUserIds = null;
	public MyClientInstCallback clientCallback;
	public IClientInstanceBase clientInstance;
	public Vector<GroupContact> selectedContacts;
	public LoadingDialog progressDialog;
	public ChatGroup2 groupInfo;
	public AppState contactManager;
	public MemberListAdapter memberAdapter;
	public Button backButton;
	public Button doneButton;
	public ListView listView;
	public RelativeLayout noFriendLayout;
	public ChatGroupList groupInfoList;
	public FriendManager friendManager;
	public Jucore jucore;
	public long circleId;
	public long[] updatedUserIds;

	public View headerView; // header view
	public EditText searchEdit;
	public ImageView searchCancelButton;
	public RelativeLayout selectContactTip;
	public ImageView unselectContactImage;
	public LinearLayout searchHintLayout;
	public ImageView searchIcon;

	public long[] initialUserIds;

	public FriendManager candidateFriends;
	/**
	 * Starting id for the first friend item, so ids are numbered from 0.
	 */
	public final int initialOffset=0;
	public QuickAlphabeticBar alphabeticBar;
	/**
	 * Number of friend items at the head of listItems; the adapter and the empty-search reset use
	 * it as the first section's length.
	 */
	public int firstSectionSize;
	/**
	 * Number of type 2 contact items that follow the friends; the type 3 items after them have no
	 * size field of their own.
	 */
	public int secondSectionSize;

	/**
	 * Receives messages posted through clientCallback and the lookup runnable; it is tied to
	 * clientCallback in onResume.
	 */
	public Handler handler = new GroupAddMemberHandler(this);

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.contacts_search_cancel_btn:
				searchEdit.setText("");
				break;

			case R.id.group_add_member_back_button:
				finish();
				break;

			case R.id.group_add_member_done_btn:
				// Order matters: collectSelectedContacts reads the ids collected here. The removal
				// list is always empty, so this request only adds users.
				collectSelectedIds();
				selectedContacts = new Vector<>();
				long[] removedUserIdList=new long[0];
				collectSelectedContacts(selectedContacts, removedUserIdList);
				if (selectedContacts.size() > 0) {
				progressDialog.show();
				clientInstance.UpdateGroupUsers(CmdCookieAndTag.getIncCmdCookie(),
						CmdCookieAndTag.getIncCmdTag(), groupInfo.circleId, selectedContacts,removedUserIdList, removedUserIdList.length);
				}else if(memberAdapter.getCheckedTotal()-selectedContacts.size()>0){
					progressDialog.show();
                    startRefreshThread();
				}else {
					finish();
				}

			break;
			case R.id.unselect_contact_imgview:
				// Clearing every selection also hides the tip and gives the list back the space it
				// reserved at the bottom.
				memberAdapter.resetSelection();
				selectContactTip.setVisibility(View.GONE);
				RelativeLayout.LayoutParams linkParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				linkParams.bottomMargin = 0;
				listView.setLayoutParams(linkParams);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_add_member);
		// initViews has to run first, because initData uses the list view, alphabetic bar,
		// empty-state layout and done button that it finds.
		initViews();
		initData();
		checkContactsPermission();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		memberAdapter.releaseLoaders();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume: the Jucore callback, the search watcher and adapter loading are only
		// active while the screen is in front.
		jucore.unRegistInstCallback();
		searchEdit.removeTextChangedListener(searchTextWatcher);
		memberAdapter.pauseLoading();

	}

	@Override
	public void onResume() {
		super.onResume();
		alphabeticBar.init(this);
		alphabeticBar.setListView(listView);
		// Sets the bar's own measured height as its "hight" value; at the first resume this may
		// still be 0, before layout has run.
		alphabeticBar.setHight(alphabeticBar.getHeight());
		searchEdit.addTextChangedListener(searchTextWatcher);
		clientCallback.registHandler(handler);
		jucore.registInstCallback(clientCallback);
		memberAdapter.resumeLoading();
	}

	public final void initData() {
		contactManager = AppState.getInstance(this);
		friendManager = contactManager.getFriends();
		groupInfoList = contactManager.getFriendRelations();
		selectedUserIds = new ArrayList<>();
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		// Sections are built in a fixed order, and each loader returns the next free id. For
		// example, 3 friends take ids 0 to 2 and make firstSectionSize 3, and 4 contacts with
		// numbers then take ids 3 to 6 and make secondSectionSize 4.
		clientCallback = new MyClientInstCallback(this);
		// load friends first, then the two contact sections
		int counter = loadFriendItems(initialOffset);
		firstSectionSize = listItems.size();
		counter = loadContactItems(counter);
		secondSectionSize = listItems.size() - firstSectionSize;
		loadGroupItems(counter);
		// A new adapter is created on every call, so reloadData replaces the adapter and drops any
		// earlier selection.
		memberAdapter = new MemberListAdapter(this.getApplicationContext(), listItems, firstSectionSize,
				secondSectionSize, alphabeticBar);
		memberAdapter.setCallback(this);
		listView.setAdapter(memberAdapter);
		// With no entries at all, the empty-state layout is shown and the done button and
		// alphabetic bar are hidden.
		if (listItems.isEmpty()) {
			noFriendLayout.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
			alphabeticBar.setVisibility(View.GONE);
		} else {
			noFriendLayout.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			alphabeticBar.setVisibility(View.VISIBLE);
		}
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.group_add_member_back_button);
		backButton.setOnClickListener(this);
		doneButton = (Button) findViewById(R.id.group_add_member_done_btn);
		doneButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.group_add_member_listView);
		noFriendLayout = (RelativeLayout) findViewById(R.id.group_add_member_no_friend);

		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(false);

		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);

		// The search box lives in a list header, so it scrolls with the list and is added before
		// any adapter is set.
		headerView = getLayoutInflater().inflate(R.layout.dial_contact_friend_head_search, null);
		searchEdit = (EditText) headerView.findViewById(R.id.contacts_search_edittext);
		searchCancelButton = (ImageView) headerView.findViewById(R.id.contacts_search_cancel_btn);
		searchCancelButton.setOnClickListener(this);
		listView.addHeaderView(headerView);
		searchHintLayout = (LinearLayout) headerView.findViewById(R.id.search_middle_hint_ll);
		searchIcon = (ImageView) headerView.findViewById(R.id.messages_search_imageview);

		searchEdit.setHint("");
		searchEdit.setOnFocusChangeListener(new GroupAddMemberFocusListener(this));

		selectContactTip = (RelativeLayout) findViewById(R.id.select_contact_tip);
		unselectContactImage = (ImageView) findViewById(R.id.unselect_contact_imgview);
		unselectContactImage.setOnClickListener(this);
	}


	public final void startRefreshThread() {
		// Runs the lookup runnable off the main thread; it reports back through the handler.
		Thread refreshThread = new Thread(refreshRunnable);
		refreshThread.start();
	}

	public Runnable refreshRunnable = new GroupAddMemberLookupRunnable(this);

	public final void reloadData() {
		// Clears the list first, because initData appends to listItems and would otherwise add
		// every entry twice.
		listItems.clear();
		initData();
	}

	public final void checkContactsPermission() {
		// Asks for READ_CONTACTS through the base class; the dialog callback handles the answer,
		// and this method does nothing further either way.
		if (!requestPermission("GroupAddMemberActivity", "contact", true,
				new String[] { Manifest.permission.READ_CONTACTS }, new GroupAddMemberDialogCallback(this))) {
			return;
		}
	}

	public TextWatcher searchTextWatcher = new GroupAddMemberSearchWatcher(this);



	/**
	 * Appends stored contacts as type 2 items, sorted by the Contact ordering, and skips any
	 * contact that is null or has no numbers. If the list is null or empty, the counter comes back
	 * unchanged.
	 */
	public final int loadContactItems(int counter) {
		LinkedList<Contact> inviteContactList = contactManager.getPhoneNumbers();
		if (inviteContactList != null) {
			if (!inviteContactList.isEmpty()) {
				Collections.sort(inviteContactList);
				int index = counter;
				for (Contact c : inviteContactList)
					if (c != null && c.numbers != null && !c.numbers.isEmpty()) {
						MemberItem item = new MemberItem();
						item.id = index++;
						item.contact = c;
						item.type = 2;
						listItems.add(item);
					}
				counter = index;
			}
		}
		return counter;
	}

	/**
	 * Appends every system contact as a type 3 item in sorted order. Unlike loadContactItems, it
	 * does not check whether a contact has numbers.
	 */
	public final int loadGroupItems(int counter) {
		ArrayList<Contact> inviteContactList = SystemContactsAccess.getPhoneInviteDataByContact(this
				.getApplicationContext());
		if (inviteContactList != null) {
			if (!inviteContactList.isEmpty()) {
				Collections.sort(inviteContactList);
				int index = counter;
				for (Contact gc : inviteContactList) {
					MemberItem item = new MemberItem();
					item.id = index++;
					item.contact = gc;
					item.type = 3;
					listItems.add(item);
				}
				counter = index;
			}
		}
		return counter;
	}

	@Override
	public void onSelectionReduced() {
		selectContactTip.setVisibility(View.GONE);
		RelativeLayout.LayoutParams linkParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		linkParams.bottomMargin = 0;
		listView.setLayoutParams(linkParams);
	}

	@Override
	public void onSelectionCleared() {

		selectContactTip.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams linkParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		linkParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.space_73);
		listView.setLayoutParams(linkParams);
	}

	public final void collectSelectedIds() {
		selectedUserIds.clear();
		// Only header items are read here, and each one is expected to be a friend item whose
		// friend field is set.
		ArrayList<MemberItem> checkedList = memberAdapter.getCheckedHeaderItems();
		if (checkedList != null && !checkedList.isEmpty()) {
			for (MemberItem item : checkedList) {
				if (item != null)
					selectedUserIds.add(item.friend.userId);
			}
		}
	}

	/**
	 * Turns each collected id into a GroupContact with nickname, public id and user id. Ids no
	 * longer found in friendManager are skipped. removedUserIdList is accepted but never read.
	 */
	public void collectSelectedContacts(Vector<GroupContact> contactList,long[] removedUserIdList) {
		if (null != selectedUserIds&&selectedUserIds.size()>0) {
			for (int i = 0; i < selectedUserIds.size(); i++) {
				long tmp = selectedUserIds.get(i);
				Friend f = friendManager.getFriend(tmp);
				if (null != f) {
					GroupContact tmpC = new GroupContact();
					tmpC.displayName = f.nickName;
					tmpC.publicUserId = f.kID;
					tmpC.userID = f.userId;
					contactList.add(tmpC);
				}
			}
		}
	}

	public final int loadFriendItems(int counter) {
		// Reads the circle id from the intent, defaulting to 0, and looks up its group info;
		// groupInfo stays null when no circle matches.
		candidateFriends = new FriendManager();
		circleId = this.getIntent().getLongExtra("circleId", 0);
		groupInfo = findGroupInfo(circleId);
		AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
		if (null != friendManager) {
			for (Friend f : friendManager) {
				// A friend is kept only when deleteFriendKey returns true for its user id.
				if (f != null && aesRsaCrypto.deleteFriendKey(f.userId)) {
					candidateFriends.add(f);
				}
			}
		}
		// drop friends that are already members of this circle
		List<ContactInfo> contactInfoList = CircleMemberDao.listMembers(circleId,this);
		// Each stored member is checked against every candidate, and any candidate whose userId
		// equals the member's publicUserId is removed. The iterator's remove is used so the list
		// can change while it is being walked.
		for(ContactInfo c:contactInfoList){
			Iterator<Friend> iterator=candidateFriends.iterator();
			while(iterator.hasNext()){
				Friend candidateFriend=iterator.next();
				if(candidateFriend.userId==c.publicUserId){
					iterator.remove();
				}
			}
		}
		int index = counter;
		for (Friend f : candidateFriends) {
			if (f != null) {
				MemberItem mitem = new MemberItem();
				mitem.id = index++;
				mitem.friend = f;
				mitem.type = 1;
				listItems.add(mitem);
			}
		}
		counter = index;
		return counter;
	}

	private SearchTask searchTask;

	public final void filterMembers(String key) {
		// A search still running is cancelled: its result would replace the list shown now.
		if (searchTask != null) {
			// cancel(false) lets a background search that has already started run to its end, but
			// AsyncTask then calls onCancelled instead of onPostExecute, so a stale result is
			// never shown.
			searchTask.cancel(false);
		}
		if (DateTextUtil.isEmpty(key)) {
			// An empty key restores the full list straight away, with no background task.
			memberAdapter.updateItems(listItems, firstSectionSize, secondSectionSize, alphabeticBar);
		} else {
			searchTask = new SearchTask();
			searchTask.execute(key);
		}
	}

	public final void inviteNonFriends(String message) {
		// Gathers every number of every checked contact, so a contact with two numbers gets two
		// messages. The text comes from the invite template with the given message put into it.
		ArrayList<MemberItem> selectedList = memberAdapter.getCheckedSelectionItems();
		if (selectedList != null && !selectedList.isEmpty()) {
			List<String> numbers = new ArrayList<>();
			for (MemberItem item : selectedList) {
				if (item != null) {
					List<ContactPhone> phones = item.contact.numbers;
					if (phones != null && !phones.isEmpty()) {
						for (ContactPhone p : phones) {
							if (p != null)
								numbers.add(p.number);
						}
					}
				}
			}
			PhoneCallUtil.sendGroupSms(this, numbers, String.format(getResources()
					.getString(R.string.invite_message_content), message));
		}
	}

	// Accessors and actions the screen's handler, watchers and runnables use.

	public static MemberListAdapter getAdapter(GroupAddMemberActivity activity) {
		return activity.memberAdapter;
	}

	public static ArrayList<MemberItem> getListItems(GroupAddMemberActivity activity) {
		return activity.listItems;
	}

	public static QuickAlphabeticBar getAlphabeticBar(GroupAddMemberActivity activity) {
		return activity.alphabeticBar;
	}

	public static ImageView getSearchCancelButton(GroupAddMemberActivity activity) {
		return activity.searchCancelButton;
	}

	public static EditText getSearchEdit(GroupAddMemberActivity activity) {
		return activity.searchEdit;
	}

	public static LinearLayout getSearchHintLayout(GroupAddMemberActivity activity) {
		return activity.searchHintLayout;
	}

	public static ImageView getSearchIcon(GroupAddMemberActivity activity) {
		return activity.searchIcon;
	}

	public static Handler getHandler(GroupAddMemberActivity activity) {
		return activity.handler;
	}

	public static long getCircleId(GroupAddMemberActivity activity) {
		return activity.circleId;
	}

	public static ChatGroup2 getGroupInfo(GroupAddMemberActivity activity) {
		return activity.groupInfo;
	}

	public static ChatGroupList getGroupInfoList(GroupAddMemberActivity activity) {
		return activity.groupInfoList;
	}

	public static List<Long> getSelectedUserIds(GroupAddMemberActivity activity) {
		return activity.selectedUserIds;
	}

	public static LoadingDialog getProgressDialog(GroupAddMemberActivity activity) {
		return activity.progressDialog;
	}

	public static long[] getUpdatedUserIds(GroupAddMemberActivity activity) {
		return activity.updatedUserIds;
	}

	/**
	 * Stores the ids on the activity and returns the same array.
	 */
	public static long[] setUpdatedUserIds(GroupAddMemberActivity activity, long[] ids) {
		return activity.updatedUserIds = ids;
	}

	public static long[] getInitialUserIds(GroupAddMemberActivity activity) {
		return activity.initialUserIds;
	}

	/** The circle's member ids as read back from storage. */
	public static long[] setGroupInfoList(GroupAddMemberActivity activity, long[] memberIds) {
		return activity.initialUserIds = memberIds;
	}

	public static void dismissProgressDialog(GroupAddMemberActivity activity, LoadingDialog dialog) {
		activity.hideDialog(dialog);
	}

	public static void startRefresh(GroupAddMemberActivity activity) {
		activity.startRefreshThread();
	}

	public static void startInvite(GroupAddMemberActivity activity, String inviteLink) {
		activity.inviteNonFriends(inviteLink);
	}

	public static void reloadItems(GroupAddMemberActivity activity) {
		activity.reloadData();
	}

	public static void applyFilter(GroupAddMemberActivity activity, String key) {
		activity.filterMembers(key);
	}

	public final void hideDialog(LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Filters listItems off the main thread. sectionSizes is written in doInBackground and read in
	 * onPostExecute, and AsyncTask makes the write visible to the main thread.
	 */
	private class SearchTask extends AsyncTask<String, Void, ArrayList<MemberItem>> {
		public int[] sectionSizes;

		@Override
		public ArrayList<MemberItem> doInBackground(String... strings) {
			ArrayList<MemberItem> filteredList = new ArrayList<>();
			if (strings[0] == null || strings[0].equals("")) {
				filteredList.addAll(listItems);
				sectionSizes= new int[2];
				sectionSizes[0] = firstSectionSize;
				sectionSizes[1] = secondSectionSize;
			} else {
				// filterContacts fills filteredList and returns its two section lengths, which the
				// adapter needs to place the section breaks.
				sectionSizes = ContactSearch.filterContacts(filteredList, strings[0], listItems);
			}
			return filteredList;
		}
		@Override
		public void onPostExecute(ArrayList<MemberItem> filteredList) {
			memberAdapter.updateItems(filteredList, sectionSizes[0], sectionSizes[1], alphabeticBar);
		}
	}

	public final ChatGroup2 findGroupInfo(long circleId) {
		ChatGroup2 info = null;
		// Scans every group and does not stop at the first match, so if two groups share the
		// circle id, the last one wins. Returns null when none match.
		for (int i = 0; i < groupInfoList.size(); i++) {
			if (circleId == groupInfoList.get(i).circleId) {
				info = groupInfoList.get(i);
			}
		}
		return info;
	}
}
