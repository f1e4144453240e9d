/*
 * Timer task that asks the record detail screen to send its elapsed time on each run, on the
 * Timer's own thread rather than the UI thread.
 */
package app.ui.dialog.record;

import java.util.TimerTask;

import ws.cysano.im.ui.record.RecordDetailActivity;

public class RecordDetailTimerTask extends TimerTask {
    public final RecordDetailActivity activity;

    public RecordDetailTimerTask(RecordDetailActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.sendElapsedTime();
    }
}
