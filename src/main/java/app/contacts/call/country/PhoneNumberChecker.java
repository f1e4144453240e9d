package app.contacts.call.country;

import app.ui.country.PhoneNumbers;

/**
 * The phone number checks (PhoneNumbers: isLocalNumber, isMainlandNumber, ...) under the name the
 * contact screens use.
 */
public class PhoneNumberChecker extends PhoneNumbers {
}
