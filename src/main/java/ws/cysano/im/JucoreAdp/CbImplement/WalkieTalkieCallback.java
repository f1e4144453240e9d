package ws.cysano.im.JucoreAdp.CbImplement;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.WalkieTalkie.IWalkieTalkieCallback;

/**
 * Passes voice playback to the session callback in effect, whose handler the playing screen
 * lent it.
 */
public class WalkieTalkieCallback implements IWalkieTalkieCallback {
	@Override
	public void OnPlayVoiceStart(long voiceId) {
		ISessionCallback cb = Jucore.getInstance().getSessionCallback();
		if (cb != null) {
			cb.OnVoicePlayStarted(voiceId);
		}
	}

	@Override
	public void OnPlayVoiceProgress(long voiceId, int progress) {
		ISessionCallback cb = Jucore.getInstance().getSessionCallback();
		if (cb != null) {
			cb.OnVoicePlayProgress(voiceId, progress);
		}
	}
}
