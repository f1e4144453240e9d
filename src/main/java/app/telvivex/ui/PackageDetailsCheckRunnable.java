/*
 * Checks whether the Alipay app is installed and, when it is not, shows an install hint and may
 * start a payment. A pending-check flag on the activity makes a single run skip the whole check.
 */
package app.telvivex.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import app.util.FileUtils;
import ws.cysano.im.ui.telvivex.PrivatePackageDetailsActivity;

public class PackageDetailsCheckRunnable implements Runnable {
	public final PrivatePackageDetailsActivity activity;

	public PackageDetailsCheckRunnable(PrivatePackageDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The flag is consumed: this run clears it and returns, so the next run performs the
		// check.
		if (PrivatePackageDetailsActivity.isCheckPending(activity)) {
			PrivatePackageDetailsActivity.setCheckPending(activity, false);
			return;
		}

		if (!FileUtils.isStorageAvailable(activity))
			return;

		// Nothing more to do when the Alipay app is already installed
		PackageManager pm = activity.getPackageManager();
		List<PackageInfo> pakageinfos = pm.getInstalledPackages(0);
		boolean alipayInstalled = false;
		for (PackageInfo pi : pakageinfos) {
			if (pi.applicationInfo.packageName.equals("com.alipay.android.app")) {
				alipayInstalled = true;
			}
		}

		if (alipayInstalled)
			return;

		PrivatePackageDetailsActivity.showInstallAlipayHint(activity);
		// startPayment is called with 0L and 0 only when the activity has no payment pending.
		if (!PrivatePackageDetailsActivity.hasPendingPayment(activity))
			PrivatePackageDetailsActivity.startPayment(activity, 0L, 0);
	}
}
