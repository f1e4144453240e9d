/*
 * Handles the expiry-alarm broadcast for a virtual number's plan and decides whether to warn the
 * user. onReceive reads the plan id, the remaining days, three pre-alarm time points and the
 * expire time from the intent extras. It then picks one time window per remaining-day count and
 * hands it to sendExpireAlarm. That method loads the plan, checks the plan's start time against
 * the window, and then chooses one of three outcomes from the app and lock state: a secretary
 * reminder, a log line only, or an event record plus a system notification from
 * showExpireNotification.
 */
package ws.cysano.im.model.virtual_number.pushalert;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import app.telvivex.db.GatewayRequester;
import app.client.base.core.virtualnumber.alarm.PhoneAlarmAction;
import app.core.AppState;
import app.broadcast.Lockouter;
import app.chat.secretary.ui.SecretaryReminder;
import sms.model.SmsPlan;
import app.util.Logger;

import ws.cysano.im.ui.chat.secretary.SecretaryStartActivity;
import ws.cysano.sentry.R;

public class PhoneExpireAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String phoneNumber;
		int id;
		int remainingDays;
		long preAlarmTime1, preAlarmTime2, preAlarmTime3, expireTimePoint;
		long currentTime;

		// Any other action returns before a single extra is read, so the assignments in this
		// branch are the only ones on the path below. A missing extra reads as -1.
		if (PhoneAlarmAction.ACTION_EXPIRE_ALARM.equals(action)) {
			phoneNumber = intent.getStringExtra("phoneNumber");
			id = intent.getIntExtra("id", -1);
			remainingDays = intent.getIntExtra("remainDays", -1);
			preAlarmTime1 = intent.getLongExtra("pre1TimePoint", -1);
			preAlarmTime2 = intent.getLongExtra("pre2TimePoint", -1);
			preAlarmTime3 = intent.getLongExtra("pre3TimePoint", -1);
			expireTimePoint = intent.getLongExtra("expireTime", -1);
			currentTime = System.currentTimeMillis();
			Logger.info("PhoneExpireAlarmReceiver", "curTime = " + currentTime + " phoneNumber = " + phoneNumber + " remain = " + remainingDays + " id = " + id + " p1 = " + preAlarmTime1 + " p2 = " + preAlarmTime2 + " p3 = " + preAlarmTime3 + " expireTime = " + expireTimePoint);
		} else {
			return;
		}

		// Each count maps to a half-open window: 3 days uses [pre3, pre2), 2 uses [pre2, pre1),
		// and 1 uses [pre1, expire). Any other value does nothing, including the -1 default.
		if (3 == remainingDays) {
			sendExpireAlarm(currentTime, preAlarmTime3, preAlarmTime2, remainingDays, phoneNumber, id, context);
		} else if (2 == remainingDays) {
			sendExpireAlarm(currentTime, preAlarmTime2, preAlarmTime1, remainingDays, phoneNumber, id, context);
		} else if (1 == remainingDays) {
			sendExpireAlarm(currentTime, preAlarmTime1, expireTimePoint, remainingDays, phoneNumber, id, context);
		}
	}

	public void sendExpireAlarm(long currentTime, long firstTime, long secondTime, int remainDays, String phoneNumber, int id, Context context) {
		// If both bounds are missing they are both -1, so the window is empty and only the log
		// line runs.
		if (currentTime >= firstTime && currentTime < secondTime) {
			// The plan is looked up by the id from the intent; an unknown id ends the method
			// silently.
			SmsPlan plan = GatewayRequester.getPlanById(id);
			if (null == plan) {
				return;
			}
			long preAlarmTime = plan.getStartTime();
			// The plan's start time must be strictly earlier than the window start; an equal or
			// later start time only logs.
			if (preAlarmTime < firstTime) {
				// A ready app state sends the reminder through the secretary only while a lock is
				// pending, and posts no system notification. Only the not-ready state reaches the
				// notification.
				if (AppState.getInstance().isReady) {
					if (Lockouter.lockPending) {
						// 本地登录 不在前台 发通知(调用转发秘书)
						Logger.info("PhoneExpireAlarmReceiver", "local login,in background , call secretary. phonenumber = " + phoneNumber);
						SecretaryReminder.addBriveToTrialAlarms(context);
					} else {
						// 本地登录 在前台 不发通知
						Logger.info("PhoneExpireAlarmReceiver", "local login, not send notification.call secretary. phonenumber = " + phoneNumber + " remainDays = " + remainDays);
					}
				} else {
					// 未本地登录发通知
					Logger.info("PhoneExpireAlarmReceiver", "sys alarm ! phoneNumber = " + phoneNumber);
					// The event is recorded with the current time as a decimal string before the
					// notification is posted.
					GatewayRequester.recordEvent("data1", "" + currentTime, phoneNumber);
					showExpireNotification(context, remainDays, phoneNumber, id);
				}
			} else {
				Logger.info("PhoneExpireAlarmReceiver", "phonenumber : " + phoneNumber + " have alarmed . preAlarmTime:" + preAlarmTime + " >= firstime : " + firstTime);
			}
		} else {
			Logger.info("PhoneExpireAlarmReceiver", "phonenumber : " + phoneNumber + " " + remainDays + " not send. currentTime =" + currentTime);
		}
	}

	@SuppressLint("NewApi")
	public void showExpireNotification(Context context, int remainingDays,
                                       String phoneNumber, int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent it = new Intent(context, SecretaryStartActivity.class);
		// Request code 0 and an intent without extras give every notification from here the same
		// PendingIntent, which opens SecretaryStartActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

		// The message is formatted with the phone number and the remaining-day count, in that
		// argument order.
		String msg = context.getResources().getString(R.string.secretary_msg11_virtual_number_calling_plan_last_days, phoneNumber, remainingDays);
		String title = context.getString(R.string.cysano);
		String tickerText = context.getString(R.string.kexin_pushmsg_secretary, title);

		// setWhen(0) hides a real timestamp. The notification cancels itself on tap and plays the
		// default notification sound.
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.msg_notification_icon).setTicker(tickerText).setWhen(0).setAutoCancel(true).setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentIntent(pendingIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentText(msg).build();

		// The notification id keeps each day's notice apart for the same plan: for example, id 7
		// with 3 days gives 73 and with 1 day gives 71. A repeat for the same id and day replaces
		// the earlier one.
		nm.notify(id * 10 + remainingDays, notification);
	}
}
