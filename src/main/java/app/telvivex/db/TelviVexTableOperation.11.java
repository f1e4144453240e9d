package app.telvivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.core.AppState;
import app.telvivex.parcel.DefaultValueHolder;
import app.util.Logger;
import app.util.StringUtil;
import ws.cysano.im.telvivex.bean.PhoneBean;

public class TelviVexTableOperation {
	
	/**
	 * The lookup key depends on payWay: 1 matches by tradeNo, while 2 and 5 match by productId and
	 * paymentId. Any other payWay returns null without touching the database. Errors are logged
	 * and swallowed, so null also stands for a failed query.
	 */
	public static final String queryPhoneNumberByTradeNo(String userId,
			long tradeNo, String productId, String paymentId, int payWay) {
		Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo===, tradeNo:" + tradeNo
				+ ", productId:" + productId + ", paymentId:" + paymentId + ", payWay:" + payWay);
		String phoneNumber = null;
		if (payWay == 1) {
			SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
			Cursor cursor = null;
			try {
				cursor = db.query(
								"tb_private_number",
								null,
								"tradeNo=?",
								new String[] { String.valueOf(tradeNo) }, null,
								null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// Only the first matching row is used. If the column is missing,
						// getColumnIndex gives -1 and the exception is caught below.
						phoneNumber = cursor.getString(
								cursor.getColumnIndex("phoneNumber"));
						Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo23, phoneNumber:"
								+ phoneNumber);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("TelviVexTableOperation", "queryPhoneNumberByTradeNo23, e:"
						+ e.getMessage());
			} finally {
				DatabaseUtil.closeDatabase(db, cursor);
			}

			// fall back to the trade number table
			if (StringUtil.isEmpty(phoneNumber)) {
				// The first handle was already closed in its finally block, so a fresh one is
				// opened here.
				SQLiteDatabase db2 = openWritableDatabase(AppState.getInstance().getContext());
				Cursor cursor2 = null;
				try {
					cursor2 = db2.query(
									"tb_private_tradeno",
									null,
									"tradeno=?",
									new String[] { String.valueOf(tradeNo) }, null,
									null, null);
					if (cursor2 != null) {
						if (cursor2.moveToFirst()) {
							phoneNumber = cursor2.getString(
									cursor2.getColumnIndex(
											"phone_number"));
							Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo23, phoneNumber:"
									+ phoneNumber);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("TelviVexTableOperation", "queryPhoneNumberByTradeNo23, e:"
							+ e.getMessage());
				} finally {
					DatabaseUtil.closeDatabase(db2, cursor2);
				}
			}
		} else if (payWay == 2 || payWay == 5) {
			SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
			Cursor cursor = null;
			try {
				cursor = db.query("tb_private_number", null,
						"productId=? and paymentId=?",
						new String[] { productId, paymentId }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						phoneNumber = cursor.getString(
								cursor.getColumnIndex("phoneNumber"));
						Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo21, phoneNumber:"
								+ phoneNumber);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("TelviVexTableOperation", "queryPhoneNumberByTradeNo21, e:"
						+ e.getMessage());
			} finally {
				DatabaseUtil.closeDatabase(db, cursor);
			}

			// fall back to the trade number table
			if (StringUtil.isEmpty(phoneNumber)) {
				SQLiteDatabase db2 = openWritableDatabase(AppState.getInstance().getContext());
				Cursor cursor2 = null;
				try {
					cursor2 = db2.query(
									"tb_private_tradeno",
									null,
									"productId=? and paymentId=?",
									new String[] { productId, paymentId }, null,
									null, null);
					if (cursor2 != null) {
						if (cursor2.moveToFirst()) {
							phoneNumber = cursor2.getString(
									cursor2.getColumnIndex(
											"phone_number"));
							Logger.info("TelviVexTableOperation", "queryPhoneNumberByTradeNo22, phoneNumber:"
									+ phoneNumber);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("TelviVexTableOperation", "queryPhoneNumberByTradeNo22, e:"
							+ e.getMessage());
				} finally {
					DatabaseUtil.closeDatabase(db2, cursor2);
				}
			}
		}

		return phoneNumber;
	}
	
	/**
	 * replace the stored notification results of the phone number with the given ones
	 * @param phoneNumber
	 * @param notificationList
	 * @return true if every entry was inserted
	 */
	public static final boolean saveNotificationList(String phoneNumber,
			ArrayList<DefaultValueHolder> notificationList) {
		
		// A null list returns false, but an empty list returns true, since 0 inserts equals size
		// 0.
		if (null == notificationList)
			return false;
		
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		db.beginTransaction();
		try {
			// Each entry deletes then reinserts its type, all in one transaction. If a type
			// appears twice, the last entry wins, yet both count as inserted.
			for (DefaultValueHolder default_value_holder : notificationList) {
				db.delete("tb_private_infonotification",
						"notification_type=? and phoneNumber=?",
						new String[] { String.valueOf(default_value_holder.value), phoneNumber });
				
				ContentValues values = new ContentValues();
				values.put("phoneNumber", phoneNumber);
				values.put("notification_type", default_value_holder.value);
				values.put("result", default_value_holder.defaultValue);
				long result_id = db.insert("tb_private_infonotification", null,
						values);
				if (result_id != -1) {
					count++;
				}
			}
			
			// Must be marked successful before returning, or endTransaction in finally rolls every
			// insert back.
			db.setTransactionSuccessful();
			return count == notificationList.size();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseUtil.closeDatabase(db, null);
		}
		return false;
	}
	
	public static final boolean deleteTradeNo(long tradeNo) {
		// -1 is treated as "no trade number" and never matched.
		if (tradeNo == -1) {
			return false;
		}
		
		long l = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		try {
			ContentValues values = new ContentValues();
			// This is a soft delete: the row stays and is only flagged, so queries by tradeno
			// still find it.
			values.put("is_delete", 1);
			l = db.update("tb_private_tradeno", values,
					"tradeno=?",
					new String[] {String.valueOf(tradeNo)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeDatabase(db, null);
		}
		Logger.info("TelviVexTableOperation", "deleteTradeNo, tradeNo:" + tradeNo + ", result: " + (l > 0));
		// True only when at least one row was flagged. A failed update also gives false.
		return l > 0 ? true : false;
	}

	/**
	 * 删除tb_private_number, tb_private_trialcall里相关数据
	 * 
	 * @param userId
	 * @param phoneNumber
	 * @return true: 删除成功
	 */
	public static final boolean deletePhoneNumber(String userId,
			String phoneNumber) {
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(phoneNumber)) {
			return false;
		}
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		db.beginTransaction();
		// Both deletes share one transaction, so after an exception neither applies and count is
		// reset to 0.
		try {
			// 删除号码记录
			count += db.delete("tb_private_number",
					"userId=? and phoneNumber=?",
					new String[] { userId,  phoneNumber });
			
			// 删除试拨记录
			count += db.delete("tb_private_trialcall",
					"userId=? and phoneNumber=?",
					new String[] { userId,  phoneNumber });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("TelviVexTableOperation", userId + ", deletePhoneNumber, e:"
					+ e.getMessage());
			count = 0;
		} finally {
			db.endTransaction();
			DatabaseUtil.closeDatabase(db, null);
		}

		Logger.info("TelviVexTableOperation", userId + ", deletePhoneNumber: " + phoneNumber
				+ ", count:" + count);
		// True if either table lost a row.
		return count > 0 ? true : false;
	}

	/**
	 * 删除试拨记录
	 */
	public static final boolean deleteTrialCalls(String userId) {
		if (StringUtil.isEmpty(userId)) {
			return false;
		}
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		// A single statement, so no explicit transaction. False means no rows matched or the
		// delete failed.
		try {
			// 删除试拨记录
			count += db.delete("tb_private_trialcall",
					"userId=?",
					new String[] { userId });
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeDatabase(db, null);
		}
		
		return count > 0 ? true : false;
	}
	
	public static final boolean deleteAllTrialCalls() {
		int count = 0;
		SQLiteDatabase db = openWritableDatabase(AppState.getInstance().getContext());
		try {
			// 删除试拨记录
			count += db.delete("tb_private_trialcall", null, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeDatabase(db, null);
		}
		
		return count > 0 ? true : false;
	}

	public static final SQLiteDatabase openWritableDatabase(Context context) {
		// The context is handed to DatabaseUtil before its helper is asked for a database.
		DatabaseUtil.setContext(context);
		return DatabaseUtil.dbHelper.getWritableDatabase();
	}
	
    public static ArrayList<PhoneBean> queryPhoneBeans(String userId,
            String countryRegionName, boolean qquery) {
        return queryPhoneNumbers(userId, countryRegionName, qquery, true);
    }
	
}
