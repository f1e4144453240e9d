/*
 * When a contact row is tapped, returns that row's phone number, sub type and the activity's
 * hidden flag to the caller as an OK result, then closes the picker.
 */
package app.lock.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.contact.data.ContactPhone;
import ws.cysano.im.ui.others.InviteKexinActivity;

public class InviteKexinItemClickListener implements AdapterView.OnItemClickListener {
    private final InviteKexinActivity activity;

    public InviteKexinItemClickListener(InviteKexinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as the index into the activity's adapter.
        ContactPhone contactPhone = (ContactPhone)
                InviteKexinActivity.getAdapter(activity).getItem(position);

        Intent intent = new Intent();
        intent.putExtra("phoneNumber", contactPhone.number);
        intent.putExtra("subType", contactPhone.subType);
        intent.putExtra("isHidden",  InviteKexinActivity.isHiddenContact(activity));
        // The result is set before finish() so the calling screen receives these extras when this
        // one closes.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
