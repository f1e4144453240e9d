package app.group;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.broadcast.BroadcastActions;
import app.chat.emoticon.DateUtils2;
import app.chat.sync.ChatFileSync;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.db.ChatRequestTable;
import app.telvivex.db.ChatGroupDao;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.FileSaveStatus;
import app.util.DateFormats;
import app.util.Logger;
import app.util.StringUtil;
import k.a.a.h.u.lock.MessageLockHelper;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.IJucoreServiceCallback;

/**
 * The command messages of chats and circles. Circle commands (type 17, a JSON array as meta,
 * sent by GroupManager) and the chat commands of ChatFileSync (types 20 receipt, 21 delete,
 * 29 save, 30 state; a JSON object with "ids" and "chat") update what is stored; the open chat
 * then hears of it through the service callback.
 */
public class CmdMessageHandler {

	private static final String TAG = "CmdMessageHandler";

	public static void handleCommand(Context context, IncomingMessage incoming, IJucoreServiceCallback callback) {
		if (incoming == null || incoming.msg == null) {
			return;
		}
		String meta = text(incoming.msg.pUTF8_Meta);
		long from = incoming.fromUser == null ? 0 : incoming.fromUser.userID;
		try {
			long chat;
			int count;
			if (incoming.msg.enumMsgType == 17) {
				JSONArray array = new JSONArray(meta);
				chat = array.optLong(0);
				count = 1;
				handleCircleCommand(context, incoming, array);
			} else {
				JSONObject json = new JSONObject(meta);
				JSONArray ids = json.optJSONArray("ids");
				chat = from;
				count = ids == null ? 0 : ids.length();
				for (int i = 0; i < count; i++) {
					handleChatCommand(context, incoming.msg.enumMsgType, incoming.msg.msgSubType, ids.getLong(i), incoming, callback);
				}
			}
			if (callback != null) {
				callback.newCmdMessage(chat, count);
			}
		} catch (JSONException e) {
			Logger.error(TAG, "bad command meta: " + e.getMessage());
		}
	}

	/**
	 * A receipt, deletion or save answer about one of the chat's messages (its core id). A recall
	 * is about a message on either side, which the screens then show as recalled (11). A save
	 * request, or the answer that allows one, becomes a received card of the file, told to the chats
	 * as a new message.
	 */
	private static void handleChatCommand(Context context, int type, int subType, long msgId, IncomingMessage incoming,
			IJucoreServiceCallback callback) {
		boolean recall = type == ChatFileSync.TYPE_DELETE && subType == ChatFileSync.SUB_RECALLED_BY_SENDER;
		// a save granted is about a message this side received
		boolean agreed = type == ChatFileSync.TYPE_SAVE && subType == ChatFileSync.SUB_SAVE_AGREED;
		ChatGroupMessage message = recall || agreed
				? ChatGroupMessageTable.getMessageByMsgId(context, msgId, AppState.getInstance().getUserId())
				: ChatGroupMessageTable.getSenderMessageByMsgId(context, msgId);
		if (message == null) {
			return;
		}
		switch (type) {
			case ChatFileSync.TYPE_RECEIPT:
				if (subType == ChatFileSync.SUB_READ || subType == ChatFileSync.SUB_LOCKED_READ) {
					ChatGroupMessageTable.setReadFlagByMsgId(context, msgId, 1);
					if (message.lockLevel == 1 && StringUtil.isEmpty(message.lockBeginTime)) {
						// a timed message: its time runs from the first read on
						ChatGroupMessageTable.setLockBeginTimeByKexin(context, msgId, DateUtils2.currentUnixSeconds(), message.kexinId);
						MessageLockHelper.endLockWhenTimeIsUp(message, context);
					}
				} else {
					ChatGroupMessageTable.setLongFieldByMsgId(context, message.id, subType, "receiverReceivedFlag");
				}
				break;
			case ChatFileSync.TYPE_DELETE:
				ChatGroupMessageTable.setLongFieldByMsgId(context, message.id, recall ? 11 : subType, "isDeleteFromRemote");
				break;
			case ChatFileSync.TYPE_SAVE:
				if (agreed) {
					// its sender lets this side save it (3): an open info screen shows Save at once
					ChatRequestTable.setRequestState(msgId, context, 3);
					Bundle extras = new Bundle();
					extras.putLong("msgId", msgId);
					BroadcastActions.sendBroadcastWithBundle(BroadcastActions.actionApplySaveResult, context, extras);
					// a note's viewer keeps its file's save status: saved (3), and an open one shows Save
					FileSaveStatus.updateSaveStatus(message.fileObjectId, FileSaveStatus.STATUS_REQUESTED, FileSaveStatus.STATUS_SAVED, context);
					extras.putLong("fileObjectId", message.fileObjectId);
					BroadcastActions.sendBroadcastWithBundle("approve_save_request_bc", context, extras);
				}
				// A friend asks to save a file this side sent (-1: the card offers Agree and Ignore), or lets
				// this side save one it received (3: the agreed card). Either is a received card of the file
				// beside the file's own row, which stays as it is: the card's Agree and its info screen look
				// that other row of the file up.
				message.isSelf = 0;
				message.jucoreMsgId = incoming.msg.msgId;
				message.chatterName = String.valueOf(incoming.fromUser == null ? 0 : incoming.fromUser.publicUserId);
				message.requestSaveFlag = agreed ? 3 : -1;
				message.time = DateFormats.formatDateTime(new Date());
				ChatGroupMessageTable.insertMessageForAuthority(message, context, AppState.getInstance().getUserId());
				if (callback != null) {
					callback.newMessage(message, ChatGroupDao.getChatGroupById(context, message.chatGroupId), null, incoming);
				}
				break;
			default:
				// typing and talk states only reach the open chat
				break;
		}
	}

