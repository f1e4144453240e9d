package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ws.cysano.im.FriendsTest.rowTexts;

import android.widget.AdapterView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppState;
import app.group.session.AutoInviteSender;
import ws.cysano.im.JucoreAdp.stub.CoreServer;
import ws.cysano.im.ui.MainActivity;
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
}
