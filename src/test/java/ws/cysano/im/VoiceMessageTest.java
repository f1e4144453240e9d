package ws.cysano.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.crypto.AesRsaCrypto;
import ws.cysano.im.JucoreAdp.Types.DataStructs.DtMessage;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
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

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
