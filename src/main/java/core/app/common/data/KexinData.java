package core.app.common.data;

import android.content.Context;

import java.util.HashMap;

import app.core.AppState;
import app.group.session.FriendManager;
import app.profile.UserProfile;
import app.trial.model.AccountInfo;

/**
 * The app state as the invite-link and friend shortcut screens read it: a view of AppState taken
 * when it is asked for, plus the inviter and circle of the last invite link opened.
 */
public class KexinData {

	/** The inviter's id from the last invite link. */
	public static String mInviteKexinId;
	/** The circle of the last invite link ("" or "0" for a friend invite). */
	public static String mCircleId;

	public final boolean isRegistered;
	public final boolean isLoggedIn;
	public final boolean isNetworkConnected;

	private final AppState state;

	private KexinData(AppState state) {
		this.state = state;
		isRegistered = AppState.isRegistered;
		isLoggedIn = state.isLoggedIn;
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
