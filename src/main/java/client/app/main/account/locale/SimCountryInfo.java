package client.app.main.account.locale;

import app.countrycode.Country;

/**
 * The country of the device's SIM card (a Country of the country table).
 */
public class SimCountryInfo extends Country {

	private static final long serialVersionUID = 1L;

	public SimCountryInfo(Country country) {
		if (country != null) {
			id = country.id;
			englishName = country.englishName;
			chineseName = country.chineseName;
			domainName = country.domainName;
			phoneCode = country.phoneCode;
			sortKey = country.sortKey;
		}
	}
}
