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

import app.broadcast.BroadcastActions;
import app.broadcast.Lockouter;
import app.broadcast.NetworkManager;
import app.chat.emoticon.LocationHelper;
import app.core.AppState;
import app.core.ConnectionMonitor;
import app.core.callback.AesEncryptor;
import app.net.task.UsageStats;
import app.premium.analytics.PremiumFeatureTypes;
import app.profile.ProfileRecordList;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.telvivex.db.SuccessLoginTable;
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

	/** Deletes a file the feedback export put in the log folder, by its name. */
	public static boolean deleteFileNamed(String name) {
		return deleteFile(new File(AppPaths.logDir, name));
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

	/** Copies a file, making the target's folder. False when the source isn't a file; a failed copy throws. */
	public static boolean copyFile(File src, File dest) throws IOException {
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
		} finally {
			close(in);
			close(out);
		}
	}

	/** Copies a file as copyFile does; false when the copy fails. */
	public static boolean copy(File src, File dest) {
		try {
			return copyFile(src, dest);
		} catch (IOException e) {
			return false;
		}
	}

	/** Moves a file: renamed where it can be, else copied and the source deleted; a failed copy throws. */
	public static boolean moveFile(File src, File dest) throws IOException {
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

	/** The number of files in a folder and its subfolders whose names end with the suffix. */
	public static int countFiles(File dir, String suffix) {
		File[] files = dir == null ? null : dir.listFiles();
		int count = 0;
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					count += countFiles(f, suffix);
				} else if (suffix == null || f.getName().endsWith(suffix)) {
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

	/** A temporary file to remux the video at path into: "<name>_remux.mp4" in the temporary folder. */
	public static String getTempPath(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return AppPaths.tempDir + (dot > 0 ? name.substring(0, dot) : name) + "_remux.mp4";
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

	/** 1 when the storage is ready with minMb megabytes free, 2 when it is not ready, 3 when short. */
	public static int checkSdcard(int minMb, Context context) {
		if (!isExternalStorageReady(context)) {
			return 2;
		}
		return getFreeSpace(context) > (long) minMb * 1024 * 1024 ? 1 : 3;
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

	// ---- the vault package's connection: it connects only while one of its screens needs it

	/** Vault screens open that need the server. */
	private static int connectedPages;
	/** The login request is on its way (set before Login is issued). */
	public static boolean loggingIn;
	/** The app locks when it is left (the secretary screen asks for it on close). */
	public static boolean lockOnExit;
	/** The vault lock setting was changed in this run. */
	public static boolean lockSettingChanged;
	/** A secretary push came while the app was offline; its messages are fetched on connecting. */
	public static boolean offlinePushPending;
	public static final String ACTION_PURCHASE_STATE = "action_purchase_state_changed";

	/** Whether a connection is wanted now; wanting one stops the disconnect countdown and connects. */
	public static void setNeedConnect(boolean need) {
		AppState state = AppState.getInstance();
		state.isShown = need;
		AppState.unreadTotal = 0;
		if (need) {
			ConnectionMonitor.checkConnection(true);
		}
	}

	public static void setVaultMode(boolean vault) {
		setNeedConnect(vault);
	}

	/** A screen that needs the server opened. */
	public static synchronized void registerPage() {
		connectedPages++;
		AppState.unreadTotal = 0;
	}

	/** A screen that needed the server closed; with none left, the disconnect countdown starts. */
	public static synchronized void unregisterPage() {
		if (connectedPages > 0) {
			connectedPages--;
		}
		if (connectedPages == 0) {
			AppState.unreadTotal = 1;
		}
	}

	public static void setConnectionEnabled(boolean enabled) {
		AppState.getInstance().isShown = enabled;
	}

	/** Ends the countdown and closes the connection (see ConnectionMonitor.disconnect). */
	public static void resetConnection() {
		AppState.unreadTotal = 0;
		ConnectionMonitor.disconnect();
	}

	/** In the background the vault package starts its disconnect countdown. */
	public static void onEnterBackground(Context context) {
		if (connectedPages == 0 && AppState.unreadTotal == 0) {
			AppState.unreadTotal = 1;
		}
	}

	/**
	 * The system reported a connectivity change (fromSystem); NetworkManager gets the new network
	 * type: 1 Wi-Fi, 16 mobile, 0 none.
	 */
	public static void onConnectivityChanged(Context context, boolean fromSystem) {
		int type = 0;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			type = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 16;
		}
		NetworkManager.onNetworkChanged(type);
	}

	/** A registration starts: the last one's result no longer counts. */
	public static void prepareRegistration() {
		AppState.isRegistered = false;
	}

	public static void setLoggingIn(boolean value) {
		loggingIn = value;
	}

	/** The app's folders exist before the account logs in. */
	public static void prepareLogin() {
		initStorage(AppState.getInstance().getContext());
	}

	public static void markOfflinePush(boolean pending) {
		offlinePushPending = pending;
	}

	/** Connects, so that the pushed messages are fetched. */
	public static void handleOfflinePush() {
		if (offlinePushPending) {
			setNeedConnect(true);
		}
	}

	/** When told to, and the network is down, says so. */
	public static void showPrompt(Activity activity, boolean show) {
		if (show && !isNetworkAvailable(activity)) {
			showNoNetworkDialog(activity);
		}
	}

	public static void refresh(Activity activity, boolean show) {
		showPrompt(activity, show);
	}

	public static void refreshFiles(Activity activity, boolean show) {
		showPrompt(activity, show);
	}

	// ---- the app's folders and files

	/** The app's folders, and the signed-in account's document folder. */
	public static void initStorage(Context context) {
		if (context == null) {
			return;
		}
		AppPaths.attach(context);
		int userId = AppState.getInstance().getUserId();
		if (AppPaths.rootPath != null && userId != 0) {
			new File(AppPaths.rootPath + userId).mkdirs();
		}
	}

	public static void prepareStorage(Context context) {
		initStorage(context);
	}

	public static void prepare(Context context) {
		initStorage(context);
	}

	public static void initAppData(Context context) {
		initStorage(context);
	}

	/** The folders exist, and nothing is left in the temporary one from an earlier run. */
	public static void prepareMigration(Context context) {
		initStorage(context);
		clearDirectory(AppPaths.tempDir);
	}

	public static void cleanUp() {
		clearDirectory(AppPaths.tempDir);
	}

	public static void clearTempFiles(Context context) {
		clearDirectory(AppPaths.tempDir);
	}

	public static void clearTemp(Context context) {
		clearDirectory(AppPaths.tempDir);
	}

	public static void removeTempFiles() {
		clearDirectory(AppPaths.tempDir);
	}

	public static void clearCache(Context context) {
		clearDirectory(AppPaths.cacheDir);
	}

	public static void clearProfileCache(Context context) {
		clearDirectory(AppPaths.cacheDir);
	}

	/** The account records (their labels change with a password) are read again. */
	public static void refreshDirectories(Context context) {
		ProfileRecordList records = AppState.getInstance().getGroupManager();
		records.clear();
		records.reload();
	}

	/** Leaves the installer its APK and removes the download's other files. */
	public static void cleanInstallFiles(Context context) {
		File[] files = AppPaths.downloadDir == null ? null : new File(AppPaths.downloadDir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().endsWith(".apk")) {
				deleteFile(files[i]);
			}
		}
	}

	/** The channel the app (or its sibling package) is downloaded from. */
	public static String getDownloadPath(Context context) {
		return getChannel(context);
	}

	public static long getFileSize(String path) {
		return path == null ? 0 : new File(path).length();
	}

	/** Whether minMb megabytes are free; when not, and told to, the user hears of it. */
	public static boolean checkStorageSpace(Context context, boolean tell, int minMb) {
		return hasFreeSpace(context, tell, (long) minMb * 1024 * 1024);
	}

	public static boolean isStorageAvailable(Context context) {
		return isStorageReady(context, true);
	}

	/** An album file is gone: the user is told. */
	public static void handleMissingFiles(Context context) {
		Toast.makeText(context, R.string.image_fails, Toast.LENGTH_SHORT).show();
	}

	/** Restores the database backup (DatabaseBackupTask, in the background). */
	public static void restoreBackup(Context context, String backupFile) {
		new DatabaseBackupTask(context).execute("restroeDatabase", backupFile);
	}

	// ---- feedback exports into the log folder (packed and mailed with the feedback)

	/** The log folder exists and holds no export of an earlier run. */
	public static void prepareExport(Context context) {
		new File(AppPaths.logDir).mkdirs();
		for (String name : new String[] {"d.enc", "cd.enc", "s.enc"}) {
			deleteFileNamed(name);
		}
	}

	/** The settings table, key=value a line, encrypted (AesEncryptor) as s.enc. */
	public static void exportSettings(Context context) {
		StringBuilder text = new StringBuilder();
		android.database.Cursor c = null;
		try {
			c = SettingDatabase.openReadableDatabase(context).query("setting", new String[] {"key", "value"},
					null, null, null, null, null);
			while (c != null && c.moveToNext()) {
				text.append(c.getString(0)).append('=').append(c.getString(1)).append('\n');
			}
		} catch (Exception e) {
			Logger.error("FileUtils", "exportSettings: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		writeEncrypted(text.toString().getBytes(), new File(AppPaths.logDir, "s.enc"));
	}

	/** Takes the settings export out of the log folder again. */
	public static void restoreSettings() {
		deleteFileNamed("s.enc");
	}

	/** The app database dbName, encrypted (AesEncryptor), as outName in the log folder. */
	public static boolean copyEncryptedFile(Context context, String outName, String dbName) {
		File db = context.getDatabasePath(dbName);
		if (!db.isFile()) {
			return false;
		}
		byte[] data = new byte[(int) db.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(db);
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
		}
		return writeEncrypted(data, new File(AppPaths.logDir, outName));
	}

	public static boolean exportDatabase(Context context) {
		return copyEncryptedFile(context, "d.enc", "kexin.db");
	}

	/** The cloud message database, encrypted (cd.enc) or as it is. */
	public static boolean exportCloudDatabase(Context context, boolean encrypted) {
		if (encrypted) {
			return copyEncryptedFile(context, "cd.enc", "MSGCloud.db");
		}
		new File(AppPaths.logDir).mkdirs();
		return copy(context.getDatabasePath("MSGCloud.db"), new File(AppPaths.logDir, "MSGCloud.db"));
	}

	private static boolean writeEncrypted(byte[] data, File out) {
		byte[] enc = new AesEncryptor().encrypt(data);
		if (enc == null) {
			return false;
		}
		out.getParentFile().mkdirs();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(out);
			os.write(enc);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(os);
		}
	}

	// ---- device, account and purchase checks

	public static void initEnvironment(Context context) {
		AppState.getInstance(context);
	}

	/** The device runs one of the instruction sets the app's native core is built for. */
	public static boolean isDeviceSupported() {
		for (String abi : Build.SUPPORTED_ABIS) {
			if (abi.startsWith("arm") || abi.startsWith("x86")) {
				return true;
			}
		}
		return false;
	}

	/** The device's brand and model (AppState.deviceName is the super password the sign-in keeps, not the device's). */
	public static void loadDeviceInfo() {
		AppState state = AppState.getInstance();
		state.brand = Build.BRAND;
		state.model = Build.MODEL;
	}

	public static void initClientData() {
		loadDeviceInfo();
	}

	/** The screen is at least 240 x 320 pixels. */
	public static boolean checkDeviceDisplay(Context context) {
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels) >= 240 && Math.max(dm.widthPixels, dm.heightPixels) >= 320;
	}

	/** Whether the device can tell where it is: its network or GPS location is switched on. */
	public static boolean isAvailable(Context context) {
		android.location.LocationManager lm =
				(android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
				|| lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER));
	}

	public static boolean checkLocation(Context context) {
		return isAvailable(context);
	}

	/** Whether the device has a camera and room for the photo; when not, and told to, says so. */
	public static boolean canUseCamera(Context context, boolean tell) {
		boolean ok = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
				&& isStorageReady(context, false);
		if (!ok && tell) {
			Toast.makeText(context, R.string.camera_error, Toast.LENGTH_SHORT).show();
		}
		return ok;
	}

	/** True the first time the contacts screen opens (the navigation guide is due). */
	public static boolean isFirstLaunch(Context context) {
		String key = "contacts_first_launch_done";
		if (SettingPrefs.getBoolean2(key, context)) {
			return false;
		}
		SettingPrefs.putBoolean2(key, true, context);
		return true;
	}

	/** The account has friends to share with. */
	public static boolean isFriendSharingAllowed(Context context) {
		return AppState.getInstance().getFriends() != null && AppState.getInstance().getFriends().size() > 0;
	}

	/** Google Pay needs Google Play services on the device. */
	public static boolean isAndroidPayAvailable(Context context) {
		return isPackageInstalled(context, "com.google.android.gms");
	}

	/** The vault's premium version (the formal version) is not bought. */
	public static boolean needsFormalVersion(Context context) {
		return !PremiumFeatureTypes.hasAnyPremiumFeature();
	}

	/** An amount as a price text with two decimals: 10 gives "10.00". */
	public static String getPrice(int amount) {
		return String.format(Locale.US, "%d.00", amount);
	}

	/** Tells the screens that the purchase state changed. */
	public static void refreshPurchaseState(Context context) {
		BroadcastActions.sendBroadcast(ACTION_PURCHASE_STATE, context);
	}

	public static void setLockOnExit(boolean lock) {
		lockOnExit = lock;
		Lockouter.lockPending = lock;
	}

	public static void setLockSettingChanged(boolean changed) {
		lockSettingChanged = changed;
	}

	/**
	 * Records a login by password: a successful one in the success table (time, account type and
	 * id) with its location; a failed one as CookieStore records it.
	 */
	public static void onPasswordVerified(boolean success, String password, Context context) {
		if (!success) {
			CookieStore.recordLogin(false, password, "", context, null);
			return;
		}
		AppState state = AppState.getInstance();
		UsageStats stats = new UsageStats();
		stats.deviceToken = DateFormats.nowDateTime();
		stats.userName = "";
		stats.loginCount = state.getCurrentUser() == null ? 1 : state.getCurrentUser().kind;
		stats.callCount = state.getUserId();
		long id = SuccessLoginTable.saveSuccessLogin(stats, context);
		stats.sessionStart = id;
		state.setNetworkHandler(stats);
		new LocationHelper(id, true).requestLocation(context);
	}

	// ---- sharing an invitation

	/** Shares the invitation through the Weibo app; false when it is not installed. */
	public static boolean tryShare(Context context) {
		Intent intent = inviteIntent(context);
		intent.setPackage("com.sina.weibo");
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/** Shares the invitation through the app the user picks. */
	public static void startShare(Context context) {
		context.startActivity(Intent.createChooser(inviteIntent(context), context.getString(R.string.friends_invite_tip)));
	}

	private static Intent inviteIntent(Context context) {
		long id = AppState.getInstance().getAccount() == null ? 0 : AppState.getInstance().getAccount().publicUserId;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_friend_share_text, String.valueOf(id)));
		return intent;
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
