package lib.app.core.db;

import java.util.ArrayList;
import java.util.List;

import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * The account's private numbers and their plans as the number screens read them: the tables
 * TelviVexTableOperation keeps (tb_private_number and the plan and trade number tables), through
 * its methods.
 */
public class PhoneNumberTable {

	/**
	 * Every number of the user (pattern 0 of TelviVexTableOperation.queryPhoneNumbers), then the
	 * gift plans received with no number yet (sortOrder 8), which the manager lists to be used.
	 */
	public static List<PhoneBean> getAllPhones(String userId) {
		List<PhoneBean> phones = TelviVexTableOperation.queryPhoneBeansByUser(userId);
		for (PhoneBean gift : TelviVexTableOperation.queryGiftCallPlanByGiftFlag(userId, 1)) {
			if (gift.phoneNumber.isEmpty()) {
				phones.add(gift);
			}
		}
		return phones;
	}

	/** The user's numbers in one state (the status column, PhoneBean.sortOrder; 1 is being paid for). */
	public static List<PhoneBean> getPhonesByState(String userId, int state) {
		List<PhoneBean> phones = new ArrayList<PhoneBean>();
		for (PhoneBean phone : getAllPhones(userId)) {
			if (phone.sortOrder == state) {
				phones.add(phone);
			}
		}
		return phones;
	}

	/**
	 * The user's numbers as the gift screens read them: status is the number's state (the status
	 * column, which the manager's beans hold in sortOrder), productId and planId its plan's (which
	 * they hold in planCode and status).
	 */
	public static List<PhoneBean> getPhoneList(String userId) {
		List<PhoneBean> phones = TelviVexTableOperation.queryPhoneBeans(userId);
		for (PhoneBean phone : phones) {
			phone.planId = phone.status;
			phone.status = phone.sortOrder;
			phone.productId = phone.planCode;
		}
		return phones;
	}

	public static List<PhoneBean> getActivePhoneList(String userId) {
		return TelviVexTableOperation.getActivePhoneList(userId);
	}

	public static PhoneBean getPhone(String userId, String phoneNumber) {
		return TelviVexTableOperation.getPhoneBean(userId, phoneNumber);
	}

	public static Callplan getCallplan(long planId) {
		return TelviVexTableOperation.getCallplan(planId);
	}

	/** Whether the user has a number in use (status 0, 1 or 2). */
	public static boolean hasNumber(String userId) {
		return TelviVexTableOperation.countActiveNumbers(userId) > 0;
	}

	public static boolean isPrettyNumber(String userId, String phoneNumber) {
		return TelviVexTableOperation.isPrettyNumber(userId, phoneNumber);
	}

	public static boolean deletePhone(String userId, String phoneNumber) {
		return TelviVexTableOperation.deletePhoneNumber(userId, phoneNumber);
	}

	/** Deletes the trade record of a number (PhoneBean.lastSyncTime holds its trade number). */
	public static boolean deleteRecord(long tradeNo) {
		return TelviVexTableOperation.deleteTradeNo(tradeNo);
	}
}
