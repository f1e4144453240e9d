package ws.cysano.im.ui.telvivex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

import app.telvivex.db.SettingPrefs;
import app.telvivex.ui.SecretPromptTask;

/**
 * After a private number is bought, checks every 30 seconds whether 15 minutes have passed
 * (SecretPromptTask) and then has the secretary send its tip, once. The timer stops with the
 * tip or with the service.
 */
public class TelviVexReadyService extends Service {
	private static final long CHECK_PERIOD_MS = 30 * 1000L;

	public Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (timer == null && !SettingPrefs.getBoolean2(SettingPrefs.telviVexHelpAlreadyNoticeKey, this)) {
			timer = new Timer();
			timer.schedule(new SecretPromptTask(this, timer), 0, CHECK_PERIOD_MS);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
