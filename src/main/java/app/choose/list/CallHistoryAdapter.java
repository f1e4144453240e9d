/*
 * Feeds a list of call records into rows inflated from a single layout, showing each call's date
 * and a status label. setItems, removeItem and clearItems edit the adapter's own items list, which
 * getCount and getItem read. The holder made by createHolder looks up its three views once, and
 * bind fills them for one position. bind maps three status strings to string resources and colours
 * and shows the raw status text for anything else. The divider under a row is hidden only for the
 * last item, so its state depends on the list size when the row is bound.
 */
package app.choose.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.call.CallRecord;
import app.ui.dialog2.InflatingAdapter;
import app.util.DateFormats;

import ws.cysano.sentry.R;

public class CallHistoryAdapter extends InflatingAdapter {

    public Context context;
    /**
     * Owned by the adapter: setItems copies the entries into this list instead of keeping the
     * caller's list, so later edits to the caller's list do not show up here.
     */
    public List<CallRecord> items;

    public CallHistoryAdapter(Context context) {
        super(context, R.layout.view_friend_voip_item);
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Static accessors that the inner holder's bind uses to reach the context and the item list.
     */
    public static Context getContextOf(CallHistoryAdapter adapter) {
        return adapter.context;
    }

    public static List getItemsOf(CallHistoryAdapter adapter) {
        return adapter.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Replaces the whole contents. A null or empty argument leaves the list empty, and
     * notifyDataSetChanged runs in every case, even when the list was empty before and after.
     */
    public void setItems(List<CallRecord> items) {
        if (this.items.size() > 0) {
            this.items.clear();
        }
        if (items != null && items.size() > 0)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public CallRecord getItem(int position) {
        // Plain List.get, so any position outside 0 to size minus 1 throws; callers must stay
        // below getCount.
        return items.get(position);
    }

    /**
     * Only emptiness is checked, not the position, so an out-of-range index still throws from
     * remove. No notification is sent when the list is already empty.
     */
    public void removeItem(int position) {
        if (items.size() > 0) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Skips the change notification when there is nothing to clear.
     */
    public void clearItems() {
        if (items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder createHolder(View itemView) {
        return new CallHistoryHolder(itemView);
    }

    private class CallHistoryHolder extends ViewHolder {
        public TextView statusText;
        public TextView dateText;
        public ImageView dividerImage;

        public CallHistoryHolder(View view) {
            super(view);
            dividerImage = (ImageView) view.findViewById(R.id.diver_imageView);
            dateText = (TextView) view.findViewById(R.id.call_date_tv);
            statusText = (TextView) view.findViewById(R.id.call_status_tv);
        }

        @Override
        public void bind(int position, View convertView, ViewGroup parent) {
            CallRecord item = CallHistoryAdapter.this.getItem(position);
            dateText.setText(DateFormats.formatDateLabel(getContextOf(CallHistoryAdapter.this), item.timestamp));
            // status is compared with equals, so it must not be null. "Declined" and "missed" both
            // show the missed string in color_ff3b30, and "Unanswered" shows the unanswer string
            // in color_333333.
            if (item.status.equals("Declined")) {
                statusText.setText(R.string.missed);
                statusText.setTextColor(getContextOf(CallHistoryAdapter.this).getResources().getColor(R.color.color_ff3b30));
            } else if (item.status.equals("Unanswered")) {
                statusText.setText(R.string.unanswer);
                statusText.setTextColor(getContextOf(CallHistoryAdapter.this).getResources().getColor(R.color.color_333333));
            } else if (item.status.equals("missed")) {
                statusText.setText(R.string.missed);
                statusText.setTextColor(getContextOf(CallHistoryAdapter.this).getResources().getColor(R.color.color_ff3b30));
            } else {
                // Any other status is shown as its raw text in the same colour as the unanswered
                // case.
                statusText.setText(item.status);
                statusText.setTextColor(getContextOf(CallHistoryAdapter.this).getResources().getColor(R.color.color_333333));
            }
            // With 5 records only position 4 hides the divider. Both branches set visibility
            // explicitly, so the result never depends on what the row showed before.
            if (position == getItemsOf(CallHistoryAdapter.this).size() - 1) {
                dividerImage.setVisibility(View.GONE);
            } else {
                dividerImage.setVisibility(View.VISIBLE);
            }
        }
    }



}
