package app.ui.dialog;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

/**
 * Same as ResetPasswordClickListener: opens ReSetSuperPasswordFirstActivity with "from"="resetpwd"
 * and request code 2.
 */
public class ResetPasswordThirdClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetPasswordThirdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        intent.putExtra("from", "resetpwd");
        activity.startActivityForResult(intent, 2);
    }
}
