/*
 * Orders by subtracting the sortOrder values; for example, 2 against 5 returns -3.
 */
package app.util;

import java.util.Comparator;

import ws.cysano.im.telvivex.bean.PhoneBean;

public final class PhoneBeanOrderComparator implements Comparator<PhoneBean> {
	/**
	 * smaller number will be front.
	 */
	@Override
	public int compare(PhoneBean o1, PhoneBean o2) {
		return o1.sortOrder - o2.sortOrder;
	}
}
