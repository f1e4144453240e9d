/*
 * Applies a name typed into a dialog to the record shown on the detail screen. The visible name
 * changes only when applyNewName reports success, so a failed rename leaves the old text on
 * screen.
 */
package app.ui.dialog.record;

import android.view.View;
import android.widget.EditText;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.ui.record.RecordDetailActivity;

public class RecordDetailRenameListener implements View.OnClickListener {
    public final RecordDetailActivity activity;
    public final EditText editText;
    public final CustomDialog dialog;
    public final String originalText;

    public RecordDetailRenameListener(RecordDetailActivity activity, EditText editText, CustomDialog dialog, String originalText)
    {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
        this.originalText = originalText;
    }

    public void onClick(View v)
    {
        // Trimmed, so a name that differs only by surrounding spaces counts as unchanged.
        String newText = this.editText.getText().toString().trim();
        // The dialog closes on every click, even when no rename is attempted.
        this.dialog.dismiss();

        // Skips the rename when the trimmed text equals the old name or is empty; for example, "
        // Memo " against an original "Memo" trims to "Memo" and does nothing.
        if ((!this.originalText.equals(newText)) && (!newText.equals(""))) {
            boolean success = activity.applyNewName(newText);
            if (success)
                RecordDetailActivity.getNameText(activity).setText(newText);
        }
    }
}
