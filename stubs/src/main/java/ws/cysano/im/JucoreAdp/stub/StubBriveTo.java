package ws.cysano.im.JucoreAdp.stub;

import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import ws.cysano.im.JucoreAdp.BriveTo.IBriveToCallback;
import ws.cysano.im.JucoreAdp.BriveTo.IBriveToInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ApplyPSTNCallRequestParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ApplyPSTNCallRequestResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.CallRecordInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GetSMSGatewayResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GetVirtualProductResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.MyBalanceInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.OrderTelviVexParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.OrderTelviVexResult;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PSTNPGSInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneInfoCanApply;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneList;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ResignCallRecordURLResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SIPProviderInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SMSGatewayItem;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.VirtualProduct;

/**
 * Stands in for the native core's private-number service and its servers: each area has a pool
 * of numbers (exchanges 200, 300 and 555, lines 1000 to 1004); a number taken or locked by one
 * account can't be had by another. A trial number comes with the account's free trial; any other
 * order, and calls to phones, need a paid plan. Answers go through the BriveTo callback. It also
 * lends the core's serializer (little-endian).
 */
public class StubBriveTo implements IBriveToInstance {
	static final int ERR_NOT_SIGNED_IN = 60101;
	static final int ERR_TAKEN = 60602;
	static final int ERR_NO_TRIAL = 60603;
	static final int ERR_NOT_YOURS = 60604;
	static final int ERR_UNPAID = 402;
	static final int ERR_NO_CREDIT = 431;
	static final int[] EXCHANGES = { 200, 300, 555 };
	/** The areas whose numbers are offered when a request names no area. */
	static final int[] OPEN_AREAS = { 212, 310 };
	static final int TRIAL_DAYS = 3;

	private final CoreServer s = CoreServer.get();
	/** Who holds each number (taken or locked), by whole number. */
	private final Map<String, Long> holders = new HashMap<String, Long>();
	/** The products on sale, as the app describes its plans (price, minutes, texts, days). */
	private static final List<VirtualProduct> catalog = new ArrayList<VirtualProduct>();
	private long nextTransaction = 1;
	private ByteBuffer out;
	private ByteBuffer in;

	static {
		catalog.add(product("CM_AND_IAP_CALLINGPLAN_01", 30, 100, 100, 2.99f));
		catalog.add(product("ST_AND_IAP_NEW_CALLINGPLAN_01", 30, 200, 200, 3.99f));
		catalog.add(product("ST_AND_IAP_CALLINGPLAN_03", 90, 300, 300, 7.99f));
		catalog.add(product("ST_AND_IAP_CALLINGPLAN_06", 180, 500, 500, 12.99f));
		catalog.add(product("ST_AND_IAP_NEW_CALLINGPLAN_06", 180, 600, 600, 14.99f));
		catalog.add(product("ST_AND_IAP_CALLINGPLAN_11", 365, 3000, 3000, 29.99f));
		catalog.add(product("ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT", 0, 0, 0, 4.99f));
	}

	/** The catalogue's entry of a product, or null when it is not on sale. */
	static VirtualProduct onSale(String productId) {
		for (VirtualProduct p : catalog) {
			if (p.productId.equals(productId)) {
				return p;
			}
		}
		return null;
	}

	private static VirtualProduct product(String id, int days, int minutes, int texts, float price) {
		VirtualProduct p = new VirtualProduct();
		p.productId = id;
		p.name = id;
		p.subject = id;
		p.expiration = days;
		p.minutes = minutes;
		p.texts = texts;
		p.price = price;
		p.currency = "USD";
		p.isoCountryCode = "US";
		p.countryCodeScope = new int[] { 1 };
		p.minutesArrays = new int[] { minutes };
		p.textsArrays = new int[] { texts };
		return p;
	}

	private void answer(Consumer<IBriveToCallback> a) {
		s.post(() -> {
			IBriveToCallback cb = Jucore.getInstance().getBriveToCallback();
			if (cb != null) {
				a.accept(cb);
			}
		});
	}

	private boolean free(String number) {
		synchronized (holders) {
			Long holder = holders.get(number);
			return holder == null || (s.me != null && holder == s.me.userId);
		}
	}

