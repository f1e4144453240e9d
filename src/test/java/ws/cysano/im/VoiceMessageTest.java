package ws.cysano.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.client.main.core.record.RecordExporter;
import app.core.AppState;
import app.crypto.AesRsaCrypto;
import app.model.net.AppPaths;
import app.telvivex.db.ChatGroupMessageTable;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.model.albums.VisibleAlbumData;
import ws.cysano.im.model.messages.ChatGroupMessage;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.albums.VideosActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.im.ui.record.RecordSendActivity;
import ws.cysano.sentry.R;

/** Voice messages in a friend's chat: held to talk, sent, received and played. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

	@Before
	public void freshDevice() {
		SignUpTest.freshStart();
		CMCoreService.binderClients.clear();
		AesRsaCrypto.friendKeyStore.clear();
	}

	@Test
	public void aVoiceHeldForTwoAndAHalfSecondsReachesTheServer() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		int before = CoreServer.get().sentMessages.size();
		// Held down for two and a half seconds, then let go.
		View talk = chat.findViewById(R.id.chat_talk_background);
		touch(talk, MotionEvent.ACTION_DOWN);
		Thread.sleep(2500);
		CoreServer.get().drain();
		AppStarter.settle();
		touch(talk, MotionEvent.ACTION_UP);
		CoreServer.get().drain();
		AppStarter.settle();

		DtMessage voice = null;
		List<DtMessage> sent = CoreServer.get().sentMessages;
		synchronized (sent) {
			for (DtMessage m : sent.subList(before, sent.size())) {
				if (m.enumMsgType == 18) {
					voice = m;
				}
			}
		}
		assertNotNull("the voice message went out", voice);
		JSONObject meta = new JSONObject(new String(voice.pUTF8_Meta));
		assertTrue(meta.toString(), meta.getInt("duration") >= 2500);
		// the server holds the recorded sound: 16 bytes a millisecond
		assertTrue(CoreServer.get().object(meta.getLong("fileObjectId")).length >= 2500 * 16);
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

		DtMessage sent = null;
		List<DtMessage> all = CoreServer.get().sentMessages;
		synchronized (all) {
			for (DtMessage m : all.subList(before, all.size())) {
				if (m.pUTF8_Meta != null && new String(m.pUTF8_Meta).contains("\"type\":61")) {
					sent = m;
				}
			}
		}
		assertNotNull("the record went to Bob", sent);
		JSONObject meta = new JSONObject(new String(sent.pUTF8_Meta));
		assertTrue(CoreServer.get().object(meta.getLong("fileObjectId")).length > 0);
	}

	@Test
	public void aVideoFromTheGalleryReachesTheServerWithItsLength() throws Exception {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		int before = CoreServer.get().sentMessages.size();
		// A clip of the phone's gallery, with its frame and length as the device reads them.
		File clip = new File(main.getExternalFilesDir(null), "beach.mp4");
		Files.write(clip.toPath(), "....ftypmp42 beach clip".getBytes(StandardCharsets.ISO_8859_1));
		// (the thumbnail is the frame half way through, in microseconds)
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 3500000L, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
		// The gallery's pick, as the video grid returns it to the chat (request 7).
		VisibleAlbumData picked = new VisibleAlbumData();
		picked.filePath = clip.getPath();
		picked.duration = 7;
		ArrayList<VisibleAlbumData> datas = new ArrayList<VisibleAlbumData>();
		datas.add(picked);
		Intent result = new Intent().putParcelableArrayListExtra("datas", datas);
		Intent ask = new Intent(chat, VideosActivity.class);
		chat.startActivityForResult(ask, 7);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), android.app.Activity.RESULT_OK, result);
		for (int i = 0; i < 3; i++) {
			CoreServer.get().drain();
			AppStarter.settle();
		}

		DtMessage sent = null;
		List<DtMessage> all = CoreServer.get().sentMessages;
		synchronized (all) {
			for (DtMessage m : all.subList(before, all.size())) {
				if (m.pUTF8_Meta != null && new String(m.pUTF8_Meta).contains("\"type\":5,")) {
					sent = m;
				}
			}
		}
		assertNotNull("the video went to Bob", sent);
		JSONObject meta = new JSONObject(new String(sent.pUTF8_Meta));
		assertEquals(7, meta.getInt("duration"));
		assertTrue(CoreServer.get().object(meta.getLong("fileObjectId")).length > 0);
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
