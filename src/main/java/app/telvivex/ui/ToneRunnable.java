/*
 * Plays a short dial-pad tone for the dial screen. Playback is skipped when the ringer is silent
 * or on vibrate. Otherwise, under the activity's tone lock, it starts the activity's ToneGenerator
 * for 150 ms, or logs and returns if there is none.
 */
package app.telvivex.ui;

import android.content.Context;
import android.media.AudioManager;

import app.util.Logger;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;

public class ToneRunnable implements Runnable {
  public final PrivateDialActivity activity;
  public final int tone;

  public ToneRunnable(PrivateDialActivity activity, int tone) {
    this.activity = activity;
    this.tone = tone;
  }

  @Override
  public void run() {
    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

    int ringerMode = audioManager.getRingerMode();
    if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
      || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
      return;
    }

    int mStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    // Sets the music stream to the volume just read, with flags 0, so no volume UI is shown and
    // the level stays the same.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamVolume, 0);

    // Holding the shared lock keeps the null check and startTone together, so code holding the
    // same lock cannot clear or replace the generator between them.
    synchronized (PrivateDialActivity.getToneLock(activity)) {
      if (PrivateDialActivity.getToneGenerator(activity) == null) {
        Logger.debug("PrivateDialActivity", "playTone: mToneGenerator == null, tone: " + tone);
        return;
      }
      PrivateDialActivity.getToneGenerator(activity).startTone(tone, 150);
    }
  }
}
