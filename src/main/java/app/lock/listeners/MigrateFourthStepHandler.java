/*
 * Drives the progress UI of the fourth migration step from messages posted to this handler: 65281
 * shows progress, and 65280 shows completion, sends feedback and chains to 65282, which exits the
 * step.
 */
package app.lock.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.telvivex.db.SettingPrefs;
import ws.cysano.im.ui.others.MigrateFourthStepActivity;
import ws.cysano.sentry.R;

public class MigrateFourthStepHandler extends Handler {
	public final MigrateFourthStepActivity activity;

    public MigrateFourthStepHandler(MigrateFourthStepActivity activity) {
        this.activity = activity;
    }

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 65281:
				// 显示进度条
				MigrateFourthStepActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
				break;
			case 65280:
				// 显示文字
				MigrateFourthStepActivity.getProgressText(activity).setText(R.string.Key_6092_migrate_fourth_step_data_clear_completed);
				// 隐藏进度条
				MigrateFourthStepActivity.getProgressLayout(activity).setVisibility(View.INVISIBLE);
				// 回调
				MigrateFourthStepActivity.sendFeedback(activity, SettingPrefs.ZeroValue);
				// Queuing 65282 with a 1000 ms delay keeps the completion text on screen for a
				// second before the step exits.
				MigrateFourthStepActivity.getHandler(activity).sendEmptyMessageDelayed(65282, 1000L);
				break;
			case 65282:
				MigrateFourthStepActivity.exit(activity);
				break;
			default:
				break;
		}
	}
}
