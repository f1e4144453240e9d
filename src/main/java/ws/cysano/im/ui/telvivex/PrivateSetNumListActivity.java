/*
 * Shows and edits a per-owner-number whitelist or blacklist of phone numbers, chosen by the "type"
 * intent extra. refreshList merges the records stored in PhoneRecordTable with the records held by
 * the manager from AppState, then rebuilds one row per number. New numbers come from typed input
 * or picked contacts, and a delete marks a copy of the record with status 2; each change is saved
 * through the manager and followed by a refresh. Leaving the blacklist screen sends the merged
 * list and starts a 5-second timer, while leaving the whitelist screen just finishes.
 */
package ws.cysano.im.ui.telvivex;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.base.db.PhoneRecordTable;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.contact.data.Contact;
import app.countrycode.Country;
import app.telvivex.DefaultPhoneDataProvider;
import app.shared.core.model.telvivex.phone.PhoneRecordManager;
import app.telvivex.record.PhoneRecord;
import app.ui.country.PhoneNumbers;
import app.telvivex.ui.NumberSetResultReceiver;
import app.telvivex.ui.SaveFailedDialogRunnable;
import app.util.CountryCodeParser;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.ToastUtil;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IsValidNumberReturnValue;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.others.CountryListActivity;
import ws.cysano.sentry.R;

public class PrivateSetNumListActivity extends BasePrivateActivity implements View.OnClickListener {
	public static String TAG = "PrivateSetNumListActivity";
	public int type;// 1,Whitelist; 2,Blacklist

	/**
	 * Owner number from the "phone_number" extra; every record query and every new record is
	 * scoped to it.
	 */
	public String phoneNumber;
	public TextView countryCodeView;
	public EditText numberEdit;
	public Country country;
	public List<Country> countryList;
	public List<PhoneRecord> phoneNumberList;
	public PhoneRecordManager phoneNumberManager;
	public LinearLayout contactsLayout;
	public TextView countText;

	public final int countryRequestCode = 1;
	public final int contactRequestCode = 2;

	/**
	 * Runs DismissTask after sendNumberList; onDestroy cancels it so no pending task outlives the
	 * activity.
	 */
	public Timer timer = new Timer();

	// static accessors
	public static void accessPostUiUpdate(PrivateSetNumListActivity activity) {
		activity.postUiUpdate();
	}

	public static String accessPhoneNumber(PrivateSetNumListActivity activity) {
		return activity.phoneNumber;
	}

	public static void accessSendNumberList(PrivateSetNumListActivity activity) {
		activity.sendNumberList();
	}

	public static String accessCountryName(PrivateSetNumListActivity activity, String areaCode) {
		return activity.getCountryName(areaCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.private_set_number);

		// The order matters: findViews must run before initData, because loadDefaultCountry writes
		// to countryCodeView and refreshList fills contactsLayout and countText.
		registerSetParamReceiver();
		initProgressDialog();
		findViews();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterSetParamReceiver();

		timer.cancel();
	}

	/**
	 * initialization data
	 */
	private void initData() {
		phoneNumber = getIntent().getStringExtra("phone_number");
		type = getIntent().getIntExtra("type", 1);

		if (type == 2) {
			((TextView) findViewById(R.id.private_setnumber_addnum_textview)).setText(R.string.private_blacklist_add_number);
			((TextView) findViewById(R.id.private_setnumber_title_textview)).setText(R.string.private_btn_blacklist);
			((TextView) findViewById(R.id.private_setnumber_allowednum_textview)).setText(R.string.private_blacklist_added_number);
		}

		// loadCountryCodes must finish before refreshList, since each row's bind calls
		// getCountryName, which scans countryList.
		loadDefaultCountry();
		loadCountryCodes();

		// init the list
		refreshList();
	}