	/**
	 * The numbers of an area not held by another account; with no area named (0, the screen's
	 * first list), those of the areas the server offers first (OPEN_AREAS).
	 */
	private Vector<PrivatePhoneInfoCanApply> available(int countryCode, int areaCode, int exchange) {
		Vector<PrivatePhoneInfoCanApply> list = new Vector<PrivatePhoneInfoCanApply>();
		if (areaCode <= 0) {
			for (int area : OPEN_AREAS) {
				list.addAll(available(countryCode, area, exchange));
			}
			return list;
		}
		for (int nxx : EXCHANGES) {
			if (exchange > 0 && exchange < 1000 && exchange != nxx) {
				continue;
			}
			for (int line = 1000; line < 1005; line++) {
				String number = "" + countryCode + areaCode + nxx + line;
				if (free(number)) {
					PrivatePhoneInfoCanApply p = new PrivatePhoneInfoCanApply();
					p.countryCode = countryCode;
					p.areaCode = areaCode;
					p.phoneNumber = number;
					p.isoCountryName = countryCode == 1 ? "US" : "";
					p.providerId = 1;
					list.add(p);
				}
			}
		}
		return list;
	}

	private int trials() {
		return s.me == null ? 0 : s.me.trialChances;
	}

	@Override
	public void RequestNXXList(long cmdCookie, int commandTag, int countryCode, int areaCode) {
		List<Integer> open = new ArrayList<Integer>();
		for (int nxx : EXCHANGES) {
			if (!available(countryCode, areaCode, nxx).isEmpty()) {
				open.add(nxx);
			}
		}
		int[] list = new int[open.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = open.get(i);
		}
		answer(cb -> cb.OnRequestNXXListResponse(cmdCookie, commandTag, list, 0, "", areaCode));
	}

	@Override
	public void RequestTelviVex(long cmdCookie, int commandTag, int countryCode, int areaCode, int nxx,
			boolean nearby) {
		Vector<PrivatePhoneInfoCanApply> list = available(countryCode, areaCode, nxx);
		int chances = trials();
		answer(cb -> cb.OnRequestTelviVexResponse(cmdCookie, commandTag, list, 0, "", chances));
	}

	@Override
	public void RequestTelviVex(long cmdCookie, int commandTag, int countryCode, int areaCode, int nxx,
			Vector<String> areaCodes, int cityFlag) {
		Vector<PrivatePhoneInfoCanApply> list = available(countryCode, areaCode, nxx);
		for (String code : areaCodes) {
			try {
				list.addAll(available(countryCode, Integer.parseInt(code), nxx));
			} catch (NumberFormatException e) {
				// not an area code
			}
		}
		int chances = trials();
		answer(cb -> cb.OnRequestTelviVexResponse(cmdCookie, commandTag, list, 0, "", chances));
	}

	/** The free numbers, in any area seen so far, whose digits hold the pattern. */
	@Override
	public void RequestSpecialNumberList(long cmdCookie, int commandTag, int countryCode, String pattern, int type) {
		Vector<PrivatePhoneInfoCanApply> list = new Vector<PrivatePhoneInfoCanApply>();
		String digits = pattern == null ? "" : pattern.replaceAll("[^0-9]", "");
		if (digits.length() >= 3) {
			for (PrivatePhoneInfoCanApply p : available(countryCode, Integer.parseInt(digits.substring(0, 3)), 0)) {
				if (p.phoneNumber.contains(digits)) {
					list.add(p);
				}
			}
		}
		int chances = trials();
		answer(cb -> cb.OnRequestSpecialNumberListResponse(cmdCookie, commandTag, list, 0, "", chances));
	}

	@Override
	public void CheckNumberStatus(long cmdCookie, int commandTag, int countryCode, int areaCode, int phoneType,
			String phoneNumber) {
		int status = free(phoneNumber) ? 0 : ERR_TAKEN;
		answer(cb -> cb.OnCheckNumberStatusResponse(cmdCookie, commandTag, status, ""));
	}

	@Override
	public void LockSelectedNumber(long cmdCookie, int commandTag, int countryCode, int areaCode, String phoneNumber,
			int lock) {
		int err = s.me == null ? ERR_NOT_SIGNED_IN : free(phoneNumber) ? 0 : ERR_TAKEN;
		if (err == 0) {
			synchronized (holders) {
				holders.put(phoneNumber, s.me.userId);
			}
		}
		answer(cb -> cb.OnLockSelectedNumberResponse(cmdCookie, commandTag, err, ""));
	}

