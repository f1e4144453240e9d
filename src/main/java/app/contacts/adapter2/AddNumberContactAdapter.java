/*
 * Adapts a list of ContactItem rows for a ListView, drawing each row with a category header, an
 * A–Z letter bar, an avatar, a shield icon and a name. Rows of type 2 get the hidden-contacts
 * header above position 0, a shield and a gray avatar. Rows of type 3 get the visible-contacts
 * header above position alphaStart and a letter bar. buildAlphaIndex maps each index letter to its
 * first row and hands that map to the QuickAlphabeticBar, so updateData swaps the list and
 * alphaStart before rebuilding it. The adapter also listens to scroll state, pausing avatar
 * loading during a fling and resuming it when idle.
 */
package app.contacts.adapter2;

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

import app.contact.data.Contact;
import app.choose.list.ChooseItem.ContactItem;
import app.contacts.search.ContactSearchUtils;
import app.util.AvatarLoader;
import app.util.ImageLoader;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

public class AddNumberContactAdapter extends BaseAdapter implements
        OnScrollListener {
    public Context context;
    public ArrayList<ContactItem> contacts;
    /**
     * Loads avatars by photo id for type 3 rows; this is the loader that scroll state pauses and
     * resumes.
     */
    public AvatarLoader imageLoader;
    /**
     * Loads avatars by contact id for type 2 rows; scroll state does not pause it.
     */
    public ImageLoader grayImageLoader;
    /**
     * First row position of the visible contacts; letter bars and the letter index only consider
     * rows from here on.
     */
    public int alphaStart;
    /**
     * Maps each index letter to the first row position holding it; handed to the
     * QuickAlphabeticBar and refilled in place by updateData.
     */
    public HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    public AddNumberContactAdapter(Context context,
                                   ArrayList<ContactItem> items, int startIndex, QuickAlphabeticBar alpha) {
        super();
        this.context = context;
        this.contacts = items;
        this.imageLoader = new AvatarLoader(context, R.drawable.friend);
        this.grayImageLoader = new ImageLoader(context, R.drawable.friend);
        this.alphaStart = startIndex;

        // items must not be null here. The index is built only when at least one row exists at or
        // after startIndex; otherwise the bar is never given the map.
        if (startIndex < contacts.size()) {
            buildAlphaIndex(alpha);
        }
    }

    public void updateData(ArrayList<ContactItem> items, int startIndex, QuickAlphabeticBar alpha) {
        this.contacts = items;
        this.alphaStart = startIndex;

        this.notifyDataSetChanged();

        // Clearing first matters because buildAlphaIndex keeps only the first position per letter,
        // so stale entries from the old list would otherwise win. Unlike the constructor, no size
        // check is made: if startIndex is past the end, the loop adds nothing and the bar gets an
        // empty map.
        alphaIndexer.clear();
        buildAlphaIndex(alpha);
    }

    public void resumeImageLoading() {
        this.imageLoader.resume();
    }

    public void cancelImageLoading() {
        this.imageLoader.cancel();
    }

    public void stopImageLoading() {
        this.imageLoader.stop();
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        if (contacts == null) {
            return null;
        }

        // Out-of-range positions yield null, which bindItem treats as nothing to draw.
        if (position > -1 && position < contacts.size()) {
            return contacts.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AddNumberViewHolder holder = null;

        // Reuses convertView when given; the holder stored in its tag saves the findViewById
        // lookups on every bind.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the root layout params of the item XML are not
            // applied.
            view = inflater.inflate(R.layout.private_number_add_number_to_contact_adapter_item, null);

            holder = new AddNumberViewHolder();
            holder.categoryBar = (RelativeLayout) view.findViewById(R.id.add_number_contact_adapter_item_category_bar);
            holder.categoryView = (TextView) view.findViewById(R.id.add_number_contact_adapter_item_category_textView);

            holder.alphaBar = (RelativeLayout) view.findViewById(R.id.add_number_contact_adapter_item_alpha_bar);
            holder.alphaView = (TextView) view.findViewById(R.id.add_number_contact_adapter_item_alpha_textView);

            holder.avatarView = (ImageView) view.findViewById(R.id.add_number_contact_adapter_item_imageView);
            holder.shieldView = (ImageView) view.findViewById(R.id.add_number_contact_adapter_item_shield_view);
            holder.nameView = (TextView) view.findViewById(R.id.add_number_contact_adapter_item_name_textview);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AddNumberViewHolder) view.getTag();
        }

        bindItem(position, view, holder);

        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling leaves loading as it was; only a fling stops it and only idle resumes
        // it.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            resumeImageLoading();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            stopImageLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    public final void bindItem(int position, View view, AddNumberViewHolder holder) {
        ContactItem item = (ContactItem) getItem(position);
        // The tag is reset before the null check so a recycled avatar view never keeps the
        // previous row's item.
        holder.avatarView.setTag(item);

        if (item == null) {
            return;
        }

        // Each branch sets every view whose visibility differs between the two types, because a
        // recycled row may still carry the other type's state.
        switch (item.type) {
            // visible contact
            case 3:
                Contact visibleContact = item.contact;

                // The header appears only on the first visible row, where position equals
                // alphaStart.
                bindCategory(position, alphaStart, R.string.pull_in_contacts_visible, holder);
                bindAlpha(visibleContact, position, holder);
                imageLoader.load(holder.avatarView, visibleContact.photoId);
                holder.shieldView.setVisibility(View.GONE);
                holder.nameView.setText(visibleContact.displayName);

                break;

            // hidden contact
            case 2:
                Contact hiddenContact = item.contact;

                // Base index 0 puts the hidden-contacts header above the list's first row.
                bindCategory(position, 0, R.string.contacts_hidden_contacts, holder);
                holder.alphaBar.setVisibility(View.GONE);

                holder.shieldView.setVisibility(View.VISIBLE);
                grayImageLoader.loadImageById(holder.avatarView, hiddenContact.contactId);
                holder.nameView.setText(hiddenContact.displayName);

                break;

            default:
                break;
        }
    }

    public final void bindCategory(int position, int baseIndex, int textId, AddNumberViewHolder holder) {
        // Only the row whose position equals baseIndex shows the header; all others hide it so
        // recycled views don't repeat it.
        if (position == baseIndex) {
            holder.categoryBar.setVisibility(View.VISIBLE);
            holder.categoryView.setText(textId);
        } else {
            holder.categoryBar.setVisibility(View.GONE);
        }
    }

    public final void bindAlpha(Contact contact, int position, AddNumberViewHolder holder) {
        // The row at alphaStart compares against "", and getIndexKey never returns an empty string,
        // so that row always shows its letter. For example, keys A, A, B show bars on the first and third rows
        // only.
        String key = ContactSearchUtils.getIndexKey(contact.sortKey);
        String lastKey = "";

        // Only rows after alphaStart look back at the previous row, and that row must hold a
        // non-null contact.
        if (position > alphaStart) {
            int pos = position - 1;

            if (pos >= 0) {
                lastKey = ContactSearchUtils.getIndexKey(contacts.get(pos).contact.sortKey);
            } else {
                // Reached only when alphaStart is negative and position is 0; " " is never an
                // index key, so the bar shows.
                lastKey = " ";
            }
        }

        // Show the letter bar only where the index letter changes
        if (!lastKey.equals(key)) {
            holder.alphaBar.setVisibility(View.VISIBLE);
            holder.alphaView.setText(key);
        } else {
            holder.alphaBar.setVisibility(View.GONE);
        }
    }

    /**
     * Walks rows from alphaStart, recording each letter's first position. Example: keys A, A, B at
     * positions 5, 6, 7 give {A=5, B=7}. A null bar skips the work and leaves the map as it was.
     */
    public final void buildAlphaIndex(QuickAlphabeticBar alpha) {
        if (alpha == null) {
            return;
        }

        int size = contacts.size();

        for (int i = alphaStart; i < size; i++) {
            Contact contact = contacts.get(i).contact;
            String key = ContactSearchUtils.getIndexKey(contact.sortKey);

            if (!alphaIndexer.containsKey(key)) {
                alphaIndexer.put(key, i);
            }
        }

        alpha.setAlphaIndexer(alphaIndexer);
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row.
     */
    public static class AddNumberViewHolder {
        public TextView nameView;
        public ImageView avatarView;
        public ImageView shieldView;
        public RelativeLayout alphaBar;
        public TextView alphaView;
        public RelativeLayout categoryBar;
        public TextView categoryView;
    }

}
