/*
 * Routes the responses of the common REST commands to handlers and turns each one into app state
 * or a notification. OnCommonRestCallResponse picks a handler by commandTag; most handlers parse
 * the raw string with CommonRestCBDataParser and send a broadcast limited to this app's package,
 * carrying errCode and any other parsed fields. The purchase handlers, OnVerifyPurchaseData and
 * OnDeliver, also read payment and product IDs from fields of the AppState singleton and write a
 * check status into PurchaseTable. They notify a screen through the static uiHandler and clear
 * those AppState fields when done. A few handlers save settings, or post on EventBus, instead of
 * broadcasting.
 */
package ws.cysano.im.JucoreAdp.CbImplement;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import app.analytics.GaReporter;
import app.analytics.PurchaseSuccessTracker;
import app.analytics.RecordItem;
import app.base.common.cloud.CloudPurchaseHelper;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.PurchaseTable;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.chat.secretary.ui.SecretaryReminder;
import app.match.JsonUtil;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.device.KeyFileWriter;
import app.core.AppState;
import app.billing.google.InAppBillingManager;
import app.model.store.CouponGroup;
import app.model.store.CouponItem;
import app.model.net.AppPaths;
import app.telvivex.dial.GiftTrialHelper;
import app.profile.ProfileRequests;
import app.profile.ProfileSummary;
import app.alipay.codec.ProductCatalog;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import ws.cysano.im.JucoreAdp.CbImplement.androidPay.CommonRestCreateOrderRespone;
import ws.cysano.im.JucoreAdp.CbImplement.androidPay.CommonRestDeliverRespone;
import ws.cysano.im.JucoreAdp.CbImplement.androidPay.CommonRestVerifyPurchaseDataRespone;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.CommonCmdResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.CommonSuperPasswordResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ExtendedBalanceInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GetQuestionAndGpsHintResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.ui.match.MatchFriendActivity;
import ws.cysano.im.ui.match.MatchFriendBean;
import ws.cysano.im.ui.match.MatchFriendCountBean;

/**
 * Instances hold no fields of their own. Every handler reads and writes the process-wide AppState
 * singleton and the static uiHandler, so two instances see the same purchase state.
 */
public class CommonRestCallback {
	public static final String TAG = "CommonRestCallback";

	/**
	 * Static, so it is shared by all instances and replaced by each registHandler call. The
	 * purchase handlers check it for null before use and then send message what 21000, with arg1
	 * 102 on delivery success or 104 on failure, and obj holding the product code mapped from the
	 * command cookie.
	 */
	public static Handler uiHandler;

	/**
	 * A null response returns true here, while most other handlers return false. The return value
	 * otherwise tells whether a question came back: the broadcast is sent in both branches, but
	 * only a non-empty list adds extra_question and returns true.
	 */
	public boolean OnGetSecretQuestions(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnGetSecretQuestions", "response is null.");
			return true;
		}

		// The parsed object's fields are read directly below without a null check. This handler
		// therefore relies on the parser returning an object for any non-null string.
		GetQuestionAndGpsHintResponse response = new CommonRestCBDataParser().ParseOnGetSecretQuestionsResponse(responseResult);
		Logger.info("OnGetSecretQuestions", responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.GET.SECURE_QUESTION_GPS_HINT");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		intent.putExtra("extra_gps_hint", response.gpsHint);
		if (null != response.questions && response.questions.size() > 0) {
			// Only the first question in the parsed list is passed on; any further questions are
			// dropped.
			intent.putExtra("extra_question", response.questions.get(0));
			// setPackage limits the broadcast to receivers inside this app's own package. Every
			// broadcast in this class does the same.
			intent.setPackage(AppState.getInstance().getContext().getPackageName());
			AppState.getInstance().getContext().sendBroadcast(intent);
			return true;
		} else {
			intent.putExtra("errCode", response.errCode);
			intent.setPackage(AppState.getInstance().getContext().getPackageName());
			AppState.getInstance().getContext().sendBroadcast(intent);
			return false;
		}

	}

	/**
	 * Broadcasts the parsed errReason and errCode under SET_SUPERPASSWORD. It returns false only
	 * for a null response, and the dispatcher ignores the return value either way.
	 */
	public boolean OnSetupSuperPassword(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnSetupSuperPassword", "response is null.");
			return false;
		}
		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.SET_SUPERPASSWORD");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		Logger.info("OnSetupSuperPassword", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	/**
	 * Only errCode is broadcast here. Unlike the setup handler, no reason text is sent, so
	 * receivers of CANCEL.SET_SUPER_PASSWORD get no extra_reson.
	 */
	public boolean OnCancelSetupSuperPassword(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnCancelSetupSuperPassword", "response is null.");
			return false;
		}
		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD");
		intent.putExtra("errCode", response.errCode);
		Logger.info("OnCancelSetupSuperPassword", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	public boolean OnCheckSuperPasswordSetup(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnCheckSuperPasswordSetup", "response is null.");
			return false;
		}
		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.CHECK.SET_SUPER_PASSWORD");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		Logger.info("OnCheckSuperPasswordSetup", responseResult);
		// errCode 0 means the server confirmed a super password. The flag is saved to settings
		// first and then "true" is written to commonSecure.txt under AppPaths.basePath. An
		// IOException from the file write is only printed, and the broadcast below is sent either
		// way.
		if (response.errCode == 0) {
			SettingDatabase.saveSetting(SettingPrefs.hasSuperPasswordKey, true, AppState.getInstance().getContext());

			KeyFileWriter keyFileWriter = new KeyFileWriter();
			try {
				keyFileWriter.writeFile(AppPaths.basePath, "commonSecure.txt", "true");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;

	}

	/**
	 * Uses the super-password parser, which this code treats as able to return null. A null parse
	 * returns true without any broadcast. A parsed result sends the remaining tries and lock time
	 * as extra_left_time and extra_left_hour.
	 */
	public boolean OnChangeSuperPassword(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnChangeSuperPassword", "response is null.");
			return false;
		}
		CommonSuperPasswordResponse response = new CommonRestCBDataParser().ParseCommonSuperPasswordResponse(responseResult);
		if (response == null) {
			return true;
		}

		Intent intent = new Intent("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		intent.putExtra("extra_left_time", response.leftTryTimes);
		intent.putExtra("extra_left_hour", response.leftLockTime);
		Logger.info("OnChangeSuperPassword", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;

	}

	/**
	 * Follows the same steps as OnChangeSuperPassword but broadcasts MODIFY_SUPERPASSWORD_REWRITE,
	 * so the two flows reach different receivers.
	 */
	public boolean OnChangeSuperPasswordRewrite(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnChangeSuperPasswordRewrite", "response is null.");
			return false;
		}
		CommonSuperPasswordResponse response = new CommonRestCBDataParser().ParseCommonSuperPasswordResponse(responseResult);
		if (response == null) {
			return true;
		}

		Intent intent = new Intent("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD_REWRITE");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		intent.putExtra("extra_left_time", response.leftTryTimes);
		intent.putExtra("extra_left_hour", response.leftLockTime);
		Logger.info("OnChangeSuperPasswordRewrite", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;

	}

	/**
	 * Only errCode is broadcast. The action RESET_SUPERPASSWORD is the same one
	 * OnResetSuperPasswordRewrite sends, so a receiver cannot tell the two flows apart by action
	 * alone.
	 */
	public boolean OnResetSuperPassword(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnResetSuperPassword", "response is null.");
			return false;
		}
		CommonSuperPasswordResponse response = new CommonRestCBDataParser().ParseCommonSuperPasswordResponse(responseResult);
		Logger.info("OnResetSuperPassword", responseResult);
		if (response == null) {
			return true;
		}

		Intent intent = new Intent("ws.cysano.im.model.constant.RESET_SUPERPASSWORD");
		intent.putExtra("errCode", response.errCode);
		Logger.info("OnResetSuperPassword", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;

	}

	/**
	 * Same steps and same action as OnResetSuperPassword; the two differ only in their log tags
	 * and their dispatch tags, 9 and 31.
	 */
	public boolean OnResetSuperPasswordRewrite(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnResetSuperPasswordRewrite", "response is null.");
			return false;
		}
		CommonSuperPasswordResponse response = new CommonRestCBDataParser().ParseCommonSuperPasswordResponse(responseResult);
		Logger.info("OnResetSuperPasswordRewrite", responseResult);
		if (response == null) {
			return true;
		}

		Intent intent = new Intent("ws.cysano.im.model.constant.RESET_SUPERPASSWORD");
		intent.putExtra("errCode", response.errCode);
		Logger.info("OnResetSuperPasswordRewrite", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;

	}

	/**
	 * Unlike the other super-password handlers, a null parse returns false rather than true. The
	 * broadcast carries the secure cookie, space URL and retry counters, so the receiver gets
	 * everything it needs for the next step in one intent.
	 */
	public boolean OnVeryfyEmailAccount(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnVeryfyEmailAccount", "response is null.");
			return false;
		}

		CommonSuperPasswordResponse response = new CommonRestCBDataParser().ParseCommonSuperPasswordResponse(responseResult);
		if (response == null) {
			return false;
		}

		// the response carries the secure cookie, so it is not logged
		Logger.info("OnVeryfyEmailAccount", "response received");
		Intent intent = new Intent("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		intent.putExtra("extra_cookie", response.secureCookie);
		intent.putExtra("extra_user_space_url", response.spaceUrl);
		intent.putExtra("extra_left_time", response.leftTryTimes);
		intent.putExtra("extra_left_hour", response.leftLockTime);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	/**
	 * Parses with ParseParseOncheckEmailConfirmed rather than the common parser and passes on only
	 * errCode.
	 */
	public boolean OncheckEmailConfirmed(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OncheckEmailConfirmed", "response is null.");
			return false;
		}

		CommonCmdResponse response = new CommonRestCBDataParser().ParseParseOncheckEmailConfirmed(responseResult);

		Logger.info("OncheckEmailConfirmed", responseResult);
		Intent intent = new Intent("ws.cysano.im.model.constant.GET.CONFIRMED_EMAIL");
		intent.putExtra("errCode", response.errCode);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);
		return true;
	}

	/**
	 * Sends only errCode under ACTION_CHECK_IS_EXIST_SUPER_PWD. The receiver must read the answer
	 * from that code, since no boolean extra is sent.
	 */
	public boolean OnIsSecurePasswordSetted(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnIsSecurePasswordSetted", "response is null.");
			return false;
		}
		Logger.info("OnIsSecurePasswordSetted", responseResult);

		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);
		Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_CHECK_IS_EXIST_SUPER_PWD");
		intent.putExtra("errCode", response.errCode);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	/**
	 * Logs the raw result under the "cloud" tag and broadcasts errCode only.
	 */
	public boolean OnSetSpaceUrl(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnSetSpaceUrl", "response is null.");
			return false;
		}

		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);

