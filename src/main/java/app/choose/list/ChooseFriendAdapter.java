/*
 * Backs a contact-picking list whose rows come in three kinds keyed by ContactItem.type: 1 for
 * friends that can be checked, and 3 and 2 for two contact sections. getView gets a row and its
 * holder from obtainItemView, and bindItemView fills it by type. A category bar appears only on a
 * section's first position, and nullImage shows only when the next row has the same type. Check
 * state lives in checkedMap, which starts with every friend of friendList set to false and is
 * toggled by the shared itemClickListener. buildAlphaIndex maps each index key to its first
 * position and hands the map to the alphabet bar. Image loading pauses during a fling and resumes
 * at idle.
 */
package app.choose.list;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import app.choose.list.ChooseItem.ContactItem;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contacts.search.ContactSearchUtils;
import app.group.session.FriendManager;
import app.util.AvatarLoader;
import app.util.DateTextUtil;
import app.util.FriendPhotoLoader;
import app.util.ImageLoader;

import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.friends.ChooseFriendActivity;
import ws.cysano.sentry.R;


public class ChooseFriendAdapter extends BaseAdapter implements OnScrollListener {
    /**
     * Kept by reference, not copied. getCount, getItem and getItemId treat a null list as empty
     * and return 0, null and -1.
     */
    public ArrayList<ContactItem> items;
    /**
     * Keyed by friend userId. A key that is missing reads as unchecked through isChecked.
     * initCheckedMap replaces the map object, so a map returned earlier by getCheckedMap no longer
     * follows the adapter.
     */
    public HashMap<Long, Boolean> checkedMap;
    public FriendManager friendList;
    public ChooseFriendActivity activity;
    /**
     * First position that buildAlphaIndex indexes. Added to offset, it also gives the position of
     * the first type-3 row, which gets the visible-contacts bar.
     */
    public int indexStart;
    /**
     * Position where the type-2 section starts: setCategoryTitle shows that section's bar there,
     * and updateSectionIndex skips the look-back at this position.
     */
    public int offset;
    /**
     * Index key mapped to the first position with that key. Only updateItems clears it, so any
     * other repeated call to buildAlphaIndex only adds keys it has not seen yet.
     */
    public HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
    /**
     * Read by ChooseItemClickListener: a value of 0 makes a contact tap show a dialog instead of
     * opening the number picker.
     */
    public int selectedPosition;
    public AvatarLoader pullInImageLoader;
    public FriendPhotoLoader friendImageLoader;
    public ImageLoader hiddenImageLoader;

    /**
     * Holds the contact from the type-2 or type-3 row that was tapped last;
     * ChooseItemClickListener sets it.
     */
    public Contact selectedGroup;

    /**
     * Highlighting applies only when highlightSearch is true and DateTextUtil.isEmpty does not
     * report searchText as empty.
     */
    public String searchText = "";
    public boolean highlightSearch = false;

    public ChooseFriendAdapter(ChooseFriendActivity activity, ArrayList<ContactItem> items, int offset, int indexStart,
            FriendManager friendList, QuickAlphabeticBar alphaIndexer) {
        this.activity = activity;
        this.items = items;
        friendImageLoader = new FriendPhotoLoader(activity, R.drawable.contact_friend_bg);
        pullInImageLoader = new AvatarLoader(activity, R.drawable.contact_friend_bg);
        hiddenImageLoader = new ImageLoader(activity, R.drawable.contact_friend_bg);

        this.offset = offset;
        this.indexStart = indexStart;
        this.friendList = friendList;
        // Must come after friendList is assigned, because initCheckedMap iterates over it.
        initCheckedMap();
        // With 8 items and indexStart 8 there is no row to index, so the bar gets no map at all.
        // updateItems rebuilds without this check.
        if (this.indexStart < items.size()) {
            buildAlphaIndex(alphaIndexer);
        }
    }

