package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import app.crypto.KeyManager;
import app.group.session.AutoInviteSender;
import app.ui.dialog2.CustomDialog;
import app.ui.dialog2.ListDialog;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.contacts.AddContactsActivity;
import ws.cysano.im.ui.contacts.EditHiddenContactsActivity;
import ws.cysano.im.ui.contacts.PrivateContactDetailActivity;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.friends.FriendDetailsActivity;
import ws.cysano.im.ui.friends.SearchFriendActivity;
import ws.cysano.im.ui.friends.SearchResultActivity;
import ws.cysano.sentry.R;

/**
 * Friends and hidden contacts from the friends tab: a user found by id is invited and accepts, a
 * request is accepted on the device, a friend is deleted, a hidden contact is added (a local number too) and
 * opens, stays a contact after a new start, one moved to the phone leaves the hidden lists; refusals and bad
 * searches add nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/** Screens this test opened that are still in front (resumed). */
	static final Map<Activity, ActivityController<? extends Activity>> opened = new LinkedHashMap<>();

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
	}

	/**
	 * Robolectric leaves every screen resumed; a device pauses the ones the user leaves, and those
	 * give the core's callback back.
	 */
	@After
	public void leaveScreens() {
		for (ActivityController<? extends Activity> controller : opened.values()) {
			controller.pause();
		}
		opened.clear();
	}

	@Test
	public void friendFoundByIdAcceptsAndIsListed() {
		MainActivity main = signUp("Me Tester");
		long ann = CoreServer.get().addUser("Ann Friend", "15550001111", "ann@example.com");
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);

		tapRow(friendList, main.getString(R.string.add_friend_to_circle_btn));
		Activity addFriend = next(main);
		assertEquals(AddFriendActivity.class, addFriend.getClass());
		addFriend.findViewById(R.id.new_add_friend_add_layout).performClick();
		Activity search = next(addFriend);
		assertEquals(SearchFriendActivity.class, search.getClass());
		type(search, R.id.new_search_firend_edittext, String.valueOf(CoreServer.get().user(ann).publicUserId));
		search.findViewById(R.id.iv_new_search_firend_search).performClick();
		AppStarter.settle();
		Activity result = next(search);
		assertEquals(SearchResultActivity.class, result.getClass());
		result.findViewById(R.id.new_friend_search_add_friend_button).performClick();
		AppStarter.settle();

		assertTrue("the invite reached Ann", CoreServer.get().answerFriendRequest(ann, true));
		AppStarter.settle();
		assertTrue(rowTexts(friendList).toString(), rowTexts(friendList).contains("Ann Friend"));
		assertTrue("kept as a friend on the server", CoreServer.get().user(me()).friends.contains(ann));
	}

	@Test
	public void friendRequestAcceptedOnTheDevice() {
		MainActivity main = signUp("Me Tester");
		long bob = CoreServer.get().addUser("Bob Asker", "15550002222", "bob@example.com");
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);

		CoreServer.get().friendRequestFrom(bob, "Hi, it's Bob");
		AppStarter.settle();
		tapRow(friendList, "Bob Asker");
		Activity request = next(main);
		assertEquals(SearchResultActivity.class, request.getClass());
		assertEquals("Hi, it's Bob", ((TextView) request.findViewById(R.id.notes_textview)).getText().toString());
		request.findViewById(R.id.new_friend_search_accept_button).performClick();
		AppStarter.settle();

		assertTrue(request.isFinishing());
		assertNotNull(AppState.getInstance().getFriends().getFriendByUserId(bob));
		assertEquals(null, AppState.getInstance().getGroups().getFriendByUserId(bob));
		assertTrue(rowTexts(friendList).toString(), rowTexts(friendList).contains("Bob Asker"));
		assertEquals("Bob heard the acceptance", 66, lastSent().msgSubType);
		assertTrue(CoreServer.get().user(me()).friends.contains(bob));
	}

	@Test
	public void waitingRequesterIsNoFriendAfterANewStart() {
		signUp("Me Tester");
		long bob = CoreServer.get().addUser("Bob Asker", "15550002222", null);
		CoreServer.get().friendRequestFrom(bob, "Hi, it's Bob");
		AppStarter.settle();
		leaveScreens();
		Activity signIn = SignInTest.restart();
		assertNull(SignInTest.type(signIn, "abc12345"));
		Activity main = AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();

		assertNull(AppState.getInstance().getFriends().getFriendByUserId(bob));
		assertNotNull(AppState.getInstance().getGroups().getFriendByUserId(bob));
		List<String> rows = rowTexts((AdapterView<?>) main.findViewById(R.id.friends_listView));
		assertEquals(rows.toString(), 1, Collections.frequency(rows, "Bob Asker"));
	}

	@Test
	public void refusedOrRepeatedRequestsMakeNoFriend() {
		MainActivity main = signUp("Me Tester");
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);
		long ann = CoreServer.get().addUser("Ann Friend", "15550001111", "ann@example.com");
		long bob = CoreServer.get().addUser("Bob Asker", "15550002222", "bob@example.com");

		// Ann refuses the device's invite.
		AutoInviteSender.sendInviteWithText(ann, main, "Hi", CoreServer.get().user(ann).publicUserId);
		AppStarter.settle();
		assertTrue(CoreServer.get().answerFriendRequest(ann, false));
		AppStarter.settle();
		assertEquals(null, AppState.getInstance().getFriends().getFriendByUserId(ann));

		// Bob asks twice: one request; the device declines it.
		CoreServer.get().friendRequestFrom(bob, "Hi");
		CoreServer.get().friendRequestFrom(bob, "Hi again");
		AppStarter.settle();
		assertEquals(1, Collections.frequency(rowTexts(friendList), "Bob Asker"));
		tapRow(friendList, "Bob Asker");
		Activity request = next(main);
		request.findViewById(R.id.new_friend_search_decline_button).performClick();
		AppStarter.settle();
		assertEquals("Bob heard the refusal", 67, lastSent().msgSubType);
		assertEquals(null, AppState.getInstance().getGroups().getFriendByUserId(bob));
		assertEquals(null, AppState.getInstance().getFriends().getFriendByUserId(bob));
		List<String> rows = rowTexts(friendList);
		assertFalse(rows.toString(), rows.contains("Bob Asker") || rows.contains("Ann Friend"));
		assertTrue(CoreServer.get().user(me()).friends.isEmpty());
	}

	@Test
	public void searchRefusesUnknownIdsAndSelf() {
		MainActivity main = signUp("Me Tester");
		Activity search = open(SearchFriendActivity.class, new Intent(main, SearchFriendActivity.class));
		assertEquals(main.getString(R.string.Key_6117_invalid_id), searchFor(search, "12345"));
		assertEquals(main.getString(R.string.find_friends_cannot_invite_self), searchFor(search, String.valueOf(AppState.getInstance().getAccount().publicUserId)));
		assertEquals(main.getString(R.string.findfriends_no_matches_friend), searchFor(search, "99999999"));
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void hiddenContactAddedShowsInTheList() {
		MainActivity main = signUp("Me Tester");
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);

		// A local number with no area code is saved too.
		addHiddenContact(main, "Carol Hidden", "555-9013");

		assertTrue(rowTexts(friendList).toString(), rowTexts(friendList).contains("Carol Hidden"));
		tapRow(friendList, "Carol Hidden");
		Activity details = next(main);
		assertEquals(PrivateContactDetailActivity.class, details.getClass());
		assertTrue(AppStarter.visibleTexts(details).contains("Carol Hidden"));
	}

	@Test
	public void hiddenContactStaysAContactAfterANewStart() {
		addHiddenContact(signUp("Me Tester"), "Carol Hidden", "5559012");
		leaveScreens();
		Activity signIn = SignInTest.restart();
		assertNull(SignInTest.type(signIn, "abc12345"));
		Activity main = AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		tapRow((AdapterView<?>) main.findViewById(R.id.friends_listView), "Carol Hidden");
		Activity details = next(main);

		// No Sentry ID: the invite shows.
		assertEquals(View.VISIBLE, details.findViewById(R.id.private_contact_invite_to_kexin_btn).getVisibility());
		assertFalse(AppStarter.visibleTexts(details).toString(), AppStarter.visibleTexts(details).toString().contains("ID: "));
	}

	/** The phone book: each row inserted (raw contacts and their data), a raw contact's id its aggregate's. */
	public static class PhoneBook extends ContentProvider {
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id"});
			if (uri.equals(ContactsContract.RawContacts.CONTENT_URI) && selection != null && selection.startsWith("_id = ")) {
				cursor.addRow(new Object[] {Long.parseLong(selection.substring(6).trim())});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void hiddenContactMovedToThePhoneKeepsTheSearchScreenOpen() {
		PhoneBook.rows.clear();
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		MainActivity main = signUp("Me Tester");
		addHiddenContact(main, "Carol Hidden");
		main.findViewById(R.id.contacts_search_relativilayout).performClick();
		Activity search = next(main);
		search.findViewById(R.id.edit_tv).performClick();
		Activity edit = forResult(search);
		assertEquals(EditHiddenContactsActivity.class, edit.getClass());
		AdapterView<?> hidden = (AdapterView<?>) edit.findViewById(R.id.contcats_listview);
		tapRow(hidden, "Carol Hidden");
		edit.findViewById(R.id.move_btn).performClick();
		Activity move = forResult(edit);
		((ListDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
		returnResult(edit, move);
		((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		AppStarter.settle();
		// The moved contact leaves the hidden list.
		assertFalse(rowTexts(hidden).toString(), rowTexts(hidden).contains("Carol Hidden"));
		edit.findViewById(R.id.back_button).performClick();
		returnResult(search, edit);

		assertFalse(search.isFinishing());
		assertTrue(PhoneBook.rows.toString(), PhoneBook.rows.toString().contains("Carol Hidden"));
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);
		assertFalse(rowTexts(friendList).toString(), rowTexts(friendList).contains("Carol Hidden"));
	}

	@Test
	public void friendDeletedFromTheDetailsScreen() {
		MainActivity main = signUp("Me Tester");
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);
		long ann = befriend(main, "Ann Friend");
		tapRow(friendList, "Ann Friend");
		Activity details = next(main);
		assertEquals(FriendDetailsActivity.class, details.getClass());
		details.findViewById(R.id.friend_info_delete_btn).performClick();
		AppStarter.settle();
		// The warning's OK is its negative button.
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
		AppStarter.settle();

		assertEquals(null, AppState.getInstance().getFriends().getFriendByUserId(ann));
		assertFalse(CoreServer.get().user(me()).friends.contains(ann));
		assertFalse(rowTexts(friendList).toString(), rowTexts(friendList).contains("Ann Friend"));
	}

	@Test
	public void friendRenamedFromTheDetailsScreen() {
		MainActivity main = signUp("Me Tester");
		long ann = befriend(main, "Ann Friend");
		tapRow((AdapterView<?>) main.findViewById(R.id.friends_listView), "Ann Friend");
		Activity details = next(main);
		details.findViewById(R.id.friend_info_modify_alias_relativelayout).performClick();
		Activity rename = forResult(details);
		type(rename, R.id.friend_change_name_edittext, "Annie");
		rename.findViewById(R.id.friend_change_name_search_btn).performClick();
		returnResult(details, rename);

		assertEquals("Annie", ((TextView) details.findViewById(R.id.friend_info_fullname_textview)).getText().toString());
		assertEquals("Annie", AppState.getInstance().getFriends().getFriendByUserId(ann).getName());
		// Back on the friends tab, the new name at once.
		List<String> rows = rowTexts((AdapterView<?>) main.findViewById(R.id.friends_listView));
		assertTrue(rows.toString(), rows.contains("Annie") && !rows.contains("Ann Friend"));
	}

	@Test
	public void aPulledFriendsListMovesHalfTheDrag() {
		MainActivity main = signUp("Me Tester");
		befriend(main, "Oskar Lind");
		View list = main.findViewById(R.id.friends_listView);
		// Held 200 px down from the top, the list is drawn 100 px down.
		pullDown(main, list, false);
		assertEquals(-100, list.getScrollY());
	}

	@Test
	public void friendsAreFoundByLowerCaseSearches() {
		MainActivity main = signUp("Me Tester");
		befriend(main, "Ana Paula Reis");
		befriend(main, "Oskar Lind");
		addHiddenContact(main, "Carla Hidden");
		// The search bar, hidden once the list is filled, comes back when the list is pulled down;
		// a finger on it opens the search screen.
		View searchBar = main.findViewById(R.id.contacts_search_relativilayout);
		assertFalse(searchBar.isShown());
		pullDown(main, main.findViewById(R.id.friends_listView));
		assertTrue(searchBar.isShown());
		List<String> words = new ArrayList<String>();
		collect(searchBar, words);
		assertTrue(words.toString(), words.contains(main.getString(R.string.friends_search_hint)));
		ChatScreenTest.tap(main, searchBar);
		Activity search = next(main);
		AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.friends_listView);
		type(search, R.id.contacts_search_edittext, "a");
		AppStarter.settle();
		assertTrue(rowTexts(results).toString(), rowTexts(results).contains("Ana Paula Reis"));
		type(search, R.id.contacts_search_edittext, "oskar");
		AppStarter.settle();
		assertTrue(rowTexts(results).toString(), rowTexts(results).contains("Oskar Lind") && !rowTexts(results).contains("Ana Paula Reis"));
		// A full name in lower case or in capitals; a hidden contact just added.
		type(search, R.id.contacts_search_edittext, "oskar lind");
		AppStarter.settle();
		assertTrue(rowTexts(results).toString(), rowTexts(results).contains("Oskar Lind"));
		type(search, R.id.contacts_search_edittext, "ANA PAULA");
		AppStarter.settle();
		assertTrue(rowTexts(results).toString(), rowTexts(results).contains("Ana Paula Reis"));
		type(search, R.id.contacts_search_edittext, "carla hidden");
		AppStarter.settle();
		assertTrue(rowTexts(results).toString(), rowTexts(results).contains("Carla Hidden"));
	}

	/**
	 * Friends added out of name order (one name in lower case) are listed in name order after a
	 * later start, after a finger on the Friends tab and in a circle's member picker.
	 */
	@Test
	public void friendsStayInNameOrder() {
		MainActivity main = signUp("Me Tester");
		// Each friend's account holds its public key on the server, as the friend's phone put it there.
		KeyManager keys = new KeyManager();
		keys.generateKeyPair(1024, main);
		for (String name : new String[] {"Maren Solberg", "Joao Pedro Alves", "bruno keller", "Emil Dahl"}) {
			CoreServer.get().user(MessagingTest.befriend(name)).publicKey = keys.getMyPublicKeyString();
		}
		List<String> inOrder = Arrays.asList("bruno keller", "Emil Dahl", "Joao Pedro Alves", "Maren Solberg");
		leaveScreens();
		Activity signIn = SignInTest.restart();
		assertNull(SignInTest.type(signIn, "abc12345"));
		main = (MainActivity) AppStarter.follow(shadowOf(signIn).getNextStartedActivity());
		GridView tabs = (GridView) main.findViewById(R.id.main_gridview);
		shadowOf(tabs).performItemClick(2);
		AppStarter.settle();
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);
		List<String> rows = rowTexts(friendList);
		rows.retainAll(inOrder);
		assertEquals("after a later start", inOrder, rows);

		ChatScreenTest.tap(main, tabs.getChildAt(2));
		AppStarter.settle();
		rows = rowTexts(friendList);
		rows.retainAll(inOrder);
		assertEquals("after a finger on the Friends tab", inOrder, rows);
		// The member picker of a new circle.
		tapRow(friendList, main.getString(R.string.my_circles));
		Activity circles = next(main);
		circles.findViewById(R.id.group_new_relativelayout).performClick();
		Activity newCircle = forResult(circles);
		type(newCircle, R.id.group_new_edittext, "Hikers");
		newCircle.findViewById(R.id.group_new_ok_btn).performClick();
		rows = rowTexts((AdapterView<?>) forResult(newCircle).findViewById(R.id.group_add_member_listView));
		rows.retainAll(inOrder);
		assertEquals("in the member picker", inOrder, rows);
	}

	// --- the app as a person uses it (shared by the friends and contacts tests)

	/** Signs a new user up through the app's screens and opens the main screen's friends tab. */
	static MainActivity signUp(String name) {
		MainActivity main = (MainActivity) SignUpTest.signUp(name, "abc12345");
		AppStarter.startServices();
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		return main;
	}

	/** Adds a hidden contact from the friends tab's row, as a person would. */
	static void addHiddenContact(MainActivity main, String name) {
		addHiddenContact(main, name, null);
	}

	/** As above, with the number typed in the phone row. */
	static void addHiddenContact(MainActivity main, String name, String number) {
		AdapterView<?> friendList = (AdapterView<?>) main.findViewById(R.id.friends_listView);
		tapRow(friendList, main.getString(R.string.pull_in_add_new_hidden));
		Activity pullIn = forResult(main);
		tapRow(((ListDialog) ShadowDialog.getLatestDialog()).listView, main.getString(R.string.pull_in_add_new_hidden));
		returnResult(main, pullIn);
		Activity add = forResult(main);
		assertEquals(AddContactsActivity.class, add.getClass());
		type(add, R.id.add_contact_fullname_textview, name);
		if (number != null) {
			type(add, R.id.add_contact_item_mobile_edittext, number);
		}
		add.findViewById(R.id.add_contact_save_button).performClick();
		AppStarter.settle();
		// The first hidden contact shows a warning first.
		if (ShadowDialog.getLatestDialog() instanceof CustomDialog) {
			((CustomDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		}
		AppStarter.settle();
		returnResult(main, add);
	}

	/** A new user the device invites (as the add-friend screens do) and who accepts. */
	static long befriend(Activity main, String name) {
		long id = CoreServer.get().addUser(name, "15550001111", null);
		AutoInviteSender.sendInviteWithText(id, main, "Hi", CoreServer.get().user(id).publicUserId);
		AppStarter.settle();
		assertTrue(CoreServer.get().answerFriendRequest(id, true));
		AppStarter.settle();
		return id;
	}

	/** A finger drawn down the view from near its top, as the window receives it. */
	static void pullDown(Activity on, View view) {
		pullDown(on, view, true);
	}

	/** The same 200 px pull; unless lift, the finger stays down at its end. */
	static void pullDown(Activity on, View view, boolean lift) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + 10;
		long now = SystemClock.uptimeMillis();
		View window = on.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 20, 0));
		}
		if (lift) {
			window.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y + 200, 0));
		}
		AppStarter.settle();
	}

	/** Searches the id on the search screen and returns the message of the dialog that shows. */
	static String searchFor(Activity search, String id) {
		type(search, R.id.new_search_firend_edittext, id);
		search.findViewById(R.id.iv_new_search_firend_search).performClick();
		AppStarter.settle();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		return dialog.messageView.getText().toString();
	}

	static DtMessage lastSent() {
		List<DtMessage> sent = CoreServer.get().sentMessages;
		synchronized (sent) {
			return sent.get(sent.size() - 1);
		}
	}

	/** The signed-in user's id. */
	static long me() {
		return AppState.getInstance().getAccount().userId;
	}

	/** The activity the given one started for a result, started in turn. */
	static Activity forResult(Activity from) {
		AppStarter.settle();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", started);
		return next(from);
	}

	/** Hands the finished activity's result back to the one that started it. */
	static void returnResult(Activity to, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppStarter.settle();
	}

	/** The activity the given one started last, started in turn. */
	static Activity next(Activity from) {
		AppStarter.settle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> shown = opened.remove(from);
			if (shown != null) {
				shown.pause();
			}
			return open(type, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity; it stays resumed until another is opened from it or the test ends. */
	static Activity open(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		opened.put(controller.get(), controller);
		AppStarter.settle();
		return controller.get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the list row that shows the text. */
	static void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			View row = list.getAdapter().getView(i, null, list);
			collect(row, texts);
			if (texts.contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				AppStarter.settle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rowTexts(list));
	}

	/** The texts the list's rows show. */
	static List<String> rowTexts(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
