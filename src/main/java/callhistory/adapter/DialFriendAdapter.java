/*
 * Shows a list of Friend entries, each row inflated from one layout with the friend's name, a
 * photo loaded by its photo id, and an icon view hidden on the last row. Callers replace the whole
 * list through getFriends, which refreshes the views. The InflatingAdapter base builds a holder
 * per row view through createHolder and fills it per position through bind. When a click listener
 * is given, each row's layout carries its Friend as a tag, so the one shared listener can tell
 * which friend was tapped.
 */
package callhistory.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.dialog2.InflatingAdapter;
import app.util.FriendPhotoLoader;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.view.DetailImageView;
import ws.cysano.sentry.R;

public class DialFriendAdapter extends InflatingAdapter {
    public Context context;
    public ArrayList<Friend> friends;
    public FriendPhotoLoader photoLoader;

    public View.OnClickListener clickListener;

    public DialFriendAdapter(Context context, View.OnClickListener clickListener) {
        super(context, R.layout.dial_friend_voip_item);
        this.context = context;
        friends = new ArrayList<Friend>();
        photoLoader = new FriendPhotoLoader(context, R.drawable.contact_friend_bg);
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    /**
     * Replaces the contents rather than appending; a null or empty list leaves the adapter empty,
     * and notifyDataSetChanged runs in every case.
     */
    public void getFriends(ArrayList<Friend> list) {
        if (friends.size() > 0) friends.clear();
        if (list != null && list.size() > 0) {
            friends.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public Friend getItem(int i) {
        return friends.get(i);
    }

    @Override
    public InflatingAdapter.ViewHolder createHolder(View view) {
        return new DialFriendViewHolder(view);
    }

    private class DialFriendViewHolder extends InflatingAdapter.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public DetailImageView photoView;
        public RelativeLayout layout;

        public DialFriendViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.null_imageView);
            nameView = (TextView) view.findViewById(R.id.friends_child_item_name_textview);
            photoView = (DetailImageView) view.findViewById(R.id.friends_child_item_imageView);
            layout = (RelativeLayout) view.findViewById(R.id.friends_child_dial_relativelayout);
        }

        @Override
        public void bind(int position, View view, ViewGroup viewGroup) {
            Friend friend = getItem(position);
            // Both branches are needed because row views are reused and may still hold GONE from
            // an earlier last-row binding; with 3 friends, only position 2 hides the icon.
            if (position == friends.size() - 1) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }
            nameView.setText(friend.getName());
            photoLoader.load(photoView, friend.phoId);
            if (clickListener != null) {
                // The tag lets the shared listener read the Friend back from the clicked view.
                layout.setTag(friend);
                layout.setOnClickListener(clickListener);
            }
        }
    }
}
