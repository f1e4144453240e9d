/*
 * Builds the invite link from the activity's share circle id and posts it to the activity's
 * handler as message 0, with the link under the key deviceID. The handler processes the message on
 * its own thread, so run itself may execute on a worker thread.
 */
package app.contacts.handler;

import android.os.Bundle;
import android.os.Message;

import ws.cysano.im.ui.contacts.SelectPhoneActivity;

public class DeviceIdFetchTask implements Runnable{
	public final SelectPhoneActivity activity;

	public DeviceIdFetchTask(SelectPhoneActivity _act) {
		this.activity=_act;
	}

	@Override
	public void run() {
		String deviceID = SelectPhoneActivity.buildInviteLink(SelectPhoneActivity.getShareCircleId(activity),activity);
		Message msg = activity.handler.obtainMessage();
		msg.what = 0;
		Bundle data = new Bundle();
		data.putString("deviceID", deviceID);
		msg.setData(data);
		activity.handler.sendMessage(msg);
	}

}
