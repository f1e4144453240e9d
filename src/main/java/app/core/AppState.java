package app.core;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.client.core.model.AppData;
import app.cloud.transfer.item.CloudBackUpQueue;
import app.contact.data.Contact;
import app.contact.data.ContactList;
import app.contact.data.ContactPhone;
import app.core.call.CallRecord;
import app.core.chat.PendingMessage;
import app.core.common.data.profile.MyProfile;
import app.core.main.logic.user.AccountStatus;
import app.im.common.data.group.Groups;
import app.countrycode.CallCache;
import app.countrycode.CallStateFlags;
import app.group.session.ChatGroupList;
import app.group.session.FriendList;
import app.group.session.FriendManager;
import app.group.session.RecentFriendList;
import app.im.core.data.FriendTable;
import app.model.net.AppPaths;
import app.net.task.UsageStats;
import app.profile.ProfileRecord;
import app.profile.ProfileRecordList;
import app.profile.UserProfile;
import app.settings.FlagHolder;
import app.settings.SecuritySettings;
import app.settings.SlideSettings;
import app.shared.core.model.telvivex.phone.PhoneRecordManager;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.UserProfileDao;
import app.trial.model.ClientState;
import app.upload.DownloadWorker;
import app.upload.UploadController;
import app.util.ContactImporter;
import app.util.PhoneNumberFormatter;

import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.telvivex.bean.CodeBean;

/**
 * The app's state singleton: the Application context, the signed-in account and its record,
 * its friends, groups and contacts, settings, and the flags the screens share while the app runs.
 * The current account's record id is kept across starts in the setting "currentUserId". Being
 * given the Application context, it also sets the app's folders (AppPaths) under its storage.
 */
public class AppState {
	public static final String CURRENT_USER_KEY = "currentUserId";

	private static AppState instance;

	// Shared by every screen of the process.
	public static int state;
	public static boolean isBusy;
	/** The super password, in memory only: kept at sign-up, at sign-in and where it is set; hashed as its token. */
	public static String deviceName;
	public static String token;
	public static String sessionKey;
	public static String packagePrefix;
	/** The build's brand, shown after the version (About; AppContext.appBrand names the same). */
	public static String defaultKey = "sentry";
	public static int pendingCount;
	public static int maxRetries;
	public static int maxWidth;
	public static int maxHeight;
	public static int screenWidth;
	public static int screenHeight;
	public static String screenSize;
	public static int unreadTotal;
	public static int retryCount;
	public static int lastError;
	public static int level;
	public static boolean isLoaded, isBootstrapped, isPaused, isDirty, isRegistered, isSettingsLoaded;
	public static boolean isLocked, isMuted, isEnabled, syncing, online, muted, dirty, isSyncing;
	public static UploadController phoneHelper;
	public static DownloadWorker callManager;
	/** The cloud run's list; empty before any run, since its readers never check for null. */
	public static CloudBackUpQueue logger = new CloudBackUpQueue();

	public Context context;
	public UserProfile account;
	public UserProfile accountSettings;
	public ProfileRecord currentUser;
	public ClientState pendingAction;
	public CallCache cache;
	public Friend currentFriend;
	public CallRecord callLog;
	public List<CodeBean> codes;
	public final Map<Long, Long> memberCounts = new HashMap<Long, Long>();
	public final ArrayList<PendingMessage> pendingMessages = new ArrayList<PendingMessage>();
	/** The same queue as pendingMessages: what is queued here is sent on the next sync. */
	public final ArrayList<PendingMessage> pendingFriends = pendingMessages;

	// Connection, sync and screen flags.
	public boolean isRefreshing, refreshing, isReady, ready, isVerified, verified, isLinked, linked;
	public boolean isInitialized, initialized, isSyncDone, isDisabled, isConnected, isScanning;
	public boolean isHandled, isEnabledDefault, enabledDefault, isDone, isSwitching, isAuthed, isCached;
	public boolean isAwaiting, isWaiting, isPrimary, hasNetwork, networkConnected, networkAvailable;
	public boolean isCallActive, callActive, busy, isDebug, disconnectNoticeShown, disconnectTipShown;
	public boolean isFirstLaunch = true, isFailed, isGroupSync, isOnline, isForced, isPrivacy, visible;
	public boolean isVisible, cloudRestorePending, underAttack, jucoreReady, isPending, isTracked;
	public boolean isSessionActive, isClientInited, isShown, isLoggedIn, reconnectEnabled = true;
	public boolean cloudSpaceOk = true, warningShown, appInForeground, mapEnabled;
	public int connectionState;
	public int selectedPos = -1;
	public int retryLimit;
	public int backoffStatus;
	public int chargeMode;
	public int defaultDuration;
	public int warningCount;
	public long startedAt;
	public long endedAt;
	public long timeoutMs;
	public String lastMessage;
	public String locale;
	public String lastKey, lastName, lastTag, lastValue, lastPath, lastHost;

