/*
 * Runs the call history screen. It loads app-to-app call records and phone-number call history
 * into an "all" list and a "missed" list, and shows them in a swipeable list with all/missed tabs
 * and an edit mode. When there is nothing to list, it shows friend-request, guide or empty panels
 * instead. reloadRecords reads storage on the calling thread and hands the list rebuild and the
 * layout choice to messageHandler, whose messages drive every redraw, tab switch, edit-mode
 * change, clear and connection banner. onActivityCreated must look up views before it builds data
 * and binds listeners, and each receiver or callback registered in onResume is undone in onPause.
 * A tap on a record opens a detail or log screen, and its call button starts a call only after
 * permission, connectivity and private-number checks.
 */
package ws.cysano.im.ui.call;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.broadcast.BroadcastActions;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.core.AppState;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.core.call.CallRecord;
import app.core.call.CallRecordList;
import app.core.call.SortableEntry;
import app.guide.ConsentText;
import app.profile.UserProfile;
import app.group.session.MessageRecord;
import app.group.session.RecentFriendList;
import app.analytics.ActivityTracker;
import app.call.listeners.CallHistoryActionListener;
import app.call.listeners.CallHistoryClickListener;
import app.call.listeners.CallHistoryDelegate;
import app.call.listeners.CallHistoryItemClickListener;
import app.call.listeners.CallHistoryLoadThread;
import app.call.listeners.CallHistoryReceiver;
import app.call.listeners.CallHistoryRefreshRunnable;
import app.call.listeners.CallRedialClickListener;
import app.call.listeners.ClearHistoryClickListener;
import app.call.listeners.ContactActionClickListener;
import app.call.listeners.ContactCallClickListener;
import app.call.listeners.CopyNumberClickListener;
import app.call.listeners.DeleteMenuCreator;
import app.call.listeners.FriendAgreeReceiver;
import app.call.listeners.HistoryActionCallback;
import callhistory.adapter.CallHistoryAdapter;
import app.ui.dialog2.CustomDialog;
import k.a.a.l.guide.ChatGuidePager;
import app.ui.country.PhoneNumbers;
import app.guide2.FriendRequestAdapter;
import app.lock.listeners.MessageDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.PhoneBeanChecker;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.friends.FriendVoipLogActivity;
import ws.cysano.im.ui.guide_page.GuidePageAddCysaNoFriendActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.telvivex.PrivateHistoryActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.im.ui.view.BaseFragment;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView.OnMenuItemClickListener;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView.OnSwipeListener;
import ws.cysano.sentry.R;

/**
 * Serves as the click, swipe-menu, item-click and scroll listener for its own views. Listener
 * objects in app.call.listeners reach its state through the public fields and the static accessors
 * at the end of the class.
 */
public class CallHistoryManagerFragment extends BaseFragment implements OnClickListener, OnMenuItemClickListener, OnSwipeListener, OnItemClickListener, OnScrollListener {

    /**
     * Edit modes of the call history list.
     */
    private static final int EDIT_MODE_NORMAL = 0;
    private static final int EDIT_MODE_SELECTION = 1;

    // Tabs of call history.
    /**
     * All records.
     */
    private static final int TAB_ALL = 0;
    /**
     * missed calls.
     */
    private static final int TAB_MISSED = 1;

    /**
     * Top-level panels. refreshFriendRequestView, showHistoryList, showNoCallFriendLayout and
     * refreshRecordView decide which of them are visible.
     */
    public RelativeLayout noCallFriendLayout;
    /**
     * Stays null until the guide ViewStub is inflated, so every use outside
     * refreshFriendRequestView's guide branch checks for null first.
     */
    public RelativeLayout guidePageLayout;
    public RelativeLayout guidePageFriendLayout;
    public RelativeLayout noSupportCountryLayout;
    public RelativeLayout callHistoryLayout;

    /**
     * Shown only in edit mode (UPDATE_CALL_RECORD_HEADER_EDIT). A click on it asks to clear the
     * records of the current tab.
     */
    public View clearRecordsTv;
    public TextView rightTv;
    /**
     * findViews assigns rightTv to this field, so hiding headerView also hides the edit/done text.
     */
    public View headerView;
    public LinearLayout topAllMissBar;
    public Button allBtn;
    public Button missedBtn;
    /**
     * The connecting banner. onConnectionStateChanged switches it between hidden, "connecting"
     * with a spinner, and "disconnected" without one.
     */
    public RelativeLayout connectingLayout;
    public TextView connectingTitleTv;
    public ProgressBar connectingBar;
    public RelativeLayout dialPadLayout;
    public TextView dialPadTv;
    public TextView dialPadIcon;
    /**
     * Shown in place of the history list and tab bar when setRecordsVisible(false) is called.
     */
    public StretchListView friendListView;
    public TextView chooseDialFriendTitleTv;

    public SwipeMenuListView callHistoryListView;
    public CallHistoryAdapter historyAdapter;

    /**
     * friendHistory holds the phone-number contacts whose history is listed. It is null until the
     * first reload runs; deleteRecord removes phone-number entries from it. callRecordManager is
     * replaced on each reload and is the object that deleteRecord and clearRecords delete call
     * records through.
     */
    public RecentFriendList friendHistory;
    public CallRecordList callRecordManager;

    /**
     * fillRecords rebuilds both lists on messageHandler's thread, and they are the lists passed to
     * historyAdapter.setItems. Swipe delete and clear edit them in place, so whatever is removed
     * here is also deleted from storage through deleteRecord.
     */
    public List<SortableEntry> allRecords;
    public List<SortableEntry> missedRecords;

    public ViewStub guidePageStub;
    public ChatGuidePager guidePageController;
    public Button addFriendTopLeftBtn;

    /**
     * The AppState singleton, set in initData. Its isBusy, isSyncDone, state and isCached flags
     * drive the connection banner and gate outgoing calls.
     */
    public AppState session;
    public LoadingDialog loadingDialog;
    public CustomDialog disconnectDialog;
    /**
     * Assigned only when the friend-request footer is first added in showFriendRequests.
     */
    public View friendRequestFooter;


    /**
     * Current edit mode: normal (0) or selection (1).
     */
    public int editMode = EDIT_MODE_NORMAL;

    /**
     * Selected tab: TAB_ALL or TAB_MISSED.
     */
    public int currentTab = TAB_ALL;

    /**
     * Cached current user ID text.
     */
    public String userIdText = "";

    public String extraText = "";

    /**
     * Flag indicating whether a full screen dial pad is open.
     */
    public boolean keypadOpen = false;
    /**
     * Wrapper around the footer inflated in findViews. initData adds it, and onScrollStateChanged
     * adds or removes it. footerAdded mirrors whether it is currently attached, so it is never
     * added twice.
     */
    public LinearLayout footerLayout = null;
    public boolean footerAdded = false;

    /**
     * Number of private phone numbers the account has.
     */
    public int selectedPhoneId = 0;

    /**
     * Set in initClientInstance. onResume registers clientCallback (with messageHandler as its
     * handler) on jucore, and onPause unregisters it.
     */
    public Jucore jucore;
    public IClientInstance clientInstance;
    public MyClientInstCallback clientCallback;
    public TextView friendRequestMeIdTv;
    public ListView friendRequestListView;
    public UserProfile myProfile;

    /**
     * Request codes matched in onActivityResult. A result for REQUEST_VOIP_DIAL falls to the
     * default branch and is ignored.
     */
    public final int REQUEST_PHONE_CALL = 201;
    public final int REQUEST_HISTORY = 202;
    public final int REQUEST_VOIP_DIAL = 203;
    public final int REQUEST_ADD_FRIEND = 204;
    /**
     * Built during field initialisation, so it uses the Looper of the thread that constructs the
     * fragment. It holds the fragment only through a SoftReference.
     */
    public Handler messageHandler = new CallHistoryHandler(this);


    /**
     * A single receiver shared by every update action that bindListeners registers; onDestroy
     * unregisters it.
     */
    public BroadcastReceiver updateReceiver = new CallHistoryReceiver(this);

    public static CallHistoryManagerFragment newInstance() {
        // Takes no arguments; all state is built later in onActivityCreated.
        return new CallHistoryManagerFragment();
    }


