/*
 * Handles on-screen keypad taps for the two password fields of SetupPasswordActivity by editing
 * the focused field's text around its cursor. The key's tag selects the action: "down" only
 * restores the cursor, "delete" removes the character before the cursor, and any other tag is
 * inserted when the field's maximum length allows.
 */
package app.login.listeners;

import android.view.View;
import android.widget.EditText;

import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.ui.login_registe.SetupPasswordActivity;

/**
 * Click listener for password entry keypad keys (digits, delete, down).
 */
public class PasswordKeyClickListener implements View.OnClickListener {

    public final SetupPasswordActivity activity;

    public PasswordKeyClickListener(SetupPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String input = (String) v.getTag();
        StringBuffer buffer = new StringBuffer();
        View view = activity.getCurrentFocus();
        if (view == SetupPasswordActivity.getPasswordEditText(activity)
                || view == SetupPasswordActivity.getPasswordConfirmEditText(activity)) {
            EditText editText = (EditText) view;
            int selectionEnd = editText.getSelectionEnd();
            int lengthEdit = editText.getText().length();
            // The text is split at the cursor into front and back parts, and the new text is
            // rebuilt from them.
            String front = editText.getText().toString().substring(0, selectionEnd);
            String back = "";
            if (lengthEdit > selectionEnd) {
                back = editText.getText().toString().substring(selectionEnd, lengthEdit);
            }
            buffer.append(front);
            if (!input.equals("down")) {
                if (input.equals("delete")) {
                    if (front.length() > 0) {
                        // Example: text 1234 with the cursor after the 2 gives front 12 and back
                        // 34, so the new text is 134 and the cursor moves to 1.
                        String newText = buffer.substring(0, buffer.length() - 1);
                        buffer.setLength(0);
                        if (selectionEnd > 0) {
                            selectionEnd--;
                        }
                        editText.setText(buffer.append(newText).append(back).toString());
                    }
                } else {
                    // Input is dropped once the field holds its maximum length; with a limit of 6
                    // and six characters present, nothing changes.
                    int security = FileUtils.getMaxLength(editText);
                    if (security > front.length() + back.length()) {
                        buffer.append(input).append(back);
                        selectionEnd++;
                        editText.setText(buffer.toString());
                    }
                }
            }
            // Places the cursor at the adjusted position after the text has been replaced.
            editText.setSelection(selectionEnd);
        } else {
            Logger.error("SetupPasswordActivity", "number Click onClick wrong");
        }
    }
}
