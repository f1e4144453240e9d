package app.cloud.transfer.msg.model;

/**
 * One row of the chatmember table of the cloud message backup (columns CHAT_field1 ...): a chat
 * session's member as it is backed up with the session's messages.
 */
public class ChatMemberRecord {
	public int field1;
	public String field2;
	public String field3;
	public String field4;
	public int field5;
	public long field6;
	public String field7;
	public String field8;
	public int field9;
	public int field10;
	public int field11;
	public int field12;
	public String field18;
	public String field19;
}
