/*
 * Holds the app-lock state in memory and reads and writes the app-lock settings. Static methods
 * read and write SettingDatabase values under the key fields: root state, tip and secretary flags,
 * and the first lock time. The single shared instance loads locked apps from LockAppTable when it
 * is built and files them three ways: a map from package to data, a flat list of locked packages,
 * and lists grouped by type. updateLockedApp writes LockAppTable first and changes memory only
 * after a successful write. clearLockedApps changes memory even when its table write fails.
 * loadBitmap is a separate helper that decodes a raw resource at reduced size.
 */
package app.applock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.telvivex.db.LockAppTable;
import app.telvivex.db.SettingDatabase;
import app.premium.analytics.PremiumFeatureTypes;
import app.util.DateTextUtil;

import ws.cysano.im.model.applockmanager.LockAppData;

/**
 * 应用锁数据管理
 * 
 */
public class AppLockDataManager {

    /**
     * 是否以ROOT权限工作
     */
    public static String rootKey = "lockroot";

    /**
     * 首次使用相关时间
     */
    public static String firstTimeKey = "lockfirsttime";

    /**
     * 是否开启初始界面密码关闭
     */
    public static String closePasswordKey = "lockclosepasswd";

    // ROOT 提示框
    public static String rootTipKey = "lockroottipdlg";

    /**
     * 超级秘书设置
     */
    public static String secretaryKey = "applocksecretary";

    // 超级秘书免费体验
    public static String secretaryTrialKey = "applocksecretarytrial";

    // ROOT 软件列表

    public static ArrayList<String> rootAppPackages = new RootAppList();

    // 获得应用锁单例
    public static AppLockDataManager instance;

    /**
     * This is the context from whichever call built the instance; getInstance never replaces it.
     */
    public Context context;

    // 全部锁定列表
    public Map<String, LockAppData> lockedAppsByPackage = new HashMap<>();

    // 按照应用类型分类的锁定列表,从全部锁定列表中登记而来
    public HashMap<Integer, ArrayList<String>> lockedPackagesByType = new HashMap<>();

    // 锁定的全部应用,从全部锁定列表中登记而来
    public ArrayList<String> lockedPackages = new ArrayList<>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public AppLockDataManager(Context context) {
		// Loading in the constructor means a fresh manager matches LockAppTable as it stood at
		// creation, with no separate init call.
		this.context = context;
		// 从数据库中将锁定信息加载出来
		loadLockedApps();
	}

	/***
	 * 单例
	 * 
	 * @param context
	 * @return
	 */
	public static AppLockDataManager getInstance(Context context) {
		// The instance is created on the first call only. Later calls return the same object and
		// ignore their context argument.
		if (instance == null) {
			instance = new AppLockDataManager(context);
		}
		return instance;
	}

    /**
     * 检查是否启用了超级秘书
     *
     * @param context
     * @return
     */
    public static boolean isSecretaryEnabled(Context context) {
        return SettingDatabase.getBooleanSetting(secretaryKey, context);
    }

    /**
     * 返回是否启用了超级秘书免费体验
     *
     * @param context
     * @return
     */
    public static boolean isSecretaryTrialEnabled(Context context) {
        return SettingDatabase.getBooleanSetting(secretaryTrialKey, context);
    }

	/**
	 * 启用超级秘书免费体验
	 * 
	 * @param context
	 * @param isenabled
	 */
	public static void setSecretaryTrialEnabled(Context context, boolean isenabled) {
		SettingDatabase.saveSetting(secretaryTrialKey, isenabled, context);
	}

	/**
	 * 启用超级秘书
	 * 
	 * @param context
	 * @param isenabled
	 */
	public static void setSecretaryEnabled(Context context, boolean isenabled) {
		SettingDatabase.saveSetting(secretaryKey, isenabled, context);
	}

	/**
	 * 得到当前ROOT状态
	 * 
	 * @param context
	 */
	public static int getRootState(Context context) {
		// isRootMode treats 1 as root mode, and ManagerInitTask reacts to states 1 and 3.
		return SettingDatabase.getIntSetting(rootKey, context);
	}

