package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import androidx.test.platform.app.InstrumentationRegistry;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.gift.GiftChooseActivity;
import ws.cysano.im.ui.gift.ReceiveGiftUseToSelectActivity;
import ws.cysano.sentry.R;

/** Gifts to a friend, plans bought and what they show, the card screen's errors. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	static final String PLAN = "ST_AND_IAP_NEW_CALLINGPLAN_01";

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	/**
	 * A number bought with the first package ("Small plan", 200 minutes and 200 texts): once its
	 * details have asked the server for the plans, the manager shows them.
	 */
	@Test
	public void planBoughtShowsItsProductsMinutesAndTexts() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity intro = PrivateNumberTest.openPrivateNumber(main);
		Activity confirm = PrivateNumberTest.pickFirstIn415(PrivateNumberTest.tap(intro, intro.findViewById(R.id.choose_a_number_btn)));
		Activity card = PrivateNumberTest.cardFor(PrivateNumberTest.tap(confirm, confirm.findViewById(R.id.btn_continue)));
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		// Opening the number's details asks the server for its plans again.
		Activity manager = PrivateNumberTest.openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		PrivateNumberTest.tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_bg));
		List<String> listed = AppStarter.visibleTexts(PrivateNumberTest.openPrivateNumber(main));
		assertTrue(listed.toString(), listed.contains("Left: 200 texts, 200 minutes"));
	}

	/** Buy with no card number: the card screen stays with its error text, and nothing is bought. */
	@Test
	public void emptyCardNumberShowsItsError() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity card = PremiumPurchaseTest.cardScreen(main);
		((EditText) card.findViewById(R.id.card_num_edittext)).setText("");
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		assertEquals(card.getString(R.string.private_card_show_error_text), AccountSettingsTest.text(card, R.id.show_error_text));
		assertTrue(PrivateNumberTest.me().products.isEmpty());
		assertFalse(card.isFinishing());
	}

	/**
	 * In a friend's chat, Gift, then a plan: paid by card it becomes the friend's (the server gives
	 * the friend the plan), refused while unpaid; the friend is told of it in the chat, and the
	 * card screen hands that chat back to the gift screen, which opens it.
	 */
	@Test
	public void giftPlanChosenPaidAndGivenToTheFriend() {
		FragmentActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		chat.findViewById(R.id.chat_tab_gift).performClick();
		AppStarter.settle();
		Activity gift = AppStarter.follow(shadowOf(chat).getNextStartedActivity());
		assertEquals(GiftChooseActivity.class, gift.getClass());
		// Each row says its own plan's minutes: Unlimited (the year's plan) 3000.
		assertEquals("Includes 3000 minutes", AccountSettingsTest.text(gift, R.id.gift_large_detail));
		View small = gift.findViewById(R.id.gift_mini_plan_layout);
		small.performClick();
		AppStarter.settle();
		// The payment choice shows only where no consent is needed (ConsentText: never online);
		// its first item, the card, starts the card screen for the plan the tap chose.
		((GiftChooseActivity) gift).startBrainTreePurchase(PLAN, small.getTag().toString().split(",")[0],
				gift.getString(R.string.small_package));
		Intent toCard = shadowOf(gift).getNextStartedActivity();
		Activity card = PrivateNumberTest.fillCard(AppStarter.follow(toCard));
		CoreServer.User friend = CoreServer.get().user(MessagingTest.friendId);

		PrivateNumberTest.buy(card);
		assertTrue(friend.plans.isEmpty());
		assertFalse(card.isFinishing());

		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		assertEquals(1, friend.plans.size());
		assertEquals(200, friend.plans.get(0).maxTotalMinutes);
		assertEquals("a gift from the giver", Jucore.myUserId, friend.plans.get(0).giftSender);
		assertTrue("nothing for the giver", PrivateNumberTest.me().plans.isEmpty());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(card.isFinishing());
		Intent result = shadowOf(card).getResultIntent();
		CoreServer.get().drain();
		AppStarter.settle();
		DtMessage told = CoreServer.get().sentMessages.get(CoreServer.get().sentMessages.size() - 1);
		assertEquals("the friend is told of the gift", 6, told.enumMsgType);
		assertTrue(new String(told.pUTF8_Meta).contains("\"groupId\":" + MessagingTest.friendId));
		shadowOf(gift).receiveResult(toCard, shadowOf(card).getResultCode(), result);
		assertTrue("the gift's chat opens", gift.isFinishing());

		// Back on the main screen, the Chats tab shows the gift as the chat's row does: its plan's title.
		chat.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		List<String> rows = new ArrayList<String>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				rows = MessagingTest.texts(((ChatFragment) f).listView);
			}
		}
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Bob", main.getString(R.string.Key_5065_Mini_Plan))));
	}

	/**
	 * A plan the friend gives: once the app has the account's plans (the number's details ask for
	 * them), the number manager lists the gift with its minutes and texts, and tapping it opens the
	 * screen to use it.
	 */
	@Test
	public void giftFromTheFriendIsListedAndOpensItsScreen() {
		FragmentActivity main = MessagingTest.signedInWithFriend();
		CoreServer.get().giftFrom(MessagingTest.friendId, Jucore.myUserId, "ST_AND_IAP_CALLINGPLAN_06");
		PrivateNumberTest.takeTrial(main);
		Activity manager = PrivateNumberTest.openPrivateNumber(main);
		List<String> listed = AppStarter.visibleTexts(manager);
		assertTrue(listed.toString(), listed.contains(manager.getString(R.string.receive_gift_choose_number))
				&& listed.contains("Left: 500 texts, 500 minutes"));
		ListView list = manager.findViewById(R.id.lv_phone);
		Activity receive = PrivateNumberTest.tap(manager, list.getAdapter().getView(1, null, list).findViewById(R.id.ll_bg));
		assertEquals(ReceiveGiftUseToSelectActivity.class, receive.getClass());
		assertEquals("ST_AND_IAP_CALLINGPLAN_06", ((ReceiveGiftUseToSelectActivity) receive).productId);
	}

	/**
	 * A number bought ("Small plan", 200 minutes and texts), then the friend's gift (500 minutes
	 * and texts) used on it: Refill to the old plan lists the number, Refill extends its plan on
	 * the server, and the manager shows both added, the gift's days after the number's.
	 */
	@Test
	public void giftReceivedTopsUpAnExistingNumber() {
		FragmentActivity main = MessagingTest.signedInWithFriend();
		// The system's word on the network, which a device gives the receiver as it registers.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppStarter.settle();
		Activity intro = PrivateNumberTest.openPrivateNumber(main);
		Activity confirm = PrivateNumberTest.pickFirstIn415(PrivateNumberTest.tap(intro, intro.findViewById(R.id.choose_a_number_btn)));
		Activity card = PrivateNumberTest.cardFor(PrivateNumberTest.tap(confirm, confirm.findViewById(R.id.btn_continue)));
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().giftFrom(MessagingTest.friendId, Jucore.myUserId, "ST_AND_IAP_CALLINGPLAN_06");
		Activity manager = PrivateNumberTest.openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		PrivateNumberTest.tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_bg));
		manager = PrivateNumberTest.openPrivateNumber(main);
		list = manager.findViewById(R.id.lv_phone);
		Activity receive = PrivateNumberTest.tap(manager, list.getAdapter().getView(1, null, list).findViewById(R.id.ll_bg));
		Activity numbers = PrivateNumberTest.tap(receive, receive.findViewById(R.id.gift_refill_to_old_plan_layout));
		ListView phones = numbers.findViewById(R.id.choose_old_plan_to_refill_to_use_listview);
		assertEquals(1, phones.getAdapter().getCount());
		shadowOf(phones).performItemClick(0);
		AppStarter.settle();
		Activity detail = AppStarter.follow(shadowOf(numbers).getNextStartedActivity());
		detail.findViewById(R.id.btn_refill_to_old_plan).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(detail.isFinishing());
		List<String> listed = AppStarter.visibleTexts(PrivateNumberTest.openPrivateNumber(main));
		assertTrue(listed.toString(), listed.contains("Left: 700 texts, 700 minutes"));
		// The gift's 180 days follow the bought plan's 30, as a renewal's would: the number runs as
		// long as its plan on the server.
		assertTrue(listed.toString(), listed.contains("Expires in 210 days"));
		CoreServer.User me = PrivateNumberTest.me();
		assertEquals(me.plans.get(0).endTime, me.numbers.get(PrivateNumberTest.picked).expireTime, 1);
	}

	/**
	 * Two numbers (the trial and one bought) and two gifts: one gift used to refill the bought
	 * number leaves the manager listing both numbers and the other gift.
	 */
	@Test
	public void giftRefillKeepsTheOtherNumberAndGift() {
		FragmentActivity main = MessagingTest.signedInWithFriend();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		PrivateNumberTest.takeTrial(main);
		String trial = PrivateNumberTest.listed();
		Activity manager = PrivateNumberTest.openPrivateNumber(main);
		Activity select = PrivateNumberTest.tap(manager, manager.findViewById(R.id.btn_apply));
		Activity confirm = PrivateNumberTest.pickFirstIn415(PrivateNumberTest.tap(select, select.findViewById(R.id.choose_a_number_btn)));
		Activity card = PrivateNumberTest.cardFor(PrivateNumberTest.tap(confirm, confirm.findViewById(R.id.btn_continue)));
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().giftFrom(MessagingTest.friendId, Jucore.myUserId, "ST_AND_IAP_CALLINGPLAN_06");
		CoreServer.get().giftFrom(MessagingTest.friendId, Jucore.myUserId, "ST_AND_IAP_CALLINGPLAN_06");
		manager = PrivateNumberTest.openPrivateNumber(main);
		ListView list = manager.findViewById(R.id.lv_phone);
		PrivateNumberTest.tap(manager, list.getAdapter().getView(0, null, list).findViewById(R.id.ll_bg));
		manager = PrivateNumberTest.openPrivateNumber(main);
		list = manager.findViewById(R.id.lv_phone);
		Activity receive = PrivateNumberTest.tap(manager, list.getAdapter().getView(2, null, list).findViewById(R.id.ll_bg));
		Activity numbers = PrivateNumberTest.tap(receive, receive.findViewById(R.id.gift_refill_to_old_plan_layout));
		shadowOf((ListView) numbers.findViewById(R.id.choose_old_plan_to_refill_to_use_listview)).performItemClick(0);
		AppStarter.settle();
		Activity detail = AppStarter.follow(shadowOf(numbers).getNextStartedActivity());
		detail.findViewById(R.id.btn_refill_to_old_plan).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		// The manager's rows, the gift's below the screen's end.
		manager = PrivateNumberTest.openPrivateNumber(main);
		list = manager.findViewById(R.id.lv_phone);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.addAll(MessagingTest.texts(list.getAdapter().getView(i, null, list)));
		}
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList(trial, PrivateNumberTest.listed(), "Left: 500 texts, 500 minutes")));
	}
}
