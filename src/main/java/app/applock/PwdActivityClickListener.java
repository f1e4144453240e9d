/*
 * Hides the password activity's soft keyboard whenever the view it is attached to is clicked,
 * through SoftKeyboardUtil rather than a single field's window token.
 */
package app.applock;

import android.view.View;

import app.util.SoftKeyboardUtil;

import ws.cysano.im.ui.applockmanager.AppLockPwdActivity;

public class PwdActivityClickListener implements View.OnClickListener {
    public final AppLockPwdActivity activity;

    public PwdActivityClickListener(AppLockPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SoftKeyboardUtil.hideSoftKeyboard(activity);
    }
}
