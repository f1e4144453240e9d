/*
 * Turns three message codes into updates of the record detail screen, on the thread whose Looper
 * the handler was created on. Code 1 resets the progress bar to zero and stops a player that
 * exists. Code 2 shows the string carried under the "time" key. Code 3 sets the progress to arg1.
 */
package app.ui.dialog.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.record.RecordDetailActivity;

public class RecordDetailHandler extends Handler {
    public final RecordDetailActivity activity;

    public RecordDetailHandler(RecordDetailActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        // Any other code falls through the switch and is ignored.
        switch (msg.what)
        {
            case 1:
                RecordDetailActivity.getProgressBar(activity).setProgress(0);
                if (activity.player != null) {
                    activity.stopPlayback();
                }
                break;
            case 2:
                Bundle b = msg.getData();
                RecordDetailActivity.getPlayTimeText(activity).setText(b.getString("time"));
                break;
            case 3:
                RecordDetailActivity.getProgressBar(activity).setProgress(msg.arg1);
                break;
        }
    }
}
