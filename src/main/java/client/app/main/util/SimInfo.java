package client.app.main.util;

import android.app.Activity;

import app.util.PhoneCallUtil;
import client.app.main.account.locale.SimCountryInfo;

/**
 * The device's own SIM card as a number to text from.
 */
public class SimInfo {

	/** Whether the SIM card is offered among the numbers to text from; off unless set. */
	public static boolean simEnabled;

	/** The SIM card's number ("" until the phone permission is granted, null if unknown). */
	public static String getSimNumber(Activity activity) {
		return PhoneCallUtil.getPhoneNumber(activity);
	}

	/** The SIM card's country, else the locale's. */
	public static SimCountryInfo getSimCountry(Activity activity) {
		return new SimCountryInfo(PhoneCallUtil.detectDefaultCountry(activity));
	}
}
