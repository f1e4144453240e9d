/*
 * Click listener that finishes the record list screen and does nothing else.
 */
package app.ui.dialog.record;

import android.view.View;

import ws.cysano.im.ui.record.RecordListActivity;

public class RecordListCloseListener implements View.OnClickListener {
    public final RecordListActivity activity;

    public RecordListCloseListener(RecordListActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        this.activity.finish();
    }
}
