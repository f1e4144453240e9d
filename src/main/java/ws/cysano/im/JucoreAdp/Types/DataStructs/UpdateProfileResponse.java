package ws.cysano.im.JucoreAdp.Types.DataStructs;

import java.io.Serializable;

/**
 * The outcome of a profile change, with the profile's new version.
 */
public class UpdateProfileResponse implements Serializable {
	public int errCode;
	public int LatestProfileVerCode;
}
