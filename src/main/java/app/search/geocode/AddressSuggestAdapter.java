/*
 * Adapter for address suggestions: its filter geocodes the typed text and stores the resulting
 * addresses here, and the adapter reports their count and their feature names as items. getCount
 * reads the addresses list directly, so a filter result must have been published first.
 */
package app.search.geocode;

import android.content.Context;
import android.location.Address;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AddressSuggestAdapter extends ArrayAdapter<String> implements Filterable {
    public ArrayList<Address> addresses;
    public AddressSearcher searcher = null;

    public Context context;
    public int resourceId;

    public AddressSuggestAdapter(Context context, int resourceId) {
        super(context, resourceId);

        this.context = context;
        this.resourceId = resourceId;

        searcher = new AddressSearcher();
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public String getItem(int index) {
        // Each item is the address's feature name, which Address may return as null.
        return addresses.get(index).getFeatureName();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter bound to this adapter.
        return new AddressFilter(this);
    }

}
