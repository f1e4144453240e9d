/*
 * Turns an incoming voicemail notice with status 592 into a chat message; any other status is
 * ignored. The record is decoded into a VoiceMailInfo, and the caller's phone is mapped to a user
 * id and checked. A virtual chat group is then found or created and the message stored. Finally a
 * recording URL is requested under the message's id.
 */
package k.a.a.h.u.voicemail;

import android.content.Context;

import app.core.AppState;
import k.a.a.h.u.player.VoiceMailInfo;
import voicemail.download.VoiceMailDownloader;
import app.media.profile.ContactProfile;
import app.media.profile.ResultInfo;
import app.telvivex.CallEndHelper;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.ui.country.BriveToCodec;
import app.chat.group.ChatGroupFactory;
import app.util.Logger;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.IJucoreServiceCallback;

public class BriveToVoiceMailHandler {
	public static void handle(Context context, IncomingMessage incomingMessage,
			IJucoreServiceCallback callback){
		ContactProfile profile = new ContactProfile(incomingMessage.msg.pUTF8_Content);
		ResultInfo resultInfo = new ResultInfo(incomingMessage.msg.pUTF8_Meta);

		if (592 == resultInfo.statusCode) {  //新的virtual通知的voicemail消息
			VoiceMailInfo voicemailInfo = new BriveToCodec().decodeRecord(resultInfo.info);
			int selfUserId = AppState.getInstance().getUserId();
			
			String toPhoneNumber = voicemailInfo.getToPhoneNum();
			// Both phone numbers must be numeric strings; otherwise Long.parseLong throws and
			// handling stops before anything is stored.
			long toPhoneNum = Long.parseLong(toPhoneNumber);
			
			String targetPhoneNumber = voicemailInfo.getFromPhoneNum();
			long fromPhoneNum = Long.parseLong(targetPhoneNumber);
			
			// The user id owning the calling phone number becomes the group's authority id. With
			// no owner, or when the number is not assigned, nothing is stored.
			String authorityId = TelviVexTableOperation.getUserIdByPhone(targetPhoneNumber);

			if (null == authorityId) {
				Logger.info("BriveToVoiceMailMsgInManage",
						"TargetPhone authorityId  is Null . return .");
				return;
			}

			CallEndHelper callEndHelper = new CallEndHelper();
			boolean phoneNumberAssigned = callEndHelper
					.isPhoneNumberAssigned(targetPhoneNumber);

			if (!phoneNumberAssigned) {
				Logger.info("BriveToVoiceMailMsgInManage",
						"phoneNumberAssigned not . return ." + "targetPhoneNumber = "
								+ targetPhoneNumber);
				return;
			}

			ChatGroup chatGroup = ChatGroupFactory.getOrCreateVirtualGroup(context, toPhoneNum, 10, Integer.parseInt(authorityId), fromPhoneNum);
			ChatGroupMessage chatGroupMessage = ChatGroupMessage.getInstance("",
					104, 0, toPhoneNumber, -2, 3,
					chatGroup.id, toPhoneNumber, voicemailInfo.toJson(), 0, "", "0", incomingMessage.msg.msgId, incomingMessage.msgTimestamp);
			ChatGroupMessageTable.insertMessage(chatGroupMessage, context,
					chatGroup.authorityId, chatGroup.groupType);
			// The service callback hears of the message only when the group belongs to the
			// signed-in user.
			if (selfUserId == chatGroup.authorityId) {
				callback.newMessage(chatGroupMessage, chatGroup, null, incomingMessage);
			}

			// The id is marked as running before the URL request. That request uses the same id
			// cast to int and the record's object id.
			VoiceMailDownloader.runningIds.add(chatGroupMessage.id);

			Jucore.getInstance().getBriveToInst()
					.ResignCallRecordingURL(0, (int) chatGroupMessage.id, voicemailInfo.getObjectId());
		}
	}
}
