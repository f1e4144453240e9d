package ws.cysano.im.service;

import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.chat.nativechat.DownloadAdapter;

/**
 * What the core service tells the app about incoming traffic: messages, friend requests and
 * answers, commands, calls, private-number texts (the app's CoreServiceCallback).
 */
public interface IJucoreServiceCallback {
	void newVoipCallMessage(int type, Friend friend);

	void beDeactived(long userId);

	void newCmdMessageNumsChange(int messageCount);

	void newCmdMessage();

	void newCmdMessage(long friendid, int newcount);

	void newFriendInviteIn(String szFrom, Friend friend);

	void newFriendResponse(int type, boolean isFriend, Friend friend);

	void newFriendDelete(long friendId);

	void newFriendRequest(int type, Friend friend);

	void newFriendInviteResponse(String szFrom, boolean isResponse, Friend friend);

	/** The send result of a private-number text; true when the message on record was updated. */
	boolean briveToSendSmsReturnStatus(byte result, long timestret);

	void newMessage(ChatGroupMessage chatGroupMessage, ChatGroup chatGroup, DownloadAdapter adapter,
			IncomingMessage incomingMessage);

	void newMissedVoipCallNoti(Friend friend);

	void newBriveToMsgNumsChange(int count, ChatGroup vnumberChatGroup);
}
