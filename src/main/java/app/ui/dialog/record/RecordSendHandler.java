/*
 * Handles two codes for the record send screen. Code 1 stops playback, resets the play icon and
 * clears the selection, but only when a player exists. Code 5, which RecordSendDecodeThread posts
 * once the temporary file is ready, dismisses the loading dialog if it is showing and starts
 * playback; other codes are ignored.
 */
package app.ui.dialog.record;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.record.RecordSendActivity;

public class RecordSendHandler extends Handler {
    public final RecordSendActivity activity;

    public RecordSendHandler(RecordSendActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                if (activity.audioPlayer != null)
                {
                    RecordSendActivity.stopPlaying(activity);
                    RecordSendActivity.setPlayIcon(activity, null);
                    RecordSendActivity.setSelectedRecord(activity, null);
                }
                break;

            case 5:
                // The loading dialog may be absent or already closed, hence the null and isShowing
                // checks before dismiss.
                if ((RecordSendActivity.getLoadingDialog(activity) != null) &&
                        (RecordSendActivity.getLoadingDialog(activity).isShowing())) {
                    RecordSendActivity.getLoadingDialog(activity).dismiss();
                }
                RecordSendActivity.startPlaying(activity);
                break;
        }
    }
}
