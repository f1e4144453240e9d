package ws.cysano.im.JucoreAdp.BriveTo;

import java.util.Vector;

import ws.cysano.im.JucoreAdp.Types.DataStructs.ApplyPSTNCallRequestResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GetSMSGatewayResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.GetVirtualProductResponse;
import ws.cysano.im.JucoreAdp.Types.DataStructs.MyBalanceInfo;
import ws.cysano.im.JucoreAdp.Types.DataStructs.OrderTelviVexResult;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneInfoCanApply;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneList;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ResignCallRecordURLResponse;

/**
 * What the private-number (virtual number) service reports back to the app; each method's boolean
 * tells whether the response was a success.
 */
public interface IBriveToCallback {
	boolean OnRequestNXXListResponse(long cmdCookie, int commandTag, int[] NXX2List, int errCode, String errReason, int NXXListType);
	boolean OnRequestTelviVexResponse(long cmdCookie, int commandTag, Vector<PrivatePhoneInfoCanApply> phones, int errCode, String errReason, int freeChance);
	boolean OnRequestSpecialNumberListResponse(long cmdCookie, int commandTag, Vector<PrivatePhoneInfoCanApply> phones, int errCode, String errReason, int freeChance);
	boolean OnLockSelectedNumberResponse(long cmdCookie, int commandTag, int errCode, String errReason);
	boolean OnGetMyBalanceResponse(long cmdCookie, int commandTag, int errCode, String errReason, MyBalanceInfo balanceResult);
	boolean OnGetTelviVexListResponse(long cmdCookie, int commandTag, PrivatePhoneList phoneList, int errCode, String errReason);
	boolean OnTelviVexSettingResponse(long cmdCookie, int commandTag, int errCode, String errReason);
	boolean OnGetVirtualProductListResponse(long cmdCookie, int commandTag, int errCode, String errReason, GetVirtualProductResponse orderCallPlanPayPalResponse);
	boolean OnOrderTelviVexResponse(long cmdCookie, int commandTag, OrderTelviVexResult result, int errCode, String errReason);
	boolean OnRebindPhoneNumToCallPlanResponse(long cmdCookie, int commandTag, int errCode, String errReason, int rebindToCallPlanId, int orderNumberErrCode, int orderNumberPayFlag, double orderNumberRewardTime, String orderNumberCouponId);
	boolean OnGetSMSGatewayResponse(long cmdCookie, int commandTag, int errCode, String errReason, GetSMSGatewayResponse getSMSGatewayResponse);
	boolean OnTrialCallplanResponse(long cmdCookie, int commandTag, int errCode, String errReason, Vector<Callplan> callplanList);
	boolean OnOrderVoicemailResponse(long cmdCookie, int commandTag, int errCode, String errReason, String voiceMailInfo, double creditBalance);
	boolean SetVirtuanNumberSMSKey(byte[] key);
	boolean OnUdpPingConfirm(int requestTag, int startTick, int arrivalTick);
	boolean OnResignCallRecordURLResponse(long cmdCookie, int commandTag, int errCode, String errReason, ResignCallRecordURLResponse callRecordInfo);
	boolean OnCheckNumberStatusResponse(long cmdCookie, int commandTag, int statusCode, String errReason);
	boolean OnApplyPSTNCallRequestResponse(long cmdCookie, int commandTag, int errCode, String errReason, ApplyPSTNCallRequestResponse response);
}
