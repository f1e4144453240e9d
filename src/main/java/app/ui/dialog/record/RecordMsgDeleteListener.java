/*
 * Runs on confirmation from a dialog on the message detail screen. It closes the dialog if it is
 * still showing, runs a RecordExportTask on the current record's file path and finishes the
 * screen; unlike RecordDetailDeleteListener, it does not touch playback.
 */
package app.ui.dialog.record;

import android.view.View;

import app.core.export.RecordExportTask;
import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.record.RecordMsgDetailActivity;

public class RecordMsgDeleteListener implements View.OnClickListener {
    public final RecordMsgDetailActivity activity;
    public final CustomDialog dialog;

    public RecordMsgDeleteListener(RecordMsgDetailActivity activity, CustomDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }
        new RecordExportTask(activity, RecordMsgDetailActivity.getRecord(activity).filePath).perform();
        this.activity.finish();
    }
}
