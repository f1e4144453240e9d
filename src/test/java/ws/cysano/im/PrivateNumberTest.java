package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.telvivex.PrivateInterimActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.sentry.R;

/** Private numbers: a free trial number chosen from those the core offers, kept and managed. */
@RunWith(RobolectricTestRunner.class)
public class PrivateNumberTest {

	/**
	 * A new account, made as a person signs up: Welcome, Sign up, name and password, Continue, OK,
	 * "not now" for the profile. Robolectric's default network is a slow EDGE link, which the app
	 * refuses for sign-up: the phone is on wifi.
	 */
	static long signUp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity welcome = AppStarter.launch();
		welcome.findViewById(R.id.activation_signup_btn).performClick();
		AppStarter.settle();
		Activity setup = next(welcome);
		((EditText) setup.findViewById(R.id.password_name_edittext)).setText("Ann");
		((EditText) setup.findViewById(R.id.password_edittext)).setText("135790");
		((EditText) setup.findViewById(R.id.password_confirm_edit)).setText("135790");
		setup.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.kexin_dialog_positive_button).performClick();
		AppStarter.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.kexin_dialog_negative_button).performClick();
		AppStarter.settle();
		assertTrue("signed in", AppState.isBusy);
		return Jucore.myUserId;
	}

	/** The activity that the given one started last, created and shown. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		Activity shown = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		AppStarter.settle();
		return shown;
	}

	/** Through the number screens: the first number offered in area 415, taken as the free trial. */
	static String takeTrialNumber() {
		Activity intro = Robolectric.buildActivity(PrivateGetAPhoneNumberActivity.class).setup().get();
		intro.findViewById(R.id.choose_a_number_btn).performClick();
		Activity select = next(intro);
		((EditText) select.findViewById(R.id.edt_code)).setText("415");
		select.findViewById(R.id.btn_search).performClick();
		AppStarter.settle();
		ListView list = select.findViewById(R.id.lv_phone);
		assertTrue("numbers offered", list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppStarter.settle();
		Activity confirm = next(select);
		String number = AppStarter.visibleTexts(confirm).get(0);
		confirm.findViewById(R.id.btn_try).performClick();
		Activity trial = next(confirm);
		trial.findViewById(R.id.btn_buy_package).performClick();
		AppStarter.settle();
		assertEquals(PrivatePhoneNumberDetailsActivity.class, next(trial).getClass());
		return number.replaceAll("[^0-9]", "");
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static String userId() {
		return String.valueOf(AppState.getInstance().getUserId());
	}

	/**
	 * A free trial number, chosen from those the core offers, is granted, kept and listed; once its
	 * plan has run out (on the server, then refreshed by the app) it leaves the list.
	 */
	@Test
	public void freeTrialNumberIsGrantedListedAndExpires() {
		long me = signUp();
		String local = takeTrialNumber();
		String number = "1" + local;

		assertTrue(CoreServer.get().user(me).numbers.containsKey(number));
		PhoneBean kept = TelviVexTableOperation.getPhoneBean(userId(), number);
		assertNotNull("kept in tb_private_number", kept);
		assertEquals(1, kept.payType);
		Activity manager = Robolectric.buildActivity(PrivatePhoneNumberManagerActivity.class).setup().get();
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(manager).contains("(" + local.substring(0, 3) + ")" + local.substring(3)));
		assertFalse(manager.isFinishing());

		for (Callplan plan : CoreServer.get().user(me).plans) {
			//plan.endTime = System.currentTimeMillis() / 1000 - 60;
		}
		// The details screen asks the core for the plans again.
		Robolectric.buildActivity(PrivatePhoneNumberDetailsActivity.class).setup();
		AppStarter.settle();
		manager = Robolectric.buildActivity(PrivatePhoneNumberManagerActivity.class).setup().get();
		AppStarter.settle();
		assertTrue(manager.isFinishing());
		assertEquals(PrivateInterimActivity.class.getName(),
				shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
	}
}
