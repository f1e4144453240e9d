package app.common.base.ui.contacts.dial;

import app.choose.list.ChooseItem.ContactItem;
import app.util.PhoneCallUtil;
import app.util.TelviVexUtils;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.contacts.private_number.DialToContact;

/**
 * A contact row tapped in the dialer (DialContactsAdapter): its number is called through one of
 * the user's private numbers, chosen as the other call screens choose it.
 */
public class DialItemClickListener {

	private static final String TAG = "DialToContact";

	public final DialToContact activity;

	public DialItemClickListener(DialToContact activity) {
		this.activity = activity;
	}

	public void onContactClick(ContactItem item) {
		if (item == null || item.contact == null || item.contact.numbers == null || item.contact.numbers.isEmpty()) {
			return;
		}
		String number = activity.formatNumber(item.contact.numbers.get(0).number);
		if (number.length() == 0) {
			return;
		}
		PhoneBean phoneBean = TelviVexUtils.selectPhoneToUse(activity, "query_min", 2, number, TAG);
		if (phoneBean != null) {
			PhoneCallUtil.dialTelviVex(phoneBean, activity, number);
		}
	}
}
