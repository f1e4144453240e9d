package app.aeskey.db;

/**
 * The tables of the app's databases, as the table classes' queries, ContentValues and cursor
 * reads name them: MAIN in kexin.db, CLOUD in MSGCloud.db, TASKS in BTL_2015.db, CONTENTS in BCL.db.
 */
final class Schema {

	private Schema() {
	}

	static final String[] MAIN = {
			// The tables the first part's table classes use (AlbumDataTableOperation, CallLogDao,
			// TelviVexTableOperation and the others).
			"CREATE TABLE IF NOT EXISTS albumdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, aId, albumType,"
					+ " authorityId, backupState, deleteTimeFlag, field1, field2, field3, field4, imageUrl, msgId,"
					+ " receiveTime, sendOtherFlag, videoFlag, videoTime, videoUrl)",
			"CREATE TABLE IF NOT EXISTS calllog (id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " callDate TEXT, callTime TEXT, callType INTEGER, contactId INTEGER, hasRead INTEGER,"
					+ " isMissedCall INTEGER, isVoipCall INTEGER, kId INTEGER, phoneNumber TEXT)",
			"CREATE TABLE IF NOT EXISTS purchase (_id INTEGER PRIMARY KEY AUTOINCREMENT, check_state,"
					+ " pay_id, product_id, ticket, time, transactionId, payload, check_time, extra, pay_type,"
					+ " friend_id, signature, signed_data)",
			"CREATE TABLE IF NOT EXISTS circlemember (id INTEGER PRIMARY KEY AUTOINCREMENT, cId, kId, data1,"
					+ " data2, data3)",
			"CREATE TABLE IF NOT EXISTS FriendControlMsg (id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId,"
					+ " userId, msgType, msgSubType, mateData, isReceive, data1)",
			"CREATE TABLE IF NOT EXISTS lockscreen (_id INTEGER PRIMARY KEY AUTOINCREMENT, imageName,"
					+ " imagePath, imageType, resId)",
			"CREATE TABLE IF NOT EXISTS friendDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, kId, aboutMe,"
					+ " birthday, city, company, countryId, countryName, email, gender, state, data1)",
			"CREATE TABLE IF NOT EXISTS chatpersonalset (_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId,"
					+ " bgimagePath, bgimageid, fontsize)",
			"CREATE TABLE IF NOT EXISTS appLock (id INTEGER PRIMARY KEY AUTOINCREMENT, packageName, appName,"
					+ " imgPath, resId, imageType, isLockOn, showPwdInput, authorityId)",
			"CREATE TABLE IF NOT EXISTS successloginlogs (id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " loginTime, location, isMainPassword, userFaceImage, dataSend, dataReceive, messageSendNum,"
					+ " photoSendNum, photoReceiveNum, phoneCallTime)",
			"CREATE TABLE IF NOT EXISTS failedloginlogs (id INTEGER PRIMARY KEY AUTOINCREMENT, loginTime,"
					+ " location, failedPassword, userFaceImage, data1)",
			"CREATE TABLE IF NOT EXISTS setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, key, value, time,"
					+ " nowTime, timeMark)",
			"CREATE TABLE IF NOT EXISTS matchedfriend (id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId,"
					+ " kexinId, foundUserId, localId, isHidden, matchedPhoneNumber, matchedEmail, contactName)",
			"CREATE TABLE IF NOT EXISTS transferTask (_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId,"
					+ " msgId, type, taskBytes, data1)",
			// Columns the number queries match against string arguments ("status in (?, ?, ?)") carry
			// INTEGER affinity, so that "0" finds the stored 0.
			"CREATE TABLE IF NOT EXISTS tb_private_number (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId,"
					+ " phoneNumber, displayName, countryCode, areaCode, status INTEGER, primaryFlag INTEGER, silentFlag, suspendFlag,"
					+ " readFlag, payType, payWay INTEGER, payTime, gainTime, getNumberTime, expireTime, rewardTime,"
					+ " productId, planId, planName, paymentId, couponId, tradeNo, callForwardFlag, forwardNumber,"
					+ " forwardCountryCode, forwardDestCode, defaultGreetings, useVoicemail, voicemailId,"
					+ " voicemailStatus, voicemailExpireTime, autoSMSReply, autoSMSContent, provision, endTime,"
					+ " maxTotalMinutes, maxTotalTexts, usedMinutesIn, usedMinutesOut, usedTextsIn, usedTextsOut,"
					+ " data1, data2, data3, data4, data5, data6)",
			"CREATE TABLE IF NOT EXISTS tb_private_trialcall (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId,"
					+ " phoneNumber, productId, planId INTEGER, planName, planType, startTime, endTime, expiration, callScope,"
					+ " textScope, maxTotalMinutes, maxTotalTexts, usedMinutesIn, usedMinutesOut, usedTextsIn,"
					+ " usedTextsOut, giftFlag, giftSender, callType)",
			"CREATE TABLE IF NOT EXISTS tb_private_tradeno (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId,"
					+ " phone_number, phoneNumber, tradeno INTEGER, productId, paymentId, is_delete DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS tb_private_infonotification (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " phoneNumber, notification_type, result)",
			// ChatGroupMessageTable
			"CREATE TABLE IF NOT EXISTS chatgroupmessage (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " chatGroupId INTEGER, authorityId INTEGER, kexinId TEXT, chatterName TEXT,"
					+ " messgeType INTEGER DEFAULT 0, message TEXT, subMessage TEXT, faceIndex TEXT, time TEXT,"
					+ " isSelf INTEGER DEFAULT 0, isReadedFlag INTEGER DEFAULT 0, lockLevel INTEGER DEFAULT 0,"
					+ " lockTime TEXT, lockBeginTime TEXT, isDeleteFromRemote INTEGER DEFAULT 0,"
					+ " jucoreMsgId INTEGER DEFAULT 0, fileProgress INTEGER DEFAULT 0, fileObjectId INTEGER DEFAULT 0,"
					+ " messageHigh INTEGER DEFAULT 0, receiverReceivedFlag INTEGER DEFAULT 0,"
					+ " readedCount INTEGER DEFAULT 0, deleteCount INTEGER DEFAULT 0, deliverConfirm INTEGER DEFAULT 0,"
					+ " senderReceivedTime TEXT, senderReceivedReceiverReadTime TEXT, block INTEGER DEFAULT 0,"
					+ " modifyFlag INTEGER DEFAULT 1, pwdId INTEGER DEFAULT 0, aeskeyDecryptFlag INTEGER DEFAULT 0,"
					+ " vcardIsHiddenContact INTEGER DEFAULT 0, data1 TEXT, data2 INTEGER DEFAULT 0,"
					+ " data3 INTEGER DEFAULT 0, data4 INTEGER DEFAULT 0, data5 INTEGER DEFAULT 0, data6 TEXT,"
					+ " data7 INTEGER DEFAULT 0)",
			"CREATE INDEX IF NOT EXISTS chatgroupmessage_group ON chatgroupmessage (chatGroupId)",
			"CREATE INDEX IF NOT EXISTS chatgroupmessage_msg ON chatgroupmessage (jucoreMsgId)",
			// ChatGroupDao
			"CREATE TABLE IF NOT EXISTS chatgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " groupType INTEGER DEFAULT 0, sessionType INTEGER DEFAULT 0, groupId TEXT, groupOwnerId TEXT,"
					+ " groupName TEXT, title TEXT, circleId INTEGER DEFAULT 0, creatorId INTEGER DEFAULT 0,"
					+ " lastLockLevel INTEGER DEFAULT 0, lastLockTime INTEGER DEFAULT 0, data1 INTEGER DEFAULT 0,"
					+ " data2 INTEGER DEFAULT 0, data3 TEXT, data4 TEXT, data5 TEXT, data6 INTEGER DEFAULT 0,"
					+ " data7 INTEGER DEFAULT 0)",
			// FriendDbHelper, FriendStore
			"CREATE TABLE IF NOT EXISTS friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER DEFAULT 0,"
					+ " kID INTEGER DEFAULT 0, publicUserID INTEGER DEFAULT 0, authorityId INTEGER DEFAULT 0,"
					+ " type INTEGER DEFAULT 0, flag INTEGER DEFAULT 0, profileVersionCode INTEGER DEFAULT 0,"
					+ " nickName TEXT, reserveName TEXT, displayName TEXT, sortKey TEXT, number TEXT, publicKey TEXT,"
					+ " additionalMsg TEXT, phoId INTEGER DEFAULT 0, contactsId INTEGER DEFAULT 0,"
					+ " isHidden INTEGER DEFAULT 0, isInviteFriend INTEGER DEFAULT 0, isNew INTEGER DEFAULT 0,"
					+ " unReadMsg INTEGER DEFAULT 0, unConCall INTEGER DEFAULT 0, msgOn INTEGER DEFAULT 0,"
					+ " incomeCallOn INTEGER DEFAULT 0, msgRingOn INTEGER DEFAULT 0, incomeRing TEXT,"
					+ " sendReadAlert INTEGER DEFAULT 1, msgAlert TEXT, msgChoice INTEGER DEFAULT 0, incomeCall TEXT,"
					+ " incomeChoice INTEGER DEFAULT 0, missedCall TEXT, missedChoice INTEGER DEFAULT 0,"
					+ " chatBackground TEXT)",
			// ContactStore, ContactSync, ContactUtils
			"CREATE TABLE IF NOT EXISTS privatecontact (_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " displayName TEXT, rawName TEXT, nickname TEXT, givenName TEXT, middleName TEXT, familyName TEXT,"
					+ " photoId INTEGER DEFAULT 0, friendId INTEGER DEFAULT 0, createdTime INTEGER DEFAULT 0,"
					+ " updatedTime INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS privatecontactdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, contactId INTEGER,"
					+ " authorityId INTEGER, kind INTEGER DEFAULT 0, subType INTEGER DEFAULT 0, data TEXT)",
			"CREATE TABLE IF NOT EXISTS contactphoto (id INTEGER PRIMARY KEY AUTOINCREMENT, kId INTEGER DEFAULT 0,"
					+ " authorityId INTEGER, data BLOB)",
			"CREATE TABLE IF NOT EXISTS invitednumber (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
					+ " authorityId INTEGER, time INTEGER)",
			// AccountApi
			"CREATE TABLE IF NOT EXISTS profilerecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, sortOrder INTEGER DEFAULT 0,"
					+ " path TEXT, kind INTEGER DEFAULT 0, label TEXT, mimeType TEXT, checksum TEXT,"
					+ " flags INTEGER DEFAULT 0, payload BLOB, url TEXT)",
			// UserProfileDao
			"CREATE TABLE IF NOT EXISTS userprofile (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
					+ " publicUserId INTEGER DEFAULT 0, photoPath TEXT, fullName TEXT, gender TEXT, birthday TEXT,"
					+ " phone TEXT, email TEXT, countryId INTEGER, countryName TEXT, countryDomain TEXT,"
					+ " countryPhoneCode TEXT, addressCity TEXT, addressState TEXT, company TEXT, aboutMe TEXT,"
					+ " hidden INTEGER DEFAULT 0, profileVersionCode INTEGER DEFAULT 0, flags INTEGER DEFAULT 0)",
			// KeyDatabase
			"CREATE TABLE IF NOT EXISTS aeskey (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, key BLOB,"
					+ " keySize INTEGER DEFAULT 0)",
			// KeyDiagnostics, KeyStorage
			"CREATE TABLE IF NOT EXISTS rsakey (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT,"
					+ " data BLOB, keyVersion INTEGER DEFAULT 0)",
			// AlbumManager
			"CREATE TABLE IF NOT EXISTS album (_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER, name TEXT,"
					+ " path TEXT, type INTEGER DEFAULT 0, flag INTEGER DEFAULT 0, status INTEGER DEFAULT 0,"
					+ " state INTEGER DEFAULT 0, defaultFlag INTEGER DEFAULT 0, orderId INTEGER DEFAULT 0,"
					+ " ownerId INTEGER DEFAULT 0, peerId INTEGER DEFAULT 0, peerType INTEGER DEFAULT 0, msgId TEXT)",
			// RssSourceManager
			"CREATE TABLE IF NOT EXISTS rsssource (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT,"
					+ " systemProvide TEXT, used TEXT, countryCode TEXT)",
			// HistoryDao
			"CREATE TABLE IF NOT EXISTS tb_private_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT,"
					+ " alias TEXT, number TEXT, areaCode INTEGER DEFAULT 0, countryCode INTEGER DEFAULT 0,"
					+ " displayName TEXT, startTime INTEGER DEFAULT 0, endTime INTEGER DEFAULT 0,"
					+ " duration INTEGER DEFAULT 0, sortOrder INTEGER DEFAULT 0, status INTEGER DEFAULT 0,"
					+ " starred INTEGER DEFAULT 0, unread INTEGER DEFAULT 0)",
			// GatewayDao
			"CREATE TABLE IF NOT EXISTS gateway (_id INTEGER PRIMARY KEY AUTOINCREMENT, privateNumber TEXT,"
					+ " myNumber TEXT, primaryGateway TEXT, primaryPids TEXT, backupGateway TEXT, backupPids TEXT,"
					+ " valid INTEGER DEFAULT 1)",
			// GatewayRequester
			"CREATE TABLE IF NOT EXISTS numberalarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, phoneNumber TEXT,"
					+ " briveToPreviousAlarmTime TEXT, data1 TEXT)",
			// DocDao
			"CREATE TABLE IF NOT EXISTS docrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
					+ " type INTEGER DEFAULT 0, name TEXT, fileName TEXT, filePath TEXT, localPath TEXT, remotePath TEXT,"
					+ " nameMainKey TEXT, nameIv TEXT, size INTEGER DEFAULT 0, totalSize INTEGER DEFAULT 0,"
					+ " transferredSize INTEGER DEFAULT 0, bytes INTEGER DEFAULT 0, state INTEGER DEFAULT 0,"
					+ " status INTEGER DEFAULT 0, taskId INTEGER DEFAULT 0, transferType INTEGER DEFAULT 0, mode TEXT)",
			// RecordDao
			"CREATE TABLE IF NOT EXISTS passworditem (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT,"
					+ " parentId INTEGER DEFAULT 0, categoryId INTEGER DEFAULT 0, name TEXT, iconName TEXT,"
					+ " orderId INTEGER DEFAULT 0)",
			// ItemAccessHelper
			"CREATE TABLE IF NOT EXISTS note (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, title TEXT,"
					+ " content TEXT, time TEXT, path TEXT)",
			// ChatStore
			"CREATE TABLE IF NOT EXISTS secretary (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId INTEGER,"
					+ " authorityId INTEGER, time TEXT, content TEXT, level INTEGER DEFAULT 0, readFlag INTEGER DEFAULT 0,"
					+ " type INTEGER DEFAULT 0, number TEXT, bubbleWidth INTEGER DEFAULT 0,"
					+ " bubbleHeight INTEGER DEFAULT 0, pre2 INTEGER DEFAULT 0)",
			// FriendRelationDao
			"CREATE TABLE IF NOT EXISTS friendrelation (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT,"
					+ " authorityId INTEGER, circleId INTEGER DEFAULT 0, otherId INTEGER DEFAULT 0,"
					+ " status INTEGER DEFAULT 0, readFlag INTEGER DEFAULT 0, data TEXT)",
			// MessageCacheTable
			"CREATE TABLE IF NOT EXISTS messagecache (_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " cachedAt INTEGER, msgId INTEGER, sessionId INTEGER, chatType INTEGER DEFAULT 0,"
					+ " targetId INTEGER DEFAULT 0, groupId INTEGER DEFAULT 0, sendFlags INTEGER DEFAULT 0,"
					+ " retryCount INTEGER DEFAULT 0, msgType INTEGER DEFAULT 0, msgSubType INTEGER DEFAULT 0,"
					+ " content BLOB, meta BLOB, extra BLOB)",
			// FileSaveStatus
			"CREATE TABLE IF NOT EXISTS filesavestatus (fileObjectId INTEGER PRIMARY KEY, status INTEGER DEFAULT 0)",
			// ChatRequestTable
			"CREATE TABLE IF NOT EXISTS chatrequest (jucoreMsgId INTEGER PRIMARY KEY, state INTEGER DEFAULT 0)",
			// ChatGroupMemberTable
			"CREATE TABLE IF NOT EXISTS chatgroupmember (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatGroupId INTEGER,"
					+ " userId INTEGER, kexinId INTEGER)",
			// InviteRecorder
			"CREATE TABLE IF NOT EXISTS invite (_id INTEGER PRIMARY KEY AUTOINCREMENT, publicUserId INTEGER,"
					+ " userId INTEGER, inviteId INTEGER, circleId INTEGER, authorityId INTEGER, time INTEGER)",
	};

	static String[] forName(String name) {
		return DatabaseHelper.CLOUD_DB.equals(name) ? CLOUD : DatabaseHelper.TASK_DB.equals(name) ? TASKS
				: DatabaseHelper.CONTENT_DB.equals(name) ? CONTENTS : MAIN;
	}

	static final String[] CLOUD = {
			// The message backup tables (MsgCloudDbTableOperation).
			"CREATE TABLE IF NOT EXISTS msg_bcl (BCL_I_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " BCL_T_LOCAL_PATH, BCL_T_CLOUD_PATH, BCL_L_SIZE, BCL_I_STATUS, BCL_I_OFFSET, BCL_T_VERSION,"
					+ " BCL_T_MODULE, BCL_I_DELETED DEFAULT 0, BCL_I_DOWNLOADED, BCL_T_METADATA, BCL_F_TIMESTAMP,"
					+ " BCL_T_UPLOADID, BCL_T_FIELD4)",
			"CREATE TABLE IF NOT EXISTS chatmember (_id INTEGER PRIMARY KEY AUTOINCREMENT, CHAT_field1,"
					+ " CHAT_field2, CHAT_field3, CHAT_field4, CHAT_field5, CHAT_field6, CHAT_field7, CHAT_field8,"
					+ " CHAT_field9, CHAT_field10, CHAT_field11, CHAT_field12, CHAT_field13, CHAT_field14,"
					+ " CHAT_field15, CHAT_field16, CHAT_field17, CHAT_field18, CHAT_field19)",
			// KeyUploader
			"CREATE TABLE IF NOT EXISTS keyshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, ownerId TEXT, peerId TEXT,"
					+ " encryptedKey BLOB, deviceId TEXT, time INTEGER)",
	};

	static final String[] TASKS = {
			// BackupTaskDao
			"CREATE TABLE IF NOT EXISTS BackupTaskList (_id INTEGER PRIMARY KEY AUTOINCREMENT, FIELD1,"
					+ " FIELD2, FIELD3, FIELD4, FIELD5, FIELD6, FIELD7, FIELD8, FIELD9, FIELD10)",
	};

	static final String[] CONTENTS = {
			// BackupContentDao
			"CREATE TABLE IF NOT EXISTS BackupContentList (_id INTEGER PRIMARY KEY AUTOINCREMENT, FIELD1,"
					+ " FIELD2, FIELD3, FIELD4, FIELD5, FIELD6, FIELD7, FIELD8, FIELD9, FIELD10, FIELD11, FIELD12,"
					+ " FIELD13, FIELD14, FIELD15, FIELD16)",
	};
}
