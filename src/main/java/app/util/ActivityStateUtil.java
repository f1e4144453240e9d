package app.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.Locale;

import app.broadcast.Lockouter;
import app.core.AppState;
import app.group.session.FriendManager;
import app.settings.SecuritySettings;
import ws.cysano.im.model.friends.Friend;

public class ActivityStateUtil {
  public static String logTag = "StateUtil";

  /**
   * Check if current top activity is in rss
   *
   * @return whether current top activity is in rss
   */
  @SuppressWarnings("deprecation")
  public static boolean isInRssActivity(Context context) {
    String topClassName = ActivityStateUtil.getTopClassName(context);

    if (ActivityStateUtil.isRssActivityName(topClassName)) {
      return true;
    }
    return false;
  }

  /**
   * Check if the name is in rss
   *
   * @return whether current top activity is in rss
   */
  @SuppressWarnings("deprecation")
  public static boolean isRssActivityName(String topClassName) {

    if ("ws.cysano.im.ui.cmn.RssNewsListActivity".equals(topClassName)
        || "ws.cysano.im.ui.cmn.RssAddSourceActivity".equals(topClassName)
        || "ws.cysano.im.ui.cmn.RssEditSourceActivity".equals(topClassName)
        || "ws.cysano.im.ui.cmn.RssNewsDetailActivity".equals(topClassName)) {
      Logger.info(logTag, "topClassName is:" + topClassName);
      return true;
    }
    return false;
  }

  /**
   * Method to check whether top is lockout or sign in activity or not
   *
   * @return if top is lockout or sign in return true, otherwise return false
   */
  @SuppressWarnings("deprecation")
  public static boolean isLockoutOrSignInTop(Context context) {
    String topClassName = ActivityStateUtil.getTopClassName(context);
    if ("ws.cysano.im.ui.others.LockoutActivity".equals(topClassName) ||
        "ws.cysano.im.ui.login_registe.SignInActivity".equals(topClassName)) {
      Logger.info(logTag, "topClassName is:" + topClassName);
      return true;

    }
    return false;
  }


  /**
   * Method to check whether top is lockout or sign in activity or not, by top class name
   *
   * @return if top is lockout or sign in return true, otherwise return false
   */
  @SuppressWarnings("deprecation")
  public static boolean isLockoutOrSignInName(String topClassName) {
    if ("ws.cysano.im.ui.others.LockoutActivity".equals(topClassName) ||
        "ws.cysano.im.ui.login_registe.SignInActivity".equals(topClassName)) {
      Logger.info(logTag, "topClassName is:" + topClassName);
      return true;

    }
    return false;
  }


  /**
   * Method to get top activity name
   *
   * @return the top activity class name, or an empty string if it is unknown
   */
  @SuppressWarnings("deprecation")
  public static String getTopClassName(Context context) {
    List<ActivityManager.RunningTaskInfo> runningTasks = null;
    try {
      ActivityManager activityManager = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);      /* Get top Activity. */
      runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
    } catch (SecurityException e) {
    }

    String topClassName = "";
    if (runningTasks != null && runningTasks.size() > 0) { //top activity
      topClassName = runningTasks.get(0).topActivity.getClassName();
    }
    return topClassName;
  }

  /**
   * Method to check if is a emulator
   */
  public static boolean isEmulator() {
    boolean emulator =
        (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"));
    return emulator;
  }

  public static boolean isSecurityLocked() {
    AppState appState = AppState.getInstance();
    SecuritySettings securitySettings = appState.getHelper();
    boolean result = false;
    if (appState.isConnected) {
      result = true;
    }
    if (!appState.isRefreshing && !appState.isVerified) {
      if (appState.isScanning) {
        result = true;
      }

      if (securitySettings.autoLockInBackground) {
        if (Lockouter.lockPending) {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Check if keyguard is locked.
   *
   * @return whether keyguard is locked
   */
  public static boolean isKeyguardLocked(Context context) {
    KeyguardManager km =
        (KeyguardManager) context
            .getSystemService(Context.KEYGUARD_SERVICE);
    return km.inKeyguardRestrictedInputMode();
  }

  /**
   * Check whether this app's task is on top
   */
  public static boolean isAppForeground(Context context) {
    ActivityManager manager =
        (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
    if (manager == null) {
      return false;
    }


    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
    String activityName = context.getPackageName();

    if (tasks != null && tasks.size() > 0) {
      ActivityManager.RunningTaskInfo taskinfo = tasks.get(0);
      if (activityName.equals(taskinfo.topActivity.getPackageName())) {
        return true;
      }
    }

    return false;
  }

  public static int logSdkVersion() {
    Logger.info("KexinData", "VERSION.SDK--------:" + Build.VERSION.SDK);
    Logger.info("KexinData", "VERSION.SDK_INT-------:" + Build.VERSION.SDK_INT);
    Logger.info("KexinData", "VERSION.CODENAME--------:" + Build.VERSION.CODENAME);
    Logger.info("KexinData", "VERSION.RELEASE--------:" + Build.VERSION.RELEASE);
    return Build.VERSION.SDK_INT;
  }

  /**
   * check if app is running background
   *
   * @param context context
   * @param processName process name
   * @return if is in runnings return true ,otherwise return false
   */
  public static boolean isAppProcessRunning(Context context, String processName) {
    ActivityManager activityManager =
        (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> procInfos =
        activityManager.getRunningAppProcesses();
    if (procInfos == null) {
      Logger.info(logTag, "get runningApps error!");
      return false;
    }

    boolean isRunning = false;
    String currentPackageName = context.getPackageName();
    for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
      if (appProcess.processName.equals(currentPackageName)) {
        Logger.info(logTag, "processName " + appProcess.processName + ", "
            + appProcess.uid + ", state :" +
            appProcess.importance);
        // 100表示是FOREGROUND_APP(前台应用)；200表示是VISIBLE_APP(可见应用)；
        // 300表示是SERVICE_APP(服务应用)；400表示是BACKGROUND_APP(后台应用)
        // 500表示是EMPTY_APP(空进程)
        switch (appProcess.importance) {
          case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
            isRunning = false;
            break;
          case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
          case RunningAppProcessInfo.IMPORTANCE_EMPTY:
            break;
          case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
          case RunningAppProcessInfo.IMPORTANCE_SERVICE:
          case 130:
          default:
            isRunning = true;
            break;
        }
      }
    }

    return isRunning;
  }

  public static int getAuthorityLevel(Friend friend) {
    AppState appState = AppState.getInstance();
    int authorityLevel = -1;
    int userId = appState.getUserId();

    if (friend != null) {
      if (friend.authorityId == 0) {
        authorityLevel = 0;
      }

      if (friend.authorityId == userId) {
        authorityLevel = 1;
      } else if (friend.authorityId != 0) {
        authorityLevel = 2;
      }
    }

    return authorityLevel;
  }

  public static Friend findFriend(long userId) {
    FriendManager friendManager = AppState.getInstance().getFriends();
    FriendManager otherFriendManager = AppState.getInstance().getOtherFriends();
    Friend friend = null;
    if (friendManager != null && friendManager.size() > 0) {
      friend = friendManager.getFriendByUserId(userId);
      if (friend != null) {
        return friend;
      }
    }
    if (otherFriendManager != null && otherFriendManager.size() > 0) {
      friend = otherFriendManager.getFriendByUserId(userId);
      if (friend != null) {
        return friend;
      }
    }
    return null;
  }


  @SuppressWarnings("deprecation")
  public static String getLanguage() {
    Locale locale = Locale.getDefault();
    return locale.getLanguage();
  }
}