	private PrivatePhoneItemOfMine take(String number, int countryCode, int areaCode, int payType, String name,
			boolean primary, double expireSeconds) {
		synchronized (holders) {
			holders.put(number, s.me.userId);
		}
		PrivatePhoneItemOfMine item = new PrivatePhoneItemOfMine();
		item.phoneNumber = number;
		item.countryCode = countryCode;
		item.areaCode = areaCode;
		item.payType = payType;
		item.displayName = name;
		item.primaryFlag = primary || s.me.numbers.isEmpty();
		item.gainTime = System.currentTimeMillis() / 1000.0;
		item.payTime = item.gainTime;
		item.expireTime = item.gainTime + expireSeconds;
		item.providerId = 1;
		s.me.numbers.put(number, item);
		return item;
	}

	/**
	 * The number's plan, on which its use is counted: the one running now, else the last one the
	 * number had; null when it has none.
	 */
	static Callplan planOf(CoreServer.User u, String number) {
		if (u == null || number == null) {
			return null;
		}
		long now = System.currentTimeMillis() / 1000;
		Callplan last = null;
		for (Callplan p : u.plans) {
			if (number.equals(p.phoneNum)) {
				if (p.startTime <= now && now < p.endTime) {
					return p;
				}
				last = p;
			}
		}
		return last;
	}

	/**
	 * A bought plan for the number of a purchase's action (TelviVexUtils.buildPhoneJson): a new
	 * number (payFlag 21) is taken for the plan's time, a renewed one (22) runs that much longer.
	 * The phone keeps one plan a number (TelviVexTableOperation.insertCallPlans), so a renewal
	 * joins the number's plan: that plan becomes the product bought and gains its minutes and
	 * texts (a plan that has ended starts again from the renewal's). Returns the order's error, 0
	 * when done.
	 */
	int putOnPlan(org.json.JSONObject args, Callplan plan) {
		String number = args.optString("phoneNumber");
		if (plan == null) {
			return StubClient.ERR_NOT_FOUND;
		}
		if (!free(number)) {
			return ERR_TAKEN;
		}
		double now = System.currentTimeMillis() / 1000.0;
		double seconds = plan.endTime - plan.startTime;
		PrivatePhoneItemOfMine item = s.me.numbers.get(number);
		if (args.optInt("payFlag") == 22) {
			if (item == null) {
				return ERR_NOT_YOURS;
			}
			// The renewal runs from where the number's time ends, as long as its plan did.
			long from = (long) Math.max(item.expireTime, now);
			Callplan current = planOf(s.me, number);
			if (current != null && current != plan) {
				if (current.endTime <= now) {
					current.startTime = (long) now;
					current.maxTotalMinutes = current.maxTotalTexts = 0;
					current.usedMinutesIn = current.usedMinutesOut = current.usedTextsIn = current.usedTextsOut = 0;
				}
				current.productId = plan.productId;
				current.planName = plan.planName;
				current.expiration = plan.expiration;
				current.maxTotalMinutes += plan.maxTotalMinutes;
				current.maxTotalTexts += plan.maxTotalTexts;
				s.me.plans.remove(plan);
				plan = current;
			} else {
				plan.startTime = from;
			}
			plan.endTime = from + (long) seconds;
			item.expireTime = plan.endTime;
			item.payTime = now;
		} else {
			item = take(number, args.optInt("countryCode"), args.optInt("areaCode"), 2, "", false, seconds);
		}
		item.packageServiceId = args.optString("packageServiceId");
		item.providerId = args.optInt("providerId", 1);
		plan.phoneNum = number;
		return 0;
	}

	/** payType 1 is the free trial; any other order needs a paid purchase. */
	@Override
	public void OrderTelviVex(long cmdCookie, int commandTag, OrderTelviVexParam param) {
		int err = s.me == null ? ERR_NOT_SIGNED_IN : !free(param.phoneNumber) ? ERR_TAKEN
				: param.payType == 1 ? (trials() > 0 ? 0 : ERR_NO_TRIAL) : s.purchasesPaid() ? 0 : ERR_UNPAID;
		OrderTelviVexResult r = new OrderTelviVexResult();
		r.phoneNumber = param.phoneNumber;
		r.payType = param.payType;
		r.payYears = param.payYears;
		if (err == 0) {
			double days = param.payType == 1 ? TRIAL_DAYS : Math.max(1, param.payYears) * 365;
			PrivatePhoneItemOfMine item = take(param.phoneNumber, param.countryCode, param.areaCode, param.payType,
					param.displayName, param.primaryFlag == 1, days * 86400);
			r.gainTime = item.gainTime;
			r.payTime = item.payTime;
			r.expireTime = item.expireTime;
		}
		answer(cb -> cb.OnOrderTelviVexResponse(cmdCookie, commandTag, r, err, ""));
	}

