package app.telvivex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.util.ToastUtil;
import ws.cysano.im.ui.telvivex.PrivateTransferActivity;
import ws.cysano.sentry.R;

import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.dismissLoadingFor;
import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.getPhoneBean;
import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.isSubmitting;
import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.reloadPhoneInfo;
import static ws.cysano.im.ui.telvivex.PrivateTransferActivity.saveBeanFor;

public class TransferParamReceiver extends BroadcastReceiver {

    public final PrivateTransferActivity activity;

    public TransferParamReceiver(PrivateTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignored unless the app is marked busy and this screen is active, so late replies change
        // nothing.
        if (!AppState.getInstance().isBusy) {
            return;
        }
        if (!activity.isActive()) {
            return;
        }
        String action = intent.getAction();
        int commandTag = intent.getIntExtra("command_tag", 0);
        if (!"ws.cysano.im.model.constant.SET_PRIVATE_NUMBER_PARAM".equals(action)) {
            return;
        }
        boolean paramStatus = intent.getBooleanExtra("param_staus", false);
        // On failure the loading indicator is dismissed so the screen is usable again.
        if (!paramStatus) {
            ToastUtil.showToast(context, R.string.private_toast_server_failure);
            dismissLoadingFor(activity);
            return;
        }
        switch (commandTag) {
            // Save comes before reload so the reload sees the stored bean. The screen leaves only
            // while a submit is in progress.
            case 3:
                saveBeanFor(activity, getPhoneBean(activity));
                reloadPhoneInfo(activity);
                dismissLoadingFor(activity);
                if (isSubmitting(activity)) {
                    activity.onBackPressed();
                }
                // Other tags leave the loading indicator showing.
                break;
        }
    }

}
