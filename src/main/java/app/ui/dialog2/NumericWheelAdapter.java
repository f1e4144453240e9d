package app.ui.dialog2;

import ws.cysano.im.ui.view.WheelAdapter;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

    public int minValue;
    public int maxValue;
    public String format;

    /**
     * Constructor without a format string
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Default constructor
     * 
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     * @param format
     *            the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // An index outside 0..count-1 returns null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are inclusive; for example, 1..31 gives 31 items. If min is above max, no
        // index is valid.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Digits of the larger magnitude, plus one for a minus sign; for example, -5..12 gives 3.
        // The format string is not considered.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) maxLen++;
        return maxLen;
    }
}
