/*
 * Orders strings by String.compareTo, so case-sensitively by UTF-16 code units.
 */
package app.contact.search;

import java.util.Comparator;

public class NameComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }

}
