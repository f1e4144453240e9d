/*
 * Handles taps in the record send list, telling the two views apart by id and reading the row's
 * RecordData from the tag. The send button stops any playback, returns the record path and a
 * sibling manifest path as the activity result, and finishes. The play/stop image toggles: tapping
 * the selected record stops it, while tapping another stops current playback, selects the new
 * record with its icon and starts loading it.
 */
package app.ui.dialog.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.util.ClickGuard;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.record.RecordSendActivity;
import ws.cysano.sentry.R;

public class RecordSendClickListener implements View.OnClickListener {
    public final RecordSendActivity activity;

    public RecordSendClickListener(RecordSendActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        if (ClickGuard.isRapidClick(1000L))
            return;
        switch (v.getId())
        {
            case R.id.record_send_btn:
                RecordData record = (RecordData) v.getTag();
                // Playback is stopped and the selection cleared before the result is set, so
                // nothing keeps playing once the screen finishes.
                if (RecordSendActivity.getPlayingState(activity)) {
                    RecordSendActivity.stopPlaying(activity);
                    RecordSendActivity.setPlayIcon(activity, null);
                    RecordSendActivity.setSelectedRecord(activity, null);
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path", record.filePath);

                // Manifest file sits beside the record, with its extension replaced
                String mfp = record.filePath.substring(0, record.filePath.length() - 4) + ".manifest";
                // The last four characters of the path are dropped, so "rec.abc" becomes
                // "rec.manifest". A path shorter than four characters throws
                // StringIndexOutOfBoundsException.
                bundle.putString("manifestPath", mfp);

                intent.putExtras(bundle);

                // The result carries the record under the "path" extra and the derived manifest
                // under "manifestPath".
                activity.setResult(RecordSendActivity.RESULT_OK, intent);
                activity.finish();
                break;

            case R.id.record_send_playstop:
                RecordData tappedRecord = (RecordData) v.getTag();
                // A null current selection compares unequal, so the first tap on any record takes
                // the else branch.
                if (tappedRecord.equals(RecordSendActivity.getSelectedRecord(activity))) {
                    RecordSendActivity.stopPlaying(activity);
                    RecordSendActivity.setPlayIcon(activity, null);
                    RecordSendActivity.setSelectedRecord(activity, null);
                } else {
                    // The old playback stops only if one is running, but the icon and selection
                    // are replaced in every case before beginLoading starts on the new record.
                    if (RecordSendActivity.getPlayingState(activity)) {
                        RecordSendActivity.stopPlaying(activity);
                    }
                    RecordSendActivity.setPlayIcon(activity, (ImageView) v);
                    RecordSendActivity.setSelectedRecord(activity, tappedRecord);
                    RecordSendActivity.beginLoading(activity);
                }
                break;
        }
    }
}
