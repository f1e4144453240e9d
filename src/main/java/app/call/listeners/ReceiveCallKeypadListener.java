/*
 * Keypad click handler that edits the password field by the tapped key's tag. "switch" shows the
 * password pad, "delete" drops the last character, and any other tag is appended as typed text.
 */
package app.call.listeners;

import android.view.View;

import ws.cysano.im.ui.call.ReceiveCallActivity;

/**
 * OnClickListener for the password keypad buttons in the receive call screen.
 */
public class ReceiveCallKeypadListener implements View.OnClickListener {

    public final ReceiveCallActivity activity;

    public ReceiveCallKeypadListener(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String buttonTag = (String) v.getTag();
        StringBuffer buffer = new StringBuffer();
        // The text is trimmed before editing, so surrounding spaces are lost on any change.
        // Example: "12" plus key "3" gives "123", delete turns it back into "12", and delete on an
        // empty field does nothing.
        String originalPassword = ReceiveCallActivity.getPasswordEdit(activity).getText().toString().trim();
        buffer.append(originalPassword);
        if (buttonTag.equals("switch")) {
            ReceiveCallActivity.doShowPasswordPad(activity);
        } else if (buttonTag.equals("delete")) {
            if (originalPassword.length() > 0) {
                String output = buffer.substring(0, buffer.length() - 1);
                buffer.setLength(0);
                buffer.append(output);
                ReceiveCallActivity.getPasswordEdit(activity).setText(buffer.toString());
                // The cursor is moved to the end after the change.
                ReceiveCallActivity.getPasswordEdit(activity).setSelection(buffer.toString().length());
            }
        } else {
            buffer.append(buttonTag);
            ReceiveCallActivity.getPasswordEdit(activity).setText(buffer.toString());
            // The cursor is moved to the end after the appended key.
            ReceiveCallActivity.getPasswordEdit(activity).setSelection(buffer.toString().length());
        }
    }
}
