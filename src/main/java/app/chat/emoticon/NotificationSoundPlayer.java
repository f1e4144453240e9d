package app.chat.emoticon;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * Plays the system's notification sound for the secretary's messages and the sound settings.
 */
public class NotificationSoundPlayer {

	private static final long VIBRATE_MS = 300;

	/** Plays the default notification sound, whatever the ringer mode (a preview the user asked for). */
	public void playDefaultRingtone(Context context) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/** A notification: the sound when the ringer is on, a short vibration when it is on vibrate, nothing when silent. */
	public void play(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int mode = audio == null ? AudioManager.RINGER_MODE_NORMAL : audio.getRingerMode();
		if (mode == AudioManager.RINGER_MODE_NORMAL) {
			playDefaultRingtone(context);
		} else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_MS);
			}
		}
	}
}
