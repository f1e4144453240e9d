/*
 * Click listener that sets the record list screen to finish once saved, then stops the recording;
 * the flag is in place before stopRecording is called.
 */
package app.ui.dialog.record;

import android.view.View;

import ws.cysano.im.ui.record.RecordListActivity;

public class RecordListSelectListener implements View.OnClickListener {
    public final RecordListActivity activity;

    public RecordListSelectListener(RecordListActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.setFinishWhenSaved(true);
        activity.stopRecording();
    }
}
