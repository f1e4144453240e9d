package ws.cysano.im.JucoreAdp.TestStub;

import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.stub.CoreServer;

/**
 * The core's test hooks: makes the server act as another user.
 */
public class TestServiceApi {
	/** A text message from the user fromUserId reaches this device. */
	public static void testOnMsgIn(long fromUserId) {
		CoreServer.get().sendTextFrom(fromUserId, Jucore.getInstance().myUserId, "test message");
	}
}
