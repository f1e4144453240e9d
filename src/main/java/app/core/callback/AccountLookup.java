package app.core.callback;

import java.security.MessageDigest;
import java.security.SecureRandom;

import app.core.AppState;
import app.profile.ProfileRecord;
import app.telvivex.db.AccountApi;

/**
 * Finds the device's account a password opens. Each account record keeps, as its label, a salted
 * hash of its password: 16 hex digits of salt, then the hex SHA-256 of the salt and the password.
 */
public class AccountLookup {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A new label (with a fresh salt) for password. */
	public String hashPassword(String password) {
		byte[] salt = new byte[8];
		RANDOM.nextBytes(salt);
		return hashWith(hex(salt), password);
	}

	public String hash(String password) {
		return hashPassword(password);
	}

	public String lookupLabel(String password) {
		return hashPassword(password);
	}

	public String digest(String password) {
		return hashPassword(password);
	}

	/** The label password gives with label's salt; equal to label when it is that label's password. */
	public String hashWithSalt(String password, String label) {
		if (label == null || label.length() < 16) {
			return null;
		}
		return hashWith(label.substring(0, 16), password);
	}

	/**
	 * label when password is that label's password, else the label of the account password opens,
	 * else null.
	 */
	public String lookupPasswordHash(String password, String label) {
		if (matches(password, label)) {
			return label;
		}
		ProfileRecord record = findProfile(password);
		return record == null ? null : record.label;
	}

	public String derivePassword(String password, String label) {
		return lookupPasswordHash(password, label);
	}

	public String resolveUserTitle(String password, String label) {
		return lookupPasswordHash(password, label);
	}

	/** The account record password opens, or null. */
	public ProfileRecord findProfile(String password) {
		if (password == null) {
			return null;
		}
		for (ProfileRecord record : AccountApi.loadRecords(AppState.getInstance().getContext())) {
			if (matches(password, record.label)) {
				return record;
			}
		}
		return null;
	}

	public ProfileRecord lookup(String password) {
		return findProfile(password);
	}

	public ProfileRecord findUserByPassword(String password) {
		return findProfile(password);
	}

	public ProfileRecord findRecordByPassword(String password) {
		return findProfile(password);
	}

	public ProfileRecord lookupByPassword(String password) {
		return findProfile(password);
	}

	public ProfileRecord findAccount(String password) {
		return findProfile(password);
	}

	public ProfileRecord findAccountByName(String password) {
		return findProfile(password);
	}

	/** The account password opens, when it is the account recordId; else null. */
	public ProfileRecord findAccount(String password, int recordId) {
		ProfileRecord record = findProfile(password);
		return record != null && record.recordId == recordId ? record : null;
	}

	private boolean matches(String password, String label) {
		String computed = password == null ? null : hashWithSalt(password, label);
		return computed != null && computed.equals(label);
	}

	private static String hashWith(String salt, String password) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			sha.update(salt.getBytes("UTF-8"));
			sha.update((password == null ? "" : password).getBytes("UTF-8"));
			return salt + hex(sha.digest());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
