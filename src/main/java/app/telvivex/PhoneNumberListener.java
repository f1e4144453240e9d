/*
 * Contract for handlers that take a PhoneBean and return a boolean; three of the five methods also
 * take an error code, and submitNumberChanges takes separate record lists to enable and disable
 * with a sequence number.
 */
package app.telvivex;

import java.util.ArrayList;

import app.telvivex.record.PhoneRecord;
import ws.cysano.im.telvivex.bean.PhoneBean;

public interface PhoneNumberListener {

    public boolean applyNumber(int errorCode, int apiTypeId, String errorMessage, PhoneBean data);

    public boolean applyNumberLabel(int errorCode, String errorMessage, PhoneBean data);

    public boolean applyNumberById(int errorCode, PhoneBean data);

    public boolean submitNumberChanges(PhoneBean data, ArrayList<PhoneRecord> enablePhoneNumberIdList, ArrayList<PhoneRecord> disablePhoneNumberIdList, int sequenceNumber, boolean mark);

    public boolean setNumberEnabled(boolean isDisable, PhoneBean data);

}
