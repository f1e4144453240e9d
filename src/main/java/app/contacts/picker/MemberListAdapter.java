/*
 * Adapts a list of MemberItem rows for picking group members, laid out as up to three blocks:
 * friend rows (type 1), then hidden contacts (type 2), then visible contacts (type 3). Each
 * block's first row gets a category bar, and the last block also gets alphabetical section bars.
 * Check state lives in checkedPositions, keyed by the id each item carries. MemberCheckListener,
 * attached to every row, toggles it through the static accessors and maintains checkedCount and
 * the MemberSelectionCallback. Keys from selectionStart up to allItems.size() form the selectable
 * part; lower keys count as header picks. Avatar loaders pause while the list flings and resume
 * when it stops.
 */
package app.contacts.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.contact.data.Contact;
import app.contacts.search.ContactSearchUtils;
import app.util.AvatarLoader;
import app.util.FriendPhotoLoader;
import app.util.ImageLoader;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

public class MemberListAdapter extends BaseAdapter implements OnScrollListener {
    public LayoutInflater inflater;
    public ArrayList<MemberItem> items;
    /**
     * Check state keyed by MemberItem.id, the tag bindItem sets; the value repeats the key, and
     * only the key's presence matters.
     */
    public HashMap<Integer, Integer> checkedPositions = new HashMap<Integer, Integer>();
    public MemberSelectionCallback callback;
    public HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
    /**
     * First key treated as selectable. It is set once from addFriendsSize, and updateItems does
     * not change it.
     */
    public int selectionStart;
    /**
     * Count of selectable checks, maintained by MemberCheckListener; resetSelection sets it back
     * to zero.
     */
    public int checkedCount = 0;
    public AvatarLoader contactLoader;
    public FriendPhotoLoader avatarLoader;
    public ImageLoader groupLoader;
    public Context context;
    /**
     * headerSize and lastSize are the row counts of the friend block and the hidden-contact block;
     * their sum is the position where the alphabetical block starts.
     */
    public int headerSize;
    public int lastSize;
    /**
     * The list given to the constructor; the selection queries measure against it, while
     * updateItems replaces only items.
     */
    public ArrayList<MemberItem> allItems;

    /**
     * One listener instance shared by every row view.
     */
    public View.OnClickListener checkClickListener = new MemberCheckListener(this);

    /**
     * The index is built only when there are rows beyond the two leading blocks, e.g. 3 friends, 2
     * hidden contacts and 10 items in total index positions 5 to 9.
     */
    public MemberListAdapter(Context context, ArrayList<MemberItem> items, int addFriendsSize, int lastSize, QuickAlphabeticBar alphabeticBar) {
        this.context = context;
        this.items = items;

        avatarLoader = new FriendPhotoLoader(context, R.drawable.contact_friend_bg);
        contactLoader = new AvatarLoader(context, R.drawable.contact_friend_bg);
        groupLoader = new ImageLoader(context, R.drawable.contact_friend_bg);

        headerSize = addFriendsSize;
        selectionStart = addFriendsSize;
        this.lastSize = lastSize;

        allItems = items;

        inflater = LayoutInflater.from(context);

        if (addFriendsSize + lastSize < items.size()) {
            buildAlphaIndex(alphabeticBar);
        }
    }

    // Accessors used by MemberCheckListener
    public static boolean isCheckedAtOf(MemberListAdapter adapter, int position) {
        return adapter.isCheckedAt(position);
    }

    public static boolean isSelectableAt(MemberListAdapter adapter, int position) {
        return adapter.isSelectablePosition(position);
    }

    /**
     * Returns the count after the change.
     */
    public static int incrementCheckedCount(MemberListAdapter adapter) {
        return ++adapter.checkedCount;
    }

    public static int decrementCheckedCount(MemberListAdapter adapter) {
        return --adapter.checkedCount;
    }

    public static MemberSelectionCallback getCallback(MemberListAdapter adapter) {
        return adapter.callback;
    }

    public static int countCheckedFromSelectionOf(MemberListAdapter adapter) {
        return adapter.countCheckedFromSelection();
    }

    public void releaseLoaders() {
        contactLoader.release();
        avatarLoader.release();
    }

    @Override
    public int getCount() {
        int count = 0;
        count = items == null ? 0 : items.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        // Out-of-range positions give null instead of throwing.
        return (position > -1 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            return -1;
        }
        // Uses the item's own id, or -1 when there is no data or the position is out of range.
        return (position > -1 && position < items.size()) ? items.get(position).id : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // obtainItemView inflates a row with its holder, or reuses convertView with both bars
        // reset to visible; bindItem then hides the bars this row does not need.
        convertView = obtainItemView(convertView);
        MemberItemHolder holder = (MemberItemHolder) convertView.getTag();
        bindItem(position, convertView, holder);

        return convertView;
    }

