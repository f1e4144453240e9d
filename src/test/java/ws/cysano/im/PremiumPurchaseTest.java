package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.purchase.vault.CreditCardResultReceiver;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.hidemode.HideSetPasswordActivity;
import ws.cysano.im.ui.others.LockScreenPhotoActivity;
import ws.cysano.im.ui.others.MigrateFirstStepActivity;
import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.im.ui.purchase.vault.VaultBrainTreePurchaseActivity;
import ws.cysano.im.ui.telvivex.PrivateSetNumListActivity;
import ws.cysano.im.ui.telvivex.VoiceMailSetActivity;
import ws.cysano.im.ui.view.CMCheckBox;
import ws.cysano.sentry.R;

/**
 * The premium version bought by card from More (the vault's card screen, paid through its own
 * receiver): hide mode's set-up, the disguise icon, the chat's stickers, the decoy password, the
 * lock screen's photos and a number's voicemail and blacklist are locked while it is unpaid and
 * open once it is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	/** More, the premium version, Buy, Credit card: the card screen, filled in. */
	static VaultBrainTreePurchaseActivity cardScreen(FragmentActivity main) {
		Activity premium = PlanPurchaseTest.openFromMore(main, R.id.setting_advanced_relativelayout);
		premium.findViewById(R.id.buy_button).performClick();
		AppStarter.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppStarter.settle();
		Activity card = PrivateNumberTest.fillCard(AppStarter.follow(PrivateNumberTest.next(premium)));
		return (VaultBrainTreePurchaseActivity) card;
	}

	/** The premium screen opened from More offers Buy. */
	static boolean buyOffered(FragmentActivity main) {
		Activity premium = PlanPurchaseTest.openFromMore(main, R.id.setting_advanced_relativelayout);
		return premium.findViewById(R.id.buy_button).isShown();
	}

	/** Hide mode's check box in the security settings opens its set-up (the password screen). */
	static boolean hideModeSetUpOpens(FragmentActivity main) {
		Activity security = AccountSettingsTest.open(main, R.id.setting_security_relativelayout);
		((CMCheckBox) security.findViewById(R.id.security_settings_hidemode_checkbox_checkbox)).performClick();
		AppStarter.settle();
		Intent next = shadowOf(security).getNextStartedActivity();
		return next != null && HideSetPasswordActivity.class.getName().equals(next.getComponent().getClassName());
	}

	/** Appearance, Change icon, Go: the migration's first step opens (not the premium dialog). */
	static boolean disguiseIconOpens(FragmentActivity main) {
		Activity appearance = AccountSettingsTest.open(main, R.id.setting_appearance_relativelayout);
		Activity logo = PrivateNumberTest.tap(appearance, appearance.findViewById(R.id.appear_changeLogo_relativelayout));
		logo.findViewById(R.id.change_logo_go_ahead_button).performClick();
		AppStarter.settle();
		Intent next = shadowOf(logo).getNextStartedActivity();
		return next != null && MigrateFirstStepActivity.class.getName().equals(next.getComponent().getClassName());
	}

	/** The sticker tab of a friend's chat opens the stickers with their download (not the upgrade dialog). */
	static boolean stickersOpen(ChatListViewActivity chat) {
		chat.findViewById(R.id.chat_tab_sticker).performClick();
		AppStarter.settle();
		Intent next = shadowOf(chat).getNextStartedActivity();
		if (next == null) {
			return false;
		}
		View download = AppStarter.follow(next).findViewById(R.id.stick_introduce_bottom_download_btn);
		return download != null && download.isShown();
	}

	/** Tapping the view starts the screen (not the premium feature's guide). */
	static boolean opens(Activity on, View view, Class<?> screen) {
		view.performClick();
		AppStarter.settle();
		Intent next = shadowOf(on).getNextStartedActivity();
		return next != null && screen.getName().equals(next.getComponent().getClassName());
	}

	/** More, Decoy password: its screen stays open (not closed for the premium guide). */
	static boolean decoyPasswordOpens(FragmentActivity main) {
		return PlanPurchaseTest.openFromMore(main, R.id.setting_change_decoy_pwd_relativelayout) instanceof NewPasswordActivity;
	}

	/** Appearance, Lock screen, Choose a photo: the lock screen's photo picker opens. */
	static boolean lockScreenPhotosOpen(FragmentActivity main) {
		Activity appearance = AccountSettingsTest.open(main, R.id.setting_appearance_relativelayout);
		Activity lock = PrivateNumberTest.tap(appearance, appearance.findViewById(R.id.appear_lockscreen_relativelayout));
		return opens(lock, lock.findViewById(R.id.appear_choose_photo_relativelayout), LockScreenPhotoActivity.class);
	}

	/**
	 * The features the premium version names: the decoy password, the lock screen's own photos, a
	 * private number's voicemail and blacklist stay locked while it is unpaid and open once paid.
	 */
	@Test
	public void premiumPaidByCardOpensDecoyPasswordLockScreenPhotosVoicemailAndBlacklist() {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		Activity details = PrivateNumberTest.takeTrial(main);
		Activity filter = PrivateNumberTest.tap(details, details.findViewById(R.id.rl_block_unwant_call));
		View voicemail = details.findViewById(R.id.rl_voicemail_set);
		View blacklist = filter.findViewById(R.id.private_filter_blacklist_relativelayout);
		assertFalse(decoyPasswordOpens(main));
		assertFalse(lockScreenPhotosOpen(main));
		assertFalse(opens(details, voicemail, VoiceMailSetActivity.class));
		assertFalse(opens(filter, blacklist, PrivateSetNumListActivity.class));

		VaultBrainTreePurchaseActivity card = cardScreen(main);
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(decoyPasswordOpens(main));
		assertTrue(lockScreenPhotosOpen(main));
		assertTrue(opens(details, voicemail, VoiceMailSetActivity.class));
		Activity list = PrivateNumberTest.tap(filter, blacklist);
		assertTrue(list instanceof PrivateSetNumListActivity);

		// A number added to the blacklist is listed: a pending addition, not a removal.
		((EditText) list.findViewById(R.id.private_setnumber_addnum_editview)).setText("2025550143");
		list.findViewById(R.id.private_setnumber_addnum_imageview).performClick();
		AppStarter.settle();
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.private_setnumber_allowed_contacts)).getChildCount());
	}

	@Test
	public void premiumPaidByCardUnlocksHideModeDisguiseIconAndStickers() {
		FragmentActivity main = MessagingTest.signedInWithFriend();
		VaultBrainTreePurchaseActivity card = cardScreen(main);
		assertTrue("the vault's card screen answers through its own receiver",
				card.waitReceiver instanceof CreditCardResultReceiver);

		PrivateNumberTest.buy(card);
		assertFalse(hideModeSetUpOpens(main));
		assertFalse(disguiseIconOpens(main));
		assertFalse(stickersOpen(MessagingTest.openChat(main, MessagingTest.friendId)));
		assertTrue(buyOffered(main));

		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().drain();
		AppStarter.settle();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(card.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		assertTrue(hideModeSetUpOpens(main));
		assertTrue(disguiseIconOpens(main));
		assertTrue(stickersOpen(MessagingTest.openChat(main, MessagingTest.friendId)));
		assertFalse(buyOffered(main));
	}
}
