package app.telvivex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.util.Logger;

import sms.model.BriveToGateway;
import sms.model.SmsPlan;
import ws.cysano.im.model.messages.ChatGroup;

/**
 * What the app keeps to send SMS from its private numbers: the session a gateway belongs to, and
 * per private number the expiry reminders (table numberalarm, schema in app.aeskey.db.Schema:
 * briveToPreviousAlarmTime, the last reminder, -1 for no more; data1, the last system alarm).
 */
public class GatewayRequester {

	public static final String TABLE = "numberalarm";
	private static final String TAG = "GatewayRequester";

	private static SQLiteDatabase db() {
		return DatabaseUtil.getHelper(null).getWritableDatabase();
	}

	/** Fills the gateway with the private-number session (type 10) of the two numbers, if any. */
	public static void requestGateway(String targetNumber, BriveToGateway gateway, String myNumber) {
		ChatGroup group = ChatGroupDao.findGroupByOwner(null, parse(targetNumber), myNumber, 10,
				AppState.getInstance().getUserId());
		if (group != null) {
			gateway.groupId = group.id;
			gateway.authorityId = group.authorityId;
			gateway.targetPhone = targetNumber;
			gateway.myPhone = myNumber;
		}
	}

	/** Fills the gateway with the first private-number session with the number, if any. */
	public static void refreshGateway(String targetNumber, BriveToGateway gateway) {
		for (ChatGroup group : ChatGroupDao.getGroupsByPeer(null, AppState.getInstance().getUserId(), targetNumber)) {
			if (group.groupType == 10) {
				gateway.groupId = group.id;
				gateway.authorityId = group.authorityId;
				gateway.targetPhone = targetNumber;
				gateway.myPhone = group.groupOwnerId;
				return;
			}
		}
	}

	private static long parse(String number) {
		try {
			return Long.parseLong(number);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Keeps a reminder setting (column) of the private number. */
	public static void saveAlarmSetting(String column, String value, String phoneNumber) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		try {
			SQLiteDatabase db = db();
			if (db.update(TABLE, v, "phoneNumber = ?", new String[]{phoneNumber}) == 0) {
				v.put("phoneNumber", phoneNumber);
				db.insert(TABLE, null, v);
			}
		} catch (Exception e) {
			Logger.error(TAG, "saveAlarmSetting: " + e.getMessage());
		}
	}

	public static void recordEvent(String column, String value, String phoneNumber) {
		saveAlarmSetting(column, value, phoneNumber);
	}

	/**
	 * A plan per private number of the account: planId the number, expireTime its last reminder
	 * (0 when none), startTime its last system alarm.
	 */
	public static ArrayList<SmsPlan> getSmsPlans() {
		ArrayList<SmsPlan> plans = new ArrayList<SmsPlan>();
		List<String> numbers = TelviVexTableOperation.queryAllPhoneNumbers();
		for (String number : numbers) {
			SmsPlan plan = read("phoneNumber = ?", number);
			if (plan == null) {
				plan = new SmsPlan();
				plan.planId = number;
			}
			plans.add(plan);
		}
		return plans;
	}

	/** The reminders of the number with this id, or null. */
	public static SmsPlan getPlanById(int id) {
		return read("_id = ?", String.valueOf(id));
	}

	private static SmsPlan read(String where, String arg) {
		Cursor c = null;
		try {
			c = db().query(TABLE, null, where, new String[]{arg}, null, null, null);
			if (!c.moveToFirst()) {
				return null;
			}
			SmsPlan plan = new SmsPlan();
			plan.planId = c.getString(c.getColumnIndex("phoneNumber"));
			plan.expireTime = toLong(c.getString(c.getColumnIndex("briveToPreviousAlarmTime")));
			plan.startTime = toLong(c.getString(c.getColumnIndex("data1")));
			return plan;
		} catch (Exception e) {
			Logger.error(TAG, "read: " + e.getMessage());
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static long toLong(String value) {
		try {
			return value == null ? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
