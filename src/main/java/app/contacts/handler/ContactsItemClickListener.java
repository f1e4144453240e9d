/*
 * Dispatches clicks from a contact row's call and message icons to the contacts screen, passing
 * the clicked view along. Clicks on any other view id, and fast repeat clicks, are ignored.
 */
package app.contacts.handler;

import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.ContactsActivity;
import ws.cysano.sentry.R;

public class ContactsItemClickListener implements View.OnClickListener
{
    public final ContactsActivity activity;

    public ContactsItemClickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.contacts_item_call_imageView:
                ContactsActivity.onCallClick(activity, v);
                break;
            case R.id.contacts_item_message_imageView:
                ContactsActivity.onMessageClick(activity, v);
                break;
            default:
                break;
        }
    }
}
