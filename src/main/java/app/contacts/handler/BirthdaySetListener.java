/*
 * Receives the date chosen in a DatePickerDialog, stores year, month and day on the edit activity,
 * and hands a zero-padded yyyy-MM-dd string to the callback.
 */
package app.contacts.handler;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import ws.cysano.im.ui.contacts.ContactsDetailsEditActivity1;

/**
 * Listener that formats the picked date as yyyy-MM-dd.
 */
public class BirthdaySetListener implements DatePickerDialog.OnDateSetListener {
    public final ContactsDetailsEditActivity1 activity;
    public final ContactsDetailsEditActivity1.PickCallback callback;

    public BirthdaySetListener(ContactsDetailsEditActivity1 activity, ContactsDetailsEditActivity1.PickCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        ContactsDetailsEditActivity1.setPickedYear(activity, year);
        // DatePicker months run 0 to 11, so one is added to store the calendar month 1 to 12.
        ContactsDetailsEditActivity1.setPickedMonth(activity, monthOfYear + 1);
        ContactsDetailsEditActivity1.setPickedDay(activity, dayOfMonth);
        // The formatted parts are read back from the activity, not from the parameters; month 3
        // becomes "03", while 12 stays "12".
        String monthStr = ContactsDetailsEditActivity1.getPickedMonth(activity) < 10 ? "0" + ContactsDetailsEditActivity1.getPickedMonth(activity) : "" + ContactsDetailsEditActivity1.getPickedMonth(activity);
        String dayStr = ContactsDetailsEditActivity1.getPickedDay(activity) < 10 ? "0" + ContactsDetailsEditActivity1.getPickedDay(activity) : "" + ContactsDetailsEditActivity1.getPickedDay(activity);
        String birthday = ContactsDetailsEditActivity1.getPickedYear(activity) + "-" + monthStr + "-" + dayStr;
        // For month index 2 and day 7 the callback receives the year followed by "-03-07".
        callback.onPicked(birthday);
    }
}
