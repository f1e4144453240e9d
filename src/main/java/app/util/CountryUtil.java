package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The device's country as an upper-case ISO code read from the telephony service; "" when
 * neither the SIM nor the network names one (callers then fall back to the locale).
 */
public class CountryUtil {

	/** The SIM's country, else the network's. */
	public static String getCountryCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return "";
		}
		String iso = tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getSimCountryIso() : null;
		if (iso == null || iso.length() == 0) {
			iso = tm.getNetworkCountryIso();
		}
		return upper(iso);
	}

	/** The network's country, else the SIM's. */
	public static String detectCountryIso(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return "";
		}
		String iso = tm.getNetworkCountryIso();
		if (iso == null || iso.length() == 0) {
			iso = tm.getSimCountryIso();
		}
		return upper(iso);
	}

	private static String upper(String iso) {
		return iso == null ? "" : iso.toUpperCase(Locale.US);
	}
}
