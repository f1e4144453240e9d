/*
 * List adapter that shows recommended apps, one row per AppInfo, each with an icon, name, summary
 * and button. The constructor copies the given items into its own list, so adding to or removing
 * from the caller's list later does not change the rows. Rows are recycled through a ViewHolder
 * kept in the view tag, and each bind refreshes the text and the button's tag.
 */
package app.lock.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ws.cysano.sentry.R;

public class RecommendAppAdapter extends BaseAdapter {

    public List<AppInfo> items = new ArrayList<AppInfo>();
    public Context context;
    public LayoutInflater inflater;

    public RecommendAppAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.items.clear();
        // A null list leaves the adapter empty.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public static Context getContext(RecommendAppAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing; getView turns that into an empty
        // View.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo appInfo = (AppInfo) getItem(position);
        if (appInfo == null) {
            return new View(context);
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommendapp_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.description = (TextView) convertView.findViewById(R.id.tvDes);
            holder.button = (Button) convertView.findViewById(R.id.btn);
            // The click listener is created once per inflated row with this adapter; since rows
            // are recycled, the row's AppInfo goes on the button's tag at each bind instead.
            holder.button.setOnClickListener(new VisibleAlbumItemClickListener(this));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(appInfo.iconResId);
        holder.name.setText(appInfo.name);
        holder.description.setText(appInfo.summary);
        // The tag is reset on every bind, so a recycled button carries the app of its current row.
        holder.button.setTag(appInfo);
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView description;
        public Button button;

        public ViewHolder() {
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are disabled as list items, so list item clicks do not fire, while each row's
        // button still takes its own clicks.
        return false;
    }
}
