/*
 * After each edit, trims the text and shows the cancel button only when the query is non-empty. It
 * then filters the contact list through `AddNumberToContact` and sets the alphabet bar's
 * visibility. The bar is shown only for an empty query when the contact count, read after
 * filtering, is above zero.
 */
package app.contacts.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.util.DateTextUtil;

import ws.cysano.im.ui.contacts.private_number.AddNumberToContact;

public class AddNumberTextWatcher implements TextWatcher {

    public final AddNumberToContact contact;

    public AddNumberTextWatcher(AddNumberToContact contact) {
        this.contact = contact;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // show or hide the search clear button
        String query = s.toString().trim();

        if (DateTextUtil.isEmpty(query)) {
            AddNumberToContact.getCancelBtn(contact).setVisibility(View.GONE);
        } else {
            AddNumberToContact.getCancelBtn(contact).setVisibility(View.VISIBLE);
        }

        // 过滤通讯录列表
        AddNumberToContact.filter(contact, query);

        // 处理QuickAlphabeticBar
        if (!DateTextUtil.isEmpty(query)) {
            AddNumberToContact.getQuickAlphabeticBar(contact).setVisibility(View.GONE);
        } else {
            // With an empty query and no contacts, the bar stays hidden as well.
            if (AddNumberToContact.getContactCount(contact) == 0) {
                AddNumberToContact.getQuickAlphabeticBar(contact).setVisibility(View.GONE);
            } else {
                AddNumberToContact.getQuickAlphabeticBar(contact).setVisibility(View.VISIBLE);
            }
        }

    }
}