	private void rebind(long cmdCookie, int commandTag, int countryCode, int areaCode, String phoneNumber,
			int callPlanId, String packageServiceId, int providerId) {
		Callplan plan = null;
		if (s.me != null) {
			for (Callplan p : s.me.plans) {
				if (p.planId == callPlanId) {
					plan = p;
				}
			}
		}
		int err = s.me == null ? ERR_NOT_SIGNED_IN : plan == null ? ERR_UNPAID : free(phoneNumber) ? 0 : ERR_TAKEN;
		if (err == 0) {
			PrivatePhoneItemOfMine item = take(phoneNumber, countryCode, areaCode, 2, "", false,
					plan.endTime - System.currentTimeMillis() / 1000.0);
			item.packageServiceId = packageServiceId;
			item.providerId = providerId;
			plan.phoneNum = phoneNumber;
		}
		answer(cb -> cb.OnRebindPhoneNumToCallPlanResponse(cmdCookie, commandTag, err, "", callPlanId, err, 0, 0, ""));
	}

	@Override
	public void RebindPhoneNumToCallPlan(long cmdCookie, int commandTag, int countryCode, int areaCode,
			String phoneNumber, int phoneType, int callPlanId, boolean sent) {
		rebind(cmdCookie, commandTag, countryCode, areaCode, phoneNumber, callPlanId, null, 1);
	}

	@Override
	public void RebindPhoneNumToCallPlan(long cmdCookie, int commandTag, int countryCode, int areaCode,
			String phoneNumber, int phoneType, int callPlanId, boolean sent, String packageServiceId, int providerId) {
		rebind(cmdCookie, commandTag, countryCode, areaCode, phoneNumber, callPlanId, packageServiceId, providerId);
	}

	/** Spends the account's free trial on a plan for the number. */
	@Override
	public void TrialCallPlan(long cmdCookie, int commandTag, String phoneNumber) {
		int err = s.me == null ? ERR_NOT_SIGNED_IN : trials() > 0 ? 0 : ERR_NO_TRIAL;
		Vector<Callplan> plans = new Vector<Callplan>();
		if (err == 0) {
			s.me.trialChances--;
			Callplan plan = new Callplan();
			plan.planId = StubRest.nextPlanId(s.me);
			plan.planName = "Trial calling plan";
			plan.productId = "TRIAL";
			plan.phoneNum = phoneNumber;
			// What the trial screen offers (PrivateTrialPackageDetailsActivity): 20 minutes, 20 texts.
			plan.maxTotalMinutes = 20;
			plan.maxTotalTexts = 20;
			plan.expiration = TRIAL_DAYS;
			plan.startTime = System.currentTimeMillis() / 1000;
			plan.endTime = plan.startTime + TRIAL_DAYS * 86400L;
			s.me.plans.add(plan);
			plans.add(plan);
		}
		answer(cb -> cb.OnTrialCallplanResponse(cmdCookie, commandTag, err, "", plans));
	}

	@Override
	public void GetTelviVexList(long cmdCookie, int commandTag) {
		PrivatePhoneList list = new PrivatePhoneList();
		list.coupon = "";
		list.a_phone_list = new Vector<PrivatePhoneItemOfMine>();
		if (s.me != null) {
			list.a_phone_list.addAll(s.me.numbers.values());
		}
		int err = s.me == null ? ERR_NOT_SIGNED_IN : 0;
		answer(cb -> cb.OnGetTelviVexListResponse(cmdCookie, commandTag, list, err, ""));
	}

	@Override
	public void GetMyBalance(long cmdCookie, int commandTag) {
		MyBalanceInfo info = new MyBalanceInfo();
		info.validPackageList = new Vector<String>();
		info.expiredPackageList = new Vector<String>();
		info.thePlansList = new Vector<Callplan>();
		long now = System.currentTimeMillis() / 1000;
		if (s.me != null) {
			for (Callplan p : s.me.plans) {
				info.thePlansList.add(p);
				(p.endTime > now ? info.validPackageList : info.expiredPackageList).add(p.productId);
			}
		}
		int err = s.me == null ? ERR_NOT_SIGNED_IN : 0;
		answer(cb -> cb.OnGetMyBalanceResponse(cmdCookie, commandTag, err, "", info));
	}