    /**
     * Drops only the selectable checks (keys from selectionStart up to allItems.size()) and keeps
     * header picks. Removal goes through the iterator because removing from the map directly
     * inside a key loop would throw ConcurrentModificationException.
     */
    public void resetSelection() {
        checkedCount = 0;
        Iterator<Integer> iterator = checkedPositions.keySet().iterator();
        int size = allItems.size();
        while (iterator.hasNext()) {
            int position = iterator.next();
            if (position >= selectionStart && position < size) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading resumes on IDLE and pauses on FLING; touch scrolling leaves the loaders in
        // whatever state they are in.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                resumeLoading();
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                pauseLoading();
                break;
            default:
                break;
        }
    }

    public static void setCheckImageOf(MemberListAdapter adapter, ImageView imageView, boolean isChecked) {
        adapter.setCheckImage(imageView, isChecked);
    }

    public static int getCheckedCount(MemberListAdapter adapter) {
        return adapter.checkedCount;
    }

    /**
     * Counts every check, header and selectable alike.
     */
    public int getCheckedTotal() {
        return checkedPositions.size();
    }

    /**
     * Returns null rather than an empty list when there is no header block or nothing is checked.
     * Otherwise it returns the checked items below selectionStart in HashMap iteration order,
     * which need not match list order.
     */
    public ArrayList<MemberItem> getCheckedHeaderItems() {
        if (selectionStart == 0 || checkedPositions.isEmpty()) {
            return null;
        }
        ArrayList<MemberItem> checkedHeaderItems = new ArrayList<MemberItem>();
        for (Integer p : checkedPositions.keySet()) {
            int position = p.intValue();
            if (position > -1 && position < selectionStart) {
                checkedHeaderItems.add(allItems.get(position));
            }
        }
        return checkedHeaderItems;
    }

    public void pauseLoading() {
        contactLoader.pause();
        avatarLoader.pause();
    }

    public void resumeLoading() {
        contactLoader.resume();
        avatarLoader.resume();
    }

    public static HashMap getCheckedPositionsOf(MemberListAdapter adapter) {
        return adapter.checkedPositions;
    }

    /**
     * Returns the same kind of result as getCheckedHeaderItems, but for the selectable range; null
     * when that range is empty or nothing is checked. With selectionStart 3, allItems size 8 and
     * keys {1, 4, 9}, only the item at 4 is returned.
     */
    public ArrayList<MemberItem> getCheckedSelectionItems() {
        if (allItems.size() == selectionStart || checkedPositions.isEmpty()) {
            return null;
        }
        ArrayList<MemberItem> checkedSelectionItems = new ArrayList<MemberItem>();

        for (Iterator<Integer> i = checkedPositions.keySet().iterator(); i.hasNext(); ) {
            int position = i.next();
            int size = allItems.size();

            if (position >= selectionStart && position < size) {
                checkedSelectionItems.add(allItems.get(position));
            }
        }

        return checkedSelectionItems;
    }

