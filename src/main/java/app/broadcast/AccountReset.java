/*
 * Tears down the signed-in account's data locally and, when it is the last account, on the server.
 * The constructor reads the user id, contact, relation, friend and group lists and the profile
 * record count from AppState. It then registers callbackHandler with the core's instance callback.
 * deactivate messages every friend and authorised user first, then either starts a local sign-out
 * thread or sends the server deactivation request. wipeAllData removes one account's rows, files
 * and keys, while performFullReset wipes files, databases and keys for every account. Progress
 * goes to the static uiHandler as message codes 3, 4, 5 and 8, so uiHandler must be set before
 * those steps run.
 */
package app.broadcast;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

import app.call.listeners.CallLogDeleter;
import app.base.core.ui.friends.helper.ContactNumberSaver;
import app.syvevia.ui.SyveViaManager;
import app.syvevia.ui.SyveViaUtils;
import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactList;
import app.contact.data.SystemContactsAccess;
import app.crypto.AesRsaCrypto;
import app.crypto.KeyManager;
import app.group.session.ChatGroupList;
import app.group.session.FriendList;
import app.group.session.FriendManager;
import app.model.net.AppPaths;
import app.model.pending.PendingChatAction;
import app.core.callback.CryptoHelper;
import app.profile.ProfileRecord;
import app.profile.UserProfile;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatSettingDao;
import app.telvivex.db.ChatStore;
import app.telvivex.db.DatabaseUtil;
import app.telvivex.db.FriendControlDao;
import app.telvivex.db.HistoryDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.PurchaseTable;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.UserPreferenceTable;
import app.telvivex.db.UserRecordTable;
import app.telvivex.db.UserSettingTable;
import app.util.AppInstalledUtil;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.friends.Friend;

public class AccountReset {

	/**
	 * Reset mode. handleLoginType treats 1 and 3 alike: both post message 4 and remove albums with
	 * clearParents set to true.
	 */
	public int type = 0;
	public Context context;
	/**
	 * Value from resolveUserType in deactivate. A non-zero value, together with more than one
	 * profile record, keeps the server deactivation from being sent.
	 */
	public int deactivateResult;
	public ContactList chatSessions;
	public ChatGroupList itemStore;
	public FriendManager friends;
	public FriendList mediaStore;
	/**
	 * Number of profile records, taken once in initialize. clearSessionData compares it with 1 to
	 * decide whether the shared profile and own keys are also deleted.
	 */
	public int accountCount;
	public AppState userData;
	public Jucore core;
	public int userId = 0;

	/**
	 * Static album list that saveLoginState passes straight to the album table delete; this class
	 * only reads it.
	 */
	public static ArrayList<AlbumData> albums;
	//has logout from server
	public Handler callbackHandler = new DeviceHandler(this);

	// for finish ui
	public static Handler uiHandler;

	/**
	 * initialize runs right away, so AppState must already hold the current user and its lists.
	 */
	public AccountReset(int type, Context context) {
		this.type = type;
		this.context = context;
		initialize();
	}

	//helper methods for the handler and thread classes
	public static Context contextOf(AccountReset self) {
		return self.context;
	}

	public static AppState userDataOf(AccountReset self) {
		return self.userData;
	}

	public static int deactivateResultOf(AccountReset self) {
		return self.deactivateResult;
	}

	public static void runCleanupThread(AccountReset self) {
		self.startCleanupThread();
	}

	public static void runSignOutThread(AccountReset self) {
		self.startSignOutThread();
	}

	public static int typeOf(AccountReset self) {
		return self.type;
	}

	public static void runWipeAllData(AccountReset self) {
		self.wipeAllData();
	}

	public static void runFullReset(AccountReset self) {
		self.performFullReset();
	}

	/**
	 * The get* and trigger* methods below only forward to the *Of and run* methods above, adding
	 * no checks of their own.
	 */
	public static Context getContext(AccountReset self) {
		return contextOf(self);
	}

	public static AppState getUserData(AccountReset self) {
		return userDataOf(self);
	}

	public static int getDeactivateResult(AccountReset self) {
		return deactivateResultOf(self);
	}

	public static int getType(AccountReset self) {
		return typeOf(self);
	}

	public static void triggerCleanup(AccountReset self) {
		runCleanupThread(self);
	}

	public static void triggerSignOut(AccountReset self) {
		runSignOutThread(self);
	}

	public static void triggerWipe(AccountReset self) {
		runWipeAllData(self);
	}

	public static void triggerFullReset(AccountReset self) {
		runFullReset(self);
	}

