package app.client.common.ui.chat.phone;

import app.ui.country.PhoneNumbers;

/**
 * The phone number helpers (PhoneNumbers: extractDigits, getRegionCode, ...) under the name the
 * add-contact screen uses.
 */
public class NumberUtils extends PhoneNumbers {
}