	// The super password, security question and key material of a setup or reset in progress.
	public String sessionToken;
	public String nickname;
	public String userTitle;
	public String host;
	public String brand;
	public String model;
	public String prefix;
	public String signature;
	public String email;
	public String userName;
	public String accountName;
	public String countryCode;
	public String zone;
	public String region;
	public String salt;
	public String cookieVersion;
	public String uploadToken;
	public String clientKeyA, clientKeyB, clientKeyC, clientKeyD;
	public int portA, portB, portC;
	public int pageSize;
	public int selectedIndex;
	public int columnCount;
	public double latitude;
	public double longitude;
	public long lastSyncTime;
	public long lastUpdate;
	public byte[] keyBytes;
	public byte[] thumbnail;
	public byte[] avatarBytes;
	public String[] phoneNumbers;

	private ProfileRecordList records;
	private FriendManager friends;
	/** The friends are read again on next use (into the same list, which the screens hold). */
	private boolean friendsStale;
	private FriendManager otherFriends;
	private FriendManager blockedFriends;
	private Groups invites;
	private ChatGroupList chatGroups;
	private RecentFriendList recentFriends;
	private ContactList contacts;
	private ContactList hiddenContacts;
	private CallStateFlags callFlags;
	private SecuritySettings securitySettings;
	private SlideSettings slideshow;
	private FlagHolder logoutPref;
	private UsageStats usageStats;
	private PhoneRecordManager phoneRecords;
	private MyProfile myProfile;
	private AccountStatus accountStatus;
	private GridView gridView;
	private String couponId;
	private String deviceId;
	private Map<Long, Integer> commandTags = new HashMap<Long, Integer>();
	private Map<String, Integer> codeCounts = new HashMap<String, Integer>();
	private final HashMap<String, String> headers = new HashMap<String, String>();
	private final Map<Long, GroupContact> groupContacts = new HashMap<Long, GroupContact>();

