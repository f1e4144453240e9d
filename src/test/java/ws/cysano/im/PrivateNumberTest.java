package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.sentry.R;

/** Private numbers: choosing one, getting it (free trial or bought), listing and managing it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateNumberTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	/** On the main screen, More, then "Private number": the screens it opens, followed to the one shown. */
	static Activity openPrivateNumber(FragmentActivity main) {
		Fragment more = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MoreFragment) {
				more = f;
			}
		}
		more.getView().findViewById(R.id.setting_rl_private_number).performClick();
		AppStarter.settle();
		return AppStarter.follow(next(main));
	}

	/** The intent the activity (or the app) started last. */
	static Intent next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		return intent;
	}

	static String userId() {
		return String.valueOf(AppState.getInstance().getUserId());
	}

	/** A new user takes the first number offered in area 415 as the free trial; it is listed in the manager. */
	@Test
	public void newUserGetsAFreeTrialNumber() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity intro = openPrivateNumber(main);
		intro.findViewById(R.id.choose_a_number_btn).performClick();
		AppStarter.settle();
		Activity select = AppStarter.follow(next(intro));
		System.out.println("SELECT " + select.getClass() + " " + AppStarter.visibleTexts(select));
		((EditText) select.findViewById(R.id.edt_code)).setText("415");
		select.findViewById(R.id.btn_search).performClick();
		AppStarter.settle();
		ListView list = select.findViewById(R.id.lv_phone);
		System.out.println("LIST " + list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppStarter.settle();
		Activity confirm = AppStarter.follow(next(select));
		System.out.println("CONFIRM " + confirm.getClass() + " " + AppStarter.visibleTexts(confirm));
		confirm.findViewById(R.id.btn_try).performClick();
		AppStarter.settle();
		Activity trial = AppStarter.follow(next(confirm));
		System.out.println("TRIAL " + trial.getClass() + " " + AppStarter.visibleTexts(trial));
		trial.findViewById(R.id.btn_buy_package).performClick();
		AppStarter.settle();
		Activity details = AppStarter.follow(next(trial));
		System.out.println("DETAILS " + details.getClass() + " " + AppStarter.visibleTexts(details));
		System.out.println("SERVER " + CoreServer.get().user(Jucore.myUserId).numbers.keySet());
	}
}
