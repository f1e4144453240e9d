package ws.cysano.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.chat.sync.ChatFileSync;
import app.client.main.core.record.RecordExporter;
import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.crypto.AesRsaCrypto;
import app.model.net.AppPaths;
import app.ui.dialog2.ListDialog;
import app.telvivex.db.ChatGroupMessageTable;
import app.telvivex.db.ItemAccessHelper;
import app.util.ClickGuard;
import app.util.FileUtils;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.albums.VideosActivity;
import ws.cysano.im.ui.chat.AddVideoActivity;
import ws.cysano.im.ui.chat.nativechat.ChatFragment;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.note.DisplayNoteContentActivity;
import ws.cysano.im.ui.private_document.ChatSyveViaInfoActivity;
import ws.cysano.im.ui.private_document.PrivateDocumentActivity;
import ws.cysano.im.ui.private_document.SyveViaPropertyActivity;
import ws.cysano.im.ui.private_document.SyveViaFolderActivity;
import ws.cysano.im.ui.record.RecordSendActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.sentry.R;

/**
 * Voice messages in a friend's chat: held to talk, sent, received and played; vault records,
 * gallery videos and timed texts (lock level 1) in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

	@Before
	public void freshDevice() {
		MessagingTest.freshChatDevice();
	}

	@Test
	public void aVoiceHeldForTwoAndAHalfSecondsReachesTheServer() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		int before = CoreServer.get().sentMessages.size();
		// Nothing typed: the send button is the microphone, and the talk button shows.
		chat.findViewById(R.id.chat_send).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AppStarter.settle();
		View talk = chat.findViewById(R.id.chat_talk_background);
		assertTrue(talk.isShown());
		// Held down for two and a half seconds, then let go.
		touch(talk, MotionEvent.ACTION_DOWN);
		Thread.sleep(2500);
		CoreServer.get().drain();
		AppStarter.settle();
		touch(talk, MotionEvent.ACTION_UP);
		CoreServer.get().drain();
		AppStarter.settle();

		JSONObject meta = sentMeta(before, 18);
		assertTrue(meta.toString(), meta.getInt("duration") >= 2500);
		// the server holds the recorded sound: 16 bytes a millisecond
		assertTrue(CoreServer.get().object(meta.getLong("fileObjectId")).length >= 2500 * 16);
	}

	@Test
	public void fromTheTalkViewTheKeyboardButtonBringsBackTheTextInput() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		Button send = (Button) chat.findViewById(R.id.chat_send);
		assertEquals(chat.getString(R.string.Key_5002_voice_chat_recording_title), send.getText().toString());
		send.performClick();
		AppStarter.settle();
		assertTrue(chat.findViewById(R.id.chat_talk_background).isShown());
		assertFalse(chat.findViewById(R.id.chat_message).isShown());
		// The microphone became the keyboard button: tapped, the text input is back.
		assertEquals(chat.getString(R.string.chat_keyboard), send.getText().toString());
		send.performClick();
		AppStarter.settle();
		assertFalse(chat.findViewById(R.id.chat_talk_background).isShown());
		assertTrue(chat.findViewById(R.id.chat_face_btn).isShown());
		assertEquals(chat.getString(R.string.Key_5002_voice_chat_recording_title), send.getText().toString());
		EditText input = (EditText) chat.findViewById(R.id.chat_message);
		assertTrue(input.isShown());
		input.setText("Back to typing");
		assertEquals(chat.getString(R.string.send), send.getText().toString());
		send.performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		assertEquals("Back to typing", new String(MessagingTest.lastTextSent().pUTF8_Content));
	}

	@Test
	public void aVoiceFromBobIsDownloadedWhereItsMessageNamesIt() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		PictureMessageTest.sendKeyFromBob(PictureMessageTest.newKey());
		// Bob holds to talk for two seconds: his device uploads the sound and sends its message.
		byte[] sound = new byte[2000 * 16];
		Arrays.fill(sound, (byte) 7);
		long object = CoreServer.get().upload(sound);
		DtMessage voice = new DtMessage();
		voice.enumMsgType = 18;
		voice.pUTF8_Content = new byte[0];
		voice.pUTF8_Meta = ("{\"type\":18,\"groupType\":0,\"lockLevel\":0,\"duration\":2000,\"fileObjectId\":" + object + "}")
				.getBytes();
		voice.msgMetaLen = voice.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, voice);
		for (int i = 0; i < 3; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}

		ChatGroupMessage received = ChatGroupMessageTable.getMessageByMsgId(chat, voice.msgId, AppState.getInstance().getUserId());
		assertArrayEquals(sound, Files.readAllBytes(new File(received.message).toPath()));

		// Tapped as a person would: the chat plays the downloaded file (two seconds, as the device reads it).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(received.message), new ShadowMediaPlayer.MediaInfo(2000, 0));
		final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		chat.uiHandler.sendEmptyMessage(11);
		AppStarter.settle();
		View talk = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View row = chat.listView.getChildAt(i).findViewById(R.id.chat_item_receive_message_talk_first_img);
			if (row != null && row.isShown()) {
				talk = row;
			}
		}
		talk.performClick();
		for (int i = 0; i < 20 && (players.isEmpty() || !players.get(0).isPlaying()); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(received.message), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void aVaultRecordSentFromTheChatReachesTheServer() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		// A voice record kept in the vault, as the vault's recorder leaves it.
		File dir = new File(AppPaths.recordRootDir + AppState.getInstance().getUserId());
		dir.mkdirs();
		File wav = new File(dir, "memo.wav");
		Files.write(wav.toPath(), "RIFF....WAVEfmt memo for Bob".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(new RecordExporter(main, new File(dir, "memo.dat").getPath()).export(main, wav.getPath(), "Memo", 3, 0));

		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		int before = CoreServer.get().sentMessages.size();
		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		chat.findViewById(R.id.chat_tab_audio).performClick();
		Intent ask = shadowOf(chat).getNextStartedActivity();
		RecordSendActivity records = Robolectric.buildActivity(RecordSendActivity.class, ask).setup().get();
		AppStarter.settle();
		ListView list = (ListView) records.findViewById(R.id.record_send_lv);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.record_send_btn).performClick();
		shadowOf(chat).receiveResult(ask, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(chat).contains("Memo"));
		CoreServer.get().drain();
		AppStarter.settle();
		CoreServer.get().drain();
		AppStarter.settle();

		// The object holds the record's manifest, then its sound.
		JSONObject meta = sentMeta(before, 61);
		byte[] object = CoreServer.get().object(meta.getLong("fileObjectId"));
		assertTrue(meta.toString(), meta.getInt("thumbnailLength") > 0);
		assertTrue(object.length - meta.getInt("thumbnailLength") >= new File(dir, "memo.dat").length());

		// Bob asks to save it: his request shows in the chat as a card with Ignore and Allow.
		long sentId = 0;
		synchronized (CoreServer.get().sentMessages) {
			for (DtMessage m : CoreServer.get().sentMessages) {
				if (new String(m.pUTF8_Meta).contains("\"fileObjectId\":" + meta.getLong("fileObjectId"))) {
					sentId = m.msgId;
				}
			}
		}
		DtMessage saveAsk = new DtMessage();
		saveAsk.enumMsgType = ChatFileSync.TYPE_SAVE;
		saveAsk.msgSubType = ChatFileSync.SUB_SAVE_REQUEST;
		saveAsk.pUTF8_Meta = ("{\"ids\":[" + sentId + "],\"chat\":" + Jucore.myUserId + ",\"type\":61,\"fileObjectId\":"
				+ meta.getLong("fileObjectId") + "}").getBytes(StandardCharsets.UTF_8);
		saveAsk.msgMetaLen = saveAsk.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, saveAsk);
		CoreServer.get().drain();
		AppStarter.settle();
		View allow = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View b = chat.listView.getChildAt(i).findViewById(R.id.chat_item_receive_middle_message_bottom_agree_button);
			if (b != null && b.isShown()) {
				allow = b;
				assertTrue(chat.listView.getChildAt(i).findViewById(R.id.chat_item_receive_middle_message_bottom_ignore_button).isShown());
			}
		}
		assertNotNull(AppStarter.visibleTexts(chat).toString(), allow);
		// Allow sends Bob the agreed answer for the record he asked about.
		int asked = CoreServer.get().sentMessages.size();
		allow.performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		assertNotNull(command(asked, ChatFileSync.TYPE_SAVE, ChatFileSync.SUB_SAVE_AGREED, sentId));
		// The card now says so, with no buttons left.
		assertTrue(AppStarter.visibleTexts(chat).contains(chat.getString(R.string.chat_item_request_save_agree)));
		assertFalse(allow.isShown());
	}

	@Test
	public void aVaultRecordFromBobArrivesWithItsSoundAndOpens() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		DtMessage in = recordFromBob(chat, 0);
		ChatGroupMessage received = ChatGroupMessageTable.getMessageByMsgId(chat, in.msgId, AppState.getInstance().getUserId());
		assertArrayEquals(bobsSound, Files.readAllBytes(new File(received.subPath).toPath()));
		// Tapped in the chat, the record opens with its name.
		View row = recordRow(chat);
		// The row shows the record's title inside its bubble.
		TextView title = (TextView) row.findViewById(R.id.chat_item_receive_message_document_title);
		assertEquals("Memo", title.getText().toString());
		assertTrue(title.getGlobalVisibleRect(new Rect()));
		row.performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		android.app.Activity shown = Robolectric.buildActivity(ChatSyveViaInfoActivity.class, open).setup().get();
		assertFalse("the manifest is read", shown.isFinishing());
		assertTrue(AppStarter.visibleTexts(shown).toString(), AppStarter.visibleTexts(shown).toString().contains("Memo"));
		// Saved only with Bob's leave (lock 0): the one-button bar's Delete and Request, not the Delete and Save bar.
		assertTrue(shown.findViewById(R.id.chat_syvevia_info_del_btn).isShown());
		assertTrue(shown.findViewById(R.id.chat_syvevia_info_request_btn).isShown());
		assertFalse(shown.findViewById(R.id.chat_syvevia_info_save_btn).isShown());
		// Request asks Bob (a save command naming the record) and hides itself.
		int before = CoreServer.get().sentMessages.size();
		ClickGuard.reset();
		shown.findViewById(R.id.chat_syvevia_info_request_btn).performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		assertFalse(shown.findViewById(R.id.chat_syvevia_info_request_btn).isShown());
		DtMessage request = CoreServer.get().sentMessages.get(before);
		assertEquals(ChatFileSync.TYPE_SAVE, request.enumMsgType);
		assertEquals(ChatFileSync.SUB_SAVE_REQUEST, request.msgSubType);
		JSONObject asked = new JSONObject(new String(request.pUTF8_Meta, StandardCharsets.UTF_8).trim().replace("\u0000", ""));
		assertEquals(in.msgId, asked.getJSONArray("ids").getLong(0));
		// Bob's client agrees: the answer names the same record; the open screen shows Save.
		DtMessage agreed = new DtMessage();
		agreed.enumMsgType = ChatFileSync.TYPE_SAVE;
		agreed.msgSubType = ChatFileSync.SUB_SAVE_AGREED;
		agreed.pUTF8_Meta = asked.toString().getBytes(StandardCharsets.UTF_8);
		agreed.msgMetaLen = agreed.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, agreed);
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(shown.findViewById(R.id.chat_syvevia_info_save_btn).isShown());
		shown.finish();
		// The chat shows the agreed card, and the record's own row stays the record.
		chat.uiHandler.sendEmptyMessage(11);
		AppStarter.settle();
		List<String> texts = AppStarter.visibleTexts(chat);
		assertTrue(texts.toString(), texts.contains(chat.getString(R.string.Key_6688_accept_save_documents)));
		assertEquals("Memo", ((TextView) recordRow(chat).findViewById(R.id.chat_item_receive_message_document_title)).getText().toString());
		// The card opens the record's info screen, with Save.
		View card = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View c = chat.listView.getChildAt(i).findViewById(R.id.chat_item_receive_middle_message_layout);
			if (c != null && c.isShown()) {
				card = c;
			}
		}
		card.performClick();
		shown = Robolectric.buildActivity(ChatSyveViaInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertFalse("the card's record is found", shown.isFinishing());
		assertTrue(shown.findViewById(R.id.chat_syvevia_info_save_btn).isShown());
		saveIntoTheVault(shown);

		// Back on the main screen, the Chats tab shows the record by its name, not its file.
		shown.finish();
		List<String> rows = MessagingTest.chatsTabAfter(chat, main);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Bob", "Memo")));
		// The vault's Documents list it, and it plays from there.
		assertPlaysFromTheVaultsDocuments(main);
	}

	/** A record from Bob with no lock (3): its info screen offers Save at once; saved, it plays from the vault's Documents. */
	@Test
	public void aRecordFromBobWithNoLockIsSavedAndPlaysFromTheVault() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		recordFromBob(chat, 3);
		recordRow(chat).performClick();
		android.app.Activity shown = Robolectric.buildActivity(ChatSyveViaInfoActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		assertTrue(shown.findViewById(R.id.chat_syvevia_info_save_btn).isShown());
		saveIntoTheVault(shown);
		shown.finish();
		chat.finish();
		assertPlaysFromTheVaultsDocuments(main);
	}

	/** The sound of Bob's last record, as his vault keeps it (under the record's own key), and the record as recorded. */
	private static byte[] bobsSound;
	private static final byte[] BOBS_WAV = "RIFF....WAVEfmt memo from Bob".getBytes(StandardCharsets.ISO_8859_1);

	/** Bob's vault record "Memo" with this lock level, sent as his app sends it; the chat has it downloaded. */
	private static DtMessage recordFromBob(ChatListViewActivity chat, int lockLevel) throws Exception {
		byte[] bobsKey = PictureMessageTest.newKey();
		PictureMessageTest.sendKeyFromBob(bobsKey);
		// Bob's record, as his vault keeps it: the sound under its own key, the manifest that names it.
		File dir = new File(chat.getCacheDir(), "bob");
		dir.mkdirs();
		File wav = new File(dir, "memo.wav");
		Files.write(wav.toPath(), BOBS_WAV);
		assertTrue(new RecordExporter(chat, new File(dir, "memo.dat").getPath()).export(chat, wav.getPath(), "Memo", 3, 0));
		File manifest = new File(dir, "memo.plain");
		assertTrue(new LocalCrypto().decryptFileWithId(new File(dir, "memo.manifest").getPath(), manifest.getPath(),
				AppState.getInstance().getUserId()));
		bobsSound = Files.readAllBytes(new File(dir, "memo.dat").toPath());
		// His device uploads the manifest, then the sound, under his key, and sends the message.
		AesRsaCrypto crypto = new AesRsaCrypto();
		byte[] first = crypto.aesEncryptWithKey(Files.readAllBytes(manifest.toPath()), bobsKey);
		byte[] second = crypto.aesEncryptWithKey(bobsSound, bobsKey);
		byte[] object = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, object, first.length, second.length);
		DtMessage in = new DtMessage();
		in.enumMsgType = 61;
		in.msgSubType = lockLevel;
		in.pUTF8_Content = new byte[0];
		in.pUTF8_Meta = ("{\"type\":61,\"groupType\":0,\"lockLevel\":" + lockLevel + ",\"lockTime\":\"0\",\"fileInfo\":\"Memo.wav 29 B\",\"fileObjectId\":"
				+ CoreServer.get().upload(object) + ",\"thumbnailLength\":" + first.length + "}").getBytes();
		return deliverFromBob(chat, in);
	}

	/** The chat's last received record's bubble. */
	private static View recordRow(ChatListViewActivity chat) {
		View row = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View r = chat.listView.getChildAt(i).findViewById(R.id.chat_item_receive_message_layout);
			if (r != null && r.isShown() && r.findViewById(R.id.chat_item_receive_message_document_title).isShown()) {
				row = r;
			}
		}
		assertNotNull("a record's row", row);
		return row;
	}

	/** The info screen's Save picks the vault's folder, whose Save keeps the record there. */
	private static void saveIntoTheVault(android.app.Activity shown) throws InterruptedException {
		ClickGuard.reset();
		shown.findViewById(R.id.chat_syvevia_info_save_btn).performClick();
		android.app.Activity folder = Robolectric.buildActivity(SyveViaFolderActivity.class,
				shadowOf(shown).getNextStartedActivity()).setup().get();
		File vault = new File(AppPaths.userRootPath + AppState.getInstance().getUserId());
		int kept = FileUtils.countFiles(vault, ".manifest");
		ClickGuard.reset();
		folder.findViewById(R.id.private_docfolder_opt_btn).performClick();
		for (int i = 0; i < 20 && FileUtils.countFiles(vault, ".manifest") == kept; i++) {
			Thread.sleep(100);
			AppStarter.settle();
		}
		assertEquals(kept + 1, FileUtils.countFiles(vault, ".manifest"));
	}

	/** The vault's Documents (or its My Documents) list Bob's record, whose Open plays what he recorded. */
	private static void assertPlaysFromTheVaultsDocuments(MainActivity main) throws Exception {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		AppStarter.settle();
		PrivateDocumentActivity docs = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(R.id.tv_safebox_document).performClick();
				AppStarter.settle();
				docs = VaultTest.next(main);
			}
		}
		ListView list = (ListView) docs.findViewById(R.id.document_listview);
		int at = recordAt(list);
		if (at < 0) {
			VaultTest.clickItem(list, VaultTest.position(list, "My Documents"));
			at = recordAt(list);
		}
		assertTrue(MessagingTest.texts(list).toString(), at >= 0);
		VaultTest.clickItem(list, at);
		SyveViaPropertyActivity property = VaultTest.next(docs);
		VaultTest.click(property, R.id.doc_property_open_btn);
		Intent player = shadowOf(property).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertTrue(player.getType(), player.getType().startsWith("audio/"));
		// Left open: closing a provider's stream on this JVM needs java.io opened to Robolectric.
		InputStream sound = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(player.getData());
		assertArrayEquals(BOBS_WAV, sound.readAllBytes());
	}

	/** The row of the list that names the record, or -1. */
	private static int recordAt(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			for (String text : VaultTest.texts(list.getAdapter().getView(i, null, list))) {
				if (text.startsWith("Memo")) {
					return i;
				}
			}
		}
		return -1;
	}

	/** A vault note from Bob (lock 0) arrives, opens in the note viewer with its text and Request, and once allowed is saved. */
	@Test
	public void aNoteFromBobArrivesOpensWithItsTextAndIsSavedWithHisLeave() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		DtMessage in = noteFromBob(chat, "Lunch at one", 0);
		// Downloaded, its row shows its title and opens the note viewer with its text.
		View row = shownNoteRow(chat);
		assertEquals("Lunch at one", ((TextView) row.findViewById(R.id.chat_item_receive_message_note_content)).getText().toString());
		row.findViewById(R.id.chat_item_receive_message_layout).performClick();
		DisplayNoteContentActivity viewer = Robolectric.buildActivity(DisplayNoteContentActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		AppStarter.settle();
		assertEquals("Lunch at one", ((TextView) viewer.findViewById(R.id.display_text_content_edit_text)).getText().toString());
		// Saved only with Bob's leave: the one-button bar's Request; Request asks Bob and hides itself.
		Button request = (Button) viewer.findViewById(R.id.request_btn);
		assertTrue(request.isShown());
		assertEquals(viewer.getString(R.string.applysave), request.getText().toString());
		assertFalse(viewer.findViewById(R.id.save_btn).isShown());
		int before = CoreServer.get().sentMessages.size();
		ClickGuard.reset();
		request.performClick();
		CoreServer.get().drain();
		AppStarter.settle();
		assertFalse(request.isShown());
		DtMessage asked = CoreServer.get().sentMessages.get(before);
		assertEquals(ChatFileSync.SUB_SAVE_REQUEST, asked.msgSubType);
		JSONObject ids = new JSONObject(new String(asked.pUTF8_Meta, StandardCharsets.UTF_8).trim().replace("\u0000", ""));
		assertEquals(in.msgId, ids.getJSONArray("ids").getLong(0));
		// Bob agrees: the viewer's button becomes Save, which keeps the note in the vault.
		DtMessage agreed = new DtMessage();
		agreed.enumMsgType = ChatFileSync.TYPE_SAVE;
		agreed.msgSubType = ChatFileSync.SUB_SAVE_AGREED;
		agreed.pUTF8_Meta = ids.toString().getBytes(StandardCharsets.UTF_8);
		agreed.msgMetaLen = agreed.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, agreed);
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(request.isShown());
		assertEquals(viewer.getString(R.string.save), request.getText().toString());
		int kept = ItemAccessHelper.getNotes(viewer).size();
		ClickGuard.reset();
		request.performClick();
		AppStarter.settle();
		assertEquals(kept + 1, ItemAccessHelper.getNotes(viewer).size());
	}

	/** A note from Bob read once (lock 2), once closed, answers its chat with result 12. */
	@Test
	public void aNoteReadOnceAnswersItsChatWhenClosed() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		noteFromBob(chat, "Gone once read", 2);
		shownNoteRow(chat).findViewById(R.id.chat_item_receive_message_layout).performClick();
		DisplayNoteContentActivity viewer = Robolectric.buildActivity(DisplayNoteContentActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		AppStarter.settle();
		// The phone's Back finishes the screen (Robolectric's own Back skips the screen's finish).
		viewer.finish();
		assertEquals(12, shadowOf(viewer).getResultCode());
	}

	/** Bob's device sends the message; the chat takes it in and draws its rows again. */
	static DtMessage deliverFromBob(ChatListViewActivity chat, DtMessage in) {
		in.msgMetaLen = in.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, in);
		for (int i = 0; i < 5; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
		chat.uiHandler.sendEmptyMessage(11);
		AppStarter.settle();
		return in;
	}

	/** Bob's device uploads the note's text under his key and sends the message with its title. */
	private static DtMessage noteFromBob(ChatListViewActivity chat, String text, int lockLevel) throws Exception {
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		byte[] bobsKey = PictureMessageTest.newKey();
		PictureMessageTest.sendKeyFromBob(bobsKey);
		byte[] object = new AesRsaCrypto().aesEncryptWithKey(text.getBytes(StandardCharsets.UTF_8), bobsKey);
		DtMessage in = new DtMessage();
		in.enumMsgType = 60;
		in.msgSubType = 1;
		in.pUTF8_Content = new byte[0];
		in.pUTF8_Meta = ("{\"type\":60,\"groupType\":0,\"lockLevel\":" + lockLevel + ",\"lockTime\":\"0\",\"subPath\":\"" + text + "\",\"fileObjectId\":"
				+ CoreServer.get().upload(object) + ",\"thumbnailLength\":0}").getBytes();
		return deliverFromBob(chat, in);
	}

	private static View shownNoteRow(ChatListViewActivity chat) {
		View row = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View r = chat.listView.getChildAt(i).findViewById(R.id.chat_item_receive_message_note_layout);
			if (r != null && r.isShown()) {
				row = chat.listView.getChildAt(i);
			}
		}
		return row;
	}

	@Test
	public void aVideoFromTheGalleryReachesTheServerWithItsLength() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		File clip = new File(main.getExternalFilesDir(null), "beach.mp4");
		Files.write(clip.toPath(), "....ftypmp42 beach clip".getBytes(StandardCharsets.ISO_8859_1));
		JSONObject meta = sendGalleryVideo(chat, clip, 7);

		// The object holds the video's picture, then its clip.
		assertEquals(7, meta.getInt("duration"));
		byte[] object = CoreServer.get().object(meta.getLong("fileObjectId"));
		assertTrue(meta.toString(), meta.getInt("thumbnailLength") > 0);
		assertTrue(object.length - meta.getInt("thumbnailLength") >= clip.length());
	}

	/** A clip of 64 KiB, one whole block of the file cipher, goes out whole. */
	@Test
	public void aVideoOf64KiBReachesTheServerWhole() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		File clip = new File(main.getExternalFilesDir(null), "dive.mp4");
		Files.write(clip.toPath(), new byte[0x10000]);
		JSONObject meta = sendGalleryVideo(chat, clip, 2);

		byte[] object = CoreServer.get().object(meta.getLong("fileObjectId"));
		assertTrue(object.length - meta.getInt("thumbnailLength") >= clip.length());
	}

	/**
	 * Sends a clip of the phone's gallery, with its frame and length as the device reads them, from
	 * the chat's Clip panel; returns its message's metadata.
	 */
	private static JSONObject sendGalleryVideo(ChatListViewActivity chat, File clip, int seconds) throws Exception {
		int before = CoreServer.get().sentMessages.size();
		// (the thumbnail is the frame half way through, in microseconds)
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), seconds * 500000L, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
		// Clip, Video, then "choose a video" in the list that opens.
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		chat.findViewById(R.id.chat_tab_video).performClick();
		Intent ask = shadowOf(chat).getNextStartedActivity();
		AddVideoActivity choices = Robolectric.buildActivity(AddVideoActivity.class, ask).setup().get();
		ListView items = ((ListDialog) ShadowDialog.getLatestDialog()).listView;
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		shadowOf(chat).receiveResult(ask, shadowOf(choices).getResultCode(), shadowOf(choices).getResultIntent());
		// The gallery's pick, as the video grid returns it to the chat.
		ask = shadowOf(chat).getNextStartedActivity();
		assertEquals(VideosActivity.class.getName(), ask.getComponent().getClassName());
		VisibleAlbumData picked = new VisibleAlbumData();
		picked.filePath = clip.getPath();
		picked.duration = seconds;
		ArrayList<VisibleAlbumData> datas = new ArrayList<VisibleAlbumData>();
		datas.add(picked);
		shadowOf(chat).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("datas", datas));
		for (int i = 0; i < 3; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}
		return sentMeta(before, 5);
	}

	@Test
	public void aTimedTextReadByBobIsRecalledWhenItsTimeEnds() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		MessagingTest.lockAndSend(chat, R.id.pop_lock_copy_relativelayout, R.id.pop_lock_time_5mins);
		long msgId = MessagingTest.lastTextSent().msgId;
		// Bob's app tells that he read the locked text.
		DtMessage read = new DtMessage();
		read.enumMsgType = 20;
		read.msgSubType = 4;
		read.pUTF8_Meta = ("{\"ids\":[" + msgId + "],\"chat\":" + Jucore.myUserId + "}").getBytes();
		read.msgMetaLen = read.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, read);
		CoreServer.get().drain();
		AppStarter.settle();
		chat.uiHandler.sendEmptyMessage(11);
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(chat).toString(), AppStarter.visibleTexts(chat).contains(chat.getString(R.string.Key_6056_delete_in_min, 5)));

		int before = CoreServer.get().sentMessages.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		CoreServer.get().drain();
		assertNotNull("the text is recalled from Bob", command(before, 21, 2, msgId));
	}

	@Test
	public void aTimedTextFromBobIsRemovedWhenItsTimeEnds() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		DtMessage text = new DtMessage();
		text.enumMsgType = 1;
		text.msgSubType = 1;
		text.pUTF8_Content = "Gone in five".getBytes();
		text.msgContentLen = text.pUTF8_Content.length;
		text.pUTF8_Meta = ("{\"type\":0,\"groupType\":0,\"groupId\":" + Jucore.myUserId + ",\"ownerId\":"
				+ MessagingTest.friendId + ",\"lockLevel\":1,\"lockTime\":\"5\"}").getBytes();
		text.msgMetaLen = text.pUTF8_Meta.length;
		CoreServer.get().sendMessageFrom(MessagingTest.friendId, Jucore.myUserId, text);
		CoreServer.get().drain();
		AppStarter.settle();
		assertTrue(AppStarter.visibleTexts(chat).contains("Gone in five"));
		// Read on screen: Bob hears so, and the five minutes start.
		CoreServer.get().drain();
		assertNotNull(command(0, 20, 4, text.msgId));

		int before = CoreServer.get().sentMessages.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		CoreServer.get().drain();
		AppStarter.settle();
		assertFalse(AppStarter.visibleTexts(chat).contains("Gone in five"));
		assertNull(ChatGroupMessageTable.getMessageByMsgId(chat, text.msgId, AppState.getInstance().getUserId()));
		assertNotNull("Bob hears it is deleted", command(before, 21, 1, text.msgId));
	}

	/** The meta of the last chat message of this type (its meta's "type") the device sent since index from. */
	private static JSONObject sentMeta(int from, int type) throws Exception {
		JSONObject found = null;
		List<DtMessage> sent = CoreServer.get().sentMessages;
		synchronized (sent) {
			for (DtMessage m : sent.subList(from, sent.size())) {
				String text = m.pUTF8_Meta == null ? "" : new String(m.pUTF8_Meta);
				if (text.startsWith("{") && new JSONObject(text).optInt("type", -1) == type) {
					found = new JSONObject(text);
				}
			}
		}
		assertNotNull("a message of type " + type + " went to Bob", found);
		return found;
	}

	/** The command of this type and subtype about the message that the device sent since index from. */
	private static DtMessage command(int from, int type, int subType, long msgId) {
		List<DtMessage> sent = CoreServer.get().sentMessages;
		synchronized (sent) {
			for (DtMessage m : sent.subList(from, sent.size())) {
				if (m.enumMsgType == type && m.msgSubType == subType && new String(m.pUTF8_Meta).contains("[" + msgId + "]")) {
					return m;
				}
			}
		}
		return null;
	}
	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
