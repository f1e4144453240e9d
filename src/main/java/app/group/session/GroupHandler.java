/*
 * Routes messages posted by MyClientInstCallback to its GroupCreator: for 12 it stores members,
 * notifies the listener and restores the client's earlier callback; for 16 it reports completion;
 * other values are ignored.
 */
package app.group.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GroupHandler extends Handler {
	public final GroupCreator parent;

	public GroupHandler(GroupCreator groupCreator) {
		parent = groupCreator;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 12: // group was created on the server
			Bundle data = msg.getData();
			long circleId = data.getLong("groupUserID");
			parent.forwardAddFriends(circleId);
			parent.getListener().onUserAdded(circleId);
			parent.getListener().onNameSet(parent.getGroupName());
			parent.getJucore().registInstCallback(parent.getInstCallback());
			break;
		case 16: // creation finished
			parent.getListener().onDone();
			break;
		}
	}

}
