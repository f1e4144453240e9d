package ws.cysano.im.JucoreAdp.stub;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingGroupMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SessionResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;

/**
 * Stands in for the servers behind the native core library: one server, in memory, for this one
 * device. It keeps the users (accounts with their profile, password, super password, email and
 * devices), friend lists, groups, private numbers and calling plans, content objects and cloud
 * files. The core's instances ask it and answer on the core's thread ({@link #post}).
 *
 * What other people do reaches the device only through the public methods below that a test or a
 * try calls: {@link #addUser}, {@link #sendTextFrom}, {@link #sendMessageFrom},
 * {@link #sendGroupMessageFrom}, {@link #setPresence}, {@link #callFrom}, {@link #confirmEmail},
 * {@link #activationCode}, {@link #friendRequestFrom}, {@link #answerFriendRequest}; {@link #setReachable} takes the server off the network,
 * {@link #setMinimumVersion} makes it refuse old apps and {@link #setPurchasesPaid} is the only
 * way a purchase is ever paid.
 */
public class CoreServer {
	private static final CoreServer server = new CoreServer();

	public static CoreServer get() {
		return server;
	}

	/** One account on the server. */
	public static class User {
		public long userId;
		public long publicUserId;
		public String phone;
		public String email;
		public String pendingEmail;
		/** MD5 of the MD5 of the account password. */
		public String passwordMd5;
		public String superPasswordToken;
		public String secureQAs;
		public String gpsHint;
		public String latitude;
		public String longitude;
		public String secureCookie;
		public String spaceUrl;
		public int failedTries;
		public long lockedUntil;
		public String publicKey;
		public boolean blockSearch;
		public int presence;
		public String presenceMessage = "";
		public int friendVersion;
		public int genderPreference = -1;
		public UserProfileInfo profile = new UserProfileInfo();
		public byte[] headImage;
		public final Set<Long> friends = new LinkedHashSet<Long>();
		public final Set<String> devices = new LinkedHashSet<String>();
		public final Map<String, PrivatePhoneItemOfMine> numbers = new LinkedHashMap<String, PrivatePhoneItemOfMine>();
		public final List<Callplan> plans = new ArrayList<Callplan>();
		public final Map<String, Integer> products = new HashMap<String, Integer>();
		public int trialChances = 1;
		/** Messages that came while the account's device was not connected, kept until it signs in. */
		public final List<IncomingMessage> offline = new ArrayList<IncomingMessage>();
	}

	/** A group: its members and who made it. */
	public static class Group {
		public long groupId;
		public String name;
		public long creatorId;
		public long updateTime;
		public byte[] headImage;
		public final Set<Long> members = new LinkedHashSet<Long>();
	}

	/** Failed password tries before an account is locked, and for how long (seconds). */
	public static final int MAX_TRIES = 5;
	public static final int LOCK_SECONDS = 3600;

	public final String deviceId = java.util.UUID.randomUUID().toString();
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	/** Activation codes sent, by phone number (or device id for a device without one). */
	final Map<String, Integer> activationCodes = new HashMap<String, Integer>();
	/** Content objects and cloud files, by id and by space + name. */
	final Map<Long, byte[]> objects = new HashMap<Long, byte[]>();
	final Map<String, byte[]> cloudFiles = new HashMap<String, byte[]>();
	/** Emails the server sent, each as "to\nsubject\nbody". */
	public final List<String> sentEmails = new ArrayList<String>();
	/** Messages the device sent, in order. */
	public final List<DtMessage> sentMessages = new ArrayList<DtMessage>();
	/** Texts the device's private numbers sent out through the SMS gateway, in order. */
	public final List<Text> sentTexts = new ArrayList<Text>();
	/** The gateway's phone call side: calls out and in through the device's numbers. */
	public final StubPhoneGateway phones = new StubPhoneGateway(this);
	/** The key of the texts' bodies on their way to the device; the core hands it to the app at login. */
	final byte[] smsKey = new byte[16];

	{
		new java.security.SecureRandom().nextBytes(smsKey);
	}
	/** Users the device sent a friend invite to (command type 10, subtype 65) who have not answered. */
	final Set<Long> invited = new LinkedHashSet<Long>();

	private long nextUserId = 100001;
	private long nextGroupId = 900000001;
	private long nextObjectId = 1;
	private long nextSessionId = 1;
	private final java.util.Random random = new java.util.Random();
	private volatile boolean reachable = true;
	/** The oldest app version the server serves, and whether an older one must upgrade. */
	volatile int[] minimumVersion = { 0, 0, 0 };
	volatile boolean upgradeRequired;
	private volatile boolean purchasesPaid = false;