    public final void sendRefreshBroadcast() {
        // setPackage limits the broadcast to receivers in this app's own package. getActivity is
        // used here, so the fragment must still be attached.
        Intent intent = new Intent(BroadcastActions.actionUpdateBottomCount);
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }

    public final void setupSwipeMenu() {
        // onMenuItemClick treats menu item 0 of this creator's menu as delete.
        DeleteMenuCreator creator = new DeleteMenuCreator(CallHistoryManagerFragment.this);
        callHistoryListView.setMenuCreator(creator);
    }

    public final void createDisconnectDialog() {
        // Created lazily by showDisconnectDialog and reused after that, so repeated disconnects
        // show the same dialog object instead of stacking new ones.
        disconnectDialog = new CustomDialog(getActivity());
        disconnectDialog.setTitle(R.string.net_error_title);
        disconnectDialog.showMessageResource(R.string.friends_disconnected);
        disconnectDialog.showSingleButton(R.string.ok, null);
    }

    /**
     * Show the disconnect dialog, if not already visible.
     */
    public final void showDisconnectDialog() {
        // onConnectionStateChanged sets isCached right after it shows this dialog for state 3, and
        // clears it on state 1. The dialog therefore appears once per disconnection rather than at
        // every later state check.
        if (session.isCached) {
            return;
        }

        if (disconnectDialog == null) {
            createDisconnectDialog();
        }

        // Skips a second show while the dialog is open, and any show once the activity is
        // finishing, when its window is going away.
        if (!disconnectDialog.isShowing() && !getActivity().isFinishing()) {
            disconnectDialog.show();
        }
    }

    /**
     * Show or hide the friend request tab based on pending alerts.
     */
    public final void refreshFriendRequestView() {
        // Show friend requests tab if there are messages.
        final ArrayList<MessageRecord> reqMsg = AlertHelper.getPendingMessages();
        // The panels are chosen in priority order: pending friend requests first, then the guide
        // pages if consent text may be shown, otherwise the history list. Example: two pending
        // messages show the request panel even when records exist.
        if (null != reqMsg && reqMsg.size() > 0) {
            if (guidePageLayout != null) {
                guidePageLayout.setVisibility(View.GONE);
            }

            noSupportCountryLayout.setVisibility(View.GONE);
            guidePageFriendLayout.setVisibility(View.VISIBLE);

            showFriendRequests(reqMsg);
        } else if (ConsentText.canShowConsentText()) {
            // Show the guide pages.
            noSupportCountryLayout.setVisibility(View.GONE);
            guidePageFriendLayout.setVisibility(View.GONE);

            // A ViewStub can inflate only once and then leaves the hierarchy, so the inflated
            // layout is kept in guidePageLayout and reused on later calls.
            if (guidePageLayout == null) {
                guidePageLayout = (RelativeLayout) guidePageStub.inflate();
            }

            guidePageLayout.setVisibility(View.VISIBLE);
            // getGuidePageController needs guidePageLayout to be non-null, which the inflate just
            // above guarantees.
            getGuidePageController().showPages();
        } else {
            noSupportCountryLayout.setVisibility(View.GONE);
            guidePageFriendLayout.setVisibility(View.GONE);

            if (guidePageLayout != null) {
                guidePageLayout.setVisibility(View.GONE);
            }

            // When reached from showNoCallFriendLayout, this branch hides the no-call layout
            // again. That layout therefore stays visible only when the request or guide branch
            // runs.
            showHistoryList();
        }
    }

    /**
     * Show the history list and update header tabs.
     */
    public final void showHistoryList() {
        // Show call history list view.
        noCallFriendLayout.setVisibility(View.GONE);
        callHistoryLayout.setVisibility(View.VISIBLE);

        // Update history list.
        setRecordsVisible(true);

        // currentTab picks the list. Any value other than TAB_ALL is treated as the missed tab.
        int tab = currentTab;
        if (tab == TAB_ALL) {
            historyAdapter.setItems(allRecords, editMode, tab);
            updateEmptyState(allRecords);
        } else {
            historyAdapter.setItems(missedRecords, editMode, tab);
            updateEmptyState(missedRecords);
        }
    }

