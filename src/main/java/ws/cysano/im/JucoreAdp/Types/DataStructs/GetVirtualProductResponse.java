package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.util.Vector;

/**
 * The products on sale, with the card processor's settings (encrypted, Base64).
 */
public class GetVirtualProductResponse {
	public Vector<VirtualProduct> selfProductList;
	public Vector<VirtualProduct> multiCountryPlanList;
	public String braintreeInfo;
}
