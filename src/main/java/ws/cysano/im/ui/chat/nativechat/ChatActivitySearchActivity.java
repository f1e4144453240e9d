/*
 * Screen for searching chat messages: it checks for a current user, binds the search box, result
 * list and two buttons, and backs the list with a ChatListAdapter over fresh, empty collections.
 * Text changes go to a SearchTextWatcher and list taps to a SearchItemClickListener, both given
 * this activity and able to reach its state through the static accessors below. SearchTask runs
 * the message query and hands the results to the adapter, and openChat passes the chosen group to
 * ChatListViewActivity and closes this screen.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.AppState;
import app.chat.ChatGroupMessageEntry;
import app.chat.ChatGroupMessageList;
import app.profile.ProfileRecord;
import app.telvivex.db.ChatGroupMessageTable;
import app.chat.adapter.ChatListAdapter;
import app.chat.listener.SearchItemClickListener;
import app.chat.listener.SearchTextWatcher;
import app.image.loader.AsyncTaskBase;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatActivitySearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built at field initialization with this activity, but attached to the search box only in
     * bindViews.
     */
    public TextWatcher textWatcher = new SearchTextWatcher(this);
    public ListView resultListView;
    public TextView cancelTextView;
    public EditText searchEditText;
    public ImageView removeImageView;
    public String searchContent;

    public ChatListAdapter resultAdapter;
    public List<ChatGroupMessageEntry> resultList;
    /**
     * Passed by reference into the adapter together with resultList; setupAdapter replaces both,
     * so references taken earlier stop matching the adapter.
     */
    public HashMap<Integer, Integer> positionMap;
    public AppState chatManager;
    public ProfileRecord chatSession;

    // Static accessors used by the search helper classes.
    public static void openChatFor(ChatActivitySearchActivity activity, ChatGroup chatGroup, boolean showPosition, long searchCgmId) {
        activity.openChat(chatGroup, showPosition, searchCgmId);
    }

    public static ChatListAdapter getResultAdapter(ChatActivitySearchActivity activity) {
        return activity.resultAdapter;
    }

    /**
     * Rebuilds the adapter, which also discards the current results and position map.
     */
    public static void recreateAdapter(ChatActivitySearchActivity activity) {
        activity.setupAdapter();
    }

    public static String getSearchContent(ChatActivitySearchActivity activity) {
        return activity.searchContent;
    }

    /**
     * Returns the value it stores so a caller can assign and use it in one expression.
     */
    public static String setSearchContent(ChatActivitySearchActivity activity, String searchContent) {
        activity.searchContent = searchContent;
        return searchContent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.messages_search_remove_imageview:
                if (searchEditText != null) {
                    // Clearing the text goes through the registered text watcher like any other
                    // edit.
                    searchEditText.setText("");
                }
                break;
            case R.id.messages_search_cancel_textview:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_activity_search);

        chatManager = AppState.getInstance(this);
        chatSession = chatManager.getCurrentUser();
        // Without a current user the screen closes before any view is bound, since setupAdapter
        // needs chatSession.recordId.
        if (chatSession == null) {
            finish();
            return;
        }
        // Order matters: setupAdapter and bindListeners both use resultListView, which bindViews
        // assigns.
        bindViews();
        setupAdapter();
        bindListeners();
    }

    public final void setupAdapter() {
        resultList = new ArrayList<ChatGroupMessageEntry>();
        positionMap = new HashMap<Integer, Integer>();

        ChatGroupMessageList msgList = new ChatGroupMessageList();

        // The new Handler is tied to the looper of the thread calling setupAdapter.
        resultAdapter = new ChatListAdapter(this, positionMap, msgList, chatSession.recordId, new Handler(), resultList);
        resultListView.setAdapter(resultAdapter);
    }

    public final void bindViews() {
        resultListView = (ListView) findViewById(R.id.chat_search_listview);

        cancelTextView = (TextView) findViewById(R.id.messages_search_cancel_textview);
        cancelTextView.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.messages_search_edittext);
        searchEditText.addTextChangedListener(textWatcher);
        removeImageView = (ImageView) findViewById(R.id.messages_search_remove_imageview);
        removeImageView.setOnClickListener(this);
    }

    public final void bindListeners() {
        resultListView.setOnItemClickListener(new SearchItemClickListener(this));
    }

    public final void openChat(ChatGroup chatGroup, boolean showPosition, long searchCgmId) {
        Intent intent = new Intent(this, ChatListViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatGroupId", chatGroup.id);
        bundle.putString("groupId", chatGroup.groupId);
        bundle.putBoolean("from", true);
        bundle.putString("groupName", chatGroup.groupName);
        bundle.putInt("groupType", chatGroup.groupType);
        // A groupOwnerId that is not a long logs and returns without starting the chat, leaving
        // this screen open.
        try {
            bundle.putLong("groupOwnerId", Long.parseLong(chatGroup.groupOwnerId));
        } catch (NumberFormatException e) {
            Logger.info("ChatActivitySearchActivity", "NumberFormatException groupOwnerId = " + chatGroup.groupOwnerId);
            return;
        }
        bundle.putInt("lastLockLevel", chatGroup.lastLockLevel);
        bundle.putInt("lastLockTime", chatGroup.lastLockTime);
        // The search position is passed only when the caller asks for it and the query is non-null
        // and non-empty.
        if (showPosition && searchContent != null && !"".equals(searchContent)) {
            bundle.putString("searchContent", searchContent);
            bundle.putLong("searchCgmId", searchCgmId);
        }
		// Group type 10 also carries the owner id again, already shown parseable above, and a name
		// the adapter resolves from the group id.
		if (10 == chatGroup.groupType) {
			bundle.putLong("myBriveTo", Long.parseLong(chatGroup.groupOwnerId));
			bundle.putString("contactBriveToName", resultAdapter.getBriveToName(chatGroup.groupId));
		}
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing after the start takes the search screen off the back stack.
        finish();
    }

    /**
     * The query is params[0]; the returned list replaces the adapter's messages and the list is
     * redrawn.
     */
    public class SearchTask extends AsyncTaskBase<String, Void, List<ChatGroupMessageEntry>> {

        @Override
        public void onPostExecute(List<ChatGroupMessageEntry> result) {
            resultAdapter.setMessages(result);
            resultAdapter.notifyDataSetChanged();
        }

        @Override
        public List<ChatGroupMessageEntry> doInBackground(String... params) {
            return ChatGroupMessageTable.searchMessages(ChatActivitySearchActivity.this, params[0]);
        }
    }
}
