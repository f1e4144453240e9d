package ws.cysano.im.ui.others;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import app.aeskey.AccountHelper;
import app.core.AppState;
import app.lock.listeners.MoreActivityReceiver;
import app.lock.listeners.MoreMessageHandler;
import app.telvivex.db.CallLogDao;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import ws.cysano.im.ui.view.BaseFragmentActivity;
import ws.cysano.sentry.R;

/**
 * The More page as a screen of its own: it shows the More tab (MoreFragment) and takes the
 * answers of the cloud key requests made from it (MoreActivityReceiver): the secure cookie, the
 * cloud space, the super password check and its lock-out counts. Once the cloud key is ready the
 * backup screens open (MoreMessageHandler 601).
 */
public class MoreActivity extends BaseFragmentActivity {
	public Handler handler = new MoreMessageHandler(this);
	public MoreActivityReceiver receiver = new MoreActivityReceiver(this);
	public MoreFragment moreFragment;
	/** The bound email: the key of the account's cloud data. */
	public String accountKey;
	public int tryLoginLeftTimes;
	public int leftLoginHours;
	/** A cloud key request is under way. */
	public boolean requestPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		accountKey = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
		moreFragment = MoreFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.more_activity_container, moreFragment).commit();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ws.cysano.im.model.constant.ACTION_SET_SECURE_COOKIE");
		filter.addAction("ws.cysano.im.model.constant.SET_SPACEURL");
		filter.addAction("ws.cysano.im.model.constant.GET_SPACEURL");
		filter.addAction("ws.cysano.im.model.constant.VERIFY.SUPER_PASSWORD");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** Deletes every call record of the account (on the caller's thread). */
	public void deleteCallHistory() {
		CallLogDao.deleteCallsByAuthority(this, AppState.getInstance().getUserId());
	}

	/** Reloads the page after a change to the list of the given kind (7: the call history). */
	public void refreshList(int kind) {
		refresh(this);
	}

	public static void refresh(MoreActivity activity) {
		if (activity.moreFragment != null && activity.moreFragment.isAdded()) {
			MoreFragment.accessReloadProfile(activity.moreFragment);
		}
	}

	public static Handler getHandler(MoreActivity activity) {
		return activity.handler;
	}

	public static String getAccountKey(MoreActivity activity) {
		return activity.accountKey;
	}

	/** The secure cookie was set for this email, which becomes the account key. */
	public static void setSecureCookie(MoreActivity activity, String email) {
		activity.accountKey = email;
	}

	public static AppState getFriendsManager(MoreActivity activity) {
		return AppState.getInstance();
	}

	public static String getProductId(MoreActivity activity) {
		return AccountHelper.loadProductId(activity);
	}

	public static int getTryLoginLeftTimes(MoreActivity activity) {
		return activity.tryLoginLeftTimes;
	}

	public static void setTryLoginLeftTimes(MoreActivity activity, int times) {
		activity.tryLoginLeftTimes = times;
	}

	public static int getLeftLoginHours(MoreActivity activity) {
		return activity.leftLoginHours;
	}

	public static void setLeftLoginHours(MoreActivity activity, int hours) {
		activity.leftLoginHours = hours;
	}

	/** The answer to the cloud key request came: no request is pending any more. */
	public static void resetPendingState(MoreActivity activity) {
		activity.requestPending = false;
	}

	/** The cloud key is ready (601). */
	public static void onCloudKeyReady(MoreActivity activity) {
		activity.requestPending = false;
	}
}
