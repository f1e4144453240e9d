package app.ui.dialog;

import android.view.View;

import app.analytics.GaReporter;

import ws.cysano.im.ui.MainActivity;

public class BindEmailCancelClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public BindEmailCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only logs the "bind email" cancel event; nothing else happens on click.
        GaReporter.logEventIfNotNull(activity, "bind email", "继续绑定邮箱－取消", null, 0L);
    }
}
