/*
 * Geocodes a free-text query into at most six addresses and copies them into a new list.
 */
package app.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

public class AddressSearcher {
    public ArrayList<Address> searchAddresses(Context context, String query) {
        Geocoder geocoder = new Geocoder(context);

        ArrayList<Address> addresses = new ArrayList<Address>();

        try {
            // Any exception, such as a geocoder I/O failure, is logged, and the method returns the
            // addresses gathered so far; that list may be empty but is never null.
            List<Address> list = geocoder.getFromLocationName(query, 6);
            for (Address address : list) {
                addresses.add(address);
            }
        } catch (Exception e) {
            Logger.info("GoogleSearchApi", e.getLocalizedMessage());
        }

        return addresses;
    }
}