	/**
	 * 检查是否展示ROOT提示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isRootTipShown(Context context) {
		return SettingDatabase.getBooleanSetting(rootTipKey, context);
	}

	/**
	 * 保存ROOT提示已经展示
	 * 
	 * @param context
	 * @param istipshown 是否提示过
	 */
	public static void setRootTipShown(Context context, boolean istipshown) {
		SettingDatabase.saveSetting(rootTipKey, istipshown, context);
	}

	/**
	 * 检查是否显示闭锁密码
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isClosePasswordEnabled(Context context) {
		return SettingDatabase.getBooleanSetting(closePasswordKey, context);
	}

    /**
     * 读取首次使用时间
     *
     * @param context
     * @return
     */
    public static long getFirstLockTime(Context context) {
        return SettingDatabase.getLongSetting(firstTimeKey, context);
	}

	/**
	 * 检查root版本的说明文字是否需要显示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isRootWarningDue(Context context) {
		// Once the premium feature is purchased the warning never shows, whatever the stored time.
		if (PremiumFeatureTypes.isPurchased()) {
			return false;
		}
		boolean val = false;
		long firstlocktime = getFirstLockTime(context);
		long future = System.currentTimeMillis() / 1000;
		// This is 30 days in seconds (2,592,000), compared against the current time also taken in
		// seconds.
		long interval = 30 * 24 * 60 * 60;
		// A stored time of 0 or less never triggers. Example: stored 1,000,000 and now 3,600,000
		// gives a gap of 2,600,000, which exceeds the interval, so the result is true. A clock
		// earlier than the stored time also returns true.
		if ((firstlocktime > 0) && (((future - firstlocktime) > interval) || (future < firstlocktime))) {
			val = true;
		}
		return val;
	}

    /**
     * 记入初始使用时间
     *
     * @param context
     * @param time
     */
    public static void setFirstLockTime(Context context, long time) {
        SettingDatabase.saveSetting(firstTimeKey, time, context);
    }

	/**
	 * 检查是否属于ROOT模式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isRootMode(Context context) {
		return getRootState(context) == 1;
	}

	/**
	 * 应用是否存在于ROOT程序列表中
	 * 
	 * @param packname
	 * @return
	 */
	public static boolean isRootApp(String packname) {
		// This is an exact, case-sensitive match against the three package names that RootAppList
		// adds.
		return rootAppPackages.contains(packname);
	}

    /**
     * 查询应用是否已经被锁
     *
     * @param type
     * @param name
     * @return
     */
    public boolean isAppLocked(int type, String name) {
        ArrayList<String> lockApps = getLockedPackages(type);
		// The per-type list is null when no app of that type was ever locked, so that case reads
		// as not locked.
		return ((lockApps != null) && lockApps.contains(name));
	}

    /**
     * 从数据库中载入数据
     */
    public void loadLockedApps() {
        // The two list views are emptied and rebuilt from the table rows. Entries in
        // lockedAppsByPackage are only added or overwritten here, never removed.
        ArrayList<LockAppData> lockDatas = LockAppTable.getLockedApps();
        lockedPackagesByType.clear();
        lockedPackages.clear();
		if (lockDatas != null && lockDatas.size() > 0) {
			for (LockAppData appData : lockDatas) {
				int type = appData.getType();
				String packName = appData.getPackageName();
                lockedPackages.add(packName);
				lockedAppsByPackage.put(packName, appData);
				// The first package of a type creates that type's list, and later packages append
				// to it.
				if (lockedPackagesByType.containsKey(type)) {
					lockedPackagesByType.get(type).add(packName);
				} else {
                    ArrayList<String> ap = new ArrayList<>();
					ap.add(packName);
					lockedPackagesByType.put(type, ap);
				}
			}
		}
	}

    /**
     * 得到锁定的应用
     *
     * @param type
     * @return
     */
    public ArrayList<String> getLockedPackages(int type) {
        ArrayList<String> lockApps = new ArrayList<>();
		// A positive type returns that type's list, or null if there is none. Zero or a negative
		// type returns the list of all locked packages. Either way the caller gets the manager's
		// own live list, not a copy, so changing it changes this manager's state.
		if (type > 0) {
            lockApps = lockedPackagesByType.get(type);
		} else {
            lockApps = lockedPackages;
		}
		return lockApps;
	}

