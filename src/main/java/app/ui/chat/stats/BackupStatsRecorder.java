package app.ui.chat.stats;

import android.content.Context;

import app.analytics.GaReporter;

/**
 * Records a finished cloud backup in the app's analytics: how much it sent and how long it took.
 */
public class BackupStatsRecorder {

	public static void record(Context context, long bytes, long millis) {
		GaReporter.logEventIfNotNull(context, "Cloud Storage", "backup_done", String.valueOf(bytes), millis);
	}
}
