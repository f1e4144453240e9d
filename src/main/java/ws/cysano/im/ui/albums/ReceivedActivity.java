/*
 * Shows a two-pane screen: a left list of album sources and a right grid of the photo and video
 * items for the chosen source. onCreate builds the source list from AlbumManager, starting with a
 * fixed entry whose id is -1. onStart calls reloadAlbums, which prunes empty sources and fills the
 * grid. selectedId is the shared state: -1 means all albums, any other value is the album id
 * passed to the table queries. It is set by list clicks and read by the handler registered under
 * key 140. Grid clicks open a single-photo screen, and the edit button opens a selection screen
 * with the current item list.
 */
package ws.cysano.im.ui.albums;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

import app.telvivex.db.AlbumDataTableOperation;
import app.telvivex.db.AlbumManager;
import app.telvivex.db.GroupManager;
import app.core.AppState;
import app.main.core.model.album.AlbumInfo;
import app.group.session.ChatGroup2;
import chat.group.messages.GroupMessageHelper;
import app.image.loader.ImageLoader;
import app.util.ClickGuard;
import app.util.HandlerManager;

import ws.cysano.im.model.albums.AlbumData;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class ReceivedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public Button backButton;
    public Button editButton;

    // value of the "entry" extra
    public int entryType = 0;
    public ArrayList<Friend> friends = new ArrayList<Friend>();
    public TextView nameTextView;

    /**
     * Sources for the left pane. Index 0 is always the synthetic entry with id -1. The same list
     * object is handed to userAdapter, so removals made here show up in the list once
     * notifyDataSetChanged runs.
     */
    public ArrayList<AlbumInfo> entries = new ArrayList<AlbumInfo>();
    /**
     * Items currently shown in the grid, replaced by each load and shared by reference with
     * albumAdapter and the edit screen; null until the first query assigns it.
     */
    public ArrayList<AlbumData> albums;

    public UserListAdapter userAdapter;
    public ListView leftListView;

    public ReceivedActivity.AlbumGridAdapter albumAdapter;
    public GridView gridView;

    /**
     * -1 selects the combined view; otherwise holds the id of the chosen entry. onCreate also uses
     * it as a loop variable and then resets it to -1.
     */
    public int selectedId = -1;
    public int userId;

    // album_grid_item_size
    public int itemSize;
    /**
     * Set to 5 in landscape and 3 in portrait by computeColumnCount; computeItemSize divides by
     * it, so it must be set before that call.
     */
    public int columnCount = 0;

    /**
     * Smaller and larger display dimensions, refreshed on every computeColumnCount call and read
     * when sizing grid cells.
     */
    public int shortSide;
    public int longSide;

    public Handler handler = new ReceivedHandler(this);

    /**
     * Reloads the current album selection when message 7 arrives.
     */
    private static class ReceivedHandler extends Handler {
        /**
         * A soft reference lets the activity be collected while the handler is still registered;
         * handleMessage then drops the message.
         */
        public SoftReference<ReceivedActivity> activityRef;

        public ReceivedHandler(ReceivedActivity activity) {
            activityRef = new SoftReference<ReceivedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReceivedActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            // Same branch as reloadAlbums: -1 reloads everything and prunes the source list, any
            // other id reloads just that album.
            case 7:
                if (getSelectedId(activity) < 0) {
                    activity.loadAllAlbums();
                } else {
                    activity.loadAlbums(String.valueOf(getSelectedId(activity)));
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.receivealbum);

        // Registering under key 140 lets other code post reload messages through HandlerManager;
        // onDestroy removes it again.
        HandlerManager.registerHandler(140, handler);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // An entry value of 1 selects chat albums queried with authority "2". Any other value
            // uses authority "5" and the received lists. A value of 2 only changes the title.
            entryType = bundle.getInt("entry");
        }
        userId = AppState.getInstance(this).getUserId();

        leftListView = (ListView) this.findViewById(R.id.received_leftlistview);
        leftListView.setOnItemClickListener(this);
        userAdapter = new UserListAdapter(ReceivedActivity.this);
        leftListView.setAdapter(userAdapter);

        // Must run after leftListView is assigned, because the landscape branch measures that
        // view.
        int columnCount = computeColumnCount();
        gridView = (GridView) this.findViewById(R.id.receive_gridview);
        albumAdapter = new AlbumGridAdapter(ReceivedActivity.this);
        gridView.setNumColumns(columnCount);
        gridView.setAdapter(albumAdapter);
        gridView.setOnItemClickListener(this);

        this.editButton = (Button) this.findViewById(R.id.received_edit_btn);
        this.editButton.setOnClickListener(this);

        backButton = (Button) this.findViewById(R.id.received_back_btn);
        backButton.setOnClickListener(this);

        nameTextView = (TextView) this.findViewById(R.id.received_name_textview);
        if (entryType == 2) {
            nameTextView.setText(R.string.send_to_friends);
        }
        friends.clear();
        entries.clear();
        // The synthetic first entry uses id -1 and peerType -1, so getView shows its stored name
        // and removeEmptyEntries never drops it.
        AlbumInfo infoMe = new AlbumInfo();
        infoMe.name = getResources().getString(R.string.contacts_button);
        infoMe.id = -1;
        infoMe.peerId = -1L;
        infoMe.peerType = -1;
        entries.add(infoMe);

        // In chat mode, only albums that already have items under authority "2" are listed. The
        // loop overwrites selectedId and albums as scratch values, which is why selectedId is
        // reset to -1 afterwards.
        if (entryType == 1) {
            ArrayList<AlbumInfo> chatAlbums = AlbumManager.getAlbumInfoList("", String.valueOf(userId),
                    getApplicationContext());
            for (int i = 0; i < chatAlbums.size(); i++) {
                selectedId = chatAlbums.get(i).id;
                albums = AlbumDataTableOperation.getAlbumDataListByTypeAndAuthority(this, String.valueOf(selectedId),
                        "2");
                if (albums != null && albums.size() > 0) {
                    entries.add(chatAlbums.get(i));
                }
            }
        } else {
            ArrayList<AlbumInfo> chatAlbums = AlbumManager.getAlbumInfoList("", String.valueOf(userId),
                    getApplicationContext());
            // Otherwise every album is added unfiltered; empty ones are pruned by
            // removeEmptyEntries once onStart reloads.
            entries.addAll(chatAlbums);
        }
        selectedId = -1;

        AppState.getInstance(this);
        if (entries != null) {
            userAdapter.setEntries(entries);
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (albumAdapter != null) {
            albumAdapter.release();
        }
        // Drops cached thumbnails held by the shared ImageLoader when the screen goes away.
        ImageLoader.getInstance(this).clearCache();
        // After this, messages sent to key 140 no longer reach this activity.
        HandlerManager.unregisterHandler(140);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Queries each source with the authority for the current mode and removes those with no items.
     * It uses the Iterator's remove so that deleting during traversal does not throw
     * ConcurrentModificationException. Example: [all(-1), A(12) with 0 items, B(15) with 3 items]
     * becomes [all, B]. As a side effect it leaves albums holding the last queried list, so
     * callers must load the grid afterwards.
     */
    public final void removeEmptyEntries() {
        for (Iterator<AlbumInfo> iter = entries.iterator(); iter.hasNext();) {
            AlbumInfo album = iter.next();
            if (entryType == 1) {
                albums = AlbumDataTableOperation.getAlbumDataListByTypeAndAuthority(this, String.valueOf(album.id),
                        "2");
            } else {
                albums = AlbumDataTableOperation.getAlbumDataListByTypeAndAuthority(this, String.valueOf(album.id),
                        "5");
            }
            // The id check keeps the synthetic entry even though querying -1 may return nothing.
            if ((albums == null || albums.size() == 0) && album.id != -1) {
                iter.remove();
            }
        }
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start means the grid reflects edits made in the photo and selection
        // screens on return.
        reloadAlbums();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 
     * reload albums
     */
    public final void reloadAlbums() {
        if (selectedId < 0) {
            loadAllAlbums();
        } else {
            loadAlbums(String.valueOf(selectedId));
        }
    }

    /**
     * Refreshes the combined view: clears the old list, prunes empty sources, then loads every
     * chat item (entry 1) or every received item.
     */
    public void loadAllAlbums() {
        if (albums != null) {
            // This clears the same list object the adapter holds, so the grid empties even if the
            // next query returns null.
            albums.clear();
        }
        // Pruning must come before the query, because removeEmptyEntries overwrites the albums
        // field.
        removeEmptyEntries();
        if (entryType == 1) {
            albums = AlbumDataTableOperation.getChatAlbumDataList(this);
        } else {
            albums = AlbumDataTableOperation.getReceivedAlbumDataList(this);
        }

        if (albums != null) {
            albumAdapter.setAlbums(albums);
            albumAdapter.notifyDataSetChanged();
            // The edit button is hidden while there is nothing to select, and shown again as soon
            // as items exist.
            if (albums.size() == 0) {
                editButton.setVisibility(View.INVISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final int computeColumnCount() {
        Display display = this.getWindowManager().getDefaultDisplay();
        // Wider than tall is treated as landscape: 5 columns sized from the long side. Otherwise
        // it uses 3 columns sized from the short side.
        if (display.getWidth() > display.getHeight()) {
            shortSide = display.getHeight();
            longSide = display.getWidth();
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            leftListView.measure(w, h);
            leftListView.getMeasuredHeight();
            leftListView.getMeasuredWidth();

            columnCount = 5;
            computeItemSize(false);
        } else {
            shortSide = display.getWidth();
            longSide = display.getHeight();

            columnCount = 3;
            computeItemSize(true);
        }
        return columnCount;
    }

    /**
     * Loads the items of one album under the current mode's authority into the grid.
     */
    public void loadAlbums(String albumId) {
        if (albums != null) {
            albums.clear();
        }
        if (entryType == 1) {
            albums = AlbumDataTableOperation
                    .getAlbumDataListByTypeAndAuthority(this, String.valueOf(albumId), "2");
        } else {
            albums = AlbumDataTableOperation
                    .getAlbumDataListByTypeAndAuthority(this, String.valueOf(albumId), "5");
        }

        if (albums != null && albums.size() > 0) {
            albumAdapter.setAlbums(albums);
            albumAdapter.notifyDataSetChanged();
        } else {
            // If the selected album has become empty, for example after its items were deleted
            // elsewhere, the screen closes instead of showing an empty grid.
            finish();
        }
    }

    /**
     * Renders the activity's current item list as thumbnails with an optional video duration bar.
     */
    class AlbumGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        public Context context;
        public ArrayList<AlbumData> albums;

        public AlbumGridAdapter(Context context) {
            this.context = context;
        }

        public void setAlbums(ArrayList<AlbumData> albums) {
            this.albums = albums;
        }

        @Override
        public int getCount() {
            // Reports 0 while no list has been set, so the grid can be bound before the first
            // load.
            if (albums != null && albums.size() > 0) {
                return albums.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = null;
            AlbumViewHolder viewHolder = null;
            View view = null;
            // The view holder caches child lookups so recycled cells skip findViewById.
            if (convertView == null) {
                viewHolder = new AlbumViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.video_grid_item, null);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.select_video_item_image);
                viewHolder.time = (TextView) view.findViewById(R.id.video_item_duration);
                viewHolder.videoCheck = (ImageView) view.findViewById(R.id.select_video_item_cancel_image);
                viewHolder.bottomLL = (LinearLayout) view.findViewById(R.id.select_video_bottom_image);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                lp.height = shortSide / 3 - 50;
                view.setTag(viewHolder);
            } else {
                viewHolder = (AlbumViewHolder) convertView.getTag();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                lp.height = shortSide / 3 - 50;
                view = convertView;
            }
            // Every bind resets the image to an itemSize square, so cells pick up the new size
            // after a rotation recomputes itemSize.
            viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));
            // For videos, the thumbnail path comes from the video URL by replacing the first
            // "videos" with "videothumb"; for example ".../videos/a.mp4" becomes
            // ".../videothumb/a.mp4". The duration bar is then shown; images use their own URL and
            // hide the bar.
            if (albums.get(position).videoFlag == 1) {
                path = albums.get(position).videoUrl.replaceFirst("videos", "videothumb");
                viewHolder.bottomLL.setVisibility(View.VISIBLE);
                viewHolder.time.setText(albums.get(position).videoTime);
            } else {
                path = albums.get(position).imageUrl;
                viewHolder.bottomLL.setVisibility(View.GONE);
            }
            // The image view's tag records the path it was last bound to.
            viewHolder.imageView.setTag(path);
            int id = albums.get(position).id;

            // Loads the thumbnail into the cell under the "receive" key, with nophoto as the
            // placeholder.
            ImageLoader.getInstance(context).display(viewHolder.imageView, path, "receive", R.drawable.nophoto);

            return view;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        public void release() {

        }

        public class AlbumViewHolder {
            public ImageView imageView;
            public ImageView videoCheck;
            public TextView time;
            public LinearLayout bottomLL;
        }
    }

    /**
     * Renders source names for the left pane and highlights the entry at selectedIndex, which
     * starts at 0, the synthetic entry.
     */
    class UserListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public int selectedIndex = 0;
        public AppState appState;
        public ArrayList<AlbumInfo> entries = null;

        public UserListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            appState = AppState.getInstance();
        }

        public void setEntries(ArrayList<AlbumInfo> userEntries) {
            entries = userEntries;

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            // Returns 0 until setEntries is called.
            if (entries != null)
                return entries.size();
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            String name = null;
            UserViewHolder ViewHolder = null;
            if (view == null) {
                ViewHolder = new UserViewHolder();
                view = inflater.inflate(R.layout.album_receive_userlist_item, null);
                ViewHolder.nameText = (TextView) view.findViewById(R.id.album_receive_userlist_item_username);
                ViewHolder.rowLayout = (RelativeLayout) view.findViewById(R.id.select_receivealbum_user_rt);

                view.setTag(ViewHolder);
            } else {
                ViewHolder = (UserViewHolder) view.getTag();
            }

            // The selected row is drawn in the highlight color and every other row in grey. This
            // is decided on each bind because rows are recycled.
            if (position == selectedIndex) {
                ViewHolder.nameText.setTextColor(getResources().getColor(R.color.color_3095fc));
            } else {
                ViewHolder.nameText.setTextColor(getResources().getColor(R.color.color_888888));
            }
            // The name depends on peerType. -1 uses the stored name. 0 uses the friend's name, or
            // empty text if no friend is found. 3 uses the group name, falling back to circleId
            // when the name is empty and to peerId when the group is missing. 1 or 2 uses the
            // friend's name or peerId. Any other type shows empty text.
            if (entries.get(position).peerType == -1) {
                name = entries.get(position).name;
            } else if (entries.get(position).peerType == 0) {
                Friend friend = AppState.getInstance().getFriends().getFriendById(entries.get(position).peerId);
                if (friend != null) {
                    name = friend.getName();
                }
            } else if (entries.get(position).peerType == 3) {
                ChatGroup2 g = GroupManager.getChatGroup(entries.get(position).peerId, ReceivedActivity.this);
                if (g != null) {
                    if (g.name == null || "".equals(g.name)) {
                        name = String.valueOf(g.circleId);
                    } else {
                        name = g.name;
                    }
                } else {
                    name = String.valueOf(entries.get(position).peerId);
                }
            } else if ((entries.get(position).peerType == 1 || entries.get(position).peerType == 2)) {
                Friend friend = AppState.getInstance().getFriends().getFriendById(entries.get(position).peerId);
                if (friend != null) {
                    name = friend.getName();
                } else {
                    name = String.valueOf(entries.get(position).peerId);
                }
            }
            ViewHolder.nameText.setText(name);

            return view;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        class UserViewHolder {
            public TextView nameText;
            public RelativeLayout rowLayout;
        }
    }

    /**
     * Static accessor for the current cell size.
     */
    public static int getItemSize(ReceivedActivity absActivity) {
        return absActivity.itemSize;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the last one are dropped by ClickGuard.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.received_back_btn:
            this.finish();
            break;
        case R.id.received_edit_btn:
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Opens the selection screen with mode "3", the list currently in the grid and the
            // selected album id; the id is -1 for the combined view.
            bundle.putString("enterType", "3");
            bundle.putParcelableArrayList("receiveDataList", albums);
            bundle.putInt("albumSubType", selectedId);

            intent.putExtras(bundle);
            intent.setClass(this, SelectPhotosActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        switch (parent.getId()) {
        case R.id.received_leftlistview:
            userAdapter.setSelectedIndex(position);
            userAdapter.notifyDataSetChanged();
            // The adapter shares this list, so the clicked position maps directly to the entry
            // whose id becomes the selection.
            selectedId = entries.get(position).id;

            albums.clear();

            if (selectedId < 0) {
                loadAllAlbums();
            } else {
                loadAlbums(String.valueOf(selectedId));
            }

            break;
        case R.id.receive_gridview:
            // Grid positions index albums directly, because albumAdapter renders that same list.
            AlbumData albumData = albums.get(position);
            ImageView imageView = (ImageView) ((RelativeLayout) view).findViewById(R.id.select_video_item_image);
            Bundle bundle = new Bundle();
            bundle.putString("albumId", String.valueOf(albumData.albumId));
            bundle.putInt("receivedFID", selectedId);
            bundle.putInt("position", position);
            bundle.putString("entryType", "3");

            // In chat mode, the item's msgId is passed to GroupMessageHelper.processMessageById
            // before the photo screen opens, and the screen is told it is showing received
            // content.
            if (entryType == 1) {
                bundle.putBoolean("isReceive", true);
                GroupMessageHelper.processMessageById(albumData.msgId, this);
            } else {
                bundle.putBoolean("isReceive", false);
            }
            intent.putExtras(bundle);
            intent.setClass(this, SinglePhotoActivity1.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Static accessor used by ReceivedHandler to read the current selection.
     */
    public static int getSelectedId(ReceivedActivity activity) {
        return activity.selectedId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count and item size for the new orientation; visible cells take
        // the new size when getView rebinds them.
        int columnCount = computeColumnCount();
        gridView.setNumColumns(columnCount);
    }

    /**
     * Computes the integer cell width: the chosen side minus the total gap and one gap per column
     * boundary, divided by columnCount. Example with shortSide 1080, allGapSize 279 and gapSize 30
     * in portrait: (1080 - 279 - 90) / 3 = 237. In landscape with longSide 1920: (1920 - 279 -
     * 120) / 5 = 304, the remainder being dropped.
     */
    public final void computeItemSize(boolean isShort) {
        int allGapSize = getResources().getDimensionPixelSize(R.dimen.space_93);
        int gapSize = getResources().getDimensionPixelSize(R.dimen.space_10);
        if (isShort) {
            itemSize = (shortSide - allGapSize - (gapSize * 3)) / columnCount;
        } else {
            itemSize = (longSide - allGapSize - (gapSize * 4)) / columnCount;
        }
    }
}