    public void setCallback(MemberSelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Applies the same range test as getCheckedSelectionItems but only counts; keys {1, 4, 9} with
     * selectionStart 3 and size 8 give 1.
     */
    public final int countCheckedFromSelection() {
        int size = allItems.size();

        if (size == selectionStart || checkedPositions.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (Iterator<Integer> i = checkedPositions.keySet().iterator(); i.hasNext(); ) {
            int position = i.next();
            size = allItems.size();
            if (position >= selectionStart && position < size) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces items and the block sizes but not allItems or selectionStart, so the selection
     * queries keep measuring against the constructor's list.
     */
    public void updateItems(ArrayList<MemberItem> items, int headerSize, int lastSize, QuickAlphabeticBar alphabeticBar) {
        this.items = items;
        this.headerSize = headerSize;
        this.lastSize = lastSize;
        notifyDataSetChanged();
        alphaIndex.clear();
        buildAlphaIndex(alphabeticBar);
    }

    public final View obtainItemView(View convertView) {
        View itemView;
        if (convertView == null) {
            MemberItemHolder holder = new MemberItemHolder();
            itemView = inflater.inflate(R.layout.addnewcirclemember_item, null);
            holder.nameView = (TextView) itemView.findViewById(R.id.group_add_member_item_textview);
            holder.avatarView = (ImageView) itemView.findViewById(R.id.group_add_member_item_imageView);
            holder.checkView = (ImageView) itemView.findViewById(R.id.group_add_member_item_iv);
            holder.alphaBar = (RelativeLayout) itemView.findViewById(R.id.item_alpha_bar);
            holder.alphaText = (TextView) itemView.findViewById(R.id.item_alpha_textView);
            holder.categoryBar = (RelativeLayout) itemView.findViewById(R.id.item_category_bar);
            holder.categoryText = (TextView) itemView.findViewById(R.id.item_category_textView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            final MemberItemHolder holder = (MemberItemHolder) convertView.getTag();
            // Both bars start visible on a reused row; bindItem hides whichever bar its row type
            // does not use.
            holder.alphaBar.setVisibility(View.VISIBLE);
            holder.categoryBar.setVisibility(View.VISIBLE);
        }
        return itemView;
    }

    public final void buildAlphaIndex(QuickAlphabeticBar alphabeticBar) {
        if (alphabeticBar == null) {
            return;
        }
        int size = items.size();
        // Only the alphabetical block is indexed, and keys map to absolute list positions that
        // include the two leading blocks; every item in this range needs a contact.
        for (int i = headerSize + lastSize; i < size; i++) {
            String key = ContactSearchUtils.getIndexKey(items.get(i).contact.sortKey);

            if (!alphaIndex.containsKey(key)) {
                alphaIndex.put(key, i);
            }
        }
        alphabeticBar.setAlphaIndexer(alphaIndex);
    }

    public final void bindItem(int position, View convertView, MemberItemHolder holder) {

        MemberItem item = (MemberItem) getItem(position);

        // The item's id, not the position, becomes the tag that MemberCheckListener reads as the
        // checkedPositions key.
        holder.checkView.setTag(item.id);
        // The check image is not clickable, so taps reach the row's listener, which finds the
        // image by its id.
        holder.checkView.setClickable(false);
        boolean isChecked = isCheckedAt(item.id);
        setCheckImage(holder.checkView, isChecked);

        convertView.setOnClickListener(checkClickListener);

        if (item != null) {
            switch (item.type) {
                case 1:
                    Friend friend = item.friend;
                    holder.alphaBar.setVisibility(View.GONE);
                    // Friend rows show the category bar only on row 0 and never an alpha bar.
                    bindCategory(position, 0, R.string.cysano_friend, holder);
                    avatarLoader.load(holder.avatarView, friend.phoId);
                    holder.nameView.setText(friend.getName());
                    break;
                case 2:
                    Contact ghost = item.contact;
                    bindCategory(position, headerSize, R.string.contacts_hidden_contacts, holder);
                    holder.alphaBar.setVisibility(View.GONE);
                    groupLoader.loadImageById(holder.avatarView, ghost.contactId);
                    holder.nameView.setText(ghost.getDisplayName(context));
                    break;
                case 3:
                    Contact contact = item.contact;
                    // Visible contacts get the category bar on their block's first row and an
                    // alpha bar wherever the index key changes.
                    bindCategory(position, headerSize + lastSize, R.string.pull_in_contacts_visible, holder);
                    bindAlphaHeader(contact, position, holder);
                    contactLoader.load(holder.avatarView, contact.photoId);
                    holder.nameView.setText(contact.getDisplayName(context));
                    break;
            }
        }
    }

    /**
     * The key's presence means checked; the stored value is ignored.
     */
    public final boolean isCheckedAt(int position) {
        boolean isChecked = true;
        if (checkedPositions.get(position) == null)
            isChecked = false;
        return isChecked;
    }

    /**
     * Shows the alpha bar only when this row's key differs from the previous row's key, e.g. keys
     * A, A, B put bars on the first and third rows. The first row of the alphabetical block is
     * compared against "" rather than the previous row, which belongs to another block.
     */
    public final void bindAlphaHeader(Contact contact, int position, MemberItemHolder holder) {
        String currentKey = ContactSearchUtils.getIndexKey(contact.sortKey);
        String previousKey;
        if (position == headerSize + lastSize) {
            previousKey = "";
        } else if (position - 1 < 0) {
            previousKey = " ";
        } else {
            previousKey = ContactSearchUtils.getIndexKey(items.get(position - 1).contact.sortKey);
        }

        if (!previousKey.equals(currentKey)) {
            holder.alphaBar.setVisibility(View.VISIBLE);
            holder.alphaText.setText(currentKey);
        } else {
            holder.alphaBar.setVisibility(View.GONE);
        }
    }

    /**
     * The category bar appears only on the block's first row; with headerSize 3 and lastSize 2,
     * the hidden block's header is row 3 and the visible block's header is row 5.
     */
    public final void bindCategory(int position, int categoryStart, int categoryResId, MemberItemHolder holder) {
        boolean isCategoryHeader = position == categoryStart;
        if (isCategoryHeader) {
            holder.categoryBar.setVisibility(View.VISIBLE);
            holder.categoryText.setText(categoryResId);
        } else {
            holder.categoryBar.setVisibility(View.GONE);
        }
    }

    /**
     * The same range test that resetSelection and the selection queries apply to keys.
     */
    public final boolean isSelectablePosition(int position) {
        return position >= selectionStart && position < allItems.size();
    }

    public final void setCheckImage(ImageView imageView, boolean isChecked) {
        if (isChecked) {
            imageView.setImageResource(R.drawable.group_check_on);
        } else {
            imageView.setImageResource(R.drawable.group_check);
        }
    }

    /**
     * Required by OnScrollListener; nothing is done for each scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Fired by MemberCheckListener only for clicks in the selectable range.
     */
    public interface MemberSelectionCallback {
        public void onSelectionCleared();

        public void onSelectionReduced();
    }

    class MemberItemHolder {
        public TextView nameView;
        public ImageView checkView;
        public ImageView avatarView;
        public RelativeLayout alphaBar;
        public TextView alphaText;
        public RelativeLayout categoryBar;
        public TextView categoryText;
    }

    /**
     * type selects the block: 1 is a friend and uses friend; 2 is a hidden contact and 3 a visible
     * contact, both using contact. id is the check-state key.
     */
    public static class MemberItem {
        public int type;
        public Contact contact;
        public Friend friend;
        public int id;
    }
}
