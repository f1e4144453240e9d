/*
 * Orders PhoneBean by planCodeAlt. A null code sorts before any non-null one, and two nulls are
 * equal. Characters are compared one index at a time, with a digit-aware rule, and when one code
 * is a prefix of the other the shorter sorts first.
 */
package app.util;

import java.util.Comparator;

import ws.cysano.im.telvivex.bean.PhoneBean;

public final class NaturalStringComparator implements Comparator<PhoneBean> {
	@Override
	public int compare(PhoneBean o1, PhoneBean o2) {
		String planCode1 = o1.planCodeAlt;
		String planCode2 = o2.planCodeAlt;

		// both null
		if (planCode1 == null && planCode2 == null) {
			return 0;
		}

		// planCode2 > planCode1
		if (planCode1 == null && planCode2 != null) {
			return -1;
		}

		// planCode1 > planCode2
		if (planCode2 == null && planCode1 != null) {
			return 1;
		}

		planCode1 = o1.planCodeAlt;
		planCode2 = o2.planCodeAlt;
		int count = Math.min(planCode1.length(), planCode2.length());
		for (int i = 0; i < count; ++i) {
			String tmp1 = planCode1.substring(i, i + 1);
			String tmp2 = planCode2.substring(i, i + 1);

			// When isAllDigits accepts both single characters, differing code lengths decide at
			// once, with the shorter first; for example, "A9" against "A10" meet at "9" and "1",
			// and "A9" sorts first. With equal lengths the digits are subtracted: "A12" against
			// "A13" gives -1.
			if (TelviVexUtils.isAllDigits(tmp1) && TelviVexUtils.isAllDigits(tmp2)) {
				if (planCode1.length() != planCode2.length()) {
					return planCode1.length() - planCode2.length();
				}
				int result = Integer.parseInt(tmp1) - Integer.parseInt(tmp2);
				if (result != 0) {
					return result;
				}
			} else {
				int result = tmp1.compareTo(tmp2);
				if (result != 0) {
					return result;
				}
			}
		}

		// equal codes compare equal; otherwise the longer code sorts after its prefix
		return planCode1.length() - planCode2.length();
	}
}