	/** One object for every name of the app state: AppData is the widest, so each of the casts holds. */
	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppData();
		}
		return instance;
	}

	/** Also keeps the Application context, which the app's Application class passes first. */
	public static synchronized AppState getInstance(Context ctx) {
		AppState appState = getInstance();
		if (ctx != null && appState.context == null) {
			appState.context = ctx.getApplicationContext();
			packagePrefix = appState.context.getPackageName();
			AppPaths.attach(appState.context);
		}
		return appState;
	}

	public static AppState from(Context ctx) {
		return getInstance(ctx);
	}

	public static AppState of(Context ctx) {
		return getInstance(ctx);
	}

	public static AppState init(Context ctx) {
		return getInstance(ctx);
	}

	public static AppState getOrCreate(Context ctx) {
		return getInstance(ctx);
	}

	public static AppState get() {
		return getInstance();
	}

	public static AppState current() {
		return getInstance();
	}

	public static AppState getCurrent() {
		return getInstance();
	}

	/** The instance if one was made, else null. */
	public static synchronized AppState peekInstance() {
		return instance;
	}

	/** Forgets the sign-in mode of the process: a new start of the local data load follows. */
	public static void resetMode() {
		isLoaded = false;
		isBootstrapped = false;
		token = null;
		sessionKey = null;
	}

	public Context getContext() {
		return context;
	}

	/** The record id of the signed-in account: the current record's, else the saved one. */
	public int getUserId() {
		if (currentUser != null) {
			return currentUser.recordId;
		}
		return context == null ? 0 : SettingPrefs.getInt2(CURRENT_USER_KEY, context);
	}

	public int getCoveMeId() {
		return getUserId();
	}

	public int getAuthorityId() {
		return getUserId();
	}

	public ProfileRecord getCurrentUser() {
		if (currentUser == null) {
			int id = context == null ? 0 : SettingPrefs.getInt2(CURRENT_USER_KEY, context);
			currentUser = id == 0 ? null : getGroupManager().findByRecordId(id);
		}
		return currentUser;
	}

	/** 1 for a decoy account's record, 0 for the main account's. */
	public int resolveUserType(ProfileRecord record, Context ctx) {
		return record != null && "decoy".equals(record.url) ? 1 : 0;
	}

	/** Every account record of the device. */
	public ProfileRecordList getGroupManager() {
		if (records == null) {
			records = new ProfileRecordList(context);
		}
		return records;
	}

	public UserProfile getAccount() {
		return openAccount(false);
	}

	public UserProfile getUserProfile() {
		return openAccount(false);
	}

	/** The account's profile, read from the profile store when not loaded yet or when asked. */
	public synchronized UserProfile openAccount(boolean reload) {
		if (account == null || reload) {
			UserProfile stored = context == null ? null : UserProfileDao.load(context);
			setAccount(stored != null ? stored : new UserProfile());
		}
		return account;
	}

	public void setAccount(UserProfile profile) {
		account = profile;
		accountSettings = profile;
	}

	public void updateProfile(UserProfile profile) {
		setAccount(profile);
		if (profile != null && context != null) {
			profile.update(context);
		}
	}

	public MyProfile getMyProfile() {
		if (myProfile == null) {
			myProfile = new MyProfile(this);
		}
		return myProfile;
	}

	public AccountStatus getAccountStatus() {
		if (accountStatus == null) {
			accountStatus = new AccountStatus(this);
		}
		return accountStatus;
	}

	public AccountStatus getLockState() {
		return getAccountStatus();
	}

	public AccountStatus getPrivateTab() {
		return getAccountStatus();
	}

	/**
	 * The signed-in account's friends, read from the friend table of its record. One list while
	 * the app runs: the friends tab keeps it, so a reread fills it anew.
	 */
	public synchronized FriendManager getFriends() {
		if (friends == null || friendsStale) {
			if (friends == null) {
				friends = new FriendManager();
			}
			friends.clear();
			friends.friendsById.clear();
			friendsStale = false;
			if (context != null) {
				ArrayList<Friend> stored = FriendTable.getFriendsByAuthorityId(getUserId(), context);
				if (stored != null) {
					friends.addAll(stored);
				}
			}
		}
		return friends;
	}

	public FriendManager getFriendList() {
		return getFriends();
	}

	public FriendManager getFriendManager() {
		return getFriends();
	}

	public FriendManager getFriendIndex() {
		return getFriends();
	}

	public FriendManager getFriendCache() {
		return getFriends();
	}

	/** Users met outside the friend list (search results, strangers who wrote). */
	public synchronized FriendManager getOtherFriends() {
		if (otherFriends == null) {
			otherFriends = new FriendManager();
		}
		return otherFriends;
	}

	public FriendManager getFoundUsers() {
		return getOtherFriends();
	}

	public synchronized FriendManager getBlockedFriends() {
		if (blockedFriends == null) {
			blockedFriends = new FriendManager();
		}
		return blockedFriends;
	}

	/** The friend invitations waiting for an answer. */
	public synchronized Groups getGroups() {
		if (invites == null) {
			invites = new Groups();
			if (context != null) {
				invites.loadFriends(context, getUserId());
			}
		}
		return invites;
	}

	public FriendList getInviteFriends() {
		return getGroups();
	}

	public synchronized ChatGroupList getFriendRelations() {
		if (chatGroups == null) {
			chatGroups = new ChatGroupList(context);
			chatGroups.loadGroups(getFriends());
		}
		return chatGroups;
	}

	public ChatGroupList getCircleGroups() {
		return getFriendRelations();
	}

	public ChatGroupList getChatGroupList() {
		return getFriendRelations();
	}

	/** A fresh list of the recent friends, with the call history when asked. */
	public RecentFriendList resetFriendFilter(boolean withHistory) {
		recentFriends = new RecentFriendList(withHistory);
		return recentFriends;
	}

	public RecentFriendList getRecentCalls(boolean withHistory) {
		return resetFriendFilter(withHistory);
	}

	/** Drops the loaded friend, group and recent lists; they are read again on next use. */
	public synchronized void refreshAll() {
		friendsStale = true;
		invites = null;
		chatGroups = null;
		recentFriends = null;
	}

	public synchronized void reloadState() {
		refreshAll();
		reloadContacts();
	}

	/**
	 * The private (hidden) contacts kept in the encrypted ContactStore: the list the friends tab,
	 * the hiding screen and the pickers' hidden tabs show. The phone's contacts are not in it.
	 */
	public synchronized ContactList getPhoneNumbers() {
		if (contacts == null) {
			contacts = new ContactList();
		}
		return contacts;
	}

	public ContactList getContactList() {
		return getPhoneNumbers();
	}

	public ContactList getContactStore() {
		return getPhoneNumbers();
	}

	public ContactList getContacts() {
		return getPhoneNumbers();
	}

	/**
	 * Hidden contacts kept aside by id for their call records (a missed call adds its contact, the
	 * call logs take it out); a contact that leaves the private store leaves this list too.
	 */
	public synchronized ContactList getHiddenContacts() {
		if (hiddenContacts == null) {
			hiddenContacts = new ContactList();
		}
		return hiddenContacts;
	}

	public ContactList getHiddenContactList() {
		return getHiddenContacts();
	}

	public ContactList getHiddenRecordStore() {
		return getHiddenContacts();
	}

	public ContactList getRecordIndex() {
		return getHiddenContacts();
	}

	/** Reads the private contacts again into a new list. */
	public void reloadContacts() {
		synchronized (this) {
			contacts = new ContactList();
		}
		if (context != null) {
			ContactImporter.importContacts(0, false, null, context);
		}
	}

	/** Gives each contact whose number belongs to a friend that friend's kID (0 for none). */
	public void assignKIds(ContactList contactList) {
		FriendManager friendList = getFriends();
		for (Contact contact : contactList) {
			long kid = 0;
			if (contact.numbers != null) {
				for (ContactPhone phone : contact.numbers) {
					for (Friend f : friendList) {
						if (kid == 0 && f != null && phone != null
								&& PhoneNumberFormatter.isSamePhoneNumber(f.number, phone.number, context)) {
							kid = f.kID;
						}
					}
				}
			}
			contact.friendId = kid;
		}
	}

	public synchronized CallStateFlags getSettings() {
		if (callFlags == null) {
			callFlags = new CallStateFlags();
		}
		return callFlags;
	}

	public CallStateFlags getCallInfo() {
		return getSettings();
	}

	public synchronized SecuritySettings getHelper() {
		if (securitySettings == null) {
			securitySettings = new SecuritySettings();
			if (context != null) {
				securitySettings.loadSettings(context);
			}
		}
		return securitySettings;
	}

	public SecuritySettings getSecuritySettings() {
		return getHelper();
	}

	public void setSecuritySettings(SecuritySettings settings) {
		securitySettings = settings;
	}

	public void setMediaHelper(SecuritySettings settings) {
		securitySettings = settings;
	}

	/** The slideshow settings, kept in the settings store across starts. */
	public SlideSettings getSlideshow() {
		if (slideshow == null) {
			slideshow = new SlideSettings();
			if (context != null) {
				slideshow.transitionKey = SettingPrefs.getString2("slideshow_transition", context);
				slideshow.durationIndex = SettingPrefs.getInt2("slideshow_duration", context);
				slideshow.flagOne = SettingPrefs.getBoolean2("slideshow_flag_one", context);
				slideshow.flagTwo = SettingPrefs.getBoolean2("slideshow_flag_two", context);
			}
		}
		return slideshow;
	}

	public void setSlideshow(SlideSettings settings) {
		slideshow = settings;
		if (settings != null && context != null) {
			SettingPrefs.putString2("slideshow_transition", settings.transitionKey, context);
			SettingPrefs.putInt2("slideshow_duration", settings.durationIndex, context);
			SettingPrefs.putBoolean2("slideshow_flag_one", settings.flagOne, context);
			SettingPrefs.putBoolean2("slideshow_flag_two", settings.flagTwo, context);
		}
	}

	/** Whether logging out still asks first: until the user has answered once. */
	public FlagHolder getLogoutPref() {
		if (logoutPref == null) {
			logoutPref = new FlagHolder();
			logoutPref.enabled = context == null
					|| !"false".equals(SettingPrefs.getString2("logout_first", context));
		}
		return logoutPref;
	}

	/** The usage figures of this session. */
	public synchronized UsageStats getNetworkHandler() {
		if (usageStats == null) {
			usageStats = new UsageStats();
		}
		return usageStats;
	}

	public UsageStats getSession() {
		return getNetworkHandler();
	}

	public void setNetworkHandler(UsageStats stats) {
		usageStats = stats;
	}

	public synchronized PhoneRecordManager getMessageRouter() {
		if (phoneRecords == null) {
			phoneRecords = new PhoneRecordManager();
		}
		return phoneRecords;
	}

	public PhoneRecordManager getPhoneNumberManager() {
		return getMessageRouter();
	}

	public Map<Long, Integer> getCommandMap() {
		return commandTags;
	}

	public void setCommandMap(Map<Long, Integer> counts) {
		commandTags = counts != null ? counts : new HashMap<Long, Integer>();
	}

	public Map<String, Integer> getCodeCounts() {
		return codeCounts;
	}

	public void setCodeCounts(Map<String, Integer> counts) {
		codeCounts = counts != null ? counts : new HashMap<String, Integer>();
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public Map<Long, GroupContact> getGroupContacts() {
		return groupContacts;
	}

	public GroupContact getGroupContact(long id) {
		return groupContacts.get(id);
	}

	public void putGroupContact(long id, GroupContact contact) {
		groupContacts.put(id, contact);
	}

	public void removeGroupContact(long id) {
		groupContacts.remove(id);
	}

	public String getCouponId() {
		return couponId;
	}

	public String getCurrentToken() {
		return couponId;
	}

	public void setCurrentToken(String coupon) {
		couponId = coupon;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String id) {
		deviceId = id;
	}

	/** Remembers a private number's provisioning state for its session. */
	public void onSessionEvent(String phoneNumber, int provision) {
		if (phoneNumber != null) {
			codeCounts.put(phoneNumber, provision);
		}
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView view) {
		gridView = view;
	}

	/** The charge mode call records are stored under: the account's user id. */
	public int getChargeMode() {
		return getUserId();
	}

	public int getDefaultDuration() {
		return defaultDuration;
	}

	public int getWarningCount() {
		return warningCount;
	}

	/** True while no connection to the server is up or under way. */
	public boolean isIdle() {
		return state == 0;
	}

	/** Tells the screens that a gift plan has arrived. */
	public void showHasGiftDataEvent() {
		if (context != null) {
			app.broadcast.BroadcastActions.sendBroadcast("action_has_gift_data", context);
		}
	}

	/** Cancels the notifications the app shows. */
	public void clearNotifications() {
		if (context != null) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancelAll();
			}
		}
	}

	/** Drops the messages still waiting to be sent. */
	public void clearMessages() {
		pendingMessages.clear();
	}

	/** Reads the account's data: its record, profile, settings, friends, groups and invitations. */
	public void initializeAll() {
		currentUser = null;
		records = null;
		getCurrentUser();
		// A loaded account is kept: its pending-upload flag (hidden) lives in memory only.
		openAccount(account == null || account.userId == 0);
		securitySettings = null;
		getHelper();
		refreshAll();
		getFriends();
		getGroups();
		getFriendRelations();
		isInitialized = true;
		initialized = true;
	}

	/** Loads the account's data after the call screen's password check. */
	public void hangup() {
		initializeAll();
	}

	public void initRecords() {
		records = new ProfileRecordList(context);
	}

	public void setLoginState(boolean signedIn) {
		isVerified = signedIn;
		isLoggedIn = signedIn;
		if (!signedIn) {
			currentUser = null;
		}
	}

	/** Forgets the loaded account data, for another account's sign-in. */
	public void resetData() {
		cleanAllData(false);
	}

	/**
	 * Forgets everything loaded for the signed-in account. With removeAll the saved current
	 * account is forgotten too (the last account was removed from the device).
	 */
	public synchronized void cleanAllData(boolean removeAll) {
		currentUser = null;
		records = null;
		account = null;
		accountSettings = null;
		refreshAll();
		otherFriends = null;
		blockedFriends = null;
		contacts = null;
		hiddenContacts = null;
		callFlags = null;
		securitySettings = null;
		slideshow = null;
		usageStats = null;
		phoneRecords = null;
		myProfile = null;
		accountStatus = null;
		pendingAction = null;
		cache = null;
		currentFriend = null;
		callLog = null;
		codes = null;
		couponId = null;
		deviceId = null;
		commandTags = new HashMap<Long, Integer>();
		codeCounts = new HashMap<String, Integer>();
		headers.clear();
		groupContacts.clear();
		memberCounts.clear();
		pendingMessages.clear();
		isInitialized = false;
		if (removeAll && context != null) {
			SettingPrefs.putInt2(CURRENT_USER_KEY, 0, context);
		}
	}
}
