/*
 * Lists the phone numbers of one contact and passes taps on a row to a separate item-click
 * listener. onCreate calls initViews first because initData sets the adapter on the list view that
 * initViews looks up. initData reads contactId and isHidden from the starting intent, and
 * getPhoneNumbers uses them to load the numbers. The loaded numbers feed a PhoneNumberAdapter,
 * which the listener can reach through the static getAdapter.
 */
package ws.cysano.im.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contact.data.SystemContactsAccess;
import app.ui.adapters.PhoneNumberAdapter;
import app.contacts.handler.ChoosePhoneNumberItemClickListener;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChoosePhoneNumberToCallActivity extends BaseActivity implements
		View.OnClickListener {
	public ListView numberListView;
	public TextView cancelTextView;
	public PhoneNumberAdapter adapter;

	/**
	 * Defaults to 0 when the intent carries no "contactId" extra, and the lookups then run with id
	 * 0.
	 */
	public long contactId;
	public boolean isHidden;
	public AppState appManager;

	/**
	 * Built while the activity is constructed, before onCreate, so it already exists when
	 * initViews attaches it to the list.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new ChoosePhoneNumberItemClickListener(
			this);

	public static PhoneNumberAdapter getAdapter(ChoosePhoneNumberToCallActivity ae) {
		return ae.adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature can't be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_kexin);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_kexin_cancel_textview: {
			this.finish();
			break;
		}
		default: {
			break;
		}
		}
	}

	public final void initViews() {
		cancelTextView = (TextView) findViewById(R.id.invite_kexin_cancel_textview);
		cancelTextView.setOnClickListener(this);

		numberListView = (ListView) findViewById(R.id.invite_kexin_number_listview);
		numberListView.setDivider(null);

		numberListView.setOnItemClickListener(itemClickListener);
	}

	public final void initData() {
		appManager = AppState.getInstance(ChoosePhoneNumberToCallActivity.this);

		contactId = this.getIntent().getLongExtra("contactId", 0);
		isHidden = this.getIntent().getBooleanExtra("isHidden", false);

		List<ContactPhone> phoneNumbers = getPhoneNumbers();
		// A hidden contact missing from the app's list leaves the result null, so an empty list
		// stands in and the adapter never gets null.
		if (phoneNumbers == null) {
			phoneNumbers = new ArrayList<ContactPhone>();
		}
		adapter = new PhoneNumberAdapter(phoneNumbers, this);
		numberListView.setAdapter(adapter);
	}

	// Hidden contacts come from the app's own list, others from the system contacts
	public final List<ContactPhone> getPhoneNumbers() {
		List<ContactPhone> phoneNumbers = null;
		if (isHidden) {
			// getById returning null leaves phoneNumbers null, so the method returns null for an
			// unknown hidden id.
			Contact contact = appManager.getPhoneNumbers().getById(contactId);
			if (contact != null) {
				phoneNumbers = contact.numbers;
			}
		} else {
			phoneNumbers = SystemContactsAccess
					.getPhoneNumbersContactsDataByContactId(this, contactId);
		}
		return phoneNumbers;
	}
}
