/*
 * Feeds an AdapterView such as a ListView from a flat list of TreeItem rows, drawing each row as
 * an indented tips entry whose look depends on whether the item has children, is expanded or is
 * actionable. getView recycles row views through a ViewHolder kept in each view's tag and sets the
 * indent from the item's group id. It also asks the TipsSpanHelper for span text built from the
 * keyword, the constructor's filter and the expand flag. Only items is displayed; fullItems is
 * only stored and handed back.
 */
package app.treeview.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.treeview.tips.TipsSpanHelper;
import app.treeview.tips.TreeItem;

import ws.cysano.sentry.R;

public class TreeViewAdapter extends BaseAdapter {
	/**
	 * Rows actually displayed: getCount, getItem and getView read only this list, so what is shown
	 * changes only by editing it.
	 */
	public ArrayList<TreeItem> items;
    public ArrayList<TreeItem> fullItems;
    public Context context;
    /**
     * Passed to every getTipSpan call; starts empty and changes only through setKeyword.
     */
    public String keyword = "";
    /**
     * Indent step in pixels, fixed at 20 by both constructors; the icon's left margin is (groupId
     * + 1) times this.
     */
    public int indentWidth;
    public boolean expandAll;
    /**
     * Given to TipsSpanHelper.setSourceInfo together with expandAll on each getView; separate from
     * keyword, which goes to getTipSpan.
     */
    public String keywordFilter;
	
	public TreeViewAdapter(ArrayList<TreeItem> items,
			ArrayList<TreeItem> fullItems, Context context) {
		super();
		this.items = items;
		this.fullItems = fullItems;
		this.indentWidth = 20;
        this.context = context;
        this.expandAll = false;
        keywordFilter = "";
	}
	
	/**
	 * The caller picks expandAll and the filter string here; the string lands in keywordFilter,
	 * not keyword.
	 */
	public TreeViewAdapter(ArrayList<TreeItem> items,
			ArrayList<TreeItem> fullItems, Context context,boolean expandAll,String keyword) {
		super();
		this.items = items;
		this.fullItems = fullItems;
		this.indentWidth = 20;
        this.context = context;
        this.expandAll = expandAll;
        keywordFilter = keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public ArrayList<TreeItem> getItems() {
		return items;
	}

	public ArrayList<TreeItem> getFullItems() {
		return fullItems;
	}

	public String getKeyword() {
		return keyword;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever items is reordered or changed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in the holder tag, so reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.treeview_item, null);

            holder.openCloseIcon = (ImageView) convertView.findViewById(R.id.open_close_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.extraView = (TextView) convertView.findViewById(R.id.content_ex);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_img);
            
            convertView.setTag(holder);
        } else 
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Because rows are recycled, each text and visibility below is set on every call; leaving
        // one unset would show the previous item's state.
        final TreeItem item = items.get(position);
        int groupId = item.getGroupId();
        
        holder.titleView.setText(item.getTitle());
        // Root leaves and actionable items get no right gap, others a 10-pixel gap. The left
        // margin is (groupId + 1) * indentWidth, e.g. group 2 with width 20 gives 60 pixels.
        if ( (item.getParentId() == -1 && ! item.hasChildren()) || (item.isActionable()) ) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((groupId +1) * indentWidth, holder.openCloseIcon.getPaddingTop(), 0, holder.openCloseIcon.getPaddingBottom());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.openCloseIcon.setLayoutParams(layoutParams);
            holder.openCloseIcon.setVisibility(View.GONE);
        } else 
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((groupId +1)* indentWidth, holder.openCloseIcon.getPaddingTop(), 10, holder.openCloseIcon.getPaddingBottom());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.openCloseIcon.setLayoutParams(layoutParams);
            holder.openCloseIcon.setVisibility(View.VISIBLE);
        }
        
        if (item.isActionable()) {
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }else {
            holder.arrowIcon.setVisibility(View.GONE);
        }
        
        // Source info is set before any span is built, so the spans reflect this adapter's filter
        // and expand flag.
        TipsSpanHelper tipsSpanHelper = TipsSpanHelper.getInstance(context);
        tipsSpanHelper.setSourceInfo(keywordFilter,expandAll);
        // Action types 30 and 21 fill both text views from fixed string resources with paired span
        // ids; every other type hides the second view and spans the item's title with its own
        // action type.
        if (item.getActionType() == 30) {
            holder.extraView.setVisibility(View.VISIBLE);
            holder.contentView.setText(tipsSpanHelper.getTipSpan(25, 
                    context.getString(R.string.phone_number_tips_tricks_block_contacts_black), keyword));
            holder.extraView.setText(tipsSpanHelper.getTipSpan(26, 
                    context.getString(R.string.phone_number_tips_tricks_block_contacts_white), keyword));
            
            // LinkMovementMethod makes clickable spans in the text respond to taps.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.extraView.setMovementMethod(LinkMovementMethod.getInstance());
        }else if (item.getActionType() == 21) {
            holder.extraView.setVisibility(View.VISIBLE);
            holder.contentView.setText(tipsSpanHelper.getTipSpan(9, 
                    context.getString(R.string.Key_5077_tips_email_alarm_content_1), keyword));
            holder.extraView.setText(tipsSpanHelper.getTipSpan(10, 
                    context.getString(R.string.Key_5078_tips_email_alarm_content_2), keyword));
            
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.extraView.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            holder.extraView.setVisibility(View.GONE);
            holder.contentView.setText(tipsSpanHelper.getTipSpan(item.getActionType(), 
                    item.getTitle(), keyword));
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        
        // These branches cover every case and fix the icon's final look: parents show the title
        // with a closed or open icon, actionable leaves show the title, and other leaves show only
        // the span content, with the icon INVISIBLE so its space stays reserved.
        if (item.hasChildren() && !item.isExpanded()) {
            holder.openCloseIcon.setImageResource(R.drawable.tips_tricks_close_icon);
            holder.openCloseIcon.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
        } else if (item.hasChildren() && item.isExpanded()){
            holder.openCloseIcon.setImageResource(R.drawable.tips_tricks_open_icon);
            holder.openCloseIcon.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
        } else if (!item.hasChildren())
        {
            holder.openCloseIcon
                    .setImageResource(R.drawable.close);
            holder.openCloseIcon.setVisibility(View.INVISIBLE);
            if (item.isActionable()) {
                holder.contentView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.VISIBLE);
            }else {
                holder.titleView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

	
	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	static class ViewHolder
    {
        public ImageView openCloseIcon;
        public TextView titleView;
        public TextView contentView;
        public TextView extraView;
        public ImageView arrowIcon;
    }

	public Context getContext() {
		return context;
	}
}
