package app.ui.dialog;

import android.content.Intent;
import android.view.View;

import app.analytics.GaReporter;

import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.my_account.bindEmail.NewConfirmEmailActivity;

public class BindEmailConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public BindEmailConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens NewConfirmEmailActivity first, then logs the "bind email" confirm event with value
        // 0.
        Intent intent = new Intent(activity, NewConfirmEmailActivity.class);
        activity.startActivity(intent);
        GaReporter.logEventIfNotNull(activity, "bind email", "继续绑定邮箱－确定", null, 0L);
    }
}
