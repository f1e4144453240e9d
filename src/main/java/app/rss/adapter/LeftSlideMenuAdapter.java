/*
 * Feeds a list view with one row per RSS source from a caller-supplied list, showing each source's
 * name and, in edit mode, a delete icon and a menu icon. Rows are inflated once and then recycled
 * through a holder kept in the view's tag. Each delete icon gets a SourceDeleteListener, which
 * reaches this adapter's context and handler through the static getters, so a successful delete
 * needs a non-null handler to post its message. The list is read on every call, so changes to it
 * show once rows are drawn again.
 */
package app.rss.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.rss.model.RssSource;

import ws.cysano.sentry.R;

public class LeftSlideMenuAdapter extends BaseAdapter {

    public LayoutInflater inflater = null;
    public Context context = null;
    public Handler handler = null;
    public List<RssSource> sources = null;
    /**
     * Read on every getView call, so toggling it takes effect only when rows are drawn again.
     */
    public boolean editMode = false;

    public LeftSlideMenuAdapter(Context context, List<RssSource> sources, Handler handler) {
        this.sources = sources;
        this.context = context;
        this.handler = handler;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return sources.size();
    }

    @Override
    public RssSource getItem(int position) {

        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position is also the id, so an id no longer matches its source after an insert
        // or removal.
        return position;
    }

    /**
     * Static accessor that SourceDeleteListener uses to get the context for its database call.
     */
    public static Context getContext(LeftSlideMenuAdapter adapter) {
        return adapter.context;
    }

    /**
     * Static accessor that SourceDeleteListener uses to post its success message.
     */
    public static Handler getHandler(LeftSlideMenuAdapter adapter) {
        return adapter.handler;
    }

    /**
     * A recycled convertView must come from this adapter, because its tag is cast to
     * MenuViewHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RssSource source = sources.get(position);
        MenuViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cmn_rss_left_slidemenu_item, parent, false);

            holder = new MenuViewHolder();
            holder.deleteView = (ImageView) convertView.findViewById(R.id.left_slideMenu_item_delete);
            holder.menuView = (ImageView) convertView.findViewById(R.id.left_slideMenu_item_menu);
            holder.nameView = (TextView) convertView.findViewById(R.id.left_slideMenu_item_name);

            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        // Both branches set visibility, because a recycled row may still show the icons from its
        // previous binding.
        if (editMode) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.menuView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
            holder.menuView.setVisibility(View.GONE);
        }

        holder.nameView.setText(source.name);
        // The URL is kept on the name view's tag, so code holding only the view can tell which
        // source it shows.
        holder.nameView.setTag(source.url);
        // A new listener is made on every bind and replaces the one from the row's previous
        // source, so a recycled row deletes the source it now shows.
        holder.deleteView.setOnClickListener(new SourceDeleteListener(this, source));
        return convertView;
    }

    private static final class MenuViewHolder {
        public ImageView deleteView;
        public ImageView menuView;
        public TextView nameView;
    }

}
