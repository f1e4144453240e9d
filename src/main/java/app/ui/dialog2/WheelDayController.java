/*
 * Resizes the day wheel of a DatePickerDialog2 whenever the year wheel changes, based on the month
 * wheel's current position.
 */
package app.ui.dialog2;

import ws.cysano.im.ui.view.WheelView;

public class WheelDayController implements OnWheelChangedListener {

	public final DatePickerDialog2 controller;
	public final int yearOffset;

	public WheelDayController(DatePickerDialog2 datePicker, int offset) {
		controller = datePicker;
		yearOffset = offset;
	}

	/**
	 * Updates the day wheel's range when the year changes.
	 */
	@Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // For example, a yearOffset of 2000 and a newValue of 24 give 2024.
        int currentYear = newValue + yearOffset;
        // Months are matched as 1-based strings, and a month found in neither longMonths nor
        // shortMonths is treated as February.
        if (controller.longMonths.contains(String.valueOf(controller.monthWheel.getCurrentItem() + 1))) {
            controller.dayWheel.setAdapter(new NumericWheelAdapter(1,
                    31));
        } else if (controller.shortMonths.contains(String.valueOf(controller.monthWheel.getCurrentItem() +
                1))) {
            controller.dayWheel.setAdapter(new NumericWheelAdapter(1,
                    30));
        } else {
            // February: the day count depends on a leap year
            if ((currentYear % 4 == 0 && currentYear % 100 != 0)
                    || currentYear % 400 == 0) {
                controller.dayWheel.setAdapter(new NumericWheelAdapter(1,
                        29));
            } else {
                controller.dayWheel.setAdapter(new NumericWheelAdapter(1,
                        28));
            }
        }
    }
}
