package app.lock.listeners;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.telvivex.db.SettingDatabase;
import ws.cysano.im.ui.others.LockoutActivity;

// Anonymous TextView.OnEditorActionListener in LockoutActivity (password input).
// Hides the soft keyboard on an editor action, shows the number grid and
// turns off the strong password setting.
public class LockoutEditorActionListener implements TextView.OnEditorActionListener {

    public final LockoutActivity activity;

    public LockoutEditorActionListener(LockoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        try {
            // Blocks the calling thread for 200 ms before the number grid is shown.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LockoutActivity.getNumberGrid(activity).setVisibility(View.VISIBLE);
        // Strong password is switched off on every editor action from this field.
        SettingDatabase.saveSetting("StrongPassword", false, activity);
        // Returning false leaves the action unconsumed, so default editor handling still runs.
        return false;
    }
}
