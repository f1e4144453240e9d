/*
 * Holds static helpers for the backup and restore feature. They start a backup, check storage and
 * network conditions, and read persisted status codes from SettingDatabase and from kexin.db. They
 * also format sizes, durations, speeds and times for display, and wrap text in Base64, JSON and
 * crypto helpers. The only shared state is the two static fields below, which clearData resets.
 * Every other method works from its arguments and from settings read at call time.
 */
package app.backup.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import app.aeskey.db.DbUtils;
import app.backup.info.BackupTaskRunner;
import app.cloud.transfer.BackupTask;
import app.crypto.file.FileCrypto;
import app.crypto.file.VoiceCrypter;
import app.model.net.AppPaths;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.chat.emoticon.DateUtils2;
import app.util.DateTextUtil;
import app.util.FileUtils;
import app.util.TelviVexUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ws.cysano.sentry.R;

public class BackupUtils {

	/**
	 * Restore status cached between screens; clearData sets it back to 0.
	 */
	public static int lastStatus;
	/**
	 * Text cached alongside lastStatus; clearData sets it back to the empty string.
	 */
	public static String cachedText = "";

	/**
	 * A fresh restore from the cloud starts: the progress an earlier restore screen cached is
	 * dropped, as finishing a restore does.
	 */
	public static void clearData(Context context) {
		lastStatus = 0;
		cachedText = "";
	}

	public static boolean isRestoreAlertShown(Context context) {
		return SettingDatabase.getBooleanSetting("Restore_In_More_For_Alert_Restore_First", context);
	}

	public static boolean isSuperPasswordAlertShown(Context context) {
		return SettingDatabase.getBooleanSetting("Super_Password_login_Flow_Recover_For_Alert_Restore_First", context);
	}

