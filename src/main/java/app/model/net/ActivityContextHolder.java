package app.model.net;

import android.app.Activity;
import android.content.Context;

/**
 * The screens the call and ringtone code reaches from outside (each sets and clears its own), the
 * positions of the parts of a dot-separated secure cookie
 * ("version.status.token.algorithm.salt.key.locationKey"), and the price a debug build (build
 * type 1) pays with.
 */
public class ActivityContextHolder {
	public static Context context;
	public static Activity activity;
	public static Context currentContext;
	public static Activity currentActivity;
	public static Activity topActivity;
	public static Activity callActivity;
	public static Context callContext;

	/** "version1" or "version2" */
	public static final int versionIndex = 0;
	/** "200", or "100" when the cookie carries no location key */
	public static final int resultIndex = 1;
	/** the password token, encrypted with KexinApp.dataBlob */
	public static final int cookieIndex = 2;
	public static final int partIndex = cookieIndex;
	public static final int payloadIndex = cookieIndex;
	/** "algver1" */
	public static final int extraIndex = 3;
	/** the user name, the salt of the derived keys */
	public static final int saltIndex = 4;
	public static final int userNameIndex = saltIndex;
	/** the user key, encrypted with the key derived from the token */
	public static final int keyIndex = 5;
	public static final int encryptedKeyIndex = keyIndex;
	public static final int cipherIndex = keyIndex;
	public static final int checksumIndex = keyIndex;

	public static final String debugPrice = "0.01";
	public static final String price = debugPrice;
	public static final String defaultPrice = debugPrice;
}
