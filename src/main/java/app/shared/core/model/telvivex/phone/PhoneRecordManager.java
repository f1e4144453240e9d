package app.shared.core.model.telvivex.phone;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppState;
import app.core.base.db.PhoneRecordTable;
import app.telvivex.DefaultPhoneDataProvider;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.record.PhoneRecord;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * The changes made on a private number's allowed (list 1) and blocked (list 2) numbers that are
 * not yet confirmed by the server, kept by the private number they belong to. A pending record of
 * type (change) 1 adds its number to the list, any other removes it.
 */
public class PhoneRecordManager {

	private final HashMap<String, HashMap<Integer, ArrayList<PhoneRecord>>> pending =
			new HashMap<String, HashMap<Integer, ArrayList<PhoneRecord>>>();
	private final HashMap<String, DefaultPhoneDataProvider> providers = new HashMap<String, DefaultPhoneDataProvider>();
	private final HashMap<String, Integer> statuses = new HashMap<String, Integer>();

	/** Keeps the change; an earlier change of the same number on the same list is replaced. */
	public synchronized void savePhoneRecord(int listType, PhoneRecord record) {
		if (record == null || record.ownerNumber == null) {
			return;
		}
		ArrayList<PhoneRecord> list = listOf(record.ownerNumber, listType, true);
		for (int i = 0; i < list.size(); i++) {
			PhoneRecord old = list.get(i);
			if (same(old.getFullNumber(), record.getFullNumber()) && same(old.getCountryCode(), record.getCountryCode())) {
				list.remove(i);
				break;
			}
		}
		list.add(record);
	}

	/** The pending changes of the private number's list (a copy, never null). */
	public synchronized ArrayList<PhoneRecord> queryPhoneRecords(int listType, String ownerNumber) {
		ArrayList<PhoneRecord> list = listOf(ownerNumber, listType, false);
		return list == null ? new ArrayList<PhoneRecord>() : new ArrayList<PhoneRecord>(list);
	}

	public ArrayList<PhoneRecord> getPhoneRecords(int listType, String ownerNumber) {
		return queryPhoneRecords(listType, ownerNumber);
	}

	/** Drops the private number's unsent changes. */
	public synchronized void clearPending(String ownerNumber) {
		pending.remove(ownerNumber);
	}

	/** The screen state (who may call) that edits the private number's lists. */
	public synchronized void setDataProvider(String ownerNumber, DefaultPhoneDataProvider provider) {
		providers.put(ownerNumber, provider);
	}

	/**
	 * Sends the private number's allowed list, stored entries merged with the pending changes,
	 * through its data provider.
	 */
	public void routePhoneNumber(String ownerNumber) {
		DefaultPhoneDataProvider provider;
		synchronized (this) {
			provider = providers.get(ownerNumber);
		}
		if (provider == null) {
			provider = new DefaultPhoneDataProvider();
		}
		PhoneBean bean = TelviVexTableOperation.getFirstPhoneBean(
				String.valueOf(AppState.getInstance().getUserId()), ownerNumber);
		if (bean == null) {
			return;
		}
		ArrayList<PhoneRecord> allowed = PhoneRecordTable.queryRecords(1, ownerNumber);
		for (PhoneRecord change : queryPhoneRecords(1, ownerNumber)) {
			boolean stored = false;
			for (int i = 0; i < allowed.size(); i++) {
				if (allowed.get(i).equals(change)) {
					stored = true;
					if (change.getType() != 1) {
						allowed.remove(i);
					}
					break;
				}
			}
			if (!stored && change.getType() == 1) {
				allowed.add(change);
			}
		}
		provider.submitNumberChanges(bean, allowed, PhoneRecordTable.queryRecords(2, ownerNumber), 1, true);
	}

	/** The server state of the private number's lists (1 being sent, 2 confirmed). */
	public synchronized void updateStatus(String ownerNumber, int status) {
		statuses.put(ownerNumber, status);
		HashMap<Integer, ArrayList<PhoneRecord>> lists = pending.get(ownerNumber);
		if (lists != null) {
			for (ArrayList<PhoneRecord> list : lists.values()) {
				for (PhoneRecord record : list) {
					record.setStatus(status);
				}
			}
		}
	}

	/** Forgets everything kept for the private number. */
	public synchronized void removePhoneNumber(String ownerNumber) {
		pending.remove(ownerNumber);
		providers.remove(ownerNumber);
		statuses.remove(ownerNumber);
	}

	private ArrayList<PhoneRecord> listOf(String ownerNumber, int listType, boolean create) {
		HashMap<Integer, ArrayList<PhoneRecord>> lists = pending.get(ownerNumber);
		if (lists == null) {
			if (!create) {
				return null;
			}
			lists = new HashMap<Integer, ArrayList<PhoneRecord>>();
			pending.put(ownerNumber, lists);
		}
		ArrayList<PhoneRecord> list = lists.get(listType);
		if (list == null && create) {
			list = new ArrayList<PhoneRecord>();
			lists.put(listType, list);
		}
		return list;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
