package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ws.cysano.im.FriendsTest.rowTexts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppState;
import app.group.session.AutoInviteSender;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.contacts.PopNeedSendInviteSMSActivity;
import ws.cysano.im.ui.friends.AutoAddFriendActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.sentry.R;

/** Invitations: answered ones leave the list; SMS invitations; an invite link. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@After
	public void leaveScreens() {
		new FriendsTest().leaveScreens();
	}

	@Test
	public void friendWhoAcceptsLeavesTheInvitations() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);
		long ann = CoreServer.get().addUser("Ann Friend", "15550001111", null);
		// Ann invites the user, who invites her too; she accepts the user's invite.
		CoreServer.get().friendRequestFrom(ann, "Hi, it's Ann");
		AppStarter.settle();
		AutoInviteSender.sendInviteWithText(ann, main, "Hi", CoreServer.get().user(ann).publicUserId);
		AppStarter.settle();
		assertTrue(CoreServer.get().answerFriendRequest(ann, true));
		AppStarter.settle();

		assertNull(AppState.getInstance().getGroups().getFriendByUserId(ann));
		assertEquals(rowTexts(friendList).toString(), 1, Collections.frequency(rowTexts(friendList), "Ann Friend"));
	}

	@Test
	public void allowedRequestLeavesTheInvitationsAndTheNextRowOpensItsPerson() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);
		long bob = CoreServer.get().addUser("Bob Asker", "15550002222", null);
		long cid = CoreServer.get().addUser("Cid Asker", "15550003333", null);
		CoreServer.get().friendRequestFrom(bob, "Hi, it's Bob");
		CoreServer.get().friendRequestFrom(cid, "Hi, it's Cid");
		AppStarter.settle();
		FriendsTest.tapRow(friendList, "Bob Asker");
		FriendsTest.next(main).findViewById(R.id.new_friend_search_accept_button).performClick();
		AppStarter.settle();

		assertEquals(rowTexts(friendList).toString(), 1, Collections.frequency(rowTexts(friendList), "Bob Asker"));
		FriendsTest.tapRow(friendList, "Cid Asker");
		Activity request = FriendsTest.next(main);
		assertEquals(SearchResultActivity.class, request.getClass());
		assertEquals(cid, request.getIntent().getLongExtra("userID", 0));
	}

	@Test
	public void inviteLinkAddsTheInviterForASignedInUser() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		long ann = CoreServer.get().addUser("Ann Inviter", "15550001111", null);
		long annId = CoreServer.get().user(ann).publicUserId;
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.example/i?k=userId:" + ann + "*kexinId:" + annId
				+ "*inviteId:4242*circleId:0*pwId:1"));
		link.setClass(main, AutoAddFriendActivity.class);
		Activity opened = FriendsTest.open(AutoAddFriendActivity.class, link);

		// A signed-in user goes on to the main screen, not to sign-in; on its friends tab the
		// inviter read from the link is looked up, added and invited.
		Intent next = shadowOf(opened).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity again = FriendsTest.open(MainActivity.class, next);
		shadowOf((GridView) again.findViewById(R.id.main_gridview)).performItemClick(2);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		AppStarter.settle();
		assertTrue(AppState.getInstance().getFriends().getFriendByUserId(ann) != null);
		assertEquals("invited on the server", 65, FriendsTest.lastSent().msgSubType);
	}

	@Test
	public void sendSmsAnswerTextsTheNewContactAnInviteLink() {
		// A phone with a SIM, the app installed from Google Play (whose invite link is its store page).
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
		// A build for another store (its CHANNEL): only those offer to text an added contact (ContactSearchUtils.isThirdPartyBuild).
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData
				.putString("CHANNEL", "opera");
		MainActivity main = FriendsTest.signUp("Me Tester");
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);
		FriendsTest.tapRow(friendList, main.getString(R.string.pull_in_add_new_hidden));
		Activity pullIn = FriendsTest.forResult(main);
		FriendsTest.tapRow(((ListDialog) ShadowDialog.getLatestDialog()).listView, main.getString(R.string.pull_in_add_new_hidden));
		FriendsTest.returnResult(main, pullIn);
		Activity add = FriendsTest.forResult(main);
		FriendsTest.type(add, R.id.add_contact_fullname_textview, "Carol Hidden");
		((EditText) add.findViewById(R.id.add_contact_item_mobile_edittext)).setText("15550004444");
		add.findViewById(R.id.add_contact_save_button).performClick();
		AppStarter.settle();
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		AppStarter.settle();
		FriendsTest.returnResult(main, add);

		Activity ask = FriendsTest.forResult(main);
		assertEquals(PopNeedSendInviteSMSActivity.class, ask.getClass());
		FriendsTest.tapRow(((ListDialog) ShadowDialog.getLatestDialog()).listView, main.getString(R.string.send_sms_send));
		FriendsTest.returnResult(main, ask);
		Intent sms = null;
		for (long end = System.currentTimeMillis() + 5000; sms == null && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			sms = shadowOf(main).getNextStartedActivity();
		}

		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:15550004444", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("https://play.google.com/store/apps/details?id="));
	}
}
