package app.core.media;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

import app.util.Logger;

/**
 * Plays one audio file. When the file has played to its end the handler gets message 1, as the
 * record and voicemail screens expect.
 */
public class AudioPlayer {

	public static final int MSG_COMPLETED = 1;

	private MediaPlayer player;

	/** Prepares the file for playing; {@link #start()} plays it. A file that can't be read plays nothing. */
	public void load(String path, final Handler handler) {
		release();
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_COMPLETED);
				}
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			Logger.error("AudioPlayer", "can't play " + path + ": " + e.getMessage());
			player.release();
			return;
		}
		this.player = player;
	}

	/** The same as {@link #load(String, Handler)}. */
	public void play(String path, Handler handler) {
		load(path, handler);
	}

	public void start() {
		if (player != null) {
			player.start();
		}
	}

	/** Stops playing and lets the player go. */
	public void stop() {
		release();
	}

	public void stopPlaying() {
		release();
	}

	public void release() {
		if (player == null) {
			return;
		}
		try {
			if (player.isPlaying()) {
				player.stop();
			}
		} catch (IllegalStateException e) {
			// not prepared: nothing is playing
		}
		player.release();
		player = null;
	}
}
