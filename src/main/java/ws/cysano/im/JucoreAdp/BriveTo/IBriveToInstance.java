package ws.cysano.im.JucoreAdp.BriveTo;

import java.util.Vector;

import ws.cysano.im.JucoreAdp.Types.DataStructs.ApplyPSTNCallRequestParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.OrderTelviVexParam;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;

/**
 * The private-number (virtual number) service: numbers to apply for, the account's numbers,
 * calling plans and balance, products, text gateways and phone calls. Each request answers later
 * through IBriveToCallback. It also lends the app the core's binary serializer.
 */
public interface IBriveToInstance {
	void RequestNXXList(long cmdCookie, int commandTag, int countryCode, int areaCode);

	void RequestTelviVex(long cmdCookie, int commandTag, int countryCode, int areaCode, int nxx, boolean nearby);

	void RequestTelviVex(long cmdCookie, int commandTag, int countryCode, int areaCode, int nxx,
			Vector<String> areaCodes, int cityFlag);

	void RequestSpecialNumberList(long cmdCookie, int commandTag, int countryCode, String pattern, int type);

	void CheckNumberStatus(long cmdCookie, int commandTag, int countryCode, int areaCode, int phoneType,
			String phoneNumber);

	void LockSelectedNumber(long cmdCookie, int commandTag, int countryCode, int areaCode, String phoneNumber,
			int lock);

	void OrderTelviVex(long cmdCookie, int commandTag, OrderTelviVexParam param);

	void RebindPhoneNumToCallPlan(long cmdCookie, int commandTag, int countryCode, int areaCode, String phoneNumber,
			int phoneType, int callPlanId, boolean sent);

	void RebindPhoneNumToCallPlan(long cmdCookie, int commandTag, int countryCode, int areaCode, String phoneNumber,
			int phoneType, int callPlanId, boolean sent, String packageServiceId, int providerId);

	void TrialCallPlan(long cmdCookie, int commandTag, String phoneNumber);

	void GetTelviVexList(long cmdCookie, int commandTag);

	void GetMyBalance(long cmdCookie, int commandTag);

	void TelviVexSetting(long cmdCookie, int commandTag, TelviVexSettingParam param);

	void GetVirtualProductList(long cmdCookie, int commandTag, int skip, int keep, String isoCountryCode,
			String packageName, String timeStamp);

	void GetSMSGateway(long cmdCookie, int commandTag, Vector<String> phoneNumbers);

	void GetSMSGatewayEx(long cmdCookie, int commandTag, int targetCountryCode, String targetPhoneNumber,
			String myPhoneNumber, int countryCode, int providerId, int areaCode, String packageServiceId,
			String isoCountryCode);

	void ApplyPSTNCallRequest(long cmdCookie, int commandTag, ApplyPSTNCallRequestParam param);

	void ResignCallRecordingURL(long cmdCookie, int commandTag, String objectId);

	void SendUDPPingRequest(String server, int requestTag, int port);

	boolean CreateSerializer();

	void Serialize(byte value);

	void Serialize(short value);

	void Serialize(int value);

	void Serialize(long value);

	/** Writes the string's UTF-8 bytes, without a length. */
	void Serialize(String value);

	int SerializeTellPos();

	void SerializeSeek(int pos);

	byte[] GetSerializeResult();

	void DestroySerializer();

	boolean CreateDeserializer(byte[] data);

	byte DeserializeByte();

	short DeserializeShort();

	int DeserializeInt();

	long DeserializeUint();

	long DeserializeLong();

	/** Reads length bytes as UTF-8 text. */
	String DeserializeString(int length);

	void DeserializeSkip(int count);

	void DestroyDeserializer();
}
