/*
 * Builds a fixed, expandable list of tips from string resources and shows it in a ListView through
 * TreeViewAdapter. initTips fills two lists: tips holds only the six top-level rows, and allTips
 * holds every row, with each detail row placed right after its parent. setupList hands both lists
 * to the adapter and routes row taps through an ExpandableItemClickListener built on that same
 * adapter. The button handler either closes the screen or opens IssueTypeActivity.
 */
package ws.cysano.im.ui.others.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import app.treeview.tips.TreeItem;
import app.treeview.tips.ExpandableItemClickListener;
import app.treeview.adapter.TreeViewAdapter;
import app.util.ClickGuard;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class FriendTipsTricksActivity extends BaseActivity implements View.OnClickListener {
    public ListView tipsListView;
    public ArrayList<TreeItem> tips;
    public ArrayList<TreeItem> allTips;
    /**
     * A running counter that gives each TreeItem a sequential index. initTips uses 0 through 8 for
     * its nine items, so calling it again would continue from 9.
     */
    public int nextIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_friend_tips_tricks);

        // Order matters: setupList reads tipsListView set by bindViews and the two lists filled by
        // initTips.
        bindViews();
        initTips();
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // bind views
    public final void bindViews() {
        tipsListView = (ListView) findViewById(R.id.tips_tricks_listview);
    }

    public final void initTips() {
        tips = new ArrayList<TreeItem>();
        allTips = new ArrayList<TreeItem>();

        String selfDestruct = getString(R.string.tips_tricks_self_destruct_message);
        // Rows added to both lists are top-level and pass -1 as the fourth argument. For example,
        // this row gets index 0, remoteEraseItem gets 1 and its detail row gets 2.
        TreeItem selfDestructItem = new TreeItem(selfDestruct, 0, nextIndex++, -1, false, false, true, 14);
        tips.add(selfDestructItem);
        allTips.add(selfDestructItem);

        String remoteErase = getString(R.string.tips_tricks_remote_erase_message);
        TreeItem remoteEraseItem = new TreeItem(remoteErase, 0, nextIndex++, -1, true, false, false, 0);
        tips.add(remoteEraseItem);
        allTips.add(remoteEraseItem);

        String remoteEraseDetail = getString(R.string.tips_tricks_remote_erase_message_detail);
        // A detail row passes its parent's getDepth() in the slot where top-level rows pass -1. It
        // is added only to allTips, so it is absent from the initially visible list.
        TreeItem remoteEraseDetailItem = new TreeItem(remoteEraseDetail, 1, nextIndex++, remoteEraseItem.getDepth(),
                false, false, false, 15);
        allTips.add(remoteEraseDetailItem);

        String savePhoto = getString(R.string.issue_message_photo_video);
        TreeItem savePhotoItem = new TreeItem(savePhoto, 0, nextIndex++, -1, true, false, false, 0);
        tips.add(savePhotoItem);
        allTips.add(savePhotoItem);

        String savePhotoDetail = getString(R.string.feedback_help_save_message_photo_video);
        TreeItem savePhotoDetailItem = new TreeItem(savePhotoDetail, 1, nextIndex++, savePhotoItem.getDepth(), false,
                false, false, 24);
        allTips.add(savePhotoDetailItem);

        String export = getString(R.string.issue_export_conversation);
        TreeItem exportItem = new TreeItem(export, 0, nextIndex++, -1, true, false, false, 0);
        tips.add(exportItem);
        allTips.add(exportItem);

        String exportDetail = getString(R.string.feedback_help_export_conversation_history);
        TreeItem exportDetailItem = new TreeItem(exportDetail, 1, nextIndex++, exportItem.getDepth(), false, false,
                false, 0);
        allTips.add(exportDetailItem);

        String moreTips = getString(R.string.tips_tricks_more_tips);
        TreeItem moreTipsItem = new TreeItem(moreTips, 0, nextIndex++, -1, false, false, true, 23);
        tips.add(moreTipsItem);
        allTips.add(moreTipsItem);

        String faq = getString(R.string.tips_tricks_faq);
        TreeItem faqItem = new TreeItem(faq, 0, nextIndex++, -1, false, false, true, 19);
        tips.add(faqItem);
        allTips.add(faqItem);
    }

    public final void setupList() {
        // The adapter receives the visible list and the full list together. The click listener
        // wraps this same adapter instance, so taps act on the rows it displays.
        TreeViewAdapter adapter = new TreeViewAdapter(tips, allTips,
                this);
        ExpandableItemClickListener listener = new ExpandableItemClickListener(
                adapter);
        tipsListView.setAdapter(adapter);
        tipsListView.setDivider(getResources().getDrawable(R.drawable.more_line));
        tipsListView.setOnItemClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.btn_goon_feedback:
                // IssueTypeActivity is opened with issue_only_get_issueId set to false and request
                // code 101.
                Intent issueTypeIntent = new Intent();
                issueTypeIntent.setClass(FriendTipsTricksActivity.this, IssueTypeActivity.class);
                issueTypeIntent.putExtra("issue_only_get_issueId", false);
                startActivityForResult(issueTypeIntent, 101);
                break;
            default:
                break;
        }
    }
}