	public static void showRestoreNotFinishedDialog(Context context) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.warning);
		String str = context.getResources().getString(R.string.Key_6676_restore_not_finish);
		dialog.showMessage(str);
		dialog.setPositiveButton(R.string.pwd_confirm, null);
		dialog.show();
	}

	public static void markRestoreAlertShown(Context context) {
		SettingDatabase.saveSetting("Restore_In_More_For_Alert_Restore_First", true, context);
	}

	public static void markSuperPasswordAlertShown(Context context) {
		SettingDatabase.saveSetting("Super_Password_login_Flow_Recover_For_Alert_Restore_First", true, context);
	}

	/**
	 * 开始备份任务
	 *
	 */
	public static void startBackup(final Context context) {
		startBackupTask(context, true);
	}

	/**
	 * 开始备份任务
	 *
	 */
	public static void startBackupTask(final Context context, boolean includeVoiceFlag) {
		// The time part uses hyphens rather than colons, so the backup name carries no colons.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		String backupName;
		// With voice included, the name is the formatted time plus ".s"; without voice, "-T.s" is
		// appended instead, so the two kinds of backup can be told apart by name.
		if (includeVoiceFlag)
			backupName = sdf.format(new Date()) + ".s";
		else
			backupName = sdf.format(new Date()) + "-T.s";
		// The backup folder is created before the runner starts, so the task has a place to write
		// to; each call builds a new runner.
		TelviVexUtils.createFolder(AppPaths.BACKUP_FOLDER);
		BackupTaskRunner handle = new BackupTaskRunner(context);
		handle.execute("backupDatabase", backupName);
	}

	public static boolean hasFreeSpaceAbove(Context context, long size) {
		double space = FileUtils.getAvailableSize(context);
		double need = size;
		// The check requires more than size plus a 1 MB margin, and the comparison is strict; for
		// example, 10 MB of data needs over 11 MB free.
		return space > need + 1024 * 1024;
	}

	public static boolean hasEnoughSpace(Context context, final long size) {
		long space = FileUtils.getAvailableSize(context);
		// This check keeps a 100 MB margin: a 50 MB backup passes only when more than 150 MB is
		// free.
		final long needSpace = size + 1024 * 1024 * 100;
		return space > needSpace;
	}

	public static boolean isLargeEnough(final long size) {
		final long largestSize = 1024 * 500;
		// The threshold is 512000 bytes and is inclusive, so exactly 500 KB counts as large
		// enough.
		return size >= largestSize;
	}

	public static int sizeInMegabytes(Context context, final long si) {
		long need = si + 1024 * 1024 * 100;
		// Adds the same 100 MB margin as hasEnoughSpace and truncates to whole MB: 5242880 bytes
		// gives 105.
		return (int) ((double) need / 1024 / 1024);
	}

	public static String encryptText(String text, int revert) {
		return new VoiceCrypter().encryptTextIndexed(text, revert);
	}

	public static String decryptText(String text, int revert) {
		return new FileCrypto().decryptTextByKeyId(text, revert);
	}

	public static String mixText(String text, int revert) {
		return new VoiceCrypter().encodeIndexed(text, revert);
	}

	public static String unmixText(String text, int revert) {
		return new VoiceCrypter().decodeIndexed(text, revert);
	}

	/**
	 * 格式化日期（显示使用）yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(long date) {
		Date date1 = new Date(date);
		// A fresh formatter is built on every call, so no SimpleDateFormat state is shared between
		// threads; the time zone is the device default.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date1);
	}

	/**
	 * 格式化已上传大小 单位：KB/MB/GB
	 */
	public static String formatTransferProgress(Context context, long hasUpload, long size) {
		String totalText, uploadedText;
		// With the "#.00" pattern, values under 1 lose the leading zero, so 0.5 prints as ".50".
		DecimalFormat df = new DecimalFormat("#.00");

		// The inputs are counted in KB, so the tiers run KB, MB and GB; uploaded 3000 of 2048 is
		// clamped and prints "2.00MB/2.00MB".
		hasUpload = hasUpload > size ? size : hasUpload;//限制已上传大小不能超过总大小

		// 大小
		if (size > 1024 * 1024) {
			totalText = df.format((double) size / 1024 / 1024) + "GB";
		} else if (size > 1024) {
			totalText = df.format((double) size / 1024) + "MB";
		} else
			totalText = size + "KB";
		// 已上传，下载
		if (hasUpload > 1024 * 1024) {
			uploadedText = df.format((double) hasUpload / 1024 / 1024) + "GB";
		} else if (hasUpload > 1024) {
			uploadedText = df.format((double) hasUpload / 1024) + "MB";
		} else
			uploadedText = hasUpload + "KB";

		return uploadedText + "/" + totalText;
	}

	/**
	 * 格式化任务时间文字
	 */
	public static String getTaskStatusText(Context context, BackupTask task) {
		long time = task.backupTime;
		String text = "";
		switch (task.status) {
		case 5:
			text = context.getString(R.string.Key_6251_succeed);
			break;
		case 6:
			text = context.getString(R.string.Key_6238_paused);
			break;
		case 7:
			text = context.getString(R.string.Key_6252_canceled);
			break;
		default:
			break;
		}
		// The yyyy-MM-dd HH:mm:ss string of the backup time is what DateUtils2.toShortDateTime
		// receives.
		text = formatDateTime(time);
		text = DateUtils2.toShortDateTime(text);
		return text;
	}

	/**
	 * 格式化上次备份时间
	 */
	public static String formatLastBackupTime(Context context, BackupTask task) {
		String text = formatDateTime(task.backupTime);
		text = DateUtils2.formatClockTimeShort(text, context);
		// The localized last-backup label and a space are put in front of the short clock time.
		text = context.getString(R.string.Key_6266_last_backup) + " " + text;
		return text;
	}

	/**
	 * 格式化备份大小（显示使用） 单位：KB/MB/GB
	 */
	public static String formatSize(Context context, long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String sizeText = "";
		// The size here is in bytes: 3221225472 prints as "3.00GB".
		if (size > 1024 * 1024 * 1024) {
			sizeText = df.format((double) size / 1024 / 1024 / 1024) + "GB";
		} else if (size > 1024 * 1024) {
			sizeText = df.format((double) size / 1024 / 1024) + "MB";
		} else {
			// Sizes up to 1 MB skip DecimalFormat and print the raw double, so 1536 bytes gives
			// "1.5KB".
			double i = (double) size / 1024;
			sizeText = i + "KB";
		}
		return sizeText;
	}

	/**
	 * 格式化耗时和大小
	 */
	public static String formatDurationAndSize(Context context, long duration, long size) {
		String info = "";

		// Milliseconds become whole seconds by integer division, so 59999 ms counts as 59 s.
		duration = duration / 1000;

		if (duration >= 60) {// 不少于60秒时按min显示
			// Minutes are truncated, so 125 s is shown as 2 minutes.
			int mins = (int) (duration / 60);
			info += context.getString(R.string.Key_6259_duration) + context.getString(R.string.private_text_mins, mins);
		} else {
			if (duration <= 0) {
				// Anything under one second is shown as 1 second rather than 0.
				duration = 1;
			}
			info += context.getString(R.string.Key_6259_duration) + (int) duration + " " + context.getString(R.string.slideshowsettings_interval_time_unit);
		}

		double s = size;
		double outSize;
		DecimalFormat df = new DecimalFormat("#.00");

		// The size arrives in bytes and is turned into KB first; 3145728 bytes gives 3072 KB,
		// which lands in the MB branch as "3.00MB".
		outSize = s / 1024;
		if (outSize > 1024 * 1024) {// 换算成GB
			info += " " + context.getString(R.string.Key_6260_data_size) + df.format(outSize / 1024 / 1024) + "GB";
		}else if(outSize > 1024){//换算成MB
			info += " " + context.getString(R.string.Key_6260_data_size) + df.format(outSize / 1024) + "MB";
		}else{// 按KB算
			info += " " + context.getString(R.string.Key_6260_data_size) + (int) outSize + "KB";
		}

		return info;
	}

	/**
	 * 计算传输速度 单位：KB/S
	 */
	public static String formatSpeed(Context context, long size, long diffTime) {
		long diffT = diffTime / 1000;
		int outSize;

		// A span under 1000 ms counts as one second, which also avoids dividing by zero.
		if (diffT == 0) {
			diffT = 1;
		}

		// The size is taken to be in KB per the label: 5000 over 2500 ms is 5000/2, which gives
		// "2500KB/S".
		outSize = (int) (size / (diffT));

		// The speed is never shown below 1, so a stalled transfer still reads "1KB/S".
		if (outSize <= 0) {
			outSize = 1;
		}

		return outSize + "KB/S";
	}

	/**
	 * base64解码(URL_SAFE)
	 */
	public static String decodeBase64(String s) {
		byte[] outArray = Base64.decode(s, Base64.URL_SAFE);
		// The decoded bytes become a String in the platform default charset.
		return new String(outArray);
	}

	public static String encodeBase64(String s) {
		byte[] outArray = Base64.encode(s.getBytes(), Base64.URL_SAFE);
		return new String(outArray);
	}
	/**
	 * 字符移位后的base64解码
	 */
	public static String decodeShifted(String s) {
		if (DateTextUtil.isEmpty(s))
			return null;
		byte[] outArray = s.getBytes();
		// Indexing the bytes by character count holds because encodeShifted output is pure ASCII,
		// with one byte per character.
		int len = s.length();
		for (int i = 0; i < len; i++) {
			if (outArray[i] >= 32 && outArray[i] <= 126) {
				--outArray[i];
				if (outArray[i] == 31) {
					outArray[i] = (byte) 126;
				}
			}
		}
		outArray = Base64.decode(outArray, Base64.NO_WRAP);
		return new String(outArray);
	}

	public static String encodeShifted(String s) {
		if (DateTextUtil.isEmpty(s))
			return null;
		// NO_WRAP keeps the Base64 text on a single line, so every byte passes through the shift;
		// then each printable byte moves up one and 126 wraps to 32, so "QQ==" becomes "RR>>".
		String outData = Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
		byte[] outArray = outData.getBytes();
		int len = outData.length();
		for (int i = 0; i < len; i++) {
			if (outArray[i] >= 32 && outArray[i] <= 126) {
				++outArray[i];
				if (outArray[i] == 127) {
					outArray[i] = (byte) 32;
				}
			}
		}
		return new String(outArray);
	}

	/**
	 * 解析以序号为键的JSON
	 */
	public static Vector<String> parseNumberedJson(String content, int count) {
		Vector<String> list = new Vector<String>();
		if (DateTextUtil.isEmpty(content)) {
			return list;
		}

		try {
			JSONObject json = new JSONObject(content);
			// Keys are read as "1" through count; {"1":"a","2":"b"} with count 2 gives ["1_a",
			// "2_b"]. A missing key throws, which stops the loop but keeps the entries already
			// added, and a count of 0 yields an empty list.
			for (int i = 1; i <= count; i++) {
				list.add(i + "_" + json.getString(i + ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * isTimeValid
	 */
	public static boolean isValidTimestamp(String s) {
		try {
			if (DateTextUtil.isNumeric(s)) {
				long l = Long.valueOf(s).longValue();
				// The value must be a millisecond count above this fixed threshold; parse failures
				// such as overflow land in the catch and give false.
				if (l > 1325350860 * 1000L) {
					return true;
				}
			}
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * 仅在可用的移动网络下返回false
	 */
	public static boolean isNetworkUnavailable(Context context) {
		// The result is false only when this setting is off and the active network is mobile. With
		// the setting on, with no network or an unavailable one, with Wi-Fi, Ethernet or any other
		// type, the result is true.
		boolean isCheckedon3g4g = SettingDatabase.getBooleanSetting(SettingPrefs.backupOn3g4gCheckboxStateKey, context);
		if (isCheckedon3g4g) {
			return true;
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
				return true;
			} else {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return true;
                }

				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 是否有上传、恢复或消息备份处于未结束的状态
	 */
	public static boolean hasDatabaseProblem(Context context) {
		// Each status is checked against its own set of accepted codes, and the first one outside
		// its set returns true. Upload accepts 0, 5 and 7.
		int dbStatus = SettingDatabase.getIntSetting(SettingPrefs.uploadStateKey, context);
		if (dbStatus == 0 || dbStatus == 5 || dbStatus == 7) {
		} else {
			return true;
		}

		// The restore and auto-restore states are read from kexin.db through DbUtils, not from
		// SettingDatabase, and both accept 0, 6 and 9.
		dbStatus = DbUtils.getIntValue(SettingPrefs.restoreStateKey, AppPaths.DB_FOLDER + "kexin.db");
		if (dbStatus == 0 || dbStatus == 6 || dbStatus == 9) {
		} else {
			return true;
		}

		dbStatus = DbUtils.getIntValue(SettingPrefs.autoRestoreStateKey, AppPaths.DB_FOLDER + "kexin.db");

		if (dbStatus == 0 || dbStatus == 6 || dbStatus == 9) {
		} else {
			return true;
		}

		dbStatus = SettingDatabase.getIntSetting(SettingPrefs.msgBackupStateKey, context);
		// The message backup state accepts 0, 6 and 7; only when all four states pass is the
		// result false.
		if (dbStatus == 0 || dbStatus == 7 || dbStatus == 6) {
		} else {
			return true;
		}

		return false;
	}

}
