package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The new address of a call recording.
 */
public class ResignCallRecordURLResponse {
	public CallRecordInfo recordInfo;
}
