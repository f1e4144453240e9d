package ws.cysano.im.ui.applockmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.applock.AppLockCheckListener;
import app.applock.AppLockDataManager;
import app.applock.ManagerCloseListener;
import app.applock.ManagerDismissListener;
import app.applock.ManagerInitTask;
import app.applock.ManagerOpenAppListener;
import app.applock.ManagerRefreshHandler;
import app.applock.ManagerUpgradeListener;
import app.applock.OpenPackageHandler;
import app.applock.PinReceiver;
import app.core.AppState;
import app.telvivex.db.LockAppTable;
import app.ui.dialog2.CustomDialog;
import app.ui.lock.dotlock.DotLockUtils;
import app.util.LoadingDialog;

import ws.cysano.im.model.applockmanager.LockAppData;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The installed apps, each with a check box that locks or unlocks it for the current user through
 * AppLockDataManager. Locking is refused with the upgrade prompt while the root warning is due;
 * in root mode (state 1) each change is confirmed in a dialog first and the list is rebuilt once
 * it is made.
 */
public class AppLockManagerActivity extends BaseActivity implements View.OnClickListener {
	public boolean destroyed;
	public AppListAdapter appListAdapter;
	/** Gets what == 1 with the package name once a package is locked through the root helper. */
	public Handler lockHandler = new OpenPackageHandler(this);
	/** Any message rebuilds the list. */
	public Handler refreshHandler = new ManagerRefreshHandler(this);
	public BroadcastReceiver pinReceiver = new PinReceiver(this);
	public ListView appListView;
	public LoadingDialog loadingDialog;
	public int rootState;
	public boolean rootChecked;

	public static int getRootState(AppLockManagerActivity activity) {
		return activity.rootState;
	}

	public static LoadingDialog getLoadingDialog(AppLockManagerActivity activity) {
		return activity.loadingDialog;
	}

	public static ListView getAppListView(AppLockManagerActivity activity) {
		return activity.appListView;
	}

	public static void setRootChecked(AppLockManagerActivity activity, boolean checked) {
		activity.rootChecked = checked;
	}

	/** Stores the new lock state of the package, then rebuilds the list. */
	public static void updateAppLock(AppLockManagerActivity activity, String packageName, boolean lock) {
		activity.saveLockState(packageName, lock);
		activity.refreshHandler.sendEmptyMessage(0);
	}

	/** The app goes to the background: while apps are locked, the core service keeps guarding them. */
	public static void launch(Context context) {
		if (AppLockDataManager.getInstance(context.getApplicationContext()).getLockedCount() > 0) {
			Intent intent = new Intent(context, CMCoreService.class);
			intent.putExtra("startReason", "startOnAppLock");
			context.startService(intent);
		}
	}

	public static void onEnterBackground(Context context) {
		launch(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_manager);
		rootState = AppLockDataManager.getRootState(this);
		appListView = (ListView) findViewById(R.id.applock_manager_listview);
		findViewById(R.id.applock_manager_back_btn).setOnClickListener(this);
		findViewById(R.id.applock_manager_locked_btn).setOnClickListener(this);
		registerReceiver(pinReceiver, new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN"));
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		refreshHandler.sendEmptyMessage(0);
		// The vault's pattern lock asks first when its App Lock box is ticked.
		DotLockUtils.checkDotLock(this, 255, 64);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!rootChecked) {
			refreshHandler.post(new ManagerInitTask(this));
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		unregisterReceiver(pinReceiver);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.applock_manager_back_btn) {
			finish();
		} else if (v.getId() == R.id.applock_manager_locked_btn) {
			// The locked apps, whose rows open each one's lock settings.
			startActivity(new Intent(this, AppLockedManagerActivity.class));
		}
	}

	/**
	 * A check box was changed to lock (or unlock) the package. Returns whether the change was made;
	 * the box is set back when it was not.
	 */
	public boolean updateLockState(String packageName, boolean lock) {
		if (lock && AppLockDataManager.isRootWarningDue(this)) {
			showTipDialog(2, null);
			return false;
		}
		if (rootState == 1) {
			Bundle bundle = new Bundle();
			bundle.putString("packageName", packageName);
			bundle.putBoolean("needConfirm", lock);
			showTipDialog(3, bundle);
			return false;
		}
		return saveLockState(packageName, lock);
	}

