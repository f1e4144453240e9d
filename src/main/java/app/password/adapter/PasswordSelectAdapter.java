/*
 * Feeds a selection list with PasswordItem rows that show only an icon and the item's name. It
 * uses the same recycling scheme as the child adapter. A SelectHolder is built once per inflated
 * row and stored as its tag, then fetched back through getTag on reuse. setItems swaps the backing
 * list and refreshes the view.
 */
package app.password.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.sentry.R;

public class PasswordSelectAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<PasswordItem> items = new ArrayList<PasswordItem>();
    public Context context;

    public PasswordSelectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PasswordItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_password_select_item, null);
            holder = new SelectHolder(convertView);
        } else {
            holder = (SelectHolder) convertView.getTag();
        }
        holder.bindHolder(holder, getItem(position), position);
        return convertView;
    }

    public void setItems(ArrayList<PasswordItem> items) {
        // The caller's list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    private class SelectHolder {
        public ImageView icon;
        public TextView name;

        public SelectHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(this);
        }

        /**
         * Only delegates to the given holder's bind; position is never used.
         */
        public void bindHolder(SelectHolder holder, PasswordItem item, int position) {
            holder.bind(item, position);
        }

        public final void bind(PasswordItem item, int position) {
            // getIconRes is read as a drawable resource id and set as the background, not as the
            // image source.
            icon.setBackgroundResource(item.getIconRes(context));
            name.setText(item.name);
        }
    }
}
