package ws.cysano.im.JucoreAdp.stub;

import android.util.Base64;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.function.Consumer;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.TimeoutManager;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivatePaswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ActivationCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.AddGroupCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.AppVersion;
import ws.cysano.im.JucoreAdp.Types.DataStructs.BrainTreePurchaseParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ChangeSuperPasswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ClientConnectedIndication;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DownloadFriendListResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Friend;
import ws.cysano.im.JucoreAdp.Types.DataStructs.FriendPresence;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.LoginResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.JucoreAdp.Types.DataStructs.QuerySystemContactsResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.RegisterCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ResetSuperPasswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SetupSuperPasswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SystemContactElemementResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SystemContactElement;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UpdateProfileResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserItem;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;

/**
 * Stands in for the native core's client (accounts, friends, groups, super password, REST
 * commands, purchases): each request is put to CoreServer and answered later, on the core's
 * thread, through the client callback in effect. Purchases answer unpaid unless a test set them
 * paid on the server.
 */
public class StubClient implements IClientInstance {
	static final int ERR_NOT_SIGNED_IN = 60101;
	static final int ERR_EMAIL_TAKEN = 60108;
	/** The e-mail a super password set-up links belongs to another account. */
	static final int ERR_EMAIL_IN_USE = 80301;
	static final int ERR_WRONG_CODE = 60201;
	static final int ERR_WRONG_PASSWORD = 60213;
	static final int ERR_EMAIL_NOT_YOURS = 60320;
	static final int ERR_NOT_FOUND = 60401;
	static final int ERR_NOT_ALLOWED = 60503;
	static final int ERR_UNPAID = 402;
	/** A card payment refused: the code the card screens show as "The payment failed." (showPayFailDialog). */
	static final int ERR_CARD_REFUSED = 1;
	static final int ERR_WRONG_ANSWERS = 80851;
	static final int ERR_WRONG_SUPER_PASSWORD = 80853;
	static final int ERR_EMAIL_NOT_BOUND = 80854;
	static final int ERR_NO_SUPER_PASSWORD = 80855;
	static final int ERR_NO_QUESTIONS = 80857;
	static final int ERR_LOCKED_CHANGE = 80865;
	static final int ERR_LOCKED = 80866;
	/** The version of this stand-in, as the core reports it. */
	static final long CORE_VERSION = 3000000L;

	private final CoreServer s = CoreServer.get();
	private boolean created;
	private String loginToken = "";
	private String pushToken;
	private int nextTradeNo = 1;
	private AppVersion version;

	private static IClientInstCallback callback() {
		return Jucore.getInstance().getInstCallback();
	}

	/** The answer to a request, later; unanswered requests are left for TimeoutManager. */
	private void answer(long cookie, int tag, Consumer<IClientInstCallback> a) {
		TimeoutManager.addRequest(cookie, tag);
		s.post(() -> {
			TimeoutManager.removeRequest(cookie, tag);
			IClientInstCallback c = callback();
			if (c != null) {
				a.accept(c);
			}
		});
	}

	private void rest(long cookie, int tag, String json) {
		answer(cookie, tag, c -> c.OnCommonRestCallResponse(cookie, tag, json, 0));
	}

	private static String ok(String more) {
		return "{\"Result\":1" + (more == null ? "" : "," + more) + "}";
	}

	private static String fail(int errCode, String reason) {
		return "{\"Result\":0,\"ErrCode\":" + errCode + ",\"Reason\":\"" + reason + "\"}";
	}

