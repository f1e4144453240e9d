package ws.cysano.im.JucoreAdp.Session;

import ws.cysano.im.JucoreAdp.Types.DataStructs.JuNetworkStatistics;

/**
 * Call sessions and their voice streams. Creating or joining answers later through
 * ISessionCallback.
 */
public interface ISessionInstance {
	boolean CreateSession(int sessionType, String sessionInfo);

	boolean JoineSession(long sessionId, String sessionInfo);

	void LeaveSession(String reason);

	void StartStream(long streamId, boolean mute);

	void StopStream(long streamId);

	void LeaveStream(long streamId);

	void SubscribeVoiceStream(long selfUserId, long streamId, String codec, String extra, long voiceCount,
			long smsCount, boolean record, boolean video);

	long GetSelfUserID();

	long GetSelfNodeID();

	int GetVoiceVolume(long streamId);

	JuNetworkStatistics GetNetworkStatistics(long streamId, boolean reset);
}
