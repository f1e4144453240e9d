package app.core.common.ui.others;

import app.lock.listeners.CountrySearchTextWatcher;
import ws.cysano.im.ui.others.CountryListActivity;

/**
 * The country list's search field: CountrySearchTextWatcher under the name the screen uses.
 */
public class CountrySearchWatcher extends CountrySearchTextWatcher {
	public CountrySearchWatcher(CountryListActivity activity) {
		super(activity);
	}
}
