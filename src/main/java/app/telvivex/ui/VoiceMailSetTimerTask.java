package app.telvivex.ui;

import java.util.TimerTask;

import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;

public class VoiceMailSetTimerTask extends TimerTask {

    public final VoiceMailSetActivity activity;

    public VoiceMailSetTimerTask(VoiceMailSetActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, not the UI thread, once for each scheduled run.
        VoiceMailSetActivity.sendRecordTimeOf(activity);
    }
}
