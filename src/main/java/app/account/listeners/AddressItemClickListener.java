/*
 * Turns a tap on an address suggestion into a location choice: the tapped row's Address is read
 * from the adapter's list, and its coordinates are handed to
 * SuperPasswordSearchActivity.proceedWithLocation.
 */
package app.account.listeners;

import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import app.search.geocode.AddressSuggestAdapter;

import ws.cysano.im.ui.my_account.SuperPasswordSearchActivity;

public class AddressItemClickListener implements AdapterView.OnItemClickListener {
    public final SuperPasswordSearchActivity activity;
    public final AddressSuggestAdapter addressHolder;

    public AddressItemClickListener(SuperPasswordSearchActivity activity, AddressSuggestAdapter addressHolder) {
        this.activity = activity;
        this.addressHolder = addressHolder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the adapter's address list directly, so that list must stay in
        // the same order as the rows on screen.
        Address selected = this.addressHolder.getAddresses().get(position);
        final double lat = selected.getLatitude();
        final double lng = selected.getLongitude();

        SuperPasswordSearchActivity.proceedWithLocation(this.activity, lat, lng);
    }
}
