package ws.cysano.im.JucoreAdp.Session;

import android.os.Handler;

import ws.cysano.im.JucoreAdp.Types.DataStructs.SessionResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.StreamResponse;

/**
 * What the core reports about call sessions and voice streams. A screen may lend it a handler to
 * hear voice progress.
 */
public interface ISessionCallback {
	void OnCreateSessionResponse(SessionResponse response);

	void OnJoinSessionResponse(SessionResponse response);

	void OnCreateStreamResponse(StreamResponse response);

	void OnJoinStreamResponse(StreamResponse response);

	void OnVoicePlayStarted(long voiceId);

	void OnVoicePlayProgress(long voiceId, int progress);

	void registHandler(Handler handler);

	void clearHandler();
}
