/*
 * Feeds a filterable list of notes, held as PhoneRecord objects, to a list view. Each record's
 * countryCode is the title, phoneNumber a time string shown in short form, and areaCode the text
 * the filter searches. notes is what the rows show, filteredNotes the full set each filter pass
 * searches, and updateNotes resets both to one list. A filter pass replaces notes with its matches
 * and then notifies the view.
 */
package app.note.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.chat.emoticon.DateUtils2;
import app.countrycode.PhoneRecord;
import app.util.DateTextUtil;

import ws.cysano.sentry.R;

public class NoteListAdapter extends BaseAdapter implements Filterable {
    public Context context;

    /**
     * The rows currently shown. A filter pass replaces it with its matches, while getCount,
     * getItem and getView all read it.
     */
    public List<PhoneRecord> notes = null;

    /**
     * The source list each filter pass searches. Filtering never changes it; only the constructor
     * and updateNotes set it.
     */
    public List<PhoneRecord> filteredNotes = null;

    public NoteFilter filter;

    /**
     * A null list becomes two separate empty lists. Otherwise both fields share the caller's list,
     * so changes to that list show up in the adapter.
     */
    public NoteListAdapter(Context context, List<PhoneRecord> notes) {
        this.context = context;
        if (null != notes) {
            this.notes = notes;
            filteredNotes = notes;
        } else {
            this.notes = new ArrayList<>();
            filteredNotes = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // Counts the shown list, so after a filter pass the count equals the number of matches.
        return (notes == null) ? 0 : notes.size();
    }

    @Override
    public PhoneRecord getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteViewHolder vh;
        if (convertView == null) {
            vh = new NoteViewHolder();
            // The row is inflated without a parent, and its holder is kept in the view tag so
            // reused rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.note_item, null);
            vh.title = (TextView) convertView.findViewById(R.id.note_item_title);
            vh.time = (TextView) convertView.findViewById(R.id.note_item_time);
            convertView.setTag(vh);
        } else {
            vh = (NoteViewHolder) convertView.getTag();
        }

        PhoneRecord note = notes.get(position);
        vh.title.setText(note.countryCode);
        Log.d("NoteAdapter", "getView() | note.time:" + note.phoneNumber);
        vh.time.setText(formatTime(note.phoneNumber));

        return convertView;
    }

    /**
     * Does not notify the view; NoteLoadClickListener calls notifyDataSetChanged after it. A null
     * list leaves getCount at 0.
     */
    public void updateNotes(List<PhoneRecord> notes) {
        this.notes = notes;
        filteredNotes = notes;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new NoteFilter();
        }
        return filter;
    }

    class NoteFilter extends Filter {

        public NoteFilter() {}

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<PhoneRecord> filterList = new ArrayList<>();
            String str;

            // A null or empty constraint returns the source list itself, not a copy.
            if (TextUtils.isEmpty(constraint)) {
                filterList = filteredNotes;
            } else {
                for (PhoneRecord record : filteredNotes) {
                    str = record.areaCode;
                    // The match is a case-sensitive substring test, and records with a null
                    // areaCode never match.
                    if (str != null && str.contains(constraint)) {
                        filterList.add(record);
                    }
                }
            }

            FilterResults fr = new FilterResults();
            fr.values = filterList;
            fr.count = filterList.size();
            return fr;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            notes = (ArrayList<PhoneRecord>) results.values;
            // Zero matches invalidate the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    public class NoteViewHolder {
        public TextView title;
        public TextView time;
    }

    public final String formatTime(String time) {
        // Expects text in the form yyyy-MM-dd HH:mm:ss. A time from today shows characters 11 to
        // 16, the HH:mm part. Same-week times show the weekday name, and older ones show
        // characters 0 to 10, the date part.
        if (DateTextUtil.isEmpty(time)) {
            return "";
        }

        try {
            Date today = new Date();
            Date then = parseDate(time);
            if (DateUtils.isToday(then.getTime())) {
                Log.d("NoteAdapter", "if(DateUtils.isToday(then.getTime()))");
                return time.substring(11, 16).trim();
            } else if (DateUtils2.isSameWeek(today, then)) {
                Log.d("NoteAdapter", "if(DateUtil.isSameWeekDates(today, then))");
                return DateUtils2.weekdayName(time, context);
            } else {
                Log.d("NoteAdapter", "else");
                return time.substring(0, 10);
            }

        } catch (Throwable e) {
            return "";
        }
    }

    public final Date parseDate(String time) {
        // A formatter is built on every call. The ParsePosition form of parse returns null on bad
        // input instead of throwing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        ParsePosition pos = new ParsePosition(0);
        return format.parse(time, pos);
    }
}
