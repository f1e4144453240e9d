/*
 * Static helpers for the private phone-number feature. They build JSON request bodies for
 * purchases, gifts and card payments. They show the status dialogs (no minutes, suspended,
 * expired, pending, network) that decide whether a number can be used, and they choose which
 * stored number to call or text with. They also save bought numbers and trade records through
 * TelviVexTableOperation. AppState's deviceId is shared state: openPackageOrRenew clears it,
 * startInterimActivity stores the number to replace in it, and insertPhoneFlow deletes that number
 * from the table and clears it again. Several dialog helpers cast the Context to Activity, so
 * callers must pass an Activity to them.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import app.analytics.GaReporter;
import app.telvivex.db.ContactStore;
import app.telvivex.db.DatabaseUtil;
import app.telvivex.db.TelviVexTableOperation;
import app.core.AppState;
import app.client.core.state.billing.model.CreditPayBuyInfo;
import app.contact.data.Contact;
import app.ui.country.PhoneNumbers;
import app.telvivex.ui.DialerStateHandler;
import app.ui.dialog2.CustomDialog;
import app.ui.callback.GuideStepCallback;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.Types.DataStructs.TelviVexSettingParam;
import ws.cysano.im.telvivex.bean.CodeBean;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.telvivex.PrivateInterimActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.im.ui.telvivex.PrivateRenewActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPackageActivity;
import ws.cysano.sentry.R;

public class TelviVexUtils {

	/**
	 * Shared pinyin output settings for toPinyin; the static block below sets lowercase output
	 * without tone marks before any method can use it. It is public and mutable, so a change made
	 * elsewhere alters every later toPinyin result.
	 */
	public static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

	static {
		pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * get folder size(kb)
	 */
	public static long getFolderSize(File folder) {
		// Delegates to getFolderSizeInKb, so the result is whole KiB rounded down, not bytes.
		return getFolderSizeInKb(folder);
	}

	public static final void showGiftReceivedDialog(Context context) {
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.setTitle(R.string.info);
		customDialog.showMessageResource(R.string.gift_friend_has_get_premium);
		customDialog.showSingleButton(R.string.ok, null);
		customDialog.show();
	}

	public static final void sortPhoneListByNumber(List<PhoneBean> phoneBeans) {
		// Lists of zero or one element are left as they are; the comparator is only built when
		// there is something to order.
		if (phoneBeans.size() > 1) {
			Collections.sort(phoneBeans, new PhoneBeanOrderComparator());
		}
	}

	public static final void toggleKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Returns true, after showing a notice that can't be cancelled, when the table has no number
	 * marked primary. False means a primary number exists and the caller may go on.
	 */
	public static final boolean checkPrimaryPhone(Context context) {
		boolean isHasPrimaryPhone = TelviVexTableOperation
				.queryHasPrimaryFlag2();
		if (!isHasPrimaryPhone) {
			CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitle(R.string.info);
			customDialog.showMessageResource(R.string.private_text_no_primary_phone);
			customDialog.setCancelable(false);
			customDialog.showSingleButton(R.string.ok, null);
			customDialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Returns true and shows the network-error dialog when AppState's isBusy flag is false;
	 * returns false without any UI when it is true. startInterimActivity tests the same flag the
	 * same way.
	 */
	public static final boolean checkNetworkError(Context context) {
		if (!AppState.getInstance().isBusy) {
			CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitle(R.string.net_error_title);
			customDialog.showMessageResource(R.string.net_error2);
			customDialog.showSingleButton(R.string.ok, null);
			customDialog.show();
			return true;
		}

		return false;
	}

	/**
	 * Sums file lengths in bytes under the path, recursing into subfolders. Any exception, such as
	 * listFiles returning null for a missing path or a plain file, is caught and the size gathered
	 * so far is returned, so such a path yields 0.
	 */
	public static long getDirectorySize(String directoryPath) {
		long size = 0;
		try {
			File file = new File(directoryPath);
			File[] subfiles = file.listFiles();
			for (int i = 0; i < subfiles.length; i++) {
				if (subfiles[i].isDirectory()) {
					size += getDirectorySize(subfiles[i].getPath());
				} else {
					size += subfiles[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Builds {"type":2,"args":{"receiverId":n}}. receiverId must be a decimal long: "12345" puts
	 * 12345 in args, but for "abc" parseLong throws, the error is logged, and the result is just
	 * {"type":2} because args is never attached.
	 */
	public static final String buildGiftRequestJson(String receiverId) {
		JSONObject messageData = new JSONObject();
		try {
			messageData.put("type", 2);
			JSONObject args = new JSONObject();
			args.put("receiverId", Long.parseLong(receiverId));
			messageData.put("args", args);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("getGiftJsonAction", e.getMessage());
		}
		return messageData.toString();
	}

	/**
	 * Hands the File to a new FileSizeThread that starts right away; this method returns without
	 * waiting for it.
	 */
	public static void deleteFileAsync(String path) {
		File file = new File(path);
		FileSizeThread fsThread = new FileSizeThread(file);
		fsThread.start();
	}

	/**
	 * Same hand-off as deleteFileAsync, using FileSizeSecondThread.
	 */
	public static void deleteDirAsync(String path) {
		File file = new File(path);
		FileSizeSecondThread fsSecondThread = new FileSizeSecondThread(file);
		fsSecondThread.start();
	}

	/**
	 * Cuts at the last '/': "/a/b/c.txt" gives "/a/b" and "/c.txt" gives "". A path with no '/'
	 * makes lastIndexOf return -1, and substring then throws.
	 */
	public static String getParentPath(String path) {
		return path.substring(0, path.lastIndexOf("/"));
	}

	/**
	 * Lowercases the name and keeps characters up to code 128 unchanged. Each character above 128
	 * is replaced with the first pinyin reading pinyin4j returns under pinyinFormat.
	 */
	public static final String toPinyin(String name) {
		if (name == null) {
			return "";
		}
		char[] charArray = name.toLowerCase().toCharArray();

		String result = "";
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] > 128) {
				try {
					// Only the first of several readings is taken, so a character with more than
					// one reading always gets the same spelling. Any exception from the lookup is
					// caught, and that character is left out of the result.
					result = result + PinyinHelper.toHanyuPinyinStringArray(charArray[i], pinyinFormat)[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				result = result + charArray[i];
			}
		}
		// If every character was left out, or the name was empty, the original name is returned
		// instead of an empty string.
		if (result.length() == 0) {
			result = name;
		}
		return result;
	}

	/**
	 * Returns true on the first ASCII letter, and also on the first character isValidNumberChar
	 * rejects, such as '+' or '-'. Digits and spaces alone give false, and so does an empty
	 * string.
	 */
	public static boolean containsLetter(String value) {
		boolean isContainsLetter = false;
		char[] charArray = value.toCharArray();
		int i = 0;
		int size = charArray.length;
		do {
			if (i >= size) {
				break;
			}
			char c = charArray[i];
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				isContainsLetter = true;
				break;
			} else {
				if (!isValidNumberChar(c)) {
					isContainsLetter = true;
					break;
				}
			}
			i++;
		} while (true);
		return isContainsLetter;
	}

	/**
	 * Returns true on the first ASCII digit or on the first character outside digits, letters and
	 * space. So "ab-c" is true because of '-', while "ab c" is false.
	 */
	public static boolean containsDigit(String value) {
		boolean isContainsDigit = false;
		char[] charArray = value.toCharArray();
		int i = 0;
		int size = charArray.length;
		do {
			if (i >= size) {
				break;
			}
			char c = charArray[i];
			if (c >= '0' && c <= '9') {
				isContainsDigit = true;
				break;
			} else {
				if (!isValidNumberChar(c)) {
					isContainsDigit = true;
					break;
				}
			}
			i++;
		} while (true);
		return isContainsDigit;
	}

	/**
	 * The regex needs one or more digits, so "" gives false, unlike isDigitsOnly, which returns
	 * true for "". A null value throws.
	 */
	public static final boolean isAllDigits(String value) {
		return value.matches("^[0-9]+$");
	}

	/**
	 * Scans until the first non-digit. With no characters the loop never runs and the initial true
	 * is returned, so "" counts as digits only.
	 */
	public static boolean isDigitsOnly(String value) {
		boolean isDigitsOnly = true;
		char[] charArray = value.toCharArray();
		int i = 0;
		int size = charArray.length;
		do {
			if (i >= size) {
				break;
			}
			char c = charArray[i];
			if (c >= '0' && c <= '9') {
				isDigitsOnly = true;
			} else {
				isDigitsOnly = false;
				break;
			}
			i++;
		} while (true);
		return isDigitsOnly;
	}

	/**
	 * Null is checked first, so DateTextUtil.isEmpty is only called with a non-null value.
	 */
	public static boolean isEmptyString(String value) {
		return value == null || DateTextUtil.isEmpty(value);

	}

	/**
	 * Length is measured after trimming: " 12345 " has length 5 and passes. The range is 5 to 11
	 * characters, and null gives false.
	 */
	public static final boolean isValidShortPhoneLength(String value) {
		boolean isValidLength = false;
		if (value == null) {
			return isValidLength;
		}
		value = value.trim();
		if (value.length() >= 5 && value.length() <= 11) {
			isValidLength = true;
		}
		return isValidLength;
	}

	/**
	 * Same test as isValidShortPhoneLength with an upper bound of 13, so a 12- or 13-character
	 * number passes here but not there.
	 */
	public static final boolean isValidLongPhoneLength(String value) {
		boolean isValidLength = false;
		if (value == null) {
			return isValidLength;
		}
		value = value.trim();
		if (value.length() >= 5 && value.length() <= 13) {
			isValidLength = true;
		}
		return isValidLength;
	}

	/**
	 * Exceptions from the recursive delete are caught and printed; the log line is only written
	 * when the delete finished without one.
	 */
	public static void deleteFolder(String folderPath) {
		try {
			deleteFolderContents(folderPath);
			Logger.info("delete folder", "folderPath：" + folderPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses which screen opens for a number. The deviceId in AppState is cleared first, so a
	 * number stored by an earlier startInterimActivity is not deleted by a later insertPhoneFlow
	 * unless it is stored again.
	 */
	public static final void openPackageOrRenew(Activity activity,
			PhoneBean phoneBean) {
		AppState.getInstance().setDeviceId(null);
		// Numbers with sortOrder 4 go to the interim screen. When startInterimActivity finds
		// isBusy true, it stores this number in AppState for insertPhoneFlow to delete later.
		if (phoneBean.sortOrder == 4) {
			startInterimActivity(activity, phoneBean.phoneNumber);
			return;
		}

		// A stored plan with any name other than the trial plan opens the renew screen; no plan,
		// or the trial plan, opens package selection.
		Callplan plan = TelviVexTableOperation.queryCallPlan(
				String.valueOf(AppState.getInstance().getUserId()),
				phoneBean.phoneNumber);
		if (plan != null
				&& !"Trial calling plan".equals(plan.planName)) {
			Intent intent = new Intent(activity, PrivateRenewActivity.class);
			intent.putExtra("phone_number", phoneBean.phoneNumber);
			CodeBean codeBean = new CodeBean();
			codeBean.phoneNumber = phoneBean.phoneNumber;
			codeBean.countryCode = phoneBean.countryCode;
			codeBean.areaCode = phoneBean.areaCode;
			// The CodeBean's sent flag carries the number's hidden flag; the purchase JSON
			// builders later turn it into specialNumber.
			codeBean.sent = phoneBean.hidden;
			intent.putExtra("code_bean", codeBean);
			intent.putExtra("is_renew", true);
			// The number's status value is passed as callPlanId.
			intent.putExtra("callPlanId", phoneBean.status);
			activity.startActivity(intent);

			// Only the renew branch reports an event through GaReporter.
			GaReporter.logEventIfNotNull(activity,
					"private_number_refill",
					"\u79c1\u5bc6\u53f7\u7801\u2014\u6253\u7535\u8bdd\u754c\u9762\u7eed\u8d39",
					null, 0L);
			
		} else {
			Intent intent = new Intent(activity,
					PrivateSelectPackageActivity.class);
			intent.putExtra("phone_number", phoneBean.phoneNumber);
			// Unlike the renew branch, this one also passes the formatted number and go_to 1 to
			// the package screen.
			intent.putExtra("phone_number_format", phoneBean.getFormattedNumber());
			CodeBean codeBean = new CodeBean();
			codeBean.phoneNumber = phoneBean.phoneNumber;
			codeBean.countryCode = phoneBean.countryCode;
			codeBean.areaCode = phoneBean.areaCode;
			codeBean.sent = phoneBean.hidden;
			intent.putExtra("code_bean", codeBean);
			intent.putExtra("is_renew", true);
			intent.putExtra("go_to", 1);
			activity.startActivity(intent);
		}
	}

	/**
	 * Builds {"type":1,"args":{...}} for buying a number. For a free app, args.type is 2 and
	 * payFlag is 22; otherwise args.type is codeBean.phoneType and payFlag is 21. specialNumber is
	 * 1 when codeBean.sent is true. packageServiceId is copied as it is, and a null one leaves the
	 * key out, since org.json's put with a null value removes the key.
	 */
	public static final String buildPurchaseJson(CodeBean codeBean,
			boolean isFreeApp) {
		JSONObject messageData = new JSONObject();
		try {
			// message data
			messageData.put("type", 1);

			// args
			JSONObject args = new JSONObject();

			args.put("type", isFreeApp ? 2 : codeBean.phoneType);
			// The device ID is read from the Jucore client on each call.
			args.put("deviceId",
					Jucore.getInstance().getClientInstance().GetDeviceID("", 0));
			args.put("payFlag", isFreeApp ? 22 : 21);
			args.put("countryCode", codeBean.countryCode);
			args.put("areaCode", codeBean.areaCode);
			args.put("phoneNumber", codeBean.phoneNumber);
			args.put("specialNumber", codeBean.sent ? 1 : 0);
			args.put("providerId", codeBean.providerId);
			args.put("packageServiceId", codeBean.packageServiceId);

			// put args
			messageData.put("args", args);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the fields put so far are still returned, so the string can lack args
			// entirely.
			Logger.error("getJsonAction", e.getMessage());
		}

		return messageData.toString();
	}

	/**
	 * Reads the display name of one contact by its ID. IDs of 0 or below return null without a
	 * query, and a missing contact also gives null.
	 */
	public static final HistoryBean loadContactById(Context context, long contactId) {
		if (contactId <= 0) {
			return null;
		}
		HistoryBean historyBean = null;
		Cursor cursor = null;
		try {
			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			cursor = context.getContentResolver().query(contactUri,
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				historyBean = new HistoryBean();
				final int columnIndex = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				historyBean.displayName = cursor.getString(columnIndex);

				// The contact ID itself is stored in lastUsedTime; no time value is read here.
				historyBean.lastUsedTime = contactId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return historyBean;
	}

	/**
	 * Returns the default locale's language code, for example "en".
	 */
	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static final void sortPhoneListByName(List<PhoneBean> phoneBeans) {
		if (phoneBeans.size() > 1) {
			// Same size guard as sortPhoneListByNumber, with PrimaryFlagComparator doing the
			// ordering.
			Collections.sort(phoneBeans, new PrimaryFlagComparator());
		}
	}

	/**
	 * "/a/b/c.txt" gives "c.txt", a name without '/' is returned whole, a path ending in '/' gives
	 * "", and empty input gives "".
	 */
	public static String getFileName(String path) {
		if (DateTextUtil.isEmpty(path)) {
			return "";
		} else {
			if (!path.contains("/")) {
				return path;
			}
			path = path.substring(path.lastIndexOf("/") + 1);
			return path;
		}
	}

	/**
	 * Deletes only regular files: a directory, a missing path or an empty name returns false.
	 * Otherwise the result is what File.delete reports.
	 */
	public static boolean deleteFileIfExists(String filename) {
		if (DateTextUtil.isEmpty(filename)) {
			return false;
		}

		boolean deleteSuccess = false;
		File file = new File(filename);
		if (file.isFile() && file.exists()) {
			deleteSuccess = file.delete();
		}

		return deleteSuccess;
	}

	/**
	 * Same payload as buildPurchaseJson except for packageServiceId. When isoCountryName is "CA"
	 * it is the fixed value CM00001, whatever codeBean holds. Otherwise it is codeBean's value, or
	 * "" when that is null, so the key is always present.
	 */
	public static final String buildPurchaseJsonWithServiceId(CodeBean codeBean,
			boolean isFreeApp) {
		JSONObject messageData = new JSONObject();
		try {
			messageData.put("type", 1);
			JSONObject args = new JSONObject();
			args.put("type", isFreeApp ? 2 : codeBean.phoneType);
			args.put("deviceId",
					Jucore.getInstance().getClientInstance().GetDeviceID("", 0));
			args.put("payFlag", isFreeApp ? 22 : 21);
			args.put("countryCode", codeBean.countryCode);
			args.put("areaCode", codeBean.areaCode);
			args.put("phoneNumber", codeBean.phoneNumber);
			args.put("specialNumber", codeBean.sent ? 1 : 0);
			args.put("providerId", codeBean.providerId);
			if (codeBean.isoCountryName != null && codeBean.isoCountryName.equals("CA")) {
				args.put("packageServiceId", "CM00001");
			} else if (codeBean.packageServiceId != null) {
				args.put("packageServiceId", codeBean.packageServiceId);
			} else {
				args.put("packageServiceId", "");
			}
			messageData.put("args", args);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("getJsonAction", e.getMessage());
		}
		return messageData.toString();
	}

	/**
	 * Deletes every file under path, recursing into subdirectories; the directories themselves,
	 * path included, are left in place. A missing path returns false, and the returned flag stays
	 * false on every path.
	 */
	public static boolean deleteFolderContents(String path) {
		boolean deleteSuccess = false;

		File file = new File(path);
		// 如果dir对应的文件不存在，则退出
		if (!file.exists()) {
			return false;
		} else {
			if (file.isDirectory()) {
				// list() returns null for an unreadable directory, and the loop then throws;
				// deleteFolder catches that.
				String[] children = file.list();
				// 递规的方式删除文件夹
				for (int i = 0; i < children.length; i++) {
					File deleteFile = null;
					// The separator is only added when path lacks one, so "dir/" and "dir" both
					// give dir/name.
					if (path.endsWith(File.separator)) {
						deleteFile = new File(path + children[i]);
					} else {
						deleteFile = new File(path + File.separator
								+ children[i]);
					}
					if (deleteFile.isFile()) {
						boolean success = deleteFile.delete();
						Logger.info(
								"DataMigrate",
								"delete " + deleteFile.getAbsolutePath()
										+ " " + success);
					} else if (deleteFile.isDirectory()) {
						deleteFolderContents(deleteFile.getPath());
					}
				}
			}
		}

		return deleteSuccess;
	}

	/**
	 * Shows an attention dialog and returns true when the "query_min" availability query returns
	 * at least one phone for the current user; the OK button gets an OpenPrivatePhoneListener.
	 * With an empty list it returns false and shows nothing. selectPhoneToUse calls this when no
	 * number is usable.
	 */
	public static boolean checkSuspendedPhones(Context context) {
	final ArrayList<PhoneBean> phoneListWithAvailableMinButSuspend = 
			TelviVexTableOperation.queryAvailablePhoneBeans(
					String.valueOf(AppState.getInstance().getUserId()), "query_min");
	Logger.info("query valid but suspend",
			"phoneListWithAvailableMinButSuspend:"
					+ phoneListWithAvailableMinButSuspend.size());
	if (phoneListWithAvailableMinButSuspend.size() > 0) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.attention);
		dialog.showMessageResource(R.string.private_suspend_all_valid_phone_Number);
		dialog.showSingleButton(R.string.ok, new OpenPrivatePhoneListener(context));
		dialog.show();

		return true;
	} else {
		return false;
	}
}

	/**
	 * 判断手机状态是否可用
	 */
	public static final boolean checkPhoneStatus(Context context, PhoneBean phoneBean) {
	// The checks run in order with short-circuit ||: a number without minutes shows only that
	// dialog, and the suspend and expiry checks run only when the earlier ones returned false. All
	// three may cast context to Activity.
	return showNoMinuteDialog(context, phoneBean)
			|| showSuspendedDialog(context, phoneBean, true)
			|| showExpiredDialog(context, phoneBean, true);

}

	/**
	 * Looks up a display name for a number: first in ContactStore, then in the system contacts by
	 * phone lookup.
	 */
	public static final String getContactNameByNumber(Context context,
			String phoneNumber) {
		if (DateTextUtil.isEmpty(phoneNumber)) {
			return null;
		}
		Contact contact = ContactStore.findByNumber(phoneNumber, context);
		if (contact != null && !DateTextUtil.isEmpty(contact.displayName)) {
			return contact.displayName;
		}

		String contactName = null;

		Cursor c = null;
		// The query uses the application context held by AppState, while the final name lookup
		// uses the given context.
		ContentResolver cr = AppState.getInstance().getContext()
				.getContentResolver();
		String[] projection = new String[] { android.provider.BaseColumns._ID };

		try {
			// The PhoneLookup filter URI is tried first. If that query throws, the legacy
			// Contacts.Phones filter URI is tried, and if that throws too the cursor is null and
			// null is returned.
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			c = cr.query(uri, projection, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			DatabaseUtil.close(null, null);
			try {
				Uri uri = Uri.withAppendedPath(
						Contacts.Phones.CONTENT_FILTER_URL,
						Uri.encode(phoneNumber));
				c = cr.query(uri, projection, null, null, null);
			} catch (Exception e1) {
				e1.printStackTrace();
				c = null;
			}
		}

		if (c == null) {
			return null;
		}

		// id stays -1 when no row matches or the column read fails, and getContactName returns
		// null for any ID of 0 or below.
		long id = -1;
		if (c.moveToFirst()) {
			try {
				id = c.getLong(0);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed on both branches before the second query runs.
				DatabaseUtil.close(null, c);
			}
		} else {
			DatabaseUtil.close(null, c);
		}

		contactName = getContactName(context, id);
		return contactName;
	}

	/**
	 * Returns a JSONObject, not a string. buildCreditPayJson stores its toString() as device_data,
	 * so the data is nested as a string rather than as an object.
	 */
	public static final JSONObject buildFraudInfoJson(String sessionId,
			String merchantId) {
		JSONObject commandDataJson = new JSONObject();
		try {
			commandDataJson.put("device_session_id", sessionId);
			commandDataJson.put("fraud_merchant_id", merchantId);
		} catch (JSONException e) {
			Logger.error("getJsonAction", e.getMessage());
			e.printStackTrace();
		}

		return commandDataJson;
	}
	
	/**
	 * When isBusy is true, the number is kept in AppState's deviceId so that insertPhoneFlow can
	 * delete it once the new purchase is saved, and then the interim screen opens. Otherwise the
	 * same network-error dialog as checkNetworkError appears and nothing is stored.
	 */
	public static final void startInterimActivity(Context context, String phoneNumber) {
		if (AppState.getInstance().isBusy) {
			Intent intent = new Intent(context, PrivateInterimActivity.class);
			AppState.getInstance().setDeviceId(phoneNumber);

			context.startActivity(intent);
		} else {
			CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitle(R.string.net_error_title);
			customDialog.showMessageResource(R.string.net_error2);
			customDialog.showSingleButton(R.string.ok, null);
			customDialog.show();
		}
	}

	/**
	 * Saves a trade record through insertTradeNo2: the trade number goes into lastSyncTime,
	 * productId into planCode and planName into planName. The log labels planName as paymentId.
	 */
	public static final void insertTradeRecord(String owner, String phoneNum,
			long tradeNo, String productId, String planName) {
		PhoneBean phoneBean = new PhoneBean();
		phoneBean.phoneNumber = phoneNum;
		phoneBean.lastSyncTime = tradeNo;
		phoneBean.planCode = productId;
		phoneBean.planName = planName;
		TelviVexTableOperation.insertTradeNo2(owner,
				phoneBean);

		Logger.info("insertTradeNo", "insertTradeNo2,tradeNo:"
				+ tradeNo + ", productId:" + productId
				+ ",paymentId:" + planName);
	}

	/**
	 * dialogType 1 and 2 pick one of two pending-transaction messages; any other value shows
	 * nothing.
	 */
	public static final void showPendingDialog(Context context, int dialogType) {
		if (dialogType == 1) {
			CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitle(R.string.info);
			customDialog.showMessageResource(R.string.ali_transaction_pending);
			customDialog.showSingleButton(R.string.ok, null);
			customDialog.show();
		} else if (dialogType == 2) {
			CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitle(R.string.pn_pending_trans_title);
			customDialog.showMessageResource(R.string.pn_pending_trans_content);
			customDialog.showSingleButton(R.string.ok, null);
			customDialog.show();
		}
	}

	/**
	 * Returns true after showing a dialog when the number can't be used. sortOrder 4 means
	 * expired, and sortOrder 7 means the number doesn't exist. Any other sortOrder counts as
	 * expired only when expireTime is 0 or less; with a positive expireTime this returns false,
	 * and the dialog built above is never shown.
	 */
	public static final boolean showExpiredDialog(Context context,
			PhoneBean phoneBean, boolean isExit) {
		if (phoneBean == null) {
			return false;
		}

		CustomDialog customDialog = new CustomDialog(context);
		customDialog.setTitleText(phoneBean.getFormattedNumber());
		if (phoneBean.sortOrder == 4) {
			customDialog.showMessageResource(R.string.private_text_has_expired);
		} else if (phoneBean.sortOrder == 7) {
			customDialog.showMessageResource(R.string.private_text_not_exists);
		} else {
			if (phoneBean.expireTime <= 0) {
				customDialog.showMessageResource(R.string.private_text_has_expired);
			} else {
				return false;
			}
		}

		// With isExit, the dialog can't be cancelled and OK runs PhoneNumberClickListener; context
		// must then be an Activity, or the cast throws ClassCastException.
		if (!isExit) {
			customDialog.showSingleButton(R.string.ok, null);
		} else {
			Activity activity = (Activity) context;
			customDialog.setCancelable(false);
			customDialog
					.showSingleButton(R.string.ok,
							new PhoneNumberClickListener(activity, phoneBean));
		}

		customDialog.show();

		return true;
	}

	/**
	 * Same two dialogs as showPendingDialog, with clickListener on the OK button. Other dialogType
	 * values show nothing, and the listener is never attached.
	 */
	public static final void showPendingDialogWithListener(Context context,
			int dialogType, View.OnClickListener clickListener) {
		if (dialogType == 1) {
			CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitle(R.string.info);
			customDialog.showMessageResource(R.string.ali_transaction_pending);
			customDialog.showSingleButton(R.string.ok, clickListener);
			customDialog.show();
		} else if (dialogType == 2) {
			CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitle(R.string.pn_pending_trans_title);
			customDialog.showMessageResource(R.string.pn_pending_trans_content);
			customDialog.showSingleButton(R.string.ok, clickListener);
			customDialog.show();
		}
	}

	/**
	 * Same lookup as loadContactById, plus the contact photo. The ID is not copied to lastUsedTime
	 * here.
	 */
	public static final HistoryBean loadContactWithPhoto(Context context, long contactId) {
		if (contactId <= 0) {
			return null;
		}
		HistoryBean contact = null;
		InputStream input = null;
		Cursor cursor = null;
		try {
			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			cursor = context.getContentResolver().query(contactUri,
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				contact = new HistoryBean();

				final int columnIndex = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				contact.displayName = cursor.getString(columnIndex);
				// openContactPhotoInputStream returns null for a contact without a photo, in which
				// case avatar stays null. The cursor and the stream are both closed in finally.
				input = ContactsContract.Contacts.openContactPhotoInputStream(
						context.getContentResolver(), contactUri);
				contact.avatar = BitmapFactory.decodeStream(input);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return contact;
	}

	/**
	 * Returns the display name for a contact ID, or null for IDs of 0 or below, missing contacts
	 * and query errors. getContactNameByNumber ends here with the ID it found.
	 */
	public static final String getContactName(Context context, long contactId) {
		if (contactId <= 0) {
			return null;
		}
		String contactName = null;
		Cursor cursor = null;
		try {
			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);

			cursor = context.getContentResolver().query(contactUri,
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int columnIndex = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				contactName = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactName;
	}

	public static final void showGiftFailedDialog(Context context) {
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.setTitle(R.string.info);
		customDialog.showMessage(context.getResources().getString(
				R.string.gift_friend_failed));
		customDialog.showSingleButton(R.string.ok, null);
		customDialog.show();
	}

	/**
	 * Lowercases, trims and splits on runs of whitespace, then uppercases the first letter of each
	 * word and joins the words with single spaces: "  hELLO   wORLD " becomes "Hello World". Null
	 * and empty input are returned unchanged.
	 */
	public static String capitalizeWords(String name) {
		if (DateTextUtil.isEmpty(name)) {
			return name;
		}
		name = name.toLowerCase().trim();
		String[] wordArray = name.split("\\s+");
		// A string of only spaces is empty after trimming, so the loop is skipped and "" is
		// returned.
		if (name.length() > 0) {
			StringBuffer strBuff = new StringBuffer();
			for (int i = 0; i < wordArray.length; i++) {
				if (DateTextUtil.isEmpty(wordArray[i])) {
					continue;
				}
				String first = String.valueOf(Character.toUpperCase(wordArray[i].charAt(0)));
				String last = wordArray[i].substring(1);
				String word = first + last;
				wordArray[i] = word;
				strBuff.append(wordArray[i]).append(" ");
			}
			name = strBuff.toString().trim();
		}

		return name;
	}

	/**
	 * Sends the number's settings with a new display name through Jucore; nothing is sent when
	 * displayName is empty. Boolean flags go out as 1 or 0, and every other field is copied from
	 * phoneBean, so the bean must hold current values.
	 */
	public static final void updateTelviVexSetting(PhoneBean phoneBean,
			String displayName, long sessionId, int settingType) {
		if (DateTextUtil.isEmpty(displayName)) {
			return;
		}
		TelviVexSettingParam paramObj = new TelviVexSettingParam();
		paramObj.phoneNumber = phoneBean.phoneNumber;
		paramObj.displayName = displayName;
		paramObj.primaryFlag = phoneBean.primaryFlag ? 1 : 0;
		paramObj.silentFlag = phoneBean.silentFlag ? 1 : 0;
		paramObj.suspendFlag = phoneBean.suspendFlag ? 1 : 0;
		paramObj.callForwardFlag = phoneBean.callForwardFlag ? 1 : 0;
		paramObj.forwardNumber = phoneBean.forwardNumber;
		paramObj.forwardCountryCode = phoneBean.forwardCountryCode;
		paramObj.forwardDestCode = phoneBean.forwardDestCode;
		paramObj.useVoicemail = phoneBean.useVoicemail;
		paramObj.defaultGreetings = phoneBean.defaultGreetings;
		paramObj.autoSMSReply = phoneBean.autoSMSReply;
		paramObj.voicemailId = phoneBean.voicemailId;
		paramObj.autoSMSContent = phoneBean.autoSMSContent;
		Jucore
				.getInstance()
				.getBriveToInst()
				.TelviVexSetting(sessionId, settingType, paramObj);
	}

	/**
	 * Finds the contact ID for a number the same way getContactNameByNumber does, but without the
	 * ContactStore step, then loads the contact with loadContactById. An ID of -1 from no match
	 * gives null.
	 */
	public static final HistoryBean loadContactByPhoneNumber(Context context,
			String phoneNumber) {
		if (DateTextUtil.isEmpty(phoneNumber)) {
			return null;
		}

		Cursor c = null;
		ContentResolver cr = AppState.getInstance().getContext()
				.getContentResolver();
		String[] projection = new String[] { android.provider.BaseColumns._ID };

		try {
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));

			c = cr.query(uri, projection, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			DatabaseUtil.close(null, null);
			try {
				Uri uri = Uri.withAppendedPath(
						Contacts.Phones.CONTENT_FILTER_URL,
						Uri.encode(phoneNumber));
				c = cr.query(uri, projection, null, null, null);
			} catch (Exception e1) {
				e1.printStackTrace();
				c = null;
			}
		}

		if (c == null) {
			return null;
		}

		long id = -1;
		if (c.moveToFirst()) {
			try {
				id = c.getLong(0);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.close(null, c);
			}
		} else {
			DatabaseUtil.close(null, c);
		}
		return loadContactById(context, id);
	}

	/**
	 * The view supplies the window token, so it must be attached to a window when this is called.
	 */
	public static final void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Copies an asset to destName unless that file already exists with at least 1 MiB (1048576
	 * bytes). Anything smaller is deleted and copied again, so an asset smaller than that is
	 * recopied on every call.
	 */
	public static final void copyAsset(AssetManager assetManager,
			String sourceName, String destName) {
		File destFile = new File(destName);
		// check that file exists
		if (destFile.exists() && destFile.length() >= 1024 * 1024) {
			return;
		} else {
			destFile.delete();
		}

		// destName needs a '/', since the parent folder is cut at the last one; mkdirs then
		// creates any missing folders.
		String foldername = destName.substring(0, destName.lastIndexOf("/"));
		File folder = new File(foldername);
		folder.mkdirs();

		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = assetManager.open(sourceName);
			os = new FileOutputStream(destName);
			// Copies in 4096-byte chunks until read reports no more bytes.
			byte[] buf = new byte[4096];
			int len = 0;
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			os.flush();
		} catch (IOException e) {
			// A failed copy removes the partial file, so a later call copies it again instead of
			// keeping a partial file of 1 MiB or more.
			e.printStackTrace();
			File file = new File(destName);
			file.delete();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Formats a number for display with a country prefix. Null or empty input gives "".
	 */
	public static String formatPhoneNumber(String phoneNumber, int countryCode) {

		if (isEmptyString(phoneNumber)) {
			return "";
		}

		// Country code 1, or a number starting with 11 or +11, takes this branch. For
		// "12125551234" with code 1, areaCode is "212" and the rest after index 4 is "5551234",
		// giving "+1 2125551234". The number needs at least 4 characters here.
		if (countryCode == 1 || phoneNumber.startsWith("11")
				|| phoneNumber.startsWith("+11")) {
			String areaCode = phoneNumber.substring(1, 4);
			return "+1 " + areaCode
					+ phoneNumber.substring(String.valueOf(countryCode).length()
							+ String.valueOf(areaCode).length());
		} else {
			// Countries that PhoneNumbers.isSpecialCountry accepts get "+code " followed by the
			// number with its country prefix removed by stripCountryPrefix.
			if (PhoneNumbers.isSpecialCountry(countryCode)) {
				return "+" + countryCode + " "
						+ PhoneNumbers.stripCountryPrefix(phoneNumber, (short) countryCode);
			} else {
				// Other numbers are returned unchanged unless they start with 86 or +86, whose
				// prefix is replaced by "+86 ": "86123456" becomes "+86 123456".
				if (!phoneNumber.startsWith("86") && !phoneNumber.startsWith("+86")) {
					return phoneNumber;
				} else {
					if (phoneNumber.startsWith("86")) {
						return "+86 " + phoneNumber.substring(2);
					} else if (phoneNumber.startsWith("+86")) {
						return "+86 " + phoneNumber.substring(3);
					} else {
						return phoneNumber;
					}
				}
			}
		}
	}

	/**
	 * get folder size(kb)
	 */
	public static long getFolderSizeInKb(File f) {
		// Sums the bytes of files directly in f and, through getDirectorySize, in its subfolders,
		// then divides by 1024 with integer division: 1536 bytes gives 1 and 1023 gives 0. f must
		// be a directory, since listFiles returns null otherwise and the loop throws.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectorySize(flist[i].getPath());
			} else {
				size = size + flist[i].length();
			}
		}

		return size / 1024;
	}

	public static final void sortPhoneListByDate(List<PhoneBean> phoneBeans) {
		if (phoneBeans.size() > 1) {
			// Same size guard as the other sorts, ordering by NaturalStringComparator.
			Collections.sort(phoneBeans, new NaturalStringComparator());
		}
	}

	/**
	 * Copies every field declared in clazz from source to dest by reflection, private ones
	 * included, then repeats for each superclass up to, but not including, Object. Both objects
	 * must be instances of clazz, or Field.get and set throw IllegalArgumentException; a null
	 * source or dest throws before anything is copied.
	 */
	public static void copyFields(Object source, Object dest, Class<?> clazz) throws Exception {
		if (source == null || dest == null) {
			throw new Exception("源对象和目标对象不能为null");
		}
		Field[] fields = clazz.getDeclaredFields();

		for (int j = 0; j < fields.length; j++) {// 遍历所有属性

			fields[j].setAccessible(true);// 设置属性是可以访问的(私有的也可以)
			Object value = fields[j].get(source);// 得到此属性的值
			// Values are assigned as they are, so object-typed fields end up referring to the same
			// objects in source and dest.
			fields[j].set(dest, value);// 设置值

		}
		// 查找父类, 复制父类属性
		if (clazz.getSuperclass() == Object.class) {
			return;
		} else {
			copyFields(source, dest, clazz.getSuperclass());
		}
	}

	/**
	 * Directories count as existing too; an empty name returns false without touching the file
	 * system.
	 */
	public static boolean fileExists(String fileName) {
		if (DateTextUtil.isEmpty(fileName)) {
			return false;
		}
		File file = new File(fileName);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Serialises a card payment request. Card number, cvv, month, year and cardholder name go
	 * through TextConverter.convert before they are stored, while the billing address is stored as
	 * given. cardInfo, its deviceData and billingAddress must be non-null: only JSONException is
	 * caught, so a null there throws NullPointerException to the caller.
	 */
	public static final String buildCreditPayJson(CreditPayBuyInfo creditPayInfo) {
		JSONObject messageData = new JSONObject();
		try {
			messageData.put("publicId",
					creditPayInfo.publicId);
			messageData.put("userId", creditPayInfo.userId);
			messageData.put("productId", creditPayInfo.productId);
			messageData
					.put("isoCountryCode",
							creditPayInfo.isoCountryCode);
			messageData.put("quantity", creditPayInfo.quantity);
			messageData.put("amount", creditPayInfo.amount);
			messageData.put("currency", creditPayInfo.currency);
			messageData.put("couponId", creditPayInfo.couponId);
			messageData.put("couponCode", creditPayInfo.couponCode);
			messageData.put("platform", creditPayInfo.platform);
			messageData.put("hasDiscount", creditPayInfo.hasDiscount);

			// ------cardInfo----
			JSONObject cardInfo = new JSONObject();
			cardInfo.put("number", TextConverter.getInstance().convert(creditPayInfo.cardInfo.number));
			cardInfo.put("cvv", TextConverter.getInstance().convert(creditPayInfo.cardInfo.cvv));
			cardInfo.put("month", TextConverter.getInstance().convert(creditPayInfo.cardInfo.month));
			cardInfo.put("year", TextConverter.getInstance().convert(creditPayInfo.cardInfo.year));
			cardInfo.put("cardholderName", TextConverter.getInstance().convert(
					creditPayInfo.cardInfo.cardholderName));

			JSONObject deviceData = buildFraudInfoJson(creditPayInfo.cardInfo.deviceData.sessionId,
					creditPayInfo.cardInfo.deviceData.merchantId);
			// device_data holds the fraud JSON as a string, not as a nested object.
			cardInfo.put("device_data", deviceData.toString());

			// ----billing_address----
			JSONObject billing_address = new JSONObject();
			billing_address.put("firstName", creditPayInfo.cardInfo.billingAddress.firstName);
			billing_address.put("lastName", creditPayInfo.cardInfo.billingAddress.lastName);
			billing_address.put("streetAddress", creditPayInfo.cardInfo.billingAddress.streetAddress);
			billing_address.put("locality", creditPayInfo.cardInfo.billingAddress.locality);
			billing_address.put("region", creditPayInfo.cardInfo.billingAddress.region);
			billing_address.put("countryCodeAlpha2", creditPayInfo.cardInfo.billingAddress.countryCodeAlpha2);
			billing_address.put("postalCode", creditPayInfo.cardInfo.billingAddress.postalCode);
			cardInfo.put("billing_address", billing_address);

			messageData.put("cardInfo", cardInfo);

		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error("getCreditpayBuyInfo", e.getMessage());
		}
		return messageData.toString();
	}

	/**
	 * Like buildPurchaseJsonWithServiceId, with the same CA rule for packageServiceId, but without
	 * the specialNumber key.
	 */
	public static final String buildPhoneJson(CodeBean codeBean, boolean isFreeApp) {
		JSONObject messageData = new JSONObject();
		try {
			messageData.put("type", 1);
			JSONObject args = new JSONObject();
			args.put("phoneNumber", codeBean.phoneNumber);
			args.put("countryCode", codeBean.countryCode);
			args.put("areaCode", codeBean.areaCode);
			args.put("type", isFreeApp ? 2 : codeBean.phoneType);
			args.put("payFlag", isFreeApp ? 22 : 21);
			args.put("deviceId", Jucore.getInstance().
					getClientInstance().GetDeviceID("", 0));
			args.put("providerId", codeBean.providerId);
			if (codeBean.isoCountryName != null && codeBean.isoCountryName.equals("CA")) {
				args.put("packageServiceId", "CM00001");
			} else if (codeBean.packageServiceId != null) {
				args.put("packageServiceId", codeBean.packageServiceId);
			} else {
				args.put("packageServiceId", "");
			}
			messageData.put("args", args);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("getJsonAction", e.getMessage());
		}
		return messageData.toString();
	}

	public static final DialerStateHandler createPaymentTask(String packageId,
			Activity activity, GuideStepCallback bean, CodeBean codeBean, boolean isFreeApp, String fraudMacId) {
		// Only constructs the result handler from the arguments, passing them in a different
		// order; nothing runs until the caller uses the returned handler.
		return new AlipayResultHandler(bean, fraudMacId, packageId,
				codeBean, isFreeApp, activity);
	}

	/**
	 * Saves a bought number. A number that startInterimActivity stored in AppState's deviceId is
	 * first deleted from the owner's table, and the field is then cleared so it can't be deleted
	 * twice.
	 */
	public static final void insertPhoneFlow(String owner, CodeBean codeBean,
			long tradeNo, String fraudMacId, String packageId, int countryId,
			String from, int state, int sortIndex, boolean isFreeApp) {
		Logger.info("insertPhone", "isRenew:" + isFreeApp + ", phone:"
				+ codeBean.phoneNumber);
		if (!DateTextUtil.isEmpty(AppState.getInstance().getDeviceId())) {
			Logger.info("insertPhone", "isRenew:" + isFreeApp
					+ ", getDeletePhoneNumber:"
					+ AppState.getInstance().getDeviceId());
			TelviVexTableOperation.deletePhoneNumber(owner,
					AppState.getInstance().getDeviceId());
		} else {
			Logger.info("insertPhone", owner + ", KexinData.getInstance().getDeletePhoneNumber()==null:"
					+ codeBean.phoneNumber);
		}

		AppState.getInstance().setDeviceId(null);

		// With isFreeApp only a trade record is written, with fraudMacId as the product ID and
		// packageId as the plan name; otherwise a full phone record is saved with sortOrder 5 and
		// state 0.
		if (isFreeApp) {
			insertTradeRecord(owner, codeBean.phoneNumber, tradeNo, fraudMacId, packageId);
		} else {
			insertPhoneRecord(owner, codeBean, tradeNo, fraudMacId, packageId,
					5, from, 0, sortIndex);
		}
	}
	/**
	 * Alias for insertTradeRecord with the same arguments.
	 */
	public static final void insertTradeRecordDirect(String owner,
			String phoneNum, long tradeNo, String productId, String planName) {
		insertTradeRecord(owner, phoneNum, tradeNo, productId, planName);
	}

	/**
	 * Builds a PhoneBean from codeBean and the trade data and saves it through savePhoneBean,
	 * logging whether the save succeeded. payType 1, provision 15 and type 0 are fixed, and
	 * createTime is set to the current time in milliseconds.
	 */
	public static final void insertPhoneRecord(String owner, CodeBean codeBean,
			long tradeNo, String productId, String planName, int sortOrder,
			String from, int state, int sortIndex) {
		PhoneBean phoneBean = new PhoneBean();
		phoneBean.countryCode = codeBean.countryCode;
		phoneBean.areaCode = codeBean.areaCode;
		phoneBean.phoneNumber = codeBean.phoneNumber;
		phoneBean.payType = 1;
		// codeBean.verified becomes the primary flag and codeBean.note the display name; from is
		// stored as the label.
		phoneBean.primaryFlag = codeBean.verified;
		phoneBean.displayName = codeBean.note;
		phoneBean.sortOrder = sortOrder;
		phoneBean.lastSyncTime = tradeNo;
		phoneBean.label = from;
		phoneBean.planCode = productId;
		phoneBean.planName = planName;
		phoneBean.sortIndex = sortIndex;
		phoneBean.provision = 15;
		phoneBean.status = state;
		phoneBean.hidden = codeBean.sent;
		phoneBean.createTime = System.currentTimeMillis();
		phoneBean.type = 0;
		phoneBean.providerId = codeBean.providerId;
		// packageServiceId follows the same rule as the JSON builders: CM00001 for CA, otherwise
		// the bean's value or "".
		if(codeBean.isoCountryName!=null&&codeBean.isoCountryName.equals("CA")){
			phoneBean.packageServiceId = "CM00001";
		}else{
			phoneBean.packageServiceId = codeBean.packageServiceId==null?"":codeBean.packageServiceId;
		}
		boolean insertSuccess = TelviVexTableOperation.savePhoneBean(owner,
				phoneBean);
		Logger.info("insertPhone", "phoneNumber:" + phoneBean.phoneNumber
						+ ", primaryFlag:" + codeBean.verified
						+ ", success:" + insertSuccess
						+ ", tradeNo:" + tradeNo
						+ ",productId:" + productId
						+ ", paymentId:" + planName
		);
	}

	/**
	 * Returns true after showing a dialog when suspendFlag is set, with a different message for
	 * the primary number; a null or unsuspended number gives false. With isExit the dialog can't
	 * be cancelled and OK runs CloseClickListener, so context must then be an Activity.
	 */
	public static final boolean showSuspendedDialog(Context context,
			PhoneBean phoneBean, boolean isExit) {
		if (phoneBean == null) {
			return false;
		}

		if (phoneBean.suspendFlag) {
			CustomDialog layoutDialog = new CustomDialog(context);
			layoutDialog.setTitleText(phoneBean.getFormattedNumber());
			if (phoneBean.primaryFlag) {
				layoutDialog.showMessageResource(R.string.private_pause_primary_number_message);
			} else {
				layoutDialog.showMessageResource(R.string.private_pause_message);
			}
			if (!isExit) {
				layoutDialog.showSingleButton(R.string.ok, null);
			} else {
				Activity activity = (Activity) context;
				layoutDialog.setCancelable(false);
				layoutDialog.showSingleButton(R.string.ok,
						new CloseClickListener(activity));
			}

			layoutDialog.show();

			return true;
		}

		return false;
	}

	/**
	 * Returns true after showing a refill dialog when the stored plan has no minutes left; a null
	 * bean or no stored plan gives false.
	 */
	public static final boolean showNoMinuteDialog(Context context,
			PhoneBean phoneBean) {
		if (phoneBean == null) {
			return false;
		}
		Callplan callPlanParam = TelviVexTableOperation.queryCallPlan(String
				.valueOf(AppState.getInstance().getUserId()),	phoneBean.phoneNumber);
		if (callPlanParam == null) {
			return false;
		}

		// Minutes left are total minutes minus inbound and outbound used minutes: 100 - 60 - 40 =
		// 0 shows the dialog, while 100 - 60 - 30 = 10 returns false. A negative result is treated
		// like zero.
		int availableMinutes = ((callPlanParam.maxTotalMinutes
				- callPlanParam.usedMinutesIn - callPlanParam.usedMinutesOut));
		if (availableMinutes > 0) {
			return false;
		} else {
			CustomDialog customDialog = new CustomDialog(context);
			customDialog.setTitleText(phoneBean.getFormattedNumber());
			customDialog.showMessage(context.getString(R.string.private_dialog_message_no_minute,
					callPlanParam.maxTotalMinutes));

			// The cast is unconditional, so this method always needs an Activity. The dialog can't
			// be cancelled, so the user must choose refill or cancel.
			Activity activity = (Activity) context;
			customDialog.setCancelable(false);
			customDialog.setPositiveButton(R.string.private_refill,
					new DeletePhoneClickListener(context, activity, phoneBean));
			customDialog.setNegativeButton(R.string.cancel,
					new FinishActivityClickListener(activity));
			customDialog.show();

			return true;
		}
	}
	/**
	 * Decodes the contact's photo straight from the contacts provider. Returns null for IDs of 0
	 * or below, for contacts without a photo and on any error.
	 */
	public static final Bitmap loadContactPhoto(Context context,
			long contactId) {
		if (contactId <= 0) {
			return null;
		}
		Bitmap photo = null;
		InputStream input = null;
		try {
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		    input = ContactsContract.Contacts.openContactPhotoInputStream(
		    		context.getContentResolver(), contactUri);
			photo = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return photo;
	}

	public static final Bitmap getContactPhoto(Context context, long contactId,
			boolean isVersionBelow2_3) {
		Bitmap photo;
		if (contactId <= 0) {
			return null;
		}
		// isVersionBelow2_3 selects the direct provider read; otherwise ImageLoader.loadBitmap
		// supplies the photo.
		if (isVersionBelow2_3) {
			photo = loadContactPhoto(context, contactId);
		} else {
			photo = ImageLoader.loadBitmap(context, contactId);
		}

		return photo;
	}

	/**
	 * Same rules as formatPhoneNumber except in the +1 branch, which groups the rest in fours from
	 * the right. For "12125551234" with code 1, subphone "5551234" gets a '-' at index 3, giving
	 * "(212)555-1234".
	 */
	public static String formatPhoneNumberDisplay(String phoneNumber,
			int countryCode) {
		if (isEmptyString(phoneNumber)) {
			return "";
		}

		if (countryCode == 1 || phoneNumber.startsWith("11")
				|| phoneNumber.startsWith("+11")) {
			String areaCode = phoneNumber.substring(1, 4);
			String subphone = phoneNumber.substring(String.valueOf(countryCode)
					.length() + String.valueOf(areaCode).length());
			StringBuilder number = new StringBuilder(subphone);
			int offset = 4;
			// Inserting from the right end backwards means earlier inserts don't shift later
			// positions: "55512345678" becomes "555-1234-5678".
			for (int i = number.length() - offset; i > 0; i -= offset) {
				number.insert(i, "-");
			}
			return "(" + areaCode + ")" + number.toString();
		} else {
			if (PhoneNumbers.isSpecialCountry(countryCode)) {
				return "+" + countryCode
						+ " "
						+ PhoneNumbers.stripCountryPrefix(phoneNumber,
								(short) countryCode);
			} else {
				if (!phoneNumber.startsWith("86") && !phoneNumber
								.startsWith("+86")) {
					return phoneNumber;
				} else {
					if (phoneNumber.startsWith("86")) {
						return "+86 " + phoneNumber.substring(2);
					} else if (phoneNumber.startsWith("+86")) {
						return "+86 " + phoneNumber.substring(3);
					} else {
						return phoneNumber;
					}
				}
			}
		}
	}

	/**
	 * Copies source to dest with FileChannel.transferTo and returns true on success. Opening a
	 * missing source throws FileNotFoundException, which the outer catch logs before returning
	 * false.
	 */
	public static boolean copyFile(String source, String dest) {
		File src = new File(source);
		File dst = new File(dest);
		try {
			FileChannel inC = new FileInputStream(src).getChannel();
			FileChannel outC = null;

			try {
				outC = new FileOutputStream(dst).getChannel();

				boolean success = src.exists(); // 源文件是否存在
				if (!success) {
					Logger.info("filecopy", "srf not exist :" + source);
					return false;
				}

				inC.transferTo(0, inC.size(), outC);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Logger.info("filecopy",
						"e1 :" + e.getLocalizedMessage() + " t:" + dest + " s:"
								+ source);
			} finally {
				// Both channels are closed in finally; a failure while closing them falls through
				// to the outer catch.
				if (inC != null) {
					inC.close();
				}
				if (outC != null) {
					outC.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("filecopy", "e :" + e.getLocalizedMessage() + " t:"
					+ dest + " s:" + source);
		}
		return false;
	}

	/**
	 * 获取系統當前時間
	 */
	public static String currentTimeString() {
		// Current time in milliseconds since the epoch, as a decimal string.
		return System.currentTimeMillis() + "";
	}

	/**
	 * Picks which stored number the current user will use for a call ("query_min") or a text
	 * ("query_text"). It returns a number only when exactly one is stored and
	 * PhoneBeanChecker.canUsePhoneNumber returns false for it. In every other case it returns null
	 * after opening the chooser screen or showing a dialog.
	 */
	public static PhoneBean selectPhoneToUse(
			Context context, String title,
			int extraDistType, String destPhoneNumber, String from) {
		final ArrayList<PhoneBean> phoneBeanList = TelviVexTableOperation.queryPhoneBeans(
				String.valueOf(AppState.getInstance().getUserId()), title, true);

		Logger.info("Utils", "QueNumByType,size:" + phoneBeanList.size() + ", queryType:" +
				"" + title + ", TAG" + from);
		if (title.equals("query_min")) {
			// start select Phone activity
			if (phoneBeanList.size() > 1) {
				Intent intent = new Intent(context,
						PrivatePhoneNumberSelectToUseActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("extra_dest_type", extraDistType);
				intent.putParcelableArrayListExtra("phone_list",
						phoneBeanList);
				intent.putExtra("extra_dest_phone_number", destPhoneNumber);
				intent.putExtra("from", from);
				context.startActivity(intent);
			} else if (phoneBeanList.size() == 1) {
				// With one number, a true result from canUsePhoneNumber still opens the chooser,
				// while false hands that number straight back.
				if (PhoneBeanChecker.canUsePhoneNumber(
						1, phoneBeanList.get(0),
						"use_to_call")) {
					Intent intent = new Intent(context,
							PrivatePhoneNumberSelectToUseActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("extra_dest_type", extraDistType);
					intent.putParcelableArrayListExtra("phone_list",
							phoneBeanList);
					intent.putExtra("extra_dest_phone_number",
							destPhoneNumber);
					intent.putExtra("from", from);
					context.startActivity(intent);
				} else {
					return phoneBeanList.get(0);
				}
			} else { // no valid phone list for calling

				// With no number, the suspended-numbers dialog comes first; the used-up or expired
				// dialog appears only when that one isn't shown.
				if (checkSuspendedPhones(context)) {
					return null;
				}

				CustomDialog customDialog = new CustomDialog(context);
				customDialog.setTitle(R.string.main_system_tip);
				customDialog.showMessageResource(R.string.friend_all_phone_usedup_expired);
				customDialog.showSingleButton(R.string.ok,
						new PrivatePhoneNumberOpener(context));
				customDialog.show();
			}

			return null;
		} else {
			if (title.equals("query_text")) {
				// start select Phone activity
				if (phoneBeanList.size() > 1) {
					Intent intent = new Intent(context,
							PrivatePhoneNumberSelectToUseActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("extra_dest_type", extraDistType);
					intent.putParcelableArrayListExtra("phone_list",
							phoneBeanList);
					intent.putExtra("from", from);
					intent.putExtra("extra_dest_phone_number", destPhoneNumber);
					// The text chooser also gets is_show_sim from PhoneCallUtil.useSimCard.
					intent.putExtra("is_show_sim", PhoneCallUtil.useSimCard);
					context.startActivity(intent);
				} else if (phoneBeanList.size() == 1) {
					if (PhoneBeanChecker.canUsePhoneNumber(
							1, phoneBeanList.get(0),
							"use_to_sms")) {
						Intent intent = new Intent(context,
								PrivatePhoneNumberSelectToUseActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("extra_dest_type", extraDistType);
						intent.putParcelableArrayListExtra("phone_list",
								phoneBeanList);
						intent.putExtra("extra_dest_phone_number",
								destPhoneNumber);
						intent.putExtra("from", from);
						context.startActivity(intent);
					} else {
						return phoneBeanList.get(0);
					}
				} else { // no valid phone list for messaging
					// With no number and SIM use on, the SMS chat opens instead of any dialog.
					if (PhoneCallUtil.useSimCard) {
						PhoneCallUtil.openSmsChat(context, destPhoneNumber);
					} else {

						if (checkSuspendedPhones(context)) {
							return null;
						}

						CustomDialog customDialog = new CustomDialog(context);
						customDialog.setTitle(R.string.main_system_tip);
						customDialog.showMessageResource(R.string.friend_all_phone_usedup_expired);
						customDialog.showSingleButton(R.string.ok,
								new PrivatePhoneNumberLauncher(context));
						customDialog.show();
					}
				}
			}

			// Titles other than the two handled ones get null with nothing shown, after the query
			// and the log have still run.
			return null;
		}
	}

	/**
	 * Pads the amount to two decimals: 5f prints as "5.0" and becomes "5.00", 5.5f becomes "5.50",
	 * and 2.25f stays "2.25". A value printed in exponent form, such as "1.0E7", is left as it is.
	 */
	public static String formatMoneyAmount(float amount) {
		String showMount = String.valueOf(amount);
		try {
			if (showMount.contains(".")) {
				int mountLength = showMount.length();
				if (showMount.lastIndexOf(".") == mountLength - 2) {
					showMount += "0";
				}
			} else {
				showMount += ".00";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showMount;
	}

	/**
	 * mkdirs also creates missing parent folders; an existing path, file or folder, is left alone.
	 */
	public static void createFolder(String fileLocation) {
		File f = new File(fileLocation);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

		/**
	 * 是否是包月考虑的范围
	 */
	public static boolean isWithinCallRange(long tradeTime) {
	// Uses AppState's timeoutMs as the current time; a zero current time or trade time returns
	// false.
	long currentTime = AppState.getInstance().timeoutMs;
	if (0L == currentTime || 0L == tradeTime) {
		return false;
	}

	int level = calcPlanLevel(tradeTime, currentTime);
	// In range means calcPlanLevel gives 0 to 70. That requires the trade time, scaled to the
	// current time's digit count, to be no earlier than the current time, with the first value
	// DateFormats returns for the gap at most 70.
	if (level >= 0 && level <= 70) {
		return true;
	} else {
		return false;
	}
}

	// time of paying
	public static int calcPlanLevel(long paidTimes, long currentTime) {
		// get currentTime digits
		int digits1 = String.valueOf(currentTime).length();
		// get tradeTime digits
		int digits2 = String.valueOf(
				paidTimes).length();

		// get equal zero at end
		if (digits2 < digits1) {
			// A shorter paidTimes is scaled by a power of ten to the same digit count as
			// currentTime: 123 against 45678 is two digits short and becomes 12300. A longer
			// paidTimes is not scaled down.
			int zeroCount = digits1 - digits2;
			paidTimes = (long) (paidTimes * Math.pow(10, zeroCount));
		}

		// get day level.
		int level;
		// A scaled value earlier than currentTime gives -1 (12300 < 45678). Otherwise the level is
		// the first element that DateFormats.toHourMinuteSecond returns for the difference.
		if (paidTimes >= currentTime) {
			int[] times = DateFormats.toHourMinuteSecond(paidTimes - currentTime);
			level = times[0];
		} else {
			level = -1;
		}

		return level;
	}

	public static int getBonusDays(int level) {
		// Maps a level to bonus days in blocks of 30: 61 to 70 gives 90, 37 to 60 gives 60, 13 to
		// 36 gives 30, and anything else, including negatives and values above 70, gives 0.
		int days = 0;
		if (level <= 70
				&& level > 60) {
			days = 3;
		} else if (level <= 60
				&& level > 36) {
			days = 2;
		} else if (level <= 36
				&& level > 12) {
			days = 1;
		}

		return days * 30;
	}

	public static boolean isLetter(char c) {
		// ASCII letters only; letters from other scripts return false.
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return true;
		}

		return false;
	}

	public static boolean isDigit(char c) {
		// ASCII digits only; other Unicode digits return false.
		if ((c >= '0' && c <= '9')) {
			return true;
		}

		return false;
	}

	public static final boolean canUsePhone(Context context, PhoneBean phoneBean) {
		// Returns false for every context and phone.
		return false;
	}

	public static boolean isValidNumberChar(char c) {
		// ASCII digits, ASCII letters and the space count; '+', '-' and every non-ASCII character
		// do not. containsLetter and containsDigit treat a rejected character as a match.
		if (c >= '0' && c <= '9') {
			return true;
		} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return true;
		} else if (c == ' ') {
			return true;
		}
		return false;
	}

	public static final boolean isFeatureDisabled(Context context) {
		// Returns false for any context, so handleRestricted, isBlocked, isCallBlocked and
		// isRefillUnavailable all return false as well.
		return false;
	}

	/** The private-number features are off for this build (isFeatureDisabled); then the tap stops here. */
	public static boolean handleRestricted(Activity activity) {
		return isFeatureDisabled(activity);
	}

	public static boolean isBlocked(Context context) {
		return isFeatureDisabled(context);
	}

	public static boolean isCallBlocked(Context context) {
		return isFeatureDisabled(context);
	}

	public static boolean isRefillUnavailable(Context context) {
		return isFeatureDisabled(context);
	}

	public static void renew(Activity activity, PhoneBean phoneBean) {
		// renew and startRefill both go through openPackageOrRenew, so they choose between the
		// renew and package screens in the same way.
		openPackageOrRenew(activity, phoneBean);
	}

	public static void startRefill(Activity activity, PhoneBean phoneBean) {
		openPackageOrRenew(activity, phoneBean);
	}

	/** The number is valid for at most one of the countries the private numbers serve. */
	public static boolean isSingleCountryNumber(String number) {
		// Counts how many of the eight listed country codes PhoneNumbers.isValidForCountry accepts
		// the number for. A number valid for none of them also returns true, while two or more
		// matches return false.
		short[] countryCodes = new short[]{1, 44, 86, 34, 32, 31, 52, 46};
		int matches = 0;
		for (short code : countryCodes) {
			if (PhoneNumbers.isValidForCountry(number, code)) {
				matches++;
			}
		}
		return matches < 2;
	}
}
