/*
 * Answers which related package the running app is and which of them are installed on the device,
 * and gates app-lock and premium features from those answers. Identity checks compare
 * context.getPackageName() with fixed package strings. Install checks go through
 * isPackageInstalled, which asks the PackageManager and treats NameNotFoundException as not
 * installed. Several later methods are thin aliases over earlier ones. The only shared state is
 * the static keyTag, which each getKeyTag call overwrites.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import app.core.ActivityCollector;
import app.core.ActivityStack;
import app.core.AppState;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;

/**
 * Package (CMN vs IM/safebox/sentry/safetex) and per-process helpers.
 */
public class AppInstalledUtil {

    /**
     * Shared and mutable: it starts as the non-cmn prefix with nothing appended, and each
     * getKeyTag call overwrites it, so a direct read returns whichever tag was built last.
     */
    public static String keyTag = "cysaNo_keyTag_";

    /**
     * Builds a prefix that depends on the package, then appends setType. For example, setType 3
     * outside the cmn package gives "cysaNo_keyTag_3".
     */
    public static String getKeyTag(int setType, Context context) {
        // Decides by the running app's own package name, not by what is installed.
        if ("ws.cysano.cmn".equals(context.getPackageName())) {
            keyTag = "comcovermecmn_keyTag_" + setType;
        } else {
            keyTag = "cysaNo_keyTag_" + setType;
        }
        return keyTag;
    }

    /**
     * Returns exactly what canStartAppLock returns.
     */
    public static boolean isAppLockAllowed(Context context) {
        if (AppInstalledUtil.canStartAppLock(context)) {
            return true;
        }
        return false;
    }

    /**
     * Outside the cmn package this does nothing; inside it, it asks ActivityStack to pop the
     * activity registered under the given class-name string.
     */
    static public void killCmnTaskProcess(Context context) {
        if (isCmnPackage(context)) {
            ActivityStack.getInstance().popActivity(
                    "ws.cysano.im.ui.others.LockoutActivity");
        }
    }

    /**
     * Only in the cmn package does this finish every activity that ActivityCollector holds.
     */
    static public void killCmnServiceProcess(Context context) {
        if (isCmnPackage(context)) {
            ActivityCollector.getInstance().finishAll();
        }
    }

