/*
 * Decides whether the app counts as activated and launches related apps. When AppInstalledUtil
 * reports a vault package, both answers depend on which related packages are installed. Otherwise
 * a stored boolean preference decides activation, and markActive sets that preference.
 */
package app.util;

import android.content.Context;

import app.telvivex.db.SettingPrefs;

/**
 * 激活一下
 *
 */
public class ActivationUtil
{

    /**
     * Any exception from resolving or starting the launch intent is swallowed, so a failed launch
     * is silent.
     */
    public static void launchApp(Context ctx, String packageName) {
        try {
            ctx.startActivity(ctx.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {

        }
    }

    public static boolean launchPrivateApp(Context context)
    {
        // Checks the three package names in a fixed order and launches only the first one
        // installed. Returns false when none is installed or this is not a vault package.
        if (AppInstalledUtil.isVaultPackage(context)) {
            if (AppInstalledUtil.isAppInstalled(context, "ws.cysano.im")) {
                launchApp(context, "ws.cysano.im");
                return true;
            } else if (AppInstalledUtil.isAppInstalled(context, "ws.cysano.privatecall")) {
                launchApp(context, "ws.cysano.privatecall");
                return true;
            } else if (AppInstalledUtil.isAppInstalled(context, "ws.cysano.safebox")) {
                launchApp(context, "ws.cysano.safebox");
                return true;
            }
        }
        return false;
    }

    public static boolean isActivated(Context context)
    {
        if (AppInstalledUtil.isVaultPackage(context)) {
            // For a vault package, activation means the related family of apps is absent; the
            // stored flag is read only in the other case.
            return !AppInstalledUtil.isImFamilyInstalled(context);
        } else {
            return SettingPrefs.getBoolean2("Active_ga", context);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName)
    {
        return true;
    }

    public static void markActive(Context context)
    {
        // Writes the same key that isActivated reads, so after this call a non-vault build reports
        // itself as activated.
        SettingPrefs.putBoolean2("Active_ga", true, context);
    }
}
