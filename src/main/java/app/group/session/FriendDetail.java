package app.group.session;

import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.telvivex.db.FriendDetailDao;
import ws.cysano.im.model.friends.Friend;

/**
 * A friend with the profile details kept for it (the friendDetail table, encrypted with the
 * account's id): gender, country, region, city, email, birthday, company, about text and the
 * presence message. A few screens read the same detail under another name (country and
 * countryName, province and state, introduction and aboutMe, countryCode and countryId).
 */
public class FriendDetail extends Friend {

	private static final long serialVersionUID = 1L;

	public int gender;
	public int countryId;
	public int countryCode;
	public String countryName;
	public String country;
	public String state;
	public String province;
	public String city;
	public String email;
	public String birthday;
	public String company;
	public String aboutMe;
	public String introduction;
	public String presenceMsg;

	public FriendDetail() {
	}

	/** The friend's own data, with no details yet. */
	public FriendDetail(Friend friend) {
		for (Field field : Friend.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(this, field.get(friend));
			} catch (IllegalAccessException e) {
				// fields of Friend are accessible here
			}
		}
	}

	/** Reads the stored details of this friend (by kID). */
	public boolean load(Context context) {
		return FriendDetailDao.loadDetail(this, context);
	}

	public boolean loadDetails(Context context) {
		return load(context);
	}

	/** The details of a friendDetail row; the text columns are decrypted. */
	public void readFromCursor(Cursor c) {
		int authorityId = AppState.getInstance().getUserId();
		LocalCrypto crypto = new LocalCrypto();
		gender = c.getInt(c.getColumnIndex("gender"));
		countryId = parseInt(c.getString(c.getColumnIndex("countryId")));
		countryCode = countryId;
		countryName = c.getString(c.getColumnIndex("countryName"));
		country = countryName;
		state = decrypt(crypto, c.getString(c.getColumnIndex("state")), authorityId);
		province = state;
		city = decrypt(crypto, c.getString(c.getColumnIndex("city")), authorityId);
		email = decrypt(crypto, c.getString(c.getColumnIndex("email")), authorityId);
		birthday = decrypt(crypto, c.getString(c.getColumnIndex("birthday")), authorityId);
		company = decrypt(crypto, c.getString(c.getColumnIndex("company")), authorityId);
		aboutMe = decrypt(crypto, c.getString(c.getColumnIndex("aboutMe")), authorityId);
		introduction = aboutMe;
		int presence = c.getColumnIndex("data1");
		if (presence >= 0) {
			presenceMsg = decrypt(crypto, c.getString(presence), authorityId);
		}
	}

	private static String decrypt(LocalCrypto crypto, String text, int authorityId) {
		return text == null || text.length() == 0 ? text : crypto.decryptTextWithId(text, authorityId);
	}

	private static int parseInt(String text) {
		try {
			return text == null ? 0 : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
