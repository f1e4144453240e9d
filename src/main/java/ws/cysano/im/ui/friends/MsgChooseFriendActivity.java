/*
 * Lets the user pick friends, circle groups, address-book contacts or a typed phone number as the
 * target of a new chat, a share, or the forwarding of a batch of messages. onCreate builds the
 * views, and initData reads the intent extras, filters the friend list and fills listItems through
 * computeCounts before installing a ChooseFriendAdapter2. searchMode, decided in loadPhoneNumbers,
 * controls which sections, bars and footer appear. The done click routes on fromActivity: it opens
 * a chat, returns a share result, creates a group through GroupCreator, or forwards msgList
 * through sendToGroup. Typed queries go through startSearch into SearchTask, and phone-number
 * targets come back through onActivityResult with request code 2.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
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
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.crypto.AesRsaCrypto;
import app.group.session.ChatGroup2;
import app.group.session.ChatGroupList;
import app.group.session.FriendManager;
import app.group.session.GroupCreator;
import app.guide.ConsentText;
import app.telvivex.CallEndHelper;
import app.core.base.service.message.send.MessageSendTask;
import app.perm.PermissionHelper;
import app.chat.crypto.ChatFilePaths;
import app.ui.country.ChatActionSender;
import app.ui.country.PhoneNumbers;
import app.core.base.ui.chat.sync.GroupMessageSync;
import app.chat.listener.AesKeyMessageSender;
import app.chat.listener.UploadTaskFactory;
import app.ui.dialog2.CustomDialog;
import app.friend.listeners.ChooseFriendFocusListener;
import app.friend.listeners.ChooseFriendScrollListener;
import app.friend.listeners.ChooseFriendSearchWatcher;
import app.main.base.ui.friends.GroupCreatedListener;
import app.friend.listeners.OpenTelviVexManagerListener;
import app.friend.listeners.OpenPrivateSelectNumberListener;
import app.main.base.ui.friends.ShareIntentListener;
import app.choose.list.ChooseFriendAdapter2;
import app.choose.list.ChooseItem;
import app.base.core.ui.choose.search.ContactSearcher;
import app.util.ClickGuard;
import app.util.CompatStringUtil;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import app.util.ToastUtil;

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
import ws.cysano.im.ui.group.GroupAddFriendToMixChatGroupActivity;
import ws.cysano.im.ui.note.NewNoteActivity;
import ws.cysano.im.ui.permission.PermissionContactInfoFromSmsActivity;
import ws.cysano.im.ui.private_document.SyveViaShareActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Every click and touch handler for the screen lives here. State is held in public fields so that
 * the external watcher and listener classes given `this` can reach it.
 */
