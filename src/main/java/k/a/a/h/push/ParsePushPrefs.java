/*
 * Holds the Parse push token in memory and keeps a SettingPrefs text flag recording whether it was
 * registered on the server.
 */
package k.a.a.h.push;

import android.content.Context;

import app.telvivex.db.SettingPrefs;

public class ParsePushPrefs {

	/**
	 * Starts as null, unlike the other providers' tokens, which start empty.
	 */
	public static String parseToken;
	
	public static void setParseRegisteredOnServer(Context context, boolean flag) {
		SettingPrefs.putString2("parseTokenRegOnServer", String.valueOf(flag), context);
	}
	
	public static boolean isParseRegisteredOnServer(Context context){
		String parseRegEn = SettingPrefs.getString2("parseTokenRegOnServer", context);
		// Only the exact text "true" counts as registered.
		if(parseRegEn.equals("true")){
			return true;
		}else{
			return false;
		}
	}
}
