/*
 * Timer task that, each time it runs, gets the input method service from the held activity and
 * then either hides the soft keyboard or toggles it. Which of the two it does depends on the
 * activity's from-type.
 */
package app.ui.profile;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

import ws.cysano.im.ui.user.MyProfileEditItemActivity;

/** Handles toggling the on-screen soft keyboard for the profile screen. */
public class KeyboardToggleTask extends TimerTask {
    public final MyProfileEditItemActivity activity;

    public KeyboardToggleTask(MyProfileEditItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // From-type 6 hides the keyboard tied to the full-name field's window token. Every other
        // type toggles the keyboard instead, with HIDE_NOT_ALWAYS as the hide flag.
        if (MyProfileEditItemActivity.getFromType(activity) == 6) {
            inputMethodManager.hideSoftInputFromWindow(
                    MyProfileEditItemActivity.getFullNameEdit(activity).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
