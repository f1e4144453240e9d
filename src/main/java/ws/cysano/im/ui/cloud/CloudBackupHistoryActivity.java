/*
 * Shows recent cloud backup tasks in a list and closes when either of its back controls is tapped.
 * onCreate sets the layout, finds the list view, then loads active tasks from BackupTaskDao into a
 * new adapter. initListView must run before loadHistory, because loadHistory uses historyListView.
 */
package ws.cysano.im.ui.cloud;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.aeskey.BackupTaskDao;
import app.cloud.transfer.model.BackupTaskList;
import app.cloud.ui.history.BackupHistoryAdapter;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.im.ui.view.StretchListView;
import ws.cysano.sentry.R;

public class CloudBackupHistoryActivity extends BaseActivity implements View.OnClickListener {

    public StretchListView historyListView;

    public BackupTaskList historyList;
    public BackupHistoryAdapter historyAdapter;

    @Override
    public void onClick(View v) {
        // Both left-side controls close the screen; taps on any other view are ignored.
        switch (v.getId()) {
            case R.id.backup_history_left_tv:
            case R.id.backup_history_top_layout_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_backup_history);

        initListView();
        loadHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void loadHistory() {
        historyList = BackupTaskDao.getActiveTasks(this);
        // A null result leaves the list without an adapter, so nothing is shown.
        if (null == historyList) {
            return;
        }
        historyAdapter = new BackupHistoryAdapter(this);
        historyListView.setAdapter(historyAdapter);
        historyListView.setDivider(null);

        // Show at most 10 entries
        if (historyList.size() > 10) {
            // Copies only the first ten tasks, e.g. 15 tasks shows indexes 0 to 9.
            BackupTaskList tempList = new BackupTaskList();
            tempList.addAll(historyList.subList(0, 10));
            historyAdapter.setItems(tempList);
        } else {
            // Ten or fewer tasks are shown unchanged; an empty list gives an empty adapter.
            historyAdapter.setItems(historyList);
        }
    }

    public final void initListView() {
        historyListView = (StretchListView) findViewById(R.id.backup_history_lv);
    }

}
