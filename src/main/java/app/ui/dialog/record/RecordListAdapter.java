/*
 * Feeds a list view with one row per RecordData, reusing inflated rows through a ViewHolder kept
 * in each row's tag. A row whose dateTime equals ChatRecordRepository.TEMP_DATE shows only its
 * file name and an arrow. Every other row shows the name without its extension, the date, an
 * hour:minute time and a duration in minutes and seconds. The list is held by reference, and
 * setRecords swaps it without notifying the view itself.
 */
package app.ui.dialog.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import app.client.main.core.record.ChatRecordRepository;
import app.syvevia.ui.SyveViaUtils;

import ws.cysano.im.model.record.RecordData;
import ws.cysano.sentry.R;

public class RecordListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Not copied; a null list makes getCount throw.
     */
    public List<RecordData> records;

    public RecordListAdapter(Context context, List<RecordData> records)
    {
        this.context = context;
        this.records = records;
    }

    public void setRecords(List<RecordData> records)
    {
        this.records = records;
    }

    public int getCount()
    {
        return this.records.size();
    }

    public RecordData getItem(int position)
    {
        return records.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are just positions, so they do not follow a record when the list changes.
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
        // A new row is inflated only when the list view offers no recycled one; its child views
        // are looked up once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.record_item, null);

            holder.nameView = ((TextView) view.findViewById(R.id.record_item_name_textview));
            holder.durationView = ((TextView) view.findViewById(R.id.record_item_duration_textview));
            holder.dateView = ((TextView) view.findViewById(R.id.record_item_date_textview));
            holder.hmsView = ((TextView) view.findViewById(R.id.record_item_hms_textview));
            holder.arrowView = ((RelativeLayout) view.findViewById(R.id.record_item_arrow));

            view.setTag(holder);
        } else {
            // A recycled row still shows its previous record, which is why both branches below set
            // visibility explicitly.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // dateTime must not be null here, because the special-entry check below sits outside any
        // try.
        RecordData record = getItem(position);

        // Special entry: only the name and the arrow are shown
        if (record.dateTime.equals(ChatRecordRepository.TEMP_DATE)) {
            holder.durationView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            holder.hmsView.setVisibility(View.GONE);
            holder.nameView.setText(record.fileName);
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            try {
                // Visibility is restored because the recycled row may come from a special entry
                // where these views were hidden.
                holder.durationView.setVisibility(View.VISIBLE);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.hmsView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                // For a source other than 0 or 1, the name view keeps whatever text the recycled
                // row had.
                if (record.source == 0) {
                    holder.nameView.setText(SyveViaUtils.stripExtension(record.fileName));
                } else if (record.source == 1) {
                    try {
                        holder.nameView.setText(SyveViaUtils.stripExtension(record.fileName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // dateTime is split on a space into a date part and a time part; a time part
                // "14:07:33" becomes "14:07". A value with no space, or a time part under five
                // characters, throws and lands in the outer catch.
                String[] dateParts = record.dateTime.split(" ");
                String date = dateParts[0];
                String hms = dateParts[1].substring(0, 5);
                holder.dateView.setText(date);
                holder.hmsView.setText(hms);
                // Duration is "m:s" or "h:m:s", shown as minutes and seconds
                String[] durationParts = record.duration.split(":");
                // With two parts, "0:45" shows 45" and "3:07" shows 3'7". Seconds are not
                // zero-padded, and any other part count leaves the duration view unchanged.
                if (durationParts.length == 2) {
                    int minute = Integer.parseInt(durationParts[0]);
                    int second = Integer.parseInt(durationParts[1]);
                    if (minute == 0) {
                        holder.durationView.setText(second + "\"");
                    } else {
                        holder.durationView.setText(minute + "'" + second + "\"");
                    }
                } else if (durationParts.length == 3) {
                    // Hours are folded into minutes, so "1:02:30" gives 1*60+2 = 62 and shows
                    // 62'30".
                    int total_minute = Integer.parseInt(durationParts[0]) * 60 + Integer.parseInt(durationParts[1]);
                    int second = Integer.parseInt(durationParts[2]);
                    holder.durationView.setText(total_minute + "'" + second + "\"");
                }
            } catch (Exception e) {
                // A parse or index failure is only logged; the row is still returned, possibly
                // with stale text from reuse.
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Caches a row's child views so that findViewById runs once per inflated row. As a non-static
     * inner class, each holder keeps a reference to its adapter.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public TextView hmsView;
        public TextView durationView;
        public RelativeLayout arrowView;

        public ViewHolder() {
        }
    }
}
