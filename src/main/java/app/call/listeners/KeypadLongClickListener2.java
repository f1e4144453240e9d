/*
 * Long-press handler: a long press on the key tagged "delete" empties the password field, and
 * other keys do nothing.
 */
package app.call.listeners;

import android.view.View;

import ws.cysano.im.ui.call.ReceiveCallActivity;

public class KeypadLongClickListener2 implements View.OnLongClickListener {

    public final ReceiveCallActivity activity;

    public KeypadLongClickListener2(ReceiveCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        String buttonTag = (String) v.getTag();
        if (buttonTag.equals("delete")) {
            ReceiveCallActivity.getPasswordEdit(activity).setText("");
        }
        // Returning false leaves the long press unconsumed, so the view's normal click can still
        // follow when the finger lifts.
        return false;
    }
}