    /**
     * Static accessors that ChooseItemClickListener uses to read and change this adapter's state.
     */
    public static boolean isFriendChecked(ChooseFriendAdapter adapter, long userId) {
        return adapter.isChecked(userId);
    }

    public static int getSelectedPosition(ChooseFriendAdapter adapter) {
        return adapter.selectedPosition;
    }

    public static ChooseFriendActivity getActivity(ChooseFriendAdapter adapter) {
        return adapter.activity;
    }

    /** Whether each friend (by userId) is checked. */
    public HashMap<Long, Boolean> getSelectionMap() {
        return checkedMap;
    }

    public static HashMap getCheckedMapOf(ChooseFriendAdapter adapter) {
        return adapter.checkedMap;
    }

    public static void applyCheckImage(ChooseFriendAdapter adapter, ImageView imageView, boolean selected) {
        adapter.setCheckImage(imageView, selected);
    }

    /**
     * Returns its argument, so the assignment can also be used as a value.
     */
    public static Contact setSelectedGroup(ChooseFriendAdapter adapter, Contact contact) {
        adapter.selectedGroup = contact;
        return contact;
    }

    /**
     * Only the friend and pull-in loaders are paused and resumed; hiddenImageLoader keeps loading
     * while the list scrolls.
     */
    public void pauseImageLoading() {
        pullInImageLoader.pause();
        friendImageLoader.pause();
    }