public class MsgChooseFriendActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Root layout of the screen. It is registered with onTouch together with the list view.
     */
    public RelativeLayout chooseFriendLayout;

    /**
     * Set only by loadPhoneNumbers during initData. It decides whether computeCounts adds the
     * contact sections, whether the alphabetic bar shows in onResume, and whether initFooter adds
     * the permission footer.
     */
    public boolean searchMode = false;   // when true, show search layout

    /**
     * AppState instance fetched in initData. It is the source of the friend list, the circle
     * groups and the user's own profile ids used when forwarding.
     */
    public AppState userManager;

    public Button backButton;                             // back button

    public ListView friendsListView;                      // list of friends to send to


    /**
     * friendList is kept unfiltered so that getFriendsByIds can still resolve an id, while
     * filteredFriends is rebuilt in initData without keyless and already-selected friends.
     */
    public FriendManager friendList;                      // original friend list to choose from
    public FriendManager filteredFriends;                 // filtered friend list to choose from
    /**
     * Circle groups from AppState. initData gives each one a sortKey before addGroupListItems
     * turns them into type 4 items.
     */
    public ChatGroupList groupList;
    /**
     * Created empty at the end of initData. The done click resolves these ids against friendList
     * on the new-chat and share paths.
     */
    public List<Long> selectedIds;                     // list of IDs of selected items

    /**
     * State read from TelviVexTableOperation for this authority. A non-zero value lets
     * computeCounts add the contact sections even when contacts are disabled, and it is passed to
     * the adapter.
     */
    public int telviVexState;

    public Button mixGroupButton;

    /**
     * Replaced by refreshList with a new adapter each time. The lifecycle methods check it for
     * null before use.
     */
    public ChooseFriendAdapter2 listAdapter;
    /**
     * friendCount counts the type 1 items and contactCount the type 4 circle-group items, as
     * computed in computeCounts. chatGroupCount counts the type 2 items, and selectedCount is set
     * by SearchTask to 1 when a numeric query adds the leading type 5 entry.
     */
    public int friendCount = 0;
    public int contactCount = 0;
    public int chatGroupCount = 0;
    public int selectedCount = 0;


    /**
     * Ids pre-selected in senderPart mode: either the single friend id (groupType 0) or every
     * member of the circle (groupType 2). initData copies them into allSelectedIds.
     */
    public Set<Long> selectedFriendIds = new HashSet<Long>();

    /**
     * Id list used only on the ChatListViewActivity path of the done click, where the resolved
     * friends receive the forwarded messages.
     */
    public ArrayList<Long> selectedIdList;


    /**
     * Authority id that scopes every table query, insert and upload task made from this screen.
     */
    public int authorityId;
    /**
     * Ids already part of the conversation. Friends whose userId is in this set are removed from
     * filteredFriends, so they cannot be chosen again.
     */
    public Set<Long> allSelectedIds = new HashSet<Long>();

    /**
     * The full, unfiltered item list in section order: friends, circle groups, then, in search
     * mode only, contacts and system contacts. refreshList clears it before rebuilding it, and
     * search filters read from it without changing it.
     */
    public ArrayList<ChooseItem.ContactItem> listItems = new ArrayList<ChooseItem.ContactItem>();

    /**
     * Value of the "from" extra. A null value means a plain new-chat pick, and any other value
     * selects the share or forwarding branch of the done click.
     */
    public String fromActivity;

    /**
     * When equal to "fromMessageSetting", the header view is not added to the list and
     * loadPhoneNumbers forces searchMode off.
     */
    public String fromMessageSetting;

    /**
     * Used by selectItem to make sure a chat key exists before messages are forwarded to a friend.
     */
    public AesKeyMessageSender shareHelper = new AesKeyMessageSender();


    // messages to forward
    public ArrayList<ChatGroupMessage> msgList;
    /**
     * When true, the "id" extra is a single numeric string, and groupType says whether it names a
     * friend or a circle. Otherwise "id" is a serialized array of Long.
     */
    public boolean senderPart;
    /**
     * Friend id parsed from the "id" extra when senderPart is true and groupType is 0.
     */
    public long groupId;
    /**
     * Read from the "groupType" extra with a default of -1. A value of 10 makes loadPhoneNumbers
     * turn searchMode on.
     */
    public int groupType;

    public boolean contactsEnabled;
    /**
     * Phone entries from queryPhoneBeans. Their count becomes phoneCount, and a count of zero
     * makes handlePhoneNumberInput show the buy-number tip instead of the number picker.
     */
    public ArrayList<PhoneBean> phoneBeans;
    public int phoneCount = 0;

    // permission footer
    public LinearLayout footerLayout = null;
    public Button permissionAddButton;
    /**
     * Records whether contact permission was held when initFooter ran. onRestart compares it with
     * the current permission to detect a revocation.
     */
    public boolean hasContactPermission = false;

    /**
     * The "datas" extra. When the caller is ChatActivity and this list is non-empty, the top
     * search bar stays hidden and the list is passed on to the chat screen.
     */
    public ArrayList<AlbumData> albumDatas;
    public ImageView clearButton;
    public ImageView searchIcon;
    public EditText searchEdit;
    public EditText headerSearchEdit;
    public View headerView;
    /**
     * The user's own number returned by the phone picker as "phone_number". It becomes the sender
     * or owner number in sendMessagesToPhone and openVirtualChatWithName.
     */
    public String phoneNumber;
    public QuickAlphabeticBar alphabeticBar;
    /**
     * The "needMixGroupEntry" extra. It is required, together with two or more friends, before the
     * mixed-group button is shown.
     */
    public boolean needMixGroupEntry;
    public RelativeLayout categoryBar;
    public RelativeLayout searchLayout;
    public RelativeLayout searchBarLayout;
    /**
     * One watcher instance is added to both the top and the header search edits, so typing in
     * either one reaches the same search logic.
     */
    public TextWatcher searchWatcher = new ChooseFriendSearchWatcher(this);
    /**
     * Search result keyword.
     */
    public String searchText;

    /**
     * Filled in case 2 of onActivityResult as "" plus an int extra. A missing extra therefore
     * gives "-1", not an empty string.
     */
    public String countryCode;

    /**
     * Builds the views first, because initData adds the header and the adapter to the list view.
     * initFooter runs last, because it needs the searchMode chosen during initData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.messages_choose_friend);

        initViews();
        initData();

        // Initial visibility before updateViewVisibility applies the per-mode values.
        searchLayout.setVisibility(View.VISIBLE);
        searchBarLayout.setVisibility(View.GONE);

        updateViewVisibility();

        // permission footer
        initFooter();
    }


    /**
     * Looks up and wires every view. The header view is inflated without a parent, because
     * initData attaches it to the list with addHeaderView.
     */
    public final void initViews() {
        searchBarLayout = (RelativeLayout) findViewById(R.id.messages_choose_search_relativelayout);
        backButton = (Button) findViewById(R.id.messages_choose_back_btn);
        backButton.setOnClickListener(this);
        mixGroupButton = (Button) findViewById(R.id.messages_choose_mix_group_btn);
        mixGroupButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.messages_choose_clear_btn);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.messages_choose_search_edittext);
        searchEdit.addTextChangedListener(searchWatcher);
        friendsListView = (ListView) findViewById(R.id.messages_choose_friends_listview);

        // header view
        headerView = getLayoutInflater().inflate(R.layout.msg_choose_friend_group_line, null);
        searchLayout = (RelativeLayout) headerView.findViewById(R.id.search_relativelayout);
        categoryBar = (RelativeLayout) headerView.findViewById(R.id.choose_friend_category_bar);
        headerSearchEdit = (EditText) headerView.findViewById(R.id.search_edittext);
        searchIcon = (ImageView) headerView.findViewById(R.id.iv_msg_choose_friend_edit);
        headerSearchEdit.setOnFocusChangeListener(new ChooseFriendFocusListener(this));
        headerSearchEdit.addTextChangedListener(searchWatcher);

        // The alphabetic bar is configured only in onResume, and only in search mode.
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.quickAlphabeticBar1);

        chooseFriendLayout = (RelativeLayout) findViewById(R.id.choose_friend_relativelayout);
        chooseFriendLayout.setOnTouchListener(this);
        friendsListView.setOnTouchListener(this);
        friendsListView.setOnScrollListener(new ChooseFriendScrollListener(this));
    }

    /**
     * In search mode the header search and category bar show and the top search bar hides.
     * Otherwise the header parts hide, and the top bar shows unless album data is being shared
     * from ChatActivity.
     */
    public final void updateViewVisibility() {
        if (searchMode) {
            searchLayout.setVisibility(View.VISIBLE);
            categoryBar.setVisibility(View.VISIBLE);
            searchBarLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.GONE);
            categoryBar.setVisibility(View.GONE);

            if ("ChatActivity".equals(fromActivity) && albumDatas != null && !albumDatas.isEmpty()) {
                searchBarLayout.setVisibility(View.GONE);
            } else {
                searchBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Records the current contact permission in hasContactPermission and may add a footer whose
     * button opens the permission screen.
     */
    public final void initFooter() {
        // footer view init
        hasContactPermission = PermissionHelper.checkPermission(this, Manifest.permission.READ_CONTACTS);

        // The footer is added only in search mode and only while contact permission is missing.
        if (!hasContactPermission && searchMode) {
            View footerView = getLayoutInflater().inflate(R.layout.permission_sys_contact_from_sms_footer, null);
            // The footer is wrapped in its own LinearLayout and kept in footerLayout, so that
            // removeFooter can later remove exactly that view from the list.
            footerLayout = new LinearLayout(this);
            footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            footerLayout.addView(footerView);

            friendsListView.addFooterView(footerLayout);

            permissionAddButton = (Button) footerView.findViewById(R.id.permission_contact_add_btn);
            permissionAddButton.setOnClickListener(this);
        }
    }


    /**
     * The done click builds its target from the selected friends according to fromActivity. The
     * other ids handle the footer, the mixed group, the back button, the number manager, invite
     * and clearing the search text.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        List<Friend> friends;
        switch (v.getId()) {
            case R.id.messages_choose_done_btn:
                // Clicks that come within 1000 ms of the previous one are ignored, so repeated
                // taps cannot open a chat twice or create duplicate groups.
                if (ClickGuard.isFastClick(1000L))
                    return;

                intent = new Intent(this, ChatListViewActivity.class);

                // Ids with no matching friend are dropped, so the list can be shorter than
                // selectedIds, and an empty result leads to the typed-number or warning branches.
                friends = getFriendsByIds(selectedIds);
                if (fromActivity == null) {
                    // A single friend opens a one-to-one chat: groupType 0 with the userId sent as
                    // a string.
                    if (friends.size() == 1) {
                        Friend friend = friends.get(0);
                        intent.putExtra("groupType", 0);
                        intent.putExtra("groupId", "" + friend.userId);

                        // NEW_TASK with CLEAR_TOP reuses an existing chat screen in the stack
                        // rather than stacking a second one on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                        finish();
                    } else if (friends.size() > 1) {
                        // With several friends, the first stored group whose member set equals
                        // exactly these friends is reused. No new group is created in that case.
                        ChatGroup2 chatGroup = findMatchingGroup(GroupManager.loadGroups(this), friends);
                        if (chatGroup != null) {
                            //to group chat
                            if (userManager.getCircleGroups() != null
                                    && userManager.getCircleGroups().findByCircleId(chatGroup.circleId) != null) {
                                intent = new Intent(this, ChatListViewActivity.class);
                                intent.putExtra("from", false);
                                intent.putExtra("groupType", 3);
                                intent.putExtra("groupId", "" + chatGroup.circleId);
                                intent.putExtra("groupName", chatGroup.name);
                                intent.putExtra("groupOwnerId", userManager.getMyProfile().userId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                intent = new Intent(this, ChatListViewActivity.class);
                                intent.putExtra("groupType", 2);
                                intent.putExtra("groupId", "" + chatGroup.circleId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                            finish();
                        } else {
                            // When no group matches, one is created asynchronously. The activity
                            // stays open here, and GroupCreatedListener receives the outcome.
                            GroupCreator groupCreator = new GroupCreator(this);
                            groupCreator.createGroup(friends, new GroupCreatedListener(this));
                        }
                    } else {
                        // With nothing selected, non-empty header text is treated as a phone
                        // number. Otherwise a warning asks the user to choose someone.
                        if (!DateTextUtil.isEmpty(headerSearchEdit.getText().toString())) {
                            handlePhoneNumberInput();
                        } else {
                            final CustomDialog dialog = new CustomDialog(this);
                            dialog.setTitle(R.string.warning);
                            dialog.showMessageResource(R.string.choose_friend_tip);
                            dialog.showSingleButton(R.string.ok, null);
                            dialog.show();
                        }
                    }
                } else if ("ShareActivity".equals(fromActivity) || "AlbumCameraActivity".equals(fromActivity) || "PasswordDetalisActivity".equals(fromActivity) || "NewNoteActivity".equals(fromActivity)
                        || "SyveViaShareActivity".equals(fromActivity) || "ChatActivity".equals(fromActivity)) {

                    // Share callers receive a ShareActivity intent as the activity result.
                    // ChatActivity is the exception: its intent is redirected to the chat screen,
                    // carrying the album data with albumType "5".
                    intent = new Intent(this, ShareActivity.class);
                    if (friends.size() == 1) {
                        Friend friend = friends.get(0);
                        intent.putExtra("groupType", 0);
                        intent.putExtra("groupId", "" + friend.userId);

                        if ("ChatActivity".equals(fromActivity)) {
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
                        // Several share targets are first merged into a new group.
                        // ShareIntentListener gets the prepared intent to finish the share.
                        GroupCreator groupCreator = new GroupCreator(this);
                        groupCreator.createGroup(friends, new ShareIntentListener(this, intent));
                    } else {
                        final CustomDialog dialog = new CustomDialog(this);
                        dialog.setTitle(R.string.warning);
                        dialog.showMessageResource(R.string.choose_friend_tip);
                        dialog.showSingleButton(R.string.ok, null);
                        dialog.show();
                    }
                } else if ("ChatListViewActivity".equals(fromActivity)) {
                    // The forwarding path reads selectedIdList, not selectedIds. Each resolved
                    // friend gets its own copy of msgList through sendToFriends.
                    List<Friend> selectFriends = getFriendsByIds(selectedIdList);
                    if (selectFriends.size() > 0) {
                        sendToFriends(selectFriends);
                        finish();
                    } else {
                        if (!DateTextUtil.isEmpty(headerSearchEdit.getText().toString())) {
                            handlePhoneNumberInput();
                        } else {
                            final CustomDialog dialog = new CustomDialog(this);
                            dialog.setTitle(R.string.warning);
                            dialog.showMessageResource(R.string.choose_friend_tip);
                            dialog.showSingleButton(R.string.ok, null);

                            dialog.show();
                        }
                    }
                }

                break;
            case R.id.permission_contact_add_btn:
                openContactPermission();
                break;
            case R.id.messages_choose_mix_group_btn:
                startActivity(new Intent(this, GroupAddFriendToMixChatGroupActivity.class));
                finish();
                break;
            case R.id.messages_choose_back_btn:
                finish();
                break;
            case R.id.virtual_number_sms_btn:
                openTelviVexManager();
                break;
            case R.id.invite_friend_button:
                intent = new Intent();
                intent.setClass(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            // setText notifies searchWatcher the same way typed input would.
            case R.id.messages_choose_clear_btn:
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Always returns false, so touches on the layout and the list are never consumed, and
     * scrolling and item clicks behave normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != chooseFriendLayout) {
            ListView listView = friendsListView;
        }
        return false;
    }

    /**
     * Sets up the alphabetic bar against the list in search mode and hides it otherwise. It
     * resumes adapter loading and drops the permission footer once contact permission is granted.
     */
    @Override
    public void onResume() {
        super.onResume();

        // the alphabetic bar is only shown in search mode
        if (searchMode) {
            listAdapter.resumeLoading();
            alphabeticBar.init(this);
            alphabeticBar.setListView(friendsListView);
            // The bar is given its own measured height as the height it should use.
            alphabeticBar.setHight(alphabeticBar.getHeight());
            alphabeticBar.setVisibility(View.VISIBLE);
        } else {
            alphabeticBar.setVisibility(View.GONE);
        }

        if (listAdapter != null) {
            listAdapter.resumeLoading();
        }

        // If contact permission was granted while away, the permission footer is removed.
        if (PermissionHelper.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            removeFooter();
        }
    }


    /**
     * Loaders are cleared whenever the screen is no longer visible. onResume resumes loading but
     * does not rebuild anything.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (listAdapter != null) {
            listAdapter.clearLoaders();
        }
    }

    /**
     * When permission was held at initFooter time but is now missing in search mode, the whole
     * list is rebuilt, so the contact sections are read again.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!PermissionHelper.checkPermission(this, Manifest.permission.READ_CONTACTS)
                && searchMode && hasContactPermission) {
            refreshList();
        }
    }

    /**
     * rebuild the list items and the adapter
     */
    public final void refreshList() {
        listItems.clear();
        computeCounts();

        if (null != phoneBeans) {
            phoneCount = phoneBeans.size();
        }

        listAdapter = new ChooseFriendAdapter2(this, listItems, friendCount,
                chatGroupCount, contactCount, alphabeticBar, authorityId, telviVexState);
        // phoneCount is passed as the adapter mode. It is zero when phoneBeans is null.
        listAdapter.setMode(phoneCount);
        friendsListView.setAdapter(listAdapter);
    }

    /**
     * remove footer when user have auth to get sys contact
     */
    public final void removeFooter() {
        if (friendsListView != null && footerLayout != null) {
            friendsListView.removeFooterView(footerLayout);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (listAdapter != null) {
            listAdapter.pauseLoading();
        }
    }

    /**
     * Collects the account state and the intent extras, filters friends and builds the first
     * adapter. The steps depend on order: the selected ids must be known before filtering, and
     * searchMode must be known before computeCounts.
     */
    public final void initData() {
        userManager = AppState.getInstance(this);
        authorityId = userManager.getAuthorityId();
        friendList = userManager.getFriendList();
        groupList = userManager.getCircleGroups();
        // Each circle group gets a sortKey from its name up front. filterGroups matches search
        // text against this key.
        for (ChatGroup2 chatGroup : groupList) {
            chatGroup.sortKey = CompatStringUtil.convertTextAlt(chatGroup.name);
        }
        contactsEnabled = PhoneCallUtil.isContactsEnabled(MsgChooseFriendActivity.this);
        telviVexState = TelviVexTableOperation.getTelviVexState("" + authorityId);

        // Only a placeholder; filteredFriends is replaced by a new FriendManager in the filter
        // step below.
        filteredFriends = friendList;
        listItems.clear();

        fromMessageSetting = getIntent().getStringExtra("fromMessageSetting");
        // The header, which holds the search field and category bar, is added unless the caller is
        // the message settings screen.
        if (fromMessageSetting == null || !"fromMessageSetting".equals(fromMessageSetting)) {
            friendsListView.addHeaderView(headerView);
        }

        Intent intent = this.getIntent();

        fromActivity = intent.getStringExtra("from");
        albumDatas = intent.getParcelableArrayListExtra("datas");
        groupType = intent.getIntExtra("groupType", -1);
        senderPart = intent.getBooleanExtra("senderPart", false);
        needMixGroupEntry = intent.getBooleanExtra("needMixGroupEntry", false);
        // msgList is read only when a caller name is present. It holds the messages sendToGroup
        // and sendMessagesToPhone forward.
        if (fromActivity != null)
            msgList = (ArrayList<ChatGroupMessage>) intent.getSerializableExtra("msgList");

        if (intent != null) {
            // Long.parseLong throws on a missing or non-numeric "id" extra, so senderPart callers
            // must pass a numeric string. Circle ids with no stored members add nothing.
            if (senderPart) {
                switch (groupType) {
                    case 0:
                        groupId = Long.parseLong(intent.getStringExtra("id"));
                        selectedFriendIds.add(groupId);
                        break;
                    case 2:
                        long circleId = Long.parseLong(intent.getStringExtra("id"));
                        List<Long> friendIds = CircleMemberDao
                                .getMemberIds(circleId,
                                        MsgChooseFriendActivity.this);
                        if (friendIds != null) {
                            selectedFriendIds.addAll(friendIds);
                        }

                        break;
                    default:
                        break;
                }

                if (selectedFriendIds != null) {
                    allSelectedIds.addAll(selectedFriendIds);
                }
            } else {
                // For example, an "id" extra of {12L, 34L} puts 12 and 34 into allSelectedIds, so
                // those two friends are left out of the list.
                Object[] tempList = (Object[]) intent.getSerializableExtra("id");
                List<Long> provankingList = null;
                if (tempList != null) {
                    provankingList = new ArrayList<Long>();
                    for (int i = 0; i < tempList.length; i++) {
                        provankingList.add((Long) tempList[i]);
                    }
                }

                if (provankingList != null) {
                    allSelectedIds.addAll(provankingList);
                }
            }
        }

        // ============== Filter ==================
        AesRsaCrypto crypto = new AesRsaCrypto();
        // 1. filter friend
        filteredFriends = new FriendManager();
        // Only friends whose public key is held (crypto.deleteFriendKey) are offered at all.
        if (friendList != null) {
            for (Friend friend : friendList) {
                if (friend != null && crypto.deleteFriendKey(friend.userId)) {
                    // Add friend to filtered list.
                    filteredFriends.add(friend);
                }
            }
        }

        // 2. drop friends that are already selected
        for (Iterator<Friend> iterator = filteredFriends.iterator(); iterator
                .hasNext(); ) {
            Friend friend = iterator.next();
            if (allSelectedIds.contains(friend.userId)) {
                iterator.remove();
            }
        }
        // Must run before computeCounts, because it sets searchMode, which decides whether the
        // contact sections are added.
        loadPhoneNumbers();


        computeCounts();

        if (null != phoneBeans) {
            phoneCount = phoneBeans.size();
        }

        listAdapter = new ChooseFriendAdapter2(this, listItems, friendCount,
                chatGroupCount, contactCount, alphabeticBar, authorityId, telviVexState);
        listAdapter.setMode(phoneCount);

        friendsListView.setAdapter(listAdapter);


        // Both selection lists start empty on every initData run.
        selectedIds = new ArrayList<>();
        selectedIdList = new ArrayList<>();

        updateSearchVisibility();
    }

    // Shows the mixed group entry when there are at least two friends.
    public final void updateSearchVisibility() {

        if (friendList != null && friendList.size() >= 2
                && needMixGroupEntry) {
            mixGroupButton.setVisibility(View.VISIBLE);
        }
    }

    /*
     * compute counters
     */
    public final void computeCounts() {
        friendCount = addFriendItems(0, listItems);
        int offset = addGroupListItems(friendCount, listItems);
        contactCount = offset - friendCount;

        if (contactsEnabled || telviVexState != 0) {
            if (searchMode) {
                offset = addChatGroupItems(offset, listItems);
                chatGroupCount = offset - friendCount - contactCount;
                addGroupItems(offset, listItems);
            }
        }
    }


    /**
     * Sorts the shared contact list from AppState in place. It adds a type 2 item only for each
     * contact with at least one number, and returns the offset advanced by the number of items
     * added.
     */
    public final int addChatGroupItems(int offset,
                                       ArrayList<ChooseItem.ContactItem> tempList) {
        LinkedList<Contact> chatGroupContacts = AppState
                .current().getContacts();
        if (chatGroupContacts != null && !chatGroupContacts.isEmpty()) {
            Collections.sort(chatGroupContacts);
            for (Contact chatGroupContact : chatGroupContacts) {
                if (chatGroupContact != null) {
                    List<ContactPhone> phones = chatGroupContact.numbers;
                    if (phones != null && phones.size() > 0) {
                        int phoneSize = chatGroupContact.numbers.size();

                        ChooseItem.ContactItem CIContact = new ChooseItem.ContactItem();
                        offset++;
                        CIContact.contact = chatGroupContact;
                        CIContact.type = 2;
                        tempList.add(CIContact);
                    }
                }
            }
        }
        return offset;
    }

    // Add contact list to list.
    public final int addGroupItems(int offset, ArrayList<ChooseItem.ContactItem> tempList) {
        // add system contacts list into contactList
        ArrayList<Contact> contactList = SystemContactsAccess.loadContacts(getApplicationContext());
        if (contactList != null && !contactList.isEmpty()) {
            Collections.sort(contactList);
            for (Contact contact : contactList) {
                if (contact != null) {
                    List<ContactPhone> phones = contact.numbers;
                    if (phones != null && phones.size() > 0) {
                        int phoneSize = contact.numbers.size();

                        ChooseItem.ContactItem CIContact = new ChooseItem.ContactItem();
                        offset++;
                        CIContact.contact = contact;
                        CIContact.type = 3;
                        tempList.add(CIContact);
                    }
                }
            }
        }
        return offset;
    }

    // Add friend list to list.
    public final int addFriendItems(int offset, ArrayList<ChooseItem.ContactItem> tempList) {
        for (Friend friend : filteredFriends) {

            if (friend != null) {
                ChooseItem.ContactItem tempitem = new ChooseItem.ContactItem();
                offset++;
                tempitem.friend = friend;
                tempitem.type = 1;
                tempList.add(tempitem);
            }
        }

        return offset;
    }

    /**
     * Opens the screen that asks for contact permission. onResume removes the footer once the
     * permission is held.
     */
    public final void openContactPermission() {

        Intent intent = new Intent(this, PermissionContactInfoFromSmsActivity.class);
        startActivity(intent);
    }

    /**
     * open private number manager activity
     */
    public final void openTelviVexManager() {
        if (AppState.current().networkAvailable) {// check if is network ok !
            if (TelviVexUtils.handleRestricted(this)) {
                return;
            }
            Intent intent = new Intent(this, PrivatePhoneNumberManagerActivity.class);
            startActivity(intent);
        } else {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error2);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * Loads the user's numbers, then decides searchMode. It is turned on only when the account has
     * a number and either groupType is 10 or there is no caller name. Being called from message
     * settings always turns it off.
     */
    public final void loadPhoneNumbers() {

        phoneBeans = TelviVexTableOperation.queryPhoneBeans(""
                + authorityId, "query_text", true);

        if (TelviVexTableOperation.hasTelviVex("" + authorityId)) {

            if (10 == groupType || null == fromActivity) {
                searchMode = true;

            }
            if ("fromMessageSetting".equals(fromMessageSetting)) {
                searchMode = false;
            }
        }
    }


    /**
     * Accessors for the album list and caller name, read by the listener classes.
     */
    public ArrayList<AlbumData> getAlbumDataList() {
        return albumDatas;
    }

    public String getFromActivityName() {
        return fromActivity;
    }


    /**
     * Copies every message in msgList into the chat of one friend (type 0) or circle (type 3).
     * Each copy is stored locally, then sent or uploaded according to its message type. Group
     * types other than 0 and 3 are stored but not dispatched.
     */
    public void sendToGroup(long groupId, int groupType) {
        // For a friend target, this makes sure a chat key exists before any message is stored or
        // sent.
        selectItem(groupType, groupId);
        ChatGroup2 chatGroup;

        int groupRowId = 0;


        String chatName;
        if (groupType == 0) {
            chatName = userManager.getFriendList().getFriend(groupId).getName();
            chatGroup = null;
        } else {

            chatGroup = userManager.getCircleGroups().findByCircleId(groupId);


            if (chatGroup != null)
                chatName = chatGroup.name;
            else
                chatName = "";

        }

        // An existing chat row supplies the row id and the last lock settings. Without one, a row
        // is created when the first message is handled.
        ChatGroup savedGroup = ChatGroupDao.findGroup(this, groupId, groupType, authorityId);


        for (int i = 0; i < msgList.size(); i++) {

            ChatGroupMessage chatMsg = msgList.get(i);

            // The row is resolved once, on the first message, and its id is reused for every later
            // message. A new row starts with lock level 1 and lock time 5.
            if (i == 0) {
                groupRowId = savedGroup != null ? savedGroup.id : 0;
                if (groupRowId == 0) {
                    ChatGroup newGroup = new ChatGroup();
                    newGroup.authorityId = authorityId;
                    newGroup.groupName = chatName;
                    newGroup.groupType = groupType;
                    newGroup.groupId = "" + groupId;
                    newGroup.groupOwnerId = "" + userManager.getMyProfile().userId;
                    newGroup.lastLockLevel = 1;
                    newGroup.lastLockTime = 5;
                    groupRowId = ChatGroupDao.insertGroup(
                            newGroup, this);
                }


            }


            // Maps the forward-only types back to their send types: 100 becomes 0, 102 becomes 2
            // and 103 becomes 3.
            if (100 == chatMsg.messageType) {
                chatMsg.messageType = 0;
            } else if (102 == chatMsg.messageType) {
                chatMsg.messageType = 2;
            } else if (103 == chatMsg.messageType) {
                chatMsg.messageType = 3;
            }

            chatMsg.chatGroupId = groupRowId;
            chatMsg.kexinId = "" + groupId;

            chatMsg.chatterName = chatName;


            // Each copy is marked as sent by the user and gets the current time plus a fresh
            // message id. Because of the fresh id, the copy is tracked apart from the original.
            chatMsg.isReadedFlag = 10;
            chatMsg.time = DateFormats.now();
            chatMsg.jucoreMsgId = Jucore.getInstance()
                    .getMessageInstance().AllocMessageID();
            chatMsg.isSelf = 1;

            // Lock settings come from the stored chat row. Otherwise the same defaults as a new
            // row are used: level 1, time "5". That keeps lockTime numeric for the parseInt calls
            // below.
            if (savedGroup != null) {
                chatMsg.lockLevel = savedGroup.lastLockLevel;
                chatMsg.lockTime = "" + savedGroup.lastLockTime;
            } else {
                chatMsg.lockLevel = 1;
                chatMsg.lockTime = "5";
            }

            chatMsg.readedCount = 0;
            chatMsg.deleteCount = 0;


            // The message is inserted before dispatch, so the sync and upload tasks can refer to
            // the stored message id.
            ChatGroupMessageTable.insertMessageForAuthority(chatMsg, this, authorityId);

            // Text messages go through message sync, other types are uploaded.
            UploadTaskFactory taskFactory = new UploadTaskFactory();
            // Type 0, 17 and 100 messages go through message sync. Circle sync needs the circle in
            // AppState and a non-zero owner id, and an unparsable stored owner leaves the id at 0,
            // which skips the sync. Type 17 is synced but gets no MessageSendTask.
            if (0 == chatMsg.messageType
                    || 17 == chatMsg.messageType
                    || 100 == chatMsg.messageType) {
                GroupMessageSync messageSync = new GroupMessageSync();
                if (groupType == 0) {
                    messageSync.syncToFriend(chatMsg, groupId,
                            userManager.getMyProfile().userId, groupType);
                } else if (3 == groupType && null != chatGroup) {
                    long ownerId = 0;
                    if (null != savedGroup) {
                        try {
                            ownerId = Long
                                    .parseLong(savedGroup.groupOwnerId);
                        } catch (Exception e) {
                            // nothing to do
                        }
                    } else {
                        ownerId = userManager.getMyProfile().userId;
                    }

                    if (0 != ownerId) {
                        messageSync.syncToGroup(chatMsg, groupId, ownerId,
                                groupType);
                    }
                }

                if (17 != chatMsg.messageType) {
                    new MessageSendTask(chatMsg.jucoreMsgId, this).start();
                }
            } else if (18 == chatMsg.messageType) {


                // Type 18 uses createMessageUploadTask. The owner argument is the user's own id
                // for a friend chat and the circle's creator for a circle.
                if (groupType == 0) {
                    taskFactory.createMessageUploadTask(chatMsg,
                            (int) userManager.getMyProfile().clientId,
                            groupId, groupType,
                            userManager.getMyProfile().userId, authorityId);
                } else if (3 == groupType && null != chatGroup) {
                    taskFactory.createMessageUploadTask(chatMsg,
                            (int) userManager.getMyProfile().clientId,
                            groupId, groupType,
                            chatGroup.creatorId, authorityId);
                }

            } else if (5 == chatMsg.messageType) {
                forwardFileMessage(chatMsg, groupId, groupType, savedGroup);

                if (groupType == 0) {
                    taskFactory.addMessageUploadTask(chatMsg,
                            (int) userManager.getMyProfile().clientId,
                            groupId, groupType,
                            userManager.getMyProfile().userId, authorityId);
                } else if (3 == groupType && null != chatGroup) {
                    taskFactory.addMessageUploadTask(chatMsg,
                            (int) userManager.getMyProfile().clientId,
                            groupId, groupType,
                            chatGroup.creatorId, authorityId);
                }
            } else if (3 == chatMsg.messageType) {
                // Type 3 and type 61 messages each use their own upload call, passing the
                // message's file path and subPath along with the numeric lock time.
                if (groupType == 0) {
                    taskFactory.addUploadTaskWithRef(chatMsg.message, (int) userManager.getMyProfile().clientId, groupId, chatMsg.lockLevel, groupType, 3, chatMsg.id, userManager.getMyProfile().userId, chatMsg.jucoreMsgId, authorityId, chatMsg.subPath, Integer.parseInt(chatMsg.lockTime));
                } else if (3 == groupType && null != chatGroup) {
                    taskFactory.addUploadTaskWithRef(chatMsg.message, (int) userManager.getMyProfile().clientId, groupId, chatMsg.lockLevel, groupType, 3, chatMsg.id, chatGroup.creatorId, chatMsg.jucoreMsgId, authorityId, chatMsg.subPath, Integer.parseInt(chatMsg.lockTime));
                }

            } else if (61 == chatMsg.messageType) {
                if (groupType == 0) {
                    taskFactory.addDocumentUploadTaskByPath(chatMsg.message, (int) userManager.getMyProfile().clientId, groupId, chatMsg.lockLevel, groupType, chatMsg.messageType, chatMsg.id, userManager.getMyProfile().userId, chatMsg.jucoreMsgId, authorityId, Integer.parseInt(chatMsg.lockTime), chatMsg.subPath);
                } else if (3 == groupType && null != chatGroup) {
                    taskFactory.addDocumentUploadTaskByPath(chatMsg.message, (int) userManager.getMyProfile().clientId, groupId, chatMsg.lockLevel, groupType, chatMsg.messageType, chatMsg.id, chatGroup.creatorId, chatMsg.jucoreMsgId, authorityId, Integer.parseInt(chatMsg.lockTime), chatMsg.subPath);
                }
            } else {
                // All remaining types go through submitTypedUploadTask. Type 2 images are first
                // copied and added to the album by copyMessageLocally.
                if (2 == chatMsg.messageType)// image message need add to
                // album
                {
                    copyMessageLocally(chatMsg, groupId, groupType, savedGroup);
                }

                if (groupType == 0) {
                    taskFactory.submitTypedUploadTask(
                            chatMsg.message,
                            (int) userManager.getMyProfile().clientId, groupId, chatMsg.lockLevel, groupType, chatMsg.messageType, chatMsg.id, userManager.getMyProfile().userId, chatMsg.jucoreMsgId, authorityId, Integer.parseInt(chatMsg.lockTime));
                } else if (3 == groupType && null != chatGroup) {
                    taskFactory.submitTypedUploadTask(chatMsg.message,
                            (int) userManager.getMyProfile().clientId, groupId, chatMsg.lockLevel, groupType, chatMsg.messageType, chatMsg.id, chatGroup.creatorId, chatMsg.jucoreMsgId, authorityId, Integer.parseInt(chatMsg.lockTime));
                }
            }


        }
    }

    /**
     * Copies a forwarded video and its sub file into fresh compress paths. Only when both copies
     * succeed are the stored message's "message" and "subMessage" fields repointed and an album
     * item of kind 3, with the clip duration, saved. The in-memory chatMsg keeps its source paths.
     */
    public final void forwardFileMessage(ChatGroupMessage chatMsg, long kexinId, int groupType, ChatGroup chatGroup) {
        ChatFilePaths filePaths = new ChatFilePaths();
        filePaths.buildVideoPaths();
        String filePath = chatMsg.message;
        String subFilePath = chatMsg.subPath;
        // If either path is empty, nothing is copied and the stored message is left untouched.
        if (DateTextUtil.isEmpty(filePath) || DateTextUtil.isEmpty(subFilePath)) {
            return;
        }

        String destFilePath = filePaths.videoCompressPath;
        boolean isCopyMsgOk = copyFile(filePath, destFilePath);

        String destSubFilePath = filePaths.videoCompressDataPath;
        boolean isCopySubMsgOk = copyFile(subFilePath, destSubFilePath);

        if (isCopyMsgOk && isCopySubMsgOk) {
            Logger.info("ChooseFriendActivity", "copy success . id = " + chatMsg.jucoreMsgId);
            ChatGroupMessageTable.setEncryptedFieldByMsgId(this, chatMsg.jucoreMsgId, destFilePath, "message", authorityId);
            ChatGroupMessageTable.setEncryptedFieldByMsgId(this, chatMsg.jucoreMsgId, destSubFilePath, "subMessage", authorityId);

            // The owner is the stored group's owner, or the user when no group row is given. A
            // value that does not parse leaves 0, and then no album item is saved.
            long ownerId = 0;
            if (null != chatGroup) {
                try {
                    ownerId = Long.parseLong(chatGroup.groupOwnerId);
                } catch (Exception e) {
                    // nothing to do
                }
            } else {
                ownerId = userManager.getMyProfile().userId;
            }

            if (0 != ownerId) {
                AlbumDataTableOperation.saveSharedAlbumItem(kexinId, groupType, destSubFilePath, chatMsg.jucoreMsgId, this, ownerId, Long.parseLong(chatMsg.kexinId), 3, (int) chatMsg.fileTimeDuration);
            }

        }

    }

    /**
     * Forwards msgList to a circle by using group type 3.
     */
    public void sendToChatGroup(long groupId) {
        sendToGroup(groupId, 3);
    }

    /**
     * Forwards the whole msgList once per friend, each as a type 0 chat. Null entries are skipped.
     */
    public void sendToFriends(List<Friend> friends) {
        for (int i = 0; i < friends.size(); i++) {
            Friend friend = friends.get(i);
            if (friend != null) {
                sendToGroup(friend.userId, 0);
            }
        }
    }

    /**
     * Only friend targets (type 0) need the chat key step. Any other type does nothing here.
     */
    public final void selectItem(int friendType, long targetId) {
        if (friendType == 0) {
            shareHelper.ensureChatKey(targetId, 0L, friendType, this, authorityId);
        }
    }

    /**
     * copy the image files of a message and add the thumbnail to the album
     *
     * @param msg        message whose files are copied
     * @param id         chat id the album item belongs to
     * @param friendType group type of the chat
     * @param chatGroup  stored chat group, may be null
     */
    public final void copyMessageLocally(ChatGroupMessage msg,
                                         long id, int friendType, ChatGroup chatGroup) {
        ChatFilePaths filePaths = new ChatFilePaths();
        filePaths.buildImagePaths();

        String srcFilePath = msg.message;
        if (DateTextUtil.isEmpty(srcFilePath)) {
            return;
        }
        String thumbFilePath = srcFilePath.replaceFirst("scompress", "fcompress");
        String tmpSrcFilePath = srcFilePath.replaceFirst("scompress", "original/encrypttmp");
        // copy tmp file to  orginal
        String destFilePath = filePaths.photoDataPath;
        boolean isCopyTmpMsgOk = copyFile(tmpSrcFilePath, destFilePath);

        // destFilePath is reassigned here, so the stored "message" field ends up pointing at
        // originalPhotoPath, not photoDataPath.
        destFilePath = filePaths.originalPhotoPath;
        boolean isCopyOrgMsgOk = copyFile(srcFilePath, destFilePath);

        // copy compress to thumb
        String destThumbFilePath = filePaths.compressedPhotoPath;
        boolean isCopyThumbOk = copyFile(thumbFilePath, destThumbFilePath);

        if (isCopyTmpMsgOk && isCopyOrgMsgOk && isCopyThumbOk) {
            ChatGroupMessageTable.setEncryptedFieldByMsgId(this,
                    msg.jucoreMsgId, destFilePath,
                    "message", authorityId);
            long ownerId = 0;
            if (null != chatGroup) {
                try {
                    ownerId = Long.parseLong(chatGroup.groupOwnerId);
                } catch (Exception e) {
                    // nothing to do
                }
            } else {
                ownerId = userManager.getMyProfile().userId;
            }

            // The album item uses the copied thumbnail with kind 0 and duration 0, unlike the
            // video path, which uses kind 3.
            if (0 != ownerId) {
                // add image to album
                AlbumDataTableOperation.saveSharedAlbumItem(id, friendType,
                        destThumbFilePath, msg.jucoreMsgId, this, ownerId, Long.parseLong(msg.kexinId), 0, 0);
            }
        }
    }

    /**
     * Returns false when the source does not exist or an IOException occurs, and true otherwise.
     * The destination is created or overwritten, and both streams and channels are closed in
     * finally, with close errors ignored.
     */
    public static boolean copyFile(String src, String desc) {
        boolean result = true;
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;

        try {
            File srcFile = new File(src);

            if (!srcFile.exists()) {
                return false;
            }

            File descFile = new File(desc);

            fi = new FileInputStream(srcFile);
            fo = new FileOutputStream(descFile);
            in = fi.getChannel();// get FileChannel  in|out
            out = fo.getChannel();
            // Channel transfer copies the file from position 0 for its full current size.
            in.transferTo(0, in.size(), out);// send origin to destinate
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                if (null != fi) {
                    fi.close();
                }
                if (null != in) {
                    in.close();
                }
                if (null != fo) {
                    fo.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }

        return result;
    }


    /**
     * Same three copies as copyMessageLocally, but it only repoints the stored "message" field and
     * adds nothing to the album.
     */
    public final void copyMessageFiles(ChatGroupMessage msg) {
        ChatFilePaths filePaths = new ChatFilePaths();
        filePaths.buildImagePaths();

        String srcFilePath = msg.message;
        if (DateTextUtil.isEmpty(srcFilePath)) {
            return;
        }
        String thumbFilePath = srcFilePath.replaceFirst("scompress", "fcompress");
        String tmpSrcFilePath = srcFilePath.replaceFirst("scompress", "original/encrypttmp");
        // copy tmp file to  orginal
        String destFilePath = filePaths.photoDataPath;
        boolean isCopyTmpMsgOk = copyFile(tmpSrcFilePath, destFilePath);

        destFilePath = filePaths.originalPhotoPath;
        boolean isCopyOrgMsgOk = copyFile(srcFilePath, destFilePath);

        // copy compress to thumb
        String destThumbFilePath = filePaths.compressedPhotoPath;
        boolean isCopyThumbOk = copyFile(thumbFilePath, destThumbFilePath);

        if (isCopyTmpMsgOk && isCopyOrgMsgOk && isCopyThumbOk) {
            ChatGroupMessageTable.setEncryptedFieldByMsgId(this, msg.jucoreMsgId, destFilePath,
                    "message", authorityId);
        }
    }

    /**
     * send Messages To Phone
     *
     * @param phoneId   :phone Number
     * @param groupType :group type of the chat
     * @param chatGroup :own number the messages are sent from
     */
    public final void sendMessagesToPhone(long phoneId, int groupType, long chatGroup) {
        int groupRowId = 0;
        String chatName = "";
        chatName = "" + phoneId;


        ChatGroup phoneGroup = ChatGroupDao.findPhoneGroup(this, phoneId, chatGroup, groupType, authorityId);

        if (phoneGroup == null) {
            phoneGroup = new ChatGroup();
            phoneGroup.authorityId = authorityId;
            phoneGroup.groupType = groupType;
            phoneGroup.groupId = "" + phoneId;
            phoneGroup.groupOwnerId = "" + chatGroup;
            phoneGroup.lastLockLevel = 3;
            phoneGroup.lastLockTime = 0;
            groupRowId = ChatGroupDao.insertGroup(
                    phoneGroup, this);
        } else {
            groupRowId = phoneGroup.id;
        }


        String splitNumber = "";


        // US numbers are sent as "1|<number>". Other numbers are split into country code and
        // remaining digits, for example "44|<rest>". If parsing returns null, splitNumber stays
        // empty.
        if (PhoneNumbers.isUsNumber("" + phoneId)) {
            splitNumber = "1" + "|" + phoneId;
        } else {
            CallEndHelper helper = new CallEndHelper();
            PSTNPhoneNumber pstnPhoneNumber = helper.parseNumber("" + phoneId, PhoneNumbers.getCountryCode("" + phoneId));
            if (pstnPhoneNumber != null) {
                splitNumber = pstnPhoneNumber.countryCode + "" + "|" + pstnPhoneNumber.remainNum + "";

            }

        }

        for (int i = 0; i < msgList.size(); i++) {

            ChatGroupMessage chatMsg = msgList.get(i);

            chatMsg.chatGroupId = groupRowId;
            chatMsg.kexinId = "" + phoneId;

            chatMsg.chatterName = chatName;

            // A type 102 message whose flag is already 10 or 11 is skipped entirely. Any other 102
            // is flagged 12, and every other type is flagged 10.
            if (102 == chatMsg.messageType) {
                if (11 == chatMsg.isReadedFlag || 10 == chatMsg.isReadedFlag)
                    continue;

                chatMsg.isReadedFlag = 12;

            } else {
                chatMsg.isReadedFlag = 10;
            }


            chatMsg.time = DateFormats.now();
            chatMsg.jucoreMsgId = Jucore.getInstance()
                    .getMessageInstance().AllocMessageID();
            chatMsg.isSelf = 1;


            ChatGroupMessageTable.insertMessageForAuthority(chatMsg, this, authorityId);

            // After insertion, a type 102 message has its image files copied and the stored path
            // repointed.
            if (102 == chatMsg.messageType) {
                copyMessageFiles(chatMsg);

            }

            // With an empty splitNumber the number could not be split. The message is still
            // stored, but no send action goes out.
            if (!DateTextUtil.isEmpty(splitNumber)) {

                ChatActionSender.send(splitNumber, phoneGroup.groupOwnerId, this, chatMsg);
            }
        }
    }


    /**
     * True only when the stored member list has exactly as many ids as there are friends and
     * contains each friend. For example, members {1,2,3} match friends 1,2,3, while friends 1,2
     * fail on size alone.
     */
    public final boolean isSameGroupMembers(ChatGroup2 chatGroup, List<Friend> friends) {
        List<Long> groupMemberIds = CircleMemberDao.getMemberIds(chatGroup.circleId, this);
        if (groupMemberIds != null && groupMemberIds.size() == friends.size()) {
            for (Friend friend : friends) {
                if (!groupMemberIds.contains(friend.userId))
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the first group, in list order, whose members match. It returns null for a null list
     * or when no group matches.
     */
    public final ChatGroup2 findMatchingGroup(ArrayList<ChatGroup2> chatGroups, List<Friend> friends) {

        if (chatGroups != null) {
            for (ChatGroup2 chatGroup : chatGroups) {
                boolean matchGroup = isSameGroupMembers(chatGroup, friends);
                if (matchGroup)
                    return chatGroup;
            }
        }
        return null;
    }

    /**
     * Keeps the order of the ids and skips any id that friendList does not know.
     */
    public final List<Friend> getFriendsByIds(List<Long> ids) {
        List<Friend> list = new ArrayList<Friend>();
        for (long id : ids) {
            Friend friend = friendList.getFriend(id);
            if (friend != null) {
                list.add(friend);
            }
        }
        return list;
    }

    /**
     * Runs the search off the main thread.
     */
    class SearchTask extends
            AsyncTask<String, Void, ArrayList<ChooseItem.ContactItem>> {

        public int visibleCount = 0;
        public int friendCount = 0;
        public int groupCount = 0;

        public SearchTask() {
        }

        @Override
        public ArrayList<ChooseItem.ContactItem> doInBackground(String... params) {
            ArrayList<ChooseItem.ContactItem> resultList = new ArrayList<ChooseItem.ContactItem>();

            // An empty query copies the full list and the stored section counts unchanged.
            if (params[0] == null || params[0].equals("")) {
                // If search text is empty, then restore to original list.
                resultList.addAll(listItems);
                visibleCount = chatGroupCount;
                friendCount = MsgChooseFriendActivity.this.friendCount;
                groupCount = contactCount;

                selectedCount = 0;

            } else {
                // A numeric query gets an extra entry of type 5.
                if (DateTextUtil.isNumeric(params[0])) {

                    ChooseItem.ContactItem item = new ChooseItem.ContactItem();
                    item.type = 5;
                    resultList.add(item);

                    // Records that one extra type 5 entry leads the results. Non-numeric queries
                    // reset the count to 0.
                    selectedCount = 1;
                } else {
                    selectedCount = 0;
                }

                // Results are appended in a fixed order: the optional type 5 entry, matching
                // friends, matching circles, then whatever ContactSearcher adds from listItems.
                friendCount = filterFriends(resultList, params[0]);
                groupCount = filterGroups(resultList, params[0]);

                visibleCount = ContactSearcher.search(resultList, params[0],
                        listItems);
            }

            return resultList;
        }

        @Override
        public void onPostExecute(ArrayList<ChooseItem.ContactItem> result) {
            // If the search text was cleared after this task started, the result is dropped, so it
            // cannot overwrite the full list that startSearch already restored.
            if (DateTextUtil.isEmpty(searchText)) {
                return;
            }
            listAdapter.setHighlightSearch(true);
            listAdapter.setSearchText(searchText);
            // The group count is passed in the contact-count argument position of updateData.
            int contactCount = groupCount;

            listAdapter.updateData(result, friendCount, visibleCount, contactCount, selectedCount);
        }
    }

    /**
     * starts a new search
     */
    // Accessors and actions the screen's watchers and listeners use.

    public static ArrayList<AlbumData> getAlbumDatas(MsgChooseFriendActivity activity) {
        return activity.albumDatas;
    }

    public static ImageView getClearIcon(MsgChooseFriendActivity activity) {
        return activity.clearButton;
    }

    public static ImageView getSearchIcon(MsgChooseFriendActivity activity) {
        return activity.searchIcon;
    }

    public static String getFromActivity(MsgChooseFriendActivity activity) {
        return activity.fromActivity;
    }

    /**
     * Static entry point for the search watcher, which starts a search on the given activity.
     */
    public static void searchFor(MsgChooseFriendActivity activity, String key) {
        activity.startSearch(key);
    }

    /**
     * Both modes behave the same way. An empty query restores the full list directly without a
     * task, and any other query starts a new SearchTask. searchText is assigned before
     * onPostExecute can run, because that callback comes later on the main thread.
     */
    public final void startSearch(String query) {
        if (searchMode) {
            if (DateTextUtil.isEmpty(query)) {
                searchText = query;
                // If search text is empty, then restore to original list.
                listAdapter.setHighlightSearch(false);
                listAdapter.updateData(listItems,
                        friendCount, chatGroupCount, contactCount, 0);

            } else {
                // Employ the search task to process the search
                new SearchTask().execute(query);
                searchText = query;
            }
        } else {
            if (DateTextUtil.isEmpty(query)) {
                searchText = query;
                // If search text is empty, then restore to original list.
                listAdapter.setHighlightSearch(false);
                listAdapter.updateData(listItems,
                        friendCount, chatGroupCount, contactCount, 0);

            } else {
                // Employ the search task to process the search
                new SearchTask().execute(query);
                searchText = query;
            }
        }
    }

    /**
     * filter the input content to search the friend who is matching the query
     */
    public final int filterFriends(ArrayList<ChooseItem.ContactItem> destList, String keyword) {
        FriendManager resultList = new FriendManager();

        String srcUpper = keyword.toUpperCase();

        if (srcUpper != null && !srcUpper.equals("")) {
            FriendManager filteredList = new FriendManager();
            for (ChooseItem.ContactItem chooseItem : listItems) {
                if (chooseItem == null || 1 != chooseItem.type) {
                    continue;
                }
                Friend friend = chooseItem.friend;
                if (friend != null) {
                    // A missing sortKey is built from the name on the fly and stored on the
                    // friend, so later searches reuse it.
                    if (DateTextUtil.isEmpty(friend.sortKey)) {
                        friend.sortKey = CompatStringUtil.convertTextAlt(friend.getName());
                    }
                    if (friend.sortKey.contains(srcUpper)
                            || friend.getName()
                            .contains(srcUpper)) {

                        resultList.add(friend);
                    } else {
                        filteredList.add(friend);
                    }
                }
            }
            // match the query against the initials of the sort key
            for (Friend friend : filteredList) {
                String[] parts = friend.sortKey.split(" ");
                if (parts.length < srcUpper.length()) {
                    continue;
                }
                boolean isMatch = true;
                for (int i = 0; i < srcUpper.length(); i++) {
                    if (parts[i].isEmpty() || srcUpper.charAt(i) != parts[i].charAt(0)) {
                        isMatch = false;
                        break;
                    }
                }
                if (isMatch) {
                    resultList.add(friend);
                }
            }
        }

        int count = 0;
        for (Friend friend : resultList) {
            if (friend != null) {
                ChooseItem.ContactItem chooseItem = new ChooseItem.ContactItem();
                count++;
                chooseItem.friend = friend;
                chooseItem.type = 1;
                destList.add(chooseItem);
            }
        }
        return count;
    }


    /**
     * Same two-pass match as filterFriends, applied to type 4 circle items. A circle whose sortKey
     * is still empty after conversion is added as a match in the initials pass. The method returns
     * the number of type 4 items appended.
     */
    public final int filterGroups(ArrayList<ChooseItem.ContactItem> destList, String keyword) {
        ArrayList<ChatGroup2> resultList = new ChatGroupList(this);

        String srcUpper = keyword.toUpperCase();

        if (srcUpper != null && !srcUpper.equals("")) {
            ArrayList<ChatGroup2> filteredList = new ChatGroupList(this);
            for (ChooseItem.ContactItem chooseItem : listItems) {
                if (chooseItem == null || 4 != chooseItem.type) {
                    continue;
                }
                ChatGroup2 chatGroup = chooseItem.group;
                if (chatGroup != null) {
                    if (DateTextUtil.isEmpty(chatGroup.sortKey))
                        chatGroup.sortKey = CompatStringUtil
                                .convertTextAlt(chatGroup.name);
                    if (chatGroup.sortKey
                            .contains(srcUpper)
                            || chatGroup.name
                            .contains(srcUpper)) {

                        resultList.add(chatGroup);
                    } else {
                        filteredList.add(chatGroup);
                    }
                }
            }
            // match the query against the initials of the sort key
            for (ChatGroup2 chatGroup : filteredList) {
                if (DateTextUtil.isEmpty(chatGroup.sortKey))
                    chatGroup.sortKey = CompatStringUtil
                            .convertTextAlt(chatGroup.name);
                boolean isMatch = true;
                if (chatGroup.sortKey != null && chatGroup.sortKey.length() > 0) {
                    String[] parts = chatGroup.sortKey.split(" ");
                    if (parts.length < srcUpper.length()) {
                        continue;
                    }
                    for (int i = 0; i < srcUpper.length(); i++) {
                        if (srcUpper.charAt(i) != parts[i]
                                .charAt(0)) {
                            isMatch = false;
                            break;
                        }
                    }
                }

                if (isMatch) {
                    resultList.add(chatGroup);
                }
            }
        }

        int count = 0;
        for (ChatGroup2 chatGroup : resultList) {
            if (chatGroup != null) {
                ChooseItem.ContactItem chooseItem = new ChooseItem.ContactItem();
                count++;
                chooseItem.group = chatGroup;
                chooseItem.type = 4;
                destList.add(chooseItem);
            }
        }
        return count;
    }

    /**
     * Appends one type 4 item for each non-null circle group and returns the advanced offset.
     */
    public final int addGroupListItems(int offset, ArrayList<ChooseItem.ContactItem> tempList) {
        for (ChatGroup2 chatGroup : groupList) {
            if (chatGroup != null) {
                ChooseItem.ContactItem chooseItem = new ChooseItem.ContactItem();
                offset++;
                chooseItem.group = chatGroup;
                chooseItem.type = 4;
                tempList.add(chooseItem);
            }
        }
        return offset;
    }


    /**
     * Reads the header search text, extracts a number from it and validates it. A valid number
     * opens the own-number picker with request code 2, or shows the buy tip when the user has no
     * numbers. An invalid number shows an error dialog.
     */
    public final void handlePhoneNumberInput() {
        String phoneNumber = headerSearchEdit.getText().toString();

        if (!DateTextUtil.isEmpty(phoneNumber)) {
            String justPhoneNumber = PhoneNumbers
                    .extractNumber(phoneNumber);

            boolean isPhoneNumber = PhoneNumbers.isValidNumber(justPhoneNumber);

            if (isPhoneNumber) {
                int count = phoneCount;
                if (count == 0) {
                    showBuyNumberTip();
                } else {
                    // The typed number is kept in validPhone, so that case 2 of onActivityResult
                    // can use it after the picker returns.
                    validPhone = justPhoneNumber;
                    Intent intent = new Intent(MsgChooseFriendActivity.this, PrivatePhoneNumberSelectToUseForRestActivity.class);
                    intent.putExtra("from", "ChooseFriendActivity");
                    intent.putExtra("is_show_sim", false);
                    intent.putExtra("title", "query_text");
                    intent.putParcelableArrayListExtra("phone_list",
                            TelviVexTableOperation.queryPhoneList("" + authorityId, "query_text"));
                    startActivityForResult(intent, 2);
                }

            } else {
                final CustomDialog dialog = new CustomDialog(this);
                dialog.setTitle(R.string.info);
                dialog.showMessage(this.getResources().getString(R.string.toast_phonenumber_error));
                dialog.showSingleButton(R.string.ok, null);
                dialog.show();
            }
        }
    }

    /**
     * Holds the last valid typed number. It is set only by handlePhoneNumberInput and read in
     * onActivityResult.
     */
    public String validPhone;

    /**
     * Users who already have a number get a dialog that opens the number manager. Everyone else
     * gets the learn-more text with a choice to pick a number.
     */
    public void showBuyNumberTip() {
        if (TelviVexTableOperation.hasTelviVex("" + authorityId)) {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
            dialog.showMessageResource(R.string.choose_friend_tip_buy_dialog_content);
            dialog.showSingleButton(R.string.ok, new OpenTelviVexManagerListener(this));
            dialog.show();
        } else {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.choose_friend_tip_no_buy_dialog_title);
            dialog.showMessage(ConsentText.getLearnMoreText(this));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setPositiveButton(R.string.choose_friend_learn_more, new OpenPrivateSelectNumberListener(this));
            dialog.show();
        }
    }


    /**
     * Request code 1 turns a returned circle into a result intent for the caller, or forwards
     * msgList to it, and then finishes. Request code 2 handles the own number picked for a phone
     * target. super runs for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String to = data.getStringExtra("to");
                    String groupId = data.getStringExtra("groupId");
                    String groupName = data.getStringExtra("groupName");
                    Intent intent = null;
                    if (to != null
                            && (to.equals("ShareActivity")
                            || to.equals("AlbumCameraActivity")
                            || to.equals("PasswordDetalisActivity") || to.equals("ChatActivity"))) {

                        intent = new Intent(this, ShareActivity.class);
                        intent.putExtra("groupType", 3);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("groupName", groupName);
                        setResult(RESULT_OK, intent);
                    } else if (to != null && to.equals("NewNoteActivity")) {
                        intent = new Intent(this, NewNoteActivity.class);
                        intent.putExtra("groupType", 3);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("groupName", groupName);
                        setResult(RESULT_OK, intent);
                    } else if (to != null && fromActivity.equals("ChatListViewActivity")) {
                        sendToChatGroup(Long.parseLong(groupId));
                    } else if (to != null
                            && to.equals("SyveViaShareActivity")) {
                        intent = new Intent(this,
                                SyveViaShareActivity.class);
                        intent.putExtra("groupType", 3);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("groupName", groupName);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
                break;
            case 2:
                if (RESULT_OK != resultCode)
                    break;
                // phone_number is the user's chosen own number. For the forwarding caller it is
                // parsed into the chatGroup argument of sendMessagesToPhone.
                phoneNumber = data.getStringExtra("phone_number");
                countryCode = "" + data.getIntExtra("country_code", -1);

                Contact currentContact = listAdapter.getContactList();
                if ("ChatListViewActivity".equals(fromActivity)) {

                    // With no chosen contact, the typed validPhone is stripped to digits and sent
                    // as group type 10. A value that does not parse as a long closes the screen
                    // without sending.
                    if (null == currentContact || DateTextUtil.isEmpty(phoneNumber)) {
                        if (!DateTextUtil.isEmpty(validPhone) && !DateTextUtil.isEmpty(phoneNumber)) {
                            String alphaPhoneNum = PhoneNumbers.stripNumber(validPhone);
                            String realPhoneNum = alphaPhoneNum;
                            long realPhoneNumUseInt = 0;
                            try {
                                realPhoneNumUseInt = Long.parseLong(realPhoneNum);
                            } catch (NumberFormatException e) {
                                finish();
                                return;
                            }

                            sendMessagesToPhone(realPhoneNumUseInt, 10,
                                    Long.parseLong(phoneNumber));
                        }
                    } else {
                        // For a chosen contact, the number at the adapter's selected position must
                        // agree with the picked country code, or the invalid-number dialog is
                        // shown and the screen stays open.
                        if (!DateTextUtil.isEmpty(countryCode)
                                && !PhoneNumbers.matchesCountryCode(
                                currentContact.numbers.get(listAdapter.getPhonePosition()).number,
                                Short.valueOf(countryCode))) {
                            showInvalidNumberDialog();
                            return;
                        }

                        String alphaPhoneNum = PhoneNumbers
                                .normalize(currentContact.numbers
                                        .get(listAdapter
                                                .getPhonePosition()).number);

                        String realPhoneNum = alphaPhoneNum;
                        long realPhoneNumUseInt = 0;
                        try {
                            realPhoneNumUseInt = Long
                                    .parseLong(realPhoneNum);
                        } catch (NumberFormatException e) {
                            finish();
                            return;
                        }

                        sendMessagesToPhone(realPhoneNumUseInt, 10,
                                Long.parseLong(phoneNumber));
                    }
                } else {

                    if (null != currentContact) {
                        String senderName = currentContact.getDisplayName(MsgChooseFriendActivity.this);

                        // Outside forwarding, an empty own number shows the SIM dialog for the
                        // contact's number. Otherwise the contact's number is checked, normalized
                        // and opened as a virtual chat under the contact's display name.
                        if (null == phoneNumber || "".equals(phoneNumber)) {
                            PhoneCallUtil
                                    .showSimNumberDialog(
                                            MsgChooseFriendActivity.this,
                                            ""
                                                    + currentContact.numbers
                                                    .get(listAdapter
                                                            .getPhonePosition()).number);
                        } else {
                            String phoneNum = currentContact.numbers
                                    .get(listAdapter
                                            .getPhonePosition()).number;

                            if (DateTextUtil.isEmpty(countryCode)
                                    || !PhoneNumbers.matchesCountryCode(
                                    phoneNum,
                                    Short.valueOf(countryCode))) {
                                showInvalidNumberDialog();
                                return;
                            }

                            phoneNum = PhoneNumbers.normalize(phoneNum);
                            // The country code is taken from the normalized contact number. If
                            // that code is unsupported while the picked own number's code is
                            // supported, the pair is rejected as invalid.
                            int countryCodeInt = Integer.valueOf(PhoneNumbers
                                    .getCountryCode(phoneNum));

                            if (!PhoneNumbers.isCountryCodeSupported(countryCodeInt)) {

                                if (PhoneNumbers.isCountryCodeSupported(
                                        Integer.valueOf(countryCode))) {
                                    showInvalidNumberDialog();
                                    return;
                                }
                            }

                            PhoneCallUtil.openVirtualChatWithName(
                                    MsgChooseFriendActivity.this, phoneNum,
                                    phoneNumber, senderName);
                        }
                    } else if (!DateTextUtil.isEmpty(validPhone) && !DateTextUtil.isEmpty(phoneNumber)) {

                        // A typed number must belong to a single country. When the picked country
                        // is supported, the typed number must also match it before the virtual
                        // chat opens, using the number itself as the name.
                        if (!TelviVexUtils.isSingleCountryNumber(validPhone)) {
                            ToastUtil.show(this, R.string.toast_phonenumber_error_multi_country);
                            return;
                        }

                        if (!DateTextUtil.isEmpty(countryCode) && PhoneNumbers.isCountryCodeSupported(
                                Short.valueOf(countryCode))) {

                            if (!PhoneNumbers.matchesCountryCode(validPhone, Short.valueOf(countryCode))) {
                                showInvalidNumberDialog();
                                return;
                            }
                        }
                        PhoneCallUtil.openVirtualChatWithName(
                                MsgChooseFriendActivity.this, validPhone,
                                phoneNumber, validPhone);
                    }
                }
                // Every branch of case 2 that does not return early closes the screen here,
                // including those that only showed a dialog.
                finish();
                break;


            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared error dialog for a number that does not fit the selected country. Callers return
     * right after it, so the screen stays open.
     */
    public void showInvalidNumberDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.info);
        dialog.showMessage(this.getResources().getString(R.string.contact_phone_number_error));
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
    }

}
