/*
 * Decides whether to show a reminder when the bound-email setting is empty or the super-password
 * flag is false. It weighs the user type, the hours since the last reminder, and whether the user
 * has registered friends or stored album or phone data.
 */
package k.a.a.h.timer;

import android.content.Context;

import java.util.ArrayList;

import app.core.AppState;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;

import ws.cysano.im.model.friends.Friend;

public class ReminderHelper {

	/* whether there are registered friends */
	public static boolean hasRegisteredFriend(Context context) {
		AppState appState = AppState.getInstance();
		ArrayList<Friend> friends = appState.getFriends();
		if (friends != null && friends.size() >= 1) {
			for (Friend f : friends) {
				// A friend counts as registered when ChatGroupDao returns a chat group for its
				// userId with the 0 argument; the first match returns true.
				if (ChatGroupDao.getChatGroup(context, f.userId, 0) != null) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean shouldShowReminder(Context context) {
		AppState appState = AppState.getInstance();
		String email = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, context);
		boolean hasPwd = SettingDatabase.getBooleanSetting(SettingPrefs.hasSuperPasswordKey, context);
		int alertCount = SettingDatabase.getIntSetting(
				SettingPrefs.setSuperAccountAlertCountKey, context);
		long lastAlertTime = SettingDatabase.getLongSetting(SettingPrefs.lastSetSuperPasswordAlertTimeKey, context);

		long currentTime = System.currentTimeMillis();
		// Hours since the last reminder, as a fraction: a reminder 30 hours ago gives 30.0, which
		// passes the 24-hour checks below, while 23.5 does not.
		double delta = (currentTime - lastAlertTime)*1.0 / 3600000;
		// Computed before the checks below, so the friend lookup runs even when no reminder is
		// possible.
		boolean hasRegisteredFriend = hasRegisteredFriend(context);
		if ((DateTextUtil.isEmpty(email) || !hasPwd) && appState.resolveUserType(appState.getCurrentUser(), context) != 1) {
			// The friend branch wins; pending messages are checked only when it does not match.
			// Each branch stores its own cap, 5 or 30, in the total-count setting. It returns true
			// only while the stored alert count is below that cap, and records the time only then.
			if (hasRegisteredFriend && delta > 24) {
				SettingDatabase.saveSetting(SettingPrefs.totalSetSuperPasswordAlertCountKey, 5, context);
				// alertCount is only read in this class and is never incremented here.
				if (alertCount < 5) {
					SettingDatabase.saveSetting(SettingPrefs.lastSetSuperPasswordAlertTimeKey, currentTime, context);
					return true;
				}
			} else if (hasPendingMessages(context) && delta > 24 ) {
				SettingDatabase.saveSetting(SettingPrefs.totalSetSuperPasswordAlertCountKey, 30, context);
				if (alertCount < 30) {
					SettingDatabase.saveSetting(SettingPrefs.lastSetSuperPasswordAlertTimeKey, currentTime, context);
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasPendingMessages(Context context) {
		AppState appState = AppState.getInstance();
		boolean hasPendingMessage = false;
		int userId = appState.getUserId();
		ArrayList dataByAuthorityAndType = new ArrayList();
		// Collects the user's album entries with authority "1" and "4" into the list returned by
		// the first call; either kind, or an active phone number, counts as pending.
		dataByAuthorityAndType = AlbumDataTableOperation
				.getAlbumDataListByAuthorityAndType(userId + "", "1", context);
		dataByAuthorityAndType.addAll(AlbumDataTableOperation
				.getAlbumDataListByAuthorityAndType(userId + "", "4", context));

		int albumfolderCount =  dataByAuthorityAndType.size();
		boolean hasPhoneNumber = TelviVexTableOperation.hasActivePhoneNumber(String.valueOf(userId));
		if (albumfolderCount > 0 || hasPhoneNumber) {
			hasPendingMessage = true;
		}
		return hasPendingMessage;
	}
}
