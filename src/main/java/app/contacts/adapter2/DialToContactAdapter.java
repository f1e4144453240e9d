/*
 * Adapts ContactItem rows for a dial-to-contact ListView with a category header, a letter index
 * and scroll-paused avatar loading, and highlights a search keyword in each name. Type 3 rows get
 * the visible-contacts header at alphaStart and avatars by photo id. Type 2 rows get the
 * hidden-contacts header at position 0 and gray avatars by contact id. setKeyword only stores the
 * keyword, so rows show a new highlight only after the list is rebound, for example through
 * updateData. Each row's phone button receives the shared click listener and the row item as its
 * tag, and getView hides the button after binding.
 */
package app.contacts.adapter2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class DialToContactAdapter extends BaseAdapter implements OnScrollListener {
    public ArrayList<ContactItem> contacts;
    public AvatarLoader imageLoader;
    public ImageLoader grayImageLoader;
    /**
     * First position of visible contacts; the category header and the letter index use it, while
     * bindAlpha looks back from any non-zero position.
     */
    public int alphaStart;
    /**
     * Applied to each row's phone button on every getView, so a new listener takes effect as rows
     * are rebound.
     */
    public OnClickListener clickListener;
    /**
     * Highlighted in names; the empty default colors nothing. It must not be null, because
     * setHighlightedText lowercases it.
     */
    public String keyword = "";
    /**
     * Maps each index letter to its first row position at or after alphaStart; it is cleared and
     * refilled in place by updateData.
     */
    public HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    /**
     * Created once here so getView does not look it up for every row.
     */
    public LayoutInflater inflater;
    public Context context;

    public DialToContactAdapter(Context context,
                                ArrayList<ContactItem> items, int startIndex, QuickAlphabeticBar alpha) {
        super();
        this.context = context;
        this.contacts = items;
        this.imageLoader = new AvatarLoader(context, R.drawable.contact_friend_bg);
        this.grayImageLoader = new ImageLoader(context, R.drawable.contact_friend_bg);
        this.alphaStart = startIndex;
        this.inflater = LayoutInflater.from(context);

        // items must not be null. The index is built only when rows exist from startIndex on.
        if (startIndex < contacts.size()) {
            buildAlphaIndex(alpha);
        }
    }

    /**
     * Records each index letter's first position from alphaStart onward and then hands the map to
     * the bar; a null bar leaves the map as it was.
     */
    public final void buildAlphaIndex(QuickAlphabeticBar alpha) {
        if (alpha == null) {
            return;
        }

        int size = contacts.size();

        for (int i = alphaStart; i < size; i++) {
            Contact contact = contacts.get(i).contact;
            String key = ContactSearchUtils.getIndexKey(contact.sortKey);

            // The first occurrence wins: keys B, C, C at positions 3, 4, 5 give {B=3, C=4}.
            if (!alphaIndexer.containsKey(key)) {
                alphaIndexer.put(key, i);
            }
        }

        alpha.setAlphaIndexer(alphaIndexer);
    }

    public void stopImageLoading() {
        // The null checks make these calls do nothing if imageLoader has been set to null.
        if (imageLoader != null) {
            imageLoader.stop();
        }
    }

    public void resumeImageLoading() {
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    public void cancelImageLoading() {
        if (imageLoader != null) {
            imageLoader.cancel();
        }
    }

    @Override
    public int getCount() {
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
        DialToViewHolder holder = null;

        if (convertView == null) {
            // Inflated without a parent, so the root layout params of the item XML are not
            // applied.
            view = inflater.inflate(R.layout.pn_dial_to_contact_adapter_item, null);

            holder = new DialToViewHolder();

            holder.categoryBar = (RelativeLayout) view.findViewById(R.id.dial_to_contact_adapter_item_category_bar);
            holder.categoryView = (TextView) view.findViewById(R.id.dial_to_contact_adapter_item_category_textView);

            holder.alphaBar = (RelativeLayout) view.findViewById(R.id.dial_to_contact_adapter_item_alpha_bar);
            holder.alphaView = (TextView) view.findViewById(R.id.dial_to_contact_adapter_item_alpha_textView);

            holder.avatarView = (ImageView) view.findViewById(R.id.dial_to_contact_adapter_item_imageView);
            holder.nameView = (TextView) view.findViewById(R.id.dial_to_contact_adapter_item_name_textview);
            holder.phoneButton = (Button) view.findViewById(R.id.dial_to_contact_adapter_item_phone_button);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DialToViewHolder) view.getTag();
        }

        bindItem(position, view, holder);
        // The listener and the hidden state are applied after bindItem, so they still hold when
        // the item is null and bindItem returns early.
        holder.phoneButton.setOnClickListener(clickListener);
        holder.phoneButton.setVisibility(View.GONE);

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

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateData(ArrayList<ContactItem> items, int startIndex, QuickAlphabeticBar alpha) {
        this.contacts = items;
        this.alphaStart = startIndex;

        // The list refreshes first and the index is rebuilt afterwards; clearing keeps letters
        // from an earlier list out of the new index.
        this.notifyDataSetChanged();

        alphaIndexer.clear();
        buildAlphaIndex(alpha);
    }

    public void setKeyword(String key) {
        this.keyword = key;
    }

    public final void bindItem(int position, View view, DialToViewHolder holder) {
        ContactItem item = (ContactItem) getItem(position);
        // Both tags are set before the null check so recycled views never keep an earlier row's
        // item; a click listener can read the row item from the button's tag.
        holder.avatarView.setTag(item);
        holder.phoneButton.setTag(item);

        if (item == null) {
            return;
        }

        switch (item.type) {
            // visible contact
            case 3:
                Contact visibleContact = item.contact;

                bindCategory(position, alphaStart, R.string.pull_in_contacts_visible, holder);
                bindAlpha(visibleContact, position, holder);
                imageLoader.load(holder.avatarView, visibleContact.photoId);
                setHighlightedText(holder.nameView, visibleContact.displayName);
                break;

            // hidden contact
            case 2:
                Contact hiddenContact = item.contact;

                // The hidden-contacts header sits above row 0, and these rows never show a letter
                // bar.
                bindCategory(position, 0, R.string.contacts_hidden_contacts, holder);
                holder.alphaBar.setVisibility(View.GONE);
                grayImageLoader.loadImageById(holder.avatarView, hiddenContact.contactId);
                setHighlightedText(holder.nameView, hiddenContact.displayName);
                break;

            default:
                break;
        }
    }

    public final void bindCategory(int position, int baseIndex, int textId, DialToViewHolder holder) {
        if (position == baseIndex) {
            holder.categoryBar.setVisibility(View.VISIBLE);
            holder.categoryView.setText(textId);
        } else {
            holder.categoryBar.setVisibility(View.GONE);
        }
    }

    public final void bindAlpha(Contact contact, int position, DialToViewHolder holder) {
        String key = ContactSearchUtils.getIndexKey(contact.sortKey);
        String lastKey = "";

        // The look-back starts at any non-zero position, so the first visible row compares with
        // the last hidden row, whose contact must not be null. For the non-negative positions that
        // getView passes, pos is never negative and the " " branch is not reached.
        if (position != 0) {
            int pos = position - 1;

            if (pos >= 0) {
                lastKey = ContactSearchUtils.getIndexKey(contacts.get(pos).contact.sortKey);
            } else {
                lastKey = " ";
            }
        }

        // The letter bar stays hidden in this list either way
        if (!lastKey.equals(key)) {
            holder.alphaBar.setVisibility(View.GONE);
            holder.alphaView.setText(key);
        } else {
            holder.alphaBar.setVisibility(View.GONE);
        }
    }

    public ArrayList<ContactItem> getContacts() {
        // Returns the adapter's own list object, not a copy; changes made to it show only after
        // notifyDataSetChanged.
        return contacts;
    }

    /**
     * Sets the text, showing the keyword in blue.
     */
    public final void setHighlightedText(final TextView textView, final String content) {
        // Null content sets no text at all.
        if (null == content) {
            return;
        }

        // Matching ignores case, but the span covers keyword.length() characters of the original
        // content. Example: keyword "an" with content "Ann Lee" gives start 0 and colors "An". An
        // empty keyword matches at 0 with a zero-length span, so nothing is colored.
        final String loKeyword = keyword.toLowerCase();
        final String loContent = content.toLowerCase();
        final int start = loContent.indexOf(loKeyword);
        final SpannableString ss = new SpannableString(content);
        if (-1 != start) {
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue)), start,
                    start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ss);
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row.
     */
    public static class DialToViewHolder {
        public TextView nameView;
        public ImageView avatarView;
        public RelativeLayout alphaBar;
        public TextView alphaView;
        public RelativeLayout categoryBar;
        public TextView categoryView;
        public Button phoneButton;
    }

}
