/*
 * Feeds the source-editing list, where each entry is either a real source row (name, on/off
 * checkbox, delete label) or, for a NullRssSource entry, a divider row. Rows are inflated once,
 * with a holder in the view's tag. One RadioClickListener and the shared delete listener are
 * attached when the row is created. Each bind then stores the current source on the checkbox and
 * the position on the delete label under id keys, so those listeners act on the row's current
 * data. Tapping the checkbox switches the source on or off through RssSourceManager, flips its
 * used flag between "0" and "1" and redraws the list.
 */
package app.rss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import app.telvivex.db.RssSourceManager;
import app.rss.model.NullRssSource;
import app.rss.model.RssSource;

import ws.cysano.im.ui.cmn.RssEditSourceActivity;
import ws.cysano.sentry.R;

public class RssEditSourceAdapter extends BaseAdapter {
    public LayoutInflater inflater = null;
    public Context context = null;
    public List<RssSource> sources = null;
    public RssEditSourceActivity.DeleteClickListener deleteListener = null;
    /**
     * Index boundary given by the caller: the row at itemCount - 1 hides its separator, and so
     * does the last row. Example: with itemCount 3 and 6 sources, rows 2 and 5 show no separator
     * and the rest do.
     */
    public int itemCount = 0;

    public RssEditSourceAdapter(Context context, List<RssSource> sources, RssEditSourceActivity.DeleteClickListener deleteListener, int itemCount) {
        this.context = context;
        this.sources = sources;
        this.itemCount = itemCount;
        this.deleteListener = deleteListener;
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
        return position;
    }

    /**
     * Static accessor that the inner RadioClickListener uses to get the context for
     * RssSourceManager calls.
     */
    public static Context getContext(RssEditSourceAdapter adapter) {
        return adapter.context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RssSource source = sources.get(position);
        SourceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cmn_rss_edit_source_item, parent, false);

            holder = new SourceViewHolder();

            // One listener per inflated row, not per bind; it holds no row data because onClick
            // reads the source from the checkbox's keyed tag.
            RadioClickListener radioClickListener = new RadioClickListener();

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.cmn_rss_edit_source_item_layout);
            holder.divideLayout = (RelativeLayout) convertView.findViewById(R.id.cmn_rss_edit_source_item_divide_layout);
            holder.deleteView = (TextView) convertView.findViewById(R.id.cmn_rss_edit_source_item_delete);
            holder.nameView = (TextView) convertView.findViewById(R.id.cmn_rss_edit_source_item_name);
            holder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.cmn_rss_edit_source_item_name_relativelayout);
            holder.radioView = (CheckBox) convertView.findViewById(R.id.cmn_rss_edit_source_item_radio);
            holder.placeholderView = (ImageView) convertView.findViewById(R.id.cmn_rss_edit_source_item__null_imageView);

            // The plain tags hold the listeners and the keyed tags set during binding hold the
            // data, so the two do not overwrite each other.
            holder.radioView.setOnClickListener(radioClickListener);
            holder.radioView.setTag(radioClickListener);
            holder.deleteView.setOnClickListener(deleteListener);
            holder.deleteView.setTag(deleteListener);

            convertView.setTag(holder);
        } else {
            holder = (SourceViewHolder) convertView.getTag();
        }

        // Divider rows skip all other binding, so their hidden item views keep whatever an earlier
        // bind left in them.
        if (source instanceof NullRssSource) {
            holder.itemLayout.setVisibility(View.GONE);
            holder.divideLayout.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.divideLayout.setVisibility(View.GONE);
            holder.nameView.setText(source.name);
            holder.nameLayout.setTag(source.url);
            // systemProvide "0" shows the delete label and "1" hides it; any other value leaves
            // the visibility from the row's previous binding.
            if ("0".equals(source.systemProvide)) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else if ("1".equals(source.systemProvide)) {
                holder.deleteView.setVisibility(View.GONE);
            }

            // Likewise, a used value other than "0" or "1" leaves the checkbox as the previous
            // binding set it.
            if ("0".equals(source.used)) {
                // 关闭
                holder.radioView.setChecked(false);
            } else if ("1".equals(source.used)) {
                // 开启
                holder.radioView.setChecked(true);
            }

            // Either condition hides the separator; every other row shows it.
            if (position == itemCount - 1) {
                holder.placeholderView.setVisibility(View.GONE);
            } else if (position == sources.size() - 1) {
                holder.placeholderView.setVisibility(View.GONE);
            } else {
                holder.placeholderView.setVisibility(View.VISIBLE);
            }

            // Set again on every bind so that listeners attached only once, at inflation, read
            // this row's source and position.
            holder.radioView.setTag(R.id.cmn_rss_edit_source_item_radio, source);
            holder.deleteView.setTag(R.id.cmn_rss_edit_source_item_delete, position);
        }

        return convertView;
    }

    private static final class SourceViewHolder {
        public TextView deleteView;
        public TextView nameView;
        public RelativeLayout nameLayout;
        public RelativeLayout itemLayout;
        public RelativeLayout divideLayout;
        public CheckBox radioView;
        public ImageView placeholderView;
    }

    /**
     * Maps the pair (used, systemProvide) to a RssSourceManager call: with systemProvide "0" it
     * enables or disables the source, with "1" it adds or removes it, and each case then flips
     * used. Other pairs make no call but still redraw.
     */
    public class RadioClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Only clicks from the view with the checkbox id are handled; any other view falls
            // through to default and does nothing.
            case R.id.cmn_rss_edit_source_item_radio:
                RssSource source = (RssSource) v.getTag(R.id.cmn_rss_edit_source_item_radio);
                if ("0".equals(source.used) && "0".equals(source.systemProvide)) {
                    // 转换 源启用
                    RssSourceManager.enableSource(source, RssEditSourceAdapter.getContext(RssEditSourceAdapter.this));
                    source.used = "1";
                } else if ("1".equals(source.used) && "0".equals(source.systemProvide)) {
                    // 转换 源关闭
                    RssSourceManager.disableSource(source, RssEditSourceAdapter.getContext(RssEditSourceAdapter.this));
                    source.used = "0";
                } else if ("0".equals(source.used) && "1".equals(source.systemProvide)) {
                    // 转换 源启用
                    RssSourceManager.addSource(source, RssEditSourceAdapter.getContext(RssEditSourceAdapter.this));
                    source.used = "1";
                } else if ("1".equals(source.used) && "1".equals(source.systemProvide)) {
                    // 转换 源关闭
                    RssSourceManager.removeSource(source, RssEditSourceAdapter.getContext(RssEditSourceAdapter.this));
                    source.used = "0";
                }
                // Redraws so that each row binds its checkbox again from the source's used flag
                // rather than keeping the box's own toggled state.
                notifyDataSetChanged();
                break;

            default:
                break;
            }

        }

    }

}
