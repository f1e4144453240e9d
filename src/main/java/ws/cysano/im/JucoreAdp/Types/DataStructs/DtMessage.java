package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * One message as it travels through the core: its id, type, content and meta (UTF-8 bytes).
 */
public class DtMessage {
	public long msgId;
	public int enumMsgType;
	public int msgSubType;
	public byte[] pUTF8_Content;
	public long msgContentLen;
	public byte[] pUTF8_Meta;
	public long msgMetaLen;
}
