/*
 * Lets the user type a query, lists the messages of one chat group that match it, and opens the
 * chat screen at a chosen result. onCreate checks for a signed-in profile and wires the views. It
 * then reads the ChatGroup passed under the "cg" extra and installs an empty search-mode adapter.
 * A TextWatcher and a Handler are built with this activity, and the static helpers let such
 * outside classes read and change its fields and reach the open methods. SearchTask fills the
 * adapter with query results, and the two open methods copy the group's fields into extras for
 * ChatListViewActivity.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.core.AppState;
import app.chat.ChatGroupMessageEntry;
import app.chat.ChatGroupMessageList;
import app.profile.ProfileRecord;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.adapter.ChatListAdapter;
import app.chat.listener.SearchInputHandler;
import app.chat.listener.SearchInputItemClickListener;
import app.chat.listener.SearchInputTextWatcher;
import app.image.loader.AsyncTaskBase;
import app.util.Logger;
import app.util.SoftKeyboardUtil;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatRecordInputSearchActivity extends BaseActivity implements
        View.OnClickListener {
    public AppState chatManager;
    public ProfileRecord chatSession;

    public ChatGroup chatGroup;

    public ListView resultListView;

    /**
     * Built with this activity and also passed to every ChatListAdapter that setupAdapter creates.
     */
    public Handler handler = new SearchInputHandler(this);

    public ImageView removeImageView;
    public TextView cancelTextView;
    public EditText searchEditText;
    /**
     * Registered on searchEditText in initViews, so it sees every edit, including the reset made
     * by the remove icon.
     */
    public TextWatcher textWatcher = new SearchInputTextWatcher(this);
    /**
     * Last query, set through setSearchContent; openChatListWithSearch forwards it only when it is
     * neither null nor empty.
     */
    public String searchContent;
    public ChatListAdapter adapter;

    /**
     * Replaces the adapter with a fresh empty one, which drops any results currently shown.
     */
    public static void refreshAdapter(ChatRecordInputSearchActivity activity) {
        activity.setupAdapter();
    }

    public static String getSearchContent(ChatRecordInputSearchActivity activity) {
        return activity.searchContent;
    }

    public static ChatListAdapter getAdapter(ChatRecordInputSearchActivity activity) {
        return activity.adapter;
    }

    public static Handler getHandler(ChatRecordInputSearchActivity activity) {
        return activity.handler;
    }

    public static ChatGroup getChatGroup(ChatRecordInputSearchActivity activity) {
        return activity.chatGroup;
    }

    public static void startChatListWithTimePoint(ChatRecordInputSearchActivity activity, int position) {
        activity.openChatListWithTimePoint(position);
    }

    public static void startChatListWithSearch(ChatRecordInputSearchActivity activity, long cgmId) {
        activity.openChatListWithSearch(cgmId);
    }

    /**
     * Stores the value and returns it, so a caller can assign it and use it in one expression.
     */
    public static String setSearchContent(ChatRecordInputSearchActivity activity, String content) {
        activity.searchContent = content;
        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_activity_search);

        chatManager = AppState.getInstance(this);

        chatSession = chatManager.getCurrentUser();
        // Without a signed-in profile the screen closes before any view or adapter is built, and
        // the return stops recordId being read from null.
        if (chatSession == null) {
            finish();
            return;
        }
        initViews();
        loadIntentData();
    }

    /**
     * Builds an empty adapter in search mode, tied to the current profile's recordId and the
     * shared handler. It needs chatSession, so it can only run after the null check in onCreate.
     */
    public final void setupAdapter() {
        this.adapter = new ChatListAdapter(this, new HashMap<>(),
                new ChatGroupMessageList(), chatSession.recordId, handler,
                new ArrayList<>());
        adapter.setSearchMode(true);
        resultListView.setAdapter(adapter);
    }

    public final void loadIntentData() {
        Intent intent = getIntent();
        // Precondition: the starting intent carries a ChatGroup under "cg", as
        // ChatRecordSearchActivity.onClick supplies, and every later step reads chatGroup's
        // fields.
        Object groupObject = intent.getSerializableExtra("cg");
        this.chatGroup = (ChatGroup) groupObject;
        setupAdapter();
        // The listener is built with this activity, whose static helpers expose the group and the
        // two open methods.
        resultListView.setOnItemClickListener(new SearchInputItemClickListener(this));
    }

    /**
     * Must run before loadIntentData, which sets the adapter and the click listener on
     * resultListView.
     */
    public final void initViews() {
        cancelTextView = (TextView) findViewById(R.id.messages_search_cancel_textview);
        cancelTextView.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.messages_search_edittext);
        searchEditText.addTextChangedListener(textWatcher);
        removeImageView = (ImageView) findViewById(R.id.messages_search_remove_imageview);
        removeImageView.setOnClickListener(this);

        resultListView = (ListView) findViewById(R.id.chat_search_listview);
    }

    /**
     * Searches the messages of chatGroup for the text in params[0] and shows the matches in the
     * existing adapter.
     */
    public class SearchTask extends
            AsyncTaskBase<String, Void, List<ChatGroupMessageEntry>> {

        @Override
        public List<ChatGroupMessageEntry> doInBackground(String... params) {
            List<ChatGroupMessageEntry> cgms = null;
            cgms = ChatGroupMessageTable.searchMessagesInGroup(
                    ChatRecordInputSearchActivity.this, params[0],
                    chatGroup.id);
            return cgms;
        }

        @Override
        public void onPostExecute(List<ChatGroupMessageEntry> list) {
            // Reattaching makes the list show this adapter even if another was set since. The new
            // list then replaces the old one, and notifyDataSetChanged redraws the rows.
            resultListView.setAdapter(adapter);
            adapter.setMessageList(list);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.messages_search_remove_imageview:
            if (searchEditText != null) {
                // setText fires the registered TextWatcher, so clearing goes through the same path
                // as typing.
                searchEditText.setText("");
            }
            break;
        case R.id.messages_search_cancel_textview:
            SoftKeyboardUtil.hideSoftKeyboard(this);
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Turns a range index into a midnight timestamp string: 0 goes back one day, 1 one week, 2 one
     * month, 3 three months and 4 one year, and any other value stays on today. Example: called at
     * 15:42 with position 1, it moves back seven days, then zeroes hour, minute and second, giving
     * that day at 00:00:00 in yyyy-MM-dd HH:mm:ss form.
     */
    public final String formatTimePoint(int position) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        switch (position) {
        case 0:
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            break;
        case 1:
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
            break;
        case 2:
            calendar.add(Calendar.MONTH, -1);
            break;
        case 3:
            calendar.add(Calendar.MONTH, -3);
            break;
        case 4:
            calendar.add(Calendar.YEAR, -1);
            break;

        default:
            break;
        }

        // Milliseconds are not cleared, but the pattern has no field for them, so the output is
        // unaffected.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date date = calendar.getTime();
        // The fixed English locale keeps the digits and separators in the stated pattern whatever
        // the device locale is.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatter.format(date);
    }

    // open intent
    public final void openChatListWithTimePoint(int position) {
        // Opens the group's chat screen starting from the time point picked by position. The
        // extras match openChatListWithSearch, except that searchTimePoint takes the place of the
        // search fields.
        Intent chatIntent = new Intent(this, ChatListViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatGroupId", chatGroup.id);
        bundle.putString("groupId", chatGroup.groupId);
        bundle.putBoolean("from", true);
        bundle.putString("groupName", chatGroup.groupName);
        bundle.putInt("groupType", chatGroup.groupType);
        // A groupOwnerId that is null or not a number is logged, and nothing is opened.
        try {
            bundle.putLong("groupOwnerId", Long.parseLong(chatGroup.groupOwnerId));
        } catch (NumberFormatException e) {
            Logger.info("ChatRecordSearchActivity",
                    "NumberFormatException groupOwnerId = "
                            + chatGroup.groupOwnerId);
            return;
        }

        bundle.putInt("lastLockLevel", chatGroup.lastLockLevel);
        bundle.putInt("lastLockTime", chatGroup.lastLockTime);
        bundle.putString("searchTimePoint", formatTimePoint(position));
        // Group type 10 adds two extras. groupOwnerId was already parsed above, so this parse
        // cannot fail here.
        if (10 == chatGroup.groupType) {
            bundle.putLong("myBriveTo",
                    Long.parseLong(chatGroup.groupOwnerId));
            bundle.putString("contactBriveToName",
                    adapter.getContactBriveToName(chatGroup.groupId));
        }
        chatIntent.putExtras(bundle);
        // With CLEAR_TOP, if a ChatListViewActivity is already in the task, the activities above
        // it are closed instead of another screen being stacked on top.
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(chatIntent);
    }

    /**
     * Opens the chat screen at one search hit. cgmId travels only together with a non-empty
     * searchContent; otherwise both are left out, and the target gets only the group fields.
     */
    public final void openChatListWithSearch(long cgmId) {
        Intent chatIntent = new Intent(this, ChatListViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatGroupId", chatGroup.id);
        bundle.putString("groupId", chatGroup.groupId);
        bundle.putBoolean("from", true);
        bundle.putString("groupName", chatGroup.groupName);
        bundle.putInt("groupType", chatGroup.groupType);
        try {
            bundle.putLong("groupOwnerId", Long.parseLong(chatGroup.groupOwnerId));
        } catch (NumberFormatException e) {
            Logger.info("ChatRecordSearchActivity",
                    "NumberFormatException groupOwnerId = "
                            + chatGroup.groupOwnerId);
            return;
        }
        bundle.putInt("lastLockLevel", chatGroup.lastLockLevel);
        bundle.putInt("lastLockTime", chatGroup.lastLockTime);

        if (searchContent != null && !"".equals(searchContent)) {
            bundle.putString("searchContent", searchContent);
            bundle.putLong("searchCgmId", cgmId);
        }
        if (10 == chatGroup.groupType) {
            bundle.putLong("myBriveTo",
                    Long.parseLong(chatGroup.groupOwnerId));
            bundle.putString("contactBriveToName",
                    adapter.getContactBriveToName(chatGroup.groupId));
        }
        chatIntent.putExtras(bundle);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(chatIntent);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the icon's space in the layout.
     */
    public void setClearButtonVisible(boolean visible) {
        if (visible) {
            removeImageView.setVisibility(View.VISIBLE);
        } else {
            removeImageView.setVisibility(View.GONE);
        }
    }

}
