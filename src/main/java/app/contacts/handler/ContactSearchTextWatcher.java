/*
 * Reacts to each edit of SelectContactActivity's search field: the trimmed text toggles the clear
 * button, drives filtering and decides whether the alphabetic bar shows. When isSearchVisibleTab
 * is true, the contacts adapter filters through the activity's filter provider; otherwise
 * searchContacts runs the query.
 */
package app.contacts.handler;

import static app.util.DateTextUtil.isEmpty;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getAlphabeticBar;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getContacts;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getContactsAdapter;
import static ws.cysano.im.ui.contacts.SelectContactActivity.getFilterProvider;
import static ws.cysano.im.ui.contacts.SelectContactActivity.isSearchVisibleTab;
import static ws.cysano.im.ui.contacts.SelectContactActivity.searchContacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ws.cysano.im.ui.contacts.SelectContactActivity;

public class ContactSearchTextWatcher implements TextWatcher {
    public final SelectContactActivity activity;

    public ContactSearchTextWatcher(SelectContactActivity selectContactActivity) {
        this.activity = selectContactActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because of the trim, text made only of spaces counts as empty: the clear button hides
        // and the bar may return.
        String searchText = s.toString().trim();
        if (isEmpty(searchText)) {
            activity.searchHeader.cancelButton.setVisibility(View.GONE);
        } else {
            activity.searchHeader.cancelButton.setVisibility(View.VISIBLE);
        }
        if (isSearchVisibleTab(activity)) {
            // The provider is set before each filter call, so the adapter's filter uses the
            // activity's query provider.
            getContactsAdapter(activity).setFilterQueryProvider(getFilterProvider(activity));
            getContactsAdapter(activity).getFilter().filter(searchText);
        } else {
            searchContacts(activity, searchText);
        }
        //hide the alphabetic bar
        if (!isEmpty(searchText)) {
            getAlphabeticBar(activity).setVisibility(View.GONE);
        } else {
            // With empty text the bar always shows when isSearchVisibleTab is true. Otherwise it
            // shows only when getContacts returns a non-null, non-empty list, so an empty or
            // missing list keeps it hidden.
            if (isSearchVisibleTab(activity)) {
                getAlphabeticBar(activity).setVisibility(View.VISIBLE);
            } else {
                if (getContacts(activity) != null
                        && !getContacts(activity).isEmpty()) {
                    getAlphabeticBar(activity).setVisibility(View.VISIBLE);
                } else {
                    getAlphabeticBar(activity).setVisibility(View.GONE);
                }
            }
        }
    }
}
