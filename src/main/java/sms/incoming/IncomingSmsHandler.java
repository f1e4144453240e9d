/*
 * Turns an incoming private-number message whose meta type is 561 into a stored chat group
 * message. SmsMetaParser reads the meta JSON, and BriveToCodec decodes its info field into a
 * BriveToSms. The target number must map to a user id and be assigned, or the message is dropped.
 * Bodies are URL-safe Base64, AES-decrypted with the key in KexinApp.cachedBytes; MMS bodies are
 * cut down to a JSON of big and small links, which saveSmsThumbnails then downloads. After
 * storing, usage is counted through SmsStatusHandler.countSmsUsage, and a reminder message is
 * stored when the plan total is exceeded.
 */
package sms.incoming;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import app.telvivex.CallEndHelper;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.media.download.BriveToMmsDownloader;
import app.model.net.AppPaths;
import app.ui.country.BriveToCodec;
import app.chat.group.ChatGroupFactory;
import app.util.DateTextUtil;
import app.util.Logger;
import app.broadcast.BroadcastActions;
import k.a.a.h.crypto.AesCipher;
import sms.meta.SmsMetaParser;
import sms.model.BriveToSms;

import org.json.JSONException;
import org.json.JSONObject;

import ws.cysano.im.JucoreAdp.Types.DataStructs.IncomingMessage;
import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.service.IJucoreServiceCallback;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.sentry.R;

public class IncomingSmsHandler {

