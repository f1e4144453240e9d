package ws.cysano.im.JucoreAdp.ClientInst;

import java.util.Vector;

import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DownloadFriendListResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.FriendPresence;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.QuerySystemContactsResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserPresenceChangedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;

/**
 * What the core's client reports back: the answer to each request of IClientInstance (with the
 * cookie and tag it was sent with; errCode 0 means success) and what the server pushes. The core
 * calls these on its own thread.
 */
public interface IClientInstCallback {
	void OnClientConnected(ClientConnectedIndication indication);

	/** A connection that failed: -1 and -2 no server reachable, -99 the server dropped it. */
	void OnPingResponse(int errorCode);

	void OnConnectTimeout();

	/** The server's verdict on this build: 1 an upgrade is required, 2 the version is too low. */
	void OnClientVersionIndication(int status);

	void OnResponseTimeout(long cmdCookie, int commandTag);

	void OnRegisterResponse(long cmdCookie, int commandTag, int errCode, String errReason, int returnedActiveCode);

	void OnActivationResponse(long cmdCookie, int commandTag, int errCode, String errReason, long userId,
			long publicUserId, boolean hasRegist);

	void OnActivationPasswordResponse(long cmdCookie, int commandTag, int errCode, String errReason, long userId,
			long publicUserId, int remainNum);

	void OnCheckActivaterUserResponse(long cmdCookie, int commandTag, int errCode, String errReason, long userId);

	void OnDeActiveResponse(long cmdCookie, int commandTag, int errCode, int restDeviceCount);

	void OnLoginResponse(long cmdCookie, int commandTag, int errCode, String errReason, LoginResponse response);

	void OnUnregisterPrimaryPhoneNumberResponse(long cmdCookie, int commandTag, int errCode);

	void OnLinkEmailAccountResponse(long cmdCookie, int commandTag, int errCode, String errReason);

	void OnUnregisterEmailResponse(long cmdCookie, int commandTag, int errCode, String errReason);

	void OnQueryBindedEmailResponse(long cmdCookie, int commandTag, int errCode, String email);

	/** The server saw the link in the confirmation email followed. */
	void OnEmailConfirmed(String email);

	void OnCommonRestCallResponse(long cmdCookie, int commandTag, String responseResult, int errCode);

	void OnSearchUserResponse(long cmdCookie, long commandTag, int errCode, String errReason, UserProfileInfo found);

	void OnDownloadProfileResponse(long cmdCookie, int commandTag, int errCode, UserProfileInfo profile);

	void OnDownloadHeadImgResponse(long cmdCookie, int commandTag, int errCode, long userId, byte[] image);

	void OnUpdateMyProfileResponse(long cmdCookie, int commandTag, UpdateProfileResponse response);

	void OnUpdateMyHeadImgResponse(long cmdCookie, int commandTag, UpdateProfileResponse response);

	void OnDeleteMyHeadImgResponse(long cmdCookie, int commandTag, int errCode);

	void OnDownloadFriendListResponse(long cmdCookie, int commandTag, int errCode,
			DownloadFriendListResponse response);

	void OnDeleteFriendsResponse(long cmdCookie, int commandTag, int errCode, long[] userIds);

	void OnQueryFriendsPresenceResponse(long cmdCookie, int commandTag, Vector<FriendPresence> presences);

	void OnUserPresenceChanged(UserPresenceChangedIndication indication);

	void OnQuerySystemContactsResponse(long cmdCookie, int commandTag, int errCode,
			QuerySystemContactsResponse response);

	void OnAddGroupResponse(long cmdCookie, int commandTag, int errCode, long groupId);

	void OnDownloadGroupResponse(long cmdCookie, int commandTag, int errCode, long groupId, String groupName,
			long creatorId, long updateTime, Vector<GroupContact> members);

	void OnUpdateGroupUsersResponse(long cmdCookie, int commandTag, int errCode, long groupId);

	void OnUpdateGroupNameResponse(long cmdCookie, int commandTag, int errCode, long groupId);

	void OnUpdateGroupHeadImgResponse(long cmdCookie, int commandTag, UpdateProfileResponse response);

	void OnQuitGroupResponse(long cmdCookie, int commandTag, int errCode, long groupId);

	void OnDeleteGroupResponse(long cmdCookie, int commandTag, int errCode, long groupId);

	void OnPurchaseByBrainTreeResponse(int productType, int commandTag, int errCode, String errReason,
			String productId, int orderNumberErrCode, String coupon);

	/** An order for an outside payment: dataString carries the order (Base64), out_trade_no in it. */
	void OnGetNewProductReceiptResponse(long cmdCookie, int commandTag, int errCode, String productId,
			String dataString);

	void OnAlixpayPurchaseResultResponse(int productType, int commandTag, int errCode, String tradeNo);
}
