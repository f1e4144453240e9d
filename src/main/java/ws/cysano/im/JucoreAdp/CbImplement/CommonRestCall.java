package ws.cysano.im.JucoreAdp.CbImplement;

import app.core.AppState;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * The REST commands sent with fixed tags, whose answers CommonRestCallback reads by that tag:
 * 35 trial number info, 37 match count, 38 match, 39 profile update, 40 profile.
 */
public class CommonRestCall {
	private static void call(int commandTag, String args, String path) {
		Jucore.getInstance().getClientInstance().CommonRestCall(0L, commandTag, args, path,
				AppState.getInstance().getUserId());
	}

	public static void requestTrialNumberInfo() {
		call(35, "&userId=" + AppState.getInstance().getUserId(), "/number/trial/info");
	}

	public static void requestMatchFriendCount() {
		call(37, "&userId=" + AppState.getInstance().getUserId(), "/friend/match/count");
	}

	public static void requestMatchFriend() {
		call(38, "&userId=" + AppState.getInstance().getUserId(), "/friend/match");
	}

	/** args: "&userId=...&genderPreference=...". */
	public static void updateProfile(String args) {
		call(39, args, "/profile/update");
	}

	/** args: "&userId=...". */
	public static void getProfile(String args) {
		call(40, args, "/profile/get");
	}
}
