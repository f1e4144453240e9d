package ws.cysano.im.JucoreAdp.CbImplement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Vector;

import app.broadcast.BroadcastActions;
import app.core.AppState;
import app.group.session.FriendList;
import app.login.listeners.FriendListSync;
import app.profile.UserProfile;
import app.telvivex.db.FriendDetailDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.HandlerManager;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstCallback;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DownloadFriendListResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.FriendPresence;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.QuerySystemContactsResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserPresenceChangedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.util.RegisterUtil;

/**
 * The app's client callback. Each response first does what the whole app needs (the friend list
 * and presence kept, the contact upload, REST answers, purchase broadcasts), then goes to the
 * handler given by registHandler, if any, under the what code its screens switch on:
 * 1 register (returnedActiveCode), 2 activation (errorCode, userID, publicUserID, hasRegist),
 * 3 deactivation (restDeviceCount), 5 login (errorCode), 6 search (error, friend), 7 profile
 * (friend), 8 head image (head), 9 group members changed, 10 group deleted, 11 group renamed,
 * 24 group left (circleId each), 12 group created (groupUserID), 13 friends deleted,
 * 14 profile updated (updateProfileResponse; 22 too on failure, OnUpdateFail), 15 head image
 * updated and 35 group head image updated (updateHeadImgResponse), 16 no response in time,
 * 18 friend list downloaded, 19 connection timed out, 20 a friend's presence (friendId,
 * presenceString, status), 21 presences (obj) or head image deleted (deleteSuccess), 23 group
 * downloaded, 26 number unlinked (unregister), 27 account check (arg1 errCode, userID),
 * 28 password activation (arg1 errCode, remainNum), 29 email linked and 32 email unlinked
 * (arg1 errCode), 30 email confirmed, 21000/101 an order to pay (dataString, productId),
 * 100000 connected (connect), 100002 connection failed (errorCode), 555819297 version verdict
 * (arg1).
 */
public class ClientInstCallback implements IClientInstCallback {
	public static final String TAG = "ClientInstCallback";

	/** The tag the running address book upload sends its queries with. */
	public static int mAutoUploadCMDTag;

	public Context context;
	public Handler handler;

	public ClientInstCallback() {
	}

	public ClientInstCallback(Context context) {
		this.context = context;
	}

	public void registHandler(Handler handler) {
		this.handler = handler;
	}

	public final Context getContext() {
		return context != null ? context : AppState.getInstance().getContext();
	}

	/** False in the vault build, which keeps no friends or groups, and while the decoy account is open: it stays empty. */
	protected boolean keepsFriends() {
		AppState state = AppState.getInstance();
		return state.resolveUserType(state.getCurrentUser(), getContext()) != 1;
	}

	protected final void forward(int what, int arg1, Bundle data, Object obj) {
		Handler h = handler;
		if (h == null) {
			return;
		}
		Message msg = h.obtainMessage(what, arg1, 0, obj);
		if (data != null) {
			msg.setData(data);
		}
		h.sendMessage(msg);
	}

	/** The steps of a running RegisterUtil registration go on from its answers. */
	private void toRegistration(String action, Bundle b) {
		Context ctx = getContext();
		if (RegisterUtil.registerState == 1 && ctx != null) {
			RegisterUtil.sendBroadcastWithExtras(action, ctx, b);
		}
	}

	private void broadcast(Intent intent) {
		Context ctx = getContext();
		if (ctx == null) {
			return;
		}
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}

	private static Bundle bundleOf(String key, int value) {
		Bundle b = new Bundle();
		b.putInt(key, value);
		return b;
	}

	private static Bundle bundleOfId(String key, long value) {
		Bundle b = new Bundle();
		b.putLong(key, value);
		return b;
	}

	@Override
	public void OnClientConnected(ClientConnectedIndication indication) {
		Logger.info(TAG, "OnClientConnected result=" + indication.result);
		// Connected: the state 1 that the screens set with Connect becomes 2, which the cloud transfers
		// wait for (a new device's first restore runs before any sign-in); a sign-in keeps it.
		if (indication.result == 0) {
			AppState.state = 2;
		}
		Context ctx = getContext();
		if (ctx != null) {
			BroadcastActions.sendBroadcast(indication.result == 0 ? BroadcastActions.actionConnectStateReachable
					: BroadcastActions.actionConnectStateNoreach, ctx);
		}
		Bundle b = new Bundle();
		b.putSerializable("connect", indication);
		toRegistration("onClientConnectedResponseOk", b);
		forward(100000, 0, b, null);
	}

