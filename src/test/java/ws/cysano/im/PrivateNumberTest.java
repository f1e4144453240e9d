package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import java.security.KeyPairGenerator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.UsAreaCodeDb;
import app.util.ClickGuard;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.telvivex.bean.PhoneBean;
import keys.SignKeys;
import ws.cysano.im.ui.others.CountryListActivity;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.sentry.R;

/** Private numbers: choosing one, getting it (free trial or bought), listing and managing it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateNumberTest {

	@Before
	public void freshDevice() throws Exception {
		SignUpTest.freshStart();
		// Robolectric restarts the clock for each test but keeps the app's statics: the last tap
		// time of the test before would make the first taps of this one look like double taps.
		java.lang.reflect.Field last = ClickGuard.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		// The area-code database is copied once, into the first test's folder.
		UsAreaCodeDb.instance = null;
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

	/** The texts shown in a view (a dialog's), in layout order. */
	static java.util.List<String> texts(android.view.View view) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		if (view.getVisibility() != android.view.View.VISIBLE) {
			return texts;
		}
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
			texts.add(((android.widget.TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	static String userId() {
		return String.valueOf(AppState.getInstance().getUserId());
	}

	/** From the main screen: Private number, Choose, area 415, Search, the first number offered; returns the confirm screen. */
	static Activity chooseNumber(FragmentActivity main) {
		Activity intro = openPrivateNumber(main);
		intro.findViewById(R.id.choose_a_number_btn).performClick();
		AppStarter.settle();
		Activity select = AppStarter.follow(next(intro));
		((EditText) select.findViewById(R.id.edt_code)).setText("415");
		select.findViewById(R.id.btn_search).performClick();
		AppStarter.settle();
		ListView list = select.findViewById(R.id.lv_phone);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppStarter.settle();
		return AppStarter.follow(next(select));
	}

	/** Chooses the first number offered and takes it as the free trial: Try, then the trial package; returns the screen shown. */
	static Activity takeTrial(FragmentActivity main) {
		Activity confirm = chooseNumber(main);
		assertEquals("(415)200-1000", AppStarter.visibleTexts(confirm).get(0));
		confirm.findViewById(R.id.btn_try).performClick();
		AppStarter.settle();
		Activity trial = AppStarter.follow(next(confirm));
		trial.findViewById(R.id.btn_buy_package).performClick();
		AppStarter.settle();
		return AppStarter.follow(next(trial));
	}

	/** A new user takes the first number offered in area 415 as the free trial; it is listed in the manager. */
	@Test
	public void newUserGetsAFreeTrialNumber() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity details = takeTrial(main);
		assertEquals(PrivatePhoneNumberDetailsActivity.class, details.getClass());
		assertTrue(AppStarter.visibleTexts(details).contains("(415)200-1000"));

		CoreServer.User me = CoreServer.get().user(Jucore.myUserId);
		assertTrue(me.numbers.containsKey("14152001000"));
		assertEquals("the free trial is spent", 0, me.trialChances);
		Activity manager = openPrivateNumber(main);
		assertEquals(PrivatePhoneNumberManagerActivity.class, manager.getClass());
		List<String> listed = AppStarter.visibleTexts(manager);
		assertTrue(listed.toString(), listed.contains("(415)2001000") && listed.contains("Expires in 3 days"));
	}

	/** From the confirm screen: Continue, the first package, Purchase now, Credit card; returns the card screen. */
	static Activity cardScreen(Activity confirm) {
		confirm.findViewById(R.id.btn_continue).performClick();
		AppStarter.settle();
		Activity packages = AppStarter.follow(next(confirm));
		packages.findViewById(R.id.rl_one).findViewById(R.id.package_relative).performClick();
		AppStarter.settle();
		Activity details = AppStarter.follow(next(packages));
		details.findViewById(R.id.btn_buy).performClick();
		AppStarter.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppStarter.settle();
		return AppStarter.follow(next(details));
	}

	/** Types the card and picks its country (through the country list) on the card screen. */
	static void enterCard(Activity card) {
		((EditText) card.findViewById(R.id.card_num_edittext)).setText("4111 1111 1111 1111");
		((EditText) card.findViewById(R.id.expiration_date_edittext)).setText("12/30");
		((EditText) card.findViewById(R.id.cvv_code_edittext)).setText("123");
		((EditText) card.findViewById(R.id.full_name_edittext)).setText("Ann Lee");
		((EditText) card.findViewById(R.id.postal_code_edittext)).setText("94105");
		card.findViewById(R.id.country_show_text).performClick();
		AppStarter.settle();
		Intent toList = next(card);
		Activity countries = Robolectric.buildActivity(CountryListActivity.class, toList).setup().get();
		((EditText) countries.findViewById(R.id.country_list_search_edittext)).setText("United States");
		AppStarter.settle();
		ListView list = countries.findViewById(R.id.country_list_list_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		countries.onBackPressed();
		shadowOf(card).receiveResult(toList, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		AppStarter.settle();
	}

	/**
	 * A number bought with a card: refused while the purchase is unpaid (no plan, no number kept),
	 * accepted once it is paid (the plan is granted and the number kept as the user's).
	 */
	@Test
	public void numberBoughtByCardOnlyWhenPaid() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity card = cardScreen(chooseNumber(main));
		enterCard(card);
		// The build carries the card processor's public key; the first commit leaves it empty,
		// so the test stands in one of its own.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		SignKeys.signKey = Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		CoreServer.User me = CoreServer.get().user(Jucore.myUserId);

		card.findViewById(R.id.btn_buy_package).performClick();
		AppStarter.settle();
		assertTrue(me.plans.isEmpty());
		assertEquals(null, TelviVexTableOperation.getPhoneBean(userId(), "14152001000"));
		assertFalse(card.isFinishing());

		CoreServer.get().setPurchasesPaid(true);
		card.findViewById(R.id.btn_buy_package).performClick();
		AppStarter.settle();
		assertEquals(1, me.plans.size());
		PhoneBean kept = TelviVexTableOperation.getPhoneBean(userId(), "14152001000");
		assertNotNull("the bought number is kept", kept);
		assertTrue("the card screen closes", card.isFinishing());
		List<String> listed = AppStarter.visibleTexts(openPrivateNumber(main));
		assertTrue(listed.toString(), listed.contains("(415)2001000") && listed.contains("Expires in 30 days"));
	}

	@Test
	public void exploreRenew() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		Activity manager = openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		System.out.println("LV " + list);
		android.view.View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tv_refill).performClick();
		AppStarter.settle();
		Activity renew = AppStarter.follow(next(manager));
		System.out.println("RENEW " + renew.getClass() + AppStarter.visibleTexts(renew));
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("DLG " + (d == null ? null : d.getListView().getCount() + " " + d.getListView().getAdapter().getItem(0)));
		shadowOf(d).clickOnItem(1);
		AppStarter.settle();
		Activity packages = AppStarter.follow(next(renew));
		System.out.println("PKG " + packages.getClass() + AppStarter.visibleTexts(packages));
		packages.findViewById(R.id.rl_one).findViewById(R.id.package_relative).performClick();
		AppStarter.settle();
		Activity details = AppStarter.follow(next(packages));
		System.out.println("DET " + details.getClass() + AppStarter.visibleTexts(details));
		details.findViewById(R.id.btn_buy).performClick();
		AppStarter.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppStarter.settle();
		Activity card = AppStarter.follow(next(details));
		enterCard(card);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		SignKeys.signKey = Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		CoreServer.User me = CoreServer.get().user(Jucore.myUserId);
		System.out.println("BEFORE " + me.plans.size() + " " + me.numbers.get("14152001000").expireTime);
		CoreServer.get().setPurchasesPaid(true);
		card.findViewById(R.id.btn_buy_package).performClick();
		AppStarter.settle();
		System.out.println("AFTER " + me.plans.size() + " " + me.numbers.get("14152001000").expireTime + " fin=" + card.isFinishing());
		for (ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan p : me.plans) System.out.println("PLAN " + p.planId + " " + p.productId + " " + p.phoneNum + " " + p.endTime);
		System.out.println("MANAGER " + AppStarter.visibleTexts(openPrivateNumber(main)));
	}
}
