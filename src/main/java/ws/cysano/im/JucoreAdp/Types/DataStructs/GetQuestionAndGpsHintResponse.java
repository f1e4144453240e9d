package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * The secret questions and location hint kept for the super password.
 */
public class GetQuestionAndGpsHintResponse {
	public int errCode;
	public String errReason;
	public Vector<String> questions;
	public String gpsHint;
}
