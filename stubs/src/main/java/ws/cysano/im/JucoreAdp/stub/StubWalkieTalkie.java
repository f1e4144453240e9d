package ws.cysano.im.JucoreAdp.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.WalkieTalkie.WalkieTalkieInstance;

/**
 * Stands in for the native core's voice messages: a recording takes the device's sound from its
 * microphone (8 kHz, 16-bit mono) and reports each tenth of a second of it, with the time recorded
 * so far, to the uploader, as the core does; it keeps no voices to play, and voice data is kept in
 * files encrypted with the given key (AES).
 */
public class StubWalkieTalkie extends WalkieTalkieInstance {
	private final CoreServer s = CoreServer.get();
	/** The recording in progress, started by the uploader (null: none). */
	static volatile Recorder recorder;

	/** Takes the microphone's sound until stopped, reporting it on the core's thread. */
	static final class Recorder extends Thread {
		private static final int RATE = 8000;
		final long objectId;
		final long since = System.currentTimeMillis();
		volatile boolean running = true;
		/** Bytes of sound taken so far. */
		int length;

		Recorder(long objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT));
			mic.startRecording();
			while (running) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
				int time = (int) (System.currentTimeMillis() - since);
				byte[] sound = new byte[Math.max(0, time * RATE * 2 / 1000 - length)];
				int read = Math.max(0, mic.read(sound, 0, sound.length));
				length += read;
				byte[] taken = Arrays.copyOf(sound, read);
				CoreServer.get().postLocal(() -> {
					if (Jucore.getInstance().getUploaderCallback() != null) {
						Jucore.getInstance().getUploaderCallback().OnWalkieTalkieRecording(taken, time);
					}
				});
			}
			mic.stop();
			mic.release();
		}
	}

	/** Ends the recording and reports the bytes it took to the uploader; returns its seconds. */
	@Override
	public int WTStopRecord() {
		Recorder r = recorder;
		recorder = null;
		if (r == null) {
			return 0;
		}
		r.running = false;
		try {
			r.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		s.postLocal(() -> {
			if (Jucore.getInstance().getUploaderCallback() != null) {
				Jucore.getInstance().getUploaderCallback().OnWalkieTalkieResult(r.objectId, r.length);
			}
		});
		return (int) ((System.currentTimeMillis() - r.since) / 1000);
	}

	/**
	 * The core plays a voice only from its own cache, which this stand-in does not keep: it plays
	 * none, and the app plays the voice's file itself.
	 */
	@Override
	public boolean WTPlayVoice(long voiceId) {
		return false;
	}

	@Override
	public void WTPauseVoice(long voiceId) {
	}

	@Override
	public void WTStopVoice(long voiceId) {
	}

	@Override
	public boolean WTVoiceDataBuffer2Local(String localPath, byte[] buffer, int length, byte[] key) {
		byte[] data = new byte[Math.min(length, buffer.length)];
		System.arraycopy(buffer, 0, data, 0, data.length);
		byte[] enc = StubCrypto.aes(Cipher.ENCRYPT_MODE, data, key);
		if (enc == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(localPath)) {
			out.write(enc);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public byte[] WTVoiceDataLocal2Buffer(String localPath, byte[] key) {
		try {
			return StubCrypto.aes(Cipher.DECRYPT_MODE, Files.readAllBytes(new File(localPath).toPath()), key);
		} catch (Exception e) {
			return null;
		}
	}
}
