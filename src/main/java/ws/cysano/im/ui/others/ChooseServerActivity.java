/*
 * Shows the current server and a checkbox list of server addresses chosen by the build type that
 * the client instance reports. Build types 2 and 3 use primaryServers, 1 uses secondaryServers,
 * and any other value sets no adapter. ServerListAdapter builds the rows, tags each checkbox with
 * its address and shares one ServerCheckedChangeListener across all rows, while checkedServers
 * decides which rows keep their check when views are reused.
 */
package ws.cysano.im.ui.others;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import app.lock.listeners.ServerCheckedChangeListener;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChooseServerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from the Jucore singleton in onCreate, before setupServerList reads the build type
	 * from it.
	 */
	public IClientInstance clientInstance;

	/* UI定义 */
	public Button backButton;
	public ListView serverListView;
	public TextView currentServerText;

	public String[] primaryServers = { "203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4",
			"203.0.113.5", "203.0.113.6", "203.0.113.7", "203.0.113.8" };
	public String[] secondaryServers = { "203.0.113.9", "203.0.113.10", "203.0.113.11", "203.0.113.12" };

	public int buildType;

	/**
	 * Caches a row's child views in the row's tag so reused rows skip the findViewById lookups.
	 */
	class ServerViewHolder {
		public RelativeLayout itemLayout;
		public TextView nameText;
		public CheckBox checkBox;

		public ServerViewHolder() {}
	}

	public ServerListAdapter serverAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_server);

		clientInstance = Jucore.getInstance().getClientInstance();
		initViews();
		setupServerList();
	}

	public final void setupServerList() {
		String curServer = Jucore.getInstance().curServer;
		// 判断此版本是否可以切换服务器
		currentServerText.setText(curServer);
		buildType = clientInstance.GetBuildType();

		// finish() only schedules the close and does not return from this method, so the checks
		// below still run; for 0 neither branch matches and no adapter is set.
		if (buildType == 0) {
			finish();
		}

		if (2 == buildType || 3 == buildType) {
			serverAdapter = new ServerListAdapter(this, primaryServers);
			serverListView.setAdapter(serverAdapter);
		} else if (1 == buildType) {
			serverAdapter = new ServerListAdapter(this, secondaryServers);
			serverListView.setAdapter(serverAdapter);
		}

	}

	public final void initViews() {
		backButton = (Button) findViewById(R.id.choose_server_top_back_button);
		backButton.setOnClickListener(this);
		currentServerText = (TextView) findViewById(R.id.current_server_textview);
		serverListView = (ListView) findViewById(R.id.connected_server_list_listview);
	}

	public class ServerListAdapter extends BaseAdapter {
		/** The screen the list belongs to (ServerCheckedChangeListener reconnects through it). */
		public final ChooseServerActivity activity = ChooseServerActivity.this;
		public LayoutInflater inflater;
		public String[] servers;
		/**
		 * Starts empty; getView keeps a row checked only when that row's address is in this set.
		 */
		public Set<String> checkedServers;
		/**
		 * One listener serves every row and can tell the rows apart by the address stored as each
		 * checkbox's tag.
		 */
		public CompoundButton.OnCheckedChangeListener checkedListener = new ServerCheckedChangeListener(this);

		public ServerListAdapter(Context context, String[] servers) {
			super();
			inflater = LayoutInflater.from(context);
			this.servers = servers;
			checkedServers = new HashSet<String>();
		}

		@Override
		public int getCount() {
			return servers.length;
		}

		@Override
		public Object getItem(int position) {
			return servers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServerViewHolder holder = null;
			if (convertView == null) {
				holder = new ServerViewHolder();
				convertView = inflater.inflate(R.layout.choose_server_item, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.choose_server_item_relativelayout);
				holder.nameText = (TextView) convertView.findViewById(R.id.choose_server_item_textview);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.choose_server_item_checkbox);
				holder.checkBox.setOnCheckedChangeListener(checkedListener);
				convertView.setTag(holder);
			} else {
				holder = (ServerViewHolder) convertView.getTag();
			}
			String server = servers[position];
			// A reused view keeps the old row's checkbox state. A check survives, and is locked,
			// only if the box is checked and the address is in checkedServers; otherwise it is
			// reset to unchecked and enabled.
			if (holder.checkBox.isChecked() && checkedServers.contains(server)) {
				holder.checkBox.setEnabled(false);
			} else {
				holder.checkBox.setChecked(false);
				holder.checkBox.setEnabled(true);
			}
			holder.nameText.setText(server);
			// The address is the tag, so the shared listener knows which server was toggled.
			holder.checkBox.setTag(server);

			// 设置listview间隔颜色交替
			if (position % 2 == 0) {
				holder.itemLayout.setBackgroundResource(R.drawable.bg_list_white);
			} else {
				holder.itemLayout.setBackgroundResource(R.drawable.bg_list_grey);
			}

			return convertView;

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.choose_server_top_back_button: {
			this.finish();
		}
			break;
		}
	}
}
