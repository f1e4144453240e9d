/*
 * Receives the date picked in the dialog and writes it into the edit text held by the touch
 * listener that opened the dialog.
 */
package app.passwordui.listeners;

import app.ui.dialog2.DatePickerDialog2;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class DatePickedListener implements DatePickerDialog2.OnDateSetListener {
    public final DatePickerTouchListener source;

    public DatePickedListener(DatePickerTouchListener source) {
        this.source = source;
    }

    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {
        if (PasswordDetalisActivity.isValidDate(source.activity, year, month, dayOfMonth)) {
            // The parts are not padded, so month 3 and day 5 give "year-3-5"; an invalid date
            // leaves the text unchanged.
            source.editText.setText(year + "-" + month + "-" + dayOfMonth);
        }
    }
}
