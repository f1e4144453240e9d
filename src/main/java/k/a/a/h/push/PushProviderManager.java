/*
 * Chooses the push service, keeping the choice in the static pushProvider and in SettingPrefs
 * under "push_provider", and routes token and registration queries to that service's holder class.
 * loadPushProvider runs PushProviderLoader. The loader restores the saved choice, detects the
 * country in the background, may change the choice, then calls checkPushAccount. registerPushToken
 * sends the current token to the Jucore client instance once initialization and AppState allow it.
 * Results of the other methods depend on whether the loader has finished.
 */
package k.a.a.h.push;

import android.content.Context;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;

import app.core.AppState;
import app.countrycode.Country;
import app.image.loader.AsyncTaskBase;
import app.telvivex.db.SettingPrefs;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.PhoneCallUtil;

import ws.cysano.im.JucoreAdp.Jucore;

public class PushProviderManager {

	// 0 nothing, 2 gcm, 3 jpush, 4 parse, 5 baidu
	public static int pushProvider = 0;

	public static void init(Context context){
	}


	/**
	 * Saves the provider as decimal text for onPreExecute to read back; it does not change the
	 * pushProvider field.
	 */
	public static void setPushProvider(Context context, int provider) {
		Logger.info("PushSetting", "setPushProvider:" + provider);
		SettingPrefs.putString2("push_provider", String.valueOf(provider), context);
	}

