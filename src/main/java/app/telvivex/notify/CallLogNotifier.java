package app.telvivex.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.util.DateTextUtil;
import app.util.NotificationBuilderFactory;
import ws.cysano.im.ui.call.CallHistoryManagerActivity;
import ws.cysano.sentry.R;

/**
 * Tells the user about a missed call to a private number: "Missed call from ..." with the
 * caller's name, or number; a tap opens the call history.
 */
public class CallLogNotifier {

	public static void notifyMissedCall(String callerName, String callerNumber, String userId) {
		Context context = AppState.getInstance().getContext();
		if (context == null) {
			return;
		}
		String caller = DateTextUtil.isEmpty(callerName) ? callerNumber : callerName;
		String text = context.getString(R.string.kexin_pushmsg_offline_receive_pstn_missed_call, caller);
		Intent open = new Intent(context, CallHistoryManagerActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new NotificationBuilderFactory(context).createBuilder();
		builder.setSmallIcon(R.drawable.welcome_white_icon32);
		builder.setContentTitle(context.getString(R.string.notification_misscall_content));
		builder.setContentText(text);
		builder.setTicker(text);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setContentIntent(pending);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.notify(("missed" + userId + callerNumber).hashCode(), builder.build());
		}
	}
}
