/*
 * Lists the user's notes with search, opens the editor for a tapped note or for a new one, and
 * offers deletion on long press. onResume rebuilds the list each time: it deletes stored notes
 * with empty content, binds a fresh NoteListAdapter, and sets the title count and the empty view.
 * When started with "fromchat" set to 100 the list works as a picker: a tap writes the note to an
 * encrypted file and returns its path and title instead of opening the editor. That flag reaches
 * onItemClick through the ListView's tag. A receiver for the pin broadcast is registered in
 * onCreate and unregistered in onDestroy.
 */
package ws.cysano.im.ui.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.List;

import app.telvivex.db.ItemAccessHelper;
import app.core.AppState;
import app.client.core.model.upgrade.UpgradePrompt;
import app.ui.dialog2.CustomDialog;
import app.chat.crypto.ChatFilePaths;
import app.note.listeners.NoteActivityPinReceiver;
import app.note.listeners.NoteDialogClickListener;
import app.note.listeners.NoteListAdapter;
import app.note.listeners.NoteFileSaver;
import app.note.listeners.NoteLoadClickListener;
import app.countrycode.PhoneRecord;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.ClickGuard;
import app.ui.lock.dotlock.DotLockUtils;
import app.model.net.AppPaths;
import app.premium.analytics.PremiumFeatureTypes;

