package ws.cysano.im.JucoreAdp.stub;

import java.util.LinkedHashMap;
import java.util.Map;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Session.ISessionCallback;
import ws.cysano.im.JucoreAdp.Session.ISessionInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.JuNetworkStatistics;
import ws.cysano.im.JucoreAdp.Types.DataStructs.StreamResponse;

/**
 * Stands in for the native core's call sessions on a device with no audio: creating or joining a
 * session opens its voice stream, streams start and stop, and nothing is heard (volume 0, no
 * packet loss).
 */
public class StubSession implements ISessionInstance {
	private final CoreServer s = CoreServer.get();
	private long sessionId;
	/** The streams of the session: id and whether it runs. */
	private final Map<Long, Boolean> streams = new LinkedHashMap<Long, Boolean>();
	private long nextStreamId = 1;

	private static ISessionCallback callback() {
		return Jucore.getInstance().getSessionCallback();
	}

	private StreamResponse openStream() {
		StreamResponse r = new StreamResponse();
		synchronized (streams) {
			r.streamID = nextStreamId++;
			streams.put(r.streamID, false);
		}
		r.result = 0;
		return r;
	}

	@Override
	public boolean CreateSession(int sessionType, String sessionInfo) {
		if (s.me == null || !s.connected) {
			return false;
		}
		sessionId = s.newSessionId();
		long id = sessionId;
		StreamResponse stream = openStream();
		s.post(() -> {
			if (callback() != null) {
				callback().OnCreateSessionResponse(s.sessionResponse(id, 0));
				callback().OnCreateStreamResponse(stream);
			}
		});
		return true;
	}

	@Override
	public boolean JoineSession(long sessionId, String sessionInfo) {
		if (s.me == null || !s.connected) {
			return false;
		}
		this.sessionId = sessionId;
		StreamResponse stream = openStream();
		s.post(() -> {
			if (callback() != null) {
				callback().OnJoinSessionResponse(s.sessionResponse(sessionId, 0));
				callback().OnJoinStreamResponse(stream);
			}
		});
		return true;
	}

	@Override
	public void LeaveSession(String reason) {
		sessionId = 0;
		synchronized (streams) {
			streams.clear();
		}
	}

	@Override
	public void StartStream(long streamId, boolean mute) {
		synchronized (streams) {
			if (streams.containsKey(streamId)) {
				streams.put(streamId, true);
			}
		}
	}

	@Override
	public void StopStream(long streamId) {
		synchronized (streams) {
			if (streams.containsKey(streamId)) {
				streams.put(streamId, false);
			}
		}
	}

	@Override
	public void LeaveStream(long streamId) {
		synchronized (streams) {
			streams.remove(streamId);
		}
	}

	@Override
	public void SubscribeVoiceStream(long selfUserId, long streamId, String codec, String extra, long voiceCount,
			long smsCount, boolean record, boolean video) {
		synchronized (streams) {
			streams.put(streamId, false);
		}
	}

	@Override
	public long GetSelfUserID() {
		return s.me == null ? 0 : s.me.userId;
	}

	/** This device's node: from its id. */
	@Override
	public long GetSelfNodeID() {
		return s.deviceId.hashCode() & 0xffffffffL;
	}

	@Override
	public int GetVoiceVolume(long streamId) {
		return 0;
	}

	@Override
	public JuNetworkStatistics GetNetworkStatistics(long streamId, boolean reset) {
		return new JuNetworkStatistics();
	}
}
