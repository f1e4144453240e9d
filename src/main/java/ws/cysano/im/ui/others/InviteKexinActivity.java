/*
 * Lists one contact's phone numbers so the user can pick the number to invite. onCreate binds the
 * list view before initData, because initData attaches the adapter to numberListView. initData
 * reads contactId and isHidden from the intent, and getContactNumbers then loads the numbers
 * either from the app's own phone-number store or from the system contacts. Item taps go to
 * InviteKexinItemClickListener, and the cancel text closes the screen.
 */
package ws.cysano.im.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.core.AppContext;
import app.ui.adapters.InviteNumberAdapter;
import app.lock.listeners.InviteKexinItemClickListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/*
 * Shows a contact's phone numbers to choose one for an invitation.
 */

public class InviteKexinActivity extends BaseActivity implements View.OnClickListener {

    public AppContext userManager;
    public TextView cancelTextView;
    public ListView numberListView;
    public InviteNumberAdapter adapter;
    /**
     * Narrowed from the long contactId extra; it is 0 when the extra is absent.
     */
    public int contactId;

    public AdapterView.OnItemClickListener itemClickListener = new InviteKexinItemClickListener(this);

    /**
     * Chooses the source in getContactNumbers: true reads the app's stored contacts and false
     * reads the system contacts.
     */
    public boolean isHidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.invite_kexin);

        initViews();
        initData();

    }

    public final void initViews() {
        cancelTextView = (TextView) this.findViewById(R.id.invite_kexin_cancel_textview);
        cancelTextView.setOnClickListener(this);
        numberListView = (ListView) this.findViewById(R.id.invite_kexin_number_listview);
        numberListView.setDivider(null);
        numberListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.invite_kexin_cancel_textview:
            finish();
            break;
        default:
            break;
        }
    }

    public final void initData() {
        userManager = AppContext.getInstance(this);

        Intent intent = this.getIntent();
        // The long is converted through its decimal string, so a value outside the int range, such
        // as 3000000000, makes Integer.parseInt throw NumberFormatException.
        Long longExtra = intent.getLongExtra("contactId", 0);
        contactId = Integer.parseInt(longExtra + "");
        // isHidden must be set before getContactNumbers runs, because it picks the source.
        isHidden = intent.getBooleanExtra("isHidden", false);

        List<ContactPhone> numbers = getContactNumbers();
        // A missing contact or a null result becomes an empty list, so the adapter always gets a
        // list and shows no rows in that case.
        if (numbers == null) {
            numbers = new ArrayList<ContactPhone>();
        }

        adapter = new InviteNumberAdapter(numbers, this);
        numberListView.setAdapter(adapter);
    }

    public final List<ContactPhone> getContactNumbers() {
        List<ContactPhone> numbers = null;
        if (isHidden) {
            // A contact that is absent from the store leaves numbers null.
            Contact contact = userManager.getPhoneNumbers().getContact(contactId);
            if (contact != null) {
                numbers = contact.numbers;
            }
        } else {
            numbers = SystemContactsAccess.getPhoneNumbersContactsDataByContactId(this, contactId);
        }
        return numbers;
    }

    /**
     * Static accessors for callers that hold the activity.
     */
    public static InviteNumberAdapter getAdapter(InviteKexinActivity activity){
        return activity.adapter;
    }
    public static boolean isHiddenContact(InviteKexinActivity activity){
        return activity.isHidden;
    }
}
