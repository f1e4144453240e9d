package ws.cysano.im.model.messages;

/** A message (cgm) together with its session (cg). */
public class ChatGroupChatGroupMessage {

	public ChatGroup cg;
	public ChatGroupMessage cgm;
}
