package ws.cysano.im.JucoreAdp.ClientInst;

import ws.cysano.im.JucoreAdp.Types.DataStructs.AppVersion;
import ws.cysano.im.JucoreAdp.Types.DataStructs.BrainTreePurchaseParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ChangeSuperPasswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ResetSuperPasswordCmd;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SetupSuperPasswordCmd;

/**
 * The core's client: its life cycle and connection, the device's identity, the super password
 * and cloud space (REST commands answered through OnCommonRestCallResponse with the tag they were
 * sent with) and purchases.
 */
public interface IClientInstance extends IClientInstanceBase {
	/** Returns 0 when created and 1 when the instance already existed. */
	int CreateClientInstance(String dataPath, boolean enableLog, String logFile, AppVersion version);

	void DestroyClientInstance();

	/** Pings the servers and waits up to timeoutMs for the best one. */
	PingRespond Ping(int timeoutMs);

	void Connect(String server, int port);

	void Disconnect();

	void Heartbeat(boolean foreground);

	void AppDidEnterBackground();

	void AppDidBecomeActive();

	void SetNetworkChange(int oldNetworkType, int newNetworkType);

	void RegistPushToken(long cmdCookie, int commandTag, String token, int pushProvider);

	int GetBuildType();

	long GetUserID();

	String GetDeviceID(String salt, int type);

	String CopyDeviceID();

	String GetLoginToken();

	long GetClientCoreVersion();

	String MD5Digest(String text);

	String Encrypt(String text);

	boolean WriteIntValueToFileAtPos(int value, int pos, String filePath);

	void CommonRestCall(long cmdCookie, int commandTag, String args, String path, long userId);

	void VeryfyEmailAccount(long cmdCookie, int commandTag, String emailMd5, String passwordMd5, long userId);

	void SetupSuperPassword(long cmdCookie, int commandTag, SetupSuperPasswordCmd cmd, long userId);

	void CancelSetupSuperPassword(long cmdCookie, int commandTag, String deviceId, long userId);

	void CheckSuperPasswordSetup(long cmdCookie, int commandTag, String token, String deviceId, long userId);

	void ChangeSuperPassword(long cmdCookie, int commandTag, ChangeSuperPasswordCmd cmd, long userId);

	void GetSuperPasswordSecureInfo(long cmdCookie, int commandTag, String emailMd5, String latitude,
			String longitude, String secureQAs, long userId);

	void ResetSuperPassword(long cmdCookie, int commandTag, ResetSuperPasswordCmd cmd, long userId);

	void getSecretQuestions(long cmdCookie, int commandTag, String emailMd5, long userId);

	void checkEmailConfirmed(long cmdCookie, int commandTag, String deviceId, long userId);

	void isSecurePasswordSetted(long cmdCookie, int commandTag, String deviceId, long userId);

	void checkLocation(long cmdCookie, int commandTag, String emailMd5, String latitude, String longitude,
			long userId);

	void setSpaceUrl(long cmdCookie, int commandTag, String spaceUrl, String spaceName, String keyName, long userId);

	void getSpaceUrl(long cmdCookie, int commandTag, String emailMd5, String loginMd5, long userId);

	void setSecureCookie(long cmdCookie, int commandTag, String pathMd5, String keyMd5, String cookie, long userId);

	void ExtendCallPlan(long cmdCookie, int commandTag, long oldPlanId, long giftPlanId);

	void QueryFriendProductPurchased(long cmdCookie, int commandTag, long time, long userId, String productIds);

	void PurchaseByBrainTree(int productType, int commandTag, BrainTreePurchaseParam param);

	void GetNewProductReceipt(long cmdCookie, int commandTag, String productId, String receipt, long transactionId,
			String country, int quantity, String request);

	void NotifyAlixpayPurchaseResult(int productType, int commandTag, String result, long status, String tradeNo);

	void NotifyPaypalPurchaseResult(int productType, int commandTag, String account, int status, int quantity,
			String payPalInfo);

	void QueryAlixpayReceipt(long cmdCookie, int commandTag, long tradeNo);
}
