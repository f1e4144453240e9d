/*
 * Feeds a contact picker list and keeps a QuickAlphabeticBar in step with it. The constructor and
 * updateContacts both rebuild alphaIndexer, which maps each index key to the first position where
 * it occurs, and hand it to the bar. Each row shows the name, the first number, a check mark from
 * checkedPositions and an avatar for local contacts. bindSectionHeader adds a letter header at the
 * first row of each key and manages the divider line, so rows with equal keys are expected to be
 * adjacent.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.data.Contact;
import app.contacts.search.ContactSearchUtils;
import app.util.DateTextUtil;
import app.util.ImageLoader;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

public class SelectContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    public Context context;
    public List<Contact> contacts;

    /**
     * Keyed by row position, where a non-null value marks that row as checked. getView only reads
     * this map, and neither updateContacts nor anything else here resets it.
     */
    public Map<Integer, String> checkedPositions;

    public ImageLoader imageLoader;

    /**
     * When false, check marks are hidden on all rows.
     */
    public boolean showCheckBox = true;

    /**
     * Maps each index key to the first position where it occurs. For example, keys A, A, B give
     * {A=0, B=2}.
     */
    public HashMap<String, Integer> alphaIndexer;

    public class ContactViewHolder {
        public RelativeLayout headerLayout;
        public TextView letterView;
        public ImageView checkBox;
        public TextView nameView;
        public TextView emailView;
        public ImageView headImage;
        public ImageView lineImage;
        public ImageView badgeImage;
    }

    /**
     * contacts must be non-null here because size() is called on it. getCount is the only place
     * that tolerates null.
     */
    public SelectContactsAdapter(Context context, List<Contact> contacts, QuickAlphabeticBar quickAlphaBar) {
        this.context = context;
        this.contacts = contacts;
        imageLoader = new ImageLoader(context, R.drawable.contact_friend_bg);
        checkedPositions = new HashMap<Integer, String>();
        alphaIndexer = new HashMap<String, Integer>();
        // 遍历所有联系人 得到每个字母的首次出现的位置 put
        for (int i = 0; i < contacts.size(); i++) {
            String indexSign = ContactSearchUtils.getIndexKey(contacts.get(i).sortKey);
            // Only the first occurrence of each key is recorded, so later rows with the same key
            // do not move the bar's jump target.
            if (!alphaIndexer.containsKey(indexSign)) {
                alphaIndexer.put(indexSign, i);
            }
        }
        quickAlphaBar.setAlphaIndexer(alphaIndexer);
    }

    public void updateContacts(List<Contact> contacts, QuickAlphabeticBar quickAlphaBar) {
        // A new map is built rather than the old one being cleared, so the map the bar held before
        // is not modified here.
        alphaIndexer = new HashMap<String, Integer>();
        this.contacts = contacts;
        for (int i = 0; i < contacts.size(); i++) {
            String indexSign = ContactSearchUtils.getIndexKey(contacts.get(i).sortKey);
            if (!alphaIndexer.containsKey(indexSign)) {
                alphaIndexer.put(indexSign, i);
            }
        }
        quickAlphaBar.setAlphaIndexer(alphaIndexer);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return contacts == null ? 0 : contacts.size();
    }


    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        Contact contact = (Contact) getItem(position);
        if (null == convertView) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.select_contacts_item, null);

            holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.select_contacts_item_top_relative);
            holder.letterView = (TextView) convertView.findViewById(R.id.select_contacts_item_top_textView);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.select_contacts_item_select_checkbox);

            holder.checkBox.setFocusable(false);
            // The tag mirrors the check state as a Boolean, alongside the on and off drawables set
            // later.
            holder.checkBox.setTag(false);

            holder.nameView = (TextView) convertView.findViewById(R.id.select_contacts_item_name_textView);
            holder.emailView = (TextView) convertView.findViewById(R.id.select_contacts_item_email_textView);

            holder.headImage = (ImageView) convertView.findViewById(R.id.select_contacts_item_head_imageView);
            holder.lineImage = (ImageView) convertView.findViewById(R.id.select_contacts_item_line_imageView);
            holder.badgeImage = (ImageView) convertView.findViewById(R.id.small_badge_imageView);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        bindSectionHeader(contact, position, holder);

        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.nameView.setText(contact.displayName);
        if (contact.numbers != null && contact.numbers.size() > 0) {
            holder.emailView.setText(contact.numbers.get(0).number);
        } else {
            holder.emailView.setText("");
        }

        // position is autoboxed to an Integer key for the lookup.
        if (checkedPositions.get(position) != null) {
            holder.checkBox.setTag(true);
            holder.checkBox.setBackgroundResource(R.drawable.circle_check_on);
        } else {
            holder.checkBox.setTag(false);
            holder.checkBox.setBackgroundResource(R.drawable.circle_check);
        }

        if (contact.isLocal) {
            imageLoader.loadImageById(holder.headImage, contact.contactId);
        } else {
            // Non-local contacts have their image cleared, so a recycled row does not show the
            // previous contact's avatar.
            holder.headImage.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Decides whether a row shows the letter header and the divider line by comparing its key with
     * its neighbours' keys. For example, with keys A, A, B, row 0 shows header A and row 1 hides
     * its header. Row 2 shows header B because its previous key differs.
     */
    public final void bindSectionHeader(Contact item, int pos, ContactViewHolder mViewHolder) {

        String indexSign = ContactSearchUtils.getIndexKey(item.sortKey);
        String lastSign;
        String nextSign = null;

        if (pos - 1 >= 0) {
            lastSign = ContactSearchUtils.getIndexKey(this.contacts.get(pos - 1).sortKey);
        } else {
            // Row 0 compares against a single space, so it gets a header unless its own key is a
            // single space.
            lastSign = " ";
        }
        if (pos + 1 < getCount()) {
            nextSign = ContactSearchUtils.getIndexKey(this.contacts.get(pos + 1).sortKey);
        }

        if (!lastSign.equals(indexSign)) {
            mViewHolder.headerLayout.setVisibility(View.VISIBLE);
            mViewHolder.letterView.setText(indexSign);
        } else {
            mViewHolder.headerLayout.setVisibility(View.GONE);
        }

        // The line is shown when nextSign counts as empty for DateTextUtil.isEmpty or matches the
        // current key. For keys A, A, B, row 0 shows the line because the next key is A, and row 1
        // hides it because the next key is B.
        if (DateTextUtil.isEmpty(nextSign) || indexSign.equals(nextSign)) {
            mViewHolder.lineImage.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.lineImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