	/** The account this device is signed in to, or null. */
	User me;
	/**
	 * Where the core keeps the device's activation: the app's data folder, which the app hands
	 * CreateClientInstance. Like the native core, an activated device is signed in again by itself
	 * whenever it connects.
	 */
	File activation;
	boolean connected;
	boolean loggedIn;

	private final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "jucore");
			t.setDaemon(true);
			return t;
		}
	});

	/** Runs an answer later on the core's thread, unless the server is off the network. */
	void post(Runnable answer) {
		if (reachable) {
			thread.execute(answer);
		}
	}

	/** Runs on the core's thread whether or not the server can be reached (what the core itself reports). */
	void postLocal(Runnable report) {
		thread.execute(report);
	}

	/** Waits until every answer posted so far has run (for tests). */
	public void drain() {
		try {
			thread.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isReachable() {
		return reachable;
	}

	/** Off the network nothing answers: a ping fails and requests wait until they time out. */
	public void setReachable(boolean reachable) {
		this.reachable = reachable;
		if (!reachable) {
			connected = false;
		}
	}

	/** Apps older than major.minor.build are told their version is too low (or must upgrade). */
	public void setMinimumVersion(int major, int minor, int build, boolean required) {
		minimumVersion = new int[] { major, minor, build };
		upgradeRequired = required;
	}

	public boolean purchasesPaid() {
		return purchasesPaid;
	}

	/** Purchases are refused as unpaid unless a test sets them paid. */
	public void setPurchasesPaid(boolean paid) {
		purchasesPaid = paid;
	}

	synchronized User newUser(String phone) {
		User u = new User();
		u.userId = nextUserId++;
		u.publicUserId = 80000000L + u.userId;
		u.phone = phone;
		u.profile.userID = u.userId;
		u.profile.publicUserId = u.publicUserId;
		u.profile.phone = phone;
		users.put(u.userId, u);
		return u;
	}

	/** Another person with an account; returns their user id. */
	public synchronized long addUser(String fullName, String phone, String email) {
		User u = newUser(phone);
		u.profile.fullName = fullName;
		u.profile.email = email;
		u.email = email;
		return u.userId;
	}

	public synchronized User user(long userId) {
		return users.get(userId);
	}

	/** A group as the server keeps it, or null. */
	public synchronized Group group(long groupId) {
		return groups.get(groupId);
	}

	/** Removes an account from the server. */
	synchronized void removeUser(long userId) {
		users.remove(userId);
	}

	public synchronized User findByPhone(String phone) {
		for (User u : users.values()) {
			if (phone != null && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User findByEmailMd5(String emailMd5) {
		for (User u : users.values()) {
			if (u.email != null && StubCrypto.md5(u.email).equalsIgnoreCase(emailMd5)) {
				return u;
			}
		}
		return null;
	}

	synchronized int newActivationCode(String key) {
		int code = 1000 + random.nextInt(9000);
		activationCodes.put(key, code);
		return code;
	}

	/** The activation code the server sent to a phone number (the text message the user got). */
	public synchronized int activationCode(String phone) {
		Integer code = activationCodes.get(phone);
		return code == null ? 0 : code;
	}

	synchronized Group newGroup(String name, long creatorId) {
		Group g = new Group();
		g.groupId = nextGroupId++;
		g.name = name;
		g.creatorId = creatorId;
		g.updateTime = System.currentTimeMillis();
		g.members.add(creatorId);
		groups.put(g.groupId, g);
		return g;
	}

	/** Another user's device uploads a content object (a file a message then names); its id. */
	public synchronized long upload(byte[] data) {
		return storeObject(data.clone());
	}

	/** The app's own files on the cloud storage (such as the sticker pack's parts), by their remote name. */
	public synchronized void putCloudFile(String remoteName, byte[] data) {
		cloudFiles.put("/" + remoteName, data.clone());
	}

	/** The bytes the server holds for a content object, or null. */
	public synchronized byte[] object(long objectId) {
		byte[] data = objects.get(objectId);
		return data == null ? null : data.clone();
	}

	synchronized long storeObject(byte[] data) {
		long id = nextObjectId++;
		objects.put(id, data);
		return id;
	}

	synchronized long newSessionId() {
		return nextSessionId++;
	}

	static GroupContact contactOf(User u) {
		GroupContact c = new GroupContact();
		c.userID = u.userId;
		c.publicUserId = u.publicUserId;
		c.displayName = u.profile.fullName;
		return c;
	}

	/** A text through a private number: the numbers in digits, country code first. */
	public static class Text {
		public final String from;
		public final String to;
		public final String body;

		Text(String from, String to, String body) {
			this.from = from;
			this.to = to;
			this.body = body;
		}
	}

	/** The user who relays texts for private numbers. */
	synchronized long gateway() {
		for (User u : users.values()) {
			if ("gateway".equals(u.profile.fullName) && u.phone == null) {
				return u.userId;
			}
		}
		return addUser("gateway", null, null);
	}

	/**
	 * A text from an outside phone to a private number, as the gateway hands it on (type 253, meta
	 * 561): the sender and the number in the frame, the body encrypted with the SMS key. It counts
	 * against the number's plan.
	 */
	public void textTo(String privateNumber, String fromNumber, String body) {
		User owner = null;
		synchronized (this) {
			for (User u : users.values()) {
				if (u.numbers.containsKey(privateNumber)) {
					owner = u;
				}
			}
		}
		if (owner == null) {
			return;
		}
		Callplan plan = StubBriveTo.planOf(owner, privateNumber);
		if (plan != null) {
			plan.usedTextsIn++;
		}
		byte[] from = fromNumber.getBytes(StandardCharsets.UTF_8);
		byte[] to = privateNumber.getBytes(StandardCharsets.UTF_8);
		ByteBuffer frame = ByteBuffer.allocate(33 + from.length + to.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(2).putLong(System.currentTimeMillis()).put((byte) 1).putShort((short) (20 + from.length + to.length));
		frame.putInt(from.length).put(from).putInt(to.length).put(to).put((byte) 0).put((byte) 0).putInt(0).putInt(0);
		DtMessage msg = new DtMessage();
		msg.enumMsgType = 253;
		msg.pUTF8_Meta = smsMeta(561, frame.array());
		msg.msgMetaLen = msg.pUTF8_Meta.length;
		try {
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(smsKey, "AES"), new IvParameterSpec(new byte[16]));
			msg.pUTF8_Content = Base64.getUrlEncoder().encode(aes.doFinal(body.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		msg.msgContentLen = msg.pUTF8_Content.length;
		sendMessageFrom(gateway(), owner.userId, msg);
	}

	private static byte[] smsMeta(int type, byte[] frame) {
		return ("{\"k1\":" + type + ",\"info\":\"" + Base64.getUrlEncoder().encodeToString(frame) + "\",\"k2\":\"\"}")
				.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The gateway gets a message from the device: a text (meta 561, BriveToEncoder's frame) from
	 * one of the user's numbers goes out (counted against the number's plan), and its status (562,
	 * result 0: sent) comes back. A call
	 * message goes to the call side ({@link #phones}).
	 */
	void gatewayReceived(DtMessage message) {
		String own;
		String target;
		String body;
		try {
			JSONObject meta = new JSONObject(new String(message.pUTF8_Meta, StandardCharsets.UTF_8));
			if (meta.getInt("k1") != 561) {
				phones.received(meta);
				return;
			}
			ByteBuffer in = ByteBuffer.wrap(Base64.getUrlDecoder().decode(meta.getString("info")))
					.order(ByteOrder.LITTLE_ENDIAN);
			in.position(4 + 8 + 1 + 2 + 1 + 4);
			own = text(in);
			in.get();
			target = text(in);
			text(in);
			text(in);
			in.getInt();
			body = text(in);
		} catch (Exception e) {
			return;
		}
		own = own.replaceAll("[^0-9]", "");
		User u = me;
		if (u == null || !u.numbers.containsKey(own)) {
			return;
		}
		synchronized (sentTexts) {
			// The target comes as "country code|number" (a North American number whole after the bar).
			sentTexts.add(new Text(own, target.substring(target.indexOf('|') + 1).replaceAll("[^0-9]", ""), body));
		}
		Callplan plan = StubBriveTo.planOf(u, own);
		if (plan != null) {
			plan.usedTextsOut++;
		}
		ByteBuffer status = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
		status.putInt(0).putLong(System.currentTimeMillis()).put((byte) 0).putShort((short) 0).putLong(message.msgId)
				.putInt(1).put((byte) 0);
		DtMessage answer = new DtMessage();
		answer.enumMsgType = 50;
		answer.pUTF8_Meta = smsMeta(562, status.array());
		answer.msgMetaLen = answer.pUTF8_Meta.length;
		sendMessageFrom(gateway(), u.userId, answer);
	}

	private static String text(ByteBuffer in) {
		byte[] b = new byte[in.getInt()];
		in.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/** A text message (type 1) from another user to toUserId; only this device's user gets it. */
	public void sendTextFrom(long fromUserId, long toUserId, String text) {
		DtMessage msg = new DtMessage();
		msg.enumMsgType = 1;
		msg.pUTF8_Content = text.getBytes();
		msg.msgContentLen = msg.pUTF8_Content.length;
		// framed as the app frames its texts (GroupMessageSync): the text is the subPath searches read
		Map<String, Object> meta = new LinkedHashMap<String, Object>();
		meta.put("type", 0);
		meta.put("groupType", 0);
		meta.put("groupId", toUserId);
		meta.put("ownerId", fromUserId);
		meta.put("lockLevel", 0);
		meta.put("lockTime", "0");
		meta.put("subPath", text);
		msg.pUTF8_Meta = new JSONObject(meta).toString().getBytes();
		msg.msgMetaLen = msg.pUTF8_Meta.length;
		sendMessageFrom(fromUserId, toUserId, msg);
	}

	/** Any message from another user; it reaches the device when toUserId is its user (later if offline). */
	public void sendMessageFrom(long fromUserId, long toUserId, DtMessage msg) {
		final User from = user(fromUserId);
		User to = me;
		if (from == null || to == null || to.userId != toUserId) {
			return;
		}
		final IncomingMessage in = new IncomingMessage();
		in.fromUser = contactOf(from);
		in.msgTimestamp = System.currentTimeMillis();
		in.msg = msg;
		if (msg.msgId == 0) {
			msg.msgId = NativeCore.nextMessageId();
		}
		if (!connected) {
			synchronized (to.offline) {
				to.offline.add(in);
			}
			return;
		}
		deliver(in);
	}

	/**
	 * Hands the messages kept for the user to the app, once it has the answer to the user's sign-in:
	 * through the callback a live message takes, in the order they came, each once.
	 */
	void handOffline(final User u) {
		post(new Runnable() {
			@Override
			public void run() {
				if (Jucore.getInstance().getMessageCallback() == null) {
					return;
				}
				List<IncomingMessage> kept;
				synchronized (u.offline) {
					kept = new ArrayList<IncomingMessage>(u.offline);
					u.offline.clear();
				}
				for (IncomingMessage in : kept) {
					Jucore.getInstance().getMessageCallback().OnMessageIn(in);
				}
			}
		});
	}

	void deliver(final IncomingMessage in) {
		post(new Runnable() {
			@Override
			public void run() {
				if (Jucore.getInstance().getMessageCallback() != null) {
					Jucore.getInstance().getMessageCallback().OnMessageIn(in);
				}
			}
		});
	}

	/** A message another member sends to a group this device's user belongs to. */
	public void sendGroupMessageFrom(long fromUserId, long groupId, DtMessage msg) {
		User from = user(fromUserId);
		Group g;
		synchronized (this) {
			g = groups.get(groupId);
		}
		if (from == null || g == null || me == null || !g.members.contains(me.userId)
				|| !g.members.contains(fromUserId)) {
			return;
		}
		final IncomingGroupMessage in = new IncomingGroupMessage();
		in.toGroupID = groupId;
		in.fromUser = contactOf(from);
		in.msgTimestamp = System.currentTimeMillis();
		in.msg = msg;
		if (msg.msgId == 0) {
			msg.msgId = NativeCore.nextMessageId();
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (Jucore.getInstance().getMessageCallback() != null) {
					Jucore.getInstance().getMessageCallback().OnGroupMessageIn(in);
				}
			}
		});
	}

	/** Another user buys a plan for toUserId as a gift, paid by card (the plan becomes toUserId's). */
	public synchronized void giftFrom(long fromUserId, long toUserId, String productId) {
		StubRest.gift(user(fromUserId), user(toUserId), productId);
	}

	/**
	 * Another user asks this device's user to be friends: their client sends a friend command
	 * (type 10, subtype 65) with their profile as meta and the note as content.
	 */
	public void friendRequestFrom(long fromUserId, String note) {
		DtMessage msg = friendCommand(fromUserId, 65, false);
		if (msg != null && note != null) {
			msg.pUTF8_Content = (note + "\0").getBytes(java.nio.charset.StandardCharsets.UTF_8);
			msg.msgContentLen = msg.pUTF8_Content.length;
		}
		send(fromUserId, msg);
	}

	/**
	 * A user the device invited answers: accepted (subtype 66) or refused (67). On acceptance
	 * the server lists the device's user among their friends. Returns false, sending nothing,
	 * when the device never invited them.
	 */
	public boolean answerFriendRequest(long userId, boolean accept) {
		User u = user(userId);
		synchronized (this) {
			if (u == null || me == null || !invited.remove(userId)) {
				return false;
			}
			if (accept) {
				u.friends.add(me.userId);
				u.friendVersion++;
			}
		}
		send(userId, friendCommand(userId, accept ? 66 : 67, accept));
		return true;
	}

	private void send(long fromUserId, DtMessage msg) {
		if (msg != null && me != null) {
			sendMessageFrom(fromUserId, me.userId, msg);
		}
	}

	/** A friend command as the app's own client sends it: the sender's profile and key in the meta. */
	DtMessage friendCommand(long fromUserId, int subType, boolean accepted) {
		User u = user(fromUserId);
		if (u == null) {
			return null;
		}
		org.json.JSONObject meta = new org.json.JSONObject();
		try {
			meta.put("accepted", accepted ? 1 : 0);
			meta.put("phone", u.phone == null ? "" : u.phone);
			meta.put("fullName", u.profile.fullName == null ? "" : u.profile.fullName);
			meta.put("publicUserId", u.publicUserId);
			meta.put("userId", u.userId);
			meta.put("value", u.publicKey == null ? "" : u.publicKey);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		DtMessage msg = new DtMessage();
		msg.enumMsgType = 10;
		msg.msgSubType = subType;
		msg.pUTF8_Meta = (meta.toString() + "\0").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		msg.msgMetaLen = msg.pUTF8_Meta.length;
		return msg;
	}

	void rememberActivation(User u) {
		try {
			if (activation != null) {
				activation.getParentFile().mkdirs();
				Files.write(activation.toPath(), String.valueOf(u.userId).getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	String activatedUser() {
		try {
			return activation != null && activation.isFile()
					? new String(Files.readAllBytes(activation.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}

	void forgetActivation() {
		if (activation != null) {
			activation.delete();
		}
	}

	/** A new device: nothing is activated or signed in on it (the server keeps its accounts). */
	public synchronized void newDevice() {
		forgetActivation();
		me = null;
		loggedIn = false;
		connected = false;
	}

	/** Another user changes presence; friends of theirs hear of it. */
	public void setPresence(long userId, int presence, String message) {
		User u = user(userId);
		if (u == null) {
			return;
		}
		u.presence = presence;
		u.presenceMessage = message;
		if (me != null && me.friends.contains(userId)) {
			final ws.cysano.im.JucoreAdp.Types.DataStructs.UserPresenceChangedIndication ind =
					new ws.cysano.im.JucoreAdp.Types.DataStructs.UserPresenceChangedIndication();
			ind.Friend = userId;
			ind.presenceStatus = presence;
			ind.pszPresenceMsg = message;
			post(new Runnable() {
				@Override
				public void run() {
					if (Jucore.getInstance().getInstCallback() != null) {
						Jucore.getInstance().getInstCallback().OnUserPresenceChanged(ind);
					}
				}
			});
		}
	}

	/**
	 * Another user calls: their call message (type 6, meta {"2":["2_0"]}) arrives and the session
	 * they opened can be joined. Returns the session id.
	 */
	public long callFrom(long fromUserId) {
		long sessionId = newSessionId();
		DtMessage msg = new DtMessage();
		msg.enumMsgType = 6;
		msg.pUTF8_Meta = ("{\"1\":" + sessionId + ",\"2\":[\"2_0\"]}").getBytes();
		msg.msgMetaLen = msg.pUTF8_Meta.length;
		sendMessageFrom(fromUserId, me == null ? 0 : me.userId, msg);
		return sessionId;
	}

	/** Another user makes a circle with these members (their app's AddGroup); the circle as the server keeps it. */
	public synchronized Group groupFrom(long creatorId, String name, long... members) {
		Group g = newGroup(name, creatorId);
		for (long member : members) {
			g.members.add(member);
		}
		return g;
	}

	/** The user follows the link in the confirmation email: the email becomes the account's. */
	public void confirmEmail(final String email) {
		User u = me;
		if (u == null || email == null || !email.equals(u.pendingEmail)) {
			return;
		}
		u.email = email;
		u.profile.email = email;
		u.pendingEmail = null;
		post(new Runnable() {
			@Override
			public void run() {
				if (Jucore.getInstance().getInstCallback() != null) {
					Jucore.getInstance().getInstCallback().OnEmailConfirmed(email);
				}
			}
		});
	}

	SessionResponse sessionResponse(long sessionId, int reason) {
		SessionResponse r = new SessionResponse();
		r.sessionId = sessionId;
		r.reason = reason;
		return r;
	}
}
