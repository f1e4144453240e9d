/*
 * Keeps a single server chosen in the server list. Checking an item makes it the only checked
 * server, shows its name and reconnects the client to it. Every change, including an uncheck,
 * refreshes the list.
 */
package app.lock.listeners;

import android.widget.CompoundButton;

import app.util.Logger;
import ws.cysano.im.ui.others.ChooseServerActivity;

public class ServerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	public final ChooseServerActivity.ServerListAdapter owner;

	public ServerCheckedChangeListener(ChooseServerActivity.ServerListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The server name is stored as the button's tag.
		String tag = (String) buttonView.getTag();
        if (isChecked) {
            owner.checkedServers.clear();
            owner.checkedServers.add(tag);

            Logger.info("Choose server name", tag);
            owner.activity.currentServerText.setText(tag);

            // Disconnecting first means the client switches to the newly chosen server on port
            // 443.
            owner.activity.clientInstance.Disconnect();
            owner.activity.clientInstance.Connect(tag, 443);
        }

        owner.activity.serverAdapter.notifyDataSetChanged();
	}

}
