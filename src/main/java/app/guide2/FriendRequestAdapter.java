/*
 * Backs a list of friend-request rows with the MessageRecord list it stores by reference; the
 * count and items come straight from that list, and item ids are positions. getView reuses row
 * views through a ViewHolder kept as the view's tag, hides the divider under the last row, and
 * shows "ID: " plus the sequence number, or the record's label when that number is 0.
 */
package app.guide2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.AppState;
import app.group.session.MessageRecord;

import ws.cysano.sentry.R;

public class FriendRequestAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<MessageRecord> items;

    public AppState appContext;

    public FriendRequestAdapter(ArrayList<MessageRecord> items, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        appContext = AppState.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vHolder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.guide_page_friend_request_item, null);
            vHolder = new ViewHolder();
            vHolder.idText = (TextView) convertView.findViewById(R.id.friend_request_id_textview);
            vHolder.divider = (ImageView) convertView.findViewById(R.id.divide_line_imageview);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // Divider visibility is set in both branches because a recycled row keeps whatever state
        // it had at its previous position.
        if (position == items.size() - 1) {
            vHolder.divider.setVisibility(View.GONE);
        } else {
            vHolder.divider.setVisibility(View.VISIBLE);
        }

        MessageRecord message = items.get(position);
        long sequenceNo = message.sequenceNo;
        if (0 == sequenceNo) {
            vHolder.idText.setText(message.label);
        } else {
            vHolder.idText.setText("ID: " + sequenceNo);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView idText;
        public ImageView divider;
    }

}
