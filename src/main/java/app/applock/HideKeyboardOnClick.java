/*
 * Click listener that hides the soft keyboard using the window token of codePasswordView; every
 * view in one window shares that token, so it works whatever view was clicked.
 */
package app.applock;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class HideKeyboardOnClick implements View.OnClickListener {
    public final AppLockPwdActivity activity;

    public HideKeyboardOnClick(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override 
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(activity.codePasswordView.getWindowToken(), 0);
    }
}
