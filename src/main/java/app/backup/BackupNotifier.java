/*
 * Posts one notification that a backup finished, taking its Context and readiness from the shared
 * AppState. When hide mode is on it uses a blank small icon and no title. Otherwise it uses the
 * regular icon and an app title string. The tap action opens the secretary list activity, but only
 * once AppState reports isReady.
 */
package app.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.core.AppState;
import app.settings.SecuritySettings;
import app.util.NotificationBuilderFactory;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.sentry.R;

/**
 * Notification.Builder(Context) and getNotification are deprecated platform APIs; this annotation
 * hides their warnings for the whole class.
 */
@SuppressWarnings("deprecation")
public class BackupNotifier {
    /**
     * When true, showBackupNotification returns at once; nothing in this class sets it.
     */
    public static boolean notified;

    public static void showBackupNotification() {
        if (notified) {
            return;
        }

        AppState appState = AppState.getInstance();
        // Without an AppState instance there is no Context, so nothing is posted.
        if (appState == null) {
            return;
        }
        Context context = appState.getContext();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String str = context.getResources().getString(R.string.Key_6284_backup_completed);

        Notification.Builder b = new Notification.Builder(context);

        boolean isHideMode = SecuritySettings.isHideMode(context);

        if (isHideMode) {
            b = new NotificationBuilderFactory(context).createBuilder()
                    .setSmallIcon(R.drawable.welcome_blank_icon32)
                    .setTicker(str)
                    .setWhen(System.currentTimeMillis());
        } else {
            b = new NotificationBuilderFactory(context).createBuilder()
                    .setSmallIcon(R.drawable.msg_notification_icon)
                    .setTicker(str)
                    .setWhen(System.currentTimeMillis());
        }

        PendingIntent pendingIntent = null;
        // Until the app is ready the content intent stays null, so the notification has no tap
        // action. CLEAR_TOP brings an existing instance of the activity forward by removing the
        // activities above it. UPDATE_CURRENT replaces the extras of any earlier matching
        // PendingIntent.
        if (appState.isReady) {
            Intent intent = new Intent(context, SecretaryListViewActivity.class);
            intent.putExtra("fromNotification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (isHideMode) {
            b.setContentTitle(null)
                    .setContentText(str)
                    .setContentIntent(pendingIntent);
        } else {
            b.setContentTitle(context.getString(R.string.cysano))
                    .setContentText(str)
                    .setContentIntent(pendingIntent);

        }

        b.setAutoCancel(true);
        b.setDefaults(Notification.DEFAULT_SOUND);

        // The id is fixed, so a later call replaces this notification instead of adding a second
        // one.
        notificationManager.notify(-1, b.getNotification());
    }
}
