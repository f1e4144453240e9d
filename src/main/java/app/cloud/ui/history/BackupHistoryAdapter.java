/*
 * Feeds a list view with past backup tasks, one row per task. Each row shows the start time, a
 * status label, the duration and size for successful runs only, and the sections that were backed
 * up. Rows are recycled through a view holder kept in each view's tag. getView fetches or builds
 * the row, then bindView fills it from the task at that position.
 */
package app.cloud.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.backup.info.BackupUtils;
import app.chat.emoticon.DateUtils2;
import app.cloud.transfer.BackupTask;
import app.cloud.transfer.model.BackupTaskList;

import ws.cysano.sentry.R;

public class BackupHistoryAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * The adapter owns this list; setItems copies entries into it rather than keeping the caller's
     * list.
     */
    public BackupTaskList items;

    public BackupHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new BackupTaskList();
    }

    public void setItems(BackupTaskList items) {
        // A null or empty input keeps the current rows but still notifies. For example, after
        // three rows, setItems(empty) still shows three.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public BackupTask getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = reuseOrCreateView(convertView);
        BackupHistoryViewHolder viewHolder = (BackupHistoryViewHolder) view.getTag();
        bindView(position, view, viewHolder);
        return view;
    }

    public final void bindView(int position, View view, BackupHistoryViewHolder viewHolder) {
        BackupTask data = getItem(position);

        viewHolder.time
                .setText(DateUtils2.formatClockTimeShort(BackupUtils.formatDateTime(data.startTime),
                        context));

        // Statuses 0 to 4 blank the label without setting a color, so a recycled row keeps its
        // last color. Values outside 0 to 7 leave both the text and the color as they were.
        switch (data.status) {
            case 0:
                viewHolder.type.setText("");
                break;
            case 1:
                viewHolder.type.setText("");
                break;
            case 2:
            case 3:
            case 4:
                viewHolder.type.setText("");
                break;
            case 5:
                viewHolder.type.setText(R.string.Key_6251_succeed);
                viewHolder.type.setTextColor(context.getResources().getColor(R.color.color_5dc68f));
                break;
            case 6:
                viewHolder.type.setText(R.string.Key_6238_paused);
                viewHolder.type.setTextColor(context.getResources().getColor(R.color.color_ff3b30));
                break;
            case 7:
                viewHolder.type.setText(R.string.Key_6252_canceled);
                viewHolder.type.setTextColor(context.getResources().getColor(R.color.color_ff3b30));
                break;
        }

        if (5 == data.status) {
            // 只有成功时才会有时长和大小
            long duration = data.backupTime - data.startTime;
            viewHolder.durationSize.setVisibility(View.VISIBLE);
            viewHolder.durationSize.setText(BackupUtils.formatDurationAndSize(context, duration,
                    data.totalSize));
        } else {
            viewHolder.durationSize.setVisibility(View.GONE);
        }

        // contentType 0 always renders the three-section text for code "1". contentType 1 uses
        // data.content as the code, which must be non-null for the equals checks. Any other type
        // shows nothing.
        if (data.contentType == 0) {
            viewHolder.content.setText(buildSectionText(context, "1"));
        } else if (data.contentType == 1) {
            viewHolder.content.setText(buildSectionText(context, data.content));
        } else {
            viewHolder.content.setText("");
        }
    }

    /**
     * Maps a backup type code to newline-joined section names. "0" gives two lines, "1" gives
     * three, and "2" or "3" give four. Any other code returns an empty string.
     */
    public final String buildSectionText(Context context, String backupType) {
        String text = "";
        if (backupType.equals("0")) {
            text = context.getString(R.string.Key_6247_basic_information) + "\n"
                    + context.getString(R.string.Key_6249_sent_received_attachments);
        } else if (backupType.equals("1")) {
            text = context.getString(R.string.Key_6247_basic_information) + "\n"
                    + context.getString(R.string.Key_6351_notes_password_manager) + "\n"
                    + context.getString(R.string.Key_6249_sent_received_attachments);
        } else if (backupType.equals("3")
                || backupType.equals("2")) {
            text = context.getString(R.string.Key_6247_basic_information) + "\n"
                    + context.getString(R.string.Key_6351_notes_password_manager) + "\n"
                    + context.getString(R.string.Key_6249_sent_received_attachments) + "\n"
                    + context.getString(R.string.Key_6250_media_in_cysano_vault);
        }
        return text;
    }

    // reuse
    public final View reuseOrCreateView(View convertView) {
        BackupHistoryViewHolder viewHolder;
        // A new row is inflated without a parent, and its four TextViews are cached in a holder
        // stored as the tag. getView depends on that tag being present on every row.
        if (convertView == null) {
            viewHolder = new BackupHistoryViewHolder();
            convertView = inflater.inflate(R.layout.view_backup_history_item, null);
            viewHolder.time = (TextView) convertView.findViewById(R.id.back_item_time);
            viewHolder.type = (TextView) convertView.findViewById(R.id.back_item_type);
            viewHolder.durationSize = (TextView) convertView
                    .findViewById(R.id.back_item_duration_size);
            viewHolder.content = (TextView) convertView.findViewById(R.id.back_item_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BackupHistoryViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * The holder keeps the row's TextView lookups so recycled rows skip findViewById.
     */
    class BackupHistoryViewHolder {
        public TextView time;
        public TextView type;
        public TextView durationSize;
        public TextView content;
    }
}
