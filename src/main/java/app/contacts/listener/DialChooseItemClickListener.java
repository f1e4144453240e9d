/*
 * On a row click, returns the tapped contact's first phone number, normalized by the activity, to
 * the caller as the `phoneNumber` extra with `RESULT_OK`, then closes the activity.
 */
package app.contacts.listener;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import app.choose.list.ChooseItem.ContactItem;

import ws.cysano.im.ui.contacts.private_number.DialChooseContactActivity;

public class DialChooseItemClickListener implements OnClickListener {

    public final DialChooseContactActivity activity;

    public DialChooseItemClickListener(DialChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContactItem item = (ContactItem) v.getTag();
        int type = item.type;
        // Only the first number is used, so the row's tag must be a `ContactItem` whose contact
        // has at least one number.
        String number = DialChooseContactActivity.normalize(activity, item.contact.numbers.get(0).number);
        Intent intent = new Intent();
        intent.putExtra("phoneNumber", number);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }
}
