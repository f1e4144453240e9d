package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import app.core.AppState;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.others.CropPictureActivity;
import ws.cysano.im.ui.others.MoreFragment;
import ws.cysano.im.ui.others.PasswordActivity;
import ws.cysano.im.ui.user.AddPortraitActivity;
import ws.cysano.im.ui.user.MyProfileEditActivity;
import ws.cysano.im.ui.user.MyProfileEditItemActivity;
import ws.cysano.sentry.R;

/** The signed-up user's account on the More tab: the name and the login password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@Test
	public void userRenamesHimselfFromTheMoreTab() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity edit = open(main, R.id.user_name_edit_iv);
		assertEquals(MyProfileEditItemActivity.class, edit.getClass());
		assertEquals("Alice", text(edit, R.id.my_profile_edit_fullname_textview));

		((EditText) edit.findViewById(R.id.my_profile_edit_fullname_textview)).setText("Alicia");
		edit.findViewById(R.id.my_profile_edit1_item_save).performClick();
		AppStarter.settle();

		assertTrue("the screen closes once the server took the name", edit.isFinishing());
		assertEquals("Alicia", me().profile.fullName);
		assertEquals("Alicia", AppState.getInstance(main).getAccount().fullName);
	}

	@Test
	public void anEmptyNameIsRefused() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		Activity edit = open(main, R.id.user_name_edit_iv);
		((EditText) edit.findViewById(R.id.my_profile_edit_fullname_textview)).setText("  ");
		edit.findViewById(R.id.my_profile_edit1_item_save).performClick();
		AppStarter.settle();

		assertEquals(getString(R.string.profile_name_length), latestDialogMessage());
		assertFalse(edit.isFinishing());
		assertEquals("Alice", AppState.getInstance(main).getAccount().fullName);
	}

	/** The decoy password, set from More once the premium is paid by card, opens the decoy on a later start. */
	@Test
	public void theDecoyPasswordOpensTheDecoyOnALaterStart() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		setDecoyPassword(main, "decoy777");

		Activity signIn = SignInTest.restart();
		assertEquals(null, SignInTest.type(signIn, "decoy777"));
		assertEquals("decoy", AppState.getInstance().getCurrentUser().url);
	}

	/** The decoy opened by its password lists no friend of the main account; the main password still lists them. */
	@Test
	public void theDecoyListsNoFriendOfTheMainAccount() {
		FragmentActivity main = MessagingTest.signedInWithFriend();
		// Bob's key on the server, as a friend's client gives it.
		CoreServer.get().user(MessagingTest.friendId).publicKey = CallsTest.newPublicKey();
		setDecoyPassword(main, "decoy777");
		assertTrue(friendRows(main).contains("Bob"));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);

		Activity signIn = SignInTest.restart();
		assertNull(SignInTest.type(signIn, "decoy777"));
		FragmentActivity decoy = (FragmentActivity) AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
		assertEquals("decoy", AppState.getInstance().getCurrentUser().url);
		java.util.List<String> rows = friendRows(decoy);
		assertFalse(rows.toString(), rows.contains("Bob"));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(decoy);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(decoy);

		signIn = SignInTest.restart();
		assertNull(SignInTest.type(signIn, "secret123"));
		main = (FragmentActivity) AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
		rows = friendRows(main);
		assertTrue(rows.toString(), rows.contains("Bob"));
	}

	/**
	 * Two texts Bob sends while the decoy is open stay out of it (also at its next start) and show in
	 * Bob's chat at the main password's next start, each once, in order; the main account still texts.
	 */
	@Test
	public void textsThatComeWhileTheDecoyIsOpenReachTheMainAccount() {
		MainActivity main = MessagingTest.signedInWithFriend();
		setDecoyPassword(main, "decoy777");
		String[] passwords = {"decoy777", "decoy777", "secret123"};
		for (int i = 0; i < passwords.length; i++) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
			InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
			Activity signIn = SignInTest.restart();
			MessagingTest.startServices();
			((EditText) signIn.findViewById(R.id.sign_in_password_edit)).setText(passwords[i]);
			ChatScreenTest.tap(signIn, signIn.findViewById(R.id.sign_in_button));
			AppStarter.settle();
			main = (MainActivity) AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
			CoreServer.get().drain();
			AppStarter.settle();
			if (i == 0) {
				MessagingTest.textFromBob("Decoy-time text: dinner at 8?", 0);
				MessagingTest.textFromBob("Or at 9?", 0);
			}
			if (i < 2) {
				assertEquals("decoy", AppState.getInstance().getCurrentUser().url);
				java.util.List<String> rows = MessagingTest.chatsTabAfter(null, main);
				assertFalse(rows.toString(), rows.contains("Decoy-time text: dinner at 8?") || rows.contains("Or at 9?"));
				assertFalse(friendRows(main).contains("Bob"));
			}
		}
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		java.util.List<String> shown = AppStarter.visibleTexts(chat);
		assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Decoy-time text: dinner at 8?"));
		assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Or at 9?"));
		assertTrue(shown.toString(), shown.indexOf("Decoy-time text: dinner at 8?") < shown.indexOf("Or at 9?"));
		((EditText) chat.findViewById(R.id.chat_message)).setText("See you at 8");
		ChatScreenTest.tap(chat, chat.findViewById(R.id.chat_send));
		CoreServer.get().drain();
		AppStarter.settle();
		assertEquals("See you at 8", new String(MessagingTest.lastTextSent().pUTF8_Content));
		MessagingTest.textFromBob("Fine", 0);
		assertTrue(MessagingTest.chatsTabAfter(chat, main).contains("Fine"));
	}

	/** Once the premium is paid by card, the decoy password set from More. */
	private static void setDecoyPassword(FragmentActivity main, String password) {
		Activity card = PremiumPurchaseTest.cardScreen(main);
		CoreServer.get().setPurchasesPaid(true);
		PrivateNumberTest.buy(card);
		CoreServer.get().drain();
		AppStarter.settle();
		Activity decoy = open(main, R.id.setting_change_decoy_pwd_relativelayout);
		((EditText) decoy.findViewById(R.id.password_edittext)).setText(password);
		((EditText) decoy.findViewById(R.id.password_confirm_edit)).setText(password);
		decoy.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
		// "Decoy password": Set decoy password.
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		assertTrue(decoy.isFinishing());
	}

	/** The Friends tab tapped: its list's texts. */
	private static java.util.List<String> friendRows(FragmentActivity main) {
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		return FriendsTest.rowTexts((android.widget.AdapterView<?>) main.findViewById(R.id.friends_listView));
	}

	@Test
	public void userChangesHisLoginPassword() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		String serverToken = me().superPasswordToken;
		Activity change = open(main, R.id.setting_my_pwd_relativelayout);
		assertEquals(PasswordActivity.class, change.getClass());

		typePasswords(change, "secret123", "newpass99", "newpass99");
		// "Change the password?": OK.
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		AppStarter.settle();

		assertTrue(change.isFinishing());
		assertNotEquals("the server's password token follows the new password", serverToken, me().superPasswordToken);
		// The old password no longer opens the change screen's check; the new one does.
		PasswordActivity again = (PasswordActivity) open(main, R.id.setting_my_pwd_relativelayout);
		assertFalse(PasswordActivity.invokeValidatePasswordChange(again, "secret123", "other123", "other123"));
		assertTrue(PasswordActivity.invokeValidatePasswordChange(again, "newpass99", "other123", "other123"));
	}

	@Test
	public void aWrongOldPasswordOrUnlikeNewOnesAreRefused() {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		String serverToken = me().superPasswordToken;
		Activity change = open(main, R.id.setting_my_pwd_relativelayout);

		typePasswords(change, "wrong999", "newpass99", "newpass99");
		assertEquals(getString(R.string.password_acitivity_password_error_oldpassword), latestDialogMessage());
		typePasswords(change, "secret123", "newpass99", "newpass98");
		assertEquals(getString(R.string.password_not_match), latestDialogMessage());
		typePasswords(change, "secret123", "abc", "abc");
		String rule = latestDialogMessage();
		assertEquals(getString(R.string.password_lenght_error_content2), rule);
		// A too-long one gets the same message, which states the check's bounds.
		typePasswords(change, "secret123", "abcdefgh123456789", "abcdefgh123456789");
		assertEquals(rule, latestDialogMessage());
		assertTrue(rule, rule.contains("4") && rule.contains("16"));

		assertFalse(change.isFinishing());
		assertEquals(serverToken, me().superPasswordToken);
	}

	/** Profile, portrait, a picture chosen from the gallery and cropped (at 480x800): the server gets that picture, the More tab's header shows it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void aCroppedPortraitIsThePickedPicture() throws Exception {
		FragmentActivity main = SignUpTest.signUp("Alice", "secret123");
		// The picture in the gallery: red on its left half, blue on its right.
		Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		canvas.drawRect(150, 0, 300, 400, blue);
		File file = new File(main.getExternalFilesDir(null), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Activity profile = AppStarter.follow(new Intent(main, MyProfileEditActivity.class));
		profile.findViewById(R.id.my_profile_edit_add_photo_img).performClick();
		AppStarter.settle();
		Intent ask = shadowOf(profile).getNextStartedActivityForResult().intent;
		Activity options = Robolectric.buildActivity(AddPortraitActivity.class, ask).setup().get();
		AppStarter.settle();
		FriendsTest.tapRow(((ListDialog) ShadowDialog.getLatestDialog()).listView, getString(R.string.add_portrait_choosephoto));
		shadowOf(profile).receiveResult(ask, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		AppStarter.settle();
		// The gallery gives the picture.
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		AppStarter.settle();
		Intent cropAsk = shadowOf(profile).getNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(CropPictureActivity.class, cropAsk).setup().get();
		AppStarter.settle();
		crop.findViewById(R.id.crop_sure_btn).performClick();
		shadowOf(profile).receiveResult(cropAsk, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		AppStarter.settle();

		byte[] sent = me().headImage;
		assertNotNull("the portrait reached the server", sent);
		Bitmap portrait = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		int left = portrait.getPixel(portrait.getWidth() / 4, portrait.getHeight() / 2);
		int right = portrait.getPixel(portrait.getWidth() * 3 / 4, portrait.getHeight() / 2);
		assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 60);
		assertTrue(Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 60);

		// Back on the main screen (paused and resumed behind My profile), the More tab's header
		// shows the same picture, read back from the saved portrait file.
		profile.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Bitmap header = ((BitmapDrawable) ((ImageView) moreTab(main).getView()
				.findViewById(R.id.setting_personal_imageview)).getDrawable()).getBitmap();
		left = header.getPixel(header.getWidth() / 4, header.getHeight() / 2);
		right = header.getPixel(header.getWidth() * 3 / 4, header.getHeight() / 2);
		assertTrue(Integer.toHexString(left), Color.red(left) > 200 && Color.blue(left) < 60);
		assertTrue(Integer.toHexString(right), Color.blue(right) > 200 && Color.red(right) < 60);
	}

	/** One finger on the Friends tab's own row (name and Sentry ID) opens My profile; a second within a second doesn't open it again. */
	@Test
	public void aTapOnTheFriendsTabsOwnRowOpensMyProfileOnce() {
		FragmentActivity main = FriendsTest.signUp("Alice");
		View own = main.findViewById(R.id.friends_child_relative);
		ChatScreenTest.tap(main, own);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ChatScreenTest.tap(main, own);
		AppStarter.settle();

		Intent opened = shadowOf(main).getNextStartedActivity();
		assertNotNull("the row opened a screen", opened);
		assertEquals(MyProfileEditActivity.class.getName(), opened.getComponent().getClassName());
		assertNull("opened once", shadowOf(main).getNextStartedActivity());
		// Left by its Back and gone, My profile no longer takes the core's answers.
		ActivityController<MyProfileEditActivity> profile = Robolectric.buildActivity(MyProfileEditActivity.class, opened).setup();
		profile.get().findViewById(R.id.top_back_btn).performClick();
		profile.pause().stop().destroy();
		assertNotSame(profile.get().clientCallback, Jucore.getInstance().getInstCallback());
	}

	/** Types the three password fields and taps Continue. */
	private static void typePasswords(Activity change, String old, String password, String confirm) {
		((EditText) change.findViewById(R.id.password_old_edittext)).setText(old);
		((EditText) change.findViewById(R.id.password_new_edittext)).setText(password);
		((EditText) change.findViewById(R.id.password_confirm_edittext)).setText(confirm);
		change.findViewById(R.id.password_continue_btn).performClick();
		AppStarter.settle();
	}

	static CoreServer.User me() {
		return CoreServer.get().user(Jucore.getInstance().getClientInstance().GetUserID());
	}

	/** Taps the More tab and returns its fragment. */
	static MoreFragment moreTab(FragmentActivity main) {
		((GridView) main.findViewById(R.id.main_gridview)).performItemClick(null, 4, 4);
		AppStarter.settle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MoreFragment) {
				assertTrue(f.isVisible());
				return (MoreFragment) f;
			}
		}
		throw new AssertionError("no More tab");
	}

	/** On the More tab, taps the row and returns the screen it opens. */
	static Activity open(FragmentActivity main, int row) {
		moreTab(main).getView().findViewById(row).performClick();
		AppStarter.settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull("the row opened a screen", next);
		return AppStarter.follow(next);
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The message of the dialog that shows last, which is then closed. */
	static String latestDialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		return ((CustomDialog) dialog).messageView.getText().toString();
	}
}
