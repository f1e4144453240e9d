package app.profile;

import java.io.Serializable;

/**
 * The super password setup kept between its steps (set, email sent, email confirmed): the
 * request's fields and the double-MD5 super password.
 */
public class CommandInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String json;
	public String gpsHint;
	public String secureCookie;
	public String passwordToken;
	public String secureQAs;
	public String latitude;
	public String longitude;
	/** The double-MD5 super password; the steps read it under these three names. */
	public String superPasswordHash;
	public String superPassword;
	public String password;

	public CommandInfo(String json, String gpsHint, String secureCookie, String passwordToken, String secureQAs,
			String latitude, String longitude, String superPasswordHash) {
		this.json = json;
		this.gpsHint = gpsHint;
		this.secureCookie = secureCookie;
		this.passwordToken = passwordToken;
		this.secureQAs = secureQAs;
		this.latitude = latitude;
		this.longitude = longitude;
		this.superPasswordHash = superPasswordHash;
		this.superPassword = superPasswordHash;
		this.password = superPasswordHash;
	}
}
