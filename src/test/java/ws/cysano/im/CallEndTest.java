package ws.cysano.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.call.CallRecord;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.MainActivity;
import ws.cysano.im.ui.call.ReceiveCallActivity;
import ws.cysano.sentry.R;

/** The other side ends a call under way. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallsTest.RawResourceFd.class)
public class CallEndTest {

	@Before
	public void freshDevice() {
		new CallsTest().freshDevice();
	}

	/** A friend hangs up a call the user answered: the screen says "Call ended" and the talk time is logged. */
	@Test
	public void friendHangsUpAnAnsweredCall() throws Exception {
		MainActivity main = (MainActivity) SignUpTest.signUp("Alice", "secret123");
		AppStarter.startServices();
		Friend fred = CallsTest.befriend("Fred Friend");
		ReceiveCallActivity call = CallsTest.ring(fred);
		CallsTest.tap(call, R.id.boottom_answer_relativelayout);
		String talked = CallsTest.talk(call);
		CallsTest.friendSignals(fred, "CallInvite_Type_Endcall");
		CallsTest.answers();
		assertTrue(AppStarter.visibleTexts(call).contains(call.getString(R.string.Call_Ended)));
		CallsTest.waitFor(call::isFinishing);
		assertTrue(call.isFinishing());
		CallRecord logged = CallsTest.history(main).get(0);
		assertEquals(fred.kID, logged.friendId);
		assertEquals("00:" + talked, logged.status);
	}
}
