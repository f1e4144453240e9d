/*
 * Singleton poller: startTimer cancels any earlier timer, stores the Jucore client instance, and
 * schedules a SuperPasswordTask after 3 seconds and then every 5 seconds. The task stops the
 * polling itself through cancelTimer once the app is no longer busy.
 */
package k.a.a.h.timer;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import app.core.AppState;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;

public class SuperPasswordTimer {
	public static SuperPasswordTimer instance = null;
	public Timer timer = null;
	public TimerTask task;
	public Jucore jucore;
	public IClientInstance clientInstance;
	public Context context;

	public static IClientInstance getClientInstance(SuperPasswordTimer timer) {
		return timer.clientInstance;
	}


	/**
	 * Start timer
	 */
	public void startTimer() {
		cancelTimer();
		Logger.info("QueryTimer", "startTimer");
		// Uses the same thread name and log tag as EmailConfirmTimer, so log lines do not tell the
		// two apart.
		timer = new Timer("queryTimer");
		context = AppState.getInstance().getContext();
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		task = new SuperPasswordTask(this);
		timer.schedule(task, 3 * 1000, 5 * 1000);
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static synchronized SuperPasswordTimer getInstance() {
		if (instance == null) {
			instance = new SuperPasswordTimer();
		}
		return instance;
	}
}
