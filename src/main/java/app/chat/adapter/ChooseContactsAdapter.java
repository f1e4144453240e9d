/*
 * Shows one scrolling list of people to start a chat with. The list is split by position into
 * sections: friends first, then circles, then hidden contacts, then ordinary contacts, with a
 * header bar on the first row of each section. The counts passed to the constructors or to
 * updateData fix where each section starts. bindItem, setCategoryBar and buildAlphaIndex all
 * derive the same boundaries from those counts, so the counts must match how the caller ordered
 * the list. Each bound row carries its list item as the tag of its layout, which
 * ChooseItemClickListener reads back on a tap. Scrolling pauses and resumes avatar loading.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.telvivex.db.TelviVexTableOperation;
import app.group.session.ChatGroup2;
import app.contact.data.Contact;
import app.contact.data.ContactPhone;
import app.contacts.search.ContactSearchUtils;
import app.util.AvatarLoader;
import app.util.DateTextUtil;
import app.util.FriendPhotoLoader;
import app.util.ImageLoader;
import ws.cysano.im.model.friends.Friend;
import ws.cysano.im.ui.chat.nativechat.ChooseAllContactsActivity;
import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;
import ws.cysano.im.ui.telvivex.PrivateSelectPhoneNumberActivity;
import ws.cysano.sentry.R;

public class ChooseContactsAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener {
    public static class ContactItemHolder {
        public RelativeLayout itemLayout;
        public ImageView headImage;
        public TextView nameText;
        public RelativeLayout categoryBar;
        public TextView categoryText;
    }

    public Activity activity;
    public ArrayList<ChooseAllContactsActivity.ContactListItem> items;
    /**
     * friendHeadLoader loads friend rows by photo id, circleHeadLoader loads ordinary contact rows
     * by photo id, and hiddenHeadLoader loads hidden contact rows by contact id. Circle rows use a
     * fixed drawable and none of these loaders.
     */
    public FriendPhotoLoader friendHeadLoader;
    public AvatarLoader circleHeadLoader;
    public ImageLoader hiddenHeadLoader;

    /**
     * Friends occupy positions from 0. Circles start at friendCount, hidden contacts at
     * friendCount + groupSize, and ordinary contacts at friendCount + groupSize + groupStart.
     * groupId is used only to build the phone list in startPhoneNumberSelect.
     */
    public int friendCount;
    public int groupStart;
    public int groupSize;
    public int groupId;

    /**
     * This is the last contact or hidden contact tapped, stored by ChooseItemClickListener before
     * the number picker opens. It stays null until such a row is tapped.
     */
    public Contact contactGroup;

    /**
     * 0 opens the select phone number screen and closes this one; any other value opens the number
     * picker for a result.
     */
    public int selectMode;
    /**
     * Maps an index key from ContactSearchUtils to the first list position whose contact has that
     * key. The map is handed to the alphabet bar.
     */
    public HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();

    public boolean highlightEnabled = false;
    /**
     * searchKey starts empty, so enabling highlighting has no visible effect until setSearchKey
     * supplies a key.
     */
    public String searchKey = "";

    /**
     * The bar is kept so that updateData can rebuild the index against it. It is null when the
     * adapter is built with the shorter constructor.
     */
    private QuickAlphabeticBar alphaBar;

    /**
     * This is the full form, used with an alphabet bar. It also records the select mode and builds
     * the letter index, but only when rows exist past the start of the ordinary contact section.
     */
    public ChooseContactsAdapter(Activity activity, ArrayList<ChooseAllContactsActivity.ContactListItem> items, int friendCount,
                                 int groupStart, int groupSize, QuickAlphabeticBar quickAlphaBar, int groupId,
                                 int selectMode) {
        this.activity = activity;
        this.items = items;
        friendHeadLoader = new FriendPhotoLoader(activity,
                R.drawable.contact_friend_bg);
        circleHeadLoader = new AvatarLoader(activity,
                R.drawable.contact_friend_bg);
        hiddenHeadLoader = new ImageLoader(activity,
                R.drawable.contact_friend_bg);
        this.friendCount = friendCount;
        this.groupStart = groupStart;
        this.groupSize = groupSize;
        this.groupId = groupId;
        this.selectMode = selectMode;
        this.alphaBar = quickAlphaBar;

        // Example: friendCount 2, groupSize 1 and groupStart 3 give a start of 6. With 10 items,
        // rows 6 to 9 are indexed; with 6 items nothing is built.
        if (groupStart + friendCount + groupSize < items.size()) {
            buildAlphaIndex(quickAlphaBar);
        }
    }

    /**
     * This shorter form takes no alphabet bar and no select mode. selectMode stays 0 and alphaBar
     * stays null, so no letter index is ever built, not even by updateData. A tapped contact
     * always takes the selectMode 0 branch of startPhoneNumberSelect.
     */
    public ChooseContactsAdapter(Activity activity, ArrayList<ChooseAllContactsActivity.ContactListItem> items, int friendCount,
                                 int groupStart, int groupSize, int groupId) {
        this.activity = activity;
        this.items = items;
        friendHeadLoader = new FriendPhotoLoader(activity,
                R.drawable.contact_friend_bg);
        circleHeadLoader = new AvatarLoader(activity,
                R.drawable.contact_friend_bg);
        hiddenHeadLoader = new ImageLoader(activity,
                R.drawable.contact_friend_bg);
        this.friendCount = friendCount;
        this.groupStart = groupStart;
        this.groupSize = groupSize;
        this.groupId = groupId;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only idle and fling are handled. A touch scroll leaves the loaders in whatever state the
        // last idle or fling left them.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            resumeLoading();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            pauseLoading();
        }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // createItemView guarantees that the returned view's tag is a ContactItemHolder, whether
        // the view is new or recycled.
        View view = createItemView(convertView);
        ContactItemHolder itemHolder = (ContactItemHolder) view.getTag();
        bindItem(position, view, itemHolder);

        return view;
    }

    /**
     * Returns a row view whose tag is a ContactItemHolder, inflating a new row only when
     * convertView is null.
     */
    public final View createItemView(View convertView) {
        View view = convertView;
        if (null == view) {
            ContactItemHolder itemHolder = new ContactItemHolder();
            view = LayoutInflater.from(activity).inflate(
                    R.layout.choose_all_contacts_adapter_item, null);
            itemHolder.nameText = (TextView) view
                    .findViewById(R.id.choose_friend_item_friend_name_textview);
            itemHolder.headImage = (ImageView) view
                    .findViewById(R.id.choose_friend_item_head_imageView);
            itemHolder.categoryBar = (RelativeLayout) view
                    .findViewById(R.id.item_category_bar);
            itemHolder.categoryText = (TextView) view
                    .findViewById(R.id.item_category_textView);
            itemHolder.itemLayout = (RelativeLayout) view
                    .findViewById(R.id.choose_friend_item_relativelayout);
            view.setTag(itemHolder);
        } else {
            ContactItemHolder itemHolder = (ContactItemHolder) view.getTag();
            // A recycled row may have had its header hidden. It is made visible again here, and
            // bindItem then hides it unless the row starts a section. For a null item or an
            // unknown type, bindItem leaves it visible.
            itemHolder.categoryBar.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Does nothing without a bar. Otherwise it scans from the start of the ordinary contact
     * section to the end, skipping rows with a null item or null group, and records the first
     * position of each index key. Example: keys A, A, B at positions 6, 7, 8 give A→6 and B→8.
     * Keys are only added, never overwritten, so the map must be cleared before a rebuild.
     */
    public final void buildAlphaIndex(QuickAlphabeticBar quickAlphaBar) {
        if (quickAlphaBar == null) {
            return;
        }

        int alphaIndexStart = groupStart + friendCount + groupSize;
        int listSize = items.size();
        for (int i = alphaIndexStart; i < listSize; i++) {
            if (items != null && items.get(i) != null
                    && items.get(i).group != null) {
                String indexKey = ContactSearchUtils.getIndexKey(items.get(i).group.sortKey);
                if (!alphaIndex.containsKey(indexKey)) {
                    alphaIndex.put(indexKey, i);
                }
            }
        }
        quickAlphaBar.setAlphaIndexer(alphaIndex);
    }

    public final void bindItem(int index, View view, ContactItemHolder holder) {
        // getItem returns the element at index. A row whose element is null gets no click listener
        // and keeps a blank avatar.
        ChooseAllContactsActivity.ContactListItem listItem = (ChooseAllContactsActivity.ContactListItem) getItem(index);
        // The item is stored on the layout's tag so the shared itemClickListener can tell which
        // row was tapped.
        holder.itemLayout.setTag(listItem);
        // Clearing the listener first means a recycled row whose new item is null cannot still
        // respond to taps.
        holder.itemLayout.setOnClickListener(null);
        // 当列表重新刷新数据之前，先设置头像为空
        holder.headImage.setImageBitmap(null);
        if (null != listItem) {
            holder.itemLayout.setOnClickListener(itemClickListener);
            int listItemType = listItem.itemType;
            // 1: friend, 2: hidden contact, 3: contact, 4: circle
            switch (listItemType) {
                case 1: {
                    Friend friend = listItem.friend;
                    // The friends section starts at 0, so only position 0 shows the friend header.
                    setCategoryBar(index, 0, R.string.cysano_friend, holder);

                    long photoId = friend.phoId;
                    // A photo id of 0 leaves nothing to load, so the placeholder is set directly
                    // and the loader is not called.
                    if (photoId == 0) {
                        holder.headImage
                                .setImageResource(R.drawable.contact_friend_bg);
                    } else {
                        friendHeadLoader.load(holder.headImage, photoId);
                    }

                    // With highlighting off the plain name is set. highlightText sets the plain
                    // name when searchKey is empty.
                    if(highlightEnabled)
                    {
                        highlightText(holder.nameText,friend.getName());
                    }else
                    {
                        holder.nameText.setText(friend.getName());
                    }
                }
                break;
                case 3: {
                    Contact group = listItem.group;

                    // The header appears on the first ordinary contact, the same position that
                    // buildAlphaIndex starts from.
                    setCategoryBar(index, friendCount + groupSize + groupStart,
                            R.string.pull_in_contacts_visible, holder);
                    circleHeadLoader.load(holder.headImage, group.photoId);
                    if(highlightEnabled)
                    {
                        highlightText(holder.nameText,group.displayName);
                    }else
                    {
                        holder.nameText.setText(group.displayName);
                    }
                    ContactPhone phone = group.numbers.get(0);
                }
                break;
                case 2: {
                    Contact group = listItem.group;

                    // Hidden contacts start right after circles. For example, friendCount 2 and
                    // groupSize 1 put the hidden contact header at position 3.
                    setCategoryBar(index, friendCount + groupSize,
                            R.string.contacts_hidden_contacts, holder);

                    hiddenHeadLoader
                            .loadImageById(holder.headImage, group.contactId);
                    if(highlightEnabled)
                    {
                        highlightText(holder.nameText,group.displayName);
                    }else
                    {
                        holder.nameText.setText(group.displayName);
                    }
                    ContactPhone phone = group.numbers.get(0);
                }
                break;
                case 4: {
                    ChatGroup2 externalContact = listItem.externalContact;
                    // Circles start right after friends. Their rows always use the fixed circle
                    // drawable, and their names are never highlighted.
                    setCategoryBar(index, friendCount,
                            R.string.my_circles, holder);
                    holder.headImage
                            .setImageResource(R.drawable.circle);
                    holder.nameText.setText(externalContact.title);

                }
                break;

                default:
                    break;
            }
        }

    }

    /**
     * Colors the first case-insensitive match of searchKey in text. With highlighting off or an
     * empty key, the text is set unchanged. Example: key "an" and text "Daniel" find index 1 in
     * "daniel", so characters 1 to 3, "an", are colored. Key "xyz" finds nothing, so the text is
     * set as a SpannableString with no span.
     */
    public final void highlightText(TextView textView,String text)
    {
        if(highlightEnabled&&!DateTextUtil.isEmpty(searchKey))
        {
            String lowerCaseKey=searchKey.toLowerCase();
            String lowerCaseText = text.toLowerCase();
            int index = lowerCaseText.indexOf(lowerCaseKey);

            SpannableString spannableString = new SpannableString(text);
            if(-1!=index)
            {
                // The span covers searchKey.length() characters from the match in the
                // original-case text. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when
                // text is inserted at its edges.
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_3095fc)), index, index + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setText(spannableString);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Shows the header with the given string only on the row at categoryStart, the first position
     * of its section. On every other row of that kind, the header is removed from the layout.
     */
    public final void setCategoryBar(int index, int categoryStart, int description,
                                ContactItemHolder holder) {
        if (index == categoryStart) {
            holder.categoryBar.setVisibility(View.VISIBLE);
            holder.categoryText.setText(description);
        } else {
            holder.categoryBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called when scrolling becomes idle; restarts the circle and friend loaders.
     */
    public void resumeLoading() {
        circleHeadLoader.resume();
        friendHeadLoader.resume();
    }

    /**
     * Called on a fling; halts the circle and friend loaders while the list moves fast.
     */
    public void pauseLoading() {
        circleHeadLoader.pause();
        friendHeadLoader.pause();
    }

    /**
     * This field initializer runs before either constructor body. Every instance therefore has one
     * listener shared by all bound rows, and that listener holds this adapter.
     */
    public View.OnClickListener itemClickListener = new ChooseItemClickListener(this);

    /**
     * This setter does not refresh the list. Visible rows pick up the change only after
     * notifyDataSetChanged or updateData.
     */
    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * This setter does not refresh the list either. highlightText reads the key only when a row is
     * bound.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public Contact getContactGroup() {
        return contactGroup;
    }

    /**
     * The caller passes new section sizes. All sizes are replaced and the alphabet index is rebuilt.
     */
    public void updateData(ArrayList<ChooseAllContactsActivity.ContactListItem> items, int friendCount, int groupStart, int groupSize) {
        this.items = items;
        this.friendCount = friendCount;
        this.groupStart = groupStart;
        this.groupSize = groupSize;
        // The map is cleared first because buildAlphaIndex only adds keys that are absent. Without
        // this, stale positions from the old list would survive.
        alphaIndex.clear();
        if (groupStart + friendCount + groupSize < items.size()) {
            buildAlphaIndex(alphaBar);
        }
        // Visible rows are refreshed only after the new sizes are in place, because bindItem reads
        // them.
        notifyDataSetChanged();
    }

    /**
     * These static accessors are how ChooseItemClickListener reaches the adapter's activity,
     * contact and number picker.
     */
    public static Activity getActivity(ChooseContactsAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Stores the contact on the adapter and returns the same contact.
     */
    public static Contact setContactGroup(ChooseContactsAdapter adapter, Contact contact) {
        adapter.contactGroup = contact;
        return contact;
    }

    public static void openPhoneNumberSelect(ChooseContactsAdapter adapter, Contact contact, boolean isShowSim) {
        adapter.startPhoneNumberSelect(contact, isShowSim);
    }

    /**
     * With selectMode 0, it opens the select phone number screen and finishes the current
     * activity, so Back does not return here. Otherwise it opens the picker for a result with
     * request code 2. It passes the SIM flag and a phone list queried by groupId as a string. The
     * result is delivered to the activity's onActivityResult, not to this adapter.
     */
    public final void startPhoneNumberSelect(Contact contact, boolean isShowSim) {
        if (selectMode == 0) {
            final Intent intent = new Intent(activity, PrivateSelectPhoneNumberActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent data = new Intent(activity, PrivatePhoneNumberSelectToUseActivity.class);
            data.putExtra("from", "ChooseFriendActivity");
            data.putExtra("is_show_sim", isShowSim);
            data.putExtra("title", "query_text");
            data.putParcelableArrayListExtra("phone_list", TelviVexTableOperation.getPhoneBeans(groupId + "", "query_text"));
            activity.startActivityForResult(data, 2);
        }

    }
}
