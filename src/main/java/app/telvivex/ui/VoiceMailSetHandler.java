/*
 * Applies voicemail greeting screen updates posted as messages on the handler's thread. Code 2
 * shows the recording time and stops recording at one minute, and 1 toggles greeting playback.
 * Code 5 shows the save label, and 4 finishes the screen after VoiceMailEncryptThread has
 * encrypted the greeting from its own thread.
 */
package app.telvivex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;
import ws.cysano.sentry.R;

public class VoiceMailSetHandler extends Handler {

  public final VoiceMailSetActivity activity;

  public VoiceMailSetHandler(VoiceMailSetActivity activity){
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {

    switch (msg.what) {
      case 2:
        Bundle bundle = msg.getData();
        String timeText = bundle.getString("time");
        VoiceMailSetActivity.getRecordTextView(activity).setText(timeText);
        // The time text must match "01:00" exactly for recording to stop here.
        if (timeText.equals("01:00")) {
          VoiceMailSetActivity.stopRecordingOf(activity);
        }
        break;
      case 1:
        // Code 1 stops playback with 0 while a greeting plays and with 1 otherwise; without a
        // player nothing happens.
        if (VoiceMailSetActivity.getCustomPlayer(activity) != null) {
          if (VoiceMailSetActivity.isCustomPlaying(activity)) {
            VoiceMailSetActivity.stopGreetingPlaybackFor(activity,0);
          } else {
            VoiceMailSetActivity.stopGreetingPlaybackFor(activity,1);
          }
        }
        break;
      case 5:
        VoiceMailSetActivity.getSaveTextView(activity).setVisibility(View.VISIBLE);
        break;
      // VoiceMailEncryptThread sends this once the greeting is encrypted.
      case 4:
        if (VoiceMailSetActivity.getProgressDialog(activity) != null
            && VoiceMailSetActivity.getProgressDialog(activity).isShowing()) {
          VoiceMailSetActivity.getProgressDialog(activity).dismiss();
        }
        // Hides the save label, shows the greeting icon and resets the record label to offer a new
        // recording, then shows a success dialog with a single OK button.
        VoiceMailSetActivity.getSaveTextView(activity).setVisibility(View.GONE);
        VoiceMailSetActivity.getCustomImageView(activity).setVisibility(View.VISIBLE);
        VoiceMailSetActivity.getRecordTextView(activity).setText(R.string.voicemail_record_new_greeting);
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.info);
        dialog.showMessageResource(R.string.voicemail_record_greeting_success);
        dialog.showSingleButton(R.string.ok, null);
        dialog.show();
        break;
    }
  }
}
