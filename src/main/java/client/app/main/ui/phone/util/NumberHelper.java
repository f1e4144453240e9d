package client.app.main.ui.phone.util;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import app.core.AppState;
import app.countrycode.Country;
import app.ui.country.PhoneNumbers;
import app.util.CountryCodeParser;
import ws.cysano.sentry.R;

/**
 * Number helpers of the private number screens.
 */
public class NumberHelper {

	/** The number in its plain dialable form ("" for none). */
	public static String normalizeNumber(String number) {
		return PhoneNumbers.normalizeNumber(number);
	}

	/** Whether several countries of the country table share the calling code. */
	public static boolean isMultiCountry(int countryCode) {
		Context context = AppState.getInstance().getContext();
		if (context == null) {
			return false;
		}
		InputStream in = context.getResources().openRawResource(R.raw.country_code);
		List<Country> countries = CountryCodeParser.parse(in);
		if (countries == null) {
			return false;
		}
		String code = String.valueOf(countryCode);
		int count = 0;
		for (Country country : countries) {
			if (code.equals(country.phoneCode) && ++count > 1) {
				return true;
			}
		}
		return false;
	}
}
