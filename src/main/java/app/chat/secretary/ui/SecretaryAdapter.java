/*
 * Binds a list of SecretaryItem rows to a ListView, drawing each item as a chat-style bubble.
 * getView inflates or reuses a row and caches its views in a ViewHolder. It then attaches the item
 * as a tag along with the shared listeners, shows or hides the time header, sizes the bubble
 * through BubbleMeasure and sets the text. Every size is a fraction of the screen width and height
 * passed to the constructor. The backing list changes only through setItems, which also triggers a
 * redraw.
 */
package app.chat.secretary.ui;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.chat.emoticon.DateUtils2;
import app.chat.emoticon.TextLayoutUtil;
import app.util.DateTextUtil;

import ws.cysano.im.ui.chat.secretary.SecretaryListViewActivity;
import ws.cysano.sentry.R;

public class SecretaryAdapter extends BaseAdapter {
    /**
     * Backing list that getCount, getItem and getView all index into, so it must not be null once
     * the list view asks for rows.
     */
    public ArrayList<SecretaryItem> items;
    public LayoutInflater inflater;
    public SecretaryListViewActivity activity;
    public int screenWidth;
    public int screenHeight;
    public View.OnClickListener clickListener;
    /**
     * Left margin of the bubble: 1.875% of the screen width, truncated, so 1080 px gives 20.
     * contentMargin starts out equal to it.
     */
    public int margin;
    public int contentMargin;
    public View.OnLongClickListener longClickListener;

    public SecretaryAdapter(ArrayList<SecretaryItem> items, SecretaryListViewActivity activity, int screenWidth, int screenHeight) {
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.margin = (int) (this.screenWidth * 0.01875f);
        this.contentMargin = margin;
    }

    /**
     * These static accessors let the inner BubbleMeasure read the outer adapter's screen size.
     */
    public static int getScreenWidth(SecretaryAdapter adapter) {
        return adapter.screenWidth;
    }

    public static int getScreenHeight(SecretaryAdapter adapter) {
        return adapter.screenHeight;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;

    }

    public void setItems(ArrayList<SecretaryItem> items) {
        // Stores the caller's list reference rather than a copy, so later changes to that list
        // show up on the next redraw.
        this.items = items;
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids do not stay the same after setItems changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once, when a row is inflated, and cached in the holder kept as the
        // row's tag; recycled rows reuse them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_secretary_adapter_item, null);
            holder = new ViewHolder();
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.chat_secretary_time_relativelayout);
            holder.timeText = (TextView) convertView.findViewById(R.id.chat_secretary_time_line);
            holder.contentText = (TextView) convertView.findViewById(R.id.chat_secretary_item_receive_message);
            // The long-click listener is attached only at inflation. setLongClickListener must
            // therefore be called before rows are first created, or those rows keep the earlier
            // value, which starts as null.
            holder.contentText.setOnLongClickListener(longClickListener);
            holder.actionButton = (Button) convertView.findViewById(R.id.chat_secretary_btn);
            holder.bubbleLayout = (RelativeLayout) convertView.findViewById(R.id.chat_secretary_item_receive_message_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SecretaryItem item = items.get(position);

        holder.actionButton.setOnClickListener(activity);
        // The item goes into the tag so that click handlers such as ItemTagClickListener can tell
        // which row was tapped. The click listener is set on every bind, so a new clickListener
        // takes effect on the next rebind.
        holder.actionButton.setTag(item);
        holder.actionButton.setOnClickListener(clickListener);
        // getButtonLabel maps the item's bubbleHeight field to a string resource id. A result of
        // -1 means the row has no button, and GONE removes it from the layout.
        int buttonStrId = SecretaryReminder.getButtonLabel(item.bubbleHeight);

        if (-1 == buttonStrId) {
            holder.actionButton.setVisibility(View.GONE);
        } else {
            holder.actionButton.setText(buttonStrId);
            holder.actionButton.setVisibility(View.VISIBLE);
        }

        holder.contentText.setTag(item);

        // The first row has no row above it and passes an empty previous time; every later row
        // compares its time with the row above.
        if (0 == position) {
            bindTime(item.time, holder, "");
        } else {
            SecretaryItem pre = items.get(position - 1);
            bindTime(item.time, holder, pre.time);
        }

        layoutBubble(holder, item);

        bindContent(holder, item);

        return convertView;
    }

