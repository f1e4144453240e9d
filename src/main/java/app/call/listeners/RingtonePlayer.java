/*
 * Plays call ringtones and short sounds through one shared MediaPlayer. It adjusts the system
 * audio mode, speakerphone and music volume beforehand, and can put them back afterwards. The
 * AudioManager lives in a static field set by getInstance, so getInstance has to run before any
 * method that uses it. The play methods call saveAudioState before rerouting; restoreAudioState
 * undoes one save, and stopRingtone stops and frees the player and cancels vibration. The tone is
 * chosen from per-contact or per-number NotificationSettings, falling back to the marimba
 * resource.
 */
package app.call.listeners;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import app.core.AppState;
import app.core.FileLog;
import app.premium.analytics.PremiumFeatureTypes;
import app.settings.NotificationSettings;
import app.settings.NotifySetting;
import app.util.VibratorUtils;

import ws.cysano.sentry.R;

public class RingtonePlayer {
	public static AudioManager audioManager;
	public MediaPlayer mediaPlayer;
	/**
	 * Written only inside synchronized(this) blocks: set true when a sound starts and false by
	 * stopRingtone.
	 */
	public boolean playing;

	/**
	 * -99999 means no audio state is saved; restoreAudioState does nothing while this value is set
	 * and resets it after restoring, so a second restore without a new save does nothing.
	 */
	public int savedMode = -99999;
	public boolean savedSpeakerphone = false;
	public int savedVolume;

	public static RingtonePlayer ringtonePlayer = null;

	public RingtonePlayer() {

	}

	/**
	 * Not synchronized; the AudioManager is fetched from the AppState context only when the
	 * instance is first created.
	 */
	public static RingtonePlayer getInstance() {

		if (null == ringtonePlayer) {
			ringtonePlayer = new RingtonePlayer();
			audioManager = (AudioManager) AppState.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		}

		return ringtonePlayer;
	}

	/**
	 * Vibration is cancelled and playing cleared even when no player exists; exceptions from stop
	 * or release are swallowed. Audio routing is not restored here.
	 */
	public void stopRingtone() {
		FileLog.logStackTrace();

		VibratorUtils.cancelVibration();

		synchronized (this) {
			playing = false;
		}

		if (mediaPlayer == null) {
			return;
		}

		try {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Clearing the field makes the next play call build a fresh MediaPlayer and attach a
			// new prepared listener.
			mediaPlayer = null;
		} catch (Exception e) {

		}
	}

	/**
	 * Only cancels vibration; it leaves the player and the audio mode as they are.
	 */
	public void releaseAudioSession() {
		VibratorUtils.cancelVibration();
	}