    /** Handles an incoming private number SMS or MMS. */
    public static void handleIncomingSms(Context context, IncomingMessage msg, IJucoreServiceCallback callback) {

        // Parsed first; if the meta JSON fails before k1 is read, type stays 0 and nothing below
        // runs.
        SmsMetaParser parser = new SmsMetaParser(msg.msg.pUTF8_Meta);
        // Only overwritten by countSmsUsage below, so every early return leaves it true and no
        // reminder is written.
        boolean isCallPlanEnough = true;
        if (561 == parser.type) {

            BriveToCodec dataHandler = new BriveToCodec();
            BriveToSms smsMessage = dataHandler.decodeProfile(parser.info);

            int userId = AppState.getInstance().getUserId();
            String chatGroupId = smsMessage.getChatGroupId();
            // Both ids must be numeric strings; a null or non-numeric value makes parseLong throw
            // NumberFormatException out of this handler.
            long chatGroupIdLong = Long.parseLong(chatGroupId);
            String targetPhoneNumber = smsMessage.getTargetNumber();
            long targetPhoneNumberLong = Long.parseLong(targetPhoneNumber);

            // The target number must resolve to a stored user id, which later becomes the owning
            // authority of the chat group.
            String targetAuthorityIdStr = TelviVexTableOperation.getUserIdByPhone(targetPhoneNumber);
            if (null == targetAuthorityIdStr ) {
                Logger.info("BriveToMsgInManage", "TargetPhone authorityId  is Null . return .");
                return;
            }

            CallEndHelper callEndHelper = new CallEndHelper();
            // Messages to numbers that are not assigned are dropped before any group is looked up
            // or created.
            boolean phoneNumberAssigned = callEndHelper.isPhoneNumberAssigned(targetPhoneNumber);

            if (!phoneNumberAssigned) {
                Logger.info("BriveToMsgInManage", "phoneNumberAssigned not . return ." + "targetPhoneNumber = " + targetPhoneNumber);
                return;
            }

            int authorityId = Integer.parseInt(targetAuthorityIdStr);
            // Type 10 goes to the group factory; content type 100 is kept for text and changed to
            // 102 for MMS, the value saveSmsThumbnails and SmsStatusHandler treat as MMS.
            int chatGroupType = 10;
            int targetContentType = 100;

            String targetMessageContent = "";
            String targetDataContent = "";

            // Fetched or created before the body is checked, so the group can exist even when
            // decoding later fails and the method returns.
            ChatGroup chatGroup = ChatGroupFactory.getOrCreateGroup(context, chatGroupIdLong, chatGroupType, authorityId, targetPhoneNumberLong);

            // mms
            if (1 == smsMessage.getMessageType()) {
                targetContentType = 102;
                // For MMS the encrypted payload is the profile's body text, not the raw message
                // content used in the text branch.
                byte[] contentByte = decodeSmsBytes(smsMessage.getBodyText().getBytes());

                // A null from decodeSmsBytes drops the message without storing anything.
                if (contentByte == null) {
                    return;
                }


                String contentMsgString = "";
                try {
                    // If this throws, contentMsgString stays empty; filterMediaJson turns that
                    // into "{}", which the check below drops.
                    contentMsgString = new String(contentByte, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Keeps only non-empty big and small values, e.g. {"big":"u1","x":5} becomes
                // {"big":"u1"}.
                targetDataContent = filterMediaJson(contentMsgString);

                //empty
                if(DateTextUtil.isEmpty(targetDataContent) || "{}".equals(targetDataContent)){
                    return;
                }

                // For MMS the stored text is a path built by joinPath from AppPaths.tempDir and
                // the current time in milliseconds.
                targetMessageContent = BriveToMmsDownloader.joinPath(AppPaths.tempDir, "" + new Date().getTime());
            } else {
                // Text is decrypted from the raw message content, and the same string is used as
                // both message and data content.
                byte[] contentByte = decodeSmsBytes(msg.msg.pUTF8_Content);
                if (contentByte == null) {
                    return;
                }

                try {
                    targetMessageContent = new String(contentByte, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.info("BriveToMsgInManage", e.getLocalizedMessage());
                    targetMessageContent = "";
                }
                targetDataContent = targetMessageContent;
            }


            // check count
            isCallPlanEnough = SmsStatusHandler.countSmsUsage(false, targetPhoneNumber, chatGroup.authorityId);
            // Its result is only used below to gate the normal-SMS broadcast.
            boolean succ = TelviVexTableOperation.clearGetNumberTime(chatGroup.authorityId + "", targetPhoneNumber);


            // Both the decoded profile timestamp and the transport timestamp of msg are passed in.
            ChatGroupMessage message = ChatGroupMessage.getInstance(targetMessageContent,targetContentType,
                    0,chatGroupId,
                    -2,
                    3,
                    chatGroup.id,
                    chatGroupId, targetDataContent,
                    0,"","0",
                    smsMessage.getTimestamp(),msg.msgTimestamp
            );



            // Stored before any callback or broadcast fires.
            ChatGroupMessageTable.insertMessage(message, context, chatGroup.authorityId, chatGroup.groupType);


            // Only groups owned by the signed-in user notify the callback; messages for other
            // authority ids are stored without it.
            if (userId == chatGroup.authorityId) {
                callback.newMessage(message, chatGroup, null, msg);

                // The broadcast also needs clearGetNumberTime to have returned true.
                if (succ) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("groupId", chatGroupIdLong);
                    bundle.putLong("groupOwnerId", targetPhoneNumberLong);
                    BroadcastActions.sendBroadcastWithBundle(BroadcastActions.actionChatNormalSmsReceived, context, bundle);
                }
            }

            // Called for every stored message; it acts only when the content type is 102.
            saveSmsThumbnails(targetContentType, targetDataContent, message.id, chatGroup.authorityId, message.message);

            // Sent after every stored message, whatever the plan result was.
            BroadcastActions.sendBroadcast("ws.cysano.im.model.constant.GET_PRIVATE_NUMBER_PACKAGE_DETAILS", context);

            // 发送没有套餐提示语
            if (!isCallPlanEnough) {
                String remindContent = context.getResources().getString(R.string.secretary_call_plan_sms_no_remain);
                ChatGroupMessage remindMessage = new ChatGroupMessage();
                // The reminder is stored as a second message of type 101 in the same group.
                remindMessage.compositeReceiveBriveToRefillNotificationMsg(remindContent, chatGroupId, chatGroup, msg.msgTimestamp, 101);
                ChatGroupMessageTable.insertMessage(remindMessage, context, chatGroup.authorityId, chatGroup.groupType);

                if (userId == chatGroup.authorityId) {
                    // The count of 1 matches the single reminder just inserted.
                    callback.newBriveToMsgNumsChange(1, chatGroup);
                }

                Logger.info("BriveToMsgInManage", "virtual number sms call plan no remain text. targetPhoneNumber = " + targetPhoneNumber);
            }
        }


    }


    /**
     * Removes exactly one trailing zero byte: {65,66,0} gives {65,66} and {65,0,0} gives {65,0}.
     * Null and empty arrays are returned unchanged.
     */
    public static byte[] stripTrailingNull(byte[] pAesContent) {

        int len = 0;
        if (pAesContent != null && (len = pAesContent.length) > 0 && pAesContent[len - 1] == (char) 0) {
            byte[] ret = new byte[len - 1];
            System.arraycopy(pAesContent, 0, ret, 0, len - 1);
            return ret;
        } else {
            return pAesContent;
        }

    }

    /**
     * URL-safe Base64 without line wraps is decoded first; malformed input makes Base64.decode
     * throw IllegalArgumentException.
     */
    public static byte[] decodeSmsBytes(byte[] unwrapped) {
        byte[] base64 = Base64.decode(unwrapped, Base64.NO_WRAP | Base64.URL_SAFE);

        AesCipher c = new AesCipher();
        // The AES key is the shared KexinApp.cachedBytes value.
        byte[] aesResult = c.decryptAesPkcs7(base64, KexinApp.cachedBytes);
        return stripTrailingNull(aesResult);
    }



    /**
     * Each key is read in its own try, so a missing big still lets small be copied, and input that
     * is not JSON gives "{}". Empty values are left out, so {"big":"","small":"s"} becomes
     * {"small":"s"}.
     */
    public static String filterMediaJson(String jsonStr) {

        JSONObject mediaJson = null;

        String small = "";
        String big = "";
        try {
            mediaJson = new JSONObject(jsonStr);
            big = mediaJson.getString("big");
        } catch (JSONException e) {
        }

        try {
            if (mediaJson != null)
                small = mediaJson.getString("small");
        } catch (JSONException e) {
        }

        JSONObject filteredJson = new JSONObject();

        try {
            if (!DateTextUtil.isEmpty(big))
                filteredJson.put("big", big);
        } catch (JSONException e) {
        }

        try {
            if (!DateTextUtil.isEmpty(small))
                filteredJson.put("small", small);
        } catch (JSONException e) {
        }

        return filteredJson.toString();
    }


    /**
     * For content type 102, starts one download per non-empty link, small with kind 2 and big with
     * kind 1, sharing the message id, authority id and a file name derived from pn.
     */
    public static void saveSmsThumbnails(int contentType, String dataContent, long messageId, int authorityId, String pn) {
        // 102: MMS message
        if (102 == contentType) {
            String small = "";
            String big = "";
            JSONObject mediaJson = null;
            try {
                mediaJson = new JSONObject(dataContent);
                small = mediaJson.getString("small");
            } catch (JSONException e) {

            }

            try {
                big = mediaJson.getString("big");
            } catch (JSONException e) {

            }

            // This is the number of keys in the JSON, 1 or 2 for output of filterMediaJson, not a
            // byte length.
            int fileLen = mediaJson.length();

            String portName = BriveToMmsDownloader.fileNameOf(pn);
            if (!DateTextUtil.isEmpty(small)) {
                new BriveToMmsDownloader(messageId, authorityId, small, 2, fileLen, portName).startDownload();
            }

            if (!DateTextUtil.isEmpty(big)) {
                new BriveToMmsDownloader(messageId, authorityId, big, 1, fileLen, portName).startDownload();
            }
        }

    }


}
