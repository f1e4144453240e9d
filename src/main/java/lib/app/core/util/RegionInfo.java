package lib.app.core.util;

import android.content.Context;

import app.countrycode.Country;
import app.util.PhoneCallUtil;

/**
 * The country the device is in, from the SIM or else the locale, as PhoneCallUtil detects it.
 */
public class RegionInfo {

	public static Country getInstance(Context context) {
		return PhoneCallUtil.detectDefaultCountry(context);
	}
}
