/*
 * Adapts a fixed array of strings to list rows, one row per element, with each row's label set to
 * the string at its position. Rows are inflated once and then recycled. A holder that caches the
 * row's views is stored in the view's tag and read back when the list passes in a reused view.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ws.cysano.sentry.R;

public class ChatLockAdapter extends BaseAdapter {
    public Context context = null;
    public String[] items = null;

    public ChatLockAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row this method inflated earlier, so its tag already holds a
        // ChatLockItemHolder and the view lookups are skipped. Only the label is rewritten for
        // each position.
        View view = convertView;
        ChatLockItemHolder ItemHolder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.chat_lock_item, null);
            ItemHolder = new ChatLockItemHolder();
            ItemHolder.layout = (RelativeLayout) view
                    .findViewById(R.id.chat_lock_item_layout);
            ItemHolder.label = (TextView) view
                    .findViewById(R.id.chat_lock_item_textview);
            view.setTag(ItemHolder);
        } else {
            ItemHolder = (ChatLockItemHolder) view.getTag();
        }
        String labelName = items[position];
        ItemHolder.label.setText(labelName);
        return view;
    }

    class ChatLockItemHolder {
        public RelativeLayout layout;
        public TextView label;

        public ChatLockItemHolder() {}
    }
}
