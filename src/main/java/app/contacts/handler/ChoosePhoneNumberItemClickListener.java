/*
 * Turns a tap on a phone number in the chooser list into the chooser's result. The tapped entry's
 * number and sub-type go back in an Intent under "phoneNumber" and "subType" with RESULT_OK, and
 * the chooser then closes.
 */
package app.contacts.handler;

import android.content.Intent;
import android.view.View;

import app.contact.data.ContactPhone;
import ws.cysano.im.ui.contacts.ChoosePhoneNumberToCallActivity;

public class ChoosePhoneNumberItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final ChoosePhoneNumberToCallActivity activity;

    public ChoosePhoneNumberItemClickListener(ChoosePhoneNumberToCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // The position is used as the adapter index with no header offset, and the item must be a
        // ContactPhone or the cast throws.
        ContactPhone phone = (ContactPhone) ChoosePhoneNumberToCallActivity.getAdapter(activity).getItem(position);
        Intent data = new Intent();
        data.putExtra("phoneNumber", phone.number);
        data.putExtra("subType", phone.subType);
        activity.setResult(android.app.Activity.RESULT_OK, data);
        activity.finish();
    }
}
