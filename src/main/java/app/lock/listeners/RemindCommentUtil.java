/*
 * Decides when to prompt the user for a review and shows the related dialogs. shouldRemindComment
 * checks the market channel, the hide-tip rule, a one-week re-show time, a shown flag and the
 * login counter kept by recordLoginSuccess, then asks the probe methods whether any user data
 * exists. The show methods write the same settings back, so they change what the checks return
 * next. isSecretaryReminderDue applies its own two-day rule to the online secretary reminder.
 */
package app.lock.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.core.AppState;
import app.model.net.AppPaths;
import app.countrycode.PhoneRecord;
import app.ui.dialog2.CustomDialog;
import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.ContactStore;
import app.telvivex.db.ItemAccessHelper;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.RecordDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.util.DateFormats;
import app.util.DateTextUtil;
import app.util.DocumentFileLister;
import app.util.FileUtils;
import app.util.Logger;
import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.sentry.R;

public class RemindCommentUtil {

	// 再次提示评论的基准时间
	protected static final String RESHOW_COMMENTDIALOG_TIME = "Show_Commentdialog_Time";
	// 登陆第五次时是否已经提示过
	protected static final String HAVE_SHOW_COMMENTDIALOG = "Have_Show_Commentdialog";

	/**
	 * Counts files ending in .manifest under the manifest root joined with the current user id;
	 * one or more gives true.
	 */
	public static boolean hasManifestFiles() {
		boolean hasManifest = false;
		File file = new File(AppPaths.manifestRoot + String.valueOf(AppState.getInstance().getUserId()));
		int n = FileUtils.countFiles(file, ".manifest");
		if (n > 0) {
			hasManifest = true;

		}
		return hasManifest;
	}

	public static boolean hasUploadQueue() {
		ArrayList uploadFriendQueue = AppState.getInstance().getFriends();
		if (uploadFriendQueue != null && !uploadFriendQueue.isEmpty()) {

			return true;
		} else {
			return false;
		}
	}

