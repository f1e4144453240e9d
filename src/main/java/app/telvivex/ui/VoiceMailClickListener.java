/*
 * Click listener that asks the voicemail settings activity to save its greeting.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;

public class VoiceMailClickListener implements View.OnClickListener {
    public final VoiceMailSetActivity activity;

    public VoiceMailClickListener(VoiceMailSetActivity acts) {
        activity = acts;
    }

    @Override
    public void onClick(View v) {
        VoiceMailSetActivity.saveGreetingOf(activity);
    }

}
