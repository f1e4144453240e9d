package ws.cysano.im.JucoreAdp.WalkieTalkie;

/**
 * What the core reports while it plays a voice message.
 */
public interface IWalkieTalkieCallback {
	void OnPlayVoiceStart(long voiceId);

	/** progress is in percent; 100 when the voice has played to its end. */
	void OnPlayVoiceProgress(long voiceId, int progress);
}
