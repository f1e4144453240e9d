/*
 * On reaching the end of the greeting's media, calls stopGreetingPlaybackFor with 1, as
 * VoiceMailSetHandler does for code 1 when nothing is playing.
 */
package app.telvivex.ui;

import android.media.MediaPlayer;

import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;

public class VoiceMailPlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

  public final VoiceMailSetActivity activity;

  public VoiceMailPlaybackCompletionListener(VoiceMailSetActivity activity){
    this.activity = activity;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    VoiceMailSetActivity.stopGreetingPlaybackFor(activity,1);
  }
}
