package ws.cysano.im.ui.others.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.treeview.tips.IssueTextResolver;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The kinds of problem a user can report (IssueTextResolver's texts 0..14). With
 * "issue_only_get_issueId" the chosen kind goes back as "feedback_issue_id"; otherwise the help
 * for it opens (FeedBackHelpActivity), from where the user may go on to send feedback.
 */
public class IssueTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int ISSUE_COUNT = 15;

	public boolean onlyGetIssueId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.issue_type);
		onlyGetIssueId = getIntent().getBooleanExtra("issue_only_get_issueId", false);
		IssueTextResolver resolver = new IssueTextResolver();
		String[] issues = new String[ISSUE_COUNT];
		for (int i = 0; i < ISSUE_COUNT; i++) {
			issues[i] = resolver.getIssueText(this, i);
		}
		ListView list = (ListView) findViewById(R.id.issue_type_listview);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, issues));
		list.setOnItemClickListener(this);
	}

	/** The top bar's Back. */
	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onlyGetIssueId) {
			Intent result = new Intent();
			result.putExtra("feedback_issue_id", position);
			setResult(RESULT_OK, result);
			finish();
		} else {
			Intent intent = new Intent(this, FeedBackHelpActivity.class);
			intent.putExtra("feedback_issue_id", position);
			startActivity(intent);
		}
	}
}
