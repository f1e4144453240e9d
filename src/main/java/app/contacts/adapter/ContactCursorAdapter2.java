/*
 * Shows contacts from a cursor as list rows grouped under index-key section headers, and keeps a
 * map from each key to the row where its section starts. The constructor fills that map and hands
 * it to the alphabet bar, and `updateCursor` refills the same map object so the bar sees the new
 * positions. For each row, `newView` inflates the layout through `createItemView` and stores a
 * view holder in its tag. `bindView` then hides the call, message and divider widgets before
 * `bindContact` sets the name, section header and photo. Scroll callbacks pause avatar loading
 * during a fling and resume it when the list goes idle.
 */
package app.contacts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import app.contacts.search.ContactSearchUtils;
import app.util.AvatarLoader;
import app.util.DateTextUtil;

import ws.cysano.im.ui.contacts.QuickAlphabeticBar;
import ws.cysano.sentry.R;

public class ContactCursorAdapter2 extends CursorAdapter implements OnScrollListener {
    public AvatarLoader photoLoader;
    /**
     * The bar keeps this same map object, so rebuilds clear and refill it rather than replace it.
     */
    public HashMap<String, Integer> alphaIndex;

    public ContactCursorAdapter2(Context context, Cursor cursor, AvatarLoader photoLoader, QuickAlphabeticBar bar) {
        super(context, cursor);
        this.photoLoader = photoLoader;
        // The index is built before it is handed to the bar. The map is created here even for a
        // null cursor, so the bar holds the same map that later rebuilds refill.
        alphaIndex = new HashMap<String, Integer>();
        buildAlphaIndex(cursor);
        if (bar != null) {
            bar.setAlphaIndexer(alphaIndex);
        }
    }

    /** A filter query returned this cursor: the index is rebuilt for its rows. */
    public void updateCursor(Cursor cursor) {
        // Only the index is rebuilt here; the cursor the adapter draws from is not replaced by
        // this call.
        buildAlphaIndex(cursor);
    }