	/**
	 * For a call from friendID: returns early if category 3 needs no notification for this friend;
	 * otherwise saves audio state, rings on the speaker with the chosen tone, and may vibrate.
	 * With no stored setting, the default tone plays and vibration is on.
	 */
	public void playContactRingtone(Context context, long friendID) {
		NotificationSettings notificationSettings = new NotificationSettings();

		boolean needNotify = notificationSettings.needNotification(String.valueOf(friendID), 3);
		if (!needNotify) {
			return;
		}

		saveAudioState();

		NotifySetting ns = notificationSettings.getNotificationSetting(String.valueOf(friendID), 3);

		if (null == ns) {
			adjustVolumeForMode(0);
			playRawResource(context, R.raw.call_iphone_marimba_ringtone);
		} else {

			// A null or "default" name, or PremiumFeatureTypes.isAvailable() returning false,
			// falls back to the marimba tone. Names match regardless of case, so "Taiko" picks
			// call_taiko.
			if (null == ns.ringtone || ns.ringtone.equalsIgnoreCase("default") || !PremiumFeatureTypes.isAvailable()) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_iphone_marimba_ringtone);
			} else {
				if (ns.ringtone.equalsIgnoreCase("ring")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_ring);
				} else if (ns.ringtone.equalsIgnoreCase("chords")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_chords);
				} else if (ns.ringtone.equalsIgnoreCase("brisk")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_brisk);
				} else if (ns.ringtone.equalsIgnoreCase("rhythm")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_rhythm);
				} else if (ns.ringtone.equalsIgnoreCase("relax")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_relax);
				} else if (ns.ringtone.equalsIgnoreCase("taiko")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_taiko);
				} else if (ns.ringtone.equalsIgnoreCase("beach")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_beach);
				} else if (ns.ringtone.equalsIgnoreCase("humor")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_humor);
				} else if (ns.ringtone.equalsIgnoreCase("lady dy")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_lady_dy);
				} else if (ns.ringtone.equalsIgnoreCase("les premiers")) {
					adjustVolumeForMode(0);
					playRawResource(context, R.raw.call_les_premiers_sourires_de_vanessa);
				} else if (ns.ringtone.equalsIgnoreCase("off")) {

				}
			}
		}

		// Vibration does not depend on the tone: with no setting it always vibrates, otherwise
		// only when ns.vibrate is set, including for "off" and for unrecognised names, which play
		// no sound after the state was saved.
		if (null == ns || ns.vibrate) {
			VibratorUtils.vibratePattern();
		}
	}

	/**
	 * Same tone choice as playContactRingtone, but keyed by AppState's pending action phone number
	 * under category 8; without a pending action it returns before saving any audio state.
	 */
	public void playCurrentCallRingtone(Context context) {
		if (null == AppState.getInstance().pendingAction) {
			return;
		}

		NotificationSettings notificationSettings = new NotificationSettings();

		boolean needNotify = notificationSettings.needNotification(AppState.getInstance().pendingAction.phoneNumber, 8);

		if (!needNotify) {
			return;
		}

		saveAudioState();

		NotifySetting ns = notificationSettings.getNotificationSetting(AppState.getInstance().pendingAction.phoneNumber, 8);

		if (null == ns || null == ns.ringtone || ns.ringtone.equalsIgnoreCase("default") || !PremiumFeatureTypes.isAvailable()) {
			adjustVolumeForMode(0);
			playRawResource(context, R.raw.call_iphone_marimba_ringtone);
		} else {
			if (ns.ringtone.equalsIgnoreCase("ring")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_ring);
			} else if (ns.ringtone.equalsIgnoreCase("chords")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_chords);
			} else if (ns.ringtone.equalsIgnoreCase("brisk")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_brisk);
			} else if (ns.ringtone.equalsIgnoreCase("rhythm")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_rhythm);
			} else if (ns.ringtone.equalsIgnoreCase("relax")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_relax);
			} else if (ns.ringtone.equalsIgnoreCase("taiko")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_taiko);
			} else if (ns.ringtone.equalsIgnoreCase("beach")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_beach);
			} else if (ns.ringtone.equalsIgnoreCase("humor")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_humor);
			} else if (ns.ringtone.equalsIgnoreCase("lady dy")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_lady_dy);
			} else if (ns.ringtone.equalsIgnoreCase("les premiers")) {
				adjustVolumeForMode(0);
				playRawResource(context, R.raw.call_les_premiers_sourires_de_vanessa);
			} else if (ns.ringtone.equalsIgnoreCase("off")) {

			}
		}

		if (null == ns || ns.vibrate) {
			VibratorUtils.vibratePattern();
		}
	}

	/**
	 * Plays a resource through the earpiece (mode 2); the earlier audio state is saved first, so
	 * restoreAudioState can undo the rerouting.
	 */
	public void playRingtoneResource(Context context, int res) {
		saveAudioState();
		adjustVolumeForMode(2);
		playRawResource(context, res);
	}

	/**
	 * An existing player is reset and reused rather than replaced. Only a newly created player
	 * gets LoopPlayPreparedListener, so a reused player keeps whichever listener it was built
	 * with.
	 */
	public void playRawResource(Context context, int res) {
		synchronized (this) {
			playing = true;
		}

		AssetFileDescriptor afd = null;

		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				afd = context.getResources().openRawResourceFd(res);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

				mediaPlayer.setOnPreparedListener(new LoopPlayPreparedListener(this));

			} else {
				mediaPlayer.reset();
				afd = context.getResources().openRawResourceFd(res);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			// prepare() runs synchronously; once it succeeds, the prepared listener attached to
			// the player is notified.
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			// the sound is skipped if the player cannot be prepared
		} catch (IOException e) {
			// the sound is skipped if the resource cannot be read
		} finally {
			// The descriptor is closed on every path, failures included; playing stays true even
			// when preparation failed.
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Identical to playRawResource, except that a newly created player gets
	 * SinglePlayPreparedListener; a reused player keeps its existing listener.
	 */
	public void playRawResourceWithCallback(Context context, int res) {
		synchronized (this) {
			playing = true;
		}

		AssetFileDescriptor afd = null;

		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				afd = context.getResources().openRawResourceFd(res);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

				mediaPlayer.setOnPreparedListener(new SinglePlayPreparedListener(this));

			} else {
				mediaPlayer.reset();
				afd = context.getResources().openRawResourceFd(res);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			// the sound is skipped if the player cannot be prepared
		} catch (IOException e) {
			// the sound is skipped if the resource cannot be read
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// 0 rings on the speaker, 2 plays through the earpiece, 3 plays through the speaker
	public void adjustVolumeForMode(int mode) {
		// Does nothing until getInstance has set audioManager; any mode other than 0, 2 or 3
		// changes nothing.
		if (audioManager == null) {
			return;
		}

		switch (mode) {
		case 2:
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(false);

			// Raises music volume to at least a quarter of its maximum, rounding up. With max 15
			// and current 2 (ratio 0.13), it sets ceil(3.75) = 4; louder settings are kept.
			int maxVolume1 = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float currentVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			float percent1 = currentVolume1 / maxVolume1;

			if (percent1 < 0.25f) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (Math.ceil(maxVolume1 * 0.25f)), 0);
			}
			break;

		case 0:
			// Music volume follows the ringer's share of its maximum, with a floor of 75%, and a
			// silent ringer counts as half. For example, ringer 0 of 7 becomes 3 by integer
			// division, the ratio 0.43 is raised to 0.75, and a music max of 15 gets ceil(11.25) =
			// 12. This case always sets the volume, even when the current one is higher.
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int maxRingerVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			int currentRingerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

			if (currentRingerVolume == 0) {
				currentRingerVolume = maxRingerVolume / 2;
			}

			float ringerRatio = currentRingerVolume * 1.0f / maxRingerVolume;

			if (ringerRatio < 0.75f) {
				ringerRatio = 0.75f;
			}

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (Math.ceil(maxVolume * ringerRatio)), 0);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(true);

			break;

		case 3:
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(true);

			int maxVolume4 = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float currentVolume4 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			float percent4 = currentVolume4 / maxVolume4;

			// Same rule as mode 2 but with a 75% floor: with max 15 and current 10 (0.67), it sets
			// ceil(11.25) = 12.
			if (percent4 < 0.75f) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (Math.ceil(maxVolume4 * 0.75f)), 0);
			}

			break;
		}
	}


	/**
	 * Each call overwrites the earlier snapshot, so restore returns to the state at the most
	 * recent save; it uses audioManager directly, without the null check that adjustVolumeForMode
	 * makes.
	 */
	public void saveAudioState() {
		savedMode = audioManager.getMode();
		savedSpeakerphone = audioManager.isSpeakerphoneOn();
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Mode and speakerphone are restored before the volume, and the sentinel is reset in between,
	 * so a repeated call is ignored.
	 */
	public void restoreAudioState() {
		if (savedMode == -99999) {
			return;
		}

		audioManager.setMode(savedMode);
		audioManager.setSpeakerphoneOn(savedSpeakerphone);
		savedMode = -99999;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	}

}
