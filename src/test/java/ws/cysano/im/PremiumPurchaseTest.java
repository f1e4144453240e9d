package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.callback.LocalCrypto;
import app.photo.FileUtil;
import app.purchase.vault.CreditCardResultReceiver;
import app.telvivex.db.LockScreenTable;
import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.hidemode.HideSetPasswordActivity;
import ws.cysano.im.ui.others.LockScreenPhotoActivity;
import ws.cysano.im.ui.others.MigrateFirstStepActivity;
import ws.cysano.im.ui.others.NewPasswordActivity;
import ws.cysano.im.ui.others.VisibleAlbumGridActivity;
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

		// Off the network (the server silent, the core's ping failed), the voicemail's failed save
		// tried again gives up after its 5 s as well.
		VoiceMailSetActivity set = (VoiceMailSetActivity) PrivateNumberTest.tap(details, voicemail);
		CoreServer.get().setReachable(false);
		Jucore.getInstance().getInstCallback().OnPingResponse(-99);
		AppStarter.settle();
		set.findViewById(R.id.voicemail_main_default_radiobutton).performClick();
		waitPastVoicemailTimeout();
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
		waitPastVoicemailTimeout();
		CoreServer.get().setReachable(true);
		assertFalse(VoiceMailSetActivity.getProgressDialog(set).isShowing());
	}

	static void waitPastVoicemailTimeout() {
		try {
			Thread.sleep(5500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		AppStarter.settle();
	}

	/**
	 * Once the premium is paid by card, a photo of the phone is selected for the lock screen
	 * (Appearance, Lock screen, Choose a photo, the phone's photos) and kept for it.
	 */
	@Test
	public void premiumPaidByCardSelectsAPhoneLockScreenPhoto() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Ann", "135790");
		PictureMessageTest.devicePhoto();
		VaultBrainTreePurchaseActivity card = cardScreen(main);
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().drain();
		AppStarter.settle();

		Activity appearance = AccountSettingsTest.open(main, R.id.setting_appearance_relativelayout);
		Activity lock = PrivateNumberTest.tap(appearance, appearance.findViewById(R.id.appear_lockscreen_relativelayout));
		Activity photos = PrivateNumberTest.tap(lock, lock.findViewById(R.id.appear_choose_photo_relativelayout));
		Activity albums = PrivateNumberTest.tap(photos, photos.findViewById(R.id.appear_choose_sysphoto_relativelayout));
		ListView folders = (ListView) albums.findViewById(R.id.appearance_album_listview);
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		AppStarter.settle();
		VisibleAlbumGridActivity grid = (VisibleAlbumGridActivity) AppStarter.follow(PrivateNumberTest.next(albums));
		GridView pictures = (GridView) grid.findViewById(R.id.visible_album_select_gridview);
		View first = pictures.getAdapter().getView(0, null, pictures);
		pictures.performItemClick(first, 0, 0);
		AppStarter.settle();
		assertNull("no premium guide", shadowOf(grid).getNextStartedActivity());
		assertEquals(View.VISIBLE, first.findViewById(R.id.select_grid_item_cancel_image).getVisibility());
		assertEquals(grid.getString(R.string.images_selected, "1"),
				((TextView) grid.findViewById(R.id.visible_album_grid_selected_textveiw)).getText().toString());

		grid.findViewById(R.id.select_visible_alblum_save_tv).performClick();
		for (int i = 0; i < 50 && !grid.isFinishing(); i++) {
			Thread.sleep(100);
			AppStarter.settle();
		}
		// the photo, copied, in place of the default pictures
		assertEquals(1, LockScreenTable.getLockScreenDataList(main).size());
		assertTrue(new File(LockScreenTable.getLockScreenDataList(main).get(0).imagePath).isFile());
	}

	@Test
	public void premiumPaidByCardUnlocksHideModeDisguiseIconAndStickers() throws Exception {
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

		// The pack downloaded from the sticker screen: the chat's Stickers shows it, a tap sends one.
		for (int part = 1; part <= 8; part++) {
			CoreServer.get().putCloudFile("sticker/Aa1-" + part + ".bin", stickerPart(part));
		}
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		chat.findViewById(R.id.chat_tab_sticker).performClick();
		AppStarter.settle();
		Activity stickers = AppStarter.follow(shadowOf(chat).getNextStartedActivity());
		stickers.findViewById(R.id.stick_introduce_bottom_download_btn).performClick();
		for (int i = 0; i < 50 && !FileUtil.isAaPComplete(); i++) {
			Thread.sleep(100);
			AppStarter.settle();
		}
		assertTrue(FileUtil.isAaPComplete());
		chat.findViewById(R.id.chat_tab_sticker).performClick();
		AppStarter.settle();
		assertTrue(chat.findViewById(R.id.chat_clip_sticker_layout).isShown());
		GridView grid = null;
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.sticker_contains);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView && pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
				grid = (GridView) pager.getChildAt(i);
			}
		}
		// The third sticker tapped: it goes out as that sticker and its bubble shows it.
		int before = CoreServer.get().sentMessages.size();
		shadowOf(grid).performItemClick(2);
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(CoreServer.get().sentMessages.size() > before);
		String meta = new String(CoreServer.get().sentMessages.get(before).pUTF8_Meta);
		assertTrue(meta, meta.contains("\"type\":17") && meta.contains("\"subPath\":\"Aa1003.png\""));
		assertTrue(shows(chat, 3));

		// Bob sends Alice the fifth sticker as this app sends it: fetched from the cloud, it shows.
		DtMessage sticker = new DtMessage();
		sticker.enumMsgType = 101;
		sticker.pUTF8_Content = chat.getString(R.string.chat_stick_msg_content).getBytes();
		sticker.msgContentLen = sticker.pUTF8_Content.length;
		sticker.pUTF8_Meta = "{\"type\":17,\"groupType\":0,\"lockLevel\":0,\"subPath\":\"Aa1005.png\"}".getBytes();
		sticker.msgMetaLen = sticker.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, sticker);
		CoreServer.get().drain();
		for (int i = 0; i < 30 && !shows(chat, 5); i++) {
			Thread.sleep(100);
			AppStarter.settle();
		}
		assertTrue(shows(chat, 5));
	}

	/**
	 * A part of the sticker pack: a zip of ten of its eighty pictures, five stickers each under the
	 * md5 of its name (Aa1001.png to Aa1040.png, as ChatFaceStick names them) and its small picture
	 * (Aa1001s.png); each sticker is on the cloud too, as a friend's app fetches it, encrypted with
	 * the key the chat's sticker reader opens it with (ChatListViewAdapter.loadStickerBitmap).
	 */
	static byte[] stickerPart(int part) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int n = part * 5 - 4; n <= part * 5; n++) {
				String name = String.format("Aa1%03d", n);
				zip.putNextEntry(new ZipEntry(name + "s.png"));
				zip.write(png(48, Color.rgb(200, n * 6, 60)));
				zip.closeEntry();
				zip.putNextEntry(new ZipEntry(FileUtil.md5(name + ".png")));
				zip.write(png(32 + n, Color.rgb(n * 6, 90, 160)));
				zip.closeEntry();
				CoreServer.get().putCloudFile("sticker/" + name + ".png", new LocalCrypto().encryptBytesWithKeyData(
						png(32 + n, Color.rgb(n * 6, 90, 160)), Base64.decode("33Pgm7rcN5JEqFEWCCbgrA==", Base64.NO_WRAP)));
			}
		}
		return bytes.toByteArray();
	}

	static byte[] png(int size, int colour) {
		Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	/** Whether a row of the chat shows sticker n (each sticker is a square of its own size, 32 + n). */
	static boolean shows(ChatListViewActivity chat, int n) {
		for (int i = 0; i < chat.adapter.getCount(); i++) {
			if (shows(chat.adapter.getView(i, null, chat.listView), n)) {
				return true;
			}
		}
		return false;
	}

	static boolean shows(View view, int n) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			if (shown != null && shown.getWidth() == 32 + n && shown.getHeight() == 32 + n) {
				return true;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), n)) {
					return true;
				}
			}
		}
		return false;
	}
}
