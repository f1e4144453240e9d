/*
 * Holds one phone number's type, number, codes, pay type and extra text.
 */
package app.countrycode;

public class PhoneRecord {

    public int type;
    public String phoneNumber;
    public String countryCode;
    public String areaCode;
    public int payType;
    public String extra;

    public PhoneRecord() {
    }
}
