/*
 * Handles four account broadcasts for MoreActivity, each keyed by its action and an errCode extra
 * that defaults to -1, so a missing code fails the success test. Cookie and space-url results are
 * saved and then passed to CloudKeyTask. A space-url confirmation fills the shared CookieKeys
 * values and notifies the activity's handler. A super-password check either goes the same way or
 * shows a dialog with the tries or lock hours left.
 */
package app.lock.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import app.core.AppState;
import app.core.callback.AesEncryptor;
import app.model.net.CookieKeys;
import app.cloud.transfer.CloudKeyTask;
import app.login.listeners.KeyUploadTask;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.AccountDialogs;
import app.util.CookieStore;
import app.util.Logger;
import ws.cysano.im.ui.others.MoreActivity;

public class MoreActivityReceiver extends BroadcastReceiver {

	public final MoreActivity  activity;

	public MoreActivityReceiver(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ws.cysano.im.model.constant.ACTION_SET_SECURE_COOKIE".equals(intent.getAction())) {
			int errCode = intent.getIntExtra("errCode", -1);
			if (0 == errCode) {
				// On success the bound email is stored as the secure cookie, and a KeyUploadTask
				// is started with the current session token and the account key.
				MoreActivity.setSecureCookie(activity, SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, activity));
				new KeyUploadTask(activity, AppState.getInstance().sessionToken, MoreActivity.getAccountKey(activity)).start();
			}
		} else if ("ws.cysano.im.model.constant.SET_SPACEURL".equals(intent.getAction())) {
			int errCode = intent.getIntExtra("errCode", -1);

			if (0 == errCode) {
				CookieStore.saveCookie(activity, AppState.getInstance().nickname);
				Message msg = MoreActivity.getHandler(activity).obtainMessage();
				msg.what = 601;
				msg.obj = AppState.getInstance().thumbnail;
				// The thumbnail bytes are encoded URL-safe with no line wraps, so the stored text
				// is one line; the encrypted copy below uses the same flags.
				CookieKeys.aesKeyBase64 = Base64.encodeToString(AppState.getInstance().thumbnail, Base64.URL_SAFE | Base64.NO_WRAP);
				SettingDatabase.saveSetting(CookieKeys.aesKeySettingKey, CookieKeys.aesKeyBase64, activity);
				Logger.info("CloudKeyAccessManager", "获取cloud aes key");
				CookieKeys.encryptedAesKeyBase64 = Base64
                        .encodeToString(new AesEncryptor().encrypt(AppState.getInstance().thumbnail), Base64.URL_SAFE | Base64.NO_WRAP);
				CookieKeys.accountKey = MoreActivity.getAccountKey(activity);
				CookieKeys.cloudToken = SettingDatabase.getSetting(CookieKeys.spaceUrlSettingKey, activity);
				// The message, with what 601 and the thumbnail bytes, is sent only after every
				// CookieKeys field above is set, so its handler reads this round's values.
				MoreActivity.getHandler(activity).sendMessage(msg);
			}

		} else if ("ws.cysano.im.model.constant.GET_SPACEURL".equals(intent.getAction())) {
			int errCode = intent.getIntExtra("errCode", -1);
			// The reset runs before the errCode check, so a failed lookup also clears the pending
			// state.
			MoreActivity.resetPendingState(activity);
			if (0 == errCode) {
				// 用户在线验证
				String cookie = intent.getStringExtra("extra_user_secure_cookie");

				CookieStore.saveCookie(context, cookie);

				String userSpaceUrl = intent.getStringExtra("extra_user_space_url");
				if (null != userSpaceUrl) {
					// 这里是设置云盘空间路径
					SettingDatabase.saveSetting(CookieKeys.spaceUrlSettingKey, userSpaceUrl, context);
				}

				new CloudKeyTask(activity, MoreActivity.getHandler(activity), MoreActivity.getAccountKey(activity)).processCloudKey(cookie);
			}
		} else if ("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD".equals(intent.getAction())) {
			Bundle bundle = new Bundle();
			int errCode = intent.getIntExtra("errCode", -1);
			switch (errCode) {
				case 0:
					MoreActivity.resetPendingState(activity);
					String cookie = intent.getStringExtra("extra_cookie");
					CookieStore.saveCookie(context, cookie);
					AppState.getInstance().nickname = cookie;
					// The cookie is split on literal dots; for example "a.b.c" gives three
					// entries.
					String[] phoneNumbers = cookie.split("\\.");
					AppState.getInstance().phoneNumbers = phoneNumbers;

					String userSpaceUrl = intent
							.getStringExtra("extra_user_space_url");
					if (null != userSpaceUrl) {
						// 这里是设置云盘空间路径
						SettingDatabase.saveSetting(CookieKeys.spaceUrlSettingKey, userSpaceUrl, context);
					}

					new CloudKeyTask(activity, MoreActivity.getHandler(activity), MoreActivity.getAccountKey(activity)).processCloudKey(cookie);

					break;
				case 80853:
					// 还有几次登录机会
					MoreActivity.setTryLoginLeftTimes(activity, intent.getIntExtra("extra_left_time", -1));
					bundle.putInt("superpasswordTryLoginleftTimes", MoreActivity.getTryLoginLeftTimes(activity));
					// With 3 or more tries left, dialog 7 is shown, and with 1 or 2, dialog 8. At
					// 0, or at -1 when the extra is missing, no dialog appears.
					if (MoreActivity.getTryLoginLeftTimes(activity) >= 3) {
						AccountDialogs.showLoginStatusDialog(7, activity, bundle);
					} else if (MoreActivity.getTryLoginLeftTimes(activity) >= 1) {
						AccountDialogs.showLoginStatusDialog(8, activity, bundle);
					}
					break;
				case 80866:
					// 剩余冻结时长,输错密码后的剩余时长
					MoreActivity.setLeftLoginHours(activity, (int) Math.ceil((double) intent.getIntExtra("extra_left_hour", -1) / (60 * 60)));
					bundle.putInt("leftSuperpasswordLoginHours", MoreActivity.getLeftLoginHours(activity));
					AccountDialogs.showLoginStatusDialog(9, activity, bundle);
					break;
				default:
					break;
			}
		}
	}
}
