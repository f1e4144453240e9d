/*
 * Sends a run of numbered UDP pings from a repeating alarm. Once 200 have been sent, it schedules
 * a NetworkQualityTask to judge them. startAlarm registers the alarm that fires onReceive, and
 * onReceive sends and counts each ping. cancelAlarm stops the alarm and resets the count, and
 * onQualityCalculated also reaches it. All state is static and shared by these calls, and
 * startAlarm does nothing while alarmRunning is set.
 */
package ws.cysano.im.ui.call.network.qulity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

import app.core.AppState;
import app.network.quality.NetworkQualityTask;
import app.network.quality.PacketTiming;
import app.util.ActivationUtil;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;

public class CMNetworkQulityMonitor extends BroadcastReceiver {
	/**
	 * Kept so cancelAlarm can cancel the same PendingIntent that startAlarm registered.
	 */
	public static PendingIntent alarmIntent = null;
	public static boolean alarmRunning = false;

	public static PacketTiming[] pingRecords = new PacketTiming[200];
	/**
	 * Sent as the id of the next ping, so one run uses ids 0 to 199; cancelAlarm sets it back to
	 * 0.
	 */
	public static int pingCount = 0;

	public static void startAlarm(Context context) {
		if (!alarmRunning) {
			alarmRunning = true;

			Logger.info("CMNetworkQulityMonitor", "startNetworkQulityAlarm");

			Intent intent = new Intent(context, CMNetworkQulityMonitor.class);
			intent.setAction("repeating");
			alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

			long when = SystemClock.elapsedRealtime();
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The first alarm fires at once, because the start time is the current elapsed
			// realtime.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					when, 40, alarmIntent);

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without activation, no ping is sent and the count does not move.
		if (!ActivationUtil.isActivated(context)) {
			return;
		}

		Jucore.getInstance()
				.getBriveToInst()
				.SendUDPPingRequest("",
						CMNetworkQulityMonitor.pingCount, 80);
		pingCount++;
		// True only when the count has just reached exactly 200. The quality task is therefore
		// scheduled once per run, even though pings go on until the alarm is cancelled.
		if (pingCount >= 200 && pingCount < 201) {
			final Timer checkTimer = new Timer();
			final NetworkQualityTask qualityTask = new NetworkQualityTask(this, context);
			// Runs the task once, 3000 ms after the 200th ping. The timer is cancelled in finally
			// so its thread ends even if the task throws.
			checkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						qualityTask.run();
					} finally {
						checkTimer.cancel();
					}
				}
			}, 3000);
		}

	}

	public static void cancelAlarm() {
		if (alarmRunning) {
			Logger.info("CMNetworkQulityMonitor",
					"cancelCMNetworkQulityMonitorAlarm");
			Context context = AppState.getInstance().getContext();
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			alarm.cancel(alarmIntent);

			// Both the count and the records start empty again, so the next startAlarm begins a
			// fresh run.
			pingCount = 0;
			pingRecords = new PacketTiming[200];

			alarmRunning = false;
		}
	}

	/** The 200-ping run has been measured: the pings stop and the next startAlarm begins afresh. */
	public static void onQualityCalculated() {
		cancelAlarm();
	}
}