import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class NoteActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public AlertDialog optionsDialog;
    /**
     * Set on long press and read later by showDeleteDialog to find the note to delete.
     */
    public int selectedPosition;// 长按操作，通过它获取点击的item的位置;
    public NoteListAdapter noteAdapter;// 自定义的Adapter
    public ListView listView;
    public TextView emptyView, titleView;
    public Button backButton, rightButton;
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.note);
        initViews();
        // Request code 255 comes back to onActivityResult, where it needs no handling.
        DotLockUtils.checkDotLock(this, 255, 4);

        // register receiver
        registerPinReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 2 is the editor; the search query is cleared on return, and a RESULT_OK from
            // the editor (after sending a note into a chat) closes this list too.
            case 2:

                // clear searchView
                searchView.setQuery("", true);
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 255:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Fast repeated clicks are dropped so the editor is not launched twice.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.top_back_btn:
                finish();
                break;
            case R.id.top_right_btn:
                // Same limit as in the editor: without premium, canAddNote decides whether a new
                // note may be started.
                if (!PremiumFeatureTypes.isPremium() && !ItemAccessHelper.canAddNote(this, AppState.getInstance().getUserId())) {
                    UpgradePrompt.show("B5", this);
                    break;
                }

                Intent intent = new Intent();
                intent.setClass(NoteActivity.this, NewNoteActivity.class);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    //跳到原来点击便条
    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        // Rapid repeat taps are dropped before any note is written or opened.
        if (ClickGuard.isClickedWithin(800)) {
            return;
        }
        if (adapterView.getId() == R.id.note_listView) {

            PhoneRecord noteObj = noteAdapter.getItem(position);
            // The tag is set in onResume from the "fromchat" extra, so it is always present once
            // the list can be tapped.
            if (((Integer) adapterView.getTag()).intValue() == 100) {
                // The note gets a file path the first time it is picked, and updateNote stores it
                // so later picks reuse it.
                if (DateTextUtil.isEmpty(noteObj.extra)) {
                    ChatFilePaths mFilesPath =
                        new ChatFilePaths();
                    String shareFileName = AppPaths.noteFileName;
                    mFilesPath.setUploadFileName(shareFileName);
                    noteObj.extra = mFilesPath.uploadFilePath;
                }
                NoteFileSaver.saveEncryptedNote(noteObj.areaCode,
                    noteObj.extra);
                ItemAccessHelper.updateNote(noteObj, this);
                Intent data = new Intent();
                data.putExtra("returnchatpath", noteObj.extra);
                data.putExtra("returnchattitle", noteObj.countryCode);
                this.setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // Otherwise the editor opens on this note by its id, with request 2 so its result
                // returns here.
                Intent intent = new Intent();
                intent.putExtra("noteID", noteObj.type);
                intent.setClass(NoteActivity.this, NewNoteActivity.class);
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (arg0.getId() != R.id.note_listView) {
            return false;
        }
        PhoneRecord noteObj = noteAdapter.getItem(position);
        selectedPosition = position;
        // The options dialog lists delete then cancel; dialogClickListener receives the chosen
        // index.
        String[] items =
            {getResources().getString(R.string.array_delete),
                getResources().getString(R.string.cancel),};
        optionsDialog =
            new AlertDialog.Builder(NoteActivity.this).setTitle(noteObj.areaCode)
                .setItems(items, dialogClickListener)
                .show();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        int fromchat = intent.getIntExtra("fromchat", 0);
        if (fromchat == 100) {
            rightButton.setVisibility(View.GONE);
        }
        listView.setTag(fromchat);
        //清理出现空note的情况
        List<PhoneRecord> list = ItemAccessHelper.getNotes(this);
        for (int i = 0; i < list.size(); i++) {
            PhoneRecord noteObj = list.get(i);
            String content = noteObj.areaCode;
            Logger.debug("NoteActivity", "mNoteList--->i:" + i + ",id:"
                + noteObj.type);
            if (DateTextUtil.isEmpty(content)) {
                ItemAccessHelper.deleteNote(noteObj.type, this);
            }
        }

        List<PhoneRecord> notes = ItemAccessHelper.getNotes(this);
        if (notes == null || notes.isEmpty()) {
            titleView.setText(R.string.safebox_notes);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // With notes the title shows the count, e.g. three notes give the title text followed
            // by "(3)".
            titleView.setText(getResources().getString(R.string.safebox_notes)
                + "("
                + notes.size() + ")");
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        noteAdapter = new NoteListAdapter(this, notes);
        listView.setAdapter(noteAdapter);
        // Text filtering lets SearchQueryListener narrow the list through the adapter's filter.
        listView.setTextFilterEnabled(true);
    }

    //used to listener pin lock  is open or close
    public BroadcastReceiver pinReceiver = new NoteActivityPinReceiver(this);

    //注册广播（pin锁启用或者去除相应更改）
    public final void registerPinReceiver() {
        IntentFilter filter = new IntentFilter(
            "ws.cysano.im.model.constant.ACTION_PIN");
        registerReceiver(this.pinReceiver, filter);
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.top_back_btn);
        rightButton = (Button) findViewById(R.id.top_right_btn);
        titleView = (TextView) findViewById(R.id.top_title);
        emptyView = (TextView) findViewById(R.id.none_notes_tv);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.note_listView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        //set search UI
        searchView = (SearchView) findViewById(R.id.note_searchview);
        // The platform SearchView's inner views are looked up by their android resource names to
        // restyle the text, plate, frame and icons.
        int id = searchView.getContext().getResources()
            .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setTextColor(this.getResources().getColor(R.color.black));
        int plateId = searchView.getContext().getResources()
            .getIdentifier("android:id/search_plate", null, null);
        View plateView = searchView.findViewById(plateId);
        plateView.setBackgroundColor(Color.TRANSPARENT);

        int bgId = searchView.getContext().getResources()
            .getIdentifier("android:id/search_edit_frame", null, null);
        View bgView = searchView.findViewById(bgId);
        bgView.setBackgroundResource(R.drawable.searchbox);

        int searchIconId = searchView.getContext().getResources()
            .getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        searchIcon.setImageResource(R.drawable.icon_search);

        int closeIconId = searchView.getContext().getResources()
            .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeIcon = (ImageView) searchView.findViewById(closeIconId);
        closeIcon.setImageResource(R.drawable.icon_delete);

        // set query text listener
        searchView.setOnQueryTextListener(new SearchQueryListener());
    }

    class SearchQueryListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            // An empty query clears the filter, so the full list shows again.
            if (TextUtils.isEmpty(newText)) {
                getListView(NoteActivity.this).clearTextFilter();
            } else {
                getListView(NoteActivity.this).setFilterText(newText);
                getListView(NoteActivity.this).dispatchDisplayHint(android.view.View.INVISIBLE);
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to SearchView's default handling; filtering already
            // happens as the text changes.
            return false;
        }

    }

    public DialogInterface.OnClickListener dialogClickListener = new NoteDialogClickListener(this);

    public final void showDeleteDialog() {
        // Uses the position stored by onItemLongClick, so it must only run after a long press.
        PhoneRecord noteObj = noteAdapter.getItem(selectedPosition);
        CustomDialog builder = new CustomDialog(this);
        builder.setTitle(R.string.note_delete);
        builder.showMessage(getString(R.string.note_delete_context));
        // Confirming is wired to the negative button and cancel to the positive one;
        // NoteLoadClickListener receives the chosen note.
        builder.setNegativeButton(R.string.ok, new NoteLoadClickListener(this, noteObj));
        builder.setPositiveButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate through registerPinReceiver.
        unregisterReceiver(pinReceiver);
    }

    /**
     * Static accessors expose this activity's views, adapter, dialog and delete action to code
     * holding an instance.
     */
    public static ListView getListView(NoteActivity activity) {
        return activity.listView;
    }

    public static TextView getTitleView(NoteActivity activity) {
        return activity.titleView;
    }

    public static TextView getEmptyView(NoteActivity activity) {
        return activity.emptyView;
    }

    public static NoteListAdapter getNoteAdapter(NoteActivity activity) {
        return activity.noteAdapter;
    }

    public static AlertDialog getOptionsDialog(NoteActivity activity) {
        return activity.optionsDialog;
    }

    public static void runDeleteNote(NoteActivity activity) {
        activity.showDeleteDialog();
    }
}
