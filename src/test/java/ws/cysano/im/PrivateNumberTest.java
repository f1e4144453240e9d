package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppState;
import app.telvivex.db.TelviVexTableOperation;
import app.telvivex.db.UsAreaCodeDb;
import app.util.PhoneCallUtil;
import keys.SignKeys;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.Callplan;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.call.CallHistoryManagerFragment;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.others.CountryListActivity;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.im.ui.telvivex.PrivateCallActivity;
import ws.cysano.im.ui.telvivex.PrivateConfirmPhoneNumberActivity;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;
import ws.cysano.im.ui.telvivex.PrivateGetAPhoneNumberActivity;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import ws.cysano.im.ui.telvivex.PrivateRenewActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPackageActivity;
import ws.cysano.sentry.R;

/** Private numbers: choosing one, getting it (free trial or bought by card), listing, renewing and calling from it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateNumberTest {

	/** The number picked last (the server hands out each number once, across tests). */
	static String picked;

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		// The area-code database is copied once, into the first test's folder.
		UsAreaCodeDb.instance = null;
	}

	/** The screens FriendsTest's helpers opened are left, as on a device. */
	@After
	public void leaveScreens() {
		new FriendsTest().leaveScreens();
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

	/** Taps the view and returns the screen it leads to. */
	static Activity tap(Activity on, View view) {
		view.performClick();
		AppStarter.settle();
		return AppStarter.follow(next(on));
	}

	/** On the main screen, More, then "Private number": the screen it leads to. */
	static Activity openPrivateNumber(FragmentActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MoreFragment) {
				return tap(main, f.getView().findViewById(R.id.setting_rl_private_number));
			}
		}
		throw new AssertionError("no More tab");
	}

	/** On the number select screen: area 415, Search, the first number offered; returns the confirm screen. */
	static Activity pickFirstIn415(Activity select) {
		((EditText) select.findViewById(R.id.edt_code)).setText("415");
		select.findViewById(R.id.btn_search).performClick();
		AppStarter.settle();
		ListView list = select.findViewById(R.id.lv_phone);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppStarter.settle();
		Activity confirm = AppStarter.follow(next(select));
		picked = "1" + ((TextView) confirm.findViewById(R.id.tv_phone)).getText().toString().replaceAll("[^0-9]", "");
		assertTrue(picked, picked.startsWith("1415"));
		return confirm;
	}

	/** The picked number as most screens show it, e.g. (415)200-1000. */
	static String shown() {
		return "(415)" + picked.substring(4, 7) + "-" + picked.substring(7);
	}

	/** The picked number as the manager lists it, e.g. (415)2001000. */
	static String listed() {
		return "(415)" + picked.substring(4);
	}

	/** A new user: Private number, Choose, the first number; Try, then the trial package. Returns the screen shown. */
	static Activity takeTrial(FragmentActivity main) {
		Activity intro = openPrivateNumber(main);
		Activity confirm = pickFirstIn415(tap(intro, intro.findViewById(R.id.choose_a_number_btn)));
		Activity trial = tap(confirm, confirm.findViewById(R.id.btn_try));
		return tap(trial, trial.findViewById(R.id.btn_buy_package));
	}

	/** On the package list: the first package, Purchase now, Credit card; the card filled in. Returns the card screen. */
	static Activity cardFor(Activity packages) {
		Activity details = tap(packages, packages.findViewById(R.id.rl_one).findViewById(R.id.package_relative));
		details.findViewById(R.id.btn_buy).performClick();
		AppStarter.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppStarter.settle();
		return fillCard(AppStarter.follow(next(details)));
	}

	/** On the card screen: a card, its holder and country filled in. */
	static Activity fillCard(Activity card) {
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
		// A build carries the card processor's public key; SignKeys leaves it empty here, so
		// the test stands in a key of its own.
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			SignKeys.signKey = Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return card;
	}

	static void buy(Activity card) {
		card.findViewById(R.id.btn_buy_package).performClick();
		AppStarter.settle();
	}

	static String userId() {
		return String.valueOf(AppState.getInstance().getUserId());
	}

	/** The card screen's answer to a refused card: "Payment failed" and what failed. */
	static void assertRefused() {
		List<String> said = MessagingTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(said.toString(), said.contains("Payment failed"));
		assertTrue(said.toString(), said.stream().anyMatch(t -> t.startsWith("The payment failed.")));
	}

	static CoreServer.User me() {
		return CoreServer.get().user(Jucore.myUserId);
	}

	/** A new user takes the first number offered in area 415 as the free trial; it is listed in the manager. */
	@Test
	public void newUserGetsAFreeTrialNumber() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity details = takeTrial(main);
		assertEquals(PrivatePhoneNumberDetailsActivity.class, details.getClass());
		assertTrue(AppStarter.visibleTexts(details).contains(shown()));

		assertTrue(me().numbers.containsKey(picked));
		assertEquals("the free trial is spent", 0, me().trialChances);
		Activity manager = openPrivateNumber(main);
		assertEquals(PrivatePhoneNumberManagerActivity.class, manager.getClass());
		List<String> listed = AppStarter.visibleTexts(manager);
		assertEquals(listed.toString(), 1, Collections.frequency(listed, listed()));
		assertTrue(listed.toString(), listed.contains("Expires in 3 days"));
		// The trial plan grants what the trial screen offers: 20 texts and 20 minutes.
		assertTrue(listed.toString(), listed.contains("Left: 20 texts, 20 minutes"));
	}

	/** Choose a number: the numbers the server offers first are listed, and stay on Search with no area code. */
	@Test
	public void searchWithNoAreaCodeListsNumbers() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity intro = openPrivateNumber(main);
		Activity select = tap(intro, intro.findViewById(R.id.choose_a_number_btn));
		select.findViewById(R.id.btn_search).performClick();
		AppStarter.settle();
		ListView list = select.findViewById(R.id.lv_phone);
		assertTrue(AppStarter.visibleTexts(select).toString(), list.getAdapter().getCount() > 0);
		String first = MessagingTest.texts(list.getAdapter().getView(0, null, list)).toString();
		assertTrue(first, first.contains("(212)200"));
		// Clear shows once something is typed and empties the field; Back leaves the screen.
		EditText code = select.findViewById(R.id.edt_code);
		code.setText("41");
		AppStarter.settle();
		assertTrue(select.findViewById(R.id.iv_delete).getGlobalVisibleRect(new android.graphics.Rect()));
		CallsTest.tap(select, R.id.iv_delete);
		assertEquals("", code.getText().toString());
		// Typing reset the results (the screen's resetSearch); Search with no code searches nothing.
		CallsTest.tap(select, R.id.btn_search);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(select.findViewById(R.id.iv_back).getGlobalVisibleRect(new android.graphics.Rect()));
		CallsTest.tap(select, R.id.iv_back);
		AppStarter.settle();
		assertTrue(select.isFinishing());
	}

	/** The package list opened from the trial's Refill closes when the phone's language changes. */
	@Test
	public void packagesCloseOnALanguageChange() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		Activity manager = openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_refill).performClick();
		AppStarter.settle();
		Activity packages = AppStarter.follow(next(manager));
		assertEquals(PrivateSelectPackageActivity.class, packages.getClass());
		packages.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		AppStarter.settle();
		assertTrue(packages.isFinishing());
	}

	/**
	 * A number bought with a card: refused while the purchase is unpaid (no plan, no number kept),
	 * accepted once it is paid (the plan is granted and the number kept and listed as the user's).
	 */
	@Test
	public void numberBoughtByCardOnlyWhenPaid() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity intro = openPrivateNumber(main);
		Activity confirm = pickFirstIn415(tap(intro, intro.findViewById(R.id.choose_a_number_btn)));
		Activity card = cardFor(tap(confirm, confirm.findViewById(R.id.btn_continue)));

		buy(card);
		assertTrue(me().plans.isEmpty());
		assertNull(TelviVexTableOperation.getPhoneBean(userId(), picked));
		assertFalse(card.isFinishing());

		CoreServer.get().setPurchasesPaid(true);
		buy(card);
		assertEquals(1, me().plans.size());
		assertEquals("the server keeps the number on the plan", picked, me().plans.get(0).phoneNum);
		assertTrue(me().numbers.containsKey(picked));
		assertNotNull("the bought number is kept", TelviVexTableOperation.getPhoneBean(userId(), picked));
		assertTrue("the card screen closes", card.isFinishing());
		List<String> listed = AppStarter.visibleTexts(openPrivateNumber(main));
		assertTrue(listed.toString(), listed.contains(listed()) && listed.contains("Expires in 30 days"));
		// The Small plan sold: 200 minutes and 200 texts.
		assertTrue(listed.toString(), listed.contains("Left: 200 texts, 200 minutes"));
	}

	/**
	 * Refill on the trial number (the trial is not sold again: straight to the packages), a package
	 * paid by card: refused unpaid; once paid it joins the number's plan, shown in the manager
	 * with what is left after use. That plan, on sale, offers "Renew this plan" with its price.
	 */
	@Test
	public void renewalByCardOnlyWhenPaid() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		Activity manager = openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_refill).performClick();
		AppStarter.settle();
		Intent toRenew = next(manager);
		assertEquals(PrivateRenewActivity.class.getName(), toRenew.getComponent().getClassName());
		Activity packages = AppStarter.follow(toRenew);
		assertEquals(PrivateSelectPackageActivity.class, packages.getClass());
		assertTrue(AppStarter.visibleTexts(packages).contains("$3.99"));
		Activity card = cardFor(packages);

		double trialEnd = me().numbers.get(picked).expireTime;
		buy(card);
		assertEquals("only the trial plan", 1, me().plans.size());
		assertRefused();
		assertEquals(trialEnd, me().numbers.get(picked).expireTime, 0);
		CoreServer.get().setPurchasesPaid(true);
		buy(card);
		assertEquals("the number runs 30 days longer", trialEnd + 30 * 86400, me().numbers.get(picked).expireTime, 60);
		assertEquals("the renewal joins the number's plan", 1, me().plans.size());
		Callplan plan = me().plans.get(0);
		assertTrue(plan.productId, plan.productId.contains("CALLINGPLAN"));
		assertEquals(me().numbers.get(picked).expireTime, plan.endTime, 1);
		assertTrue(card.isFinishing());
		// The number manager shows the plan with the trial's and the Small plan's minutes and texts,
		// and the days the number now runs.
		CoreServer.get().drain();
		AppStarter.settle();
		List<String> listed = AppStarter.visibleTexts(manager);
		assertTrue(listed.toString(), listed.contains("Left: 220 texts, 220 minutes"));
		assertTrue(listed.toString(), listed.contains("Expires in 33 days"));
		// So do the number's details.
		list = manager.findViewById(R.id.lv_phone);
		Activity details = tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_bg));
		assertTrue(AppStarter.visibleTexts(details).toString(), AppStarter.visibleTexts(details).contains("(33 days)"));

		// A text in is counted on that plan, and shows after the details ask the server again.
		CoreServer.get().textTo(picked, "12125550123", "Hi");
		manager = openPrivateNumber(main);
		list = manager.findViewById(R.id.lv_phone);
		tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_bg));
		manager = openPrivateNumber(main);
		listed = AppStarter.visibleTexts(manager);
		assertTrue(listed.toString(), listed.contains("Left: 219 texts, 220 minutes"));

		// A plan on sale: Refill offers "Renew this plan", whose screen shows its price.
		list = manager.findViewById(R.id.lv_phone);
		Activity renew = tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_refill));
		assertEquals(PrivateRenewActivity.class, renew.getClass());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppStarter.settle();
		Activity renewPlan = AppStarter.follow(next(renew));
		assertTrue(AppStarter.visibleTexts(renewPlan).toString(), AppStarter.visibleTexts(renewPlan).contains("$3.99"));
		// What the renewal sells (the Small plan), not the plan's running totals (220).
		assertTrue(AppStarter.visibleTexts(renewPlan).toString(), AppStarter.visibleTexts(renewPlan)
				.containsAll(Arrays.asList("Minutes: 200", "Texts: 200", "Days: 30")));
	}

	/**
	 * Call forwarding from the number's details to a valid number: the forward screen closes once
	 * the server has it, and the number's details show the number calls go to.
	 */
	@Test
	public void callForwardingSetShowsInTheDetails() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity details = takeTrial(main);
		Activity forward = tap(details, details.findViewById(R.id.rl_call_forward));
		((EditText) forward.findViewById(R.id.edt_number)).setText("4155550123");
		forward.findViewById(R.id.private_transfer_done_tv).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(forward.isFinishing());
		Activity manager = openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		details = tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_bg));
		String status = ((TextView) details.findViewById(R.id.tv_call_forward_status)).getText().toString();
		assertTrue(status, status.replaceAll("[^0-9]", "").endsWith("4155550123"));
	}

	/**
	 * The manager's rows follow the number's state (the status column): a number whose order is
	 * being applied for again shows that, with no Refill; the free trial is offered only to an
	 * account with no number.
	 */
	@Test
	public void rowsFollowTheNumbersStateAndTheTrialIsOfferedOnce() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		assertTrue(TelviVexTableOperation.updatePhoneNumberToPending(userId(), picked));
		Activity manager = openPrivateNumber(main);
		List<String> listed = AppStarter.visibleTexts(manager);
		assertTrue(listed.toString(), listed.contains(manager.getString(R.string.private_reapplying)));
		assertFalse(listed.toString(), listed.contains("Refill"));

		Activity select = tap(manager, manager.findViewById(R.id.btn_apply));
		select = tap(select, select.findViewById(R.id.choose_a_number_btn));
		String held = picked;
		Activity confirm = pickFirstIn415(select);
		assertEquals(PrivateConfirmPhoneNumberActivity.class, confirm.getClass());
		assertFalse(held.equals(picked));
		assertEquals(View.GONE, confirm.findViewById(R.id.btn_try).getVisibility());
	}

	/** Once the number's plan has run out on the server, the app drops it from the list and offers a new number. */
	@Test
	public void expiredNumberLeavesTheList() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		me().plans.get(0).endTime = System.currentTimeMillis() / 1000 - 60;
		Activity manager = openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		// Opening the number's details asks the server for its plans again.
		tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_bg));
		assertEquals(PrivateGetAPhoneNumberActivity.class, openPrivateNumber(main).getClass());
	}

	/**
	 * Calling out through the number: the Calls tab's dial pad offers the account's number to call
	 * from, and choosing it opens its dial screen; there a number of the wrong length is refused
	 * and a whole one starts the call from the private number.
	 */
	@Test
	public void callGoesOutThroughTheNumber() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		CallHistoryManagerFragment calls = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CallHistoryManagerFragment) {
				calls = (CallHistoryManagerFragment) f;
			}
		}
		// As on coming back to the tab: the fragment counts the numbers again.
		calls.startLoadingThread();
		AppStarter.settle();
		Activity select = tap(main, calls.getView().findViewById(R.id.call_history_dial_pad_rl));
		assertEquals(PrivatePhoneNumberSelectToUseActivity.class, select.getClass());
		assertTrue(AppStarter.visibleTexts(select).contains(shown()));

		ListView numbers = select.findViewById(R.id.lv_phone);
		Activity dial = tap(select, numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.ll_bg));
		assertEquals(PrivateDialActivity.class, dial.getClass());
		assertTrue(AppStarter.visibleTexts(dial).toString(),
				AppStarter.visibleTexts(dial).contains("From: " + shown()));
		GridView keypad = dial.findViewById(R.id.gv_keyboard);
		for (char digit : "212555012".toCharArray()) {
			keypad.performItemClick(null, digit == '0' ? 10 : digit - '1', 0);
		}
		dial.findViewById(R.id.call_btn).performClick();
		AppStarter.settle();
		assertNull("nine digits are refused", shadowOf(dial).getNextStartedActivity());
		keypad.performItemClick(null, 2, 0);
		dial.findViewById(R.id.call_btn).performClick();
		AppStarter.settle();
		// The call screen itself is not started: its ringtone needs file descriptors that
		// Robolectric can only close with java.io opened to it (a JVM flag this build lacks).
		Intent call = next(dial);
		assertEquals(PrivateCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(picked, call.getStringExtra("localNumber"));
		assertEquals("12125550123", call.getStringExtra("phoneNumber"));
	}

	/** The chat of the number with a phone, as choosing the number to text it opens it (SelectToUseClickListener). */
	static ChatListViewActivity textChat(FragmentActivity main, String phone) {
		PhoneCallUtil.openVirtualChat(main, phone, picked, phone);
		ChatListViewActivity chat = Robolectric.buildActivity(ChatListViewActivity.class, next(main)).setup()
				.windowFocusChanged(true).get();
		MessagingTest.core.onBind(chat.serviceIntent);
		AppStarter.settle();
		return chat;
	}

	/**
	 * Texting through the number: the typed text goes out from the number to the phone and shows
	 * as sent once the gateway answers; a reply from that phone shows in the chat; both count
	 * against the plan's texts in the manager.
	 */
	@Test
	public void textSentAndReceivedThroughTheNumber() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		MessagingTest.startServices();
		ChatListViewActivity chat = textChat(main, "12125550123");
		((EditText) chat.findViewById(R.id.chat_message)).setText("Hello there");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		CoreServer.Text sent = CoreServer.get().sentTexts.get(CoreServer.get().sentTexts.size() - 1);
		assertEquals(picked + " 12125550123 Hello there", sent.from + " " + sent.to + " " + sent.body);
		List<String> shown = AppStarter.visibleTexts(chat);
		assertTrue(shown.toString(), shown.contains("Hello there"));
		assertFalse(shown.toString(), shown.contains(chat.getString(R.string.pn_chat_bottom_sending)));

		CoreServer.get().textTo(picked, "12125550123", "Hi back");
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(chat).contains("Hi back"));
		List<String> listed = AppStarter.visibleTexts(openPrivateNumber(main));
		assertTrue(listed.toString(), listed.contains("Left: 18 texts, 20 minutes"));
		// The server counted both: the same after the number's details ask it again.
		Activity manager = openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_bg));
		listed = AppStarter.visibleTexts(openPrivateNumber(main));
		assertTrue(listed.toString(), listed.contains("Left: 18 texts, 20 minutes"));
	}

	/** Once the plan's texts are used up, a text is refused: nothing goes out and the chat offers other ways. */
	@Test
	public void textRefusedOnceThePlansTextsAreUsed() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		MessagingTest.startServices();
		Callplan plan = TelviVexTableOperation.queryCallplan(picked);
		plan.usedTextsOut = plan.maxTotalTexts;
		TelviVexTableOperation.insertCallPlan(userId(), plan);
		ChatListViewActivity chat = textChat(main, "12125550123");
		EditText input = chat.findViewById(R.id.chat_message);
		input.setText("Hello there");
		int texts = CoreServer.get().sentTexts.size();
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		assertEquals("nothing goes out", texts, CoreServer.get().sentTexts.size());
		assertEquals("the text stays typed", "Hello there", input.getText().toString());
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * A hidden contact's details, with the trial number taken: a finger on the phone row's Message
	 * opens "Choose a number to use" and a text through the number reaches the gateway; a finger on
	 * its Call starts the call through the number.
	 */
	@Test
	public void hiddenContactTextedAndCalledFromItsDetails() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		MessagingTest.startServices();
		Activity details = hiddenContactDetails(main, "Theo Brandt", "2125550176");

		// The phone row's own buttons (the screen's layout has a hidden pair under the same ids).
		View phoneRow = details.findViewById(R.id.contacts_details_show_phone_linearlayout);
		ChatScreenTest.tap(details, phoneRow.findViewById(R.id.friends_child_item_message_framelayout));
		AppStarter.settle();
		Activity select = CloudBackupTest.cover(details, next(details));
		assertTrue(AppStarter.visibleTexts(select).toString(), AppStarter.visibleTexts(select).contains("Choose a number to use"));
		ChatScreenTest.tap(select, ((ListView) select.findViewById(R.id.lv_phone)).getChildAt(0).findViewById(R.id.ll_bg));
		AppStarter.settle();
		ChatListViewActivity chat = (ChatListViewActivity) CloudBackupTest.cover(select, next(select));
		chat.onWindowFocusChanged(true);
		MessagingTest.core.onBind(chat.serviceIntent);
		AppStarter.settle();
		((EditText) chat.findViewById(R.id.chat_message)).setText("See you at six");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		CoreServer.Text sent = CoreServer.get().sentTexts.get(CoreServer.get().sentTexts.size() - 1);
		assertEquals(picked + " 12125550176 See you at six", sent.from + " " + sent.to + " " + sent.body);

		chat.finish();
		CloudBackupTest.back(chat, details);
		ChatScreenTest.tap(details, phoneRow.findViewById(R.id.friends_child_item_call_framelayout));
		AppStarter.settle();
		select = CloudBackupTest.cover(details, next(details));
		ChatScreenTest.tap(select, ((ListView) select.findViewById(R.id.lv_phone)).getChildAt(0).findViewById(R.id.ll_bg));
		AppStarter.settle();
		Intent call = next(select);
		assertEquals(PrivateCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(picked + " 12125550176", call.getStringExtra("localNumber") + " " + call.getStringExtra("phoneNumber"));
	}

	/** Adds a hidden contact from the Friends tab and opens its details. */
	static Activity hiddenContactDetails(FragmentActivity main, String name, String number) throws Exception {
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		FriendsTest.addHiddenContact((MainActivity) main, name, number);
		FriendsTest.tapRow((AdapterView<?>) main.findViewById(R.id.friends_listView), name);
		return CloudBackupTest.cover(main, next(main));
	}

	/** A hidden contact's Chinese mobile is not called through the US trial number: choosing the number is refused. */
	@Test
	public void chineseMobileNotCalledThroughTheUsNumber() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		Activity details = hiddenContactDetails(main, "Li Wei", "13812345678");
		View phoneRow = details.findViewById(R.id.contacts_details_show_phone_linearlayout);
		ChatScreenTest.tap(details, phoneRow.findViewById(R.id.friends_child_item_call_framelayout));
		AppStarter.settle();
		Activity select = CloudBackupTest.cover(details, next(details));
		ChatScreenTest.tap(select, ((ListView) select.findViewById(R.id.lv_phone)).getChildAt(0).findViewById(R.id.ll_bg));
		AppStarter.settle();
		assertNull(shadowOf(select).getNextStartedActivity());
		assertEquals(select.getString(R.string.contact_phone_number_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Texts from two hidden contacts' numbers (one saved without its country code) and from a number
	 * saved nowhere: the Chats tab lists them under "Theo Brandt", "Vera Moss" and the number, and a
	 * finger on each contact's row opens the chat titled with the contact's name.
	 */
	@Test
	public void hiddenContactsTextsAreNamedOnTheChatsTab() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		MessagingTest.startServices();
		GridView tabs = main.findViewById(R.id.main_gridview);
		ChatScreenTest.tap(main, tabs.getChildAt(2));
		AppStarter.settle();
		FriendsTest.addHiddenContact((MainActivity) main, "Theo Brandt", "2125550176");
		FriendsTest.addHiddenContact((MainActivity) main, "Vera Moss", "12125550177");
		CoreServer.get().textTo(picked, "12125550176", "Running ten minutes late");
		CoreServer.get().textTo(picked, "12125550177", "Vera here, call me back");
		CoreServer.get().textTo(picked, "12125550199", "Your parcel is at the door");
		CoreServer.get().drain();
		AppStarter.settle();
		ChatScreenTest.tap(main, tabs.getChildAt(0));
		AppStarter.settle();
		MessagingTest.chatsTabAfter(null, (MainActivity) main);
		ListView list = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				list = ((ChatFragment) f).listView;
			}
		}
		List<String> rows = FriendsTest.rowTexts(list);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Theo Brandt", "Vera Moss", "12125550199")));
		assertFalse(rows.toString(), rows.contains("12125550176") || rows.contains("12125550177"));

		for (String name : Arrays.asList("Theo Brandt", "Vera Moss")) {
			// A short list shows only some rows: the row is scrolled to first, as a finger would.
			for (int i = 0; i < list.getCount(); i++) {
				if (MessagingTest.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
					list.setSelection(i);
				}
			}
			AppStarter.settle();
			for (int i = 0; i < list.getChildCount(); i++) {
				if (MessagingTest.texts(list.getChildAt(i)).contains(name)) {
					ChatScreenTest.tap(main, list.getChildAt(i));
				}
			}
			AppStarter.settle();
			ChatListViewActivity chat = (ChatListViewActivity) CloudBackupTest.cover(main, next(main));
			chat.onWindowFocusChanged(true);
			MessagingTest.core.onBind(chat.serviceIntent);
			AppStarter.settle();
			assertEquals(name, chat.chatFriendNameText.getText().toString());
			chat.finish();
			CloudBackupTest.back(chat, main);
		}
	}

	/**
	 * The block list's "Add from contacts" (premium paid): of two hidden contacts, the one tapped
	 * is blocked, and only it.
	 */
	@Test
	public void blockListAddsOnlyTheContactTapped() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity details = takeTrial(main);
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		FriendsTest.addHiddenContact((MainActivity) main, "Theo Brandt", "12125550176");
		FriendsTest.addHiddenContact((MainActivity) main, "Vera Moss", "12125550177");
		CoreServer.get().setPurchasesPaid(true);
		buy(PremiumPurchaseTest.cardScreen(main));
		CoreServer.get().drain();
		AppStarter.settle();
		Activity filter = tap(details, details.findViewById(R.id.rl_block_unwant_call));
		Activity list = tap(filter, filter.findViewById(R.id.private_filter_blacklist_relativelayout));
		ChatScreenTest.tap(list, list.findViewById(R.id.private_setnumber_addcontact_relativelayout));
		AppStarter.settle();
		Intent toPick = next(list);
		Activity pick = CloudBackupTest.cover(list, toPick);
		ListView contacts = pick.findViewById(R.id.private_select_listview);
		for (int i = 0; i < contacts.getChildCount(); i++) {
			if (MessagingTest.texts(contacts.getChildAt(i)).contains("Theo Brandt")) {
				ChatScreenTest.tap(pick, contacts.getChildAt(i));
			}
		}
		ChatScreenTest.tap(pick, pick.findViewById(R.id.private_select_done_btn));
		AppStarter.settle();
		shadowOf(list).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		CloudBackupTest.back(pick, list);
		List<String> blocked = AppStarter.visibleTexts(list);
		assertTrue(blocked.toString(), blocked.contains("Theo Brandt"));
		assertFalse(blocked.toString(), blocked.contains("Vera Moss"));
	}

	/**
	 * With a trial number and a bought one, a finger on the bought number's "Default number" makes
	 * it the default, and its box then no longer looks like an unset one (the Pause box).
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void secondNumberMadeTheDefault() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		takeTrial(main);
		String trial = picked;
		Activity manager = openPrivateNumber(main);
		Activity intro = tap(manager, manager.findViewById(R.id.btn_apply));
		Activity confirm = pickFirstIn415(tap(intro, intro.findViewById(R.id.choose_a_number_btn)));
		CoreServer.get().setPurchasesPaid(true);
		buy(cardFor(tap(confirm, confirm.findViewById(R.id.btn_continue))));
		assertTrue(me().numbers.get(trial).primaryFlag);

		manager = openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		assertTrue(MessagingTest.texts(list.getAdapter().getView(1, null, list)).contains(listed()));
		Activity details = tap(manager, list.getAdapter().getView(1, null, list).findViewById(R.id.ll_bg));
		ChatScreenTest.tap(details, details.findViewById(R.id.iv_default));
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue("the server's default", me().numbers.get(picked).primaryFlag);
		assertFalse(me().numbers.get(trial).primaryFlag);
		assertTrue("the phone's default", TelviVexTableOperation.getPhoneBean(userId(), picked).primaryFlag);
		assertFalse(centre(details.findViewById(R.id.iv_default)) == centre(details.findViewById(R.id.iv_pause)));
	}

	/** The colour at the middle of a box's picture. */
	static int centre(View box) {
		Bitmap picture = ((BitmapDrawable) box.getBackground()).getBitmap();
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
	}
}
