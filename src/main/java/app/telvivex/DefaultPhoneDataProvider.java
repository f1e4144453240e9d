package app.telvivex;

import android.app.Activity;

import java.util.ArrayList;

import app.core.base.db.PhoneRecordTable;
import app.telvivex.db.PhoneRecordDao;
import app.telvivex.record.PhoneRecord;
import app.util.DateTextUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * Sends a private number's settings (forwarding, voicemail, greeting, who may call it) to the
 * server; the answer comes back as SET_PRIVATE_NUMBER_PARAM. On the "who may call" screen it also
 * holds the chosen mode: anyone, or only the numbers of the allowed list.
 */
public class DefaultPhoneDataProvider implements PhoneNumberListener {

	/** The command tag of a list change; the list screens wait for its answer. */
	public static final int TAG_NUMBER_LIST = 8;
	/** The command tag of the other settings (the forward screen's receiver takes tag 3). */
	public static final int TAG_SETTINGS = 3;

	public Activity activity;
	public String phoneNumber;
	private boolean anyoneEnabled = true;
	private boolean selectNumberEnabled;

	public DefaultPhoneDataProvider() {
	}

	/** The mode of the private number: "selected numbers" when its allowed list is not empty. */
	public DefaultPhoneDataProvider(Activity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
		selectNumberEnabled = !PhoneRecordTable.queryRecords(1, phoneNumber).isEmpty();
		anyoneEnabled = !selectNumberEnabled;
	}

	public boolean isAnyoneEnabled() {
		return anyoneEnabled;
	}

	public void setAnyoneEnabled(boolean enabled) {
		anyoneEnabled = enabled;
	}

	public boolean isSelectNumberEnabled() {
		return selectNumberEnabled;
	}

	public void setSelectNumberEnabled(boolean enabled) {
		selectNumberEnabled = enabled;
	}

	/** Forwards calls of the number to forwardNumber. */
	@Override
	public boolean applyNumber(int forwardCountryCode, int forwardDestCode, String forwardNumber, PhoneBean data) {
		data.forwardCountryCode = forwardCountryCode;
		data.forwardDestCode = forwardDestCode;
		data.forwardNumber = forwardNumber;
		data.callForwardFlag = true;
		return send(data, TAG_SETTINGS);
	}

	/** The voicemail greeting: the default one, or the recorded voicemailId. */
	@Override
	public boolean applyNumberLabel(int defaultGreetings, String voicemailId, PhoneBean data) {
		data.defaultGreetings = defaultGreetings;
		data.voicemailId = voicemailId;
		return send(data, TAG_SETTINGS);
	}

	/** Voicemail on (1) or off (0). */
	@Override
	public boolean applyNumberById(int useVoicemail, PhoneBean data) {
		data.useVoicemail = useVoicemail;
		return send(data, TAG_SETTINGS);
	}

	/** Call forwarding on or off. */
	@Override
	public boolean setNumberEnabled(boolean callForward, PhoneBean data) {
		data.callForwardFlag = callForward;
		return send(data, TAG_SETTINGS);
	}

	/**
	 * Replaces the number's allowed (list 1) and blocked (list 2) numbers with the given ones and
	 * sends the change. The stored records get status 1 (sent) when an answer is awaited (mark),
	 * else 2.
	 */
	@Override
	public boolean submitNumberChanges(PhoneBean data, ArrayList<PhoneRecord> allowed, ArrayList<PhoneRecord> blocked,
			int sequenceNumber, boolean mark) {
		if (data == null) {
			return false;
		}
		int status = mark ? 1 : 2;
		replace(data.phoneNumber, 1, allowed, status);
		replace(data.phoneNumber, 2, blocked, status);
		return send(data, TAG_NUMBER_LIST);
	}

	public boolean apply(PhoneBean data, ArrayList<PhoneRecord> allowed, ArrayList<PhoneRecord> blocked,
			int sequenceNumber, boolean mark) {
		return submitNumberChanges(data, allowed, blocked, sequenceNumber, mark);
	}

	public boolean savePhoneNumbers(PhoneBean data, ArrayList<PhoneRecord> allowed, ArrayList<PhoneRecord> blocked,
			int sequenceNumber, boolean mark) {
		return submitNumberChanges(data, allowed, blocked, sequenceNumber, mark);
	}

	private static void replace(String ownerNumber, int listType, ArrayList<PhoneRecord> records, int status) {
		if (records == null) {
			return;
		}
		ArrayList<PhoneRecord> wanted = new ArrayList<PhoneRecord>(records);
		for (PhoneRecord stored : PhoneRecordTable.queryRecords(listType, ownerNumber)) {
			PhoneRecordDao.deleteRecord(stored.id);
		}
		for (PhoneRecord record : wanted) {
			PhoneRecord copy = new PhoneRecord(record);
			copy.ownerNumber = ownerNumber;
			copy.type = listType;
			copy.status = status;
			PhoneRecordDao.insertRecord(copy);
		}
	}

	private static boolean send(PhoneBean data, int commandTag) {
		if (data == null) {
			return false;
		}
		String name = DateTextUtil.isEmpty(data.displayName) ? data.phoneNumber : data.displayName;
		TelviVexUtils.updateTelviVexSetting(data, name, commandTag, commandTag);
		return true;
	}
}
