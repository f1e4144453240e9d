package app.ui.dialog;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

/**
 * Opens ReSetSuperPasswordFirstActivity for a result; the reply reaches MainActivity with request
 * code 2.
 */
public class ResetPasswordClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ResetPasswordClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        // The extra "from" carries "resetpwd" to the started activity.
        intent.putExtra("from", "resetpwd");
        activity.startActivityForResult(intent, 2);
    }
}
