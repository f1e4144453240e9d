/*
 * Lets the user pick friends, and in a phone-number mode also device contacts, and then opens a
 * chat with them, reuses or creates a group, hands the choice back to a calling share screen, or
 * forwards a list of pending messages to them. onCreate calls initViews, then initData, which
 * reads the intent extras, builds friendList without the preselected ids, picks the list mode
 * through initSearchMode and installs one of two adapters. Search text from either field goes
 * through the shared watcher to filterFriends, which filters on a background AsyncTask that drops
 * its result if searchText has been cleared in the meantime. The Done button routes on the
 * caller's from value: single-friend chat, group match or creation, share result, or message
 * forwarding. Forwarding stores each message again under a new message id, then uploads or sends
 * it.
 */
package ws.cysano.im.ui.friends;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.GroupManager;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.telvivex.CallEndHelper;
import app.contact.data.Contact;
import app.contact.data.SystemContactsAccess;
import app.crypto.AesRsaCrypto;
import app.group.session.ChatGroup2;
import app.group.session.FriendManager;
import app.group.session.GroupCreator;
import app.core.base.service.message.send.MessageSendTask;
import app.guide.ConsentText;
import app.photo.FileUtil;
import app.chat.crypto.ChatFilePaths;
import app.ui.country.ChatActionSender;
import app.ui.country.PhoneNumbers;
import app.core.base.ui.chat.sync.GroupMessageSync;
import app.chat.listener.AesKeyMessageSender;
import app.chat.listener.UploadTaskFactory;
import app.contacts.picker.SmsInviteAdapter;
import app.ui.dialog2.CustomDialog;
import app.friend.listeners.ChooseFriendScrollListener2;
import app.friend.listeners.ChooseFriendSearchWatcher2;
import app.friend.listeners.ContactSelectCallback;
import app.friend.listeners.GroupCreateResultListener;
import app.friend.listeners.GroupCreateToChatListener;
import app.friend.listeners.GroupSelectClickListener;
import app.friend.listeners.TelviVexManageClickListener;
import app.friend.listeners.TelviVexSelectClickListener;
import app.choose.list.ChooseFriendAdapter;
import app.choose.list.ChooseItem;
import app.base.core.ui.choose.search.ContactSearcher;
import app.util.ClickGuard;
import app.util.CompatStringUtil;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.ImagePathUtil;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PSTNPhoneNumber;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.albums.ShareActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.note.NewNoteActivity;
import ws.cysano.im.ui.private_document.SyveViaShareActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Serves as its own click and touch listener: onClick handles every button of the screen, and
 * onTouch declines every touch so the views keep their normal handling.
 */
