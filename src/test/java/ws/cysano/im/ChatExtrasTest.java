package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.emoticon.VcardCodec;
import app.contact.data.Contact;
import app.contact.data.ContactDetails;
import app.contact.data.ContactPhone;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.crypto.AesRsaCrypto;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.ChooseChatContactsActivity;
import ws.cysano.im.ui.chat.map.GoogleMapV2Activity;
import ws.cysano.im.ui.chat.nativechat.ChatActivitySearchActivity;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.chat.vcard.VcardContactShowActivity;
import ws.cysano.im.ui.friends.MsgChooseFriendActivity;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;
import ws.cysano.sentry.R;

/** A friend's chat: contact cards, locations, recalls, delivery, and the search of the chats. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest {

	@Before
	public void freshDevice() {
		MessagingTest.freshChatDevice();
	}

	@Test
	public void aSentTextStaysDelivered() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		((EditText) chat.findViewById(R.id.chat_message)).setText("Hello Bob");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		// Past the time the app waits for the server's receipt.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		chat.adapter.notifyDataSetChanged();
		AppStarter.settle();
		List<String> shown = AppStarter.visibleTexts(chat);
		assertTrue(shown.toString(), shown.contains(chat.getString(R.string.chat_unread)));
		assertFalse(shown.toString(), shown.contains(chat.getString(R.string.chat_sender_item_left_deliver_failed)));
	}

	@Test
	public void theChatsSearchFindsAFriendsWords() {
		MainActivity main = MessagingTest.signedInWithFriend();
		CoreServer.get().sendTextFrom(MessagingTest.friendId, Jucore.myUserId, "Meet at the harbour");
		CoreServer.get().drain();
		AppStarter.settle();
		ChatFragment chats = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				chats = (ChatFragment) f;
			}
		}
		chats.getView().findViewById(R.id.messages_search_relativelayout).performClick();
		Activity search = Robolectric.buildActivity(ChatActivitySearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.messages_search_edittext)).setText("harbour");
		AppStarter.settle();
		ListView results = (ListView) search.findViewById(R.id.chat_search_listview);
		List<String> found = MessagingTest.texts(results);
		assertTrue(found.toString(), found.contains("Bob"));

		// The result opens Bob's chat at the words found.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ChatListViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(MessagingTest.friendId), open.getStringExtra("groupId"));
		ChatListViewActivity chat = Robolectric.buildActivity(ChatListViewActivity.class, open).setup().get();
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(chat).contains("Meet at the harbour"));
	}

	/** The Chats tab's write button, then the chooser's private-number SMS: the number manager opens while online. */
	@Test
	public void theChoosersPrivateNumberSmsOpensTheNumberManager() {
		MainActivity main = MessagingTest.signedInWithFriend();
		// the connectivity broadcast a device delivers to the app's network receiver on registering
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppStarter.settle();
		ChatFragment chats = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatFragment) {
				chats = (ChatFragment) f;
			}
		}
		chats.getView().findViewById(R.id.messages_write_btn).performClick();
		Activity chooser = Robolectric.buildActivity(MsgChooseFriendActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		chooser.findViewById(R.id.virtual_number_sms_btn).performClick();
		assertEquals(PrivatePhoneNumberManagerActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aContactCardGoesOutAndOpens() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		// A private contact, as the add contact screen keeps it: the typed name, no nickname.
		ContactDetails carol = new ContactDetails();
		carol.displayName = "Carol Day";
		carol.numbers.add(new ContactPhone(2, 0, "5551234"));
		AppState.getInstance().getPhoneNumbers().addContact(carol.contactName, "", "", "", carol, carol, chat);

		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		chat.findViewById(R.id.chat_tab_contact).performClick();
		Intent ask = shadowOf(chat).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(ChooseChatContactsActivity.class, ask).setup().get();
		AppStarter.settle();
		ListView rows = (ListView) picker.findViewById(R.id.dial_to_contact_contacts_listView);
		assertTrue(MessagingTest.texts(rows).toString(), MessagingTest.texts(rows).contains("Carol Day"));
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		shadowOf(chat).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		for (int i = 0; i < 5; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
		DtMessage card = PictureMessageTest.lastSent(4);
		assertTrue(new String(card.pUTF8_Meta).contains("\"fileObjectId\""));

		// The card in the chat opens with its name and number.
		View row = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View r = chat.listView.getChildAt(i).findViewById(R.id.chat_item_send_message_layout);
			if (r != null && r.isShown()) {
				row = r;
			}
		}
		row.performClick();
		Activity shown = Robolectric.buildActivity(VcardContactShowActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		List<String> texts = AppStarter.visibleTexts(shown);
		assertTrue(texts.toString(), texts.contains("Carol Day") && texts.contains("5551234") && !texts.contains("null"));
		// The number keeps the kind it was added with.
		assertTrue(texts.toString(), texts.contains("Mobile") && !texts.contains("Other"));
	}

	/** The phone's address book: Dan Ray, a mobile number; the columns each query asks for. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			Map<String, Object> dan = new HashMap<String, Object>();
			dan.put(Contacts._ID, 7);
			dan.put(Phone.CONTACT_ID, 7);
			dan.put(Contacts.DISPLAY_NAME, "Dan Ray");
			dan.put("sort_key", "Dan Ray");
			dan.put(Phone.NUMBER, "5559876");
			dan.put(Phone.TYPE, Phone.TYPE_MOBILE);
			dan.put(Phone.IN_VISIBLE_GROUP, 1);
			String[] columns = projection != null ? projection : dan.keySet().toArray(new String[0]);
			MatrixCursor rows = new MatrixCursor(columns);
			String path = uri.getPath();
			if (path.startsWith("/contacts") || path.startsWith("/data/phones")) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = dan.get(columns[i]);
				}
				rows.addRow(row);
			}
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

	@Test
	public void aPhoneContactsCardOpensWithItsName() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		chat.findViewById(R.id.chat_tab_contact).performClick();
		Intent ask = shadowOf(chat).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(ChooseChatContactsActivity.class, ask).setup().get();
		AppStarter.settle();
		ListView rows = (ListView) picker.findViewById(R.id.dial_to_contact_contacts_listView);
		assertTrue(MessagingTest.texts(rows).toString(), MessagingTest.texts(rows).contains("Dan Ray"));
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		shadowOf(chat).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		for (int i = 0; i < 5; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}

		View row = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View r = chat.listView.getChildAt(i).findViewById(R.id.chat_item_send_message_layout);
			if (r != null && r.isShown()) {
				row = r;
			}
		}
		// The row shows the card's icon and name, inside its bubble.
		TextView name = (TextView) row.findViewById(R.id.chat_item_send_message_contact_name);
		assertEquals("Dan Ray", name.getText().toString());
		assertTrue(name.getGlobalVisibleRect(new Rect()));
		assertTrue(row.findViewById(R.id.chat_item_send_message_contact_photo_img).getGlobalVisibleRect(new Rect()));
		row.performClick();
		Activity shown = Robolectric.buildActivity(VcardContactShowActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		List<String> texts = AppStarter.visibleTexts(shown);
		assertTrue(texts.toString(), texts.contains("Dan Ray") && texts.contains("5559876") && !texts.contains("null"));
	}

	/** Bob sends Dan Ray's card from his phone book: it is fetched, shows its name in the chat and the Chats tab, and opens. */
	@Test
	public void aContactCardFromBobShowsItsNameAndOpens() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		byte[] bobsKey = PictureMessageTest.newKey();
		PictureMessageTest.sendKeyFromBob(bobsKey);
		// His app writes the card as it writes one (VcardCodec), uploads it under his key and sends its own path as the text.
		Contact dan = new Contact();
		dan.contactId = 7;
		String bobsPath = new VcardCodec().exportVcard(dan, main, AppState.getInstance().getUserId());
		byte[] vcard = new LocalCrypto().decryptBytesWithId(Files.readAllBytes(new File(bobsPath).toPath()),
				AppState.getInstance().getUserId());
		new File(bobsPath).delete();
		DtMessage in = new DtMessage();
		in.enumMsgType = 4;
		in.msgSubType = 3;
		in.pUTF8_Content = bobsPath.getBytes();
		in.msgContentLen = in.pUTF8_Content.length;
		in.pUTF8_Meta = ("{\"type\":4,\"groupType\":0,\"groupId\":" + Jucore.myUserId + ",\"ownerId\":" + MessagingTest.friendId
				+ ",\"lockLevel\":3,\"lockTime\":\"0\",\"fileObjectId\":"
				+ CoreServer.get().upload(new AesRsaCrypto().aesEncryptWithKey(vcard, bobsKey)) + "}").getBytes();
		VoiceMessageTest.deliverFromBob(chat, in);

		// The row shows the card's name, not "Loading...", and opens it.
		View row = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View r = chat.listView.getChildAt(i).findViewById(R.id.chat_item_receive_message_layout);
			if (r != null && r.isShown()) {
				row = r;
			}
		}
		List<String> texts = MessagingTest.texts(row);
		assertTrue(texts.toString(), texts.contains("Dan Ray") && !texts.contains(chat.getString(R.string.chat_contact_loading)));
		row.performClick();
		Activity shown = Robolectric.buildActivity(VcardContactShowActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		texts = AppStarter.visibleTexts(shown);
		assertTrue(texts.toString(), texts.contains("Dan Ray") && texts.contains("5559876"));

		// Back on the main screen, the Chats tab names the card.
		shown.finish();
		List<String> tab = MessagingTest.chatsTabAfter(chat, main);
		assertTrue(tab.toString(), tab.containsAll(java.util.Arrays.asList("Bob", "Dan Ray")));
	}

	@Test
	public void aLocationGoesOut() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) chat.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		chat.findViewById(R.id.chat_tab_location).performClick();
		Intent ask = shadowOf(chat).getNextStartedActivity();
		GoogleMapV2Activity map = Robolectric.buildActivity(GoogleMapV2Activity.class, ask).setup().get();
		AppStarter.settle();
		// The device finds where it is; the person sends the place.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		shadowOf(locations).simulateLocation(here);
		AppStarter.settle();
		map.findViewById(R.id.map_top_right_btn).performClick();
		AppStarter.settle();
		assertTrue(map.isFinishing());
		shadowOf(chat).receiveResult(ask, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		for (int i = 0; i < 5; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
		DtMessage place = PictureMessageTest.lastSent(3);
		assertTrue(new String(place.pUTF8_Content) + new String(place.pUTF8_Meta),
				new String(place.pUTF8_Meta).contains("2.3522,48.8566"));
	}

	@Test
	public void aRecallFromEitherSideShowsRecalled() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		// Bob recalls what he sent, as his app does.
		CoreServer.get().sendTextFrom(MessagingTest.friendId, Jucore.myUserId, "Wrong chat");
		CoreServer.get().drain();
		AppStarter.settle();
		long bobs = chat.messageList.get(chat.messageList.size() - 1).jucoreMsgId;
		recallFromBob(bobs);
		List<String> shown = AppStarter.visibleTexts(chat);
		assertTrue(shown.toString(), shown.contains(chat.getString(R.string.Key_6316_message_recalled)) && !shown.contains("Wrong chat"));

		// Alice recalls hers: the recall goes to Bob, and once his app has it, her row is recalled too.
		((EditText) chat.findViewById(R.id.chat_message)).setText("Hello Bob");
		chat.findViewById(R.id.chat_send).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		long mine = MessagingTest.lastTextSent().msgId;
		View row = sentRow(chat);
		row.performLongClick();
		assertEquals(Integer.valueOf(14), shadowOf(chat).getLastShownDialogId());
		// Android hands showDialog's bundle to onCreateDialog; Robolectric calls it without one.
		ChatGroupMessage sent = (ChatGroupMessage) row.getTag();
		Bundle options = new Bundle();
		options.putLong("msgId", sent.jucoreMsgId);
		options.putString("msg", sent.message);
		options.putSerializable("cgm", sent);
		chat.onCreateDialog(14, options);
		chat.dialog.getListView().performItemClick(null, 1, 1);
		CoreServer.get().drain();
		AppStarter.settle();
		DtMessage recall = PictureMessageTest.lastSent(21);
		assertTrue(new String(recall.pUTF8_Meta).contains("[" + mine + "]"));
		// Until Bob's app has it, her row's recall is on its way: a long press no longer offers it.
		sentRow(chat).performLongClick();
		assertEquals(Integer.valueOf(5), shadowOf(chat).getLastShownDialogId());
		// The recall of her message comes back to this device: the row is recalled, and goes when the chat is left.
		recallFromBob(mine);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		List<String> reopened = AppStarter.visibleTexts(MessagingTest.openChat(main, MessagingTest.friendId));
		assertFalse(reopened.toString(), reopened.contains("Hello Bob") || reopened.contains("Wrong chat"));
	}

	/** Bob's app tells of a recall of the message (its core id). */
	private static void recallFromBob(long msgId) {
		DtMessage recall = new DtMessage();
		recall.enumMsgType = 21;
		recall.msgSubType = 2;
		recall.pUTF8_Meta = ("{\"ids\":[" + msgId + "],\"chat\":" + Jucore.myUserId + "}").getBytes();
		recall.msgMetaLen = recall.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, recall);
		CoreServer.get().drain();
		AppStarter.settle();
	}

	/** The chat's last sent row. */
	private static View sentRow(ChatListViewActivity chat) {
		View row = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View r = chat.listView.getChildAt(i).findViewById(R.id.chat_item_send_message_layout);
			if (r != null && r.isShown()) {
				row = r;
			}
		}
		return row;
	}
}
