package app.core.common.data.profile;

import android.content.Context;

import app.core.AppState;
import app.profile.UserProfile;

import ws.cysano.im.JucoreAdp.Types.DataStructs.UserProfileInfo;

/**
 * The signed-in user's own profile as the server knows it: user id, public number, the account
 * record it is kept under (clientId) and the e-mail, taken from the account when made.
 */
public class MyProfile {
	public long userId;
	public long userNumber;
	public long clientId;
	public String email;

	private final AppState state;

	public MyProfile(AppState state) {
		this.state = state;
		UserProfile account = state.getAccount();
		userId = account.userId;
		userNumber = account.publicUserId;
		email = account.email;
		clientId = state.getUserId();
	}

	/** The stored profile, read again; null while none has been stored for a user. */
	public UserProfile loadUser(Context context) {
		UserProfile account = state.openAccount(true);
		if (account == null || account.userId == 0) {
			return null;
		}
		userId = account.userId;
		userNumber = account.publicUserId;
		return account;
	}

	/** The account's profile with this e-mail, as the server's update request takes it. */
	public UserProfileInfo toUserProfileInfo() {
		UserProfile account = state.getAccount();
		account.email = email;
		return account.toProfileInfo();
	}

	/** Keeps this e-mail on the account and stores the account's profile. */
	public void save(Context context) {
		UserProfile account = state.getAccount();
		account.email = email;
		account.save(context);
	}
}
