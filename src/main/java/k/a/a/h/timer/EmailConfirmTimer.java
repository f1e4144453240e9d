/*
 * Singleton that polls email confirmation. startTimer drops any running timer, stores the app
 * context and the Jucore client instance in fields, and schedules an EmailConfirmTask to run after
 * 1 second and then every 5 seconds until cancelTimer is called. The task reads those fields
 * through the static accessors, so startTimer must run first.
 */
package k.a.a.h.timer;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import app.core.AppState;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;

public class EmailConfirmTimer {

	public static EmailConfirmTimer instance = null;
	public Timer timer = null;
	public TimerTask task;
	public Jucore jucore;
	public IClientInstance clientInstance;
	public Context context;

	public static IClientInstance getClientInstance(EmailConfirmTimer timer) {
		return timer.clientInstance;
	}
	
	public static Context getContext(EmailConfirmTimer timer) {
		return timer.context;
	}

	public EmailConfirmTimer() {
	}

	public void cancelTimer() {
		// Does nothing when no timer exists, so repeated calls are harmless.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static synchronized EmailConfirmTimer getInstance() {
		if (instance == null) {
			instance = new EmailConfirmTimer();
		}
		return instance;
	}

	/**
	 * Start timer
	 */
	public void startTimer() {
		cancelTimer();
		Logger.info("QueryTimer", "startTimer");
		timer = new Timer("queryTimer");
		context = AppState.getInstance().getContext();
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		AppState.getInstance();
		task = new EmailConfirmTask(this);
		timer.schedule(task, 1 * 1000, 5 * 1000);
	}

}
