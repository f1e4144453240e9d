/*
 * Orders countries for the country list, comparing case-insensitively. It uses the sort key when
 * the activity's country code is CN, and the English name with spaces removed otherwise.
 */
package app.lock.listeners;

import java.util.Comparator;

import app.countrycode.Country;
import ws.cysano.im.ui.others.CountryListActivity;

public class CountryNameComparator implements Comparator<Country> {

	public final CountryListActivity activity;

	public CountryNameComparator(CountryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Country o1, Country o2) {
		String name1;
		String name2;
		if (CountryListActivity.getCountryCode(activity).equals("CN")) {
            name1 = o1.sortKey;
            name2 = o2.sortKey;
        } else {
            // Removing spaces makes "New Zealand" compare as "NewZealand", so multi-word names
            // sort as one word.
            name1 = o1.englishName.replace(" ", "");
            name2 = o2.englishName.replace(" ", "");
        }
        return name1.compareToIgnoreCase(name2);
	}

}
