package app.util;

import java.util.Comparator;

import ws.cysano.im.telvivex.bean.PhoneBean;

/**
 * Puts primary numbers first. Comparing o2 to o1 reverses Boolean's false-before-true order.
 */
public final class PrimaryFlagComparator implements Comparator<PhoneBean> {
	/**
	 * primary flag more than normal flag.
	 */
	@Override
	public int compare(PhoneBean o1, PhoneBean o2) {
		// normal: false
		// primary: true
		return Boolean.valueOf(o2.primaryFlag).compareTo(o1.primaryFlag);
	}
}
