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
     * Runs on the filter's worker thread. The blocking geocoder lookup's result replaces
     * adapter.addresses in publishResults, on the main thread. A null constraint gives empty
     * results with count 0.
     */
    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();

        if (charSequence != null) {
            ArrayList<Address> addresses = adapter.searcher.searchAddresses(adapter.context, charSequence.toString());
            results.values = addresses;
            results.count = addresses.size();
        }

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null && results.values != null) {
            adapter.addresses = (ArrayList<Address>) results.values;
        }
        // With no matches the list is invalidated instead of refreshed.
        if (results != null && results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
