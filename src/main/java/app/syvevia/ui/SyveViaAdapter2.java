/*
 * Adapts a list of SyveViaData entries for a list view, showing every folder before every
 * document. refreshItems splits data into folders and documents and rebuilds items from them.
 * getCount, getItem and getView read only items, so refreshItems must run after data changes, and
 * setData does both steps. In folders-only mode, document rows stay visible but are disabled.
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
import java.util.List;

import app.common.base.core.item.DocListItem;
import ws.cysano.im.model.private_doc.SyveViaData;
import ws.cysano.sentry.R;

public class SyveViaAdapter2 extends BaseAdapter {

    public Context context;
    public List<SyveViaData> data;
    public List<DocListItem> items;
    public List<DocListItem> documents;
    public List<DocListItem> folders;
    public boolean foldersOnly = false;

    public SyveViaAdapter2(Context context, List<SyveViaData> data) {
        super();
        this.context = context;
        this.data = data;
        items = new ArrayList<DocListItem>();
        documents = new ArrayList<DocListItem>();
        folders = new ArrayList<DocListItem>();
        refreshItems();
    }

    public void setFoldersOnly(boolean foldersOnly)
    {
        this.foldersOnly = foldersOnly;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so ids change whenever refreshItems reorders or replaces the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SyveViaViewHolder holder;
        // Rows are recycled: a new row inflates the layout once and keeps its views in a holder
        // tag, and a reused row takes them back from that tag.
        if (convertView == null) {
            holder = new SyveViaViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.document_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.document_item_imageView);
            holder.arrow = (ImageView) convertView.findViewById(R.id.document_item_defalt_folder_arrow);
            holder.nameView = (TextView) convertView.findViewById(R.id.document_item_name_textview);
            holder.sizeView = (TextView) convertView.findViewById(R.id.document_item_size_textview);
            holder.dateView = (TextView) convertView.findViewById(R.id.document_item_date_textview);
            convertView.setTag(holder);
        } else {
            holder = (SyveViaViewHolder) convertView.getTag();
        }

        DocListItem item = (DocListItem) getItem(position);
        // type 1 is a folder, type 2 a document
        if (item.type == 1) {
            SyveViaData entry = (SyveViaData) item.data;
            // A folder whose name equals the syvevia_my_folder string gets the default-folder
            // icon.
            if (entry.name.equals(context.getString(R.string.syvevia_my_folder))) {
                holder.icon.setBackgroundResource(R.drawable.icon_defalt_folder);
            } else {
                holder.icon.setBackgroundResource(R.drawable.icon_folder);
            }
            // Every branch sets each view's visibility, because a recycled row may have shown the
            // other kind of item.
            holder.arrow.setVisibility(View.VISIBLE);
            holder.nameView.setText(entry.name);
            holder.sizeView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);

        } else if (item.type == 2) {
            SyveViaData entry = (SyveViaData) item.data;
            holder.icon.setBackgroundResource(R.drawable.icon_document);
            holder.arrow.setVisibility(View.GONE);
            holder.nameView.setText(entry.name);
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(SyveViaUtils.formatSize(entry.size));
            if (entry.createTime != null) {
                holder.dateView.setVisibility(View.VISIBLE);
                // Only the text before the first space is shown, so "A B" shows "A"; text with no
                // space is shown whole.
                String[] timeSections = entry.createTime.split(" ");
                holder.dateView.setText(timeSections[0]);
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        } // DOCUMENT

        return convertView;
    }

    public class SyveViaViewHolder {
        public ImageView icon;
        public ImageView arrow;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        if ( !foldersOnly )
            return true;

        // In folders-only mode, only document rows (type 2) are disabled.
        if ( items.get(position).type == 2 )
            return false;

        return true;
    }

    public final void refreshItems()
    {
        // items is cleared even when data is null or empty, so the list then shows nothing.
        // folders and documents are cleared only after that check.
        items.clear();

        if (data == null || data.size() <= 0)
        {
            return;
        }

        folders.clear();
        documents.clear();

        for ( SyveViaData entry : data )
        {
            // entry.type must not be null; any value other than "folder" becomes a document row.
            if ( entry.type.equals("folder") )
            {
                DocListItem item = new DocListItem();
                item.type = 1;
                item.data = entry;
                folders.add(item);
            }
            else
            {
                DocListItem item = new DocListItem();
                item.type = 2;
                item.data = entry;
                documents.add(item);
            }
        }

        // Folders go first, then documents, each in data's order: data [doc A, folder B, doc C]
        // gives items [B, A, C].
        items.addAll(folders);
        items.addAll(documents);
    }

    /**
     * Rebuilds items but does not notify the adapter's observers itself.
     */
    public void setData(List<SyveViaData> data)
    {
        this.data = data;
        refreshItems();
    }
}
