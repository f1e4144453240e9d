package core.app.common.data;

import android.content.Context;

import java.util.HashMap;

import app.core.AppState;
import app.group.session.FriendManager;
import app.profile.UserProfile;
import app.trial.model.AccountInfo;

/**
 * The app state as the invite-link and friend shortcut screens read it: a view of AppState taken
 * when it is asked for. The inviter and circle of the last invite link opened are AppState.token
 * and AppState.sessionKey, where the friend screens read them.
 */
public class KexinData {

	public final boolean isRegistered;
	public final boolean isLoggedIn;
	public final boolean isNetworkConnected;

	private final AppState state;

	private KexinData(AppState state) {
		this.state = state;
		// Sign-up and sign-in save the account's record id (AppState.CURRENT_USER_KEY).
		isRegistered = state.getUserId() != 0;
		// Signed in on this device: the local login that sign-up and sign-in mark as isReady.
		isLoggedIn = state.isReady;
		isNetworkConnected = state.isOnline;
	}

	public static KexinData getInstance() {
		return new KexinData(AppState.getInstance());
	}

	public static KexinData get(Context context) {
		return new KexinData(AppState.getInstance(context));
	}

	public FriendManager getFriendList() {
		return state.getFriendList();
	}

	/** The friends known in memory (the list a friend from an invite link joins). */
	public FriendManager getContactList() {
		return state.getFriendCache();
	}

	/** The invite link's fields by name (userID, kexinID, inviteID, circleID, pwID). */
	public HashMap<String, String> getInviteMap() {
		return state.getHeaders();
	}

	/** The signed-in account's ids, or null before sign-in. */
	public AccountInfo getMyAccount() {
		UserProfile profile = state.getAccount();
		if (profile == null) {
			return null;
		}
		AccountInfo info = new AccountInfo();
		info.userId = profile.userId;
		info.publicId = profile.publicUserId;
		info.cysaNoId = profile.publicUserId;
		return info;
	}
}
