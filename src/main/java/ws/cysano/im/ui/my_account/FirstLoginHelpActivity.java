/*
 * Builds a collapsible list of question and answer pairs and shows it in a ListView. onCreate
 * inflates the layout, then runs findViews, loadItems and setupAdapter in that order. The order
 * matters because the adapter is built from the questions and items lists and attached to the list
 * view found first. Each entry's string variant depends on SessionState.isRewriteMode() and the
 * ReActive intent extra. A last pair is added only when neither package check in AppInstalledUtil
 * is true. Clicks either open IssueTypeActivity for feedback or close the screen.
 */
package ws.cysano.im.ui.my_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import app.core.session.SessionState;
import app.treeview.tips.ExpandableItemClickListener;
import app.treeview.tips.TreeItem;
import app.treeview.adapter.TreeViewAdapter;
import app.util.AppInstalledUtil;
import app.util.ClickGuard;

import ws.cysano.im.ui.others.help.IssueTypeActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class FirstLoginHelpActivity extends BaseActivity implements
		View.OnClickListener {
	public ListView listView;

	public int nextId = 0; // id of the next generated item

	public ArrayList<TreeItem> items; // "q" and "a" items
	
	public ArrayList<TreeItem> questions; // only "q" items
	
	/**
	 * Copied from the ReActive intent extra in loadItems. Together with rewrite mode it picks the
	 * string variants, and it is also passed on to TreeViewAdapter.
	 */
	public boolean reActive;

	@Override
	public void onClick(View v) {
		// Drops the click whenever ClickGuard.isFastDoubleClick() reports true, so a repeated tap
		// does not start a second feedback screen.
		if (ClickGuard.isFastDoubleClick())
			return;

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_goon_feedback:
			intent.setClass(this, IssueTypeActivity.class);
			intent.putExtra("issue_only_get_issueId", false);
			startActivityForResult(intent, 101);
			break;
		case R.id.back_button:
			this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_first_login_help);
		findViews();
		loadItems();
		setupAdapter();
	}

	public final void findViews() {
		listView = (ListView) findViewById(R.id.tips_tricks_listview);
	}

	// item type 0 is a question, 1 an answer; the last argument sets how the answer is shown
	public final void loadItems() {
		Intent intent = getIntent();
		// getBooleanExtra falls back to false when ReActive is absent. That selects the rewrite_
		// variants below even outside rewrite mode.
		reActive = intent.getBooleanExtra("ReActive", false);
		questions = new ArrayList<TreeItem>();
		items = new ArrayList<TreeItem>();
		String pre = getString(R.string.Key_6299_login_restore_q_1);
		// Questions and answers share one counter, so ids run in list order: question 1 is 0, its
		// answer 1, question 2 is 2, and so on. Questions pass -1 as the fourth argument, while
		// each answer passes its question's getDepth() result.
		TreeItem parent1 = new TreeItem(pre, 0, nextId, -1, true, false, false, 0);
		nextId++;
		questions.add(parent1);
		items.add(parent1);
		
		// The rewrite_ string is chosen unless rewrite mode is off and ReActive is true. For
		// example, rewrite mode off with ReActive false still picks rewrite_Key_6300.
		if (SessionState.isRewriteMode() || !reActive){
			pre = getString(R.string.rewrite_Key_6300_login_restore_a_1);
		}else{
			pre = getString(R.string.Key_6300_login_restore_a_1);
		}
		


		// items interleaves the pairs, each answer right after its question, while questions holds
		// only the questions in the same order.
		items.add(new TreeItem(pre, 1, nextId,
				parent1.getDepth(), false, false, false, 0));
		nextId++;

		pre = getString(R.string.Key_6301_login_restore_q_2);
		TreeItem parent2 = new TreeItem(pre, 0, nextId, -1, true, false, false, 0);
		questions.add(parent2);
		nextId++;
		items.add(parent2);
		if (SessionState.isRewriteMode() || !reActive){
			pre = getString(R.string.rewrite_Key_6302_login_restore_a_2);
		}else{
			pre = getString(R.string.Key_6302_login_restore_a_2);
		}
		items.add(new TreeItem(pre, 1, nextId,
				parent2.getDepth(), false, false, false,
				3));
		nextId++;

		pre = getString(R.string.Key_6303_login_restore_q_3);
		TreeItem parent3 = new TreeItem(pre, 0, nextId, -1, true, false, false, 0);
		questions.add(parent3);
		nextId++;
		items.add(parent3);
		pre = getString(R.string.Key_6304_login_restore_a_3);
		items.add(new TreeItem(pre, 1, nextId,
				parent3.getDepth(), false, false, false,
				3));
		nextId++;

		pre = getString(R.string.Key_6305_login_restore_q_4);
		TreeItem parent4 = new TreeItem(pre, 0, nextId, -1, true, false, false, 0);
		questions.add(parent4);
		nextId++;
		items.add(parent4);
		pre = getString(R.string.Key_6306_login_restore_a_4);
		items.add(new TreeItem(pre, 1, nextId,
				parent4.getDepth(), false, false, false,
				3));
		nextId++;

		pre = getString(R.string.Key_6307_login_restore_q_5);
		TreeItem parent5 = new TreeItem(pre, 0, nextId, -1, true, false, false, 0);
		questions.add(parent5);
		nextId++;
		items.add(parent5);
		pre = getString(R.string.Key_6308_login_restore_a_5);
		items.add(new TreeItem(pre, 1, nextId,
				parent5.getDepth(), false, false, false,
				3));
		nextId++;

		
		// For the sixth pair both the question and the answer follow the rewrite/ReActive switch.
		// Its answer joins two strings with a newline and uses the value 300 as its last argument.
		if (SessionState.isRewriteMode() || !reActive){
			pre = getString(R.string.rewrite_Key_6309_login_restore_q_6);
		}else{
			pre = getString(R.string.Key_6309_login_restore_q_6);
		}
		TreeItem parent6 = new TreeItem(pre, 0, nextId, -1, true, false, false,
				0);
		questions.add(parent6);
		nextId++;
		items.add(parent6);
		

		if (SessionState.isRewriteMode() || !reActive){
			pre = getString(R.string.rewrite_Key_6310_login_restore_a_6) + "\n" + getString(R.string.rewrite_Key_6311_login_restore_a_6_click);
		}else{
			pre = getString(R.string.Key_6310_login_restore_a_6) + "\n" + getString(R.string.Key_6311_login_restore_a_6_click);
		}


		items.add(new TreeItem(pre, 1, nextId, parent6
				.getDepth(), false, false, false, 300));
		nextId++;

		if (SessionState.isRewriteMode() || !reActive){
			pre = getString(R.string.rewrite_Key_6312_login_restore_q_7);
		}else{
			pre = getString(R.string.Key_6312_login_restore_q_7);
		}

		TreeItem parent7 = new TreeItem(pre, 0, nextId, -1, true, false, false, 0);
		questions.add(parent7);
		nextId++;
		items.add(parent7);
		if (SessionState.isRewriteMode() || !reActive){
			pre = getString(R.string.rewrite_Key_6313_login_restore_a_7);
		}else{
			pre = getString(R.string.Key_6313_login_restore_a_7);
		}
		items.add(new TreeItem(pre, 1, nextId,
				parent7.getDepth(), false, false, false,
				3));
		nextId++;

		pre = getString(R.string.Key_6314_login_restore_q_8);
		TreeItem parent8 = new TreeItem(pre, 0, nextId, -1, true, false, false, 0);
		questions.add(parent8);
		nextId++;
		items.add(parent8);
		if (SessionState.isRewriteMode() || !reActive){
			pre = getString(R.string.rewrite_Key_6315_login_restore_a_8);
		}else{
			pre = getString(R.string.Key_6315_login_restore_a_8);
		}
		items.add(new TreeItem(pre, 1, nextId,
				parent8.getDepth(), false, false, false,
				3));
		nextId++;
		
		// Stops after eight pairs (ids 0 to 15) when either package check is true. Otherwise a
		// ninth pair with ids 16 and 17 follows.
		if (AppInstalledUtil.isSentryPackage(this) || AppInstalledUtil.isSafetexPackage(this)) {
			return;
		}	

		if (SessionState.isRewriteMode() || !reActive){
			pre = getString(R.string.rewrite_Key_6565_qa_phone_link_q);
		}else{
			pre = getString(R.string.Key_6565_qa_phone_link_q);
		}
		TreeItem parent9 = new TreeItem(pre, 0, nextId, -1, true, false, false, 0);
		questions.add(parent9);
		nextId++;
		items.add(parent9);
		// The ninth answer joins three strings with newlines and always uses the non-rewrite keys,
		// while its question follows the switch.
		pre = getString(R.string.Key_6566_qa_phone_link_a1) + "\n"
				+ getString(R.string.Key_6567_qa_phone_link_a2) + "\n"
				+ getString(R.string.Key_6568_qa_phone_link_a3);
		items.add(new TreeItem(pre, 1, nextId,
				parent9.getDepth(), false, false, false, 301));
		nextId++;		

	}

	public final void setupAdapter() {
		// The adapter and the click listener share the same lists built in loadItems, and the
		// listener is also handed the list view, so item clicks act on those lists.
		TreeViewAdapter adapter = new TreeViewAdapter(questions, items, this, reActive, "FirstLoginHelpActivity");
		ExpandableItemClickListener clickListener = new ExpandableItemClickListener(
				adapter);
		clickListener.setListView(this.listView);
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.drawable.more_line));
		listView.setOnItemClickListener(clickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