    /**
     * 锁定应用的数量
     *
     * @return
     */
    public int getLockedCount() {
		// This counts locked packages across all types, duplicates included.
		return lockedPackages.size();
    }

    /**
     * 清除数据
     *
     * @return
     */
    public boolean clearLockedApps() {
        // The table is changed first. In-memory lock states flip only when it reports success.
        boolean result = LockAppTable.turnOffAllLocks();
		// 更新内存数据
		if (result) {
            Iterator<Map.Entry<String, LockAppData>> iterator = lockedAppsByPackage.entrySet().iterator();
			while (iterator.hasNext()) {
                LockAppData lockAppData = iterator.next().getValue();
				// Only entries in state 1 become 0. The data objects stay in the map so that later
				// updates can reuse them.
				if (lockAppData.getLockState() == 1) {
					lockAppData.setLockState(0);
				}
			}
		}
		// Both lists are emptied whether or not the table call succeeded, and the method returns
		// true in every case.
		lockedPackagesByType.clear();
		lockedPackages.clear();
        return true;
    }

    /**
     * 更新应用
     *
     * @param type
     * @param name
     * @param appData
     * @return
     */
    public boolean updateLockedApp(int type, String name, LockAppData appData) {
		// Whether the name counts as empty is decided by DateTextUtil.isEmpty. A null appData is
		// also rejected before anything is touched.
		if (DateTextUtil.isEmpty(name) || appData == null) {
			return false;
		}
		// 新数据与需要更新的数据应该相同
		if (!appData.getPackageName().equals(name)) {
			return false;
		}
		// 新旧数据比较应该更新相同的类型
		int newType = appData.getType();
		// 新旧锁定与否信息
		int newLockState = appData.getLockState();
		// 传入与预期数据不同的更新类型
		if (type != newType) {
			return false;
		}
		// 数据库中更新数据
		if (!LockAppTable.saveLockApp(appData)) {
			// When the table save fails, the method returns before any in-memory change, so memory
			// never gets ahead of the table.
			return false;
		}
		// 更新内存缓存
		lockedAppsByPackage.put(name, appData);
		// 更新内存锁定状态
		if (newLockState == 1) {
            if (!lockedPackages.contains(name)) {
                lockedPackages.add(name);
            }
			// 按照类型分类
            ArrayList<String> typePackages = lockedPackagesByType.get(newType);
            if (typePackages == null) {
                typePackages = new ArrayList<>();
            }
			if (!typePackages.contains(name)) {
				typePackages.add(name);
				lockedPackagesByType.put(newType, typePackages);
			}
		}
		// 更新内存取消锁定状态
		else if (newLockState == 0) {
            if (lockedPackages.contains(name)) {
                lockedPackages.remove(name);
            }
			// 按照类型分类
            ArrayList<String> updatePackage = lockedPackagesByType.get(newType);
            if (updatePackage == null) {
                updatePackage = new ArrayList<>();
            }
			if (updatePackage.contains(name)) {
				updatePackage.remove(name);
				lockedPackagesByType.put(newType, updatePackage);
			}
		}
        return true;
    }

    /**
     * 加载图片
     *
     * @param context
     * @param resId
     * @param size
     * @return
     */
    public static Bitmap loadBitmap(Context context, int resId, int size) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and drops alpha, which halves memory compared with
        // ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // The sample size shrinks the decoded image. For example, 4 decodes at a quarter of the
        // width and height, so one sixteenth of the pixels. BitmapFactory rounds values that are
        // not powers of two down to a power of two.
        opt.inSampleSize = size;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (Resources.NotFoundException e) {
            // An unknown resource id returns null. decodeStream also yields null when the data
            // cannot be decoded.
            return null;
        } finally {
            // The stream is closed on every path, including the early return, and a failure to
            // close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return bitmap;
    }
}
