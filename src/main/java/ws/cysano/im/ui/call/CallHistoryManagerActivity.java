/*
 * Runs the call history screen. It shows an all tab and a missed tab of call entries in a
 * swipe-to-delete list, and lets the user open, call or delete entries. When there is nothing to
 * show, it can switch to a friend-request guide instead. onCreate finds the views, builds the
 * adapter and list footer, and registers one update receiver for several broadcast actions.
 * onResume registers the friend-agree receiver, starts a background load, and hooks the Jucore
 * callback to the shared handler. reloadData posts a rebuild of allRecords and missedRecords
 * through buildRecordLists, then a msgRefreshList message, so the rebuild runs first. The fields
 * are public, which lets the handler, receiver and listener classes that are built with this
 * activity read and set the same state.
 */
package ws.cysano.im.ui.call;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.analytics.ActivityTracker;
import app.broadcast.BroadcastActions;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.core.AppState;
import app.core.call.CallRecord;
import app.core.call.CallRecordList;
import app.core.call.SortableEntry;
import app.group.session.MessageRecord;
import app.group.session.RecentFriendList;
import app.core.account.AccountConstants;
import app.core.AlertHelper;
import app.profile.UserProfile;
import app.call.listeners.ActivityResultHandler;
import app.call.listeners.CallHistoryActionListener2;
import app.call.listeners.CallHistoryActionReceiver;
import app.call.listeners.CallHistoryButtonListener;
import app.call.listeners.CallHistoryClearListener;
import app.call.listeners.CallHistoryConfirmListener;
import app.call.listeners.CallHistoryCopyListener;
import app.call.listeners.CallHistoryHandler;
import app.call.listeners.CallHistoryItemClickListener2;
import app.call.listeners.CallHistoryLoadThread2;
import app.call.listeners.CallHistoryMenuClickListener;
import app.call.listeners.CallHistoryPopupListener;
import app.call.listeners.CallHistoryRunnable;
import app.call.listeners.FriendAgreeReceiver2;
import app.call.listeners.FriendItemClickListener;
import app.call.listeners.SwipeDeleteMenuCreator;
import callhistory.adapter.CallHistoryAdapter;
import app.ui.dialog2.CustomDialog;
import app.guide2.FriendRequestAdapter;
import app.ui.country.PhoneNumbers;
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
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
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
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.im.ui.view.swipeListView.SwipeMenu;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView;
import ws.cysano.sentry.R;

/**
 * Implements the click, swipe-menu, swipe, item-click and scroll listener interfaces itself, so
 * the views' callbacks land in the methods below. The other callbacks are separate objects, each
 * constructed with a reference to this activity.
 */
