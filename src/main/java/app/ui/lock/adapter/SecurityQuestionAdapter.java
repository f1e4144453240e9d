/*
 * Feeds a string-array resource to a list as question rows, reusing row views through a holder
 * stored in the view tag. The row at selectedPosition is drawn in blue and the others in the
 * label's original colors, and only the first row shows its icon.
 */
package app.ui.lock.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ws.cysano.sentry.R;

public class SecurityQuestionAdapter extends BaseAdapter {

    public Context context;

    public String[] items;

    /**
     * -1 means no row is selected; setSelectedPosition only stores the index, and rows change
     * color the next time getView runs for them.
     */
    public int selectedPosition = -1;

    public SecurityQuestionAdapter(int arrayId, Context context) {
        this.context = context;
        Resources res = context.getResources();
        items = res.getStringArray(arrayId);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.length;
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions return an empty string here and id 0 below, rather than throwing.
        return (items != null && i >= 0 && i < items.length) ? items[i] : "";
    }

    @Override
    public long getItemId(int i) {
        return (items != null && i >= 0 && i < items.length) ? i : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.security_question_item, null);

            viewHolder.icon = (ImageView) view.findViewById(R.id.line_1);

            viewHolder.label = (TextView) view.findViewById(R.id.text_view);
            // The inflated label's colors are saved once so a recycled row that was drawn blue can
            // be put back to its original colors.
            viewHolder.defaultColors = viewHolder.label.getTextColors();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.icon.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        if (selectedPosition != -1 && i == selectedPosition) {
            viewHolder.label.setTextColor(Color.BLUE);
        } else {
            viewHolder.label.setTextColor(viewHolder.defaultColors);
        }
        // items[i] is read without a bounds check, relying on the list asking only for positions
        // below getCount.
        viewHolder.label.setText(items[i]);
        return view;
    }

    @SuppressWarnings("unused")
    private class ViewHolder {
        public TextView label;
        public ImageView icon;
        public ColorStateList defaultColors;
    }
}
