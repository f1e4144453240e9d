/*
 * Returns the tapped country to the calling screen as an OK result holding its index, icon, name
 * and code, then finishes.
 */
package app.telvivex.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ws.cysano.im.ui.telvivex.PrivateMultiCountryListActivity;

/**
 * When we click a country item on list, after click, the result returns.
 * 
 */
public class CountrySelectListener implements AdapterView.OnItemClickListener {
    public final PrivateMultiCountryListActivity activity;

    public CountrySelectListener(PrivateMultiCountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The position indexes the three static arrays directly, so they must follow the list's
        // row order; tapping row 2 returns element 2 of each.
        intent.putExtra("selectIndex", position);
        intent.putExtra("icon", PrivateMultiCountryListActivity.countryIcons[position]);
        intent.putExtra("name", PrivateMultiCountryListActivity.countryNameIds[position]);
        intent.putExtra("code", PrivateMultiCountryListActivity.countryCodes[position]);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
