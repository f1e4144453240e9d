/*
 * Receives the date chosen in a date picker and passes it to the fragment's birthday update.
 */
package app.lock.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import ws.cysano.im.ui.others.MoreFragment;

public class BirthdateSetListener implements DatePickerDialog.OnDateSetListener {

	public final MoreFragment fragment;

	public BirthdateSetListener(MoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picker's month is zero-based, so one is added: choosing March gives monthOfYear 2
		// and passes 3.
		MoreFragment.accessUpdateBirthday(fragment, year, monthOfYear + 1, dayOfMonth);
	}

}
