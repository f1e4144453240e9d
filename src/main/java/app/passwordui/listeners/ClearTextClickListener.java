/*
 * Click listener that empties the details screen's edit text.
 */
package app.passwordui.listeners;

import android.view.View;

import ws.cysano.im.ui.passwordmanager.PasswordDetalisActivity;

/**
 * 清除edittext中的文字
 *
 */
public class ClearTextClickListener implements View.OnClickListener {
    public final PasswordDetalisActivity activity;

    public ClearTextClickListener(PasswordDetalisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The field is fetched from the activity at click time; passing null to setText leaves it
        // empty.
        PasswordDetalisActivity.getEditText(activity).setText(null);
    }
}
