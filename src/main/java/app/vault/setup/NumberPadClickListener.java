/*
 * Runs an on-screen keypad for the two password fields. Each key's tag is "down", "delete" or the
 * text to insert, and the edit applies at the cursor of the focused field. The text is split at
 * the selection end into head and tail, rebuilt with the edit, written back with setText, and the
 * cursor is then restored.
 */
package app.vault.setup;

import android.view.View;
import android.widget.EditText;

import app.util.FileUtils;
import app.util.Logger;

import ws.cysano.im.ui.login_registe.vault.VaultSetupPasswordActivity;

public class NumberPadClickListener implements View.OnClickListener {
    public final VaultSetupPasswordActivity activity;

    public NumberPadClickListener(VaultSetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        String clickNumber = (String) v.getTag();
        StringBuffer b = new StringBuffer();

        View view = activity.getCurrentFocus();
        // Focus anywhere other than the two password fields is logged and the key is ignored.
        if (view == VaultSetupPasswordActivity.getPasswordEdit(activity) || view == VaultSetupPasswordActivity.getConfirmEdit(activity)) {

        } else {
            Logger.error("VaultSetupPasswordActivity", "number Click onClick wrong");
            return;
        }

        EditText editText = (EditText) view;
        int pos = editText.getSelectionEnd();
        int length = editText.getText().length();

        // Only the selection end is used, so when a range is selected, edits apply at its end.
        String headStr = editText.getText().toString().substring(0, pos);
        String tailStr = "";

        if (length > pos) {
            tailStr = editText.getText().toString().substring(pos, length);
        }

        b.append(headStr);

        if (clickNumber.equals("down")) {
            // the down key only keeps the cursor where it is
        } else if (clickNumber.equals("delete")) {
            if (headStr.length() > 0) {
                // Delete drops the last character of head: "1234" with the cursor after "2"
                // becomes "134", and the cursor moves to 1.
                b = b.replace(0, b.length(), b.substring(0, b.length() - 1));
                b.append(tailStr);
                editText.setText(b.toString());
                if (pos > 0) {
                    pos--;
                }
            }
        } else {
            // A key is inserted only while the text is shorter than FileUtils.getMaxLength; with a
            // full field the text is unchanged and the cursor is reset to where it was.
            if (FileUtils.getMaxLength(editText) > headStr.length() + tailStr.length()) {
                b.append(clickNumber).append(tailStr);
                pos++;
                editText.setText(b.toString());
            }
        }
        editText.setSelection(pos);
    }
}
