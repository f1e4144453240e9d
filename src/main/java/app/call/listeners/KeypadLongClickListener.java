/*
 * A long press on the dial pad's delete key clears the whole password field.
 */
package app.call.listeners;

import android.view.View;

import ws.cysano.im.ui.call.RemoteAnswerCallActivity;

public class KeypadLongClickListener implements View.OnLongClickListener {
    public final RemoteAnswerCallActivity activity;
    public KeypadLongClickListener(RemoteAnswerCallActivity activity) { this.activity = activity; }
    /**
     * Other keys are ignored. Returning false reports the long press as not consumed.
     */
    @Override public boolean onLongClick(View view) { String num = (String) view.getTag(); if (num.equals("delete")) { RemoteAnswerCallActivity.getPasswordEdit(activity).setText(""); } return false; }
}
