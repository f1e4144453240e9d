/*
 * Reads and writes notification preferences and decides whether a given contact's notification
 * should be shown. Global switches live in SettingPrefs: vibration, manual and timed
 * do-not-disturb, and the do-not-disturb time window. Per-contact settings come from friend and
 * group records or from the private-number notification table, chosen by an integer contact type.
 * needNotification combines the per-contact switch with the do-not-disturb state, and
 * getNotificationSetting gathers the tone, content and vibration details for the same contact
 * types.
 */
package app.settings;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.core.AppState;
import app.group.session.ChatGroup2;
import app.telvivex.db.FriendDbHelper;
import app.telvivex.db.GroupManager;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.SettingPrefs;
import app.telvivex.parcel.DefaultValueHolder;
import app.util.ActivityStateUtil;
import app.util.DateTextUtil;
import app.util.Logger;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.model.messages.ChatGroupMessage;

public class NotificationSettings {
	public Context context;
	
	/**
	 * Binds to the application-wide context held by AppState.
	 */
	public NotificationSettings() {
		context = AppState.getInstance().getContext();
	}

	public NotificationSettings(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Vibration counts as on when the preference was never set.
	 */
	public boolean isVibrateEnabled() {
		boolean toBeReturn = SettingPrefs.getBooleanDefaultTrue(
				"notification_settings_vibrate", context);
		return toBeReturn;
	}

	/*
	 * 保存屏蔽模式设置的时间段 
	 */
	public void setWuraoTimeRange(String startTime, String endTime) {
		//保存开始时间
		SettingPrefs.putString2("notification_settings_wurao_starttime", startTime, context);
		//保存结束时间
		SettingPrefs.putString2("notification_settings_wurao_endtime", endTime, context);
	}
	
	/*
	 * 设定屏蔽模式是手动屏蔽还是定时屏蔽 
	 * 0:手动屏蔽  1:定时屏蔽
	 */
	public void setWuraoNotification(int mode, boolean open) {
		// The two do-not-disturb modes exclude each other: turning one on switches the other off,
		// while turning one off leaves the other unchanged. Modes other than 0 and 1 are ignored.
		if (mode == 0) {
			//打开手动屏蔽
			SettingPrefs.putBoolean2("notification_settings_manualwurao_notification", open, context);
			//手动屏蔽的时候自动关闭定时屏蔽
			if (open) {
				SettingPrefs.putBoolean2("notification_settings_timerwurao_notification", false, context);
			}
		} else if (mode == 1) {
			//打开定时屏蔽
			SettingPrefs.putBoolean2("notification_settings_timerwurao_notification", open, context);
			//定时屏蔽的时候自动关闭手动屏蔽
			if (open) {
				SettingPrefs.putBoolean2("notification_settings_manualwurao_notification", false, context);
			}
		}
	}
	
	/*
	 * 获取个人通知设置是否开启
	 */
	public boolean needNotification(String pn, int contactType){
		// The per-contact switch stays 0 when the contact or its setting row is missing. For types
		// 2 to 5, pn must be numeric or parseLong throws NumberFormatException. For types 7 to 9,
		// a stored value that is not an integer makes parseInt throw.
		int tempOn = 0;

		// 2/3/5:好友  4:群组  7/8/9:私人号码
		if (contactType == 2) {
			Friend friend = FriendDbHelper
					.queryFriend(Long.parseLong(pn), context);
			if (friend != null) {
				tempOn = friend.msgOn;
			}
		} else if(contactType == 3 || 
				contactType == 5) {
			Friend friend = FriendDbHelper
					.queryFriend(Long.parseLong(pn), context);
			if (friend != null) {
				tempOn = friend.incomeCallOn;
			}
		} else if (contactType == 4) {
			ChatGroup2 chatGroupContact = GroupManager.queryGroupContact(
					Long.parseLong(pn), context);
			if (chatGroupContact != null) {
				tempOn = chatGroupContact.alertMessage;
			}
		} else if (contactType == 7) {
			DefaultValueHolder valueHolder = TelviVexTableOperation
					.getNotificationSetting(pn, "cm:private_sms");
			if (valueHolder != null) {
				tempOn = Integer.parseInt(valueHolder.defaultValue);
			}
		} else if (contactType == 8 ||
				contactType == 9) {
			DefaultValueHolder valueHolder = TelviVexTableOperation
					.getNotificationSetting(pn, "cm:private_phone");
			if (valueHolder != null) {
				tempOn = Integer.parseInt(valueHolder.defaultValue);
			}
		}

		// A switch value of 0 defers to the global do-not-disturb state, 1 always notifies, and
		// any other value blocks.
		if (tempOn == 0) {
			if (SettingPrefs
					.getBoolean2(
							"notification_settings_manualwurao_notification",
							context)) {
				Logger.info("NotificationUtil",
						"needNotification manual wurao is on");
				return false;
			}
			
			if (!SettingPrefs
					.getBoolean2(
							"notification_settings_timerwurao_notification",
							context)) {
				return true;
			}

			// Hour and minute are not zero-padded, as in "9:5". isTimeAtOrAfter parses the parts
			// as numbers, so the comparison still works.
			Calendar c = Calendar.getInstance();
			String currentTime = c.get(Calendar.HOUR_OF_DAY) + ":"
					+ c.get(Calendar.MINUTE);

			String startTime = getWuraoStartTime();
			String endTime = getWuraoEndTime();

			// When end is at or after start, as in 13:00 to 15:00, the window is a single span.
			// Otherwise, as with the defaults 22:00 to 08:00, it wraps past midnight and is tested
			// as start..23:59 plus 00:00..end. Both bounds are inclusive, so at exactly 08:00
			// notifications are still held back.
			boolean isOverOneDay = isTimeAtOrAfter(endTime, startTime);
			if (isOverOneDay) {
				if (isTimeAtOrAfter(currentTime, startTime)
						&& isTimeAtOrAfter(endTime, currentTime)) {
					Logger.info("NotificationUtil",
							"needNotification timer wurao is on");
					return false;
				}
			} else {
				if (isTimeAtOrAfter(currentTime, startTime)
						&& isTimeAtOrAfter("23:59", currentTime)) {
					Logger.info("NotificationUtil",
							"needNotification timer wurao is on");
					return false;
				}

				if (isTimeAtOrAfter(currentTime, "00:00")
						&& isTimeAtOrAfter(endTime, currentTime)) {
					Logger.info("NotificationUtil",
							"needNotification timer wurao is on");
					return false;
				}
			}

			// Timed mode is on, but the current time lies outside the window.
			return true;
		} else if (tempOn == 1) {
			return true;
		} else {
			Logger.info("NotificationUtil",
					"needNotification personal notification is off");
			return false;
		}
	}
	
	/*
	 * 获取屏蔽模式生效开始时间
	 */
	public String getWuraoStartTime() {
		String startTimeStr = SettingPrefs
				.getString2(
						"notification_settings_wurao_starttime",
						context);
		
		if (DateTextUtil.isEmpty(startTimeStr)) {
			SettingPrefs
					.putString2(
							"notification_settings_wurao_starttime",
							"22:00", context);
			startTimeStr = "22:00";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			sdf.parse(startTimeStr);
		} catch (ParseException e) {
			SettingPrefs
					.putString2(
							"notification_settings_wurao_starttime",
							"22:00", context);
			startTimeStr = "22:00";
		}

		return startTimeStr;
	}
	
	/*
	 * 获取屏蔽模式生效结束时间
	 */
	public String getWuraoEndTime() {
		String endTimeStr = SettingPrefs
				.getString2(
						"notification_settings_wurao_endtime",
						context);
		
		if (DateTextUtil.isEmpty(endTimeStr)) {
			SettingPrefs
					.putString2(
							"notification_settings_wurao_endtime",
							"08:00", context);
			endTimeStr = "08:00";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			sdf.parse(endTimeStr);
		} catch (ParseException e) {
			SettingPrefs
					.putString2(
							"notification_settings_wurao_endtime",
							"08:00", context);
			endTimeStr = "08:00";
		}

		return endTimeStr;
	}
	
	/**
	 * Returns true when the first time is at or after the second. Each "H:M" string becomes
	 * fractional hours, so "22:30" is 22.5, and the difference is tested against zero. A string
	 * without a colon, or with non-numeric parts, logs the exception and returns false.
	 */
	public static boolean isTimeAtOrAfter(String updateTimeStr,
			String currentTimeStr) {
		double timeSub = 0;
		try {
			String[] updateTimeArray = updateTimeStr.split(":");
			String[] currentTimeArray = currentTimeStr.split(":");

			double updateTime = Double.parseDouble(updateTimeArray[0])
					+ Double.parseDouble(updateTimeArray[1]) / 60;

			double currentTime = Double.parseDouble(currentTimeArray[0])
					+ Double.parseDouble(currentTimeArray[1]) / 60;

			timeSub = updateTime - currentTime;
		} catch (Exception e) {
			Logger.info("NotificationUtil",
					"compareTime exception : " + e.toString());
			return false;
		}

		if (timeSub >= 0.0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 保存单个通知设置
	 * @param settingKey
	 * @param settingValue
	 * @param settingDefaultValue
	 * @return
	 */
	public boolean saveSingleSetting(String settingKey, String settingValue, String settingDefaultValue) {
		// Stores one key/value pair as a single-entry list under settingKey and returns whatever
		// saveNotificationList reports.
		ArrayList<DefaultValueHolder> list = new ArrayList<DefaultValueHolder>();
		DefaultValueHolder holder = new DefaultValueHolder();
		holder.value = settingValue;
		holder.defaultValue = settingDefaultValue;
		list.add(holder);
		
		return TelviVexTableOperation.saveNotificationList(settingKey, list);
	}
	/**
	 * 获取群组消息对应的通知设置
	 * @param contactType
	 * @param privateNum
	 * @param groupGid
	 * @return
	 */
	public NotifySetting getGroupNotificationSetting(ChatGroupMessage message, int contactType, String privateNum, String groupGid) {
		// Maps a group message's contact type to a lookup. Type 0 uses the chatter name as a
		// friend (type 2), 1 to 3 use the group id (type 4), and 10 uses the private number (type
		// 7); any other type returns null. The lookup runs through a new instance bound to the
		// application context, not this instance's context.
		NotifySetting setting = null;
		NotificationSettings settings = new NotificationSettings();
		if (contactType == 0) {
			setting = settings.getNotificationSetting(message.chatterName, 2);
		}else if (1 == contactType
			|| 2 == contactType
			|| 3 == contactType) {
			
			setting = settings.getNotificationSetting(groupGid, 4);
		}else if (10 == contactType) {
			setting = settings.getNotificationSetting(privateNum, 7);
		}
		return setting;
	}
	/**
	 * 获取通知详情
	 * @param contactId
	 * @param type
	 * @return
	 */
	public NotifySetting getNotificationSetting(String contactId, int type) {
		// Returns null for unknown types and for friends or groups that are not found. For types 7
		// to 9, a setting is returned whenever the row query returns a list, built from the
		// contact's stored rows.
		NotifySetting setting = null;
		if (type == 2
				|| type == 3
				|| type == 5) {
			Friend friend = FriendDbHelper.queryFriend(Long.parseLong(contactId),
					context);
			if (friend != null) {
				setting = friend.getNotification();
				setting.vibrate = isVibrateEnabled();
			}
		} else if (type == 4) {
			ChatGroup2 group = GroupManager.queryGroupContact(
					Long.parseLong(contactId), context);
			if (group != null) {
				setting = group.buildNotificationData();
				setting.vibrate = isVibrateEnabled();
			}
		} else if (type == 7
				|| type == 8
				|| type == 9) {
			ArrayList<DefaultValueHolder> vHolders = TelviVexTableOperation
					.queryNotificationSettings(contactId);
			
			setting = new NotifySetting();
			
			// Rows apply in list order, so a choice row of "0" clears the sms, call or missed-call
			// content only if its content row came earlier.
			for (DefaultValueHolder vHolder : vHolders) {
				if (vHolder.value.equals("cm:private_sms_content")) {
					setting.smsContent = vHolder.defaultValue;
				}else if(vHolder.value.equals("cm:private_phone_sms_choice")) {
					if(vHolder.defaultValue != null && vHolder.defaultValue.equals("0")) {
						setting.smsContent = null;
					}
				}
				else if (vHolder.value.equals("cm:private_sms_voice")) {
					// In the foreground, sound is forced to 0 when the in-app one-to-one sound
					// preference is off or the row's value is "0". In the background, the row
					// value is used directly.
					if (ActivityStateUtil.isAppForeground(context)){
						if(SettingPrefs
								.getBooleanDefaultTrue(
										"notification_settings_in_app_onetoone_sound",
										context) == false || vHolder.defaultValue.equals("0")) {
							setting.smsSound = Integer.parseInt("0");
						}else {
							setting.smsSound = Integer.parseInt(vHolder.defaultValue);
						}
					} else {
						setting.smsSound = Integer.parseInt(vHolder.defaultValue);
					}
				} else if (vHolder.value.equals("cm:private_phone_call")) {
					setting.callContent = vHolder.defaultValue;
				}else if(vHolder.value.equals("cm:private_phone_call_choice")) {
					if(vHolder.defaultValue != null) {
						if(vHolder.defaultValue.equals("0")) {
							setting.callContent = null;
						}
					}
				}else if(vHolder.value.equals("private_phone_missed_call")) {
					setting.missedCallContent = vHolder.defaultValue;
				}else if(vHolder.value.equals("cm:private_phone_missed_call_choice")) {
					if(vHolder.defaultValue != null) {
						if(vHolder.defaultValue.equals("0")) {
							setting.missedCallContent = null;
						}
					}
				}else if (vHolder.value.equals("cm:private_phone_ring")) {
					setting.callRing = vHolder.defaultValue;
				}
			}
			
			setting.vibrate = isVibrateEnabled();
		} else if (type == 6) {
			setting = new NotifySetting();
			setting.vibrate = isVibrateEnabled();
		}

		return setting;
	}
	/**
	 * 获取每个通知选项的设置
	 * @param contactId
	 * @param tag
	 * @return
	 */
	public String getSettingValue(String contactId, String tag) {
		ArrayList<DefaultValueHolder> vHolders = TelviVexTableOperation.queryNotificationSettings(contactId);
		for(DefaultValueHolder vHolder:vHolders) {
			if(vHolder.value.equals(tag)) {
				return vHolder.defaultValue;
			}
		}
		
		return null;
	}
	/**
	 * 设置阅读回执，type只可以是对个人1v1和群聊组消息
	 * @param contactId
	 * @param type
	 * @param alert
	 */
	public void setReadAlert(String contactId, int type, int alert) {
		// The contact must already exist, because the queried friend (type 2) or group (type 4) is
		// updated in place and saved back. Other types are ignored.
		if(type == 2) {
			Friend friend = FriendDbHelper.queryFriend(Long.parseLong(contactId), context);
			friend.sendReadAlert = alert;
			FriendDbHelper.updateFriend(contactId, friend, context);
		}else if(type == 4) {
			ChatGroup2 group = GroupManager.queryGroupContact(Long.parseLong(contactId), context);
			group.sendReadAlert = alert;
			GroupManager.saveGroupContact(contactId, context, group);
		}
	}
	/**
	 * 设置通知开关，type是1v1和群聊类别，msgOn是对应的开关状态
	 * @param contactId
	 * @param type
	 * @param msgOn
	 */
	public void setMsgOn(String contactId, int type, int msgOn) {
		// Type 2 sets the friend's message switch, type 3 the friend's incoming-call switch, and
		// type 4 the group's alert switch. These are the values needNotification reads back.
		if(type == 2) {
			Friend friend = FriendDbHelper.queryFriend(Long.parseLong(contactId), context);
			friend.msgOn = msgOn;
			FriendDbHelper.updateFriend(contactId, friend, context);
		}else if (type == 3) {
			Friend friend = FriendDbHelper.queryFriend(Long.parseLong(contactId), context);
			friend.incomeCallOn = msgOn;
			FriendDbHelper.updateFriend(contactId, friend, context);
		}
		else if(type == 4) {
			ChatGroup2 group = GroupManager.queryGroupContact(Long.parseLong(contactId), context);
			group.alertMessage = msgOn;
			GroupManager.saveGroupContact(contactId, context, group);
		}
	}
	/**
	 * 设置铃声和自定义标志
	 * @param contactId
	 * @param alert
	 * @param choice
	 * @param type
	 */
	public void setAlertSetting(String contactId, String alert, int choice, int type) {
		// Stores a tone name and its choice flag in the field pair for the type: friend message
		// (2), incoming call (3), missed call (5) or group tone (4).
		if(type == 2) {
			Friend friend = FriendDbHelper.queryFriend(Long.parseLong(contactId), context);
			friend.msgAlert = alert;
			friend.msgChoice = choice;
			FriendDbHelper.updateFriend(contactId, friend, context);
		}
		else if(type == 3) {
			Friend friend = FriendDbHelper.queryFriend(Long.parseLong(contactId), context);
			friend.incomeCall = alert;
			friend.incomeChoice = choice;
			FriendDbHelper.updateFriend(contactId, friend, context);
		}
		else if(type == 5) {
			Friend friend = FriendDbHelper.queryFriend(Long.parseLong(contactId), context);
			friend.missedCall = alert;
			friend.missedChoice = choice;
			FriendDbHelper.updateFriend(contactId, friend, context);
		}
		else if(type == 4) {
			ChatGroup2 group = GroupManager.queryGroupContact(Long.parseLong(contactId), context);
			group.toneName = alert;
			group.customToneFlag = choice;
			GroupManager.saveGroupContact(contactId, context, group);
		}
	}
}
