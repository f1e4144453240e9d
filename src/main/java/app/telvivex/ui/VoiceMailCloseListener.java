/*
 * Click listener that closes the voicemail settings activity by finishing it, with no save step.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;

public class VoiceMailCloseListener implements View.OnClickListener {
    public final VoiceMailSetActivity activity;

    public VoiceMailCloseListener(VoiceMailSetActivity acts) {
        activity = acts;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
