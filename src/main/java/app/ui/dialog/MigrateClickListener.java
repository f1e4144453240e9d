package app.ui.dialog;

import android.content.Intent;
import android.view.View;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.others.MigrateFourthStepActivity;

public class MigrateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MigrateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent(activity, MigrateFourthStepActivity.class);
        // The result comes back to MainActivity under request code 65283.
        activity.startActivityForResult(it, 65283);
    }
}
