/*
 * Watches the country search box. After each edit, it shows the cancel button only when there is
 * text, and starts a fresh search task with the current text.
 */
package app.lock.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.DateTextUtil;
import ws.cysano.im.ui.others.CountryListActivity;

public class CountrySearchTextWatcher implements TextWatcher {

	public final CountryListActivity activity;

	public CountrySearchTextWatcher(CountryListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String searchNum = s.toString();
        // Empty text hides the cancel button, but the search below still runs, so clearing the box
        // also starts a task.
        if (DateTextUtil.isEmpty(searchNum)) {
            CountryListActivity.getSearchCancelButton(activity).setVisibility(View.GONE);
        } else {
            CountryListActivity.getSearchCancelButton(activity).setVisibility(View.VISIBLE);
        }

        // A new task object is created for every edit, and it is given the full current text.
        activity.new CountrySearchTask().execute(searchNum);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
