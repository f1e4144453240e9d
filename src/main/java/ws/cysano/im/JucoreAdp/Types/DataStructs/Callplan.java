package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * One calling plan of the account: its minutes and texts, used and allowed, and its period.
 */
public class Callplan {
	public int planId;
	public int planType;
	public String productId;
	public String planName;
	public String phoneNum;
	public int usedMinutesIn;
	public int usedMinutesOut;
	public int maxTotalMinutes;
	public int usedTextsIn;
	public int usedTextsOut;
	public int maxTotalTexts;
	public int expiration;
	public long startTime;
	public long endTime;
	public int[] callScope;
	public int[] textScope;
	public int giftFlag;
	public long giftSender;
}
