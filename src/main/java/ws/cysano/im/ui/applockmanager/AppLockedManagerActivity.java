/*
 * Lists the installed apps the current user has locked and opens AppLockSettingActivity for the
 * app tapped. onCreate must call bindViews before setupList, which creates appItems, fills it
 * through loadAppList and attaches the adapter; bindItemClick comes last. Each row is a map with
 * the keys Itemlogo, Itemname, ItempackageName and Itemcheck, and onItemClick reads the package
 * name back with the same key. The list is built once in onCreate; onResume does not rebuild it.
 */
package ws.cysano.im.ui.applockmanager;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.AppState;
import app.applock.AppLockDataManager;
import app.lib.core.ui.adapter.AppLockAdapter;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

@SuppressWarnings("unchecked")
public class AppLockedManagerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public AppLockAdapter appAdapter;
    public ArrayList<HashMap<String, Object>> appItems;

    public StretchListView appListView;

    public AppLockDataManager lockManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_locked_app_manager);
        bindViews();
        setupList();
        bindItemClick();
    }

    /**
     * CLEAR_TOP makes an existing settings activity in the task receive the Intent, after the
     * activities above it are closed.
     */
    public final void openLockSetting(String anPackageName) {
        Intent intent = new Intent();
        intent.setClass(this, AppLockSettingActivity.class);
        intent.putExtra("packageName", anPackageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes appItems directly, which works because the adapter was built on this
        // same list.
        HashMap<String, Object> item = appItems.get(position);
        String itemPkgName = (String) item.get("ItempackageName");
        openLockSetting(itemPkgName);

    }

    /**
     * Rebuilds appItems from the installed packages, skipping this app and any package
     * AppLockDataManager marks as a root app. A package ends up in the list only when it is in the
     * user's locked set; other packages are dropped either at the launcher check or at the final
     * test.
     */
    public void loadAppList() {
        appItems.clear();
        String me = getPackageName();
        int userId = AppState.getInstance().getUserId();
        ArrayList<String> tempList = lockManager.getLockedPackages(userId);
        int rootState = AppLockDataManager.getRootState(this);
        PackageManager pm = this.getPackageManager();

        for (PackageInfo info : pm.getInstalledPackages(0)) {
            boolean installedEnable = false;
            boolean ifDisabled = false;

            PackageInfo pkg = null;
            HashMap<String, Object> item = new HashMap<String, Object>();
            String packageName = info.applicationInfo.packageName;
            if (packageName.equals(me)) {
                continue;
            }
            if (AppLockDataManager.isRootApp(packageName)) {
                continue;
            }

            if (tempList != null && tempList.contains(packageName)) {
                installedEnable = true;
            }

            // When the root state is 1, a package marked disabled in the package manager counts as
            // disabled, which lets it pass the launcher check below.
            if (rootState == 1) {
                int enableApi = pm.getApplicationEnabledSetting(packageName);
                if (enableApi == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    ifDisabled = true;
                }
            }

            try {
                pkg = pm.getPackageInfo(packageName, 0);
                Intent ls = new Intent(Intent.ACTION_MAIN, null);
                ls.addCategory(Intent.CATEGORY_LAUNCHER);
                ls.setPackage(pkg.packageName);
                List<ResolveInfo> apps = pm.queryIntentActivities(ls, 0);
                // A package with no launcher activity is skipped unless it is locked or disabled;
                // any lookup exception skips the package.
                if (apps == null || apps.size() == 0) {
                    if (installedEnable == false && ifDisabled == false) {
                        continue;
                    }

                }
            } catch (Exception e) {
                continue ;
            }

            // If loading the icon fails, the row simply has no Itemlogo entry.
            try {
                item.put("Itemlogo", info.applicationInfo.loadIcon(pm));
            } catch (Exception e) {
            }
            item.put("Itemname", info.applicationInfo.loadLabel(pm));
            item.put("ItempackageName", packageName);

            // Only locked packages are added, and each is marked as checked.
            if (installedEnable == true) {
                item.put("Itemcheck", true);
                appItems.add(item);
            }

        }
    }

    /**
     * Requires bindViews to have run, because appListView is used here; lockManager must be set
     * before loadAppList reads from it.
     */
    public final void setupList() {
        appItems = new ArrayList<HashMap<String, Object>>();
        lockManager = AppLockDataManager.getInstance(this);
        loadAppList();
        appAdapter = new AppLockAdapter(this, appItems);
        appListView.setAdapter(appAdapter);
        appListView.setDivider(getResources().getDrawable(R.drawable.list_line));
    }

    public final void bindItemClick() {
        appListView.setOnItemClickListener(this);
    }

    public final void bindViews() {
        appListView = (StretchListView) this.findViewById(R.id.lv_app);
    }
}
