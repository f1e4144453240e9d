/*
 * A clickable text span on the contacts screen. Unless the click is flagged as fast, it opens the
 * pull-in contacts screen with request code 3 and passes whether the contacts screen is in visible
 * mode under the isVisible extra.
 */
package app.contacts.handler;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.ClickGuard;
import ws.cysano.im.ui.contacts.ContactsActivity;
import ws.cysano.im.ui.contacts.PullInContactsActivity;

public class PullInContactsSpan extends ClickableSpan
{
    public final ContactsActivity activity;

    public PullInContactsSpan(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        if (ClickGuard.isFastClick()) {
            return;
        }

        Intent intent = new Intent(activity, PullInContactsActivity.class);
        intent.putExtra("isVisible", ContactsActivity.isVisibleMode(activity));
        activity.startActivityForResult(intent, 3);
    }
}