    /**
     * Runs BubbleMeasure, then sets the width to maxWidth + contentMargin whichever branch the
     * measure took. The text view gets that width minus margin, so on a 1080 px screen: 720 + 20 -
     * 20 = 720 px.
     */
    public final void layoutBubble(ViewHolder holder, SecretaryItem item) {
        final TextView contentText = holder.contentText;
        TextPaint paint = contentText.getPaint();
        BubbleMeasure measure = new BubbleMeasure();
        measure.measure(item.getContent(), paint);

        measure.bubbleWidth = measure.maxWidth + contentMargin;
        float bubbleWidth = measure.bubbleWidth;
        final int margin = this.margin;
        // The bubble container wraps its content and gets only a left margin; its fixed width
        // comes from the text view inside it.
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.setMargins(this.margin, 0, 0, 0);
        holder.bubbleLayout.setLayoutParams(lay);
        holder.bubbleLayout.setBackgroundResource(R.drawable.chat_box_dialogue_receiver);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) (measure.bubbleWidth - this.margin), ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.contentText.setLayoutParams(textParams);
    }

    public final void bindContent(ViewHolder holder, SecretaryItem item) {
        holder.contentText.setText(item.getContent());
    }

    public final void bindTime(String time, ViewHolder holder, String preTime) {
        // Shows the clock time when the previous time counts as empty. Otherwise it shows it only
        // when minutesBetween(preTime, time) returns 5 or more, so 4 hides the header and 5 shows
        // it. Both branches set visibility explicitly because a recycled row may still carry the
        // previous row's state.
        if (DateTextUtil.isEmpty(preTime)) {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeText.setText(DateUtils2.formatClockTimeShort(time, activity));
        } else {
            long interval = DateUtils2.minutesBetween(preTime, time);
            if (interval >= 5) {
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.timeText.setText(DateUtils2.formatClockTimeShort(time, activity));
            } else {
                holder.timeLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    class ViewHolder {
        public RelativeLayout timeLayout;
        public TextView timeText;
        public TextView contentText;
        public Button actionButton;
        public RelativeLayout bubbleLayout;
    }

    /**
     * Works out a bubble width and height for a text from the screen size. Widths are
     * integer-divided first: a 1080 px screen gives minWidth 1080/5*2 = 432, maxWidth 720 and
     * padding 45, while 1079 px gives 430, 718 and 44.
     */
    class BubbleMeasure {
        public int minWidth = getScreenWidth(SecretaryAdapter.this) / 5 * 2;
        public int maxWidth = getScreenWidth(SecretaryAdapter.this) / 3 * 2;
        public int padding = (int) (getScreenWidth(SecretaryAdapter.this) * 0.041666668f);

        public float textWidth = 0;
        public float bubbleWidth = 0;
        // holds the computed bubble height in pixels
        public int lineCount = 0;

        public void measure(String content, Paint paint) {
            // On a 1920 px screen height, marginTop is 93 and LINE_HEIGHT is 72, and a 1080 px
            // width gives RIGHT_PADDING 4. The height is LINE_HEIGHT * (wrapped lines - 1) +
            // marginTop.
            int marginTop = (int) (getScreenHeight(SecretaryAdapter.this) * 0.04875f);
            final int LINE_HEIGHT = (int) (getScreenHeight(SecretaryAdapter.this) * 0.0375f);
            int actualMaxWidth = maxWidth;
            int actualMinWidth = minWidth;
            final int RIGHT_PADDING = (int) (getScreenWidth(SecretaryAdapter.this) * 0.004166667f);
            int horizonPadding = RIGHT_PADDING;
            textWidth = paint.measureText(content);
            // Text containing a line break always takes the full maxWidth and a wrapped-line
            // height: 3 wrapped lines give 72 * 2 + 93 = 237 px.
            if (content.contains("\n")) {
                bubbleWidth = actualMaxWidth;
                lineCount = TextLayoutUtil.countWrappedLines(content,
                        TextLayoutUtil.scaleFromScreenWidth(33f, getScreenWidth(SecretaryAdapter.this)),
                        paint, (int) (bubbleWidth - horizonPadding)) - 1;
                lineCount = LINE_HEIGHT * lineCount + marginTop;
            } else if (textWidth < minWidth) {
                bubbleWidth = actualMinWidth + padding;
                lineCount = marginTop;
            } else if (textWidth > maxWidth) {
                bubbleWidth = maxWidth;
                lineCount = LINE_HEIGHT * (TextLayoutUtil.countWrappedLines(content,
                        TextLayoutUtil.scaleFromScreenWidth(33f, getScreenWidth(SecretaryAdapter.this)),
                        paint, (int) (bubbleWidth - horizonPadding)) - 1) + marginTop;
            } else if (textWidth <= maxWidth && textWidth >= actualMinWidth) {
                if (textWidth + padding <= maxWidth) {
                    bubbleWidth = textWidth + padding;
                } else {
                    bubbleWidth = maxWidth + padding;
                }
                lineCount = marginTop;
            }
        }
    }
}