	@Override
	public void TelviVexSetting(long cmdCookie, int commandTag, TelviVexSettingParam param) {
		PrivatePhoneItemOfMine item = s.me == null ? null : s.me.numbers.get(param.phoneNumber);
		int err = item == null ? ERR_NOT_YOURS : 0;
		if (item != null) {
			item.displayName = param.displayName;
			item.primaryFlag = param.primaryFlag == 1;
			item.silentFlag = param.silentFlag == 1;
			item.suspendFlag = param.suspendFlag == 1;
			item.callForwardFlag = param.callForwardFlag == 1;
			item.forwardNumber = param.forwardNumber;
			item.forwardCountryCode = param.forwardCountryCode;
			item.forwardDestCode = param.forwardDestCode;
			item.useVoicemail = param.useVoicemail;
			item.defaultGreetings = param.defaultGreetings;
			item.voicemailId = param.voicemailId;
			item.autoSMSReply = param.autoSMSReply;
			item.autoSMSContent = param.autoSMSContent;
			if (item.primaryFlag) {
				for (PrivatePhoneItemOfMine other : s.me.numbers.values()) {
					other.primaryFlag = other == item;
				}
			}
		}
		answer(cb -> cb.OnTelviVexSettingResponse(cmdCookie, commandTag, err, ""));
	}

	/** The catalogue; no card processor is set up, so braintreeInfo is empty. */
	@Override
	public void GetVirtualProductList(long cmdCookie, int commandTag, int skip, int keep, String isoCountryCode,
			String packageName, String timeStamp) {
		GetVirtualProductResponse r = new GetVirtualProductResponse();
		r.selfProductList = new Vector<VirtualProduct>(catalog);
		r.multiCountryPlanList = new Vector<VirtualProduct>();
		r.braintreeInfo = "";
		answer(cb -> cb.OnGetVirtualProductListResponse(cmdCookie, commandTag, 0, "", r));
	}

	private SMSGatewayItem gatewayFor(String number, String myNumber) {
		SMSGatewayItem item = new SMSGatewayItem();
		item.phoneNumber = number;
		item.myPhoneNumber = myNumber;
		item.gatewayPrimary = s.gateway();
		item.gatewayPrimaryPids = "1";
		item.gatewayBackup = item.gatewayPrimary;
		item.gatewayBackupPids = "1";
		return item;
	}

	@Override
	public void GetSMSGateway(long cmdCookie, int commandTag, Vector<String> phoneNumbers) {
		GetSMSGatewayResponse r = new GetSMSGatewayResponse();
		r.gatewayList = new Vector<SMSGatewayItem>();
		for (String number : phoneNumbers) {
			// The app asks with the number as "country code|rest".
			if (s.me != null && s.me.numbers.containsKey(number.replace("|", ""))) {
				r.gatewayList.add(gatewayFor(number, null));
			}
		}
		int err = r.gatewayList.isEmpty() ? ERR_NOT_YOURS : 0;
		answer(cb -> cb.OnGetSMSGatewayResponse(cmdCookie, commandTag, err, "", r));
	}

	@Override
	public void GetSMSGatewayEx(long cmdCookie, int commandTag, int targetCountryCode, String targetPhoneNumber,
			String myPhoneNumber, int countryCode, int providerId, int areaCode, String packageServiceId,
			String isoCountryCode) {
		GetSMSGatewayResponse r = new GetSMSGatewayResponse();
		r.gatewayList = new Vector<SMSGatewayItem>();
		boolean mine = s.me != null && s.me.numbers.containsKey(myPhoneNumber);
		if (mine) {
			r.gatewayList.add(gatewayFor(targetPhoneNumber, myPhoneNumber));
		}
		int err = mine ? 0 : ERR_NOT_YOURS;
		answer(cb -> cb.OnGetSMSGatewayResponse(cmdCookie, commandTag, err, "", r));
	}