	@Override
	public void OnPingResponse(int errorCode) {
		AppState.getInstance().isOnline = false;
		Context ctx = getContext();
		if (ctx != null) {
			BroadcastActions.sendBroadcast(BroadcastActions.actionConnectStateNoreach, ctx);
		}
		toRegistration("onPingResponse", bundleOf("errorCode", errorCode));
		forward(100002, 0, bundleOf("errorCode", errorCode), null);
	}

	@Override
	public void OnConnectTimeout() {
		AppState.getInstance().isOnline = false;
		forward(19, 0, null, null);
	}

	@Override
	public void OnClientVersionIndication(int status) {
		forward(555819297, status, null, null);
	}

	@Override
	public void OnResponseTimeout(long cmdCookie, int commandTag) {
		Logger.info(TAG, "no response, cookie=" + cmdCookie + " tag=" + commandTag);
		forward(16, 0, null, null);
	}

	@Override
	public void OnRegisterResponse(long cmdCookie, int commandTag, int errCode, String errReason,
			int returnedActiveCode) {
		Bundle b = bundleOf("errorCode", errCode);
		b.putInt("returnedActiveCode", returnedActiveCode);
		toRegistration(errCode == 0 ? "onRegisterResponseOk" : "responseFailed", b);
		forward(1, errCode, b, null);
	}

	@Override
	public void OnActivationResponse(long cmdCookie, int commandTag, int errCode, String errReason, long userId,
			long publicUserId, boolean hasRegist) {
		Bundle b = bundleOf("errorCode", errCode);
		b.putLong("userID", userId);
		b.putLong("publicUserID", publicUserId);
		b.putBoolean("hasRegist", hasRegist);
		toRegistration("onActivationResponseOk", b);
		forward(2, errCode, b, null);
	}

	@Override
	public void OnActivationPasswordResponse(long cmdCookie, int commandTag, int errCode, String errReason,
			long userId, long publicUserId, int remainNum) {
		Bundle b = bundleOf("remainNum", remainNum);
		b.putLong("userID", userId);
		b.putLong("kexinId", publicUserId);
		forward(28, errCode, b, null);
	}

	@Override
	public void OnCheckActivaterUserResponse(long cmdCookie, int commandTag, int errCode, String errReason,
			long userId) {
		forward(27, errCode, bundleOfId("userID", userId), null);
	}

	@Override
	public void OnDeActiveResponse(long cmdCookie, int commandTag, int errCode, int restDeviceCount) {
		forward(3, errCode, bundleOf("restDeviceCount", restDeviceCount), null);
	}

	@Override
	public void OnLoginResponse(long cmdCookie, int commandTag, int errCode, String errReason,
			LoginResponse response) {
		if (errCode == 0 && response != null) {
			// Signed in: state 2, isBusy and isOnline are what the screens read as online; disconnects clear them.
			AppState.state = 2;
			AppState.isBusy = true;
			AppState.getInstance().isOnline = true;
			if (keepsFriends()) {
				FriendListSync.handleLoginResponse(response, getContext());
			}
			Message msg = new Message();
			msg.what = 2;
			Bundle b = new Bundle();
			b.putSerializable("loginResponse", response);
			msg.setData(b);
			HandlerManager.sendMessage(130, msg);
		}
		forward(5, errCode, bundleOf("errorCode", errCode), null);
	}

	@Override
	public void OnUnregisterPrimaryPhoneNumberResponse(long cmdCookie, int commandTag, int errCode) {
		Bundle b = new Bundle();
		b.putBoolean("unregister", errCode == 0);
		forward(26, errCode, b, null);
	}

	@Override
	public void OnLinkEmailAccountResponse(long cmdCookie, int commandTag, int errCode, String errReason) {
		forward(29, errCode, null, null);
	}

	@Override
	public void OnUnregisterEmailResponse(long cmdCookie, int commandTag, int errCode, String errReason) {
		forward(32, errCode, null, null);
	}

	@Override
	public void OnQueryBindedEmailResponse(long cmdCookie, int commandTag, int errCode, String email) {
		Context ctx = getContext();
		if (errCode == 0 && ctx != null) {
			SettingDatabase.saveSetting(SettingPrefs.bindedEmailKey, email == null ? "" : email, ctx);
		}
		broadcast(new Intent("action_query_email_finish"));
	}

	@Override
	public void OnEmailConfirmed(String email) {
		forward(30, 0, null, null);
	}

	@Override
	public void OnCommonRestCallResponse(long cmdCookie, int commandTag, String responseResult, int errCode) {
		new CommonRestCallback().OnCommonRestCallResponse(cmdCookie, commandTag, responseResult, errCode);
	}

