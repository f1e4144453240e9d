/*
 * Turns a date picked in a DatePickerDialog into a year-month-day string, stores the three parts
 * on AddContactsActivity, and passes the string to the PickListener.
 */
package app.contacts.handler;

import static ws.cysano.im.ui.contacts.AddContactsActivity.getDateDayOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.getDateMonthOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.getDateYearOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.setDateDayOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.setDateMonthOf;
import static ws.cysano.im.ui.contacts.AddContactsActivity.setDateYearOf;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import ws.cysano.im.ui.contacts.AddContactsActivity;

public class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AddContactsActivity activity;
    public final AddContactsActivity.PickListener callback;

    public BirthdayDateSetListener(AddContactsActivity addContactsActivity,
                            AddContactsActivity.PickListener pickListener) {
        this.activity = addContactsActivity;
        this.callback = pickListener;
    }

    /**
     * @see DatePickerDialog.OnDateSetListener
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        setDateYearOf(activity, year);
        // DatePicker months start at zero, so one is added to store the calendar month; 0 is
        // stored as 1 and 11 as 12.
        setDateMonthOf(activity, monthOfYear + 1);
        setDateDayOf(activity, dayOfMonth);
        // Month and day below 10 get a leading zero, so month 3 becomes "03" and day 7 becomes
        // "07", while 12 stays "12"; the year is not padded.
        String showMonth = getDateMonthOf(activity) < 10 ? "0" + getDateMonthOf(activity) : "" + getDateMonthOf(activity);
        String showDay = getDateDayOf(activity) < 10 ? "0" + getDateDayOf(activity) : "" + getDateDayOf(activity);
        String target = getDateYearOf(activity) + "-" + showMonth + "-" + showDay;
        callback.onPicked(target);
    }
}
