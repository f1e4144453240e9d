/*
 * Lets the user edit the start and end of the do-not-disturb ("wurao") window with one 24-hour
 * TimePicker shared by two labels. Each label holds a localized prefix followed by a time in
 * "HH:mm" form. selectedView records which label the picker edits, and tapping a label selects it
 * and loads its time into the picker. Picker changes replace only the last five characters of the
 * selected label. finish saves the last five characters of both labels through
 * NotificationSettings, so the time must stay in that fixed-width tail.
 */
package ws.cysano.im.ui.notification_set;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import app.settings.NotificationSettings;
import app.util.SoftKeyboardUtil;
import app.util.Logger;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class DisturbDurationActivity extends BaseActivity implements
        View.OnClickListener {
    public TextView toView;
    public TextView fromView;
    public TextView selectedView;
    public TimePicker timePicker;
    public NotificationSettings settings;
    public final String tag = "DisturbDurationActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.wurao_duration);
        initViews();
        // initViews must run first because initData writes into fromView, toView and timePicker.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down while a focused view is attached to a window, the picker's focus is
        // cleared and the soft keyboard hidden. This happens before the touch is passed on as
        // usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    timePicker.clearFocus();
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * save wurao duration time
     */
    @Override
    public void finish() {
        // Overriding finish makes every exit save, including the back button. For example, "From
        // 22:00" is saved as "22:00".
        String fString = fromView.getText().toString();
        String tString = toView.getText().toString();
        // Assumes both labels end in five time characters. A shorter label would make substring
        // throw.
        settings.setWuraoTimeRange(
                fString.substring(fString.length() - 5),
                tString.substring(tString.length() - 5));
        super.finish();
    }

    public final void initData() {
        settings = new NotificationSettings(this);
        // set old value
        String fv = settings.getWuraoStartTime();
        fromView.setText(this.getString(R.string.notification_from) + " " + fv);
        String tv = settings.getWuraoEndTime();
        toView.setText(this.getString(R.string.notification_to) + " " + tv);
        // The picker starts on the start time, which matches selectedView defaulting to fromView
        // in initViews.
        setTimeFromString(fv);
    }

    public final void initViews() {
        // fromView
        fromView = (TextView) this
                .findViewById(R.id.wurao_duration_from_textview);
        fromView.setOnClickListener(this);
        // toView
        toView = (TextView) this.findViewById(R.id.wurao_duration_to_textview);
        toView.setOnClickListener(this);
        // The start label is the one selected at first.
        selectedView = fromView;
        // timePicker
        timePicker = (TimePicker) this.findViewById(R.id.wurao_duration_timeset);
        timePicker.setIs24HourView(true);

        TimeChangeListener timeChangeListener = new TimeChangeListener();
        timePicker.setOnTimeChangedListener(timeChangeListener);

    }

    public final void setTimeFromString(String src) {
        // Expects "hour:minute" with two numeric parts. For example, "07:30" sets the picker to 7
        // and 30.
        String[] parts = src.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    class TimeChangeListener implements TimePicker.OnTimeChangedListener {

        @Override
        public void onTimeChanged(TimePicker view, int hour, int minute) {
            Logger.info(tag, "h:" + hour + " m:" + minute);
            // Pads both parts to two digits so the time keeps exactly five characters. For
            // example, hour 7 and minute 5 give "07:05".
            String min = String.valueOf(minute);
            if (minute < 10) {
                min = "0" + min;
            }
            String nst = String.valueOf(hour);
            if (hour < 10) {
                nst = "0" + nst;
            }
            String nt = nst + ":" + min;
            String sum = selectedView.getText().toString();
            // If the label is longer than a bare time, its prefix is kept and only the tail is
            // swapped. For example, "From 22:00" becomes "From 07:05". A label of five characters
            // or fewer is replaced by the time alone.
            if (sum.length() > 5) {
                sum = sum.substring(0, sum.length() - 5);
                nt = sum + nt;
            }
            selectedView.setText(nt);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wurao_duration_back_btn:
                finish();
                break;
            case R.id.wurao_duration_from_textview:
                fromView.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                toView.setBackgroundColor(getResources().getColor(R.color.chat_item_listview_pressed_no));
                // selectedView is switched before setTimeFromString, because moving the picker can
                // fire TimeChangeListener, which writes into whichever label is selected.
                selectedView = fromView;
                String fromTimeStr = fromView.getText().toString();
                // Removes the prefix, keeping only the final "HH:mm", before it is parsed.
                fromTimeStr = fromTimeStr.substring(fromTimeStr
                        .length() - 5);
                setTimeFromString(fromTimeStr);
                break;
            case R.id.wurao_duration_to_textview:
                toView.setBackgroundColor(getResources().getColor(R.color.bg_blue));
                fromView.setBackgroundColor(getResources().getColor(R.color.chat_item_listview_pressed_no));
                selectedView = toView;
                String toTimeStr = toView.getText().toString();
                toTimeStr = toTimeStr.substring(toTimeStr
                        .length() - 5);
                setTimeFromString(toTimeStr);
                break;
            default:
                break;
        }
    }
}