    public void resumeImageLoading() {
        pullInImageLoader.resume();
        friendImageLoader.resume();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        } else if (position > -1 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            return -1;
        } else if (position > -1 && position < items.size()) {
            // The id is just the position, so ids change whenever updateItems reorders or replaces
            // the list.
            return position;
        } else {
            return -1;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // obtainItemView ensures the view carries a ChooseFriendHolder tag, which the cast below
        // relies on.
        view = obtainItemView(view);
        bindItemView(position, view, (ChooseFriendHolder) view.getTag());
        return view;
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling pauses loading and only idle resumes it. Touch scrolling changes nothing,
        // so a fling that turns into a drag stays paused until the list comes to rest.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                pauseImageLoading();
                break;

            case OnScrollListener.SCROLL_STATE_IDLE:
                resumeImageLoading();
                break;
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public Contact getSelectedGroup() {
        return selectedGroup;
    }

    public HashMap<Long, Boolean> getCheckedMap() {
        return checkedMap;
    }

    /**
     * Adds every friend as unchecked, so any earlier selection is dropped. A userId that appears
     * twice keeps a single entry.
     */
    public final void initCheckedMap() {
        checkedMap = new HashMap<Long, Boolean>();
        for (int i = 0; i < friendList.size(); i++) {
            Friend friend = friendList.get(i);
            checkedMap.put(friend.userId, false);
        }
    }

    /**
     * Walks the rows from indexStart to the end and records the first position of each index key,
     * skipping rows with a null item or contact. If the sort keys at positions 4, 5 and 6 give
     * keys A, A and B, the map gets A to 4 and B to 6.
     */
    public final void buildAlphaIndex(QuickAlphabeticBar alphaIndexer) {
        if (alphaIndexer == null) {
            return;
        }
        for (int i = indexStart, size = items.size(); i < size; i++) {
            if (items != null && items.get(i) != null && items.get(i).contact != null) {
                String key = ContactSearchUtils.getIndexKey(items.get(i).contact.sortKey);
                if (alphaIndex.containsKey(key) == false)
                    alphaIndex.put(key, i);
            }
        }
        alphaIndexer.setAlphaIndexer(alphaIndex);
    }

    /**
     * The new list is kept by reference. alphaIndex is cleared first so keys from the old list do
     * not survive. When indexStart is past the end, the emptied map is still passed to the bar, as
     * long as the bar is not null.
     */
    public void updateItems(ArrayList<ContactItem> list, int offset, int indexStart, QuickAlphabeticBar alphaIndexer) {
        this.items = list;
        this.offset = offset;
        this.indexStart = indexStart;

        notifyDataSetChanged();

        alphaIndex.clear();

        buildAlphaIndex(alphaIndexer);
    }

    /**
     * A new row is inflated with a null parent, and its child views are cached in a holder stored
     * as the view tag. A reused row gets its category bar made visible again; for types 1 to 3,
     * setCategoryTitle then decides whether it stays.
     */
    public final View obtainItemView(View view) {
        if (view == null) {
            ChooseFriendHolder holder = new ChooseFriendHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.choose_friend_adapter_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.choose_friend_item_friend_name_textview);
            holder.headImage = (ImageView) view.findViewById(R.id.choose_friend_item_head_imageView);
            holder.categoryBar = (RelativeLayout) view.findViewById(R.id.item_category_bar);
            holder.categoryText = (TextView) view.findViewById(R.id.item_category_textView);
            holder.rightLayout = (RelativeLayout) view.findViewById(R.id.group_add_member_item_right_relativelayout);
            holder.checkImage = (ImageView) view.findViewById(R.id.group_add_member_item_iv);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.choose_friend_item_relativelayout);
            holder.nullImage = (ImageView) view.findViewById(R.id.iv_null_msg_choose_friend);
            view.setTag(holder);
        } else {
            ChooseFriendHolder holder = (ChooseFriendHolder) view.getTag();
            holder.categoryBar.setVisibility(View.VISIBLE);
        }
        return view;

    }

    public final void bindItemView(int position, View view, ChooseFriendHolder holder) {
        ContactItem item = (ContactItem) getItem(position);
        // The old listener is removed first and set again only once the item is known to be
        // non-null, so a row bound at an out-of-range position cannot be clicked.
        holder.itemLayout.setOnClickListener(null);
        ContactItem next = null;
        // next is read only while position < size - 1. With 10 items, positions 0 to 8 get a next
        // item and position 9 keeps null.
        if (position + 1 < items.size()) {
            next = (ContactItem) getItem(position + 1);
        }

        if (item == null) {
            return;
        }
        ContactPhone contactPhone;

        int type = item.type;
        updateItemVisibility(type, holder);
        // ChooseItemClickListener reads the tapped item back from this tag.
        holder.checkImage.setTag(item);

        holder.itemLayout.setOnClickListener(itemClickListener);
        // nullImage is visible by default. Each handled type then sets it from next, and rows of
        // any other type keep it visible.
        holder.nullImage.setVisibility(View.VISIBLE);
        switch (type) {
            // CysaNo friend
            case 1:
                Friend friend = item.friend;

                // The friends header is shown only at position 0.
                setCategoryTitle(position, 0, R.string.cysano_friend, holder);

                long phoId = friend.phoId;
                // With a phoId of 0 the placeholder drawable is set directly and no load is
                // started.
                if (phoId == 0) {
                    holder.headImage.setImageResource(R.drawable.contact_friend_bg);
                } else {
                    friendImageLoader.load(holder.headImage, phoId);
                }
                setHighlightedText(holder.nameText, friend.getName());

                // Making the check image non-clickable lets a tap on it reach the row layout,
                // whose listener does the toggling.
                holder.checkImage.setClickable(false);
                // The check state comes from checkedMap rather than from the row, so a reused row
                // shows the current selection for this friend.
                boolean selected = isChecked(friend.userId);
                setCheckImage(holder.checkImage, selected);

                if (next != null && next.type == 1) {
                    holder.nullImage.setVisibility(View.VISIBLE);
                } else {
                    holder.nullImage.setVisibility(View.GONE);
                }

                break;

            // visible contact
            case 3:
                Contact contact = item.contact;

                // The visible-contacts bar sits at offset plus indexStart; with offset 10 and
                // indexStart 3 it appears at position 13.
                setCategoryTitle(position, offset + indexStart, R.string.pull_in_contacts_visible, holder);
                updateSectionIndex(contact, position, holder);

                pullInImageLoader.load(holder.headImage, contact.photoId);

                setHighlightedText(holder.nameText, contact.displayName);
                // Expects the contact to have at least one number, since get(0) throws on an empty
                // list.
                contactPhone = contact.numbers.get(0);
                if (next != null && next.type == 3) {
                    holder.nullImage.setVisibility(View.VISIBLE);
                } else {
                    holder.nullImage.setVisibility(View.GONE);
                }

                break;

            // hidden contact
            case 2:
                Contact hiddenContact = item.contact;

                setCategoryTitle(position, offset, R.string.contacts_hidden_contacts, holder);

                // Hidden contacts load their image by contactId, unlike the photoId used for type
                // 3.
                hiddenImageLoader.loadImageById(holder.headImage, hiddenContact.contactId);

                setHighlightedText(holder.nameText, hiddenContact.displayName);
                contactPhone = hiddenContact.numbers.get(0);
                if (next != null && next.type == 2) {
                    holder.nullImage.setVisibility(View.VISIBLE);
                } else {
                    holder.nullImage.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
    }

    /**
     * A userId not in the map reads as false instead of failing on a null Boolean.
     */
    public final boolean isChecked(long userId) {
        Boolean b = checkedMap.get(userId);
        return b == null ? false : b;
    }

    public final void setCheckImage(ImageView imageView, boolean selected) {
        if (selected) {
            imageView.setImageResource(R.drawable.sms_invite_friend_select);
        } else {
            imageView.setImageResource(R.drawable.null_bg);
        }
    }

    /**
     * Only friend rows show the right-hand check area. Types other than 1 to 3 leave both views as
     * they were.
     */
    public final void updateItemVisibility(int type, ChooseFriendHolder holder) {
        switch (type) {
            case 1:
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                break;

            case 3:
                holder.rightLayout.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.rightLayout.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    // Computes the index keys of this item and the previous one; the results are not used.
    public final void updateSectionIndex(Contact contact, int position, ChooseFriendHolder holder) {
        ContactSearchUtils.getIndexKey(contact.sortKey);
        if (position != offset) {
            int preIndex = position - 1;
            if (preIndex < 0) {
                return;
            }
            ContactItem preItem = items.get(preIndex);
            ContactSearchUtils.getIndexKey(preItem.contact.sortKey);
        }
    }

    /**
     * firstSectionItemPosition is where the section starts; every other row of that type hides the
     * bar.
     */
    public final void setCategoryTitle(int position, int firstSectionItemPosition, int stringId, ChooseFriendHolder holder) {
        if (position == firstSectionItemPosition) {
            holder.categoryBar.setVisibility(View.VISIBLE);
            holder.categoryText.setText(stringId);
        } else {
            holder.categoryBar.setVisibility(View.GONE);
        }
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setHighlightSearch(boolean highlightSearch) {
        this.highlightSearch = highlightSearch;
    }

    /**
     * Matching ignores case, and only the first match is coloured. For the text "Anna Bell" and
     * the search "bel", start is 5 and end is 8, so "Bel" gets the span. With no match, the text
     * is set as a SpannableString with no span.
     */
    public final void setHighlightedText(TextView view, String text) {
        if (!highlightSearch || DateTextUtil.isEmpty(searchText)) {
            view.setText(text);
            return;
        }

        String search = searchText.toLowerCase();
        int start = text.toLowerCase().indexOf(search);
        int end = start + searchText.length();

        SpannableString s = new SpannableString(text);
        if (-1 != start) {
            s.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_3095fc)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(s);
    }

    /**
     * One instance is shared by all rows; it finds the tapped item through the check image tag.
     */
    public View.OnClickListener itemClickListener = new ChooseItemClickListener(this);

    /**
     * View references that obtainItemView caches for each row.
     */
    public static class ChooseFriendHolder {
        public RelativeLayout itemLayout;
        public RelativeLayout rightLayout;
        public RelativeLayout categoryBar;
        public ImageView nullImage;
        public ImageView headImage;
        public ImageView checkImage;
        public TextView nameText;
        public TextView categoryText;
    }
}
