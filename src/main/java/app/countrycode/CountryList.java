/*
 * Loads countries from a raw resource through a parser, storing them in this list and in an id
 * index, then answers lookups by id or by name. Loading runs once, from the constructor.
 */
package app.countrycode;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util.CountryCodeParser;

import ws.cysano.sentry.R;

public class CountryList extends ArrayList<Country> {
    public static final long serialVersionUID = 1L;
    public Context context;
    public HashMap<Integer, Country> countryById;

    public CountryList(Context context1) {
        super();
        // context must be set before loadCountries runs, because loading opens the resource
        // through it.
        context = context1;
        countryById = new HashMap<Integer, Country>();
        loadCountries();
    }

    /**
     * Fills the list and countryById. A null or empty parse result leaves both empty, and a
     * repeated id keeps the last country in the map.
     */
    public void loadCountries() {
        InputStream inputStream = context.getResources().openRawResource(
                R.raw.country_code);
        List countries = CountryCodeParser.parseCountries(inputStream);
        if (countries != null && countries.size() > 0) {
            Country country;
            // The loop's update clause puts each country into countryById only after the body has
            // appended it to the list.
            for (final Iterator iterator = countries.iterator(); iterator
                    .hasNext(); countryById.put(Integer.valueOf(country.id),
                    country)) {
                country = (Country) iterator.next();
                add(country);
            }

        }
    }

    /**
     * Returns null when no loaded country has this id.
     */
    public Country getCountry(int countryCode) {
        return countryById.get(countryCode);
    }

    /**
     * Scans in list order and returns the id of the first country whose Chinese or English name
     * equals country_name exactly; it returns 0 when none match, and a null country_name throws.
     */
    public int getCountryId(String country_name) {
        for (Country country : this) {
            if (!country_name.equals(country.chineseName)
                    && !country_name.equals(country.englishName)) {
                continue;
            }
            return country.id;
        }
        return 0;
    }
}