    /**
     * Show layout for users with no friends or calls.
     */
    public final void showNoCallFriendLayout() {
        callHistoryLayout.setVisibility(View.GONE);
        noCallFriendLayout.setVisibility(View.VISIBLE);
        // Lets pending friend requests or guide pages take over the empty screen. See the last
        // branch of refreshFriendRequestView for how it can fall back to the list.
        refreshFriendRequestView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must run first, because initData uses callHistoryListView, footerLayout and
        // loadingDialog. bindListeners comes last because it registers updateReceiver, whose
        // updates use the adapter and lists that initData creates.
        findViews();
        initData();
        bindListeners();
        // Set here and reset in onDestroy, so it is true while this screen exists.
        AppState.isDirty = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PHONE_CALL:
                // The picker returns the chosen local number in "phone_item" along with the
                // history bean it was given. Both are needed to place the call, so a result
                // missing either one does nothing.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    PhoneBean phoneItem = data.getParcelableExtra("phone_item");
                    HistoryBean historyBean = data.getParcelableExtra("historyBean");

                    if (phoneItem == null || historyBean == null) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), PrivateCallActivity.class);
                    // The target is the history entry's alias and country code; the local side is
                    // the number the user picked.
                    intent.putExtra("phoneNumber", historyBean.alias);
                    intent.putExtra("targetCountryCode", String.valueOf(historyBean.countryCode));
                    intent.putExtra("localNumber", phoneItem.phoneNumber);
                    intent.putExtra("localCountryCode", String.valueOf(phoneItem.countryCode));
                    startActivity(intent);
                }
                break;
            case REQUEST_HISTORY:
                if (Activity.RESULT_OK == resultCode) {
                    // History detail or add-friend screens that return OK may have changed stored
                    // records, so the lists are rebuilt.
                    reloadRecords();
                }
                break;
            case REQUEST_ADD_FRIEND:
                if (Activity.RESULT_OK == resultCode) {
                    reloadRecords();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_history_manager_left_tv:
                showClearRecordsDialog(currentTab);
                break;
            case R.id.call_history_manager_right_tv:
                // Toggles between normal and selection mode. Each direction posts its own header
                // update through messageHandler.
                if (editMode == EDIT_MODE_SELECTION) {
                    exitEditMode();
                } else if (editMode == EDIT_MODE_NORMAL) {
                    enterEditMode();
                }
                break;
            case R.id.all_btn:
                showAllTab();
                break;
            case R.id.missed_btn:
                showMissedTab();
                break;
            case R.id.friend_request_copy_btn:
                final CustomDialog copyIdDialog = new CustomDialog(getActivity());
                copyIdDialog.setTitle(R.string.Key_6523_copy_id1);
                copyIdDialog.showMessageResource(R.string.Key_6525_copy_id2);
                copyIdDialog.showSingleButton(R.string.password_confirm, new CopyNumberClickListener(this));
                copyIdDialog.show();
                break;
            case R.id.friend_request_add_friend_btn:
                Intent intent = new Intent();
                intent.setClass(getActivity(), GuidePageAddCysaNoFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.friend_request_footer_private_number_textview:
                // Opens the number manager when the user has at least one active private number,
                // or when the feature is not disabled for this device. Otherwise the click does
                // nothing.
                if (TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(AppState.getInstance().getUserId()))
                        || !TelviVexUtils.isFeatureDisabled(getActivity())) {
                    openTelviVexManager();
                }
                break;
            case R.id.call_history_dial_pad_rl:
                // Taps on the dial pad repeated within 1000 ms are ignored.
                if (ClickGuard.isRapidClick(1000, R.id.call_history_dial_pad_rl)) {
                    return;
                }
                if (keypadOpen) {
                    openVoipDialFriendPicker();
                } else {
                    startDialing();
                    // Queues CallHistoryRefreshRunnable on the clicked view 500 ms after the dial
                    // flow starts.
                    v.postDelayed(new CallHistoryRefreshRunnable(this), 500);
                }
                break;
            case R.id.choose_contacts_14_relativeLayout:
                openAddFriendGuide();
                break;
            case R.id.choose_contacts_24_relativeLayout:
                ActivityTracker.setPagePrefix("ppnBuy_from_call_gp");
                openGetPhoneNumber();
                break;
            case R.id.no_friend_add_btn:
                startActivity(new Intent(getActivity(), AddFriendActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.main_call_history_manager, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering updateReceiver once removes every filter it was registered with in
        // bindListeners.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        if (historyAdapter != null) {
            // Lets the adapter release the images it holds once the screen is destroyed.
            historyAdapter.releaseImages();
        }
        AppState.isDirty = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap does not open a detail screen.
        if (EDIT_MODE_SELECTION == editMode) {
            return;
        }

        // getItemAtPosition takes the list view's header and footer offsets into account. A footer
        // row yields a null item here, which onRecordSelected ignores.
        SortableEntry entry = (SortableEntry) parent.getItemAtPosition(position);
        onRecordSelected(entry);
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only swipe-menu item 0 (delete) is handled.
        switch (index) {
            case 0:
                SortableEntry curItem = null;
                if (TAB_ALL == currentTab) {
                    // The swipe position indexes the list shown in the current tab.
                    // List.remove(Object) matches by equals, so the other list loses the entry
                    // only if it holds an equal one.
                    curItem = allRecords.get(position);
                    allRecords.remove(curItem);
                    missedRecords.remove(curItem);
                } else if (TAB_MISSED == currentTab) {
                    curItem = missedRecords.get(position);
                    missedRecords.remove(curItem);
                    allRecords.remove(curItem);
                }
                // Removes the record from storage after it leaves the in-memory lists. If
                // currentTab matched neither tab, curItem is null and deleteRecord returns without
                // deleting anything.
                deleteRecord(curItem, userIdText);

                sendRefreshBroadcast();
                // Once the all list is empty, a full reload runs so the layout can switch to an
                // empty or guide panel. Otherwise only the current tab is redrawn.
                if (allRecords.isEmpty()) {
                    reloadRecords();
                } else {
                    messageHandler.sendEmptyMessage(UPDATE_RECORDS_CONTENT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // onResume registers this receiver. unregisterReceiver throws IllegalArgumentException
            // for a receiver that is not registered, and that exception is swallowed here.
            getActivity().unregisterReceiver(friendAgreeReceiver);
        } catch (IllegalArgumentException e) {
        }
        // Pairs with registInstCallback in onResume.
        jucore.unRegistInstCallback();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registered again on each resume because onPause removes it.
        registerFriendAgreeReceiver();
        checkNoRecordsState();
        // Each resume starts a fresh load. Its UPDATE_PHONE_VIEW message later picks the layout
        // and dismisses the loading dialog.
        startLoadingThread();

        // The handler is attached before the callback is registered, so client events arriving
        // after registration can reach messageHandler.
        clientCallback.registHandler(messageHandler);
        jucore.registInstCallback(clientCallback);
        // The banner stays hidden until the delayed CONNECTION_STATE_CHANGED check. The handler
        // computes the state then through getConnectionState and passes it to
        // onConnectionStateChanged.
        connectingLayout.setVisibility(View.GONE);
        // Check the connection state again after five seconds.
        messageHandler.sendEmptyMessageDelayed(CONNECTION_STATE_CHANGED, 5 * 1000L);

        // Redraws with the lists the adapter already holds; the load started above replaces them
        // later.
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Wait for scrolling to stop.
        if (scrollState != SCROLL_STATE_IDLE) {
            // Acts only once scrolling has stopped.
            return;
        }

        // getCount includes the footer while it is attached, so "last" means the last row, footer
        // included.
        boolean last = (view.getLastVisiblePosition() == view.getCount() - 1);
        if (!last) {
            return;
        }

        // Compare child positions of list view and keypad.
        View lastChild = view.getChildAt(view.getChildCount() - 1);
        if (null == lastChild) {
            return;
        }

        final int[] LISTVIEW_LOC_IN_WIN = new int[2];
        lastChild.getLocationOnScreen(LISTVIEW_LOC_IN_WIN);
        // getLocationOnScreen fills {x, y} for the top-left corner, so index 1 is the row's top
        // edge. The pad's top edge is read the same way below.
        int listBottomY = LISTVIEW_LOC_IN_WIN[1];
        final int[] KEYPAD_LOC_IN_WIN = new int[2];
        dialPadLayout.getLocationOnScreen(KEYPAD_LOC_IN_WIN);
        int keypadTopY = KEYPAD_LOC_IN_WIN[1];

        // Compares the top of the last visible row with the top of the dial pad. Example: row top
        // 1400 and pad top 1500 give no overlap, so the footer is added and the list jumps to its
        // end. A row top of 1550 removes the footer.
        final boolean overlap = (listBottomY + 0 > keypadTopY - 0);
        if (!overlap) {
            if (!footerAdded) {
                callHistoryListView.addFooterView(footerLayout);
                // view.getCount() is read here without the footer just added, so the selection
                // lands at the end of the list.
                callHistoryListView.setSelection(view.getCount());
                footerAdded = true;
            }
        } else {
            callHistoryListView.removeFooterView(footerLayout);
            footerAdded = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSwipeEnd(int position) {

    }

    @Override
    public void onSwipeStart(int position) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears ClickGuard's state when the screen stops.
        ClickGuard.reset();
    }

    /**
     * Whether any call records are loaded.
     */
    public final boolean hasRecords() {
        // Null-safe because it can run before initData creates the lists. Returns true when either
        // list has an entry.
        return (allRecords != null && !allRecords.isEmpty()) || (missedRecords != null && !missedRecords.isEmpty());
    }

    public final void checkNoRecordsState() {
        boolean isFromMore = SettingDatabase.getBooleanSetting(AccountConstants.GUIDE_SETTING_KEY, getActivity());
        // Shows the empty layout only when the guide setting is off, nothing is pending or unread,
        // and no records are loaded. Example: setting off, no alerts, both lists empty leads to
        // showNoCallFriendLayout.
        if (!isFromMore && !AlertHelper.hasPendingAlert(getActivity()) && !AlertHelper.hasPendingInvite() && !AlertHelper.hasPendingReminder() && !AlertHelper.hasUnreadCallRecord() && !hasRecords()) {
            showNoCallFriendLayout();
        } else if (!isFromMore && AlertHelper.hasPendingAlert(getActivity())) {
            if (!AlertHelper.hasPendingFriendRequest() && !AlertHelper.hasUnreadCallRecord() && !hasRecords()) {
                showNoCallFriendLayout();
            }
        }
    }

    public final void registerFriendAgreeReceiver() {
        // Called from onResume and undone in onPause.
        final IntentFilter filter = new IntentFilter("action_guide_page_receive_friend_agree_request");
        getActivity().registerReceiver(friendAgreeReceiver, filter);
    }

    /**
     * Initialised with the fragment at construction, before any lifecycle method can register it.
     */
    public BroadcastReceiver friendAgreeReceiver = new FriendAgreeReceiver(this);


    public final void onConnectionStateChanged(int callHistoryState) {
        // Codes come from getConnectionState: 1 hides the banner, 2 shows "connecting" with a
        // spinner, and 3 shows "disconnected" without one plus the dialog.
        if (callHistoryState == 1) {
            connectingLayout.setVisibility(View.GONE);
            dismissDisconnectDialog();
            session.isCached = false;
        } else if (callHistoryState == 2) {
            connectingLayout.setVisibility(View.VISIBLE);
            connectingBar.setVisibility(View.VISIBLE);
            connectingTitleTv.setText(R.string.friends_connecting);
            dismissDisconnectDialog();
        } else if (callHistoryState == 3) {
            connectingLayout.setVisibility(View.VISIBLE);
            connectingBar.setVisibility(View.GONE);
            connectingTitleTv.setText(R.string.Key_6078_disconnected);
            showDisconnectDialog();
            session.isCached = true;
        }

        // A deactivated account, or isBusy being set, hides the banner and dialog whatever the
        // code above chose.
        if (session.getAccount().getDeactivated(getActivity()) || session.isBusy) {
            connectingLayout.setVisibility(View.GONE);
            dismissDisconnectDialog();
        }
    }

    public final void exitEditMode() {
        // Acts only on a real transition, so repeated calls post no duplicate header updates.
        if (EDIT_MODE_SELECTION == editMode) {
            editMode = EDIT_MODE_NORMAL;
            messageHandler.sendEmptyMessage(UPDATE_CALL_RECORD_HEADER_VIEW_MODE);
        }
    }

    public final void enterEditMode() {
        if (EDIT_MODE_NORMAL == editMode) {
            editMode = EDIT_MODE_SELECTION;
            messageHandler.sendEmptyMessage(UPDATE_CALL_RECORD_HEADER_EDIT);
        }
    }

    public final void showMissedTab() {
        // Already on this tab: nothing to redraw. The index passed to setTabSelected matches the
        // tab constant.
        if (TAB_MISSED == currentTab) {
            return;
        }
        setTabSelected(1);
        this.currentTab = TAB_MISSED;
        messageHandler.sendEmptyMessage(UPDATE_MISSED_RECORDS_CONTENT);
    }

    public final void showAllTab() {
        if (TAB_ALL == currentTab) {
            return;
        }
        setTabSelected(0);
        this.currentTab = TAB_ALL;
        messageHandler.sendEmptyMessage(UPDATE_ALL_RECORDS_CONTENT);
    }

    public final void handleEmptyHistory() {

    }

    public final void dismissDisconnectDialog() {
        // Dismisses only a dialog that exists and is showing, and not while the activity is
        // finishing.
        if (disconnectDialog != null && disconnectDialog.isShowing() && !getActivity().isFinishing()) {
            disconnectDialog.dismiss();
        }
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public final synchronized void startLoadingThread() {
        // Each call starts a new CallHistoryLoadThread; synchronized orders the starts with
        // reloadRecords on this fragment's lock.
        new CallHistoryLoadThread(this).start();
    }

    public final ChatGuidePager getGuidePageController() {
        if (guidePageController == null) {
            // Built only after guidePageLayout is inflated, since the pager is given that layout.
            guidePageController = new ChatGuidePager(getActivity(), guidePageLayout, 1);
        }
        return guidePageController;
    }

    public final int getConnectionState() {
        final AppState session = this.session;
        // Starts at 3 (disconnected). Example: isSyncDone true, isBusy false, state 2 gives 2
        // (connecting). isSyncDone true with isBusy true gives 1. isSyncDone false always gives 3.
        int callHistoryState = 3;

        if (session.isSyncDone) {
            if (session.isBusy) {
                callHistoryState = 1;
            } else {
                if (!session.isBusy && (session.state == 1 || session.state == 3 || session.state == 2)) {
                    callHistoryState = 2;
                }
            }
        }
        return callHistoryState;
    }

    /**
     * Rebuilds both lists from storage and sorts them by SortableEntry's natural order. It then
     * posts UPDATE_PHONE_VIEW instead of touching views, so the layout choice runs on
     * messageHandler's thread. Lists are cleared first, so a reload never duplicates entries.
     * The load thread (CallHistoryLoadThread) and the receivers reload one at a time. Storage is
     * read into new lists on the calling thread; the screen's lists are swapped and refilled on
     * messageHandler's thread, where the deletes and redraws use them.
     */
    public final synchronized void reloadRecords() {
        session.refreshAll();
        final RecentFriendList friends = session.resetFriendFilter(true);
        final CallRecordList records = new CallRecordList();
        // The stored call records are read on the calling thread, before the Runnable is posted.
        final LinkedList<CallRecord> list = records.queryAll(getActivity());
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                // The previous friend and record objects are emptied before the references move to
                // the newly loaded ones.
                if (null != friendHistory && friendHistory.size() > 0) {
                    friendHistory.clear();
                }
                if (null != callRecordManager && callRecordManager.size() > 0) {
                    callRecordManager.clear();
                }
                friendHistory = friends;
                callRecordManager = records;
                fillRecords(friendHistory, callRecordManager, list);
                Collections.sort(allRecords);
                Collections.sort(missedRecords);
            }
        });
        // The number count, friend count and domain name are read on the calling thread and passed
        // along in the message.
        int phoneCount = TelviVexTableOperation.countActiveNumbers(userIdText);
        int friendsCount = session.getFriends().size();
        String interchageCountryText = PhoneCallUtil.getDomainName(getActivity());

        // post and sendMessage queue on messageHandler in call order, so the Runnable above
        // refills and sorts the lists before UPDATE_PHONE_VIEW picks the layout. arg1 later
        // becomes selectedPhoneId.
        Message msg = messageHandler.obtainMessage();
        msg.what = UPDATE_PHONE_VIEW;
        // Pass private number and friend counts.
        msg.arg1 = phoneCount;
        msg.arg2 = friendsCount;
        msg.obj = interchageCountryText;
        messageHandler.sendMessage(msg);
    }

    public final void openAddFriendGuide() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), GuidePageAddCysaNoFriendActivity.class);
        // A RESULT_OK from this screen triggers reloadRecords in onActivityResult.
        startActivityForResult(intent, REQUEST_ADD_FRIEND);
        startTransitionAnim(R.anim.push_left_in, R.anim.push_left_out);
    }

    public final void openGetPhoneNumber() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PrivateGetAPhoneNumberActivity.class);
        startActivity(intent);
    }

    public final void openVoipDialFriendPicker() {
        Intent intent = new Intent(getActivity(), ChooseVoipDialFriendActivity.class);
        // No branch in onActivityResult handles this result.
        startActivityForResult(intent, REQUEST_VOIP_DIAL);
    }

    /**
     * Start the private number manager activity.
     */
    public final void openTelviVexManager() {
        Intent intent = new Intent(getActivity(), PrivatePhoneNumberManagerActivity.class);
        startActivity(intent);
    }

    public final void startDialing() {
        // Calls go ahead only while session.isBusy is set; otherwise a network error dialog is
        // shown.
        if (session.isBusy) {
            // selectedPhoneId holds the active-number count from the last reload. Zero or less
            // opens the dial screen in guide mode.
            if (selectedPhoneId <= 0) {
                Intent intent = new Intent(getActivity(), PrivateDialActivity.class);
                intent.putExtra("activityType", "AddTelviVexGuideActivity");
                startActivity(intent);
                startTransitionAnim(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                String title = "query_min";
                String fromActivity = "CallHistoryManagerFragment";
                // Nothing happens when no number is chosen.
                PhoneBean selectedPhoneNum = TelviVexUtils.selectPhoneToUse(getActivity(), title, 1, "", fromActivity);
                if (selectedPhoneNum != null) {
                    // If the chosen number passes the check, the selection screen opens with that
                    // one number. Otherwise the dial screen opens with it preset as the local
                    // number.
                    if (PhoneBeanChecker.canUsePhoneNumber(selectedPhoneId, selectedPhoneNum, "use_to_call")) {
                        Intent intent = new Intent(getActivity(), PrivatePhoneNumberSelectToUseActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("extra_dest_type", 1);

                        ArrayList<PhoneBean> selectedPhoneNumberList = new ArrayList<>();
                        selectedPhoneNumberList.add(selectedPhoneNum);
                        intent.putParcelableArrayListExtra("phone_list", selectedPhoneNumberList);
                        intent.putExtra("extra_dest_phone_number", "");
                        intent.putExtra("from", fromActivity);
                        startActivity(intent);
                    } else {
                        Intent i = new Intent(getActivity(), PrivateDialActivity.class);
                        i.putExtra("localPhoneNumber", selectedPhoneNum.phoneNumber);
                        startActivity(i);
                        startTransitionAnim(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        } else {
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error2);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
        }
    }


    public final void initData() {
        // The dialog stays up until UPDATE_PHONE_VIEW or a clear message dismisses it.
        showLoadingDialog();

        callRecordManager = new CallRecordList();
        allRecords = new ArrayList<SortableEntry>();
        missedRecords = new ArrayList<SortableEntry>();
        session = AppState.getInstance();
        userIdText = String.valueOf(session.getUserId());
        myProfile = session.getAccount();
        historyAdapter = new CallHistoryAdapter(getActivity(), recordClickListener);
        // Older Android ListView versions accept footers only before setAdapter, so the footer is
        // attached here first and footerAdded records it.
        callHistoryListView.addFooterView(footerLayout);
        footerAdded = true;
        callHistoryListView.setAdapter(historyAdapter);

        // set call history item divider is null
        callHistoryListView.setDivider(null);

        // Must run before onResume, which uses jucore and clientCallback.
        initClientInstance();
        setupSwipeMenu();
    }

    public final void bindListeners() {
        clearRecordsTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        allBtn.setOnClickListener(this);
        missedBtn.setOnClickListener(this);
        connectingLayout.setOnClickListener(this);
        dialPadLayout.setOnClickListener(this);
        callHistoryListView.setOnItemClickListener(this);
        callHistoryListView.setOnMenuItemClickListener(this);
        callHistoryListView.setOnScrollListener(this);

        // Taps in the friend chooser list go to CallHistoryItemClickListener, not to onItemClick.
        friendListView.setOnItemClickListener(new CallHistoryItemClickListener(this));

        // register the receivers to update view
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_UPDATE_VOIP_CALL_HISTORY");
        getActivity().registerReceiver(updateReceiver, filter);
        IntentFilter filter2 = new IntentFilter("ws.cysano.im.model.constant.ACTION_UPDATE_PSTN_CALL_HISTORY");
        getActivity().registerReceiver(updateReceiver, filter2);
        IntentFilter filter3 = new IntentFilter("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
        getActivity().registerReceiver(updateReceiver, filter3);
        IntentFilter filter4 = new IntentFilter(BroadcastActions.actionUpdateFriendsData);
        getActivity().registerReceiver(updateReceiver, filter4);
        IntentFilter filter5 = new IntentFilter(BroadcastActions.actionConnectState);
        getActivity().registerReceiver(updateReceiver, filter5);
        IntentFilter filter6 = new IntentFilter("ws.cysano.im.model.constant.ACTION_SWITCH_MAIN_TAB_HOST");
        getActivity().registerReceiver(updateReceiver, filter6);
        IntentFilter filter7 = new IntentFilter(BroadcastActions.actionUpdatePrivateContactInfo);
        getActivity().registerReceiver(updateReceiver, filter7);

        final IntentFilter filter8 = new IntentFilter("action_guide_page_call_view_change");
        getActivity().registerReceiver(updateReceiver, filter8);
        final IntentFilter filter9 = new IntentFilter(AccountConstants.ACCOUNT_UPDATE_ACTION);
        getActivity().registerReceiver(updateReceiver, filter9);
    }

    /**
     * Message codes for messageHandler. CONNECTION_STATE_UPDATE and CONNECTION_STATE_CHANGED both
     * lead to the same connection refresh.
     */
    private static final int CONNECTION_STATE_UPDATE = 100000;
    private static final int CONNECTION_STATE_CHANGED = 555819300;
    private static final int UPDATE_PHONE_VIEW = 1;
    private static final int HIDE_LOADING_LAYOUT = 2;
    private static final int UPDATE_CALL_RECORD_HEADER_VIEW_MODE = 3;
    private static final int UPDATE_CALL_RECORD_HEADER_EDIT = 4;
    private static final int UPDATE_ALL_RECORDS_CONTENT = 5;
    private static final int UPDATE_MISSED_RECORDS_CONTENT = 6;
    private static final int ALL_RECORDS_CLEARED = 7;
    private static final int MISSED_RECORDS_CLEARED = 8;
    private static final int UPDATE_RECORDS_CONTENT = 9;


    /**
     * Constructed with the fragment before initData runs, which passes it to the adapter.
     */
    public OnClickListener recordClickListener = new CallHistoryClickListener(this);

    public final void initClientInstance() {
        jucore = Jucore.getInstance();
        clientInstance = jucore.getClientInstance();
        // The callback receives the activity; onResume gives it messageHandler and registers it.
        clientCallback = new MyClientInstCallback(getActivity());
    }

    public final void findViews() {
        // getView is non-null only after onCreateView, which is why this runs from
        // onActivityCreated.
        View view = getView();
        loadingDialog = new LoadingDialog(getActivity());
        guidePageStub = (ViewStub) view.findViewById(R.id.guide_page_3_views_stub);
        guidePageFriendLayout = (RelativeLayout) view.findViewById(R.id.guide_page_friend_2);
        noSupportCountryLayout = (RelativeLayout) view.findViewById(R.id.guide_page_add_friend_no_support_phone_country);

        noCallFriendLayout = (RelativeLayout) view.findViewById(R.id.no_call_friend_rl);
        callHistoryLayout = (RelativeLayout) view.findViewById(R.id.call_history_manager_rl);

        clearRecordsTv = view.findViewById(R.id.call_history_manager_left_tv);
        clearRecordsTv.setOnClickListener(this);
        rightTv = (TextView) view.findViewById(R.id.call_history_manager_right_tv);
        headerView = rightTv;
        topAllMissBar = (LinearLayout) view.findViewById(R.id.top_all_miss_bar);
        allBtn = (Button) view.findViewById(R.id.all_btn);
        missedBtn = (Button) view.findViewById(R.id.missed_btn);
        connectingLayout = (RelativeLayout) view.findViewById(R.id.top_layout_connecting);
        connectingTitleTv = (TextView) view.findViewById(R.id.connectting_title_tv);
        connectingBar = (ProgressBar) view.findViewById(R.id.connecting_bar);
        dialPadLayout = (RelativeLayout) view.findViewById(R.id.call_history_dial_pad_rl);
        dialPadTv = (TextView) view.findViewById(R.id.dial_pad_tv);
        dialPadIcon = (TextView) view.findViewById(R.id.dial_pad_icon);

        callHistoryListView = (SwipeMenuListView) view.findViewById(R.id.call_history_manager_listView);
        chooseDialFriendTitleTv = (TextView) view.findViewById(R.id.choose_dial_friend_title_tv);
        friendListView = (StretchListView) view.findViewById(R.id.friend_listView);
        // Inflated with a null parent, so the footer gets explicit AbsListView layout params. It
        // is wrapped in footerLayout, and that wrapper is what gets added and removed.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.view_call_his_manager_footer,null);
        footerLayout = new LinearLayout(getActivity());
        footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerLayout.addView(footerView);
        //find add friend,button
        addFriendTopLeftBtn = (Button)view.findViewById(R.id.add_cysano_friend_top_left_btn);

        View copyButton = view.findViewById(R.id.friend_request_copy_btn);
        // The copy button may be missing from this layout, so a listener is set only when it is
        // found.
        if(copyButton != null){
            copyButton.setOnClickListener(this);
        }
    }

    public final void onRecordClicked(View v) {
        // If this returns false, the click stops here; the listener passed in receives this
        // fragment and the clicked view.
        final boolean mayCall = requestPermission(
                "CallHistoryManagerCall", "microphone",
                true, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                new CallHistoryActionListener(this, v));
        if (!mayCall) {
            return;
        }

        // The record is read from the clicked view's tag; an untagged view does nothing.
        SortableEntry entry = (SortableEntry) v.getTag();
        if (entry == null) {
            return;
        }

        if (!session.isBusy) {
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(R.string.net_error_title);
            dialog.showMessageResource(R.string.net_error2);
            dialog.showSingleButton(R.string.ok, null);
            dialog.show();
            return;
        }

        // Voip call.
        if (entry.index == 1) {
            final CallRecord call = (CallRecord) entry.payload;
            long kexinId = call.friendId;
            Friend friend = session.getFriends().getFriendById(kexinId);
            // A record whose friend is no longer in the session's friend list does nothing.
            if (null != friend) {
                session.getSettings().fromCallHistory = true;
                PhoneCallUtil.callVoip(getActivity(), friend, friend.getName());
            }
            // PSTN call.
        } else if (entry.index == 2) {
            final HistoryBean history = ((Friend) entry.payload).historyBean;
            String telviVex = history.number;
            // No service for this local number under "query_min": the unusable-number dialog opens
            // with the dial-another option enabled.
            if (!TelviVexTableOperation.hasAvailableService(userIdText, telviVex, "query_min")) {
                showUnusableNumberDialog(history, true);
                return;
            }

            // Calling a special area code is refused unless it equals the country code.
            if (PhoneNumbers.isSpecialCountry(history.areaCode) && history.areaCode != history.countryCode) {
                // Example: an area code flagged as special still passes when it equals the country
                // code.
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.contact_phone_number_error));
                return;
            }

            // Get current phoneBean information, local phone and destination phone.
            PhoneBean localPhoneBean = TelviVexTableOperation.getFirstPhoneBean(userIdText, telviVex);
            boolean bUse = PhoneBeanChecker.canUsePhoneNumber(selectedPhoneId, localPhoneBean, "use_to_call");
            // If the check passes, the user picks a local number and the call starts in
            // onActivityResult under REQUEST_PHONE_CALL. Otherwise the call goes straight out from
            // history.number with areaCode as the local country code.
            if (bUse) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PrivatePhoneNumberSelectToUseActivity.class);
                intent.putExtra("title", "query_min");

                // Filter out available phone numbers.
                ArrayList<PhoneBean> usePhoneNumList = TelviVexTableOperation.queryPhoneBeans(userIdText, "query_min", true);
                intent.putParcelableArrayListExtra("phone_list", usePhoneNumList);
                intent.putExtra("historyBean", history);
                intent.putExtra("extra_dest_type", 2);
                intent.putExtra("extra_dest_phone_number", history.alias);

                startActivityForResult(intent, REQUEST_PHONE_CALL);
            } else {
                Intent intent = new Intent(getActivity(), PrivateCallActivity.class);
                intent.putExtra("phoneNumber", history.alias);
                intent.putExtra("targetCountryCode", String.valueOf(history.countryCode));
                intent.putExtra("localNumber", history.number);
                intent.putExtra("localCountryCode", String.valueOf(history.areaCode));
                startActivity(intent);
            }
        }
    }


    public final void showClearRecordsDialog(int tab) {
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setTitle(R.string.info);
        dialog.showMessage(getString(R.string.Key_6012_clear_records));
        // The listener gets the tab captured at click time, not whatever tab is current when it
        // runs.
        dialog.setPositiveButton(R.string.yes, new ClearHistoryClickListener(this,tab));
        dialog.setNegativeButton(R.string.no, null);
        dialog.show();
    }

    public final int dpToPx(int dp) {
        // Example: 16 dp at density 2.0 gives 32 px. The cast drops any fraction, so 1.5 px
        // becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void updateEmptyState(List<SortableEntry> data) {
        // An empty list hides the edit header and forces normal mode, so selection mode never
        // survives on an empty tab.
        if (data.isEmpty()) {
            headerView.setVisibility(View.GONE);
            exitEditMode();
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The editMode and currentTab parameters shadow the fields of the same name; the handler
     * passes in the field values.
     */
    public final void refreshRecordView(int phoneCount, int friendCount, String countryName, int editMode, int currentTab) {
        // Show call history layout.
        noCallFriendLayout.setVisibility(View.GONE);
        callHistoryLayout.setVisibility(View.VISIBLE);
        // Resets the dial pad to its closed label and icon each time this view is drawn.
        keypadOpen = false;
        dialPadTv.setText(R.string.Key_6023_open_keypad);
        dialPadIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_call_history_manager_keypad_selector));
        setRecordsVisible(true);

        if (currentTab == TAB_ALL) {
            historyAdapter.setItems(allRecords, editMode, currentTab);
            updateEmptyState(allRecords);
        } else {
            historyAdapter.setItems(missedRecords, editMode, currentTab);
            updateEmptyState(missedRecords);
        }
    }

    public final void setRecordsVisible(boolean isVisible) {
        // Switches between the history list with its tab bar and the friend chooser. headerView is
        // hidden either way and shown again only by updateEmptyState.
        if (isVisible) {
            callHistoryListView.setVisibility(View.VISIBLE);
            topAllMissBar.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);

            chooseDialFriendTitleTv.setVisibility(View.GONE);
            friendListView.setVisibility(View.GONE);
        } else {
            callHistoryListView.setVisibility(View.GONE);
            topAllMissBar.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);

            chooseDialFriendTitleTv.setVisibility(View.VISIBLE);
            friendListView.setVisibility(View.VISIBLE);
        }
    }

    public final void showFriendRequests(ArrayList<MessageRecord> reqMsg) {
        // The request views are looked up on every call, and a new adapter replaces the old one
        // with the given messages.
        View view = getView();
        //header view friend request id
        friendRequestMeIdTv = (TextView)view.findViewById(R.id.friend_request_me_id_textview);
        // Without a profile, the ID text keeps whatever the layout holds.
        if(myProfile != null){
            friendRequestMeIdTv.setText(getString(R.string.Key_6527_urid) + myProfile.publicUserId);
        }

        friendRequestListView = (ListView) view.findViewById(R.id.friend_request_listview);
        FriendRequestAdapter adapter = new FriendRequestAdapter(reqMsg, getActivity());
        friendRequestListView.setAdapter(adapter);
        friendRequestListView.setDivider(null);

        // Add the footer view only once.
        int footerCount = friendRequestListView.getFooterViewsCount();
        // The footer count check stops repeated calls from stacking extra footers.
        if(footerCount == 0){
            friendRequestFooter = getActivity().getLayoutInflater().inflate(R.layout.guide_page_friend_request_listview_footer, null);

            //set 'add friend' button listener.
            View button = friendRequestFooter.findViewById(R.id.friend_request_add_friend_btn);
            button.setOnClickListener(this);

            View textView = friendRequestFooter.findViewById(R.id.friend_request_footer_private_number_textview);
            textView.setOnClickListener(this);

            friendRequestListView.addFooterView(friendRequestFooter);
        }
    }

    public final void clearRecords(int tab) {

        // The all tab wipes stored history and call records in bulk. The missed tab deletes each
        // missed entry one at a time, so records that are not missed stay.
        if (tab == TAB_ALL) {
            HistoryDao.deleteHistory(userIdText);
            callRecordManager.deleteAll(getActivity());
            messageHandler.sendEmptyMessage(ALL_RECORDS_CLEARED);
        } else if (tab == TAB_MISSED) {
            // deleteRecord does not change missedRecords, so this loop does not hit a concurrent
            // modification.
            for (SortableEntry item : missedRecords) {
                deleteRecord(item, userIdText);
            }
            // The handler then clears memory, leaves edit mode and reloads.
            messageHandler.sendEmptyMessage(MISSED_RECORDS_CLEARED);
        }
    }

    public final void showLoadingDialog() {
        // Shows the dialog only once, and never on a finishing activity.
        if (null != loadingDialog && !loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.show();
        }
    }

    public final void fillRecords(RecentFriendList result, CallRecordList CallRecords, LinkedList<CallRecord> CallMissRecordList) {

        if (null != allRecords && allRecords.size() > 0) {
            allRecords.clear();
        }
        if (null != missedRecords && missedRecords.size() > 0) {
            missedRecords.clear();
        }


        // Each friend in result becomes an index-2 entry in the all list, keyed by its end time.
        // Friends in historyFriends go only to the missed list.
        if (result != null) {
            for (Friend cur : result) {
                SortableEntry entry = new SortableEntry();
                entry.index = 2;
                entry.payload = cur;
                entry.sortKey = String.valueOf(cur.historyBean.endTime);
                allRecords.add(entry);
                int sortOrder = cur.historyBean.sortOrder;
            }
            if (result.historyFriends != null && !result.historyFriends.isEmpty()) {
                for (Friend cur : result.historyFriends) {
                    SortableEntry entry = new SortableEntry();
                    entry.index = 2;
                    entry.payload = cur;
                    entry.sortKey = String.valueOf(cur.historyBean.endTime);
                    missedRecords.add(entry);
                }
            }
        }
        if (CallRecords != null) {
            // Timestamps are parsed with the default locale and time zone. A record whose
            // timestamp fails to parse is skipped, since the exception hits before add.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (CallRecord cur : CallRecords) {
                try {
                    long millionSeconds = simpleDateFormat.parse(cur.timestamp).getTime();//获取时间的毫秒数
                    SortableEntry entry = new SortableEntry();
                    entry.index = 1;
                    entry.payload = cur;
                    entry.sortKey = millionSeconds + "";
                    allRecords.add(entry);
                    int callType = cur.callType;
                    String status = cur.status;
                    if (DateTextUtil.isEmpty(status)) {
                        status = "";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Only call types 1 or 4 with status "Declined" or "missed" go to the missed list; the
            // match is case-sensitive. Example: type 4 with "missed" is added, type 2 with
            // "missed" is not.
            if (CallMissRecordList != null && !CallMissRecordList.isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (CallRecord cur : CallMissRecordList) {
                    try {
                        long millionSeconds = sdf.parse(cur.timestamp).getTime();//获取时间的毫秒数
                        SortableEntry entry = new SortableEntry();
                        entry.index = 1;
                        entry.payload = cur;
                        entry.sortKey = millionSeconds + "";
                        int callType = cur.callType;
                        String status = cur.status;
                        // A null status becomes an empty string so the equals checks below cannot
                        // throw.
                        if (DateTextUtil.isEmpty(status)) {
                            status = "";
                        }
                        if ((callType == 1 || callType == 4) && (status.equals("Declined") || (status.equals("missed")))) {
                            missedRecords.add(entry);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void onRecordSelected(SortableEntry entry) {
        // A null entry (for example a footer row) is ignored.
        if (entry == null) {
            return;
        }
        // Call records open the app call log; phone-number entries open the history detail.
        if (entry.index == 1) {
            openVoipLog((CallRecord) entry.payload);
        } else if (entry.index == 2) {
            openHistoryDetail(((Friend) entry.payload).historyBean);
        }
    }

    public final void openContactDetail(Friend friend) {
        // Nothing opens for a null friend.
        if (friend == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PrivateContactDetailActivity.class);
        intent.putExtra("from_friend_activity", false);
        intent.putExtra("contacts_id", friend.contactsId);
        intent.putExtra("contacts_from", true);
        startActivity(intent);
    }


    public final void setTabSelected(int index) {
        Resources res = getResources();
        int titleBlue = res.getColor(R.color.title_blue);
        int textWhite = res.getColor(R.color.text_white);

        // Index 0 highlights the all tab and 1 the missed tab; any other index leaves both buttons
        // unchanged.
        switch (index) {
            case 0:
                allBtn.setBackgroundResource(R.drawable.friend_top_tab1_on);
                allBtn.setTextColor(titleBlue);
                missedBtn.setBackgroundResource(R.drawable.friend_top_tab2);
                missedBtn.setTextColor(textWhite);
                break;
            case 1:
                allBtn.setBackgroundResource(R.drawable.friend_top_tab1);
                allBtn.setTextColor(textWhite);
                missedBtn.setBackgroundResource(R.drawable.friend_top_tab2_on);
                missedBtn.setTextColor(titleBlue);
                break;
            default:
                break;
        }
    }

    public final void deleteRecord(SortableEntry curItem, String userId) {
        if (curItem == null) {
            return;
        }

        // For a call record, state 1 deletes every record for that friend and state 0 deletes by
        // session and phone number. Any other state leaves storage unchanged.
        if (curItem.index == 1) {
            CallRecord record = (CallRecord) curItem.payload;
            if (record.state == 1) {
                callRecordManager.deleteByFriendId(record.friendId, getActivity());
            } else if (record.state == 0) {
                callRecordManager.deleteBySessionAndNumber(record.sessionId, record.phoneNumber, getActivity());
            }
        } else if (curItem.index == 2) {
            Friend friend = (Friend) curItem.payload;
            // Removes the stored history rows for the alias and the friend from friendHistory.
            // friendHistory is set by the time index-2 entries exist.
            HistoryDao.deleteHistoryRecord(userId, friend.historyBean.alias);
            friendHistory.removeFriend(friend, getActivity());
        }
    }


    /**
     * @param historyBean
     * @param isDial      true: dial; false: call
     */
    public final void showUnusableNumberDialog(HistoryBean historyBean, boolean isDial) {
        // If the permission request returns false, nothing more happens here; the callback gets
        // the bean and the dial flag.
        if (!requestPermission("CallHistoryManagerUnusableDlg", "microphone", true, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, new HistoryActionCallback(this, historyBean, isDial))) {
            return;
        }


        final String telviVex = historyBean.number;
        PhoneBean phoneBean = TelviVexTableOperation.getFirstPhoneBean(userIdText, telviVex);
        String dialogMsg;
        if (phoneBean != null) {
            // Names the unusable number by its display name and number when stored, otherwise by
            // the raw local number.
            dialogMsg = getString(R.string.private_number_unuse, phoneBean.displayName + phoneBean.getDisplayNumber());
        } else {
            dialogMsg = getString(R.string.private_number_unuse, telviVex);
        }

        ArrayList<PhoneBean> usePhoneNumList = TelviVexTableOperation.queryPhoneBeans(userIdText, "query_min", true);
        // Drops the unusable number from the alternatives. When phoneBean is known, only numbers
        // with the same country code are kept.
        usePhoneNumList.remove(phoneBean);
        if (phoneBean != null) {
            usePhoneNumList = PhoneNumbers.filterByCountryCode(phoneBean.countryCode, usePhoneNumList);
        }

        // Example: dialling with two usable numbers left after filtering gives the three-button
        // dialog. Any non-dial call forces size 0 and the two-button dialog.
        int size = isDial ? usePhoneNumList.size() : 0;
        if (size == 0) {
            final CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(R.string.info);
            dialog.showMessage(dialogMsg);
            dialog.setPositiveButton(R.string.private_number_check, new ContactActionClickListener(this, phoneBean));
            dialog.setNegativeButton(R.string.activation_dialog_cancel, null);
            dialog.show();
        } else {
            final MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setTitle(R.string.info);
            dialog.showMessage(dialogMsg);
            dialog.setOneButton(R.string.private_number_check, new ContactCallClickListener(this, phoneBean));
            // dial
            if (isDial) {
                dialog.setTwoButton(R.string.private_number_other_dial, new CallRedialClickListener(this, usePhoneNumList, historyBean));
            }
            dialog.setThreeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    public final void openRecord(SortableEntry entry) {
        if (entry == null) {
            return;
        }
        // Call records open the friend's detail screen. Phone-number entries open a contact detail
        // when the friend is hidden, otherwise the history detail.
        if (entry.index == 1) {
            long kexinId = ((CallRecord) entry.payload).friendId;
            openFriendDetail(session.getFriends().getFriendById(kexinId));
        } else if (entry.index == 2) {
            // Pstn friend.
            Friend friend = (Friend) entry.payload;
            if (friend.isHidden) {
                openContactDetail(friend);
            } else {
                openHistoryDetail(friend.historyBean);
            }
        }
    }

    public final void openHistoryDetail(HistoryBean history) {
        // A null history opens nothing.
        if (history == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PrivateHistoryActivity.class);
        intent.putExtra("history", history);
        // A RESULT_OK return triggers a reload in onActivityResult.
        startActivityForResult(intent, REQUEST_HISTORY);
    }

    public final void openVoipLog(CallRecord callRecord) {
        Intent intent = new Intent(getActivity(), FriendVoipLogActivity.class);
        intent.putExtra("kexinId", callRecord.friendId);
        // State 0 records are passed as hidden, the same state that deleteRecord removes by
        // session and number.
        intent.putExtra("isHidden", (callRecord.state == 0) ? true : false);
        startActivityForResult(intent, REQUEST_HISTORY);
    }

    public final void openFriendDetail(Friend friend) {
        Intent intent = new Intent(getActivity(), FriendDetailsActivity.class);
        // For a null friend the intent is built but never started.
        if (friend != null) {
            intent.putExtra("friendUserId", friend.userId);
            startActivity(intent);
        }
    }

    public final void startTransitionAnim(int enterAnim, int exitAnim) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Hands the enter and exit animation resources to CallHistoryDelegate.
        if (sdkVersion > 4) {
            CallHistoryDelegate delegate = new CallHistoryDelegate(this);
            delegate.dispatchResult(getActivity(), enterAnim, exitAnim);
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the fragment is reached only
     * through fragmentRef.
     */
    private static class CallHistoryHandler extends Handler {

        public SoftReference<CallHistoryManagerFragment> fragmentRef;

        public CallHistoryHandler(CallHistoryManagerFragment fragment) {
            fragmentRef = new SoftReference<CallHistoryManagerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CallHistoryManagerFragment fragment = fragmentRef.get();
            // Drops the message once the fragment has been collected, is being removed or is
            // detached.
            if (fragment == null || fragment.isRemoving() || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case CONNECTION_STATE_UPDATE:
                case CONNECTION_STATE_CHANGED:
                    fragment.onConnectionStateChanged(fragment.getConnectionState());
                    break;
                case UPDATE_PHONE_VIEW: {
                    // arg1 is the active private-number count and arg2 the friend count from
                    // reloadRecords. arg1 becomes selectedPhoneId.
                    int selectedPhoneId = msg.arg1;
                    int selectedFriendId = msg.arg2;
                    String selectedPhoneDomain = (String) msg.obj;

                    fragment.selectedPhoneId = selectedPhoneId;
                    boolean isFromMore = SettingDatabase.getBooleanSetting(AccountConstants.GUIDE_SETTING_KEY, fragment.getActivity());
                    // The same empty-screen test as checkNoRecordsState, run again after the
                    // reload. Example: guide setting off, no alerts, no records leads to
                    // showNoCallFriendLayout.
                    if (!isFromMore && !AlertHelper.hasPendingAlert(fragment.getActivity()) && !AlertHelper.hasPendingInvite()
                            && !AlertHelper.hasPendingReminder() && !AlertHelper.hasUnreadCallRecord() && !fragment.hasRecords()) {
                        fragment.showNoCallFriendLayout();
                    } else if (!isFromMore && AlertHelper.hasPendingAlert(fragment.getActivity()) && !AlertHelper.hasPendingFriendRequest()
                            && !AlertHelper.hasUnreadCallRecord() && !fragment.hasRecords()) {
                        fragment.showNoCallFriendLayout();
                    } else if (selectedPhoneId > 0 && selectedFriendId <= 0) {
                        fragment.showHistoryList();
                    } else if (selectedPhoneId <= 0 && selectedFriendId > 0) {
                        fragment.refreshRecordView(selectedPhoneId, selectedFriendId, selectedPhoneDomain, fragment.editMode, fragment.currentTab);
                    } else {
                        fragment.showHistoryList();
                    }
                    // Every branch ends by dismissing the loading dialog shown in initData.
                    fragment.dismissLoadingDialog();
                    break;
                }
                case HIDE_LOADING_LAYOUT:
                    fragment.dismissLoadingDialog();
                    break;
                case UPDATE_CALL_RECORD_HEADER_VIEW_MODE:
                    // Normal mode hides the clear button and labels the header "edit"; the adapter
                    // gets the new mode.
                    fragment.clearRecordsTv.setVisibility(View.GONE);
                    fragment.rightTv.setText(R.string.edit);
                    fragment.historyAdapter.setEditMode(fragment.editMode);
                    break;
                case UPDATE_CALL_RECORD_HEADER_EDIT:
                    // Edit mode shows the clear button and labels the header "done".
                    fragment.clearRecordsTv.setVisibility(View.VISIBLE);
                    fragment.rightTv.setText(R.string.done);
                    fragment.historyAdapter.setEditMode(fragment.editMode);
                    break;
                case UPDATE_ALL_RECORDS_CONTENT:
                    fragment.historyAdapter.setItems(fragment.allRecords, fragment.editMode, fragment.currentTab);
                    fragment.updateEmptyState(fragment.allRecords);
                    break;
                case UPDATE_MISSED_RECORDS_CONTENT:
                    fragment.historyAdapter.setItems(fragment.missedRecords, fragment.editMode, fragment.currentTab);
                    fragment.updateEmptyState(fragment.missedRecords);
                    break;
                case ALL_RECORDS_CLEARED:
                    // Clears memory at once so the list empties before reloadRecords rebuilds it
                    // from storage.
                    fragment.allRecords.clear();
                    fragment.missedRecords.clear();
                    fragment.historyAdapter.clearItems();
                    fragment.exitEditMode();
                    fragment.sendRefreshBroadcast();
                    fragment.reloadRecords();
                    fragment.dismissLoadingDialog();
                    break;
                case MISSED_RECORDS_CLEARED:
                    // The all list stays as it is until the reload rebuilds both lists.
                    fragment.missedRecords.clear();
                    fragment.historyAdapter.clearItems();
                    fragment.exitEditMode();
                    fragment.sendRefreshBroadcast();
                    fragment.reloadRecords();
                    fragment.dismissLoadingDialog();
                    break;
                case UPDATE_RECORDS_CONTENT:
                    // Posts the tab-specific message, so the redraw happens on a later pass of the
                    // queue.
                    if (fragment.currentTab == TAB_ALL) {
                        sendEmptyMessage(UPDATE_ALL_RECORDS_CONTENT);
                    } else if (fragment.currentTab == TAB_MISSED) {
                        sendEmptyMessage(UPDATE_MISSED_RECORDS_CONTENT);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Accessors for this screen's listeners (app.call.listeners).

    public static void reloadRecords(CallHistoryManagerFragment fragment) {
        // Runs the reload on the caller's thread, under the fragment's lock.
        fragment.reloadRecords();
    }

    public static void handleEmptyHistory(CallHistoryManagerFragment fragment) {
        // Runs the fragment's empty-history handler.
        fragment.handleEmptyHistory();
    }

    public static void showLoadingDialog(CallHistoryManagerFragment fragment) {
        fragment.showLoadingDialog();
    }

    public static void exitEditMode(CallHistoryManagerFragment fragment) {
        fragment.exitEditMode();
    }

    public static void onConnectionStateChanged(CallHistoryManagerFragment fragment, int state) {
        // Lets a listener apply a state code it computed through getConnectionState.
        fragment.onConnectionStateChanged(state);
    }

    public static int getConnectionState(CallHistoryManagerFragment fragment) {
        return fragment.getConnectionState();
    }

    public static RelativeLayout getDialPadLayout(CallHistoryManagerFragment fragment) {
        // Exposes the dial pad layout for position checks by other listeners.
        return fragment.dialPadLayout;
    }

    public static AppState getAppState(CallHistoryManagerFragment fragment) {
        return fragment.session;
    }

    public static UserProfile getMyProfile(CallHistoryManagerFragment fragment) {
        return fragment.myProfile;
    }

    public static SwipeMenuListView getListView(CallHistoryManagerFragment fragment) {
        return fragment.callHistoryListView;
    }

    public static void startTransitionAnim(CallHistoryManagerFragment fragment, int enterAnim, int exitAnim) {
        fragment.startTransitionAnim(enterAnim, exitAnim);
    }

    public static void clearRecords(CallHistoryManagerFragment fragment, int tab) {
        // Deletes synchronously on the caller's thread; the follow-up UI work runs through
        // messageHandler.
        fragment.clearRecords(tab);
    }

    public static void openTelviVexManager(CallHistoryManagerFragment fragment) {
        fragment.openTelviVexManager();
    }

    public static void openGetPhoneNumber(CallHistoryManagerFragment fragment) {
        fragment.openGetPhoneNumber();
    }

    public static void onRecordClicked(CallHistoryManagerFragment fragment, View v) {
        // Goes through the same permission, connectivity and number checks as a direct tap.
        fragment.onRecordClicked(v);
    }

    public static void openRecord(CallHistoryManagerFragment fragment, SortableEntry entry) {
        fragment.openRecord(entry);
    }

    public static void openFriendDetail(CallHistoryManagerFragment fragment, Friend friend) {
        fragment.openFriendDetail(friend);
    }

    public static void showUnusableNumberDialog(CallHistoryManagerFragment fragment, HistoryBean historyBean, boolean isDial) {
        // Listeners call this again with the same arguments after permission is granted.
        fragment.showUnusableNumberDialog(historyBean, isDial);
    }

    public static int dpToPx(CallHistoryManagerFragment fragment, int dp) {
        // Converts using this fragment's display metrics.
        return fragment.dpToPx(dp);
    }
}
