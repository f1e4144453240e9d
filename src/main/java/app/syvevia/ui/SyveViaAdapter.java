/*
 * List adapter for a document folder that shows folders first and files after, with each row built
 * from a reused ViewHolder. refreshItems splits the document list into folder and file items and
 * rebuilds visibleItems, which backs getCount, getItem and getView. Checked rows live in
 * checkedStates, keyed by position in visibleItems. getView tags each check view with its
 * position, and DocItemCheckClickListener reads that tag to toggle the map and redraw the icon.
 */
package app.syvevia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.base.core.item.DocListItem;

import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.sentry.R;

public class SyveViaAdapter extends BaseAdapter {
    public Context context;
    public List<SyveViaData> docs;
    public List<DocListItem> visibleItems;
    public List<DocListItem> fileItems;
    public List<DocListItem> folderItems;
    /**
     * Keys are list positions, not documents, and refreshItems never clears this map.
     */
    public HashMap<Integer, Boolean> checkedStates;

    /**
     * Single listener bound to this adapter; it expects a row view that contains the check view.
     */
    public View.OnClickListener itemClickListener = new DocItemCheckClickListener(this);

    public SyveViaAdapter(final Context context, List<SyveViaData> docs) {
        this.context = context;
        this.docs = docs;
        visibleItems = new ArrayList<DocListItem>();
        fileItems = new ArrayList<DocListItem>();
        folderItems = new ArrayList<DocListItem>();

        checkedStates = new HashMap<Integer, Boolean>();

        // Builds visibleItems at once, so the adapter can report a count before any later refresh.
        refreshItems();
    }

    /**
     * Raw-typed static access to the same map the listener changes; getCheckedStates returns it
     * typed.
     */
    public static HashMap getCheckedStatesOf(SyveViaAdapter adapter) {
        return adapter.checkedStates;
    }

    public final void refreshItems() {
        // Cleared first, so a null or empty docs list shows no rows; the folder and file lists
        // then keep their old contents but are not shown.
        visibleItems.clear();
        if (docs == null || docs.size() <= 0) {
            return;
        }

        folderItems.clear();
        fileItems.clear();

        // folders are listed before files
        for (final SyveViaData pDoc : docs) {
            // A type of "folder" becomes item type 1; any other type becomes type 2, which getView
            // draws as a document.
            if (pDoc.type.equals("folder")) {
                final DocListItem item = new DocListItem();
                item.type = 1;
                item.data = pDoc;
                folderItems.add(item);
            } else {
                final DocListItem item = new DocListItem();
                item.type = 2;
                item.data = pDoc;
                fileItems.add(item);
            }
        }

        // For docs [a.txt, Photos, b.pdf], where Photos is a folder, visibleItems becomes [Photos,
        // a.txt, b.pdf], so position 0 is the folder.
        visibleItems.addAll(folderItems);
        visibleItems.addAll(fileItems);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when refreshItems reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is given; its child lookups are cached in a
        // ViewHolder kept as the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.document_item, null);
            viewHolder.checkView = (ImageView) convertView.findViewById(R.id.document_item_checkView);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.document_item_imageView);
            viewHolder.folderArrowView = (ImageView) convertView.findViewById(R.id.document_item_defalt_folder_arrow);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.document_item_name_textview);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.document_item_size_textview);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.document_item_date_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DocListItem item = (DocListItem) getItem(position);
        if (item.type == 1) {
            final SyveViaData pDoc = (SyveViaData) item.data;
            // The folder whose name matches syvevia_my_folder gets its own icon and a hidden
            // check box.
            if (pDoc.name.equals(context.getString(R.string.syvevia_my_folder))) {
                viewHolder.iconView.setBackgroundResource(R.drawable.icon_defalt_folder);
                viewHolder.checkView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.iconView.setBackgroundResource(R.drawable.icon_folder);
                viewHolder.checkView.setVisibility(View.VISIBLE);
            }
            viewHolder.folderArrowView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(pDoc.name);
            viewHolder.sizeView.setVisibility(View.GONE);
            viewHolder.dateView.setVisibility(View.GONE);
        } else if (item.type == 2) {
            final SyveViaData pDoc = (SyveViaData) item.data;

            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setBackgroundResource(R.drawable.icon_document);
            viewHolder.folderArrowView.setVisibility(View.GONE);
            viewHolder.nameView.setText(pDoc.name);
            viewHolder.sizeView.setVisibility(View.VISIBLE);
            viewHolder.sizeView.setText(SyveViaUtils.formatSize(pDoc.size));
            // Only the text before the first space is shown, e.g. "D T" displays "D"; with no
            // createTime the date line is hidden.
            if (pDoc.createTime != null) {
                viewHolder.dateView.setVisibility(View.VISIBLE);
                String[] dateList = pDoc.createTime.split(" ");
                viewHolder.dateView.setText(dateList[0]);
            } else {
                viewHolder.dateView.setVisibility(View.GONE);
            }
        }

        // The tag is set on every call because recycled rows move between positions; the check
        // view is made non-clickable so taps reach the row.
        viewHolder.checkView.setTag(position);
        viewHolder.checkView.setClickable(false);

        final boolean checked = isChecked(position);
        setCheckImage(viewHolder.checkView, checked);

        return convertView;
    }

    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    /**
     * A position with no entry reads as unchecked.
     */
    public boolean isChecked(final int position) {
        final Boolean checked = checkedStates.get(position);
        if (checked == null) {
            return false;
        }
        return checked.booleanValue();
    }

    public void setCheckImage(final ImageView checkView, final boolean checked) {
        if (checked) {
            checkView.setImageResource(R.drawable.group_check_on);
        } else {
            checkView.setImageResource(R.drawable.group_check);
        }
    }

    /**
     * Cached child views of one row, stored in the row view's tag by getView.
     */
    public class ViewHolder {
        public ImageView checkView;
        public ImageView iconView;
        public ImageView folderArrowView;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
    }
}