public class CallHistoryManagerActivity extends BaseActivity implements
		View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuListView.OnSwipeListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	// tag
	private static final String FROM_CLASS_NAME = "CallHistoryManagerActivity";

	// view
	public RelativeLayout guidePage3Views, guidePageFriend2;
	public RelativeLayout guidePageNoSupportLayout;//no support phone country
	/**
	 * Shown in place of callHistoryLayout by showNoCallLayout. refreshList and applyRefresh switch
	 * back by hiding it and showing the history layout.
	 */
	public RelativeLayout noCallFriendLayout;
	public RelativeLayout callHistoryLayout;
	
	public RelativeLayout topLayoutLeft;
	public TextView rightTv;

	/**
	 * Holds the all and missed buttons; setListVisible shows or hides it together with the history
	 * list.
	 */
	public LinearLayout topAllMissBar;
	public Button allBtn,missedBtn;
	/**
	 * Banner driven by updateConnectionView. It is hidden when connected, shown with a spinner
	 * while connecting, and shown without the spinner when disconnected. onResume hides it at
	 * every resume.
	 */
	public RelativeLayout topLayoutConnecting;
	public TextView connectingTitleTv;
	public ProgressBar connectingBar;
	/**
	 * Dial pad row. Its click opens either the friend chooser or a private call, depending on
	 * keypadOpen. onScrollStateChanged compares against its top edge on screen to decide whether
	 * the list footer fits.
	 */
	public RelativeLayout dialPadLayout;
	public TextView dialPadTv;
	public TextView dialPadIcon;
	
	/**
	 * Edit toggle. setListVisible hides it on every call, and updateEmptyState shows it again only
	 * when the current tab has entries.
	 */
	public RelativeLayout topLayoutRight;
	public SwipeMenuListView swipeListView; 
	
	//select call friend
	public TextView chooseDialFriendTitle;

	/**
	 * Friend list that setListVisible(false) shows in place of the history list; taps on it go to
	 * a FriendItemClickListener.
	 */
	public StretchListView friendListView;
	
	// adp
	public CallHistoryAdapter callHistoryAdapter;
	public Button addFriendTopLeftBtn;

	// data
	public List<SortableEntry> allRecords; // all calls records
	/**
	 * onMenuItemClick removes a deleted entry from this list and from allRecords with List.remove,
	 * which matches by equals.
	 */
	public List<SortableEntry> missedRecords; // missed calls records
	/**
	 * 0 shows allRecords and 1 shows missedRecords. refreshList treats any value other than 0 as
	 * the missed tab.
	 */
	public int tabIndex = 0;
	/**
	 * enterEditMode and exitEditMode only move it between 0 and 1, and each posts the matching
	 * handler message. onItemClick ignores row taps while it is 1.
	 */
	public int editMode = 0;       // 0 browse, 1 edit
	/**
	 * Call records store. reloadData's posted runnable replaces it with a freshly queried list,
	 * and deleteRecord and clearRecords delete through it.
	 */
	public CallRecordList contactManager;
	/**
	 * Private-number history friends returned by resetFriendFilter; deleteRecord drops a deleted
	 * entry's friend from it.
	 */
	public RecentFriendList friendHistories;
	public AppState appState;
	/**
	 * Read once in initData. showFriendRequestList prints its publicUserId after the urid label,
	 * and skips that when it is null.
	 */
	public UserProfile myIdentity;
	/**
	 * The user id as text, set in initData. It is the owner key for every history lookup,
	 * phone-number lookup and delete made here.
	 */
	public String localNumber = "";
	public String pendingNumber = "";
	/**
	 * When true, a dial pad tap opens the VoIP friend chooser instead of a private call.
	 * applyRefresh puts it back to false and restores the open-keypad label.
	 */
	public boolean keypadOpen = false;

	// loading
	public LoadingDialog loadingDialog;

	// handler
	public final int msgRefreshList = 1;
	public final int msgConnecting = 2;
	public final int msgExitEdit = 3;
	public final int msgEnterEdit = 4;
	public final int msgShowAll = 5;
	public final int msgShowMissed = 6;
	public final int msgDeleteAllDone = 7;
	public final int msgDeleteMissedDone = 8;
	public final int msgRefreshAfterDelete = 9;
	public final int msgDisconnected = 10;
	/**
	 * onResume sends this message once, five seconds after each resume.
	 */
	public final int msgPeriodicCheck = 555819300;

	// list footer
	public LinearLayout footerLayout = null;
	/**
	 * Tracks whether footerLayout is currently in swipeListView, so onScrollStateChanged re-adds
	 * it only once. initData sets it true right after the first add.
	 */
	public boolean footerAttached = false;

	/**
	 * Built lazily by showDisconnectedDialog on first need and reused afterwards.
	 */
	public CustomDialog disconnectedDialog;// disconnected dialog

	/**
	 * Passed to PhoneBeanChecker.canUsePhoneNumber. It starts at 0, in which case startPrivateCall
	 * opens the dial screen directly without checking a phone.
	 */
	public int selectedPhoneIndex = 0;

	public Jucore jucore;
	public IClientInstance clientInst;
	/**
	 * Created with this activity in initJucore. onResume hands it the handler and registers it
	 * with Jucore; onPause calls unRegistInstCallback.
	 */
	public MyClientInstCallback clientCallback;

	//call request list 
	public TextView friendRequestMeIdTv;
	/**
	 * Looked up again on every showFriendRequestList call, which also sets a new adapter on it.
	 */
	public ListView friendRequestListView;
	public View requestFooterView;//footer view
	
	/**
	 * Request codes for startActivityForResult. onActivityResult acts on 201, 202 and 204, while
	 * 203 from the VoIP friend chooser falls to the default branch.
	 */
	public final int REQUEST_PHONE_SELECT = 201;
	public final int REQUEST_HISTORY = 202;
	public final int REQUEST_VOIP_DIAL = 203;
	public final int REQUEST_GUIDE_ADD = 204;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_history_manager);

		// The order matters. initData uses the views and footer built by findViews, and
		// bindListenersAndReceivers attaches listeners to those same views.
		findViews();
		initData();
		bindListenersAndReceivers();
		
		// Sets the shared static AppState flag for as long as this screen exists; onDestroy clears
		// it again.
		AppState.isDirty = true;
	}

	public final void findViews() {
		// Created before any view lookups, so the showLoadingDialog call in initData has a dialog
		// to show.
		loadingDialog = new LoadingDialog(this);

		guidePage3Views = (RelativeLayout) findViewById(R.id.guide_page_3_views);
		guidePageFriend2 = (RelativeLayout) findViewById(R.id.guide_page_friend_2);
		guidePageNoSupportLayout = (RelativeLayout) findViewById(R.id.guide_page_add_friend_no_support_phone_country);
		noCallFriendLayout = (RelativeLayout) findViewById(R.id.no_call_friend_rl);
		callHistoryLayout = (RelativeLayout) findViewById(R.id.call_history_manager_rl);

		topLayoutLeft = (RelativeLayout) findViewById(R.id.top_layout_left);
		topLayoutRight = (RelativeLayout) findViewById(R.id.top_layout_right);
		rightTv = (TextView) findViewById(R.id.call_history_manager_right_tv);
		
		topAllMissBar = (LinearLayout) findViewById(R.id.top_all_miss_bar);
		allBtn = (Button) findViewById(R.id.all_btn);
		missedBtn = (Button) findViewById(R.id.missed_btn);
		topLayoutConnecting = (RelativeLayout) findViewById(R.id.top_layout_connecting);
		connectingTitleTv = (TextView) findViewById(R.id.connectting_title_tv);
		connectingBar = (ProgressBar) findViewById(R.id.connecting_bar);
		dialPadLayout = (RelativeLayout) findViewById(R.id.call_history_dial_pad_rl);
		dialPadTv = (TextView) findViewById(R.id.dial_pad_tv);
		dialPadIcon = (TextView) findViewById(R.id.dial_pad_icon);
		
		swipeListView = (SwipeMenuListView) findViewById(R.id.call_history_manager_listView);
		
		chooseDialFriendTitle = (TextView) findViewById(R.id.choose_dial_friend_title_tv);

		friendListView = (StretchListView) findViewById(R.id.friend_listView);

		// inflate the footer view
		View view = getLayoutInflater().inflate(
				R.layout.view_call_his_manager_footer, null);
		// wrap it in a linearLayout
		footerLayout = new LinearLayout(this);
		// Gives the inflated footer match-parent width and wrap-content height. The LinearLayout
		// wrapper, not the inflated view, is what gets added to and removed from the list.
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		footerLayout.addView(view);
		
		//addFriendTopLeftBtn 
		addFriendTopLeftBtn = (Button) findViewById(R.id.add_cysano_friend_top_left_btn);

	}

	public final void initData() {
		// Shows the loading dialog while the first load is pending; dismissLoadingDialog is the
		// matching close.
		showLoadingDialog();
		// Empty placeholders, so the store and both lists are non-null before the first reloadData
		// replaces or refills them.
		contactManager = new CallRecordList();
		allRecords = new ArrayList<SortableEntry>();
		missedRecords = new ArrayList<SortableEntry>();

		appState = AppState.getInstance();

		// Turns the numeric user id into the key string used by storage lookups; a user id of 42
		// becomes "42".
		localNumber = String.valueOf(appState.getUserId());

		myIdentity = appState.getAccount();

		callHistoryAdapter = new CallHistoryAdapter(this, adapterClickListener);
		// The footer is added before setAdapter, and footerAttached records that it is now part of
		// the list.
		swipeListView.addFooterView(footerLayout);
		footerAttached = true;
		swipeListView.setAdapter(callHistoryAdapter);
		swipeListView.setDivider(null);
		
		initJucore();
		
		//init swip menu view
		setupSwipeMenu();
		
	}


	public final void bindListenersAndReceivers() {

		topLayoutLeft.setOnClickListener(this);
		topLayoutRight.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		
		allBtn.setOnClickListener(this);
		missedBtn.setOnClickListener(this);
		topLayoutConnecting.setOnClickListener(this);
		dialPadLayout.setOnClickListener(this);
		
		swipeListView.setOnItemClickListener(this);
		swipeListView.setOnMenuItemClickListener(this);
		swipeListView.setOnScrollListener(this);
		friendListView.setOnItemClickListener(new FriendItemClickListener(this));
		
		// 1. voip
		IntentFilter intentFilter = new IntentFilter(
				"ws.cysano.im.model.constant.ACTION_UPDATE_VOIP_CALL_HISTORY");
		// The same receiver instance is registered for each of the nine actions. A single
		// unregisterReceiver in onDestroy removes every one of these registrations at once.
		registerReceiver(updateReceiver, intentFilter);

		// 2. pstn
		intentFilter = new IntentFilter(
				"ws.cysano.im.model.constant.ACTION_UPDATE_PSTN_CALL_HISTORY");
		registerReceiver(updateReceiver, intentFilter);

		// 3. package
		intentFilter = new IntentFilter("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
		registerReceiver(updateReceiver, intentFilter);

		// 4.UPDATE_FRIENDS_DATA
		intentFilter = new IntentFilter(BroadcastActions.actionUpdateFriendsData);
		registerReceiver(updateReceiver, intentFilter);
		// 5.ACTION_CONNECT_STATE
		intentFilter = new IntentFilter(BroadcastActions.actionConnectState);
		registerReceiver(updateReceiver, intentFilter);
		// 6.ACTION_SWITCH_MAIN_TAB_HOST
		intentFilter = new IntentFilter("ws.cysano.im.model.constant.ACTION_SWITCH_MAIN_TAB_HOST");
		registerReceiver(updateReceiver, intentFilter);
		// 7. UPDATE_PRIVATE_CONTACT_INFO
		intentFilter = new IntentFilter(BroadcastActions.actionUpdatePrivateContactInfo);
		registerReceiver(updateReceiver, intentFilter);
		// 8. guide page refresh
		intentFilter = new IntentFilter("action_guide_page_call_view_change");
		registerReceiver(updateReceiver, intentFilter);
		// 9.http service finish
		intentFilter = new IntentFilter(AccountConstants.actionHttpServiceFinish);
		registerReceiver(updateReceiver, intentFilter);
	}

	public final void initJucore() {
		// init jucore first
		jucore = Jucore.getInstance();
		clientInst = jucore.getClientInstance();

		// The callback keeps this activity; onResume later gives it the handler before it is
		// registered.
		clientCallback = new MyClientInstCallback(this);
	}

	public final void updateTabColors(int selectedTab) {
		int selectedTextColor = getResources().getColor(R.color.title_blue);
		int defaultTextColor = getResources().getColor(R.color.text_white);
		// Only 0 and 1 restyle the buttons; any other value leaves both buttons as they were.
		if (selectedTab == 0) {
			allBtn.setBackgroundResource(R.drawable.friend_top_tab1_on);
			allBtn.setTextColor(selectedTextColor);
			missedBtn.setBackgroundResource(R.drawable.friend_top_tab2);
			missedBtn.setTextColor(defaultTextColor);
		} else if (selectedTab == 1) {
			allBtn.setBackgroundResource(R.drawable.friend_top_tab1);
			allBtn.setTextColor(defaultTextColor);
			missedBtn.setBackgroundResource(R.drawable.friend_top_tab2_on);
			missedBtn.setTextColor(selectedTextColor);
		}
	}

	public final void dismissLoadingDialog() {
		// Checks isShowing and isFinishing, so the dialog is only dismissed while it is up on a
		// live activity.
		if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.dismiss();
		}
	}

	public final void showLoadingDialog() {
		// Skips when the dialog is already up or the activity is finishing, so a second call does
		// not show a second dialog.
		if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	public final void openTelviVexPurchase() {
		Intent intent = new Intent();
		intent.setClass(CallHistoryManagerActivity.this,PrivateGetAPhoneNumberActivity.class);
		startActivity(intent);
	}
	
	//add friend
	public final void openAddFriendGuide(){
		Intent intent = new Intent();
		intent.setClass(CallHistoryManagerActivity.this,GuidePageAddCysaNoFriendActivity.class);
		
		// Started for a result, so onActivityResult reloads the history when the guide returns
		// RESULT_OK.
		startActivityForResult(intent, REQUEST_GUIDE_ADD);
		// Hands the push-left animations to requestCallPermission after starting the guide.
		requestCallPermission(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public final void openVoipDialFriendChooser(){
		//select a friend to call
		Intent intent = new Intent(CallHistoryManagerActivity.this, ChooseVoipDialFriendActivity.class);
		// REQUEST_VOIP_DIAL has no branch in onActivityResult, so the chooser's result is not
		// acted on here.
		startActivityForResult(intent, REQUEST_VOIP_DIAL);
	}
	
	public final void startPrivateCall() {
        // isBusy is treated as the connected flag here, and getConnectionState maps it to state 1.
        // When it is false, only the network error dialog is shown.
        if (appState.isBusy) {
                // With selectedPhoneIndex at 0, the user goes straight to the dial screen in guide
                // mode. Above 0, a phone is picked and checked first.
                if(selectedPhoneIndex > 0) {
                    // Asks for a phone able to place a call, with "query_min", destination type 1
                    // and no destination number. A null result ends the method with nothing shown.
                    PhoneBean phoneItem = TelviVexUtils.selectPhoneToUse(CallHistoryManagerActivity.this, "query_min", 1, "", FROM_CLASS_NAME);

                    if (phoneItem != null) {
                        boolean canUse = PhoneBeanChecker.canUsePhoneNumber(selectedPhoneIndex, phoneItem, "use_to_call");
                        // When canUsePhoneNumber returns false, the dial screen opens with that
                        // phone as the local number. When it returns true, the select-to-use
                        // screen opens with a one-item list holding the same phone.
                        if (!canUse) {
                            Intent intent = new Intent(CallHistoryManagerActivity.this, PrivateDialActivity.class);
                            intent.putExtra("localPhoneNumber", phoneItem.phoneNumber);
                            startActivity(intent);
                            requestCallPermission(R.anim.push_left_in, R.anim.push_left_out);
                        } else {//show select activity
                            Intent intent = new Intent(CallHistoryManagerActivity.this, PrivatePhoneNumberSelectToUseActivity.class);

                            intent.putExtra("title", "query_min");
                            intent.putExtra("extra_dest_type", 1);
                            ArrayList<PhoneBean> phoneList = new ArrayList<>();
                            phoneList.add(phoneItem);
                            intent.putParcelableArrayListExtra("phone_list", phoneList);
                            intent.putExtra("extra_dest_phone_number", "");
                            intent.putExtra("from", FROM_CLASS_NAME);
							startActivity(intent);
                        }
                    }
                }else{
                    Intent intent = new Intent(CallHistoryManagerActivity.this, PrivateDialActivity.class);
                    intent.putExtra("activityType", "AddTelviVexGuideActivity");
                    startActivity(intent);
                    requestCallPermission(R.anim.push_left_in, R.anim.push_left_out);
                }
            } else {
                CustomDialog customDialog = new CustomDialog(CallHistoryManagerActivity.this);
                customDialog.setTitle(R.string.net_error_title);
                customDialog.showMessageResource(R.string.net_error2);
                customDialog.showSingleButton(R.string.ok, null);
                customDialog.show();
            }
		
	}
	
	@Override
	public void onBackPressed() {
		// back only leaves edit mode, the activity itself stays open
		if (editMode == 1) {
			exitEditMode();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left text and the left layout both ask to clear the current tab. The right text and
		// right layout both toggle edit mode.
		case R.id.call_history_manager_left_tv:
			confirmClearRecords(tabIndex);
			break;
		case R.id.call_history_manager_right_tv:
			if(editMode == 1){
				exitEditMode();
			}else if(editMode == 0){
				enterEditMode();
			}
			break;
		case R.id.top_layout_left:
			confirmClearRecords(tabIndex);
			break;
		case R.id.top_layout_right:
			if(editMode == 1){
				exitEditMode();
			}else if(editMode == 0){
				enterEditMode();
			}
			break;
		case R.id.all_btn:
			selectAllTab();
			break;
		case R.id.missed_btn:
			selectMissedTab();
			break;
		case R.id.call_history_dial_pad_rl://dial phone number
			
			// Drops a second dial pad tap that comes within 1000 ms, as judged by ClickGuard for
			// this view id; onStop resets the guard.
			if(ClickGuard.isTooFrequent(1000, R.id.call_history_dial_pad_rl)){
				return;
			}
			
			if(keypadOpen){
				openVoipDialFriendChooser();//choose a friend to call
			}else{
				startPrivateCall();
				
				// Runs CallHistoryRunnable half a second after the private call starts, posted on
				// the tapped view.
				v.postDelayed(new CallHistoryRunnable(CallHistoryManagerActivity.this), 500);
				
			}
			
			break;
		// The ids from here down are not wired in bindListenersAndReceivers. The add-friend and
		// private-number footer ids are wired in showFriendRequestList.
		case R.id.no_friend_add_btn://add friend button 
            startActivity(new Intent(CallHistoryManagerActivity.this, AddFriendActivity.class));
			break;
		case R.id.choose_contacts_24_relativeLayout:
			ActivityTracker.setPagePrefix("ppnBuy_from_call_gp");
			openTelviVexPurchase();
			break;
		case R.id.choose_contacts_14_relativeLayout:
			openAddFriendGuide();
			break;
			
		case R.id.friend_request_copy_btn://copy
			CustomDialog copyDialog = new CustomDialog(CallHistoryManagerActivity.this);
			copyDialog.setTitle(R.string.Key_6523_copy_id1);
			copyDialog.showMessageResource(R.string.Key_6525_copy_id2);
			// CallHistoryCopyListener is built with this activity and is attached to the single
			// confirm button.
			copyDialog.showSingleButton(R.string.password_confirm, new CallHistoryCopyListener(this));
			copyDialog.show();
			break;
		case R.id.friend_request_add_friend_btn://add button
			Intent intent = new Intent();
			intent.setClass(CallHistoryManagerActivity.this,GuidePageAddCysaNoFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.friend_request_footer_private_number_textview: //private number
            AppState instance = AppState.getInstance();
            String tempUserId = String.valueOf(instance.getUserId());
            // Both branches open PrivatePhoneNumberManagerActivity. Without an active number,
            // isFeatureDisabled can stop that first.
            boolean hasActivePhoneNumber = TelviVexTableOperation.hasActivePhoneNumber(tempUserId);
            if (hasActivePhoneNumber) {
                startActivity(new Intent(CallHistoryManagerActivity.this, PrivatePhoneNumberManagerActivity.class));
            } else {
                if (TelviVexUtils.isFeatureDisabled(CallHistoryManagerActivity.this))
                    break;
                startActivity(new Intent(CallHistoryManagerActivity.this, PrivatePhoneNumberManagerActivity.class));
            }
			break;
		default:
			break;
		}
	}
	
	public final void selectAllTab() {
		// Selecting the tab that is already shown returns at once, so no extra msgShowAll is
		// posted.
		if (tabIndex == 0) {
			return;
		}
        // The colors, then tabIndex, then the message are set in that order, so the handler runs
        // with the new tabIndex already in place.
        updateTabColors(0);// all
        tabIndex = 0;
        handler.sendEmptyMessage(msgShowAll);
    }

    public final void selectMissedTab() {
        if (tabIndex == 1) {
            return;
        }
        updateTabColors(1);// missed
        tabIndex = 1;
        handler.sendEmptyMessage(msgShowMissed);
    }
	public final void enterEditMode(){
		// Guarded, so a second call while already in edit mode posts no second msgEnterEdit;
		// exitEditMode is guarded the same way.
		if(editMode == 0){
			editMode = 1;
			handler.sendEmptyMessage(msgEnterEdit);
		}
	}
	
	public final void exitEditMode(){
		if(editMode == 1){
			editMode = 0;
			handler.sendEmptyMessage(msgExitEdit);
		}
	}
	
	public final void cleanUp() {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the friend-agree receiver is registered once
		// for each resume.
		registerFriendAgreeReceiver();
		// May switch to the no-call layout before the new load ends, because hasRecords reads the
		// lists kept from the previous load.
		checkNetworkAndLoad();

		// Starts a new load thread on every resume.
		fetchHistoryAsync();

		// The handler is handed to the callback before the callback is registered with Jucore.
		clientCallback.registHandler(handler);// register jucore callback
		jucore.registInstCallback(clientCallback);// register jucore callback

		topLayoutConnecting.setVisibility(View.GONE);
		handler.sendEmptyMessageDelayed(msgPeriodicCheck, 5000);

		callHistoryAdapter.notifyDataSetChanged();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// updateReceiver is set by a field initializer, so it is non-null here, and this one call
		// drops all nine registrations.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		if (callHistoryAdapter != null) {
			callHistoryAdapter.releaseImages();
		}
		// Clears the flag that onCreate set.
		AppState.isDirty = false;
	}
	
	public final void dismissDisconnectedDialog() {
		if (disconnectedDialog != null && disconnectedDialog.isShowing()
				&& !isFinishing()) {
			disconnectedDialog.dismiss();
		}
	}

	/**
	 * Built once with only an OK button; showDisconnectedDialog reuses it afterwards.
	 */
	public final void createDisconnectedDialog() {
		disconnectedDialog = new CustomDialog(CallHistoryManagerActivity.this);
		disconnectedDialog.setTitle(R.string.net_error_title);
		disconnectedDialog.showMessageResource(R.string.friends_disconnected);
		disconnectedDialog.showSingleButton(R.string.ok, null);
	}

	public final void showDisconnectedDialog() {
		// While isCached is true, the dialog is not shown again. updateConnectionView sets
		// isCached true right after showing the dialog for state 3, and back to false on state 1.
		// So repeated disconnect events show the dialog once until a reconnect.
		if (appState.isCached==true) {
			return;
		}
		if (disconnectedDialog == null) {
			createDisconnectedDialog();
		}
		if (!disconnectedDialog.isShowing() && !isFinishing()) {
			disconnectedDialog.show();
		}
	}

	// handler
	public Handler handler = new CallHistoryHandler(CallHistoryManagerActivity.this);

	/**
	 * synchronized only covers creating and starting the thread. Two calls still start two loads
	 * that run at the same time.
	 */
	public final synchronized void fetchHistoryAsync() {
		CallHistoryLoadThread2 thread = new CallHistoryLoadThread2(CallHistoryManagerActivity.this);
		thread.start();
	}

	/**
	 * The posted msgRefreshList carries the active private number count in arg1, the friend count
	 * in arg2 and the domain name in obj. Storage is read into new lists on the calling thread;
	 * the screen's lists are swapped and rebuilt on the handler's thread, where the deletes and
	 * redraws use them.
	 */
	public final void reloadData() {
		// Runs on the calling thread, and all storage reads in this method happen there before
		// anything is posted.
		appState.refreshAll();
		final RecentFriendList friends = appState.resetFriendFilter(true);
		final CallRecordList records = new CallRecordList();
		// Taken from the fresh store's queryAll; in buildRecordLists it only feeds the missed tab.
		final LinkedList<CallRecord> hiddenContacts = records.queryAll(this);
		// Posted before the msgRefreshList message below. Both are queued on the same handler with
		// no delay, so the lists are rebuilt before that message is handled.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The old containers are cleared before the fields point at the new ones. The size
				// checks only skip clearing empty ones.
				if (friendHistories != null && friendHistories.size() > 0) {
					friendHistories.clear();
				}
				if (contactManager != null && contactManager.size() > 0) {
					contactManager.clear();
				}
				friendHistories = friends;
				contactManager = records;
				buildRecordLists(friendHistories, contactManager, hiddenContacts);
				// SortableEntry's compareTo decides the order, and the two lists are sorted
				// separately.
				Collections.sort(allRecords);
				Collections.sort(missedRecords);
			}
		});
		// hand the counts to the handler
		int countOfPstn = TelviVexTableOperation.countActiveNumbers(localNumber);
		int countOfVoip = appState.getFriends().size();
		String userUrId = PhoneCallUtil.getDomainName(this);
		Message message = handler.obtainMessage();
		message.what = msgRefreshList;
		message.arg1 = countOfPstn;
		message.arg2 = countOfVoip;
		message.obj = userUrId;
		handler.sendMessage(message);
	}

	public final void refreshList() {
		noCallFriendLayout.setVisibility(View.GONE);
		callHistoryLayout.setVisibility(View.VISIBLE);
		//change title and show list
		setListVisible(true);
		// setListVisible(true) has just hidden the edit toggle; updateEmptyState shows it again
		// only when the chosen list has entries.
		if (tabIndex == 0) {
			callHistoryAdapter.setItems(allRecords, editMode, tabIndex);
			// updateEmptyState may call exitEditMode, which posts msgExitEdit when the tab shown
			// has just become empty.
			updateEmptyState(allRecords);
		} else {
			callHistoryAdapter.setItems(missedRecords, editMode, tabIndex);
			updateEmptyState(missedRecords);
		}
	}


	// state 1 connected, 2 connecting, 3 disconnected
	public final void updateConnectionView(int state) {
		// Values other than 1, 2 and 3 change nothing in these branches, but they still reach the
		// account check below.
		if(state == 1){
			topLayoutConnecting.setVisibility(View.GONE);
			dismissDisconnectedDialog();
            // Clearing isCached lets showDisconnectedDialog show the dialog again after the next
            // disconnect.
            appState.isCached = false;
		}else if(state== 2){
			topLayoutConnecting.setVisibility(View.VISIBLE);
			connectingBar.setVisibility(View.VISIBLE);
			connectingTitleTv.setText(R.string.friends_connecting);

			dismissDisconnectedDialog();
		}else if(state == 3){
			topLayoutConnecting.setVisibility(View.VISIBLE);
			connectingBar.setVisibility(View.GONE);
			connectingTitleTv.setText(R.string.Key_6078_disconnected);

			showDisconnectedDialog();
            appState.isCached = true;
		}

		// A deactivated account or isBusy hides the banner and closes the dialog, whatever state
		// was passed in.
		if(appState.getAccount().getDeactivated(this) || appState.isBusy) {
            topLayoutConnecting.setVisibility(View.GONE);
			dismissDisconnectedDialog();
		}
	}

	/**
	 * Scales by the display density; on a 2.0-density screen, dpToPx(8) returns 16, with any
	 * fraction truncated by the int cast.
	 */
	public final int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public final void checkNetworkAndLoad(){
	    boolean hasSetting = SettingDatabase.getBooleanSetting(AccountConstants.guideSettingKey, CallHistoryManagerActivity.this);
	    // Both branches need the guide setting unset and no records in either tab. The first also
	    // needs alerts off with no pending alert, unread alert or pending request. The second
	    // needs alerts on, no ready friend and no pending request. In any other case the current
	    // layout stays as it is.
	    if(!hasSetting&&!AlertHelper.isAlertEnabled(this) && !AlertHelper.hasPendingAlert() && !AlertHelper.hasUnreadAlert()&&!AlertHelper.hasPendingRequests()&&!hasRecords()){
	        //guide page show here
	          showNoCallLayout();
	    }else if(!hasSetting&&AlertHelper.isAlertEnabled(this) && !AlertHelper.isFriendReady() && !AlertHelper.hasPendingRequests() &&!hasRecords()){
	    	//friend request guide page show
	        showNoCallLayout();
	    }
	    	
	}
	
	public final void showNoCallLayout(){
			callHistoryLayout.setVisibility(View.GONE);
			noCallFriendLayout.setVisibility(View.VISIBLE);
			refreshFriendRequests();//add friend request list here
			
	}
	
	public final boolean hasRecords(){
		// && binds tighter than ||, so this is true when either list is non-null and non-empty. A
		// null list counts as empty.
		return (allRecords!=null&&!allRecords.isEmpty()||missedRecords!=null&&!missedRecords.isEmpty());
	}
	
	// receiver
	public BroadcastReceiver updateReceiver = new CallHistoryActionReceiver(CallHistoryManagerActivity.this);

	public final void sendHistoryUpdateBroadcast() {
		Intent intent = new Intent(BroadcastActions.actionUpdateBottomCount);
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	// swipe menu
	public final void setupSwipeMenu(){
		// step 1. create a MenuCreator
		SwipeDeleteMenuCreator creator = new SwipeDeleteMenuCreator(this);

		// set creator
		swipeListView.setMenuCreator(creator);
	}
	
	/**
	 * Handed to the adapter in initData. As a field initializer it is set when the activity is
	 * constructed, which is before onCreate runs.
	 */
	public View.OnClickListener adapterClickListener = new CallHistoryMenuClickListener(CallHistoryManagerActivity.this);
		
	
	public final void clickCall(View view) {
        //check call and read storage permission here
		if(!requestPermission(FROM_CLASS_NAME + "ClickCall", "microphone", true, new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"},
				new CallHistoryPopupListener(CallHistoryManagerActivity.this, view))){
			// Returns when requestPermission reports false. The key it gets is FROM_CLASS_NAME
			// plus "ClickCall", and it also receives a CallHistoryPopupListener holding the tapped
			// view.
			return ;
		}
		
		// The tapped view carries its SortableEntry as its tag; a view without one does nothing.
		SortableEntry record = (SortableEntry) view.getTag();
		if (record != null) {
			// The same offline check as startPrivateCall: without isBusy, only the network error
			// dialog appears.
			if (!appState.isBusy) {
				CustomDialog customDialog = new CustomDialog(this);
				customDialog.setTitle(R.string.net_error_title);
				customDialog.showMessageResource(R.string.net_error2);
				customDialog.showSingleButton(R.string.ok, null);
				customDialog.show();
				return;
			}
			// Index 1 marks a CallRecord payload and index 2 a Friend payload, as set in
			// buildRecordLists. Any other index is ignored.
			switch (record.index) {
			case 1: // voip call record
				long friendId = ((CallRecord) record.payload).friendId;
				Friend friend = appState.getFriends().getFriendById(friendId);
				// A friend who is no longer in the friend list ends this branch with nothing
				// shown.
				if (friend == null) {
					break;
				}
				appState.getSettings().flag = true;
				PhoneCallUtil.callVoip(this, friend, friend.getName());
				break;
			case 2: // private number call history
				HistoryBean historyBean = ((Friend) record.payload).historyBean;
				// check state as well
				boolean canUse = TelviVexTableOperation.hasAvailableService(localNumber, historyBean.number, "query_min");
				if (canUse) {
					boolean separateChina = PhoneNumbers.isSpecialCountry(historyBean.areaCode);
					// For a special country code, the call is refused with a toast when the local
					// areaCode differs from the target countryCode. For example, areaCode 5 with
					// countryCode 7 stops here.
					if (separateChina && historyBean.areaCode != historyBean.countryCode) {
						String alert = this.getResources().getString(R.string.contact_phone_number_error);
						ToastUtil.showToast(this, alert);
						return;
					} else {
						String  phoneNumber = historyBean.number;
						PhoneBean phoneBean = TelviVexTableOperation.getFirstPhoneBean(localNumber, phoneNumber);
						// When canUsePhoneNumber returns true, the user picks a phone. Otherwise
						// the call starts straight from the history's own local number.
						boolean shouldChoose = PhoneBeanChecker.canUsePhoneNumber(selectedPhoneIndex, phoneBean, "use_to_call");
						if(shouldChoose){//show select 
							Intent intent = new Intent();
							intent.setClass(CallHistoryManagerActivity.this, PrivatePhoneNumberSelectToUseActivity.class);
							
							intent.putExtra("title","query_min");
							ArrayList<PhoneBean> phoneList = TelviVexTableOperation.queryPhoneBeans(localNumber, "query_min", true);
							
							//prepare data
							intent.putParcelableArrayListExtra("phone_list", phoneList);
							intent.putExtra("historyBean",historyBean);
							intent.putExtra("extra_dest_type", 2);
							intent.putExtra("extra_dest_phone_number", historyBean.alias);//alias
							
							// Started for REQUEST_PHONE_SELECT, so onActivityResult can place the
							// call with the picked phone and the returned historyBean.
							startActivityForResult(intent, REQUEST_PHONE_SELECT);
						}else{
							Intent intent = new Intent(CallHistoryManagerActivity.this, PrivateCallActivity.class);
							// The dialed side is the alias with countryCode; the local side is
							// number with areaCode.
							intent.putExtra("phoneNumber", historyBean.alias);
							intent.putExtra("targetCountryCode", String.valueOf(historyBean.countryCode));
							intent.putExtra("localNumber", historyBean.number);
							intent.putExtra("localCountryCode", String.valueOf(historyBean.areaCode));
							startActivity(intent);
						}
					}
				} else {
					// Passing true lets the unusable dialog offer other phones when some match.
					showUnusableDialog(historyBean, true);
				}
				break;
			default:
				break;
			}
		}
	}
	
	public final void clearRecords(int tabIndex){
		// The all tab wipes both stores in bulk. The missed tab deletes only its own entries, one
		// by one, through deleteRecord. Any other index deletes nothing and posts nothing.
		if (tabIndex == 0) {
			HistoryDao.deleteAllHistory(localNumber);
			contactManager.deleteAll(this);
			handler.sendEmptyMessage(msgDeleteAllDone);
		} else if (tabIndex == 1) {
			// missedRecords is only read in this loop, because deleteRecord works on storage and
			// friendHistories, not on this list.
			for (SortableEntry sortableEntry : missedRecords) {
				deleteRecord(sortableEntry, localNumber);
			}
			handler.sendEmptyMessage(msgDeleteMissedDone);
		}
	}
	
	public final void confirmClearRecords(final int tabIndex){
		CustomDialog clearDialog = new CustomDialog(CallHistoryManagerActivity.this);
		clearDialog.setTitle(R.string.info);
		clearDialog.showMessage(this.getString(R.string.Key_6012_clear_records));
		// The tab index is fixed when the dialog opens. So switching tabs while the dialog is up
		// still clears the tab it was opened for.
		clearDialog.setPositiveButton(R.string.yes,new CallHistoryClearListener(this,tabIndex));
		clearDialog.setNegativeButton(R.string.no,null);
		clearDialog.show();
		
	}
	
	public final void requestCallPermission(int in, int out) {
		// Any Android release past API level 4 passes this check.
		if(Build.VERSION.SDK_INT > 4){
			ActivityResultHandler arHandler = new ActivityResultHandler(CallHistoryManagerActivity.this);
			arHandler.handleResult(CallHistoryManagerActivity.this, in, out);
       	}
	}
	
	public final void updateEmptyState(List<SortableEntry> data){
		// exitEditMode does nothing when already browsing, so an empty tab only posts msgExitEdit
		// out of edit mode.
		if(data.isEmpty()){
			topLayoutRight.setVisibility(View.GONE);
			exitEditMode();
		}else{
			topLayoutRight.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * mod is passed as the edit mode and tab as the tab index. The keypad is always reset to
	 * closed here.
	 */
	public final void applyRefresh(int index, int deviceIndex, String phone, int mod, int tab) {
		noCallFriendLayout.setVisibility(View.GONE);
		callHistoryLayout.setVisibility(View.VISIBLE);
		//close keypad
		keypadOpen = false;
		// Resets the dial pad label and icon to the closed-keypad look, to match keypadOpen being
		// false.
		dialPadTv.setText(R.string.Key_6023_open_keypad);
		dialPadIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_call_history_manager_keypad_selector));
		//change title and show list
		setListVisible(true);
		// Tab 0 shows allRecords, and any other value shows missedRecords.
		if (tab == 0) {
			callHistoryAdapter.setItems(allRecords, mod, tab);
			updateEmptyState(allRecords);
		} else {
			callHistoryAdapter.setItems(missedRecords, mod, tab);
			updateEmptyState(missedRecords);
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode){
        case REQUEST_PHONE_SELECT:
        	 // Needs both RESULT_OK and data. The picked phone supplies the local side, and the
        	 // returned history supplies the target.
        	 if((RESULT_OK == resultCode) && (data!=null)){
        		 // The extra is cast to PhoneBean but held as PrivatePhoneItemOfMine, so PhoneBean
        		 // must be that type or a subtype of it.
        		 PrivatePhoneItemOfMine selectedBean = (PhoneBean) data.getParcelableExtra("phone_item");
        		 HistoryBean historyBean = (HistoryBean) data.getParcelableExtra("historyBean");
        		 if(selectedBean!=null&&historyBean!=null){
        			 	 Intent intent = new Intent(CallHistoryManagerActivity.this, PrivateCallActivity.class);
 						 intent.putExtra("phoneNumber", historyBean.alias);
 						 intent.putExtra("targetCountryCode", String.valueOf(historyBean.countryCode));
 						 intent.putExtra("localNumber", selectedBean.phoneNumber);
 						 intent.putExtra("localCountryCode", String.valueOf(selectedBean.countryCode));
 						 startActivity(intent);
        		 }
        	 }
        	break;
        case REQUEST_HISTORY:
        	// The detail screens and the add-friend guide ask for a reload by returning RESULT_OK.
        	if (RESULT_OK == resultCode) {
				reloadData();
			}
        	break;
        case REQUEST_GUIDE_ADD:
        	if (RESULT_OK == resultCode) {
				reloadData();
			}
        	break;
        default:
        	break;
        }
        
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
    	// Only menu item 0 deletes; other menu indexes are ignored.
    	if(index == 0){
    		SortableEntry sortableEntry = null;
    		if(tabIndex == 0){
    			// position indexes the list of the tab being shown. The entry is then removed from
    			// both lists, so the other tab does not show it after the redraw.
    			sortableEntry = allRecords.get(position);
    			allRecords.remove(sortableEntry);
    			missedRecords.remove(sortableEntry);
    		}else if(tabIndex == 1){
    			sortableEntry = missedRecords.get(position);
    			missedRecords.remove(sortableEntry);
    			allRecords.remove(sortableEntry);
    		}
    		
    		// The storage delete follows the in-memory removal. A null entry, reached when
    		// tabIndex is neither 0 nor 1, is ignored by deleteRecord.
    		deleteRecord(sortableEntry,localNumber);
    		sendHistoryUpdateBroadcast();
    		// An empty all list triggers a full reload. Otherwise only a redraw is requested
    		// through msgRefreshAfterDelete.
    		if (allRecords.isEmpty()) {
				reloadData();
			}else{
				handler.sendEmptyMessage(msgRefreshAfterDelete);
			}
    			
    	}
    }

    @Override
    public void onSwipeStart(int position) {
    	
    }

	@Override
	public void onSwipeEnd(int position) {

	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
    	
    	// Row taps are ignored in edit mode.
    	if(editMode == 1){
    		return;
    	}
        // Reads through the list view, so a tap on the footer yields null, which onRecordClicked
        // ignores.
        SortableEntry record = (SortableEntry) parent.getItemAtPosition(index);
        onRecordClicked(record);
    	
    }
    
    public final void onRecordClicked(SortableEntry record) {
		if (record == null) {
			return;
		}

		// A call record opens its VoIP log, and a private-number entry opens its history detail.
		// Both return through REQUEST_HISTORY.
		switch (record.index) {
		case 1:
            openVoipLog((CallRecord) record.payload);
			break;
		case 2:
			openHistoryDetail(((Friend) record.payload).historyBean);
			break;
		default:
			break;
		}
	}

    public final void onRecordClickedDetail(SortableEntry record) {
		if (record == null) {
			return;
		}

		switch (record.index) {
		case 1:
			long friendId = ((CallRecord) record.payload).friendId;
			Friend friend = appState.getFriends().getFriendById(friendId);
			// openFriendDetail does nothing when the friend is null, for example after it has left
			// the friend list.
			openFriendDetail(friend);
			break;
		case 2:
			Friend phoneFriend = (Friend) record.payload;
			// Hidden private-number entries open the contact detail by contactsId instead of the
			// history.
			if (phoneFriend.isHidden) {
				openContactDetail(phoneFriend);
			} else {
				openHistoryDetail(phoneFriend.historyBean);
			}

			break;
		default:
			break;
		}
	}

    public final void openVoipLog(CallRecord calLog) {
		Intent intent = new Intent(CallHistoryManagerActivity.this,FriendVoipLogActivity.class);
		intent.putExtra("kexinId",calLog.friendId);
		// isHidden is true when the record's state is 0, the same state that deleteRecord deletes
		// by session and number.
		intent.putExtra("isHidden", (calLog.state == 0));
		startActivityForResult(intent, REQUEST_HISTORY);
	}

	public final void openFriendDetail(Friend friend) {
		Intent intent = new Intent(CallHistoryManagerActivity.this,FriendDetailsActivity.class);
		if (friend != null) {
			intent.putExtra("friendUserId", friend.userId);
			startActivity(intent);
		}
	}

	public final void openContactDetail(Friend friend) {
		if(friend==null){
			return;
		}
		
		Intent intent = new Intent(CallHistoryManagerActivity.this,PrivateContactDetailActivity.class);
		
		intent.putExtra("from_friend_activity", false);
		intent.putExtra("contacts_id", friend.contactsId);
		intent.putExtra("contacts_from", true);
		startActivity(intent);
		
	}
	
	public final void openHistoryDetail(HistoryBean historyBean) {
		if (historyBean == null) {
			return;
		}

		Intent intent = new Intent(CallHistoryManagerActivity.this,PrivateHistoryActivity.class);
		intent.putExtra("history", historyBean);
		startActivityForResult(intent, REQUEST_HISTORY);
	}

	public final void deleteRecord(SortableEntry sortableEntry, String localNumber) {
		if (sortableEntry != null) {
			switch (sortableEntry.index) {
			case 1:
				CallRecord callRecord = (CallRecord) sortableEntry.payload;
				// State 1 deletes by friend id and state 0 by session id and phone number; any
				// other state deletes nothing.
				if (callRecord.state == 1) {
					contactManager.deleteByFriendId(callRecord.friendId, this);
				} else if (callRecord.state == 0) {
					contactManager.deleteBySessionAndNumber(callRecord.sessionId, callRecord.phoneNumber,this);
				}
				break;
			case 2:
				Friend friend = (Friend) sortableEntry.payload;
				// The private history is deleted by alias under the local number, and then the
				// friend is dropped from friendHistories.
				HistoryDao.deleteHistoryEntry(localNumber, friend.historyBean.alias);
				friendHistories.removeFriend(friend, this);
				
				break;
			default:
				break;
			}
		}
	}
	
	public final void showUnusableDialog(final HistoryBean historyBean,final boolean hasOthers) {
		String[] list = {"android.permission.RECORD_AUDIO","android.permission.READ_EXTERNAL_STORAGE"};
		// Stops when requestPermission returns false. CallHistoryConfirmListener keeps the history
		// and hasOthers.
		if(!requestPermission(FROM_CLASS_NAME + "UnuseableDlg", "microphone", true, list, new CallHistoryConfirmListener(this,historyBean,hasOthers))){
            return ;
		}
		String  phoneNumber = historyBean.number;
		// ownerBean is the user's phone that made the past call. When none is found, the raw
		// number goes into the alert instead.
		PhoneBean ownerBean = TelviVexTableOperation.getFirstPhoneBean(localNumber, phoneNumber);
		String alert = null;
		if(ownerBean!=null){
			alert = this.getString(R.string.private_number_unuse,ownerBean.displayName+ownerBean.getFormattedNumber());
		}else{
			alert = this.getString(R.string.private_number_unuse,phoneNumber);
		}
		//other numbers that could place this call
		ArrayList<PhoneBean> temp = null;

		// The other candidates are all usable phones minus the owner. When the owner is known,
		// they are narrowed to the owner's country code.
		temp = TelviVexTableOperation.queryPhoneBeans(localNumber, "query_min", true);
		temp.remove(ownerBean);
		if (ownerBean != null) {
			temp = PhoneNumbers.filterByCountryCode(ownerBean.countryCode,temp);
		}

		// With hasOthers true and two phones left, the three-button dialog opens. With hasOthers
		// false or no phones left, the two-button dialog opens.
		boolean containMore = hasOthers&&( temp.size() !=0) ;

		if (!containMore) {//only the check button
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(R.string.info);
			dialog.showMessage(alert);
			dialog.setPositiveButton(R.string.private_number_check, new CallHistoryActionListener2(this));
			dialog.setNegativeButton(R.string.activation_dialog_cancel, null);
			dialog.show();
		} else {
			MessageDialog md = new MessageDialog(this);
			md.setTitle(R.string.info);
			md.showMessage(alert);
			md.setOneButton(R.string.private_number_check, new CallHistoryButtonListener(this));
			if(hasOthers){
				md.setTwoButton(R.string.private_number_other_dial, new CallHistoryItemClickListener2(this,temp,historyBean));
			}
			md.setThreeButton(R.string.cancel,null);
			md.show();
		}
	
	}
	
	
    
    public final void showFriendRequestList(ArrayList<MessageRecord> datas){
        // call request view
        friendRequestMeIdTv = (TextView) findViewById(R.id.friend_request_me_id_textview);//my id

        if (myIdentity != null) {
            friendRequestMeIdTv.setText(getString(R.string.Key_6527_urid) + myIdentity.publicUserId);
        }

        friendRequestListView = (ListView) findViewById(R.id.friend_request_listview);
        // A new adapter holding the given records is set on every call.
        FriendRequestAdapter friendRequestAdapter = new FriendRequestAdapter(datas, CallHistoryManagerActivity.this);
        friendRequestListView.setAdapter(friendRequestAdapter);
        friendRequestListView.setDivider(null);
        
        // The footer is added only once. Later calls find it already there and keep the first
        // footer with its click wiring.
        if(friendRequestListView.getFooterViewsCount() == 0){
        	LayoutInflater inflater = getLayoutInflater();
            requestFooterView = inflater.inflate(R.layout.guide_page_friend_request_listview_footer, null);
            requestFooterView.findViewById(R.id.friend_request_add_friend_btn).setOnClickListener(this);
            requestFooterView.findViewById(R.id.friend_request_footer_private_number_textview).setOnClickListener(this);
            friendRequestListView.addFooterView(requestFooterView);
        }
    }
    
    public final void refreshFriendRequests(){
        ArrayList<MessageRecord> messageRecords = AlertHelper.getFriendRequests();

        // Non-empty requests show the friend-request page; otherwise all three guide pages are
        // hidden. guidePage3Views and the no-support page are hidden in both cases.
        if (messageRecords != null && messageRecords.size() > 0) {
            guidePage3Views.setVisibility(View.GONE);
            guidePageNoSupportLayout.setVisibility(View.GONE);
            guidePageFriend2.setVisibility(View.VISIBLE);
            showFriendRequestList(messageRecords);
        } else {
            guidePage3Views.setVisibility(View.GONE);
            guidePageNoSupportLayout.setVisibility(View.GONE);
            guidePageFriend2.setVisibility(View.GONE);
        }
    }
	
    /**
     * Private-number entries (index 2) take endTime as their sort key. Call records (index 1) take
     * the parsed timestamp in milliseconds. Every record from callRecords goes to the all tab
     * only. The missed tab is filled only from historyFriends and from hiddenContacts, so nothing
     * from those two sources is added to the all tab here.
     */
    public final void buildRecordLists(RecentFriendList recentFriends, CallRecordList callRecords, LinkedList<CallRecord> hiddenContacts) {

		// The lists are cleared in place rather than replaced, so anything holding allRecords or
		// missedRecords sees the new content.
		if (allRecords != null && allRecords.size() > 0) {
			allRecords.clear();
		}

		if (missedRecords != null && missedRecords.size() > 0) {
			missedRecords.clear();
		}

		if (recentFriends != null) {
            for (Friend friend : recentFriends) {
                SortableEntry record = new SortableEntry();
                record.index = 2;
                record.payload = friend;
                // The endTime is written as text to form the key; an endTime of 1700 gives "1700".
                record.sortKey = String.valueOf(friend.historyBean.endTime);
                allRecords.add(record);
                int callType = friend.historyBean.sortOrder;
            }
			// private call histories for the missed tab
			ArrayList<Friend> hiddenFriends = recentFriends.historyFriends;
			if (hiddenFriends != null && !hiddenFriends.isEmpty()) {
                for (Friend friend : hiddenFriends) {
                    SortableEntry record = new SortableEntry();
                    record.index = 2;
                    record.payload = friend;
                    record.sortKey = String.valueOf(friend.historyBean.endTime);
					missedRecords.add(record);
				}
			}
		}

		if (callRecords != null) {
			// Parses stored timestamps in the year-month-day hour:minute:second pattern, in the
			// default time zone, into epoch milliseconds for the key.
			SimpleDateFormat timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (CallRecord callRecord : callRecords) {
                try {
                    // A record whose timestamp fails to parse is logged and left out of the list.
                    Date date = timeSdf.parse(callRecord.timestamp);
                    SortableEntry record = new SortableEntry();
                    record.index = 1;
                    record.payload = callRecord;
                    record.sortKey = "" + date.getTime();
                    allRecords.add(record);
                    int callType = callRecord.callType;
                    String callStatus = callRecord.status;
                    if (DateTextUtil.isEmpty(callStatus)) {
                        callStatus = "";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
			// only declined or missed calls of these go to the missed tab
			if (hiddenContacts != null && !hiddenContacts.isEmpty()) {
				SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (CallRecord callRecord : hiddenContacts) {
                    try {
                        Date date = timestampFormat.parse(callRecord.timestamp);
                        SortableEntry record = new SortableEntry();
                        record.index = 1;
                        record.payload = callRecord;
                        record.sortKey = "" + date.getTime();
                        int callType = callRecord.callType;
                        String callStatus = callRecord.status;
                        if (DateTextUtil.isEmpty(callStatus)) {
                            callStatus = "";
                        }

                        // Only callType 1 or 4 with the status "Declined" or "missed", in exactly
                        // that case, enters the missed tab. An empty status is set to "" and fails
                        // the check.
                        if ((callType == 1 || callType == 4) && (callStatus.equals("Declined") || callStatus.equals("missed"))) {
                            missedRecords.add(record);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

			}
		}
	}
	
	public final void setListVisible(boolean visible){
		if(visible){
			// true shows the history list and tab bar and hides the friend chooser; false does the
			// reverse. The edit toggle is hidden either way, so refreshList and applyRefresh rely
			// on updateEmptyState to bring it back.
			swipeListView.setVisibility(View.VISIBLE);
			topAllMissBar.setVisibility(View.VISIBLE);
			topLayoutRight.setVisibility(View.GONE);//hide right text view
			
			chooseDialFriendTitle.setVisibility(View.GONE);
			friendListView.setVisibility(View.GONE);
		}else{
			swipeListView.setVisibility(View.GONE);
			topAllMissBar.setVisibility(View.GONE);
			topLayoutRight.setVisibility(View.GONE);//hide right text view
			
			chooseDialFriendTitle.setVisibility(View.VISIBLE);
			friendListView.setVisibility(View.VISIBLE);
		} 
	}

	// ---------------- friend request flow ---------------
	// init friend agree success receiver
	public final void registerFriendAgreeReceiver() {
		IntentFilter intentFilter = new IntentFilter("action_guide_page_receive_friend_agree_request");
		registerReceiver(friendAgreeReceiver, intentFilter);
	}

	public BroadcastReceiver friendAgreeReceiver = new FriendAgreeReceiver2(CallHistoryManagerActivity.this);
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Acts only when scrolling stops with the last adapter position, footer included, on
		 // screen.
		 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {   
	            if (view.getLastVisiblePosition() == view.getCount() - 1) {
	               // code below add a footer view
	                
	                View lastItemView = view.getChildAt(view.getChildCount() -
	                        1);
	                if (lastItemView != null) {
	                    int[] location = new int[2];
	                    lastItemView.getLocationOnScreen(location);
	                    // Compares the top of the last visible child with the top of the dial pad,
	                    // both in screen coordinates. The +0 and -0 leave the values unchanged.
	                    int lastItemViewBottom =location[1]+0;

	                    int[] location2 = new int[2];
	                    dialPadLayout.getLocationOnScreen(location2);
	                    int visibleListViewBottom=location2[1] -0;
	                    // add the footer while the last item stays above the dial pad
	                    if (lastItemViewBottom>visibleListViewBottom) {
	                    	// When the last child's top is below the dial pad top, the footer is
	                    	// removed; otherwise it is re-added once and the list jumps to the
	                    	// end. For example, a last child at 1200 px and a dial pad at 1100 px
	                    	// removes it.
	                    	swipeListView.removeFooterView(footerLayout);
	    	                footerAttached = false;
	                    } else {
	                    	if(!footerAttached){
	                    		swipeListView.addFooterView(footerLayout);
	                    		swipeListView.setSelection(view.getCount());
	                    		footerAttached = true;
	                    	}
	                    }
	                }
	            }
	        }
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// The catch covers an unregister of a receiver that is not registered, which Android
			// reports with IllegalArgumentException.
			unregisterReceiver(friendAgreeReceiver);
		} catch (IllegalArgumentException e) {

		}
		
		// Matches the registration in onResume, so the callback is registered once for each
		// resume.
		jucore.unRegistInstCallback();
	}

	@Override
	public void onStop() {
		super.onStop();
		//reset the click guard
		ClickGuard.reset();
	}
	
	//connection state: 1 connected, 2 connecting, 3 disconnected
	public final int getConnectionState() {
		// Starts at 3, disconnected; without isSyncDone it stays 3.
		int con = 3;
		if (appState.isSyncDone) {
			if (appState.isBusy) {
				con = 1;
			} else {
				// Reached only with isBusy false. The result is 2 when state is 1, 2 or 3, and
				// stays 3 otherwise. For example, isSyncDone true, isBusy false and state 2 return
				// 2.
				if (!appState.isBusy
						&& (appState.state == 1
								|| appState.state == 3 || appState.state == 2)) {
					con = 2;
				}
			}
		}
		return (con);
	}

}