	public void deactivate() {

		// Runs before any branch, so contacts are told about the deletion while the friend list is
		// still loaded.
		notifyContacts();
		deactivateResult = AppState.getInstance().resolveUserType(
				userData.getCurrentUser(), context);
		// Example: two stored profiles and a non-zero result take this branch and skip the server
		// call. One profile, or a zero result, goes to the else branch.
		if (accountCount > 1 && deactivateResult != 0) { // 当删除的是多个账号中其中一个账号的密码时
			startSignOutThread();
			Logger.info("Deactivate","\u6ce8\u9500----\u4e0d\u8c03\u7528\u6ce8\u9500\u63a5\u53e3-----\u53ea\u5220\u9664\u5f53\u524d\u79d8\u5bc6\u7684\u6240\u6709\u6570\u636e----\u6709\u591a\u4e2a\u5bc6\u7801----signinActivity");
		} else {
			// No local thread starts on this path; only the server request is sent.
			core.getClientInstance().DeActive(CmdCookieAndTag.getIncCmdCookie(),
					CmdCookieAndTag.getIncCmdTag(), 1);// logout from server
			Logger.info("Deactivate","\u6ce8\u9500----\u8c03\u7528\u6ce8\u9500\u63a5\u53e3-----\u5220\u9664\u5f53\u524d\u79d8\u5bc6\u7684\u6240\u6709\u6570\u636e----\u6700\u540e\u4e00\u4e2a\u5bc6\u7801------ActivationActivity");
		}

	}

	public void initialize() {
		// All later cleanup steps use the references cached here instead of asking AppState again,
		// except wipeAllData, which reads the profile record count afresh.
		userData= AppState.getInstance(context);
		userId=userData.getUserId();
		this.chatSessions = userData.getPhoneNumbers();
		this.itemStore = userData.getFriendRelations();
		this.friends = userData.getFriends();
		this.mediaStore = userData.getGroups();
		accountCount = userData.getGroupManager().size();
		this.core = Jucore.getInstance();
		// Both callback types get the same callbackHandler, so the reset is driven by one handler
		// whichever package is installed.
		if (AppInstalledUtil.isVaultPackage(context)) {
			MyVaultClientInstCallback instCb = new MyVaultClientInstCallback(context);
			instCb.registHandler(callbackHandler);
			core.registInstCallback(instCb);
		} else {
			MyClientInstCallback instCb = new MyClientInstCallback(context);
			instCb.registHandler(callbackHandler);
			core.registInstCallback(instCb);
		}
	}
    /**
     * Step1.write to system.
     */
	//step2.Transfer the relationship between talk session and call history
	//step3.delete calllog
	public final void migrateItems() {
		// For each session the steps run in this order: snapshot the private data, save the
		// numbers, insert a system contact, switch to the new id, delete call logs under the old
		// id, then restore the snapshot.
		for (Contact session : chatSessions) {
			ContactDetails details = new ContactDetails(session,context,true);

			//record phone number and favorite after phone number
			byte[] privateData = details.snapshot(context);
			ContactNumberSaver numberSaver = new ContactNumberSaver();
			if (details.numbers != null) {
				for (int i = 0; i < details.numbers.size(); i++) {
					String number = details.numbers.get(i).number;
					if (!DateTextUtil.isEmpty(number)) {
						// session.contactId is still the old id here, because it is overwritten
						// only after the insert below.
						numberSaver.saveContactNumber(context, number, userData.getUserId(), session.contactId);
					}
				}
			}

			//write to system
			long oldId = details.contactId;
			long newId = SystemContactsAccess.insertContact(context, details);
			// Both objects move to the system id, while oldId is kept so the call log deletion can
			// still match the former entries.
			details.contactId = newId;
			session.contactId = newId;
			//delete调用记录
			new CallLogDeleter().deleteCallLogs(context,session,oldId,true);
			
			//save private fav
			details.restoreBytes(privateData, context);
		}
	}

	public static void onMigrationStep(AccountReset self, int step) {
		self.migrateIfNeeded(step);
	}

