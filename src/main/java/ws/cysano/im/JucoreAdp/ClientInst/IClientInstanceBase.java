package ws.cysano.im.JucoreAdp.ClientInst;

import java.util.Vector;

import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivatePaswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivationCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.AddGroupCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.RegisterCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SystemContactElement;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserItem;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;

/**
 * The account, friend and group requests of the core's client. Each request is answered later
 * through the registered IClientInstCallback with the cookie and tag it was sent with.
 */
public interface IClientInstanceBase {
	void Register(long cmdCookie, int commandTag, RegisterCmd cmd);

	void RegisterDevice(long cmdCookie, int commandTag, RegisterCmd cmd);

	void RegisterPrimaryPhoneNumberWithDevice(long cmdCookie, int commandTag, String wholePhoneNum, int countryCode,
			int areaCode, int reaskActiveCode);

	void Activation(long cmdCookie, int commandTag, ActivationCmd cmd);

	void ActivationDevice(long cmdCookie, int commandTag, ActivationCmd cmd);

	void ActivatePrimaryPhoneNumberWithDevice(long cmdCookie, int commandTag, int confirmCode, String wholePhoneNum,
			int countryCode, int areaCode);

	void ActivationPassword(long cmdCookie, int commandTag, ActivatePaswordCmd cmd);

	void CheckActivaterUser(long cmdCookie, int commandTag, int activeMethod, int countryCode, String deviceId,
			String appId, String account);

	void DeActive(long cmdCookie, int commandTag, int reason);

	void Login(long cmdCookie, int commandTag, LoginCmd cmd);

	void UnregisterPrimaryPhoneNumber(long cmdCookie, int commandTag);

	void SendEmail(long cmdCookie, int commandTag, String to, String subject, String body, String attachment,
			String cc, String bcc);

	void LinkEmailAccount(long cmdCookie, int commandTag, String email, String pinCode, int countryCode, int isChina);

	void UnregisterEmail(long cmdCookie, int commandTag, String email);

	void QueryBindedEmail(long cmdCookie, int commandTag);

	void SearchUser(long cmdCookie, long commandTag, int idType, String id);

	void BlockSearchMe(long cmdCookie, int commandTag, boolean block);

	void SetPresence(int presence, String presenceMessage);

	void DownloadFriendList(long cmdCookie, int commandTag, boolean all);

	void AddToFriendList(long cmdCookie, int commandTag, Vector<UserItem> users);

	void DeleteFriends(long cmdCookie, int commandTag, long[] userIds, int count);

	void QueryFriendsPresence(long cmdCookie, int commandTag, long[] userIds, int count);

	void QuerySystemContacts(long cmdCookie, int commandTag, Vector<SystemContactElement> contacts);

	void DownloadProfile(long cmdCookie, int commandTag, long userId);

	void DownloadHeadImg(long cmdCookie, int commandTag, long userId);

	void UpdateMyProfile(long cmdCookie, int commandTag, UserProfileInfo profile);

	void UpdateMyHeadImg(long cmdCookie, int commandTag, String imageBase64);

	void DeleteMyHeadImg(long cmdCookie, int commandTag);

	void UpdateMyPublicKey(long cmdCookie, int commandTag, String publicKey);

	void AddGroup(long cmdCookie, int commandTag, AddGroupCmd cmd);

	void DownloadGroup(long cmdCookie, int commandTag, long groupId);

	void UpdateGroupName(long cmdCookie, int commandTag, long groupId, String name);

	void UpdateGroupHeadImg(long cmdCookie, int commandTag, String imageBase64, long groupId);

	void UpdateGroupUsers(long cmdCookie, int commandTag, long groupId, Vector<GroupContact> usersToAdd,
			long[] userIdsToRemove, int removeCount);

	void QuitGroup(long cmdCookie, int commandTag, long groupId);

	void DeleteGroup(long cmdCookie, int commandTag, long groupId);
}
