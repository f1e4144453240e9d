/*
 * Click handler that shows the progress dialog, marks a request as pending, and sends it.
 * MyLoginAccountHandler closes that same progress dialog when result message 31 or 32 arrives.
 */
package app.account.listeners;

import android.view.View;

import ws.cysano.im.ui.my_account.MyLoginAccountActivity;

/**
 * Click listener for the MyLogin account.
 */
public class MyLoginAccountClickListener implements View.OnClickListener {

    private final MyLoginAccountActivity activity;

    public MyLoginAccountClickListener(MyLoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MyLoginAccountActivity.getProgressDialog(activity).show();
        // The pending flag is set before sendRequest, so it is already true when the request goes
        // out.
        MyLoginAccountActivity.setRequestPending(activity, true);
        MyLoginAccountActivity.sendRequest(activity);
    }
}
