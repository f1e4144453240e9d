package ws.cysano.im.JucoreAdp.WalkieTalkie;

/**
 * Voice messages: stopping a recording, playing one back, and moving voice data between the
 * core's buffer and an encrypted local file.
 */
public interface IWalkieTalkieInstance {
	/** Returns the recorded length in seconds. */
	int WTStopRecord();

	boolean WTPlayVoice(long voiceId);

	void WTPauseVoice(long voiceId);

	void WTStopVoice(long voiceId);

	/** Writes the buffer to the file encrypted with key; false when it can't be written. */
	boolean WTVoiceDataBuffer2Local(String localPath, byte[] buffer, int length, byte[] key);

	/** Reads the file written with key; null when it can't be read. */
	byte[] WTVoiceDataLocal2Buffer(String localPath, byte[] key);
}
