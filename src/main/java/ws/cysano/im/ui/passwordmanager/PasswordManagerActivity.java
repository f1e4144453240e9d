/*
 * Shows the user's password categories as rows inflated into a LinearLayout, lets the user add,
 * rename and delete custom categories in an edit mode, and in move mode picks a target category
 * instead. onCreate reads the move extras, builds the views and loads items from RecordDao for the
 * current user id. It then picks the built-in icon and name set from the first item's category and
 * redraws every row. Per-row UI state lives in itemStates, keyed by row index: setNames rebuilds
 * it, addItem and deletes adjust it, and ItemViewHolder.bind reads it. Tapping the edit button
 * toggles editing, and leaving edit mode saves the named custom rows before all rows are redrawn.
 */
package ws.cysano.im.ui.passwordmanager;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.telvivex.db.RecordDao;
import app.core.AppState;
import app.passwordui.listeners.PinCheckReceiver;
import app.passwordui.listeners.DismissProgressRunnable;
import app.passwordui.listeners.ScrollDownRunnable;
import app.passwordui.listeners.FocusEditTextRunnable;
import app.passwordui.listeners.EditModeClickListener;
import app.passwordui.listeners.ConfirmEditClickListener;
import app.passwordui.listeners.FocusEditRunnable;
import app.passwordui.listeners.DeleteClickListener;
import app.util.DateTextUtil;
import app.util.TelviVexUtils;
import app.util.LoadingDialog;
import app.util.ClickGuard;
import app.ui.dialog2.CustomDialog;
import app.ui.lock.dotlock.DotLockUtils;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

