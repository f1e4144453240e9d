package app.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import app.countrycode.Country;

/** Reads the country list (res/raw/country_code.xml: one <country id="…"> element a country). */
public class CountryCodeParser {

	/** The countries in file order; an empty list when the stream can't be parsed. */
	public static List<Country> parse(InputStream in) {
		CountryXmlHandler handler = new CountryXmlHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
		} catch (Exception e) {
			Logger.error("CountryCodeParser", "country list: " + e.getMessage());
			return new ArrayList<Country>();
		} finally {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
		return handler.getCountries() == null ? new ArrayList<Country>() : handler.getCountries();
	}

	public static List<Country> parseCountries(InputStream in) {
		return parse(in);
	}

	public static List<Country> parseCountryCodes(InputStream in) {
		return parse(in);
	}
}
