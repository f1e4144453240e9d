/*
 * Reacts to each edit of the contacts search box. It toggles the clear button, then filters either
 * through the adapter's query filter in visible mode or through the activity's own filter. The
 * add-contacts layout and the list footer are shown only while the box is empty.
 */
package app.contacts.handler;

import android.view.View;

import app.util.DateTextUtil;
import ws.cysano.im.ui.contacts.ContactsActivity;

public class ContactsSearchTextWatcher implements android.text.TextWatcher {
    public final ContactsActivity activity;

    public ContactsSearchTextWatcher(ContactsActivity activity) {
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
        // Because of the trim, a box holding only spaces gives the same keyword as an empty box.
        String keyword = s.toString().trim();
        if (DateTextUtil.isEmpty(keyword)) {
            ContactsActivity.getClearButton(activity).setVisibility(View.GONE);
        } else {
            ContactsActivity.getClearButton(activity).setVisibility(View.VISIBLE);
        }
        if (ContactsActivity.isVisibleMode(activity)) {
            // The query provider is set again before every filter call, so the adapter filter
            // always runs the activity's current provider.
            ContactsActivity.getContactsAdapter(activity).setFilterQueryProvider(ContactsActivity.getQueryProvider(activity));
            // Filtering runs asynchronously, so the layout changes below happen right away, before
            // the new results arrive.
            ContactsActivity.getContactsAdapter(activity).getFilter().filter(keyword);
            if (!DateTextUtil.isEmpty(keyword)) {
                if (ContactsActivity.getAddContactsLayout(activity).getVisibility() == View.VISIBLE) {
                    ContactsActivity.getAddContactsLayout(activity).setVisibility(View.GONE);
                }
            } else {
                if (ContactsActivity.getAddContactsLayout(activity).getVisibility() != View.VISIBLE) {
                    ContactsActivity.getAddContactsLayout(activity).setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (!DateTextUtil.isEmpty(keyword)) {
                ContactsActivity.filterContacts(activity, keyword);
                if (ContactsActivity.getAddContactsLayout(activity).getVisibility() == View.VISIBLE) {
                    ContactsActivity.getAddContactsLayout(activity).setVisibility(View.GONE);
                }
                // The footer is removed only when present and added back only when absent, so
                // repeated edits never stack two footers.
                if (ContactsActivity.getContactsListView(activity).getFooterViewsCount() > 0) {
                    ContactsActivity.getContactsListView(activity).removeFooterView(ContactsActivity.getFooterView(activity));
                }
            } else {
                if (ContactsActivity.getAddContactsLayout(activity).getVisibility() != View.VISIBLE) {
                    ContactsActivity.getAddContactsLayout(activity).setVisibility(View.VISIBLE);
                }
                // With an empty keyword outside visible mode, showEmptySearch is called instead of
                // filterContacts.
                ContactsActivity.showEmptySearch(activity);
                if (ContactsActivity.getContactsListView(activity).getFooterViewsCount() == 0) {
                    ContactsActivity.getContactsListView(activity).addFooterView(ContactsActivity.getFooterView(activity));
                }
            }
        }
    }
}