	/** A circle's command: disbanded (39), its members changed (41), a member's profile and key (100), a request to join (46), or a change to read again. */
	private static void handleCircleCommand(Context context, IncomingMessage incoming, JSONArray meta) {
		long circleId = meta.optLong(0);
		switch (incoming.msg.msgSubType) {
			case 39:
				GroupManager.removeGroupLocal(circleId);
				BroadcastActions.sendBroadcast(BroadcastActions.actionExitCircle, context);
				break;
			case 100:
				long userId = meta.optLong(1);
				String key = meta.optString(4, "");
				if (key.length() > 0) {
					new AesRsaCrypto().saveFriendPublicKey(userId, key, context);
				}
				String name = incoming.fromUser == null ? "" : incoming.fromUser.displayName;
				GroupManager.updateGroupContact(userId, meta.optLong(2), name, context);
				break;
			case 41:
				// The circle's members changed (GroupManager.sendGroupMembers): it is read again from
				// the server, as a message of an unknown circle is (GroupManager.handleGroupMessage).
				GroupManager.downloadGroup(circleId, AppState.getInstance().getUserId());
				BroadcastActions.sendBroadcast(BroadcastActions.actionCircleRecommendDownload, context);
				break;
			case 46:
				// A member recommends a friend (GroupManager.sendMemberDetails): kept as a request
				// to join, then the request screens read their list again.
				GroupRequestInfo request = new GroupRequestInfo();
				request.circleId = circleId;
				request.friendId = request.userId = request.profileId = meta.optLong(1);
				request.kexinNo = meta.optLong(2);
				request.recommenderId = meta.optLong(3);
				request.ownerId = incoming.fromUser == null ? 0 : incoming.fromUser.userID;
				app.telvivex.db.FriendRelationDao.saveRequest(request, context);
			default:
				BroadcastActions.sendBroadcast(BroadcastActions.actionCircleRecommendDownload, context);
				break;
		}
	}

	/** The circle owner takes the recommended friend in: the circle hears that the friend joins. */
	public static void sendAcceptCommand(long circleId, long friendId, Context context) {
		GroupRequestInfo member = new GroupRequestInfo();
		member.circleId = circleId;
		member.memberId = friendId;
		Friend friend = AppState.getInstance().getFriends().getFriendByUserId(friendId);
		member.kId = friend != null ? friend.kID : 0;
		member.status = GroupRequestInfo.STATUS_AGREED;
		member.localUserId = AppState.getInstance().getUserId();
		GroupManager.sendMemberJoin(circleId, member);
	}

	/** A request to join is accepted: the requester gets the member details with their key. */
	public static void sendRequest(String phone, long userId, Context context) {
		GroupRequestInfo member = new GroupRequestInfo();
		member.memberId = userId;
		member.userId = userId;
		member.phone = phone;
		member.status = GroupRequestInfo.STATE_ACCEPTED;
		GroupManager.sendMemberDetails(userId, member);
	}

	private static String text(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		return new String(bytes, 0, len);
	}
}
