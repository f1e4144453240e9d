/*
 * Filters the import contact list as the search text changes. It toggles the cancel button and
 * hides the alphabet bar while a keyword is present.
 */
package app.contacts.handler;

import android.view.View;

import app.util.DateTextUtil;
import ws.cysano.im.ui.contacts.ImportContactsActivity;

public class ImportContactsSearchTextWatcher implements android.text.TextWatcher {
    public final ImportContactsActivity activity;

    public ImportContactsSearchTextWatcher(ImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(android.text.Editable s) {
        // This keyword is not trimmed, unlike the one in the contacts screen's watcher; the query
        // provider trims it only to decide whether to filter.
        String keyword = s.toString();
        if (DateTextUtil.isEmpty(keyword)) {
            activity.searchHolder.cancelButton.setVisibility(View.GONE);
        } else {
            activity.searchHolder.cancelButton.setVisibility(View.VISIBLE);
        }
        // A new query provider is made on every edit and is given this watcher so it can reach the
        // activity. The filter then runs the provider off the calling thread.
        ImportContactsActivity.getContactsAdapter(activity).setFilterQueryProvider(new ImportContactsFilterQueryProvider(this));
        ImportContactsActivity.getContactsAdapter(activity).getFilter().filter(keyword);
        if (!DateTextUtil.isEmpty(keyword)) {
            if (ImportContactsActivity.getAlphaBar(activity).getVisibility() == View.VISIBLE) {
                ImportContactsActivity.getAlphaBar(activity).setVisibility(View.GONE);
            }
        } else {
            if (ImportContactsActivity.getAlphaBar(activity).getVisibility() != View.VISIBLE) {
                ImportContactsActivity.getAlphaBar(activity).setVisibility(View.VISIBLE);
            }
        }
    }
}
