package app.search.geocode;

import android.location.Address;
import android.widget.Filter;

import java.util.ArrayList;

public class AddressFilter extends Filter {
    public final AddressSuggestAdapter adapter;

    public AddressFilter(AddressSuggestAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * Runs on the filter's worker thread. The blocking geocoder lookup replaces adapter.addresses.
     * A null constraint gives empty results with count 0.
     */
    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();

        if (charSequence != null) {
            adapter.addresses = adapter.searcher.searchAddresses(adapter.context, charSequence.toString());
            ArrayList<Address> addresses = adapter.addresses;
            results.values = addresses;
            results.count = addresses.size();
        }

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // With no matches the list is invalidated instead of refreshed.
        if (results != null && results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
