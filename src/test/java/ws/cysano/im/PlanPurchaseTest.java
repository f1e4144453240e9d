package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.others.advancedversion.AdvancedVersionActivity;
import ws.cysano.sentry.R;

/** Buying a plan from the app's own screens, paid by card. */
@RunWith(RobolectricTestRunner.class)
public class PlanPurchaseTest {
	static final String PART1 = "CM_AND_IAP_NEW_PREMIUM_FEATURES_PART1";

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	/** On the main screen, More, then the item: the screen it leads to. */
	static Activity openFromMore(FragmentActivity main, int item) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MoreFragment) {
				return PrivateNumberTest.tap(main, f.getView().findViewById(item));
			}
		}
		throw new AssertionError("no More tab");
	}

	/**
	 * The premium version from More: Buy, Credit card, the card filled in; Purchase is refused while
	 * the purchase is unpaid (the card screen stays and says the payment failed, the server grants
	 * nothing) and accepted once paid (the server has the product; the card screen closes with OK
	 * for the premium screen).
	 */
	@Test
	public void premiumVersionBoughtByCardOnlyWhenPaid() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity premium = openFromMore(main, R.id.setting_advanced_relativelayout);
		assertEquals(AdvancedVersionActivity.class, premium.getClass());
		premium.findViewById(R.id.buy_button).performClick();
		AppStarter.settle();
		// "Credit card", "PayPal": the card.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppStarter.settle();
		Activity card = PrivateNumberTest.fillCard(AppStarter.follow(PrivateNumberTest.next(premium)));
		Map<String, Integer> bought = PrivateNumberTest.me().products;

		PrivateNumberTest.buy(card);
		assertFalse(bought.containsKey(PART1));
		assertFalse(card.isFinishing());
		PrivateNumberTest.assertRefused();

		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		assertTrue(bought.containsKey(PART1));
		// The success dialog closes the screen a second later.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(card.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
	}
}
