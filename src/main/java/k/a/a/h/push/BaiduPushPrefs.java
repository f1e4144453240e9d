/*
 * Holds the Baidu push token in memory and keeps a SettingPrefs text flag recording whether it was
 * registered on the server.
 */
package k.a.a.h.push;

import android.content.Context;

import app.telvivex.db.SettingPrefs;

public class BaiduPushPrefs {
	public static String baiduToken = "";
	public static void setBaiduRegisteredOnServer(Context context, boolean flag) {
		SettingPrefs.putString2("baiduTokenRegOnServer", String.valueOf(flag), context);
	}
	
	public static boolean isBaiduRegisteredOnServer(Context context){
		String baiduRegEn = SettingPrefs.getString2("baiduTokenRegOnServer", context);
		// Only the exact text "true" counts as registered.
		if(baiduRegEn.equals("true")){
			return true;
		}else{
			return false;
		}
	}
}