@SuppressWarnings("unchecked")
public class PasswordManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Container that refreshItemViews empties and refills with one inflated row per shown item.
     */
    public LinearLayout groupLayout;
    public ImageView backButton;
    public Button editButton;

    public ScrollView scrollView;

    /**
     * Built-in display names: rows whose index is below names.length take their label from here
     * instead of item.name. The cleanup and check loops treat indexes from names.length upward as
     * custom rows.
     */
    public String[] names;
    /**
     * Icons by row index; bind falls back to the last entry for any index past the end, so with
     * otherIcons (six entries) row 8 shows the final icon.
     */
    public int[] icons;

    /**
     * Seven icons used when the first item's category is 1; otherIcons is this list without its
     * first entry and is used for every other category.
     */
    public int[] defaultIcons = {
            R.drawable.icon_history,
            R.drawable.icon_zhengjian,
            R.drawable.icon_qianbao,
            R.drawable.icon_wangye,
            R.drawable.icon_zhanghao,
            R.drawable.icon_youjian,
            R.drawable.icon_qita};
    public int[] otherIcons = {
            R.drawable.icon_zhengjian,
            R.drawable.icon_qianbao,
            R.drawable.icon_wangye,
            R.drawable.icon_zhanghao,
            R.drawable.icon_youjian,
            R.drawable.icon_qita};

    /**
     * Decides what the back icon does, whether bind shows input controls, and whether a row tap
     * focuses the name field or opens the child screen.
     */
    public boolean editing;
    /**
     * 标志正在添加新项目
     */
    public boolean adding;

    public LoadingDialog progressDialog;

    /**
     * Registered in onCreate for the ACTION_PIN broadcast and unregistered in onDestroy, so each
     * creation pairs with exactly one unregister.
     */
    public BroadcastReceiver pinReceiver = new PinCheckReceiver(this);
    public ArrayList<PasswordItem> items;
    /**
     * Maps row index to ITEM_NORMAL, ITEM_EDIT or ITEM_DELETE. In edit mode, only rows with an
     * entry show the input controls. Keys must stay equal to indexes in items, which is why
     * deletes renumber them.
     */
    public HashMap<Integer, Integer> itemStates = new LinkedHashMap<>();

    /**
     * True when opened with the "isFromPasswordMove" extra. Tapping a row then moves child childId
     * into that category and returns, and onActivityResult clears the flag.
     */
    public boolean fromMove;
    /**
     * -1 when the "childId" extra is absent.
     */
    public int childId;

    /**
     * Category id of the first loaded item. It keeps its previous value when the list is empty, so
     * an empty first load (0) selects otherIcons.
     */
    public int groupType;

    /**
     * 更新项目状态
     */
    public void setItemState(int position, int state) {
        itemStates.put(position, state);
    }

    public int[] getIcons() {
        return icons;
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    public String[] getNames() {
        return names;
    }

    /**
     * Clearing first drops states from an earlier load, then every row past the built-in names
     * starts as ITEM_NORMAL. Example: 7 names and 9 items give {7: NORMAL, 8: NORMAL}. items must
     * already be loaded because its size is read here.
     */
    public void setNames(String[] names) {
        itemStates.clear();
        this.names = names;
        int itemSize = items.size();
        for (int i = names.length; i < itemSize; i++) {
            setItemState(i, ItemViewHolder.ITEM_NORMAL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_password_manager);
        Intent intent = getIntent();
        // Order matters: fromMove must be read before initViews, which skips the dot-lock check in
        // move mode, and loadPasswordData needs editButton and groupLayout from initViews.
        fromMove = intent.getBooleanExtra("isFromPasswordMove", false);
        childId = intent.getIntExtra("childId", -1);
        initViews();
        loadPasswordData();
        registerPinReceiver();
    }

    public final void registerPinReceiver() {
        registerReceiver(pinReceiver
                , new IntentFilter("ws.cysano.im.model.constant.ACTION_PIN"));
    }

    public final void loadPasswordData() {
        // prepareItems runs for the same user id string before loadItems, whose list replaces
        // items wholesale.
        RecordDao.prepareItems(String.valueOf(AppState.getInstance(this)
                .getUserId()), this);
        items = RecordDao.loadItems(
                String.valueOf(AppState.getInstance(this).getUserId())
                , this);
        if (fromMove) {
            // Hiding the edit button in move mode means edit mode cannot be entered there.
            editButton.setVisibility(View.INVISIBLE);
        }
        refreshIconSet();
        refreshItemViews();
    }

    public final void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        backButton = (ImageView) findViewById(R.id.iv_back);
        editButton = (Button) findViewById(R.id.btn_edit);
        groupLayout = (LinearLayout) findViewById(R.id.ll_all_group);
        progressDialog = new LoadingDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        if (!fromMove) {
            // onActivityResult skips its reload only for request code 255, the same value passed
            // here.
            DotLockUtils.checkDotLock(this, 255, 16);
        }
        syncItems();
    }

    public final void syncItems() {
        if (!RecordDao.canSync(this)) {
            return;
        }
        // The dialog was made non-cancelable above, so it stays up until dismissed elsewhere; the
        // follow-up work is handed to DismissProgressRunnable on a new thread.
        progressDialog.show();
        new Thread(new DismissProgressRunnable(this)).start();
    }

    /**
     * 列表项点击处理
     */
    public final void onItemClicked(View tempView, PasswordItem item) {
        if (item == null) return;
        // Taps arriving within 400 ms, as ClickGuard measures, are dropped.
        if (ClickGuard.isRapidClick(400L))
            return;
        if (fromMove) {
            // Category 1 cannot be a move target; refreshItemViews also skips drawing those rows
            // in move mode.
            if (item.categoryId == 1) {
                return;
            }
            // Moves the child into the tapped category, returns the item with "isMove" set to
            // true, and closes.
            RecordDao.moveItem(childId, this, item.id);
            Intent intent = new Intent();
            intent.putExtra("isMove", true);
            intent.putExtra("item", item);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        if (editing) {
            // 聚焦输入框并弹出键盘
            EditText itemName = (EditText) tempView.findViewById(R.id.edt_name);
            // Only rows that bind put into input mode have a visible name field and parent; for
            // these the focus is posted 50 ms later and the keyboard is toggled.
            if (itemName.getVisibility() == View.VISIBLE
                    && ((View) itemName.getParent()).getVisibility() == View.VISIBLE) {
                itemName.postDelayed(new FocusEditTextRunnable(this, itemName), 50L);
                TelviVexUtils.toggleKeyboard(this);
            }
        } else {
            Intent intent = new Intent(PasswordManagerActivity.this, PasswordChildManagerActivity.class);
            intent.putExtra("item", item);
            // Uses request code 3; any returned result except one for code 255 reloads the list.
            startActivityForResult(intent, 3);
        }
    }

    /**
     * ItemHolder
     */
    public class ItemViewHolder {
        public static final int ITEM_NORMAL = 1;
        public static final int ITEM_EDIT = 2;
        public static final int ITEM_DELETE = 3;

        public final PasswordManagerActivity activity = PasswordManagerActivity.this;

        public ImageView operateIcon;
        public ImageView icon;
        public TextView nameText;
        public TextView countText;
        public EditText nameEdit;
        public Button okButton;

        public LinearLayout nameLayout;
        public LinearLayout inputLayout;
        public LinearLayout arrowLayout;

        @SuppressWarnings("deprecation")
        public ItemViewHolder(View view) {
            operateIcon = (ImageView) view.findViewById(R.id.iv_operate);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            countText = (TextView) view.findViewById(R.id.tv_count);
            nameEdit = (EditText) view.findViewById(R.id.edt_name);
            okButton = (Button) view.findViewById(R.id.btn_ok);

            nameLayout = (LinearLayout) view.findViewById(R.id.ll_name);
            inputLayout = (LinearLayout) view.findViewById(R.id.ll_input);
            arrowLayout = (LinearLayout) view.findViewById(R.id.ll_arrow);
        }

        /**
         * 数据绑定
         */
        public final void bind(Resources res, PasswordItem item, final int index) {
            // 更新编辑添加布局
            if (isEditing()) {
                okButton.setText(R.string.ok);
                arrowLayout.setVisibility(View.GONE);
                // Rows without a state entry (the built-in ones) keep their label; INVISIBLE
                // rather than GONE keeps the operate icon's space so those rows line up with the
                // editable ones.
                if (getItemStates().containsKey(index)) {
                    inputLayout.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.GONE);
                    operateIcon.setVisibility(View.VISIBLE);

                    // The key is known to be present, so unboxing the value cannot hit null here.
                    int itemState = getItemStates().get(index);
                    switch (itemState) {
                        case ITEM_NORMAL:
                            operateIcon.setBackgroundResource(R.drawable.green_del);
                            okButton.setVisibility(View.GONE);
                            break;
                        case ITEM_EDIT:
                            okButton.setText(R.string.ok);
                            okButton.setVisibility(View.VISIBLE);
                            operateIcon.setBackgroundResource(R.drawable.green_add);
                            break;
                        case ITEM_DELETE:
                            // 提供删除选项
                            okButton.setText(R.string.pwd_delete);
                            operateIcon.setBackgroundResource(R.drawable.green_del);
                            okButton.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    operateIcon.setVisibility(View.INVISIBLE);
                    inputLayout.setVisibility(View.GONE);
                    nameText.setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.VISIBLE);
                }
            } else {
                okButton.setText(R.string.pwd_delete);
                okButton.setVisibility(View.GONE);
                operateIcon.setVisibility(View.GONE);
                nameText.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                arrowLayout.setVisibility(View.VISIBLE);
            }

            // 名称、图标、数量
            if (index < getIcons().length) {
                icon.setBackgroundResource(getIcons()[index]);
            } else {
                icon.setBackgroundResource(getIcons()[getIcons().length - 1]);
            }
            // Built-in rows show the localized array name; custom rows show their stored name.
            if (index < getNames().length) {
                nameText.setText(getNames()[index]);
            } else {
                nameText.setText(item.name);
            }
            countText.setText(res.getString(R.string.pwd_item_manager_count, item.itemCount));
            // 更新编辑按钮点击事件
            operateIcon.setOnClickListener(new EditModeClickListener(this, index, item));
            // 初始化确定按钮点击事件
            okButton.setOnClickListener(new ConfirmEditClickListener(this, item, index));
            // 初始化编辑框及监听
            ItemNameWatcher watcher = new ItemNameWatcher(item);
            nameEdit.setText(item.name);
            nameEdit.addTextChangedListener(watcher);
            // In edit mode the last row gets focus, which after addItem is the newly appended row.
            if (isEditing() && index == getItems().size() - 1) {
                nameEdit.postDelayed(new FocusEditRunnable(this), 50L);
            }
        }

        /**
         * 确定编辑事件处理
         */
        public final void confirmEditItem(PasswordItem item, final int index) {
            // Empty categories are deleted at once. Others need confirmation, and the dialog's
            // positive button performs the delete through DeleteClickListener.
            if (item.itemCount == 0) {
                // 直接删除
                deleteItem(item, index);
            } else {
                // 删除确认
                CustomDialog dialog = new CustomDialog(PasswordManagerActivity.this);
                dialog.setTitle(R.string.pwd_delete_title);
                dialog.showMessageResource(R.string.pwd_delete_message);
                dialog.setPositiveButton(R.string.ok
                        , new DeleteClickListener(this, item, index));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
        }

        /**
         * 删除项目
         */
        public final void deleteItem(PasswordItem item, final int index) {
            // If the store delete fails, a toast is shown and the list and states are left as they
            // were.
            if (RecordDao.deleteItem(item, String
                    .valueOf(AppState.getInstance(PasswordManagerActivity.this).getUserId())
                    , PasswordManagerActivity.this)) {
                getItems().remove(index);
                // Once only built-in rows remain, everything is reloaded and setNames rebuilds the
                // states. Otherwise the removed row's state is dropped and later keys move down
                // one to match the shortened list.
                if (getItems().size() == getNames().length) {
                    // 全部恢复内置
                    reloadData();
                } else {
                    getItemStates().remove(index);
                    shiftItemStates(index);
                    refreshItemViews();
                }
            } else {
                Toast.makeText(PasswordManagerActivity.this
                        , R.string.pwd_delete_failure, Toast.LENGTH_LONG).show();
            }
        }

        // Accessors for the row listeners in app.passwordui.listeners.
        public static EditText getNameEdit(ItemViewHolder holder) {
            return holder.nameEdit;
        }

        public static Button getOkButton(ItemViewHolder holder) {
            return holder.okButton;
        }

        public static ImageView getOperateIcon(ItemViewHolder holder) {
            return holder.operateIcon;
        }

        public static void confirmDeleteItem(ItemViewHolder holder, PasswordItem item, int index) {
            holder.confirmEditItem(item, index);
        }

        public static void deleteItemAt(ItemViewHolder holder, PasswordItem item, int index) {
            holder.deleteItem(item, index);
        }

        /**
         * 输入内容同步到项目名称
         */
        private class ItemNameWatcher implements TextWatcher {
            public PasswordItem item;

            public ItemNameWatcher(PasswordItem item) {
                this.item = item;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a whitespace-only name empty, which hasUnsavedItems then reports
                // for saved rows.
                item.name = s.toString().trim();
            }
        }
    }

    /**
     * 处理界面显示数据
     */
    public final void refreshItemViews() {
        // 移除原有项目样式
        for (int i = 0, count = groupLayout.getChildCount(); i < count; i++) {
            // Tags are cleared before the old rows are removed so those views stop holding their
            // PasswordItems.
            groupLayout.getChildAt(i).setTag(null);
        }
        groupLayout.removeAllViews();
        // 重新绘制
        for (int i = 0, count = items.size(); i < count; i++) {
            PasswordItem item = items.get(i);
            // Skipped rows keep their index i, so the indexes passed to bind still match items and
            // itemStates.
            if (fromMove && item.categoryId == 1) {
                continue;
            }
            View itemView = getLayoutInflater()
                    .inflate(R.layout.view_password_manager_item2, null);
            itemView.findViewById(R.id.ll_layout).setOnClickListener(this);
            itemView.findViewById(R.id.ll_layout).setTag(item);
            // The field is overwritten for each row; after the loop it refers to the last row
            // drawn.
            holder = new ItemViewHolder(itemView);
            holder.bind(getResources(), item, i);
            groupLayout.addView(itemView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pinReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivery with FLAG_ACTIVITY_CLEAR_TOP closes this screen.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    /**
     * 添加项目
     */
    public void addItem(View v) {
        // Allows only one pending new row; the flag is reset when leaving edit mode or through
        // setAdding.
        if (adding) {
            return;
        }
        adding = true;
        PasswordItem item = new PasswordItem();
        item.iconName = "icon_qita";
        // The key is items.size() before the add, which is the new row's index; ITEM_EDIT makes
        // bind show its OK button.
        setItemState(items.size(), ItemViewHolder.ITEM_EDIT);
        items.add(item);
        refreshItemViews();
        // Scrolling is posted so it runs after the rebuilt rows are laid out.
        scrollView.post(new ScrollDownRunnable(this));
        TelviVexUtils.hideKeyboard(PasswordManagerActivity.this, v);
    }

    public ArrayList<PasswordItem> getNonEmptyItems() {
        ArrayList<PasswordItem> tempItems = new ArrayList<>();
        // Collects items with a positive id, starting one below names.length; with 7 names the
        // scan starts at index 6.
        for (int i = names.length - 1, count = items.size(); i < count; i++) {
            PasswordItem item = items.get(i);
            if (item.id > 0) {
                tempItems.add(item);
            }
        }
        return tempItems;
    }

    /**
     * 只要保存的时候有一个未命名
     */
    public final boolean hasUnsavedItems() {
        boolean flag = false;
        // Stops at the first custom row that has a positive id and an empty name. A true result
        // makes the edit-button handler return early and stay in edit mode.
        for (int i = names.length, count = items.size(); i < count; i++) {
            PasswordItem item = items.get(i);
            if (item.id > 0 && DateTextUtil.isEmpty(item.name)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public final void removeEmptyItems() {
        // Walks backward so a removal never shifts rows not yet visited. Rows with id 0 are
        // dropped together with their state, and the rest are reset to ITEM_NORMAL.
        for (int i = items.size() - 1; i >= names.length; i--) {
            if (items.get(i).id == 0) {
                items.remove(i);
                getItemStates().remove(i);
            } else {
                setItemState(i, ItemViewHolder.ITEM_NORMAL);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // 编辑状态下为添加项目
                if (editing) {
                    addItem(v);
                } else {
                    TelviVexUtils.hideKeyboard(this, v);
                    this.finish();
                }
                return;
            case R.id.btn_edit:
                // Leaving edit mode: hide the keyboard, stay in edit mode if a saved custom row
                // has a blank name, drop the never-saved rows, save the rest, and restore the
                // button looks.
                if (editing) {
                    TelviVexUtils.hideKeyboard(this, v);
                    // 检查是否有未填写名称的项目
                    if (hasUnsavedItems()) {
                        return;
                    }
                    // 移除未保存的项目
                    removeEmptyItems();
                    RecordDao.saveItems(getNonEmptyItems(),
                            String.valueOf(
                                    AppState.getInstance(this).getUserId()), this);
                    backButton.setImageResource(R.drawable.bt_back);
                    editButton.setText(R.string.pwd_edit);
                    editButton.setBackgroundDrawable(null);
                    adding = false;
                } else {
                    backButton.setImageResource(R.drawable.chat_edit_normal_on);
                    editButton.setBackgroundResource(R.drawable.new_bt_done);
                    editButton.setText(null);
                }
                // Flipped after either branch so the redraw below uses the new mode; the
                // blank-name early return skips both.
                editing = !editing;
                refreshItemViews();
                break;
            case R.id.ll_layout:
                // The tag is the PasswordItem that refreshItemViews attached to the row's layout.
                onItemClicked(v, (PasswordItem) v.getTag());
                break;

        }
    }

    /**
     * 编辑状态下返回时退出编辑
     */
    @Override
    public void onBackPressed() {
        if (editing) {
            // Back in edit mode behaves like tapping the edit button: it saves and leaves edit
            // mode, or stays put if a name is blank.
            onClick(editButton);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 根据分组类型设置图标和名称
     */
    public void refreshIconSet() {
        // The first item's category decides the icon and name set for the whole list.
        if (items.size() > 0) {
            groupType = items.get(0).categoryId;
        }
        if (groupType == 1) {
            setIcons(defaultIcons);
            setNames(getResources().getStringArray(R.array.password_manager));
        } else {
            setIcons(otherIcons);
            setNames(getResources().getStringArray(R.array.password_manager_unchange));
        }
    }

    public ItemViewHolder holder;

    public void setAdding(boolean flag) {
        this.adding = flag;
    }

    /**
     * 界面刷新
     */
    public final void reloadData() {
        // setNames, called through refreshIconSet, rebuilds itemStates, so edit states for rows
        // that were never saved are discarded.
        items = RecordDao.loadItems(
                String.valueOf(AppState.getInstance(this).getUserId())
                , PasswordManagerActivity.this);
        refreshIconSet();
        refreshItemViews();
    }

    public boolean isEditing() {
        return this.editing;
    }

    public HashMap<Integer, Integer> getItemStates() {
        return itemStates;
    }

    public ArrayList<PasswordItem> getItems() {
        return items;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Example: keys {7, 8, 9} with removeIndex 8 become {7, 8}; the removed key itself is not
     * copied.
     */
    public final void shiftItemStates(final int removeIndex) {
        LinkedHashMap<Integer, Integer> shifiedStates = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> entry : getItemStates().entrySet()) {
            int key = entry.getKey();
            if (key < removeIndex) {
                shifiedStates.put(key, entry.getValue());
            } else if (key > removeIndex) {
                shifiedStates.put(key - 1, entry.getValue());
            }
        }
        getItemStates().clear();
        getItemStates().putAll(shifiedStates);
        shifiedStates.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result turns move mode off, so rows then open normally; the list is
        // reloaded unless the request code is 255.
        this.fromMove = false;
        if (requestCode != 255) {
            reloadData();
        }
    }
}
