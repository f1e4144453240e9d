package app.lock.listeners;

import android.view.View;

import ws.cysano.im.ui.others.LockoutActivity;

// clears the password field on a long press of the delete key
public class LockoutClearListener implements View.OnLongClickListener {
    public final LockoutActivity activity;

    public LockoutClearListener(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String index = (String) v.getTag();
        if (index.equals("delete")) {
            LockoutActivity.getPasswordEditText(activity).setText("");
        }
        return false;
    }
}
