package ws.cysano.im.JucoreAdp.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.crypto.Cipher;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieCallback;
import ws.cysano.im.JucoreAdp.WalkieTalkie.WalkieTalkieInstance;

/**
 * Stands in for the native core's voice messages on a device with no audio: a recording holds no
 * sound (its length is the time it ran), playing one reports start and end at once, and voice
 * data is kept in files encrypted with the given key (AES).
 */
public class StubWalkieTalkie extends WalkieTalkieInstance {
	private final CoreServer s = CoreServer.get();
	/** When the recording started (0: none) and the object it goes to, as the uploader set them. */
	static volatile long recordingSince;
	static volatile long recordingObject = -1;
	private volatile long playing;

	/** Ends the recording and reports the bytes it holds to the uploader; returns its seconds. */
	@Override
	public int WTStopRecord() {
		long since = recordingSince;
		long objectId = recordingObject;
		recordingSince = 0;
		recordingObject = -1;
		if (since == 0) {
			return 0;
		}
		int length;
		synchronized (s) {
			byte[] data = s.objects.get(objectId);
			length = data == null ? 0 : data.length;
		}
		s.postLocal(() -> {
			if (Jucore.getInstance().getUploaderCallback() != null) {
				Jucore.getInstance().getUploaderCallback().OnWalkieTalkieResult(objectId, length);
			}
		});
		return (int) ((System.currentTimeMillis() - since) / 1000);
	}

	@Override
	public boolean WTPlayVoice(long voiceId) {
		playing = voiceId;
		s.postLocal(() -> {
			IWalkieTalkieCallback cb = Jucore.getInstance().getWalkieTalkieCallback();
			if (cb != null && playing == voiceId) {
				cb.OnPlayVoiceStart(voiceId);
				cb.OnPlayVoiceProgress(voiceId, 100);
			}
			playing = 0;
		});
		return true;
	}

	@Override
	public void WTPauseVoice(long voiceId) {
		if (playing == voiceId) {
			playing = 0;
		}
	}

	@Override
	public void WTStopVoice(long voiceId) {
		if (playing == voiceId) {
			playing = 0;
		}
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
