package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import app.telvivex.db.AccountApi;
import ws.cysano.im.ui.cmn.RssNewsListActivity;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

/**
 * Entry point for the launcher activity logic. Inspects the installed cysano
 * packages and either starts {@link WelcomeActivity} for normal use, or asks
 * the other installed app for its user id.
 */
public class AppLauncher {

    /**
     * Chooses the first screen from three facts: which related packages are installed, which
     * package this one is, and whether it holds private data. When another package has to be
     * asked, its answer arrives through onActivityResult under the request code used here.
     */
    static public void launch(Activity activity) {
        int privateDataCount = AccountApi.countPrivateData(activity);

        // The both-installed path needs isCmnInstalled and isImFamilyInstalled to be true.
        if (AppInstalledUtil.isCmnInstalled(activity) && AppInstalledUtil.isImFamilyInstalled(activity)) {
            // The phone install both CysaNo and CMN version apps at the same
            // time.
            Intent intent = new Intent();

            // Both branches start the same QueryUserIdActivity. Only the request code, 65289 with
            // private data and 65290 without, tells the result handler which case applies.
            if (AppInstalledUtil.isCysaNoPackage(activity)) {// i am CysaNo
                if (privateDataCount > 0) {// i have private data
                    intent.setComponent(new ComponentName("ws.cysano.cmn",
                            "ws.cysano.im.ui.cmn.QueryUserIdActivity"));
                    Logger.info("LauncherActivity",
                            "The phone install both app!I am cysano and have private data,so must query CMN's KexinId!");
                    activity.startActivityForResult(intent, 65289);
                } else {// i dont have private data
                    intent.setComponent(new ComponentName("ws.cysano.cmn",
                            "ws.cysano.im.ui.cmn.QueryUserIdActivity"));
                    Logger.info("LauncherActivity",
                            "The phone install both app!I am cysano and do not have private data,so must query CMN's KexinId!");
                    activity.startActivityForResult(intent, 65290);
                }
            } else if (AppInstalledUtil.isCmnPackage(activity)) {// i am CMN
                if (privateDataCount > 0) {// i have private data
                    Intent mainIntent = new Intent(activity,
                            WelcomeActivity.class);
                    Logger.info("LauncherActivity",
                            "The phone install both app!I am CMN and has private data,work normal!");
                    activity.startActivity(mainIntent);
                    activity.finish();
                } else {// i dont have private data,so check cysaNo.
                    // getInstalledPackage prefers im, then privatecall, then safebox. Request code
                    // 65287 marks this case.
                    String pkg = AppInstalledUtil.getInstalledPackage(activity);
                    intent.setComponent(new ComponentName(pkg,
                            "ws.cysano.im.ui.cmn.QueryUserIdActivity"));
                    Logger.info(
                            "LauncherActivity",
                            "The phone install both app!I am CMN and do not have private data,so must query "
                                    + pkg + " KexinId!");
                    activity.startActivityForResult(intent, 65287);
                }
            } else if (AppInstalledUtil.isSentryPackage(activity)) {// i am sentry
                Intent mainIntent = new Intent(activity, WelcomeActivity.class);
                Logger.info("LauncherActivity",
                        "The phone install both app!I am sentry and has private data,work normal!");
                activity.startActivity(mainIntent);
                activity.finish();
            } else if (AppInstalledUtil.isSafetexPackage(activity)) {// i am safetex
                Intent mainIntent = new Intent(activity, WelcomeActivity.class);
                Logger.info("LauncherActivity",
                        "The phone install both app!I am safetex and has private data,work normal!");
                activity.startActivity(mainIntent);
                activity.finish();
            } else {// i am another variant
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
            }
        } else {// The phone only install one app,work normal.
            // With a single install every package opens WelcomeActivity. The exception is the cmn
            // package with no private data, which opens RssNewsListActivity instead.
            Intent mainIntent = new Intent(activity, WelcomeActivity.class);
            if (AppInstalledUtil.isCysaNoPackage(activity)) {
                Logger.info(
                        "LauncherActivity",
                        "The phone only install CysaNo,so CysaNo will work normal or doRestoreDBForCysaNo in WelcomeActivity!");
            } else if (AppInstalledUtil.isCmnPackage(activity)) {// I AM CMN
                Logger.info("LauncherActivity",
                        "The phone only install CMN,so CMN work normal!");
                if (privateDataCount <= 0) {// i dont have private data
                    mainIntent = new Intent(activity,
                            RssNewsListActivity.class);
                }
            }
            activity.startActivity(mainIntent);
            activity.finish();
        }
    }
}
