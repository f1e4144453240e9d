/*
 * Resizes the date picker's day wheel whenever the month wheel changes, choosing 31, 30, 29 or 28
 * days from the new month and the year wheel's current year.
 */
package app.ui.dialog2;

import ws.cysano.im.ui.view.WheelView;

/**
 * Updates day wheel. Sets max days according to month and year
 */
public class DayUpdateListener implements OnWheelChangedListener {
    public final DatePickerDialog2 dialog;
    public final int baseYear;

    public DayUpdateListener(DatePickerDialog2 dialog, int baseYear) {
        this.dialog = dialog;
        this.baseYear = baseYear;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue is the month wheel's zero-based index, so 1 means February. The year is the
        // year wheel's index plus baseYear: index 100 with base 1900 gives 2000, which is
        // divisible by 400, so February gets 29 days.
        int newMonth = newValue + 1;
        if (dialog.longMonths.contains(String.valueOf(newMonth))) {
            // A new adapter replaces the old one; the day wheel's current index is left unchanged
            // here.
            dialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (dialog.shortMonths.contains(String.valueOf(newMonth))) {
            dialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else if (((dialog.yearWheel.getCurrentItem() + baseYear) % 4 == 0)
                && ((dialog.yearWheel.getCurrentItem() + baseYear) % 100 != 0)
                || ((dialog.yearWheel.getCurrentItem() + baseYear) % 400 == 0)) {
            dialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
        } else {
            dialog.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
        }
    }
}
