/*
 * Backs a friend-picking list that shows each friend's name, photo and a pending label. Callers
 * fill it through setFriends or the list constructor. getView then gets a new or recycled row from
 * createHolder and fills it in bindView. One photo loader serves every row, and it is paused or
 * resumed as the list scrolls. The pending label is decided per row from a purchase receipt,
 * looked up by the friend's user id and checked against the id list.
 */
package app.ui.choosefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.group.session.FriendList;
import app.premium.DownloadInfo;
import app.telvivex.db.PurchaseTable;
import app.util.FriendPhotoLoader;
import app.util.StringUtil;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.sentry.R;

public class FriendListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    public FriendList friends;
    /**
     * Friend ids as decimal strings, filled by setFriends and compared in bindView with a
     * receipt's filePath.
     */
    public List<String> friendIds;
    public FriendPhotoLoader imageLoader;
    public LayoutInflater inflater;
    public Context context;

    /**
     * Leaves friends and friendIds null, so getCount is 0 and no rows show until setFriends is
     * called.
     */
    public FriendListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = new FriendPhotoLoader(this.context, R.drawable.contact_friend_bg);
    }

    /** Shows the friends as they are given, none of them marked pending. */
    public FriendListAdapter(List<Friend> friends, Context context) {
        this(context);
        this.friends = new FriendList();
        this.friends.addAll(friends);
        this.friendIds = new ArrayList<>();
    }

    /**
     * Replaces both lists wholesale and then refreshes the list. friendIds must not be null, since
     * it is iterated.
     */
    public void setFriends(FriendList newFriends, List<Long> friendIds) {
        if (this.friendIds == null) {
            this.friendIds = new ArrayList<>();
        }
        if (this.friends == null) {
            this.friends = new FriendList();
        }
        this.friends.clear();
        this.friendIds.clear();
        List<String> ids = new ArrayList<>();
        // Each Long becomes its decimal text, for example 42 becomes "42", so it can be matched
        // against the receipt's string path.
        for (Long id : friendIds) {
            ids.add("" + id);
        }
        this.friendIds.addAll(ids);
        this.friends.addAll(newFriends);
        notifyDataSetChanged();
    }

    public final View createHolder(View root) {
        ViewHolder holder;
        if (root == null) {
            holder = new ViewHolder();
            // The row is inflated with a null parent, so it is not attached here; the ListView
            // adds the returned view itself.
            root = inflater.inflate(R.layout.choose_friend_simple_adapter_item, null);
            holder.nameText = (TextView) root.findViewById(R.id.choose_friend_item_friend_name_textview);
            holder.headImage = (ImageView) root.findViewById(R.id.choose_friend_item_head_imageView);
            holder.pendingText = (TextView) root.findViewById(R.id.choose_friend_item_purchase_pending_textview);
            root.setTag(holder);
        } else {
            holder = (ViewHolder) root.getTag();
        }
        return root;
    }

    @Override
    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        if (friends == null) {
            return null;
        }
        // Out-of-range positions give null. bindView casts and dereferences the result, so it only
        // works for positions below getCount.
        if (position > -1 && position < friends.size()) {
            return friends.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (friends == null) {
            return -1;
        }
        if (position > -1 && position < friends.size()) {
            return position;
        } else {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View holder = createHolder(convertView);
        bindView(position, holder, (ViewHolder) holder.getTag());
        return holder;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        // Idle resumes the photo loader through pauseImageLoading, and a fling pauses it through
        // resumeImageLoading. Touch scrolling changes nothing.
        if (SCROLL_STATE_IDLE == state) {
            pauseImageLoading();
        } else if (SCROLL_STATE_FLING == state) {
            resumeImageLoading();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void pauseImageLoading() {
        imageLoader.resume();
    }

    public void resumeImageLoading() {
        imageLoader.pause();
    }

    public final void bindView(int position, View convertView, ViewHolder holder) {
        Friend friend = (Friend) getItem(position);
        long phoId = friend.phoId;
        // A photo id of 0 shows the placeholder drawable directly instead of going through the
        // loader.
        if (phoId == 0) {
            holder.headImage.setImageResource(R.drawable.contact_friend_bg);
        } else {
            imageLoader.load(holder.headImage, phoId);
        }

        holder.nameText.setText(friend.getName());

        DownloadInfo leopardReceipt = PurchaseTable.getReceiptByPayIdAndProduct(context, "" + friend.userId, "ST_AND_IAP_NEW_PREMIUM_FEATURES_EXT");
        if (leopardReceipt != null && !StringUtil.isEmpty(leopardReceipt.filePath)) {
            // The label shows when the receipt's filePath is in friendIds or its sizeBytes equals
            // either fixed value. For example, filePath "42" with "42" in friendIds shows it.
            if (friendIds.contains(leopardReceipt.filePath) || leopardReceipt.sizeBytes == 96125487 || leopardReceipt.sizeBytes == 7) {
                holder.pendingText.setVisibility(View.VISIBLE);
            } else {
                // Hiding is set in every branch because recycled rows keep the visibility left by
                // the friend they showed before.
                holder.pendingText.setVisibility(View.GONE);
            }
        } else {
            holder.pendingText.setVisibility(View.GONE);
        }
    }

    class ViewHolder {
        public TextView nameText;
        public ImageView headImage;
        public TextView pendingText;

        public ViewHolder() {
        }
    }


}
