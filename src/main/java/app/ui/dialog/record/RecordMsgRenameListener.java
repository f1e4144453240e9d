/*
 * Applies a name typed into a dialog to the record on the message detail screen, using the
 * activity's static tryRename. The name view is updated only when tryRename returns true.
 */
package app.ui.dialog.record;

import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.record.RecordMsgDetailActivity;

public class RecordMsgRenameListener implements View.OnClickListener {
    public final RecordMsgDetailActivity activity;
    public final EditText editText;
    public final CustomDialog dialog;
    public final String originalText;

    public RecordMsgRenameListener(RecordMsgDetailActivity activity, EditText editText, CustomDialog dialog, String originalText)
    {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
        this.originalText = originalText;
    }

    public void onClick(View v)
    {
        // Trimmed, so padding spaces alone never count as a change.
        String newText = this.editText.getText().toString().trim();
        // The dialog is dismissed on every click, including when the input is rejected below.
        this.dialog.dismiss();

        // Nothing happens when the trimmed text is empty or equal to the old name; for example, "
        // Note" against "Note" becomes "Note" and is skipped.
        if ((!this.originalText.equals(newText)) && (!newText.equals(""))) {
            boolean success = RecordMsgDetailActivity.tryRename(activity, newText);
            if (success)
                RecordMsgDetailActivity.getNameText(activity).setText(newText);
        }
    }
}
