/*
 * Opens a date picker when the date field is touched, starts it on today's date, and sends the
 * choice to DatePickedListener.
 */
package app.passwordui.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import app.ui.dialog2.DatePickerDialog2;
import app.util.TelviVexUtils;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

public class DatePickerTouchListener implements View.OnTouchListener {
    public final PasswordDetalisActivity activity;
    public final EditText editText;

    public DatePickerTouchListener(PasswordDetalisActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // The "1" tag marks the field as opened through the picker; EditFocusHandler clears it
            // when the field loses focus.
            editText.setTag("1");
            TelviVexUtils.hideKeyboard(activity, v);

            Calendar calendar = Calendar.getInstance();

            // The activity's year, month and day are reset to today on every tap before the dialog
            // reads them back, so the picker always opens on the current date; Calendar.MONTH
            // counts from zero.
            PasswordDetalisActivity.setYear(activity, calendar.get(Calendar.YEAR));
            PasswordDetalisActivity.setMonth(activity, calendar.get(Calendar.MONTH));
            PasswordDetalisActivity.setDay(activity, calendar.get(Calendar.DAY_OF_MONTH));

            DatePickerDialog2 dialog = new DatePickerDialog2(activity,
                    PasswordDetalisActivity.getYear(activity),
                    PasswordDetalisActivity.getMonth(activity),
                    PasswordDetalisActivity.getDay(activity),
                    new DatePickedListener(this));

            dialog.show();
        }

        // Returning true consumes every touch event, including down and move, so the field gets no
        // default touch handling.
        return true;
    }
}
