/*
 * Holds one country's id, two names, domain, dialing code and sort key, and prints them as a
 * bracketed field list.
 */
package app.countrycode;

import java.io.Serializable;

public class Country implements Serializable {
    @Override
    public String toString() {
        // The sort key is printed under the label sort_key, not under the field's own name.
        return (new StringBuilder()).append("Country [id=").append(id)
                .append(", englishName=")
                .append(englishName)
                .append(", chineseName=")
                .append(chineseName)
                .append(", domainName=")
                .append(domainName)
                .append(", phoneCode=")
                .append(phoneCode).append(", sort_key=").append(sortKey)
                .append("]").toString();
    }

    public int id;
    public String englishName;
    public String chineseName;
    public String domainName;
    public String phoneCode;
    public String sortKey;
    public static final long serialVersionUID = 1L;

    public Country() {
    }

    /**
     * Fills every field only for the exact, case-sensitive codes "US" and "CN"; any other value,
     * null included, leaves id at 0 and every string null.
     */
    public Country(String name) {
        if ("US".equals(name)) {
            id = 183;
            englishName = "United States";
            chineseName = "\u7F8E\u56FD";
            domainName = "US";
            phoneCode = "1";
            sortKey = "MEI GUO";
        } else if ("CN".equals(name)) {
            id = 37;
            englishName = "China";
            chineseName = "\u4E2D\u56FD";
            domainName = "CN";
            phoneCode = "86";
            sortKey = "ZHONG GUO";
        }
    }
}
