/*
 * Runnable that checks whether the Alipay client is installed and, if not, shows a not-installed
 * dialog. After the dialog it loads package details unless they are already loaded. A
 * pending-payment flag is used up by a single run: that run clears the flag and skips the whole
 * check.
 */
package app.telvivex.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import app.util.FileUtils;
import ws.cysano.im.ui.telvivex.PrivateMultiCountryPackageDetailsActivity;

public class AlipayCheckTask implements Runnable {
    public final PrivateMultiCountryPackageDetailsActivity activity;

    public AlipayCheckTask(PrivateMultiCountryPackageDetailsActivity acts) {
        activity = acts;
    }

    @Override
    public void run() {
        // A pending payment stops the check here; clearing the flag means the next run goes on to
        // the full check.
        if (PrivateMultiCountryPackageDetailsActivity.isPaymentPending(activity)) {
            PrivateMultiCountryPackageDetailsActivity.setPaymentPending(activity, false);
            return;
        }
        // Without a network, nothing is shown and nothing is loaded.
        if (!FileUtils.isNetworkAvailable(activity)) {
            return;
        }
        boolean bFound = false;
        PackageManager pm = activity.getPackageManager();
        // Flags 0 asks for basic package info; bFound is set when any entry's package name matches
        // exactly.
        List<PackageInfo> pil = pm.getInstalledPackages(0);
        for (PackageInfo pi : pil) {
            if (pi.applicationInfo.packageName.equals("com.alipay.android.app")) {
                bFound = true;
            }
        }
        if (bFound) {
            return;
        }
        PrivateMultiCountryPackageDetailsActivity.showAlipayNotInstalledDialog(activity);
        // The details load happens at most once; 0L and 0 are passed as they stand.
        if (!PrivateMultiCountryPackageDetailsActivity.isPackageDetailsLoaded(activity)) {
            PrivateMultiCountryPackageDetailsActivity.loadPackageDetails(activity, 0L, 0);
        }

    }

}
