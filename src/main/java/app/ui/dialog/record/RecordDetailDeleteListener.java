/*
 * Runs when the user confirms in a dialog. It closes that dialog if it is still showing and stops
 * any playback the detail screen has running. It then hands the record's file path to a
 * RecordExportTask and finishes the detail screen.
 */
package app.ui.dialog.record;

import android.view.View;

import app.core.export.RecordExportTask;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.record.RecordDetailActivity;

public class RecordDetailDeleteListener implements View.OnClickListener {
    public final RecordDetailActivity activity;
    public final CustomDialog dialog;

    public RecordDetailDeleteListener(RecordDetailActivity activity, CustomDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
        if (RecordDetailActivity.isPlayingFrom(activity)) {
            activity.stopPlayback();
        }
        // The path is read from the activity's current record at click time, not captured when the
        // listener was built.
        new RecordExportTask(activity, RecordDetailActivity.getRecordDataFrom(activity).filePath).perform();
        this.activity.finish();
    }
}
