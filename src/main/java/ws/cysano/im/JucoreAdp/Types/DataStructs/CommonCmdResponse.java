package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The error code and reason a REST command answers with; 0 means success.
 */
public class CommonCmdResponse {
	public int errCode;
	public String errReason;
}
