package ws.cysano.im.JucoreAdp.CbImplement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import app.analytics.RecordItem;
import app.model.store.CouponGroup;
import app.model.store.CouponItem;
import app.profile.ProfileSummary;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.CbImplement.androidPay.CommonRestCreateOrderRespone;
import ws.cysano.im.JucoreAdp.CbImplement.androidPay.CommonRestDeliverRespone;
import ws.cysano.im.JucoreAdp.CbImplement.androidPay.CommonRestVerifyPurchaseDataRespone;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.CommonCmdResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.CommonSuperPasswordResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ExtendedBalanceInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GetQuestionAndGpsHintResponse;

/**
 * Reads the JSON answers of the REST commands. Every answer carries "Result" (1 success, 0
 * failure) and on failure "ErrCode" and "Reason"; the rest depends on the command.
 */
public class CommonRestCBDataParser {
	public static final String TAG = "CommonRestCBDataParser";

	private static JSONObject parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			Logger.error(TAG, "not json: " + text);
			return null;
		}
	}

	private static int errCodeOf(JSONObject json) {
		return json.optInt("Result", 0) == 1 ? 0 : json.optInt("ErrCode", -1);
	}

	/** An answer that is not JSON reads as errCode -1. */
	public CommonCmdResponse ParseCommonResponse(String text) {
		JSONObject json = parse(text);
		CommonCmdResponse response = new CommonCmdResponse();
		response.errCode = json == null ? -1 : errCodeOf(json);
		response.errReason = json == null ? "" : json.optString("Reason", "");
		return response;
	}

	public CommonCmdResponse ParseParseOncheckEmailConfirmed(String text) {
		return ParseCommonResponse(text);
	}

	/** A refund answer: the refunded order's result. */
	public CommonCmdResponse ParsePaypalRefundResponse(String text) {
		return ParseCommonResponse(text);
	}

	public CommonSuperPasswordResponse ParseCommonSuperPasswordResponse(String text) {
		JSONObject json = parse(text);
		if (json == null) {
			return null;
		}
		CommonSuperPasswordResponse response = new CommonSuperPasswordResponse();
		response.errCode = errCodeOf(json);
		response.errReason = json.optString("Reason", "");
		response.userId = json.optLong("UserId", 0L);
		response.leftTryTimes = json.optInt("LeftTryTimes", -1);
		response.leftLockTime = json.optInt("LeftLockTime", -1);
		// null when the account holds none (the server leaves it out)
		response.secureCookie = json.optString("SecureCookie", null);
		response.spaceUrl = json.optString("SpaceUrl", "");
		response.gpsHint = json.optString("GpsHint", "");
		response.lat = json.optInt("Lat", -1);
		response.lng = json.optInt("Lng", -1);
		return response;
	}

	public GetQuestionAndGpsHintResponse ParseOnGetSecretQuestionsResponse(String text) {
		JSONObject json = parse(text);
		GetQuestionAndGpsHintResponse response = new GetQuestionAndGpsHintResponse();
		if (json == null) {
			response.errCode = -1;
			return response;
		}
		response.errCode = errCodeOf(json);
		response.errReason = json.optString("Reason", "");
		response.gpsHint = json.optString("GpsHint", "");
		response.questions = new Vector<String>();
		JSONArray questions = json.optJSONArray("Questions");
		for (int i = 0; questions != null && i < questions.length(); i++) {
			response.questions.add(questions.optString(i));
		}
		return response;
	}

	/** "Products" maps each product id to 1 when bought, else 0. */
	public HashMap<String, Integer> ParseOnQueryFriendProductPurchasedResponse(String text) {
		HashMap<String, Integer> products = new HashMap<String, Integer>();
		JSONObject json = parse(text);
		JSONObject map = json == null ? null : json.optJSONObject("Products");
		if (map == null) {
			return products;
		}
		for (Iterator<String> it = map.keys(); it.hasNext();) {
			String key = it.next();
			products.put(key, map.optInt(key, 0));
		}
		return products;
	}

	/** "Plans" holds the plans, each with the fields of Callplan under the same names. */
	public ExtendedBalanceInfo ParseOnExtendCallPlanResponse(String text) {
		JSONObject json = parse(text);
		if (json == null || errCodeOf(json) != 0) {
			return null;
		}
		ExtendedBalanceInfo info = new ExtendedBalanceInfo();
		info.thePlansList = new Vector<Callplan>();
		JSONArray plans = json.optJSONArray("Plans");
		for (int i = 0; plans != null && i < plans.length(); i++) {
			JSONObject p = plans.optJSONObject(i);
			Callplan plan = new Callplan();
			plan.planId = p.optInt("planId");
			plan.planType = p.optInt("planType");
			plan.productId = p.optString("productId");
			plan.planName = p.optString("planName");
			plan.phoneNum = p.optString("phoneNum");
			plan.usedMinutesIn = p.optInt("usedMinutesIn");
			plan.usedMinutesOut = p.optInt("usedMinutesOut");
			plan.maxTotalMinutes = p.optInt("maxTotalMinutes");
			plan.usedTextsIn = p.optInt("usedTextsIn");
			plan.usedTextsOut = p.optInt("usedTextsOut");
			plan.maxTotalTexts = p.optInt("maxTotalTexts");
			plan.expiration = p.optInt("expiration");
			plan.startTime = p.optLong("startTime");
			plan.endTime = p.optLong("endTime");
			plan.giftFlag = p.optInt("giftFlag");
			plan.giftSender = p.optLong("giftSender");
			info.thePlansList.add(plan);
		}
		return info;
	}

	public CommonRestCreateOrderRespone ParseCreateOrderCommonResponse(String text) {
		JSONObject json = parse(text);
		CommonRestCreateOrderRespone response = new CommonRestCreateOrderRespone();
		response.errCode = json == null ? -1 : errCodeOf(json);
		response.errReason = json == null ? "" : json.optString("Reason", "");
		response.developerPayload = json == null ? "" : json.optString("DeveloperPayload", "");
		return response;
	}

	public CommonRestVerifyPurchaseDataRespone ParseVerifyPurchaseDataCommonResponse(String text) {
		JSONObject json = parse(text);
		CommonRestVerifyPurchaseDataRespone response = new CommonRestVerifyPurchaseDataRespone();
		response.errCode = json == null ? -1 : errCodeOf(json);
		response.errReason = json == null ? "" : json.optString("Reason", "");
		response.developerPayload = json == null ? "" : json.optString("DeveloperPayload", "");
		return response;
	}

	public CommonRestDeliverRespone ParseDeliverCommonResponse(String text) {
		JSONObject json = parse(text);
		CommonRestDeliverRespone response = new CommonRestDeliverRespone();
		response.errCode = json == null ? -1 : errCodeOf(json);
		response.developerPayload = json == null ? "" : json.optString("DeveloperPayload", "");
		response.callPlanId = json == null ? 0 : json.optInt("CallPlanId", 0);
		response.couponId = json == null ? "" : json.optString("CouponId", "");
		return response;
	}

	/** The city of the caller's address: status 0 and the city name in phone. */
	public ProfileSummary parseIp2Loc(String text) {
		JSONObject json = parse(text);
		if (json == null) {
			return null;
		}
		ProfileSummary summary = new ProfileSummary();
		summary.status = errCodeOf(json);
		summary.phone = json.optString("City", "");
		return summary;
	}

	/** "Coupons" holds the discounts: id, code, count (percent), validFrom, expiresAt. */
	public CouponGroup parseDiscountResponse(String text) {
		CouponGroup group = new CouponGroup();
		group.items = new ArrayList<CouponItem>();
		JSONObject json = parse(text);
		if (json == null) {
			group.id = -1;
			return group;
		}
		group.id = errCodeOf(json);
		JSONArray coupons = json.optJSONArray("Coupons");
		for (int i = 0; coupons != null && i < coupons.length(); i++) {
			group.items.add(toCoupon(coupons.optJSONObject(i)));
		}
		return group;
	}

	/** The first of "Coupons", or null when there is none. */
	public CouponItem parseDiscount8RateResponse(String text) {
		JSONObject json = parse(text);
		JSONArray coupons = json == null ? null : json.optJSONArray("Coupons");
		if (coupons == null || coupons.length() == 0) {
			return null;
		}
		return toCoupon(coupons.optJSONObject(0));
	}

	private static CouponItem toCoupon(JSONObject c) {
		CouponItem item = new CouponItem();
		item.id = c.optInt("id");
		item.code = c.optString("code");
		item.count = c.optInt("count");
		item.validFrom = c.optLong("validFrom");
		item.expiresAt = c.optLong("expiresAt");
		return item;
	}

	/** The report's record: index 0 on success, and count, the kind of report it was. */
	public RecordItem parseReportAd(String text) {
		JSONObject json = parse(text);
		if (json == null) {
			return null;
		}
		RecordItem item = new RecordItem();
		item.index = errCodeOf(json);
		item.count = json.optInt("Count", 0);
		item.label = json.optString("Reason", "");
		return item;
	}
}
