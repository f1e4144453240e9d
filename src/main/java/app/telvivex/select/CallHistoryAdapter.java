/*
 * Feeds a list of call-history records into rows built from one layout, with one row per record.
 * Each row shows whether the call was from or to the contact, when the call ended, and either a
 * missed or unanswered label or a call length built from the record's start time. Display names
 * are looked up once per number and kept in contactNames for the life of the adapter, so later
 * rows for the same number skip the database lookup. The last row hides its divider.
 */
package app.telvivex.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.telvivex.db.TelviVexTableOperation;
import app.ui.dialog2.InflatingAdapter;
import app.util.DateFormats;
import app.util.DateTextUtil;
import ws.cysano.im.telvivex.bean.HistoryBean;
import ws.cysano.sentry.R;

public class CallHistoryAdapter extends InflatingAdapter {
    /**
     * Backing list for getCount, getItem and bind; setHistories swaps in the caller's list object
     * itself rather than a copy.
     */
    public List<HistoryBean> histories = new ArrayList<>();

    /**
     * Cache from phone number to display name; a number is stored even when its lookup returns an
     * empty or null name, so each number is looked up only once.
     */
    public Map<String, String> contactNames = null;

    public CallHistoryAdapter(Context context) {
        super(context, R.layout.view_private_history_item);
        contactNames = new HashMap<>();
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    public void setHistories(List<HistoryBean> histories) {
        this.histories.clear();
        this.histories = histories;
        notifyDataSetChanged();
    }

    @Override
    public HistoryBean getItem(int position) {
        // A position out of range gives null instead of throwing, and bind returns early on null.
        try {
            return histories.get(position);
        } catch (Exception exception) {
            return null;
        }
    }

    public void removeHistory(int position) {
        histories.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder createHolder(View view) {
        return new HistoryHolder(view);
    }

    private class HistoryHolder extends ViewHolder {
        public TextView fromToText;

        public TextView dateText;

        public TextView statusText;

        public ImageView divider;

        public HistoryHolder(View view) {
            super(view);

            fromToText = (TextView) view.findViewById(R.id.from_to_tv);
            dateText = (TextView) view.findViewById(R.id.call_date_tv);
            statusText = (TextView) view.findViewById(R.id.call_status_tv);
            divider = (ImageView) view.findViewById(R.id.diver_imageView);
        }

        @Override
        public void bind(int position, View convertView, ViewGroup parent) {
            HistoryBean history = getItem(position);
            if (history == null) {
                return;
            }

            String number = history.number;
            // containsKey is used rather than a null check on get, so a cached null or empty name
            // still counts as already looked up.
            if (!contactNames.containsKey(number)) {
                String displayName = TelviVexTableOperation.getDisplayName(number);
                contactNames.put(number, displayName);
            }
            String label = contactNames.get(number);
            if (DateTextUtil.isEmpty(label)) {
                label = "";
            }

            // Sort orders 2 and 3 are labelled "from" and all others "to"; for example, sortOrder
            // 1 gives "to: " followed by the name.
            if (history.sortOrder == 2 || history.sortOrder == 3) {
                fromToText.setText(context.getText(R.string.notification_from) + ": " + label);
            } else {
                fromToText.setText(context.getText(R.string.notification_to) + ": " + label);
            }

            dateText.setText(DateFormats.formatTimestamp(context, history.endTime));

            // The default colour is set first because only the missed cases below change it, so a
            // row last drawn as missed does not keep its red text.
            statusText.setTextColor(context.getResources().getColor(R.color.color_333333));
            // Orders -2, 4, -1 and 0 show missed in red, 2 shows unanswered, and 1 and 3 show a
            // duration; any other value leaves the status text unchanged.
            switch (history.sortOrder) {
                case -2:
                case 4:
                    statusText.setText(R.string.missed);
                    statusText.setTextColor(context.getResources().getColor(R.color.color_ff3b30));
                    break;
                case -1:
                case 0:
                    statusText.setText(R.string.missed);
                    statusText.setTextColor(context.getResources().getColor(R.color.color_ff3b30));
                    break;
                case 1:
                    formatDuration(statusText, DateFormats.toHourMinuteSecond(history.startTime));
                    break;
                case 2:
                    statusText.setText(R.string.unanswer);
                    break;
                case 3:
                    formatDuration(statusText, DateFormats.toHourMinuteSecond(history.startTime));
                    break;
            }

            // Only the final row hides its divider; with five histories, only position 4 is
            // invisible.
            if (position == histories.size() - 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Renders a three-element array as zero-padded fields joined by colons and drops the first
         * element when it is zero, so {0, 5, 7} gives "05:07" and {1, 2, 3} gives "01:02:03". The
         * array must have at least three elements.
         */
        public final void formatDuration(TextView textView, int[] duration) {
            DecimalFormat decimalFormat = new DecimalFormat("00");
            String durationString = "";
            if (duration[0] == 0) {
                durationString = decimalFormat.format(duration[1]) + ":" + decimalFormat.format(duration[2]);
            } else {
                durationString = decimalFormat.format(duration[0]) + ":"
                        + decimalFormat.format(duration[1]) + ":" + decimalFormat.format(duration[2]);
            }
            durationString = durationString.trim();
            textView.setText(durationString);
        }
    }
}