		Logger.info("cloud", "set space url result:" + responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.SET_SPACEURL");
		intent.putExtra("errCode", response.errCode);

		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);
		return true;
	}

	/**
	 * On a parsed result the broadcast carries the space URL and the secure cookie, the latter
	 * under extra_user_secure_cookie, unlike the extra_cookie key used by the verify and
	 * secure-info handlers.
	 */
	public boolean OnGetSpaceUrl(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnCancelSetupSuperPassword", "response is null.");
			return false;
		}
		CommonSuperPasswordResponse response = new CommonRestCBDataParser().ParseCommonSuperPasswordResponse(responseResult);
		// the response carries the secure cookie, so it is not logged
		Logger.info("OnGetSpaceUrl", "get space url result received");
		if (response == null) {
			return true;
		}

		Intent intent = new Intent("ws.cysano.im.model.constant.GET_SPACEURL");
		intent.putExtra("extra_user_space_url", response.spaceUrl);
		intent.putExtra("extra_user_secure_cookie", response.secureCookie);
		intent.putExtra("errCode", response.errCode);

		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);
		return true;
	}

	/**
	 * Broadcasts under MODIFY_SUPERPASSWORD, the same action OnChangeSuperPassword uses. Receivers
	 * must tell the two apart by their extras: this one carries user id, cookie, space URL, gps
	 * hint and lat/lng, but no retry counters.
	 */
	public boolean OnGetSuperPasswordSecureInfo(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnGetSuperPasswordSecureInfo", "response is null.");
			return false;
		}
		CommonSuperPasswordResponse response = new CommonRestCBDataParser().ParseCommonSuperPasswordResponse(responseResult);
		// the response carries the secure cookie, so it is not logged
		Logger.info("OnGetSuperPasswordSecureInfo", "response received");

		if (response == null) {
			return true;
		}

		Intent intent = new Intent("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD");
		intent.putExtra("extra_user_id", response.userId);
		intent.putExtra("extra_cookie", response.secureCookie);
		intent.putExtra("extra_user_space_url", response.spaceUrl);
		intent.putExtra("errCode", response.errCode);
		intent.putExtra("extra_gps_hint", response.gpsHint);
		intent.putExtra("extra_user_secure_cookie_lat", response.lat);
		intent.putExtra("extra_user_secure_cookie_lng", response.lng);
		Logger.info("OnGetSuperPasswordSecureInfo", "response received");
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	/**
	 * Also sends MODIFY_SUPERPASSWORD, but puts the remaining tries under the key leftTryTimes
	 * instead of extra_left_time. It omits the gps hint and coordinates that the non-rewrite
	 * handler sends.
	 */
	public boolean OnGetSuperPasswordSecureInfoRewrite(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnGetSuperPasswordSecureInfoRewrite", "response is null.");
			return false;
		}
		CommonSuperPasswordResponse response = new CommonRestCBDataParser().ParseCommonSuperPasswordResponse(responseResult);
		// the response carries the secure cookie, so it is not logged
		Logger.info("OnGetSuperPasswordSecureInfoRewrite", "response received");

		if (response == null) {
			return true;
		}

		Intent intent = new Intent("ws.cysano.im.model.constant.MODIFY_SUPERPASSWORD");
		intent.putExtra("extra_user_id", response.userId);
		intent.putExtra("extra_cookie", response.secureCookie);
		intent.putExtra("extra_user_space_url", response.spaceUrl);
		intent.putExtra("errCode", response.errCode);
		intent.putExtra("leftTryTimes", response.leftTryTimes);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	/**
	 * No null check on responseResult; the parser gets it as is. When the map is null or empty,
	 * nothing is stored or broadcast and the method still returns true.
	 */
	public boolean OnQueryFriendProductPurchasedResponse(long cookie, int commandTag, String responseResult, int errCode) {
		HashMap<String, Integer> proMap = new CommonRestCBDataParser().ParseOnQueryFriendProductPurchasedResponse(responseResult);//解析返回的数据

		if (proMap != null && proMap.size() > 0) {
			Integer premiumFeatures = proMap.get("CM_AND_IAP_PREMIUM_FEATURES");
			// Each flag is true only when its product key maps to exactly 1. A missing key or any
			// other value gives false. The null check must come first because comparing an Integer
			// with 1 unboxes it.
			boolean premiumFeaturesFlag = (premiumFeatures != null && premiumFeatures == 1);

			Integer newpre = proMap.get("CM_AND_IAP_NEW_PREMIUM_FEATURES");
			boolean newPremiumFeaturesFlag = newpre != null && (newpre == 1);

			Integer newPreExt = proMap.get("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT");
			boolean newPremiumFeaturesExtFlag = newPreExt != null && (newPreExt == 1);

			Integer premiumPart1 = proMap.get("CM_AND_IAP_PREMIUM_FEATURES_PART1");
			boolean premiumPart1Flag = premiumPart1 != null && (premiumPart1 == 1);

			Integer newpremiumPart1 = proMap.get("CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1");
			boolean newpremiumPart1Flag = newpremiumPart1 != null && (newpremiumPart1 == 1);

			Integer premiumPart2 = proMap.get("CM_AND_IAP_PREMIUM_FEATURES_PART2");
			boolean premiumPart2Flag = premiumPart2 != null && (premiumPart2 == 1);

			Integer iosPreAndDeeplyHidden = proMap.get("ST_IAP_ADV_DOODLE_007");
			boolean iosPreAndDeeplyHiddenFlag = iosPreAndDeeplyHidden != null && (iosPreAndDeeplyHidden == 1);

			Integer iosPreAndDecoy = proMap.get("DA1_IAP_ADV_DOODLE_007");
			boolean iosPreAndDecoyFlag = iosPreAndDecoy != null && (iosPreAndDecoy == 1);

			// friendProductPurchase covers five of the products, and premiumFlag adds part 1 and
			// part 2. newpremiumPart1Flag is stored below but is in neither aggregate. Example: a
			// map holding only CM_AND_IAP_PREMIUM_FEATURES_PART1=1 gives friendProductPurchase
			// false and premiumFlag true.
			boolean friendProductPurchase = premiumFeaturesFlag || newPremiumFeaturesFlag || newPremiumFeaturesExtFlag || iosPreAndDeeplyHiddenFlag
					|| iosPreAndDecoyFlag;
			boolean premiumFlag = friendProductPurchase || premiumPart1Flag || premiumPart2Flag;

			// Tags 3 and 1 are the dispatcher's "my premium" and "friend premium" cases. Only tag
			// 3 persists the eight flags locally and answers with premiumFlag. Tag 1 persists
			// nothing and answers with the narrower friendProductPurchase.
			if (commandTag == 3) {
				//存储到本地
				PremiumFeatureTypes.setPurchaseFlag(premiumFeaturesFlag, AppState.getInstance().getContext(), "premiunFeatursPurchase");
				PremiumFeatureTypes.setPurchaseFlag(newPremiumFeaturesFlag, AppState.getInstance().getContext(), "NewPremiunFeatursPurchase");
				PremiumFeatureTypes.setPurchaseFlag(newPremiumFeaturesExtFlag, AppState.getInstance().getContext(), "NewPremiunExtFeatursPurchase");
				PremiumFeatureTypes.setPurchaseFlag(premiumPart1Flag, AppState.getInstance().getContext(), "PremiumPart1FeatursPurchase");
				PremiumFeatureTypes.setPurchaseFlag(newpremiumPart1Flag, AppState.getInstance().getContext(), "NewPremiumPart1FeatursPurchase");
				PremiumFeatureTypes.setPurchaseFlag(premiumPart2Flag, AppState.getInstance().getContext(), "PremiumPart2FeatursPurchase");
				PremiumFeatureTypes.setPurchaseFlag(iosPreAndDeeplyHiddenFlag, AppState.getInstance().getContext(), "IOSCysaNoPremiunFeatursPurchase");
				PremiumFeatureTypes.setPurchaseFlag(iosPreAndDecoyFlag, AppState.getInstance().getContext(), "IOSDecoyPremiunFeatursPurchase");

				Logger.info("OnQueryProductPurchasedResponse", " premium: " + premiumFeaturesFlag + ", newPremium:" + newPremiumFeaturesFlag
						+ ", newPremiumExt:" + newPremiumFeaturesExtFlag + ", premiumPart1:" + premiumPart1Flag + ", newpremiumPart1:"
						+ newpremiumPart1Flag + ", premiumPart2:" + premiumPart2Flag + ", iosCysaNoPre:" + iosPreAndDeeplyHiddenFlag
						+ ", iosDecoyPre:" + iosPreAndDecoyFlag);
				Intent intent = new Intent("ws.cysano.im.model.constant.QUERY_MYSELF_PREMIUM");
				// The request cookie and tag are echoed so the receiver can match this answer to
				// the query it sent.
				intent.putExtra("cmdCookie", cookie);
				intent.putExtra("command_tag", commandTag);

				intent.putExtra("result", premiumFlag);
				// 设置包名
				intent.setPackage(AppState.getInstance().getContext().getPackageName());
				AppState.getInstance().getContext().sendBroadcast(intent);

			} else if (commandTag == 1) {
				Logger.info("OnQueryFriendProductPurchasedResponse", "getFiendPremium result:" + friendProductPurchase);
				Intent intent = new Intent("ws.cysano.im.model.constant.QUERY_FRIEND_PREMIUM");
				intent.putExtra("cmdCookie", cookie);
				intent.putExtra("command_tag", commandTag);

				intent.putExtra("result", friendProductPurchase);
				// 设置包名
				intent.setPackage(AppState.getInstance().getContext().getPackageName());
				AppState.getInstance().getContext().sendBroadcast(intent);
			}

		}
		return true;
	}

	/**
	 * Has no null check on responseResult, and always broadcasts. result is false when the parse
	 * fails or the plan list is empty, and true only after the local plan table is updated.
	 */
	public boolean OnExtendCallPlanResponse(long cookie, int commandTag, String responseResult, int errCode) {
		ExtendedBalanceInfo balanceInfo = new CommonRestCBDataParser().ParseOnExtendCallPlanResponse(responseResult);
		Intent intent = new Intent("ws.cysano.im.model.constant.EXTEND_CALLPLAN");
		intent.putExtra("cmdCookie", cookie);
		intent.putExtra("command_tag", commandTag);
		if (balanceInfo == null) {
			Logger.info("OnExtendCallPlanResponse", "balanceInfo == null");

			intent.putExtra("result", false);
		} else if (null != balanceInfo.thePlansList && balanceInfo.thePlansList.size() > 0) {
			Logger.info("OnExtendCallPlanResponse", "balanceInfo.size:" + balanceInfo.thePlansList.size() + ", planid:" + cookie);

			// The command cookie is used as the id of the plan to remove for the current user. The
			// old row is deleted before the returned plans are inserted, so the new list is what
			// remains for that plan.
			TelviVexTableOperation.deletePlan(String.valueOf(AppState.getInstance().getUserId()), cookie);
			TelviVexTableOperation.insertCallPlans(String.valueOf(AppState.getInstance().getUserId()), balanceInfo.thePlansList, true);
			intent.putExtra("result", true);
		} else {
			Logger.info("OnExtendCallPlanResponse", "balanceInfo.planlist has error");
			intent.putExtra("result", false);
		}
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);
		return true;
	}

	/**
	 * Logs the raw result and broadcasts errCode only under ACTION_SET_SECURE_COOKIE.
	 */
	public boolean OnSetSecureCookie(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnSetSecureCookie", "response is null.");
			return false;
		}

		Logger.info("OnSetSecureCookie", responseResult);
		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);
		Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_SET_SECURE_COOKIE");
		intent.putExtra("errCode", response.errCode);

		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	/**
	 * Reached only through dispatch tag 18. It broadcasts the parsed reason and code under
	 * CHECK.SUPER_PASSOWOD_LOCATION.
	 */
	private boolean OnverifyLocation(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnverifyLocation", "response is null.");
			return false;
		}
		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.CHECK.SUPER_PASSOWOD_LOCATION");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);

		Logger.info("OnverifyLocation", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);
		return true;
	}

	/**
	 * Only logs the response. The boolean it returns is ignored by the dispatcher.
	 */
	private boolean OnPurchaseFailed(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnPurchaseFailed", "response is null.");
			return false;
		}

		Logger.info("OnPurchaseFailed", responseResult);
		return true;
	}

	/**
	 * Even a null response broadcasts, with errCode -1 and an empty reason and payload. A screen
	 * waiting on ACTION_ANDROID_PAY_CREATE_ORDER therefore always gets an answer.
	 */
	private boolean OnCreateOrder(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnCreateOrder", "response is null.");
			Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_CREATE_ORDER");
			intent.putExtra("extra_reson", "");
			intent.putExtra("errCode", -1);
			intent.putExtra("extra_android_pay_create_order_developerload", "");
			intent.setPackage(AppState.getInstance().getContext().getPackageName());
			AppState.getInstance().getContext().sendBroadcast(intent);
			return false;
		}
		Logger.info("OnCreateOrder", responseResult);
		CommonRestCreateOrderRespone respone = new CommonRestCBDataParser().ParseCreateOrderCommonResponse(responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_CREATE_ORDER");
		intent.putExtra("extra_reson", respone.errReason);
		intent.putExtra("errCode", respone.errCode);
		// The developer payload from the server is passed on for the next purchase step; it is the
		// value later sent back in the verify and deliver responses.
		intent.putExtra("extra_android_pay_create_order_developerload", respone.developerPayload);

		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);
		return true;
	}

	/**
	 * Broadcasts the parsed reason and code under ACTION_REMOVE_ALL_CLOUD_PACKAGE.
	 */
	private boolean OnRemoveAllCloudPackage(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnRemoveAllCloudPackage", "response is null.");
			return false;
		}
		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_REMOVE_ALL_CLOUD_PACKAGE");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		Logger.info("OnRemoveAllCloudPackage", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);
		return true;
	}

	// sIsInBackGround is true for the alarm-triggered retries; broadcasts are only sent otherwise
	private boolean OnVerifyPurchaseData(long cookie, int commandTag, String responseResult, int errCode, boolean sIsInBackGround) {
		// A null response clears isWaiting and reports failure. In the foreground it broadcasts
		// errCode -1; in the background it calls handleSetupResult(false, ""). PurchaseTable and
		// the lastKey/lastValue fields are left untouched on this path.
		if (responseResult == null) {
			Logger.info("OnVerifyPurchaseData", "response is null.");
			AppState.getInstance().isWaiting = false;

			Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_VERIFY_PURCHASE_DATA");
			intent.putExtra("extra_reson", "");
			intent.putExtra("errCode", -1);
			intent.putExtra("extra_android_pay_create_order_developerload", "");
			intent.setPackage(AppState.getInstance().getContext().getPackageName());
			if (sIsInBackGround == false) {
				AppState.getInstance().getContext().sendBroadcast(intent);
			} else {
				InAppBillingManager.getInstance().handleSetupResult(false, "");
			}
			return false;
		}
		String localPayLoad;
		String productID;
		Logger.info("OnVerifyPurchaseData", responseResult);
		// Foreground calls use the lastKey/lastValue pair and background retries use
		// lastName/lastTag. Keeping them separate means a retry does not read or overwrite the IDs
		// of a purchase in progress on screen.
		if (sIsInBackGround == false) {
			localPayLoad = AppState.getInstance().lastKey;
			productID = AppState.getInstance().lastValue;
		} else {
			localPayLoad = AppState.getInstance().lastName;
			productID = AppState.getInstance().lastTag;
		}
		Context context = AppState.getInstance().getContext();
		CommonRestVerifyPurchaseDataRespone respone = new CommonRestCBDataParser()
				.ParseVerifyPurchaseDataCommonResponse(responseResult);
		// Status 10 is written for a verified purchase and 4 for a rejected one. Example: cookie
		// 12 with a non-zero errCode and a stored receipt clears the premium-ext flag, sends
		// message 104, and ends with status 4.
		int status;
		if (respone.errCode == 0) {
			status = 10;
		} else {
			// The failure reactions run only when a receipt is stored for the payment. The receipt
			// is looked up by AppState.lastKey in both foreground and background calls; when none
			// is found, only "ap receipt error" is logged.
			if (PurchaseTable.getReceiptByPayId(AppState.getInstance().getContext(),
					AppState.getInstance().lastKey) != null) {
				if (cookie == 12L) {
					if (uiHandler != null) { // failed
						Message msg = new Message();
						msg.what = 21000;
						ProductCatalog productCatalog = new ProductCatalog();
						msg.obj = productCatalog.getProductCodeById(cookie);
						msg.arg1 = 104;
						uiHandler.sendMessage(msg);
					}
					PremiumFeatureTypes.setPurchaseFlag(false, context, "NewPremiunExtFeatursPurchase");
					FileUtils.refreshPurchaseState(context);
				} else if (cookie == 15L
						|| cookie == 16L
						|| cookie == 17L
						|| cookie == 18L) {
					if (uiHandler != null) { // failed
						Message msg = new Message();
						msg.what = 21000;
						ProductCatalog productCatalog = new ProductCatalog();
						msg.obj = productCatalog.getProductCodeById(cookie);
						msg.arg1 = 104;
						uiHandler.sendMessage(msg);
					}
				} else if (isTelviVexCmdCookie(cookie)) {
					Intent intent = new Intent("ws.cysano.im.model.constant.GET_ORDER_RESULT");
					intent.setPackage(AppState.getInstance().getContext().getPackageName());

					// Put as an int, so receivers must read it with getIntExtra. command_tag
					// carries AppState.retryLimit rather than this call's commandTag.
					intent.putExtra("cmdCookie", (int) cookie);
					intent.putExtra("command_tag", AppState.getInstance().retryLimit);
					intent.putExtra("orderStatus", 3);
					intent.putExtra("callPlanId", 0);
					// The phone row is set to status 3 and its trade number removed only when both
					// IDs are non-empty. The -1L and 5 arguments match the ones OnDeliver passes
					// for the same table.
					if (DateTextUtil.isEmpty(localPayLoad) == false && DateTextUtil.isEmpty(productID) == false) {
						intent.putExtra("productId", productID);
						intent.putExtra("paymentId", localPayLoad);
						TelviVexTableOperation.updatePhoneNumberStatus(String.valueOf(AppState.getInstance().getUserId()),
								-1L, 3, 0, "", productID, localPayLoad, 5);
						TelviVexTableOperation.deleteTradeNo(productID, localPayLoad);
					}

					Intent error_intent = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
					intent.setPackage(AppState.getInstance().getContext().getPackageName());

					error_intent.putExtra("result", true);

				}
			} else {
				Logger.info("AP", "ap receipt error");
			}
			status = 4;

		}

		// The check state is written only when a payload is known. Its product code comes from the
		// cookie through ProductCatalog, not from the productID read above.
		if (!DateTextUtil.isEmpty(localPayLoad)) {
			Logger.info("CommonRestCallback", "OnVerifyPurchaseData localPayLoad = " + localPayLoad + " productID = "
					+ new ProductCatalog().getProductCodeById(cookie) + " status = " + status);
			PurchaseTable.updateCheckStateByPayAndProduct(localPayLoad, new ProductCatalog().getProductCodeById(cookie),
					status, context);
		}
		// Only the foreground pair is cleared. The background pair, lastName and lastTag, keeps
		// its values after this call.
		if (sIsInBackGround == false) {
			AppState.getInstance().lastKey = "";
			AppState.getInstance().lastValue = "";
		}
		// isWaiting is cleared on both the null path and this path, so every response, good or
		// bad, ends the wait.
		AppState.getInstance().isWaiting = false;
		Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_ANDROID_PAY_VERIFY_PURCHASE_DATA");
		intent.putExtra("extra_reson", respone.errReason);
		intent.putExtra("errCode", respone.errCode);
		intent.putExtra("extra_android_pay_create_order_developerload", respone.developerPayload);

		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		// In the background, handleSetupResult gets true whenever a response was parsed, whatever
		// its errCode. Only the developer payload goes with it, and errCode is not passed.
		if (sIsInBackGround == false) {
			AppState.getInstance().getContext().sendBroadcast(intent);
		} else {
			InAppBillingManager.getInstance().handleSetupResult(true, respone.developerPayload);
		}
		return true;
	}

	// sIsInBackGround is true for the alarm-triggered retries; broadcasts are only sent otherwise
	private boolean OnDeliver(long cookie, int commandTag, String responseResult, int errCode, boolean sIsInBackGround) {
		// A null response clears isDone and returns at once. lastKey, lastValue and PurchaseTable
		// stay as they were, so the same payment can still be delivered by a later response.
		if (responseResult == null) {
			Logger.info("OnDeliver", "response is null.");
			AppState.getInstance().isDone = false;
			return false;
		}
		Logger.info("OnDeliver", responseResult);
		String paymentId, productId;
		Context ctx = AppState.getInstance().getContext();

		// Same slot choice as OnVerifyPurchaseData: lastKey/lastValue for a foreground call and
		// lastName/lastTag for a background retry.
		if (sIsInBackGround == false) {
			paymentId = AppState.getInstance().lastKey;
			productId = AppState.getInstance().lastValue;
		} else {
			paymentId = AppState.getInstance().lastName;
			productId = AppState.getInstance().lastTag;
		}

		ProductCatalog productCatalog = new ProductCatalog();
		CommonRestDeliverRespone respone = new CommonRestCBDataParser().ParseDeliverCommonResponse(responseResult);
		int status;
		// Cookies 9 and 12 take the advanced version path, 15 to 18 the cloud path, and the
		// isTelviVexCmdCookie set the phone number path. Status 0 is written on success and
		// 12 on failure.
		if (respone.errCode == 0) {
			// Advanced-version success sends UI message 102, posts the friend purchase tip, tracks
			// the purchase by productId and refreshes the purchase state. The analytics event
			// carries the plan price in cents, looked up from the product code of the cookie.
			if (cookie == 9L || cookie == 12L) {
				if (uiHandler != null) { // 支付成功
					Message msg = new Message();
					msg.what = 21000;
					msg.obj = productCatalog.getProductCodeById(cookie);
					msg.arg1 = 102;
					uiHandler.sendMessage(msg);
				}
				SecretaryReminder.sendFriendPurchaseTip(ctx);
				productCatalog.trackPurchase(ctx, productId);
				FileUtils.refreshPurchaseState(ctx);
				GaReporter.logEventIfNotNull(ctx, "Purchase", "purchase_advance_version_buy_success_payway_androidpay", cookie + "",
						productCatalog.getPlanPriceCents(ctx, productCatalog.getProductCodeById(cookie)));
			} else if (cookie == 15L || cookie == 16L
					|| cookie == 17L || cookie == 18L) {
				if (uiHandler != null) { // 支付成功
					Message msg = new Message();
					msg.what = 21000;
					msg.obj = productCatalog.getProductCodeById(cookie);
					msg.arg1 = 102;
					uiHandler.sendMessage(msg);
				}
				// A cloud purchase changes the account balance, so a fresh balance is requested.
				// The product is saved only when productId is non-empty.
				getMyBalance();
				if (!DateTextUtil.isEmpty(productId)) {
					CloudPurchaseHelper.saveCloudProduct(ctx, productId);
				}
				GaReporter.logEventIfNotNull(ctx, "Purchase", "purchase_cloud_buy_success_payway_androidpay", cookie
						+ "", productCatalog.getPlanPriceCents(ctx, productCatalog.getProductCodeById(cookie)));
			} else if (isTelviVexCmdCookie(cookie)) {
				Intent intent = new Intent("ws.cysano.im.model.constant.GET_ORDER_RESULT");
				intent.setPackage(ctx.getPackageName());
				intent.putExtra("result", true);
				intent.putExtra("cmdCookie", (int) cookie);
				intent.putExtra("command_tag", AppState.getInstance().retryLimit);
				intent.putExtra("productId", productId);
				// The paymentId extra comes from the response's developerPayload. The table
				// updates below use the paymentId read from AppState.
				intent.putExtra("paymentId", respone.developerPayload);
				intent.putExtra("coupon", respone.couponId);

				intent.putExtra("callPlanId", respone.callPlanId);

				// Finds the first phone row whose pending trade matches productId and the response
				// payload for the current user. When no row matches, the status update and list
				// refresh inside the block are skipped, but the steps after the block still run.
				PrivatePhoneItemOfMine phone = TelviVexTableOperation.getFirstPhoneBean(String.valueOf(AppState
						.getInstance().getUserId()), (TelviVexTableOperation.queryPhoneNumberByTradeNo(String
						.valueOf(AppState.getInstance().getUserId()), -1L, productId, respone.developerPayload,
						5)));
				Logger.info("ap", "OnDeliver phone:" + (phone == null));
				if (phone != null) {

					TelviVexTableOperation.updatePhoneNumberStatus(String.valueOf(AppState.getInstance().getUserId()),
							-1L, 0, respone.callPlanId, "" + respone.couponId,
							productId, paymentId, 5);

					// substring(0, 8) needs a phone number of at least 8 characters, or it throws
					// StringIndexOutOfBoundsException and ends this handler. Example: "1234567890"
					// gives start "12345678" and end "90"; both are only logged.
					String startCountryCode = phone.phoneNumber.substring(0, 8);
					String end = phone.phoneNumber.substring(startCountryCode.length());
					Logger.info(TAG, "start=" + startCountryCode + ", end=" + end);
					String fir = end + AppState.getInstance().retryLimit;
					Logger.info(TAG, "commandTag=" + AppState.getInstance().retryLimit);

					// Asks the native layer for the current phone number list with cookie 0 and
					// tag 0, so the new number shows up locally.
					getMyPhoneNumberList(0L, 0);

				}

				TelviVexTableOperation.updatePhoneNumberGetTime(String.valueOf(AppState.getInstance().getUserId()),
						productId, paymentId);
				GaReporter.logEventIfNotNull(ctx, "Purchase", "purchase_buy_success_payway_androidpay", cookie + "",
						productCatalog.getPlanPriceCents(ctx, productCatalog.getProductCodeById(cookie)));
				PurchaseSuccessTracker.logPurchaseSuccess("androidpay", cookie + "", cookie);

				intent.putExtra("orderStatus", 0);
				// The boolean from this update is only logged under isUpdate; the order result
				// broadcast does not depend on it.
				boolean isSuccOrder = TelviVexTableOperation.updatePhoneNumberStatus(String
						.valueOf(AppState.getInstance().getUserId()), -1L, 0,
						respone.callPlanId, "" + respone.couponId, productId, paymentId,
						5);
				Logger.info(TAG, AppState.getInstance().getUserId() + ", --isUpdate:" + isSuccOrder);
				// Broadcasts are sent only for foreground calls. The trade number deletion, the
				// package-details refresh and the balance request run in both modes.
				if (sIsInBackGround == false) {

					AppState.getInstance().getContext().sendBroadcast(intent);
				}
				TelviVexTableOperation.deleteTradeNo(productId, paymentId);

				Intent error_intent = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
				error_intent.setPackage(ctx.getPackageName());

				error_intent.putExtra("result", true);

				error_intent.putExtra("command_tag", AppState.getInstance().retryLimit);
				if (sIsInBackGround == false) {
					AppState.getInstance().getContext().sendBroadcast(error_intent);
				}
				getMyBalance();
			}
			status = 0;
		} else {

			// Failure reactions need a stored receipt for the paymentId chosen above. Without one,
			// only "ap receipt error" is logged, and status 12 is still written below.
			if (PurchaseTable.getReceiptByPayId(AppState.getInstance().getContext(), paymentId) != null) {
				if (cookie == 12L) {
					if (uiHandler != null) { // 支付 失败
						Message msg = new Message();
						msg.what = 21000;
						ProductCatalog productCatalog1 = new ProductCatalog();
						msg.obj = productCatalog1.getProductCodeById(cookie);
						msg.arg1 = 104;
						uiHandler.sendMessage(msg);
					}
					PremiumFeatureTypes.setPurchaseFlag(false, ctx, "NewPremiunExtFeatursPurchase");
					FileUtils.refreshPurchaseState(ctx);
					GaReporter.logEventIfNotNull(ctx, "Purchase Error", "purchase_buy_advanced_fail_payway_androidpay",
							cookie + "", 0L);
				} else if (cookie == 15L
						|| cookie == 16L
						|| cookie == 17L
						|| cookie == 18L) {
					if (uiHandler != null) { // 支付失败
						Message msg = new Message();
						msg.what = 21000;
						ProductCatalog productCatalog2 = new ProductCatalog();
						msg.obj = productCatalog2.getProductCodeById(cookie);
						msg.arg1 = 104;
						uiHandler.sendMessage(msg);
					}
					GaReporter.logEventIfNotNull(ctx, "Purchase Error", "purchase_buy_cloud_fail_payway_androidpay", cookie
							+ "", 0L);
				} else if (isTelviVexCmdCookie(cookie)) {
					Intent intent = new Intent("ws.cysano.im.model.constant.GET_ORDER_RESULT");
					intent.setPackage(AppState.getInstance().getContext().getPackageName());

					// Same order-result extras as in OnVerifyPurchaseData, with orderStatus 3.
					// This time callPlanId comes from the response and the intent is sent in the
					// foreground.
					intent.putExtra("cmdCookie", (int) cookie);
					intent.putExtra("command_tag", AppState.getInstance().retryLimit);
					intent.putExtra("orderStatus", 3);
					intent.putExtra("callPlanId", respone.callPlanId);
					// The phone row gets status 3 and its trade number is removed only when both
					// IDs are non-empty. The broadcasts after this block go out regardless.
					if (DateTextUtil.isEmpty(paymentId) == false && DateTextUtil.isEmpty(productId) == false) {
						intent.putExtra("productId", productId);
						intent.putExtra("paymentId", paymentId);

						TelviVexTableOperation.updatePhoneNumberStatus(String.valueOf(AppState.getInstance().getUserId()),
								-1L, 3, respone.callPlanId, "", productId,
								paymentId, 5);

						TelviVexTableOperation.deleteTradeNo(productId, paymentId);

					}
					if (sIsInBackGround == false) {
						AppState.getInstance().getContext().sendBroadcast(intent);
					}
					Intent error_intent = new Intent("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS");
					error_intent.setPackage(AppState.getInstance().getContext().getPackageName());

					error_intent.putExtra("result", true);

					if (sIsInBackGround == false) {
						AppState.getInstance().getContext().sendBroadcast(error_intent);
					}
					GaReporter.logEventIfNotNull(ctx, "Purchase Error", "purchase_buy_phone_fail_payway_androidpay", cookie
							+ "", 0L);
				}
			} else {
				Logger.info("AP", "ap receipt error");
			}
			status = 12;

		}

		// Writes 0 or 12 for this payment and the cookie's product code. An empty paymentId skips
		// the write.
		if (!DateTextUtil.isEmpty(paymentId)) {
			PurchaseTable.updateCheckStateByPayAndProduct(paymentId, productCatalog.getProductCodeById(cookie), status, ctx);
		}
		// Unlike OnVerifyPurchaseData, this clears lastKey and lastValue in background mode too,
		// and it leaves lastName and lastTag as they were.
		AppState.getInstance().lastKey = "";
		AppState.getInstance().lastValue = "";
		AppState.getInstance().isDone = false;
		return true;
	}

	/**
	 * Any exception from the native bridge is caught and logged. A failed list request therefore
	 * does not abort the delivery handling that called it.
	 */
	private void getMyPhoneNumberList(long cookie, int commandTag) {
		try {
			Jucore.getInstance().getBriveToInst().GetTelviVexList(cookie, commandTag);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * Requests the balance with cookie 0 and tag 0. Exceptions are caught and logged, so callers
	 * in the purchase paths carry on.
	 */
	private void getMyBalance() {
		try {
			Jucore.getInstance().getBriveToInst().GetMyBalance(0L, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * The tag picks one handler; the handlers' return values are ignored and this always returns
	 * true. Tags 22/25 and 23/26 share OnVerifyPurchaseData and OnDeliver, with the background
	 * flag false and true. Tag 39 only logs, and tag 19 or any tag outside 1 to 40 does nothing.
	 */
	public boolean OnCommonRestCallResponse(long cookie, int commandTag, String responseResult, int errCode) {
		switch (commandTag) {
			case 1:
				Logger.info("QueryFriendProductPurchased", "query friend primium result");
				OnQueryFriendProductPurchasedResponse(cookie, commandTag, responseResult, errCode);
				break;

			case 3:
				Logger.info("QueryFriendProductPurchased", "query my primium result");
				OnQueryFriendProductPurchasedResponse(cookie, commandTag, responseResult, errCode);
				break;

			case 2:
				Logger.info("OnExtendCallPlanResponse", "ExtendCallPlan result");
				OnExtendCallPlanResponse(cookie, commandTag, responseResult, errCode);
				break;

			case 4:
				Logger.info("OnSetupSuperPassword", "SetupSuperPassword result");
				OnSetupSuperPassword(cookie, commandTag, responseResult, errCode);
				break;
			case 5:
				Logger.info("OnCancelSetupSuperPassword", "CancelSetupSuperPassword result");
				OnCancelSetupSuperPassword(cookie, commandTag, responseResult, errCode);
				break;
			case 6:
				Logger.info("OnCheckSuperPasswordSetup", "CheckSuperPasswordSetup result");
				OnCheckSuperPasswordSetup(cookie, commandTag, responseResult, errCode);
				break;
			case 7:
				Logger.info("OnChangeSuperPassword", "ChangeSuperPassword result");
				OnChangeSuperPassword(cookie, commandTag, responseResult, errCode);
				break;
			case 8:
				Logger.info("OnGetSuperPasswordSecureInfo", "GetSuperPasswordSecureInfo result");
				OnGetSuperPasswordSecureInfo(cookie, commandTag, responseResult, errCode);
				break;
			case 9:
				Logger.info("OnResetSuperPassword", "ResetSuperPassword result");
				OnResetSuperPassword(cookie, commandTag, responseResult, errCode);
				break;
			case 10:
				Logger.info("OnVeryfyEmailAccount", "VeryfyEmailAccount result");
				OnVeryfyEmailAccount(cookie, commandTag, responseResult, errCode);
				break;
			case 11:
				Logger.info("OngetSecretQuestions", "getSecretQuestions result");
				OnGetSecretQuestions(cookie, commandTag, responseResult, errCode);
				break;
			case 12:
				Logger.info("OncheckEmailConfirmed", "checkEmailConfirmed result");
				OncheckEmailConfirmed(cookie, commandTag, responseResult, errCode);
				break;
			case 13:
				Logger.info("OnIsSecurePasswordSetted", "isSecurePasswordSetted result");
				OnIsSecurePasswordSetted(cookie, commandTag, responseResult, errCode);
				break;
			case 14:
				Logger.info("OnSetSpaceUrl", "SetSpaceUrl result");
				OnSetSpaceUrl(cookie, commandTag, responseResult, errCode);
				break;
			case 15:
				Logger.info("OnGetSpaceUrl", "GetSpaceUrl result");
				OnGetSpaceUrl(cookie, commandTag, responseResult, errCode);
				break;
			case 16:
				Logger.info("OnPaypayRefund", "OnPaypayRefund result");
				OnPaypayRefund(cookie, commandTag, responseResult, errCode);
				break;
			case 17:
				Logger.info("OnsetSecureCookie", "OnsetSecureCookie result");
				OnSetSecureCookie(cookie, commandTag, responseResult, errCode);
				break;
			case 18:
				Logger.info("OnVerifyLoaction", "OnVerifyLoaction result");
				OnverifyLocation(cookie, commandTag, responseResult, errCode);
				break;

			case 22:
				OnVerifyPurchaseData(cookie, commandTag, responseResult, errCode, false);
				break;
			case 20:
				Logger.info("OnRemoveAllCloudPackage", "OnRemoveAllCloudPackage result");
				OnRemoveAllCloudPackage(cookie, commandTag, responseResult, errCode);
				break;

			case 21:
				OnCreateOrder(cookie, commandTag, responseResult, errCode);
				break;

			case 23:
				OnDeliver(cookie, commandTag, responseResult, errCode, false);
				break;

			case 24:
				OnPurchaseFailed(cookie, commandTag, responseResult, errCode);
				break;
			case 25:
				Logger.info(TAG, "COMM_CALL_TAG_VERIFY_PURCHASE_DATA_ALARM");
				OnVerifyPurchaseData(cookie, commandTag, responseResult, errCode, true);
				break;
			case 26:
				Logger.info(TAG, "COMM_CALL_TAG_DELIVER_ALARM");
				OnDeliver(cookie, commandTag, responseResult, errCode, true);
				break;

			case 27:
				Logger.info("OnSetupSuperPassword_rewrite", "SetupSuperPassword result");
				OnSetupSuperPasswordRewrite(cookie, commandTag, responseResult, errCode);
				break;

			case 28:
				Logger.info("OnLink_email_rewrite", "link email result");
				OnLinkEmailRewrite(cookie, commandTag, responseResult, errCode);
				break;
			case 29:
				Logger.info("change_pass_rewrite", "change_pass result");
				OnChangeSuperPasswordRewrite(cookie, commandTag, responseResult, errCode);
				break;
			case 30:
				Logger.info("OnGetSuperPasswordSecureInfo_Rewrite", "GetSuperPasswordSecureInfo_Rewrite result");
				OnGetSuperPasswordSecureInfoRewrite(cookie, commandTag, responseResult, errCode);
				break;
			case 31:
				Logger.info("OnResetSuperPassword_rewrite", "ResetSuperPassword rewrite result");
				OnResetSuperPasswordRewrite(cookie, commandTag, responseResult, errCode);
				break;
			case 32:
				Logger.info("comm_call_tag_request_credit_card_discount", "COMM_CALL_TAG_REQUEST_CREDIT_CARD_DISCOUNT");
				onRequestCreditCardDiscount(cookie, commandTag, responseResult, errCode);
				break;
			case 33:
				Logger.info("comm_call_tag_request_credit_card_discount_8", "comm_call_tag_request_credit_card_discount_8");
				onRequestCreditCardDiscount8(cookie, commandTag, responseResult, errCode);
				break;
			case 34:
				Logger.info("COMM_CALL_TAG_IP2LOC", "COMM_CALL_TAG_IP2LOC");
				onIp2loc(cookie, commandTag, responseResult, errCode);
				break;
			case 35:
				Logger.info("COMM_CALL_TAG_REQUESTTRIALNUMBERINFO", "COMM_CALL_TAG_REQUESTTRIALNUMBERINFO");
				onTrialInfo(cookie, commandTag, responseResult, errCode);
				break;
			case 36:
				Logger.info("COMM_CALL_TAG_REPORT_INSTALL_REFER", "COMM_CALL_TAG_REPORT_INSTALL_REFER");
				onInstallRefer(cookie, commandTag, responseResult, errCode);
				break;
			case 38:
				Log.i(TAG, "OnCommonRestCallResponse: responseResult = " + responseResult);
				onGetRequestFriends(responseResult);
				break;
			case 37:
				Log.i(TAG, "OnCommonRestCallResponse: responseResult = " + responseResult);
				onGetMatchFriendsCount(responseResult);
				break;
			case 39:
				Logger.info(TAG, "onUpdateProfileEx: responseResult = " + responseResult);
				break;
			case 40:
				onGetProfile(cookie, commandTag, responseResult, errCode);
				break;
			default:
				break;
		}
		return true;
	}

	private void onGetRequestFriends(String responseResult) {

		// The match flag is cleared before parsing, so it is reset whether or not the response
		// parses.
		MatchFriendActivity.matchRequested = false;
		MatchFriendBean bean = JsonUtil.parseOrNull(responseResult, MatchFriendBean.class);
		// Subscribers get either a MatchFriendBean or the String "requestFriendFail", so both
		// types need a handler on the EventBus side.
		EventBus.getDefault().post(bean != null ? bean : "requestFriendFail");
	}

	private void onGetMatchFriendsCount(String responseResult) {

		MatchFriendCountBean bean = JsonUtil.parseOrNull(responseResult, MatchFriendCountBean.class);
		// Posts the parsed count bean, or the String "requestCountFail" when parsing gives null.
		EventBus.getDefault().post(bean != null ? bean : "requestCountFail");
	}

	/**
	 * The free-chance count stays 0 unless Result is 1 and freeChance is present. Example:
	 * {"Result":1,"freeChance":2} stores 2 and logs the qualified event;
	 * {"Result":0,"freeChance":2} stores 0. A parse error, such as a missing Result, is swallowed
	 * before setFreeChance, so the stored value is left unchanged.
	 */
	public boolean onTrialInfo(long cookie, int commandTag, String responseResult, int errCode)// COMM_CALL_TAG_REQUESTTRIALNUMBERINFO
	{

		if (responseResult == null) {
			Logger.info("onTrialInfo", "response is null.");
			return false;
		}

		Logger.info("onTrialInfo", responseResult);

		try {
			JSONObject json = new JSONObject(responseResult);
			int result = json.getInt("Result");
			int freeChance = 0;

			if (1 == result && json.has("freeChance")) {
				freeChance = json.getInt("freeChance");
			}

			GiftTrialHelper.setFreeChance(freeChance);

			if (freeChance > 0) {
				GaReporter.logEventIfNotNull(AppState.getInstance().getContext(), "Private Number Trial Gift",
						"trial_number_qualified", null, 0L);
			}

		} catch (Exception e) {
		}

		return true;

	}

	/**
	 * Only a parsed summary with status 0 is saved. Its phone field is stored under the setting
	 * key ip2LocCityName; any other result changes nothing.
	 */
	public boolean onIp2loc(long cookie, int commandTag, String responseResult, int errCode)//COMM_CALL_TAG_IP2LOC
	{

		if (responseResult == null) {
			Logger.info("onIp2loc", "response is null.");
			return false;
		}

		Logger.info("onIp2loc", responseResult);
		ProfileSummary summary = new CommonRestCBDataParser().parseIp2Loc(responseResult);
		if (summary != null && summary.status == 0) {
			SettingDatabase.saveSetting("ip2LocCityName", summary.phone, AppState.getInstance().getContext());
		}
		return true;
	}

	/**
	 * The group id is sent under the errCode key and the top coupon item under CreditCardDiscount.
	 * putExtra accepts the item only because CouponItem is Parcelable or Serializable. couponGroup
	 * is dereferenced directly, so this relies on the parser returning a group.
	 */
	public boolean onRequestCreditCardDiscount(long cookie, int commandTag, String responseResult, int errCode)// COMM_CALL_TAG_REQUEST_CREDIT_CARD_DISCOUNT
	{

		if (responseResult == null) {
			Logger.info("onRequestCreditCardDiscount", "response is null.");
			return false;
		}
		Logger.info("onRequestCreditCardDiscount", responseResult);
		CouponGroup couponGroup = new CommonRestCBDataParser().parseDiscountResponse(responseResult);
		CouponItem item = couponGroup.getTopItem();

		Intent intent = new Intent("ws.cysano.im.model.constant.ACTION_CREDIT_CARD_DISCOUNT_MAX");
		intent.putExtra("errCode", couponGroup.id);
		intent.putExtra("CreditCardDiscount", item);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	public boolean onRequestCreditCardDiscount8(long cookie, int commandTag, String responseResult, int errCode)
	{

		if (responseResult == null) {
			Logger.info("onRequestCreditCardDiscount8", "response is null.");
			return false;
		}

		Logger.info("onRequestCreditCardDiscount8", responseResult);
		// Example: validFrom 3600 passes the check below, while 0 or 90000 do not. The other
		// conditions are id 0 and count 20.
		CouponItem item = new CommonRestCBDataParser().parseDiscount8RateResponse(responseResult);
		// only for a valid type-20 promotion lasting at most one day
		if (item != null && item.id == 0 && 20 == item.count &&
				item.validFrom > 0L && item.validFrom <= 86400L) {
			Context context = AppState.getInstance().getContext();
			// The alert is sent at most once. The flag is saved before the reminder is sent, so
			// later matching responses find it set and do nothing.
			boolean hasSent = SettingDatabase.getBooleanSetting(SettingPrefs.creditCardDiscount8AlertKey, context);
			if (!hasSent) {
				SettingDatabase.saveSetting(SettingPrefs.creditCardDiscount8AlertKey, true, context);
				SecretaryReminder.sendSpecialOffer(context);
			}

		}

		return true;
	}

	/**
	 * The parser's result is discarded, so any effect of a refund response comes from inside
	 * ParsePaypalRefundResponse.
	 */
	public boolean OnPaypayRefund(long cookie, int commandTag, String responseResult, int errCode)
	{
		if (responseResult == null) {
			Logger.info("OnPaypayRefund", "response is null.");
			return false;
		}

		Logger.info("OnPaypayRefund", responseResult);
		CommonRestCBDataParser commonRestCBDataParser = new CommonRestCBDataParser();

		commonRestCBDataParser.ParsePaypalRefundResponse(responseResult);

		return true;

	}

	public boolean onInstallRefer(long cookie, int commandTag, String responseResult, int errCode)// COMM_CALL_TAG_REPORT_INSTALL_REFER
	{

		if (responseResult == null) {
			Logger.info("onInstallRefer", "response is null.");
			return false;
		}
		Logger.info("onInstallRefer", responseResult);

		RecordItem recordItem = new CommonRestCBDataParser().parseReportAd(responseResult);

		// Only index 0 counts as a successful report. A count of 4 marks the report made before
		// registration; any other count marks the regular install report.
		if (recordItem != null && 0 == recordItem.index) {
			if (4 == recordItem.count) {
				SettingDatabase.saveSetting("reportInstallReferBeforeRegister", true,
						AppState.getInstance().getContext());
			} else {
				SettingDatabase.saveSetting("reportInstallRefer", true, AppState.getInstance().getContext());
			}
		}

		return true;
	}

	/**
	 * Broadcasts the parsed reason and code under LINK_EMAIL_REWRITE for dispatch tag 28.
	 */
	public boolean OnLinkEmailRewrite(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnLinkEmailRewrite", "response is null.");
			return false;
		}
		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.LINK_EMAIL_REWRITE");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		Logger.info("OnLinkEmailRewrite", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	/**
	 * Same steps as OnSetupSuperPassword but with action SET_SUPERPASSWORD_REWRITE, reached
	 * through tag 27.
	 */
	public boolean OnSetupSuperPasswordRewrite(long cookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("OnSetupSuperPasswordRewrite", "response is null.");
			return false;
		}
		CommonCmdResponse response = new CommonRestCBDataParser().ParseCommonResponse(responseResult);

		Intent intent = new Intent("ws.cysano.im.model.constant.SET_SUPERPASSWORD_REWRITE");
		intent.putExtra("extra_reson", response.errReason);
		intent.putExtra("errCode", response.errCode);
		Logger.info("OnSetupSuperPasswordRewrite", responseResult);
		intent.setPackage(AppState.getInstance().getContext().getPackageName());
		AppState.getInstance().getContext().sendBroadcast(intent);

		return true;
	}

	/**
	 * Replaces the static handler for every instance. Passing null stops the UI messages, because
	 * each send checks for null first.
	 */
	public void registHandler(Handler handler) {
		uiHandler = handler;
	}

	// command cookies that belong to private number purchases
	private boolean isTelviVexCmdCookie(long cmdCookie) {
		// Twelve cookies: 2 to 6, 14 and 19 to 24. None of them is 9, 12 or 15 to 18, so the order
		// of the branches that call this does not change which path a cookie takes.
		return 6L == cmdCookie ||
				2L == cmdCookie ||
				3L == cmdCookie ||
				4L == cmdCookie ||
				14L == cmdCookie ||
				5L == cmdCookie ||
				23L == cmdCookie ||
				24L == cmdCookie ||
				19L == cmdCookie ||
				20L == cmdCookie ||
				21L == cmdCookie ||
				22L == cmdCookie;
	}

	/**
	 * Saves genderPreference as a string unless it is -1. Any other Result, a missing
	 * profileExtend, or a parse error leaves the saved preference unchanged, because exceptions
	 * are swallowed.
	 */
	public void onGetProfile(long cmdCookie, int commandTag, String responseResult, int errCode) {
		if (responseResult == null) {
			Logger.info("onGetProfile", "response is null.");
			return;
		}

		Logger.info("onGetProfile", responseResult);
		try {
			JSONObject json = new JSONObject(responseResult);
			int result = json.getInt("Result");

			if (1 == result && json.has("profileExtend")) {
				JSONObject data = json.getJSONObject("profileExtend");

				if (data.has("genderPreference")) {
					int target = data.getInt("genderPreference");

					if (-1 != target) {
						ProfileRequests.saveTargetGender(String.valueOf(target), AppState.getInstance().getContext());
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
