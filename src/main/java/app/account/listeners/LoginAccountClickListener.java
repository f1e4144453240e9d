/*
 * Login button listener that shows the loading dialog, clears the loginRequested flag and then
 * starts the login, in that order, so the flag is already false when startLogin runs.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.MyLoginAccountActivity;

public class LoginAccountClickListener implements View.OnClickListener {
    public final MyLoginAccountActivity activity;
    public LoginAccountClickListener(MyLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyLoginAccountActivity.getLoadingDialog(activity).show();
        MyLoginAccountActivity.setLoginRequested(activity,false);
        MyLoginAccountActivity.startLogin(activity);
    }
}
