package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppState;
import ws.cysano.im.ui.contacts.ImportContactsActivity;
import ws.cysano.im.ui.contacts.SendSmsActivity;
import ws.cysano.im.ui.friends.AddFriendActivity;
import ws.cysano.im.ui.friends.SMSInviteFriendActivity;
import ws.cysano.im.web.WebServer;
import ws.cysano.sentry.R;

/** Inviting phone contacts by SMS: two contacts picked, the invite link made by the link server. */
@RunWith(RobolectricTestRunner.class)
public class SmsInviteTest {

	/** The phone's contacts: Ann, Bob and Cid, each with a number. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor rows = new MatrixCursor(new String[] {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME,
					Phone.NUMBER, "sort_key", Phone.PHOTO_ID});
			rows.addRow(new Object[] {1, 1, "Ann", "+15550001111", "Ann", 0});
			rows.addRow(new Object[] {2, 2, "Bob", "+15550002222", "Bob", 0});
			rows.addRow(new Object[] {3, 3, "Cid", "+15550003333", "Cid", 0});
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void closeScreens() {
		FriendsTest.opened.clear();
	}

	@Test
	public void twoContactsPickedOpenTheSmsScreenWithTheInviteLink() {
		Activity main = FriendsTest.signUp("Me Tester");
		FriendsTest.tapRow((android.widget.AdapterView<?>) main.findViewById(R.id.friends_listView), main.getString(R.string.add_friend_to_circle_btn));
		Activity addFriend = FriendsTest.next(main);
		assertEquals(AddFriendActivity.class, addFriend.getClass());
		addFriend.findViewById(R.id.new_add_friend_invite_layout).performClick();
		Activity invite = FriendsTest.forResult(addFriend);
		assertEquals(SMSInviteFriendActivity.class, invite.getClass());
		// its header: Back and the title, no empty field above them
		assertEquals(Arrays.asList(invite.getString(R.string.back), invite.getString(R.string.select_contact_to_invite_tip1)),
				AppStarter.visibleTexts(invite).subList(0, 2));
		assertFalse(invite.findViewById(R.id.contacts_search_edittext).isShown());

		ListView list = (ListView) invite.findViewById(R.id.contcats_listview);
		SMSInviteFriendActivity sms = (SMSInviteFriendActivity) invite;
		for (int i = 0; i < 3; i++) {
			if (!"Cid".equals(sms.items.get(i).contact.displayName)) {
				sms.adapter.getView(i, null, list).findViewById(R.id.choose_friend_item_relativelayout).performClick();
			}
		}
		invite.findViewById(R.id.select_contacts_done_button).performClick();
		for (int i = 0; i < 5 && FriendsTest.opened.containsKey(invite) && SMSInviteFriendActivity.getProgressDialog(sms).isShowing(); i++) {
			AppStarter.settle();
		}

		Activity send = FriendsTest.forResult(invite);
		assertEquals(SendSmsActivity.class, send.getClass());
		assertEquals("Ann<+15550001111>,Bob<+15550002222>", ((EditText) send.findViewById(R.id.send_message_phones_value_edittext)).getText().toString());
		String link = ((SendSmsActivity) send).deviceId;
		assertTrue(link, link.startsWith(System.getProperty(WebServer.SETTING) + "/"));
		assertTrue(((EditText) send.findViewById(R.id.send_message_bottom_content_edittext)).getText().toString().contains(link));
		String inviteId = link.substring(link.indexOf("inviteId:") + "inviteId:".length(), link.indexOf("*circleId:"));
		Map<String, String> posted = WebServer.get().invite(inviteId);
		assertNotNull("the link server keeps the invitation", posted);
		assertEquals(String.valueOf(AppState.getInstance().getAccount().publicUserId), posted.get("kexinId"));
	}

	/** A contact picked before a search is invited with the one picked from the search's result. */
	@Test
	public void aContactPickedBeforeASearchIsInvitedWithTheOnePickedInIt() {
		Activity main = FriendsTest.signUp("Me Tester");
		FriendsTest.tapRow((android.widget.AdapterView<?>) main.findViewById(R.id.friends_listView), main.getString(R.string.add_friend_to_circle_btn));
		Activity addFriend = FriendsTest.next(main);
		addFriend.findViewById(R.id.new_add_friend_invite_layout).performClick();
		SMSInviteFriendActivity sms = (SMSInviteFriendActivity) FriendsTest.forResult(addFriend);
		ListView list = (ListView) sms.findViewById(R.id.contcats_listview);
		for (int i = 0; i < sms.adapter.getCount(); i++) {
			if ("Ann".equals(sms.items.get(i).contact.displayName)) {
				sms.adapter.getView(i, null, list).findViewById(R.id.choose_friend_item_relativelayout).performClick();
			}
		}
		sms.searchHolder.editText.setText("Bob");
		AppStarter.settle();
		assertEquals(1, sms.adapter.getCount());
		sms.adapter.getView(0, null, list).findViewById(R.id.choose_friend_item_relativelayout).performClick();
		sms.findViewById(R.id.select_contacts_done_button).performClick();
		for (int i = 0; i < 5 && FriendsTest.opened.containsKey(sms) && SMSInviteFriendActivity.getProgressDialog(sms).isShowing(); i++) {
			AppStarter.settle();
		}

		Activity send = FriendsTest.forResult(sms);
		assertEquals("Ann<+15550001111>,Bob<+15550002222>", ((EditText) send.findViewById(R.id.send_message_phones_value_edittext)).getText().toString());
	}

	/** The import screen lists the phone's contacts; a tapped one is picked (its check on). */
	@Test
	public void aPhoneContactTappedOnTheImportScreenIsPicked() {
		Activity main = FriendsTest.signUp("Me Tester");
		Activity imp = AppStarter.follow(new Intent(main, ImportContactsActivity.class));
		AppStarter.settle();
		ListView list = (ListView) imp.findViewById(R.id.contcats_listview);
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		list.performItemClick(row, first, list.getAdapter().getItemId(first));
		assertEquals(Boolean.TRUE, row.findViewById(R.id.select_contacts_item_select_checkbox).getTag());
		assertEquals(1, ImportContactsActivity.getSelectedIds((ImportContactsActivity) imp).size());
	}
}
