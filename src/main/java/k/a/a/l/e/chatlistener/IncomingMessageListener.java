/*
 * Callback contract for received traffic: one method for direct messages, one for group messages,
 * and one that gets only a group message id.
 */
package k.a.a.l.e.chatlistener;

import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingGroupMessage;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;

/**
 * 接收到消息的接口
 *
 */
public interface IncomingMessageListener {

	public void onMessageReceived(IncomingMessage message); 

	public void onGroupMessageReceived(IncomingGroupMessage incomingGroupMessage);

	public void onMessageIdReceived(long groupMsgId);


}
