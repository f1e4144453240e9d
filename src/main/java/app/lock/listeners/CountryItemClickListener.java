/*
 * Handles taps in the country list. It marks the tapped row as selected. Only when the list was
 * opened with the setup screen's tag does it return the chosen country as the result and close the
 * list.
 */
package app.lock.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.countrycode.Country;
import ws.cysano.im.ui.login_registe.SetupActivity;
import ws.cysano.im.ui.others.CountryListActivity;

public class CountryItemClickListener implements AdapterView.OnItemClickListener {

	public final CountryListActivity activity;

	public CountryItemClickListener(CountryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// Selection is updated for every tap, even when no result is returned.
		CountryListActivity.getAdapter(activity).setSelected(index, view);
		// 返回国家给注册页面
        if (SetupActivity.TAG.equals(CountryListActivity.getTag(activity))) {
            // The tap index is used directly on the adapter's country list, so the two must share
            // row order. A null entry returns nothing and leaves the screen open.
            Country country = CountryListActivity.getAdapter(activity).countries
                    .get(index);
            if (country != null) {
                Intent result = new Intent();
                result.setClass(activity, SetupActivity.class);
                result.putExtra("country", country);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        }
	}

}
