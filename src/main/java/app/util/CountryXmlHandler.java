/*
 * Builds a list of Country objects from a SAX parse. startDocument creates the list, and each
 * country element's start creates a Country and reads its numeric id attribute. Text of the child
 * tags fills the matching fields, and the element's end appends the country. Tags are matched by
 * localName, which SAX fills in only when the parser is namespace-aware.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.countrycode.Country;

public class CountryXmlHandler extends DefaultHandler {
    public List<Country> countries = null;
    public Country currentCountry;
    public String currentTag = null;
    private final StringBuilder textBuffer = new StringBuilder();

    public List<Country> getCountries() {
        return countries;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentTag != null) {
            // A text node can arrive in several chunks, so the text is accumulated and the field
            // is rewritten with the full text each time.
            textBuffer.append(ch, start, length);
            String tmpString = textBuffer.toString();

            if (currentTag.equals("englishName")) {
                currentCountry.englishName = tmpString;
            }

            if (currentTag.equals("chineseName")) {
                currentCountry.chineseName = tmpString;
                // The sort key is derived from the Chinese name and is recomputed with each chunk,
                // so it always matches the full text.
                currentCountry.sortKey = CompatStringUtil.convertTextAlt(tmpString);
            }

            if (currentTag.equals("domainName")) {
                currentCountry.domainName = tmpString;
            }

            if (currentTag.equals("phoneCode")) {
                currentCountry.phoneCode = tmpString;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals("country")) {
            countries.add(currentCountry);
            currentCountry = null;
        }

        // Clearing the tag after every element stops whitespace between elements from overwriting
        // a field.
        currentTag = null;
    }

    @Override
    public void startDocument() {
        countries = new ArrayList<Country>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("country")) {
            currentCountry = new Country();
            // A missing or non-numeric id throws NumberFormatException and aborts the whole parse.
            currentCountry.id = Integer.parseInt(attributes.getValue("id"));
        }

        // The buffer is cleared at every element start, so one field's text never leaks into the
        // next.
        textBuffer.setLength(0);
        currentTag = localName;
    }
}