	public final void initProgressDialog() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
	}

	/**
	 * findViews
	 */
	public final void findViews() {
		countryCodeView = (TextView) findViewById(R.id.private_setnumber_addnum_code);
		numberEdit = (EditText) findViewById(R.id.private_setnumber_addnum_editview);
		contactsLayout = (LinearLayout) findViewById(R.id.private_setnumber_allowed_contacts);
		countText = (TextView) findViewById(R.id.private_setnumber_allowedcount_textview);
	}

	/**
	 * remove the listener on this activity
	 */
	public final void unregisterSetParamReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
		// that case is ignored. Setting receiver to null makes a second call do nothing.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
				receiver = null;
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * add a listener to this activity
	 */
	public final void registerSetParamReceiver() {
		IntentFilter paramsFilter = new IntentFilter("ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM");
		registerReceiver(receiver, paramsFilter);
	}

	/**
	 * refresh the list
	 */
	public final void refreshList() {
		// Pending records from the manager adjust the stored list: a type 1 record is appended,
		// and any other type removes the first stored entry with the same full number and country
		// code.
		phoneNumberList = PhoneRecordTable.queryRecordsByType(type, phoneNumber);
		phoneNumberManager = AppState.getInstance().getMessageRouter();
		ArrayList<PhoneRecord> phones = phoneNumberManager.queryPhoneRecords(type, phoneNumber);
		if (phones != null && phones.size() > 0) {
			for (PhoneRecord phoneRecord : phones) {
				if (phoneRecord.getType() != 1) {
					for (int i = 0; i < phoneNumberList.size(); i++) {
						PhoneRecord phone = phoneNumberList.get(i);
						String numStr = phone.getFullNumber();
						String areaCode = phone.getCountryCode();
						if (numStr.equals(phoneRecord.getFullNumber()) && areaCode.equals(phoneRecord.getCountryCode())) {
							phoneNumberList.remove(i);
							break;
						}
					}
				} else {
					phoneNumberList.add(phoneRecord);
				}
			}
		}
		Logger.info(TAG, "showList number is:" + phoneNumberList.size());
		contactsLayout.removeAllViews();
		countText.setText("(" + phoneNumberList.size() + ")");

		for (int i = 0; i < phoneNumberList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.private_designate_item, contactsLayout, false);
			ContactHolder holder = new ContactHolder(view);

			// The tag is the row's index in phoneNumberList, which onClick passes to removeNumber;
			// the index stays valid because every change rebuilds all rows.
			view.findViewById(R.id.private_designate_del_imageView).setOnClickListener(this);
			view.findViewById(R.id.private_designate_del_imageView).setTag(i);

			// The last row hides its bottom margin, so no gap is left after the final entry.
			if (i == phoneNumberList.size() - 1) {
				view.findViewById(R.id.private_designate_bottom_margin).setVisibility(View.GONE);
			}
			holder.bind(phoneNumberList.get(i));

			contactsLayout.addView(view);
		}
	}

	public final void postUiUpdate() {
		runOnUiThread(new SaveFailedDialogRunnable(this));
	}

	/**
	 * Field initializers run at construction, before onCreate, so registerSetParamReceiver always
	 * gets a non-null receiver here.
	 */
	public BroadcastReceiver receiver = new NumberSetResultReceiver(this);

	/**
	 * response the operation
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The back button and the system back key both go through handleBack, so blacklist edits
		// are sent either way.
		case R.id.private_setnumber_back_btn:// return
			handleBack();
			break;

		case R.id.private_setnumber_addnum_country:// select country
			intent.setClass(this, CountryListActivity.class);
			intent.putExtra("tag", TAG);
			intent.putExtra("country", country);
			startActivityForResult(intent, countryRequestCode);
			break;
		case R.id.private_setnumber_addnum_imageview:// add number
			addNumber();
			break;
		case R.id.private_setnumber_addcontact_relativelayout:// add contact
			intent.setClass(this, PrivateSelectContactsActivity.class);
			startActivityForResult(intent, contactRequestCode);
			break;
		case R.id.private_designate_del_imageView:
			int i = (Integer) v.getTag();// delete this number
			removeNumber(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	public final void handleBack() {
		// Only the blacklist (type 2) is sent on exit; the dialog stays up until sendNumberList
		// finishes or DismissTask dismisses it.
		if (2 == type) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			sendNumberList();
		} else {
			finish();
		}
	}

	/**
	 * normalize number
	 */
	public final String normalizeNumber(String number) {
		// Keeps only digits, '*', '#' and '+', so "(020) 12-34" becomes "0201234".
		Pattern pattern = Pattern.compile("[^0-9*#+]");
		Matcher matcher = pattern.matcher(number);
		return matcher.replaceAll("").trim();
	}

	public final boolean isValidNumber(String num) {
		if (DateTextUtil.isEmpty(num))
			return false;

		// Short.parseShort throws NumberFormatException if the selected country's phoneCode isn't
		// numeric. Only errCode 0 counts as valid; a null result is treated as invalid.
		IsValidNumberReturnValue validity = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(Short.parseShort(country.phoneCode), num);
		if (validity == null)
			return false;

		if (validity.errCode == 0)
			return true;

		return false;
	}

	/**
	 * add number
	 */
	public final void addNumber() {
		hideKeyboard();
		String numberStr = numberEdit.getText().toString().trim();
		// Drops a single leading zero, so "0123" is checked as "123" against the selected country
		// code.
		if (numberStr.startsWith("0")) {
			numberStr = numberStr.substring(1);
		}
		if (isValidNumber(numberStr)) {
			// A number already in the list is ignored silently, with no toast.
			if (containsNumber(country.phoneCode, numberStr)) {
				return;
			}
			PhoneRecord phone = new PhoneRecord();
			phone.setOwnerNumber(phoneNumber);
			phone.setCountryCode(country.phoneCode);
			// The full number is the country code followed by the local digits; code "44" with
			// "7911" gives "447911".
			phone.setFullNumber(country.phoneCode + numberStr);
			phone.setName("");
			phone.setType(type);
			phone.setStatus(1);

			phoneNumberManager.savePhoneRecord(type, phone);
			refreshList();

			numberEdit.setText("");
		} else {
			ToastUtil.showToast(this, R.string.private_forward_invalid);
		}
	}

	public final void hideKeyboard() {
		numberEdit.clearFocus();

		SoftKeyboardUtil.hideSoftKeyboard(this);
	}

	@SuppressWarnings("rawtypes")
	public final void loadCountryCodes() {
		InputStream is = getResources().openRawResource(R.raw.country_code);
		countryList = CountryCodeParser.parseCountryCodes(is);
	}

	/**
	 * load defaut country
	 */
	public final void loadDefaultCountry() {
		country = PhoneCallUtil.detectDefaultCountry(this);
		countryCodeView.setText("+" + country.phoneCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case countryRequestCode:
			if (resultCode == RESULT_OK) {
				// If the extra is missing, country becomes null and the code label keeps its old
				// text.
				this.country = (Country) data.getSerializableExtra("country");
				if (this.country != null) {
					countryCodeView.setText("+" + this.country.phoneCode);
				}
			}
			break;
		case contactRequestCode:
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<Contact> contactsList = (ArrayList<Contact>) data.getSerializableExtra("contacts");
				for (Contact contact : contactsList) {
					// Each contact that fails gets its own toast, and the list is refreshed once
					// after all of them.
					if (!addContact(contact)) {
						ToastUtil.showToast(this, R.string.private_forward_invalid);
					}
				}

				// init the list
				refreshList();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * remove a contacts
	 */
	public final void removeNumber(int position) {
		Logger.info(TAG, "delOneContacts position is:" + position);
		// A copy of the row's record is saved with status 2 instead of being removed from the list
		// directly; the refresh then rebuilds the rows from the stored and pending records.
		PhoneRecord phone = new PhoneRecord(phoneNumberList.get(position));

		phone.setStatus(2);
		phoneNumberManager.savePhoneRecord(type, phone);
		refreshList();
	}

	/**
	 * determine whether the list contains the same number
	 */
	public final boolean containsNumber(String area, String num) {
		for (int i = 0; i < phoneNumberList.size(); i++) {
			PhoneRecord phone = phoneNumberList.get(i);
			String numStr = phone.getFullNumber();
			String areaCode = phone.getCountryCode();

			// Strips the country-code prefix by length before comparing; full number "447911" with
			// code "44" compares "7911", and the code itself must also match.
			if (numStr.substring(areaCode.length()).equals(num) && areaCode.equals(area)) {
				return true;
			}
		}
		return false;
	}

	public final boolean addContact(Contact contact) {
		// Only the contact's first number is used. An empty normalized number returns false before
		// the parser is called.
		String number = normalizeNumber(contact.numbers.get(0).number);
		if (DateTextUtil.isEmpty(number)) {
			return false;
		}

		// A positive parsed code is used. Otherwise the code falls back to the selected country,
		// and that code is also passed to IsValidNumber.
		Short code = Jucore.getInstance().getPhoneNumberParser().GetCountryCode(number);
		String area = null;
		if (code > 0) {
			area = String.valueOf(code);
		} else {
			area = country.phoneCode;
			code = Short.parseShort(area);
		}

		// The bare code prefix is checked first, then "+" plus the code; "+447911" with area "44"
		// fails the first test and is cut to "7911" by the second.
		if (number.startsWith(area)) {
			number = number.substring(area.length());
		} else if (number.startsWith("+" + area)) {
			number = number.substring(area.length() + 1);
		}

		IsValidNumberReturnValue validity = Jucore.getInstance().getPhoneNumberParser().IsValidNumber(code, number);
		if (validity == null)
			return false;

		// Returns false for an invalid number and for a duplicate; only a newly saved record
		// returns true. The contact's display name becomes the record name.
		if (validity.errCode == 0) {
			if (containsNumber(area, number)) {
				return false;
			}

			String fullNumber = area + number;
			PhoneRecord phone = new PhoneRecord();
			phone.setOwnerNumber(phoneNumber);
			phone.setCountryCode(area);
			phone.setFullNumber(fullNumber);
			phone.setName(contact.displayName);
			phone.setType(type);
			phone.setStatus(1);

			phoneNumberManager.savePhoneRecord(type, phone);
			return true;
		}

		return false;
	}

	/*
	 * Returns the localized country name for a dialing code, or null if none
	 * matches
	 */
	public final String getCountryName(String areaCode) {
		// This is the locale's region code, not its language; "CN" selects the Chinese name.
		String language = getResources().getConfiguration().locale.getCountry();
		if (!DateTextUtil.isEmpty(areaCode)) {
			// The selected country is checked first. The list is then scanned from the end, so
			// when several entries share a code, the last one wins.
			if (country.phoneCode.equals(areaCode)) {
				if (language != null && "CN".equals(language)) {
					return country.chineseName;
				} else {
					return country.englishName;
				}
			}

			for (int i = countryList.size() - 1; i >= 0; i--) {
				Country country = countryList.get(i);
				if (country.phoneCode.equals(areaCode)) {
					if (language != null && "CN".equals(language)) {
						return country.chineseName;
					} else {
						return country.englishName;
					}
				}
			}
		}
		return null;
	}

	/*
	 * View holder for one number row
	 */
	private class ContactHolder {

		public TextView numberView;
		public TextView nameView;
		public TextView areaView;

		public ContactHolder(View view) {
			this.numberView = (TextView) view.findViewById(R.id.private_designate_number_textview);
			this.nameView = (TextView) view.findViewById(R.id.private_designate_name_textview);
			this.areaView = (TextView) view.findViewById(R.id.private_designate_area_textview);
		}

		public void bind(PhoneRecord phone) {
			// A short number is shown whole after "+1 ". Any other number is split at the
			// country-code length, so code "44" with "447911" shows "+44 7911".
			if (PhoneNumbers.isShortNumber(phone.getFullNumber())) {
				this.numberView.setText("+1 " + phone.getFullNumber());
			} else {
				this.numberView.setText("+" + phone.getCountryCode() + " " + phone.getFullNumber().substring(phone.getCountryCode().length()));
			}

			if (DateTextUtil.isEmpty(phone.getName())) {
				this.nameView.setText(R.string.private_designated_name_null);
			} else {
				this.nameView.setText(phone.getName());
			}

			// May show no area text, since getCountryName returns null when no country matches.
			this.areaView.setText(getCountryName(phone.getCountryCode()));
		}
	}

	public final void sendNumberList() {
		String telviVex = String.valueOf(AppState.getInstance().getUserId());
		PhoneBean telvivexBean = TelviVexTableOperation.getFirstPhoneBean(telviVex, phoneNumber);
		// With no PhoneBean for this user and owner number, nothing is sent and the screen closes
		// at once.
		if (telvivexBean == null) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			finish();
			return;
		}

		// The copy is edited while the original mlist is iterated, so removals don't disturb the
		// loop.
		ArrayList<PhoneRecord> mlist = PhoneRecordTable.queryRecordsByType(2, phoneNumber);
		@SuppressWarnings("unchecked")
		ArrayList<PhoneRecord> list = (ArrayList<PhoneRecord>) mlist.clone();

		ArrayList<PhoneRecord> phones = AppState.getInstance().getMessageRouter().queryPhoneRecords(2, phoneNumber);
		// A pending record equal to a stored one removes it when the pending type is 2. A pending
		// record with no stored match is added only when its type is 1.
		for (PhoneRecord addphone : phones) {
			boolean isExist = false;
			for (PhoneRecord phone : mlist) {
				if (phone.equals(addphone)) {
					if (2 == addphone.getType()) {
						list.remove(phone);
					}
					isExist = true;
				}
			}
			if (!isExist && 1 == addphone.getType()) {
				list.add(addphone);
			}
		}

		DefaultPhoneDataProvider provider = new DefaultPhoneDataProvider();
		// Despite its name, this list holds the stored type 1 records, passed alongside the merged
		// type 2 list.
		ArrayList<PhoneRecord> blacklist = PhoneRecordTable.queryRecordsByType(1, phoneNumber);// whiteList
		provider.savePhoneNumbers(telvivexBean, blacklist, list, 2, true);
		// The 5000 ms delay bounds how long the loading dialog can stay up after sending.
		timer.schedule(new DismissTask(), 5000);
	}

	class DismissTask extends TimerTask {
		public DismissTask() {
		}

		@Override
		public void run() {
			// Runs on the Timer thread. If the dialog is still showing when the 5 seconds are up,
			// it is dismissed and SaveFailedDialogRunnable is posted to the UI thread through
			// postUiUpdate.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();

				postUiUpdate();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down while a focused view is attached hides the keyboard, and the event is
		// still dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
				hideKeyboard();
			}
		}

		return super.dispatchTouchEvent(ev);
	}
}