    // Maps each index key to the position of the first contact that has it.
    public void buildAlphaIndex(Cursor cursor) {
        // A null cursor leaves the map exactly as it was, with its previous entries.
        if (cursor == null) {
            return;
        }

        if (alphaIndex == null) {
            alphaIndex = new HashMap<String, Integer>();
        } else {
            // Clearing keeps the identity of the map the bar already holds.
            alphaIndex.clear();
        }

        // Worked example: rows whose keys come out as A, A, B give {A=0, B=2}. `position` counts
        // rows from 0, matching list positions, and `containsKey` keeps the first position seen
        // for each key. If a key's rows are not next to each other, its later positions are
        // dropped.
        cursor.moveToFirst();
        int position = 0;
        String key = null;
        while (!cursor.isAfterLast()) {
            key = cursor.getString(cursor.getColumnIndex("sort_key"));
            key = ContactSearchUtils.getIndexKey(key);
            if (!alphaIndex.containsKey(key)) {
                alphaIndex.put(key, position);
            }
            cursor.moveToNext();
            position++;
        }
        // The cursor is moved back to the first row so later reads start at row 0; an empty cursor
        // skips the loop entirely.
        cursor.moveToFirst();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();

        // Row views are recycled, so every optional widget is reset to hidden on each bind;
        // otherwise a reused row would keep what an earlier contact showed.
        holder.smallBadgeView.setVisibility(View.GONE);
        holder.callIconView.setImageResource(R.drawable.icon_call);
        holder.messageIconView.setImageResource(R.drawable.icon_message2);
        holder.callFrame.setVisibility(View.GONE);
        holder.callIconView.setVisibility(View.GONE);
        holder.callCountView.setVisibility(View.GONE);
        holder.messageFrame.setVisibility(View.GONE);
        holder.messageIconView.setVisibility(View.GONE);
        holder.messageCountView.setVisibility(View.GONE);

        holder.dividerFrame.setVisibility(View.GONE);

        bindContact(context, cursor, holder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // `bindView` casts the view's tag to `ContactViewHolder`, so every row must come from
        // `createItemView`.
        return createItemView(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A touch-scroll state matches neither branch, so the loader keeps whatever state it had:
        // paused after a fling, running otherwise.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            photoLoader.resume();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            photoLoader.pause();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public final void bindContact(Context context, Cursor cursor, ContactViewHolder holder) {
        String name = cursor.getString(cursor.getColumnIndex("display_name"));
        long photoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
        // An empty name is replaced by the `no_name` string.
        if (DateTextUtil.isEmpty(name)) {
            name = context.getResources().getString(R.string.no_name);
        }
        holder.nameView.setText(name);
        bindSectionHeader(cursor, holder);

        // A nonzero `photo_id` clears the background; with 0 it stays, and the loader is still
        // called with 0.
        if (photoId != 0) {
            holder.photoView.setBackgroundDrawable(null);
        }
        photoLoader.loadPhoto(holder.photoView, photoId);
    }

    // Shows the section header for the first item of a key and the bottom line for the last one.
    public final void bindSectionHeader(Cursor cursor, ContactViewHolder holder) {
        // `CursorAdapter.getItem` moves the adapter's own cursor, which is the cursor passed in
        // here, so the row position is saved before the neighbours are read.
        int position = cursor.getPosition();

        String indexKey = ContactSearchUtils.getIndexKey(cursor.getString(cursor.getColumnIndex("sort_key")));
        // " " marks that there is no neighbour, so the first row shows a header unless its own key
        // equals " ".
        String preIndexKey = " ";
        Cursor pre;
        if (position - 1 >= 0) {
            pre = (Cursor) getItem(position - 1);
            preIndexKey = ContactSearchUtils.getIndexKey(pre.getString(pre.getColumnIndex("sort_key")));
        }
        String nextIndexKey = " ";
        Cursor next;
        if (position + 1 < getCount()) {
            next = (Cursor) getItem(position + 1);
            nextIndexKey = ContactSearchUtils.getIndexKey(next.getString(next.getColumnIndex("sort_key")));
        }
        // The cursor is moved back to the row being bound, undoing the moves made by the two
        // `getItem` calls.
        cursor.moveToPosition(position);

        // Worked example with keys A, A, B. Row 0 has previous " ", so it shows header A, and its
        // next key is A, so the line is visible. Row 1 has previous A, so it has no header, and
        // its next key is B, so the line is hidden. Row 2 has previous A, which differs from B, so
        // it shows header B, and its next key is " ", so the line is visible.
        if (!preIndexKey.equals(indexKey)) {
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.sectionView.setText(indexKey);
            if (indexKey.equals(nextIndexKey) || nextIndexKey.equals(" ")) {
                holder.downLineView.setVisibility(View.VISIBLE);
            } else {
                holder.downLineView.setVisibility(View.GONE);
            }
        } else {
            holder.topLayout.setVisibility(View.GONE);
            if (nextIndexKey.equals(indexKey) || nextIndexKey.equals(" ")) {
                holder.downLineView.setVisibility(View.VISIBLE);
            } else {
                holder.downLineView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the child views looked up once per inflated row, so binding needs no `findViewById`
     * calls.
     */
    public class ContactViewHolder {
        public RelativeLayout topLayout;
        public TextView nameView;
        public TextView sectionView;
        public TextView messageCountView;
        public TextView callCountView;
        public ImageView photoView;
        public ImageView callIconView;
        public ImageView messageIconView;
        public ImageView upLineView;
        public ImageView downLineView;
        public ImageView smallBadgeView;
        public FrameLayout callFrame;
        public FrameLayout messageFrame;
        public FrameLayout dividerFrame;
    }

    public final View createItemView(Context context) {
        ContactViewHolder holder = new ContactViewHolder();
        // The layout is inflated without a parent, and the holder is stored as the view's tag for
        // later binds.
        View view = LayoutInflater.from(context).inflate(R.layout.contacts_item, null);
        holder.topLayout = (RelativeLayout) view.findViewById(R.id.contacts_item_top_relative);
        holder.nameView = (TextView) view.findViewById(R.id.contacts_item_name1_textView);
        holder.sectionView = (TextView) view.findViewById(R.id.contacts_item_top_textView);
        holder.callCountView = (TextView) view.findViewById(R.id.contacts_item_callcount_textview);
        holder.messageCountView = (TextView) view.findViewById(R.id.contacts_item_messagecount_textview);
        holder.callIconView = (ImageView) view.findViewById(R.id.contacts_item_call_imageView);
        holder.messageIconView = (ImageView) view.findViewById(R.id.contacts_item_message_imageView);

        holder.photoView = (ImageView) view.findViewById(R.id.contacts_item_imageView);
        holder.callFrame = (FrameLayout) view.findViewById(R.id.contacts_item_call_framelayout);
        holder.messageFrame = (FrameLayout) view.findViewById(R.id.contacts_item_message_framelayout);
        holder.dividerFrame = (FrameLayout) view.findViewById(R.id.contacts_item_shuxian_framelayout);
        holder.upLineView = (ImageView) view.findViewById(R.id.contacts_item_up_line_imageView);
        holder.downLineView = (ImageView) view.findViewById(R.id.contacts_item_down_line_imageView);
        holder.smallBadgeView = (ImageView) view.findViewById(R.id.small_badge_imageView);
        view.setTag(holder);
        return view;
    }

}
