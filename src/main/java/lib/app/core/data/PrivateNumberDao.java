package lib.app.core.data;

import java.util.ArrayList;
import java.util.Collection;

import app.telvivex.db.TelviVexTableOperation;

import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * The private numbers of the account, their plans and trade numbers, as the server reports them:
 * the same tables TelviVexTableOperation keeps (tb_private_number, tb_private_trialcall,
 * tb_private_tradeno), through its methods.
 */
public class PrivateNumberDao {

	public static boolean savePhoneItems(String userId, Collection<? extends PrivatePhoneItemOfMine> items,
			boolean hasPrimary, boolean gotIt) {
		return TelviVexTableOperation.savePhoneItems(userId, new ArrayList<PrivatePhoneItemOfMine>(items),
				hasPrimary, gotIt);
	}

	public static boolean insertCallPlans(String userId, Collection<Callplan> plans, boolean flag) {
		return TelviVexTableOperation.insertCallPlans(userId, plans, flag);
	}

	public static boolean updateAllPhoneStatus(String userId) {
		return TelviVexTableOperation.updateAllPhoneStatus(userId);
	}

	public static PhoneBean getFirstPhoneBean(String userId, String queryType) {
		return TelviVexTableOperation.getFirstPhoneBean(userId, queryType);
	}

	public static boolean hasTradeNo(String userId, String phoneNumber) {
		return TelviVexTableOperation.hasTradeNo(userId, phoneNumber);
	}

	public static PhoneBean updatePhoneNumber(String userId, PhoneBean phone) {
		return TelviVexTableOperation.updatePhoneNumber(userId, phone);
	}

	/** Deletes the trade number (the owner's, as the server numbers them). */
	public static boolean deleteTradeNo(String userId, long tradeNo) {
		return TelviVexTableOperation.deleteTradeNo(tradeNo);
	}

	public static boolean deleteTradeNumbers(String userId) {
		return TelviVexTableOperation.deleteTradeNumbers(userId);
	}
}
