/*
 * Closes the note screen when a PIN broadcast reports wrong input.
 */
package app.note.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ws.cysano.im.ui.note.NoteActivity;

public class NoteActivityPinReceiver extends BroadcastReceiver {
    public final NoteActivity activity;

    public NoteActivityPinReceiver(NoteActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ws.cysano.im.model.constant.ACTION_PIN".equals(intent.getAction())) {

            // check if input pin is correct
            boolean isInputCorrect = intent.getBooleanExtra("input_correct", false);
            if (!isInputCorrect) { // if not correct, close this screen
                activity.finish();
            }
        }
    }
}
