/*
 * Finishes the held record-share activity on a click of any view it is set on, without checking
 * which view was clicked.
 */
package app.ui.dialog.record;

import android.view.View;

import ws.cysano.im.ui.record.RecordShareActivity;

/**
 * Handles a click event to finish an activity.
 */
public class RecordShareClickListener implements View.OnClickListener {

    public final RecordShareActivity activity;

    public RecordShareClickListener(RecordShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
