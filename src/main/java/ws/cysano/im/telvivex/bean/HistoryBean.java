/*
 * Holds one call-history or contact entry: the number, an alias, the display name, counts, times
 * and an avatar. The display helpers prefer the display name and otherwise format alias with
 * countryCode through TelviVexUtils. Equality and hashing use number and alias. The encrypt and
 * decrypt helpers mark key-less LocalCrypto output with the "==" prefix, so decryptPhone can tell
 * it apart from output encrypted with the owner key.
 */
package ws.cysano.im.telvivex.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.telvivex.parcel.HistoryBeanCreator;
import app.util.StringUtil;
import app.util.TelviVexUtils;
import app.util.Logger;

public class HistoryBean implements Parcelable {
	public int id;

	public int areaCode;

	public String number;

	public String alias;

	public long startTime;

	public long endTime;

	public boolean starred;

	public int callCount;

	public String displayName;

	public int duration;

	public int countryCode;

	public int sortOrder;

	public int status;

	public Bitmap avatar;

	public long lastUsedTime = -1;

	/** The system contact this number belongs to (contact history lookups). */
	public long contactId;

	public String remark;

	/** The contact's label for this number (its phone type). */
	public String label;

	/**
	 * Falls back to alias formatted for display with countryCode when displayName is empty.
	 */
	public String getDisplayLabel() {
		if (!StringUtil.isEmpty(displayName)) {
			return displayName;
		}

		return getFormattedNumber();
	}

	/**
	 * Uses the same fallback as getDisplayLabel, but through the raw formatter.
	 */
	public String getDisplayNumber() {
		if (!StringUtil.isEmpty(displayName)) {
			return displayName;
		}

		return getRawFormattedNumber();
	}

	public String getFormattedNumber() {
		return TelviVexUtils.formatPhoneNumberDisplay(alias, countryCode);
	}

	public String getRawFormattedNumber() {
		return TelviVexUtils.formatPhoneNumber(alias, countryCode);
	}

	/**
	 * Unlike the helpers above, this one formats number with areaCode rather than alias with
	 * countryCode.
	 */
	public String getFormattedAreaNumber() {
		return TelviVexUtils.formatPhoneNumberDisplay(number, areaCode);
	}

	@Override
	public boolean equals(Object obj) {
		// This side needs a non-empty number and alias, or the result is false. Only another
		// HistoryBean can be equal.
		if (obj == null || StringUtil.isEmpty(number) || StringUtil.isEmpty(alias)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof HistoryBean)) {
			return false;
		}
		HistoryBean other = (HistoryBean) obj;
		return number.equals(other.number) && alias.equals(other.alias);
	}

	@Override
	public int hashCode() {
		// Hashing uses the same two fields as equals, and null fields are skipped by combineHash.
		int result = 37;
		result = combineHash(number, result);
		return combineHash(alias, result);
	}

	public final int combineHash(String item, int result) {
		if (item != null) {
			result = 37 * result + item.hashCode();
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeString(alias);
		dest.writeString(displayName);
		dest.writeInt(countryCode);
		dest.writeInt(areaCode);
		dest.writeInt(callCount);
		dest.writeInt(duration);
	}

	public static final Creator<HistoryBean> CREATOR = new HistoryBeanCreator();

	/**
	 * This marks text produced by encryptText without a key; decryptPhone relies on it to choose
	 * the key-less path.
	 */
	public static String encryptPrefix = "==";

	/**
	 * Returns "" for an empty number or a missing AppState; otherwise the result is the prefix
	 * followed by key-less ciphertext.
	 */
	public String encryptPhone(String myOwnerStr, String number) {
		if (StringUtil.isEmpty(number)) {
			return "";
		}

		if (AppState.getInstance() == null) {
			Logger.info("getEncryptPhone", "abort --- kexinData null");
			return "";
		}

		LocalCrypto crypto = new LocalCrypto();
		String encryptNumber = crypto.encryptText(number);
		return encryptPrefix + encryptNumber;
	}

	public String decryptPhone(String myOwnerStr, String encryptNumber) {
		if (StringUtil.isEmpty(encryptNumber)) {
			return "";
		}

		// substring(2) drops exactly the two prefix characters, so the literal 2 must change with
		// encryptPrefix. Text without the prefix is decrypted with myOwnerStr as the key.
		if (encryptNumber.startsWith(encryptPrefix)) {
			LocalCrypto crypto = new LocalCrypto();
			String enumber = encryptNumber.substring(2);
			return crypto.decryptText(enumber);
		}

		LocalCrypto crypto = new LocalCrypto();
		return crypto.decryptTextWithKey(encryptNumber, myOwnerStr);
	}

	public String encryptPhoneForLogin(String myOwnerStr, String number) {
		if (StringUtil.isEmpty(number)) {
			return "";
		}

		AppState kexinData = AppState.getInstance();
		if (kexinData == null) {
			Logger.info("getEncryptPhone", "abort -- kexinData null");
			return "";
		}

		// A ready or connected state encrypts with the owner key and adds no prefix. Any other
		// state falls back to the prefixed key-less form, and decryptPhone can read either.
		if (kexinData.isReady || kexinData.isConnected) {
			LocalCrypto crypto = new LocalCrypto();
			return crypto.encryptTextWithKey(number, myOwnerStr);
		} else {
			Logger.info("getEncryptPhone", "not local login");
			LocalCrypto crypto = new LocalCrypto();
			String encryptNumber = crypto.encryptText(number);
			return encryptPrefix + encryptNumber;
		}
	}
}
