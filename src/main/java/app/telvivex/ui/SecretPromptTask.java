/*
 * Timer task that waits until 15 minutes have passed since a stored time. Then it sends the
 * secretary reminder if the app is ready, records that the notice was given, and cancels its
 * timer.
 */
package app.telvivex.ui;

import java.util.Timer;
import java.util.TimerTask;

import app.chat.secretary.ui.SecretaryReminder;
import app.core.AppState;
import app.telvivex.db.SettingPrefs;
import app.util.Logger;
import ws.cysano.im.ui.telvivex.TelviVexReadyService;

public class SecretPromptTask extends TimerTask{
    public final TelviVexReadyService service;
    public final Timer timer;

    public SecretPromptTask(TelviVexReadyService service, Timer timer) {
        this.service = service;
        this.timer = timer;
    }

    public void run() {
        // Current time in whole seconds, the unit used in the comparison below.
        int currentTime = (int) (System.currentTimeMillis() / 1000);

        // For example, a stored time of 1000 fires once the current time reaches 1900 (1000 + 15 *
        // 60). Earlier runs only log.
        if ((currentTime) >= SettingPrefs.getInt2(
                SettingPrefs.telviVexHelpBuyTimeKey, service)
                + 15 * 60) {
            Logger.debug("elleray",
                    "15 min over, show litter secret, KexinData.getInstance().localLogin:"
                            + AppState.getInstance().isReady);
            if (AppState.getInstance().isReady) {
				SecretaryReminder.sendSecretaryAfterTip(service);
                SettingPrefs.putBoolean2(
                        SettingPrefs.telviVexHelpAlreadyNoticeKey, true,
                        service);
            }

            // The timer is cancelled even when the app is not ready, so in that case the reminder
            // is skipped rather than retried.
            timer.cancel();
        } else {
            Logger.debug("elleray", "another 30s later...");
        }
    }
}
