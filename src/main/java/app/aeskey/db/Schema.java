package app.aeskey.db;

/**
 * The tables of the app's databases, as the table classes' queries, ContentValues and cursor
 * reads name them: MAIN in kexin.db, CLOUD in MSGCloud.db, TASKS in BTL_2015.db, CONTENTS in BCL.db.
 * Each column has the type of what the code stores in it: the queries bind their arguments as
 * text ("1"), which finds a stored 1 only in a column of INTEGER affinity.
 */
final class Schema {

	private Schema() {
	}

	static final String[] MAIN = {
			// The tables the first part's table classes use (AlbumDataTableOperation, CallLogDao,
			// TelviVexTableOperation and the others).
			"CREATE TABLE IF NOT EXISTS albumdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, aId INTEGER, albumType INTEGER,"
					+ " authorityId INTEGER, backupState INTEGER, deleteTimeFlag INTEGER, field1 INTEGER, field2 INTEGER,"
					+ " field3 TEXT, field4 TEXT, imageUrl TEXT, msgId INTEGER, receiveTime TEXT, sendOtherFlag INTEGER,"
					+ " videoFlag INTEGER, videoTime TEXT, videoUrl TEXT)",
			"CREATE TABLE IF NOT EXISTS calllog (id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " callDate TEXT, callTime TEXT, callType INTEGER, contactId INTEGER, hasRead INTEGER,"
					+ " isMissedCall INTEGER, isVoipCall INTEGER, kId INTEGER, phoneNumber TEXT)",
			"CREATE TABLE IF NOT EXISTS purchase (_id INTEGER PRIMARY KEY AUTOINCREMENT, check_state INTEGER,"
					+ " pay_id TEXT, product_id TEXT, ticket TEXT, time INTEGER, transactionId TEXT, payload TEXT,"
					+ " check_time INTEGER, extra TEXT, pay_type TEXT, friend_id TEXT, signature TEXT, signed_data TEXT)",
			"CREATE TABLE IF NOT EXISTS circlemember (id INTEGER PRIMARY KEY AUTOINCREMENT, cId INTEGER, kId INTEGER,"
					+ " data1 INTEGER, data2 TEXT, data3 INTEGER)",
			"CREATE TABLE IF NOT EXISTS FriendControlMsg (id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " userId INTEGER, msgType INTEGER, msgSubType INTEGER, mateData BLOB, isReceive INTEGER, data1 INTEGER)",
			"CREATE TABLE IF NOT EXISTS lockscreen (_id INTEGER PRIMARY KEY AUTOINCREMENT, imageName TEXT,"
					+ " imagePath TEXT, imageType INTEGER, resId INTEGER)",
			"CREATE TABLE IF NOT EXISTS friendDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, kId INTEGER, aboutMe TEXT,"
					+ " birthday TEXT, city TEXT, company TEXT, countryId INTEGER, countryName TEXT, email TEXT,"
					+ " gender INTEGER, state TEXT, data1 TEXT)",
			"CREATE TABLE IF NOT EXISTS chatpersonalset (_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " bgimagePath TEXT, bgimageid INTEGER, fontsize INTEGER)",
			"CREATE TABLE IF NOT EXISTS appLock (id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT, appName TEXT,"
					+ " imgPath TEXT, resId INTEGER, imageType INTEGER, isLockOn INTEGER, showPwdInput INTEGER,"
					+ " authorityId INTEGER)",
			"CREATE TABLE IF NOT EXISTS successloginlogs (id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " loginTime TEXT, location TEXT, isMainPassword INTEGER, userFaceImage TEXT, dataSend INTEGER,"
					+ " dataReceive INTEGER, messageSendNum INTEGER, photoSendNum INTEGER, photoReceiveNum INTEGER,"
					+ " phoneCallTime REAL)",
			"CREATE TABLE IF NOT EXISTS failedloginlogs (id INTEGER PRIMARY KEY AUTOINCREMENT, loginTime TEXT,"
					+ " location TEXT, failedPassword TEXT, userFaceImage TEXT, data1 TEXT)",
			"CREATE TABLE IF NOT EXISTS setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT,"
					+ " time INTEGER, nowTime INTEGER, timeMark INTEGER)",
			"CREATE TABLE IF NOT EXISTS matchedfriend (id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " kexinId INTEGER, foundUserId INTEGER, localId INTEGER, isHidden INTEGER, matchedPhoneNumber TEXT,"
					+ " matchedEmail TEXT, contactName TEXT)",
			"CREATE TABLE IF NOT EXISTS transferTask (_id INTEGER PRIMARY KEY AUTOINCREMENT, authorityId INTEGER,"
					+ " msgId INTEGER, type TEXT, taskBytes BLOB, data1 INTEGER)",
			"CREATE TABLE IF NOT EXISTS tb_private_number (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
					+ " phoneNumber TEXT, displayName TEXT, countryCode INTEGER, areaCode INTEGER, status INTEGER,"
					+ " primaryFlag INTEGER, silentFlag INTEGER, suspendFlag INTEGER, readFlag INTEGER, payType INTEGER,"
					+ " payWay INTEGER, payTime INTEGER, gainTime INTEGER, getNumberTime INTEGER, expireTime INTEGER,"
					+ " rewardTime INTEGER, productId TEXT, planId INTEGER, planName TEXT, paymentId TEXT, couponId TEXT,"
					+ " tradeNo INTEGER, callForwardFlag INTEGER, forwardNumber TEXT, forwardCountryCode INTEGER,"
					+ " forwardDestCode INTEGER, defaultGreetings INTEGER, useVoicemail INTEGER, voicemailId TEXT,"
					+ " voicemailStatus INTEGER, voicemailExpireTime INTEGER, autoSMSReply INTEGER, autoSMSContent TEXT,"
					+ " provision INTEGER, endTime INTEGER, maxTotalMinutes INTEGER, maxTotalTexts INTEGER,"
					+ " usedMinutesIn INTEGER, usedMinutesOut INTEGER, usedTextsIn INTEGER, usedTextsOut INTEGER,"
					+ " data1 INTEGER, data2 TEXT, data3 TEXT, data4 TEXT, data5 INTEGER, data6 TEXT)",
			"CREATE TABLE IF NOT EXISTS tb_private_trialcall (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
					+ " phoneNumber TEXT, productId TEXT, planId INTEGER, planName TEXT, planType INTEGER, startTime INTEGER,"
					+ " endTime INTEGER, expiration INTEGER, callScope TEXT, textScope TEXT, maxTotalMinutes INTEGER,"
					+ " maxTotalTexts INTEGER, usedMinutesIn INTEGER, usedMinutesOut INTEGER, usedTextsIn INTEGER,"
					+ " usedTextsOut INTEGER, giftFlag INTEGER, giftSender INTEGER, callType INTEGER)",
			"CREATE TABLE IF NOT EXISTS tb_private_tradeno (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
					+ " phone_number TEXT, phoneNumber TEXT, tradeno INTEGER, productId TEXT, paymentId TEXT,"
					+ " is_delete INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS tb_private_infonotification (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " phoneNumber TEXT, notification_type TEXT, result TEXT)",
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
					+ " incomeCallOn INTEGER DEFAULT 0, msgRingOn INTEGER DEFAULT 1, incomeRing TEXT,"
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
					+ " nameMainKey TEXT, nameIv TEXT, size INTEGER DEFAULT 0, bytes INTEGER DEFAULT 0,"
					+ " state INTEGER DEFAULT 0, mode TEXT)",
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
					+ " BCL_T_LOCAL_PATH TEXT, BCL_T_CLOUD_PATH TEXT, BCL_L_SIZE INTEGER, BCL_I_STATUS INTEGER,"
					+ " BCL_I_OFFSET INTEGER, BCL_T_VERSION TEXT, BCL_T_MODULE TEXT, BCL_I_DELETED INTEGER DEFAULT 0,"
					+ " BCL_I_DOWNLOADED INTEGER, BCL_T_METADATA TEXT, BCL_F_TIMESTAMP REAL, BCL_T_UPLOADID TEXT,"
					+ " BCL_T_FIELD4 TEXT)",
			"CREATE TABLE IF NOT EXISTS chatmember (_id INTEGER PRIMARY KEY AUTOINCREMENT, CHAT_field1 INTEGER,"
					+ " CHAT_field2 TEXT, CHAT_field3 TEXT, CHAT_field4 TEXT, CHAT_field5 INTEGER, CHAT_field6 INTEGER,"
					+ " CHAT_field7 TEXT, CHAT_field8 TEXT, CHAT_field9 INTEGER, CHAT_field10 INTEGER, CHAT_field11 INTEGER,"
					+ " CHAT_field12 INTEGER, CHAT_field13 TEXT, CHAT_field14 TEXT, CHAT_field15 TEXT, CHAT_field16 TEXT,"
					+ " CHAT_field17 TEXT, CHAT_field18 TEXT, CHAT_field19 TEXT)",
			// KeyUploader
			"CREATE TABLE IF NOT EXISTS keyshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, ownerId TEXT, peerId TEXT,"
					+ " encryptedKey BLOB, deviceId TEXT, time INTEGER)",
	};

	static final String[] TASKS = {
			// BackupTaskDao
			"CREATE TABLE IF NOT EXISTS BackupTaskList (_id INTEGER PRIMARY KEY AUTOINCREMENT, FIELD1 INTEGER,"
					+ " FIELD2 TEXT, FIELD3 TEXT, FIELD4 TEXT, FIELD5 INTEGER, FIELD6 INTEGER, FIELD7 REAL, FIELD8 REAL,"
					+ " FIELD9 INTEGER, FIELD10 TEXT)",
	};

	static final String[] CONTENTS = {
			// BackupContentDao
			"CREATE TABLE IF NOT EXISTS BackupContentList (_id INTEGER PRIMARY KEY AUTOINCREMENT, FIELD1 INTEGER,"
					+ " FIELD2 TEXT, FIELD3 TEXT, FIELD4 INTEGER, FIELD5 INTEGER, FIELD6 INTEGER, FIELD7 TEXT,"
					+ " FIELD8 INTEGER, FIELD9 INTEGER, FIELD10 INTEGER, FIELD11 INTEGER, FIELD12 TEXT, FIELD13 REAL,"
					+ " FIELD14 TEXT, FIELD15 TEXT, FIELD16 TEXT)",
	};
}
