package ws.cysano.im.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import app.lock.listeners.MigrateExitRunnable;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The third step of moving the data to the new app (package ws.cysano.cmn): the user is logged
 * out here; "Move data" opens the new app, which takes the data over, and this app then ends
 * (MigrateExitRunnable) so it holds no file open.
 */
public class MigrateThirdStepActivity extends BaseActivity implements View.OnClickListener {
	private static final String NEW_APP_PACKAGE = "ws.cysano.cmn";
	private static final long EXIT_DELAY_MS = 1000L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.migrate_third_step);
		findViewById(R.id.migrate_third_step_open_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent launch = getPackageManager().getLaunchIntentForPackage(NEW_APP_PACKAGE);
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The new app (AdActivity) takes the data over from the app named as its caller.
			launch.putExtra(SettingPrefs.dataMigrateCallerKey, getPackageName());
			startActivity(launch);
		}
		new Handler().postDelayed(new MigrateExitRunnable(this), EXIT_DELAY_MS);
	}
}