	public static void checkPushAccount(Context context){
		// The token is read before any switch, so for provider 3 the logged token is the JPush
		// one.
		String pushToken = PushProviderManager.getPushToken();
		// A saved provider 3 is migrated to 4 and the change is persisted.
		if(pushProvider == 3){
			Logger.info("checkPushAccount", "jpush PushToken :+" + pushToken);
			Logger.info("checkPushAccount", "switch to Parse push!");
				pushProvider = 4;
				setPushProvider(context, pushProvider);
		}
		
		if(pushProvider == 2){
			Logger.info("checkPushAccount", "gcm PushToken :+" + pushToken);
			// With GCM and no token yet, an FCM token request starts. FcmTokenListener stores the
			// result later, so the token stays empty until that completes.
			if(pushToken.equals("")){
				FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new FcmTokenListener());
			}
		}
	}

	private static class PushProviderLoader extends AsyncTaskBase<Void, Void, Country>{

		public Context context;

		public PushProviderLoader(Context context){
			this.context = context;
		}

		@Override
		public void onPreExecute() {
			// Runs before doInBackground and restores the saved choice. Any stored text other than
			// 2, 3, 4 or 5 resets it to 0.
			String provider = SettingPrefs.getString2("push_provider", context);
			Logger.info("PushSetting", "getPushProvider provider:" + provider
					+ ",VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT);
			if(provider.equals(String.valueOf(3))){
				pushProvider = 3;
			}else if(provider.equals(String.valueOf(2))){
				pushProvider = 2;
			}else if(provider.equals(String.valueOf(4))){
				pushProvider = 4;
			}else if(provider.equals(String.valueOf(5))){
				pushProvider = 5;
			}else {
				pushProvider = 0;
			}
		}
		@Override
		public Country doInBackground(Void... v) {

			return PhoneCallUtil.detectDefaultCountry(context);
		}
		@Override
		public void onPostExecute(Country country) {
			// Without a country, the choice stays as loaded and checkPushAccount is skipped.
			if(country == null){
				Logger.info("PushSetting", "country:null");	
				return;
			}			
			Logger.info("PushSetting", "country:" + country.toString());
			
			
			// Example: with nothing stored and country CN, the choice becomes 5. Elsewhere, SDK 15
			// or above gives 2; older devices get 2 only if FileUtils reports GCM support, and
			// otherwise 4.
			if(pushProvider == 0){
				String domain = country.domainName;
				if(domain.equals("CN")){
					pushProvider = 5;
				} else if(Build.VERSION.SDK_INT >= 15){
					pushProvider = 2;
				} else if (FileUtils.isGcmSupported(context)) {
					pushProvider = 2;
				} else {
					pushProvider = 4;
				}
				
				setPushProvider(context, pushProvider);
			}else{
				String domain = country.domainName;
				// A stored choice is overridden only for CN; outside CN the stored value is kept,
				// including 5.
				if(domain.equals("CN") && pushProvider != 5){
					pushProvider = 5;
					setPushProvider(context, pushProvider);
				}
			}

			checkPushAccount(context);			
		}
	}

	public static void loadPushProvider(Context context){
		// Returns at once; the provider is settled later, in onPostExecute.
		new PushProviderLoader(context).execute();
	}


	/**
	 * Provider 0 or any unlisted value reports false.
	 */
	public static boolean isRegisteredOnServer(Context context){
		if(pushProvider == 3){
			return JPushPrefs.isJPushRegisteredOnServer(context);
		}else if(pushProvider == 2){
			return GCMRegistrar.isRegisteredOnServer(context);
		}else if(pushProvider == 4){
			return ParsePushPrefs.isParseRegisteredOnServer(context);
		}else if(pushProvider == 5){
			return BaiduPushPrefs.isBaiduRegisteredOnServer(context);
		}
		return false;
	}

	public static void setRegisteredOnServer(Context context, boolean bRegister){
		// Provider 0 or any unlisted value writes nothing.
		if(pushProvider == 3){
			JPushPrefs.setJPushRegisteredOnServer(context,bRegister);
		}else if(pushProvider == 2){
			GCMRegistrar.setRegisteredOnServer(context,bRegister);
		}else if(pushProvider == 4){
			ParsePushPrefs.setParseRegisteredOnServer(context,bRegister);
		}else if(pushProvider == 5){
			BaiduPushPrefs.setBaiduRegisteredOnServer(context,bRegister);
		}
	}

	/**
	 * Returns null for 0 or unlisted values, and for provider 4 until parseToken is set.
	 */
	public static String getPushToken(){
		if(pushProvider == 3){
			return JPushPrefs.pushToken;
		}else if(pushProvider == 2){
			return GcmConfig.pushToken;
		}else if(pushProvider == 4){
			return ParsePushPrefs.parseToken;
		}else if(pushProvider == 5){
			return BaiduPushPrefs.baiduToken;
		}		
		return null;
	}

	public static void registerPushToken(){
		String pushToken = getPushToken();
		Logger.info("PushSetting", "registPushToken:" + pushToken + ",Jucore.initDone:" + Jucore.initDone + ",isOnline:" + AppState.getInstance().isBusy);
		if(DateTextUtil.isEmpty(pushToken)) return;

		// A JPush token is sent only if it contains "CysaNo_".
		if (pushProvider == 3 && pushToken.contains("CysaNo_") == false) {
			return;
		}
		
		// Requires Jucore.initDone, AppState.isBusy and a client instance. Otherwise it returns
		// without sending or queuing anything.
		if(Jucore.initDone) {
			if(AppState.getInstance().isBusy) {
				if(!DateTextUtil.isEmpty(pushToken)) {
					if(Jucore.getInstance().getClientInstance() != null) {
						// The suffix changes only this local copy. Example: token abc under
						// ws.cysano.sentry becomes abc.sentry. Provider 2 sends it as
						// FCM.abc.sentry with 6 as the last argument; other providers pass their
						// own number.
						if(AppState.packagePrefix.equals("ws.cysano.cmn")) {
							pushToken += ".comcovermecmn";
						} else if(AppState.packagePrefix.equals("ws.cysano.sentry")) {
							pushToken += ".sentry";
						} else if(AppState.packagePrefix.equals("ws.cysano.safetex")) {
							pushToken += ".safetex";
						}
						Logger.info("pushToken", "pushToken:"+pushToken);
						if (pushProvider == 2) {
							String gcmToken = "FCM." + pushToken;	
							Jucore.getInstance().getClientInstance().RegistPushToken(0, 0, gcmToken,6);
						} else {
							Jucore.getInstance().getClientInstance().RegistPushToken(0, 0, pushToken,pushProvider);
						}
					}
				}
			}
		}
	}
}
