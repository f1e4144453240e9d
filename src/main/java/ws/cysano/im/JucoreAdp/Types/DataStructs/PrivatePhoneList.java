package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * The account's private numbers, with the coupon that came with them.
 */
public class PrivatePhoneList {
	public String coupon;
	public Vector<PrivatePhoneItemOfMine> a_phone_list;
}
