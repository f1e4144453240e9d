/*
 * Lets the user pick friends and phone contacts to add to the circle named by the "circleId"
 * extra, and invite other contacts by SMS. initData builds one flat list of entries in three
 * sections: friends not yet in the circle, phone contacts with numbers, and invite candidates. It
 * hands that list and the first two section sizes to MemberListAdapter. Typing in the search
 * header filters the list on a background task. The done button sends a member update for checked
 * friends, and when other entries are also checked it runs an invite task on a new thread that
 * reports back through handler.
 */
package ws.cysano.im.ui.group;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.List;
import java.util.Vector;

import app.core.base.broadcast.BoardcastConstant;
import app.telvivex.db.CircleMemberDao;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.crypto.AesRsaCrypto;
import app.group.CircleCacheUpdater;
import app.group.ContactInfo;
import app.group.GroupManager;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.group.callbacks.GroupAddRecommendReceiver;
import app.group.callbacks.GroupAddRecommendSearchWatcher;
import app.group.callbacks.GroupSearchFocusListener;
import app.group.callbacks.InviteContactHandler;
import app.group.callbacks.InviteContactTask;
import app.contacts.picker.MemberListAdapter;
import app.contacts.picker.MemberListAdapter.MemberItem;
import app.contacts.picker.MemberListAdapter.MemberSelectionCallback;
import app.contact.search.ContactSearch;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class GroupAddRecommendActivity extends BaseActivity implements View.OnClickListener, MemberSelectionCallback {
	public Button backButton;
	public Button doneButton;
	public QuickAlphabeticBar alphabeticBar;
	public RelativeLayout noFriendLayout;
	public View searchHeaderView;
	public LinearLayout searchHintLayout; // 搜索显示隐藏的中间提示布局
	public EditText searchEditText; // 搜索好友编辑框
	public ImageView searchIconView; // 搜索放大镜
	public ImageView searchCancelView; // 取消搜索

	public ListView listView;
	public AppState dataManager;
	public FriendManager friendManager;
	public ChatGroupList circleList;
	public ChatGroup2 circleInfo;

	public ImageView unselectContactView;
	public RelativeLayout selectContactTip;

	public Vector<GroupContact> selectedContacts;

	public MemberListAdapter adapter;

	/**
	 * Size of the friend section at the front of entries. groupEntryCount is the size of the
	 * phone-contact section after it, and the adapter and unfiltered searches use both counts to
	 * split the list into sections.
	 */
	public int friendCount;
	public int groupEntryCount;
	public long circleId;
	/**
	 * Item type for invite candidates; friend items use 1 and phone-contact items use groupType.
	 */
	public final int recommendType = 3;
	public final int groupType = 2;

	/**
	 * Refilled from the adapter's checked friend items by collectSelectedUserIds on each done
	 * click.
	 */
	public List<Long> selectedUserIds = null;

	public MyClientInstCallback instCallback;
	public LoadingDialog progressDialog;

	public Jucore jucore;

	public FriendManager recommendFriends;

	/**
	 * store all data, including 1. friends name list showed on friends part 2.
	 * individual contacts associate info and invite button displayed on contact
	 * part
	 */
	public ArrayList<MemberItem> entries = new ArrayList<MemberItem>();

	/**
	 * Id given to the first entry; ids then run on without gaps across all three sections.
	 */
	public final int baseCount = 0;

	/**
	 * Listens for the delete-circle broadcast; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	public BroadcastReceiver refreshReceiver = new GroupAddRecommendReceiver(this);

	public final void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter(BoardcastConstant.actionDeleteCircle);
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_add_member);

		// Views must exist first, because initData sets the adapter on listView and may hide
		// doneButton and alphabeticBar.
		initViews();
		initData();
		registerRefreshReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the adapter's loaders and closes a loading dialog still showing, so neither
		// outlives the screen.
		adapter.releaseLoaders();
		dismissDialog(progressDialog);
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume: the client callback, search watcher and adapter loading are off while
		// the screen is not in the foreground.
		jucore.unRegistInstCallback();
		searchEditText.removeTextChangedListener(searchWatcher);
		adapter.pauseLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		alphabeticBar.init(this);
		alphabeticBar.setListView(listView);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		searchEditText.addTextChangedListener(searchWatcher);
		instCallback.registHandler(handler);
		jucore.registInstCallback(instCallback);
		adapter.resumeLoading();
	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.group_add_member_back_button);
		backButton.setOnClickListener(this);
		doneButton = (Button) findViewById(R.id.group_add_member_done_btn);
		doneButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.group_add_member_listView);
		noFriendLayout = (RelativeLayout) findViewById(R.id.group_add_member_no_friend);

		progressDialog = new LoadingDialog(this);

		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);

		searchHeaderView = getLayoutInflater().inflate(R.layout.dial_contact_friend_head_search, null);
		searchEditText = (EditText) searchHeaderView.findViewById(R.id.contacts_search_edittext);
		searchCancelView = (ImageView) searchHeaderView.findViewById(R.id.contacts_search_cancel_btn);
		searchCancelView.setOnClickListener(this);
		// The search box is a list header, so it scrolls with the rows; it is added here, before
		// initData sets the adapter.
		listView.addHeaderView(searchHeaderView);

		searchHintLayout = (LinearLayout) searchHeaderView.findViewById(R.id.search_middle_hint_ll);
		searchIconView = (ImageView) searchHeaderView.findViewById(R.id.messages_search_imageview);
		searchEditText.setHint("");
		searchEditText.setOnFocusChangeListener(new GroupSearchFocusListener(this));
		selectContactTip = (RelativeLayout) findViewById(R.id.select_contact_tip);

		unselectContactView = (ImageView) findViewById(R.id.unselect_contact_imgview);
		unselectContactView.setOnClickListener(this);
	}

	public final void initData() {
		dataManager = AppState.getInstance(this);
		friendManager = dataManager.getFriends();
		circleList = dataManager.getFriendRelations();
		selectedUserIds = new ArrayList<Long>();
		jucore = Jucore.getInstance();
		instCallback = new MyClientInstCallback(this);

		recommendFriends = new FriendManager();

		Intent intent = getIntent();
		// Without the extra the id is 0, and findCircleById then looks for a circle with id 0.
		circleId = intent.getLongExtra("circleId", 0);
		final String fromActivityStr = intent.getStringExtra("from");
		if (fromActivityStr != null) {
			if (fromActivityStr.equals("FriendActivity")) {

			}
		}

		circleInfo = findCircleById(circleId);

		/** init all entries: friends, contacts and contacts to invite */
		int cursor = baseCount;
		// Example: with 4 eligible friends, ids 0 to 3 go to friends and the returned cursor is 4.
		cursor = addFriendEntries(baseCount);
		friendCount = entries.size();

		// Continuing the example, 3 phone contacts with numbers take ids 4 to 6, so
		// groupEntryCount is 7 - 4 = 3, and invite candidates start at id 7.
		cursor = addGroupEntries(cursor);
		groupEntryCount = entries.size() - friendCount;

		cursor = addRecommendEntries(cursor);

		adapter = new MemberListAdapter(getApplicationContext(), entries, friendCount, groupEntryCount, alphabeticBar);
		adapter.setCallback(this);
		listView.setAdapter(adapter);

		// With no entries in any section, the screen shows the empty layout and hides the done
		// button and index bar.
		if (entries.isEmpty()) {
			noFriendLayout.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
			alphabeticBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.unselect_contact_imgview:
			// Clears all checks and hides the tip, then removes the bottom margin that
			// onSelectionCleared added.
			adapter.resetSelection();
			selectContactTip.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			layoutParams.bottomMargin = 0;
			listView.setLayoutParams(layoutParams);
			break;
		case R.id.group_add_member_back_button:
			finish();
			break;
		case R.id.contacts_search_cancel_btn:
			searchEditText.setText("");
			break;
		case R.id.group_add_member_done_btn:
			// Collects checked friends first, because collectSelectedContacts reads
			// selectedUserIds.
			collectSelectedUserIds();

			selectedContacts = new Vector<GroupContact>();
			long[] callnum = new long[0];
			this.collectSelectedContacts(selectedContacts, callnum);
			if (selectedContacts.size() > 0) {
				// Sends a member update only when at least one checked friend could be resolved,
				// then refreshes the cache for the circle's creator.
				GroupManager.sendMembersUpdate(selectedUserIds, circleInfo.creatorId, circleInfo.circleId, this);
				CircleCacheUpdater.update(circleInfo.creatorId);
			}

			int total = adapter.getCheckedTotal();
			// Checked entries beyond the resolved friends need an invite. Example: 5 checked, 2
			// friends resolved, 3 left, so the dialog shows and the invite task starts; with 0
			// left the screen just closes.
			if (total - selectedContacts.size() > 0) {
				progressDialog.show();
				startInviteTask();
			} else {
				finish();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds the friend section and returns the next free id. A friend becomes a candidate only
	 * when deleteFriendKey returns true for its userId, and candidates already listed as circle
	 * members are then dropped.
	 */
	public final int addFriendEntries(int cursor) {

		AesRsaCrypto aesRsaCrypto = new AesRsaCrypto();
		if (friendManager != null) {
			for (Friend friend : friendManager) {
				if (friend != null) {
					if (aesRsaCrypto.deleteFriendKey(friend.userId)) {
						recommendFriends.add(friend);
					}
				}
			}
		}

		// drop friends that are already members of the circle
		List<ContactInfo> circleMemberList = CircleMemberDao.listMembers(circleId, this);
		// Every member is compared with every remaining candidate, and iterator.remove deletes
		// matches without breaking the loop.
		for (ContactInfo contactInfo : circleMemberList) {
			Iterator<Friend> iterator = recommendFriends.iterator();
			while (iterator.hasNext()) {
				Friend friend = iterator.next();
				if (friend.userId == contactInfo.publicUserId) {
					iterator.remove();
				}
			}
		}

		for (Friend friend : recommendFriends) {
			if (friend != null) {
				MemberItem item = new MemberItem();
				item.id = cursor++;
				item.friend = friend;
				item.type = 1;

				entries.add(item);
			}
		}
		return cursor;
	}

	/**
	 * Adds phone contacts in Contact's natural order and returns the next free id. Contacts with a
	 * null or empty number list are skipped.
	 */
	public final int addGroupEntries(int cursor) {
		List<Contact> contactList = dataManager.getPhoneNumbers();
		if (contactList != null && !contactList.isEmpty()) {
			Collections.sort(contactList);
			for (Contact contact : contactList) {
				if (contact != null) {
					List<ContactPhone> numbers = contact.numbers;
					if (numbers != null && !numbers.isEmpty()) {
						MemberItem item = new MemberItem();
						item.id = cursor++;
						item.contact = contact;
						item.type = groupType;
						entries.add(item);
					}
				}
			}
		}
		return cursor;
	}

	/**
	 * Adds the invite candidates in sorted order and returns the next free id. A null or empty
	 * list adds nothing.
	 */
	public final int addRecommendEntries(int cursor) {
		ArrayList<Contact> recommendList = SystemContactsAccess.getPhoneInviteDataByContact(getApplicationContext());
		if (recommendList != null && !recommendList.isEmpty()) {
			Collections.sort(recommendList);
			for (Contact contact : recommendList) {
				MemberItem item = new MemberItem();
				item.id = cursor++;
				item.contact = contact;
				item.type = recommendType;
				entries.add(item);
			}
		}
		return cursor;
	}

	@Override
	public void onSelectionCleared() {
		selectContactTip.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.space_73);
		listView.setLayoutParams(layoutParams);
	}

	@Override
	public void onSelectionReduced() {
		selectContactTip.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		layoutParams.bottomMargin = 0;
		listView.setLayoutParams(layoutParams);
	}

	/**
	 * Turns each selected user id into a GroupContact from the friend's nickname, kID and userId.
	 * Ids not found in friendManager are skipped, so the result can be shorter than
	 * selectedUserIds.
	 */
	public void collectSelectedContacts(Vector<GroupContact> selectedContacts, long[] callnum) {

		if (selectedUserIds != null && selectedUserIds.size() > 0) {
			for (int i = 0; i < selectedUserIds.size(); i++) {
				long userId = selectedUserIds.get(i);
				Friend friend = friendManager.getFriend(userId);
				if (friend != null) {
					GroupContact contact = new GroupContact();
					contact.displayName = friend.nickName;
					contact.publicUserId = friend.kID;
					contact.userID = friend.userId;
					selectedContacts.add(contact);
				}
			}
		}
	}

	// Accessors and actions the screen's handler, watchers and tasks use.

	public static QuickAlphabeticBar getAlphabeticBar(GroupAddRecommendActivity activity) {
		return activity.alphabeticBar;
	}

	public static ImageView getSearchCancelView(GroupAddRecommendActivity activity) {
		return activity.searchCancelView;
	}

	public static ArrayList<MemberItem> getEntries(GroupAddRecommendActivity activity) {
		return activity.entries;
	}

	public static LinearLayout getSearchHintLayout(GroupAddRecommendActivity activity) {
		return activity.searchHintLayout;
	}

	public static EditText getSearchEditText(GroupAddRecommendActivity activity) {
		return activity.searchEditText;
	}

	public static ImageView getSearchIconView(GroupAddRecommendActivity activity) {
		return activity.searchIconView;
	}

	public static ChatGroup2 getCircleInfo(GroupAddRecommendActivity activity) {
		return activity.circleInfo;
	}

	public static LoadingDialog getProgressDialog(GroupAddRecommendActivity activity) {
		return activity.progressDialog;
	}

	public static Handler getHandler(GroupAddRecommendActivity activity) {
		return activity.handler;
	}

	public static long getCircleId(GroupAddRecommendActivity activity) {
		return activity.circleId;
	}

	public static void dismissDialog(GroupAddRecommendActivity activity, LoadingDialog dialog) {
		activity.dismissDialog(dialog);
	}

	public final void dismissDialog(LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Scans every circle, so when ids repeat the last match wins; returns null when none matches.
	 */
	public final ChatGroup2 findCircleById(long circleId) {
		ChatGroup2 circle = null;
		for (int i = 0; i < circleList.size(); i++) {
			if (circleId == circleList.get(i).circleId) {
				circle = circleList.get(i);
			}
		}
		return circle;
	}

	public final void startInviteTask() {
		// Each call starts a new plain thread that runs the shared backgroundTask.
		new Thread(backgroundTask).start();
	}

	public TextWatcher searchWatcher = new GroupAddRecommendSearchWatcher(this);

	private SearchTask searchTask;

	/**
	 * Entry point for the search watcher. It is called with the current query text.
	 */
	public final void search(String strSearch) {
		// A search still running is cancelled: its result would replace the list shown now.
		if (searchTask != null) {
			searchTask.cancel(false);
		}
		// An empty query restores the full list and section sizes at once, with no background
		// work.
		if (DateTextUtil.isEmpty(strSearch)) {
			adapter.updateItems(entries, friendCount, groupEntryCount, alphabeticBar);
		} else {
			searchTask = new SearchTask();
			searchTask.execute(strSearch);
		}
	}

	/** back thread for search, prevent block UI thread */
	private class SearchTask extends AsyncTask<String, Void, ArrayList<MemberItem>> {
		/**
		 * Section sizes for the result: counts[0] for friends and counts[1] for phone contacts.
		 * They are set in doInBackground and read on the UI thread in onPostExecute.
		 */
		public int[] counts;

		@Override
		public ArrayList<MemberItem> doInBackground(String... params) {
			ArrayList<MemberItem> data = new ArrayList<MemberItem>();
			// ContactSearch.filterContacts fills data with matches from entries and returns the
			// section sizes of that filtered list.
			if (params[0] != null && !params[0].equals("")) {
				counts = ContactSearch.filterContacts(data, params[0], entries);
			} else {
				data.addAll(entries);
				counts = new int[2];
				counts[0] = friendCount;
				counts[1] = groupEntryCount;
			}
			return data;
		}

		@Override
		public void onPostExecute(ArrayList<MemberItem> newData) {
			adapter.updateItems(newData, counts[0], counts[1], alphabeticBar);
		}

	}

	public Runnable backgroundTask = new InviteContactTask(this);

	public Handler handler = new InviteContactHandler(this);

	/**
	 * Texts an invite to every phone number of every checked selection item. Example: two contacts
	 * with 2 and 1 numbers give 3 recipients in one group SMS. Nothing is sent when no item is
	 * checked.
	 */
	public final void sendInvite(String publicUserId) {
		ArrayList<MemberItem> items = adapter.getCheckedSelectionItems();
		if (items != null && !items.isEmpty()) {
			List<String> recipients = new ArrayList<String>();
			for (MemberItem item : items) {
				if (item != null) {
					List<ContactPhone> numberList = item.contact.numbers;
					if (numberList != null && !numberList.isEmpty()) {
						for (ContactPhone number : numberList) {
							if (number != null) {
								recipients.add(number.number);
							}
						}
					}
				}
			}
			// publicUserId fills the placeholder in the invite message string resource.
			String message = String.format(getResources().getString(R.string.invite_message_content), publicUserId);
			PhoneCallUtil.sendGroupSms(this, recipients, message);
		}
	}

	/**
	 * Clears the list first so repeated done clicks do not pile up ids, then adds the userId of
	 * each checked friend item.
	 */
	public final void collectSelectedUserIds() {
		selectedUserIds.clear();
		ArrayList<MemberItem> selectedItems = adapter.getCheckedHeaderItems();

		if (selectedItems != null && !selectedItems.isEmpty()) {
			for (MemberItem selectedItem : selectedItems) {
				if (selectedItem != null) {
					selectedUserIds.add(selectedItem.friend.userId);
				}
			}
		}
	}

}
