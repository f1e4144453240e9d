package app.core.countrycode;

import android.content.Context;

import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.util.RegisterUtil;

/**
 * The country the account last dialled with and the one detected at registration; reset when the
 * account signs out, so the next account starts from its own.
 */
public class CountryCodeState {

	public void reset() {
		RegisterUtil.deviceInfo = null;
		Context context = AppState.getInstance().getContext();
		if (context != null) {
			SettingDatabase.saveSetting(SettingPrefs.selectedDialCountryCodeKey, "", context);
		}
	}
}
