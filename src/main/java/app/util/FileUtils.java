package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

import app.core.AppState;
import app.model.net.AppPaths;

import ws.cysano.im.JucoreAdp.Types.DataStructs.AppVersion;
import ws.cysano.sentry.R;

/**
 * File, storage, network and device helpers of the app. The app's own files live under
 * AppPaths; the store channel is the manifest's meta-data "CHANNEL".
 */
public class FileUtils {
	public static final String CHANNEL_META = "CHANNEL";
	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	// ---- files

	/** Deletes a file, or a folder with everything in it. True when nothing is left. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	public static boolean delete(File file) {
		return deleteFile(file);
	}

	public static boolean deleteDir(File dir) {
		return deleteFile(dir);
	}

	public static boolean deleteDirectory(File dir) {
		return deleteFile(dir);
	}

	public static boolean deleteRecursively(File file) {
		return deleteFile(file);
	}

	public static boolean deleteRecursively(String path) {
		return deleteRecursive(path);
	}

	public static boolean deleteDirectory(String path) {
		return deleteRecursive(path);
	}

	public static boolean deleteFiles(String path) {
		return deleteRecursive(path);
	}

	public static boolean deleteRecursive(String path) {
		return path != null && deleteFile(new File(path));
	}

	public static boolean deletePath(String path) {
		return path != null && deleteFile(new File(path));
	}

	/** Empties a folder, keeping the folder. */
	public static void clearDirectory(String path) {
		File[] children = path == null ? null : new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
	}

	public static void clearDir(String path) {
		clearDirectory(path);
	}

	/** Deletes a file of the app's temporary folder by its name. */
	public static boolean deleteFileNamed(String name) {
		return deleteFile(new File(AppPaths.tempDir, name));
	}

	public static void ensureDir(String path) {
		if (path != null) {
			new File(path).mkdirs();
		}
	}

	public static void prepareDirectory(String path) {
		ensureDir(path);
	}

	public static void makeDirs(String path) {
		ensureDir(path);
	}

	public static void initDirectory(String path) {
		ensureDir(path);
	}

	/** True when the file is missing or holds no bytes. */
	public static boolean isEmptyFile(String path) {
		File file = path == null ? null : new File(path);
		return file == null || !file.exists() || file.length() == 0;
	}

