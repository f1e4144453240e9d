package lib.app.core.service.vnumber.sync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.ui.country.PhoneNumbers;
import sms.model.BriveToGateway;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PrivatePhoneItemOfMine;

/**
 * Brings the in-memory SMS gateway states in line with the account's private numbers after the
 * list is fetched: the states of numbers the account no longer has are dropped, so a number got
 * again asks for its gateway anew.
 */
public class PhoneListSync {

	public void syncPhoneList(Vector<PrivatePhoneItemOfMine> phones) {
		List<String> numbers = new ArrayList<String>();
		for (PrivatePhoneItemOfMine phone : phones) {
			if (phone != null && phone.phoneNumber != null) {
				String digits = PhoneNumbers.extractDigits(phone.phoneNumber);
				if (digits.length() > 0) {
					numbers.add(digits);
				}
			}
		}
		synchronized (BriveToGateway.gatewayStates) {
			Iterator<String> keys = BriveToGateway.gatewayStates.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				boolean owned = false;
				for (String number : numbers) {
					if (key.contains(number)) {
						owned = true;
						break;
					}
				}
				if (!owned) {
					keys.remove();
				}
			}
		}
	}
}
