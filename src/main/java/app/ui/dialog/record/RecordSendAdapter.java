/*
 * Adapter for a record-picking list. Each row shows the record's name without its extension, its
 * raw dateTime string, a play/stop image and a send button. Both clickable views share one
 * listener and carry their RecordData as a tag, which lets the listener find the row's record.
 * Rows are recycled through a ViewHolder stored in the row's tag, and setRecords swaps the list by
 * reference without notifying the view.
 */
package app.ui.dialog.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.syvevia.ui.SyveViaUtils;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.sentry.R;

public class RecordSendAdapter extends BaseAdapter {
    public Context context;
    /**
     * Held by reference, not copied; a null list makes getCount throw.
     */
    public List<RecordData> records;
    /**
     * May be null, in which case no click listener or record tag is set on a row's views.
     */
    public View.OnClickListener listener;

    public RecordSendAdapter(Context context, List<RecordData> records, View.OnClickListener listener)
    {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    public void setRecords(List<RecordData> records) {
        this.records = records;
    }

    public int getCount()
    {
        return this.records.size();
    }

    /**
     * Declared as Object, unlike the other record adapters, so getView casts the result back to
     * RecordData.
     */
    public Object getItem(int position)
    {
        return records.get(position);
    }

    public long getItemId(int position)
    {
        // Positions double as ids, so they are not stable across list changes.
        return position;
    }

    public boolean isEnabled(int position)
    {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View view;
        // A fresh row is inflated and its views are cached in a new holder only when no recycled
        // row is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.record_send_item, null);

            holder.nameView = ((TextView) view.findViewById(R.id.record_send_item_name_textview));
            holder.playView = ((ImageView) view.findViewById(R.id.record_send_playstop));
            holder.dateView = ((TextView) view.findViewById(R.id.record_send_item_date_textview));
            holder.buttonView = ((Button) view.findViewById(R.id.record_send_btn));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        RecordData record = (RecordData) getItem(position);
        String name = record.fileName;
        holder.nameView.setText(SyveViaUtils.stripExtension(name));
        // dateTime is shown exactly as stored, with no splitting into date and time.
        String date = record.dateTime;
        holder.dateView.setText(date);
        // Both views carry their record as tag for the shared listener
        if (listener != null) {
            // The tags are set on every bind, because a recycled row would otherwise still point
            // at the record it showed before.
            holder.playView.setOnClickListener(listener);
            holder.playView.setTag(record);
            holder.buttonView.setOnClickListener(listener);
            holder.buttonView.setTag(record);
        }
        return view;
    }

    /**
     * Caches one row's child views; as a non-static inner class, it keeps a reference to its
     * adapter.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public ImageView playView;
        public Button buttonView;

        public ViewHolder() {
        }
    }
}
