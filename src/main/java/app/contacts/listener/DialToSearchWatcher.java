/*
 * After each edit, trims the text, shows the cancel button only when the query is non-empty, and
 * passes the query to `DialToContact.searchFor`.
 */
package app.contacts.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.DateTextUtil;

import ws.cysano.im.ui.contacts.private_number.DialToContact;

public class DialToSearchWatcher implements TextWatcher {

    public final DialToContact contact;

    public DialToSearchWatcher(DialToContact contact) {
        this.contact = contact;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = s.toString().trim();

        if (DateTextUtil.isEmpty(query)) {
            DialToContact.getSearchCancelButton(contact).setVisibility(View.GONE);
        } else {
            DialToContact.getSearchCancelButton(contact).setVisibility(View.VISIBLE);
        }

        // An empty query is passed on as well, so clearing the field also runs a search.
        DialToContact.searchFor(contact, query);
    }
}
