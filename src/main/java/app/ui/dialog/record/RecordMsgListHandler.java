/*
 * Reacts only to code 203. It hides the loading indicator, then opens RecordMsgDetailActivity for
 * the record at index arg1. That record and the screen's name list travel as serializable extras
 * under "recordData" and "nameList".
 */
package app.ui.dialog.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.record.RecordMsgDetailActivity;
import ws.cysano.im.ui.record.RecordMsgListActivity;

public class RecordMsgListHandler extends Handler {
    public final RecordMsgListActivity activity;

    public RecordMsgListHandler(RecordMsgListActivity activity)
    {
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        if (msg.what == 203) {
            RecordMsgListActivity.hideLoading(activity);
            // arg1 is used as an index into the records list, so whoever sends 203 must put a list
            // position there.
            int viewId = msg.arg1;

            RecordData data = (RecordData) RecordMsgListActivity.getRecords(activity).get(viewId);

            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putSerializable("recordData", data);
            bundle.putSerializable("nameList", RecordMsgListActivity.getNameList(activity));
            intent.putExtras(bundle);

            intent.setClass(activity, RecordMsgDetailActivity.class);
            // Loading is hidden before the new screen starts, so the indicator is not left showing
            // behind it.
            activity.startActivity(intent);
        }
    }
}
