/*
 * Shows five fixed time ranges for one chat group and opens the chat screen from the start of the
 * chosen range, or from a found message. onCreate checks for a signed-in profile and wires the
 * views. It then reads the ChatGroup from the "cg" extra, lists the ranges through HistoryAdapter
 * and prepares an empty ChatListAdapter for search results. Tapping the search bar hands the same
 * group to ChatRecordInputSearchActivity. SearchTask swaps the list from the range adapter to the
 * search adapter, and refreshHistoryAdapter swaps it back, so one ListView and its single click
 * listener serve both.
 */
package ws.cysano.im.ui.chat.nativechat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.chat.listener.SearchRecordHandler;
import app.chat.listener.SearchRecordItemClickListener;
import app.chat.listener.SearchRecordTextWatcher;
import app.image.loader.AsyncTaskBase;
import app.util.Logger;

import ws.cysano.im.model.messages.ChatGroup;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ChatRecordSearchActivity extends BaseActivity implements
        View.OnClickListener {

    public LinearLayout searchLayout;
    public AppState chatManager;
    public ProfileRecord chatSession;

    public ChatGroup chatGroup;

    public Button backButton;

    /**
     * Holds the range labels; each setupHistoryAdapter call replaces it with a new instance.
     */
    public ChatRecordSearchActivity.HistoryAdapter historyAdapter;
    public ListView resultListView;

    /**
     * Target of the refresh message 1 queued by postRefresh; it is also handed to searchAdapter.
     */
    public Handler handler = new SearchRecordHandler(this);

    public ImageView clearImageView;
    public TextWatcher textWatcher = new SearchRecordTextWatcher(this);
    /**
     * Last query, set through setSearchContent; the open method for search hits forwards it only
     * when it is non-empty.
     */
    public String searchContent;
    public ChatListAdapter searchAdapter;

    /**
     * Rebuilding the history adapter also puts it back on resultListView, so any search results
     * leave the screen.
     */
    public static void refreshHistoryAdapter(ChatRecordSearchActivity activity) {
        activity.setupHistoryAdapter();
    }

    public static String getSearchContent(ChatRecordSearchActivity activity) {
        return activity.searchContent;
    }

    public static ChatListAdapter getSearchAdapter(ChatRecordSearchActivity activity) {
        return activity.searchAdapter;
    }

    public static void requestRefresh(ChatRecordSearchActivity activity) {
        activity.postRefresh();
    }

    public static ChatGroup getChatGroup(ChatRecordSearchActivity activity) {
        return activity.chatGroup;
    }

    public static void startChatListWithTimePoint(ChatRecordSearchActivity activity, int position) {
        activity.openChatListWithTimePoint(position);
    }

    public static void startChatListWithSearch(ChatRecordSearchActivity activity, long cgmId) {
        activity.openChatListWithSearch(cgmId);
    }

    /**
     * Stores the value and hands the same value back, so a caller can assign it and use it in one
     * step.
     */
    public static String setSearchContent(ChatRecordSearchActivity activity, String content) {
        activity.searchContent = content;
        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_record_search);

        chatManager = AppState.getInstance(this);

        chatSession = chatManager.getCurrentUser();
        // With no signed-in profile the screen finishes at once, and the return skips every step
        // that reads chatSession.
        if (chatSession == null) {
            finish();
            return;
        }

        initViews();
        loadIntentData();
    }

    /**
     * Builds the range labels from string resources. Their order fixes the positions that
     * formatTimePoint handles, from index 0 through index 4.
     */
    public final List<String> getTimeOptions() {
        List<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.Key_5520_1_day));
        items.add(getResources().getString(R.string.Key_5521_1_week));
        items.add(getResources().getString(R.string.Key_5522_1_month));
        items.add(getResources().getString(R.string.Key_5523_3_month));
        items.add(getResources().getString(R.string.Key_5524_1_year));
        return items;
    }

    /**
     * Queues message 1 only if none is already pending, so many calls made before the handler runs
     * lead to a single refresh.
     */
    public final void postRefresh() {
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
    }

    public final void initSearchAdapter() {
        // Starts empty. The open methods also use it for getContactBriveToName, so it must
        // exist before any item can be tapped.
        searchAdapter = new ChatListAdapter(this, new HashMap<>(), new ChatGroupMessageList(), chatSession.recordId, handler, new ArrayList<>());
    }

    /**
     * Order matters: setupHistoryAdapter needs resultListView from initViews, and
     * initSearchAdapter reads chatSession.recordId, which the null check in onCreate guarantees.
     * The intent must carry a ChatGroup under "cg".
     */
    public final void loadIntentData() {
        Intent intent = getIntent();
        Object groupObject = intent.getSerializableExtra("cg");
        chatGroup = (ChatGroup) groupObject;

        intent.getStringExtra("name");
        setupHistoryAdapter();

        initSearchAdapter();
        // Set once on the ListView, the listener stays attached whichever of the two adapters the
        // list is showing.
        resultListView.setOnItemClickListener(new SearchRecordItemClickListener(this));
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.chat_record_search_top_left_btn);
        backButton.setOnClickListener(this);
        resultListView = (ListView) findViewById(R.id.chat_record_search_listview);
        searchLayout = (LinearLayout) findViewById(R.id.chat_record_search_search_relativelayout);
        searchLayout.setOnClickListener(this);
    }

    /**
     * Uses a fresh adapter over freshly loaded labels each time, so nothing from an earlier
     * adapter carries over.
     */
    public final void setupHistoryAdapter() {
        historyAdapter = new HistoryAdapter(getTimeOptions());
        resultListView.setAdapter(historyAdapter);
    }

    /**
     * Each row shows one label. getItemId returns the position itself, so a tapped row's position
     * equals its index in getTimeOptions.
     */
    class HistoryAdapter extends BaseAdapter {
        public List<String> items;

        public HistoryAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given. A row is inflated only when none can be reused,
         * and its TextView is kept in the tag so later binds skip findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatRecordSearchActivity.this).inflate(R.layout.chat_record_search_fix_item, null);
                holder = new ItemViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.chat_search_fix_item_textView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position));
            return convertView;
        }

        class ItemViewHolder {
            public TextView textView;

            public ItemViewHolder() {}
        }
    }

    /**
     * Looks up the messages of chatGroup matching params[0] and shows them through searchAdapter.
     */
    public class SearchTask extends
            AsyncTaskBase<String, Void, List<ChatGroupMessageEntry>> {

        @Override
        public List<ChatGroupMessageEntry> doInBackground(String... params) {
            List<ChatGroupMessageEntry> cgms = null;
            cgms = ChatGroupMessageTable.searchMessagesInGroup(
                    ChatRecordSearchActivity.this, params[0], chatGroup.id);
            return cgms;
        }

        @Override
        public void onPostExecute(List<ChatGroupMessageEntry> list) {
            // Replaces the range list with the search adapter on the same ListView, then swaps in
            // the new message list and redraws; refreshHistoryAdapter reverses the swap.
            resultListView.setAdapter(searchAdapter);
            searchAdapter.setMessageList(list);
            searchAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_record_search_top_left_btn:
                finish();
                break;
            case R.id.chat_record_search_search_relativelayout:
                Intent intent = new Intent(this, ChatRecordInputSearchActivity.class);
                // The group goes on under "cg", the key that
                // ChatRecordInputSearchActivity.loadIntentData reads.
                intent.putExtra("cg", chatGroup);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a range index to the start of a day: 0 is one day back, 1 seven days, 2 one month, 3
     * three months and 4 one year, and other values keep today. Example: position 4 at 09:10 gives
     * 00:00:00 on the same calendar day a year earlier. A month step from a 31st lands on the last
     * day of a shorter month, because Calendar.add clamps the day.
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

        // Only hour, minute and second are zeroed. Milliseconds remain, but the pattern does not
        // print them.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * Builds the same group extras as openChatListWithSearch plus searchTimePoint for the chosen
     * range. No intent flags are added here, unlike in ChatRecordInputSearchActivity.
     */
    public final void openChatListWithTimePoint(int position) {
        Intent chatIntent = new Intent(this, ChatListViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatGroupId", chatGroup.id);
        bundle.putString("groupId", chatGroup.groupId);
        bundle.putBoolean("from", true);
        bundle.putString("groupName", chatGroup.groupName);
        bundle.putInt("groupType", chatGroup.groupType);
        // If groupOwnerId is null or not numeric, the failure is logged and the method returns
        // before starting anything.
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
        // For group type 10 the owner id goes out a second time; the parse above already succeeded
        // on the same field. The contact name comes from searchAdapter, which initSearchAdapter
        // made before any tap.
        if (10 == chatGroup.groupType) {
            bundle.putLong("myBriveTo",
                    Long.parseLong(chatGroup.groupOwnerId));
            bundle.putString("contactBriveToName",
                    searchAdapter.getContactBriveToName(chatGroup.groupId));
        }
        chatIntent.putExtras(bundle);
        startActivity(chatIntent);
    }

    /**
     * Opens the chat screen at the search hit identified by cgmId.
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

        // searchCgmId is only sent together with a non-empty searchContent, so with no query the
        // target gets only the group fields.
        if (searchContent != null && !"".equals(searchContent)) {
            bundle.putString("searchContent", searchContent);
            bundle.putLong("searchCgmId", cgmId);
        }
        if (10 == chatGroup.groupType) {
            bundle.putLong("myBriveTo",
                    Long.parseLong(chatGroup.groupOwnerId));
            bundle.putString("contactBriveToName",
                    searchAdapter.getContactBriveToName(chatGroup.groupId));
        }
        chatIntent.putExtras(bundle);
        startActivity(chatIntent);
    }

    /**
     * GONE removes the icon from layout; INVISIBLE would keep its space.
     */
    public void setClearButtonVisible(boolean visible) {
        if (visible) {
            clearImageView.setVisibility(View.VISIBLE);
        } else {
            clearImageView.setVisibility(View.GONE);
        }
    }

}
