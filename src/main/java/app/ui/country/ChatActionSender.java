package app.ui.country;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;

import app.core.AppState;
import app.telvivex.db.DatabaseUtil;
import app.util.Logger;
import sms.model.BriveToGateway;
import sms.model.BriveToSms;
import sms.timeout.SmsTimeoutTask;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.model.messages.ChatGroupMessage;

/**
 * Sends a text from one of the account's private numbers to a phone number: the SMS (BriveToSms,
 * encoded by BriveToEncoder) goes as a service message (type 50, request "k1" 561) to the SMS
 * gateway of the two numbers; its status comes back as 562 (SmsStatusHandler), or the message
 * times out after TIMEOUT_MS (SmsTimeoutTask).
 */
public class ChatActionSender {

	private static final String TAG = "ChatActionSender";
	public static final int SMS_REQUEST = 561;
	public static final long TIMEOUT_MS = 60 * 1000L;
	private static final Timer TIMER = new Timer("sms-timeout", true);

	/** A text to targetNumber from ownNumber; jucoreMsgId names its message in the chat. */
	public static boolean sendMessage(String targetNumber, String content, long jucoreMsgId, String ownNumber,
			int kind, String extra, Context context) {
		BriveToSms sms = new BriveToSms();
		sms.messageType = 0;
		sms.content = content;
		sms.bodyText = content;
		sms.subject = "";
		sms.targetNumber = targetNumber;
		sms.chatGroupId = ownNumber;
		sms.kind = kind;
		sms.extraPayload = extra == null ? "" : extra;
		sms.timestamp = System.currentTimeMillis();
		return send(sms, jucoreMsgId, targetNumber, ownNumber, context);
	}

	public static boolean send(String targetNumber, String content, long jucoreMsgId, String ownNumber, int kind,
			String extra, Context context) {
		return sendMessage(targetNumber, content, jucoreMsgId, ownNumber, kind, extra, context);
	}

	public static boolean sendVirtualSms(String targetNumber, String content, long jucoreMsgId, String ownNumber,
			int kind, String extra, Context context) {
		return sendMessage(targetNumber, content, jucoreMsgId, ownNumber, kind, extra, context);
	}

	/** The stored chat message (text, or a picture message for type 102) to targetNumber. */
	public static boolean sendChatAction(String targetNumber, String ownNumber, Context context,
			ChatGroupMessage message) {
		BriveToSms sms = new BriveToSms();
		sms.messageType = message.messageType;
		sms.content = message.message;
		sms.bodyText = message.message;
		sms.subject = "";
		sms.targetNumber = targetNumber;
		sms.chatGroupId = ownNumber;
		sms.extraPayload = message.subPath == null ? "" : message.subPath;
		sms.timestamp = System.currentTimeMillis();
		return send(sms, message.jucoreMsgId, targetNumber, ownNumber, context);
	}

	public static boolean send(String targetNumber, String ownNumber, Context context, ChatGroupMessage message) {
		return sendChatAction(targetNumber, ownNumber, context, message);
	}

	private static boolean send(BriveToSms sms, long msgId, String targetNumber, String ownNumber, Context context) {
		// In BriveToEncoder's frame each text follows its byte length, written by the getter before it.
		sms.retryCount = byteLength(sms.chatGroupId);
		sms.smsCount = byteLength(sms.targetNumber);
		sms.copies = byteLength(sms.subject);
		sms.resendFlag = byteLength(sms.content);
		sms.planCount = byteLength(sms.bodyText);
		SmsTimeoutTask.pendingMsgIds.add(msgId);
		TIMER.schedule(new SmsTimeoutTask(msgId, context), TIMEOUT_MS);
		long gateway = findGateway(PhoneNumbers.extractDigits(targetNumber), PhoneNumbers.extractDigits(ownNumber));
		if (gateway == 0) {
			// asked for; the message times out unless sent again once it is known
			BriveToGateway.requestSmsGatewayEx(targetNumber, ownNumber);
			Logger.info(TAG, "no SMS gateway yet for " + ownNumber);
			return false;
		}
		String encoded = BriveToEncoder.encodeProfile(sms, msgId);
		if (encoded == null) {
			return false;
		}
		JSONObject payload = new JSONObject();
		try {
			payload.put("k1", SMS_REQUEST);
			payload.put("info", encoded);
		} catch (JSONException e) {
			return false;
		}
		DtMessage message = new DtMessage();
		message.msgId = msgId;
		message.enumMsgType = 50;
		message.msgSubType = 0;
		message.msgContentLen = 0;
		message.pUTF8_Meta = payload.toString().getBytes();
		message.msgMetaLen = message.pUTF8_Meta.length;
		return Jucore.getInstance().getMessageInstance().SendMsgToUser(gateway, message, 1536);
	}

	private static int byteLength(String text) {
		return text == null ? 0 : text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
	}

	/** The gateway stored for the two numbers, in either order, or the own number's own one (0 for none). */
	private static long findGateway(String targetNumber, String ownNumber) {
		Cursor c = null;
		try {
			c = DatabaseUtil.getHelper(AppState.getInstance().getContext()).getReadableDatabase().query("gateway",
					new String[] {"primaryGateway"},
					"(privateNumber = ? AND myNumber = ?) OR (privateNumber = ? AND myNumber = ?) OR (privateNumber = ? AND myNumber = '')",
					new String[] {targetNumber, ownNumber, ownNumber, targetNumber, ownNumber}, null, null, null);
			while (c.moveToNext()) {
				String value = c.getString(0);
				if (value != null && value.length() > 0) {
					return Long.parseLong(value);
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "findGateway: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}
}
