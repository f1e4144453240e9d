package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ws.cysano.im.FriendsTest.forResult;
import static ws.cysano.im.FriendsTest.next;
import static ws.cysano.im.FriendsTest.returnResult;
import static ws.cysano.im.FriendsTest.tapRow;
import static ws.cysano.im.FriendsTest.type;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import app.group.GroupRequestInfo;
import app.telvivex.db.CircleMemberDao;
import app.ui.dialog2.ListDialog;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.group.GroupActivity;
import ws.cysano.im.ui.group.GroupAddDeleteMemberActivity;
import ws.cysano.im.ui.group.GroupAddMemberActivity;
import ws.cysano.im.ui.group.GroupAddMemberWhenCreateActivity;
import ws.cysano.im.ui.group.GroupDetailActivity;
import ws.cysano.im.ui.group.GroupRequestActivity;
import ws.cysano.im.ui.view.swipeListView.SwipeMenuListView;
import ws.cysano.im.web.WebServer;
import ws.cysano.sentry.R;

/** Circles from the friends tab: one made with friends, and a request to join it. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	@After
	public void leaveScreens() {
		new FriendsTest().leaveScreens();
	}

	@Test
	public void circleMadeWithTwoFriendsOpensItsDetailsAndSendsThemItsKey() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		MessagingTest.befriend("Ann Friend");
		MessagingTest.befriend("Bob Friend");
		Activity details = makeCircle(main, "Hikers", "Ann Friend", "Bob Friend");

		assertEquals(GroupDetailActivity.class, details.getClass());
		long circleId = details.getIntent().getLongExtra("circleId", 0);
		assertEquals("Hikers", ((TextView) details.findViewById(R.id.group_detail_name_textview)).getText().toString());
		assertEquals("two friends and me", "3", ((TextView) details.findViewById(R.id.group_detail_member_number_textview)).getText().toString());
		assertEquals("a key message each", 2, keysSentFor(circleId));

		// The members screen's search finds a member by name; its Clear, shown while the field has text, empties it.
		details.findViewById(R.id.group_detail_member_rl).performClick();
		Activity members = forResult(details);
		assertEquals(GroupAddDeleteMemberActivity.class, members.getClass());
		type(members, R.id.contacts_search_edittext, "Ann");
		AppStarter.settle();
		List<String> found = FriendsTest.rowTexts((ListView) members.findViewById(R.id.group_delete_member_listView));
		assertTrue(found.toString(), found.contains("Ann Friend") && !found.contains("Bob Friend"));
		View clear = members.findViewById(R.id.contacts_search_cancel_btn);
		assertTrue(clear.isShown());
		clear.performClick();
		assertEquals("", ((TextView) members.findViewById(R.id.contacts_search_edittext)).getText().toString());
	}

	@Test
	public void circleMadeWithSomeFriendsOpensItsDetailsAndTextsTheInviteLink() {
		Robolectric.setupContentProvider(SmsInviteTest.PhoneContacts.class, ContactsContract.AUTHORITY);
		MainActivity main = FriendsTest.signUp("Me Tester");
		MessagingTest.befriend("Ann Friend");
		MessagingTest.befriend("Bob Friend");
		Activity details = makeCircle(main, "Hikers", "Ann Friend", "Cid");

		assertEquals(GroupDetailActivity.class, details.getClass());
		assertEquals("Ann and me", "2", ((TextView) details.findViewById(R.id.group_detail_member_number_textview)).getText().toString());
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("smsto:+15550003333", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(" " + System.getProperty(WebServer.SETTING) + "/"));
	}

	@Test
	public void friendAddedToACircleIsAMemberOnTheServerAndThePhone() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		MessagingTest.befriend("Ann Friend");
		Activity details = makeCircle(main, "Hikers", "Ann Friend");
		long circleId = details.getIntent().getLongExtra("circleId", 0);
		long bob = MessagingTest.befriend("Bob Friend");

		details.findViewById(R.id.group_detail_add_rl).performClick();
		Activity add = forResult(details);
		assertEquals(GroupAddMemberActivity.class, add.getClass());
		check((ListView) add.findViewById(R.id.group_add_member_listView), "Bob Friend");
		add.findViewById(R.id.group_add_member_done_btn).performClick();
		AppStarter.settle();
		returnResult(details, add);

		assertTrue(CoreServer.get().group(circleId).members.contains(bob));
		assertEquals("3", ((TextView) details.findViewById(R.id.group_detail_member_number_textview)).getText().toString());
	}

	/** A name typed in the add-members search and cleared at once leaves every friend listed. */
	@Test
	public void aSearchClearedAtOnceListsEveryFriend() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		MessagingTest.befriend("Ann Friend");
		Activity details = makeCircle(main, "Hikers", "Ann Friend");
		MessagingTest.befriend("Bob Friend");
		MessagingTest.befriend("Cid Friend");

		details.findViewById(R.id.group_detail_add_rl).performClick();
		GroupAddMemberActivity add = (GroupAddMemberActivity) forResult(details);
		add.searchEdit.setText("Bob");
		add.searchEdit.setText("");
		AppStarter.settle();
		List<String> rows = FriendsTest.rowTexts((ListView) add.findViewById(R.id.group_add_member_listView));
		assertTrue(rows.toString(), rows.contains("Bob Friend") && rows.contains("Cid Friend"));
	}

	@Test
	public void friendRecommendedByAMemberShowsInTheRequestList() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		long ann = MessagingTest.befriend("Ann Friend");
		Activity details = makeCircle(main, "Hikers", "Ann Friend");
		long circleId = details.getIntent().getLongExtra("circleId", 0);
		long cid = CoreServer.get().addUser("Cid Stranger", "15550003333", null);

		// Ann's app recommends Cid to the circle's owner (GroupManager.sendMemberDetails).
		DtMessage recommend = new DtMessage();
		recommend.enumMsgType = 17;
		recommend.msgSubType = 46;
		recommend.pUTF8_Meta = ("[" + circleId + "," + cid + "," + CoreServer.get().user(cid).publicUserId + ","
				+ CoreServer.get().user(ann).publicUserId + "]\u0000").getBytes();
		recommend.msgMetaLen = recommend.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(ann, FriendsTest.me(), recommend);
		CoreServer.get().drain();
		AppStarter.settle();

		assertEquals("1", ((TextView) details.findViewById(R.id.group_detail_request_number_textview)).getText().toString());
		details.findViewById(R.id.group_detail_request_rl).performClick();
		Activity requests = forResult(details);
		assertEquals(GroupRequestActivity.class, requests.getClass());
		AdapterView<?> list = (AdapterView<?>) requests.findViewById(R.id.group_request_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(cid, ((GroupRequestInfo) list.getAdapter().getItem(0)).friendId);

		// The row opens the recommendation, naming the member who made it.
		list.performItemClick(null, 0, 0);
		Activity info = forResult(requests);
		assertEquals("Ann Friend", ((TextView) info.findViewById(R.id.group_recommend_recommendpeoplevalue_textview)).getText().toString());
	}

	/** On a circle's members screen, Bob found by a search and his row's Delete (swiped out): Bob leaves the circle (also on the phone), Ann stays. */
	@Test
	public void theMemberDeletedFromASearchIsTheOneFound() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		long ann = MessagingTest.befriend("Ann Friend");
		long bob = MessagingTest.befriend("Bob Friend");
		Activity details = makeCircle(main, "Hikers", "Ann Friend", "Bob Friend");
		long circleId = details.getIntent().getLongExtra("circleId", 0);
		details.findViewById(R.id.group_detail_member_rl).performClick();
		Activity members = forResult(details);
		type(members, R.id.contacts_search_edittext, "Bob");
		AppStarter.settle();

		ListView list = (ListView) members.findViewById(R.id.group_delete_member_listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			FriendsTest.collect(row, texts);
			if (texts.contains("Bob Friend")) {
				((SwipeMenuListView.MenuRow) row).menuLayout.getChildAt(0).performClick();
			}
		}
		CoreServer.get().drain();
		AppStarter.settle();
		assertFalse(CoreServer.get().group(circleId).members.contains(bob));
		assertTrue(CoreServer.get().group(circleId).members.contains(ann));
		assertEquals(null, CircleMemberDao.getMemberByPublicId(bob, main));
	}

	/** A new circle's member picker: a search typed and cleared before it ends leaves every friend listed. */
	@Test
	public void aSearchClearedAtOnceListsEveryFriendInTheMemberPicker() {
		MainActivity main = FriendsTest.signUp("Me Tester");
		MessagingTest.befriend("Ann Friend");
		MessagingTest.befriend("Bob Friend");
		Activity circles = myCircles(main);
		circles.findViewById(R.id.group_new_relativelayout).performClick();
		Activity newCircle = forResult(circles);
		type(newCircle, R.id.group_new_edittext, "Hikers");
		newCircle.findViewById(R.id.group_new_ok_btn).performClick();
		Activity members = forResult(newCircle);

		type(members, R.id.contacts_search_edittext, "Ann");
		type(members, R.id.contacts_search_edittext, "");
		AppStarter.settle();
		List<String> rows = FriendsTest.rowTexts((ListView) members.findViewById(R.id.group_add_member_listView));
		assertTrue(rows.toString(), rows.contains("Ann Friend") && rows.contains("Bob Friend"));
	}

	/** A text sent by finger in a circle's chat (its details' Chat): the Chats tab lists the chat by the circle's name. */
	@Test
	public void aCirclesChatIsListedOnTheChatsTabByItsName() throws Exception {
		MessagingTest.freshChatDevice();
		MainActivity main = MessagingTest.signedInWithFriend();
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		Activity details = makeCircle(main, "Hikers", "Bob");
		long circleId = details.getIntent().getLongExtra("circleId", 0);
		CloudBackupTest.finger(details, R.id.group_detail_chat_button);
		ChatListViewActivity chat = (ChatListViewActivity) CloudBackupTest.cover(details, shadowOf(details).getNextStartedActivity());
		chat.onWindowFocusChanged(true);
		MessagingTest.core.onBind(chat.serviceIntent);
		AppStarter.settle();
		type(chat, R.id.chat_message, "Hello hikers");
		CloudBackupTest.finger(chat, R.id.chat_send);
		CoreServer.get().drain();
		AppStarter.settle();
		assertEquals("Hello hikers", new String(MessagingTest.lastTextSent().pUTF8_Content));

		List<String> rows = MessagingTest.chatsTabAfter(chat, main);
		assertTrue(rows.toString(), rows.contains("Hikers") && !rows.contains(String.valueOf(circleId)));
	}

	/**
	 * Disband, by finger, from a circle's details, Manage circle: the server's circle is gone and My
	 * circles, back in front, no longer lists it; the other circle stays listed and opens.
	 */
	@Test
	public void aDisbandedCircleLeavesMyCircles() throws Exception {
		MainActivity main = FriendsTest.signUp("Me Tester");
		MessagingTest.befriend("Ann Friend");
		MessagingTest.befriend("Bob Friend");
		Activity circles = myCircles(main);
		Activity cyclists = newCircle(circles, "Cyclists", "Ann Friend");
		long cyclistsId = cyclists.getIntent().getLongExtra("circleId", 0);
		CloudBackupTest.finger(cyclists, R.id.group_detail_back_button);
		backWithResult(cyclists, circles);
		Activity details = newCircle(circles, "Hikers", "Ann Friend", "Bob Friend");
		long circleId = details.getIntent().getLongExtra("circleId", 0);

		Activity manager = CloudBackupTest.open(details, R.id.group_detail_manager_relativelayout);
		Activity ask = CloudBackupTest.open(manager, R.id.group_detail_disband_button);
		tapRow(((ListDialog) ShadowDialog.getLatestDialog()).listView, manager.getString(R.string.circle_disband));
		backWithResult(ask, manager);
		CloudBackupTest.settleCore();
		backWithResult(manager, details);
		backWithResult(details, circles);

		assertEquals(null, CoreServer.get().group(circleId));
		ListView list = (ListView) circles.findViewById(R.id.group_listView);
		List<String> shown = AppStarter.visibleTexts(circles);
		assertTrue(shown.toString(), shown.contains("Cyclists") && !shown.contains("Hikers"));
		fingerOnRow(circles, list, "Cyclists");
		Intent opened = shadowOf(circles).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(cyclistsId, opened.getLongExtra("circleId", 0));
	}

	/** A finger on a member's row in a circle's members list (details, Members) opens that member's details. */
	@Test
	public void aMembersRowOpensTheMembersDetails() throws Exception {
		MainActivity main = FriendsTest.signUp("Me Tester");
		MessagingTest.befriend("Ann Friend");
		MessagingTest.befriend("Bob Friend");
		Activity details = makeCircle(main, "Hikers", "Ann Friend", "Bob Friend");
		Activity members = CloudBackupTest.open(details, R.id.group_detail_member_rl);

		fingerOnRow(members, (ListView) members.findViewById(R.id.group_delete_member_listView), "Bob Friend");
		Activity bob = CloudBackupTest.cover(members, shadowOf(members).getNextStartedActivity());
		assertEquals(FriendDetailsActivity.class, bob.getClass());
		List<String> shown = AppStarter.visibleTexts(bob);
		assertTrue(shown.toString(), shown.contains("Bob Friend") && !shown.contains("Ann Friend"));
	}

	/** A finger on the row of the list that shows the text. */
	static void fingerOnRow(Activity on, ListView list, String text) {
		int position = VaultTest.position(list, text);
		ChatScreenTest.tap(on, list.getChildAt(position - list.getFirstVisiblePosition()));
		AppStarter.settle();
	}

	/** Back from the finished top screen to the one it covered, its result handed over between onStart and onResume as on a device. */
	static void backWithResult(Activity top, Activity covered) {
		assertTrue(top.getClass().getSimpleName() + " is still open", top.isFinishing());
		Instrumentation device = InstrumentationRegistry.getInstrumentation();
		device.callActivityOnPause(top);
		device.callActivityOnRestart(covered);
		device.callActivityOnStart(covered);
		shadowOf(covered).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		device.callActivityOnResume(covered);
		AppStarter.settle();
		device.callActivityOnStop(top);
		device.callActivityOnDestroy(top);
		FriendsTest.opened.remove(top);
		AppStarter.settle();
	}

	/** A friend makes a circle with the user in it: his app's members message brings it to My circles by its name. */
	@Test
	public void aFriendsCircleWithTheUserIsListedInMyCircles() {
		MessagingTest.freshChatDevice();
		MainActivity main = MessagingTest.signedInWithFriend();
		long bob = MessagingTest.friendId;
		long circleId = CoreServer.get().groupFrom(bob, "Bob's Club", FriendsTest.me()).groupId;
		// Bob's app tells the members who joined (GroupManager.sendGroupMembers).
		DtMessage joined = new DtMessage();
		joined.enumMsgType = 17;
		joined.msgSubType = 41;
		joined.pUTF8_Meta = ("[" + circleId + ",[" + FriendsTest.me() + "],[]]\u0000").getBytes();
		joined.msgMetaLen = joined.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(bob, FriendsTest.me(), joined);
		CoreServer.get().drain();
		AppStarter.settle();

		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		tapRow((AdapterView<?>) main.findViewById(R.id.friends_listView), main.getString(R.string.my_circles));
		Activity circles = next(main);
		assertTrue(AppStarter.visibleTexts(circles).toString(), AppStarter.visibleTexts(circles).contains("Bob's Club"));
	}

	/** Makes a circle from the friends tab's circle row with the friends named, as a person would; returns the screen that opens. */
	static Activity makeCircle(MainActivity main, String name, String... friends) {
		return newCircle(myCircles(main), name, friends);
	}

	/** My circles, opened from the friends tab's circle row. */
	static Activity myCircles(MainActivity main) {
		tapRow((AdapterView<?>) main.findViewById(R.id.friends_listView), main.getString(R.string.my_circles));
		Activity circles = next(main);
		assertEquals(GroupActivity.class, circles.getClass());
		return circles;
	}

	/** Makes a circle from My circles' New circle with the friends named; returns the screen that opens. */
	static Activity newCircle(Activity circles, String name, String... friends) {
		circles.findViewById(R.id.group_new_relativelayout).performClick();
		Activity newCircle = forResult(circles);
		type(newCircle, R.id.group_new_edittext, name);
		newCircle.findViewById(R.id.group_new_ok_btn).performClick();
		Activity members = forResult(newCircle);
		assertEquals(GroupAddMemberWhenCreateActivity.class, members.getClass());
		check((ListView) members.findViewById(R.id.group_add_member_listView), friends);
		members.findViewById(R.id.group_add_member_done_btn).performClick();
		AppStarter.settle();
		returnResult(newCircle, members);
		return next(newCircle);
	}

	/** Checks the member picker's rows that show the names. */
	static void check(ListView list, String... names) {
		for (String name : names) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				List<String> texts = new ArrayList<String>();
				FriendsTest.collect(row, texts);
				if (texts.contains(name)) {
					row.performClick();
				}
			}
		}
	}

	/** The chat-key messages (type 12, subtype 34) the device sent for the circle. */
	static int keysSentFor(long circleId) {
		List<DtMessage> sent = CoreServer.get().sentMessages;
		int keys = 0;
		synchronized (sent) {
			for (DtMessage m : new ArrayList<DtMessage>(sent)) {
				if (m.enumMsgType == 12 && m.msgSubType == 34 && new String(m.pUTF8_Meta).contains(String.valueOf(circleId))) {
					keys++;
				}
			}
		}
		return keys;
	}
}