	/**
	 * Clears the deactivated flag and deactivated user id on the current profile, then queues two
	 * actions for friendId. One carries a type 14 message with a newly allocated id under codes 1
	 * and 512; the other has no message, under codes 2 and 2. Nothing is sent here; both actions
	 * wait in pendingFriends.
	 */
	public static void sendDeleteMessages(long friendId, Context context) {
		final AppState user = AppState.getInstance();
		UserProfile currentUser = user.getAccount();
		Jucore juCore = Jucore.getInstance();
		
		long userId= currentUser.userId;
		currentUser.setDeactivated(false, context);
		currentUser.setDeactivateUserId(0L, context);
		
		DtMessage message = new DtMessage();
		message.enumMsgType = 14;
		message.msgId = juCore.getMessageInstance().AllocMessageID();

		PendingChatAction removeRelationUser = new PendingChatAction(
				friendId, message, 1, 512);
		PendingChatAction removeDeactivtedFriend = new PendingChatAction(friendId, null, 2, 2);
		
		user.pendingFriends.add(removeRelationUser);
		user.pendingFriends.add(removeDeactivtedFriend);
	}
	// All contacts must be notified that this account has been deleted
	public final void notifyContacts() {
		// Friend ids fill the array first and the ids of users with authority over this user
		// follow. For example, 3 friends and 2 such users give a 5 slot array, with the latter at
		// indexes 3 and 4. If both lists are empty, a zero-length array is still sent.
		ArrayList<Long> parentsUserIds=FriendControlDao.findUserIdsByAuthority(userData.getUserId(),context);
		long[] users = new long[friends.size()+parentsUserIds.size()];
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = friends.get(i);
			users[i] = friend.userId;
		}
		for(int i=friends.size();i< users.length;i++){
			users[i] = parentsUserIds.get(i-friends.size());
		}
		DtMessage msg = new DtMessage();
		msg.msgId = core.getMessageInstance().AllocMessageID();
		// One type 13 message with flag 768 goes to every collected user in a single call.
		msg.enumMsgType = 13;
		core.getMessageInstance().SendMsgToUser(users, users.length, msg, 768);
	}

	public final void startSignOutThread() {
		LoginThread loginout = new LoginThread(this);
		loginout.start();
	}

	// delete from friend table
	public final void deleteFriendRecords() {
		// Each friend's row is removed through Friend.deleteDb, in list order.
		long[] friendIds = new long[friends.size()];
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = friends.get(i);
			friendIds[i] = friend.userId;
			friends.get(i).deleteDb(context);
		}
	}

	public final void clearUserData() {
		// Removes the authority rows keyed by this user's id.
		FriendControlDao.deleteByAuthorityId(userId, context);
	}

	public final void handleLoginType() {
		boolean clearParents=false;
		// uiHandler must be non-null for modes 1 and 3, or the message call fails.
		if (type == 1 || type == 3) {
			// through next activity finish current activity
			uiHandler.sendEmptyMessage(4);
			clearParents=true;
		}
		saveLoginState(clearParents);
	}
	public final void saveLoginState(boolean clearParents) {
		// Concatenating with an empty string passes the user id in its decimal text form.
		AlbumDataTableOperation.deleteAlbumDataList(albums, clearParents, "" + userId, context);
	}

	// 删除聊天记录
	public final void clearMedia() {
		// Skipped when there are no groups, so an empty list never reaches clearFriends.
		if (mediaStore.size() > 0) {
			mediaStore.clearFriends(context, userId);
		}
	}

	public final void startCleanupThread() {
		LogoutThread logout = new LogoutThread(this);
		logout.start();
	}
	
	/**
	 * Delete local files, databases and keys of all accounts.
	 */
	public final void performFullReset() {
		// Directory files go first. Databases are closed before they are deleted, so no open
		// handle points at removed files.
		FileUtils.clearDirectory(AppPaths.APP_ROOT);
		DatabaseUtil.closeDatabases(context);
		DatabaseUtil.deleteDatabases(context);
		uiHandler.sendEmptyMessage(5);
		//delete local records
		deleteProfileRecords();
		clearQueue();
		// Empties the in-memory phone number list as well, so it no longer shows contacts whose
		// rows are gone.
		userData.getPhoneNumbers().clear();
		new AesRsaCrypto().clearAll();
		clearUserProfile();
		clearRelatedState();
		uiHandler.sendEmptyMessage(8);
	}
	public final void clearPreferences() {
		UserPreferenceTable.deleteByUser(context, userId);
	}
	public final void clearSettings() {
		UserSettingTable.deleteByUser(userId, context);
	}
	public final void clearUserRecords() {
		UserRecordTable.deleteByUser(userId, context);
	}
	/**
	 * Same cleanup as one pass of deleteProfileRecords, limited to userId. For user 42 it clears
	 * the folder PRIVATE_DOC_ROOT followed by 42.
	 */
	public final void deleteCurrentProfileRecord() {
		SyveViaUtils.resetRecords(userId);
		String rootPath = AppPaths.PRIVATE_DOC_ROOT + String.valueOf(userId);
		SyveViaManager fm = new SyveViaManager(AppState.getInstance().getContext(), rootPath);
		fm.clearRoot();
	}
	/**
	 * All four deletes are keyed by the text form of userId.
	 */
	public final void unregisterUser() {
		//删除对应user的历史记录
		HistoryDao.deleteHistoryByUser(String.valueOf(userId));
		//删除对应user的拨打号码
		TelviVexTableOperation.deletePhoneNumbers(String.valueOf(userId));
		//删除对应user的试用时间
		TelviVexTableOperation.deleteTrialCalls(String.valueOf(userId));
		//删除对应user的优惠码，交易号
		TelviVexTableOperation.deleteTradeNumbers(String.valueOf(userId));
	}

	public final void clearCache() {
		PurchaseTable.clearPurchases(context);
	}

	/**
	 * Clears the whole SettingDatabase, which holds data for every account, hence the
	 * single-account guard in wipeAllData.
	 */
	public final void clearQueue() {
		SettingDatabase.clearSettings(context);
	}

	public final void clearRelatedState() {
		new CryptoHelper().clearSecrets();
		new CryptoHelper().clearCryptoCache();
	}

	public final void wipeAllData() {
		// Chat history goes first, then albums via handleLoginType, then message 5, per-user
		// files, database rows and keys, and finally message 8.
		ChatStore.clearChatHistory(context);
		handleLoginType();
		uiHandler.sendEmptyMessage(5);
		deleteCurrentProfileRecord();
		unregisterUser();
		// Read again here instead of using accountCount. clearSessionData removes the current
		// record only later, so this count still includes the account being wiped.
		int num= userData.getGroupManager().size();
		// If there are multiple accounts, don't empty the data
		if (num == 1) {
			clearQueue();
		}
		deleteContacts();
		clearChatGroups();
		deleteFriendRecords();
		clearMedia();
		// Must follow clearCryptoForUser's caller order as written. It may null the account in
		// AppState, and steps below use only userId and context.
		clearSessionData();
		clearCryptoForUser();
		clearSettings();
		clearPreferences();
		clearFriendRecords();
		clearUserData();
		clearUserRecords();
		clearCache();
		uiHandler.sendEmptyMessage(8);
	}

	/**
	 * Delete the private doc records and folder of each ProfileRecord.
	 */
	public final void deleteProfileRecords() {
		// Each record's id selects its private doc folder, PRIVATE_DOC_ROOT plus the id, which is
		// reset and cleared.
		Iterator<ProfileRecord> iterator = AppState.getInstance().getGroupManager().iterator();
		while (iterator.hasNext()) {
			int id = iterator.next().recordId;
			SyveViaUtils.resetRecords(id);
			String rootPath = AppPaths.PRIVATE_DOC_ROOT + String.valueOf(id);
			SyveViaManager fm = new SyveViaManager(AppState.getInstance().getContext(), rootPath);
			fm.clearRoot();
		}
	}

	// clear up all
	public final void clearUserProfile() {
		UserProfile user = userData.getAccount();
		// The stored profile is cleared before AppState drops its reference, since user is
		// unreachable afterwards.
		user.clearStored(context);
		userData.setAccount(null);

		new KeyManager().clear();
		// The explicit zero is written just before clearAll empties the same preferences.
		SettingPrefs.putInt2("currentUserId", 0, context);//清除setting里面保存的值
		SettingPrefs.clearAll(context);
	}

	public final void clearChatGroups() {
		// Skipped when the relation list is empty.
		if (itemStore.size() > 0) {
			itemStore.clearAll(userId);
		}
	}

	public final void deleteContacts() {
		// Skipped when the contact list is empty.
		if (chatSessions.size() > 0) {
			chatSessions.deleteByType(userId, context);
		}
	}

	public final void clearSessionData() {
		// Only with exactly one profile record are the profile and own keys deleted. With more
		// records, the shared profile stays, but this user's record, current id and chat setting
		// are still removed.
		if (accountCount == 1) {
			// Fully clear profile info
			UserProfile user = userData.getAccount();
			user.clearStored(context);
			userData.setAccount(null);

			new KeyManager().deleteMyKeysFromDb(context);
		}
		userData.getGroupManager().deleteRecord(userId,context);
		SettingPrefs.putInt2("currentUserId", 0, context);//清除setting里面保存的值
		ChatSettingDao.deleteChatSetting(context,userId);
	}

	public final void clearCryptoForUser() {
		// Clear out all shared keys for user
		new CryptoHelper().clearForUser(userId);
	}

	public final void clearFriendRecords() {
		new AesRsaCrypto().deleteFriendRecords(userId,context);
	}
	
	public final void migrateIfNeeded( int step){
		// Example: step 2 or 3 posts message 3 and migrates; any other step, such as 1, does
		// nothing.
		final boolean needMigrateData = step==2 || step==3;
		if (needMigrateData){
			uiHandler.sendEmptyMessage(3);
			migrateItems();
		}
	}
}
