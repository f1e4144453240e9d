package client.app.main.util;

import android.app.Activity;

import app.util.ClickGuard;
import app.util.TelviVexUtils;
import lib.app.core.db.PhoneNumberTable;
import lib.app.core.model.UserSession;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

/**
 * The steps of getting a private number that the number screens share.
 */
public class PrivateNumberFlow {

	/**
	 * Whether the tap must go no further: a repeated tap, or no connection (the network error box
	 * is shown then).
	 */
	public static boolean isActionBlocked(Activity activity) {
		if (ClickGuard.isFastClick()) {
			return true;
		}
		return TelviVexUtils.checkNetworkError(activity);
	}

	/** Starts applying for a new number (phoneNumber: the number the order is for, or null). */
	public static void startApplyNumber(Activity activity, String phoneNumber) {
		TelviVexUtils.startInterimActivity(activity, phoneNumber);
	}

	/**
	 * A plan bought whose number is not chosen yet (sortOrder 2) goes straight to choosing it.
	 */
	public static void showOrderSelection(PrivatePhoneNumberManagerActivity activity) {
		String userId = String.valueOf(UserSession.getInstance().getUserId());
		for (PhoneBean phone : PhoneNumberTable.getAllPhones(userId)) {
			if (phone.sortOrder == 2) {
				activity.openSelectPage(phone);
				return;
			}
		}
	}
}
