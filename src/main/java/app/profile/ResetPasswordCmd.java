package app.profile;

import java.io.Serializable;

/**
 * A super password reset kept between its steps (requested, email confirmed, reset sent): the
 * request's fields, the account's region key, the new double-MD5 password and when it was asked
 * for (value, the time the email confirmation is checked from).
 */
public class ResetPasswordCmd implements Serializable {

	private static final long serialVersionUID = 1L;

	public long userId;
	public String json;
	public String oldPasswordToken;
	public String gpsHint;
	public String secureCookie;
	public String passwordToken;
	public String secureQAs;
	public String latitude;
	public String longitude;
	public String region;
	public String doubleMd5Password;
	public long value;

	public ResetPasswordCmd(long userId, String json, String oldPasswordToken, String gpsHint, String secureCookie,
			String passwordToken, String secureQAs, String latitude, String longitude, String region,
			String doubleMd5Password) {
		this.userId = userId;
		this.json = json;
		this.oldPasswordToken = oldPasswordToken;
		this.gpsHint = gpsHint;
		this.secureCookie = secureCookie;
		this.passwordToken = passwordToken;
		this.secureQAs = secureQAs;
		this.latitude = latitude;
		this.longitude = longitude;
		this.region = region;
		this.doubleMd5Password = doubleMd5Password;
		this.value = System.currentTimeMillis();
	}
}