    /**
     * Decides only from the stored dataMigrateTimeKey setting: null or "" gives false, and any
     * other text, for example "123", gives true.
     */
    static public boolean hasSuperPassword(Context context) {
        String goToCMN = SettingDatabase.getSetting(
                SettingPrefs.dataMigrateTimeKey, context);
        if (goToCMN == null || "".equals(goToCMN)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks im, then privatecall, then safebox, and returns the first one found. When none is
     * installed it still returns the im package, so the result is never null but may name a
     * package that is absent.
     */
    static public String getInstalledPackage(Context context) {
        String pkg;
        if (isPackageInstalled(context, "ws.cysano.im")) {
            pkg = "ws.cysano.im";
        } else if (isPackageInstalled(context, "ws.cysano.privatecall")) {
            pkg = "ws.cysano.privatecall";
        } else if (isPackageInstalled(context, "ws.cysano.safebox")) {
            pkg = "ws.cysano.safebox";
        } else {
            pkg = "ws.cysano.im";
        }
        return pkg;
    }

    /**
     * Counts 0 to 3 of these three packages; the cmn package is not among them.
     */
    static public int countInstalledApps(Context context) {
        int count = 0;
        if (isPackageInstalled(context, "ws.cysano.im")) {
            count++;
        }
        if (isPackageInstalled(context, "ws.cysano.privatecall")) {
            count++;
        }
        if (isPackageInstalled(context, "ws.cysano.safebox")) {
            count++;
        }
        return count;
    }

    /**
     * Finds this process's name by matching myPid() against the running processes; returns null
     * when the list is null or no entry matches.
     */
    static public String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = activityManager
                .getRunningAppProcesses();
        if (runningAppProcessesList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessesList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    static public boolean isCmnInstalled(Context context) {
        return isPackageInstalled(context, "ws.cysano.cmn");
    }

    static public boolean isImFamilyInstalled(Context context) {
        return (isPackageInstalled(context, "ws.cysano.im")
                || isPackageInstalled(context, "ws.cysano.safebox") || isPackageInstalled(
                context, "ws.cysano.privatecall"));
    }

    /**
     * True from two of the three packages upward; for example, im plus safebox gives a count of 2.
     */
    static public boolean hasMultipleApps(Context context) {
        int count = countInstalledApps(context);
        if (count > 1) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isCmnPackage(Context context) {
        if ("ws.cysano.cmn".equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isKexinPackage(Context context) {
        if ("im.kexin007.com".equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isCysaNoPackage(Context context) {
        if ("ws.cysano.im".equals(context.getPackageName())
                || "ws.cysano.safebox".equals(context.getPackageName())
                || "ws.cysano.privatecall".equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as isCysaNoPackage but without privatecall.
     */
    public static boolean isImOrSafeboxPackage(Context context) {
        if ("ws.cysano.im".equals(context.getPackageName())
                || "ws.cysano.safebox".equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cmn package is always supported. Elsewhere the account version must be strictly greater
     * than the fixed threshold, so an equal version fails, and getAccount() must return non-null.
     */
    static public boolean isLockSupported(Context context) {
        if (isCmnPackage(context)) {
            return true;
        } else {
            AppState state = AppState.getInstance();
            if (state.getAccount().version > 3916538) {
                return true;
            } else {
                return false;
            }
        }
    }

    static public boolean isPrivateCallPackage(Context context) {
        if ("ws.cysano.privatecall".equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isSafetexPackage(Context context) {
        if ("ws.cysano.safetex".equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isSentryPackage(Context context) {
        if ("ws.cysano.sentry".equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVaultPackage(Context context) {
        if ("ws.cysano.vault".equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inverts the helper's premiumEnabled flag, reached through getInstance(context).
     */
    static public boolean isPremiumDisabled(Context context) {
        AppState appState = AppState.getInstance(context);
        return !appState.getHelper().premiumEnabled;
    }

    /**
     * True when cmn is installed and none of im, safebox or privatecall is.
     */
    static public boolean isCmnOnly(Context context) {
        return isCmnInstalled(context) && !isImFamilyInstalled(context);
    }

    /**
     * Returns false only when all three hold: the app runs outside cmn, cmn is installed, and
     * hasSuperPassword is true. For example, running im with cmn installed and an empty migration
     * setting gives true, and running as cmn gives true without reading the setting.
     */
    static public boolean canStartAppLock(Context context) {
        if (!isCmnPackage(context) && isCmnInstalled(context)) {
            if (!hasSuperPassword(context)) {
                return true;// can start AppLock
            } else {
                Logger.info("AppInstalledUtil", "AppLock can not start");
                return false;// can't start AppLock
            }
        } else {
            return true;// can start AppLock
        }
    }

    /**
     * Is a package installed.
     *
     * @param packageName The package name.
     * @return The value {@code true} if package is installed or {@code false}
     * otherwise.
     */
    static public boolean isPackageInstalled(Context context, String packageName) {
        boolean installed;

        try {
            // Flags 0 asks for basic info only. NameNotFoundException is the not-installed signal,
            // and the info != null test covers a null return.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            installed = info != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    static public boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    static public boolean isVault(Context context) {
        return isVaultPackage(context);
    }

    /** The family's main messenger, ws.cysano.im. */
    static public boolean isMainAppPackage(Context context) {
        return "ws.cysano.im".equals(context.getPackageName());
    }

    /** The CysaNo family (im, safebox, privatecall). */
    static public boolean isMainPackage(Context context) {
        return isCysaNoPackage(context);
    }

    /** The brand that stands beside sentry (safetex). */
    static public boolean isAltPackage(Context context) {
        return isSafetexPackage(context);
    }

    /** The kexin build of the messenger. */
    static public boolean isVariantPackage(Context context) {
        return isKexinPackage(context);
    }

    /** Pages of the CysaNo family's site. */
    static public boolean isPrimaryBrandPackage(Context context) {
        return isCysaNoPackage(context);
    }

    /** Pages of the cmn site. */
    static public boolean isSecondaryBrandPackage(Context context) {
        return isCmnPackage(context);
    }

    /** The Play Store app is on the device. */
    static public boolean hasGooglePlay(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    /** The PayPal app is on the device. */
    static public boolean hasPaypal(Context context) {
        return isPackageInstalled(context, "com.paypal.android.p2pmobile");
    }

    /** This install came from the Play Store. */
    static public boolean isPlayStoreBuild(Context context) {
        // getInstallerPackageName can return null when the installer is unknown; calling equals on
        // the literal gives false there instead of throwing.
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /** Purchases made as gifts for friends count too, except in the vault package, which has no friends. */
    static public boolean includesGiftPurchases(Context context) {
        return !isVaultPackage(context);
    }

    /**
     * Delegates to killCmnServiceProcess, so it only acts inside the cmn package.
     */
    static public void stopCmnServices(Context context) {
        killCmnServiceProcess(context);
    }
}
