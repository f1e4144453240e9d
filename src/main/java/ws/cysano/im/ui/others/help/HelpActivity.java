package ws.cysano.im.ui.others.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The help menu of the More tab: tips, feedback (by kind of problem) and the privacy policy.
 */
public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		String[] entries = {getString(R.string.tips), getString(R.string.Key_6124_feedback),
				getString(R.string.gdpr_dialog_privacy_policy)};
		ListView list = (ListView) findViewById(R.id.help_listview);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(this, TipsTricksActivity.class);
			break;
		case 1:
			intent.setClass(this, IssueTypeActivity.class);
			intent.putExtra("issue_only_get_issueId", false);
			break;
		default:
			intent.setClass(this, GdprPrivacyPolicyActivity.class);
			break;
		}
		startActivity(intent);
	}
}
