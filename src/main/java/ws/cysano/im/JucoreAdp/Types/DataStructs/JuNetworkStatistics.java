package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The packet loss of a call, over the direct link and through the cloud (percent).
 */
public class JuNetworkStatistics {
	public int p2p_avergagePacketLossRate;
	public int cloud_avergagePacketLossRate;
}
