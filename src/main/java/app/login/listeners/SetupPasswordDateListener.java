/*
 * Passes a date picked in a date dialog to SetupPasswordActivity as the birthday.
 */
package app.login.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

public class SetupPasswordDateListener implements DatePickerDialog.OnDateSetListener {
    public final SetupPasswordActivity activity;

    public SetupPasswordDateListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0, so one is added: picking March arrives as 2 and is passed
        // on as 3.
        SetupPasswordActivity.callSetBirthday(activity, year, monthOfYear + 1, dayOfMonth);
    }
}