public class ChooseFriendActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Name of the calling screen, from the "from" extra. Null means a plain new-chat pick; the
	 * other values choose a Done branch in onClick and a result branch in onActivityResult.
	 */
	public String from;
	/**
	 * Only the exact value "fromMessageSetting" matters: it keeps the group header out of the
	 * list, forces the contact-list mode and ties the Done button to the friend count.
	 */
	public String fromMessageSetting;
	/**
	 * Own number that the number picker returns under "phone_number" for request code 2. It is
	 * parsed as the owner id of phone chats.
	 */
	public String phoneNumber;
	/**
	 * The from value that makes Done and group results forward the pending messages instead of
	 * opening a chat.
	 */
	private static final String TARGET_ACTIVITY = "ChatListViewActivity";
	/**
	 * When true, the "id" extra names a sender (a user for groupType 0, a circle for 2) whose
	 * members become preselected.
	 */
	public boolean senderPart;
	/**
	 * Ids gathered in senderPart mode before they are copied into preselectedIds.
	 */
	public Set<Long> senderIds = new HashSet<Long>();
	public long senderUserId;
	/**
	 * Ids that cannot be checked: initData and SearchFriendsTask remove them from the visible
	 * friends, and collectSelectedIds adds them back into selectedIds on Done.
	 */
	public Set<Long> preselectedIds = new HashSet<Long>();
	public Button backButton;
	public Button doneButton;
	public EditText searchEditText;
	public EditText headerSearchEditText;
	public RelativeLayout headerSearchLayout;
	public RelativeLayout searchBarLayout;
	public ImageView clearButton;
	public ListView listView;
	public RelativeLayout rootLayout;
	public View headerView;
	/**
	 * Friends shown for selection: non-null friends from friendManager that pass
	 * crypto.deleteFriendKey, minus preselectedIds. collectSelectedIds walks this list.
	 */
	public FriendManager friendList;
	/**
	 * Adapter for the combined friend/contact list. It exists only when showFriends is true;
	 * contactAdapter is used otherwise.
	 */
	public ChooseFriendAdapter searchAdapter;
	/**
	 * One watcher instance is attached to both search fields, so typing in either one ends in
	 * filterFriends.
	 */
	public TextWatcher searchWatcher = new ChooseFriendSearchWatcher2(this);
	/**
	 * Checked friends plus preselected ids. It is created at the end of initData and refilled by
	 * collectSelectedIds on every Done press.
	 */
	public List<Long> selectedIds;

	/**
	 * Only the friends checked in the list, without the preselected ids. The forwarding branch of
	 * onClick uses this list.
	 */
	public ArrayList<Long> selectedUserIds;
	public ArrayList<AlbumData> albumDatas;

	public QuickAlphabeticBar alphabeticBar;
	/**
	 * Result of the last SearchFriendsTask run; each run replaces it.
	 */
	public FriendManager filteredFriends;
	/**
	 * Every friend of the account. getFriendsByIds looks ids up here, so preselected friends still
	 * resolve.
	 */
	public FriendManager friendManager;
	public AppState appContext;

	/**
	 * Phone-number entries for the current user, loaded in initSearchMode. Their count becomes
	 * phoneCount in friends mode.
	 */
	public ArrayList<PhoneBean> phoneBeans;
	public SmsInviteAdapter contactAdapter;
	/**
	 * The "groupType" extra, -1 when absent. In senderPart mode 0 and 2 pick how "id" is read; 10
	 * forces friends mode.
	 */
	public int groupType;
	/**
	 * Messages to forward, read from "msgList" only when from is set. sendMessagesToGroup and
	 * sendMessagesToPhone rewrite these same objects.
	 */
	public ArrayList<ChatGroupMessage> messages;

	public RelativeLayout groupHeadLayout;
	/**
	 * Latest text handed to filterFriends. The search tasks' onPostExecute drops its result when
	 * this is empty.
	 */
	public String searchText;
	/**
	 * Current user id from AppState. It is passed to every table call and, as a string, to
	 * TelviVexTableOperation.
	 */
	public int authority;
	public AesKeyMessageSender inviteSender = new AesKeyMessageSender();
	/**
	 * From "isNeedContactsInForwardView". When true, the list also gets contact rows and the
	 * adapter's selected position is set to phoneCount.
	 */
	public boolean needContacts;
	/**
	 * Number of friend rows at the head of listItems. groupCount is the number of rows added by
	 * appendSavedGroups.
	 */
	public int friendCount = 0;
	public int groupCount = 0;
	/**
	 * Stays 0 unless friends mode loads phoneBeans. A typed number with phoneCount 0 shows the buy
	 * tip instead of the number picker.
	 */
	public int phoneCount;
	/**
	 * Digits typed into the header search, kept until the number picker returns on request 2.
	 */
	public String targetPhone;

	/**
	 * Unfiltered rows, in this order: friends (type 1), saved contacts (type 2), system contacts
	 * (type 3). An empty search restores it.
	 */
	public ArrayList<ChooseItem.ContactItem> listItems = new ArrayList<ChooseItem.ContactItem>();

	/**
	 * False gives the plain friend list with the top search bar. True gives the combined list with
	 * the header search and the alphabet bar. initSearchMode sets it.
	 */
	public boolean showFriends = false;

	/**
	 * 加载联系人列表和群列表
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, which adds the header and sets adapters on the views
		// it finds. Both visibility updates read showFriends and friendList, which initData sets.
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_friend);
		initViews();
		initData();
		updateSearchVisibility();
		updateDoneButtonVisibility();
		requestPermission("ChooseFriendActivity", "contact", true,
				new String[] { Manifest.permission.READ_CONTACTS },
				new ContactSelectCallback(this));
	}

	/**
	 * The alphabet bar is bound to listView again on every resume in friends mode, and image
	 * loading resumes with it. In the other mode the bar is hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (showFriends) {
			searchAdapter.resumeImageLoading();
			alphabeticBar.init(this);
			alphabeticBar.setListView(listView);
			// getHeight returns 0 until the bar has been laid out, so on the first resume the bar
			// is passed 0.
			alphabeticBar.setHight(alphabeticBar.getHeight());
			alphabeticBar.setVisibility(View.VISIBLE);

		} else {
			alphabeticBar.setVisibility(View.GONE);
		}

	}

	// Rebuilds the combined friend/contact list, e.g. once contacts became readable.
	public final void reloadSearchList() {
		// listItems is cleared first because buildSearchList only appends; without the clear every
		// reload would duplicate every row. A new adapter takes the fresh friendCount and
		// groupCount.
		if (showFriends) {
			listItems.clear();
			buildSearchList();
			searchAdapter = new ChooseFriendAdapter(this, listItems,
					friendCount, groupCount, friendList, alphabeticBar);
			listView.setAdapter(searchAdapter);
			if (needContacts) {
				// Same selection step as in initData.
				searchAdapter.setSelectedPosition(phoneCount);
			}
		}
	}

	// Accessors and actions the screen's watchers and listeners use.

	public static String getFrom(ChooseFriendActivity activity) {
		// These static helpers only forward to fields and methods of the given activity.
		return activity.from;
	}

	public static ArrayList<AlbumData> getAlbumDatas(ChooseFriendActivity activity) {
		return activity.albumDatas;
	}

	public static RelativeLayout getGroupHeadLayout(ChooseFriendActivity activity) {
		return activity.groupHeadLayout;
	}

	public static void updateGroupHead(ChooseFriendActivity activity) {
		activity.updateGroupHeadVisibility();
	}

	public static void filterFriendsFor(ChooseFriendActivity activity, String text) {
		activity.filterFriends(text);
	}

	public static void refreshAdapterFor(ChooseFriendActivity activity) {
		activity.reloadSearchList();
	}

	/**
	 * Only one search field is visible at a time: the list header field in friends mode, the top
	 * bar otherwise.
	 */
	public final void updateSearchVisibility() {
		if (showFriends) {
			headerSearchLayout.setVisibility(View.VISIBLE);
			searchBarLayout.setVisibility(View.GONE);
		} else {
			headerSearchLayout.setVisibility(View.GONE);
			searchBarLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the group entry only if at least one loaded group is non-null with a non-empty title.
	 * Example: [null, untitled, "Work"] counts 1, so the entry is shown. A null load leaves the
	 * visibility as it was.
	 */
	public final void updateGroupHeadVisibility() {
		ArrayList<ChatGroup2> gs = GroupManager.loadGroups(this);

		if (gs != null) {
			int count = 0;
			for (ChatGroup2 g : gs) {
				if (g == null || DateTextUtil.isEmpty(g.title)) {
					continue;
				}
				count++;
			}
			if (count > 0) {
				groupHeadLayout.setVisibility(View.VISIBLE);
			} else {
				groupHeadLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so the list still scrolls and the rows still
	 * get their clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent it;
		final int id = v.getId();
		if (id == R.id.messages_choose_back_btn) {
			finish();
		} else if (id == R.id.messages_choose_done_btn) {
			// Taps that ClickGuard.isFastClick reports inside the 1000L window return at once, so
			// a double tap cannot start two chats or two group creations.
			if (ClickGuard.isFastClick(1000L)) {
				return;
			}
			it = new Intent(this, ChatListViewActivity.class);
			// Refreshes selectedIds from the adapter first. getFriendsByIds then drops any id that
			// friendManager does not know.
			collectSelectedIds();

			List<Friend> friends = getFriendsByIds(selectedIds);
			// New-chat mode. One friend opens a one-to-one chat, several reuse a group with
			// exactly the same members or create one, and none falls back to the typed phone
			// number or a warning.
			if (from == null) {
				if (friends.size() == 1) {
					Friend friend = friends.get(0);
					it.putExtra("groupType", 0);
					it.putExtra("groupId", "" + friend.userId);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					finish();
				} else if (friends.size() > 1) {
					// A group matches only if its member count equals the selection size and it
					// contains every selected friend; the first match in list order wins.
					ArrayList<ChatGroup2> groups = GroupManager
							.loadGroupsForMatching(this);
					ChatGroup2 matchedGroup = findMatchingGroup(groups, friends);
					if (matchedGroup != null) {
						// A group whose circle AppState's relations can find opens as groupType 3
						// with the own account as owner; any other match opens as groupType 2.
						if (appContext.getFriendRelations() != null
								&& appContext.getFriendRelations().findByCircleId(
										matchedGroup.circleId) != null) {
							it = new Intent(this, ChatListViewActivity.class);
							it.putExtra("from", false);
							it.putExtra("groupType", 3);
							it.putExtra("groupId", "" + matchedGroup.circleId);
							it.putExtra("groupName", matchedGroup.title);
							it.putExtra("groupOwnerId",
									appContext.getAccount().accountId);

							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						} else {
							it = new Intent(this, ChatListViewActivity.class);
							it.putExtra("groupType", 2);
							it.putExtra("groupId", "" + matchedGroup.circleId);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
						// The screen closes after either match path. When a group must be created
						// it stays open, and GroupCreateToChatListener receives the outcome.
						finish();
					} else {
						GroupCreator creator = new GroupCreator(this);
						creator.createGroup(friends,
								new GroupCreateToChatListener(this));
					}
				} else {
					// Typed text counts as a phone number only when no friend is checked.
					if (!DateTextUtil
							.isEmpty(headerSearchEditText.getText().toString())) {
						searchByPhoneNumber();
					} else {
						// warn user to select at least one friend
						CustomDialog dialog = new CustomDialog(this);
						dialog.setTitle(R.string.warning);
						dialog.showMessageResource(R.string.choose_friend_tip);
						dialog.showSingleButton(R.string.ok, null);
						dialog.show();
					}

				}
			} else if ("ShareActivity".equals(from)
					|| "AlbumCameraActivity".equals(from)
					|| "PasswordDetalisActivity".equals(from)
					|| "NewNoteActivity".equals(from)
					|| "SyveViaShareActivity".equals(from)
					|| "ChatActivity".equals(from)) {

				// Share callers get the pick back as a result intent: groupType 0 plus the user id
				// for one friend, or an intent completed by GroupCreateResultListener after a
				// group is created for several.
				Intent intent = new Intent(this, ShareActivity.class);
				if (friends.size() == 1) {
					Friend friend = friends.get(0);
					intent.putExtra("groupType", 0);
					intent.putExtra("groupId", "" + friend.userId);
					// A chat caller is not answered with a result; the chat opens directly with
					// albumType "5" and the album items passed in as "datas".
					if ("ChatActivity".equals(from)) {
						intent.setClass(this, ChatListViewActivity.class);
						intent.putExtra("albumType", "5");
						intent.putParcelableArrayListExtra("datas", albumDatas);
						startActivity(intent);
						finish();
					} else {
						setResult(RESULT_OK, intent);
						finish();
					}
				} else if (friends.size() > 1) {
					GroupCreator creator = new GroupCreator(this);
					creator.createGroup(friends, new GroupCreateResultListener(
							this, intent));
				} else {
					// warn user to select at least one friend
					CustomDialog dialog = new CustomDialog(this);
					dialog.setTitle(R.string.warning);
					dialog.showMessageResource(R.string.choose_friend_tip);
					dialog.showSingleButton(R.string.ok, null);
					dialog.show();
				}
			} else if (TARGET_ACTIVITY.equals(from)) {
				// Forwarding uses selectedUserIds, so preselected ids are never forwarded to. Each
				// friend gets the messages in a separate one-to-one chat before the screen closes.
				List<Friend> list = getFriendsByIds(selectedUserIds);
				if (list.size() > 0) {
					sendMessagesToFriends(list);
					finish();
				} else {
					if (!DateTextUtil
							.isEmpty(headerSearchEditText.getText().toString())) {
						searchByPhoneNumber();
					} else {
						// warn user to select at least one friend
						CustomDialog dialog = new CustomDialog(this);
						dialog.setTitle(R.string.warning);
						dialog.showMessageResource(R.string.choose_friend_tip);
						dialog.showSingleButton(R.string.ok, null);
						dialog.show();
					}
				}
			}
		} else if (id == R.id.messages_choose_clear_btn) {
			// setText fires searchWatcher, so clearing the field also resets the list through
			// filterFriends.
			searchEditText.setText("");
		} else if (id == R.id.invite_friend_button) {
			it = new Intent();
			it.setClass(this, AddFriendActivity.class);
			startActivity(it);

		} else if (id == R.id.virtual_number_sms_btn) {
			// Opens the number manager, subject to the checks in openTelviVexManager.
			openTelviVexManager();

		}
	}

	public final void openTelviVexManager() {
		AppState appContext = AppState.getInstance();
		// The local appContext hides the field. The manager opens only when isBusy is true and
		// TelviVexUtils.isFeatureDisabled returns false; when isBusy is false the network error
		// dialog is shown instead.
		if (appContext.isBusy) {
			if (TelviVexUtils.isFeatureDisabled(this)) {
				return;
			}
			startActivity(new Intent(this, PrivatePhoneNumberManagerActivity.class));
		} else {
			CustomDialog netErrorDialog = new CustomDialog(this);
			netErrorDialog.setTitle(R.string.net_error_title);
			netErrorDialog.showMessageResource(R.string.net_error2);
			netErrorDialog.showSingleButton(R.string.ok, null);
			netErrorDialog.show();
		}
	}

	// Gathers the checked friends plus the preselected ids.
	public final void collectSelectedIds() {
		// Both lists are cleared because Done can be pressed again after a warning dialog.
		// Example: friendList {5, 7}, selection {5: true, 7: false}, preselected {9} gives
		// selectedIds [5, 9] and selectedUserIds [5].
		selectedIds.clear();
		selectedUserIds.clear();
		// The selection map comes from whichever adapter the mode created. A missing or false
		// entry means the friend is unchecked.
		HashMap<Long, Boolean> selection = showFriends ? searchAdapter
				.getSelectionMap() : contactAdapter.getSelectionMap();
		for (int i = 0; i < friendList.size(); i++) {
			long userId = friendList.get(i).userId;
			Boolean selected = selection.get(userId);
			if (selected != null && selected) {
				selectedIds.add(userId);
				selectedUserIds.add(userId);
			}
		}
		// Preselected ids go only into selectedIds, after the checked ones.
		if (!preselectedIds.isEmpty()) {
			selectedIds.addAll(preselectedIds);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns a chosen group as "to", "groupId" and "groupName". Every RESULT_OK for
		// it ends with finish, whether or not a branch matched.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Intent extData = data;
				String to = extData.getStringExtra("to");
				String groupId = extData.getStringExtra("groupId");
				String groupName = extData.getStringExtra("groupName");
				/** 选择发送文件页面相关设置 */
				if (to != null
						&& (to.equals("ShareActivity")
								|| to.equals("AlbumCameraActivity")
								|| to.equals("PasswordDetalisActivity")
								|| to.equals("ChatActivity"))) {
					Intent intent = new Intent(this, ShareActivity.class);
					intent.putExtra("groupType", 3);
					intent.putExtra("groupId", groupId);
					intent.putExtra("groupName", groupName);
					setResult(RESULT_OK, intent);
				} else if (to != null && to.equals("NewNoteActivity")) {
					Intent intent = new Intent(this, NewNoteActivity.class);
					intent.putExtra("groupType", 3);
					intent.putExtra("groupId", groupId);
					intent.putExtra("groupName", groupName);
					setResult(RESULT_OK, intent);
				} else if (to != null && from.equals(TARGET_ACTIVITY)) {
					// This branch tests from, not to: on a forwarding screen any non-null to that
					// missed the earlier cases sends the messages to groupId, parsed as a long, as
					// groupType 3.
					sendToGroupChat(Long.parseLong(groupId));
				} else if (to != null && to.equals("SyveViaShareActivity")) {
					Intent intent = new Intent(this, SyveViaShareActivity.class);
					intent.putExtra("groupType", 3);
					intent.putExtra("groupId", groupId);
					intent.putExtra("groupName", groupName);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		} else if (requestCode == 2 && RESULT_OK == resultCode) {
			// Request 2 is the number picker started by searchByPhoneNumber or another path;
			// phoneNumber is the own number the user chose to send from.
			phoneNumber = data.getStringExtra("phone_number");
			Contact contact = searchAdapter.getSelectedGroup();
			// Forwarding to a phone: a selected contact's first number must pass isLocalNumber and
			// is normalized strictly. Without a contact, the typed targetPhone is normalized
			// loosely. Both become a long recipient and go out as groupType 10.
			if (TARGET_ACTIVITY.equals(from)) {
				if (contact != null && !DateTextUtil.isEmpty(phoneNumber)) {
					if (!PhoneNumbers.isLocalNumber(contact.numbers.get(0).number)) {
						showContactPhoneError();
						return;
					}
					String normalizedPhone = PhoneNumbers.normalizeNumber(contact.numbers.get(0).number);
					long targetId = 0;
					// A number that does not parse as a long closes the screen without sending
					// anything.
					try {
						targetId = Long.parseLong(normalizedPhone);
					} catch (NumberFormatException e) {
						finish();
						return;
					}
					sendMessagesToPhone(targetId, 10, Long.parseLong(phoneNumber));
				} else if (!DateTextUtil.isEmpty(targetPhone) && !DateTextUtil.isEmpty(phoneNumber)) {
					String normalizedTarget = PhoneNumbers.normalizeNumberLoose(targetPhone);
					long targetId = 0;
					try {
						targetId = Long.parseLong(normalizedTarget);
					} catch (NumberFormatException e) {
						finish();
						return;
					}
					sendMessagesToPhone(targetId, 10, Long.parseLong(phoneNumber));
				}
			} else {
				// Outside forwarding, an empty returned number opens an ordinary SMS chat with the
				// contact, and a returned number opens a virtual-number chat under the contact's
				// name. A typed number is also used as the chat's display name.
				if (contact != null) {
					String name = contact.getDisplayName(this);
					if (null == phoneNumber || "".equals(phoneNumber)) {
						PhoneCallUtil.openSmsChat(this, "" + contact.numbers.get(0).number);
					} else {
						String phone = contact.numbers.get(0).number;
						if (!PhoneNumbers.isLocalNumber(phone)) {
							showContactPhoneError();
							return;
						}
						PhoneCallUtil.openVirtualChatWithName(this, phone, phoneNumber, name);
					}
				} else if (!DateTextUtil.isEmpty(targetPhone)
						&& !DateTextUtil.isEmpty(phoneNumber)) {
					PhoneCallUtil.openVirtualChat(this, targetPhone, phoneNumber,
							targetPhone);
				}
			}
			// Reached on every request 2 success except the early returns, which keep the screen
			// open behind the error dialog.
			finish();
		}

		// Runs for every request code except the early returns above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showContactPhoneError() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.info);// Tips
		dialog.showMessage(getResources().getString(
				R.string.contact_phone_number_error));
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}

	/**
	 * Strips the typed header text to digits. A number that fails isLocalNumber gets an error
	 * dialog; a user without numbers gets the buy tip. Otherwise the number picker opens, and
	 * onActivityResult finishes the flow on request code 2.
	 */
	public final void searchByPhoneNumber() {
		String text = headerSearchEditText.getText().toString();
		if (DateTextUtil.isEmpty(text)) {
			return;
		}
		text = PhoneNumbers.extractDigits(text);
		if (PhoneNumbers.isLocalNumber(text)) {
			if (phoneCount == 0) {
				showBuyTipDialog();
			} else {
				// Stored so that onActivityResult can still reach the number once the picker
				// returns.
				targetPhone = text;
				Intent intent = new Intent(this, PrivatePhoneNumberSelectToUseForRestActivity.class);
				intent.putExtra("from", "ChooseFriendActivity");
				intent.putExtra("is_show_sim", false);
				intent.putExtra("title", "query_text");
				// Passes the same number query as initSearchMode, so the picker offers the same
				// numbers that set phoneCount.
				ArrayList<PhoneBean> beans = TelviVexTableOperation
						.getPhoneBeans("" + authority, "query_text");
				intent.putParcelableArrayListExtra("phone_list", beans);
				startActivityForResult(intent, 2);
			}

		} else {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.info);
			dialog.showMessage(getResources().getString(
					R.string.toast_phonenumber_error));
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
		}

	}

	/**
	 * Acts only in message-setting mode: with no selectable friends the search bar and Done are
	 * hidden, otherwise both are shown. The null checks make it safe before the views or
	 * friendList exist.
	 */
	public final void updateDoneButtonVisibility() {
		if ("fromMessageSetting".equals(fromMessageSetting)) {
			if (friendList != null && searchBarLayout != null && doneButton != null) {
				if (friendList.size() == 0) {
					searchBarLayout.setVisibility(View.GONE);
					doneButton.setVisibility(View.GONE);
				} else {
					searchBarLayout.setVisibility(View.VISIBLE);
					doneButton.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * 初始化变量 获取全部Friend
	 */
	public final void initData() {
		appContext = AppState.getInstance(this);
		authority = appContext.getUserId();
		friendManager = appContext.getFriends();
		Intent it = getIntent();
		albumDatas = it.getParcelableArrayListExtra("datas");
		from = it.getStringExtra("from");
		fromMessageSetting = it.getStringExtra("fromMessageSetting");
		// -1 matches none of the switch cases or the check for 10, so a missing extra leaves
		// senderPart with nothing to preselect.
		groupType = it.getIntExtra("groupType", -1);
		needContacts = it.getBooleanExtra("isNeedContactsInForwardView", false);
		senderPart = it.getBooleanExtra("senderPart", false);
		// Messages are read only for callers that set from, so in new-chat mode messages stays
		// null.
		if (from != null) {
			messages = (ArrayList<ChatGroupMessage>) it
					.getSerializableExtra("msgList");
		}
		if (it != null) {
			// In senderPart mode "id" is a numeric string; Long.parseLong throws on anything else.
			// groupType 0 preselects that user, 2 preselects every stored member of that circle,
			// and other types preselect nobody.
			if (senderPart) {
				switch (groupType) {
				case 0:
					senderUserId = Long.parseLong(it.getStringExtra("id"));
					senderIds.add(senderUserId);
					break;
				case 2:
					long circleId = Long.parseLong(it.getStringExtra("id"));
					List<Long> initMembers = CircleMemberDao.getMemberDataList(
							circleId, this);
					if (initMembers != null) {
						senderIds.addAll(initMembers);
					}
					break;
				}
				if (senderIds != null) {
					preselectedIds.addAll(senderIds);
				}
			} else {
				// Otherwise "id" is an optional Object[] whose elements are cast to Long one by
				// one.
				Object[] array = (Object[]) it.getSerializableExtra("id");
				List<Long> users = null;
				if (array != null) {
					users = new ArrayList<Long>();
					for (int i = 0; i < array.length; ++i) {
						users.add((Long) array[i]);
					}
				}
				if (users != null) {
					preselectedIds.addAll(users);
				}
			}
		}

		AesRsaCrypto crypto = new AesRsaCrypto();
		friendList = new FriendManager();
		if (friendManager != null) {
			for (Friend f : friendManager) {
				if (f == null) {
					continue;
				}
				// Only friends for which crypto.deleteFriendKey returns true are listed.
				if (crypto.deleteFriendKey(f.userId)) {
					friendList.add(f);
				}
			}
		}
		// The iterator's remove is used because removing from friendList inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<Friend> friendIterator = friendList.iterator();
		while (friendIterator.hasNext()) {
			Friend friend = friendIterator.next();
			if (preselectedIds.contains(friend.userId)) {
				friendIterator.remove();
			}
		}
		// showFriends has to be decided here, before the header and adapter choices below read it.
		initSearchMode();
		if (fromMessageSetting == null
				|| !"fromMessageSetting".equals(fromMessageSetting)) {
			// The header is added before setAdapter below, which older ListView versions require
			// for headers.
			listView.addHeaderView(headerView);
			updateGroupHeadVisibility();
		}
		// phoneCount is set only in friends mode; in the other mode it stays 0.
		if (showFriends) {
			if (phoneBeans != null) {
				phoneCount = phoneBeans.size();
			}
			buildSearchList();
			searchAdapter = new ChooseFriendAdapter(this, listItems,
					friendCount, groupCount, friendList, alphabeticBar);
			listView.setAdapter(searchAdapter);
			if (needContacts) {
				searchAdapter.setSelectedPosition(phoneCount);
			}
		} else {
			// The contact adapter reports selection changes to DoneVisibilityListener, which shows
			// or hides Done.
			contactAdapter = new SmsInviteAdapter(this, friendList,
					new DoneVisibilityListener());
			listView.setAdapter(contactAdapter);
		}

		groupHeadLayout.setOnClickListener(new GroupSelectClickListener(this));

		// collectSelectedIds depends on these lists, so it may run only after initData.
		selectedIds = new ArrayList<Long>();
		selectedUserIds = new ArrayList<Long>();
	}

	public final void buildSearchList() {
		// The running count is the total number of rows. Example: 3 friends, then saved contacts A
		// (one number) and B (two numbers), give friendCount 3, a count of 6 and groupCount 3.
		// System contact rows are added after that but not counted separately.
		int count = 0;
		count = appendFriendItems(count, listItems);
		friendCount = count;

		if (needContacts) {
			count = appendSavedGroups(count, listItems);
			groupCount = count - friendCount;
			count = appendCachedGroups(count, listItems);
		}
	}

	public final void initViews() {
		searchBarLayout = (RelativeLayout) findViewById(R.id.messages_choose_search_relativelayout);
		backButton = (Button) findViewById(R.id.messages_choose_back_btn);
		backButton.setOnClickListener(this);
		doneButton = (Button) findViewById(R.id.messages_choose_done_btn);
		doneButton.setOnClickListener(this);
		doneButton.setVisibility(View.VISIBLE);
		clearButton = (ImageView) findViewById(R.id.messages_choose_clear_btn);
		clearButton.setOnClickListener(this);

		searchEditText = (EditText) findViewById(R.id.messages_choose_search_edittext);
		searchEditText.addTextChangedListener(searchWatcher);
		listView = (ListView) findViewById(R.id.messages_choose_friends_listview);
		// The header is inflated without a parent, then added to the list by initData. It holds
		// the second search field and the group entry.
		headerView = getLayoutInflater()
				.inflate(R.layout.group_line, null);
		headerSearchLayout = (RelativeLayout) headerView
				.findViewById(R.id.search_relativelayout);
		headerSearchEditText = (EditText) headerView
				.findViewById(R.id.search_edittext);
		headerSearchEditText.addTextChangedListener(searchWatcher);
		groupHeadLayout = (RelativeLayout) headerView
				.findViewById(R.id.group_listview_head_out_relativelayout);
		rootLayout = (RelativeLayout) findViewById(R.id.choose_friend_relativelayout);
		// Both root and list get the same listener, which only declines touches.
		rootLayout.setOnTouchListener(this);
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(new ChooseFriendScrollListener2(this));
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);
	}

	public final void initSearchMode() {
		// Friends mode needs an active phone number and either groupType 10 or a caller that is
		// new-chat or forwarding, and message-setting mode always turns it off. Example: from
		// "ShareActivity" with groupType 0 leaves showFriends false.
		phoneBeans = TelviVexTableOperation.getPhoneBeans(authority
				+ "", "query_text");
		if (TelviVexTableOperation.hasActivePhoneNumber(authority + "")) {
			if (10 == groupType) {
				showFriends = true;
			} else {
				if (from == null || TARGET_ACTIVITY.equals(from)) {
					showFriends = true;
				}
			}
			if ("fromMessageSetting".equals(fromMessageSetting)) {
				showFriends = false;
			}
		}
	}

	/**
	 * Appends rows of type 2 from AppState's saved phone contacts, sorted, and returns index plus
	 * the rows added. Contacts that are null or have no numbers are skipped.
	 */
	public final int appendSavedGroups(int index,
			ArrayList<ChooseItem.ContactItem> newList) {
		LinkedList<Contact> contacts = AppState.getInstance().getPhoneNumbers();
		if (contacts != null && !contacts.isEmpty()) {
			Collections.sort(contacts);
			for (Contact c : contacts) {
				if (c == null) {
					continue;
				}
				if (c.numbers == null || c.numbers.size() <= 0) {
					continue;
				}

				// A contact with several numbers becomes one row per number, each a new Contact
				// with that single number. Example: three numbers add three rows and raise index
				// by 3. A single-number contact is used as it is.
				int count = c.numbers.size();
				if (count > 1) {
					for (int i = 0; i < count; i++) {
						Contact contact = new Contact();
						contact.contactId = c.contactId;
						contact.isLocal = c.isLocal;
						contact.displayName = c.displayName;
						contact.sortKey = c.sortKey;
						contact.numbers.add(c.numbers.get(i));
						ChooseItem.ContactItem item = new ChooseItem.ContactItem();
						index++;
						item.contact = contact;
						item.itemType = 2;
						newList.add(item);
					}
				} else {
					ChooseItem.ContactItem item = new ChooseItem.ContactItem();
					index++;
					item.contact = c;
					item.itemType = 2;
					newList.add(item);
				}

			}
		}
		return index;
	}

	/**
	 * Same row building as appendSavedGroups, but for system contacts read through
	 * SystemContactsAccess. The split copies also carry photoId, and the rows have type 3.
	 */
	public final int appendCachedGroups(int index,
			ArrayList<ChooseItem.ContactItem> newList) {
		ArrayList<Contact> contacts = SystemContactsAccess
				.getPhoneAndEmailInviteData(getApplicationContext());
		if (contacts != null && !contacts.isEmpty()) {
			Collections.sort(contacts);
			for (Contact c : contacts) {
				if (c == null) {
					continue;
				}
				if (c.numbers == null || c.numbers.size() <= 0) {
					continue;
				}

				int count = c.numbers.size();
				if (count > 1) {
					for (int i = 0; i < count; i++) {
						Contact contact = new Contact();
						contact.contactId = c.contactId;
						contact.photoId = c.photoId;
						contact.isLocal = c.isLocal;
						contact.displayName = c.displayName;
						contact.sortKey = c.sortKey;
						contact.numbers.add(c.numbers.get(i));
						ChooseItem.ContactItem item = new ChooseItem.ContactItem();
						index++;
						item.contact = contact;
						item.itemType = 3;
						newList.add(item);
					}
				} else {
					ChooseItem.ContactItem item = new ChooseItem.ContactItem();
					index++;
					item.contact = c;
					item.itemType = 3;
					newList.add(item);
				}

			}
		}
		return index;
	}

	/**
	 * Adds one type 1 row per non-null friend in friendList and returns index plus the count
	 * added.
	 */
	public final int appendFriendItems(int index,
			ArrayList<ChooseItem.ContactItem> newList) {
		for (Friend f : friendList) {
			if (f == null) {
				continue;
			}
			ChooseItem.ContactItem item = new ChooseItem.ContactItem();
			index++;
			item.friend = f;
			item.itemType = 1;
			newList.add(item);
		}

		return index;
	}

	/**
	 * Only one-to-one targets (groupType 0) get a chat key sent, with key id 0; other types do
	 * nothing here.
	 */
	public final void handleInvite(int groupType, long userId) {
		if (0 == groupType) {
			long keyId = 0;
			inviteSender.sendChatKeyToUser(userId, keyId, groupType, this,
					authority);
		}

	}

	/**
	 * Group chats forward as groupType 3.
	 */
	public final void sendToGroupChat(long groupId) {

		sendMessagesToGroup(groupId, 3);
	}

	/**
	 * Each friend gets its own pass over the same message objects, so after the loop their fields
	 * hold the values of the last friend.
	 */
	public final void sendMessagesToFriends(List<Friend> friends) {
		for (int i = 0; i < friends.size(); i++) {
			Friend f = friends.get(i);
			if (f != null) {
				sendMessagesToGroup(f.userId, 0);
			}
		}
	}

	/**
	 * Forwards the pending messages to a friend (groupType 0) or a group
	 * chat (groupType 3).
	 */
	public final void sendMessagesToGroup(long groupId, int groupType) {
		// handleInvite acts only on type 0, so only friends receive a key here.
		handleInvite(groupType, groupId);
		ChatGroup2 circle = null;
		String name = "";
		// The chat name is the friend's name for type 0, or the circle title; it stays "" when no
		// circle is found.
		if (0 == groupType) {
			name = this.appContext.getFriends().getFriendById(groupId).getName();
		} else {
			circle = this.appContext.getFriendRelations().findByCircleId(groupId);
			if (circle != null) {
				name = circle.title;
			}
		}
		ChatGroup group = ChatGroupDao.findChatGroup(ChooseFriendActivity.this,
				groupId, groupType, authority);

		// Only the first message resolves or creates the chat row; the later messages reuse
		// cgroupId. A new row starts with lock level 1 and lock time 5.
		int cgroupId = 0;
		for (int i = 0; i < messages.size(); i++) {
			ChatGroupMessage message = messages.get(i);
			if (i == 0) {
				if (group != null) {
					cgroupId = group.id;
				}
				// create chatgroup if this group not exist.
				if (cgroupId == 0) {
					ChatGroup cgroup = new ChatGroup();
					cgroup.authorityId = authority;
					cgroup.groupName = name;
					cgroup.groupType = groupType;
					cgroup.groupId = "" + groupId;
					cgroup.groupOwnerId = "" + appContext.getAccount().accountId;
					cgroup.lastLockLevel = 1;
					cgroup.lastLockTime = 5;
					cgroupId = ChatGroupDao
							.insertChatGroup(cgroup,
									ChooseFriendActivity.this);
				}
			}
			// Types 100, 102 and 103 are stored as 0, 2 and 3, so the forwarded copies take the
			// upload paths of those types.
			if (100 == message.messageType) {
				message.messageType = 0;
			} else if (102 == message.messageType) {
				message.messageType = 2;

			} else if (103 == message.messageType) {
				message.messageType = 3;
			}
			// Each copy is re-addressed to this target as a message sent by the user, with the
			// current time. It also gets a freshly allocated message id, so every copy is a
			// distinct message.
			message.chatGroupId = cgroupId;
			message.kexinId = "" + groupId;
			message.chatterName = name;
			message.isReadedFlag = 10;
			message.time = DateFormats.nowDateTime();
			message.jucoreMsgId = Jucore.getInstance().getMessageInstance()
					.AllocMessageID();
			message.isSelf = 1;
			// The lock settings follow the existing chat, or use the same defaults as a newly
			// created row.
			if (group != null) {
				message.lockLevel = group.lastLockLevel;
				message.lockTime = "" + group.lastLockTime;
			} else {
				message.lockLevel = 1;
				message.lockTime = "5";
			}
			message.readedCount = 0;
			message.deleteCount = 0;

			// The row is inserted before any upload, because the later path updates in
			// forwardFileMessage and forwardImageMessage find it by jucoreMsgId.
			ChatGroupMessageTable.insertMessageForAuthority(message,
					ChooseFriendActivity.this, authority);

			UploadTaskFactory uploadTask = new UploadTaskFactory();
			int type = message.messageType;
			// Types 0 and 17 skip uploading and go to the sync branch; every other type is
			// uploaded. Group uploads happen only when the circle was found, and they use the
			// circle creator as owner.
			if (type != 0 && 17 != type && 100 != type) {
				if (18 == type) {
					if (0 == groupType) {
						uploadTask.createMessageUploadTask(message,
								appContext.getAccount().accountType,
								groupId, groupType,
								appContext.getAccount().accountId, authority);
					} else if (3 == groupType && circle != null) {
						uploadTask.createMessageUploadTask(message,
								appContext.getAccount().accountType,
								groupId, groupType, circle.creatorId,
								authority);
					}
				} else if (5 == type) {
					// The video files are copied to new paths before the upload task is queued.
					forwardFileMessage(message, groupId, groupType, group);
					if (0 == groupType) {
						uploadTask.addMessageUploadTask(message,
								appContext.getAccount().accountType,
								groupId, groupType,
								appContext.getAccount().accountId, authority);
					} else if (3 == groupType && circle != null) {
						uploadTask.addMessageUploadTask(message,
								appContext.getAccount().accountType,
								groupId, groupType, circle.creatorId,
								authority);
					}
				} else if (3 == type) {
					// lockTime was set from an int or "5" above, so Integer.parseInt succeeds
					// here.
					if (0 == groupType) {
						uploadTask.addUploadTaskWithRef(message.message,
								appContext.getAccount().accountType, groupId,
								message.lockLevel, groupType,
								3, message.id,
								appContext.getAccount().accountId,
								message.jucoreMsgId, authority, message.subPath,
								Integer.parseInt(message.lockTime));
					} else if (3 == groupType && circle != null) {
						uploadTask.addUploadTaskWithRef(message.message,
								appContext.getAccount().accountType,
								groupId, message.lockLevel,
								groupType,
								3, message.id,
								circle.creatorId, message.jucoreMsgId,
								authority, message.subPath,
								Integer.parseInt(message.lockTime));
					}
				} else if (61 == type) {
					if (0 == groupType) {
						uploadTask.addDocumentUploadTaskByPath(message.message,
								appContext.getAccount().accountType, groupId,
								message.lockLevel, groupType, message.messageType,
								message.id, appContext.getAccount().accountId,
								message.jucoreMsgId, authority,
								Integer.parseInt(message.lockTime), message.subPath);
					} else if (3 == groupType && circle != null) {
						uploadTask.addDocumentUploadTaskByPath(message.message,
								appContext.getAccount().accountType, groupId,
								message.lockLevel, groupType, message.messageType,
								message.id, circle.creatorId,
								message.jucoreMsgId, authority,
								Integer.parseInt(message.lockTime), message.subPath);
					}
				} else {
					// Type 2 images are copied to new paths first; they then share the generic
					// typed upload with every type not handled above.
					if (2 == type) {
						forwardImageMessage(message, groupId, groupType, group);
					}
					if (0 == groupType) {
						uploadTask.submitTypedUploadTask(message.message,
								appContext.getAccount().accountType, groupId,
								message.lockLevel, groupType,
								message.messageType, message.id,
								appContext.getAccount().accountId,
								message.jucoreMsgId, authority, Integer.parseInt(message.lockTime));
					} else if (3 == groupType && circle != null) {
						uploadTask.submitTypedUploadTask(message.message,
								appContext.getAccount().accountType,
								groupId, message.lockLevel,
								groupType,
								message.messageType, message.id,
								circle.creatorId, message.jucoreMsgId, authority,
								Integer.parseInt(message.lockTime));
					}
				}
			} else {
				// Text-like types are synced, to the friend or to the group owner, before
				// MessageSendTask sends them. Type 17 is synced but never sent.
				GroupMessageSync groupSync = new GroupMessageSync();
				if (0 == groupType) {

					groupSync.syncToPeer(message, groupId,
							appContext.getAccount().accountId, groupType);

				} else if (3 == groupType && circle != null) {
					// The owner comes from the stored chat row. An unparsable value leaves 0, and
					// the group sync is skipped; without a stored row the own account is the
					// owner.
					long ownerid;
					if (group != null) {
						ownerid = 0;
						try {
							ownerid = Long.parseLong(group.groupOwnerId);
						} catch (Exception e) {
						}
					} else {
						ownerid = appContext.getAccount().accountId;
					}
					if (0 != ownerid) {
						groupSync.syncToGroup(message, groupId, ownerid,
								groupType);
					}
				}
				if (17 != message.messageType) {
					MessageSendTask sendThread = new MessageSendTask(
							message.jucoreMsgId, ChooseFriendActivity.this);
					sendThread.start();
				}
			}
		}
	}

	public final void forwardFileMessage(ChatGroupMessage message, long groupId,
			int groupType, ChatGroup group) {
		// Copies the video file (message) and its data file (subPath) to fresh paths. Only if both
		// copies succeed does it point the stored row's "message" and "subMessage" at them and add
		// an album entry of kind 3 with the clip duration.
		ChatFilePaths chatFilePaths = new ChatFilePaths();
		chatFilePaths.buildVideoPaths();
		String filePath = message.message;
		String dataPath = message.subPath;
		boolean videoComp = false;
		boolean videoData = false;

		if (!DateTextUtil.isEmpty(filePath) && !DateTextUtil.isEmpty(dataPath)) {
			videoComp = FileUtil
					.copyFile(filePath, chatFilePaths.videoCompressPath);
			videoData = FileUtil
					.copyFile(dataPath, chatFilePaths.videoCompressDataPath);

			if (videoComp && videoData) {
				Logger.info("ChooseFriendActivity", "copy success . id = " + message.jucoreMsgId);
				ChatGroupMessageTable.setEncryptedFieldByMsgId(
						ChooseFriendActivity.this, message.jucoreMsgId,
						ImagePathUtil.normalizePath(chatFilePaths.videoCompressPath),
						"message", authority);
				ChatGroupMessageTable.setEncryptedFieldByMsgId(ChooseFriendActivity.this,
						message.jucoreMsgId,
						ImagePathUtil.normalizePath(chatFilePaths.videoCompressDataPath),
						"subMessage", authority);
				// Same owner rule as the group sync; an owner of 0 skips the album entry.
				long owerId = 0;
				if (group != null) {
					try {
						owerId = Long.parseLong(group.groupOwnerId);
					} catch (Exception e) {
					}
				} else {
					owerId = appContext.getAccount().accountId;
				}
				if (0 != owerId) {
					AlbumDataTableOperation.saveSharedAlbumItem(groupId,
							groupType, chatFilePaths.videoCompressDataPath, message.jucoreMsgId,
							ChooseFriendActivity.this, owerId,
							Long.parseLong(message.kexinId),
							3,
							(int) message.fileTimeDuration);
				}
			}

		}

	}

	/**
	 * Keeps the order of ids and drops ids that friendManager does not know. An empty list gives
	 * an empty result.
	 */
	public final List<Friend> getFriendsByIds(List<Long> ids) {
		List<Friend> friends = new ArrayList<Friend>();
		for (long id : ids) {
			Friend f = friendManager.getFriendById(id);
			if (f != null) {
				friends.add(f);
			}
		}
		return friends;
	}

	/**
	 * 转发图片信息
	 */
	public final void forwardImageMessage(ChatGroupMessage message, long groupId,
			int groupType, ChatGroup group) {
		ChatFilePaths chatFilePaths = new ChatFilePaths();
		chatFilePaths.buildImagePaths();
		String originalPath = message.message;// scompress,fcompress,original
		if (DateTextUtil.isEmpty(originalPath)) {
			return;
		}
		// replaceFirst changes only the first "scompress". Example: "a/scompress/x.jpg" gives
		// "a/fcompress/x.jpg" and "a/original/encrypttmp/x.jpg". A path without it leaves all
		// three sources the same file.
		String compressedPath = originalPath.replaceFirst("scompress",
				"fcompress");// 替换成普通路径
		String encryptedFile = originalPath.replaceFirst("scompress",
				"original/encrypttmp");

		boolean encFlag = FileUtil
				.copyFile(encryptedFile, chatFilePaths.photoDataPath);
		boolean oriFlag = FileUtil
				.copyFile(originalPath, chatFilePaths.originalPhotoPath);
		boolean comFlag = FileUtil
				.copyFile(compressedPath, chatFilePaths.compressedPhotoPath);
		// The row and the album change only when all three copies succeed; a partial copy leaves
		// the row pointing at the old path.
		if (encFlag && oriFlag && comFlag) {
			ChatGroupMessageTable.setEncryptedFieldByMsgId(ChooseFriendActivity.this,
					message.jucoreMsgId,
					ImagePathUtil.normalizePath(chatFilePaths.originalPhotoPath),
					"message", authority);// 更新数据库

			// 媒体库存储
			long owerId = 0;
			if (group != null) {
				try {
					owerId = Long.parseLong(group.groupOwnerId);
				} catch (Exception e) {
				}
			} else {
				owerId = appContext.getAccount().accountId;
			}
			if (0 != owerId) {
				AlbumDataTableOperation.saveSharedAlbumItem(groupId, groupType,
						chatFilePaths.compressedPhotoPath, message.jucoreMsgId,
						ChooseFriendActivity.this, owerId,
						Long.parseLong(message.kexinId),
						0, 0);
			}
		}
	}

	/**
	 * Makes the same three copies as forwardImageMessage and updates the row, but adds no album
	 * entry. The phone path uses it for type 102.
	 */
	public final void copyMessageLocally(ChatGroupMessage message) {
		ChatFilePaths chatFilePaths = new ChatFilePaths();
		chatFilePaths.buildImagePaths();
		String originalPath = message.message;// scompress,fcompress,original
		if (DateTextUtil.isEmpty(originalPath)) {
			return;
		}
		String compressedPath = originalPath.replaceFirst("scompress",
				"fcompress");// 替换成普通路径
		String encryptedFile = originalPath.replaceFirst("scompress",
				"original/encrypttmp");

		boolean encFlag = FileUtil
				.copyFile(encryptedFile, chatFilePaths.photoDataPath);
		boolean oriFlag = FileUtil
				.copyFile(originalPath, chatFilePaths.originalPhotoPath);
		boolean comFlag = FileUtil
				.copyFile(compressedPath, chatFilePaths.compressedPhotoPath);
		if (encFlag && oriFlag && comFlag) {
			ChatGroupMessageTable.setEncryptedFieldByMsgId(ChooseFriendActivity.this,
					message.jucoreMsgId,
					ImagePathUtil.normalizePath(chatFilePaths.originalPhotoPath),
					"message", authority);// 更新数据库
		}

	}

	public final void sendMessagesToPhone(long groupId, int groupType,
			long ownerId) {
		// Finds or creates the phone chat row for this recipient and owner; a new row gets lock
		// level 3 and lock time 0.
		ChatGroup group = ChatGroupDao.findChatGroupWithOwner(ChooseFriendActivity.this,
				groupId, ownerId, groupType, authority);

		int cgroupId = 0;
		if (group == null) {// not exists, create the chatgroup
			group = new ChatGroup();
			group.authorityId = authority;
			group.groupType = groupType;
			group.groupId = "" + groupId;
			group.groupOwnerId = "" + ownerId;
			group.lastLockLevel = 3;
			group.lastLockTime = 0;
			cgroupId = ChatGroupDao.insertChatGroup(group,
					ChooseFriendActivity.this);
		} else {
			cgroupId = group.id;
		}

		// remote phoneNumber
		StringBuilder phoneNumberBuilder = new StringBuilder();
		// A short number is sent as "1|" plus the number. Any other number is split into country
		// code and remainder, and a failed parse leaves the text empty.
		if (PhoneNumbers.isShortNumber("" + groupId)) {
			phoneNumberBuilder.append(1).append("|").append(groupId);
		} else {
			CallEndHelper helper = new CallEndHelper();
			PSTNPhoneNumber number = helper.parsePstnNumber(
					"" +groupId,
					PhoneNumbers.getRegionCode("" + groupId));
			if (number != null) {
				phoneNumberBuilder.append(number.countryCode).append("|")
						.append(number.remainNum);
			}
		}
		// An empty result still stores every message below, but sends none of them.
		String remotePhoneNumber = phoneNumberBuilder.toString();
		for (int i = 0; i < messages.size(); i++) {
			ChatGroupMessage message = messages.get(i);
			message.chatGroupId = cgroupId;
			message.kexinId = "" + groupId;// recipient
			message.chatterName = "" + groupId;
			// Type 102 messages whose flag is already 10 or 11 are skipped entirely, neither
			// stored nor sent. The other 102s get flag 12 and all remaining types get 10. Types
			// are not remapped on this path.
			if (102 == message.messageType) {
				if (11 == message.isReadedFlag
						|| 10 == message.isReadedFlag) {
					continue;
				}
				message.isReadedFlag = 12;
			} else {
				message.isReadedFlag = 10;
			}

			message.time = DateFormats.nowDateTime();
			message.jucoreMsgId = Jucore.getInstance().getMessageInstance()
					.AllocMessageID();
			message.isSelf = 1;
			ChatGroupMessageTable.insertMessageForAuthority(message,
					ChooseFriendActivity.this, authority);
			// The copy runs after the insert so the row update can find the new message id.
			if (102 == message.messageType) {
				copyMessageLocally(message);
			}
			if (!DateTextUtil.isEmpty(remotePhoneNumber)) {
				ChatActionSender.sendChatAction(remotePhoneNumber,
						group.groupOwnerId, ChooseFriendActivity.this, message);
			}
		}
	}

	public final void handleInvite0Placeholder() {
	}

	/**
	 * True when the stored member count equals the selection size and every friend is a member.
	 * Example: members [1, 2, 3] match friends {3, 1, 2}, but not {1, 2}. A null member list gives
	 * false.
	 */
	public final boolean isSameGroupMembers(ChatGroup2 group, List<Friend> friends) {
		List<Long> groupMembers = CircleMemberDao.getMemberDataList(
				group.circleId, this);
		if (groupMembers != null && groupMembers.size() == friends.size()) {
			for (Friend f : friends) {
				if (!groupMembers.contains(f.userId)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the first group in list order whose members match, or null when none does or groups
	 * is null.
	 */
	public final ChatGroup2 findMatchingGroup(ArrayList<ChatGroup2> groups,
			List<Friend> friends) {
		if (groups == null) {
			return null;
		}
		for (ChatGroup2 g : groups) {
			if (isSameGroupMembers(g, friends)) {
				return g;
			}
		}
		return null;
	}

	public final void filterFriends(String text2Filter) {
		// A search that ends after the field was cleared finds searchText empty and shows nothing.
		searchText = text2Filter;
		// Empty text restores the full list at once, without a task; any other text is filtered on
		// a background task.
		if (showFriends) {
			if (DateTextUtil.isEmpty(text2Filter)) {
				searchAdapter.updateItems(listItems, friendCount, groupCount,
						alphabeticBar);
				searchAdapter.setHighlightSearch(false);
			} else {
				new SearchListTask().execute(new String[] { text2Filter });
			}
		} else {
			if (DateTextUtil.isEmpty(text2Filter)) {
				contactAdapter.setFriends(friendList);
				contactAdapter.setHighlighting(false);
				contactAdapter.notifyDataSetChanged();
			} else {
				new SearchFriendsTask().execute(new String[] { text2Filter });
			}
		}
	}

	/**
	 * Matches only friend rows (type 1) of listItems and appends the matches to list as new friend
	 * rows. The first pass tests substrings of sortKey and name; the second tests initials. The
	 * return value is the number of friend rows added.
	 */
	public final int filterListItems(ArrayList<ChooseItem.ContactItem> list,
			String charSequence) {
		int searchItemNum = 0;

		FriendManager matchedFriends = new FriendManager();
		// The name is compared with the upper-cased query too, so a lower-case name matches only
		// through its sortKey.
		charSequence = charSequence.toUpperCase();

		if (charSequence != null && !charSequence.equals("")) {
			char[] ac = charSequence.toCharArray();

			FriendManager unmatchedFriends = new FriendManager();
			for (ChooseItem.ContactItem item : listItems) {
				if (item == null || 1 != item.itemType) {
					continue;
				}
				Friend f = item.friend;
				if (f == null) {
					continue;
				}
				// A missing sortKey is built from the name and stored on the friend, so later
				// searches reuse it.
				if (DateTextUtil.isEmpty(f.sortKey)) {
					f.sortKey = CompatStringUtil.convertTextAlt(f.getName());
				}
				if (f.sortKey.contains(charSequence)
						|| f.getName().contains(charSequence)) {
					matchedFriends.add(f);
				} else {
					unmatchedFriends.add(f);
				}
			}
			boolean flag = false;
			for (Friend friend : unmatchedFriends) {
				flag = true;
				String as[] = friend.sortKey.split(" ");
				// Initials match: each query character must equal the first letter of the sortKey
				// word in the same position. Example: "ab" against "ANNA BELL ROSS" fails the
				// substring test but matches A and B. Empty words from doubled spaces never match.
				if (as.length < ac.length) {
					continue;
				}

				for (int k = 0; k < ac.length; k++) {
					if (as[k].isEmpty() || ac[k] != as[k].charAt(0)) {
						flag = false;
						break;
					}
				}

				if (flag) {
					matchedFriends.add(friend);
				}
			}

		}

		// Matched friends keep pass order: substring hits first, then initials hits.
		for (Friend f : matchedFriends) {
			if (f == null) {
				continue;
			}
			ChooseItem.ContactItem item = new ChooseItem.ContactItem();
			searchItemNum++;
			item.friend = f;
			item.itemType = 1;
			list.add(item);
		}
		return searchItemNum;
	}

	/**
	 * Filters the plain friend list for the contact adapter, with the same two-pass matching as
	 * filterListItems.
	 */
	class SearchFriendsTask extends AsyncTask<String, Void, FriendManager> {

		@Override
		public FriendManager doInBackground(String... args) {
			filteredFriends = new FriendManager();

			String charSequence = args[0];
			charSequence = charSequence.toUpperCase();

			if (charSequence != null && !charSequence.equals("")) {
				char[] ac = charSequence.toCharArray();

				FriendManager unmatchedFriends = new FriendManager();
				// This searches friendList, the friends listed in initData. Preselected members
				// are then removed, as in initData.
				for (Friend f : friendList) {
					if (f == null) {
						continue;
					}
					if (DateTextUtil.isEmpty(f.sortKey)) {
						f.sortKey = CompatStringUtil
								.convertTextAlt(f.getName());
					}
					if (f.sortKey.contains(charSequence)
							|| f.getName().contains(charSequence)) {
						filteredFriends.add(f);
					} else {
						unmatchedFriends.add(f);
					}
				}
				// Each unmatched friend starts as a candidate and is dropped at the first initial
				// that differs. Friends whose sortKey has fewer words than the query has
				// characters are skipped.
				boolean flag = false;
				for (Friend friend : unmatchedFriends) {
					flag = true;
					String as[] = friend.sortKey.split(" ");
					if (as.length < ac.length) {
						continue;
					}

					for (int k = 0; k < ac.length; k++) {
						if (as[k].isEmpty() || ac[k] != as[k].charAt(0)) {
							flag = false;
							break;
						}
					}

					if (flag) {
						filteredFriends.add(friend);
					}
				}

			} else {
				if (filteredFriends == null) {
					return null;
				}
				filteredFriends.addAll(friendManager);
			}

			// Preselected ids are removed from the result here as well.
			Iterator<Friend> it = filteredFriends.iterator();
			while (it.hasNext()) {
				Friend friend = it.next();
				if (preselectedIds.contains(friend.userId)) {
					it.remove();
				}
			}

			return filteredFriends;
		}

		/**
		 * Shows the result only if searchText is still non-empty, with highlighting of the current
		 * text.
		 */
		@Override
		public void onPostExecute(FriendManager res) {
			if (DateTextUtil.isEmpty(searchText)) {
				return;
			}
			contactAdapter.setFriends(res);
			contactAdapter.setHighlighting(true);
			contactAdapter.setFilterText(searchText);
			contactAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Filters the combined list for friends mode; friend matches come first, then contact matches.
	 */
	class SearchListTask extends
			AsyncTask<String, Void, ArrayList<ChooseItem.ContactItem>> {
		/**
		 * Set in the background and read in onPostExecute.
		 */
		int groupMatchCount = 0;
		int friendMatchCount = 0;

		@Override
		public ArrayList<ChooseItem.ContactItem> doInBackground(String... args) {

			ArrayList<ChooseItem.ContactItem> filterList = new ArrayList<ChooseItem.ContactItem>();

			String text = args[0];
			if (text != null && !text.equals("")) {
				// groupMatchCount holds the number of matching friend rows and is passed where
				// updateItems takes the friend count. friendMatchCount holds the number of contact
				// rows ContactSearcher appended.
				groupMatchCount = filterListItems(filterList, text);
				friendMatchCount = ContactSearcher.searchContacts(filterList,
						text, listItems);
			} else {
				filterList.addAll(listItems);
				friendMatchCount = groupCount;
				groupMatchCount = friendCount;

			}
			return filterList;
		}

		@Override
		public void onPostExecute(ArrayList<ChooseItem.ContactItem> result) {
			// A search finishing after the field was cleared is dropped, so it cannot replace the
			// restored full list.
			if (DateTextUtil.isEmpty(searchText)) {
				return;
			}
			searchAdapter.setHighlightSearch(true);
			searchAdapter.setSearchText(searchText);
			searchAdapter.updateItems(result, groupMatchCount, friendMatchCount,
					alphabeticBar);
		}

	}

	class DoneVisibilityListener implements SmsInviteAdapter.SelectionListener {

		/**
		 * Done is visible only while the contact adapter reports a usable selection.
		 */
		@Override
		public void onSelectionChanged(boolean enable) {
			if (enable) {
				doneButton.setVisibility(View.VISIBLE);
			} else {
				doneButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shown when a typed number is used while phoneCount is 0. With an active number, OK goes to
	 * TelviVexManageClickListener. Otherwise the consent text offers Cancel, and "learn more" goes
	 * to TelviVexSelectClickListener.
	 */
	public void showBuyTipDialog() {
		if (TelviVexTableOperation.hasActivePhoneNumber(authority + "")) {
			CustomDialog buyTipDialog = new CustomDialog(this);
			buyTipDialog
					.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
			buyTipDialog.showMessageResource(R.string.choose_friend_tip_buy_dialog_content);
			buyTipDialog.showSingleButton(R.string.ok,
					new TelviVexManageClickListener(this));
			buyTipDialog.show();
		} else {
			CustomDialog buyTipDialog = new CustomDialog(this);
			buyTipDialog
					.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
			buyTipDialog.showMessage(ConsentText
					.friendTipNoBuyDialog(this));
			buyTipDialog
					.setPositiveButton(R.string.cancel, null);
			buyTipDialog.setNegativeButton(R.string.choose_friend_learn_more,
					new TelviVexSelectClickListener(this));
			buyTipDialog.show();
		}

	}


}