	/** The user as the friend screens know it: name, public id and user id. */
	private static Friend toFriend(UserProfileInfo profile) {
		Friend friend = new Friend();
		friend.userId = profile.userID;
		friend.kID = profile.publicUserId;
		friend.nickName = profile.fullName;
		return friend;
	}

	@Override
	public void OnSearchUserResponse(long cmdCookie, long commandTag, int errCode, String errReason,
			UserProfileInfo found) {
		Bundle b = new Bundle();
		b.putBoolean("error", errCode != 0);
		if (errCode == 0 && found != null) {
			b.putSerializable("friend", toFriend(found));
		}
		forward(6, errCode, b, null);
	}

	@Override
	public void OnDownloadProfileResponse(long cmdCookie, int commandTag, int errCode, UserProfileInfo profile) {
		if (errCode == 0 && profile != null) {
			UserProfile account = AppState.getInstance().getAccount();
			if (profile.userID == account.userId) {
				// The account's own profile (asked for when its version changed): kept as the account's.
				account.fullName = profile.fullName;
				account.gender = String.valueOf(profile.enum_gender_type);
				account.birthday = profile.birthday;
				account.phone = profile.phone;
				account.email = profile.email;
				account.company = profile.company;
				account.addressState = profile.address_state;
				account.addressCity = profile.address_city;
				account.aboutMe = profile.aboutme;
				account.update(getContext());
				broadcast(new Intent("action_download_my_profile"));
			} else if (commandTag == 997) {
				Intent intent = new Intent(BroadcastActions.actionDownloadAddFriendProfile);
				intent.putExtra("addressCountry", profile.address_country);
				intent.putExtra("addressState", profile.address_state);
				intent.putExtra("addressCity", profile.address_city);
				broadcast(intent);
			}
			Bundle b = new Bundle();
			b.putSerializable("friend", toFriend(profile));
			forward(7, errCode, b, null);
		}
	}

	@Override
	public void OnDownloadHeadImgResponse(long cmdCookie, int commandTag, int errCode, long userId, byte[] image) {
		if (errCode != 0) {
			return;
		}
		if (commandTag == 991) {
			broadcast(new Intent(BroadcastActions.actionDownloadCircleHeadImg).putExtra("circleId", userId));
		} else if (commandTag == 997) {
			broadcast(new Intent(BroadcastActions.actionDownloadAddFriendHead).putExtra("head", image));
		}
		Bundle b = new Bundle();
		b.putByteArray("head", image);
		b.putLong("userId", userId);
		forward(8, errCode, b, null);
	}

	@Override
	public void OnUpdateMyProfileResponse(long cmdCookie, int commandTag, UpdateProfileResponse response) {
		Bundle b = new Bundle();
		b.putSerializable("updateProfileResponse", response);
		forward(14, response.errCode, b, null);
		if (response.errCode != 0) {
			Bundle fail = new Bundle();
			fail.putBoolean("OnUpdateFail", true);
			forward(22, response.errCode, fail, null);
		}
	}

	@Override
	public void OnUpdateMyHeadImgResponse(long cmdCookie, int commandTag, UpdateProfileResponse response) {
		Bundle b = new Bundle();
		b.putSerializable("updateHeadImgResponse", response);
		forward(15, response.errCode, b, null);
	}

	@Override
	public void OnDeleteMyHeadImgResponse(long cmdCookie, int commandTag, int errCode) {
		Bundle b = new Bundle();
		b.putBoolean("deleteSuccess", errCode == 0);
		forward(21, errCode, b, null);
	}

	@Override
	public void OnDownloadFriendListResponse(long cmdCookie, int commandTag, int errCode,
			DownloadFriendListResponse response) {
		if (errCode == 0 && response != null && keepsFriends()) {
			FriendListSync.handleFriendListResponse(response, getContext());
			Message msg = new Message();
			msg.what = 3;
			Bundle b = new Bundle();
			b.putSerializable("downloadFriendListResponse", response);
			msg.setData(b);
			HandlerManager.sendMessage(130, msg);
		}
		forward(18, errCode, null, null);
	}

	/** The deleted users leave the local friend list too, and the friend screens read it again. */
	@Override
	public void OnDeleteFriendsResponse(long cmdCookie, int commandTag, int errCode, long[] userIds) {
		Context ctx = getContext();
		if (errCode == 0 && userIds != null && ctx != null && keepsFriends()) {
			FriendList friends = AppState.getInstance().getFriends();
			for (long userId : userIds) {
				friends.removeFriend(friends.getFriendByUserId(userId), ctx);
			}
			broadcast(new Intent(BroadcastActions.actionUpdateFriendsData));
		}
		forward(13, errCode, null, null);
	}

