/*
 * Creates a group on the server and records it locally. createGroup swaps in a
 * MyClientInstCallback that posts to this object's GroupHandler, then sends an AddGroupCmd with
 * the chosen friends plus the signed-in user, a timestamp as the name and this device's public
 * key. When the handler gets the creation message it calls addFriendsToGroup to mark the group
 * created and insert member rows, reports to the listener and puts the client's earlier callback
 * back. The listener and friends fields carry state from createGroup to that reply, so a second
 * createGroup before it arrives replaces them.
 */
package app.group.session;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Vector;

import app.core.AppState;
import app.core.FileLog;
import app.crypto.AesRsaCrypto;
import app.profile.UserProfile;
import app.telvivex.db.CircleMemberDao;
import app.telvivex.db.GroupManager;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.AddGroupCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GroupContact;
import ws.cysano.im.model.friends.Friend;

public class GroupCreator {

		/**
		 * Callbacks run from GroupHandler, on the Looper of the thread that built this
		 * GroupCreator.
		 */
		public static interface GroupCreatorListener {
		public void onUserAdded(long circleId);

		public void onNameSet(String groupName);

		public void onDone();
	}

	public GroupCreatorListener listener;
	public AppState sessionManager;
	public Jucore client;
	/**
	 * The client's callback from before createGroup; GroupHandler registers it again once the
	 * group exists.
	 */
	public IClientInstCallback instCallback;
	public MyClientInstCallback myCallback;
	/**
	 * Field initializers run before the constructor body, so handler exists when initClient
	 * registers it.
	 */
	public Handler handler = new GroupHandler(this);
	public Context context;
	public String groupName;
	public List<Friend> friends;

	public GroupCreator(Context context) {
		this.context = context;
		initClient();
	}

	/**
	 * Captures the client's current callback before createGroup replaces it, and links a fresh
	 * MyClientInstCallback to handler.
	 */
	public final void initClient() {
		AppState pre = this.sessionManager;
		this.sessionManager = AppState.getInstance();
		this.client = Jucore.getInstance();

		this.instCallback = client.getInstCallback();
		this.myCallback = new MyClientInstCallback(context);
		this.myCallback.registHandler(handler);
	}


	/**
	 * friends must not be null, since buildContacts iterates it.
	 */
	public void createGroup(List<Friend> friends, GroupCreatorListener listener) {
		client.registInstCallback(myCallback);
		this.listener = listener;
		this.friends = friends;
		AddGroupCmd cmd = new AddGroupCmd();
		// The name is the current time in milliseconds as text, e.g. 123456789 ms gives
		// "123456789".
		groupName = System.currentTimeMillis() + "";
		cmd.enum_group_type = 1;
		cmd.groupName = groupName;
		cmd.publicKey = new AesRsaCrypto().getMyPublicKeyString();
		cmd.bAddtoFriendList = true;
		cmd.userToAdd = buildContacts(friends);

		FileLog.log("cmd.enum_group_type = " + cmd.enum_group_type + ";;;"
				+ "cmd.groupName = " + cmd.groupName + ";;;"
				+ "cmd.publicKey = " + cmd.publicKey + ";;;"
				+ "cmd.bAddtoFriendList = " + cmd.bAddtoFriendList + ";;;"
				+ "cmd.userToAdd size = " + buildContacts(friends).size()
				+ ";;;");

		client.getClientInstance().AddGroup(
				CmdCookieAndTag.getIncCmdCookie(),
				CmdCookieAndTag.getIncCmdTag(), cmd);
	}

	void forwardAddFriends(long circleId) {
		addFriendsToGroup(circleId);
	}

	/**
	 * Marks the stored group created, then inserts a member row for each friend passed to
	 * createGroup; the signed-in user gets no row here.
	 */
	public final void addFriendsToGroup(long circleId) {
		GroupManager.markGroupCreated(circleId, context);

		if (friends != null && friends.size() > 0) {
			for (Friend c : friends) {
				CircleMemberDao.insertMember(circleId, c.kID, c.userId,
						c.getName(), context);
			}
		}
	}

	/**
	 * The signed-in user is appended last, so the vector has friends.size() + 1 entries, e.g. 3
	 * friends give 4 contacts.
	 */
	public final Vector<GroupContact> buildContacts(List<Friend> friends) {
		Vector<GroupContact> vGroupContact = new Vector<GroupContact>();
		for (Friend friend : friends) {

			GroupContact gContact = new GroupContact();
			gContact.displayName = friend.nickName;
			gContact.publicUserId = friend.kID;
			gContact.userID = friend.userId;
			vGroupContact.add(gContact);
		}


		UserProfile userProfile = sessionManager.getAccount();
		GroupContact gc = new GroupContact();
		gc.displayName = userProfile.fullName;
		gc.publicUserId = userProfile.publicUserId;
		gc.userID = userProfile.userId;
		vGroupContact.add(gc);
		return vGroupContact;
	}

	/**
	 * Accessors used by GroupHandler to reach this creator's state.
	 */
	protected String getGroupName() {
		return groupName;
	}

	protected GroupCreatorListener getListener() {
		return listener;
	}

	protected Jucore getJucore() {
		return client;
	}

	public IClientInstCallback getInstCallback() {
		return instCallback;
	}
}