	public static boolean hasItemsAfterCleanup() {
		Context mContext = AppState.getInstance().getContext();
		List<PhoneRecord> telephoneRecordList = ItemAccessHelper.queryPhoneRecords(mContext);
		// 删除区号为空的记录
		for (int i = 0; i < telephoneRecordList.size(); i++) {
			PhoneRecord phoneRecord = telephoneRecordList.get(i);
			if (DateTextUtil.isEmpty(phoneRecord.areaCode)) {
				ItemAccessHelper.deletePhoneRecord(phoneRecord.type, mContext);
			}
		}
		List<PhoneRecord> telephoneRecordList2 = ItemAccessHelper.queryPhoneRecords(mContext);
		if (telephoneRecordList2 != null && !telephoneRecordList2.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasRecords() {
		Context mContext = AppState.getInstance().getContext();
		int countRecords = RecordDao.countRecords(String.valueOf(AppState.getInstance().getUserId()), mContext);
		if (countRecords > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasAlbums() {
		ArrayList<AlbumData> albumDataList;
		// The argument "1" here and "4" in hasOtherAlbums select different album lists; a null or
		// empty list gives false.
		albumDataList = AlbumDataTableOperation.getAlbumDataListByAuthorityAndType(
				String.valueOf(AppState.getInstance().getUserId()), "1", AppState
						.getInstance().getContext());
		if (albumDataList != null && albumDataList.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean hasPendingQueue() {
		LinkedList pendingQueue = AppState.getInstance().getPhoneNumbers();
		if (pendingQueue != null && !pendingQueue.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasOtherAlbums() {
		ArrayList<AlbumData> otherAlbumDataList;
		otherAlbumDataList = AlbumDataTableOperation.getAlbumDataListByAuthorityAndType(
				String.valueOf(AppState.getInstance().getUserId()), "4", AppState
						.getInstance().getContext());
		if (otherAlbumDataList != null && otherAlbumDataList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean shouldRemindComment() {
		Context mContext = AppState.getInstance().getContext();
		if (null == mContext) {
			return false;
		}
		String market = FileUtils.getMarketChannel(mContext);
		// The channel is lower-cased before the comparison, so a difference in case still matches;
		// any other channel disables the prompt.
		if (!("googleplay".equals(market.toLowerCase()))) {
			return false;
		}
		// 需要弹出隐藏说明时不弹出评论提示框
		if (shouldShowHideTip()) {
			return false;
		}
		// 推迟一周后继续提醒评论
		long reshowTime = SettingPrefs.getLong2(RESHOW_COMMENTDIALOG_TIME, mContext);
		// A re-show time of 0 means none was set. Otherwise the prompt returns once a week has
		// passed, even if the shown flag is set: stored at T, a call at T plus eight days returns
		// true.
		if (0 != reshowTime) {
			long now = System.currentTimeMillis();
			if (now >= (reshowTime + 604800000L)) {
				return true;
			}
		}
		// 是否已经弹出
		if (SettingPrefs.getBoolean2(HAVE_SHOW_COMMENTDIALOG, mContext)) {
			return false;
		} else {
			// 判断登陆次数
			int Frequency = SettingPrefs.getInt2("LoginSuccessFrequency", mContext);
			// recordLoginSuccess caps the counter at 5, so this is true from the fifth successful
			// login of the current version on, and only if some user data exists.
			if (Frequency >= 5) {
				if (hasUploadQueue() || hasPendingQueue() || hasAlbums() || hasOtherAlbums()
						|| hasItemsAfterCleanup() || hasRecords() || hasManifestFiles()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	public static boolean shouldShowHideTip() {
		Context context = AppState.getInstance().getContext();
		Date date = new Date(System.currentTimeMillis());
		String currentDate = DateFormats.formatDate(date);

		boolean tip = SettingPrefs.getBooleanDefaultTrue("showTip", context);
		String registTime = SettingPrefs.getString2("RegistTime", context);
		// The dates are compared as strings, so the result depends on formatDate producing text
		// that sorts by date. The tip needs a registration before today and a showTip stored as
		// false, since it defaults to true.
		if (registTime.compareTo(currentDate) < 0 && !tip) {
			// Unlike shouldRemindComment, this check leaves out the pending-number queue.
			if (hasUploadQueue() || hasAlbums() || hasOtherAlbums() || hasItemsAfterCleanup()
					|| hasRecords() || hasManifestFiles()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static void recordLoginSuccess() {
		Context mContext = AppState.getInstance().getContext();
		if (null == mContext) {
			return;
		}
		// 存储版本号,并且重置登陆次数
		String versionCode = getVersionName(mContext);
		// A version change resets the login counter and the shown flag, so each new version can
		// prompt again after five logins.
		if (!versionCode.equals(SettingPrefs.getString2("VersionName", mContext))) {
			SettingPrefs.putString2("VersionName", versionCode, mContext);
			SettingPrefs.putInt2("LoginSuccessFrequency", 0, mContext);
			SettingPrefs.putBoolean2(HAVE_SHOW_COMMENTDIALOG, false, mContext);
		}

		int Frequency = SettingPrefs.getInt2("LoginSuccessFrequency", mContext);
		// Counting stops at 5: from 4, a call stores 5, and later calls leave it at 5.
		if (Frequency >= 5) {
			return;
		}
		Frequency = Frequency + 1;
		SettingPrefs.putInt2("LoginSuccessFrequency", Frequency, mContext);
	}

	public static boolean isSecretaryReminderDue(Context context) {
		// 用户未切换到在线秘书
		boolean secretaryStatus = SettingDatabase.getBooleanSetting(
				SettingPrefs.cmnOnlineSecretaryKey, context);
		if (secretaryStatus) {
			return false;
		}
		int n = TelviVexTableOperation.countPendingNumbers();
		// With no pending numbers, albums, phone contacts or phone records, at least one document
		// must exist; if any of those counts is positive, the document list is not read.
		if (n <= 0 && AlbumDataTableOperation.countAlbumData(context) <= 0 && ContactStore.countPhoneContact(context) <= 0
				&& ItemAccessHelper.countPhoneRecords(context) <= 0) {
			// 添加了 文档
			List<?> documentNames = DocumentFileLister.listDocumentNames();
			if (documentNames.size() <= 0) {
				return false;
			}
		}
		// 第一次登陆至少需要2天
        long firstLoginTime = SettingDatabase.getLongSetting("SecretaryFirstLoginTime", context);
        // A stored time of 0 blocks the reminder in the same way as a recent one.
        if(0 == firstLoginTime || (System.currentTimeMillis() - firstLoginTime) <= 172800000L) {
        	return false;
        } 
		return true;
	}

	public static void showRemindCommentDialog(Context context) {
		if (null == context)
			return;
		MessageDialog messageDialog = new MessageDialog(context);
		messageDialog.setTitle(R.string.remindcomment_title);
		messageDialog.setMessage(R.string.remindcomment_message);
		// 打开评论
		messageDialog.setOneButton(R.string.remindcomment_btnone,
				new CommentOpenListener(context));
		// 稍后评论
		messageDialog.setTwoButton(R.string.remindcomment_btntwo,
				new CommentShowTimeListener(context));
		// 不再评论
		messageDialog.setThreeButton(R.string.remindcomment_btnthree,
				new CommentResetListener(context));
		// The context must be an Activity for this cast. A finishing activity skips show, but the
		// shown flag below is still set, so that prompt is used up.
		if (!((Activity) context).isFinishing()) {
			Logger.info("RemindCommentUtil", "!((Activity)context).isFinishing(): true");
			messageDialog.show();
		} else {
			Logger.info("RemindCommentUtil", "!((Activity)context).isFinishing(): false");
		}
		// 已经提示过
		SettingPrefs.putBoolean2(HAVE_SHOW_COMMENTDIALOG, true, context);
	}

	public static void showRemindCommentIfNeeded(boolean showSecretaryDialog, boolean showPushDialog, Context context) {
		if (!showSecretaryDialog && !showPushDialog) {
			// The review dialog is shown only when neither the secretary dialog nor the push
			// dialog is due, so those take precedence.
			RemindCommentUtil.showRemindCommentDialog(context);
		}
	}

	public static void showHideTipDialog(Context context) {
		if (null == context)
			return;
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.setTitle(R.string.hide_tip);
		customDialog.showMessageResource(R.string.hide_content);
		customDialog.setPositiveButton(R.string.secretary_learn_more,
				new AdvancedVersionListener(context));
		customDialog.setNegativeButton(R.string.cancel,
				null);

		customDialog.show();
		// Storing showTip as true makes shouldShowHideTip return false from then on.
		SettingPrefs.putBoolean2("showTip", true, context);
	}

	public static String getVersionName(Context context) {
		if (null == context)
			return "";
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
			// A null or empty versionName gives "", and lookup failures also leave "", so
			// recordLoginSuccess can call equals on the result.
			if (null != version && version.length() > 0) {
				return version;
			} else {
				return "";
			}

		} catch (PackageManager.NameNotFoundException e) {
		} catch (RuntimeException e) {
		}
		return version;
	}

    public static void showOnlinePushDialog(Context context) {
        if (null == context)
            return;
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(R.string.hide_tip);
        customDialog.showMessageResource(R.string.cmn_online_push);
        customDialog.setPositiveButton(R.string.secretary_learn_more,
                new ChangeLogoListener(context));
        customDialog.setNegativeButton(R.string.cancel, null);
        customDialog.show();
    }

	public static boolean shouldRemind() {
		return shouldRemindComment();
	}

	/** The review prompt, unless missed calls or unread messages come first. */
	public static void refreshAlerts(boolean hasMissedCalls, boolean hasUnreadMessages, Context context) {
		showRemindCommentIfNeeded(hasMissedCalls, hasUnreadMessages, context);
	}

	/** The review prompt, unless there are call records or messages to look at first. */
	public static void remind(List<?> callRecords, List<?> messages, Context context) {
		// A null list counts the same as an empty one, so when both are null or empty the prompt
		// is shown.
		showRemindCommentIfNeeded(callRecords != null && !callRecords.isEmpty(),
				messages != null && !messages.isEmpty(), context);
	}
}
