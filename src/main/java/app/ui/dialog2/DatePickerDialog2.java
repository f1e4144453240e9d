/*
 * Shows an alert dialog with three cyclic wheels for year, month and day, and reports the chosen
 * date to a callback when the ok button is pressed. The constructor builds a numeric adapter for
 * each wheel, sizes the day wheel for the initial month and year, and attaches change listeners so
 * the day range follows later wheel moves. Wheel positions are indexes, not values: the year index
 * is the offset from the start year, the month index is zero-based and the day index is the day
 * minus one.
 */
package app.ui.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ws.cysano.im.ui.view.WheelView;
import ws.cysano.sentry.R;

public class DatePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * These are static, so the long constructor overwrites them for every instance. onClick reads
     * this dialog's own start year when converting the year item.
     */
    public static int minYear = 1900;
    public static int maxYear = 2100;

    /**
     * Months with 31 and 30 days are kept as strings because the checks compare against
     * String.valueOf(month). February is in neither list, so it falls through to the leap-year
     * test.
     */
    public String longMonthNames[] = { "1", "3", "5", "7", "8", "10", "12" };
    public String shortMonthNames[] = { "4", "6", "9", "11" };

    public final WheelView yearWheel;
    public final WheelView monthWheel;
    public final WheelView dayWheel;
    public final OnDateSetListener callback;
    /**
     * These are set only when onClick runs.
     */
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    public final Calendar calendar;
    private final int startYear;
    public final List<String> longMonths;
    public final List<String> shortMonths;

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    /**
     * @param context
     * @param year
     *            The initial year of the dialog.
     * @param month
     *            The initial month of the dialog.
     * @param day
     *            The initial day of the dialog.
     * @param callBack
     *            How the parent is notified that the date is set.
     */
    public DatePickerDialog2(Context context, int year, int month, int day,
            OnDateSetListener callBack) {
        // Takes whatever range the statics hold at this moment: 1900 to 2100 until some dialog is
        // built with the long constructor, and that dialog's range after that.
        this(context, minYear, maxYear, year, month, day, callBack);
    }

    /**
     * Returns the wheel view font size for the screen width.
     */
    public static int getTextSizeForScreen(WindowManager manager) {
        int textSize = 36;
        Display display = manager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        display.getHeight();

        // Widths up to 240 give 20, up to 320 give 36, up to 480 give 40, up to 540 give 45, and
        // anything wider gives 60; a 720-pixel width, for example, gives 60.
        if (screenWidth <= 240) {
            textSize = 20;
        } else if (screenWidth <= 320) {
            textSize = 36;
        } else if (screenWidth <= 480) {
            textSize = 40;
        } else if (screenWidth <= 540) {
            textSize = 45;
        } else {
            textSize = 60;
        }
        return textSize;
    }

    public DatePickerDialog2(Context context, int startYear, int endYear, int year, int month,
            int day, OnDateSetListener callBack) {
        super(context);
        minYear = startYear;
        this.startYear = startYear;
        this.calendar = Calendar.getInstance();

        DatePickerDialog2.maxYear = endYear;
        callback = callBack;

        longMonths = Arrays.asList(longMonthNames);
        shortMonths = Arrays.asList(shortMonthNames);

        // The cancel button has no listener, while the ok button routes to this dialog's onClick.
        setButton(context.getText(R.string.cancel), (OnClickListener) null);
        setButton2(context.getText(R.string.ok), this);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.date_picker_layout, null);

        // textsize
        int textSize = getTextSizeForScreen(getWindow().getWindowManager());

        // year
        yearWheel = (WheelView) view.findViewById(R.id.year);
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(startYear, endYear);
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        // With a start of 1900 and a year of 2024 the index is 124; the year must lie within
        // startYear..endYear to map to a real item.
        int selectedYear = year - startYear;
        yearWheel.setCurrentItem(selectedYear);

        // month
        monthWheel = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        // month is zero-based here: 0 selects January, which the adapter labels 1.
        monthWheel.setCurrentItem(month);

        // day
        dayWheel = (WheelView) view.findViewById(R.id.day);
        dayWheel.setCyclic(true);
        // Month 1 becomes 2, which is in neither list. Year 2024 (divisible by 4, not by 100) then
        // gets 29 days, and 1900 (divisible by 100, not by 400) gets 28.
        int newMonth = month + 1;
        // days of the month
        if (longMonths.contains(String.valueOf(newMonth))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (shortMonths.contains(String.valueOf(newMonth))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
        } else {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
        }
        // day is one-based, so day 15 selects index 14.
        dayWheel.setCurrentItem(day - 1);

        // listener
        WheelDayController yearUpdate = new WheelDayController(this, startYear);
        // Month changes go to DayUpdateListener and year changes to WheelDayController; both
        // receive the start year so they can turn year indexes back into years.
        DayUpdateListener monthOrYearChangeListener = new DayUpdateListener(this, startYear);
        yearWheel.addChangingListener(yearUpdate);
        monthWheel.addChangingListener(monthOrYearChangeListener);

        // set textsize
        dayWheel.textSize = textSize;
        // The width-based size computed above is written straight onto each wheel after its
        // adapter is in place.
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;

        setView(view);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Turns item indexes back into values: year is offset by the start year, and month and
        // day are shifted by one.
        selectedYear = yearWheel.getCurrentItem() + startYear;
        selectedMonth = monthWheel.getCurrentItem() + 1;
        selectedDay = dayWheel.getCurrentItem() + 1;

        // The callback may be null; in that case the chosen values are only stored in the selected
        // fields.
        if (callback != null) {
            callback.onDateSet(selectedYear, selectedMonth, selectedDay);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
