package app.telvivex.record;

/**
 * A number on one of a private number's lists (type 1 allowed, 2 blocked): the owner's private
 * number, the listed number's country code and full number (code + local digits), and the change
 * waiting to be sent (status 1 added, 2 removed).
 */
public class PhoneRecord {

	public long id;
	public long localId;
	public String name;
	public String ownerNumber;
	public String countryCode;
	public String fullNumber;
	public int type;
	public int status;

	public PhoneRecord() {
	}

	public PhoneRecord(PhoneRecord other) {
		id = other.id;
		localId = other.localId;
		name = other.name;
		ownerNumber = other.ownerNumber;
		countryCode = other.countryCode;
		fullNumber = other.fullNumber;
		type = other.type;
		status = other.status;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerNumber(String ownerNumber) {
		this.ownerNumber = ownerNumber;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/** The region a number belongs to is its country code. */
	public String getRegion() {
		return countryCode;
	}

	public String getFullNumber() {
		return fullNumber;
	}

	public void setFullNumber(String fullNumber) {
		this.fullNumber = fullNumber;
	}

	/** The local digits: the full number without its country code. */
	public String getNumber() {
		if (fullNumber != null && countryCode != null && fullNumber.startsWith(countryCode)) {
			return fullNumber.substring(countryCode.length());
		}
		return fullNumber;
	}

	/** A pending record's change (1 added, 2 removed): what the lists' callers read as its type. */
	public int getType() {
		return status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** The same number of the same owner. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhoneRecord)) {
			return false;
		}
		PhoneRecord other = (PhoneRecord) o;
		return same(ownerNumber, other.ownerNumber) && same(countryCode, other.countryCode)
				&& same(fullNumber, other.fullNumber);
	}

	@Override
	public int hashCode() {
		return (fullNumber == null ? 0 : fullNumber.hashCode()) * 31 + (countryCode == null ? 0 : countryCode.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
