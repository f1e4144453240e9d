package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * The calling plans that came with an extended balance answer.
 */
public class ExtendedBalanceInfo {
	public Vector<Callplan> thePlansList;
}
