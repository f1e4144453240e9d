package ws.cysano.im.ui.others.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.guide.ConsentText;
import app.telvivex.db.TelviVexTableOperation;
import app.treeview.adapter.TreeViewAdapter;
import app.treeview.tips.ExpandableItemClickListener;
import app.treeview.tips.TreeItem;
import app.util.ClickGuard;

import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * Tips for a chat with a phone number (opened from that chat's slide menu): why a private number,
 * blocking unwanted calls, and the FAQ, in the list the friend tips use.
 */
public class PhoneNumberTipsTricksActivity extends BaseActivity implements View.OnClickListener {
	public ListView tipsListView;
	public ArrayList<TreeItem> tips;
	public ArrayList<TreeItem> allTips;
	public int nextIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_friend_tips_tricks);
		tipsListView = (ListView) findViewById(R.id.tips_tricks_listview);
		initTips();
		TreeViewAdapter adapter = new TreeViewAdapter(tips, allTips, this);
		tipsListView.setAdapter(adapter);
		tipsListView.setDivider(getResources().getDrawable(R.drawable.more_line));
		tipsListView.setOnItemClickListener(new ExpandableItemClickListener(adapter));
	}

	public final void initTips() {
		tips = new ArrayList<TreeItem>();
		allTips = new ArrayList<TreeItem>();

		addTopic(getString(R.string.tips_tricks_why_need_a_cysano_phone_number),
				ConsentText.whyNeedPhoneNumberDetail(this), 0);

		// The detail opens the number's own page (17) with one active number, the number list (18)
		// with several.
		List<PhoneBean> phones = TelviVexTableOperation.getActivePhoneList(
				String.valueOf(AppState.getInstance().getUserId()));
		int blockCode = phones != null && phones.size() > 1 ? 18 : 17;
		addTopic(getString(R.string.tips_tricks_block_unwanted_call),
				getString(R.string.tips_tricks_block_unwanted_call_detail), blockCode);

		TreeItem faqItem = new TreeItem(getString(R.string.tips_tricks_faq), 0, nextIndex++, -1, false, false, true, 19);
		tips.add(faqItem);
		allTips.add(faqItem);
	}

	/** A topic that opens to its detail; detailCode is what a click on the detail opens. */
	public final void addTopic(String title, String detail, int detailCode) {
		TreeItem titleItem = new TreeItem(title, 0, nextIndex++, -1, true, false, false, 0);
		tips.add(titleItem);
		allTips.add(titleItem);
		allTips.add(new TreeItem(detail, 1, nextIndex++, titleItem.getDepth(), false, false, false, detailCode));
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_goon_feedback:
				Intent intent = new Intent();
				intent.setClass(this, IssueTypeActivity.class);
				intent.putExtra("issue_only_get_issueId", false);
				startActivityForResult(intent, 101);
				break;
			default:
				break;
		}
	}
}
