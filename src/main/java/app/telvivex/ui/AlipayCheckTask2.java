/*
 * Runnable that either consumes a one-shot checked flag on the renew-detail activity or, in the
 * China region, scans the installed packages for one payment app package and asks the activity to
 * show its not-installed notice when that package is absent.
 */
package app.telvivex.ui;

import android.content.pm.PackageInfo;

import java.util.List;

import app.util.FileUtils;
import ws.cysano.im.ui.telvivex.PrivateRenewDetailActivity;

public class AlipayCheckTask2 implements Runnable{

    public final PrivateRenewDetailActivity activity;

    public AlipayCheckTask2(PrivateRenewDetailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        // When the flag is set, this run only clears it and returns, so the install scan is
        // skipped once and happens on the next run.
        if (PrivateRenewDetailActivity.isAlipayChecked(activity)) {
            PrivateRenewDetailActivity.setAlipayChecked(activity,false);
            return;
        }
        // Outside the region reported by isChinaRegion nothing is shown at all.
        if (!FileUtils.isChinaRegion(activity)) {
            return;
        }
        boolean alipayHasInstalled = false;
        // Flag 0 asks only for basic package info; every entry's name is compared exactly, and one
        // match is enough to suppress the notice.
        List packageInfos = activity.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            String packageName = ((PackageInfo) packageInfos.get(i)).applicationInfo.packageName;
            if(packageName.equals("com.alipay.android.app")) {
                alipayHasInstalled = true;
            }
        }
        if(alipayHasInstalled) {
            return;
        } else {
            PrivateRenewDetailActivity.showAlipayNotInstalled(activity);
        }
    }
}
