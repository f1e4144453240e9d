package app.util;

import android.os.Build;

import java.io.File;

/**
 * What the device report says about the device's integrity: whether it is rooted, whether it is
 * an emulator.
 */
public class SecurityChecker {
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
			"/system/bin/.ext/su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su"};

	private static final RootChecker ROOT_CHECKER = new RootChecker();

	public static RootChecker getRootChecker() {
		return ROOT_CHECKER;
	}

	/** True on the SDK's emulators (generic builds, goldfish or ranchu hardware). */
	public static boolean isSimulator() {
		return startsWith(Build.FINGERPRINT, "generic") || startsWith(Build.FINGERPRINT, "unknown")
				|| contains(Build.MODEL, "Emulator") || contains(Build.MODEL, "Android SDK built for")
				|| contains(Build.HARDWARE, "goldfish") || contains(Build.HARDWARE, "ranchu")
				|| contains(Build.PRODUCT, "sdk") || (startsWith(Build.BRAND, "generic")
						&& startsWith(Build.DEVICE, "generic"));
	}

	/** Tells a rooted device: a test-keys build or an su binary on the usual paths. */
	public static class RootChecker {
		public boolean isRooted() {
			if (contains(Build.TAGS, "test-keys")) {
				return true;
			}
			for (String path : SU_PATHS) {
				if (new File(path).exists()) {
					return true;
				}
			}
			return false;
		}
	}

	private static boolean startsWith(String value, String prefix) {
		return value != null && value.startsWith(prefix);
	}

	private static boolean contains(String value, String part) {
		return value != null && value.contains(part);
	}
}
