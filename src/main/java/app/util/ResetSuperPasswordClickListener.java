/*
 * Click handler that opens the first super-password reset screen with from set to "resetpwd" and
 * waits for its result.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.my_account.ReSetSuperPasswordFirstActivity;

public final class ResetSuperPasswordClickListener implements View.OnClickListener {
    public final Activity activity;

    public ResetSuperPasswordClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, ReSetSuperPasswordFirstActivity.class);
        i.putExtra("from", "resetpwd");
        // Request code 2 is what the holding activity's onActivityResult receives when that screen
        // returns.
        activity.startActivityForResult(i, 2);
    }
}
