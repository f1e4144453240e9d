/*
 * Lists the user's recorded messages from ChatRecordRepository, newest first, and opens
 * RecordMsgDetailActivity for the tapped one. It passes along the names of all records so the
 * detail screen can reject duplicate names. onCreate makes sure the user's record directory and
 * its temp subdirectory exist, and registers a receiver for the pin broadcast. onResume reloads
 * the list each time, so changes made in the detail screen show up. onDestroy unregisters that
 * receiver and empties the temp directory.
 */
package ws.cysano.im.ui.record;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.client.main.core.record.ChatRecordRepository;
import app.core.AppState;
import app.ui.file.FileNameUtil;
import app.ui.dialog.record.RecordMsgListAdapter;
import app.ui.dialog.record.RecordMsgListHandler;
import app.ui.dialog.record.RecordMsgListPinReceiver;
import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LoadingDialog;
import app.util.Logger;
import app.model.net.AppPaths;
import app.ui.lock.dotlock.DotLockUtils;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * show recorded message list activity.
 */
public class RecordMsgListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public ListView recordListView;
    public Handler handler = new RecordMsgListHandler(this);
    public ChatRecordRepository recordRepository;
    public RecordMsgListAdapter listAdapter;
    public ArrayList<RecordData> records;
    public LoadingDialog loadingDialog;
    public static String logTag = "RecordChatListActivity";
    public ArrayList<String> nameList = new ArrayList<String>();

    /**
     * Static helpers that forward to the activity's members, for code outside the class that holds
     * only a reference to the activity.
     */
    public static void hideLoading(RecordMsgListActivity activity) {
        activity.hideLoadingDialog();
    }

    public static ArrayList getRecords(RecordMsgListActivity activity) {
        return activity.records;
    }

    public static ArrayList getNameList(RecordMsgListActivity activity) {
        return activity.nameList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick(1000L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.record_chat_list_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_chat_list);

        // initViews and initData must both run here, because onResume, which follows onCreate,
        // calls reloadRecords, and that uses recordListView and recordRepository.
        initViews();
        initData();
        registerPinReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration done in onCreate; the receiver is registered once per instance,
        // so it is unregistered once as well.
        this.unregisterReceiver(pinReceiver);
        // The same per-user temp path that ensureTempDirs creates, emptied so temporary files do
        // not outlive the screen.
        String tmp = AppPaths.recordDirPath + AppState.getInstance().getUserId() + "/temp";
        FileUtils.clearDirectory(tmp);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadRecords();
    }

    public final void ensureTempDirs() {
        String destPathString = AppPaths.recordDirPath + AppState.getInstance().getUserId();
        File destPath = new File(destPathString);
        // mkdirs also creates missing parents; its result is ignored, so a failure here shows up
        // only later, when files are written.
        if (!destPath.exists()) {
            destPath.mkdirs();
        }
        String tmp = destPathString + "/temp";
        destPath = new File(tmp);
        if (!destPath.exists()) {
            destPath.mkdirs();
        }
    }

    public final void hideLoadingDialog() {
        // Dismisses only a dialog that is showing and only while the activity is not finishing, so
        // a late call from a handler does nothing.
        if (null != loadingDialog && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public final void initData() {
        ensureTempDirs();
        recordRepository = new ChatRecordRepository();
    }


    /**
     * Pin广播
     */
    public BroadcastReceiver pinReceiver = new RecordMsgListPinReceiver(this);

    public final void registerPinReceiver() {
        IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN");
        registerReceiver(pinReceiver, filter);
    }

    public final void initViews() {
        recordListView = (ListView) findViewById(R.id.record_chat_list_lv);
        recordListView.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(this);
        // The loading dialog cannot be dismissed by the user; it closes only through
        // hideLoadingDialog.
        loadingDialog.setCancelable(false);

        DotLockUtils.checkDotLock(this, 255, 32);
    }

    public final void reloadRecords() {
        // The same list object is kept and refilled, so an adapter already holding it sees the new
        // contents.
        if (records == null) {
            records = new ArrayList<RecordData>();
        } else {
            records.clear();
        }
        records.addAll(recordRepository.queryAll());
        // 按照时间排序，新的在上面
        Collections.sort(records, new RecordMsgDateComparator());
        // The comparator sorts dateTime text in ascending, case-insensitive order, and the reverse
        // makes it descending. This gives newest first only when that text sorts in time order.
        Collections.reverse(records);
        if (listAdapter == null) {
            listAdapter = new RecordMsgListAdapter(this, records);
        } else {
            listAdapter.setRecords(records);
        }
        // collect record names for the duplicate name check
        nameList.clear();
        for (RecordData r : records) {
            nameList.add(FileNameUtil.stripExtension(r.fileName));
        }

        recordListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Comparator to sort records by time.
     */
    private class RecordMsgDateComparator implements Comparator<RecordData> {
        @Override
        public int compare(RecordData lhs, RecordData rhs) {
            // Compares the dateTime strings as text, ignoring case, and not as parsed dates.
            return (lhs.dateTime).compareToIgnoreCase(rhs.dateTime);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        Logger.info(logTag, "start onItemClick, position =" + position);

        if (null != records) {
            // position maps straight into records because the adapter was built on this same list.
            RecordData recordData = records.get(position);
            if (null != recordData) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("recordData", recordData);
                // nameList goes into the bundle as a Serializable ArrayList;
                // RecordMsgDetailActivity reads it back under the same key.
                bundle.putSerializable("nameList", nameList);
                intent.putExtras(bundle);
                intent.setClass(RecordMsgListActivity.this, RecordMsgDetailActivity.class);
                startActivity(intent);
            }
        }
    }
}
