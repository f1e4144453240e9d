/*
 * Lists the stored records of one password category and routes to the screens that view, add or
 * edit them. initData reads the category PasswordItem from the launching intent, and refreshList
 * loads its records into PasswordChildAdapter, then shows either the list or the empty layout.
 * Tapping a row opens its details. Long-pressing a website row offers a menu whose dialog title
 * holds the URL, which the menu actions then open or copy. OK results from child screens reload
 * the list, and onResume sets the title and closes the screen when category 1 has no records.
 */
package ws.cysano.im.ui.passwordmanager;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import lib.common.app.core.upgrade.UpgradeAlert;
import app.telvivex.db.RecordDao;
import app.ui.dialog2.ListDialog;
import app.password.adapter.PasswordChildAdapter;
import lib.common.app.ui.premium.billing.state.PremiumManager;
import app.util.ClickGuard;
import app.util.Logger;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class PasswordChildManagerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public LinearLayout emptyLayout;
    public TextView titleView;
    public ListView listView;
    public LinearLayout listLayout;

    /**
     * The category being shown. Its parentId and id key the record query and choose between
     * built-in and custom handling.
     */
    public PasswordItem passwordItem;
    public PasswordChildAdapter adapter;
    /**
     * The number of built-in categories, taken from the password_manager array. A parentId above
     * this value marks a custom category.
     */
    public int managerCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_password_child_manager);
        bindViews();
        initData();
        bindListeners();
    }

    public final void bindListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(ClickGuard.isFastClick(400L)) {
            return;
        }
        Intent intent = new Intent(PasswordChildManagerActivity.this, PasswordDetalisActivity.class);
        PasswordItem item = null;
        item = adapter.getItem(position);
        Logger.info("PasswordChildManagerActivity", " onItemClick == item.id:" + item.id + " : item.parentId" + item.parentId);
        intent.putExtra("item", item);
        // onActivityResult does not check request code 3, so any OK result from the detail screen
        // triggers a reload.
        startActivityForResult(intent, 3);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PasswordItem item = adapter.getItem(position);
        // only website entries offer the open/copy menu
        if (item.hasWebsite == 1 && item.cellIndex > -1 && item.website != null) {
            // One dialog is created lazily and reused on later long presses instead of being
            // rebuilt.
            if (menuDialog != null) {
                menuDialog.toggleVisibility();
            } else {
                menuDialog = new ListDialog(PasswordChildManagerActivity.this, new MenuClickListener());
                menuDialog.setItems(getResources().getStringArray(
                        R.array.password_longclick));
                menuDialog.show();
            }
            // The URL is kept in the dialog title because MenuClickListener reads it back from
            // there; setting it on every long press keeps the menu tied to the row just pressed.
            menuDialog.setTitleText(item.website);
        }
        return true;
    }

    public ListDialog menuDialog;

    private class MenuClickListener implements
            DialogInterface.OnClickListener {

        public MenuClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    Intent intent = new Intent();
                    // When no installed app can view this URI, the ActivityNotFoundException
                    // branch below shows a toast instead of crashing.
                    intent.setData(Uri.parse(menuDialog.getTitleText()));
                    intent.setAction("android.intent.action.VIEW");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.error("PasswordChildManagerActivity", "No Broswer:" + e.getMessage());
                        Toast.makeText(PasswordChildManagerActivity.this, R.string.toast_no_browser,
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Logger.error("PasswordChildManagerActivity", "No Broswer:" + e.getMessage());
                    }
                    break;
                case 1:
                    // Uses the legacy android.text.ClipboardManager, whose setText copies the URL
                    // as plain text.
                    ClipboardManager cbMgr = (ClipboardManager) PasswordChildManagerActivity.this.getSystemService(PasswordChildManagerActivity.this.CLIPBOARD_SERVICE);
                    cbMgr.setText(menuDialog.getTitleText());
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // When the detail screen reports a move, the returned item replaces passwordItem, so
            // the refresh below queries with its parentId and id.
            if (data != null && data.getBooleanExtra("isMove", false)) {
                passwordItem = (PasswordItem) data.getParcelableExtra("item");
            }
            refreshList();
        }
    }

    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_password_child_manager);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        listLayout = (LinearLayout) findViewById(R.id.ll_listview);
    }

    public final void initData() {
        passwordItem = getIntent().getParcelableExtra("item");
        adapter = new PasswordChildAdapter(this);
        refreshList();
        listView.setAdapter(adapter);
        managerCount = getResources().getStringArray(
                R.array.password_manager).length;
        // Category 1 offers no edit button, so new records cannot be added from this screen for
        // it.
        if (passwordItem.parentId == 1) {
            findViewById(R.id.btn_edit).setVisibility(View.GONE);
        }
    }

    public final void refreshList() {
        // Records are keyed by the current user id as a string, plus this category's parentId and
        // id.
        adapter.setItems(RecordDao.queryRecords(String.valueOf(AppState.getInstance(this)
                .getUserId()), this.passwordItem.parentId, passwordItem.id,
                this));
        if (adapter.isEmpty()) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if(ClickGuard.isFastClick(400L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_edit:
            case R.id.iv_empty:
            case R.id.ll_result:
                onEditClicked();
                break;
        }
    }

    public final void onEditClicked() {
        // Non-premium users are capped by the total record count across categories: with 10
        // records the upgrade alert "B5" is shown and nothing opens, while 9 records still let
        // them continue.
        if (!PremiumManager.isPremiumUser()) {
            int countRecords = RecordDao.countRecords(
                    String.valueOf(AppState.getInstance(this).getUserId()), this);
            if (countRecords >= 10) {
                UpgradeAlert.showAlert("B5", this);
                return;
            }
        }
        Intent intent;
        // For a custom category, the detail editor opens directly with a new item: id -1, the
        // default column set, and a parentId equal to this category's id. Built-in categories open
        // PasswordSelectActivity instead.
        if (passwordItem.parentId > managerCount) {
            intent = new Intent(this, PasswordDetalisActivity.class);
            PasswordItem item = new PasswordItem();
            item.iconName = "password_icon_qitacustom";
            item.id = -1;
            item.columnsArrayId = R.array.password_account_common_default;
            item.parentId = passwordItem.id;
            item.title = passwordItem.title;
            intent.putExtra("item", item);
            intent.putExtra("isEdit", true);
        } else {
            intent = new Intent(this, PasswordSelectActivity.class);
            intent.putExtra("id", passwordItem.id);
            intent.putExtra("parentId", passwordItem.parentId);
        }
        this.startActivityForResult(intent, 3);
    }

    @Override
    public void finish() {
        // Every exit, including the back button, reports RESULT_OK with an empty intent, so the
        // caller always receives an OK result.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (passwordItem.parentId > managerCount) {
            adapter.setDefaultTitle(passwordItem.title);
        } else {
            // For a built-in category, the title is the password_manager entry at index
            // parentId-1; for example, parentId 2 uses entry 1.
            adapter.setDefaultTitle(getResources().getStringArray(R.array.password_manager)[passwordItem.parentId - 1]);
        }
        titleView.setText(adapter.getDefaultTitle());
        // onResume also runs right after onCreate, so an empty category 1 closes as soon as it
        // opens, and again whenever the user returns to it with no records.
        if (passwordItem.parentId == 1 && adapter.getCount() == 0) {
            finish();
        }
    }

}
