/*
 * Image-based checkbox whose checked flag picks one of two background drawables. setChecked and
 * toggle update the flag and redraw the background. setOnCheckedChangeListener stores the listener
 * and installs or removes a CheckBoxClickListener as the view's click handler.
 */
package ws.cysano.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.dialog2.CheckBoxClickListener;

import ws.cysano.sentry.R;

public class CMCheckBox extends ImageView {
    public boolean checked = false;
    public OnCheckedChangeListener listener = null;

    public interface OnCheckedChangeListener {
        abstract void onCheckedChanged(CMCheckBox checkBox, boolean checked);
    }

    public CMCheckBox(Context context) {
        super(context);
        updateBackground();
    }

    public CMCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public CMCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateBackground();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Draws the state passed in and does not change checked.
     */
    public void setCheckBoxBackground(boolean checked) {
        if (checked) {
            setBackgroundResource(R.drawable.select_on_on);
        } else {
            setBackgroundResource(R.drawable.select_on_off);
        }
    }

    public void setChecked(boolean checked) {
        // Redraws only when the value actually changes, so setting the same value does nothing.
        if (this.checked != checked) {
            this.checked = checked;
            setCheckBoxBackground(this.checked);
        }
    }

    /**
     * Flips the flag and redraws on every call. Neither this method nor setChecked calls the
     * listener itself.
     */
    public void toggle() {
        this.checked = !this.checked;
        setCheckBoxBackground(this.checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;

        // A null listener also clears the click listener, so taps no longer reach
        // CheckBoxClickListener.
        if (null == this.listener) {
            this.setOnClickListener(null);
        } else {
            this.setOnClickListener(new CheckBoxClickListener(this));
        }
    }

    public final void updateBackground() {
        setCheckBoxBackground(this.checked);
    }

    public boolean isCheckedState() {
        return isChecked();
    }

    public void toggleState() {
        toggle();
    }

    public static boolean getCheckedValue(CMCheckBox checkBox) {
        return checkBox.checked;
    }

    /**
     * Writes the field only. The background is not redrawn until updateBackground runs or
     * setChecked is called with a different value.
     */
    public static void setCheckedValue(CMCheckBox checkBox, boolean checked) {
        checkBox.checked = checked;
    }

    public static OnCheckedChangeListener getListener(CMCheckBox checkBox) {
        return checkBox.listener;
    }
}