	@Override
	public void OnQueryFriendsPresenceResponse(long cmdCookie, int commandTag, Vector<FriendPresence> presences) {
		forward(21, 0, null, presences);
	}

	@Override
	public void OnUserPresenceChanged(UserPresenceChangedIndication indication) {
		if (keepsFriends()) {
			FriendDetailDao.updateFriendPresence(indication, getContext());
		}
		Bundle b = new Bundle();
		b.putLong("friendId", indication.Friend);
		b.putString("presenceString", indication.pszPresenceMsg);
		b.putInt("status", indication.presenceStatus);
		forward(20, 0, b, null);
	}

	@Override
	public void OnQuerySystemContactsResponse(long cmdCookie, int commandTag, int errCode,
			QuerySystemContactsResponse response) {
		if (commandTag == mAutoUploadCMDTag) {
			Message msg = new Message();
			msg.what = 17;
			Bundle b = new Bundle();
			b.putSerializable("querySystemContactsResponse", response);
			msg.setData(b);
			HandlerManager.sendMessage(130, msg);
		}
	}

	@Override
	public void OnAddGroupResponse(long cmdCookie, int commandTag, int errCode, long groupId) {
		forward(12, errCode, bundleOfId("groupUserID", groupId), null);
	}

	@Override
	public void OnDownloadGroupResponse(long cmdCookie, int commandTag, int errCode, long groupId, String groupName,
			long creatorId, long updateTime, Vector<GroupContact> members) {
		if (errCode == 0 && keepsFriends()) {
			// updateOrAddGroup takes the creator's id in its isAdmin argument.
			AppState.getInstance().getFriendRelations().updateOrAddGroup(groupName, groupId, updateTime, creatorId,
					(int) creatorId, members);
		}
		forward(23, errCode, bundleOfId("circleId", groupId), null);
	}

	@Override
	public void OnUpdateGroupUsersResponse(long cmdCookie, int commandTag, int errCode, long groupId) {
		forward(9, errCode, bundleOfId("circleId", groupId), null);
	}

	@Override
	public void OnUpdateGroupNameResponse(long cmdCookie, int commandTag, int errCode, long groupId) {
		forward(11, errCode, bundleOfId("circleId", groupId), null);
	}

	@Override
	public void OnUpdateGroupHeadImgResponse(long cmdCookie, int commandTag, UpdateProfileResponse response) {
		Bundle b = new Bundle();
		b.putSerializable("updateHeadImgResponse", response);
		forward(35, response.errCode, b, null);
	}

	@Override
	public void OnQuitGroupResponse(long cmdCookie, int commandTag, int errCode, long groupId) {
		forward(24, errCode, bundleOfId("circleId", groupId), null);
	}

	@Override
	public void OnDeleteGroupResponse(long cmdCookie, int commandTag, int errCode, long groupId) {
		forward(10, errCode, bundleOfId("circleId", groupId), null);
	}

	@Override
	public void OnPurchaseByBrainTreeResponse(int productType, int commandTag, int errCode, String errReason,
			String productId, int orderNumberErrCode, String coupon) {
		Intent intent = new Intent("ws.cysano.im.model.constant.WAIT_CREDITCARD");
		intent.putExtra("errCode", errCode);
		intent.putExtra("cmdCookie", productType);
		intent.putExtra("command_tag", commandTag);
		intent.putExtra("productId", productId);
		intent.putExtra("orderNumberErrCode", orderNumberErrCode);
		intent.putExtra("coupon", coupon);
		broadcast(intent);
	}

	@Override
	public void OnGetNewProductReceiptResponse(long cmdCookie, int commandTag, int errCode, String productId,
			String dataString) {
		if (errCode != 0) {
			broadcast(new Intent("notifyActivityRegisterFailed"));
			return;
		}
		Bundle b = new Bundle();
		b.putString("dataString", dataString);
		b.putString("productId", productId);
		forward(21000, 101, b, null);
	}

	@Override
	public void OnAlixpayPurchaseResultResponse(int productType, int commandTag, int errCode, String tradeNo) {
		Intent alipay = new Intent("ws.cysano.im.model.constant.WAIT_ALIPAY");
		alipay.putExtra("errCode", errCode);
		alipay.putExtra("command_tag", commandTag);
		broadcast(alipay);
		Intent premium = new Intent("ws.cysano.im.model.constant.WAIT_PREMIUM");
		premium.putExtra("errCode", errCode);
		broadcast(premium);
	}
}
