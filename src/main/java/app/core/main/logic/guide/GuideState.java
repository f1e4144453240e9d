package app.core.main.logic.guide;

import android.content.Context;

import java.util.ArrayList;

import app.core.AlertHelper;
import app.group.session.MessageRecord;

/**
 * Where the user stands in the first-use guide, as the older chat list asks it; the state itself
 * is AlertHelper's.
 */
public class GuideState {

	/** The master password tip is due: no master (super) password is set. */
	public static boolean isMasterPasswordTipNeeded(Context context) {
		return AlertHelper.isPhoneBound(context);
	}

	/** The user went through the guide's friend step (it is hidden now). */
	public static boolean isFriendGuideDone() {
		return AlertHelper.isGuideHidden();
	}

	/** The user skipped the guide. */
	public static boolean isGuideDone() {
		return AlertHelper.hasSkippedGuide();
	}

	/** The friend requests received and not answered yet. */
	public static ArrayList<MessageRecord> getPendingRequests() {
		return AlertHelper.getFriendRequests();
	}

	/** The account has at least one friend. */
	public static boolean hasFriends() {
		return AlertHelper.isFriendReady();
	}
}
