/*
 * Edits the answer screen's password field from dial pad taps, with each key's action taken from
 * its view tag string.
 */
package app.call.listeners;

import android.view.View;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class DialPadClickListener implements View.OnClickListener {
    public final RemoteAnswerCallActivity activity;
    public DialPadClickListener(RemoteAnswerCallActivity activity) { this.activity = activity; }
    /**
     * The field's text is trimmed before editing. A "switch" tag restores the dial pad, and
     * "delete" drops the last character when there is one. Any other tag is appended as typed:
     * "12" with tag "3" becomes "123", and "delete" then gives "12". After a change the cursor
     * moves to the end; "delete" on an empty field changes nothing.
     */
    @Override public void onClick(View view) { String num = (String) view.getTag(); StringBuffer stringBuffer = new StringBuffer(); String password = RemoteAnswerCallActivity.getPasswordEdit(activity).getText().toString().trim(); stringBuffer.append(password); if (num.equals("switch")) { RemoteAnswerCallActivity.triggerRestoreDialPad(activity); } else if (num.equals("delete")) { if (password.length() > 0) { String newStr = stringBuffer.substring(0, stringBuffer.length() - 1); stringBuffer.setLength(0); stringBuffer.append(newStr); RemoteAnswerCallActivity.getPasswordEdit(activity).setText(stringBuffer.toString()); RemoteAnswerCallActivity.getPasswordEdit(activity).setSelection(stringBuffer.toString().length()); } } else { stringBuffer.append(num); RemoteAnswerCallActivity.getPasswordEdit(activity).setText(stringBuffer.toString()); RemoteAnswerCallActivity.getPasswordEdit(activity).setSelection(stringBuffer.toString().length()); } }
}
