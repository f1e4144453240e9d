/*
 * Timer task that asks the record list screen to send its elapsed time on each run, executing on
 * the Timer's thread rather than the UI thread.
 */
package app.ui.dialog.record;

import java.util.TimerTask;

import ws.cysano.im.ui.record.RecordListActivity;

public class RecordListTimerTask extends TimerTask {
    public final RecordListActivity activity;

    public RecordListTimerTask(RecordListActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.sendElapsedTime();
    }
}