	public final boolean saveLockState(String packageName, boolean lock) {
		int userId = AppState.getInstance().getUserId();
		LockAppData data = LockAppTable.getLockAppData(packageName);
		if (data == null) {
			data = new LockAppData();
			data.setPackageName(packageName);
			data.setAppName(appLabel(packageName));
			data.setAuthorityId(userId);
		}
		data.setLockState(lock ? 1 : 0);
		boolean saved = AppLockDataManager.getInstance(getApplicationContext()).updateLockedApp(userId, packageName, data);
		// The first lock starts the free period that isRootWarningDue measures.
		if (saved && lock && AppLockDataManager.getFirstLockTime(this) <= 0) {
			AppLockDataManager.setFirstLockTime(this, System.currentTimeMillis() / 1000);
		}
		return saved;
	}

	public final String appLabel(String packageName) {
		try {
			PackageManager pm = getPackageManager();
			return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}

	/**
	 * 0: root mode tip; 1: root access lost; 2: upgrade prompt; 3: confirms locking (bundle
	 * "needConfirm" true) or unlocking the bundle's "packageName" in root mode.
	 */
	public void showTipDialog(int tipId, Bundle bundle) {
		if (destroyed || isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.applock_dialog_note_title);
		switch (tipId) {
		case 0:
			dialog.showMessageResource(R.string.screens_applock_root_tip);
			dialog.showSingleButton(R.string.ok, null);
			break;
		case 1:
			dialog.showMessageResource(R.string.screens_applock_root_lost_tip);
			dialog.showSingleButton(R.string.ok, null);
			break;
		case 2:
			dialog.showMessageResource(R.string.private_premium_tip);
			dialog.setNegativeButton(R.string.more_activity_rate_cancel, new ManagerDismissListener(this, dialog));
			dialog.setPositiveButton(R.string.applock_manager_more_dlgbtn, new ManagerUpgradeListener(this, dialog));
			break;
		case 3:
			String packageName = bundle.getString("packageName");
			boolean needConfirm = bundle.getBoolean("needConfirm");
			dialog.showMessage(getString(needConfirm ? R.string.screens_applock_lock_confirm
					: R.string.screens_applock_unlock_confirm, appLabel(packageName)));
			dialog.setNegativeButton(R.string.more_activity_rate_cancel, new ManagerCloseListener(this, dialog));
			dialog.setPositiveButton(R.string.more_activity_rate_ok,
					new ManagerOpenAppListener(this, packageName, needConfirm, dialog));
			break;
		default:
			return;
		}
		dialog.show();
	}

	/** The views of one row, and the list state its check box listener updates. */
	public static class ItemHolder {
		public final Activity activity;
		public final AppListAdapter outer;
		public final ArrayList<Boolean> checkedStates;
		public ImageView icon;
		public TextView name;
		public CheckBox check;

		public ItemHolder(Activity activity, AppListAdapter outer) {
			this.activity = activity;
			this.outer = outer;
			this.checkedStates = outer.checkedStates;
		}
	}

	/**
	 * The installed apps that can be started from the launcher, and any locked one: maps with
	 * "Itemlogo", "Itemname" and "ItempackageName"; checkedStates holds whether each is locked.
	 */
	public class AppListAdapter extends BaseAdapter {
		public final Context context;
		public final ArrayList<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
		public final ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();

		public AppListAdapter(Context context) {
			this.context = context;
		}

		public void loadData() {
			appList.clear();
			checkedStates.clear();
			ArrayList<String> locked = AppLockDataManager.getInstance(getApplicationContext())
					.getLockedPackages(AppState.getInstance().getUserId());
			PackageManager pm = getPackageManager();
			String me = getPackageName();
			for (PackageInfo info : pm.getInstalledPackages(0)) {
				String packageName = info.packageName;
				if (packageName.equals(me) || AppLockDataManager.isRootApp(packageName)) {
					continue;
				}
				boolean isLocked = locked != null && locked.contains(packageName);
				// A locked app stays listed even when root mode has turned its launcher entry off.
				if (!isLocked && pm.getLaunchIntentForPackage(packageName) == null) {
					continue;
				}
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("Itemlogo", info.applicationInfo.loadIcon(pm));
				item.put("Itemname", info.applicationInfo.loadLabel(pm));
				item.put("ItempackageName", packageName);
				appList.add(item);
				checkedStates.add(isLocked);
			}
		}

		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_lock_item, parent, false);
				holder = new ItemHolder(AppLockManagerActivity.this, this);
				holder.icon = (ImageView) convertView.findViewById(R.id.app_lock_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.app_lock_item_name);
				holder.check = (CheckBox) convertView.findViewById(R.id.app_lock_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			HashMap<String, Object> item = appList.get(position);
			holder.icon.setImageDrawable((Drawable) item.get("Itemlogo"));
			holder.name.setText(String.valueOf(item.get("Itemname")));
			holder.check.setChecked(checkedStates.get(position));
			holder.check.setOnClickListener(new AppLockCheckListener(holder, position));
			return convertView;
		}
	}
}