	/** Copies a file, making the target's folder. False when the source can't be read. */
	public static boolean copyFile(File src, File dest) {
		if (src == null || dest == null || !src.isFile()) {
			return false;
		}
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	public static boolean copy(File src, File dest) {
		return copyFile(src, dest);
	}

	/** Moves a file: renamed where it can be, else copied and the source deleted. */
	public static boolean moveFile(File src, File dest) {
		if (src == null || dest == null) {
			return false;
		}
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		if (src.renameTo(dest)) {
			return true;
		}
		return copyFile(src, dest) && src.delete();
	}

	/** The number of files in a folder (not below it) whose names end with the suffix. */
	public static int countFiles(File dir, String suffix) {
		File[] files = dir == null ? null : dir.listFiles();
		int count = 0;
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && (suffix == null || f.getName().endsWith(suffix))) {
					count++;
				}
			}
		}
		return count;
	}

	public static int countFilesWithSuffix(File dir, String suffix) {
		return countFiles(dir, suffix);
	}

	public static int countFilesBySuffix(File dir, String suffix) {
		return countFiles(dir, suffix);
	}

	/** The blocks of the given size that all the files fill, each file's last block counted whole. */
	public static int countBlocks(ArrayList<String> paths, int blockSize) {
		long blocks = 0;
		if (paths != null) {
			for (String path : paths) {
				long length = new File(path).length();
				blocks += (length + blockSize - 1) / blockSize;
			}
		}
		return (int) blocks;
	}

	public static int copyList(ArrayList<String> paths, int blockSize) {
		return countBlocks(paths, blockSize);
	}

	/** The path with its folder made, so a file can be written there. */
	public static String resolvePath(String path) {
		if (path != null && new File(path).getParentFile() != null) {
			new File(path).getParentFile().mkdirs();
		}
		return path;
	}

	public static String getThumbnailPath(String path) {
		return resolvePath(path);
	}

	/** Where a raw video is remuxed to mp4: the temporary folder, under the raw file's name. */
	public static String getRemuxPath(String rawPath) {
		String name = new File(rawPath).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return AppPaths.tempDir + name + ".mp4";
	}

	/** The newest file of the backup folder, or null. */
	public static String findLatestBackupFile() {
		File[] files = AppPaths.BACKUP_FOLDER == null ? null : new File(AppPaths.BACKUP_FOLDER).listFiles();
		File latest = null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && (latest == null || f.lastModified() > latest.lastModified())) {
					latest = f;
				}
			}
		}
		return latest == null ? null : latest.getPath();
	}

	// ---- storage

	/** Free bytes where the app keeps its files. */
	public static long getFreeSpace(Context context) {
		File dir = context == null ? null : context.getExternalFilesDir(null);
		if (dir == null && context != null) {
			dir = context.getFilesDir();
		}
		if (dir == null) {
			dir = Environment.getDataDirectory();
		}
		StatFs stat = new StatFs(dir.getPath());
		return stat.getAvailableBytes();
	}

	public static long getAvailableSize(Context context) {
		return getFreeSpace(context);
	}

	public static long availableMemory(Context context) {
		return getFreeSpace(context);
	}

	/** Whether the app's storage can be written: the external one mounted, or the internal one. */
	public static boolean isExternalStorageReady(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| (context != null && context.getFilesDir() != null);
	}

	/** Whether the storage is ready; when not, and asked to, the user is told. */
	public static boolean isStorageReady(Context context, boolean tell) {
		boolean ready = isExternalStorageReady(context);
		if (!ready && tell && context != null) {
			Toast.makeText(context, R.string.syvevia_sdcard, Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	public static boolean isStorageReady(Context context) {
		return isStorageReady(context, true);
	}

	public static boolean isSdCardReady(Context context, boolean tell) {
		return isStorageReady(context, tell);
	}

	public static boolean checkStorage(Context context, boolean tell) {
		return isStorageReady(context, tell);
	}

	public static boolean hasStorageAccess(Context context, boolean tell) {
		return isStorageReady(context, tell);
	}

	/** Whether at least minBytes are free; when not, and asked to, the user is told. */
	public static boolean hasFreeSpace(Context context, boolean tell, long minBytes) {
		boolean enough = isExternalStorageReady(context) && getFreeSpace(context) > minBytes;
		if (!enough && tell && context != null) {
			Toast.makeText(context, R.string.Key_6328_low_free_space, Toast.LENGTH_SHORT).show();
		}
		return enough;
	}

	/** At least 10 MB free. */
	public static boolean hasEnoughSpace(Context context, boolean tell) {
		return hasFreeSpace(context, tell, 10L * 1024 * 1024);
	}

	/** 0 when the storage is ready with minMb megabytes free, 1 when it is not ready, 2 when short. */
	public static int checkSdcard(int minMb, Context context) {
		if (!isExternalStorageReady(context)) {
			return 1;
		}
		return getFreeSpace(context) > (long) minMb * 1024 * 1024 ? 0 : 2;
	}

	// ---- network

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether a network is up; when not, and asked to, the user is told. */
	public static boolean isNetworkAvailable(Context context, boolean tell) {
		boolean available = isNetworkAvailable(context);
		if (!available && tell) {
			showNetworkError(context);
		}
		return available;
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean hasNetwork(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean checkConnection(Context context) {
		return isNetworkAvailable(context);
	}

	/** A network is up and it is not a slow mobile one (2G). */
	public static boolean isNetworkGood(Context context) {
		if (!isNetworkAvailable(context)) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		int sub = info.getSubtype();
		return sub != TelephonyManager.NETWORK_TYPE_GPRS && sub != TelephonyManager.NETWORK_TYPE_EDGE
				&& sub != TelephonyManager.NETWORK_TYPE_CDMA && sub != TelephonyManager.NETWORK_TYPE_1xRTT;
	}

	/** 0 with no network, 1 on wifi, 2 on a mobile network, 3 on another. */
	public static int getConnectState() {
		Context context = AppState.getInstance().getContext();
		if (!isNetworkAvailable(context)) {
			return 0;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		int type = cm.getActiveNetworkInfo().getType();
		return type == ConnectivityManager.TYPE_WIFI ? 1 : type == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
	}

	/** Tells the user the network is unavailable. */
	public static void showNetworkError(Context context) {
		if (context != null) {
			Toast.makeText(context, R.string.net_error2, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showNetworkTip(Context context) {
		showNetworkError(context);
	}

	public static void showNoNetworkDialog(Context context) {
		showNetworkError(context);
	}

	public static void showNetworkUnavailable(Context context) {
		showNetworkError(context);
	}

	public static void showPoorNetworkAlert(Context context) {
		showNetworkError(context);
	}

	/** Shows a text resource for the given Toast duration. */
	public static void showToast(Context context, int resId, int duration) {
		if (context != null) {
			Toast.makeText(context, resId, duration).show();
		}
	}

	public static void showMessage(Context context, int resId, int duration) {
		showToast(context, resId, duration);
	}

	/** Shows a text to the user. */
	public static void showError(String text) {
		Context context = AppState.getInstance().getContext();
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** Tells the user when the network is unavailable. */
	public static void checkNetworkState(Context context) {
		if (!isNetworkAvailable(context)) {
			showNetworkError(context);
		}
	}

	/** The text at a web address, or null when it can't be read. */
	public static String readUrlContent(String address) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String fetchString(String address) {
		return readUrlContent(address);
	}

	public static String getAPKDownloadUrl(String address) {
		return readUrlContent(address);
	}

	// ---- app, device, region

	/** The store channel the build was made for, from the manifest's meta-data. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL_META);
			return channel == null ? "" : String.valueOf(channel);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getMarketChannel(Context context) {
		return getChannel(context);
	}

	public static String getMarketName(Context context) {
		return getChannel(context);
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The version name's first three numbers as the core takes them. */
	public static AppVersion getAppVersion(Context context) {
		AppVersion version = new AppVersion();
		String[] parts = String.valueOf(getVersionName(context)).split("\\.");
		version.major = parts.length > 0 ? parseInt(parts[0]) : 0;
		version.minor = parts.length > 1 ? parseInt(parts[1]) : 0;
		version.build = parts.length > 2 ? parseInt(parts[2]) : 0;
		return version;
	}

	/** The name of the app's install file: its package and version name. */
	public static String getApkBaseName(Context context) {
		return context.getPackageName() + "_" + getVersionName(context);
	}

	public static String getAppStoreUrl(Context context) {
		return "market://details?id=" + context.getPackageName();
	}

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isPad(Context context) {
		return isTablet(context);
	}

	public static boolean isPadDevice(Context context) {
		return isTablet(context);
	}

	public static String getDeviceModel(Context context) {
		return Build.MODEL;
	}

	public static String getManufacturer(Context context) {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
	}

	public static boolean isComponentInstalled(String packageName, String className, Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	private static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether Google Play services are on the device (maps and push need them). */
	public static boolean checkPlayServices(Context context) {
		return isPackageInstalled(context, "com.google.android.gms");
	}

	public static boolean isMapsUsable(Context context) {
		return checkPlayServices(context);
	}

	public static boolean isGcmSupported(Context context) {
		return checkPlayServices(context);
	}

	public static boolean isAlipayUser(Context context) {
		return isPackageInstalled(context, "com.eg.android.AlipayGphone");
	}

	/** The SIM's country, else the locale's, in upper case. */
	public static String getCountryIso(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm == null ? null : tm.getSimCountryIso();
		if (iso == null || iso.length() == 0) {
			iso = context.getResources().getConfiguration().locale.getCountry();
		}
		return iso == null ? "" : iso.toUpperCase(Locale.US);
	}

	public static boolean isChinaMainland(Context context) {
		return "CN".equals(getCountryIso(context));
	}

	public static boolean isChinaRegion(Context context) {
		return isChinaMainland(context);
	}

	public static boolean isChineseRegion(Context context) {
		return isChinaMainland(context);
	}

	public static boolean isRestrictedRegion(Context context) {
		return isChinaMainland(context);
	}

	public static boolean isChineseLocale(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/** The length limit an edit field's filters set, or Integer.MAX_VALUE. */
	public static int getMaxLength(EditText editText) {
		InputFilter[] filters = editText.getFilters();
		if (filters != null) {
			for (InputFilter filter : filters) {
				if (filter instanceof InputFilter.LengthFilter) {
					return ((InputFilter.LengthFilter) filter).getMax();
				}
			}
		}
		return Integer.MAX_VALUE;
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(Activity activity) {
		hideSoftKeyboard(activity);
	}

	/** Letters and digits, from a secure random source. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	public static String generateRandomString(int length) {
		return randomString(length);
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.replaceAll("[^0-9].*$", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