	/** A call needs a plan with minutes left; the gateway user carries it. */
	@Override
	public void ApplyPSTNCallRequest(long cmdCookie, int commandTag, ApplyPSTNCallRequestParam param) {
		int minutes = 0;
		long now = System.currentTimeMillis() / 1000;
		if (s.me != null) {
			for (Callplan p : s.me.plans) {
				if (p.endTime > now) {
					minutes += p.maxTotalMinutes - p.usedMinutesIn - p.usedMinutesOut;
				}
			}
		}
		ApplyPSTNCallRequestResponse r = new ApplyPSTNCallRequestResponse();
		int err = minutes > 0 ? 0 : ERR_NO_CREDIT;
		if (err == 0) {
			r.transactionId = nextTransaction++;
			r.securityToken = StubCrypto.md5(s.deviceId + r.transactionId);
			r.balance = minutes;
			SIPProviderInfo sip = new SIPProviderInfo();
			sip.sipId = 1;
			sip.sipServerAddress = "sip.stand-in";
			sip.phoneInfo = param.targetPhoneNumer;
			PSTNPGSInfo pgs = new PSTNPGSInfo();
			pgs.agentId = String.valueOf(s.gateway());
			pgs.sipProviderList = new Vector<SIPProviderInfo>();
			pgs.sipProviderList.add(sip);
			r.pgsList = new Vector<PSTNPGSInfo>();
			r.pgsList.add(pgs);
		}
		answer(cb -> cb.OnApplyPSTNCallRequestResponse(cmdCookie, commandTag, err, "", r));
	}

	/** A recording kept as a content object: its address and length (8000 bytes a second). */
	@Override
	public void ResignCallRecordingURL(long cmdCookie, int commandTag, String objectId) {
		byte[] data;
		synchronized (s) {
			data = objectId == null || !objectId.matches("\\d+") ? null : s.objects.get(Long.parseLong(objectId));
		}
		ResignCallRecordURLResponse r = new ResignCallRecordURLResponse();
		int err = data == null ? 404 : 0;
		if (data != null) {
			r.recordInfo = new CallRecordInfo();
			r.recordInfo.url = "object://" + objectId;
			r.recordInfo.duration = data.length / 8000;
		}
		answer(cb -> cb.OnResignCallRecordURLResponse(cmdCookie, commandTag, err, "", r));
	}

	@Override
	public void SendUDPPingRequest(String server, int requestTag, int port) {
		int start = (int) SystemClock.uptimeMillis();
		answer(cb -> cb.OnUdpPingConfirm(requestTag, start, (int) SystemClock.uptimeMillis()));
	}

	// --- the serializer

	@Override
	public boolean CreateSerializer() {
		out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		return true;
	}

	private ByteBuffer room(int bytes) {
		if (out.remaining() < bytes) {
			ByteBuffer bigger = ByteBuffer.allocate((out.capacity() + bytes) * 2).order(ByteOrder.LITTLE_ENDIAN);
			int pos = out.position();
			out.position(0);
			bigger.put(out);
			bigger.position(pos);
			out = bigger;
		}
		return out;
	}

	@Override
	public void Serialize(byte value) {
		room(1).put(value);
	}

	@Override
	public void Serialize(short value) {
		room(2).putShort(value);
	}

	@Override
	public void Serialize(int value) {
		room(4).putInt(value);
	}

	@Override
	public void Serialize(long value) {
		room(8).putLong(value);
	}

	@Override
	public void Serialize(String value) {
		byte[] b = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
		room(b.length).put(b);
	}

	@Override
	public int SerializeTellPos() {
		return out.position();
	}

	@Override
	public void SerializeSeek(int pos) {
		out.position(pos);
	}

	@Override
	public byte[] GetSerializeResult() {
		return out.array();
	}

	@Override
	public void DestroySerializer() {
		out = null;
	}

	@Override
	public boolean CreateDeserializer(byte[] data) {
		if (data == null) {
			return false;
		}
		in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		return true;
	}

	@Override
	public byte DeserializeByte() {
		return in.get();
	}

	@Override
	public short DeserializeShort() {
		return in.getShort();
	}

	@Override
	public int DeserializeInt() {
		return in.getInt();
	}

	@Override
	public long DeserializeUint() {
		return in.getInt() & 0xffffffffL;
	}

	@Override
	public long DeserializeLong() {
		return in.getLong();
	}

	@Override
	public String DeserializeString(int length) {
		byte[] b = new byte[Math.max(0, Math.min(length, in.remaining()))];
		in.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	@Override
	public void DeserializeSkip(int count) {
		in.position(in.position() + count);
	}

	@Override
	public void DestroyDeserializer() {
		in = null;
	}
}
