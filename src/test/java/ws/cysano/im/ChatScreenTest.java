package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import app.ui.dialog2.CustomDialog;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.note.DisplayNoteContentActivity;
import ws.cysano.im.ui.note.NewNoteActivity;
import ws.cysano.im.ui.note.NoteActivity;
import ws.cysano.im.ui.vault.SafeboxFragment;
import ws.cysano.im.ui.chat.nativechat.ChatListViewActivity;
import ws.cysano.sentry.R;

/** A friend's chat screen: its title, and the clip button's attachment panel; a circle's chat's title. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

	@Before
	public void freshDevice() {
		MessagingTest.freshChatDevice();
	}

	@Test
	public void anOpenedChatIsTitledWithTheFriendsName() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_friend_name)).getText().toString());
	}

	@Test
	public void aCirclesChatIsTitledWithTheCirclesName() {
		MainActivity main = MessagingTest.signedInWithFriend();
		shadowOf((GridView) main.findViewById(R.id.main_gridview)).performItemClick(2);
		AppStarter.settle();
		Activity details = CirclesTest.makeCircle(main, "Hikers", "Bob");
		details.findViewById(R.id.group_detail_chat_button).performClick();
		ChatListViewActivity chat = Robolectric.buildActivity(ChatListViewActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		MessagingTest.core.onBind(chat.serviceIntent);
		AppStarter.settle();
		assertEquals("Hikers", ((TextView) chat.findViewById(R.id.chat_friend_name)).getText().toString());
	}

	@Test
	public void theClipButtonOpensAndClosesTheAttachmentPanel() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		assertFalse(chat.findViewById(R.id.chat_tab_image).isShown());

		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		assertTrue(chat.findViewById(R.id.chat_tab_image).isShown());
		assertTrue(chat.findViewById(R.id.chat_tab_video).isShown());

		// A finger on Attach (nothing of the panel lies over it) closes the panel.
		tap(chat, chat.findViewById(R.id.chat_clip));
		AppStarter.settle();
		assertFalse(chat.findViewById(R.id.chat_tab_image).isShown());
	}

	/** Once the Attach panel was opened and closed, a finger on Send still sends the typed text. */
	@Test
	public void aFingerOnSendSendsTheTextAfterTheAttachPanelWasOpenedAndClosed() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		tap(chat, chat.findViewById(R.id.chat_clip));
		AppStarter.settle();
		assertTrue(chat.findViewById(R.id.chat_tab_image).isShown());
		tap(chat, chat.findViewById(R.id.chat_clip));
		AppStarter.settle();
		assertFalse(chat.findViewById(R.id.chat_tab_image).isShown());

		EditText input = (EditText) chat.findViewById(R.id.chat_message);
		input.setText("After the panel");
		AppStarter.settle();
		tap(chat, chat.findViewById(R.id.chat_send));
		CoreServer.get().drain();
		AppStarter.settle();
		assertEquals("After the panel", new String(MessagingTest.lastTextSent().pUTF8_Content));
		assertEquals("", input.getText().toString());

		// Attach opens its panel again under a finger.
		tap(chat, chat.findViewById(R.id.chat_clip));
		AppStarter.settle();
		assertTrue(chat.findViewById(R.id.chat_tab_image).isShown());
	}

	/** After Stickers and Cancel on its dialog closed the Attach panel, the first finger on Attach opens it. */
	@Test
	public void aFingerOnAttachOpensThePanelAfterAChoiceInIt() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		tap(chat, chat.findViewById(R.id.chat_clip));
		AppStarter.settle();
		tap(chat, chat.findViewById(R.id.chat_tab_sticker));
		AppStarter.settle();
		assertFalse(chat.findViewById(R.id.chat_tab_image).isShown());
		((CustomDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
		AppStarter.settle();

		tap(chat, chat.findViewById(R.id.chat_clip));
		AppStarter.settle();
		assertTrue(chat.findViewById(R.id.chat_tab_image).isShown());
	}

	/** A touch, down and up, at the middle of the view, as the window receives it. */
	static void tap(Activity on, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = on.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A vault note sent from the clip panel's Notes opens in the note viewer with its bar's buttons only. */
	@Test
	public void aSentNoteOpensWithOnlyTheButtonsOfItsBar() {
		MainActivity main = MessagingTest.signedInWithFriend();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SafeboxFragment) {
				f.getView().findViewById(R.id.tv_safebox_note).performClick();
				AppStarter.settle();
			}
		}
		NoteActivity notes = VaultTest.next(main);
		VaultTest.click(notes, R.id.top_right_btn);
		NewNoteActivity editor = VaultTest.next(notes);
		VaultTest.type(editor, R.id.new_note_edit_text, "Meet at noon");
		VaultTest.click(editor, R.id.top_right_btn);

		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		chat.findViewById(R.id.chat_clip).performClick();
		AppStarter.settle();
		chat.findViewById(R.id.chat_tab_note).performClick();
		AppStarter.settle();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		NoteActivity picker = VaultTest.start(pick);
		VaultTest.clickItem((ListView) picker.findViewById(R.id.note_listView), 0);
		shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppStarter.settle();
		chat.uiHandler.sendEmptyMessage(11);
		AppStarter.settle();

		View row = null;
		for (int i = 0; i < chat.listView.getChildCount(); i++) {
			View r = chat.listView.getChildAt(i).findViewById(R.id.chat_item_send_message_note_layout);
			if (r != null && r.isShown()) {
				row = chat.listView.getChildAt(i).findViewById(R.id.chat_item_send_message_layout);
			}
		}
		row.performClick();
		Activity viewer = VaultTest.next(chat);
		assertTrue(viewer instanceof DisplayNoteContentActivity);
		// Sent: the three-button bar (Forward, Delete, Save) and Back; not the received note's bar.
		assertTrue(viewer.findViewById(R.id.display_text_content_back_button).isShown());
		assertTrue(viewer.findViewById(R.id.transfer_btn).isShown());
		assertTrue(viewer.findViewById(R.id.send_delete_btn).isShown());
		assertTrue(viewer.findViewById(R.id.save_btn).isShown());
		assertFalse(viewer.findViewById(R.id.request_btn).isShown());
		assertFalse(viewer.findViewById(R.id.receive_delete_btn).isShown());
	}

	/** A finger on the top bar's Back leaves the chat. */
	@Test
	public void aFingerOnBackLeavesTheChat() {
		MainActivity main = MessagingTest.signedInWithFriend();
		ChatListViewActivity chat = MessagingTest.openChat(main, MessagingTest.friendId);
		tap(chat, chat.findViewById(R.id.chat_top_left_btn));
		AppStarter.settle();
		assertTrue(chat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
	}
}
