package ws.cysano.im.JucoreAdp.WalkieTalkie;

/**
 * The core's voice-message player and recorder, with the id of the voice stream it runs on (0
 * when none).
 */
public abstract class WalkieTalkieInstance implements IWalkieTalkieInstance {
	public long WTStreamId;
}