	private static String quote(String v) {
		return v == null ? "\"\"" : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static UserProfileInfo copy(UserProfileInfo p) {
		UserProfileInfo c = new UserProfileInfo();
		c.userID = p.userID;
		c.publicUserId = p.publicUserId;
		c.fullName = p.fullName;
		c.enum_gender_type = p.enum_gender_type;
		c.birthday = p.birthday;
		c.phone = p.phone;
		c.email = p.email;
		c.school = p.school;
		c.company = p.company;
		c.address_country = p.address_country;
		c.address_state = p.address_state;
		c.address_city = p.address_city;
		c.aboutme = p.aboutme;
		c.profileVersionCode = p.profileVersionCode;
		return c;
	}

	// --- life cycle and connection

	@Override
	public int CreateClientInstance(String dataPath, boolean enableLog, String logFile, AppVersion version) {
		s.activation = dataPath == null ? null : new File(dataPath, "activation");
		if (created) {
			return 1;
		}
		created = true;
		this.version = version;
		return 0;
	}

	@Override
	public void DestroyClientInstance() {
		created = false;
		s.connected = false;
		s.loggedIn = false;
	}

	@Override
	public PingRespond Ping(int timeoutMs) {
		PingRespond r = new PingRespond();
		if (s.isReachable()) {
			r.errorCode = 0;
			r.bestServerPing = "server.stand-in";
			r.nPort = 443;
		} else {
			r.errorCode = -1;
		}
		return r;
	}

	/** Connects, then gives the server's verdict on this app's version if it is too old. */
	@Override
	public void Connect(String server, int port) {
		if (!s.isReachable()) {
			s.postLocal(() -> {
				if (callback() != null) {
					callback().OnConnectTimeout();
				}
			});
			return;
		}
		s.post(() -> {
			s.connected = true;
			Jucore.getInstance().curServer = server;
			ClientConnectedIndication ind = new ClientConnectedIndication();
			ind.result = 0;
			if (callback() != null) {
				callback().OnClientConnected(ind);
				if (tooOld()) {
					callback().OnClientVersionIndication(s.upgradeRequired ? 1 : 2);
				}
			}
			if (!s.loggedIn && s.me != null && String.valueOf(s.me.userId).equals(s.activatedUser())) {
				LoginCmd cmd = new LoginCmd();
				cmd.enum_PRESENCE = 2;
				Login(0L, 0, cmd);
			}
		});
	}

	private boolean tooOld() {
		if (version == null) {
			return false;
		}
		int[] min = s.minimumVersion;
		int[] have = { version.major, version.minor, version.build };
		for (int i = 0; i < 3; i++) {
			if (have[i] != min[i]) {
				return have[i] < min[i];
			}
		}
		return false;
	}

	@Override
	public void Disconnect() {
		s.connected = false;
		s.loggedIn = false;
	}

	/** A connection the server no longer answers is dropped and reported (-99). */
	@Override
	public void Heartbeat(boolean foreground) {
		if (s.connected && !s.isReachable()) {
			s.connected = false;
			s.loggedIn = false;
			s.postLocal(() -> {
				if (callback() != null) {
					callback().OnPingResponse(-99);
				}
			});
		}
	}

	@Override
	public void AppDidEnterBackground() {
		if (s.me != null) {
			s.me.presence = 1;
		}
	}

	@Override
	public void AppDidBecomeActive() {
		if (s.me != null) {
			s.me.presence = 2;
		}
	}

	/** A new network drops the connection; the app connects again. */
	@Override
	public void SetNetworkChange(int oldNetworkType, int newNetworkType) {
		if (oldNetworkType != newNetworkType) {
			s.connected = false;
			s.loggedIn = false;
		}
	}

	@Override
	public void RegistPushToken(long cmdCookie, int commandTag, String token, int pushProvider) {
		pushToken = token;
	}

	/** 0: a release build. */
	@Override
	public int GetBuildType() {
		return 0;
	}

	@Override
	public long GetUserID() {
		return s.me == null ? 0 : s.me.userId;
	}

	@Override
	public String GetDeviceID(String salt, int type) {
		return StubCrypto.md5(s.deviceId + (salt == null ? "" : salt));
	}

	@Override
	public String CopyDeviceID() {
		return s.deviceId;
	}

	@Override
	public String GetLoginToken() {
		return loginToken;
	}

	@Override
	public long GetClientCoreVersion() {
		return CORE_VERSION;
	}

	@Override
	public String MD5Digest(String text) {
		return text == null ? "" : StubCrypto.md5(text);
	}

	@Override
	public String Encrypt(String text) {
		if (text == null) {
			return "";
		}
		byte[] enc = StubCrypto.aes(javax.crypto.Cipher.ENCRYPT_MODE, text.getBytes(), s.deviceId.getBytes());
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	@Override
	public boolean WriteIntValueToFileAtPos(int value, int pos, String filePath) {
		try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
			file.seek(pos);
			file.writeInt(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// --- registration and activation

	@Override
	public void Register(long cmdCookie, int commandTag, RegisterCmd cmd) {
		RegisterPrimaryPhoneNumberWithDevice(cmdCookie, commandTag, cmd.wholephoneNum, cmd.countryCode, cmd.areaCode,
				cmd.reaskActiveCode);
	}

	/** A device with no phone number gets its activation code back at once. */
	@Override
	public void RegisterDevice(long cmdCookie, int commandTag, RegisterCmd cmd) {
		String key = cmd.wholephoneNum == null || cmd.wholephoneNum.isEmpty() ? s.deviceId : cmd.wholephoneNum;
		int code = s.newActivationCode(key);
		int returned = key.equals(s.deviceId) ? code : 0;
		answer(cmdCookie, commandTag, c -> c.OnRegisterResponse(cmdCookie, commandTag, 0, "", returned));
	}

	/** The code goes to the phone by text message (CoreServer.activationCode). */
	@Override
	public void RegisterPrimaryPhoneNumberWithDevice(long cmdCookie, int commandTag, String wholePhoneNum,
			int countryCode, int areaCode, int reaskActiveCode) {
		s.newActivationCode(wholePhoneNum);
		answer(cmdCookie, commandTag, c -> c.OnRegisterResponse(cmdCookie, commandTag, 0, "", 0));
	}

	@Override
	public void Activation(long cmdCookie, int commandTag, ActivationCmd cmd) {
		activate(cmdCookie, commandTag, null, cmd.confirmCode);
	}

	@Override
	public void ActivationDevice(long cmdCookie, int commandTag, ActivationCmd cmd) {
		activate(cmdCookie, commandTag, null, cmd.confirmCode);
	}

	@Override
	public void ActivatePrimaryPhoneNumberWithDevice(long cmdCookie, int commandTag, int confirmCode,
			String wholePhoneNum, int countryCode, int areaCode) {
		activate(cmdCookie, commandTag, wholePhoneNum, confirmCode);
	}

	/**
	 * The code must be the last one sent for the number (or this device); hasRegist: the number had an account.
	 * A phone linked while an account is signed in goes to that account.
	 */
	private void activate(long cmdCookie, int commandTag, String phone, int code) {
		String key = phone;
		if (key == null) {
			for (java.util.Map.Entry<String, Integer> e : s.activationCodes.entrySet()) {
				if (e.getValue() == code) {
					key = e.getKey();
				}
			}
		}
		if (key == null || s.activationCode(key) != code || code == 0) {
			answer(cmdCookie, commandTag, c -> c.OnActivationResponse(cmdCookie, commandTag, ERR_WRONG_CODE,
					"wrong code", 0, 0, false));
			return;
		}
		s.activationCodes.remove(key);
		String number = key.equals(s.deviceId) ? null : key;
		CoreServer.User u = number == null ? null : s.findByPhone(number);
		boolean hasRegist = u != null;
		if (phone != null && s.me != null) {
			// A signed-in account linking its phone: the number becomes the account's.
			u = s.me;
			u.phone = number;
			u.profile.phone = number;
		} else if (u == null) {
			u = s.newUser(number);
		}
		u.devices.add(s.deviceId);
		s.me = u;
		s.rememberActivation(u);
		Jucore.myUserId = u.userId;
		CoreServer.User me = u;
		answer(cmdCookie, commandTag, c -> c.OnActivationResponse(cmdCookie, commandTag, 0, "", me.userId,
				me.publicUserId, hasRegist));
	}

	/**
	 * The password is the account's, or the double MD5 of the super password (whose token is its
	 * triple MD5). Wrong passwords count down remainNum; at 0 the account locks.
	 */
	@Override
	public void ActivationPassword(long cmdCookie, int commandTag, ActivatePaswordCmd cmd) {
		CoreServer.User u = s.user(cmd.userId);
		int err;
		if (u == null) {
			err = ERR_NOT_FOUND;
		} else if (u.lockedUntil > System.currentTimeMillis()) {
			err = ERR_LOCKED;
		} else if (u.passwordMd5 != null && u.passwordMd5.equalsIgnoreCase(cmd.password) || u.superPasswordToken != null
				&& cmd.password != null && u.superPasswordToken.equalsIgnoreCase(StubCrypto.md5(cmd.password))) {
			err = 0;
			u.failedTries = 0;
			u.devices.add(s.deviceId);
			s.me = u;
			s.rememberActivation(u);
			Jucore.myUserId = u.userId;
		} else {
			err = ERR_WRONG_PASSWORD;
			if (++u.failedTries >= CoreServer.MAX_TRIES) {
				u.lockedUntil = System.currentTimeMillis() + CoreServer.LOCK_SECONDS * 1000L;
			}
		}
		int remain = u == null ? 0 : Math.max(0, CoreServer.MAX_TRIES - u.failedTries);
		long userId = err == 0 ? u.userId : 0;
		long publicUserId = err == 0 ? u.publicUserId : 0;
		answer(cmdCookie, commandTag, c -> c.OnActivationPasswordResponse(cmdCookie, commandTag, err, "", userId,
				publicUserId, remain));
	}

	/** Finds the account an email or phone number belongs to. */
	@Override
	public void CheckActivaterUser(long cmdCookie, int commandTag, int activeMethod, int countryCode, String deviceId,
			String appId, String account) {
		CoreServer.User found = s.findByPhone(account);
		if (found == null && account != null) {
			found = s.findByEmailMd5(StubCrypto.md5(account.trim().toLowerCase()));
		}
		long userId = found == null ? 0 : found.userId;
		int err = found == null ? ERR_EMAIL_NOT_BOUND : 0;
		answer(cmdCookie, commandTag, c -> c.OnCheckActivaterUserResponse(cmdCookie, commandTag, err, "", userId));
	}

	/**
	 * Unlinks this device from its account; an account left with no device is removed from the
	 * server. Answers with the devices the account had, this one included (the app's handler acts on
	 * a count above 0).
	 */
	@Override
	public void DeActive(long cmdCookie, int commandTag, int reason) {
		CoreServer.User u = s.me;
		if (u == null) {
			answer(cmdCookie, commandTag, c -> c.OnDeActiveResponse(cmdCookie, commandTag, ERR_NOT_SIGNED_IN, 0));
			return;
		}
		u.devices.remove(s.deviceId);
		s.me = null;
		s.loggedIn = false;
		s.forgetActivation();
		int had = u.devices.size() + 1;
		if (u.devices.isEmpty()) {
			s.removeUser(u.userId);
		}
		answer(cmdCookie, commandTag, c -> c.OnDeActiveResponse(cmdCookie, commandTag, 0, had));
	}

	@Override
	public void Login(long cmdCookie, int commandTag, LoginCmd cmd) {
		CoreServer.User u = s.me;
		if (u == null || !s.connected) {
			answer(cmdCookie, commandTag, c -> c.OnLoginResponse(cmdCookie, commandTag, ERR_NOT_SIGNED_IN, "not signed in",
					null));
			return;
		}
		s.loggedIn = true;
		u.presence = cmd.enum_PRESENCE;
		u.presenceMessage = cmd.presenceMessage;
		loginToken = StubCrypto.md5(u.userId + ":" + System.nanoTime());
		LoginResponse r = new LoginResponse();
		r.friendVersionCode = u.friendVersion;
		r.profileVersionCode = u.profile.profileVersionCode;
		answer(cmdCookie, commandTag, c -> c.OnLoginResponse(cmdCookie, commandTag, 0, "", r));
		// What came while the device was not connected follows the answer.
		s.handOffline(u);
		// The key the bodies of texts to the user's private numbers come under.
		s.post(() -> {
			if (Jucore.getInstance().getBriveToCallback() != null) {
				Jucore.getInstance().getBriveToCallback().SetVirtuanNumberSMSKey(s.smsKey);
			}
		});
	}

	@Override
	public void UnregisterPrimaryPhoneNumber(long cmdCookie, int commandTag) {
		CoreServer.User u = s.me;
		int err = u == null ? ERR_NOT_SIGNED_IN : 0;
		if (u != null) {
			u.phone = null;
			u.profile.phone = null;
		}
		answer(cmdCookie, commandTag, c -> c.OnUnregisterPrimaryPhoneNumberResponse(cmdCookie, commandTag, err));
	}

	@Override
	public void SendEmail(long cmdCookie, int commandTag, String to, String subject, String body, String attachment,
			String cc, String bcc) {
		synchronized (s.sentEmails) {
			s.sentEmails.add(to + "\n" + subject + "\n" + body);
		}
	}

	/** The email is linked once the user follows the link sent to it (CoreServer.confirmEmail). */
	@Override
	public void LinkEmailAccount(long cmdCookie, int commandTag, String email, String pinCode, int countryCode,
			int isChina) {
		CoreServer.User u = s.me;
		CoreServer.User owner = email == null ? null : s.findByEmailMd5(StubCrypto.md5(email));
		int err = u == null ? ERR_NOT_SIGNED_IN : owner != null && owner != u ? ERR_EMAIL_TAKEN : 0;
		if (err == 0) {
			u.pendingEmail = email;
			u.passwordMd5 = pinCode == null ? null : StubCrypto.md5(StubCrypto.md5(pinCode));
			SendEmail(cmdCookie, commandTag, email, "confirm", "follow the link to confirm " + email, null, null, null);
		}
		answer(cmdCookie, commandTag, c -> c.OnLinkEmailAccountResponse(cmdCookie, commandTag, err, ""));
	}

	@Override
	public void UnregisterEmail(long cmdCookie, int commandTag, String email) {
		CoreServer.User u = s.me;
		int err = u != null && email != null && email.equals(u.email) ? 0 : ERR_EMAIL_NOT_YOURS;
		if (err == 0) {
			u.email = null;
			u.profile.email = null;
		}
		answer(cmdCookie, commandTag, c -> c.OnUnregisterEmailResponse(cmdCookie, commandTag, err, ""));
	}

	@Override
	public void QueryBindedEmail(long cmdCookie, int commandTag) {
		CoreServer.User u = s.me;
		String email = u == null || u.email == null ? "" : u.email;
		int err = u == null ? ERR_NOT_SIGNED_IN : 0;
		answer(cmdCookie, commandTag, c -> c.OnQueryBindedEmailResponse(cmdCookie, commandTag, err, email));
	}

	// --- users and friends

	/**
	 * idType 2: the MD5 of a phone number; otherwise the public id, phone number or email. A search
	 * that finds nobody succeeds with no profile (the search screens show "no match" for that).
	 */
	@Override
	public void SearchUser(long cmdCookie, long commandTag, int idType, String id) {
		CoreServer.User found = null;
		synchronized (s) {
			for (CoreServer.User u : s.users.values()) {
				if (u == s.me || u.blockSearch || id == null) {
					continue;
				}
				boolean match = idType == 2 ? u.phone != null && StubCrypto.md5(u.phone).equalsIgnoreCase(id)
						: id.equals(String.valueOf(u.publicUserId)) || id.equals(u.phone) || id.equalsIgnoreCase(u.email);
				if (match) {
					found = u;
					break;
				}
			}
		}
		UserProfileInfo p = found == null ? null : copy(found.profile);
		answer(cmdCookie, (int) commandTag, c -> c.OnSearchUserResponse(cmdCookie, commandTag, 0, "", p));
	}

	@Override
	public void BlockSearchMe(long cmdCookie, int commandTag, boolean block) {
		if (s.me != null) {
			s.me.blockSearch = block;
		}
	}

	@Override
	public void SetPresence(int presence, String presenceMessage) {
		if (s.me != null) {
			s.me.presence = presence;
			s.me.presenceMessage = presenceMessage;
		}
	}

	@Override
	public void DownloadFriendList(long cmdCookie, int commandTag, boolean all) {
		CoreServer.User u = s.me;
		if (u == null) {
			answer(cmdCookie, commandTag, c -> c.OnDownloadFriendListResponse(cmdCookie, commandTag, ERR_NOT_SIGNED_IN,
					null));
			return;
		}
		DownloadFriendListResponse r = new DownloadFriendListResponse();
		r.frends = new Vector<Friend>();
		synchronized (s) {
			for (long id : u.friends) {
				CoreServer.User f = s.users.get(id);
				if (f != null) {
					Friend e = new Friend();
					e.userId = f.userId;
					e.publicUserID = f.publicUserId;
					e.displayName = f.profile.fullName;
					e.publicKey = f.publicKey;
					e.profileVersionCode = f.profile.profileVersionCode;
					r.frends.add(e);
				}
			}
			for (CoreServer.Group g : s.groups.values()) {
				if (g.members.contains(u.userId)) {
					Friend e = new Friend();
					e.userId = g.groupId;
					e.displayName = g.name;
					e.type = 1;
					r.frends.add(e);
				}
			}
		}
		answer(cmdCookie, commandTag, c -> c.OnDownloadFriendListResponse(cmdCookie, commandTag, 0, r));
	}

	@Override
	public void AddToFriendList(long cmdCookie, int commandTag, Vector<UserItem> users) {
		CoreServer.User u = s.me;
		if (u == null || users == null) {
			return;
		}
		for (UserItem item : users) {
			if (s.user(item.userId) != null && item.userId != u.userId) {
				u.friends.add(item.userId);
				u.friendVersion++;
			}
		}
	}

	@Override
	public void DeleteFriends(long cmdCookie, int commandTag, long[] userIds, int count) {
		CoreServer.User u = s.me;
		int err = u == null ? ERR_NOT_SIGNED_IN : 0;
		for (int i = 0; u != null && i < count && i < userIds.length; i++) {
			if (u.friends.remove(userIds[i])) {
				u.friendVersion++;
			}
		}
		answer(cmdCookie, commandTag, c -> c.OnDeleteFriendsResponse(cmdCookie, commandTag, err, userIds));
	}

	@Override
	public void QueryFriendsPresence(long cmdCookie, int commandTag, long[] userIds, int count) {
		Vector<FriendPresence> list = new Vector<FriendPresence>();
		for (int i = 0; i < count && i < userIds.length; i++) {
			CoreServer.User f = s.user(userIds[i]);
			if (f != null) {
				FriendPresence p = new FriendPresence();
				p.userId = f.userId;
				p.presenceStatus = f.presence;
				p.presenceMessage = f.presenceMessage;
				list.add(p);
			}
		}
		answer(cmdCookie, commandTag, c -> c.OnQueryFriendsPresenceResponse(cmdCookie, commandTag, list));
	}

	/** Matches the uploaded numbers (MD5 of whole numbers) to the users who have them. */
	@Override
	public void QuerySystemContacts(long cmdCookie, int commandTag, Vector<SystemContactElement> contacts) {
		QuerySystemContactsResponse r = new QuerySystemContactsResponse();
		r.queryResult = new Vector<SystemContactElemementResponse>();
		synchronized (s) {
			for (SystemContactElement e : contacts) {
				for (CoreServer.User u : s.users.values()) {
					if (u == s.me || u.phone == null || e.aPhoneNumbers == null) {
						continue;
					}
					String hash = StubCrypto.md5(u.phone);
					for (String n : e.aPhoneNumbers) {
						if (hash.equalsIgnoreCase(n) || u.phone.equals(n)) {
							SystemContactElemementResponse m = new SystemContactElemementResponse();
							m.localId = e.localId;
							m.foundUserID = u.userId;
							m.publicUserID = u.publicUserId;
							m.matchedPhoneNumber = u.phone;
							m.matchedEmail = u.email;
							r.queryResult.add(m);
						}
					}
				}
			}
		}
		answer(cmdCookie, commandTag, c -> c.OnQuerySystemContactsResponse(cmdCookie, commandTag, 0, r));
	}

	@Override
	public void DownloadProfile(long cmdCookie, int commandTag, long userId) {
		CoreServer.User u = s.user(userId);
		UserProfileInfo p = u == null ? null : copy(u.profile);
		int err = u == null ? ERR_NOT_FOUND : 0;
		answer(cmdCookie, commandTag, c -> c.OnDownloadProfileResponse(cmdCookie, commandTag, err, p));
	}

	/** A user's or a group's head image. */
	@Override
	public void DownloadHeadImg(long cmdCookie, int commandTag, long userId) {
		CoreServer.User u = s.user(userId);
		CoreServer.Group g;
		synchronized (s) {
			g = s.groups.get(userId);
		}
		byte[] image = u != null ? u.headImage : g != null ? g.headImage : null;
		int err = image == null ? ERR_NOT_FOUND : 0;
		answer(cmdCookie, commandTag, c -> c.OnDownloadHeadImgResponse(cmdCookie, commandTag, err, userId, image));
	}

	private UpdateProfileResponse updated(int errCode, int version) {
		UpdateProfileResponse r = new UpdateProfileResponse();
		r.errCode = errCode;
		r.LatestProfileVerCode = version;
		return r;
	}

	/** The profile's version: the low 16 bits count head images, the high ones the rest. */
	@Override
	public void UpdateMyProfile(long cmdCookie, int commandTag, UserProfileInfo profile) {
		CoreServer.User u = s.me;
		if (u == null || profile == null) {
			answer(cmdCookie, commandTag, c -> c.OnUpdateMyProfileResponse(cmdCookie, commandTag,
					updated(ERR_NOT_SIGNED_IN, 0)));
			return;
		}
		int version = u.profile.profileVersionCode + 0x10000;
		u.profile = copy(profile);
		u.profile.userID = u.userId;
		u.profile.publicUserId = u.publicUserId;
		u.profile.profileVersionCode = version;
		answer(cmdCookie, commandTag, c -> c.OnUpdateMyProfileResponse(cmdCookie, commandTag, updated(0, version)));
	}

	@Override
	public void UpdateMyHeadImg(long cmdCookie, int commandTag, String imageBase64) {
		CoreServer.User u = s.me;
		byte[] image = imageBase64 == null ? null : Base64.decode(imageBase64, Base64.DEFAULT);
		if (u == null || image == null) {
			answer(cmdCookie, commandTag, c -> c.OnUpdateMyHeadImgResponse(cmdCookie, commandTag,
					updated(ERR_NOT_SIGNED_IN, 0)));
			return;
		}
		u.headImage = image;
		int version = ++u.profile.profileVersionCode;
		answer(cmdCookie, commandTag, c -> c.OnUpdateMyHeadImgResponse(cmdCookie, commandTag, updated(0, version)));
	}

	@Override
	public void DeleteMyHeadImg(long cmdCookie, int commandTag) {
		CoreServer.User u = s.me;
		int err = u == null ? ERR_NOT_SIGNED_IN : 0;
		if (u != null) {
			u.headImage = null;
			u.profile.profileVersionCode++;
		}
		answer(cmdCookie, commandTag, c -> c.OnDeleteMyHeadImgResponse(cmdCookie, commandTag, err));
	}

	@Override
	public void UpdateMyPublicKey(long cmdCookie, int commandTag, String publicKey) {
		if (s.me != null) {
			s.me.publicKey = publicKey;
		}
	}

	// --- groups

	@Override
	public void AddGroup(long cmdCookie, int commandTag, AddGroupCmd cmd) {
		CoreServer.User u = s.me;
		if (u == null) {
			answer(cmdCookie, commandTag, c -> c.OnAddGroupResponse(cmdCookie, commandTag, ERR_NOT_SIGNED_IN, 0));
			return;
		}
		CoreServer.Group g = s.newGroup(cmd.groupName, u.userId);
		if (cmd.userToAdd != null) {
			for (GroupContact gc : cmd.userToAdd) {
				if (s.user(gc.userID) != null) {
					g.members.add(gc.userID);
				}
			}
		}
		u.friendVersion++;
		answer(cmdCookie, commandTag, c -> c.OnAddGroupResponse(cmdCookie, commandTag, 0, g.groupId));
	}

	private CoreServer.Group group(long groupId) {
		synchronized (s) {
			return s.groups.get(groupId);
		}
	}

	@Override
	public void DownloadGroup(long cmdCookie, int commandTag, long groupId) {
		CoreServer.Group g = group(groupId);
		if (g == null) {
			answer(cmdCookie, commandTag, c -> c.OnDownloadGroupResponse(cmdCookie, commandTag, ERR_NOT_FOUND, groupId,
					null, 0, 0, null));
			return;
		}
		Vector<GroupContact> members = new Vector<GroupContact>();
		for (long id : g.members) {
			CoreServer.User m = s.user(id);
			if (m != null) {
				members.add(CoreServer.contactOf(m));
			}
		}
		answer(cmdCookie, commandTag, c -> c.OnDownloadGroupResponse(cmdCookie, commandTag, 0, groupId, g.name,
				g.creatorId, g.updateTime, members));
	}

	/** 0 when this device's user may change the group (only its creator may). */
	private int mayChange(CoreServer.Group g) {
		if (s.me == null) {
			return ERR_NOT_SIGNED_IN;
		}
		if (g == null) {
			return ERR_NOT_FOUND;
		}
		return g.creatorId == s.me.userId ? 0 : ERR_NOT_ALLOWED;
	}

	@Override
	public void UpdateGroupName(long cmdCookie, int commandTag, long groupId, String name) {
		CoreServer.Group g = group(groupId);
		int err = mayChange(g);
		if (err == 0) {
			g.name = name;
			g.updateTime = System.currentTimeMillis();
		}
		answer(cmdCookie, commandTag, c -> c.OnUpdateGroupNameResponse(cmdCookie, commandTag, err, groupId));
	}

	@Override
	public void UpdateGroupHeadImg(long cmdCookie, int commandTag, String imageBase64, long groupId) {
		CoreServer.Group g = group(groupId);
		int err = mayChange(g);
		if (err == 0) {
			g.headImage = Base64.decode(imageBase64, Base64.DEFAULT);
			g.updateTime = System.currentTimeMillis();
		}
		answer(cmdCookie, commandTag, c -> c.OnUpdateGroupHeadImgResponse(cmdCookie, commandTag, updated(err, 0)));
	}

	@Override
	public void UpdateGroupUsers(long cmdCookie, int commandTag, long groupId, Vector<GroupContact> usersToAdd,
			long[] userIdsToRemove, int removeCount) {
		CoreServer.Group g = group(groupId);
		int err = mayChange(g);
		if (err == 0) {
			for (GroupContact gc : usersToAdd) {
				if (s.user(gc.userID) != null) {
					g.members.add(gc.userID);
				}
			}
			for (int i = 0; i < removeCount && i < userIdsToRemove.length; i++) {
				if (userIdsToRemove[i] != g.creatorId) {
					g.members.remove(userIdsToRemove[i]);
				}
			}
			g.updateTime = System.currentTimeMillis();
		}
		answer(cmdCookie, commandTag, c -> c.OnUpdateGroupUsersResponse(cmdCookie, commandTag, err, groupId));
	}

	@Override
	public void QuitGroup(long cmdCookie, int commandTag, long groupId) {
		CoreServer.Group g = group(groupId);
		int err = s.me == null ? ERR_NOT_SIGNED_IN : g == null || !g.members.contains(s.me.userId) ? ERR_NOT_FOUND : 0;
		if (err == 0) {
			g.members.remove(s.me.userId);
		}
		answer(cmdCookie, commandTag, c -> c.OnQuitGroupResponse(cmdCookie, commandTag, err, groupId));
	}

	@Override
	public void DeleteGroup(long cmdCookie, int commandTag, long groupId) {
		int err = mayChange(group(groupId));
		if (err == 0) {
			synchronized (s) {
				s.groups.remove(groupId);
			}
		}
		answer(cmdCookie, commandTag, c -> c.OnDeleteGroupResponse(cmdCookie, commandTag, err, groupId));
	}

	// --- REST commands: the super password, cloud space and the rest

	@Override
	public void CommonRestCall(long cmdCookie, int commandTag, String args, String path, long userId) {
		rest(cmdCookie, commandTag, StubRest.answer(s, commandTag, args, path));
	}

	/** The account password or the super password, for the account the email belongs to. */
	@Override
	public void VeryfyEmailAccount(long cmdCookie, int commandTag, String emailMd5, String passwordMd5, long userId) {
		CoreServer.User u = s.findByEmailMd5(emailMd5);
		String json;
		if (u == null) {
			json = fail(ERR_EMAIL_NOT_BOUND, "email not bound");
		} else {
			json = checkPassword(u, passwordMd5, ERR_LOCKED);
			if (json == null) {
				json = ok("\"UserId\":" + u.userId + ",\"SecureCookie\":" + quote(u.secureCookie) + ",\"SpaceUrl\":"
						+ quote(u.spaceUrl));
			}
		}
		rest(cmdCookie, commandTag, json);
	}

	/** Null when the password is right; otherwise the refusal, counting tries and locking at the last. */
	private static String checkPassword(CoreServer.User u, String passwordMd5, int lockedCode) {
		long now = System.currentTimeMillis();
		if (u.lockedUntil > now) {
			return "{\"Result\":0,\"ErrCode\":" + lockedCode + ",\"LeftLockTime\":" + (u.lockedUntil - now) / 1000 + "}";
		}
		if (passwordMd5 != null && (passwordMd5.equalsIgnoreCase(u.passwordMd5)
				|| passwordMd5.equalsIgnoreCase(u.superPasswordToken))) {
			u.failedTries = 0;
			return null;
		}
		if (++u.failedTries >= CoreServer.MAX_TRIES) {
			u.lockedUntil = now + CoreServer.LOCK_SECONDS * 1000L;
			return "{\"Result\":0,\"ErrCode\":" + lockedCode + ",\"LeftLockTime\":" + CoreServer.LOCK_SECONDS + "}";
		}
		return "{\"Result\":0,\"ErrCode\":" + ERR_WRONG_SUPER_PASSWORD + ",\"LeftTryTimes\":"
				+ (CoreServer.MAX_TRIES - u.failedTries) + "}";
	}

	@Override
	public void SetupSuperPassword(long cmdCookie, int commandTag, SetupSuperPasswordCmd cmd, long userId) {
		CoreServer.User u = s.me;
		if (u == null) {
			rest(cmdCookie, commandTag, fail(ERR_NOT_SIGNED_IN, "not signed in"));
			return;
		}
		// The e-mail the command links (its json's "Email"): refused if another account has it.
		String email = null;
		try {
			email = cmd.json == null ? null : new org.json.JSONObject(java.net.URLDecoder.decode(cmd.json, "utf-8")).optString("Email", null);
		} catch (Exception e) {
			email = null;
		}
		CoreServer.User owner = email == null ? null : s.findByEmailMd5(StubCrypto.md5(email));
		if (owner != null && owner != u) {
			rest(cmdCookie, commandTag, fail(ERR_EMAIL_IN_USE, "email in use"));
			return;
		}
		if (email != null && !email.equals(u.email)) {
			u.pendingEmail = email;
		}
		u.superPasswordToken = cmd.passwordToken;
		u.secureQAs = cmd.secureQAs;
		u.gpsHint = cmd.gpsHint;
		u.latitude = cmd.latitude;
		u.longitude = cmd.longitude;
		u.secureCookie = cmd.secureCookie;
		rest(cmdCookie, commandTag, ok(null));
	}

	@Override
	public void CancelSetupSuperPassword(long cmdCookie, int commandTag, String deviceId, long userId) {
		CoreServer.User u = s.me;
		if (u != null) {
			u.superPasswordToken = null;
			u.secureQAs = null;
		}
		rest(cmdCookie, commandTag, u == null ? fail(ERR_NOT_SIGNED_IN, "not signed in") : ok(null));
	}

	@Override
	public void CheckSuperPasswordSetup(long cmdCookie, int commandTag, String token, String deviceId, long userId) {
		CoreServer.User u = s.me;
		// The setup is complete once the e-mail sent for it is confirmed (CoreServer.confirmEmail).
		rest(cmdCookie, commandTag, u != null && u.superPasswordToken != null && u.pendingEmail == null ? ok(null)
				: fail(ERR_NO_SUPER_PASSWORD, "no super password"));
	}

	@Override
	public void ChangeSuperPassword(long cmdCookie, int commandTag, ChangeSuperPasswordCmd cmd, long userId) {
		CoreServer.User u = s.me;
		if (u == null) {
			rest(cmdCookie, commandTag, fail(ERR_NOT_SIGNED_IN, "not signed in"));
			return;
		}
		String refused = checkPassword(u, cmd.oldPasswordToken, ERR_LOCKED_CHANGE);
		if (refused == null) {
			u.superPasswordToken = cmd.passwordToken;
			// A change with no question, place or hint (a login password change) keeps the account's own.
			if (cmd.secureQAs != null || cmd.gpsHint != null || cmd.latitude != null) {
				u.secureQAs = cmd.secureQAs;
				u.gpsHint = cmd.gpsHint;
				u.latitude = cmd.latitude;
				u.longitude = cmd.longitude;
			}
			u.secureCookie = cmd.secureCookie;
		}
		rest(cmdCookie, commandTag, refused == null ? ok(null) : refused);
	}

	/** The secure information is given for the right secret answers. */
	@Override
	public void GetSuperPasswordSecureInfo(long cmdCookie, int commandTag, String emailMd5, String latitude,
			String longitude, String secureQAs, long userId) {
		CoreServer.User u = s.findByEmailMd5(emailMd5);
		String json;
		if (u == null) {
			json = fail(ERR_EMAIL_NOT_BOUND, "email not bound");
		} else if (u.secureQAs == null || !u.secureQAs.equals(secureQAs)) {
			u.failedTries++;
			json = "{\"Result\":0,\"ErrCode\":" + ERR_WRONG_ANSWERS + ",\"LeftTryTimes\":"
					+ Math.max(0, CoreServer.MAX_TRIES - u.failedTries) + "}";
		} else {
			json = ok("\"UserId\":" + u.userId + ",\"SecureCookie\":" + quote(u.secureCookie) + ",\"SpaceUrl\":"
					+ quote(u.spaceUrl) + ",\"GpsHint\":" + quote(u.gpsHint) + ",\"Lat\":" + toInt(u.latitude) + ",\"Lng\":"
					+ toInt(u.longitude));
		}
		rest(cmdCookie, commandTag, json);
	}

	private static int toInt(String v) {
		try {
			return (int) Double.parseDouble(v);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public void ResetSuperPassword(long cmdCookie, int commandTag, ResetSuperPasswordCmd cmd, long userId) {
		CoreServer.User u = s.user(cmd.userId);
		if (u == null) {
			u = s.me;
		}
		if (u == null) {
			rest(cmdCookie, commandTag, fail(ERR_NOT_FOUND, "no account"));
			return;
		}
		u.superPasswordToken = cmd.passwordToken;
		// The reset screen sends its answers URL-encoded (a request's field): kept as the server reads them.
		try {
			u.secureQAs = java.net.URLDecoder.decode(cmd.secureQAs, "utf-8");
		} catch (java.io.UnsupportedEncodingException e) {
			u.secureQAs = cmd.secureQAs;
		}
		u.gpsHint = cmd.gpsHint;
		u.latitude = cmd.latitude;
		u.longitude = cmd.longitude;
		u.secureCookie = cmd.secureCookie;
		u.failedTries = 0;
		u.lockedUntil = 0;
		rest(cmdCookie, commandTag, ok(null));
	}

	/** The questions of the secret answers kept ("q" of each in the stored JSON). */
	@Override
	public void getSecretQuestions(long cmdCookie, int commandTag, String emailMd5, long userId) {
		CoreServer.User u = s.findByEmailMd5(emailMd5);
		if (u == null) {
			rest(cmdCookie, commandTag, fail(ERR_EMAIL_NOT_BOUND, "email not bound"));
			return;
		}
		if (u.secureQAs == null) {
			rest(cmdCookie, commandTag, fail(ERR_NO_QUESTIONS, "no questions kept"));
			return;
		}
		StringBuilder qs = new StringBuilder();
		try {
			org.json.JSONArray list = new org.json.JSONArray(java.net.URLDecoder.decode(u.secureQAs, "utf-8"));
			for (int i = 0; i < list.length(); i++) {
				qs.append(i == 0 ? "" : ",").append(quote(list.getJSONObject(i).optString("q")));
			}
		} catch (Exception e) {
			qs.setLength(0);
		}
		rest(cmdCookie, commandTag, ok("\"Questions\":[" + qs + "],\"GpsHint\":" + quote(u.gpsHint)));
	}

	@Override
	public void checkEmailConfirmed(long cmdCookie, int commandTag, String deviceId, long userId) {
		CoreServer.User u = s.me;
		rest(cmdCookie, commandTag, u != null && u.email != null ? ok(null)
				: fail(ERR_EMAIL_NOT_BOUND, "not confirmed"));
	}

	@Override
	public void isSecurePasswordSetted(long cmdCookie, int commandTag, String deviceId, long userId) {
		CoreServer.User u = s.user(userId);
		if (u == null) {
			u = s.me;
		}
		rest(cmdCookie, commandTag, u != null && u.superPasswordToken != null ? ok(null)
				: fail(ERR_NO_SUPER_PASSWORD, "no super password"));
	}

	/**
	 * The location must be the one kept with the super password, to the degree. An account kept
	 * with no place (cell 0/0, which no fix gives: what the e-mail step's super password setup sends
	 * when no place screen has found the device) has no fence, and any place passes.
	 */
	@Override
	public void checkLocation(long cmdCookie, int commandTag, String emailMd5, String latitude, String longitude,
			long userId) {
		CoreServer.User u = s.findByEmailMd5(emailMd5);
		boolean noPlace = u != null && toInt(u.latitude) == 0 && toInt(u.longitude) == 0;
		boolean match = u != null && (noPlace
				|| toInt(latitude) == toInt(u.latitude) && toInt(longitude) == toInt(u.longitude));
		rest(cmdCookie, commandTag, match ? ok(null) : fail(ERR_WRONG_ANSWERS, "location differs"));
	}

	/** The account's space is the url the phone backs up to (the fifth argument; the first is an md5). */
	@Override
	public void setSpaceUrl(long cmdCookie, int commandTag, String spaceUrl, String spaceName, String keyName,
			long userId) {
		CoreServer.User u = s.me;
		if (u != null) {
			u.spaceUrl = keyName;
		}
		rest(cmdCookie, commandTag, u == null ? fail(ERR_NOT_SIGNED_IN, "not signed in") : ok(null));
	}

	@Override
	public void getSpaceUrl(long cmdCookie, int commandTag, String emailMd5, String loginMd5, long userId) {
		CoreServer.User u = s.findByEmailMd5(emailMd5);
		rest(cmdCookie, commandTag, u == null ? fail(ERR_EMAIL_NOT_BOUND, "email not bound")
				: ok("\"SpaceUrl\":" + quote(u.spaceUrl) + (u.secureCookie == null ? "" : ",\"SecureCookie\":" + quote(u.secureCookie))));
	}

	@Override
	public void setSecureCookie(long cmdCookie, int commandTag, String pathMd5, String keyMd5, String cookie,
			long userId) {
		CoreServer.User u = s.me;
		if (u != null) {
			u.secureCookie = cookie;
		}
		rest(cmdCookie, commandTag, u == null ? fail(ERR_NOT_SIGNED_IN, "not signed in") : ok(null));
	}

	// --- plans and purchases

	/** The gift plan's minutes and texts join the old plan, which the answer lists. */
	@Override
	public void ExtendCallPlan(long cmdCookie, int commandTag, long oldPlanId, long giftPlanId) {
		rest(cmdCookie, commandTag, StubRest.extendPlan(s, oldPlanId, giftPlanId));
	}

	@Override
	public void QueryFriendProductPurchased(long cmdCookie, int commandTag, long time, long userId,
			String productIds) {
		rest(cmdCookie, commandTag, StubRest.products(s.user(userId), productIds));
	}

	/**
	 * A paid card purchase grants the plan and does what its action asks; the order's error goes
	 * back. An unpaid one is a refused card.
	 */
	@Override
	public void PurchaseByBrainTree(int productType, int commandTag, BrainTreePurchaseParam param) {
		boolean paid = s.purchasesPaid() && s.me != null;
		int orderErr = paid ? fulfil(param) : ERR_CARD_REFUSED;
		int err = paid ? 0 : ERR_CARD_REFUSED;
		answer(productType, commandTag, c -> c.OnPurchaseByBrainTreeResponse(productType, commandTag, err,
				paid ? "" : "unpaid", param.productId, orderErr, ""));
	}

	/**
	 * The action as the app's TelviVexUtils builds it: none, the plan is the buyer's; type 1, the
	 * plan is for a private number (StubBriveTo.putOnPlan); type 2, a gift to the account receiverId.
	 */
	private int fulfil(BrainTreePurchaseParam param) {
		org.json.JSONObject action = null;
		try {
			action = new org.json.JSONObject(param.action);
		} catch (org.json.JSONException | NullPointerException e) {
			// no action: a plan for the buyer
		}
		org.json.JSONObject args = action == null ? null : action.optJSONObject("args");
		if (args == null) {
			StubRest.grant(s.me, param.productId);
			return 0;
		}
		if (action.optInt("type") == 2) {
			CoreServer.User to = s.user(args.optLong("receiverId"));
			if (to == null) {
				return ERR_NOT_FOUND;
			}
			StubRest.gift(s.me, to, param.productId);
			return 0;
		}
		StubBriveTo numbers = (StubBriveTo) Jucore.getInstance().getBriveToInst();
		return numbers.putOnPlan(args, StubRest.grant(s.me, param.productId));
	}

	/** An order for an outside payment, to be paid there; it carries its trade number. */
	@Override
	public void GetNewProductReceipt(long cmdCookie, int commandTag, String productId, String receipt,
			long transactionId, String country, int quantity, String request) {
		String order = "out_trade_no=" + (nextTradeNo++) + "&subject=" + productId;
		String data = Base64.encodeToString(order.getBytes(), Base64.NO_WRAP);
		answer(cmdCookie, commandTag, c -> c.OnGetNewProductReceiptResponse(cmdCookie, commandTag, 0, productId, data));
	}

	@Override
	public void NotifyAlixpayPurchaseResult(int productType, int commandTag, String result, long status,
			String tradeNo) {
		int err = s.purchasesPaid() ? 0 : ERR_UNPAID;
		answer(productType, commandTag, c -> c.OnAlixpayPurchaseResultResponse(productType, commandTag, err, tradeNo));
	}

	@Override
	public void NotifyPaypalPurchaseResult(int productType, int commandTag, String account, int status, int quantity,
			String payPalInfo) {
		int err = s.purchasesPaid() ? 0 : ERR_UNPAID;
		answer(productType, commandTag, c -> c.OnAlixpayPurchaseResultResponse(productType, commandTag, err, account));
	}

	@Override
	public void QueryAlixpayReceipt(long cmdCookie, int commandTag, long tradeNo) {
		int err = s.purchasesPaid() ? 0 : ERR_UNPAID;
		answer(cmdCookie, commandTag, c -> c.OnAlixpayPurchaseResultResponse(0, commandTag, err,
				String.valueOf(tradeNo)));
	}
}
